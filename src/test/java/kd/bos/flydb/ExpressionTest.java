/*
 * Runs expressions with no FROM, and checks how the validator types and coerces operands, through
 * the session of FlyDbTestCase. Accepted statements are compared as text from rows(), with "|"
 * between columns and newlines between rows. Refusals go through refused(), which expects a
 * CoreException carrying one ErrorCode. A few cases build scalar nodes or DataType objects
 * directly, to check evaluation or hashing without SQL. Statements with a FROM read the example
 * model's bd_material and pur_order tables.
 */
package kd.bos.flydb;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.core.interpreter.scalar.InputRef;
import kd.bos.flydb.core.interpreter.scalar.Literal;
import kd.bos.flydb.core.interpreter.scalar.ToChar;
import kd.bos.flydb.core.schema.cosmic.CosmicDataTypes;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Expressions without FROM, and the type checks and coercions of the validator. */
public class ExpressionTest extends FlyDbTestCase {

    @Test
    public void evaluatesExpressionsWithoutFrom() {
        // Two integer operands divide with truncation, so 7 / 2 gives 3. A decimal operand keeps
        // the fraction: 7.0 / 2 gives 3.5, and 1.5 * 2 stays decimal and prints as 3.0.
        assertEquals("7|-3|3|3.5|2|3.0", rows("select 1 + 2 * 3, -(1 + 2), 7 / 2, 7.0 / 2, 10 % 4, 1.5 * 2"));
        // NOT applies to 1 = 2 alone, so the third column is true AND true, which is true.
        assertEquals("true|false|true|false|true", rows("select 'a' < 'b', 1 <> 1, 2 >= 2 and not 1 = 2,"
                + " 1 = 2 or 2 > 3, date '2020-01-01' < date '2020-01-02'"));
        // A CASE with no matching WHEN and no ELSE yields null, which String.valueOf prints as the
        // text null.
        assertEquals("two|big|null", rows("select case 'x' when 'y' then 'one' when 'x' then 'two' else 'many' end,"
                + " case when 2 > 1 then 'big' else 'small' end, case 1 when 2 then 'b' end"));
        // Each cast starts from a string or a number; cast(1 as string) and cast(7 as long) print
        // the same as their input.
        assertEquals("12|1|2020-01-01|1.5|7|true",
                rows("select cast('12' as int), cast(1 as string), cast('2020-01-01' as date), cast('1.5' as decimal),"
                        + " cast(7 as long), cast('true' as boolean)"));
        // IS NULL works on literals: null is null gives true and 1 is null gives false.
        assertEquals("true|true|false|true|false|true|true|false", rows("select 'abc' like 'a%', 'abc' like '%bc',"
                + " 'abc' like 'b%', 'abc' not like 'b%', 1 in (2, 3), 'a' not in ('b'), null is null, 1 is null"));
        // substr counts from 1, so substr('abcdef', 2, 3) starts at b and takes three characters,
        // giving bcd; ceil(1.2) is 2 and floor(1.8) is 1.
        assertEquals("abc|3|ab|AB|bcd|2|1|2|1", rows("select concat('a', 'b', 'c'), length('abc'), lower('AB'), upper('ab'),"
                + " substr('abcdef', 2, 3), abs(-2), mod(7, 3), ceil(1.2), floor(1.8)"));
        // Month and year steps clamp to the end of the month: a month after the 31st of January
        // gives the 29th of February in this leap year, and a year after the 29th of February
        // gives the 28th.
        assertEquals("2020-01-02|2020-01-09|2020-01-08|2020-01-08|2020-02-29|2020-02-01|2021-02-28|2019-01-01",
                rows("select date_add(date '2020-01-01', 1), date_sub(date '2020-01-10', 1), add_weeks(date '2020-01-01', 1),"
                        + " sub_weeks(date '2020-01-15', 1), add_months(date '2020-01-31', 1), sub_months(date '2020-03-01', 1),"
                        + " add_years(date '2020-02-29', 1), sub_years(date '2020-01-01', 1)"));
        // to_char takes a pattern in the style of java.time formatting. A datetime prints with its
        // .0 fraction, and to_time is cast to string before it is read back.
        assertEquals("2020/01/02|2020-01-02|2020-01-02 03:04:05.0|1.25|10:11:12",
                rows("select to_char(date '2020-01-02', 'yyyy/MM/dd'), to_date('2020-01-02'),"
                        + " to_datetime('2020-01-02 03:04:05'), to_decimal('1.25'), cast(to_time('10:11:12') as string)"));
        // The escape forms {d ...} and {ts ...} and the datetime keyword yield the same values as
        // to_date and to_datetime.
        assertEquals("2020-01-02|2020-01-02 03:04:05.0|2020-01-02 03:04:05.0",
                rows("select {d '2020-01-02'}, {ts '2020-01-02 03:04:05'}, datetime '2020-01-02 03:04:05'"));
        // current_user() and current_schema() come from the session opened in openSession.
        assertEquals("FlyDB-V1.0.Beta|demo_user|demo", rows("select version(), current_user(), current_schema()"));
        // the session reaches calls inside CASE, UPPER, LOWER and SUBSTR; `and` is the function, not ABS
        assertEquals("demo_user|y|DEMO_USER|demo|demo|false", rows("select case when 1 = 1 then current_user() end,"
                + " case current_user() when 'demo_user' then 'y' end, upper(current_user()), lower(current_schema()),"
                + " substr(current_user(), 1, 4), `and`(1 = 1, 1 = 2)"));
        // Evaluates a ToChar node directly: InputRef(0, ...) reads slot 0 of the array given to
        // eval, and the Literal supplies the pattern.
        DataTypeFactory types = DataTypeFactory.instance;
        assertEquals("2020-01-02 03:04", new ToChar(new InputRef(0, types.buildDatetime()),
                new Literal("yyyy-MM-dd HH:mm", types.buildString())).eval(new Object[]{LocalDateTime.of(2020, 1, 2, 3, 4)}));
        // A TIME literal is refused as an unknown type, while to_time above is accepted.
        refused(ErrorCode.InnerUnexpected_UnknownType, "select time '10:00:00'");
    }

