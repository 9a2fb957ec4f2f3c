// Stand-in for GeoTools' shapefile reading, which no package registry serves: only what ShapeParser calls.
package org.geotools.data;

import java.io.File;

import org.geotools.feature.FeatureCollection;

public class FeatureSource {

    private final File shp;

    public FeatureSource(File shp) {
        this.shp = shp;
    }

    public FeatureCollection getFeatures() {
        return new FeatureCollection(shp);
    }
}
