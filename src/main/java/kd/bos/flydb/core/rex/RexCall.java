package kd.bos.flydb.core.rex;

import java.util.List;

import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;

/**
 * An operator applied to operands. Operands may be null (for example a CASE without ELSE).
 */
public class RexCall implements RexNode {

    private final SqlOperator operator;
    private final List<RexNode> operands;
    private final DataType type;

    public RexCall(SqlOperator operator, List<RexNode> operands, DataType type) {
        this.operator = operator;
        this.operands = operands;
        this.type = type;
    }

    public SqlOperator getOperator() {
        return operator;
    }

    /**
     * Null past the last operand, so the compiler refuses a call with too few operands (UnsupportedCompilerNull).
     */
    public RexNode getOperand(int i) {
        return i < operands.size() ? operands.get(i) : null;
    }

    public List<RexNode> getOperands() {
        return operands;
    }

    @Override
    public DataType getType() {
        return type;
    }

    @Override
    public SqlKind getKind() {
        return operator.getKind();
    }

    @Override
    public String toString() {
        return operator.name() + operands;
    }
}
