// Stand-in for the host platform's entity metadata: a multi-basedata reference column.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class MulBasedataProp extends DynamicSimpleProperty {

    public MulBasedataProp(String name, String alias, int dbType) {
        super(name, alias, dbType);
    }
}
