/*
 * Ends the scope chain with a null parent, so wrapper stops here and any lookup that climbs this
 * far finds no column.
 */
package kd.bos.flydb.core.sql.validate.impl;

import java.util.Collections;
import java.util.List;

import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorNamespace;

/**
 * The root scope of a statement: it has no tables, so no column resolves in it.
 */
public class EmptyScope extends DelegatingScope {

    public EmptyScope(SqlValidator validator, SqlNode node) {
        super(null, validator, node);
    }

    @Override
    public List<LookupPath> lookupScopeChild(SqlIdentifier id) {
        return Collections.emptyList();
    }

    @Override
    public void addChild(String name, SqlValidatorNamespace ns) {
        // Children belong to scopes below this one, so registering one here throws; expanding a
        // star throws too, since there are no tables to expand.
        throw new UnsupportedOperationException("EmptyScope has no children");
    }

    @Override
    public SqlNode expanderStar(SqlIdentifier star) {
        throw new UnsupportedOperationException("EmptyScope has no children");
    }
}