    /**
     * Each comparison whose sides belong to different type categories (number, string, date) is
     * refused.
     */
    @Test
    public void comparisonsNeedOneTypeCategory() {
        // id is a LONG column, so comparing it with a string literal is refused instead of
        // coerced.
        refused(ErrorCode.ComparisonError, "select name from bd_material where id = 'a'");
        refused(ErrorCode.ComparisonError, "select name from bd_material where name > date '2020-01-01'");
        refused(ErrorCode.ComparisonError, "select billno from pur_order where billdate > 1");
        // The sum id + 1 is still a number, so the string on the other side is refused too.
        refused(ErrorCode.ComparisonError, "select name from bd_material where id + 1 = 'a'");
        // With a parameter on both sides, neither side can lend its type, so the operand-type code
        // is raised instead of the comparison code.
        refused(ErrorCode.UnsupportedOperatorOperandType, "select name from bd_material where ? = ?", 1, 1);
        // a string literal meeting a date is read as a date
        assertEquals("PO-1", rows("select billno from pur_order where billdate = '2026-01-05'"));
        // The string is read as a date, and text that does not parse as one gives CastError.
        refused(ErrorCode.CastError, "select billno from pur_order where billdate = 'junk'");
        // A bare column or aggregate used as a condition must be boolean.
        refused(ErrorCode.WhereClauseRequireBoolExpression, "select name from bd_material where id");
        refused(ErrorCode.HavingClauseRequireBoolExpression, "select count(*) from bd_material having count(*)");
    }

    /**
     * Every THEN and ELSE result must share one type, and in the simple form the WHEN values must
     * match the operand.
     */
    @Test
    public void caseBranchesNeedOneType() {
        // THEN 1 and ELSE 'a' differ, so the CASE is refused.
        refused(ErrorCode.CaseWhenOperatorTypeNotMatched, "select name from bd_material where"
                + " case when id = 1 then 1 else 'a' end = 1");
        refused(ErrorCode.CaseWhenOperatorTypeNotMatched, "select name from bd_material where"
                + " case id when 1 then 'a' when 2 then 2 end = 'a'");
        // The WHEN value 'x' does not match the LONG operand id, even with consistent results.
        refused(ErrorCode.CaseWhenOperatorTypeNotMatched, "select name from bd_material where case id when 'x' then 'a' end = 'a'");
        // name and number are both strings, so the branches agree.
        assertEquals("bolt", rows("select name from bd_material where case when id = 1 then name else number end = 'bolt'"));
        // a LONG column against INT literals
        assertEquals("bolt|b\nnull|x", rows("select case id when 1 then name end, case id when 3 then 'x' else 'b' end"
                + " from bd_material where id <> 2"));
    }

