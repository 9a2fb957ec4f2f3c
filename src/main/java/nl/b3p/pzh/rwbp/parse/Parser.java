package nl.b3p.pzh.rwbp.parse;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import nl.b3p.pzh.rwbp.entity.Bouwplan;
import nl.b3p.pzh.rwbp.entity.Gebruiker;

/**
 * Base of the importers: reads an upload into plans without persisting them.
 */
public abstract class Parser {

    public abstract List<Bouwplan> parse(InputStream is, Gebruiker gebruiker) throws IOException, Exception;

    /**
     * Returns the area a plan stores: a valid MultiPolygon. An invalid (multi)polygon is repaired
     * with buffer(0) and a single polygon is wrapped.
     */
    protected Geometry correctGeometry(Geometry geom) throws Exception {
        if (geom == null) {
            throw new Exception("geen geometrie");
        }
        if (!(geom instanceof Polygon) && !(geom instanceof MultiPolygon)) {
            throw new Exception("geometrie is geen (multi)polygoon maar " + geom.getGeometryType());
        }
        if (!geom.isValid()) {
            geom = geom.buffer(0);
        }
        if (geom instanceof Polygon) {
            geom = geom.getFactory().createMultiPolygon(new Polygon[] {(Polygon) geom});
        }
        return geom;
    }
}
