/*
 * Builds the same kind of tuple type as its parent but keeps entry and sub-entry properties as
 * columns instead of dropping them. The constructor runs parse() at once, which calls the
 * overridden wash() and getFieldType(); the result is stored with its field list, and getType()
 * and getPropertyMap() expose it to callers. In wash(), each entry property also brings one
 * sub-entry property into the kept set, and getFieldType() gives entries and sub-entries their own
 * column types ahead of the plain database-type mapping.
 */
package kd.bos.flydb.core.schema.cosmic.translate;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.flydb.core.schema.cosmic.CosmicDataTypes;
import kd.bos.flydb.core.schema.cosmic.DataEntityPropertyParser;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeField;

public class MetaEntityPropertyParser extends DataEntityPropertyParser {

    private final DataEntityPropertyCollection properties;
    private final DataType type;
    private final List<DataTypeField> fieldList;

    public MetaEntityPropertyParser(String name, IDataEntityType entityType) {
        super(name, entityType);
        this.properties = entityType.getProperties();
        // parse() runs before type and fieldList are assigned, so the overridden wash() and
        // getFieldType() must rely only on the parent's fields and on properties, not on these
        // two.
        this.type = parse();
        this.fieldList = type.getFieldList();
    }

    @Override
    protected void wash() {
        for (IDataEntityProperty property : entityType.getProperties()) {
            // ignore system multiline lang, use dbColumnName make it
            if (property instanceof DynamicLocaleProperty) continue;
            propertyMap.put(property.getName(), property);
        }
        // Unlike the parent, the sub-entry, entry and alias checks below form one else-if chain,
        // so entry and sub-entry properties skip the alias check and stay in the map even without
        // a column name.
        for (IDataEntityProperty property : entityType.getProperties()) {
            if (property instanceof BasedataProp) {
                BasedataProp basedataProp = (BasedataProp) property;
                propertyMap.remove(basedataProp.getRefIdPropName());
            }
            if (property instanceof GeoPointProp) {
                propertyMap.remove(property.getName());
            }

            // 子分录属性
            if (property instanceof SubEntryProp) {
                // don't remove this, we need use getFieldType create SubEntry dbType
            }

            // 分录属性
            else if (property instanceof EntryProp) {
                // Scans the entry's item properties and keeps only the last sub-entry found, which
                // is then added after the existing keys; an entry with one sub-entry adds that one
                // column, and with none nothing is added.
                SubEntryProp subEntryProp = null;
                EntryProp entryProp = (EntryProp) property;
                Iterator<IDataEntityProperty> iterator = entryProp._collectionItemPropertyType.getProperties().iterator();
                while (iterator.hasNext()) {
                    IDataEntityProperty item = iterator.next();
                    if (item instanceof SubEntryProp) {
                        subEntryProp = (SubEntryProp) item;
                    }
                }
                if (subEntryProp != null) {
                    propertyMap.put(subEntryProp.getName(), subEntryProp);
                }
            }

            // 去除没有dbColumnName的属性
            else if (property.getAlias() == null || property.getAlias().isEmpty()) {
                propertyMap.remove(property.getName());
            }
        }

        // 分录/子分录需要添加一个外键关联字段
        if (entityType instanceof EntryType) {
            IDataEntityType parent = entityType.getParent();
            IDataEntityProperty parentPrimaryProperty = parent.getPrimaryKey();
            fields.put(PARENT_REFERENCE_PROPERTY_NAME, createParentReferenceType(parentPrimaryProperty));
        }

    }

    @Override
    protected DataType getFieldType(IDataEntityProperty property) {
        // SubEntryProp is tested before EntryProp so a sub-entry gets the sub-entry type even if
        // it would also match the entry test; both come before the simple-property branch.
        if (property instanceof BasedataProp) {
            DataType dbType = dbTypeMapping(((BasedataProp) property).getDbType(), property.getName());
            return CosmicDataTypes.createBaseData(dbType.getTypeName());
        } else if (property instanceof MulBasedataProp) {
            DataType dbType = dbTypeMapping(((MulBasedataProp) property).getDbType(), property.getName());
            return CosmicDataTypes.createMultipleBaseData(dbType.getTypeName());
        } else if (property instanceof MuliLangTextProp) {
            MuliLangTextProp muliLangProperty = (MuliLangTextProp) property;
            boolean isGLang = muliLangProperty.isGL();
            return isGLang ? CosmicDataTypes.createCommonMultipleLanguage() : CosmicDataTypes.createMultipleLanguage();
        } else if (property instanceof SubEntryProp) {
            return CosmicDataTypes.createSubEntry();
        } else if (property instanceof EntryProp) {
            return CosmicDataTypes.createEntry();
        } else if (property instanceof ISimpleProperty) {
            ISimpleProperty simpleProperty = (ISimpleProperty) property;
            int dbType = simpleProperty.getDbType();
            return dbTypeMapping(dbType, property.getName());
        } else if (property instanceof IFieldHandle) {
            IFieldHandle fieldHandle = (IFieldHandle) property;
            int dbType = fieldHandle.getDbType();
            return dbTypeMapping(dbType, property.getName());
        } else {
            throw new UnsupportedOperationException("Unknown property: " + property.getName() + " type.");
        }
    }

    /**
     * Returns the parser's own map, not a copy, so changes made by the caller alter it.
     */
    public Map<String, IDataEntityProperty> getPropertyMap() {
        return propertyMap;
    }

    /**
     * Same object that parse() cached in the parent's type field.
     */
    public DataType getType() {
        return type;
    }
}
