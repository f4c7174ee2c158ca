// Stand-in for the host platform's entity metadata: a multi-language text column.
package kd.bos.entity.property;

import java.sql.Types;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class MuliLangTextProp extends DynamicSimpleProperty {

    private final boolean gl;

    /** gl: a common (global) multi-language text. */
    public MuliLangTextProp(String name, String alias, boolean gl) {
        super(name, alias, Types.VARCHAR);
        this.gl = gl;
    }

    public boolean isGL() {
        return gl;
    }
}
