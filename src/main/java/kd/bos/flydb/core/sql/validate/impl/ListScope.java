/*
 * Keeps the tables of a scope as named children in the order they are added, and answers two
 * questions from that one list: which children (and struct fields inside them) an identifier can
 * refer to, and which columns a star stands for. Lookups return every match as a LookupPath and
 * leave choosing among several to the caller; star expansion throws when nothing matches.
 */
package kd.bos.flydb.core.sql.validate.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeField;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorNamespace;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * A scope holding tables (children) in FROM order. Names match case-insensitively; lookups do not
 * reach the parent.
 */
public abstract class ListScope extends DelegatingScope {

    private final List<ScopeChild> children = new ArrayList<>();

    protected ListScope(SqlValidatorScope parent, SqlValidator validator, SqlNode node) {
        super(parent, validator, node);
    }

    public List<String> getChildrenNameList() {
        List<String> names = new ArrayList<>(children.size());
        for (ScopeChild child : children) {
            names.add(child.getName());
        }
        return names;
    }

    @Override
    public void addChild(String name, SqlValidatorNamespace ns) {
        // The index is the list size before adding, so children are numbered 0, 1, 2 in add order;
        // a repeated name is added again, not replaced.
        children.add(new ScopeChild(name, children.size(), ns));
    }

    /**
     * {@code [col]} is searched in every child, {@code [alias, col, ...]} in that child (longer paths
     * walk into struct fields).
     */
    @Override
    public List<LookupPath> lookupScopeChild(SqlIdentifier id) {
        List<String> names = id.getNames();
        List<LookupPath> result = new ArrayList<>();
        for (ScopeChild child : children) {
            // An unqualified name is tried in every child from index 0, so x found in both a and b
            // yields two paths, and found in none gives an empty result.
            if (names.size() == 1) {
                resolve(result, child, names, 0);
            } else if (child.getName().equalsIgnoreCase(names.get(0))) {
                resolve(result, child, names, 1);
            }
        }
        return result;
    }

    /**
     * Walks names from start through nested struct types, building [child name, field name, ...];
     * a step whose type is null, not a struct or lacks the field drops this child without error.
     * For [a, x] the path is [a, x] with x's type.
     */
    private static void resolve(List<LookupPath> result, ScopeChild child, List<String> names, int start) {
        DataType type = child.getNs().getDataType();
        List<String> path = new ArrayList<>();
        path.add(child.getName());
        for (int i = start; i < names.size(); i++) {
            DataTypeField field = type == null || !type.isStruct() ? null : type.getField(names.get(i));
            if (field == null) {
                return;
            }
            path.add(field.getName());
            type = field.getType();
        }
        result.add(new LookupPath(path, type, child));
    }

    @Override
    public SqlNode expanderStar(SqlIdentifier star) {
        List<String> names = star.getNames();
        SqlNodeList list = new SqlNodeList(star.getPosition());
        boolean found = false;
        for (ScopeChild child : children) {
            // Only the qualifier just before the star is compared, so [s, t, *] matches a child
            // named t; a bare star takes every child.
            if (names.size() > 1 && !child.getName().equalsIgnoreCase(names.get(names.size() - 2))) {
                continue;
            }
            found = true;
            for (DataTypeField field : child.getNs().getDataType().getFieldList()) {
                list.add(new SqlIdentifier(star.getPosition(), Arrays.asList(child.getName(), field.getName())));
            }
        }
        // Also thrown for a bare star when the scope has no children.
        if (!found) {
            throw Exceptions.of(ErrorCode.ColumnNotExist, star.getPosition(), star.toString());
        }
        return list;
    }
}
