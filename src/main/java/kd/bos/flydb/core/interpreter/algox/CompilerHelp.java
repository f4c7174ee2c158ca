/*
 * Converts the engine's struct row types into AlgoX RowMeta and scalar SQL type names into AlgoX
 * data types. It also looks up a field name by position in a DataSet.
 */
package kd.bos.flydb.core.interpreter.algox;

import java.util.List;

import kd.bos.algo.RowMeta;
import kd.bos.algox.DataSetX;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeField;
import kd.bos.flydb.core.sql.type.SqlTypeName;

public final class CompilerHelp {

    private CompilerHelp() {
    }

    /**
     * The type must be a struct. Names and converted types keep the field order, so index i in the
     * RowMeta matches field i.
     */
    public static RowMeta convertRowType(DataType type) {
        if (!type.isStruct()) {
            throw Exceptions.of(ErrorCode.InnerUnexpected_TypeConvertError);
        }
        List<DataTypeField> fieldList = type.getFieldList();
        String[] names = new String[fieldList.size()];
        kd.bos.algo.DataType[] types = new kd.bos.algo.DataType[fieldList.size()];
        for (int i = 0; i < fieldList.size(); i++) {
            DataTypeField field = fieldList.get(i);
            names[i] = field.getName();
            types[i] = convertBasicType(field.getType());
        }
        return new RowMeta(names, types);
    }

    /**
     * A struct with exactly one field is unwrapped, recursively, to that field's type; for
     * example, a struct holding one DECIMAL becomes BigDecimalType. A struct with more fields
     * throws, as does any type name not listed below. DATETIME maps to the timestamp type.
     */
    public static kd.bos.algo.DataType convertBasicType(DataType type) {
        if (type.getTypeName() == SqlTypeName.STRUCT) {
            if (type.getFieldCount() == 1) {
                return convertBasicType(type.getField(0).getType());
            } else {
                throw Exceptions.of(ErrorCode.InnerUnexpected_TypeConvertError1);
            }
        }
        switch (type.getTypeName()) {
            case INT:
                return kd.bos.algo.DataType.IntegerType;
            case LONG:
                return kd.bos.algo.DataType.LongType;
            case DECIMAL:
                return kd.bos.algo.DataType.BigDecimalType;
            case STRING:
                return kd.bos.algo.DataType.StringType;
            case DATETIME:
                return kd.bos.algo.DataType.TimestampType;
            case DATE:
                return kd.bos.algo.DataType.DateType;
            case BOOLEAN:
                return kd.bos.algo.DataType.BooleanType;
            case NULL:
                return kd.bos.algo.DataType.NullType;
            case UNKNOWN:
                return kd.bos.algo.DataType.UnknownType;
            default:
                throw Exceptions.of(ErrorCode.InnerUnexpected_UnknownType, type.getTypeName());
        }
    }

    /**
     * Reads the name from the DataSet's current row meta, so it returns the renamed name after a
     * RenameFunction map.
     */
    public static String getFieldName(DataSetX source, int index) {
        return source.getRowMeta().getField(index).getName();
    }
}
