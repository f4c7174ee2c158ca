/*
 * Validates a parsed SQL statement in two phases. Registration walks a query or SHOW tree and
 * records, for each node, a scope, a namespace and per-clause scopes in identity-keyed maps. The
 * validate methods then read those maps back, so a node must be registered before it is validated.
 * Select validation checks the FROM items and their authority, then WHERE, GROUP BY, HAVING,
 * OFFSET/LIMIT, the select list and ORDER BY, and writes back into the tree whatever node the
 * expression validators return for each clause. Types flow through inferUnknownType, which pushes
 * an expected type down to dynamic parameters and NULL literals, and through inferDataTypeImpl,
 * which computes node types and caches them in nodeTypes. USE and SET statements are checked
 * against authority, a reflectively created executor supplier and the set of session-updatable
 * option keys.
 */
package kd.bos.flydb.core.sql.validate.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.flydb.common.ServerConfig;
import kd.bos.flydb.common.config.Option;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.Contexts;
import kd.bos.flydb.core.ExecutorManager;
import kd.bos.flydb.core.ExecutorSupplier;
import kd.bos.flydb.core.schema.FormAttribute;
import kd.bos.flydb.core.schema.SchemaFactory;
import kd.bos.flydb.core.schema.Table;
import kd.bos.flydb.core.schema.metadata.MetadataTable;
import kd.bos.flydb.core.schema.metadata.MetadataTableFactory;
import kd.bos.flydb.core.sql.operator.OperandTypeInference;
import kd.bos.flydb.core.sql.operator.SqlOperators;
import kd.bos.flydb.core.sql.operator.SqlSetOperator;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlConditionType;
import kd.bos.flydb.core.sql.tree.SqlDynamicParam;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlJoin;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlOrderBy;
import kd.bos.flydb.core.sql.tree.SqlParserPosition;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.tree.SqlSetVariable;
import kd.bos.flydb.core.sql.tree.SqlShow;
import kd.bos.flydb.core.sql.tree.SqlShowVariables;
import kd.bos.flydb.core.sql.tree.SqlUse;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.SqlTypeName;
import kd.bos.flydb.core.sql.type.TupleDataType;
import kd.bos.flydb.core.sql.type.TypeCoercion;
import kd.bos.flydb.core.sql.util.ASTTraver;
import kd.bos.flydb.core.sql.util.Assertions;
import kd.bos.flydb.core.sql.util.IdPair;
import kd.bos.flydb.core.sql.util.SqlValidateUtil;
import kd.bos.flydb.core.sql.validate.AuthorityValidator;
import kd.bos.flydb.core.sql.validate.SchemaReader;
import kd.bos.flydb.core.sql.validate.SecurityRuleFinder;
import kd.bos.flydb.core.sql.validate.SqlClause;
import kd.bos.flydb.core.sql.validate.SqlValidateConfig;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorNamespace;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;
import kd.bos.flydb.core.util.SchemaUtils;
import kd.bos.flydb.manager.metadata.PrivilegeType;

/**
 * Holds per-statement validation state in its maps and counter. The register methods fill scopes,
 * clauseScopes and namespaces, and the validate methods only look these up, so calling a validate
 * method for an unregistered node finds null.
 */
public class SqlValidatorImpl implements SqlValidator {

    /**
     * Keys that SET may change, filled once in the static block from the keys of ServerConfig's
     * update-on-session options. Lookups are exact and case-sensitive, made on the key after it is
     * trimmed.
     */
    private static final Set<String> allowSetVariables = new HashSet<>();

    private final SqlValidateConfig config;

    private final SecurityRuleFinder securityRuleFinder;

    /**
     * May be null, and then every authority check in this class is skipped. SHOW still sets the
     * schema condition or the resolved table on the metadata table, only without checks.
     */
    private final AuthorityValidator authorityValidator;

    private final SchemaReader schemaReader;

    private final DataTypeFactory dataTypeFactory = DataTypeFactory.instance;

    private final TypeCoercion typeCoercion = new TypeCoercion();

    /**
     * Scope for each (node, clause) pair, such as the WHERE, GROUP BY, HAVING, ORDER BY or
     * SELECT_LIST scope of a select or the WHERE scope of a SHOW. These are filled during
     * registration and read through getClauseScope.
     */
    private final HashMap<IdPair<SqlNode, SqlClause>, SqlValidatorScope> clauseScopes = new HashMap<>();

    /**
     * Keyed by node identity, so a rewritten node object is a new key. For a select this holds the
     * scope that its select list and ORDER BY resolve against; for grouped or aggregate queries
     * that scope becomes an AggregateSelectScope.
     */
    private final IdentityHashMap<SqlNode, SqlValidatorScope> scopes = new IdentityHashMap<>();

    /**
     * Keyed by node identity. validateFrom0 moves a table's entry to the fully qualified
     * identifier that replaces it in the FROM clause, so lookups must use the node currently in
     * the tree.
     */
    private final IdentityHashMap<SqlNode, SqlValidatorNamespace> namespaces = new IdentityHashMap<>();

    /**
     * Inferred types keyed by node identity. UNKNOWN is never stored, and an AS node's type is
     * also stored under its expression.
     */
    private final IdentityHashMap<SqlNode, DataType> nodeTypes = new IdentityHashMap<>();

    /**
     * Counts the JOIN nodes registered through this instance when the join limit is enabled.
     * Nothing here resets it, so the configured limit applies to the total across all statements
     * registered on one instance.
     */
    private int joinCount = 0;

    static {
        for (Option updateOnSessionOption : ServerConfig.getUpdateOnSessionOptions()) {
            allowSetVariables.add(updateOnSessionOption.key());
        }
    }

    /**
     * Builds the schema reader from the given factory. SHOW COLUMNS uses it to resolve tables, and
     * getSchemaReader exposes the same instance.
     */
    public SqlValidatorImpl(SqlValidateConfig config, SecurityRuleFinder securityRuleFinder, AuthorityValidator authorityValidator, SchemaFactory schemaFactory) {
        this.config = config;
        this.securityRuleFinder = securityRuleFinder;
        this.authorityValidator = authorityValidator;
        this.schemaReader = new SchemaReaderImpl(schemaFactory);
    }

    /**
     * Rewrites the tree first. Queries are then optimized and registered, and SHOW statements are
     * registered with a fresh ShowScope. Kinds in TOP_LEVEL_NONE_REGISTER skip registration, and
     * any other root kind fails with InnerUnexpected_NotRootNode. The returned node can differ
     * from the argument, so callers must continue with the result.
     */
    @Override
    public SqlNode validate(SqlNode sqlNode) {
        sqlNode = SqlNodeRewrite.instance.apply(sqlNode);
        EmptyScope emptyScope = new EmptyScope(this, sqlNode);
        if (sqlNode.isBelong(SqlKind.TOP_LEVEL)) {
            // Optimizing happens before registration, so the maps are keyed by the optimized node
            // objects that validation later walks.
            sqlNode = SqlNodeOptimizer.instance.optimize(sqlNode);
            registerQuery(sqlNode, emptyScope, null, null);
        } else if (sqlNode.isBelong(SqlKind.SHOW)) {
            registerShow(sqlNode, emptyScope, null);
        } else if (!sqlNode.getKind().isBelong(SqlKind.TOP_LEVEL_NONE_REGISTER)) {
            throw Exceptions.of(ErrorCode.InnerUnexpected_NotRootNode);
        }
        sqlNode.validate(this, emptyScope);
        return sqlNode;
    }

