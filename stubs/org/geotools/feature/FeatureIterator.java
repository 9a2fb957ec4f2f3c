// Stand-in for GeoTools' shapefile reading, which no package registry serves: only what ShapeParser calls.
package org.geotools.feature;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;
import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.opengis.feature.Feature;

/**
 * Reads the geometries from the .shp file and the attributes from the .dbf file with the same base
 * name beside it, record by record.
 */
public class FeatureIterator {

    private final GeometryFactory factory = new GeometryFactory();
    private final ByteBuffer shp;
    private final DBFReader dbf;
    private Object[] record;

    public FeatureIterator(File shpFile) throws IOException {
        shp = ByteBuffer.wrap(Files.readAllBytes(shpFile.toPath()));
        // records follow the 100-byte file header
        shp.position(100);
        String dbfName = shpFile.getName().substring(0, shpFile.getName().lastIndexOf('.')) + ".dbf";
        File dbfFile = new File(shpFile.getParentFile(), dbfName);
        for (File f : shpFile.getParentFile().listFiles()) {
            if (f.getName().equalsIgnoreCase(dbfName)) {
                dbfFile = f;
            }
        }
        dbf = new DBFReader(new FileInputStream(dbfFile));
        record = dbf.nextRecord();
    }

    public boolean hasNext() {
        return record != null;
    }

    /**
     * Past the last record this stub fails on the null record, unlike GeoTools' FeatureIterator,
     * which throws NoSuchElementException.
     */
    public Feature next() throws IOException {
        Map<String, Object> attributes = new HashMap<String, Object>();
        for (int i = 0; i < dbf.getFieldCount(); i++) {
            attributes.put(dbf.getField(i).getName(), value(dbf.getField(i), record[i]));
        }
        // record header big-endian, content little-endian; the length counts 16-bit words
        shp.order(ByteOrder.BIG_ENDIAN);
        shp.getInt();
        int end = shp.getInt() * 2 + shp.position();
        shp.order(ByteOrder.LITTLE_ENDIAN);
        Geometry geometry = geometry();
        shp.position(end);
        record = dbf.nextRecord();
        return new Feature(attributes, geometry);
    }

    public void close() {
        dbf.close();
    }

    private Object value(DBFField field, Object value) {
        if (value instanceof String) {
            return ((String) value).trim();
        }
        if (value instanceof BigDecimal) {
            BigDecimal number = (BigDecimal) value;
            if (field.getDecimalCount() > 0 || field.getType() == DBFDataType.FLOATING_POINT) {
                return number.doubleValue();
            }
            return field.getLength() <= 9 ? (Object) number.intValue() : (Object) number.longValue();
        }
        return value;
    }

    /**
     * The Z and M forms of a shape type start like its plain form, so only x and y are read.
     */
    private Geometry geometry() throws IOException {
        int type = shp.getInt();
        if (type == 0) {
            return null;
        }
        if (type == 1 || type == 11 || type == 21) {
            return factory.createPoint(new Coordinate(shp.getDouble(), shp.getDouble()));
        }
        // bounding box
        shp.position(shp.position() + 32);
        if (type == 8 || type == 18 || type == 28) {
            return factory.createMultiPoint(coordinates(shp.getInt()));
        }
        if (type % 10 != 3 && type % 10 != 5 || type > 25) {
            throw new IOException("Shape type " + type + " not supported");
        }
        int[] parts = new int[shp.getInt() + 1];
        parts[parts.length - 1] = shp.getInt();
        for (int i = 0; i < parts.length - 1; i++) {
            parts[i] = shp.getInt();
        }
        Coordinate[] points = coordinates(parts[parts.length - 1]);
        if (type % 10 == 3) {
            LineString[] lines = new LineString[parts.length - 1];
            for (int i = 0; i < lines.length; i++) {
                lines[i] = factory.createLineString(Arrays.copyOfRange(points, parts[i], parts[i + 1]));
            }
            return factory.createMultiLineString(lines);
        }
        // clockwise rings are outer rings, counter-clockwise rings holes
        List<LinearRing> shells = new ArrayList<LinearRing>();
        List<LinearRing> holes = new ArrayList<LinearRing>();
        for (int i = 0; i < parts.length - 1; i++) {
            Coordinate[] ring = Arrays.copyOfRange(points, parts[i], parts[i + 1]);
            (CGAlgorithms.isCCW(ring) ? holes : shells).add(factory.createLinearRing(ring));
        }
        Polygon[] polygons = new Polygon[shells.size()];
        for (int i = 0; i < polygons.length; i++) {
            Polygon outer = factory.createPolygon(shells.get(i), null);
            List<LinearRing> inner = new ArrayList<LinearRing>();
            for (Iterator<LinearRing> it = holes.iterator(); it.hasNext();) {
                LinearRing hole = it.next();
                if (outer.covers(hole)) {
                    inner.add(hole);
                    it.remove();
                }
            }
            polygons[i] = factory.createPolygon(shells.get(i), inner.toArray(new LinearRing[inner.size()]));
        }
        return factory.createMultiPolygon(polygons);
    }

    private Coordinate[] coordinates(int count) {
        Coordinate[] coordinates = new Coordinate[count];
        for (int i = 0; i < count; i++) {
            coordinates[i] = new Coordinate(shp.getDouble(), shp.getDouble());
        }
        return coordinates;
    }
}
