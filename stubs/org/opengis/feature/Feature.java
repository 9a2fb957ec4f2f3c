// Stand-in for GeoTools' feature model, which no package registry serves: only what ShapeParser calls.
package org.opengis.feature;

import com.vividsolutions.jts.geom.Geometry;

import java.util.Map;

public class Feature {

    private final Map<String, Object> attributes;
    private final Geometry geometry;

    public Feature(Map<String, Object> attributes, Geometry geometry) {
        this.attributes = attributes;
        this.geometry = geometry;
    }

    /**
     * The attribute of exactly this name, or null when the feature has none.
     */
    public Property getProperty(String name) {
        return attributes.containsKey(name) ? new Property(attributes.get(name)) : null;
    }

    public Property getDefaultGeometryProperty() {
        return new Property(geometry);
    }
}
