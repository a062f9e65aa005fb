// Stand-in for the platform's FilterObject: the built filter and the fields it names.
package kd.bos.entity.filter;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public class FilterObject {

    private final QFilter qFilter;
    private final Map<String, FilterField> allFilterFields;

    public FilterObject(QFilter qFilter, Map<String, FilterField> allFilterFields) {
        this.qFilter = qFilter;
        this.allFilterFields = allFilterFields;
    }

    /** The filter of the condition rows, or null when there are none. */
    public QFilter getQFilter() {
        return qFilter;
    }

    /** The fields the rows name, by full field name. */
    public Map<String, FilterField> getAllFilterFields() {
        return allFilterFields;
    }
}
