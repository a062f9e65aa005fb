package kd.bos.algo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Test helper: how many DataSets of the stand-in are open. Each holds a table of the in-memory
 * database until it is closed, so a count that grows over a call shows a DataSet the call left open.
 */
public final class OpenDataSets {

    private OpenDataSets() {
    }

    public static int count() throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:algo;DB_CLOSE_DELAY=-1");
             ResultSet rs = connection.createStatement().executeQuery(
                 "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'")) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
