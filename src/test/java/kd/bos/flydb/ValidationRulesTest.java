/*
 * Runs queries through contexts with different validation settings and checks which rules refuse
 * them. Bill forms need a WHERE or a LIMIT, the number of joins is capped, names must resolve, and
 * schemas and tables are put to an authority validator. The session helper replaces the inherited
 * context with one built on a given SqlValidateConfig and a RecordingValidator, whose call list
 * shows the order of privilege checks. The config is changed after the context is built and the
 * next query obeys the new values, so the context reads them per query.
 */
package kd.bos.flydb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.flydb.common.exception.CoreException;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.schema.cosmic.CosmicSchemaFactory;
import kd.bos.flydb.core.sql.validate.AuthorityValidator;
import kd.bos.flydb.core.sql.validate.SqlValidateConfig;
import kd.bos.flydb.manager.metadata.PrivilegeType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The query rules of the validator. */
public class ValidationRulesTest extends FlyDbTestCase {

    /**
     * Has two joins, so a join limit of 1 refuses it while a limit of 2 lets it run; its count is
     * 3.
     */
    private static final String JOIN2 = "select count(*) from pur_order o join pur_order.entryentity e on o.id = e._pid"
            + " join bd_material m on e.material = m.id";

    /**
     * Registers the schema other, which the privilege tests list and switch to.
     */
    @BeforeClass
    public static void registerOtherSchema() {
        MetadataTest.registerOtherSchema();
    }

    /** Records each check as text; refuses any check that names a denied schema or table. */
    private static class RecordingValidator implements AuthorityValidator {
        /**
         * Each check as text, in call order, such as "schema demo [DATA_SELECT]"; the tests
         * compare its toString.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Schema, database or table names whose check throws NoPrivilege.
         */
        final List<String> denied;

        RecordingValidator(String... denied) {
            this.denied = Arrays.asList(denied);
        }

        /**
         * The call is recorded before the names are tested, so a refused check still shows in
         * calls.
         */
        private void check(String call, List<String> names) {
            calls.add(call);
            for (String name : names) {
                if (denied.contains(name)) {
                    throw Exceptions.of(ErrorCode.NoPrivilege, name);
                }
            }
        }

        /**
         * This form records only the privileges and tests no name, so it can never be refused.
         */
        @Override
        public void validateSchema(Set<PrivilegeType> privileges) {
            check("schema " + privileges, new ArrayList<String>());
        }

        @Override
        public void validateSchema(String schema, Set<PrivilegeType> privileges) {
            check("schema " + schema + " " + privileges, Arrays.asList(schema));
        }

        /**
         * Both the database and the schema name are tested against the denied list.
         */
        @Override
        public void validateSchema(String database, String schema, Set<PrivilegeType> privileges) {
            check("schema " + database + "." + schema + " " + privileges, Arrays.asList(database, schema));
        }

        /**
         * Only the table names are tested; the database and schema appear in the text alone.
         */
        @Override
        public void validateTable(String currentDatabase, String schema, List<String> tables) {
            check("table " + currentDatabase + " " + schema + " " + tables, tables);
        }
    }

    /**
     * Builds the context for demo_db and demo_user with this config and a fresh validator, then
     * sets the schema to demo; the returned validator is the one the context calls.
     */
    private RecordingValidator session(SqlValidateConfig config, String... denied) {
        RecordingValidator validator = new RecordingValidator(denied);
        context = new Context("demo_db", "demo_user", new CosmicSchemaFactory(), config, validator);
        context.setCurrentSchema("demo");
        return validator;
    }

