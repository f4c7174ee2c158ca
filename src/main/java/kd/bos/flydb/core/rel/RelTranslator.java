/*
 * Turns validated SQL syntax trees into trees of relational nodes such as scans, filters, joins,
 * sorts, projections and unions. Each query level builds its tree on a Blackboard whose root grows
 * bottom-up: FROM, then WHERE, then either aggregation or sort plus projection. Column identifiers
 * become positional input references. Nodes set as leaves are recorded in the shared leaves map
 * with their field counts, and LookupContext walks the current inputs depth-first, adding up leaf
 * widths to find where each leaf's columns start. Set operations recurse once per operand, while
 * subqueries inside expressions get a fresh translator with its own leaf map.
 */
package kd.bos.flydb.core.rel;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.rex.RexCall;
import kd.bos.flydb.core.rex.RexDynamicParam;
import kd.bos.flydb.core.rex.RexInputRef;
import kd.bos.flydb.core.rex.RexLiteral;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.rex.RexNodeList;
import kd.bos.flydb.core.rex.RexSubQuery;
import kd.bos.flydb.core.schema.FormAttribute;
import kd.bos.flydb.core.schema.Scanner;
import kd.bos.flydb.core.schema.Table;
import kd.bos.flydb.core.schema.metadata.ColumnInfo;
import kd.bos.flydb.core.schema.metadata.ShowVariablesTable;
import kd.bos.flydb.core.sql.operator.SqlOperators;
import kd.bos.flydb.core.sql.operator.SqlSetOperator;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlDynamicParam;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlJoin;
import kd.bos.flydb.core.sql.tree.SqlJoinType;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.tree.SqlShow;
import kd.bos.flydb.core.sql.tree.SqlShowVariables;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.DataTypeField;
import kd.bos.flydb.core.sql.type.TupleDataType;
import kd.bos.flydb.core.sql.util.Pair;
import kd.bos.flydb.core.sql.util.SqlValidateUtil;
import kd.bos.flydb.core.sql.validate.SqlClause;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;
import kd.bos.flydb.core.sql.validate.impl.TableNamespace;

public class RelTranslator {

    /**
     * Maps each node registered as a leaf to its field count. LookupContext stops descending at
     * these nodes and advances the column offset by the stored count. Nothing here ever removes an
     * entry, so registrations build up for as long as the translator instance lives.
     */
    private final Map<RelNode,Integer> leaves = new HashMap<>();

    /**
     * Any non-set-operation statement is translated on a blackboard scoped to its WHERE clause,
     * and identifiers anywhere in the select resolve through that scope. If trans returns early
     * because the node is not a SELECT, the returned root is null.
     */
    public RelNode transQuery(final SqlNode node, final SqlValidator validator){
        if(node.getKind().isBelong(SqlKind.SET_OP)){
            return transSetOp(node, validator);
        }
        SqlValidatorScope scope = validator.getClauseScope(node, SqlClause.WHERE);
        Blackboard bb = new Blackboard(validator, scope);
        trans(node, validator, bb);
        return bb.root;
    }

    /**
     * Each operand is translated as a complete query, and an operand may itself be a set
     * operation. The union's row type is taken from the left operand alone, and the ALL flag comes
     * from the operator.
     */
    private RelNode transSetOp(final SqlNode node, final SqlValidator validator){
        SqlBasicCall call = node.cast(SqlBasicCall.class);
        RelNode left = transQuery(call.getOperand(0), validator);
        RelNode right = transQuery(call.getOperand(1),validator);
        return new Union(Lists.newArrayList(left, right), left.getRowType(), ((SqlSetOperator) call.getOperator()).isAll());
    }

    /**
     * The table scan is registered as a leaf, so column references in the optional condition in
     * operand 1 start at offset 0 of that table.
     */
    public RelNode transShowStatement(final SqlNode node, final SqlValidator validator){
        SqlShow show = node.cast(SqlShow.class);
        SqlValidatorScope scope = validator.getClauseScope(show, SqlClause.WHERE);
        Blackboard bb = new Blackboard(validator, scope);
        TableNamespace tableNamespace = ((TableNamespace)validator.getNamespace(show));
        TableScan tableScan = new TableScan(tableNamespace.getTable());
        bb.setRoot(tableScan,true);
        transWhere(show.getOperand(1), validator, bb);
        return bb.root;
    }

