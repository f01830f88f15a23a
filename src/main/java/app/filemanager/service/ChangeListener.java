/*
 * Combines state and progress callbacks with RangeCallback's onRangeChanged. Its Companion offers
 * checks for the values 2 and 3.
 */
package app.filemanager.service;

public interface ChangeListener extends RangeCallback {

    TypeChecks Companion = TypeChecks.INSTANCE;

    /**
     * Stateless helpers shared through the single INSTANCE. Each returns true only for its one
     * exact value.
     */
    final class TypeChecks {
        public static final TypeChecks INSTANCE = new TypeChecks();

        public final boolean isTypeTwo(int value) {
            return value == 2;
        }

        public final boolean isTypeThree(int value) {
            return value == 3;
        }
    }

    // 状态变化回调
    void onStateChanged(int state);

    // 进度更新回调
    void onProgress(String path, int percent, float speed);
}
