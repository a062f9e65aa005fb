// Stand-in for the platform's DataSetBuilder: rows appended one by one, then built into a DataSet.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSetBuilder {

    private final RowMeta rowMeta;
    private final List<Object[]> rows = new ArrayList<>();

    DataSetBuilder(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    public DataSetBuilder append(Object[] values) {
        rows.add(values);
        return this;
    }

    public DataSet build() {
        return DataSet.of(rowMeta.getFieldNames(),
                Arrays.stream(rowMeta.getFields()).map(Field::getDataType).toArray(DataType[]::new), rows);
    }
}
