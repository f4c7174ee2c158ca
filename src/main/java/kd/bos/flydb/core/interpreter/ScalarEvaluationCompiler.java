/*
 * Compiles a row-expression tree of RexNode objects into a tree of ScalarEvaluation objects.
 * compile dispatches on the node's class. Literals and input references map directly to Literal,
 * Null or InputRef. Calls are looked up by SqlKind in a static table of ScalarProduce handlers,
 * and each handler compiles its operands back through the same compiler before wrapping them in
 * the matching evaluation class. A subquery node is compiled and executed right away. Its cursor
 * id is wrapped in a DataSetLiteral and also appended to a per-instance list that the caller reads
 * through getSubQueryResults. The handler table is shared by every instance and is filled once,
 * when the class is initialised.
 */
package kd.bos.flydb.core.interpreter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.FlyPrepare;
import kd.bos.flydb.core.interpreter.bind.BindableNode;
import kd.bos.flydb.core.interpreter.scalar.Abs;
import kd.bos.flydb.core.interpreter.scalar.Add;
import kd.bos.flydb.core.interpreter.scalar.AddMonths;
import kd.bos.flydb.core.interpreter.scalar.AddWeeks;
import kd.bos.flydb.core.interpreter.scalar.AddYears;
import kd.bos.flydb.core.interpreter.scalar.And;
import kd.bos.flydb.core.interpreter.scalar.CaseWhen;
import kd.bos.flydb.core.interpreter.scalar.Cast;
import kd.bos.flydb.core.interpreter.scalar.Ceiling;
import kd.bos.flydb.core.interpreter.scalar.Concat;
import kd.bos.flydb.core.interpreter.scalar.CurrentSchema;
import kd.bos.flydb.core.interpreter.scalar.CurrentUser;
import kd.bos.flydb.core.interpreter.scalar.DataSetLiteral;
import kd.bos.flydb.core.interpreter.scalar.DateAdd;
import kd.bos.flydb.core.interpreter.scalar.DateSub;
import kd.bos.flydb.core.interpreter.scalar.Divide;
import kd.bos.flydb.core.interpreter.scalar.Equals;
import kd.bos.flydb.core.interpreter.scalar.Floor;
import kd.bos.flydb.core.interpreter.scalar.GT;
import kd.bos.flydb.core.interpreter.scalar.GTE;
import kd.bos.flydb.core.interpreter.scalar.InListOrNot;
import kd.bos.flydb.core.interpreter.scalar.InputRef;
import kd.bos.flydb.core.interpreter.scalar.IsNullOrNot;
import kd.bos.flydb.core.interpreter.scalar.LT;
import kd.bos.flydb.core.interpreter.scalar.LTE;
import kd.bos.flydb.core.interpreter.scalar.Length;
import kd.bos.flydb.core.interpreter.scalar.LikeOrNot;
import kd.bos.flydb.core.interpreter.scalar.Literal;
import kd.bos.flydb.core.interpreter.scalar.Lower;
import kd.bos.flydb.core.interpreter.scalar.Mod;
import kd.bos.flydb.core.interpreter.scalar.Multiply;
import kd.bos.flydb.core.interpreter.scalar.Not;
import kd.bos.flydb.core.interpreter.scalar.NotEquals;
import kd.bos.flydb.core.interpreter.scalar.Null;
import kd.bos.flydb.core.interpreter.scalar.OR;
import kd.bos.flydb.core.interpreter.scalar.ScalarEvaluation;
import kd.bos.flydb.core.interpreter.scalar.SubMonths;
import kd.bos.flydb.core.interpreter.scalar.SubString;
import kd.bos.flydb.core.interpreter.scalar.SubWeeks;
import kd.bos.flydb.core.interpreter.scalar.SubYears;
import kd.bos.flydb.core.interpreter.scalar.Subtract;
import kd.bos.flydb.core.interpreter.scalar.ToChar;
import kd.bos.flydb.core.interpreter.scalar.ToDate;
import kd.bos.flydb.core.interpreter.scalar.ToDatetime;
import kd.bos.flydb.core.interpreter.scalar.ToDecimal;
import kd.bos.flydb.core.interpreter.scalar.ToTime;
import kd.bos.flydb.core.interpreter.scalar.Unary;
import kd.bos.flydb.core.interpreter.scalar.Upper;
import kd.bos.flydb.core.interpreter.scalar.Version;
import kd.bos.flydb.core.interpreter.scalar.XOR;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.rex.RexCall;
import kd.bos.flydb.core.rex.RexDynamicParam;
import kd.bos.flydb.core.rex.RexInputRef;
import kd.bos.flydb.core.rex.RexLiteral;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.rex.RexNodeList;
import kd.bos.flydb.core.rex.RexSubQuery;
import kd.bos.flydb.core.sql.tree.SqlCaseWhenType;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;

