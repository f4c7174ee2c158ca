/*
 * Translates an aggregate query into a chain of relational operators: a pre-Project, then an
 * Aggregate, then an optional Filter for HAVING, an optional Sort, and a final Project. Each step
 * wraps the operator held in the input field, which is replaced every time and so holds the root
 * of the chain when trans returns. The collector supplies all the pieces: pre-projection nodes,
 * group nodes, aggregate calls, HAVING, ORDER BY, LIMIT, OFFSET and the select list. Aggregate
 * calls find their argument by its column position in the pre-Project, so the pre-Project must be
 * built before the Aggregate.
 */
package kd.bos.flydb.core.rel;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.core.rex.RexLiteral;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.rex.RexNodeList;
import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.util.SqlValidateUtil;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.util.Utils;

/**
 *         <p>
 *         <b>功能说明：</b><br>聚合计划翻译器，input到RelNode计划树的翻译，翻译后的根是Project
 *         <p>
 */
public class AggTranslator {

    /**
     * Translates each SQL expression into a row expression and gives access to the validator.
     */
    private final RelTranslator.Blackboard bb;

    private final AggCollector aggCollector;

    private final SqlValidator validator;

    /**
     * Current root of the operator chain; each create step reads it as its child and then replaces
     * it.
     */
    private RelNode input;

    public AggTranslator(RelTranslator.Blackboard bb, AggCollector aggCollector, RelNode input) {
        this.bb = bb;
        this.aggCollector = aggCollector;
        this.input = input;
        this.validator = bb.getSqlValidator();
    }


    /**
     * The three steps must run in this order, because each one wraps the operator that the
     * previous step left in input.
     */
    public RelNode trans() {
        createPreProject();
        createAggregate();
        createProject();
        return input;
    }

    /**
     * 通过预提取的select node list创建project算子
     */
    private void createPreProject() {
        RexNodeList rexNodeList = new RexNodeList();
        SqlNodeList sqlNodeList = aggCollector.getPreNodeList();
        List<String> fieldNameList = new ArrayList<>(sqlNodeList.size());
        List<DataType> fieldTypeList = new ArrayList<>(sqlNodeList.size());
        // The names, types and expressions are filled in parallel, so entry i of each list
        // describes output column i.
        for (int i = 0; i < sqlNodeList.size(); i++) {
            SqlNode item = sqlNodeList.get(i);
            fieldNameList.add(SqlValidateUtil.getAlias(item, i));
            fieldTypeList.add(this.validator.getValidateNodeType(item));
            // For an aggregate, only its first operand is projected, so the Aggregate can read it
            // by column index. If that operand is null, a null literal keeps the later columns in
            // place.
            if (item.getKind().isBelong(SqlKind.AGGREGATE_FUNCTIONS)) {
                SqlNode aggOperand = item.cast(SqlBasicCall.class).getOperand(0);
                if (aggOperand != null) {
                    rexNodeList.add(bb.transExpression(aggOperand));
                } else {
                    rexNodeList.add(new RexLiteral(fieldTypeList.get(i), null));
                }
            } else {
                // Other items, such as group keys, are projected as whole expressions.
                rexNodeList.add(this.bb.transExpression(item));
            }
        }
        // Runs before the Project is built, so the operator gets the names after this pass.
        SqlValidateUtil.renameDuplicate(fieldNameList);
        this.input = new Project(this.input, rexNodeList, fieldNameList, fieldTypeList, this.bb.getSqlValidator().getTypeFactory());
    }

    /**
     * 通过提取的agg call list创建aggregate算子，必须在project后调用
     */
    private void createAggregate() {
        // Only the number of group nodes is used here, so the group keys are picked by column
        // position and not by expression.
        List<Integer> groupIndexList = Utils.expandNumber2List(this.aggCollector.getGroupNodeList().size());
        List<Aggregate.AggCall> aggCallList = this.getAggCallList();
        // The Aggregate's output row is every group node followed by every aggregate call, in
        // collector order, which is the same order getAggCallList uses.
        List<SqlNode> nodeList = new ArrayList<>(this.aggCollector.getGroupNodeList());
        nodeList.addAll(this.aggCollector.getAggCallList());
        List<String> fieldNameList = new ArrayList<>(nodeList.size());
        List<DataType> fieldTypeList = new ArrayList<>(nodeList.size());
        for (int i = 0; i < nodeList.size(); i++) {
            SqlNode item = nodeList.get(i);
            fieldNameList.add(SqlValidateUtil.getAlias(item, i));
            fieldTypeList.add(this.bb.getSqlValidator().getValidateNodeType(item));
        }
        SqlValidateUtil.renameDuplicate(fieldNameList);
        this.input = new Aggregate(this.input, groupIndexList, aggCallList, fieldNameList, fieldTypeList, this.bb.getSqlValidator().getTypeFactory());
    }