    /**
     * usingScope is the scope that the select list resolves in; when it is null, a SqlSelectScope
     * over scope is created. Only SELECT and UNION kinds are accepted, and any other kind raises
     * UnsupportedCommand.
     */
    private void registerQuery(SqlNode node, SqlValidatorScope scope, SqlValidatorScope usingScope, String alias) {
        Objects.requireNonNull(node, "topNode must be not null");
        Objects.requireNonNull(scope, "scope must be not null");

        switch (node.getKind()) {
            case SELECT: {
                SqlSelect select = (SqlSelect) node;
                if (usingScope == null) {
                    usingScope = new SqlSelectScope(scope, this, node);
                }
                registerNamespace(select, new SelectNamespace(this, select));
                // A select without FROM only gets a namespace: no clause scopes and no scopes
                // entry. validateSqlSelect handles that case by building its own EmptyScope.
                if (select.getOperand(2) == null) {
                    break;
                }
                registerFrom(select.getOperand(2), alias, scope, usingScope);
                // WHERE is bound to the FROM-based scope before any aggregate wrapping below, so
                // WHERE never resolves through an AggregateSelectScope.
                registerClauseScope(node, SqlClause.WHERE, usingScope);

                if (select.getOperand(4) != null) {
                    SqlGroupByScope groupByScope = new SqlGroupByScope(usingScope, this, select);
                    registerClauseScope(select, SqlClause.GROUP_BY, groupByScope);

                    // 存在group by时select list使用聚合scope
                    usingScope = new AggregateSelectScope(usingScope, this, select);
                }

                // The HAVING scope is built on the current using scope. When GROUP BY is present,
                // that is the AggregateSelectScope created above, and the second wrap is skipped.
                if (select.getOperand(5) != null) {
                    SqlHavingScope havingScope = new SqlHavingScope(usingScope, this, select);
                    registerClauseScope(select, SqlClause.HAVING, havingScope);
                    if (!(usingScope instanceof AggregateSelectScope)) {
                        // aggregateSelectScope可能已经创建
                        usingScope = new AggregateSelectScope(usingScope, this, select);
                    }
                }

                // ORDER BY gets its clause scope from the current using scope, which is already
                // aggregate when GROUP BY or HAVING exists.
                if (select.getOperand(7) != null) {
                    SqlOrderByScope orderByScope = new SqlOrderByScope(usingScope, this, select);
                    registerClauseScope(select, SqlClause.ORDER_BY, orderByScope);
                }
                // This clause scope is recorded before the check below. When only an aggregate
                // call in the select list makes the query aggregate, the SELECT_LIST clause scope
                // stays non-aggregate, while scopes receives the aggregate one that
                // validateSelectList uses.
                registerClauseScope(select, SqlClause.SELECT_LIST, usingScope);

                // isAgg is already true for GROUP BY or HAVING, and in those cases usingScope is
                // already aggregate. So this wrap only happens when aggregate calls appear in the
                // select list, e.g. SELECT count(*) FROM t.
                if (isAgg(select) && !(usingScope instanceof AggregateSelectScope)) {
                    // select list中出现聚合函数时也需要聚合scope
                    usingScope = new AggregateSelectScope(usingScope, this, select);
                }
                scopes.put(select, usingScope);
                break;
            }
            case UNION: {
                registerSetop(node, scope);
                break;
            }
            default:
                throw Exceptions.of(ErrorCode.UnsupportedCommand, node.getKind().name());
        }
    }

    /**
     * The set operation is mapped to the enclosing scope itself. Each operand is registered as an
     * independent query against that same scope, so each branch gets its own select scope and no
     * branch sees another's FROM names.
     */
    private void registerSetop(SqlNode node, SqlValidatorScope scope) {
        final SqlCall call = (SqlCall) node;
        SetopNamespace setopNamespace = new SetopNamespace(this, call);
        registerNamespace(call, setopNamespace);
        scopes.put(call, scope);

        call.getOperandList().forEach(select -> {
            registerQuery(select, scope, null, null);
        });
    }

    /**
     * Builds a metadata table from the SHOW kind and the config, wraps it in a TableNamespace that
     * carries its name and type, and adds that namespace to the ShowScope. The ShowScope also
     * serves as the WHERE clause scope and as the node's entry in scopes.
     */
    private void registerShow(SqlNode showNode, SqlValidatorScope scope, SqlValidatorScope usingScope) {
        SqlShow sqlShow = (SqlShow) showNode;
        if (usingScope == null) {
            usingScope = new ShowScope(scope, this, sqlShow);
        }
        MetadataTable table = MetadataTableFactory.create(showNode.getKind(), config);
        TableNamespace ns = new TableNamespace(this, sqlShow);
        ns.setTable(table);
        ns.setTableName(table.getName());
        ns.setDataType(table.getDataType());

        usingScope.addChild(String.join(".", table.getName()), ns);
        registerNamespace(sqlShow, ns);
        registerClauseScope(sqlShow, SqlClause.WHERE, usingScope);
        scopes.put(showNode, usingScope);
    }

    /**
     * 判断select语句中是否出现了聚合函数，group by或者having语句都会影响到判断结果
     */
    @Override
    public boolean isAgg(SqlSelect select) {
        if (select.getOperand(4) != null) {
            return true;
        }
        if (select.getOperand(5) != null) {
            return true;
        }

        // With no GROUP BY or HAVING, every select item is visited by AggFinder. The shared
        // collector then reports whether any item contained an aggregate call.
        AggFinder.HasContainerAggCall collector = new AggFinder.HasContainerAggCall();
        AggFinder aggFinder = new AggFinder(collector);
        SqlNodeList selectItemList = select.getOperand(1).cast(SqlNodeList.class);
        for (SqlNode item : selectItemList) {
            item.accept(aggFinder);
        }

        return collector.isAgg();
    }

