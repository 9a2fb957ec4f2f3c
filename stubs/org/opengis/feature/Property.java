// Stand-in for GeoTools' feature model, which no package registry serves: only what ShapeParser calls.
package org.opengis.feature;

public class Property {

    private final Object value;

    public Property(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
