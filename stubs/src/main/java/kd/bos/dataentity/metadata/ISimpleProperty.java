// Stand-in for the host platform's entity metadata: a property stored in one column.
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {

    /** A java.sql.Types code. */
    int getDbType();
}
