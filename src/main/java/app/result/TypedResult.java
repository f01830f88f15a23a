/*
 * Bundles two ints and a list of group entities into one result object that can be cloned.
 */
package app.result;

import java.util.List;


public class TypedResult implements Cloneable {
    public int mType;
    public int mResult;
    public List<ExpandGroupItemEntity> mData;

    public TypedResult(int type, int result, List<ExpandGroupItemEntity> results) {
        this.mType = type;
        this.mResult = result;
        this.mData = results;
    }

    @Override
    public TypedResult clone() {
        try {
            // Object.clone copies each field one to one, so the clone and the original share the
            // same mData list.
            return (TypedResult)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

    @Override
    public String toString() {
        // mData is left out of the text.
        return "mType =" + this.mType + "; mResult =" + this.mResult;
    }
}