import static kd.bos.flydb.common.exception.ErrorCode.UnsupportedCompiler;
import static kd.bos.flydb.common.exception.ErrorCode.UnsupportedCompilerNull;

/**
 * One instance collects the cursor ids of every subquery it compiles, across any number of compile
 * calls. A new instance is needed to start with an empty list.
 */
public class ScalarEvaluationCompiler {
    /**
     * Used only in the RexSubQuery branch, where it supplies the FlyPrepare that compiles and runs
     * the subquery plan.
     */
    private final Context context;

    /**
     * Grows by one entry for each RexSubQuery the recursion reaches, in the order it reaches them.
     * Nothing in this class removes entries, so ids from earlier compile calls stay in it.
     */
    private final List<String> subqueryDataSetIdList;

    public ScalarEvaluationCompiler(Context context) {
        this.context               = context;
        this.subqueryDataSetIdList = new ArrayList<>();
    }

    /**
     * Returns the field itself, not a copy. Ids added by later compile calls appear in a list
     * already handed out, and any change the caller makes to it is seen by this compiler.
     */
    public List<String> getSubQueryResults() {
        return subqueryDataSetIdList;
    }

    /**
     * Handlers compile each operand by calling back into this method, not compile0. The whole tree
     * is therefore compiled depth-first by one instance, and every subquery id lands in that
     * instance's list.
     */
    public ScalarEvaluation compile(RexNode rexNode) {
        return compile0(rexNode);
    }

    /**
     * Node classes are tested in a fixed order and the first match returns. A null node fails
     * every instanceof test, so it falls through to the null check near the end and yields a
     * typeless Null instead of an exception.
     */
    private ScalarEvaluation compile0(RexNode rexNode) {
        if (rexNode instanceof RexLiteral) {

            // This test must run before the generic literal path. Otherwise a NULL literal would
            // become a Literal holding a null value instead of a Null carrying the literal's type.
            if (((RexLiteral) rexNode).isNullExpression()) {
                return new Null(rexNode.getType());
            }

            return rexLiteral(rexNode.cast(RexLiteral.class));
        }

        if (rexNode instanceof RexInputRef) {
            return rexInputRef(rexNode.cast(RexInputRef.class));
        }

        if (rexNode instanceof RexCall) {
            RexCall            call          = rexNode.cast(RexCall.class);
            // The lookup uses only the call's SqlKind. Operand count and operand types are not
            // checked here and are left to each handler. For example, a call of kind PLUS goes to
            // AddCompile, which reads operands 0 and 1 and ignores any others.
            ScalarProduce scalarProduce = scalarProduceMap.get(rexNode.getKind());

            // Any kind not put into the table in the static block fails compilation here, with the
            // node itself as the error detail.
            if (scalarProduce == null) {
                throw Exceptions.of(UnsupportedCompiler, rexNode);
            }

            return scalarProduce.produce(call, this);
        }

        // The subquery plan is compiled and executed now, while the expression is being compiled,
        // not later when the evaluation runs. The plan must be a BindableNode, or the cast on the
        // next lines throws ClassCastException.
        if (rexNode instanceof RexSubQuery) {
            FlyPrepare   prepare = context.prepare();
            RelNode queryRelNode = ((RexSubQuery) rexNode).getQuery();

            Executor                    executor = prepare.compile((BindableNode) queryRelNode);
            // The result's cursorId is the only field read.
            Executor.QueryResult result   = executor.executeQuery();

            // The evaluation keeps only the cursor id and the subquery node's type. The result
            // rows are referred to through that id.
            ScalarEvaluation scalarEvaluation = new DataSetLiteral(result.cursorId, rexNode.getType());

            // The id is appended only after execute and construction succeed. If prepare.compile
            // or executeQuery throws, the list is left unchanged.
            subqueryDataSetIdList.add(result.cursorId);

            return scalarEvaluation;
        }

        // A tree that contains a dynamic parameter anywhere cannot be compiled. The recursion
        // reaches this node and throws before building anything for it.
        if (rexNode instanceof RexDynamicParam) {
            throw Exceptions.of(UnsupportedCompiler, "DynamicParam");
        }

        // Reached for null because instanceof is false for null. Handlers that null-check their
        // operands throw instead of reaching this branch.
        if (rexNode == null) {
            return new Null(null);
        }

        // Reached only by a non-null node of a class not tested above. Its digest becomes the
        // error detail.
        throw Exceptions.of(UnsupportedCompiler, rexNode.getDigest());
    }

    /**
     * Carries the literal's value and type into a constant evaluation. NULL literals never get
     * here, because compile0 sends them to Null first.
     */
    private ScalarEvaluation rexLiteral(RexLiteral literal) {
        return new Literal(literal.getValue(), literal.getType());
    }

