/*
 * Value object for a refresh interval; intervals can be ordered through getOrder and are equal
 * when both unit and value match.
 */
package com.belronor.android.framework.map.settings;

/**
 * A layer's refresh interval: a value and its unit.
 */
public class Range {
    /**
     * Mutable through setCategory; equals and hashCode read it, so changing it changes which
     * Ranges this one equals.
     */
    private RangeUnit category;
    private final int value;

    public Range(RangeUnit category, int value) {
        this.category = category;
        this.value = value;
    }

    public RangeUnit getCategory() {
        return category;
    }

    public void setCategory(RangeUnit category) {
        this.category = category;
    }

    public int getValue() {
        return value;
    }

    /**
     * The interval in seconds, for comparing intervals; -1 when the unit is undefined.
     */
    public int getOrder() {
        // 5 MIN gives 300 and 30 SEC gives 30; a null or UNDEFINED unit gives -1 whatever the
        // value.
        return category == null || category == RangeUnit.UNDEFINED ? -1 : value * category.getSeconds();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Range other = (Range) obj;
        // Units must match exactly: 60 SEC and 1 MIN have the same order but are not equal.
        return category == other.category && value == other.value;
    }

    @Override
    public int hashCode() {
        return 31 * (category == null ? 0 : category.hashCode()) + value;
    }
}
