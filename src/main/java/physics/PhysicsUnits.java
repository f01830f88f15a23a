/*
 * Shared, mutable settings for the physics code: the pixels-per-meter scale, the tolerance in
 * meters and the time step. setDensity recomputes both the scale and the tolerance, so conversions
 * made before it is called use the defaults.
 */
package physics;

/**
 * 物理模拟使用的单位工具类。
 */
public abstract class PhysicsUnits {

    public static float tolerance = 0.1f;
    public static float timeStep = 0.008333334f;
    public static float pixelsPerMeter = 160F;

    public static float computeStrokeWidth(float density) {
        // For density 4, sqrt gives 2, so the width is 2.2141 + 5.72 = 7.9341.
        return 2.2141f + 2.8600001f * MathUtils.sqrt(density);
    }

    public static boolean isBelowTolerance(float value) {
        return value < tolerance;
    }

    public static float metersToPixels(float value) {
        return value * pixelsPerMeter;
    }

    public static float pixelsToMeters(float value) {
        return value / pixelsPerMeter;
    }

    public static void setDensity(float density) {
        // For density 3, this gives 165.5 pixels per meter, and the tolerance then becomes 0.1 /
        // 165.5, about 0.000604 meters.
        pixelsPerMeter = 0.5f + density * 55f;
        tolerance = pixelsToMeters(0.1f);
    }

    public static void setTimeStep(float step) {
        timeStep = step;
    }
}
