/*
 * Works bottom-up: bind recurses into the inputs first, builds the matching bindable node over the
 * bound inputs with the original expressions, then calls that node's bind, which rebuilds it with
 * expressions passed through bindRex. bindRex and bindList rewrite expression trees, and reach
 * back into bind for subquery plans.
 */
package kd.bos.flydb.core.interpreter.bind;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.rel.Aggregate;
import kd.bos.flydb.core.rel.Filter;
import kd.bos.flydb.core.rel.Join;
import kd.bos.flydb.core.rel.Project;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.rel.Sort;
import kd.bos.flydb.core.rel.TableScan;
import kd.bos.flydb.core.rel.Union;
import kd.bos.flydb.core.rex.RexCall;
import kd.bos.flydb.core.rex.RexDynamicParam;
import kd.bos.flydb.core.rex.RexLiteral;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.rex.RexNodeList;
import kd.bos.flydb.core.rex.RexSubQuery;
import kd.bos.flydb.core.sql.type.DataType;

/**
 * Turns a RelNode tree into bindable nodes bound to the context, inputs first. The query of every
 * RexSubQuery is converted and bound the same way.
 */
public final class RelBinder {

    /**
     * Static methods only.
     */
    private RelBinder() {
    }

    public static BindableNode bind(RelNode node, Context context) {
        List<RelNode> inputs = new ArrayList<>(node.getInputList().size());
        for (RelNode input : node.getInputList()) {
            inputs.add(bind(input, context));
        }
        // First bound input, or null when the node has none, as for a table scan or a Project
        // without FROM.
        RelNode input = inputs.isEmpty() ? null : inputs.get(0);
        BindableNode bindable;
        if (node instanceof TableScan) {
            TableScan scan = (TableScan) node;
            BindableTableScan bindableScan = new BindableTableScan(scan.table);
            bindableScan.index = scan.index;
            bindableScan.filter = scan.filter;
            bindable = bindableScan;
        } else if (node instanceof Filter) {
            bindable = new BindableFilter(input, ((Filter) node).condition);
        } else if (node instanceof Project) {
            Project project = (Project) node;
            bindable = new BindableProject(input, project.exprList, project.getRowType());
        } else if (node instanceof Sort) {
            Sort sort = (Sort) node;
            bindable = new BindableSort(input, sort.offset, sort.limit, sort.sortItemList);
        } else if (node instanceof Join) {
            Join join = (Join) node;
            // A join reads its right side from the second bound input.
            bindable = new BindableJoin(input, inputs.get(1), join.joinType, join.condition);
        } else if (node instanceof Aggregate) {
            Aggregate aggregate = (Aggregate) node;
            bindable = new BindableAggregate(input, aggregate.groupList, aggregate.aggCallList, aggregate.getRowType());
        } else if (node instanceof Union) {
            // A union takes the whole input list, not only the first.
            bindable = new BindableUnion(inputs, node.getRowType(), ((Union) node).all);
        } else {
            // Any other node kind is rejected, naming its class.
            throw Exceptions.of(ErrorCode.UnsupportedFeature, node.getClass().getSimpleName());
        }
        // The inputs here are already bound and bind reuses them, so no subtree is bound twice.
        return bindable.bind(context);
    }

    /**
     * Replaces each ? by a literal of its parameter value (converted to the parameter's type),
     * through calls, lists and subqueries. Null stays null.
     */
    public static RexNode bindRex(RexNode rex, Context context) {
        if (rex instanceof RexDynamicParam) {
            RexDynamicParam param = (RexDynamicParam) rex;
            // A parameter with index i reads getParameters()[i]; an index past the array throws.
            Object value = context.getParameters()[param.getIndex()];
            // The literal keeps the parameter's type, so row types built over it stay valid.
            return new RexLiteral(param.getType(), DataType.convertValue(param.getType(), value));
        } else if (rex instanceof RexCall) {
            RexCall call = (RexCall) rex;
            // Rebuilt with the same operator and type; only the operands change.
            return new RexCall(call.getOperator(), bindList(call.getOperands(), context), call.getType());
        } else if (rex instanceof RexNodeList) {
            return bindList((RexNodeList) rex, context);
        } else if (rex instanceof RexSubQuery) {
            RexSubQuery subQuery = (RexSubQuery) rex;
            return new RexSubQuery(subQuery.getOperator(), bind(subQuery.getQuery(), context), subQuery.getType());
        }
        // Any other node, null included, is returned as the same instance and shared with the
        // unbound tree.
        return rex;
    }

    /**
     * Keeps order and size; an empty list gives an empty list.
     */
    public static RexNodeList bindList(List<RexNode> list, Context context) {
        RexNodeList bound = new RexNodeList(list.size());
        for (RexNode rex : list) {
            bound.add(bindRex(rex, context));
        }
        return bound;
    }
}
