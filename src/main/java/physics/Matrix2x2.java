/*
 * A 2x2 matrix stored as two column vectors. multiplyVector writes the product of the matrix and v
 * into out. invert replaces the entries in place with the inverse and returns this.
 */
package physics;

/**
 * 2x2 方阵。
 */
public class Matrix2x2 {

    public final Vec2 column1 = new Vec2();
    public final Vec2 column2 = new Vec2();

    public static final void multiplyVector(Matrix2x2 m, Vec2 v, Vec2 out) {
        float vy = v.y;
        out.x = m.column1.x * v.x + m.column2.x * vy;
        out.y = m.column1.y * v.x + m.column2.y * vy;
    }

    public final Matrix2x2 invert() {
        float a = column1.x;
        float b = column2.x;
        float c = column1.y;
        float d = column2.y;

        // For example, columns (2,0) and (0,4) give a det of 8, so the inverse holds 0.5 and 0.25
        // on its diagonal. When det is 0, it stays 0 and every entry becomes 0.
        float det = a * d - b * c;
        if (det != 0.0f) {
            det = 1.0f / det;
        }

        column1.x = det * d;
        column2.x = -det * b;
        column1.y = -det * c;
        column2.y = det * a;
        return this;
    }
}
