package kd.bos.flydb.core.schema.cosmic;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Finds entity types in the host's registry.
 */
public interface IDataEntityTypeProvider {

    /**
     * name is a table name as Table.getName() gives it: [schema, table] (entries as "entity.entry").
     * Null when unknown.
     */
    IDataEntityType load(List<String> name);

    static IDataEntityTypeProvider get() {
        return name -> {
            CosmicSchemaFactory.Entry entry = CosmicSchemaFactory.find(name.get(0), name.get(1));
            return entry == null ? null : entry.entityType;
        };
    }
}
