// Stand-in for the platform's FlexProp: a flex field, named by the key of its base property.
package kd.bos.entity.property;

public class FlexProp extends BasedataProp {

    private final String basePropertyKey;

    public FlexProp(String name, String basePropertyKey) {
        super(name, null);
        this.basePropertyKey = basePropertyKey;
    }

    public String getBasePropertyKey() {
        return basePropertyKey;
    }
}
