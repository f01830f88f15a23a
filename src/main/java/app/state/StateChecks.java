package app.state;

public final class StateChecks {
    public static final StateChecks INSTANCE = new StateChecks();

    public final boolean isCode8(int i) {
        return i == 8;
    }

    public final boolean isCode9(int i) {
        return i == 9;
    }

    public final boolean isCode14(int i) {
        return i == 14;
    }

    public final boolean isCodeZero(int i) {
        return i == 0;
    }

    /**
     * A remote load ended with an error code; -1 (nothing recorded yet) is not a failure.
     */
    public static boolean isFailed(int i) {
        return i > 0;
    }

    /**
     * A remote load's file-list callback answered with success.
     */
    public static boolean isCompleted(int i) {
        return i == 0;
    }


    /**
     * True for exactly 1, 2 and 3; every other value, including 0, is false.
     */
    public final boolean isPrimaryGroup(int i) {
        return i == 3 || i == 1 || i == 2;
    }
}
