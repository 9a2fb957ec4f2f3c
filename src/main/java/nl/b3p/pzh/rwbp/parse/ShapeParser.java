/*
 * Turns an uploaded ZIP archive of shapefiles into unsaved Bouwplan entities for the given user.
 * parse unpacks the stream into a fresh working directory, walks that directory for .shp files,
 * and reads each feature into one Bouwplan; the directory is removed afterwards whether or not
 * parsing succeeded. Attribute values are read through the EasyFeature wrapper. Code-list fields
 * such as municipality, developer type and status are resolved against the database through the
 * Stripersist EntityManager. Each plan also gets one BouwplanVariable per year from 2013 to 2040,
 * and its geometry is passed through correctGeometry.
 */
package nl.b3p.pzh.rwbp.parse;

import com.vividsolutions.jts.geom.Geometry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.persistence.EntityManager;

import nl.b3p.commons.services.StreamCopy;
import nl.b3p.pzh.rwbp.entity.Bouwplan;
import nl.b3p.pzh.rwbp.entity.BouwplanVariable;
import nl.b3p.pzh.rwbp.entity.Gebruiker;
import nl.b3p.pzh.rwbp.entity.Gebruikgegevens;
import nl.b3p.pzh.rwbp.entity.Gemeente;
import nl.b3p.pzh.rwbp.entity.Ontwikkelaartype;
import nl.b3p.pzh.rwbp.entity.Plantype;
import nl.b3p.pzh.rwbp.entity.Statusplanologisch;
import nl.b3p.pzh.rwbp.entity.Statusproject;
import nl.b3p.pzh.rwbp.entity.Woonmilieu;
import nl.b3p.pzh.rwbp.export.ExportConfigServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFinder;
import org.geotools.data.FeatureSource;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.feature.Feature;
import org.opengis.feature.Property;
import org.stripesstuff.stripersist.Stripersist;

/**
 * Shapefile implementation of Parser; it keeps no per-instance state, so each call to parse works
 * only on its own working directory.
 */
public class ShapeParser extends Parser {

    //<editor-fold defaultstate="collapsed" desc="Instance properties">
    private static final Log log = LogFactory.getLog(ShapeParser.class);

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Attribute names">
    public static final String ID = "id";
    /**
     * Each constant is a shapefile attribute (DBF column) name, and every value fits the dBase
     * limit of ten characters, for example "planidenti". EasyFeature also tries the upper- and
     * lower-case forms of these names.
     */
    public static final String NAAM = "plannaam";
    public static final String PLANIDENTIFICATIE = "planidenti";
    public static final String GEMEENTE = "gemeente";
    public static final String PLAATSNAAM = "plaatsnaam";
    public static final String REFERENTIE = "referentie";
    public static final String BESTEMMINGSPLANNAAM = "bestemming";
    public static final String IMRO_NUMMER = "imronummer";
    public static final String MASTERPLAN = "masterplan";
    public static final String ONTWIKKELAARSTYPE = "opdr_type";
    public static final String ONTWIKKELAAR_NAMELIJK = "opdr_nml";
    public static final String PLANTYPE = "plantype";
    public static final String STATUSPLAN = "status_pla";
    public static final String STATUSPROJECT = "status_pro";
    public static final String KNELPUNTEN = "knelpunten";
    public static final String JAAR_BEGIN = "jaar_eerst";
    public static final String JAAR_EIND = "jaar_laats";
    public static final String PLANCAPACITEIT = "totaalcap";
    public static final String RESTCAPACITEIT = "restcap";
    public static final String SLOOP = "totaal_slp";
    public static final String RESTSLOOP = "rest_sloop";
    public static final String GEREALISEERDCAPACITEIT = "gereal_cap";
    public static final String GEREALISEERDSLOOP = "gereal_slp";
    public static final String DETAILCAPACITEIT = "detailcap";
    public static final String DETAILSLOOP = "detailslp";
    public static final String WONINGTYPE_MEERGEZINS = "meergezins";
    public static final String WONINGTYPE_EENGEZINS = "eengezins";
    public static final String WONINGTYPE_ONBEKEND = "onbekend";
    public static final String WONINGTYPE_HUUR1 = "huur1";
    public static final String WONINGTYPE_HUUR2 = "huur2";
    public static final String WONINGTYPE_HUUR3 = "huur3";
    public static final String WONINGTYPE_HUUR4 = "huur4";
    public static final String WONINGTYPE_HUURONBEKEND = "huurprijso";
    public static final String WONINGTYPE_HUURTOTAAL = "huurtotaal";
    public static final String WONINGTYPE_KOOP1 = "koop1";
    public static final String WONINGTYPE_KOOP2 = "koop2";
    public static final String WONINGTYPE_KOOP3 = "koop3";
    public static final String WONINGTYPE_KOOP4 = "koop4";
    public static final String WONINGTYPE_KOOPONBEKEND = "koopprijso";
    public static final String WONINGTYPE_KOOPTOTAAL = "kooptotaal";
    public static final String WONINGTYPE_ONBEKEND_KOOP_HUUR = "onb_kp_hr";
    public static final String GEBRUIKSGEGEVENS = "gebruikgeg";
    public static final String WOONMILIEU6 = "woonmabf6";
    public static final String WOONMILIEU14 = "woonmabf14";

    
    //</editor-fold>
    
