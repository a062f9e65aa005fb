// Stand-in for the platform's join of two DataSets: the key pairs, then the fields taken from each side.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class JoinDataSet {

    private final DataSet left;
    private final DataSet right;
    private final String type;
    private final List<String> conditions = new ArrayList<>();
    private final List<String> items = new ArrayList<>();

    JoinDataSet(DataSet left, DataSet right, String type) {
        this.left = left;
        this.right = right;
        this.type = type;
    }

    public JoinDataSet on(String leftField, String rightField) {
        conditions.add(left.column(leftField, "l.") + " = " + right.column(rightField, "r."));
        return this;
    }

    /** Fields of the left side, then of the right side. */
    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        for (String field : leftFields) {
            items.add(DataSet.item(field, name -> left.column(name, "l.")));
        }
        for (String field : rightFields) {
            items.add(DataSet.item(field, name -> right.column(name, "r.")));
        }
        return this;
    }

    /** Fields found on either side, the left one first. */
    public JoinDataSet select(String[] fields) {
        for (String field : fields) {
            items.add(DataSet.item(field, name -> left.has(name) ? left.column(name, "l.") : right.column(name, "r.")));
        }
        return this;
    }

    public DataSet finish() {
        return DataSet.derive("SELECT " + String.join(", ", items) + " FROM " + left.from("l") + ' ' + type
                + " JOIN " + right.from("r") + " ON " + String.join(" AND ", conditions));
    }
}