    /**
     * <pre>
     *   from中有3种情况
     *   1、from A       table类型，所以A应该是物理表或者是视图。
     *   2、from ( select a,b from A ) i  子查询类型，这个就是最普通的内嵌select语句
     *   3、from A,B  或者 from ( select a,b from A ) i,B   A或者是( select a,b from A ) i，都可能是多表联合, 而且都可以拥有i这样的别名
     * </pre>
     */
    private void registerFrom(SqlNode node, String alias, SqlValidatorScope parentScope, SqlValidatorScope usingScope) {
        // An AS wrapper passes its alias down to the wrapped item, so FROM (SELECT ...) i
        // registers the subquery under i, and FROM db.t AS x registers the table under x.
        if (node.getKind() == SqlKind.AS) {
            String aliasName = alias(node);
            registerFrom(skipAlias(node), aliasName, parentScope, usingScope);
        } else if (node.getKind() == SqlKind.IDENTIFIER) {
            SqlIdentifier identifier = (SqlIdentifier) node;
            // Without an alias, a table is named by the last part of its identifier; e.g. FROM
            // db.t registers it under t.
            if (alias == null) {
                alias = identifier.getLast();
            }
            TableNamespace ns = new TableNamespace(this, identifier);
            usingScope.addChild(alias, ns);

            registerNamespace(identifier, ns);
        } else if (node.getKind() == SqlKind.JOIN) {
            // 限制join的数量
            if (config.isValidateSqlWithJoin() && ++joinCount > config.getValidateSqlWithJoinCount()) {
                // The counter only moves when the limit is enabled. For example, with a limit of
                // 2, the first two JOINs bring it to 1 and 2, and the third makes it 3, which
                // raises SqlValidateError2.
                throw Exceptions.of(ErrorCode.SqlValidateError2, config.getValidateSqlWithJoinCount());
            }
            SqlJoin sqlJoin = (SqlJoin) node;
            JoinScope joinScope;
            // A join directly under a select has no using scope and falls back to the parent
            // scope. A nested join gets the outer JoinScope passed as its using scope.
            if (usingScope == null) {
                joinScope = new JoinScope(parentScope, this, node, parentScope);
            } else {
                joinScope = new JoinScope(parentScope, this, node, usingScope);
            }
            scopes.put(node, joinScope);
            // Both sides register into this join scope with a null alias. An aliased side supplies
            // its own name through the AS branch, and a nested join side recurses with this scope.
            registerFrom(sqlJoin.getOperand(0), null, parentScope, joinScope);
            registerFrom(sqlJoin.getOperand(3), null, parentScope, joinScope);
            JoinNamespace joinNamespace = new JoinNamespace(this, sqlJoin);
            registerNamespace(sqlJoin, joinNamespace);
        } else if (node.getKind().isBelong(SqlKind.TOP_LEVEL)) {
            // A derived table must be aliased, because the alias is the only name under which it
            // can be added to the using scope; FROM (SELECT a FROM t) without an alias raises
            // SyntaxError_SubQueryRequireAlias.
            if (alias == null) {
                throw Exceptions.of(ErrorCode.SyntaxError_SubQueryRequireAlias, node.getPosition());
            }
            // The subquery is registered against parentScope rather than usingScope. Its select
            // scope therefore does not have the scope holding its sibling FROM items as its
            // parent.
            registerQuery(node, parentScope, null, null);

            // Set operations also fall under TOP_LEVEL. A union registers a SetopNamespace and a
            // select registers a SelectNamespace, so the cast must match the kind.
            if (node.getKind().isBelong(SqlKind.SET_OP)) {
                SetopNamespace ns = (SetopNamespace) namespaces.get(node);
                usingScope.addChild(alias, ns);
            } else {
                SelectNamespace ns = (SelectNamespace) namespaces.get(node);
                usingScope.addChild(alias, ns);
            }
        } else {
            throw Exceptions.of(ErrorCode.UnsupportedKeyword, node.getPosition(), node.getKind().name());
        }
    }

    private void registerClauseScope(SqlNode node, SqlClause clause, SqlValidatorScope scope) {
        clauseScopes.put(IdPair.of(node, clause), scope);
    }

    private void registerNamespace(SqlNode node, SqlValidatorNamespace namespace) {
        namespaces.put(node, namespace);
    }

    /**
     * Expects an AS call whose operand 1 is an identifier. The asserts only run when assertions
     * are enabled; otherwise a different shape fails at the cast.
     */
    private String alias(SqlNode sqlNode) {
        assert sqlNode instanceof SqlBasicCall;
        assert ((SqlBasicCall) sqlNode).getOperand(1) instanceof SqlIdentifier;
        return ((SqlIdentifier) ((SqlBasicCall) sqlNode).getOperand(1)).getSimple();
    }

    private SqlNode skipAlias(SqlNode sqlNode) {
        if (sqlNode.getKind() == SqlKind.AS) {
            SqlBasicCall basicCall = (SqlBasicCall) sqlNode;
            return basicCall.getOperand(0);
        }
        return sqlNode;
    }

    @Override
    public DataType getValidateNodeType(SqlNode node) {
        if (node.getKind() == SqlKind.AS) {
            SqlBasicCall basicCall = (SqlBasicCall) node;
            return nodeTypes.get(basicCall.getOperand(0));
        }
        return nodeTypes.get(node);
    }

    @Override
    public void setValidateNodeType(SqlNode sqlNode, DataType dataType) {
        // UNKNOWN is never cached. A later inference can therefore still store a real type, and
        // inferDataType will not return an UNKNOWN from the cache.
        if (dataType.getTypeName() == SqlTypeName.UNKNOWN) {
            return;
        }

        // AS节点同时记录其表达式的类型
        if (sqlNode.getKind() == SqlKind.AS) {
            nodeTypes.put(sqlNode.cast(SqlCall.class).getOperand(0), dataType);
        }
        nodeTypes.put(sqlNode, dataType);
    }

    /**
     * Validates the namespace, then caches its type under the namespace's node so that
     * inferDataType finds it directly.
     */
    private void validateNamespace(SqlValidatorNamespace namespace) {
        namespace.validate();
        setValidateNodeType(namespace.getSqlNode(), namespace.getDataType());
    }

    @Override
    public void validateQuery(SqlNode sqlNode, SqlValidatorScope scope) {
        // getNamespace unwraps AS, so an aliased query resolves to the namespace of its inner
        // node. The scope argument is not used here.
        SqlValidatorNamespace ns = getNamespace(sqlNode);
        validateNamespace(ns);
    }

    @Override
    public void validateSqlSelect(SqlSelect select) {
        // The order of steps matters. FROM is validated first, so table namespaces are resolved
        // and re-keyed before the where-or-limit check reads them. The namespace's type is set
        // from the select list before ORDER BY runs.
        if (select.getOperand(2) == null) {
            // select exp1, exp2, exp3
            validateOneScalarExpression(select);
            return;
        }

        // 拿到select的范围，这个范围必然是来源于from的各种可能，所以要检查其中的表名是否有重复了。
        ListScope selectScope = scopes.get(select).wrapper(ListScope.class);
        assert selectScope != null;
        List<String> nameList = selectScope.getChildrenNameList();
        // The names registered in the select's list scope must be unique. For example, two FROM
        // entries both named t raise TableNameDuplicate with the repeated name.
        Assertions.requireNonDuplicate(nameList, (list, index, duplicateIndex) -> {
            throw Exceptions.of(ErrorCode.TableNameDuplicate, list.get(index));
        });

        validateFrom(select);
        // 单据表不允许既无where又无limit的查询
        validateSelectWithWhereOrLimit(select);

        validateWhere(select);
        validateGroupBy(select);
        validateHaving(select);
        // Operands 8 and 9 hold OFFSET and LIMIT, and either may be null.
        validateOffsetLimit(select.getOperand(8), select.getOperand(9));

        // validateSelectList rewrites the select list in place, and its tuple type becomes this
        // select's namespace type. Outer queries and scalar-subquery checks read that type.
        DataType dataType = validateSelectList(select);
        SqlValidatorNamespace namespace = getNamespace(select);
        namespace.setDataType(dataType);

        validateOrderBy(select);
    }

