// Stand-in for the platform's RefPropType: one entity that another entity refers to.
package kd.bos.entity;

public class RefPropType {

    private final String id;

    public RefPropType(String id) {
        this.id = id;
    }

    /** The number of the referred entity. */
    public String getId() {
        return id;
    }
}