    /**
     * The node argument is not read. The result is a scan of an inline table with one string
     * column, and its scanner ignores the projection and filter arguments. That table has no
     * column infos and no object-relation type, never allows scan tags, and its validate does
     * nothing.
     */
    public RelNode transUse(final SqlNode node, final SqlValidator validator){
        Blackboard bb = new Blackboard(validator,null);
        Table table = new Table() {
            @Override
            public List<String> getName() {
                return Lists.newArrayList("executeResult");
            }

            @Override
            public List<String> fullyQualifiedName() {
                return Lists.newArrayList("executeResult");
            }

            @Override
            public DataType getDataType() {
                List<String> fieldNameList = Lists.newArrayList("code");
                List<DataType> dataTypeList = Lists.newArrayList(DataTypeFactory.instance.buildString());
                return new TupleDataType("executeResult", fieldNameList, dataTypeList);
            }

            @Override
            public DataType getObjectRelationDataType() {
                return null;
            }

            @Override
            public Scanner createScanner(int[] project, RexNode filter) {
                return new Scanner() {
                    @Override
                    public Iterable<Object[]> scan() {
                        List<Object[]> result = new ArrayList<>();
                        result.add(new Object[]{"success"});
                        return result;
                    }

                    @Override
                    public DataType getRowType() {
                        // This calls the enclosing anonymous Table's getDataType, so the scanner
                        // reports the same one-column tuple type.
                        return getDataType();
                    }

                    @Override
                    public void close() {
                    }
                };
            }

            @Override
            public List<ColumnInfo> getColumnInfos() {
                return null;
            }

            @Override
            public FormAttribute getFormAttribute() {
                return FormAttribute.dummyFormAttribute();
            }

            @Override
            public boolean isAllowTableScanTag(TableScanTag tableScanTag) {
                return false;
            }

            @Override
            public void validate() {

            }
        };
        TableScan tableScan = new TableScan(table);
        bb.setRoot(tableScan,true);
        return bb.root;
    }

    /**
     * The plan is built directly as a scan, an optional filter and a projection, with positional
     * input references. Because of that, nothing is registered in the leaves map. The projection
     * keeps columns 0 to 2 typed as strings and reuses the table's own data type as its row type.
     */
    public RelNode transShowVariablesStatement(final SqlNode node, final SqlValidator validator){
        SqlShowVariables showVariables = node.cast(SqlShowVariables.class);
        DataTypeFactory dataTypeFactory = DataTypeFactory.instance;
        ShowVariablesTable table = new ShowVariablesTable(showVariables.isGlobal());
        RelNode root = new TableScan(table);
        // A pattern adds a LIKE filter on column 0. For example, LIKE 'x%' produces
        // Filter(TableScan, LIKE($0, 'x%')) under the projection.
        if(showVariables.getPattern() != null){
            RexNode left = new RexInputRef(dataTypeFactory.buildString(),0);
            SqlLiteral literal = showVariables.getPattern().cast(SqlLiteral.class);
            RexNode right = new RexLiteral(literal.getDataType(), literal.getValue());
            RexNode condition = new RexCall(SqlOperators.of(SqlKind.LIKE), Lists.newArrayList(left,right), dataTypeFactory.buildBoolean());
            root = new Filter(root, condition);
        }
        RexNodeList select = new RexNodeList();
        select.add(new RexInputRef(dataTypeFactory.buildString(), 0));
        select.add(new RexInputRef(dataTypeFactory.buildString(), 1));
        select.add(new RexInputRef(dataTypeFactory.buildString(), 2));
        return new Project(root, select ,table.getDataType());
    }