    @Test
    public void billFormNeedsWhereOrLimit() {
        CoreException e = refused(ErrorCode.SqlValidateError, "select billno from pur_order");
        // The message ends with the query as the validator rewrote it, with quoted names qualified
        // by the schema demo.
        assertTrue(e.getMessage(), e.getMessage().endsWith(": SELECT `billno` FROM `demo`.`pur_order`"));
        // The entry table under pur_order is held to the same rule.
        refused(ErrorCode.SqlValidateError, "select qty from pur_order.entryentity");
        // A WHERE or a LIMIT lets the bill form through, and bd_material needs neither.
        assertEquals("PO-2", rows("select billno from pur_order where id = 101"));
        assertEquals("PO-1", rows("select billno from pur_order order by billno limit 1"));
        assertEquals("3", rows("select count(*) from bd_material"));
        // With the rule turned off, the query without WHERE or LIMIT returns both orders.
        SqlValidateConfig off = new SqlValidateConfig();
        off.setValidateSqlWithWhereOrLimit(false);
        session(off);
        assertEquals("PO-1\nPO-2", rows("select billno from pur_order order by billno"));
    }

    @Test
    public void joinCountLimit() {
        SqlValidateConfig config = new SqlValidateConfig();
        config.setValidateSqlWithJoinCount(1);
        session(config);
        refused(ErrorCode.SqlValidateError2, JOIN2);
        // Changed after session was called, yet the next query obeys the new limit.
        config.setValidateSqlWithJoinCount(2);
        assertEquals("3", rows(JOIN2));
        // With the join check turned off, a limit of 0 does not refuse the query.
        config.setValidateSqlWithJoinCount(0);
        config.setValidateSqlWithJoin(false);
        assertEquals("3", rows(JOIN2));
    }

    @Test
    public void namesMustResolve() {
        // Two tables under the one alias m are refused even though both tables exist.
        refused(ErrorCode.TableNameDuplicate, "select 1 from bd_material m join pur_order m on m.id = m.id");
        refused(ErrorCode.TableNotExist, "select * from nosuch where id = 1");
        refused(ErrorCode.ColumnNotExist, "select nosuch from bd_material");
        // billno exists on pur_order but not on bd_material, so the alias decides which table a
        // column is looked up in.
        refused(ErrorCode.ColumnNotExist, "select m.billno from bd_material m");
        // Both tables have an id column, so an unqualified id is ambiguous.
        refused(ErrorCode.ColumnAmbiguous, "select id from bd_material m join pur_order.entryentity e on m.id = e.material");
    }

    @Test
    public void privilegesAreAsked() {
        RecordingValidator validator = session(new SqlValidateConfig());
        assertEquals("3", rows(JOIN2));
        // Each table of JOIN2 brings a DATA_SELECT schema check and then a table check;
        // pur_order.entryentity is checked as its bill pur_order, so pur_order shows up twice.
        assertEquals("[schema demo [DATA_SELECT], table demo_db demo [pur_order],"
                + " schema demo [DATA_SELECT], table demo_db demo [pur_order],"
                + " schema demo [DATA_SELECT], table demo_db demo [bd_material]]", validator.calls.toString());
        // Cleared so that the next list holds only the dictionary statements.
        validator.calls.clear();
        query("show tables");
        query("show tables from Other");
        query("show columns from pur_order.entryentity");
        query("use Other");
        // SHOW TABLES without FROM checks no schema name, FROM Other is checked as lower-case
        // other, SHOW COLUMNS checks the schema and then the bill table, and USE checks its
        // target, all with DICT_SELECT.
        assertEquals("[schema [DICT_SELECT], schema other [DICT_SELECT], schema demo [DICT_SELECT],"
                + " table demo_db demo [pur_order], schema other [DICT_SELECT]]", validator.calls.toString());
    }

    @Test
    public void refusedPrivilegeStopsTheStatement() {
        // Denies the table bd_material and the schema other.
        session(new SqlValidateConfig(), "bd_material", "other");
        // One denied table refuses the whole join even though pur_order is allowed.
        refused(ErrorCode.NoPrivilege, "select count(*) from pur_order o join bd_material m on o.id = m.id");
        refused(ErrorCode.NoPrivilege, "show columns from bd_material");
        refused(ErrorCode.NoPrivilege, "show tables from other");
        refused(ErrorCode.NoPrivilege, "use other");
        // The refused USE left the schema at demo, and a query on an allowed table still runs.
        assertEquals("demo", context.getCurrentSchema());
        assertEquals("2", rows("select count(*) from pur_order where id > 0"));
    }
}
