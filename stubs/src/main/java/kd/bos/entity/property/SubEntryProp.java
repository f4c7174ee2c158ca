// Stand-in for the host platform's entity metadata: the property of an entry that holds a sub-entry.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;

public class SubEntryProp extends EntryProp {

    public SubEntryProp(String name, IDataEntityType itemType) {
        super(name, itemType);
    }
}
