/*
 * Subclasses supply validate; this base only keeps shared state. dataType starts null and stays so
 * until setDataType is called, so getDataType on a namespace that has not been validated gives
 * null. The validator and node are fixed at construction.
 */
package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorNamespace;

/**
 * Base of the namespaces: holds the validator and the node the namespace stands for.
 */
public abstract class DelegateNamespace implements SqlValidatorNamespace {

    protected final SqlValidator validator;
    protected final SqlNode node;
    protected DataType dataType;

    protected DelegateNamespace(SqlValidator validator, SqlNode node) {
        this.validator = validator;
        this.node = node;
    }

    public SqlValidator getSqlValidator() {
        return validator;
    }

    @Override
    public SqlNode getSqlNode() {
        return node;
    }

    @Override
    public DataType getDataType() {
        return dataType;
    }

    @Override
    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }
}