    /**
     * Only the column index and the type are carried over. No check is made here against the width
     * of any input row.
     */
    private ScalarEvaluation rexInputRef(RexInputRef inputRef) {
        return new InputRef(inputRef.getIndex(), inputRef.getType());
    }

    /**
     * One handler per SqlKind. It receives both the call and the compiler so it can compile
     * operands recursively through compile. This keeps all subquery ids on the calling instance.
     */
    @FunctionalInterface
    public interface ScalarProduce {
        ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler);
    }

    /**
     * An IdentityHashMap compares keys by reference, so a lookup matches only the same SqlKind
     * object registered below. The map is static and written only in the static block, so every
     * compiler instance shares it. The registered handlers have no fields, so sharing them carries
     * no per-query state.
     */
    private static Map<SqlKind, ScalarProduce> scalarProduceMap;

    static {
        scalarProduceMap = new IdentityHashMap<>();

        // Each handler is created once here and registered once below, under exactly one kind.
        AddCompile add                       = new AddCompile();
        SubtractCompile subtract             = new SubtractCompile();
        MultiplyCompile multiply             = new MultiplyCompile();
        ModCompile mod                       = new ModCompile();
        DivideCompile divide                 = new DivideCompile();
        UnaryCompile unary                   = new UnaryCompile();
        AndCompile and                       = new AndCompile();
        OrCompile or                         = new OrCompile();
        NotCompile not                       = new NotCompile();
        EqualsCompile equals                 = new EqualsCompile();
        NotEqualsCompile notEquals           = new NotEqualsCompile();
        LessThanCompile lessThan             = new LessThanCompile();
        LessThanOrEqualsCompile lte          = new LessThanOrEqualsCompile();
        GreaterThanCompile greaterThan       = new GreaterThanCompile();
        GreaterThanOrEqualsCompile gte       = new GreaterThanOrEqualsCompile();
        IsNullCompile isNull                 = new IsNullCompile();
        IsNotNullCompile isNotNull           = new IsNotNullCompile();
        InCompile in                         = new InCompile();
        NotInCompile notIn                   = new NotInCompile();
        LikeCompile like                     = new LikeCompile();
        NotLikeCompile notLike               = new NotLikeCompile();
        CaseWhenCompile caseWhen             = new CaseWhenCompile();
        FuncAndCompile funcAnd               = new FuncAndCompile();
        FuncOrCompile funcOr                 = new FuncOrCompile();
        FuncXorCompile funcXor               = new FuncXorCompile();
        FuncAbsCompile funcAbs               = new FuncAbsCompile();
        FuncModCompile funcMod               = new FuncModCompile();
        FuncCeilCompile funcCeil             = new FuncCeilCompile();
        FuncFloorCompile funcFloor           = new FuncFloorCompile();
        FuncConcatCompile funcConcat         = new FuncConcatCompile();
        FuncLengthCompile funcLength         = new FuncLengthCompile();
        FuncLowerCompile funcLower           = new FuncLowerCompile();
        FuncUpperCompile funcUpper           = new FuncUpperCompile();
        FuncSubStringCompile funcSubString   = new FuncSubStringCompile();
        FuncCastCompile funcCast             = new FuncCastCompile();
        FuncToCharCompile toCharCompile      = new FuncToCharCompile();
        FuncToDateCompile toDateCompile      = new FuncToDateCompile();
        FuncToTimeCompile toTimeCompile      = new FuncToTimeCompile();
        FuncToDateTimeCompile toDateTimeCompile      = new FuncToDateTimeCompile();
        FuncToDecimalCompile toDecimalCompile        = new FuncToDecimalCompile();
        FuncVersionCompile versionCompile           = new FuncVersionCompile();
        FuncCurrentUserCompile currentUserCompile   = new FuncCurrentUserCompile();
        FuncCurrentSchemaCompile currentSchemaCompile = new FuncCurrentSchemaCompile();

        FuncDateAddCompile dateAddCompile   = new FuncDateAddCompile();
        FuncDateSubCompile dateSubCompile   = new FuncDateSubCompile();
        FuncAddWeeksCompile addWeeksCompile = new FuncAddWeeksCompile();
        FuncSubWeeksCompile subWeeksCompile = new FuncSubWeeksCompile();

        FuncAddMonthsCompile addMonthsCompile = new FuncAddMonthsCompile();
        FuncSubMonthsCompile subMonthsCompile = new FuncSubMonthsCompile();

        FuncAddYearsCompile addYearsCompile = new FuncAddYearsCompile();
        FuncSubYearsCompile subYearsCompile = new FuncSubYearsCompile();

        // Several kinds produce the same evaluation class through separate handlers with identical
        // bodies. AND and FUNC_AND both yield And, OR and FUNC_OR both yield OR, and MOD and
        // FUNC_MOD both yield Mod.
        scalarProduceMap.put(SqlKind.PLUS, add);
        scalarProduceMap.put(SqlKind.MINUS, subtract);
        scalarProduceMap.put(SqlKind.TIMES, multiply);
        scalarProduceMap.put(SqlKind.MOD, mod);
        scalarProduceMap.put(SqlKind.DIVIDE, divide);
        scalarProduceMap.put(SqlKind.UNARY, unary);
        scalarProduceMap.put(SqlKind.AND, and);
        scalarProduceMap.put(SqlKind.OR, or);
        scalarProduceMap.put(SqlKind.NOT, not);
        scalarProduceMap.put(SqlKind.EQUALS, equals);
        scalarProduceMap.put(SqlKind.NOT_EQUALS, notEquals);
        scalarProduceMap.put(SqlKind.LESS_THAN, lessThan);
        scalarProduceMap.put(SqlKind.LESS_THAN_OR_EQUALS, lte);
        scalarProduceMap.put(SqlKind.GREATER_THAN, greaterThan);
        scalarProduceMap.put(SqlKind.GREATER_THAN_OR_EQUALS, gte);
        scalarProduceMap.put(SqlKind.IS_NULL, isNull);
        scalarProduceMap.put(SqlKind.IS_NOT_NULL, isNotNull);
        scalarProduceMap.put(SqlKind.IN, in);
        scalarProduceMap.put(SqlKind.NOT_IN, notIn);
        scalarProduceMap.put(SqlKind.LIKE, like);
        scalarProduceMap.put(SqlKind.NOT_LIKE, notLike);
        scalarProduceMap.put(SqlKind.CASE, caseWhen);
        scalarProduceMap.put(SqlKind.FUNC_AND, funcAnd);
        scalarProduceMap.put(SqlKind.FUNC_OR, funcOr);
        scalarProduceMap.put(SqlKind.FUNC_XOR, funcXor);
        scalarProduceMap.put(SqlKind.FUNC_ABS, funcAbs);
        scalarProduceMap.put(SqlKind.FUNC_MOD, funcMod);
        scalarProduceMap.put(SqlKind.FUNC_CEIL, funcCeil);
        scalarProduceMap.put(SqlKind.FUNC_FLOOR, funcFloor);
        scalarProduceMap.put(SqlKind.FUNC_CONCAT, funcConcat);
        scalarProduceMap.put(SqlKind.FUNC_LENGTH, funcLength);
        scalarProduceMap.put(SqlKind.FUNC_LOWER, funcLower);
        scalarProduceMap.put(SqlKind.FUNC_UPPER, funcUpper);
        scalarProduceMap.put(SqlKind.FUNC_SUBSTR, funcSubString);
        scalarProduceMap.put(SqlKind.FUNC_CAST, funcCast);
        scalarProduceMap.put(SqlKind.FUNC_TO_CHAR, toCharCompile);
        scalarProduceMap.put(SqlKind.FUNC_TO_DATE, toDateCompile);
        scalarProduceMap.put(SqlKind.FUNC_TO_TIME, toTimeCompile);
        scalarProduceMap.put(SqlKind.FUNC_TO_DATETIME, toDateTimeCompile);
        scalarProduceMap.put(SqlKind.FUNC_TO_DECIMAL, toDecimalCompile);
        scalarProduceMap.put(SqlKind.FUNC_VERSION, versionCompile);
        scalarProduceMap.put(SqlKind.FUNC_CURRENT_USER, currentUserCompile);
        scalarProduceMap.put(SqlKind.FUNC_CURRENT_SCHEMA, currentSchemaCompile);

        // Each date-arithmetic kind has its own handler. Those handlers differ only in the
        // evaluation class they construct from the same two operands.
        scalarProduceMap.put(SqlKind.FUNC_DATE_ADD, dateAddCompile);
        scalarProduceMap.put(SqlKind.FUNC_DATE_SUB, dateSubCompile);
        scalarProduceMap.put(SqlKind.FUNC_ADD_WEEKS, addWeeksCompile);
        scalarProduceMap.put(SqlKind.FUNC_SUB_WEEKS, subWeeksCompile);
        scalarProduceMap.put(SqlKind.FUNC_ADD_MONTHS, addMonthsCompile);
        scalarProduceMap.put(SqlKind.FUNC_SUB_MONTHS, subMonthsCompile);
        scalarProduceMap.put(SqlKind.FUNC_ADD_YEARS, addYearsCompile);
        scalarProduceMap.put(SqlKind.FUNC_SUB_YEARS, subYearsCompile);
    }

    /**
     * Reads no operands and builds CurrentSchema with no arguments. Any operands on the call are
     * never compiled, so a subquery inside them would not be executed or recorded.
     */
    private static class FuncCurrentSchemaCompile implements  ScalarProduce{
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            return new CurrentSchema();
        }
    }

    /**
     * Follows the same no-argument pattern. Whatever operands the call carries are ignored, and
     * CurrentUser receives nothing from the call.
     */
    private static class FuncCurrentUserCompile implements  ScalarProduce{
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            return new CurrentUser();
        }
    }

    /**
     * Builds Version with no arguments regardless of the call's operands, so this kind never adds
     * subquery ids.
     */
    private static class FuncVersionCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            return new Version();
        }
    }

    /**
     * Only operand 0 is read. A null operand is rejected with UnsupportedCompilerNull before
     * compile is called; if it reached compile0, it would instead become a typeless Null. Operands
     * after index 0 are never read.
     */
    private static class FuncToDecimalCompile implements  ScalarProduce{
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft = call.getOperand(0);

            if (childLeft == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new ToDecimal(compiler.compile(childLeft));
        }
    }

    /**
     * Same single-operand shape as the decimal conversion, wrapped in ToDatetime. Operand 0 may be
     * any expression, including a subquery, since it goes through compile.
     */
    private static class FuncToDateTimeCompile implements  ScalarProduce{
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft = call.getOperand(0);

            if (childLeft == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new ToDatetime(compiler.compile(childLeft));
        }
    }

    /**
     * Single-operand conversion to ToTime. Only operand 0 is read and null-checked.
     */
    private static class FuncToTimeCompile implements  ScalarProduce{
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft = call.getOperand(0);

            if (childLeft == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new ToTime(compiler.compile(childLeft));
        }
    }

    /**
     * Single-operand conversion to ToDate. Only operand 0 is read and null-checked.
     */
    private static class FuncToDateCompile implements  ScalarProduce{
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft = call.getOperand(0);

            if (childLeft == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new ToDate(compiler.compile(childLeft));
        }
    }

    /**
     * Reads two operands, the value and a second argument. The second argument is compiled as an
     * evaluation in its own right, not read as a constant, so it can be any expression.
     */
    private static class FuncToCharCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            // Java evaluates constructor arguments left to right, so operand 0 is compiled, and
            // any subquery in it run and recorded, before operand 1.
            return new ToChar(
                    compiler.compile(childLeft),
                    compiler.compile(childRight)
            );
        }
    }

    /**
     * Both operands are null-checked before either is compiled. A null second operand therefore
     * throws without compiling the first or running any subquery it contains.
     */
    private static class FuncDateAddCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new DateAdd(
                    compiler.compile(childLeft),
                    compiler.compile(childRight)
            );
        }
    }

    /**
     * Same two-operand shape as DateAdd, producing DateSub from operand 0 and operand 1.
     */
    private static class FuncDateSubCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new DateSub(
                    compiler.compile(childLeft),
                    compiler.compile(childRight)
            );
        }
    }

    /**
     * Two-operand date arithmetic producing AddWeeks. Operand 0 is compiled before operand 1.
     */
    private static class FuncAddWeeksCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new AddWeeks(
                    compiler.compile(childLeft),
                    compiler.compile(childRight)
            );
        }
    }

    /**
     * Two-operand date arithmetic producing SubWeeks, with both operands null-checked up front.
     */
    private static class FuncSubWeeksCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new SubWeeks(
                    compiler.compile(childLeft),
                    compiler.compile(childRight)
            );
        }
    }

    /**
     * Two-operand date arithmetic producing AddMonths. Operands beyond index 1 are not read.
     */
    private static class FuncAddMonthsCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new AddMonths(
                    compiler.compile(childLeft),
                    compiler.compile(childRight)
            );
        }
    }

    /**
     * Two-operand date arithmetic producing SubMonths, following the same check-then-compile
     * order.
     */
    private static class FuncSubMonthsCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new SubMonths(
                    compiler.compile(childLeft),
                    compiler.compile(childRight)
            );
        }
    }

    /**
     * Two-operand date arithmetic producing AddYears from operand 0 and operand 1.
     */
    private static class FuncAddYearsCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new AddYears(
                    compiler.compile(childLeft),
                    compiler.compile(childRight)
            );
        }
    }

    /**
     * Two-operand date arithmetic producing SubYears. This completes the add/sub pairs registered
     * in the static block.
     */
    private static class FuncSubYearsCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new SubYears(
                    compiler.compile(childLeft),
                    compiler.compile(childRight)
            );
        }
    }


    /**
     * The target type comes from the call's own type, not from an operand, and only operand 0 is
     * compiled. For example, CAST(x AS some type) becomes Cast(compile(x), call type).
     */
    private static class FuncCastCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);

            // Read before the null check, and simply unused if the check throws.
            DataType dataType = call.getType();

            if (childLeft == null ) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new Cast(compiler.compile(childLeft), dataType);
        }
    }

    /**
     * Reads exactly three operands in order: the string, the start position and the length. All
     * three must be non-null, and the handler has no branch for a call without a length.
     */
    private static class FuncSubStringCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft   = call.getOperand(0);
            RexNode pos         = call.getOperand(1);
            RexNode len         = call.getOperand(2);

            if (childLeft == null || pos == null || len == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            // The three operands are compiled in order: string, position, length. Subquery ids, if
            // any, are recorded in that order.
            return new SubString(compiler.compile(childLeft),
                                 compiler.compile(pos),
                                 compiler.compile(len));
        }
    }

    /**
     * Single-operand handler producing Upper. Only operand 0 is read.
     */
    private static class FuncUpperCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft = call.getOperand(0);

            if (childLeft == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new Upper(compiler.compile(childLeft));
        }
    }

    /**
     * Single-operand handler producing Lower. Only operand 0 is read.
     */
    private static class FuncLowerCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft = call.getOperand(0);

            if (childLeft == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new Lower(compiler.compile(childLeft));
        }
    }

    /**
     * Single-operand handler producing Length. Only operand 0 is read.
     */
    private static class FuncLengthCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft = call.getOperand(0);

            if (childLeft == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new Length(compiler.compile(childLeft));
        }
    }

    /**
     * Accepts any number of operands and compiles each in order. Two operands give a two-element
     * Concat, and an empty operand list gives a Concat over a zero-length array.
     */
    private static class FuncConcatCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            List<RexNode>       operands    = call.getOperands();
            List<ScalarEvaluation> children = new ArrayList<>(operands.size());

            for (RexNode rexNode : operands) {
                // Checked per operand, so operands before the first null have already been
                // compiled, and their subqueries run, when this throws.
                if (rexNode == null) {
                    throw Exceptions.of(UnsupportedCompilerNull);
                }

                children.add(compiler.compile(rexNode));
            }

            // Passing a zero-length array lets toArray allocate one of the right size and element
            // type.
            return new Concat(children.toArray(new ScalarEvaluation[0]));
        }
    }

    /**
     * Single-operand handler producing Floor. A null operand 0 throws before anything is compiled.
     */
    private static class FuncFloorCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft = call.getOperand(0);

            if (childLeft == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new Floor(compiler.compile(childLeft));
        }
    }

    /**
     * Single-operand handler producing Ceiling. A null operand 0 throws before anything is
     * compiled.
     */
    private static class FuncCeilCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft = call.getOperand(0);

            if (childLeft == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new Ceiling(compiler.compile(childLeft));
        }
    }

    /**
     * Function form of modulo. It builds the same Mod evaluation as the MOD operator handler
     * further down.
     */
    private static class FuncModCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new Mod(compiler.compile(childLeft), compiler.compile(childRight));
        }
    }

    /**
     * Single-operand handler producing Abs from operand 0.
     */
    private static class FuncAbsCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft = call.getOperand(0);

            if (childLeft == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new Abs(compiler.compile(childLeft));
        }
    }

    /**
     * Two-operand handler producing XOR. Only operands 0 and 1 are read.
     */
    private static class FuncXorCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new XOR(compiler.compile(childLeft), compiler.compile(childRight));
        }
    }

    /**
     * Function form of OR. It builds the same OR evaluation as the operator handler OrCompile.
     */
    private static class FuncOrCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new OR(compiler.compile(childLeft), compiler.compile(childRight));
        }
    }

    /**
     * Function form of AND. It builds the same And evaluation as the operator handler AndCompile.
     */
    private static class FuncAndCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new And(compiler.compile(childLeft), compiler.compile(childRight));
        }
    }

    /**
     * The operand layout depends on the CASE type held in operand 0. A simple CASE x WHEN 1 THEN
     * 'a' ELSE 'b' END arrives as [SimpleCase, x, [1], ['a'], 'b']. A searched CASE WHEN x=1 THEN
     * 'a' ELSE 'b' END arrives as [SearchedCase, [x=1], ['a'], 'b'].
     */
    private static class CaseWhenCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexLiteral                 typeRexLiteral      = call.getOperand(0).cast(RexLiteral.class);
            // The literal's value, turned into a string, must exactly name a SqlCaseWhenType
            // constant. valueOf throws IllegalArgumentException for any other text.
            SqlCaseWhenType            caseWhenType        = SqlCaseWhenType.valueOf(typeRexLiteral.getValue().toString());
            // The defaults are the simple-CASE positions, where operand 1 holds the compared
            // value. Any type other than SearchedCase keeps these indices.
            int                        whenIndex           = 2;
            int                        thenIndex           = 3;
            int                        elseIndex           = 4;
            RexNodeList                whenRexNodes, thenRexNodes;

            // A searched CASE has no compared value, so the when list, then list and else each
            // move one slot down.
            if (SqlCaseWhenType.SearchedCase == caseWhenType) {
                whenIndex = 1;
                thenIndex = 2;
                elseIndex = 3;
            }

            whenRexNodes = call.getOperand(whenIndex).cast(RexNodeList.class);
            thenRexNodes = call.getOperand(thenIndex).cast(RexNodeList.class);

            RexNode                  elseRexNode = call.getOperand(elseIndex);

            // This check runs only when assertions are enabled. Otherwise the loop below still
            // indexes both lists by the when count, so the two lists must pair up one to one.
            assert thenRexNodes.size() == whenRexNodes.size();

            List<ScalarEvaluation> whenScalarEvaluations = new ArrayList<>(whenRexNodes.size());
            List<ScalarEvaluation> thenScalarEvaluations = new ArrayList<>(thenRexNodes.size());

            // Stays null for every type except SimpleCase.
            ScalarEvaluation valueScalarEvaluation = null;

            // Compiled before any branch, so a subquery in the compared value is executed and
            // recorded first.
            if(SqlCaseWhenType.SimpleCase == caseWhenType) {
                valueScalarEvaluation = compiler.compile(call.getOperand(1));
            }

            // Each when is compiled just before its matching then, so subquery ids land in the
            // list interleaved in branch order.
            for (int i = 0; i < whenRexNodes.size(); i++) {
                whenScalarEvaluations.add(compiler.compile(whenRexNodes.get(i)));
                thenScalarEvaluations.add(compiler.compile(thenRexNodes.get(i)));
            }

            // The else operand is compiled without a null check. If it is null, compile0 turns it
            // into a typeless Null.
            return new CaseWhen(
                    caseWhenType,
                    valueScalarEvaluation,
                    whenScalarEvaluations,
                    thenScalarEvaluations,
                    compiler.compile(elseRexNode));
        }
    }

    /**
     * Same shape as LIKE, but passes false to LikeOrNot. The flag is the only difference between
     * the two handlers.
     */
    private static class NotLikeCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            // Operand 0 is the value tested and operand 1 is the pattern. Both are compiled as
            // full expressions, so the pattern need not be a literal.
            return new LikeOrNot(compiler.compile(childLeft), compiler.compile(childRight), false);
        }
    }

    /**
     * Passes true to LikeOrNot, the flag that the NOT LIKE handler sets to false.
     */
    private static class LikeCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new LikeOrNot(compiler.compile(childLeft), compiler.compile(childRight), true);
        }
    }

    /**
     * The right side is either a RexNodeList, whose elements are compiled one by one, or a single
     * node, such as a subquery, wrapped as a one-element list. The right side is compiled before
     * the left, which is compiled only in the return statement.
     */
    private static class NotInCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            List<ScalarEvaluation> rightScalarEvaluations = new ArrayList<>();

            // A list such as (1, 2, 3) yields three evaluations, and an empty list yields none.
            // List elements are not null-checked, so a null element becomes a typeless Null
            // through compile0.
            if (childRight instanceof RexNodeList) {
                for (RexNode rexNode : ((RexNodeList) childRight)) {
                    rightScalarEvaluations.add(compiler.compile(rexNode));
                }
            } else {
                rightScalarEvaluations.add(compiler.compile(childRight));
            }

            // false marks this as NOT IN. InCompile builds the same InListOrNot with true.
            return new InListOrNot(compiler.compile(childLeft), rightScalarEvaluations, false);
        }
    }

    /**
     * Mirrors the NOT IN handler, including compiling the right side before the left.
     */
    private static class InCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            List<ScalarEvaluation> rightScalarEvaluations = new ArrayList<>();

            if (childRight instanceof RexNodeList) {
                for (RexNode rexNode : (RexNodeList) childRight) {
                    rightScalarEvaluations.add(compiler.compile(rexNode));
                }
            } else {
                rightScalarEvaluations.add(compiler.compile(childRight));
            }

            // true marks membership. For x IN (1, 2), this becomes InListOrNot(compile(x), [1, 2],
            // true).
            return new InListOrNot(compiler.compile(childLeft), rightScalarEvaluations, true);
        }
    }

    /**
     * Passes false to IsNullOrNot to express IS NOT NULL. Only operand 0 is read.
     */
    private static class IsNotNullCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft = call.getOperand(0);

            if (childLeft == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new IsNullOrNot(compiler.compile(childLeft), false);
        }
    }

    /**
     * Passes true to IsNullOrNot to express IS NULL, the flag the IS NOT NULL handler inverts.
     */
    private static class IsNullCompile implements ScalarProduce{
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft = call.getOperand(0);

            if (childLeft == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new IsNullOrNot(compiler.compile(childLeft), true);
        }
    }

    /**
     * Two-operand comparison producing GTE. Operand order is kept, so a >= b becomes GTE(a, b).
     */
    private static class GreaterThanOrEqualsCompile implements ScalarProduce{
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new GTE(compiler.compile(childLeft), compiler.compile(childRight));
        }
    }

    /**
     * Two-operand comparison producing GT, with left and right kept in source order.
     */
    private static class GreaterThanCompile implements ScalarProduce{
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new GT(compiler.compile(childLeft), compiler.compile(childRight));
        }
    }

    /**
     * Two-operand comparison producing LTE, with left and right kept in source order.
     */
    private static class LessThanOrEqualsCompile implements ScalarProduce{
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new LTE(compiler.compile(childLeft), compiler.compile(childRight));
        }
    }

    /**
     * Two-operand comparison producing LT, with left and right kept in source order.
     */
    private static class LessThanCompile implements ScalarProduce{
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new LT(compiler.compile(childLeft), compiler.compile(childRight));
        }
    }

    /**
     * Two-operand comparison producing NotEquals. Both operands are null-checked before compiling.
     */
    private static class NotEqualsCompile implements ScalarProduce{
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new NotEquals(compiler.compile(childLeft), compiler.compile(childRight));
        }
    }

    /**
     * Two-operand comparison producing Equals. Both operands are null-checked before compiling.
     */
    private static class EqualsCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new Equals(compiler.compile(childLeft), compiler.compile(childRight));
        }
    }

    /**
     * Single-operand logical negation. Only operand 0 is read and null-checked.
     */
    private static class NotCompile implements ScalarProduce{
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft = call.getOperand(0);

            if (childLeft == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new Not(compiler.compile(childLeft));
        }
    }

    /**
     * Operator form of OR. Only operands 0 and 1 are read, so a call with more operands keeps just
     * the first two.
     */
    private static class OrCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new OR(compiler.compile(childLeft), compiler.compile(childRight));
        }
    }

    /**
     * Operator form of AND. Only operands 0 and 1 are read, so a call with more operands keeps
     * just the first two.
     */
    private static class AndCompile implements ScalarProduce {
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new And(compiler.compile(childLeft), compiler.compile(childRight));
        }
    }

    /**
     * Operator form of modulo, identical in effect to FuncModCompile.
     */
    private static class ModCompile implements ScalarProduce{
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new Mod(compiler.compile(childLeft), compiler.compile(childRight));
        }
    }

    /**
     * Two-operand Divide, with the dividend as operand 0 and the divisor as operand 1.
     */
    private static class DivideCompile implements ScalarProduce{
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new Divide(compiler.compile(childLeft), compiler.compile(childRight));
        }
    }

    /**
     * Two-operand Multiply, with operand 0 compiled before operand 1.
     */
    private static class MultiplyCompile implements ScalarProduce{
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new Multiply(compiler.compile(childLeft), compiler.compile(childRight));
        }
    }

    /**
     * Two-operand Subtract. The order matters: a - b becomes Subtract(a, b).
     */
    private static class SubtractCompile implements ScalarProduce{
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new Subtract(compiler.compile(childLeft), compiler.compile(childRight));
        }
    }

    /**
     * Two-operand Add. The PLUS kind is routed here.
     */
    private static class AddCompile implements ScalarProduce{
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexNode childLeft  = call.getOperand(0);
            RexNode childRight = call.getOperand(1);

            if (childLeft == null || childRight == null) {
                throw Exceptions.of(UnsupportedCompilerNull);
            }

            return new Add(compiler.compile(childLeft), compiler.compile(childRight));
        }
    }

    /**
     * Operand 0 is a literal holding the sign and operand 1 is the value. Unlike the other
     * handlers, neither is null-checked, so a null value operand compiles to a typeless Null.
     */
    private static class UnaryCompile implements ScalarProduce{
        @Override
        public ScalarEvaluation produce(RexCall call, ScalarEvaluationCompiler compiler) {
            RexLiteral polarity = call.getOperand(0).cast(RexLiteral.class);
            RexNode    value    = call.getOperand(1);

            // The literal's value is cast to String, which throws ClassCastException for any other
            // type. The string is passed on without being checked against a set of signs.
            return new Unary((String) polarity.getValue(), compiler.compile(value));
        }
    }
}
