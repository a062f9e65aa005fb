// Stand-in for the platform's RefEntityType: the entities an entity refers to.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

public class RefEntityType {

    private final List<RefPropType> refPropTypes = new ArrayList<>();

    public List<RefPropType> getRefPropTypes() {
        return refPropTypes;
    }
}
