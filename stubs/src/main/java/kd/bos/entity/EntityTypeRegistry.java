// Stand-in for the host platform's metadata service: the apps (schemas) the host lists with their entity types and bill-form flags.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityType;

public final class EntityTypeRegistry {

    private static final Map<String, List<IDataEntityType>> apps = new LinkedHashMap<>();
    private static final Set<String> billForms = new HashSet<>();

    private EntityTypeRegistry() {
    }

    /** Adds a root entity type (with its entries reachable through EntryProp) to an app. */
    public static synchronized void register(String app, IDataEntityType entityType, boolean billForm) {
        List<IDataEntityType> types = apps.get(app);
        if (types == null) {
            types = new ArrayList<>();
            apps.put(app, types);
        }
        types.add(entityType);
        if (billForm) {
            billForms.add(entityType.getName());
        }
    }

    public static synchronized List<String> getAppNames() {
        return new ArrayList<>(apps.keySet());
    }

    /** The root entity types of an app in registration order; empty for an unknown app. */
    public static synchronized List<IDataEntityType> getEntityTypes(String app) {
        List<IDataEntityType> types = apps.get(app);
        return types == null ? new ArrayList<IDataEntityType>() : new ArrayList<>(types);
    }

    public static synchronized boolean isBillForm(String entityName) {
        return billForms.contains(entityName);
    }
}