    @Override
    public List<Bouwplan> parse(InputStream is, Gebruiker gebruiker) throws IOException, Exception {
        
        // The working directory is created before the try, so the finally block can delete it even
        // when unzipping fails halfway.
        String workingName = ExportConfigServlet.uniqueName(File.separator, "", true);
        File workingDir = new File(workingName);
        workingDir.mkdir();

        // Stays null only if an exception escapes, and in that case it is never returned because
        // the exception propagates past the return.
        List<Bouwplan> bouwplannen = null;
        
        try {
            
            writeZipToWorkingDir(is, workingDir);
                        
            bouwplannen = parseFiles(workingDir, gebruiker);
            
        } finally {
            // Runs after parseShape has closed its iterator and disposed its datastore, so the
            // shapefiles are no longer held open when they are deleted.
            deleteDir(workingDir);
        }   
        return bouwplannen;
    }

    /**
     * Deletes depth first: subdirectories are emptied recursively before their parent is deleted,
     * because File.delete cannot remove a directory that still has entries. The result only
     * reflects whether the top-level delete succeeded; failures on children are ignored.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    deleteDir(children[i]);          
                } else {
                    children[i].delete();
                }   
            }
            // A directory whose children could not all be deleted stays in place, and this call
            // then returns false.
            return dir.delete();
        } else {
            return dir.delete();
        }
    }
    
    /**
     * Writes every archive entry into workingDir, keeping its relative path, and closes the
     * ZipInputStream (and so the caller's stream) when finished.
     */
    private void writeZipToWorkingDir(InputStream is, File workingDir) throws IOException {
        
        ZipInputStream zip = new ZipInputStream(is);
        try {
            ZipEntry currentFile;
            while ((currentFile = zip.getNextEntry()) != null) {

                // The entry name is appended as-is, so an entry "data/plan.shp" is written to
                // workingDir/data/plan.shp.
                String newFile = workingDir.getAbsolutePath() + File.separator + currentFile.getName();  
                File f = new File(newFile);
                // skip entries that would end up outside the working directory
                if (!f.getCanonicalPath().startsWith(workingDir.getCanonicalPath() + File.separator)) {
                    zip.closeEntry();
                    continue;
                }
                // For a directory entry only its parents are made here. The directory itself is
                // created later, when a file inside it passes through createParentDir.
                createParentDir(new File(newFile));
                if (currentFile.isDirectory()) {
                    continue;
                }

                try {
                    // An entry whose file cannot be opened is logged at debug level and skipped,
                    // and the rest of the archive is still unpacked.
                    OutputStream os = new FileOutputStream(newFile);
                    try {
                        // Copies from the zip stream, which reads only the current entry's bytes.
                        // This is why closeEntry in the finally block must come before
                        // getNextEntry.
                        StreamCopy.copy(zip, os);
                    } finally {
                        os.close();
                    }
                } catch (FileNotFoundException fne) {
                   log.debug(fne);
                } finally {
                    zip.closeEntry();
                }
            }
            
        } finally {
            zip.close();
        }
    }

    /**
     * Recursive walk that returns the plans of every .shp file below file, appended in listFiles
     * order. Files with other extensions, including the .dbf and .shx companions, are skipped here
     * because the shapefile datastore opens them itself.
     */
    private List<Bouwplan> parseFiles(File file, Gebruiker gebruiker) throws IOException, Exception {
        
        List<Bouwplan> bouwplannen = new ArrayList<Bouwplan>();
        
        if (file.isDirectory() && file.listFiles() != null) {
            for (File f: file.listFiles()) {
                bouwplannen.addAll(parseFiles(f, gebruiker));
            } 
        } else if (file.isFile() && file.getName().toLowerCase().endsWith(".shp")) {
            bouwplannen.addAll(parseShape(file, gebruiker));
        }
        return bouwplannen;
    }

