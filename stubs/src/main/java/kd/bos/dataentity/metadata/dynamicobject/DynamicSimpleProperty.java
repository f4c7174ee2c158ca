// Stand-in for the host platform's entity metadata: a plain column property (text, number, date...).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {

    private final int dbType;

    /** dbType is a java.sql.Types code. */
    public DynamicSimpleProperty(String name, String alias, int dbType) {
        super(name, alias);
        this.dbType = dbType;
    }

    @Override
    public int getDbType() {
        return dbType;
    }
}
