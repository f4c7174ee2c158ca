/*
 * Turns an ANTLR parse tree for SQL statements into the engine's SqlNode tree by visiting each
 * grammar rule context and returning one node for it. Queries become SqlSelect nodes, which are
 * wrapped in SqlOrderBy when ORDER BY or LIMIT is present; expressions become SqlBasicCall,
 * SqlIdentifier and SqlLiteral nodes; SHOW, USE and SET statements map to their own node types.
 * Predicate visitors (comparison, IN, LIKE, IS NULL) return a SqlNodeList holding an operator call
 * with no operands plus the right-hand side, and visitPredicated rebuilds that into the final call
 * with the left operand in front. The one mutable state is the dynamic-parameter counter, so `?`
 * markers are numbered in the order their contexts are visited.
 */
package kd.bos.flydb.core.sql.parser;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.operator.SqlOperators;
import kd.bos.flydb.core.sql.operator.SqlSetOperator;
import kd.bos.flydb.core.sql.operator.SqlUnaryOperator;
import kd.bos.flydb.core.sql.parser.antlr4.SqlBaseVisitor;
import kd.bos.flydb.core.sql.parser.antlr4.SqlParser;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCaseWhenType;
import kd.bos.flydb.core.sql.tree.SqlConditionType;
import kd.bos.flydb.core.sql.tree.SqlDynamicParam;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlJoin;
import kd.bos.flydb.core.sql.tree.SqlJoinType;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlNumericLiteral;
import kd.bos.flydb.core.sql.tree.SqlOrderBy;
import kd.bos.flydb.core.sql.tree.SqlParserPosition;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.tree.SqlSetVariable;
import kd.bos.flydb.core.sql.tree.SqlShow;
import kd.bos.flydb.core.sql.tree.SqlShowVariables;
import kd.bos.flydb.core.sql.tree.SqlUse;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.util.KSqlTimeLiteralHandler;
import kd.bos.flydb.core.sql.util.Pair;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * <p>
 * 将 ANTLR 生成的语法树转换为 SqlNode 语法树。
 */
public class ASTBuilder extends SqlBaseVisitor<SqlNode> {

    /**
     * Next index for a `?` marker. getAndIncrement hands out 0, 1, 2, … in visit order, and
     * nothing shown resets it, so each new builder instance starts again at 0.
     */
    private final AtomicInteger parameterIndex = new AtomicInteger(0);

    /**
     * Clause helpers run in text order (select list, FROM, WHERE, GROUP BY, HAVING), so `?`
     * markers get indexes that follow their position in the SQL. The trailing nulls are the parts
     * that visitQueryNoWith supplies separately through SqlOrderBy.
     */
    @Override
    public SqlNode visitQuerySpecification(SqlParser.QuerySpecificationContext ctx) {

        SqlNodeList quantifier = null;
        SqlNodeList selectItems = handleSelectItem(ctx);
        SqlNode  from_item = handleFrom(ctx);
        SqlNode condition_item = handleCondition(ctx);
        SqlNodeList group_item = handleGroupBy(ctx);
        SqlNode having_item = handleHaving(ctx);


        return new SqlSelect(getPos(ctx), quantifier, selectItems, from_item, condition_item, group_item, having_item, null, null, null, null, null);
    }

    /**
     * The list position is taken from the first select item, so this assumes the grammar always
     * yields at least one item; an empty list would make get(0) throw.
     */
    private SqlNodeList handleSelectItem(SqlParser.QuerySpecificationContext ctx) {
        SqlNodeList selects = new SqlNodeList(getPos(ctx.selectItem().get(0)));
        for (SqlParser.SelectItemContext selectItem : ctx.selectItem()) {
            selects.add(selectItem.accept(this));
        }
        return selects;
    }

    private SqlNode handleFrom(SqlParser.QuerySpecificationContext ctx) {
        // Two or more relations means a comma-separated FROM list. It is rejected as a cross join,
        // and the error position points at the second relation.
        if (ctx.relation().size() > 1) {
            throw Exceptions.of(ErrorCode.UnsupportedFeature, getPos(ctx.relation(1)), "cross join");
        }
        if (ctx.relation().size() == 1) {
            return ctx.relation().get(0).accept(this);
        }
        // A query without FROM yields a null from-node in the SqlSelect.
        return null;
    }


    private SqlNode handleCondition(SqlParser.QuerySpecificationContext ctx) {
        // `where` is the labelled WHERE expression; it is null when the clause is absent.
        if (ctx.where == null) {
            return null;
        }
        return ctx.where.accept(this);
    }

    private SqlNodeList handleGroupBy(SqlParser.QuerySpecificationContext ctx) {
        if (ctx.groupBy() == null) {
            return null;
        }
        // The cast relies on visitGroupBy always returning a SqlNodeList.
        return (SqlNodeList) ctx.groupBy().accept(this);
    }

    private SqlNode handleHaving(SqlParser.QuerySpecificationContext ctx) {
        if (ctx.having == null) {
            return null;
        }
        return ctx.having.accept(this);
    }


    @Override
    public SqlNode visitSingleStatement(SqlParser.SingleStatementContext ctx) {
        return ctx.statement().accept(this);
    }