    /**
     * Only a SELECT gets past this check, and any other node leaves the blackboard root unchanged.
     * The SqlSelect operand positions used here and below are: 1 select list, 2 FROM, 3 WHERE, 4
     * GROUP BY, 5 HAVING, 7 ORDER BY, 8 OFFSET, 9 LIMIT.
     */
    private void trans(final SqlNode node, final SqlValidator validator, final Blackboard bb){
        if(!node.getKind().isBelong(SqlKind.TOP_LEVEL) || node.getKind() != SqlKind.SELECT){
            return;
        }
        SqlSelect select = node.cast(SqlSelect.class);
        // A select with no FROM has no input to scan and becomes a bare projection.
        if(select.getOperand(2)==null){
           transOnScalarExpression(select, validator, bb);
           return;
        }

        // FROM must run first so that WHERE filters the scan or join. On the non-aggregate path,
        // the sort is placed below the projection, so ORDER BY expressions resolve against the
        // FROM and WHERE columns rather than against the output list. An aggregate query hands
        // HAVING, ORDER BY, LIMIT/OFFSET and the select list to the aggregate translation instead.
        transFrom(select.getOperand(2), validator, bb);
        transWhere(select.getOperand(3), validator, bb);
        if(validator.isAgg(select)){
            transGroupBy(select,validator, bb);
        }else{
            transOrderBy(select,validator, bb);
            transSelectList(select, validator, bb);
        }

    }

    /**
     * Each item is translated on its own. Its name comes from getAlias(item, i) and its type from
     * the validator. The resulting Project has a null input and is registered as a leaf.
     */
    private void transOnScalarExpression(final SqlSelect select, final SqlValidator validator, final Blackboard bb){
        SqlNodeList selectList = select.getOperand(1).cast(SqlNodeList.class);
        RexNodeList list = new RexNodeList(selectList.size());
        List<String> fieldNameList = new ArrayList<>(selectList.size());
        List<DataType> fieldTypeList = new ArrayList<>(selectList.size());
        for(int i = 0; i<selectList.size(); i++){
            SqlNode item = selectList.get(i);
            list.add(bb.transExpression(item));
            fieldNameList.add(SqlValidateUtil.getAlias(item, i));
            fieldTypeList.add(validator.getValidateNodeType(item));
        }

        bb.setRoot(new Project(
                null,
                list,
                fieldNameList,
                fieldTypeList,
                validator.getTypeFactory()
        ),true);
    }

    /**
     * Items are translated against the current root before the new Project replaces it. The
     * Project is registered as a leaf, so anything above it sees exactly the select-list columns.
     */
    private void transSelectList(final SqlSelect select, final SqlValidator validator, final Blackboard bb){
        SqlNodeList selectList = select.getOperand(1).cast(SqlNodeList.class);
        RexNodeList list = new RexNodeList(selectList.size());
        List<String> fieldNameList = new ArrayList<>(selectList.size());
        List<DataType> fieldTypeList = new ArrayList<>(selectList.size());
        for(int i = 0; i<selectList.size(); i++){
            SqlNode item = selectList.get(i);
            list.add(bb.transExpression(item));
            fieldNameList.add(SqlValidateUtil.getAlias(item, i));
            fieldTypeList.add(validator.getValidateNodeType(item));
        }
        // The name list is adjusted here, before it is passed to the Project.
        SqlValidateUtil.renameDuplicate(fieldNameList);

        bb.setRoot(new Project(
                bb.root,
                list,
                fieldNameList,
                fieldTypeList,
                validator.getTypeFactory()
        ),true);
    }