    /**
     * Applies only when the config flag is on and FROM is a bare identifier; an aliased table, a
     * join or a subquery is not checked. It runs after validateFrom, whose replacement identifier
     * is the key the table namespace is now registered under.
     */
    private void validateSelectWithWhereOrLimit(SqlSelect select) {
        SqlNode fromNode = select.getOperand(2);
        if (config.isValidateSqlWithWhereOrLimit() && fromNode != null) {
            if (fromNode.getKind() == SqlKind.IDENTIFIER) {
                TableNamespace namespace = (TableNamespace) namespaces.get(fromNode);
                FormAttribute formAttribute = namespace.getTable().getFormAttribute();
                // The rule applies only when the table has form attributes marked as a bill form.
                // A query on such a table needs a WHERE or a LIMIT, and a query with neither
                // raises SqlValidateError.
                if (formAttribute != null && formAttribute.isBillForm()) {
                    SqlNode whereNode = select.getOperand(3);
                    SqlNode limitNode = select.getOperand(9);
                    if (whereNode == null && limitNode == null) {
                        throw Exceptions.of(ErrorCode.SqlValidateError, select.getPosition(), select.toSql());
                    }
                }
            }
        }
    }

    /**
     * 校验show语句 <br>
     * 1、设置表名，最后查询数据库的作用就是为了拿到表名为了接下来的表名合法性校验 <br>
     * 2、from后面的表名合法性校验 <br>
     * 3、给Where语句校验创建scope <br>
     * 4、校验Where语句
     */
    @Override
    public void validateSqlShow(SqlShow show) {
        // scopes holds the ShowScope that registerShow created, and the namespace is the
        // metadata-table namespace registered under the same node.
        ListScope showScope = scopes.get(show).wrapper(ListScope.class);
        TableNamespace ns = (TableNamespace) namespaces.get(show);
        if (authorityValidator != null) {
            if (show.getKind() == SqlKind.SHOW_TABLES) {
                if (show.getOperand(0) == null) {
                    //没有from or in语句，默认当前数据库
                    SchemaUtils.getCurrentSchemaOnContext();
                    // Without FROM or IN, the schema check is called with only the privilege, and
                    // no schema condition is set on the metadata table.
                    authorityValidator.validateSchema(PrivilegeType.of(PrivilegeType.DICT_SELECT));
                } else {
                    // The schema is checked in lowercase, but the metadata table filters using the
                    // schema name as it was written.
                    String schemaCondition = ((SqlIdentifier) show.getOperand(0)).getSimple();
                    authorityValidator.validateSchema(schemaCondition.toLowerCase(Locale.ENGLISH), PrivilegeType.of(PrivilegeType.DICT_SELECT));
                    ((MetadataTable) ns.getTable()).setSchemaCondition(schemaCondition);
                }
            }
            if (show.getKind() == SqlKind.SHOW_COLUMNS) {
                // Part 0 of the fully qualified name is the schema and part 1 the table. The
                // schema goes to validateSchema as it is, while validateTable gets the lowercased
                // schema and the text of part 1 before its first dot; e.g. a part 1 of
                // orders.items is checked as orders.
                List<String> tableNames = ((SqlIdentifier) show.getOperand(0)).getNames();
                Table table = getSchemaReader().resolvedTable(tableNames);
                authorityValidator.validateSchema(table.fullyQualifiedName().get(0), PrivilegeType.of(PrivilegeType.DICT_SELECT));
                authorityValidator.validateTable(Contexts.get().getCurrentDatabase(), table.fullyQualifiedName().get(0).toLowerCase(Locale.ENGLISH),
                        Collections.singletonList(table.fullyQualifiedName().get(1).split("\\.")[0].toLowerCase(Locale.ENGLISH)));
                ((MetadataTable) ns.getTable()).setTable(table);

            }
        } else if (show.getKind() == SqlKind.SHOW_TABLES && show.getOperand(0) != null) {
            ((MetadataTable) ns.getTable()).setSchemaCondition(((SqlIdentifier) show.getOperand(0)).getSimple());
        } else if (show.getKind() == SqlKind.SHOW_COLUMNS) {
            ((MetadataTable) ns.getTable()).setTable(getSchemaReader().resolvedTable(((SqlIdentifier) show.getOperand(0)).getNames()));
        }
        // The optional SHOW WHERE clause forbids aggregate functions and replaces operand 1 if the
        // validator returned a new node. Unknown operands are given the boolean type, and the
        // inferred result must be BOOLEAN.
        Optional.ofNullable(show.getOperand(1)).ifPresent(where -> {
            ExpressionValidator expressionValidator = new ExpressionValidator(showScope, SqlKind.AGGREGATE_FUNCTIONS, SqlClause.WHERE);
            SqlNode newNode = expressionValidator.validate(where);
            newNode.validate(this, showScope);
            if (newNode != where) {
                show.setOperand(1, newNode);
            }

            inferUnknownType(dataTypeFactory.buildBoolean(), showScope, newNode);
            DataType type = inferDataTypeImpl(newNode, showScope);
            if (type.getTypeName() != SqlTypeName.BOOLEAN) {
                throw Exceptions.of(ErrorCode.WhereClauseRequireBoolExpression);
            }
        });
    }

    /**
     * 给session设置数据库方式使用的执行器
     */
    @Override
    public void validateSqlUse(SqlUse use) {
        // For USE a.b, both parts are checked in lowercase. USE a checks only the schema, and an
        // empty name list skips the check.
        if (authorityValidator != null) {
            List<String> names = use.getNames();
            if (names.size() > 1) {
                authorityValidator.validateSchema(names.get(0).toLowerCase(Locale.ENGLISH), names.get(1).toLowerCase(Locale.ENGLISH),
                        PrivilegeType.of(PrivilegeType.DICT_SELECT));
            } else if (names.size() == 1) {
                authorityValidator.validateSchema(names.get(0).toLowerCase(Locale.ENGLISH), PrivilegeType.of(PrivilegeType.DICT_SELECT));
            }
        }
        try {
            // The executor supplier for the USE kind is created once, by reflection, from the
            // configured class name, which needs an accessible no-argument constructor. Later
            // calls reuse the supplier already registered in ExecutorManager, and reflection
            // failures become ServerError_ExecutorRegisterFail.
            if (ExecutorManager.getSupplier(use.getKind()) == null) {
                ExecutorSupplier executorSupplier = (ExecutorSupplier) Class.forName(config.getUseSchemaExecutorSupplierClassName()).newInstance();
                ExecutorManager.register(use.getKind(), executorSupplier);
            }
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            throw Exceptions.of(ErrorCode.ServerError_ExecutorRegisterFail, e.getMessage());
        }
    }