    @Override
    public SqlNode visitQueryNoWith(SqlParser.QueryNoWithContext ctx) {

        // The query body is visited before the sort items, so parameters in the body receive lower
        // indexes than any in ORDER BY.
        SqlNode query = ctx.queryTerm().accept(this);
        SqlNodeList orderBy = null;
        SqlNode offset = null;
        SqlNode limit = null;

        // Each sort item is either a bare expression or an ASCENDING/DESCENDING call from
        // visitSortItem. The list is positioned at the first sort item.
        if (ctx.sortItem() != null && ctx.sortItem().size() > 0) {
            List<SqlNode> orderList = new ArrayList<>(ctx.sortItem().size());
            for (SqlParser.SortItemContext sortItemContext : ctx.sortItem()) {
                orderList.add(sortItemContext.accept(this));
            }
            orderBy = new SqlNodeList(getPos(ctx.sortItem(0)), orderList);
        }
        // One integer after LIMIT is the row limit. With two integers the first is the offset and
        // the second the limit: `LIMIT 10, 20` gives offset 10 and limit 20. Integer.valueOf
        // throws NumberFormatException for text outside the int range.
        if (ctx.LIMIT() != null) {
            List<TerminalNode> integerValues = ctx.INTEGER_VALUE();
            if (integerValues.size() == 1) {
                limit = new SqlNumericLiteral(getPos(ctx.INTEGER_VALUE(0).getSymbol()), Integer.valueOf(ctx.INTEGER_VALUE(0).getText()));
            } else {
                offset = new SqlNumericLiteral(getPos(ctx.INTEGER_VALUE(0).getSymbol()), Integer.valueOf(ctx.INTEGER_VALUE(0).getText()));
                limit = new SqlNumericLiteral(getPos(ctx.INTEGER_VALUE(1).getSymbol()), Integer.valueOf(ctx.INTEGER_VALUE(1).getText()));
            }
        }

        // A query with no ORDER BY, offset or limit is returned bare, so plain queries are never
        // wrapped in SqlOrderBy.
        if (orderBy == null && offset == null && limit == null) {
            return query;
        }

        return new SqlOrderBy(getPos(ctx), query, orderBy, offset, limit);
    }

    @Override
    public SqlNode visitSortItem(SqlParser.SortItemContext ctx) {
        SqlNode sort = ctx.expression().accept(this);
        // With no ASC or DESC keyword the expression is returned unwrapped. An explicit ASC
        // becomes an ASCENDING call, and DESC becomes DESCENDING.
        if (ctx.ordering == null) {
            return sort;
        }
        SqlKind sqlKind = SqlKind.ASCENDING;
        if (ctx.DESC() != null) {
            sqlKind = SqlKind.DESCENDING;
        }
        return new SqlBasicCall(getPos(ctx), sqlKind, SqlOperators.of(sqlKind), sort);
    }

    @Override
    public SqlNode visitSelectSingle(SqlParser.SelectSingleContext ctx) {
        // With an alias the result is an AS call with operands [expression, alias]; without one,
        // the expression itself is the select item.
        SqlNode select = ctx.expression().accept(this);
        SqlNode alias = null;
        if (ctx.identifier() != null) {
            alias = ctx.identifier().accept(this);
        }
        if (alias == null) {
            return select;
        }
        return new SqlBasicCall(getPos(ctx), SqlKind.AS, SqlOperators.of(SqlKind.AS), Lists.newArrayList(select, alias));
    }

    /**
     * Flattens an identifier, or a nested SqlNodeList of identifiers, into plain name parts in
     * left-to-right order. Any other node kind, including null, adds nothing.
     */
    private void handleNameParts(List<String> names, SqlNode node) {
        if (node instanceof SqlIdentifier) {
            names.addAll(((SqlIdentifier) node).getNames());
        } else if (node instanceof SqlNodeList) {
            SqlNodeList list = (SqlNodeList) node;
            for (SqlNode sqlNode : list) {
                handleNameParts(names, sqlNode);
            }
        }
    }

    @Override
    public SqlNode visitDereference(SqlParser.DereferenceContext ctx) {
        // Every child, including separator tokens, is visited and fed through handleNameParts.
        // Only identifier results and lists of them contribute names, so `a.b` becomes one
        // SqlIdentifier [a, b].
        List<String> names = new ArrayList<>(ctx.children.size());
        for (ParseTree child : ctx.children) {
            SqlNode name = child.accept(this);
            handleNameParts(names, name);
        }
        return new SqlIdentifier(getPos(ctx), names);
    }

    /**
     * Null child results are dropped. A single remaining node is returned as is; several are
     * returned as a SqlNodeList, which visitDereference later flattens through handleNameParts.
     */
    @Override
    public SqlNode visitColumnReference(SqlParser.ColumnReferenceContext ctx) {
        List<SqlNode> childNodeList = new ArrayList<>();
        for (ParseTree child : ctx.children) {
            SqlNode name = child.accept(this);
            if (name != null) {
                childNodeList.add(name);
            }
        }

        if (childNodeList.size() == 1) {
            return childNodeList.get(0);
        }

        SqlNodeList sqlNodeList = new SqlNodeList(getPos(ctx));
        sqlNodeList.addAll(childNodeList);
        return sqlNodeList;
    }

    @Override
    public SqlNode visitParenthesizedExpression(SqlParser.ParenthesizedExpressionContext ctx) {
        // Parentheses add no node; the inner expression is returned directly.
        return visit(ctx.expression());
    }

    @Override
    public SqlNode visitParameter(SqlParser.ParameterContext ctx) {
        // Each `?` consumes the next counter value, so for `a = ? AND b = ?` the first marker gets
        // 0 and the second gets 1.
        return new SqlDynamicParam(getPos(ctx), parameterIndex.getAndIncrement());
    }


    @Override
    public SqlNode visitNullLiteral(SqlParser.NullLiteralContext ctx) {
        // SQL NULL is a literal with a null value and the dedicated null type.
        return new SqlLiteral(getPos(ctx), null, DataTypeFactory.instance.buildNullType());
    }

    @Override
    public SqlNode visitSelectAll(SqlParser.SelectAllContext ctx) {
        // `t.*` yields names [t, *] and a bare `*` yields [*]; the star travels as an ordinary
        // name part.
        List<String> names = new ArrayList<>();
        if (ctx.qualifiedName() != null) {
            names.addAll(qualifiedNames(ctx.qualifiedName()));
        }
        if (ctx.ASTERISK() != null) {
            names.add("*");
        }
        return new SqlIdentifier(getPos(ctx), names);
    }

