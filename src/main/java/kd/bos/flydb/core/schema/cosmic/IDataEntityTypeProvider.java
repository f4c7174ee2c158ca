package kd.bos.flydb.core.schema.cosmic;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Finds entity types in the host's registry.
 */
public interface IDataEntityTypeProvider {

    /**
     * name is a table name as Table.getName() gives it: [schema, table] or [table]
     * (entries as "entity.entry"). Null when unknown.
     */
    IDataEntityType load(List<String> name);

    static IDataEntityTypeProvider get() {
        return name -> {
            if (name == null || name.isEmpty()) {
                return null;
            }
            String table = name.get(name.size() - 1);
            if (name.size() > 1) {
                CosmicSchemaFactory.Entry entry = CosmicSchemaFactory.find(name.get(name.size() - 2), table);
                return entry == null ? null : entry.entityType;
            }
            for (String schema : new CosmicSchemaFactory().getSchemaNames()) {
                CosmicSchemaFactory.Entry entry = CosmicSchemaFactory.find(schema, table);
                if (entry != null) {
                    return entry.entityType;
                }
            }
            return null;
        };
    }
}