    private List<Bouwplan> parseShape(File file, Gebruiker gebruiker) throws IOException, Exception {

        // connect to the shapefile
        Map map = new HashMap();
        // The datastore is located only by the URL of the .shp file; DataStoreFinder picks the
        // shapefile factory that accepts this key.
        map.put(ShapefileDataStoreFactory.URLP.key, file.toURI().toURL());

        DataStore datastore = DataStoreFinder.getDataStore(map);
        // A shapefile datastore exposes a single feature type, so the first type name is the one
        // to read.
        FeatureSource fs = datastore.getFeatureSource(datastore.getTypeNames()[0]);

        // loop through all the features
        FeatureCollection fc = fs.getFeatures();

        FeatureIterator iterator = fc.features();
        // All code-list lookups below share this EntityManager. The Bouwplan objects are only
        // created here and are not persisted in this method.
        EntityManager em = Stripersist.getEntityManager();
        List<Bouwplan> bouwplannen = new ArrayList<Bouwplan>();
        try {
            while (iterator.hasNext()) {

                EasyFeature f = new EasyFeature(iterator.next());

                Bouwplan b = new Bouwplan();
                b.setNaam(f.getString(NAAM));

                String gemeente = f.getString(GEMEENTE);
                if (gemeente != null) {
                    // When several municipalities share the name, the first row returned is used.
                    // An unknown name leaves the plan without a municipality.
                    List<Gemeente> list = em.createQuery("FROM Gemeente where naam=:n").setParameter("n", gemeente).getResultList();
                    if (list.size() > 0) {
                        b.setGemeente(list.get(0));
                    }
                }

                b.setPlaatsnaam(f.getString(PLAATSNAAM));
                b.setPlanIdentificatie(f.getString(PLANIDENTIFICATIE));
                b.setReferentienummer(f.getString(REFERENTIE));
                b.setBestemmingsplannaam(f.getString(BESTEMMINGSPLANNAAM));
                b.setImronummer(f.getString(IMRO_NUMMER));
                b.setMasterplan(f.getString(MASTERPLAN));

                // The same pattern applies to developer type, plan type and planning status: a
                // missing value sets null, and an unmatched value leaves the field unset.
                String ontwType = f.getString(ONTWIKKELAARSTYPE);
                if (ontwType != null ) {
                    List<Ontwikkelaartype> list = em.createQuery("FROM Ontwikkelaartype where type=:t").setParameter("t", ontwType).getResultList();
                    if (list.size() > 0) {
                        b.setOntwikkelaartype(list.get(0));
                    }
                } else {
                    b.setOntwikkelaartype(null);
                }

                b.setOntwikkelaar_namelijk(f.getString(ONTWIKKELAAR_NAMELIJK));

                String plantype = f.getString(PLANTYPE);
                if (plantype != null ) {
                    List<Plantype> list = em.createQuery("FROM Plantype where type=:t").setParameter("t", plantype).getResultList();
                    if (list.size() > 0) {
                        b.setPlantype(list.get(0));
                    }
                } else {
                    b.setPlantype(null);
                }

                String statusPlan = f.getString(STATUSPLAN);
                if (statusPlan != null ) {
                    List<Statusplanologisch> list = em.createQuery("FROM Statusplanologisch where type=:t").setParameter("t", statusPlan).getResultList();
                    if (list.size() > 0) {
                        b.setStatusplanologisch(list.get(0));
                    }
                } else {
                    b.setStatusplanologisch(null);
                }

                String statusProject = f.getString(STATUSPROJECT);
                 if (statusProject != null ) {
                    List<Statusproject> list = em.createQuery("FROM Statusproject where type=:t").setParameter("t", statusProject).getResultList();
                    if (list.size() > 0) {
                        b.setStatusproject(list.get(0));
                    }
                }
                // Unlike the other code lists, project status always ends up set. Both a missing
                // attribute and an unmatched value fall back to the record with id
                // Statusproject.ONBEKEND_ID.
                if (b.getStatusproject() == null) {
                    Statusproject sp = em.find(Statusproject.class, Statusproject.ONBEKEND_ID);
                    b.setStatusproject(sp);
                }

                b.setKnelpunten(f.getString(KNELPUNTEN));
                // Years, capacities and demolition counts are read with getInteger, so a
                // fractional DBF number such as 12.9 is stored as 12, and an absent column gives
                // null.
                b.setJaar_eerste_oplevering(f.getInteger(JAAR_BEGIN));
                b.setJaar_laatste_oplevering(f.getInteger(JAAR_EIND));
                b.setTotaalcapaciteit(f.getInteger(PLANCAPACITEIT));
                b.setRestcapaciteit(f.getInteger(RESTCAPACITEIT));
                b.setResterendesloop(f.getInteger(RESTSLOOP));
                b.setTotaalsloop(f.getInteger(SLOOP));
                b.setGerealiseerdecapaciteit(f.getInteger(GEREALISEERDCAPACITEIT));
                b.setGerealiseerdesloop(f.getInteger(GEREALISEERDSLOOP));
                b.setDetailType(f.getString(DETAILCAPACITEIT));
                b.setDetailTypeSloop(f.getString(DETAILSLOOP));

                b.setMeergezins(f.getInteger(WONINGTYPE_MEERGEZINS));
                b.setEensgezins(f.getInteger(WONINGTYPE_EENGEZINS));
                b.setWoningtypeonbekend(f.getInteger(WONINGTYPE_ONBEKEND));
                b.setHuur1(f.getInteger(WONINGTYPE_HUUR1));
                b.setHuur2(f.getInteger(WONINGTYPE_HUUR2));
                b.setHuur3(f.getInteger(WONINGTYPE_HUUR3));
                b.setHuur4(f.getInteger(WONINGTYPE_HUUR4));
                b.setHuurprijsonbekend(f.getInteger(WONINGTYPE_HUURONBEKEND));
                b.setHuurtotaal(f.getInteger(WONINGTYPE_HUURTOTAAL));
                b.setKoop1(f.getInteger(WONINGTYPE_KOOP1));
                b.setKoop2(f.getInteger(WONINGTYPE_KOOP2));
                b.setKoop3(f.getInteger(WONINGTYPE_KOOP3));
                b.setKoop4(f.getInteger(WONINGTYPE_KOOP4));
                b.setKoopprijsonbekend(f.getInteger(WONINGTYPE_KOOPONBEKEND));
                b.setKooptotaal(f.getInteger(WONINGTYPE_KOOPTOTAAL));
                b.setOnbekendonbekend(f.getInteger(WONINGTYPE_ONBEKEND_KOOP_HUUR));

                String gebruikgegevens = f.getString(GEBRUIKSGEGEVENS);
                Gebruikgegevens gg = null;
                try {
                // getSingleResult throws when zero rows or more than one row match. The catch
                // turns both cases into the fallback record.
                gg = em.createQuery("FROM Gebruikgegevens where naam = :gg",Gebruikgegevens.class).setParameter("gg",gebruikgegevens).getSingleResult();
                } catch(Exception e) {
                // unknown or missing value: fall back to the default record
                    gg = em.find(Gebruikgegevens.class, 3);
                }
                b.setGebruikgegevens(gg);
                // Every parsed plan is stamped with the import time as its last modification date.
                b.setDatumlaatstewijziging(new Date());

                String woonmilieu6 = f.getString(WOONMILIEU6);
                if (woonmilieu6 != null) {
                    // This lookup expects exactly one matching Woonmilieu. Because getSingleResult
                    // throws when there is none, the exception ends the whole parse and the
                    // working directory is cleaned up.
                    Woonmilieu wm = em.createQuery("FROM Woonmilieu where type=:t",Woonmilieu.class).setParameter("t",woonmilieu6).getSingleResult();
                    b.setWoonmilieu(wm);
                }
                String woonmilieu14 = f.getString(WOONMILIEU14);
                // The fourteen-category living environment is stored as plain text, without any
                // lookup.
                b.setWoonmilieuabf14(woonmilieu14);

                // Planning rows point back to b through setBouwplan as well as being set on b, so
                // both sides of the relation are filled in.
                List<BouwplanVariable> bvs = loadPlanning(b, f);
                b.setBouwplanVariables(bvs);

                Geometry geom = f.getGeometry();

                try {
                    b.setThe_geom(correctGeometry(geom));
                } catch (Exception cause) {
                    // Wraps the cause with the plan name so the message shows which feature
                    // failed; one bad geometry stops the import of all plans.
                    throw new Exception("Fout bij laden geometry van plan met naam: " + b.getNaam() + ". Reden: " + cause.getMessage(), cause);
                }
                bouwplannen.add(b);
            }
        } finally {
            // Closing the iterator and disposing the datastore release the shapefile before the
            // working directory is deleted.
            iterator.close();
            datastore.dispose();
        }
        return bouwplannen;
    }

