// Stand-in for the platform's GroupbyDataSet: the aggregates of a DataSet grouped by some fields.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Collects COUNT and SUM items, then finish builds one SELECT over the source, with the trimmed
 * keys as columns and as the GROUP BY list.
 */
public class GroupbyDataSet {

    private final DataSet source;
    private final String[] keys;
    private final List<String> aggregates = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] keys) {
        this.source = source;
        this.keys = keys;
    }

    /** The number of rows of each group, as {@code alias}. */
    public GroupbyDataSet count(String alias) {
        aggregates.add("COUNT(*) AS \"" + alias + '"');
        return this;
    }

    public GroupbyDataSet sum(String field) {
        return sum(field, field);
    }

    public GroupbyDataSet sum(String field, String alias) {
        aggregates.add("SUM(CAST(" + source.column(field, "t.") + " AS DECFLOAT(38))) AS \"" + alias + '"');
        return this;
    }

    public DataSet finish() {
        String group = Arrays.stream(keys).map(k -> source.column(k.trim(), "t.")).collect(Collectors.joining(", "));
        List<String> items = Arrays.stream(keys).map(k -> source.column(k.trim(), "t.") + " AS \"" + k.trim() + '"')
                .collect(Collectors.toList());
        items.addAll(aggregates);
        return DataSet.derive("SELECT " + String.join(", ", items) + " FROM " + source.from("t")
                + (group.isEmpty() ? "" : " GROUP BY " + group));
    }
}
