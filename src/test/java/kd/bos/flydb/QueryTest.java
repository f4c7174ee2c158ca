/*
 * Runs queries on the example model and compares their rows as text: plain selects, aggregates,
 * sorting and paging, joins, unions, subqueries and dynamic parameters. It also expects an error
 * code for each query shape the engine refuses. The expected values rest on the rows created once
 * by FlyDbTestCase: three materials, orders PO-1 and PO-2, and their entries.
 */
package kd.bos.flydb;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.flydb.common.exception.ErrorCode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Queries of the example model (demo: bd_material, pur_order, pur_order.entryentity). */
public class QueryTest extends FlyDbTestCase {

    @Test
    public void queriesAnEntityTable() {
        // * expands to the columns in their declared order.
        assertEquals("1|M01|bolt\n2|M02|nut\n3|M03|washer", rows("select * from bd_material"));
        // An alias may follow its expression without AS, as in up.
        assertEquals("2|M02|nut|3|NUT\n3|M03|washer|4|WASHER",
                rows("select m.*, id + 1 as next, upper(m.name) up from bd_material m where m.id > 1"));
        assertArrayEquals(new String[]{"id", "number", "name", "next", "up"}, rowMeta.getFieldNames());
        // an entry table has its parent link _pid first; a date column reads back as a date
        assertEquals("100|1001|2|20|0.2000000000", rows("select * from pur_order.entryentity where qty > 10"));
        assertEquals("PO-2|2026-02-10", rows("select billno, billdate from pur_order where id = 101"));
        // With no matching row, rows() returns the empty string.
        assertEquals("", rows("select name from bd_material where id > 3"));
        // Two output columns named name make the second one name1.
        query("select name, m.name from bd_material m where id = 1");
        assertArrayEquals(new String[]{"name", "name1"}, rowMeta.getFieldNames());
    }

    @Test
    public void aggregates() {
        // avg(id) over 1, 2 and 3 is 2; min and max on strings compare alphabetically.
        assertEquals("3|3|6|2|bolt|washer",
                rows("select count(*), count(id), sum(id), avg(id), min(name), max(name) from bd_material"));
        // Material 1 has quantities 10 and 5, so 2 rows and a sum of 15; material 2 has one row,
        // so HAVING drops it.
        assertEquals("1|2|15|0.5250000000", rows("select material, count(*) c, sum(qty), avg(price)"
                + " from pur_order.entryentity where id > 0 group by material having count(*) > 1"));
        assertEquals("1|15\n2|20", rows("select material, sum(qty) from pur_order.entryentity where id > 0"
                + " group by material order by material"));
        // no input row: one row, COUNT 0 and the others null
        assertEquals("0|0|null|null|null", rows("select count(*), count(qty), sum(qty), avg(qty), max(price)"
                + " from pur_order.entryentity where qty > 100"));
        // COUNT() counts rows and keeps the later columns in place
        assertEquals("1|bolt|1\n1|nut|2\n1|washer|3", rows("select count(), name, max(id) from bd_material group by name"
                + " order by name"));
        // A plain column beside an aggregate with no GROUP BY is refused.
        refused(ErrorCode.UnsupportedFeature, "select name, count(*) from bd_material");
    }

    @Test
    public void sortsAndPages() {
        assertEquals("washer\nnut\nbolt", rows("select name from bd_material order by name desc"));
        // LIMIT 1, 2 skips one row and then takes two, so ids 2 and 3.
        assertEquals("2|nut\n3|washer", rows("select id, name from bd_material order by id asc limit 1, 2"));
        // A single LIMIT number is a row count.
        assertEquals("1|bolt", rows("select id, name from bd_material order by id limit 1"));
        assertEquals("", rows("select id from bd_material limit 0"));
        // ORDER BY accepts only plain column references, not expressions or calls.
        refused(ErrorCode.OrderWithComplexExpression, "select id from bd_material order by id + 1");
        refused(ErrorCode.OrderWithComplexExpression, "select name from bd_material order by upper(name)");
    }

    @Test
    public void joins() {
        // Entries link to orders through _pid; the left join keeps each entry even without a
        // material.
        assertEquals("PO-1|10|bolt\nPO-1|20|nut\nPO-2|5|bolt", rows("select o.billno, e.qty, m.name from pur_order o"
                + " join pur_order.entryentity e on e._pid = o.id left join bd_material m on m.id = e.material"
                + " where o.id > 0"));
        // The right join keeps washer, which has no entry, with a null qty.
        assertEquals("bolt|10\nnut|20\nbolt|5\nwasher|null", rows("select m.name, e.qty from pur_order.entryentity e"
                + " right join bd_material m on m.id = e.material where m.id > 0"));
        // The full outer join adds nothing on the entry side here; LIMIT 10 is above the row
        // count.
        assertEquals("bolt|10\nnut|20\nbolt|5\nwasher|null", rows("select m.name, e.qty from pur_order.entryentity e"
                + " full outer join bd_material m on m.id = e.material limit 10"));
        // Equalities joined by AND are accepted in ON.
        assertEquals("nut", rows("select n.name from bd_material m inner join bd_material n"
                + " on m.id = n.id and m.name = n.name where m.number = 'M02'"));

        // An OR, or a comparison other than equality, in ON is refused.
        refused(ErrorCode.OnlySupportedAndOperatorEquiJoin,
                "select m.name from bd_material m join bd_material n on m.id = n.id or m.id = 1");
        refused(ErrorCode.OnlySupportedAndOperatorEquiJoin, "select m.name from bd_material m join bd_material n on m.id > n.id");
        // CROSS JOIN is not in the grammar, so it is a syntax error.
        refused(ErrorCode.SyntaxError, "select m.name from bd_material m cross join bd_material n");
        // A comma join parses but is refused later, at the second table, 0-based column 34.
        assertTrue(refused(ErrorCode.UnsupportedFeature, "select m.name from bd_material m, bd_material n").getMessage()
                .startsWith("line 1, column 34: "));
    }

