/*
 * Checks the SHOW statements for databases, schemas, tables, columns, sessions and server
 * variables, with their FROM, WHERE and LIKE filters and their refusals. Before the tests, a
 * second app with one entity is registered beside the example model's demo app, so schema and
 * table listings cover two schemas. The variable checks compare the listing with ServerConfig's
 * options.
 */
package kd.bos.flydb;

import java.sql.Types;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeRegistry;
import kd.bos.flydb.common.ServerConfig;
import kd.bos.flydb.common.exception.ErrorCode;

import static org.junit.Assert.assertEquals;

/** SHOW metadata and SHOW [GLOBAL] VARIABLES. */
public class MetadataTest extends FlyDbTestCase {

    /** A second app "other" with one entity and no rows; registered once per JVM. */
    @BeforeClass
    public static synchronized void registerOtherSchema() {
        // Guarded by the app name because the registry is shared by the whole JVM and this class
        // may be loaded again.
        if (!EntityTypeRegistry.getAppNames().contains("other")) {
            // The entity has one BIGINT property, id, stored in column fid.
            EntityType person = new EntityType("hr_person", "t_hr_person");
            person.getProperties().add(new DynamicSimpleProperty("id", "fid", Types.BIGINT));
            EntityTypeRegistry.register("other", person, false);
        }
    }

    @Test
    public void showMetadata() {
        assertEquals("demo_db", rows("show databases"));
        assertEquals("demo\nother", rows("show schemas"));
        assertEquals("other", rows("show schemas where name = 'other'"));
        assertEquals("demo|bd_material\ndemo|pur_order\ndemo|pur_order.entryentity", rows("show tables"));
        // OTHER in upper case still finds the schema named other.
        assertEquals("other|hr_person", rows("show tables from OTHER"));
        assertEquals("demo|pur_order.entryentity", rows("show tables where name like '%entry%'"));
        // Column types are listed by their engine names, LONG and STRING, not SQL type names.
        assertEquals("id|LONG\nnumber|STRING\nname|STRING", rows("show columns from bd_material"));
        assertEquals("demo_user|demo_db|demo", rows("show sessions"));
        // rowMeta was set by the SHOW SESSIONS call just before.
        assertEquals("[user, database, schema]", java.util.Arrays.toString(rowMeta.getFieldNames()));
    }

    @Test
    public void showMetadataRefusals() {
        refused(ErrorCode.SchemaNotExist, "show tables from nosuch");
        refused(ErrorCode.TableNotExist, "show columns from nosuch");
        refused(ErrorCode.ColumnNotExist, "show schemas where nosuch = 'x'");
        refused(ErrorCode.WhereClauseRequireBoolExpression, "show schemas where name");
        // Without a current schema, SHOW TABLES with no FROM has nothing to list.
        context.setCurrentSchema(null);
        refused(ErrorCode.NoCurrentSchema, "show tables");
    }

    @Test
    public void showVariables() {
        // One row per option known to ServerConfig.
        assertEquals(ServerConfig.getOptions().size(), query("show variables").size());
        assertEquals("[name, value, default]", java.util.Arrays.toString(rowMeta.getFieldNames()));
        // The LIKE pattern filters variable names; value and default are equal here because the
        // option is not overridden in this session.
        assertEquals("query.timeout|600|600", rows("show variables like 'query.%'"));
        assertEquals("redis.host|localhost|localhost\nredis.port|6379|6379", rows("show global variables like 'redis.%'"));
    }
}