    /**
     * Accepts every SHOW VARIABLES statement without further checks.
     */
    @Override
    public void validateSqlShowVariables(SqlShowVariables sqlShowVariables) {

    }

    @Override
    public void validateSqlSetVariable(SqlSetVariable sqlSetVariable) {
        // The key literal's value is cast to String and trimmed before lookup, so ' k ' is looked
        // up as 'k'. Both errors report the untrimmed value, and the value being set is not
        // checked here.
        SqlLiteral key = sqlSetVariable.getOperand(SqlSetVariable.KEY_OPERAND).cast(SqlLiteral.class);
        String stringKey = ((String) key.getValue()).trim();
        if (stringKey.isEmpty()) {
            throw Exceptions.of(ErrorCode.SetVariableErrorKeyNotExists, key.getValue());
        }
        if (!allowSetVariables.contains(stringKey)) {
            throw Exceptions.of(ErrorCode.SetVariableErrorKeyNotAllowSet, key.getValue());
        }
    }

    @Override
    public void validateBasicCall(SqlCall call) {
        // Only set-operation calls are acted on: their namespace is validated. Unlike
        // validateNamespace, the resulting type is not cached in nodeTypes.
        if (call.getOperator() instanceof SqlSetOperator) {
            SqlValidatorNamespace setOpNamespace = this.namespaces.get(call);
            setOpNamespace.validate();
        }
    }

    /**
     * 校验 select exp1, exp2
     */
    private void validateOneScalarExpression(SqlSelect select) {
        // Handles SELECT without FROM. Items resolve in a fresh EmptyScope with aggregate
        // functions forbidden, and the rewritten list replaces operand 1.
        SqlNodeList selectList = select.getOperand(1).cast(SqlNodeList.class);

        List<String> nameList = new ArrayList<>(selectList.size());
        List<DataType> typeList = new ArrayList<>(selectList.size());

        SqlValidatorScope scope = new EmptyScope(this, select);
        SqlNodeList newSelectList = new SqlNodeList(selectList.getPosition());

        ExpressionValidator expressionValidator = new ExpressionValidator(scope, SqlKind.AGGREGATE_FUNCTIONS, SqlClause.SELECT_LIST, false, false);

        for (int i = 0; i < selectList.size(); i++) {
            SqlNode item = selectList.get(i);
            SqlNode newItem;
            // A subquery item, bare or aliased, must return at most one column. It is then wrapped
            // in a generated alias or re-aliased, and the whole item is validated again so that
            // the AS node itself passes through the expression validator.
            if (skipAlias(item).getKind().isBelong(SqlKind.TOP_LEVEL)) {
                // 子查询需要校验
                newItem = validateScalarSubquery(expressionValidator, skipAlias(item));
                if (item.getKind() != SqlKind.AS) {
                    // 子查询自动加上alias
                    newItem = new SqlBasicCall(newItem.getPosition(), SqlKind.AS, SqlOperators.of(SqlKind.AS),
                            newItem, new SqlIdentifier(newItem.getPosition(), Lists.newArrayList(SqlValidateUtil.getAlias(newItem, i))));
                } else {
                    // 保留原有alias，替换为校验后的子查询
                    item.cast(SqlBasicCall.class).setOperand(0, newItem);
                    newItem = item;
                }
                newItem = expressionValidator.validate(newItem);
            } else {
                newItem = expressionValidator.validate(item);
            }

            // When this expected type is UNKNOWN, a bare dynamic parameter or NULL literal item,
            // as in SELECT ?, cannot be typed and raises DynamicParamUnknownType.
            inferUnknownType(dataTypeFactory.buildUnknownType(), scope, newItem);
            typeList.add(inferDataType(newItem, scope));
            // Output names come from getAlias for each position. Unlike validateSelectList,
            // repeated names are kept as they are here, without numeric suffixes.
            nameList.add(SqlValidateUtil.getAlias(newItem, i));

            newSelectList.add(newItem);
        }
        select.setOperand(1, newSelectList);

        // The namespace type is a tuple named after the select's hash code, with one name and one
        // type per item, in order.
        DataType dataType = new TupleDataType("SELECT:" + select.hashCode(), nameList, typeList);
        SqlValidatorNamespace namespace = getNamespace(select);
        namespace.setDataType(dataType);
    }

    /**
     * 校验From语句是否合法 <br>
     * 1、from a类型的表名检查所依赖的权限 <br>
     * 2、join类型和子查询类型还需要进一步的校验 <br>
     * 3、join的on条件必须是布尔表达式
     */
    private void validateFrom(SqlSelect select) {
        // Operand 2 is replaced by the validated FROM tree, which can contain new fully qualified
        // identifiers in place of the written table names.
        if (select.getOperand(2) == null) {
            return;
        }
        SqlNode newFrom = validateFrom0(select.getOperand(2));
        select.setOperand(2, newFrom);
    }

