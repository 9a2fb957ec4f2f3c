/*
 * Runs the shapefile parser on zips built in memory from test resources. It checks the returned
 * plans, the reference records they link, the error messages, the repair in Parser.correctGeometry
 * and ShapeParser.deleteDir. Reference records are persisted once per class through Stripersist.
 * Each test first points java.io.tmpdir at an empty folder of its own, so after parsing it can
 * check that nothing was left behind. The helper parse zips the named resources and passes the
 * bytes to a new ShapeParser with a new Gebruiker.
 */
package nl.b3p.pzh.rwbp.parse;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;

import nl.b3p.pzh.rwbp.entity.Bouwplan;
import nl.b3p.pzh.rwbp.entity.BouwplanVariable;
import nl.b3p.pzh.rwbp.entity.Gebruiker;
import nl.b3p.pzh.rwbp.entity.Gebruikgegevens;
import nl.b3p.pzh.rwbp.entity.Gemeente;
import nl.b3p.pzh.rwbp.entity.Ontwikkelaartype;
import nl.b3p.pzh.rwbp.entity.Plantype;
import nl.b3p.pzh.rwbp.entity.Referentietype;
import nl.b3p.pzh.rwbp.entity.Statusplanologisch;
import nl.b3p.pzh.rwbp.entity.Statusproject;
import nl.b3p.pzh.rwbp.entity.Woonmilieu;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.stripesstuff.stripersist.Stripersist;

import static org.junit.Assert.*;