    /**
     * Builds one row per year for 2013 up to and including 2040, which is 28 rows, in ascending
     * year order, whether or not the shapefile has the columns.
     */
    private List<BouwplanVariable> loadPlanning(Bouwplan b, EasyFeature f) throws IOException {
        List<BouwplanVariable> bvs = new ArrayList<BouwplanVariable>();
        for (int i=2013;i<2041;i++) {
            BouwplanVariable bv = getBouwplanVariable(b, f, i);
            bvs.add(bv);
        }

        return bvs;
    }

    /**
     * Reads column "gep" + year, for example "gep2025". A missing column yields null, because
     * getInteger returns null. A column of an unsupported type makes getInteger throw, and the row
     * then keeps the initial 0.
     */
    private BouwplanVariable getBouwplanVariable(Bouwplan b, EasyFeature f, int year) {
        Integer value = 0;
        String key = "gep"+year;
        BouwplanVariable result = new BouwplanVariable();
        try {
            value = f.getInteger(key);
        } catch (IOException e) {
        }
        result.setBouwplan(b);
        result.setGepland(value);
        result.setYear(year);
        return result;
    }

    /**
     * Creates missing ancestors top-down: the recursion first handles the grandparent, then mkdir
     * creates the parent. For workingDir/a/b/x.shp, a is created before b. The recursion stops at
     * the first ancestor that already exists, which is at the latest workingDir.
     */
    private void createParentDir(File f) {
        if (!f.getParentFile().exists()) {
            createParentDir(f.getParentFile());
            f.getParentFile().mkdir();
        }
    }

