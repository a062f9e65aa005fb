// Stand-in for the platform's databases behind raw SQL: one in-memory H2 database per DBRoute.
package kd.bos.stub;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.h2.tools.RunScript;

public final class SqlStore {

    private static final Map<String, Connection> DATABASES = new HashMap<>();

    private SqlStore() {
    }

    /** The database of a route; a new one first runs the schema script {@code db/<route>.sql} if there is one. */
    public static synchronized Connection connection(String route) {
        Connection connection = DATABASES.get(route);
        if (connection == null) {
            try {
                connection = DriverManager.getConnection(
                        "jdbc:h2:mem:route_" + route.replaceAll("\\W", "_") + ";DB_CLOSE_DELAY=-1");
                InputStream schema = SqlStore.class.getClassLoader().getResourceAsStream("db/" + route + ".sql");
                if (schema != null) {
                    RunScript.execute(connection, new InputStreamReader(schema, StandardCharsets.UTF_8));
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            DATABASES.put(route, connection);
        }
        return connection;
    }

    /** Runs an SQL script (a run's seed data) on a route's database. */
    public static synchronized void runScript(String route, String script) {
        try {
            RunScript.execute(connection(route), new StringReader(script));
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops every database; the next use starts from the schema scripts again. */
    public static synchronized void clear() {
        for (Connection connection : DATABASES.values()) {
            try (Statement st = connection.createStatement()) {
                st.execute("SHUTDOWN");
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        DATABASES.clear();
    }
}