    /**
     * Casts that fail, unknown type names, bad operands and calls that cannot be compiled.
     */
    @Test
    public void castAndFunctionErrors() {
        refused(ErrorCode.CastError, "select cast('abc' as int)");
        refused(ErrorCode.CastError, "select name from bd_material where cast(name as int) = 1");
        // A date cannot be cast to a number, even though the strings above can.
        refused(ErrorCode.CastError, "select cast(date '2020-01-01' as int)");
        try {
            // An unknown type name in a cast throws a plain UnsupportedOperationException rather
            // than a CoreException, so refused() cannot check it.
            query("select cast(1 as varchar)");
            fail();
        } catch (UnsupportedOperationException expected) {
            // not a type of DataTypeFactory.buildByName
        }
        // Unary minus needs a numeric operand.
        refused(ErrorCode.OperatorRequireNumberArgumentType, "select - 'a'");
        // substr without its length argument is refused with UnsupportedCompilerNull.
        refused(ErrorCode.UnsupportedCompilerNull, "select substr('abcdef', 3)");
        refused(ErrorCode.FunctionNotExist, "select nosuch(1)");
    }

    /** Types that are equal hash alike: decimals of any precision, multi-language text and strings. */
    @Test
    public void equalTypesAreOneHashKey() {
        DataTypeFactory types = DataTypeFactory.instance;
        // HashSet finds an element only when hashCode and equals agree. decimal(32, 10) must
        // therefore hash like decimal(10, 2), and the string type like the multi-language type.
        Set<DataType> set = new HashSet<>(Arrays.asList(types.buildDecimal(10, 2), CosmicDataTypes.createMultipleLanguage()));
        assertTrue(set.contains(types.buildDecimal(32, 10)));
        assertTrue(set.contains(types.buildString()));
    }

    @Test
    public void likeNeedsStrings() {
        // Both the subject and the pattern of LIKE must be strings, so the LONG id fails on either
        // side.
        refused(ErrorCode.LikePatternRequireStringType, "select name from bd_material where id like '1%'");
        refused(ErrorCode.LikePatternRequireStringType, "select name from bd_material where name like id");
        refused(ErrorCode.LikePatternRequireStringType, "select 'a' like 1");
        // A literal null pattern has its own code, separate from the type check.
        refused(ErrorCode.LikePatternNull, "select name from bd_material where name like null");
        // a column as the pattern
        assertEquals("bolt\nnut\nwasher", rows("select name from bd_material where name not like number"));
        // The parameter on the left takes the string type of name, and the row whose name matches
        // the pattern "nut" is kept.
        assertEquals("nut", rows("select name from bd_material where ? like name", "nut"));
        // columns inside select-list calls get their types too
        assertEquals("true|x2\nfalse|x3", rows("select 'bolt' like name, concat('x', 1 + id) from bd_material where id < 3"));
    }

    /**
     * A parameter or null takes its type from a typed neighbour, and is refused when there is
     * none.
     */
    @Test
    public void parametersAndNullsTakeTheOtherSidesType() {
        // The parameter inside the IN list takes the LONG type of id; it is handed as 1L to match.
        assertEquals("bolt\nnut", rows("select name from bd_material where id in (?, 2)", 1L));
        // A null entry in the list matches nothing, but the list is still accepted.
        assertEquals("nut", rows("select name from bd_material where id in (null, 2)"));
        // Comparing with null is never true, so no row passes and rows() returns the empty string.
        assertEquals("", rows("select name from bd_material where id = null"));
        // The parameter takes INT from the literal; 1 = 1 holds, so every row passes.
        assertEquals("bolt\nnut\nwasher", rows("select name from bd_material where ? = 1", 1));
        assertEquals("null|bolt", rows("select null as n, name from bd_material where id = 1"));
        // washer has no entry row in the right join, so e.qty is null, and both abs and negation
        // pass the null through.
        assertEquals("null|null|washer", rows("select abs(e.qty), -e.qty, m.name from pur_order.entryentity e"
                + " right join bd_material m on m.id = e.material where m.id = 3"));
        // Mixed types in an IN list are refused.
        refused(ErrorCode.InOperatorRequireSameDataType, "select name from bd_material where id in (1, 'a')");
        // A parameter as the IN subject is refused with the same-type code, even with an all-INT
        // list.
        refused(ErrorCode.InOperatorRequireSameDataType, "select name from bd_material where ? in (1, 2)", 1);
        // With parameters only, there is no typed value to take a type from; this holds in IN
        // lists, IS NULL and select-list items.
        refused(ErrorCode.DynamicParamUnknownType, "select name from bd_material where ? in (?, ?)", 1, 1, 2);
        refused(ErrorCode.DynamicParamUnknownType, "select name from bd_material where ? is null", 1);
        refused(ErrorCode.DynamicParamUnknownType, "select ?", 1);
        refused(ErrorCode.DynamicParamUnknownType, "select name, ? from bd_material", 1);
        refused(ErrorCode.DynamicParamUnknownType, "select ? as name from bd_material", "x");
    }
}