    @Test
    public void unions() {
        // UNION removes duplicates, so 1, 2, 3 plus 1, 2 gives 1, 2, 3; UNION ALL keeps all five.
        assertEquals("1\n2\n3", rows("select id from bd_material union select id from bd_material where id < 3"));
        assertEquals("1\n2\n3\n1\n2", rows("select id from bd_material union all select id from bd_material where id < 3"));
        // Read left to right, the final UNION removes the duplicate 1 from the UNION ALL result,
        // leaving 1 and 2.
        assertEquals("1\n2", rows("select id from bd_material where id = 1 union all select id from bd_material where id = 2"
                + " union select id from bd_material where id = 1"));
        // Set operators other than UNION throw UnsupportedOperationException.
        for (String op : Arrays.asList("intersect", "except")) {
            try {
                query("select id from bd_material " + op + " select id from bd_material");
                fail(op);
            } catch (UnsupportedOperationException expected) {
                // only UNION is built
            }
        }
    }

    @Test
    public void subqueries() {
        assertEquals("nut\nwasher", rows("select x.n from (select name n from bd_material where id > 1) x"));
        // Material 1 appears once in bd_material and twice among the entries, so its group counts
        // 3.
        assertEquals("1|3", rows("select u.id, count(*) from (select id from bd_material union all"
                + " select material id from pur_order.entryentity where qty > 0) u group by u.id order by u.id limit 1"));
        // The scalar subquery gives 3, so id + 3 gives 4, 5 and 6.
        assertEquals("bolt|3|4\nnut|3|5\nwasher|3|6", rows("select name, (select max(id) from bd_material),"
                + " id + (select max(id) from bd_material) from bd_material"));
        // The largest entry material is 2, so only id 3 passes.
        assertEquals("washer", rows("select name from bd_material where id > (select max(material) from pur_order.entryentity"
                + " where qty > 0)"));
        // Entries with qty above 6 are 10 for bolt and 20 for nut.
        assertEquals("bolt\nnut", rows("select name from bd_material where id in"
                + " (select material from pur_order.entryentity where qty > 6)"));
        assertEquals("washer", rows("select name from bd_material where id not in"
                + " (select material from pur_order.entryentity where qty > 6)"));

        // A scalar subquery that returns three rows is refused.
        refused(ErrorCode.ScalarSubQueryRequireOneRowValue, "select name, (select id from bd_material) from bd_material");
        refused(ErrorCode.ScalarSubQueryRequireOneRowValue, "select name from bd_material where id = (select id from bd_material)");
        // An IN subquery must return exactly one column.
        refused(ErrorCode.SubQueryHasTooManyColumn, "select name from bd_material where id in (select id, name from bd_material)");
        // A derived table needs an alias.
        refused(ErrorCode.SyntaxError_SubQueryRequireAlias, "select * from (select id from bd_material)");
    }

    @Test
    public void parametersTakeTheHandedValues() {
        // Parameters are taken in text order: "x" goes to concat, giving xx; 2 + 1 gives 3; 2L
        // selects nut.
        assertEquals("nut|xx|3", rows("select name, concat(?, 'x'), ? + 1 from bd_material where id = ?", "x", 2, 2L));
        assertEquals("washer", rows("select name from bd_material where id > ? and name like ?", 1, "w%"));
        assertEquals("bolt\nwasher", rows("select name from bd_material where id in (?, ?)", 1L, 3L));
        assertEquals("PO-1|20", rows("select o.billno, e.qty from pur_order o join pur_order.entryentity e on e._pid = o.id"
                + " where e.material = ? and o.billno like ?", 2L, "PO%"));
        // A java.sql.Date parameter takes the type of the date column.
        assertEquals("PO-2", rows("select billno from pur_order where billdate > ?", java.sql.Date.valueOf("2026-01-31")));
        // numbered in text order: the joined subquery's ? takes 1, so the ON's is the one refused
        refused(ErrorCode.OnlySupportedAndOperatorEquiJoin, "select m.name from bd_material m join"
                + " (select id from bd_material where id > ?) x on x.id = m.id and m.name = ?", 1L, "nut");
    }
}
