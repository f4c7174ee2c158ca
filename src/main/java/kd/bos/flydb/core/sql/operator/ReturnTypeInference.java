/*
 * Strategy that computes the result type of a call node, given the validator and the scope being
 * validated.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public interface ReturnTypeInference {

    DataType inferReturnType(SqlValidator validator, SqlValidatorScope scope, SqlNode node);
}
