/*
 * Builds an AlgoX dataflow job from a tree of bindable relational nodes and returns an executor
 * that runs it. compile sets up the context, job session and scalar-expression compiler on first
 * use, then convert walks the tree inputs-first. Each converter reads its inputs' DataSets from
 * sourceMap and records its own DataSet there, and each matched node overwrites root. So after the
 * walk, root is the DataSet of the top node, and it is wired to a DataSetOutput. The executor
 * commits the session and returns the output's row meta and id.
 */
package kd.bos.flydb.core.interpreter.algox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.algox.AlgoX;
import kd.bos.algox.DataSetX;
import kd.bos.algox.Grouper;
import kd.bos.algox.JobSession;
import kd.bos.algox.JoinDataSetX;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.flydb.common.AlgoXOption;
import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.Contexts;
import kd.bos.flydb.core.interpreter.BindNodeCompiler;
import kd.bos.flydb.core.interpreter.Executor;
import kd.bos.flydb.core.interpreter.ScalarEvaluationCompiler;
import kd.bos.flydb.core.interpreter.bind.BindableAggregate;
import kd.bos.flydb.core.interpreter.bind.BindableFilter;
import kd.bos.flydb.core.interpreter.bind.BindableJoin;
import kd.bos.flydb.core.interpreter.bind.BindableNode;
import kd.bos.flydb.core.interpreter.bind.BindableProject;
import kd.bos.flydb.core.interpreter.bind.BindableSort;
import kd.bos.flydb.core.interpreter.bind.BindableTableScan;
import kd.bos.flydb.core.interpreter.bind.BindableUnion;
import kd.bos.flydb.core.interpreter.scalar.EvaluationUtil;
import kd.bos.flydb.core.interpreter.scalar.ScalarEvaluation;
import kd.bos.flydb.core.rel.Aggregate;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.rel.Sort;
import kd.bos.flydb.core.rex.RexCall;
import kd.bos.flydb.core.rex.RexInputRef;
import kd.bos.flydb.core.rex.RexLiteral;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.schema.FormAttribute;
import kd.bos.flydb.core.schema.Scanner;
import kd.bos.flydb.core.schema.cosmic.CosmicEntityTable;
import kd.bos.flydb.core.schema.cosmic.CosmicFormAttribute;
import kd.bos.flydb.core.schema.cosmic.IDataEntityTypeProvider;
import kd.bos.flydb.core.sql.tree.SqlJoinType;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeField;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.bos.trace.util.TraceIdUtil;
import kd.bos.xdb.XDBConfig;
import kd.bos.xdb.sharding.config.MainTableConfig;

public class AlgoXBindNodeCompiler implements BindNodeCompiler {

    /**
     * Keyed by object identity, so two bindable nodes that compare equal still get separate
     * DataSets. Converters only look inputs up here, so every input must be converted before its
     * parent.
     */
    private final IdentityHashMap<BindableNode, DataSetX> sourceMap = new IdentityHashMap<>();

    private JobSession jobSession;

    private ScalarEvaluationCompiler scalarEvaluationCompiler;

    /**
     * The DataSet of the most recently matched node. Because convert finishes the inputs before
     * the parent, this holds the top node's DataSet once the walk returns.
     */
    private DataSetX root;

    private Context context;

    /**
     * The job name is the configured name, plus an underscore and the current trace id when one is
     * present and not blank. For example, name J and trace T give J_T. The region is then taken
     * from configuration and set on the session context.
     */
    private void initJobSession() {
        String jobName = context.getConfig(AlgoXOption.JobName.key());
        String traceId = TraceIdUtil.getCurrentTraceIdString();
        if (traceId != null && !traceId.trim().isEmpty()) {
            jobName = jobName + '_' + traceId;
        }
        JobSession jobSession = AlgoX.createSession(jobName);
        String region = context.getConfig(ServerOption.AlgoXRegion.key());
        jobSession.getContext().setRegion(region);
        this.jobSession = jobSession;
    }

