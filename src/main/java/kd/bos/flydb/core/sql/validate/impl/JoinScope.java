package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorNamespace;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * The scope of a JOIN's ON condition: the tables of both sides. Each table is also added to the
 * using scope (the enclosing join or the SELECT), so that scope sees all tables in leaf order.
 */
public class JoinScope extends ListScope {

    private final SqlValidatorScope usingScope;

    public JoinScope(SqlValidatorScope parent, SqlValidator validator, SqlNode join, SqlValidatorScope usingScope) {
        super(parent, validator, join);
        this.usingScope = usingScope;
    }

    @Override
    public void addChild(String name, SqlValidatorNamespace ns) {
        super.addChild(name, ns);
        usingScope.addChild(name, ns);
    }
}
