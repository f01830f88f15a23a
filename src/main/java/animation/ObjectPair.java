/*
 * Mutable pair of two objects with null-aware equality and hashing, so it can serve as a reusable
 * lookup key once set is called.
 */
package animation;

import androidx.core.util.Pair;

public class ObjectPair {
    public Object first;
    public Object second;

    /**
     * True when both are null or the same reference, otherwise defers to obj1.equals; e.g. (null,
     * "a") gives false.
     */
    public static boolean objectsEqual(Object obj1, Object obj2) {
        return obj1 == obj2 || (obj1 != null && obj1.equals(obj2));
    }

    public void set(Object obj1, Object obj2) {
        this.first = obj1;
        this.second = obj2;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ObjectPair)) {
            return false;
        }
        ObjectPair categoryCompressViewModel = (ObjectPair) obj;
        if (!objectsEqual(categoryCompressViewModel.first, this.first) || !objectsEqual(categoryCompressViewModel.second, this.second)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // XOR of the two hashes, null counting as 0, so (a, b) and (b, a) hash alike; calling set
        // after insertion into a hashed collection changes the hash under it.
        Object obj = this.first;
        int i = 0;
        int hashCode = obj == null ? 0 : obj.hashCode();
        Object obj2 = this.second;
        if (obj2 != null) {
            i = obj2.hashCode();
        }
        return hashCode ^ i;
    }

    @Override
    public String toString() {
        return "Pair{" + this.first + " " + this.second + "}";
    }
}
