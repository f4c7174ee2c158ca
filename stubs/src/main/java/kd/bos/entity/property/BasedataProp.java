// Stand-in for the host platform's entity metadata: a reference to a basedata entity; its column holds the referenced id.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class BasedataProp extends DynamicSimpleProperty {

    private final String refIdPropName;

    /** dbType is the id's java.sql.Types code; refIdPropName names the sibling id property, which is dropped. */
    public BasedataProp(String name, String alias, int dbType, String refIdPropName) {
        super(name, alias, dbType);
        this.refIdPropName = refIdPropName;
    }

    public String getRefIdPropName() {
        return refIdPropName;
    }
}