    /**
     * Context, session and scalar compiler are only created when still null. A second compile on
     * the same instance therefore reuses the same job session and sourceMap. requireNonNull fails
     * only when no node in the tree matched a converter.
     */
    @Override
    public Executor compile(BindableNode node) {
        if (context == null) {
            this.context = Contexts.get();
        }
        if (jobSession == null) {
            initJobSession();
        }
        if (scalarEvaluationCompiler == null) {
            this.scalarEvaluationCompiler = new ScalarEvaluationCompiler(this.context);
        }
        convert(node);
        Objects.requireNonNull(root);
        // The subquery DataSet ids are handed to the output so that it deletes them when it
        // closes.
        List<String> subqueryDataSetIdList = this.scalarEvaluationCompiler.getSubQueryResults();
        DataSetOutput output = new DataSetOutput(CompilerHelp.convertRowType(node.getRowType()), subqueryDataSetIdList);
        // Only attaches the sink; nothing runs until the returned executor is invoked.
        root.output(output);
        // The commit blocks for at most the configured timeout, read in seconds. Integer.parseInt
        // throws NumberFormatException if that setting is missing or not an integer. The returned
        // id is the one under which the output registered its writer.
        return () -> {
            try (TraceSpan span = Tracer.create("flydb", "executeQuery")) {
                // 执行当前DataSet
                jobSession.commit(Integer.parseInt(context.getConfig(ServerOption.QueryTimeout.key())), TimeUnit.SECONDS);
                return new Executor.QueryResult(output.getRowMeta(), output.getId());
            }
        };
    }

    /**
     * Children are converted before the parent. A node type with no branch adds nothing to
     * sourceMap, so a parent above it would look up a null DataSet.
     */
    private void convert(BindableNode node) {
        if (!node.getInputList().isEmpty()) {
            for (RelNode relNode : node.getInputList()) {
                this.convert((BindableNode) relNode);
            }
        }
        if (node instanceof BindableTableScan) {
            this.root = convertTableScan(node.cast(BindableTableScan.class));
        } else if (node instanceof BindableSort) {
            this.root = convertSort(node.cast(BindableSort.class));
        } else if (node instanceof BindableProject) {
            this.root = convertProject(node.cast(BindableProject.class));
        } else if (node instanceof BindableJoin) {
            this.root = convertJoin(node.cast(BindableJoin.class));
        } else if (node instanceof BindableFilter) {
            this.root = convertFilter(node.cast(BindableFilter.class));
        } else if (node instanceof BindableAggregate) {
            this.root = convertAggregate(node.cast(BindableAggregate.class));
        } else if (node instanceof BindableUnion) {
            this.root = convertUnion(node.cast(BindableUnion.class));
        }
    }

    /**
     * Takes the multi-scanner path only when the EnableShardingTableInput option is true, XDB is
     * enabled and the table is a Cosmic entity table. In that case it wraps each scanner from
     * createScanners in its own TableScanInput and joins them into one DataSet. Every other case
     * falls through to a single scanner: no entity type is found, there is no sharding config, the
     * config is disabled, or the form attribute is not a Cosmic one.
     */
    private DataSetX convertTableScan(BindableTableScan tableScan) {
        if (Boolean.parseBoolean(getStringFromConfig(ServerOption.EnableShardingTableInput)) && XDBConfig.isXDBEnabled() && tableScan.table instanceof CosmicEntityTable) {
            IDataEntityType load = IDataEntityTypeProvider.get().load(tableScan.table.getName());
            if (load != null) {
                // Sharding config is looked up by the topmost entity, so the walk climbs the
                // parent chain to its root.
                while (load.getParent() != null) {
                    load = load.getParent();
                }
                String name = load.getName();
                MainTableConfig configByEntity = XDBConfig.getShardingConfigProvider().getConfigByEntity(name);
                // This check runs before the enabled check, so a config with archive routes is
                // rejected even when sharding is disabled.
                if (configByEntity != null && !(configByEntity.getOptions().getIndexRoute().getAllArchiveRoutes().isEmpty())) {
                    throw Exceptions.of(ErrorCode.UnsupportedArchiveFeature, name);
                }
                if (configByEntity != null && configByEntity.isEnabled()) {
                    FormAttribute tableFormAttribute = tableScan.table.getFormAttribute();
                    if (tableFormAttribute instanceof CosmicFormAttribute) {
                        IDataEntityType entityType = ((CosmicFormAttribute) tableFormAttribute).getEntityType();
                        Scanner[] scanners = tableScan.table.createScanners(tableScan.index, tableScan.filter, entityType);
                        if (scanners.length == 0) {
                            throw Exceptions.of(ErrorCode.Unexpected1, "scanners is empty");
                        }
                        DataSetX input = jobSession.fromInput(Arrays.asList(scanners).stream().map(scanner -> new TableScanInput(scanner)).collect(Collectors.toList()).toArray(new TableScanInput[0]));
                        sourceMap.put(tableScan, input);
                        return input;
                    }
                }
            }
        }
        DataSetX input = jobSession.fromInput(new TableScanInput(tableScan.table.createScanner(tableScan.index, tableScan.filter)));
        sourceMap.put(tableScan, input);
        return input;
    }

