package th.co.lanravex.cde.collection;

/**
 * One operation parameter: its CIParam name, its declared type and, for a List, the element type.
 */
public class CJParameter {

    private String name;
    private Class type;
    private Class genericType;

    public CJParameter() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Class getType() {
        return type;
    }

    public void setType(Class type) {
        this.type = type;
    }

    public Class getGenericType() {
        return genericType;
    }

    public void setGenericType(Class genericType) {
        this.genericType = genericType;
    }

}
