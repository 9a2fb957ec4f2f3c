package nl.b3p.pzh.rwbp.parse;

import java.io.FileInputStream;
import java.io.InputStream;

import nl.b3p.pzh.rwbp.entity.Bouwplan;
import nl.b3p.pzh.rwbp.entity.BouwplanVariable;
import nl.b3p.pzh.rwbp.entity.Gebruiker;

/**
 * Parses the zip of shapefiles named as argument and prints one line per plan: its name, its
 * project status, the sum of its yearly planning and its geometry type.
 */
public class Voorbeeld {

    public static void main(String[] args) throws Exception {
        InputStream is = new FileInputStream(args[0]);
        try {
            for (Bouwplan b : new ShapeParser().parse(is, new Gebruiker())) {
                int gepland = 0;
                for (BouwplanVariable bv : b.getBouwplanVariables()) {
                    gepland += bv.getGepland() == null ? 0 : bv.getGepland();
                }
                System.out.println(b.getNaam() + "\t" + b.getStatusproject().getType() + "\t" + gepland + "\t" + b.getThe_geom().getGeometryType());
            }
        } finally {
            is.close();
        }
    }
}