    /**
     * Reads through Contexts.get() rather than the context field, and falls back to the option's
     * default when the key is unset.
     */
    private String getStringFromConfig(ServerOption serverOption) {
        String value = Contexts.get().getConfig(serverOption.key());
        return value != null ? value : serverOption.defaultValue();
    }

    /**
     * Sort keys must be plain column references. Each key becomes "name ordering", using the input
     * field name and the ordering constant's name in lower case, and the keys are joined with
     * commas. Any other key marks the sort as complex, and the sort throws only after the loop.
     */
    private DataSetX convertSort(BindableSort sort) {
        BindableNode input = sort.getInput(0).cast(BindableNode.class);
        DataSetX source = sourceMap.get(input);
        DataSetX node = source;
        if (!sort.sortItemList.isEmpty()) {
            boolean hasCallOrderBy = false;
            List<String> orderByList = new ArrayList<>(sort.sortItemList.size());
            for (Sort.SortItem sortItem : sort.sortItemList) {
                if (!(sortItem.expression instanceof RexInputRef)) {
                    hasCallOrderBy = true;
                    continue;
                }
                RexInputRef inputRef = sortItem.expression.cast(RexInputRef.class);
                // For example, an ordering constant named DESC on input field amount gives "amount
                // desc".
                String orderDescription = "%s %s";
                String name = source.getRowMeta().getFieldName(inputRef.getIndex());
                String ordering = sortItem.ordering.name().toLowerCase(Locale.getDefault());
                orderDescription = String.format(orderDescription, name
                        , ordering);
                orderByList.add(orderDescription);
            }
            if (hasCallOrderBy) {
                throw Exceptions.of(ErrorCode.OrderWithComplexExpression);
            }
            node = source.orderBy(String.join(",", orderByList));
        }
        // Offset and limit are literals read as Integer. Either one may be absent and is then
        // passed as null.
        if (sort.limit != null || sort.offset != null) {
            Integer offset = null;
            Integer limit = null;
            if (sort.offset != null) {
                offset = (Integer) sort.offset.cast(RexLiteral.class).getValue();
            }
            if (sort.limit != null) {
                limit = (Integer) sort.limit.cast(RexLiteral.class).getValue();
            }
            // reduceGroup without a groupBy treats the whole DataSet as one group. Single
            // parallelism keeps the offset and limit global rather than per partition.
            node = node.reduceGroup(new LimitOffsetFunction(node.getRowMeta(), offset, limit));
            node.setSingleParallel(true);
        }
        this.sourceMap.put(sort, node);
        return node;
    }

    /**
     * A project with no input yields one computed row instead of mapping an input. Otherwise each
     * expression is compiled once, and ProjectFunction applies the list to every row.
     */
    private DataSetX convertProject(BindableProject project) {
        if (project.getInput(0) == null) {
            return this.convertOneRowScalarExpressionValue(project);
        }
        BindableNode input = project.getInput(0).cast(BindableNode.class);
        DataSetX source = this.sourceMap.get(input);
        List<ScalarEvaluation> evaluationList = new ArrayList<>(project.exprList.size());
        for (RexNode item : project.exprList) {
            ScalarEvaluation evaluation = this.scalarEvaluationCompiler.compile(item);
            evaluation.setContext(this.context);
            evaluationList.add(evaluation);
        }
        DataSetX node = source.map(new ProjectFunction(project.getRowType(), evaluationList));
        this.sourceMap.put(project, node);
        return node;
    }

    /**
     * UNION ALL keeps the plain union. Without ALL, the result is made distinct over every field
     * name of the union's row type.
     */
    private DataSetX convertUnion(BindableUnion union) {
        BindableNode input = union.getInput(0).cast(BindableNode.class);
        BindableNode input2 = union.getInput(1).cast(BindableNode.class);
        DataSetX source = sourceMap.get(input);
        DataSetX source2 = sourceMap.get(input2);
        DataSetX node = source.union(source2);
        if (!union.all) {
            String[] distinctFields = new String[union.getRowType().getFieldCount()];
            for (int i = 0; i < union.getRowType().getFieldCount(); i++) {
                distinctFields[i] = union.getRowType().getField(i).getName();
            }
            node = node.distinct(distinctFields);
        }
        sourceMap.put(union, node);
        return node;
    }

