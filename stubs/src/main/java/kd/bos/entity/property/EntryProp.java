// Stand-in for the host platform's entity metadata: the property that holds an entry (its rows live in the entry type's table).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {

    public IDataEntityType _collectionItemPropertyType;

    public EntryProp(String name, IDataEntityType itemType) {
        super(name, null);
        this._collectionItemPropertyType = itemType;
    }
}
