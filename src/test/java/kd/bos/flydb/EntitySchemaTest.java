/*
 * Checks two entity-metadata parsers against hand-built bill, entry and sub-entry types, read
 * through describe as name:id/typeName lists, checks that sharded bd_material is read from its
 * shard tables only while sharding input is enabled for the session and the table config is on,
 * and that an archive route makes a query fail. DataEntityPropertyParser gives the flat row type
 * of one entity; MetaEntityPropertyParser adds entries as fields.
 */
package kd.bos.flydb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.db.DB;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.core.schema.cosmic.DataEntityPropertyParser;
import kd.bos.flydb.core.schema.cosmic.translate.MetaEntityPropertyParser;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeField;
import kd.bos.xdb.XDBConfig;
import kd.bos.xdb.sharding.config.MainTableConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Entity metadata to row types; sharded scans. */
public class EntitySchemaTest extends FlyDbTestCase {

    /**
     * Compared with the properties declared on the bill, material_id, multilanguagetext, location,
     * helper (empty column), virtual (null column) and entryentity are absent; the rest keep
     * declaration order.
     */
    private static final String BILL = "id:LONG/LONG, material:BASE_DATA/LONG, tags:MULTIPLE_BASE_DATA/STRING,"
            + " name:MULTIPLE_LANGUAGE/STRING, remark:COMMON_MULTIPLE_LANGUAGE/STRING, amount:DECIMAL/DECIMAL,"
            + " created:DATETIME/DATETIME, billdate:DATE/DATE";

    @Test
    public void parsersMapEntityMetadataToRowTypes() {
        EntityType bill = new EntityType("t3_bill", "t_t3_bill");
        DynamicSimpleProperty billId = new DynamicSimpleProperty("id", "fid", Types.BIGINT);
        bill.setPrimaryKey(billId);
        EntryType entry = new EntryType("entryentity", "t_t3_entry");
        DynamicSimpleProperty entryId = new DynamicSimpleProperty("id", "fentryid", Types.INTEGER);
        entry.setPrimaryKey(entryId);
        entry.setParent(bill);
        EntryType sub = new EntryType("subentryentity", "t_t3_sub");
        sub.setParent(entry);
        sub.getProperties().addAll(Arrays.asList(new DynamicSimpleProperty("id", "fdetailid", Types.BIGINT),
                new DynamicSimpleProperty("note", "fnote", Types.NVARCHAR)));
        entry.getProperties().addAll(Arrays.asList(entryId, new DynamicSimpleProperty("qty", "fqty", Types.INTEGER),
                new SubEntryProp("subentryentity", sub)));
        bill.getProperties().addAll(Arrays.asList(
                new DynamicSimpleProperty("material_id", "fmaterialid", Types.BIGINT), // ref-id sibling, dropped
                billId,
                new DynamicLocaleProperty("multilanguagetext", "t_t3_bill_l"),
                new BasedataProp("material", "fmaterialid", Types.BIGINT, "material_id"),
                new MulBasedataProp("tags", "ftags", Types.VARCHAR),
                new MuliLangTextProp("name", "fname", false),
                new MuliLangTextProp("remark", "fremark", true),
                new GeoPointProp("location", "flocation"),
                new DynamicSimpleProperty("helper", "", Types.INTEGER),
                new DynamicSimpleProperty("virtual", null, Types.INTEGER),
                new DynamicSimpleProperty("amount", "famount", Types.DECIMAL),
                new DynamicSimpleProperty("created", "fcreated", Types.TIMESTAMP),
                new DynamicSimpleProperty("billdate", "fbilldate", Types.DATE),
                new EntryProp("entryentity", entry)));

        // Mappings shown: BIGINT to LONG, basedata to BASE_DATA over LONG, multi basedata to
        // MULTIPLE_BASE_DATA over STRING, multi-language text to MULTIPLE_LANGUAGE or, with the
        // flag true, COMMON_MULTIPLE_LANGUAGE, TIMESTAMP to DATETIME.
        DataType billType = new DataEntityPropertyParser("t3_bill", bill).parse();
        assertEquals(BILL, describe(billType));
        // Index 5 is amount, after id, material, tags, name and remark; the DECIMAL column
        // declared here gets precision 32, scale 10.
        DataType amount = billType.getField(5).getType();
        assertEquals(32, amount.precision());
        assertEquals(10, amount.scale());
        // An entry starts with _pid, typed by its parent's key: the bill's id is BIGINT, so LONG;
        // the sub-entry property is not a field of the flat type.
        assertEquals("_pid:PARENT_REFERENCE/LONG, id:INT/INT, qty:INT/INT",
                describe(new DataEntityPropertyParser("t3_bill.entryentity", entry).parse()));
        // Here the parent is the entry, whose key is INTEGER, so _pid is INT; the sub-entry has no
        // primary key set, and its id still maps by its own BIGINT.
        assertEquals("_pid:PARENT_REFERENCE/INT, id:LONG/LONG, note:STRING/STRING",
                describe(new DataEntityPropertyParser("t3_bill.entryentity.subentryentity", sub).parse()));

        // the object-relation type keeps entries, and lifts an entry's sub-entry to the bill
        assertEquals(BILL + ", entryentity:ENTRY/UNKNOWN, subentryentity:SUB_ENTRY/UNKNOWN",
                describe(new MetaEntityPropertyParser("t3_bill", bill).getType()));
        assertEquals("_pid:PARENT_REFERENCE/LONG, id:INT/INT, qty:INT/INT, subentryentity:SUB_ENTRY/UNKNOWN",
                describe(new MetaEntityPropertyParser("t3_bill.entryentity", entry).getType()));
    }

