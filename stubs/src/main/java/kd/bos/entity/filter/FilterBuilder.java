// Stand-in for the platform's FilterBuilder: a QFilter from the rows of a FilterCondition on an entity type.
package kd.bos.entity.filter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {

    private final MainEntityType type;
    private final FilterCondition condition;
    private FilterObject filterObject;

    public FilterBuilder(MainEntityType type, FilterCondition condition) {
        this.type = type;
        this.condition = condition;
    }

    /** Builds the filter: the rows joined left to right, each on a field of the type. */
    public void buildFilter(boolean ignoreInvalid) {
        Map<String, FilterField> fields = new LinkedHashMap<>();
        Map<String, FilterField> known = new LinkedHashMap<>();
        new EntityTypeUtil().getFilterFields(type, false).forEach(f -> known.put(f.getFullFieldName(), f));
        QFilter root = null;
        if (condition != null) {
            for (SimpleFilterRow row : condition.getFilterRow()) {
                FilterField field = known.get(row.getFieldName());
                if (field == null) {
                    if (ignoreInvalid) {
                        continue;
                    }
                    throw new IllegalArgumentException("no field " + row.getFieldName() + " in " + type.getName());
                }
                fields.put(field.getFullFieldName(), field);
                List<Object> values = row.getValue();
                String cp = row.getCompareType().trim().toLowerCase();
                Object value = cp.endsWith("in") ? values : values == null || values.isEmpty() ? null : values.get(0);
                QFilter filter = new QFilter(field.getFullFieldName(), cp, value);
                root = root == null ? filter : "or".equalsIgnoreCase(row.getLogic()) ? root.or(filter) : root.and(filter);
            }
        }
        filterObject = new FilterObject(root, fields);
    }

    public FilterObject getFilterObject() {
        return filterObject;
    }
}