    /**
     * 通过提取的select node list创建project算子
     */
    private void createProject() {
        // Set before any expression below is translated, so HAVING, ORDER BY and the select list
        // are translated with this collector available.
        this.bb.setAggCollector(this.aggCollector);
        if (this.aggCollector.getHaving() != null) {
            // The Filter sits above the Aggregate, so the HAVING condition is tested on grouped
            // rows and not on input rows.
            this.input = new Filter(this.input, this.bb.transExpression(this.aggCollector.getHaving()));
        }
        // A Sort is added when any of ORDER BY, LIMIT or OFFSET is present; with only LIMIT 10,
        // for example, the sort list stays empty.
        if (!this.aggCollector.getOrderByList().isEmpty() || this.aggCollector.getLimit() != null || this.aggCollector.getOffset() != null) {
            RexNode limit = this.aggCollector.getLimit() == null ? null : this.bb.transExpression(this.aggCollector.getLimit());
            RexNode offset = this.aggCollector.getOffset() == null ? null : this.bb.transExpression(this.aggCollector.getOffset());
            List<Sort.SortItem> sortList = this.aggCollector.getOrderByList().isEmpty()? new ArrayList<>():new ArrayList<>(this.aggCollector.getOrderByList().size());
            for (SqlNode sqlNode : this.aggCollector.getOrderByList()) {
                if (sqlNode.getKind().isBelong(SqlKind.SORT_ITEM_ENDING)) {
                    // For example, ORDER BY x DESC is a DESCENDING call, so this gives DESC and
                    // the key is operand 0, which is x.
                    Sort.Ordering ordering = sqlNode.getKind() == SqlKind.ASCENDING ? Sort.Ordering.ASC : Sort.Ordering.DESC;
                    sortList.add(new Sort.SortItem(ordering, this.bb.transExpression(sqlNode.cast(SqlCall.class).getOperand(0))));
                } else {
                    //默认升序
                    sortList.add(new Sort.SortItem(Sort.Ordering.ASC, this.bb.transExpression(sqlNode)));
                }
            }
            this.input = new Sort(this.input, offset, limit, sortList);
        }
        // The final Project rebuilds the select list on top of the Aggregate, or on top of the
        // Filter or Sort when those were added.
        List<SqlNode> selectList = this.aggCollector.getSelectList();
        RexNodeList list = new RexNodeList(selectList.size());
        List<String> fieldNameList = new ArrayList<>(selectList.size());
        List<DataType> fieldTypeList = new ArrayList<>(selectList.size());
        for (int i = 0; i < selectList.size(); i++) {
            SqlNode item = selectList.get(i);
            list.add(this.bb.transExpression(item));
            fieldNameList.add(SqlValidateUtil.getAlias(item, i));
            fieldTypeList.add(this.validator.getValidateNodeType(item));
        }
        SqlValidateUtil.renameDuplicate(fieldNameList);
        this.input = new Project(this.input, list, fieldNameList, fieldTypeList, validator.getTypeFactory());
    }

    /**
     * 获取收集到的agg call list
     */
    private List<Aggregate.AggCall> getAggCallList() {
        SqlNodeList aggCallList = this.aggCollector.getAggCallList();

        List<Aggregate.AggCall> callList = new ArrayList<>(aggCallList.size());
        for (SqlNode sqlNode : aggCallList) {
            SqlCall call = sqlNode.cast(SqlCall.class);
            SqlOperator operator = call.getOperator();
            // Gets the pre-Project column position of the call's first operand, which
            // createPreProject projected for this aggregate. Any later operands are not used.
            Integer index = this.aggCollector.lookupPreNodeList(call.getOperand(0));
            // Both boolean flags are passed as false for every call, and the result type comes
            // from the validator's type for the whole call.
            callList.add(new Aggregate.AggCall(operator, index, false, false, this.bb.getSqlValidator().getValidateNodeType(call)));
        }
        return callList;
    }
}
