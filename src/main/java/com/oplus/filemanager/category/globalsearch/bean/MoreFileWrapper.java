/*
 * Holds an immutable pair of ints, a category and a count, as a BaseFileBean so it can sit in the
 * same lists as file beans. Both fields are public final and also exposed through getters.
 * Equality, hashing and the text form all use both fields, so two wrappers with the same pair are
 * interchangeable as keys.
 */
package com.oplus.filemanager.category.globalsearch.bean;

import app.base.BaseFileBean;

public final class MoreFileWrapper extends BaseFileBean {
    public final int category;
    public final int moreCount;

    public MoreFileWrapper(int category, int moreCount) {
        this.category = category;
        this.moreCount = moreCount;
    }

    public final int getCategory() {
        return category;
    }

    public final int getMoreCount() {
        return moreCount;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MoreFileWrapper)) {
            return false;
        }
        MoreFileWrapper that = (MoreFileWrapper) other;
        if (this.category != that.category) {
            return false;
        }
        if (this.moreCount != that.moreCount) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the value itself, so category 2 with moreCount 5 gives 2 * 31 +
        // 5 = 67.
        return Integer.hashCode(this.category) * 31 + Integer.hashCode(this.moreCount);
    }

    @Override
    public String toString() {
        return "MoreFileWrapper(category=" + this.category + ", moreCount=" + this.moreCount + ")";
    }
}
