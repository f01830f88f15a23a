package physics;

/**
 * 物理模拟使用的数学工具类。
 */
public abstract class MathUtils {

    public static float abs(float value) {
        // -0.0f and 0.0f both give 0.0f; NaN stays NaN.
        return value > 0.0f ? value : -value;
    }

    public static float min(float a, float b) {
        return a < b ? a : b;
    }

    public static float sqrt(float value) {
        // StrictMath gives the same result on every device.
        return (float) StrictMath.sqrt(value);
    }

    /**
     * The offset kept within [-max, max], so a pull stops at the same distance either way.
     */
    public static float limitOffset(float offset, int max) {
        return Math.max(-max, Math.min(offset, max));
    }
}
