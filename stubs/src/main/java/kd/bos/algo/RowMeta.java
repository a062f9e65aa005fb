// Stand-in for the platform's RowMeta: the columns of a DataSet.
package kd.bos.algo;

public class RowMeta {

    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields;
    }

    public RowMeta(String[] names, DataType[] types) {
        fields = new Field[names.length];
        for (int i = 0; i < names.length; i++) {
            fields[i] = new Field(names[i], types[i]);
        }
    }

    public String[] getFieldNames() {
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].getName();
        }
        return names;
    }

    public Field[] getFields() {
        return fields;
    }

    /** The field of that name (in any case); null when absent, unless {@code failOnMissing}. */
    public Field getField(String name, boolean failOnMissing) {
        int index = indexOf(name);
        if (index < 0 && failOnMissing) {
            throw new IllegalArgumentException("No field " + name);
        }
        return index < 0 ? null : fields[index];
    }

    int indexOf(String name) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}