    @Override
    public SqlNode visitUnquotedIdentifier(SqlParser.UnquotedIdentifierContext ctx) {
        return new SqlIdentifier(getPos(ctx), Lists.newArrayList(ctx.getText()));
    }

    @Override
    public SqlNode visitQuotedIdentifier(SqlParser.QuotedIdentifierContext ctx) {
        // The text is kept as written, quotes included, unlike the back-quoted form below.
        return new SqlIdentifier(getPos(ctx), Lists.newArrayList(ctx.getText()));
    }

    @Override
    public SqlNode visitBackQuotedIdentifier(SqlParser.BackQuotedIdentifierContext ctx) {
        String text = ctx.getText();
        // Drops the first and last characters, the back quotes, so `` `name` `` becomes `name`.
        text = text.substring(1, text.length() - 1);
        return new SqlIdentifier(getPos(ctx), Lists.newArrayList(text));
    }

    @Override
    public SqlNode visitDigitIdentifier(SqlParser.DigitIdentifierContext ctx) {
        return new SqlIdentifier(getPos(ctx), Lists.newArrayList(ctx.getText()));
    }

    /**
     * The position is the line of the context's first token plus that token's start character
     * index in the input, as ANTLR reports them.
     */
    private SqlParserPosition getPos(ParserRuleContext parserRuleContext) {
        return new SqlParserPosition(
                parserRuleContext.getStart().getLine(),
                parserRuleContext.getStart().getStartIndex()
        );
    }

    private SqlParserPosition getPos(Token token) {
        return new SqlParserPosition(
                token.getLine(),
                token.getStartIndex()
        );
    }

    @Override
    public SqlNode visitFunctionCall(SqlParser.FunctionCallContext ctx) {
        // Only the first name part becomes the function name. The operator is left unresolved for
        // a later stage to bind.
        SqlIdentifier nameNode = (SqlIdentifier) ctx.qualifiedName().accept(this);

        // The `f(*)` form, such as COUNT(*), gets a single star identifier as its only operand,
        // positioned at the asterisk.
        if (ctx.ASTERISK() != null) {
            SqlOperator operator = SqlOperators.unresolvedFunc(nameNode.getNames().get(0));
            return new SqlBasicCall(getPos(ctx), SqlKind.UNRESOLVED_FUNCTION, operator, SqlIdentifier.createStar(getPos(ctx.ASTERISK().getSymbol())));
        }

        SqlOperator operator = SqlOperators.unresolvedFunc(nameNode.getNames().get(0));
        // Arguments are visited in order, so operand i corresponds to the i-th argument and `?`
        // markers in arguments are numbered left to right.
        if (ctx.expression() != null) {
            List<SqlNode> paramsNode = new ArrayList<>(ctx.expression().size());
            for (SqlParser.ExpressionContext expressionContext : ctx.expression()) {
                paramsNode.add(expressionContext.accept(this));
            }

            return new SqlBasicCall(getPos(ctx), SqlKind.UNRESOLVED_FUNCTION, operator, paramsNode);
        }

        // A call written with no arguments gets an empty operand list.
        return new SqlBasicCall(getPos(ctx), SqlKind.UNRESOLVED_FUNCTION, operator, Collections.emptyList());
    }

    /**
     * A simple CASE builds a call with five operands: the SimpleCase symbol, the tested value, the
     * WHEN list, the THEN list and the ELSE node. Consumers tell it apart from the searched form
     * by the first operand.
     */
    @Override
    public SqlNode visitSimpleCase(SqlParser.SimpleCaseContext ctx) {
        SqlNode caseType = SqlCaseWhenType.SimpleCase.symbol(getPos(ctx));
        SqlNode valueNode = null;
        SqlNode elseNode = null;

        SqlParser.ValueExpressionContext valueExpressionContext = ctx.valueExpression();
        List<SqlParser.WhenClauseContext> whenClauseContexts = ctx.whenClause();
        if (valueExpressionContext != null) {
            valueNode = valueExpressionContext.accept(this);
        }

        // The WHEN and THEN lists are filled in pairs, so index i in each list belongs to the same
        // clause. The list positions come from the first clause, which the grammar requires.
        List<SqlNode> whenList = new ArrayList<>(whenClauseContexts.size());
        List<SqlNode> thenList = new ArrayList<>(whenClauseContexts.size());
        for (SqlParser.WhenClauseContext whenClauseContext : whenClauseContexts) {
            whenList.add(whenClauseContext.condition.accept(this));
            thenList.add(whenClauseContext.result.accept(this));

        }
        SqlNodeList whenNodeList = new SqlNodeList(getPos(whenClauseContexts.get(0).condition), whenList);
        SqlNodeList thenNodeList = new SqlNodeList(getPos(whenClauseContexts.get(0).result), thenList);
        if (ctx.elseExpression != null) {
            elseNode = ctx.elseExpression.accept(this);
        } else {
            /**
             * case when then 时，可以没有 else子句。
             * 若 else 丢失，则表达式的默认运算结果是 null。
             * 所以当 else没填写时，我们注入一个为null的字面量，用于统一逻辑。
             */
            elseNode = new SqlLiteral(getPos(ctx), null, DataTypeFactory.instance.buildNullType());
        }

        return new SqlBasicCall(getPos(ctx), SqlKind.CASE, SqlOperators.of(SqlKind.CASE), caseType, valueNode, whenNodeList, thenNodeList, elseNode);
    }