    /**
     * Thin wrapper around a GeoTools Feature that adds lenient, typed attribute access for
     * parseShape.
     */
    private class EasyFeature {

        private Feature feature;

        public EasyFeature(Feature f) {
            feature = f;
        }

        public Feature getFeature() {
            return feature;
        }

        /**
         * Tries the exact name first, then its upper-case and lower-case forms. This lets
         * "plannaam" match a DBF column stored as "PLANNAAM". Returns null only when none of the
         * three exists; a property that exists with a null value also gives null.
         */
        public Object getObject(String name) {
            Property p = feature.getProperty(name);
            if (p == null) {
                p = feature.getProperty(name.toUpperCase());
                if (p == null) {
                    p = feature.getProperty(name.toLowerCase());
                    if (p == null) {
                        return null;
                    }
                }
            }
            return p.getValue();
        }

        /**
         * Empty strings count as absent and become null. Non-string values such as numbers are
         * returned through toString, so 42 becomes "42".
         */
        public String getString(String name) throws IOException {
            Object o = getObject(name);
            if (o == null) {
                return null;
            }

            if (o instanceof String) {
                String s = (String) o;
                if (s.length()==0) {
                    return null;
                }
                return s;
            } else {
                return o.toString();
            }
        }

        /**
         * Only an actual Date value is accepted; a string holding a date makes this method throw
         * IOException.
         */
        public Date getDate(String name) throws IOException {
            Object o = getObject(name);
            if (o == null) {
                return null;
            }

            if (o instanceof Date) {
                return (Date) o;
            } else {
                throw new IOException("Object \"" + name + "\" not of type Date: ");
            }
        }

        /**
         * Integer is returned as-is. Double and Long are narrowed with intValue, which truncates
         * toward zero: 12.9 gives 12 and -3.7 gives -3. Any other type throws IOException.
         */
        public Integer getInteger(String name) throws IOException {
            Object o = getObject(name);
            if (o == null) {
                return null;
            }

            if (o instanceof Integer) {
                return (Integer) o;
            } else if (o instanceof Double) {
                return ((Double) o).intValue();
            } else if (o instanceof Long) {
                return ((Long) o).intValue();
            } else {
                throw new IOException("Object \"" + name + "\" not of type Integer: ");
            }
        }

        /**
         * Casts the value of the default geometry property. For a shapefile this property is the
         * shape itself.
         */
        public Geometry getGeometry() {
            return (Geometry) feature.getDefaultGeometryProperty().getValue();
        }
    }
}