    /**
     * A Sort is created when any of ORDER BY, LIMIT or OFFSET is present, so a LIMIT on its own
     * gives a Sort with an empty key list. Items of the ascending/descending kinds use their
     * operand 0 with that ordering, and bare items default to ASC. For example, ORDER BY a DESC, b
     * gives [DESC a, ASC b]. The Sort is not a leaf, so later lookups pass through it to its
     * input.
     */
    private void transOrderBy(final SqlSelect select,  final SqlValidator validator, final Blackboard bb){
        SqlNode orderBy = select.getOperand(7);
        SqlNode limit = select.getOperand(9);
        SqlNode offset = select.getOperand(8);

        if(orderBy==null && limit ==null && offset ==null){
            return;
        }
        RexNode limitRexNode = limit == null ? null : bb.transExpression(limit);
        RexNode offsetRexNode = offset == null? null : bb.transExpression(offset);
        List<Sort.SortItem>sortList = new ArrayList<>(10);
        if(orderBy != null){
            SqlNodeList orderByList = orderBy.cast(SqlNodeList.class);
            for(SqlNode item : orderByList){
                if(item.getKind().isBelong(SqlKind.SORT_ITEM_ENDING)){
                    Sort.Ordering ordering = (item.getKind() == SqlKind.ASCENDING)
                            ? Sort.Ordering.ASC
                            : Sort.Ordering.DESC;
                    sortList.add(new Sort.SortItem(ordering, bb.transExpression(item.cast(SqlCall.class).getOperand(0))));
                    continue;
                }
                sortList.add(new Sort.SortItem(Sort.Ordering.ASC, bb.transExpression(item)));
            }
        }
        bb.setRoot(new Sort(bb.root, offsetRexNode, limitRexNode, sortList),false);
    }

    /**
     * Group keys are collected only when GROUP BY exists, while the other clauses are passed on
     * even when null. The aggregate tree is built on the FROM/WHERE root and registered as a leaf,
     * so any later reference indexes the aggregate's output columns.
     */
    private void transGroupBy(final SqlSelect select, final SqlValidator validator, final Blackboard bb){
        AggCollector aggCollector = new AggCollector(bb);
        if(select.getOperand(4) != null) {
            aggCollector.collectGroupList(select.getOperand(4).cast(SqlNodeList.class));
        }
        aggCollector.collectHaving(select.getOperand(5));
        aggCollector.collectOrderByList(select.getOperand(7));
        aggCollector.collectLimitOffset(select.getOperand(9), select.getOperand(8));
        aggCollector.collectSelectList(select.getOperand(1).cast(SqlNodeList.class));

        AggTranslator aggTranslator = aggCollector.createAggTranslator(bb.root);
        bb.setRoot(aggTranslator.trans(), true);
    }

    /**
     * A null condition is a no-op. The Filter is not a leaf, so lookups still reach the leaves
     * below it with their original offsets.
     */
    private void transWhere(final SqlNode sqlCondition, final SqlValidator validator, final Blackboard bb){
        if(sqlCondition != null) {
            RexNode condition = bb.transExpression(sqlCondition);
            Filter filter = new Filter(bb.root, condition);
            bb.setRoot(filter,false);
        }
    }

    /**
     * Any other FROM kind leaves the root unchanged. For AS, the alias is dropped here and only
     * the aliased item is translated.
     */
    private void transFrom(final SqlNode from, final SqlValidator validator, final Blackboard bb){
        if(from.getKind() == SqlKind.AS){
            SqlBasicCall call = from.cast(SqlBasicCall.class);
            transFrom(call.getOperand(0), validator, bb);
        }else if(from.getKind() == SqlKind.IDENTIFIER){
            TableNamespace namespace = ((TableNamespace)validator.getNamespace(from));
            TableScan tableScan = new TableScan(namespace.getTable());
            bb.setRoot(tableScan, true);
        }else if(from.getKind() == SqlKind.JOIN){
            SqlJoin sqlJoin = from.cast(SqlJoin.class);
            // Operand 0 is the left side, operand 3 the right, operand 4 the condition, and
            // operand 1 the join type. Both sides are translated on the same blackboard, so the
            // root is captured after each call.
            transFrom(sqlJoin.getOperand(0), validator, bb);
            RelNode left = bb.root;
            transFrom(sqlJoin.getOperand(3), validator, bb);
            RelNode right = bb.root;
            // The condition gets its own blackboard with the join's scope and both sides as
            // inputs. For example, with A having 3 columns and B having 2, the pairs become (A,0)
            // and (B,3), so B's second column resolves to input 4.
            Blackboard fromBlackboard = new Blackboard(validator,validator.getScope(sqlJoin));
            fromBlackboard.setInputs(Lists.newArrayList(left, right));
            SqlNode condition = sqlJoin.getOperand(4);
            RexNode rexCondition = fromBlackboard.transExpression(condition);

            SqlLiteral sqlJoinTypeLiteral = sqlJoin.getOperand(1).cast(SqlLiteral.class);
            // The literal's string must equal an SqlJoinType constant name, otherwise valueOf
            // throws IllegalArgumentException.
            SqlJoinType sqlJoinType = SqlJoinType.valueOf((String) sqlJoinTypeLiteral.getValue());
            Join join = new Join(left, right, sqlJoinType, rexCondition);
            // The Join is not a leaf, so later lookups descend into its left side and then its
            // right side.
            bb.setRoot(join, false);

        }else if(from.getKind().isBelong(SqlKind.TOP_LEVEL)){
            // The derived table is translated by this same translator, so its inner leaves share
            // the map. Registering its root as a leaf stops outer lookups from descending into it.
            RelNode subQuery = transQuery(from, validator);
            bb.setRoot(subQuery,true);
        }
    }