    /**
     * A searched CASE has four operands (SearchedCase symbol, WHEN list, THEN list, ELSE node)
     * because it has no tested value.
     */
    @Override
    public SqlNode visitSearchedCase(SqlParser.SearchedCaseContext ctx) {
        SqlNode caseType = SqlCaseWhenType.SearchedCase.symbol(getPos(ctx));
        SqlNode elseNode = null;

        List<SqlParser.WhenClauseContext> whenClauseContexts = ctx.whenClause();
        List<SqlNode> whenList = new ArrayList<>(whenClauseContexts.size());
        List<SqlNode> thenList = new ArrayList<>(whenClauseContexts.size());

        // Condition and result are visited together per clause, keeping the two lists parallel and
        // the parameter numbering in text order.
        for (SqlParser.WhenClauseContext whenClauseContext : whenClauseContexts) {
            whenList.add(whenClauseContext.condition.accept(this));
            thenList.add(whenClauseContext.result.accept(this));

        }

        SqlNodeList whenNodeList = new SqlNodeList(getPos(whenClauseContexts.get(0).condition), whenList);
        SqlNodeList thenNodeList = new SqlNodeList(getPos(whenClauseContexts.get(0).result), thenList);

        if (ctx.elseExpression != null) {
            elseNode = ctx.elseExpression.accept(this);
        } else {
            /**
             * case when then 时，可以没有 else子句。
             * 若 else 丢失，则表达式的默认运算结果是 null。
             * 所以当 else没填写时，我们注入一个为null的字面量，用于统一逻辑。
             */
            elseNode = new SqlLiteral(getPos(ctx), null, DataTypeFactory.instance.buildNullType());
        }


        return new SqlBasicCall(getPos(ctx), SqlKind.CASE, SqlOperators.of(SqlKind.CASE), caseType, whenNodeList, thenNodeList, elseNode);

    }

    @Override
    public SqlNode visitDecimalLiteral(SqlParser.DecimalLiteralContext ctx) {
        // The decimal text is kept exactly by constructing the BigDecimal from the string.
        return new SqlNumericLiteral(getPos(ctx), new BigDecimal(ctx.DECIMAL_VALUE().getText()));
    }

    @Override
    public SqlNode visitDoubleLiteral(SqlParser.DoubleLiteralContext ctx) {
        String numeric = ctx.DOUBLE_VALUE().getText();
        // The text is parsed as a double and then converted with BigDecimal.valueOf, which goes
        // through Double.toString. For example, `1E2` becomes 100.0.
        return new SqlNumericLiteral(getPos(ctx), BigDecimal.valueOf(Double.parseDouble(numeric)));
    }

    @Override
    public SqlNode visitIntegerLiteral(SqlParser.IntegerLiteralContext ctx) {
        String numeric = ctx.INTEGER_VALUE().getText();
        // Values that fit in an int become Integer, and larger ones stay Long. For example, 42
        // gives Integer 42 and 3000000000 gives Long. Text beyond the long range makes parseLong
        // throw NumberFormatException.
        Long value = Long.parseLong(numeric);
        if (value <= Integer.MAX_VALUE && value >= Integer.MIN_VALUE) {
            return new SqlNumericLiteral(getPos(ctx), Integer.valueOf(value.intValue()));
        }
        return new SqlNumericLiteral(getPos(ctx), Long.valueOf(value));
    }

    @Override
    public SqlNode visitBigIntLiteral(SqlParser.BigIntLiteralContext ctx) {
        String numeric = ctx.BIGINT_VALUE().getText();
        // The last character of the token, its type suffix, is cut off before parsing, and the
        // value is always stored as a long.
        long value = Long.parseLong(numeric.substring(0, numeric.length() - 1));
        return new SqlNumericLiteral(getPos(ctx), value);
    }

    /**
     * 日期字面量：IDENTIFIER STRING
     * <p>
     * 由 KSqlTimeLiteralHandler 解析出类型与值。
     */
    @Override
    public SqlNode visitKsqlTimeLiteral(SqlParser.KsqlTimeLiteralContext ctx) {
        // The leading identifier selects the temporal kind. The STRING token text is passed with
        // its quotes, and KSqlTimeLiteralHandler returns both the data type and the parsed value.
        String flag = ctx.IDENTIFIER().getText();
        String quotedText = ctx.STRING().getText();

        Pair<DataType, Temporal> pair = KSqlTimeLiteralHandler.pair(flag, quotedText);

        return new SqlLiteral(getPos(ctx), pair.getValue(), pair.getType());
    }

