// Stand-in for the platform's PreInsDataScriptBuilder: insert scripts of preset data (not built here yet).
package kd.bos.sqlscript;

import java.util.Map;

import kd.bos.db.DBRoute;

public class PreInsDataScriptBuilder {

    /** The insert script of the rows of {@code tableName} that {@code filter} selects; no stand-in does this yet. */
    public Map<String, Object> genInsertSQLScript(DBRoute route, String tableName, String columns, String filter,
            String orders, String extra) {
        throw new UnsupportedOperationException("no insert script stand-in for " + tableName);
    }
}
