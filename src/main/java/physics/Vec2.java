/*
 * A mutable 2D float vector whose operations change the receiver itself. Because each one returns
 * this, a.copyFrom(b).subtract(c).scale(0.5f) leaves a equal to half of b minus c. Matrix2x2 keeps
 * two of these as its columns.
 */
package physics;

/**
 * 纯数学二维向量。
 *
 * <p>除 {@code setZero} 外，就地修改方法均返回 {@code this}，方便链式调用。</p>
 */
public class Vec2 {

    public float x;
    public float y;

    public Vec2() {
        x = 0.0f;
        y = 0.0f;
    }

    public Vec2(float argX, float argY) {
        x = argX;
        y = argY;
    }

    public final Vec2 negate() {
        x = -x;
        y = -y;
        return this;
    }

    public final Vec2 scale(float a) {
        x *= a;
        y *= a;
        return this;
    }

    /**
     * This subtracts the other vector from the receiver, so (3,4) minus (1,1) leaves (2,3) in this
     * vector, and the other vector is unchanged.
     */
    public final Vec2 subtract(Vec2 other) {
        x -= other.x;
        y -= other.y;
        return this;
    }

    public final Vec2 set(float sx, float sy) {
        x = sx;
        y = sy;
        return this;
    }

    /**
     * Copies the two component values, so later changes to other do not affect this vector.
     */
    public final Vec2 copyFrom(Vec2 other) {
        x = other.x;
        y = other.y;
        return this;
    }

    public final Vec2 add(Vec2 other) {
        x += other.x;
        y += other.y;
        return this;
    }

    @Override
    public final String toString() {
        return "(" + x + "," + y + ")";
    }

    public final void setZero() {
        x = 0.0f;
        y = 0.0f;
    }
}
