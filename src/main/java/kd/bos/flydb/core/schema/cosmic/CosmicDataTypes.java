/*
 * Builds entity-model column types as BasicDataType values whose id is the enum constant's name
 * and whose type name is the DB column type. Precision and scale come from the factory's type of
 * the same name, while entry and sub-entry types use UNKNOWN with -1 for both.
 */
package kd.bos.flydb.core.schema.cosmic;

import kd.bos.flydb.core.sql.type.BasicDataType;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.SqlTypeName;

/**
 * Entity-model types: a BasicDataType whose id names the kind and whose type name is the DB type.
 * Entries and sub-entries only appear in the object-relation type and are never scanned.
 */
public final class CosmicDataTypes {

    private CosmicDataTypes() {
    }

    public static DataType createBaseData(SqlTypeName dbTypeName) {
        return create(CosmicDataTypeEnum.BASE_DATA, dbTypeName);
    }

    public static DataType createMultipleBaseData(SqlTypeName dbTypeName) {
        return create(CosmicDataTypeEnum.MULTIPLE_BASE_DATA, dbTypeName);
    }

    public static DataType createParentReference(SqlTypeName dbTypeName) {
        return create(CosmicDataTypeEnum.PARENT_REFERENCE, dbTypeName);
    }

    /**
     * Multi-language text always gets a STRING type name.
     */
    public static DataType createMultipleLanguage() {
        return create(CosmicDataTypeEnum.MULTIPLE_LANGUAGE, SqlTypeName.STRING);
    }

    public static DataType createCommonMultipleLanguage() {
        return create(CosmicDataTypeEnum.COMMON_MULTIPLE_LANGUAGE, SqlTypeName.STRING);
    }

    public static DataType createEntry() {
        // Unlike create, no factory type is looked up here: the type name is UNKNOWN, and
        // precision and scale are -1.
        return new BasicDataType(CosmicDataTypeEnum.ENTRY.name(), SqlTypeName.UNKNOWN, -1, -1);
    }

    public static DataType createSubEntry() {
        return new BasicDataType(CosmicDataTypeEnum.SUB_ENTRY.name(), SqlTypeName.UNKNOWN, -1, -1);
    }

    private static DataType create(CosmicDataTypeEnum kind, SqlTypeName typeName) {
        // The factory type is built from the name (for example DECIMAL) only to borrow its
        // precision and scale; the result keeps the entity kind as its id.
        DataType dbType = DataTypeFactory.instance.buildByName(typeName.name());
        return new BasicDataType(kind.name(), typeName, dbType.precision(), dbType.scale());
    }
}