    private SqlNode validateFrom0(SqlNode sqlNode) {
        if (sqlNode == null) {
            return null;
        }

        // Only the wrapped item is validated and the alias stays. Operand 0 is replaced only when
        // the result is not equal to it.
        if (sqlNode.getKind() == SqlKind.AS) {
            SqlCall call = (SqlCall) sqlNode;
            SqlNode newOperand = validateFrom0(call.getOperand(0));
            if (!newOperand.equals(call.getOperand(0))) {
                call.setOperand(0, newOperand);
            }
            return call;
        } else if (sqlNode.getKind() == SqlKind.IDENTIFIER) {
            TableNamespace ns = (TableNamespace) namespaces.get(sqlNode);
            ns.validate();
            // The namespace's fully qualified name becomes a new identifier. Because namespaces is
            // identity-keyed, the entry must move to the new object, or later lookups on the
            // rewritten FROM, such as the where-or-limit check, would miss it.
            SqlIdentifier newIdentifier = new SqlIdentifier(sqlNode.getPosition(), ns.fullyQualifiedName());
            // 由于id或者name改变了，所以需要更新这个ns的key
            namespaces.remove(sqlNode);
            registerNamespace(newIdentifier, ns);

            if (!newIdentifier.getLast().equals("$$inner_virtual_table$$")) {
                if (authorityValidator != null) {
                    // 内部虚拟表不需要检查权限，这里检查库和表权限
                    authorityValidator.validateSchema(newIdentifier.getNames().get(0).toLowerCase(Locale.ENGLISH), PrivilegeType.of(PrivilegeType.DATA_SELECT));
                    // The schema is names[0] and the table is the text of names[1] before its
                    // first dot, both lowercased. The table check is made against the current
                    // database from the context.
                    authorityValidator.validateTable(Contexts.get().getCurrentDatabase(),
                            newIdentifier.getNames().get(0).toLowerCase(Locale.ENGLISH),
                            Collections.singletonList(newIdentifier.getNames().get(1).split("\\.")[0].toLowerCase(Locale.ENGLISH)));
                }

            }
            return newIdentifier;

        } else if (sqlNode.getKind() == SqlKind.JOIN) {
            SqlJoin sqlJoin = (SqlJoin) sqlNode;
            // Both sides are validated and written back before the join namespace validates, so it
            // sees the rewritten operands. Operand 2 is the condition type and operand 4 the ON
            // condition.
            SqlNode leftOperand = validateFrom0(sqlJoin.getOperand(0));
            SqlNode rightOperand = validateFrom0(sqlJoin.getOperand(3));

            sqlJoin.setOperand(0, leftOperand);
            sqlJoin.setOperand(3, rightOperand);

            SqlValidatorScope joinScope = scopes.get(sqlJoin);
            SqlValidatorNamespace joinNamespace = getNamespace(sqlJoin);
            joinNamespace.validate();

            SqlNode conditionType = sqlJoin.getOperand(2);
            // A USING join is rejected with UnsupportedKeyword; the condition type is compared
            // with the USING symbol using equals.
            if (SqlConditionType.USING.symbol(SqlParserPosition.ZERO).equals(conditionType)) {
                throw Exceptions.of(ErrorCode.UnsupportedKeyword, "USING");
            }

            SqlNode condition = sqlJoin.getOperand(4);
            // A join whose operand 4 is null skips the boolean check entirely.
            if (condition != null) {
                // The ON clause is checked in the join scope, whose children are both sides. Its
                // unknown operands get the boolean expected type, the result must be BOOLEAN, and
                // the rewritten node replaces operand 4.
                JoinExpressionValidator expressionValidator = new JoinExpressionValidator(joinScope);
                SqlNode newNode = expressionValidator.validate(condition);
                newNode.validate(this, joinScope);
                inferUnknownType(dataTypeFactory.buildBoolean(), joinScope, newNode);
                DataType type = inferDataTypeImpl(newNode, joinScope);
                if (type.getTypeName() != SqlTypeName.BOOLEAN) {
                    throw Exceptions.of(ErrorCode.JoinCriteriaRequireBoolExpression, condition.getPosition());
                }
                sqlJoin.setOperand(4, newNode);
            }
            return sqlNode;
        } else if (sqlNode.isBelong(SqlKind.SET_OP)) {
            this.validateBasicCall((SqlCall) sqlNode);
            return sqlNode;
        } else if (sqlNode.isBelong(SqlKind.TOP_LEVEL)) {
            validateSqlSelect((SqlSelect) sqlNode);
            return sqlNode;
        }
        throw Exceptions.of(ErrorCode.UnsupportedFeature, sqlNode.getPosition(), sqlNode.getKind().name());
    }

    /**
     * Pushes an expected type down the tree. Dynamic parameters and NULL literals take it; lists
     * pass it to each element; calls ask their operator's OperandTypeInference to fill one
     * expected type per operand. A call whose operator has no inference leaves its operands
     * untouched. For example, a bare ? in WHERE gets the BOOLEAN passed by validateWhere, while an
     * operand slot the inference leaves null raises DynamicParamUnknownType only if it holds a
     * parameter or NULL.
     */
    private void inferUnknownType(DataType inferredType, SqlValidatorScope scope, SqlNode node) {
        if (node instanceof SqlDynamicParam || isNullLiteral(node)) {
            // null: the operator's inference found no known operand type either
            if (inferredType == null || inferredType.getTypeName() == SqlTypeName.UNKNOWN) {
                throw Exceptions.of(ErrorCode.DynamicParamUnknownType, node.getPosition());
            }
            setValidateNodeType(node, inferredType);
        } else if (node instanceof SqlNodeList) {
            SqlNodeList list = node.cast(SqlNodeList.class);
            for (SqlNode sqlNode : list) {
                inferUnknownType(inferredType, scope, sqlNode);
            }
        } else if (node instanceof SqlBasicCall) {
            SqlBasicCall basicCall = node.cast(SqlBasicCall.class);
            List<SqlNode> operands = basicCall.getOperandList();
            DataType[] operandTypes = new DataType[operands.size()];
            OperandTypeInference operandTypeInference = basicCall.getOperator().getOperandTypeInference();
            if (operandTypeInference != null) {
                operandTypeInference.inferOperandType(this, scope, basicCall, inferredType, operandTypes);
                for (int i = 0; i < operands.size(); ++i) {
                    inferUnknownType(operandTypes[i], scope, operands.get(i));
                }
            }
        }
    }

    /**
     * As a side effect, every literal's own type is recorded, except UNKNOWN, even when false is
     * returned. A literal counts as null when its type is NULL or its value is null.
     */
    private boolean isNullLiteral(SqlNode sqlNode) {
        if (sqlNode instanceof SqlLiteral) {
            setValidateNodeType(sqlNode, ((SqlLiteral) sqlNode).getDataType());
            SqlLiteral literal = sqlNode.cast(SqlLiteral.class);
            if (literal.getDataType().getTypeName() == SqlTypeName.NULL) {
                return true;
            }
            return literal.getValue() == null;
        }
        return false;
    }

    /**
     * WHERE resolves in the clause scope registered for this select, which is never aggregate.
     * Aggregate functions are forbidden, the rewritten node replaces operand 3, unknown operands
     * are typed boolean, and the result must be BOOLEAN.
     */
    private void validateWhere(SqlSelect select) {
        if (select.getOperand(3) == null) {
            return;
        }

        SqlValidatorScope scope = getClauseScope(select, SqlClause.WHERE);
        SqlNode where = select.getOperand(3);
        ExpressionValidator expressionValidator = new ExpressionValidator(scope, SqlKind.AGGREGATE_FUNCTIONS, SqlClause.WHERE);
        SqlNode newNode = expressionValidator.validate(where);
        newNode.validate(this, scope);
        if (newNode != where) {
            select.setOperand(3, newNode);
        }

        inferUnknownType(dataTypeFactory.buildBoolean(), scope, newNode);
        DataType type = inferDataTypeImpl(newNode, scope);
        if (type.getTypeName() != SqlTypeName.BOOLEAN) {
            throw Exceptions.of(ErrorCode.WhereClauseRequireBoolExpression, where.getPosition());
        }
    }

    private void validateGroupBy(SqlSelect select) {
        if (select.getOperand(4) == null) {
            return;
        }

        SqlValidatorScope scope = getClauseScope(select, SqlClause.GROUP_BY);
        SqlNode groupBy = select.getOperand(4);

        // group by 中不允许聚合函数、子查询和动态参数
        ExpressionValidator expressionValidator = new ExpressionValidator(scope, SqlKind.concat(SqlKind.AGGREGATE_FUNCTIONS, SqlKind.TOP_LEVEL, SqlKind.DYNAMIC_PARAM), SqlClause.WHERE);
        SqlNode newNode = expressionValidator.validate(groupBy);
        if (newNode != groupBy) {
            select.setOperand(4, newNode);
        }
        // GROUP BY items get no expected type. Each item's type is then inferred only so that it
        // is cached in nodeTypes; the returned types are discarded.
        inferUnknownType(dataTypeFactory.buildUnknownType(), scope, newNode);
        SqlNodeList list = newNode.cast(SqlNodeList.class);
        for (SqlNode groupItem : list) {
            inferDataTypeImpl(groupItem, scope);
        }
    }

