package net.sf.dc.db;

/**
 * The ordering and matching choices of a select; all fields are final, so an instance never
 * changes once built.
 */
public class QueryOptions {

    private final String orderByField;
    private final boolean preciseSelect;
    private final boolean complyAllConditions;

    /**
     * @param preciseSelect compare with = instead of LIKE
     * @param complyAllConditions join the conditions with AND instead of OR
     */
    public QueryOptions(String orderByField, boolean preciseSelect, boolean complyAllConditions) {
        this.orderByField = orderByField;
        this.preciseSelect = preciseSelect;
        this.complyAllConditions = complyAllConditions;
    }

    public String getOrderByField() {
        return orderByField;
    }

    public boolean getPreciseSelect() {
        return preciseSelect;
    }

    public boolean getComplyAllConditions() {
        return complyAllConditions;
    }
}
