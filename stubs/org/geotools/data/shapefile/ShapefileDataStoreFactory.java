// Stand-in for GeoTools' shapefile reading, which no package registry serves: only what ShapeParser calls.
package org.geotools.data.shapefile;

public class ShapefileDataStoreFactory {

    /** The connection parameter that holds the URL of the .shp file. */
    public static final Param URLP = new Param("url");

    public static class Param {

        public final String key;

        public Param(String key) {
            this.key = key;
        }
    }
}
