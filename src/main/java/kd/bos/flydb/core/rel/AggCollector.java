package kd.bos.flydb.core.rel;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlNumericLiteral;
import kd.bos.flydb.core.sql.tree.SqlParserPosition;

/**
 * Gathers the parts of an aggregate SELECT. The pre-node list holds the group keys first, then
 * one aggregate call per distinct operand (the pre-projection projects its operand 0). The
 * agg-call list holds each aggregate call of SELECT, HAVING and ORDER BY once.
 */
public class AggCollector {

    private final RelTranslator.Blackboard bb;

    private final List<SqlNode> groupNodeList = new ArrayList<>();

    private final SqlNodeList aggCallList = new SqlNodeList(SqlParserPosition.ZERO);

    private final SqlNodeList preNodeList = new SqlNodeList(SqlParserPosition.ZERO);

    private final List<SqlNode> orderByList = new ArrayList<>();

    private final List<SqlNode> selectList = new ArrayList<>();

    private SqlNode having;

    private SqlNode limit;

    private SqlNode offset;

    public AggCollector(RelTranslator.Blackboard bb) {
        this.bb = bb;
    }

    public void collectGroupList(SqlNodeList groupList) {
        groupNodeList.addAll(groupList);
        preNodeList.addAll(groupList);
    }

    public void collectHaving(SqlNode having) {
        this.having = having;
        collectAggCalls(having);
    }

    public void collectOrderByList(SqlNode orderBy) {
        if (orderBy != null) {
            for (SqlNode item : orderBy.cast(SqlNodeList.class)) {
                orderByList.add(item);
                collectAggCalls(item);
            }
        }
    }

    public void collectLimitOffset(SqlNode limit, SqlNode offset) {
        this.limit = limit;
        this.offset = offset;
    }

    public void collectSelectList(SqlNodeList selectList) {
        for (SqlNode item : selectList) {
            this.selectList.add(item);
            collectAggCalls(item);
        }
    }

    /**
     * Walks calls and lists, not subqueries. COUNT(*) gets the operand 1 in place of the star, so
     * the pre-projection carries a non-null column and the count covers every row.
     */
    private void collectAggCalls(SqlNode node) {
        if (node instanceof SqlNodeList) {
            for (SqlNode item : (SqlNodeList) node) {
                collectAggCalls(item);
            }
        } else if (node instanceof SqlBasicCall) {
            SqlBasicCall call = (SqlBasicCall) node;
            if (!call.getKind().isBelong(SqlKind.AGGREGATE_FUNCTIONS)) {
                for (SqlNode operand : call.getOperandList()) {
                    collectAggCalls(operand);
                }
                return;
            }
            SqlNode operand = call.getOperand(0);
            if (operand instanceof SqlIdentifier && ((SqlIdentifier) operand).isStar()) {
                call.setOperand(0, new SqlNumericLiteral(operand.getPosition(), 1L));
            }
            if (lookup0(aggCallList, call) < 0) {
                aggCallList.add(call);
                if (lookupPreNodeList(call.getOperand(0)) == null) {
                    preNodeList.add(call);
                }
            }
        }
    }

    public AggTranslator createAggTranslator(RelNode input) {
        return new AggTranslator(bb, this, input);
    }

    /**
     * Index of the first entry structurally equal to node, or -1.
     */
    public int lookup0(List<SqlNode> list, SqlNode node) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equalsOnExpression(node)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Position of the pre-projection column whose expression equals operand, or null.
     */
    public Integer lookupPreNodeList(SqlNode operand) {
        for (int i = 0; i < preNodeList.size(); i++) {
            SqlNode item = preNodeList.get(i);
            if (item.getKind().isBelong(SqlKind.AGGREGATE_FUNCTIONS)) {
                item = item.cast(SqlBasicCall.class).getOperand(0);
            }
            // An aggregate without an operand (COUNT()) reads no column.
            if (item != null && operand != null && item.equalsOnExpression(operand)) {
                return i;
            }
        }
        return null;
    }

    public List<SqlNode> getGroupNodeList() {
        return groupNodeList;
    }

    public SqlNodeList getAggCallList() {
        return aggCallList;
    }

    public SqlNodeList getPreNodeList() {
        return preNodeList;
    }

    public SqlNode getHaving() {
        return having;
    }

    public SqlNode getLimit() {
        return limit;
    }

    public SqlNode getOffset() {
        return offset;
    }

    public List<SqlNode> getOrderByList() {
        return orderByList;
    }

    public List<SqlNode> getSelectList() {
        return selectList;
    }
}
