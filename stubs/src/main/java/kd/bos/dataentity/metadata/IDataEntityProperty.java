// Stand-in for the host platform's entity metadata: one property of an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    /** The DB column; null or empty means the property has no column. */
    String getAlias();
}
