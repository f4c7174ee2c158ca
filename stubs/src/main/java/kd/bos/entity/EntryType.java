// Stand-in for the host platform's entity metadata: an entry (child rows) type; its table has a "_pid" column with the parent key.
package kd.bos.entity;

public class EntryType extends EntityType {

    public EntryType(String name, String alias) {
        super(name, alias);
    }
}