    private void validateHaving(SqlSelect select) {
        if (select.getOperand(5) == null) {
            return;
        }

        SqlValidatorScope scope = getClauseScope(select, SqlClause.HAVING);
        SqlNode having = select.getOperand(5);

        // Operand 4 is null when HAVING appears without GROUP BY. The HAVING scope was built on
        // the aggregate select scope during registration, and the result must be BOOLEAN.
        AggExpressionValidator aggExpressionValidator = new AggExpressionValidator(scope, (SqlNodeList) select.getOperand(4), SqlClause.HAVING);
        SqlNode newNode = aggExpressionValidator.validate(having);
        if (newNode != having) {
            select.setOperand(5, newNode);
        }
        inferUnknownType(dataTypeFactory.buildBoolean(), scope, newNode);
        DataType type = inferDataTypeImpl(newNode, scope);
        if (type.getTypeName() != SqlTypeName.BOOLEAN) {
            throw Exceptions.of(ErrorCode.HavingClauseRequireBoolExpression, having.getPosition());
        }
    }

    /**
     * A dynamic parameter is typed INT, and any other non-null value must be a literal whose type
     * is INT. For example, LIMIT ? types the parameter, LIMIT 10 passes, and LIMIT a raises
     * LimitRequireNumberLiteral. Null means the clause is absent.
     */
    private void validateOffsetLimit(SqlNode offset, SqlNode limit) {
        if (offset instanceof SqlDynamicParam) {
            setValidateNodeType(offset, DataTypeFactory.instance.buildInt());
        } else if (offset != null) {
            if (!(offset instanceof SqlLiteral)) {
                throw Exceptions.of(ErrorCode.OffsetRequireNumberLiteral, offset.getPosition());
            }
            SqlLiteral literal = (SqlLiteral) offset;
            if (literal.getDataType().getTypeName() != SqlTypeName.INT) {
                throw Exceptions.of(ErrorCode.OffsetRequireIntLiteral, offset.getPosition());
            }
        }

        if (limit instanceof SqlDynamicParam) {
            setValidateNodeType(limit, DataTypeFactory.instance.buildInt());
        } else if (limit != null) {
            if (!(limit instanceof SqlLiteral)) {
                throw Exceptions.of(ErrorCode.LimitRequireNumberLiteral, limit.getPosition());
            }
            SqlLiteral literal = (SqlLiteral) limit;
            if (literal.getDataType().getTypeName() != SqlTypeName.INT) {
                throw Exceptions.of(ErrorCode.LimitRequireIntLiteral, limit.getPosition());
            }
        }
    }

    private DataType validateSelectList(SqlSelect select) {
        SqlNodeList list = (SqlNodeList) select.getOperand(1);
        SqlValidatorScope scope = scopes.get(select);
        // The default validator forbids no kinds. An aggregate scope switches to
        // AggExpressionValidator, which is given the GROUP BY list from operand 4; that list is
        // null for aggregates without GROUP BY.
        ExpressionValidator expressionValidator = new ExpressionValidator(scope, null, SqlClause.SELECT_LIST, true, true);
        if (scope instanceof AggregateSelectScope) {
            expressionValidator = new AggExpressionValidator(scope, (SqlNodeList) select.getOperand(4), SqlClause.SELECT_LIST);
        }

        SqlNodeList newSelectList = new SqlNodeList(list.getPosition());
        List<String> nameList = new ArrayList<>(list.size());
        List<DataType> typeList = new ArrayList<>(list.size());
        Map<String, AtomicInteger> rename = new HashMap<>();
        // Each item expands to a list of identifiers (for a star), a bare identifier, or an AS
        // call. The output name is the identifier's last part or the alias, and for a bare
        // identifier it is taken from the original item, not from the validated node.
        for (int i = 0; i < list.size(); i++) {
            SqlNode sqlNode = list.get(i);
            SqlNode expanderNode = expanderSelectItem(sqlNode, expressionValidator, scope, null, i);
            if (expanderNode instanceof SqlNodeList) {
                SqlNodeList expandList = (SqlNodeList) expanderNode;
                for (SqlNode node : expandList) {
                    SqlIdentifier identifier = (SqlIdentifier) node;
                    String name = identifier.getLast();
                    addSelectListName(nameList, rename, name);
                    newSelectList.add(node);
                }
            } else if (expanderNode instanceof SqlIdentifier) {
                String name = sqlNode.cast(SqlIdentifier.class).getLast();
                addSelectListName(nameList, rename, name);
                newSelectList.add(expanderNode);
            } else if (expanderNode.getKind() == SqlKind.AS) {
                SqlBasicCall basicCall = (SqlBasicCall) expanderNode;
                String name = ((SqlIdentifier) basicCall.getOperand(1)).getLast();
                addSelectListName(nameList, rename, name);
                newSelectList.add(expanderNode);
            } else {
                throw Exceptions.of(ErrorCode.UnsupportedFeature, sqlNode.getPosition(), sqlNode.getKind());
            }
        }

        // Types are inferred only after the whole list is built, so star expansion and aliasing
        // are settled first. Each type is cached and added to the tuple in list order.
        for (SqlNode sqlNode : newSelectList) {
            inferUnknownType(dataTypeFactory.buildUnknownType(), scope, sqlNode);
            typeList.add(inferDataTypeImpl(sqlNode, scope));
        }

        select.setOperand(1, newSelectList);
        return new TupleDataType("SELECT:" + select.hashCode(), nameList, typeList);
    }

    /**
     * Gives repeated output names numeric suffixes in order of appearance. For example, a, a, a
     * becomes a, a1, a2: the counter goes from 0 to 1 on the first a, and getAndIncrement then
     * yields 1 and 2. Only the name list changes; the select nodes keep their own aliases.
     */
    private void addSelectListName(List<String> nameList, Map<String, AtomicInteger> rename, String name) {
        AtomicInteger nameCount = rename.computeIfAbsent(name, k -> new AtomicInteger(0));
        if (nameCount.get() == 0) {
            nameList.add(name);
            nameCount.incrementAndGet();
        } else {
            nameList.add(name + nameCount.getAndIncrement());
        }
    }

    /**
     * A scalar subquery may return at most one column, read from its namespace type through
     * getNamespace, which unwraps AS. Zero columns pass this check.
     */
    private SqlNode validateScalarSubquery(ExpressionValidator expressionValidator, SqlNode sqlNode) {
        sqlNode = expressionValidator.validate(sqlNode);
        SqlValidatorNamespace subqueryNamespace = getNamespace(sqlNode);
        if (subqueryNamespace.getDataType().getFieldCount() > 1) {
            throw Exceptions.of(ErrorCode.SubQueryHasTooManyColumn, sqlNode.getPosition());
        }
        return sqlNode;
    }

