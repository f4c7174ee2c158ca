// Stand-in for the host platform's entity metadata: an entity type (a form or an entry) with its properties.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {

    String getName();

    /** The DB table holding the rows of this type. */
    String getAlias();

    /** Declaration order is column order. */
    DataEntityPropertyCollection getProperties();

    /** Null at the root. */
    IDataEntityType getParent();

    IDataEntityProperty getPrimaryKey();
}
