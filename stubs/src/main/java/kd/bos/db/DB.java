// Stand-in for the host platform's database access: JDBC connections to the host database at the "db.url" system property.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public final class DB {

    public static final String URL_PROPERTY = "db.url";

    /** Used when "db.url" is not set: an H2 database in memory that lives as long as the JVM. */
    public static final String DEFAULT_URL = "jdbc:h2:mem:flydb;DB_CLOSE_DELAY=-1";

    private DB() {
    }

    public static Connection getConnection() throws SQLException {
        return DriverManager.getConnection(System.getProperty(URL_PROPERTY, DEFAULT_URL));
    }
}
