// Stand-in for the platform's IDataEntityProperty: a property of an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    /** The column of the property ({@code "alias"} of its description), or null. */
    default String getAlias() {
        return null;
    }

    /** The table group the property is stored in, or null for the main table. */
    default String getTableGroup() {
        return null;
    }
}
