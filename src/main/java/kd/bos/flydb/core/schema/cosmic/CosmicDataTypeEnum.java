package kd.bos.flydb.core.schema.cosmic;

/**
 * Ids of the entity-model types; the SQL type of each is that of its DB column.
 */
public enum CosmicDataTypeEnum {
    BASE_DATA, MULTIPLE_BASE_DATA, PARENT_REFERENCE, MULTIPLE_LANGUAGE, COMMON_MULTIPLE_LANGUAGE, ENTRY, SUB_ENTRY
}
