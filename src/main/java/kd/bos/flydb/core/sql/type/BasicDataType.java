/*
 * Represents a non-struct data type identified by an id string and a SqlTypeName, and carries a
 * precision and scale that equality ignores. The struct methods report no fields: getFieldCount
 * returns 0 and the field accessors throw UnsupportedOperationException. Equality matches on id
 * and type name and hands the comparison to NullDataType when the other side is one. It also
 * treats the two multi-language ids as equal to any STRING-typed type.
 */
package kd.bos.flydb.core.sql.type;

import com.google.common.base.Objects;

import java.util.List;

import kd.bos.flydb.core.schema.cosmic.CosmicDataTypeEnum;

public class BasicDataType implements DataType {

    private String id;
    private SqlTypeName typeName;
    private int precision;
    private int scale;

    public BasicDataType() {
    }

    public BasicDataType(String id, SqlTypeName typeName, int precision, int scale) {
        this.id = id;
        this.typeName = typeName;
        this.precision = precision;
        this.scale = scale;
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public SqlTypeCategory getCategory() {
        return typeName.getCategory();
    }

    @Override
    public SqlTypeName getTypeName() {
        return typeName;
    }

    @Override
    public int precision() {
        return precision;
    }

    @Override
    public int scale() {
        return scale;
    }

    @Override
    public boolean isStruct() {
        return false;
    }

    @Override
    public List<DataTypeField> getFieldList() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<String> getFieldNameList() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getFieldCount() {
        return 0;
    }

    @Override
    public DataTypeField getField(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DataTypeField getField(int ordinal) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o){
            return true;
        }
        if (!(o instanceof BasicDataType)){
            return false;
        }
        BasicDataType that = (BasicDataType) o;
        // Lets the NULL type apply its own matching rules when it is the argument.
        if (that instanceof NullDataType){
            return that.equals(this);
        }
        // Precision and scale are not compared, so DECIMAL(10,2) and the factory's DECIMAL(32,10)
        // are equal.
        boolean result = Objects.equal(this.id, that.id) && this.typeName == that.typeName;
        if (result){
            return true;
        }
        return isEqualsMultipleLanguageWithString(that);
    }

    /**
     * Checked in both directions: a type with id MULTIPLE_LANGUAGE equals the factory string type,
     * and the string type equals it too.
     */
    private boolean isEqualsMultipleLanguageWithString(BasicDataType that) {
        if ((CosmicDataTypeEnum.MULTIPLE_LANGUAGE.name().equals(this.id) || CosmicDataTypeEnum.COMMON_MULTIPLE_LANGUAGE.name().equals(this.id))
                && that.typeName == SqlTypeName.STRING){
            return true;
        }
        if (CosmicDataTypeEnum.MULTIPLE_LANGUAGE.name().equals(that.id) || CosmicDataTypeEnum.COMMON_MULTIPLE_LANGUAGE.name().equals(that.id)){
            return this.typeName == SqlTypeName.STRING;
        }
        return false;
    }

    /**
     * Only the type name, as equals ignores precision and scale and lets multi-language text equal
     * a string.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.typeName);
    }

    @Override
    public String toString() {
        // Returns only the id, for example "DECIMAL" for every decimal regardless of precision and
        // scale.
        return id;
    }
}