    /**
     * Flattens a list of inputs into an ordered list of pairs, each holding a leaf and the column
     * where that leaf starts. A fresh context is built for every identifier lookup.
     */
    public static class LookupContext{
        private final List<Pair<RelNode, Integer>>relOffsetList = new ArrayList<>();

        public LookupContext(final List<RelNode>inputs, final RelTranslator translator){
            // The counter is shared across the recursive calls so that offsets keep accumulating
            // from one leaf to the next.
            AtomicInteger offset = new AtomicInteger(0);
            for(RelNode input : inputs){
                buildOffset(input, translator, offset);
            }
        }

        /**
         * The leaf check comes before descent, so a registered node hides its whole subtree. A
         * node that is not registered and has no inputs adds nothing.
         */
        private void buildOffset(final RelNode input, final RelTranslator translator, AtomicInteger offset){
            if(translator.leaves.containsKey(input)){
                relOffsetList.add(new Pair<>(input, offset.get()));
                offset.addAndGet(translator.leaves.get(input));
            }else{
                for(RelNode relNode : input.getInputList()){
                    buildOffset(relNode, translator, offset);
                }
            }
        }

        /**
         * The index is the ordinal of the matched scope child, read as a position in leaf order.
         * An index out of range throws IndexOutOfBoundsException from List.get.
         */
        public Pair<RelNode, Integer> findRel(final int index){
            return relOffsetList.get(index);
        }

    }

    /**
     * Working state for one query level: the validator, the scope used to resolve names, the
     * current root, the inputs that lookups walk, and an optional aggregate collector. It is an
     * inner class so that setRoot can write into the translator's leaves map.
     */
    public class Blackboard{
        private final SqlValidator sqlValidator;
        private final SqlValidatorScope scope;
        private RelNode root;
        private List<RelNode>inputs;
        private AggCollector aggCollector;

        public Blackboard(final SqlValidator sqlValidator, final SqlValidatorScope scope){
            this.sqlValidator = sqlValidator;
            this.scope = scope;
        }

        /**
         * Replacing the root also resets inputs to just the new root, which discards any list
         * given earlier to setInputs. When a node is registered as a leaf, its field count is read
         * from its row type at that moment.
         */
        public void setRoot(final RelNode root,boolean isLeaf){
            this.root = root;
            if(isLeaf){
                leaves.put(root, root.getRowType().getFieldCount());
            }
            inputs = Lists.newArrayList(root);
        }

        public void setInputs(final List<RelNode> inputs){
            this.inputs = inputs;
        }