    @Override
    public SqlNode visitTypeConstructor(SqlParser.TypeConstructorContext ctx) {
        // The type name is upper-cased with Locale.ENGLISH so the match does not depend on the
        // default locale. Only TIME, DATE and DATETIME are accepted, and any other type name
        // throws UnsupportedOperationException.
        SqlIdentifier type = (SqlIdentifier) ctx.identifier().accept(this);

        SqlParserPosition pos = getPos(ctx);
        // The raw text of the string rule is passed on, the same way visitKsqlTimeLiteral passes
        // the STRING token.
        String string = ctx.string().getText();
        switch (type.getNames().get(0).toUpperCase(Locale.ENGLISH)) {
            case "TIME":
            case "DATE":
            case "DATETIME": {
                Pair<DataType, Temporal> pair = KSqlTimeLiteralHandler.pair(type.getNames().get(0).toUpperCase(Locale.ENGLISH), string);
                return new SqlLiteral(pos, pair.getValue(), pair.getType());
            }
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public SqlNode visitSpecialDateTimeFunction(SqlParser.SpecialDateTimeFunctionContext ctx) {
        // Any explicit precision argument is rejected before the function kind is examined.
        if (ctx.precision != null) {
            throw new UnsupportedOperationException(ctx.name.getText());
        }

        // 按词法记号类型区分
        switch (ctx.name.getType()) {
            // 当地日期，不带时间。
            case SqlParser.CURRENT_DATE:
                // The current date is read when the tree is built, using the system clock and
                // default zone. The query therefore carries a fixed literal instead of a call that
                // is evaluated later.
                return new SqlLiteral(getPos(ctx), LocalDate.now(), DataTypeFactory.instance.buildDate());
            // 当地日期时间
            case SqlParser.CURRENT_TIMESTAMP:
                // CURRENT_TIMESTAMP and LOCALTIMESTAMP both become the same datetime literal,
                // captured at build time.
                return new SqlLiteral(getPos(ctx), LocalDateTime.now(), DataTypeFactory.instance.buildDatetime());
            // 当地日期时间
            case SqlParser.LOCALTIMESTAMP:
                return new SqlLiteral(getPos(ctx), LocalDateTime.now(), DataTypeFactory.instance.buildDatetime());
            // 不支持
            case SqlParser.CURRENT_TIME:
            case SqlParser.LOCALTIME:
                throw new UnsupportedOperationException(ctx.name.getText());
        }
        throw new UnsupportedOperationException(ctx.name.getText());
    }

    @Override
    public SqlNode visitBasicStringLiteral(SqlParser.BasicStringLiteralContext ctx) {
        // Only the first and last characters (the quotes) are removed; the inner text is kept
        // verbatim with no escape processing.
        String text = ctx.getText();
        text = text.substring(1, text.length() - 1);
        return new SqlLiteral(getPos(ctx), text, DataTypeFactory.instance.buildString());
    }



    /**
     * 表达式： 算术一元运算
     */
    @Override
    public SqlNode visitArithmeticUnary(SqlParser.ArithmeticUnaryContext ctx) {
        // Unary plus returns the operand unchanged. Unary minus becomes a UNARY call whose first
        // operand is the literal "-" and whose second is the value.
        SqlNode value = ctx.valueExpression().accept(this);
        if (ctx.PLUS() != null) {
            return value;
        }
        SqlLiteral literal = new SqlLiteral(getPos(ctx), "-");
        return new SqlBasicCall(getPos(ctx), SqlKind.UNARY, SqlUnaryOperator.operator, literal, value);
    }

    /**
     * 表达式： 算数二元运算
     */
    @Override
    public SqlNode visitArithmeticBinary(SqlParser.ArithmeticBinaryContext ctx) {

        // The operator kind is chosen from whichever operator token is present; `%` maps to MOD
        // and `*` to TIMES.
        SqlKind sqlKind = null;

        if (ctx.PLUS() != null) {
            sqlKind = SqlKind.PLUS;
        } else if (ctx.MINUS() != null) {
            sqlKind = SqlKind.MINUS;
        } else if (ctx.ASTERISK() != null) {
            sqlKind = SqlKind.TIMES;
        } else if (ctx.PERCENT() != null) {
            sqlKind = SqlKind.MOD;
        } else if (ctx.SLASH() != null) {
            sqlKind = SqlKind.DIVIDE;
        }

        // Operands are visited left then right, so `a - b` has operand list [a, b].
        List<SqlNode> operandList = new ArrayList<>(ctx.valueExpression().size());
        for (SqlParser.ValueExpressionContext operand : ctx.valueExpression()) {
            operandList.add(operand.accept(this));
        }

        return new SqlBasicCall(getPos(ctx), sqlKind, SqlOperators.of(sqlKind), operandList);
    }






    /**
     * 布尔表达式： 逻辑二元运算。 AND | OR
     */
    @Override
    public SqlNode visitLogicalBinary(SqlParser.LogicalBinaryContext ctx) {
        // Any context with neither AND nor OR is rejected.
        SqlKind sqlKind;
        if (ctx.AND() != null) {
            sqlKind = SqlKind.AND;
        } else if (ctx.OR() != null) {
            sqlKind = SqlKind.OR;
        } else {
            throw new UnsupportedOperationException();
        }

        // Both sides are visited left to right, so `x AND y` becomes an AND call with operands [x,
        // y].
        List<SqlNode> operandList = new ArrayList<>(2);
        for (SqlParser.BooleanExpressionContext booleanExpressionContext : ctx.booleanExpression()) {
            operandList.add(booleanExpressionContext.accept(this));
        }

        return new SqlBasicCall(getPos(ctx), sqlKind, SqlOperators.of(sqlKind), operandList);
    }


    /**
     * 关系: FROM子句
     */
    @Override
    public SqlNode visitTableName(SqlParser.TableNameContext ctx) {
        // A table name such as demo.bd_material becomes one identifier with all parts.
        return new SqlIdentifier(getPos(ctx), qualifiedNames(ctx.qualifiedName()));
    }

    /**
     * Every part of a qualified name, e.g. [demo, bd_material] for demo.bd_material.
     */
    private List<String> qualifiedNames(SqlParser.QualifiedNameContext ctx) {
        // Each identifier is visited and its name parts appended in order; back-quoted parts
        // arrive already stripped of their quotes.
        List<String> names = new ArrayList<>(ctx.identifier().size());
        for (SqlParser.IdentifierContext identifierContext : ctx.identifier()) {
            SqlIdentifier node = (SqlIdentifier) identifierContext.accept(this);
            names.addAll(node.getNames());
        }
        return names;
    }

    /**
     * aliasedRelation
     * : relationPrimary (AS? identifier columnAliases?)? #aliasedRelation
     */
    @Override
    public SqlNode visitAliasedRelation(SqlParser.AliasedRelationContext ctx) {
        // The relation is visited before its alias. With an alias it becomes an AS call with
        // operands [relation, alias].
        SqlNode relation = ctx.relationPrimary().accept(this);
        if (ctx.identifier() != null) {
            SqlNode alias = ctx.identifier().accept(this);
            return new SqlBasicCall(getPos(ctx), SqlKind.AS, SqlOperators.of(SqlKind.AS), Lists.newArrayList(relation, alias));
        }
        if (ctx.columnAliases() != null) {
            throw new UnsupportedOperationException();
        }

        return relation;
    }

    /**
     * 连接关系；CROSS JOIN 不支持。
     */
    @Override
    public SqlNode visitJoinRelation(SqlParser.JoinRelationContext ctx) {

        SqlLiteral joinTypeNode = null;
        SqlLiteral conditionTypeNode = null;
        SqlNode joinCriteria = null;

        SqlConditionType conditionType = null;
        // NATURAL marks the condition type. An ON clause, checked later, replaces it with ON.
        if (ctx.NATURAL() != null) {
            conditionType = SqlConditionType.NATURAL;
        }

        // Only joins other than CROSS are built here. The right side comes from `right` when
        // present and from `rightRelation` otherwise.
        if (ctx.CROSS() == null && ctx.JOIN() != null) {
            // The relations are visited before the join condition, so each ? takes its index in
            // text order.
            SqlNode left = ctx.left.accept(this);
            SqlNode right = ctx.right == null ? ctx.rightRelation.accept(this) : ctx.right.accept(this);

            if (ctx.joinType() != null) {
                // The join type node stays null when no joinType rule is present.
                joinTypeNode = (SqlLiteral) ctx.joinType().accept(this);
            }
            if (ctx.joinCriteria() != null) {
                if (ctx.joinCriteria().ON() != null) {
                    conditionType = SqlConditionType.ON;
                }
                joinCriteria = ctx.joinCriteria().accept(this);
            }
            // The condition-type symbol is created only for NATURAL or ON; otherwise SqlJoin
            // receives null for it.
            if (conditionType != null) {
                conditionTypeNode = conditionType.symbol(getPos(ctx));
            }

            return new SqlJoin(getPos(ctx), left, joinTypeNode, conditionTypeNode, right, joinCriteria);
        }

        // A CROSS JOIN reaches this point and always ends in a SyntaxError positioned at the CROSS
        // token.
        joinTypeNode = SqlJoinType.CROSS.symbol(getPos(ctx));

        throw Exceptions.of(ErrorCode.SyntaxError, getPos(ctx.CROSS().getSymbol()), ctx.CROSS().getText());
    }

    /**
     * joinCriteria
     * : ON booleanExpression              #joinCriteria
     */
    @Override
    public SqlNode visitJoinCriteria(SqlParser.JoinCriteriaContext ctx) {
        return ctx.booleanExpression().accept(this);
    }

    /**
     * joinType
     * : INNER?
     * | LEFT OUTER?
     * | RIGHT OUTER?
     * | FULL OUTER?
     */

    @Override
    public SqlNode visitJoinType(SqlParser.JoinTypeContext ctx) {
        // INNER, LEFT, RIGHT and FULL are checked in that order, and each maps to the SqlJoinType
        // symbol of the same name. A context matching none of them raises AssertionError.
        if (ctx.INNER() != null) {
            return SqlJoinType.INNER.symbol(getPos(ctx));
        }
        if (ctx.LEFT() != null) {
            return SqlJoinType.LEFT.symbol(getPos(ctx));
        }
        if (ctx.RIGHT() != null) {
            return SqlJoinType.RIGHT.symbol(getPos(ctx));
        }
        if (ctx.FULL() != null) {
            return SqlJoinType.FULL.symbol(getPos(ctx));
        }
        throw new AssertionError(ctx.getText());
    }

    /**
     * predicated
     * : valueExpression predicate?            # predicated
     */
    @Override
    public SqlNode visitPredicated(SqlParser.PredicatedContext ctx) {
        // A value with no predicate is returned as is. Otherwise the predicate visitor returns
        // [operator call, right side], which is merged with the left value here.
        SqlNode left = ctx.valueExpression.accept(this);
        if (ctx.predicate() == null) {
            return left;
        }

        SqlNode right = ctx.predicate().accept(this);
        // The do/while(false) serves as a breakable block: each break, and any operator kind not
        // handled below, falls through to the exception after the loop.
        do {
            if (!(right instanceof SqlNodeList)) {
                break;
            }
            SqlNodeList nodeList = (SqlNodeList) right;

            if (nodeList.isEmpty() || !(nodeList.get(0) instanceof SqlBasicCall)) {
                break;
            }

            SqlBasicCall call = (SqlBasicCall) nodeList.get(0);
            SqlKind callKind = call.getKind();
            // Comparison, IN and LIKE produce a binary call. For example, `a = 1` arrives from
            // visitComparison as [EQUALS call, 1] and becomes EQUALS(a, 1), keeping the
            // predicate's position and operator.
            if (callKind.isBelong(SqlKind.COMPARISON_KINDS)) {
                return new SqlBasicCall(call.getPosition(), callKind, call.getOperator(), left, nodeList.get(1));
            }

            if (callKind.isBelong(SqlKind.IN_KINDS)) {
                return new SqlBasicCall(call.getPosition(), callKind, call.getOperator(), left, nodeList.get(1));
            }

            if (call.isBelong(SqlKind.LIKE_KINDS)) {
                return new SqlBasicCall(call.getPosition(), callKind, call.getOperator(), left, nodeList.get(1));
            }

            // IS NULL and IS NOT NULL lists have only one element, so the rebuilt call takes the
            // left value as its sole operand.
            if (call.isBelong(SqlKind.IS_NULL_KINDS)) {
                return new SqlBasicCall(call.getPosition(), callKind, call.getOperator(), left);
            }
        } while (false);

        throw new UnsupportedOperationException("Unsupported Operation");
    }


    /**
     * predicate
     * : comparison                                            #comparison
     */
    @Override
    public SqlNode visitComparison(SqlParser.ComparisonContext ctx) {

        // The operator is visited before the right operand, and the pair is handed to
        // visitPredicated as a two-element list.
        SqlNode call = ctx.comparisonOperator().accept(this);
        SqlNode right = ctx.right.accept(this);

        return new SqlNodeList(getPos(ctx), Lists.newArrayList(call, right));
    }


    @Override
    public SqlNode visitComparisonOperator(SqlParser.ComparisonOperatorContext ctx) {
        SqlKind sqlKind;
        if(ctx.EQ() != null){
            sqlKind = SqlKind.EQUALS;
        } else if(ctx.NEQ() != null){
            sqlKind = SqlKind.NOT_EQUALS;
        } else if(ctx.LT() != null){
            sqlKind = SqlKind.LESS_THAN;
        }else if(ctx.LTE() != null){
            sqlKind = SqlKind.LESS_THAN_OR_EQUALS;
        } else if(ctx.GT() != null){
            sqlKind = SqlKind.GREATER_THAN;
        } else if(ctx.GTE() != null){
            sqlKind = SqlKind.GREATER_THAN_OR_EQUALS;
        }else{
            throw new UnsupportedOperationException();
        }

        // The call has no operands; it only carries the kind and operator until visitPredicated
        // supplies both operands.
        return new SqlBasicCall(getPos(ctx), sqlKind, SqlOperators.of(sqlKind), Collections.emptyList());
    }


    @Override
    public SqlNode visitBooleanValue(SqlParser.BooleanValueContext ctx) {

        // The literal keeps the text exactly as written, for example `TRUE` or `false`, with the
        // boolean type.
        return new SqlLiteral(getPos(ctx), ctx.getText(), DataTypeFactory.instance.buildBoolean());
    }


    /**
     * inList
     * : NOT? IN '(' expression (',' expression)* ')'          #inList
     */
    @Override
    public SqlNode visitInList(SqlParser.InListContext ctx) {
        // NOT IN switches the kind to NOT_IN. The values are collected into a nested list
        // positioned at the first value, so `x IN (1, 2)` becomes IN(x, [1, 2]).
        SqlKind sqlKind = SqlKind.IN;
        if (ctx.NOT() != null) {
            sqlKind = SqlKind.NOT_IN;
        }
        SqlBasicCall call = new SqlBasicCall(getPos(ctx), sqlKind, SqlOperators.of(sqlKind), Collections.emptyList());

        List<SqlNode> inList = new ArrayList<>(ctx.expression().size());

        for (SqlParser.ExpressionContext expressionContext : ctx.expression()) {
            inList.add(expressionContext.accept(this));
        }

        return new SqlNodeList(getPos(ctx), Lists.newArrayList(call, new SqlNodeList(getPos(ctx.expression(0)), inList)));
    }



    /**
     * inSubquery
     * : NOT? IN '(' query ')'                                 #inSubquery
     *
     */
    @Override
    public SqlNode visitInSubquery(SqlParser.InSubqueryContext ctx) {
        // The same [call, right side] shape as the list form is used, but the right side is the
        // visited subquery node.
        SqlKind sqlKind = SqlKind.IN;
        if (ctx.NOT() != null) {
            sqlKind = SqlKind.NOT_IN;
        }
        SqlBasicCall call = new SqlBasicCall(getPos(ctx), sqlKind, SqlOperators.of(sqlKind), Collections.emptyList());


        return new SqlNodeList(getPos(ctx), Lists.newArrayList(call, ctx.query().accept(this)));
    }


    @Override
    public SqlNode visitSubqueryRelation(SqlParser.SubqueryRelationContext ctx) {
        return ctx.query().accept(this);
    }


    /**
     * like
     * : NOT? pattern=valueExpression (ESCAPE escape=valueExpression)?  #like
     */
    @Override
    public SqlNode visitLike(SqlParser.LikeContext ctx) {
        SqlKind sqlKind = SqlKind.LIKE;
        if (ctx.NOT() != null) {
            sqlKind = SqlKind.NOT_LIKE;
        }
        // LIKE and NOT LIKE are supported, but any ESCAPE clause is rejected before the pattern is
        // visited.
        SqlBasicCall call = new SqlBasicCall(getPos(ctx), sqlKind, SqlOperators.of(sqlKind), Collections.emptyList());

        if (ctx.ESCAPE() != null) {
            throw new UnsupportedOperationException();
        }
        return new SqlNodeList(getPos(ctx), Lists.newArrayList(call, ctx.pattern.accept(this)));
    }


    /**
     * nullPredicate
     * : IS NOT? NULL                                          #nullPredicate
     */
    @Override
    public SqlNode visitNullPredicate(SqlParser.NullPredicateContext ctx) {

        // NOT turns IS_NULL into IS_NOT_NULL. The returned list holds only the call, which tells
        // visitPredicated to build a one-operand node.
        SqlKind sqlKind = SqlKind.IS_NULL;

        if (ctx.NOT() != null) {
            sqlKind = SqlKind.IS_NOT_NULL;
        }
        SqlBasicCall call = new SqlBasicCall(getPos(ctx), sqlKind, SqlOperators.of(sqlKind), Collections.emptyList());

        return new SqlNodeList(getPos(ctx), Lists.newArrayList(call));
    }


    /**
     * logicalNot
     * : NOT booleanExpression                                 #logicalNot
     */
    @Override
    public SqlNode visitLogicalNot(SqlParser.LogicalNotContext ctx) {
        SqlKind sqlKind = SqlKind.NOT;
        SqlNode operand = ctx.booleanExpression().accept(this);

        // NOT wraps its single visited operand.
        return new SqlBasicCall(getPos(ctx), sqlKind, SqlOperators.of(sqlKind), operand);
    }


    /** groupBy
     : groupingElement (',' groupingElement)*
     */
    @Override
    public SqlNode visitGroupBy(SqlParser.GroupByContext ctx) {
        // Each grouping element becomes one entry; handleGroupBy casts this result to SqlNodeList.
        List<SqlNode> groupList = new ArrayList<>(ctx.groupingElement().size());
        for (SqlParser.GroupingElementContext elementContext : ctx.groupingElement()) {
            groupList.add(elementContext.accept(this));
        }
        return new SqlNodeList(getPos(ctx), groupList);
    }


    /** groupingSet：仅支持单个表达式
     */
    @Override
    public SqlNode visitGroupingSet(SqlParser.GroupingSetContext ctx) {
        // Only a grouping set with a single expression is accepted, and that expression is
        // returned directly.
        if(ctx.expression().size() > 1){
            throw new UnsupportedOperationException();
        }
        return ctx.expression(0).accept(this);
    }

    /**
     * 类型转换：CAST(expression AS type)，类型以字符串字面量传递
     */
    @Override
    public SqlNode visitCast(SqlParser.CastContext ctx) {
        // The target type is visited as an identifier and must be a single name. Its text is
        // passed as a string literal, so `CAST(x AS varchar)` becomes FUNC_CAST(x, 'varchar').
        SqlOperator operator = SqlOperators.of(SqlKind.FUNC_CAST);

        if(ctx.expression() == null){
            throw new UnsupportedOperationException();
        }
        if(ctx.type() == null){
            throw new UnsupportedOperationException();
        }
        SqlNode expression = ctx.expression().accept(this);
        SqlIdentifier type = (SqlIdentifier) ctx.type().accept(this);
        if (type.getNames().size() > 1) {
            throw new UnsupportedOperationException("unsupported cast type");
        }
        SqlLiteral typeLiteral = new SqlLiteral(type.getPosition(), type.getLast(), DataTypeFactory.instance.buildString());

        return new SqlBasicCall(getPos(ctx), SqlKind.FUNC_CAST, operator, Lists.newArrayList(expression, typeLiteral));
    }


    @Override
    public SqlNode visitShowDatabases(SqlParser.ShowDatabasesContext ctx) {
        // SHOW DATABASES and SHOW SESSIONS need only a kind and a position.
        return new SqlShow(getPos(ctx), SqlKind.SHOW_DATABASES);
    }


    @Override
    public SqlNode visitShowSessions(SqlParser.ShowSessionsContext ctx) {
        return new SqlShow(getPos(ctx), SqlKind.SHOW_SESSIONS);
    }


    @Override
    public SqlNode visitShowColumns(SqlParser.ShowColumnsContext ctx) {
        // The optional qualified name becomes the FROM identifier, and the optional WHERE
        // expression is visited after it; either may be null.
        SqlNode from = null;
        if (ctx.qualifiedName() != null) {
            from = new SqlIdentifier(getPos(ctx), qualifiedNames(ctx.qualifiedName()));
        }

        SqlNode where = ctx.where == null ? null : ctx.where.accept(this);
        return new SqlShow(getPos(ctx), SqlKind.SHOW_COLUMNS, from, where);
    }


    @Override
    public SqlNode visitShowTables(SqlParser.ShowTablesContext ctx) {
        // Same shape as SHOW COLUMNS: an optional source name and an optional filter.
        SqlNode from = null;
        if (ctx.qualifiedName() != null) {
            from = new SqlIdentifier(getPos(ctx), qualifiedNames(ctx.qualifiedName()));
        }

        SqlNode where = ctx.where == null ? null : ctx.where.accept(this);

        return new SqlShow(getPos(ctx), SqlKind.SHOW_TABLES, from, where);
    }


    @Override
    public SqlNode visitShowVariables(SqlParser.ShowVariablesContext ctx) {
        // The GLOBAL keyword sets the scope flag, and the optional pattern is visited into a node
        // or left null.
        if (ctx.pattern == null) {
            return new SqlShowVariables(getPos(ctx), ctx.GLOBAL() != null, null);
        } else {
            return new SqlShowVariables(getPos(ctx), ctx.GLOBAL() != null, ctx.pattern.accept(this));
        }
    }


    @Override
    public SqlNode visitShowSchemas(SqlParser.ShowSchemasContext ctx) {
        // SHOW SCHEMAS takes no source name, only an optional WHERE filter.
        SqlNode where = ctx.where == null ? null : ctx.where.accept(this);

        return new SqlShow(getPos(ctx), SqlKind.SHOW_SCHEMAS, null, where);
    }



    @Override
    public SqlNode visitUse(SqlParser.UseContext ctx) {
        // Identifier parts are flattened in order, so `USE a.b` yields names [a, b].
        List<String> names = new ArrayList<>(ctx.identifier().size());
        for (SqlParser.IdentifierContext identifierContext : ctx.identifier()) {
            SqlIdentifier node = (SqlIdentifier) identifierContext.accept(this);
            names.addAll(node.getNames());
        }

        return new SqlUse(getPos(ctx), SqlKind.USE, names);
    }


    @Override
    public SqlNode visitSetSessionVariable(SqlParser.SetSessionVariableContext ctx) {

        // The key is visited before the value, so any `?` in the key is numbered first.
        return new SqlSetVariable(getPos(ctx), ctx.key.accept(this), ctx.value.accept(this));
    }


    @Override
    public SqlNode visitSetOperation(SqlParser.SetOperationContext ctx) {
        // 仅支持 UNION
        switch (ctx.operator.getType()) {
            // Every other set operator falls through to the exception below.
            case SqlParser.UNION:
                SqlKind sqlKind = SqlKind.UNION;
                SqlParser.SetQuantifierContext quantifier = ctx.setQuantifier();
                boolean isAll = quantifier != null && quantifier.ALL() != null;
                boolean isDistinct = quantifier != null && quantifier.DISTINCT() != null;
                SqlNode left = ctx.left.accept(this);
                SqlNode right = ctx.right.accept(this);
                String quantifierName = "";
                if (isAll) {
                    quantifierName = " ALL";
                }
                if (isDistinct) {
                    quantifierName = " DISTINCT";
                }
                SqlSetOperator sqlSetOperator = new SqlSetOperator(sqlKind.getName() + quantifierName, sqlKind, isAll);

                return new SqlBasicCall(getPos(ctx), sqlKind, sqlSetOperator, left, right);
        }
        // INTERSECT, EXCEPT and any other set operator reach this exception.
        throw new UnsupportedOperationException();
    }


    @Override
    public SqlNode visitSubquery(SqlParser.SubqueryContext ctx) {
        // A parenthesised query adds no node of its own; the inner query is returned.
        return ctx.queryNoWith().accept(this);
    }

    @Override
    public SqlNode visitSubqueryExpression(SqlParser.SubqueryExpressionContext ctx) {
        // A subquery used as an expression is represented directly by its query node.
        return ctx.query().accept(this);
    }

}
