// Stand-in for the platform's MuliLangTextProp: a text per language, kept in the entity's _l table.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MuliLangTextProp extends DynamicProperty {

    private final boolean gl;

    public MuliLangTextProp(String name, boolean gl) {
        super(name, String.class);
        this.gl = gl;
    }

    /** Whether the text also has a column in the main table. */
    public boolean isGL() {
        return gl;
    }
}