    /**
     * The expressions are evaluated here, at compile time, against an empty row, so they cannot
     * read columns. The values become the single row of a OneRowInput.
     */
    private DataSetX convertOneRowScalarExpressionValue(BindableProject project) {
        List<ScalarEvaluation> evaluationList = new ArrayList<>(project.exprList.size());
        for (RexNode item : project.exprList) {
            ScalarEvaluation evaluation = this.scalarEvaluationCompiler.compile(item);
            evaluation.setContext(this.context);
            evaluationList.add(evaluation);
        }
        Object[] data = new Object[evaluationList.size()];
        for (int i = 0; i < evaluationList.size(); i++) {
            data[i] = evaluationList.get(i).eval(new Object[0]);
        }
        // Scalar subquery results are checked as ProjectFunction checks them.
        EvaluationUtil.checkScalarSubQueryValue(data);
        DataSetX node = jobSession.fromInput(new OneRowInput(CompilerHelp.convertRowType(project.getRowType()), data));
        this.sourceMap.put(project, node);
        return node;
    }

    /**
     * Flattens a tree of AND calls into a list of equality calls between two column references.
     * For example, a=b AND (c=d AND e=f) gives [a=b, c=d, e=f]. A null condition, OR, a
     * non-equality, a non-reference operand or a leaf that is not a call all throw.
     */
    private void unzipJoinCondition(RexNode root, List<RexNode> list) {
        if (root == null) {
            throw Exceptions.of(ErrorCode.UnsupportedSqlJoinCondition1);
        }
        if (root.getKind() == SqlKind.OR) {
            throw Exceptions.of(ErrorCode.OnlySupportedAndOperatorEquiJoin);
        } else if (root.getKind() == SqlKind.AND) {
            RexCall call = root.cast(RexCall.class);
            this.unzipJoinCondition(call.getOperand(0), list);
            this.unzipJoinCondition(call.getOperand(1), list);
        } else if (root instanceof RexCall) {
            RexCall condition = root.cast(RexCall.class);
            if (condition.getOperator().getKind() != SqlKind.EQUALS) {
                throw Exceptions.of(ErrorCode.OnlySupportedAndOperatorEquiJoin);
            }
            if (!(condition.getOperand(0) instanceof RexInputRef) || !(condition.getOperand(1) instanceof RexInputRef)) {
                throw Exceptions.of(ErrorCode.OnlySupportedAndOperatorEquiJoin);
            }
            list.add(condition);
        } else {
            throw Exceptions.of(ErrorCode.UnsupportedSqlJoinCondition, root.toString());
        }
    }