        public RexNode transExpression(final SqlNode sqlNode){
            // Group and aggregate matches are checked before the structural rules, so a matched
            // expression is not re-expanded into columns that no longer exist above the
            // aggregation. A group key at position i maps to input i. Aggregate call j maps to the
            // group count plus j; for example, with GROUP BY a, b, the first aggregate call
            // becomes $2. A negative index from lookup0 means no match.
            if(aggCollector != null){
                int index = aggCollector.lookup0(aggCollector.getGroupNodeList(),sqlNode);
                if(index >= 0){
                    return new RexInputRef(sqlValidator.getValidateNodeType(sqlNode),index);
                }
                index = aggCollector.lookup0(aggCollector.getAggCallList(), sqlNode);
                if(index >= 0){
                    return new RexInputRef(sqlValidator.getValidateNodeType(sqlNode), aggCollector.getGroupNodeList().size() + index);
                }
            }
            if(sqlNode instanceof SqlBasicCall){
                SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
                // An alias is transparent, and only the aliased expression is translated.
                if(call.getKind() == SqlKind.AS){
                    return transExpression(call.getOperand(0));
                }
                // Operands are translated recursively, and the call's result type comes from the
                // validator.
                List<SqlNode> sqlList = call.getOperandList();
                List<RexNode>rexList = new ArrayList<>(sqlList.size());
                for(SqlNode node : sqlList){
                    rexList.add(transExpression(node));
                }
                return new RexCall(call.getOperator(), rexList, sqlValidator.getValidateNodeType(call));
            }else if(sqlNode.getKind() == SqlKind.DYNAMIC_PARAM){
                SqlDynamicParam dynamicParam = sqlNode.cast(SqlDynamicParam.class);
                return new RexDynamicParam(sqlValidator.getValidateNodeType(dynamicParam), dynamicParam.getIndex());
            }else if(sqlNode.getKind() == SqlKind.IDENTIFIER){
                SqlIdentifier identifier = sqlNode.cast(SqlIdentifier.class);
                // The identifier must match exactly one scope path, otherwise an Unexpected1 error
                // is thrown.
                List<SqlValidatorScope.LookupPath> lookupPaths = scope.lookupScopeChild(identifier);
                if (lookupPaths.size() != 1) {
                    throw Exceptions.of(ErrorCode.Unexpected1, identifier.toString());
                }
                SqlValidatorScope.LookupPath path = lookupPaths.get(0);
                if(path.path.size() != 2){
                    //不支持变长的lookup
                    throw Exceptions.of(ErrorCode.UnsupportedFeature, identifier.getPosition(), identifier.toString());
                }
                // The column position is the leaf's starting offset plus the field's index in the
                // namespace type, looked up by the identifier's last part.
                LookupContext lookupContext = new LookupContext(inputs, RelTranslator.this);
                Pair<RelNode, Integer> relNodeOffset = lookupContext.findRel(path.child.getOrdinal());
                DataTypeField field = path.child.getNs().getDataType().getField(identifier.getLast());
                return new RexInputRef(
                        sqlValidator.getValidateNodeType(identifier),
                        relNodeOffset.getValue() + field.getIndex()
                );
            }else if(sqlNode.getKind() == SqlKind.LITERAL){
                SqlLiteral literal = sqlNode.cast(SqlLiteral.class);
                return new RexLiteral(literal.getDataType(), literal.getValue());
            }else if(sqlNode instanceof SqlCall && sqlNode.isBelong(SqlKind.TOP_LEVEL)){
                // A fresh translator keeps the subquery's leaf registrations apart from this
                // query's, and the call's operator is kept on the RexSubQuery.
                RelTranslator translator = new RelTranslator();
                return new RexSubQuery(((SqlCall)sqlNode).getOperator(),translator.transQuery(sqlNode, sqlValidator),sqlValidator.getValidateNodeType(sqlNode));
            }else if(sqlNode instanceof SqlNodeList){
                // Each list element is translated in order into a RexNodeList.
                SqlNodeList sqlList = sqlNode.cast(SqlNodeList.class);
                List<RexNode>nodeList = new ArrayList<>(sqlList.size());
                for(SqlNode node : sqlList){
                    nodeList.add(transExpression(node));
                }
                return new RexNodeList(nodeList);
            }

            // Any node that no rule above handles is rejected with its SQL text.
            throw Exceptions.of(ErrorCode.UnsupportedFeature, sqlNode.getPosition(), sqlNode.toSql());

        }


        /**
         * Once a collector is set, every later transExpression call on this blackboard tries group
         * and aggregate matches first.
         */
        public void setAggCollector(AggCollector aggCollector) {
            this.aggCollector = aggCollector;
        }

        public SqlValidator getSqlValidator() {
            return sqlValidator;
        }
    }

}
