/*
 * Turns an entity type's property metadata into a single tuple data type. parse() first calls
 * wash() to choose which properties become columns, then maps each kept property to a column type
 * through getFieldType(), which falls back to dbTypeMapping() for plain database type codes.
 * Chosen properties and column types live in two insertion-ordered maps shared with subclasses, so
 * columns follow the entity's property order, and the finished tuple is cached in type. Subclasses
 * change the column rules by overriding wash() and getFieldType().
 */
package kd.bos.flydb.core.schema.cosmic;

import com.google.common.collect.Lists;

import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.TupleDataType;

public class DataEntityPropertyParser {
    private static final DataTypeFactory basicDataTypeFactory = DataTypeFactory.instance;
    protected static final String PARENT_REFERENCE_PROPERTY_NAME = "_pid";
    protected final String name;
    protected final IDataEntityType entityType;
    protected final Map<String, IDataEntityProperty> propertyMap = new LinkedHashMap<>();
    /**
     * For entry types wash() puts the parent reference here before parse() adds the other columns,
     * so that column always comes first.
     */
    protected final Map<String, DataType> fields = new LinkedHashMap<>();
    protected DataType type;

    public DataEntityPropertyParser(String name, IDataEntityType entityType) {
        this.entityType = entityType;
        this.name = name;
    }

    public DataType parse() {
        // Later calls return the cached tuple, so wash() and the type mapping run only once per
        // parser.
        if (type != null) return type;
        wash();
        propertyMap.forEach((k, v) -> fields.put(k, getFieldType(v)));
        type = new TupleDataType(name, Lists.newArrayList(fields.keySet()), Lists.newArrayList(fields.values()));
        return type;
    }

    /**
     * 子实体的外键处理
     */
    protected void wash() {
        // The first pass collects every non-locale property; the second pass removes names, and
        // removing a name that was never added does nothing.
        for (IDataEntityProperty property : entityType.getProperties()) {
            // ignore system multiline lang, use dbColumnName make it
            if (property instanceof DynamicLocaleProperty) continue;
            propertyMap.put(property.getName(), property);
        }
        for (IDataEntityProperty property : entityType.getProperties()) {
            // The base-data column itself stays; only the separate property named by its
            // reference-id name is dropped.
            if (property instanceof BasedataProp) {
                BasedataProp basedataProp = (BasedataProp) property;
                propertyMap.remove(basedataProp.getRefIdPropName());
            }
            if (property instanceof GeoPointProp) {
                propertyMap.remove(property.getName());
            }

            // 去除分录/子分录属性, 后面解析分录再添加上去
            if (property instanceof EntryProp) {
                propertyMap.remove(property.getName());
            }

            // 去除没有dbColumnName的属性
            if (property.getAlias() == null || property.getAlias().isEmpty()) {
                propertyMap.remove(property.getName());
            }
        }

        // 分录/子分录需要添加一个外键关联字段
        if (entityType instanceof EntryType) {
            // The reference column takes the type of the parent's primary key, so a null parent or
            // primary key makes this step throw.
            IDataEntityType parent = entityType.getParent();
            IDataEntityProperty parentPrimaryProperty = parent.getPrimaryKey();
            fields.put(PARENT_REFERENCE_PROPERTY_NAME, createParentReferenceType(parentPrimaryProperty));
        }
    }

    /**
     * getFieldType() is overridable, so a subclass's mapping also decides the parent-reference
     * type name.
     */
    protected DataType createParentReferenceType(IDataEntityProperty property) {
        DataType propertyType = getFieldType(property);
        return CosmicDataTypes.createParentReference(propertyType.getTypeName());
    }

    /**
     * Tests the property's kind in order and uses the first match: base-data kinds wrap their
     * mapped key type name, multi-language text picks one of two fixed types by isGL(), simple and
     * field-handle properties map their type code directly, and anything else throws.
     */
    protected DataType getFieldType(IDataEntityProperty property) {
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
     * Maps a java.sql.Types code to a basic type; Types.DECIMAL always gives decimal(32, 10), and
     * any unlisted code, such as Types.BOOLEAN, throws with the field name in the message.
     */
    protected DataType dbTypeMapping(int dbType, String fieldName) {
        // see java.sql.Types
        switch (dbType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.NVARCHAR:
                return basicDataTypeFactory.buildString();
            case Types.INTEGER:
                return basicDataTypeFactory.buildInt();
            case Types.BIGINT:
                return basicDataTypeFactory.buildLong();
            case Types.DECIMAL:
                return basicDataTypeFactory.buildDecimal(32, 10);
            case Types.TIMESTAMP:
                return basicDataTypeFactory.buildDatetime();
            case Types.DATE:
                return basicDataTypeFactory.buildDate();
            default:
                throw new UnsupportedOperationException("Unknown field: " + fieldName + " type.");
        }
    }

}