    /**
     * Right-side fields whose names also occur on the left are renamed. The new name is the old
     * one plus '$', then leftCount and the right index written as text one after the other, not
     * added. For example, with leftCount 3, right field 1 named id becomes id$31. The rename map
     * runs only when a collision exists.
     */
    private DataSetX convertJoin(BindableJoin join) {
        BindableNode leftInput = join.getInput(0).cast(BindableNode.class);
        BindableNode rightInput = join.getInput(1).cast(BindableNode.class);
        DataSetX leftSource = sourceMap.get(leftInput);
        DataSetX rightSource = sourceMap.get(rightInput);
        Set<String> leftNameList = new HashSet<>(leftInput.getRowType().getFieldCount() + rightInput.getRowType().getFieldCount());
        int leftCount = leftInput.getRowType().getFieldCount();
        leftNameList.addAll(Arrays.asList(leftSource.getRowMeta().getFieldNames()));
        String[] newRightName = new String[rightSource.getRowMeta().getFieldCount()];
        boolean duplicated = false;
        for (int i = 0; i < rightSource.getRowMeta().getFieldNames().length; i++) {
            String name = rightSource.getRowMeta().getFieldName(i);
            if (leftNameList.contains(name)) {
                duplicated = true;
                name = name + '$' + leftCount + i;
            }
            newRightName[i] = name;
        }
        if (duplicated) {
            rightSource = rightSource.map(new RenameFunction(rightSource.getRowMeta(), newRightName));
        }
        List<RexNode> onConditions = new ArrayList<>();
        this.unzipJoinCondition(join.condition, onConditions);
        if (onConditions.isEmpty()) {
            throw Exceptions.of(ErrorCode.UnsupportedSqlJoinCondition1);
        }
        // CROSS is rejected before the switch, so it never reaches the default branch.
        if (join.joinType == SqlJoinType.CROSS) {
            throw Exceptions.of(ErrorCode.UnsupportedFeature, "CROSS JOIN");
        }
        JoinDataSetX joinDataSetX;
        switch (join.joinType) {
            case INNER:
                joinDataSetX = leftSource.join(rightSource);
                break;
            case LEFT:
                joinDataSetX = leftSource.leftJoin(rightSource);
                break;
            case RIGHT:
                joinDataSetX = leftSource.rightJoin(rightSource);
                break;
            case FULL:
                joinDataSetX = leftSource.fullJoin(rightSource);
                break;
            default:
                throw Exceptions.of(ErrorCode.UnsupportedKeyword, join.joinType);
        }
        // Operand indexes address the left fields followed by the right fields. A condition whose
        // two sides come from the same input throws. The indexes are swapped so that l is on the
        // left, and the right index is rebased. For example, with 3 left fields, $4 = $1 becomes l
        // 1 and r 4, giving right field 1. Names are read from rightSource after any renaming.
        for (RexNode onCondition : onConditions) {
            RexCall condition = onCondition.cast(RexCall.class);
            int l = condition.getOperand(0).cast(RexInputRef.class).getIndex();
            int r = condition.getOperand(1).cast(RexInputRef.class).getIndex();
            if (l < leftCount && r < leftCount) {
                throw Exceptions.of(ErrorCode.UnsupportedSqlJoinCondition, join.condition.toString());
            }
            if (l >= leftCount && r >= leftCount) {
                throw Exceptions.of(ErrorCode.UnsupportedSqlJoinCondition, join.condition.toString());
            }
            if (l > r) {
                int tmp = l;
                l = r;
                r = tmp;
            }
            int leftIndex = l;
            int rightIndex = r - leftSource.getRowMeta().getFieldCount();
            joinDataSetX = joinDataSetX.on(CompilerHelp.getFieldName(leftSource, leftIndex), CompilerHelp.getFieldName(rightSource, rightIndex));
        }
        this.sourceMap.put(join, joinDataSetX);
        return joinDataSetX;
    }

    /**
     * The condition is compiled once and given the context; FilterFunction then applies it to each
     * row.
     */
    private DataSetX convertFilter(BindableFilter filter) {
        BindableNode input = filter.getInput(0).cast(BindableNode.class);
        DataSetX source = this.sourceMap.get(input);
        ScalarEvaluation condition = this.scalarEvaluationCompiler.compile(filter.condition);
        condition.setContext(context);
        DataSetX node = source.filter(new FilterFunction(condition));
        this.sourceMap.put(filter, node);
        return node;
    }

    /**
     * Group key names come from the aggregate's output row type at the positions listed in
     * groupList. For example, groupList [0, 2] names output fields 0 and 2. With no group keys,
     * reduceGroup runs over the whole input as one group. Each aggregate call is copied into
     * AggregateFunction's own form with its kind, index, distinct flag, ignore-null flag and type.
     */
    private DataSetX convertAggregate(BindableAggregate aggregate) {
        BindableNode input = aggregate.getInput(0).cast(BindableNode.class);
        DataSetX source = sourceMap.get(input);
        DataType rowType = aggregate.getRowType();
        List<DataTypeField> fieldList = rowType.getFieldList();
        String[] groupKeys = new String[aggregate.groupList.size()];
        for (int i = 0; i < aggregate.groupList.size(); i++) {
            groupKeys[i] = fieldList.get(aggregate.groupList.get(i)).getName();
        }
        DataSetX out = source;
        Grouper grouper = null;
        if (!aggregate.groupList.isEmpty()) {
            grouper = source.groupBy(groupKeys);
        }
        List<AggregateFunction.AggCall> aggCalls = new ArrayList<>(aggregate.aggCallList.size());
        for (Aggregate.AggCall call : aggregate.aggCallList) {
            aggCalls.add(new AggregateFunction.AggCall(call.operator.getKind(), call.index, call.distinct, call.ignoreNull, call.type));
        }
        if (grouper == null) {
            out = out.reduceGroup(new AggregateFunction(CompilerHelp.convertRowType(rowType), aggregate.groupList, aggCalls));
        } else {
            out = grouper.reduceGroup(new AggregateFunction(CompilerHelp.convertRowType(rowType), aggregate.groupList, aggCalls));
        }
        sourceMap.put(aggregate, out);
        return out;
    }


}
