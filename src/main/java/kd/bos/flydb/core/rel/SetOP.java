/*
 * Base for set-operation nodes, holding the operation kind and the ALL flag, with isDistinct as
 * the negation of that flag.
 */
package kd.bos.flydb.core.rel;

import kd.bos.flydb.core.sql.tree.SqlKind;

public abstract class SetOP implements RelNode{
    protected SqlKind sqlKind;
    public final boolean all;

    public SetOP(SqlKind sqlKind, boolean all) {
        this.sqlKind = sqlKind;
        this.all = all;
    }

    public boolean isAll(){
        return all;
    }

    public boolean isDistinct(){
        return !all;
    }
}
