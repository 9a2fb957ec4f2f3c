// Stand-in for GeoTools' shapefile reading, which no package registry serves: only what ShapeParser calls.
package org.geotools.data;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.Map;

import org.geotools.data.shapefile.ShapefileDataStoreFactory;

public class DataStoreFinder {

    /**
     * A store for the .shp file under the URL parameter, or null when the parameters hold none.
     */
    public static DataStore getDataStore(Map params) {
        URL url = (URL) params.get(ShapefileDataStoreFactory.URLP.key);
        if (url == null) {
            return null;
        }
        return new DataStore(new File(URI.create(url.toExternalForm())));
    }
}
