// Stand-in for GeoTools' shapefile reading, which no package registry serves: only what ShapeParser calls.
package org.geotools.feature;

import java.io.File;
import java.io.IOException;

public class FeatureCollection {

    private final File shp;

    public FeatureCollection(File shp) {
        this.shp = shp;
    }

    public FeatureIterator features() throws IOException {
        return new FeatureIterator(shp);
    }
}