public class ShapeParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String tmpdir;
    private File werkmap;

    /**
     * Persists one record per reference table in a single transaction. The parser resolves values
     * against these tables, so a value not stored here makes parsing fail, as foutInPlan shows for
     * Woonmilieu. Statusproject is stored with id 2, so the ONBEKEND_ID (1) record the empty plan
     * expects is not this one.
     */
    @BeforeClass
    public static void referenties() {
        EntityManager em = Stripersist.getEntityManager();
        em.getTransaction().begin();
        Gemeente gemeente = new Gemeente();
        gemeente.setId(1);
        gemeente.setNaam("Delft");
        em.persist(gemeente);
        em.persist(type(new Ontwikkelaartype(), 1, "gemeente"));
        em.persist(type(new Plantype(), 1, "inbreiding"));
        em.persist(type(new Statusplanologisch(), 1, "vastgesteld"));
        em.persist(type(new Statusproject(), 2, "in uitvoering"));
        Gebruikgegevens gebruikgegevens = new Gebruikgegevens();
        gebruikgegevens.setId(1);
        gebruikgegevens.setNaam("wonen");
        em.persist(gebruikgegevens);
        em.persist(type(new Woonmilieu(), 1, "stedelijk"));
        em.getTransaction().commit();
    }

    /**
     * Sets the id and type shared by every Referentietype subclass and returns the same record, so
     * it can go straight into persist.
     */
    private static Referentietype type(Referentietype record, int id, String type) {
        record.setId(id);
        record.setType(type);
        return record;
    }

    /**
     * Gives each test its own working folder. ExportConfigServlet.uniqueName reads java.io.tmpdir
     * at every call, so paths built through the temporary directory during a test resolve into
     * werkmap, which the tests then expect to be empty.
     */
    @Before
    public void werkmap() throws Exception {
        tmpdir = System.getProperty("java.io.tmpdir");
        werkmap = tmp.newFolder("werk");
        System.setProperty("java.io.tmpdir", werkmap.getPath());
    }

    @After
    public void herstel() {
        System.setProperty("java.io.tmpdir", tmpdir);
    }

    /**
     * Zips the test shapefiles: each pair is the name of the entry and the file it holds.
     */
    private List<Bouwplan> parse(String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // Arguments must come in pairs of entry name and resource name; an odd count makes
        // entries[i + 1] throw, and a missing resource fails on the null URL.
        for (int i = 0; i < entries.length; i += 2) {
            zip.putNextEntry(new ZipEntry(entries[i]));
            zip.write(Files.readAllBytes(Paths.get(getClass().getResource("/shapes/" + entries[i + 1]).toURI())));
        }
        zip.close();
        return new ShapeParser().parse(new ByteArrayInputStream(bytes.toByteArray()), new Gebruiker());
    }

    @Test
    public void parse() throws Exception {
        // The entries sit under a folder inside the zip, so the parser has to find the shapefile
        // below the zip root.
        List<Bouwplan> plannen = parse("map/plannen.shp", "plannen.shp", "map/plannen.shx", "plannen.shx", "map/plannen.dbf", "plannen.dbf");

        assertEquals(2, plannen.size());
        Bouwplan vol = plannen.get(0);
        assertEquals("Rijnstraat", vol.getNaam());
        assertEquals(Integer.valueOf(100), vol.getTotaalcapaciteit());
        assertEquals("Delft", vol.getGemeente().getNaam());
        assertEquals("gemeente", vol.getOntwikkelaartype().getType());
        assertEquals("inbreiding", vol.getPlantype().getType());
        assertEquals("vastgesteld", vol.getStatusplanologisch().getType());
        assertEquals("in uitvoering", vol.getStatusproject().getType());
        assertEquals("wonen", vol.getGebruikgegevens().getNaam());
        assertEquals("stedelijk", vol.getWoonmilieu().getType());

        Bouwplan leeg = plannen.get(1);
        assertEquals("Leeg", leeg.getNaam());
        assertNull(leeg.getTotaalcapaciteit());
        assertNull(leeg.getGemeente());
        assertEquals(Statusproject.ONBEKEND_ID, leeg.getStatusproject().getId());
        assertEquals(Integer.valueOf(3), leeg.getGebruikgegevens().getId());

        List<BouwplanVariable> bvs = vol.getBouwplanVariables();
        // 28 yearly entries, 2013 to 2040 inclusive (2040 - 2013 + 1 = 28), in year order.
        assertEquals(28, bvs.size());
        assertEquals(2013, bvs.get(0).getYear());
        assertEquals(Integer.valueOf(40), bvs.get(0).getGepland());
        assertEquals(2040, bvs.get(27).getYear());
        assertNull(bvs.get(27).getGepland());

        Geometry geom = vol.getThe_geom();
        assertTrue(geom instanceof MultiPolygon);
        // The hole of the test polygon must survive as an interior ring of the first polygon, not
        // become a separate polygon.
        assertEquals(1, ((Polygon) geom.getGeometryN(0)).getNumInteriorRing());
        // Delta 0 means the area must match exactly, after the hole is subtracted.
        assertEquals(96, geom.getArea(), 0);
        // Nothing extracted from the upload may remain in the working folder once parse returns.
        assertEquals(0, werkmap.list().length);
    }

    @Test
    public void hoofdlettersEnAttribuutwaarden() throws Exception {
        // Entry names and extensions are all upper case here, so the parser must not match .shp,
        // .shx or .dbf case-sensitively.
        List<Bouwplan> plannen = parse("PLANNEN.SHP", "plannen.shp", "PLANNEN.SHX", "plannen.shx", "PLANNEN.DBF", "plannen.dbf");

        assertEquals(2, plannen.size());
        Bouwplan vol = plannen.get(0);
        // restcap 12.9 is a Double and is truncated
        assertEquals(Integer.valueOf(12), vol.getRestcapaciteit());
        // gep2014 holds text, so the year keeps 0
        assertEquals(Integer.valueOf(0), vol.getBouwplanVariables().get(1).getGepland());
        // the file stores PLAATSNAAM in upper case
        assertEquals("Den Hoorn", vol.getPlaatsnaam());
    }

    @Test
    public void zipZonderShapefiles() throws Exception {
        // A zip with no .shp entry gives an empty list rather than an exception.
        assertTrue(parse("../buiten.txt", "punt.csv", "leesmij.txt", "punt.csv").isEmpty());
        // the entry that leaves the working folder is not written beside it
        assertEquals(0, werkmap.list().length);
    }

    @Test
    public void foutInPlan() throws Exception {
        // Fails at the Woonmilieu lookup because no record has type dorps; the NoResultException
        // reaches the caller unwrapped.
        try {
            parse("punt.shp", "punt.shp", "punt.shx", "punt.shx", "punt.dbf", "punt.dbf");
            fail("woonmilieu dorps bestaat niet");
        } catch (NoResultException e) {
        }
        EntityManager em = Stripersist.getEntityManager();
        em.getTransaction().begin();
        // This record stays in the database for the rest of the class, so the second parse gets
        // past the lookup and reaches the geometry check.
        em.persist(type(new Woonmilieu(), 2, "dorps"));
        em.getTransaction().commit();
        try {
            parse("punt.shp", "punt.shp", "punt.shx", "punt.shx", "punt.dbf", "punt.dbf");
            fail("een punt is geen vlak");
        } catch (Exception e) {
            // The point shape is rejected by the geometry check, and the message wraps that reason
            // with the plan's name, here Punt.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Fout bij laden geometry van plan met naam: Punt. Reden: "));
        }
        // Both failing parses must still remove their extracted files.
        assertEquals(0, werkmap.list().length);
    }

    @Test
    public void correctGeometry() throws Exception {
        // A ring crossing itself at (5 5) is invalid, so correctGeometry has to repair it with
        // buffer(0) before returning a MultiPolygon.
        Geometry strik = new WKTReader().read("POLYGON ((0 0, 10 10, 10 0, 0 10, 0 0))");
        Geometry geom = new ShapeParser().correctGeometry(strik);
        assertTrue(geom instanceof MultiPolygon);
        assertTrue(geom.isValid());
        try {
            // null is rejected before any type check, with the exact message asserted below.
            new ShapeParser().correctGeometry(null);
            fail("geen geometrie");
        } catch (Exception e) {
            assertEquals("geen geometrie", e.getMessage());
        }
    }

    @Test
    public void deleteDir() throws Exception {
        // Creates a/b/c.txt and a/d.txt, so deleteDir must remove files at two levels and a nested
        // folder before it can remove a itself.
        File map = tmp.newFolder("a", "b");
        new File(map, "c.txt").createNewFile();
        new File(map.getParentFile(), "d.txt").createNewFile();
        assertTrue(ShapeParser.deleteDir(map.getParentFile()));
        assertFalse(map.getParentFile().exists());
    }
}
