/*
 * Compiler-accepted form of Project; bind replaces placeholders in every output expression and
 * keeps the input and row type.
 */
package kd.bos.flydb.core.interpreter.bind;

import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.rel.Project;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.rex.RexNodeList;
import kd.bos.flydb.core.sql.type.DataType;

public class BindableProject extends Project implements BindableNode {

    public BindableProject(RelNode input, RexNodeList exprList, DataType rowType) {
        super(input, exprList, rowType);
    }

    @Override
    public BindableNode bind(Context context) {
        // The row type still fits: each bound literal keeps its parameter's type.
        return new BindableProject(getInput(0), RelBinder.bindList(exprList, context), getRowType());
    }
}
