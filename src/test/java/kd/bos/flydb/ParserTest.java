/*
 * Parses SQL text through the ANTLR lexer and parser and ASTBuilder into a SqlNode tree, whose
 * toSql() text parses back to the same text. It also runs the current date and timestamp keywords
 * through a session, expects some time keywords to be refused, and checks that syntax errors
 * report line and column. Positions in messages count lines from 1 and columns from 0.
 */
package kd.bos.flydb;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.List;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.junit.Test;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.core.sql.parser.ASTBuilder;
import kd.bos.flydb.core.sql.parser.antlr4.SqlLexer;
import kd.bos.flydb.core.sql.parser.antlr4.SqlParser;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** SQL text to a SqlNode tree, the special date and time keywords, syntax errors with their position. */
public class ParserTest extends FlyDbTestCase {

    /**
     * Builds the tree only, with no session and no validation, so unknown tables and columns are
     * accepted.
     */
    private static SqlNode parse(String sql) {
        SqlParser parser = new SqlParser(new CommonTokenStream(new SqlLexer(CharStreams.fromString(sql))));
        return new ASTBuilder().visit(parser.singleStatement());
    }

    @Test
    public void parsesToTreeThatUnparsesAndParsesBack() {
        SqlNode node = parse("select m.id, case when m.id > 1 then 'big' else 'small' end as size from demo.bd_material m"
                + " where m.name <> 'nut' and not m.d < date '2020-01-02' order by m.id desc limit 1, 2");
        // A select with ORDER BY and LIMIT sits under an ORDER_BY node, which is why toSql wraps
        // the select in parentheses.
        assertEquals(SqlKind.ORDER_BY, node.getKind());
        // Canonical text has upper-case keywords, back-quoted identifiers and AS before every
        // alias.
        String sql = "(SELECT `m`.`id`, CASE WHEN `m`.`id` > 1 THEN 'big' ELSE 'small' END AS `size`"
                + " FROM `demo`.`bd_material` AS `m` WHERE `m`.`name` <> 'nut' AND NOT `m`.`d` < DATE '2020-01-02')"
                + " ORDER BY `m`.`id` DESC LIMIT 1, 2";
        assertEquals(sql, node.toSql());
        // Parsing the canonical text again yields the same text, so the output is stable.
        assertEquals(sql, parse(sql).toSql());
        assertEquals("(SELECT `a` FROM `t`) UNION ALL (SELECT `b` FROM `u` WHERE `b` IN (1, ?))",
                parse("select a from t union all select b from u where b in (1, ?)").toSql());
        // every part of a qualified name is kept
        assertEquals("SHOW TABLES FROM `demo_db`.`demo`", parse("show tables from demo_db.demo").toSql());
    }

    @Test
    public void specialDateTimeKeywords() {
        // The one-second margin lets the timestamps fall between this moment and the end of the
        // query.
        long before = System.currentTimeMillis() - 1000;
        List<Object> row = query("select current_date, current_timestamp, localtimestamp").get(0);
        assertEquals(Date.valueOf(LocalDate.now()), row.get(0));
        for (Object value : row.subList(1, 3)) {
            long time = ((Timestamp) value).getTime();
            assertTrue(time >= before && time <= System.currentTimeMillis());
        }
        // These keywords reach ASTBuilder but are not built, so they throw
        // UnsupportedOperationException.
        unsupported("select current_time");
        unsupported("select localtime");
        unsupported("select current_timestamp(3)");
    }

    @Test
    public void syntaxErrorCarriesItsPosition() {
        // The statement is 39 characters long, so the end of input sits at 0-based column 39.
        assertTrue(refused(ErrorCode.SyntaxError, "select name from bd_material where id >").getMessage()
                .startsWith("line 1, column 39: syntax error: mismatched input '<EOF>'"));
        // On the third line, "where id = " takes 11 characters, so the '#' sits at column 11.
        assertTrue(refused(ErrorCode.SyntaxError, "select name\nfrom bd_material\nwhere id = # 1").getMessage()
                .startsWith("line 3, column 11: "));
        // DISTINCT after SELECT is not in the grammar
        assertTrue(refused(ErrorCode.SyntaxError, "select distinct name from bd_material").getMessage()
                .startsWith("line 1, column 7: "));
    }

    /**
     * ASTBuilder refuses with UnsupportedOperationException rather than a CoreException, so
     * refused() does not apply.
     */
    private void unsupported(String sql) {
        try {
            query(sql);
            fail("not refused: " + sql);
        } catch (UnsupportedOperationException expected) {
            // refused by ASTBuilder
        }
    }
}
