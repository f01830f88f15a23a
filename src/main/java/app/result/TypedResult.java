package app.result;

import java.util.List;

public class TypedResult implements Cloneable {
    public int mType;
    public int mResult;
    public List mResults;

    public TypedResult(int type, int result,List results) {
        this.mType = type;
        this.mResult = result;
        this.mResults = results;
    }

    @Override
    public TypedResult clone() {
        try {
            return (TypedResult)super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable, since this class implements Cloneable.
            throw new AssertionError();
        }
    }

    @Override
    public String toString() {
        // mResults is left out of the text.
        return "mType =" + this.mType + "; mResult =" + this.mResult;
    }
}
