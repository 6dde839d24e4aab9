package org.ksoap2.serialization;

/**
 * Stand-in for ksoap2-android's PropertyInfo (not on Maven Central): a named, typed value of a
 * SOAP request, with the members UserServiceClient uses.
 */
public class PropertyInfo {

    public static final Class<?> VECTOR_CLASS = java.util.Vector.class;

    public String name;
    public Object type;
    private Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

}
