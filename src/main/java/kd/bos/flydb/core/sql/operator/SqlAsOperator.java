package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.core.sql.tree.SqlKind;

public class SqlAsOperator extends SqlOperatorImpl {

    public SqlAsOperator() {
        // The operand takes the first known type; no return-type inference is passed.
        super("AS", SqlKind.AS, 20, true, OperandTypeInferences.FIRST_KNOWN, null);
    }
}
