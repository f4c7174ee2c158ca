/*
 * Builds table entries from the host registry on every call, with no caching. entries(schema)
 * collects each entity type of the matching apps, and add recursively appends one entry per entry
 * property, extending the dotted name. getTable and getTableNames both rebuild this list. A found
 * entry becomes a new CosmicEntityTable whose form attribute carries the bill-form flag and the
 * entity type.
 */
package kd.bos.flydb.core.schema.cosmic;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityTypeRegistry;
import kd.bos.entity.property.EntryProp;
import kd.bos.flydb.core.schema.SchemaFactory;
import kd.bos.flydb.core.schema.Table;

/**
 * Schemas are the host's apps; tables are their entity types, and each entry (or sub-entry) is a
 * table named "entity.entry" ("entity.entry.subentry"). Names match case-insensitively.
 */
public class CosmicSchemaFactory implements SchemaFactory {

    @Override
    public Table getTable(String schema, String table) {
        // The lookup ignores case, but the returned table keeps the registry's spelling of the
        // schema and table, not the caller's.
        Entry entry = find(schema, table);
        if (entry == null) {
            return null;
        }
        return new CosmicEntityTable(entry.schema, entry.table, entry.entityType,
                new CosmicFormAttribute(entry.billForm, entry.entityType));
    }

    @Override
    public List<String> getSchemaNames() {
        return EntityTypeRegistry.getAppNames();
    }

    @Override
    public List<String> getTableNames(String schema) {
        List<String> names = new ArrayList<>();
        for (Entry entry : entries(schema)) {
            names.add(entry.table);
        }
        return names;
    }

    static Entry find(String schema, String table) {
        for (Entry entry : entries(schema)) {
            // The first match wins, so of two names differing only in case, the one earlier in
            // registry order is returned.
            if (entry.table.equalsIgnoreCase(table)) {
                return entry;
            }
        }
        return null;
    }

    private static List<Entry> entries(String schema) {
        List<Entry> result = new ArrayList<>();
        for (String app : EntityTypeRegistry.getAppNames()) {
            // Every app whose name matches ignoring case contributes its tables, not just the
            // first.
            if (app.equalsIgnoreCase(schema)) {
                for (IDataEntityType type : EntityTypeRegistry.getEntityTypes(app)) {
                    add(result, app, type.getName(), type, EntityTypeRegistry.isBillForm(type.getName()));
                }
            }
        }
        return result;
    }

    /**
     * Entries count as bill forms when their root entity is one.
     */
    private static void add(List<Entry> result, String app, String table, IDataEntityType type, boolean billForm) {
        // The entity is added before its entries; for example bill with entry entryentity gives
        // bill, then bill.entryentity.
        result.add(new Entry(app, table, type, billForm));
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                // Recursion uses the entry's item type, so a sub-entry is named
                // bill.entryentity.subentry and inherits the root's billForm.
                add(result, app, table + "." + property.getName(),
                        ((EntryProp) property)._collectionItemPropertyType, billForm);
            }
        }
    }

    static final class Entry {
        final String schema;
        final String table;
        final IDataEntityType entityType;
        final boolean billForm;

        Entry(String schema, String table, IDataEntityType entityType, boolean billForm) {
            this.schema = schema;
            this.table = table;
            this.entityType = entityType;
            this.billForm = billForm;
        }
    }
}
