/*
 * Builds strings of the form `SimpleName{a=1, b=2}` by collecting `name=value` parts on a helper
 * tied to one object. It also offers a null-tolerant equality check.
 */
package commonutil;

import java.util.ArrayList;
import java.util.List;

public abstract class Objects2 {
    public static ToStringHelper toStringHelper(Object self) {
        return new ToStringHelper(self);
    }

    public static final class ToStringHelper {
        public List parts;
        public Object reference;

        /**
         * Each call stores one `name=value` text. A null value prints as `name=null`. The
         * emptiness check cannot fail because the text always contains `=`.
         */
        public final ToStringHelper add(String name, Object value) {
            this.parts.add(Preconditions.checkNotEmpty(name + "=" + value));
            return this;
        }

        @Override
        public final String toString() {
            // With a reference of class Foo and parts `a=1` and `b=null`, this yields `Foo{a=1,
            // b=null}`. With no parts it yields `Foo{}`.
            StringBuilder builder = new StringBuilder(100);
            builder.append(this.reference.getClass().getSimpleName());
            builder.append('{');
            int size = this.parts.size();
            for (int i = 0; i < size; i++) {
                builder.append((String) this.parts.get(i));
                if (i < size - 1) {
                    builder.append(", ");
                }
            }
            return builder.append('}').toString();
        }

        public ToStringHelper(Object reference) {
            this.reference = Preconditions.checkNotNull(reference);
            this.parts = new ArrayList();
        }
    }

    /**
     * True when both arguments are the same reference, including both null. Otherwise it is true
     * only if first is non-null and first.equals(second) holds.
     */
    public static <T> boolean equal(T first, Object second) {
        return first == second || (first != null && first.equals(second));
    }
}
