package kd.bos.flydb.core.sql.validate;

import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;

/**
 * What a FROM item or query provides: its row type, known once validated.
 */
public interface SqlValidatorNamespace {

    void validate();

    DataType getDataType();

    void setDataType(DataType dataType);

    SqlNode getSqlNode();
}
