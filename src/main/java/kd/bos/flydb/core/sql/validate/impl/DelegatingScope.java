/*
 * Scopes form a chain through parent. Lookups, child registration and star expansion go up it
 * until a scope that overrides them answers, and EmptyScope ends the chain. wrapper searches the
 * same chain from this scope upward for the first instance of a class, such as
 * AggregateSelectScope, and returns null once parent is null.
 */
package kd.bos.flydb.core.sql.validate.impl;

import java.util.List;

import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorNamespace;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * Base of every scope: a scope that passes name lookups to its parent.
 */
public abstract class DelegatingScope implements SqlValidatorScope {

    protected final SqlValidatorScope parent;
    protected final SqlValidator validator;
    protected final SqlNode node;

    protected DelegatingScope(SqlValidatorScope parent, SqlValidator validator, SqlNode node) {
        this.parent = parent;
        this.validator = validator;
        this.node = node;
    }

    @Override
    public SqlValidator getSqlValidator() {
        return validator;
    }

    @Override
    public List<LookupPath> lookupScopeChild(SqlIdentifier id) {
        return parent.lookupScopeChild(id);
    }

    @Override
    public void addChild(String name, SqlValidatorNamespace ns) {
        parent.addChild(name, ns);
    }

    @Override
    public <T> T wrapper(Class<T> clazz) {
        if (clazz.isInstance(this)) {
            return clazz.cast(this);
        }
        return parent == null ? null : parent.wrapper(clazz);
    }

    @Override
    public SqlNode expanderStar(SqlIdentifier star) {
        return parent.expanderStar(star);
    }
}
