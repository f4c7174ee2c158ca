/*
 * Builds a demo model and then runs SQL typed on standard input against it, one line at a time.
 * First it sets an output folder if none is given. Next it registers two entities under app "demo"
 * and creates and fills their tables through the host's database connection. It then opens one
 * Context whose current schema is "demo". Each non-blank line is prepared and run on that session.
 * A null result prints "ok"; any other result is read from the dataset output manager by its
 * cursor id and the dataset is then deleted. A RuntimeException prints its message and the loop
 * moves on, so a bad statement does not end the session.
 */
package kd.bos.flydb.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.db.DB;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeRegistry;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.interpreter.Executor;
import kd.bos.flydb.core.interpreter.algox.DataSetOutputManagers;
import kd.bos.flydb.core.interpreter.algox.DataSetReader;
import kd.bos.flydb.core.schema.cosmic.CosmicSchemaFactory;
import kd.bos.flydb.core.sql.validate.SqlValidateConfig;

/**
 * Does the host's part: an output folder, a small entity model in the host's registry with rows in its database,
 * one session; then runs each SQL line read from standard input and prints the column names and rows, or the error.
 */
public class FlyDbExample {

    public static void main(String[] args) throws Exception {
        // Only set when absent, so an output.path system property given on the command line wins;
        // Configuration reads options from system properties by key.
        if (System.getProperty(ServerOption.OutputPath.key()) == null) {
            // createTempDirectory makes a new, uniquely named folder on each run.
            System.setProperty(ServerOption.OutputPath.key(), Files.createTempDirectory("flydb").toString());
        }
        // Runs once, before any statement is read; calling it again would issue the CREATE TABLE
        // statements a second time.
        createModel();
        // Database "demo_db", user "demo_user", and no authority validator; the Context
        // constructor also starts the dataset clean-up service.
        Context context = new Context("demo_db", "demo_user", new CosmicSchemaFactory(), new SqlValidateConfig(), null);
        // Same app name that createModel registers both entities under.
        context.setCurrentSchema("demo");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            // Blank lines are skipped without being echoed.
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                // Each line gets a new FlyPrepare from the same Context, so USE and SET from
                // earlier lines carry over. No parameters are passed, so the session's parameter
                // array is empty.
                Executor.QueryResult result = context.prepare().prepare(line).executeQuery();
                // SET gives null: its executor only stores the session value.
                if (result == null) {
                    System.out.println("ok");
                } else {
                    print(result);
                }
            } catch (RuntimeException e) {
                // CoreException extends RuntimeException, so syntax and validation errors land
                // here.
                System.out.println("error: " + e.getMessage());
            }
        }
    }

    /**
     * Opens a reader on the dataset named by the result's cursor id. It prints the field names as
     * a tab-separated header, then each row's values in field order.
     */
    private static void print(Executor.QueryResult result) throws Exception {
        try (DataSetReader reader = DataSetOutputManagers.get().createReader(result.cursorId)) {
            RowMeta rowMeta = reader.getRowMeta();
            System.out.println(String.join("\t", rowMeta.getFieldNames()));
            // All rows are fetched in one read sized by the reader's own count.
            for (Row row : reader.read((int) reader.getCount(), 0)) {
                List<String> values = new ArrayList<>();
                for (int i = 0; i < rowMeta.getFieldCount(); i++) {
                    // String.valueOf prints a null value as "null".
                    values.add(String.valueOf(row.get(i)));
                }
                System.out.println(String.join("\t", values));
            }
        } finally {
            // In finally, so the dataset is deleted even when reading or printing throws; a cursor
            // id cannot be read twice after this.
            DataSetOutputManagers.get().deleteDataSet(result.cursorId);
        }
    }

    /** App "demo": basedata bd_material, bill pur_order with its entry "entryentity" (table pur_order_entry). */
    public static void createModel() throws Exception {
        // Each DynamicSimpleProperty pairs a property name with a column name and a java.sql.Types
        // code.
        EntityType material = new EntityType("bd_material", "t_bd_material");
        DynamicSimpleProperty materialId = new DynamicSimpleProperty("id", "fid", Types.BIGINT);
        material.getProperties().add(materialId);
        material.getProperties().add(new DynamicSimpleProperty("number", "fnumber", Types.VARCHAR));
        material.getProperties().add(new DynamicSimpleProperty("name", "fname", Types.VARCHAR));
        material.setPrimaryKey(materialId);

        EntityType order = new EntityType("pur_order", "t_pur_order");
        DynamicSimpleProperty orderId = new DynamicSimpleProperty("id", "fid", Types.BIGINT);
        order.getProperties().add(orderId);
        order.getProperties().add(new DynamicSimpleProperty("billno", "fbillno", Types.VARCHAR));
        order.getProperties().add(new DynamicSimpleProperty("billdate", "fbilldate", Types.DATE));
        order.setPrimaryKey(orderId);
        // The entry's key is column fentryid, not fid.
        EntryType entry = new EntryType("entryentity", "t_pur_order_entry");
        DynamicSimpleProperty entryId = new DynamicSimpleProperty("id", "fentryid", Types.BIGINT);
        entry.getProperties().add(entryId);
        // Column fmaterialid; the sample rows fill it with bd_material fid values 1 and 2.
        entry.getProperties().add(new BasedataProp("material", "fmaterialid", Types.BIGINT, "material_id"));
        entry.getProperties().add(new DynamicSimpleProperty("qty", "fqty", Types.INTEGER));
        entry.getProperties().add(new DynamicSimpleProperty("price", "fprice", Types.DECIMAL));
        entry.setPrimaryKey(entryId);
        // Parent link plus the EntryProp below tie the entry to the order.
        entry.setParent(order);
        order.getProperties().add(new EntryProp("entryentity", entry));

        // Both entities go into app "demo"; only the third argument differs between them.
        EntityTypeRegistry.register("demo", material, false);
        EntityTypeRegistry.register("demo", order, true);

        // Try-with-resources closes the statement, then the connection.
        try (Connection connection = DB.getConnection(); Statement statement = connection.createStatement()) {
            statement.execute("create table t_bd_material (fid bigint, fnumber varchar(50), fname varchar(100))");
            statement.execute("create table t_pur_order (fid bigint, fbillno varchar(50), fbilldate date)");
            // _pid is not declared as a property, but the sample rows fill it with the owning
            // order's fid, 100 or 101.
            statement.execute("create table t_pur_order_entry (fentryid bigint, _pid bigint, fmaterialid bigint,"
                    + " fqty int, fprice decimal(32, 10))");
            insert(connection, "insert into t_bd_material values (?, ?, ?)",
                    new Object[]{1L, "M01", "bolt"}, new Object[]{2L, "M02", "nut"}, new Object[]{3L, "M03", "washer"});
            insert(connection, "insert into t_pur_order values (?, ?, ?)",
                    new Object[]{100L, "PO-1", java.sql.Date.valueOf("2026-01-05")},
                    new Object[]{101L, "PO-2", java.sql.Date.valueOf("2026-02-10")});
            // Order 100 has two lines (material 1, qty 10 at 0.50; material 2, qty 20 at 0.20) and
            // order 101 has one. So SUM(qty) grouped by _pid gives 30 and 5.
            insert(connection, "insert into t_pur_order_entry values (?, ?, ?, ?, ?)",
                    new Object[]{1000L, 100L, 1L, 10, new BigDecimal("0.50")},
                    new Object[]{1001L, 100L, 2L, 20, new BigDecimal("0.20")},
                    new Object[]{1002L, 101L, 1L, 5, new BigDecimal("0.55")});
        }
    }

    /**
     * Reuses one prepared statement for all rows, with no batching. JDBC parameters are 1-based,
     * hence i + 1. Each row needs as many values as the SQL has placeholders.
     */
    private static void insert(Connection connection, String sql, Object[]... rows) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (Object[] row : rows) {
                for (int i = 0; i < row.length; i++) {
                    statement.setObject(i + 1, row[i]);
                }
                statement.executeUpdate();
            }
        }
    }
}