    /**
     * 对于select item，只允许3种方式 <br>
     * 1、普通的expression，观察expression的原始alias，没有的话自动给它一个 <br>
     * 2、导入某个表，select * 或者 select t.* <br>
     * 3、select 一个子查询
     */
    private SqlNode expanderSelectItem(SqlNode sqlNode, ExpressionValidator expressionValidator, SqlValidatorScope scope, String alias, int i) {
        if (sqlNode.getKind() == SqlKind.IDENTIFIER) {
            SqlIdentifier identifier = (SqlIdentifier) sqlNode;
            // A star, as in SELECT * or SELECT t.*, is expanded by the scope into a list of
            // identifiers, which is validated as a whole.
            if (identifier.isStar()) {
                SqlNode expandNode = scope.expanderStar(identifier);
                return expressionValidator.validate(expandNode);
            }
            return expressionValidator.validate(identifier);
        } else if (sqlNode.getKind() == SqlKind.AS) {
            // The alias is passed down, and a new AS call is built around the validated item,
            // keeping the original operator and alias identifier.
            SqlBasicCall basicCall = (SqlBasicCall) sqlNode;
            SqlNode newNode = expanderSelectItem(basicCall.getOperand(0), expressionValidator, scope, ((SqlIdentifier) basicCall.getOperand(1)).getSimple(), i);
            return new SqlBasicCall(basicCall.getPosition(), basicCall.getKind(), basicCall.getOperator(), newNode, basicCall.getOperand(1));
        } else if (sqlNode.getKind().isBelong(SqlKind.TOP_LEVEL)) {
            // 子查询
            sqlNode = validateScalarSubquery(expressionValidator, sqlNode);
            // An unaliased subquery gets a generated AS alias from getAlias and its position. An
            // aliased one is returned bare so that the AS branch above can rewrap it.
            if (alias == null) {
                return new SqlBasicCall(sqlNode.getPosition(), SqlKind.AS, SqlOperators.of(SqlKind.AS),
                        sqlNode, new SqlIdentifier(sqlNode.getPosition(), Lists.newArrayList(SqlValidateUtil.getAlias(sqlNode, i))));
            } else {
                return sqlNode;
            }
        }

        // Any other expression is validated and, when it has no alias, wrapped in AS with a name
        // from getAlias on the original item at position i.
        SqlNode newNode = expressionValidator.validate(sqlNode);
        if (alias == null) {
            return new SqlBasicCall(newNode.getPosition(), SqlKind.AS, SqlOperators.of(SqlKind.AS),
                    newNode, new SqlIdentifier(newNode.getPosition(), Lists.newArrayList(SqlValidateUtil.getAlias(sqlNode, i))));
        }
        return newNode;
    }

    /**
     * 校验order by 表达式 <br>
     * 不允许子查询；聚合查询时按group by进行校验。
     */
    private void validateOrderBy(SqlSelect select) {
        if (select.getOperand(7) == null) {
            return;
        }

        // ORDER BY uses the select's entry in scopes, not the ORDER_BY clause scope. Subqueries
        // are forbidden, and for aggregate queries AggExpressionValidator is used with the GROUP
        // BY list. All items are validated before types are inferred, and operand 7 is always
        // replaced by a new list.
        SqlNodeList list = (SqlNodeList) select.getOperand(7);
        SqlValidatorScope scope = scopes.get(select);
        ExpressionValidator expressionValidator = new ExpressionValidator(scope, SqlKind.TOP_LEVEL, SqlClause.ORDER_BY, false, false);

        if (scope instanceof AggregateSelectScope) {
            expressionValidator = new AggExpressionValidator(scope, (SqlNodeList) select.getOperand(4), SqlClause.SELECT_LIST);
        }

        List<SqlNode> newList = new ArrayList<>(list.size());
        for (SqlNode sqlNode : list) {
            newList.add(expressionValidator.validate(sqlNode));
        }

        for (SqlNode sqlNode : newList) {
            inferUnknownType(dataTypeFactory.buildUnknownType(), scope, sqlNode);
            inferDataTypeImpl(sqlNode, scope);
        }
        select.setOperand(7, new SqlNodeList(list.getPosition(), newList));
    }

    @Override
    public SqlValidatorScope getScope(SqlNode node) {
        return scopes.get(node);
    }

    @Override
    public SqlValidatorScope getClauseScope(SqlNode node, SqlClause clause) {
        // Returns null for a pair that was never registered, such as the WHERE scope of a select
        // without FROM.
        return clauseScopes.get(IdPair.of(node, clause));
    }

    @Override
    public SqlValidatorNamespace getNamespace(SqlNode node) {
        // AS is unwrapped, so an aliased subquery or table finds the namespace of the node it
        // wraps.
        if (node.getKind() == SqlKind.AS) {
            return namespaces.get(((SqlBasicCall) node).getOperand(0));
        }
        return namespaces.get(node);
    }

    @Override
    public SchemaReader getSchemaReader() {
        return schemaReader;
    }

    @Override
    public DataTypeFactory getTypeFactory() {
        return dataTypeFactory;
    }

    @Override
    public DataType inferDataType(SqlNode sqlNode, SqlValidatorScope scope) {
        Objects.requireNonNull(sqlNode, "sqlNode can not be null.");
        Objects.requireNonNull(scope, "scope can not be null");
        DataType result = nodeTypes.get(sqlNode);
        if (result != null) {
            return result;
        }

        SqlValidatorNamespace namespace = namespaces.get(sqlNode);
        if (namespace != null && namespace.getDataType() != null) {
            return namespace.getDataType();
        }

        return inferDataTypeImpl(sqlNode, scope);
    }

    /**
     * 实际的类型推断方法
     */
    private DataType inferDataTypeImpl(SqlNode sqlNode, SqlValidatorScope scope) {
        // Creates a fresh DataTypeInfer visitor for each call, bound to this validator and the
        // given scope. The result is cached unless it is UNKNOWN.
        DataTypeInfer infer = new DataTypeInfer(this, scope);
        DataType type = sqlNode.accept(infer);
        setValidateNodeType(sqlNode, type);
        return type;
    }

    @Override
    public TypeCoercion getTypeCoercion() {
        return this.typeCoercion;
    }

    /**
     * A traversal that calls validateSqlSelect for each select it reaches. It does not descend
     * into a select's children, which leaves FROM subqueries to validateSqlSelect itself.
     */
    public static class SubQueryValidator extends ASTTraver {

        private final SqlValidator sqlValidator;

        public SubQueryValidator(SqlValidator sqlValidator) {
            this.sqlValidator = sqlValidator;
        }

        /**
         * Only the wrapped query (operand 0) of an ORDER BY wrapper is visited, so the ordering
         * items themselves are never traversed here.
         */
        @Override
        public SqlNode visitSqlOrderBy(SqlOrderBy node) {
            // order by 需要被忽略
            node.getOperand(0).accept(this);
            return node;
        }

        @Override
        public SqlNode visitSqlSelect(SqlSelect node) {
            sqlValidator.validateSqlSelect(node);
            return node;
        }
    }
}
