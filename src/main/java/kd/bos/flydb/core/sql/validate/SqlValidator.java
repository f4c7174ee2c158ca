/*
 * Contract of the statement validator. validate is the entry point and returns the node to
 * continue with. The per-statement methods check SELECT, SHOW, USE, SET and SHOW VARIABLES nodes,
 * and validateQuery checks a query within a given scope. State is kept per node: types are
 * recorded with setValidateNodeType and read back with getValidateNodeType, and scopes and
 * namespaces are looked up by node through getScope, getClauseScope and getNamespace.
 */
package kd.bos.flydb.core.sql.validate;

import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.tree.SqlSetVariable;
import kd.bos.flydb.core.sql.tree.SqlShow;
import kd.bos.flydb.core.sql.tree.SqlShowVariables;
import kd.bos.flydb.core.sql.tree.SqlUse;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.TypeCoercion;

/**
 * Validates a statement tree: resolves names through scopes and namespaces and records node types.
 */
public interface SqlValidator {

    SqlNode validate(SqlNode node);

    boolean isAgg(SqlSelect select);

    DataType getValidateNodeType(SqlNode node);

    void setValidateNodeType(SqlNode node, DataType type);

    void validateQuery(SqlNode node, SqlValidatorScope scope);

    void validateSqlSelect(SqlSelect select);

    void validateSqlShow(SqlShow show);

    void validateSqlUse(SqlUse use);

    void validateSqlShowVariables(SqlShowVariables showVariables);

    void validateSqlSetVariable(SqlSetVariable setVariable);

    void validateBasicCall(SqlCall call);

    SqlValidatorScope getScope(SqlNode node);

    SqlValidatorScope getClauseScope(SqlNode node, SqlClause clause);

    SqlValidatorNamespace getNamespace(SqlNode node);

    SchemaReader getSchemaReader();

    DataTypeFactory getTypeFactory();

    DataType inferDataType(SqlNode node, SqlValidatorScope scope);

    TypeCoercion getTypeCoercion();
}