    @Test
    public void unmappablePropertiesAreRefused() {
        EntityType blob = new EntityType("t3_blob", "t_t3_blob");
        blob.getProperties().add(new DynamicSimpleProperty("data", "fdata", Types.BLOB));
        // A BLOB column and a plain DynamicProperty are each refused, with different messages.
        unmappable(blob, "Unknown field: data type.");
        EntityType plain = new EntityType("t3_plain", "t_t3_plain");
        plain.getProperties().add(new DynamicProperty("data", "fdata"));
        unmappable(plain, "Unknown property: data type.");
    }

    @Test
    public void shardedScanReadsEveryShardIntoOneInput() throws Exception {
        // Both shard tables are recreated empty with the same columns, so rows from earlier runs
        // do not leak in.
        try (Connection connection = DB.getConnection(); Statement statement = connection.createStatement()) {
            for (String shard : new String[]{"t3_material_s0", "t3_material_s1"}) {
                statement.execute("drop table if exists " + shard);
                statement.execute("create table " + shard + " (fid bigint, fnumber varchar(50), fname varchar(100))");
            }
            insert(connection, "t3_material_s0", 11L, "S11", "pin");
            insert(connection, "t3_material_s1", 12L, "S12", "rivet");
            insert(connection, "t3_material_s1", 13L, "S13", "clip");
        }
        MainTableConfig config = new MainTableConfig(Arrays.asList("t3_material_s0", "t3_material_s1"));
        // Registers bd_material as sharded over the two tables.
        XDBConfig.getShardingConfigProvider().register("bd_material", config);
        try {
            String sql = "select id, name from bd_material order by id";
            // Without the session option the shard config is ignored and the base rows come back.
            assertEquals("1|bolt\n2|nut\n3|washer", rows(sql));
            // SET returns no result.
            assertEquals(null, query("SET 'enable.sharding.table.input' = 'true'"));
            // Rows from both shards come back as one input, ordered by id.
            assertEquals("11|pin\n12|rivet\n13|clip", rows(sql));
            config.setEnabled(false);
            // Turning the config off falls back to the base table even with the option still set.
            assertEquals("1|bolt\n2|nut\n3|washer", rows(sql));
        } finally {
            // The provider is global, so it is cleared even if an assertion fails.
            XDBConfig.getShardingConfigProvider().clear();
        }
    }

    @Test
    public void archiveRoutesAreRefused() {
        MainTableConfig config = new MainTableConfig(Arrays.asList("t_pur_order"));
        // One archive route on pur_order's config is enough for UnsupportedArchiveFeature.
        config.getOptions().getIndexRoute().getAllArchiveRoutes().add("archive_2025");
        XDBConfig.getShardingConfigProvider().register("pur_order", config);
        try {
            query("SET 'enable.sharding.table.input' = 'true'");
            // an entry is routed through its bill
            refused(ErrorCode.UnsupportedArchiveFeature, "select id from pur_order.entryentity limit 5");
        } finally {
            XDBConfig.getShardingConfigProvider().clear();
        }
    }

    private static void insert(Connection connection, String table, Object... values) throws Exception {
        // Values are bound by 1-based parameter index, in the column order fid, fnumber, fname.
        try (PreparedStatement statement = connection.prepareStatement("insert into " + table + " values (?, ?, ?)")) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();
        }
    }

    /**
     * Tries both parsers; MetaEntityPropertyParser must refuse in its constructor, as getType is
     * never called, and both must throw the same message.
     */
    private static void unmappable(EntityType type, String message) {
        for (int i = 0; i < 2; i++) {
            try {
                if (i == 0) {
                    new DataEntityPropertyParser(type.getName(), type).parse();
                } else {
                    new MetaEntityPropertyParser(type.getName(), type);
                }
                fail("mapped " + type.getName());
            } catch (UnsupportedOperationException e) {
                assertEquals(message, e.getMessage());
            }
        }
    }

    private static String describe(DataType type) {
        List<String> fields = new ArrayList<>();
        for (DataTypeField field : type.getFieldList()) {
            // Each field as name:id/typeName, joined by comma and space.
            fields.add(field.getName() + ":" + field.getType().id() + "/" + field.getType().getTypeName());
        }
        return String.join(", ", fields);
    }
}
