// Stand-in for GeoTools' shapefile reading, which no package registry serves: only what ShapeParser calls.
package org.geotools.data;

import java.io.File;

public class DataStore {

    private final File shp;

    public DataStore(File shp) {
        this.shp = shp;
    }

    /**
     * A shapefile holds one feature type, named after the file without its extension.
     */
    public String[] getTypeNames() {
        return new String[] {shp.getName().substring(0, shp.getName().lastIndexOf('.'))};
    }

    public FeatureSource getFeatureSource(String typeName) {
        return new FeatureSource(shp);
    }

    /**
     * Nothing to release here: each FeatureIterator closes the file it reads.
     */
    public void dispose() {
    }
}
