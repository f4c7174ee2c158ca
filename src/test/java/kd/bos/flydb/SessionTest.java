/*
 * Checks the session statements SET and USE against the shared test context. SET changes a value
 * for this session only and refuses empty, unknown and fixed keys. USE switches the current
 * schema, or the database and schema together, and leaves the schema alone when the name is
 * unknown. Each test runs statements through the inherited helpers and reads the effect back from
 * the context or from result text, whose columns are joined with |.
 */
package kd.bos.flydb;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.schema.cosmic.CosmicSchemaFactory;
import kd.bos.flydb.core.sql.validate.SqlValidateConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** SET key = value and USE schema. */
public class SessionTest extends FlyDbTestCase {

    /**
     * Registers the schema named other before any test, so USE OTHER and SHOW TABLES have a second
     * schema to find.
     */
    @BeforeClass
    public static void registerOtherSchema() {
        MetadataTest.registerOtherSchema();
    }

    @Test
    public void setChangesOnlyTheSession() {
        // A SET statement yields no result rows, so query gives null; the plain form and the
        // SESSION form are both accepted.
        assertNull(query("set 'query.timeout' = 30"));
        assertNull(query("set session 'algox.job.name' = 'nightly'"));
        assertEquals("30", context.getConfig("query.timeout"));
        assertEquals("nightly", context.getConfig("algox.job.name"));
        // The value column reads 30 for the session but 600 under GLOBAL, so SET left the global
        // value unchanged.
        assertEquals("query.timeout|30|600", rows("show variables like 'query.timeout'"));
        assertEquals("query.timeout|600|600", rows("show global variables like 'query.timeout'"));
        // A new context for another user does not see this session's 30 and gets 600.
        Context other = new Context("demo_db", "u2", new CosmicSchemaFactory(), new SqlValidateConfig(), null);
        assertEquals("600", other.getConfig("query.timeout"));
    }

    @Test
    public void setRefusesEmptyUnknownAndFixedKeys() {
        // A key of only spaces counts as a missing key and gets its own code; an unknown key and
        // the fixed key output.path share the not-allowed code.
        refused(ErrorCode.SetVariableErrorKeyNotExists, "set '  ' = 1");
        refused(ErrorCode.SetVariableErrorKeyNotAllowSet, "set 'no.such.key' = 1");
        refused(ErrorCode.SetVariableErrorKeyNotAllowSet, "set 'output.path' = '/tmp'");
    }

    @Test
    public void useChangesTheCurrentSchema() {
        // USE answers with a single row, success, in one column named code; the name is matched
        // without regard to case, so OTHER selects the schema other.
        assertEquals("success", rows("use OTHER"));
        assertEquals("[code]", java.util.Arrays.toString(rowMeta.getFieldNames()));
        assertEquals("other", context.getCurrentSchema());
        assertEquals("other|hr_person", rows("show tables"));
        // A two-part name sets both parts: db2.demo gives database db2 and schema demo.
        assertEquals("success", rows("use db2.demo"));
        assertEquals("db2|demo", context.getCurrentDatabase() + "|" + context.getCurrentSchema());
        assertEquals("1", rows("select count(*) from bd_material where id = 1"));
    }

    @Test
    public void useRefusesAnUnknownSchema() {
        refused(ErrorCode.SchemaNotExist, "use nosuch");
        // The refused USE left the current schema at demo.
        assertEquals("demo", context.getCurrentSchema());
    }
}
