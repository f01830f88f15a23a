/*
 * Holds one cubic curve point as a vertex plus two control points, each a mutable PointF. Callers
 * either let the no-arg constructor allocate fresh points or pass in their own, then adjust
 * coordinates in place through the setters.
 */
package animation;

import android.graphics.PointF;

public class BezierPoints {
    public final PointF cp1;
    public final PointF cp2;
    public final PointF vertex;

    public BezierPoints() {
        this.cp1 = new PointF();
        this.cp2 = new PointF();
        this.vertex = new PointF();
    }

    /**
     * Keeps the given PointF references rather than copies, so later setters on this object also
     * move the caller's points.
     */
    public BezierPoints(PointF cp1, PointF cp2, PointF vertex) {
        this.cp1 = cp1;
        this.cp2 = cp2;
        this.vertex = vertex;
    }

    public PointF getCp1() {
        return this.cp1;
    }

    public PointF getCp2() {
        return this.cp2;
    }

    public PointF getVertex() {
        return this.vertex;
    }

    /**
     * Changes coordinates in place because the fields are final; this needs a non-null point,
     * which the three-argument constructor does not check.
     */
    public void setCp1(float x, float y) {
        this.cp1.set(x, y);
    }

    public void setCp2(float x, float y) {
        this.cp2.set(x, y);
    }

    public void setVertex(float x, float y) {
        this.vertex.set(x, y);
    }

    @Override
    public String toString() {
        // Prints the vertex first, then cp1 and cp2, each rounded to two decimals, e.g.
        // "v=1.00,2.50 cp1=0.00,0.00 cp2=3.25,4.00".
        return String.format("v=%.2f,%.2f cp1=%.2f,%.2f cp2=%.2f,%.2f", new Object[]{Float.valueOf(this.vertex.x), Float.valueOf(this.vertex.y), Float.valueOf(this.cp1.x), Float.valueOf(this.cp1.y), Float.valueOf(this.cp2.x), Float.valueOf(this.cp2.y)});
    }
}
