/*
 * Hands out data types. Fixed scalar types are shared instances created once, while decimals with
 * a given precision and scale, and join row types, are built fresh on each call. buildByName maps
 * a type keyword to the same shared instances, and buildJoinType combines the fields of two struct
 * types into one tuple type.
 */
package kd.bos.flydb.core.sql.type;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.flydb.core.sql.util.SqlValidateUtil;

public class DataTypeFactory {

    /**
     * Each call of the matching build method returns this same object.
     */
    private static final BasicDataType stringType = new BasicDataType("STRING", SqlTypeName.STRING, -1, -1);
    private static final BasicDataType intType = new BasicDataType("INT", SqlTypeName.INT, 4, -1);
    private static final BasicDataType longType = new BasicDataType("LONG", SqlTypeName.LONG, 8, -1);
    private static final BasicDataType datetimeType = new BasicDataType("DATETIME", SqlTypeName.DATETIME, 8, -1);

    private static final BasicDataType dateType = new BasicDataType("DATE", SqlTypeName.DATE, 4, -1);
    private static final BasicDataType timeType = new BasicDataType("TIME", SqlTypeName.TIME, 4, -1);

    private static final BasicDataType booleanType = new BasicDataType("BOOLEAN", SqlTypeName.BOOLEAN, -1, -1);

    private static final BasicDataType nullType = new NullDataType();

    private static final BasicDataType unknown = new BasicDataType("UNKNOWN", SqlTypeName.UNKNOWN, -1, -1);

    /**
     * The decimal type returned for the bare name DECIMAL, with precision 32 and scale 10.
     */
    private static final BasicDataType maxPrecisionDecimal = new BasicDataType("DECIMAL", SqlTypeName.DECIMAL, 32, 10);

    public static final DataTypeFactory instance = new DataTypeFactory();

    public DataType buildString() {
        return stringType;
    }

    public DataType buildInt() {
        return intType;
    }

    public DataType buildLong() {
        return longType;
    }

    public DataType buildDecimal(int precision, int scale) {
        // Returns a new instance each time; by BasicDataType.equals it still equals any other
        // DECIMAL, whatever its precision and scale.
        return new BasicDataType("DECIMAL", SqlTypeName.DECIMAL, precision, scale);
    }

    public DataType buildDatetime() {
        return datetimeType;
    }

    public DataType buildDate() {
        return dateType;
    }

    public DataType buildTime() {
        return timeType;
    }

    public DataType buildBoolean() {
        return booleanType;
    }

    public DataType buildNullType() {
        return nullType;
    }

    public DataType buildUnknownType(){
        return unknown;
    }

    public DataType buildJoinType(DataType left, DataType right){
        // For example, joining types with ids A and B gives the id A-JOIN-B.
        String id = left.id() + "-JOIN-" + right.id();
        // Both sides must be struct types: the basic types throw UnsupportedOperationException
        // from getFieldNameList and getFieldList.
        List<String> names = new ArrayList<>(left.getFieldCount() + right.getFieldCount());
        names.addAll(left.getFieldNameList());
        names.addAll(right.getFieldNameList());
        // Left names come first, then right names, and the combined list goes through
        // renameDuplicate before the tuple is built.
        SqlValidateUtil.renameDuplicate(names);
        List<DataType> dataTypeList = new ArrayList<>(left.getFieldCount() + right.getFieldCount());
        // Types are added in the same left-then-right order as the names, so each name and its
        // type share one position.
        dataTypeList.addAll(left.getFieldList().stream().map(DataTypeField::getType).collect(Collectors.toList()));
        dataTypeList.addAll(right.getFieldList().stream().map(DataTypeField::getType).collect(Collectors.toList()));
        return new TupleDataType(id, names, dataTypeList);
    }

    public DataType buildByName(String typeName) {
        // Uppercasing with a fixed English locale makes lookup case-insensitive without
        // locale-specific case rules, so "decimal" and "Decimal" both resolve.
        typeName = typeName.toUpperCase(Locale.ENGLISH);
        switch (typeName) {
            case "STRING":
                return stringType;
            case "INT":
                return intType;
            case "LONG":
                return longType;
            case "DATETIME":
                return datetimeType;
            case "TIME":
                return timeType;
            case "DATE":
                return dateType;
            case "BOOLEAN":
                return booleanType;
            case "DECIMAL":
                return maxPrecisionDecimal;
            case "NULL":
                return nullType;
            // Any name not listed, including UNKNOWN, throws UnsupportedOperationException
            // carrying the uppercased name.
            default:
                throw new UnsupportedOperationException("unsupported type: " + typeName);
        }
    }

    public DataType getMaxPrecisionDecimal(){
        return maxPrecisionDecimal;
    }

}
