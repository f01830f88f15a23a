/*
 * Holds the transform animations built from TransformData (anchor point, position, scale,
 * rotation, skew, skew angle and three opacities) and turns their current values into an
 * android.graphics.Matrix. A caller drives them together: setProgress forwards one progress value
 * to each non-null animation, and getMatrix or getMatrixAtProgress then reads the animations'
 * values into one shared matrix. applyValueCallback attaches a callback to an existing channel or
 * creates the missing one, so a field that was null after construction can become non-null later.
 * Both matrix getters reset and return the same Matrix instance, so the next call to either getter
 * overwrites a matrix returned earlier.
 */
package anim.transform;

import android.graphics.Matrix;
import android.graphics.PointF;

import model.TransformData;
import value.Keyframe;
import value.ScaleXY;
import value.ValueCallback;

import java.util.Collections;

public class AnimatableTransform {
    /**
     * An animation field is null when TransformData lacks that channel, until applyValueCallback
     * fills it. Most methods skip a null field, but addAnimationsToLayer passes it on as it is.
     */
    public KeyframeAnimation anchorPoint;
    public KeyframeAnimation opacity;
    public KeyframeAnimation position;
    public KeyframeAnimation rotation;
    public KeyframeAnimation scale;
    public KeyframeAnimation startOpacity;
    public KeyframeAnimation endOpacity;
    /**
     * Skew and skewAngle hold angles in degrees; getMatrix converts them with Math.toRadians.
     */
    public FloatKeyframeAnimation skew;
    public FloatKeyframeAnimation skewAngle;
    /**
     * Reset and rebuilt on each getMatrix or getMatrixAtProgress call, and the same instance is
     * returned to the caller.
     */
    public final Matrix matrix = new Matrix();
    /**
     * The three skew matrices and the 9-value scratch array are always allocated, because a skew
     * may also be added later by a value callback.
     */
    public final Matrix skewMatrix1;
    public final Matrix skewMatrix2;
    public final Matrix skewMatrix3;
    /**
     * Uses the row-major order of Matrix.setValues: indices 0 to 2 are the first row, 3 to 5 the
     * second and 8 the perspective corner.
     */
    public final float[] skewValues;

    /**
     * Builds one animation per channel present in TransformData. The skew and skewAngle results
     * are cast to FloatKeyframeAnimation, so those channels' createAnimation must return that
     * type.
     */
    public AnimatableTransform(TransformData transformData) {
        this.anchorPoint = transformData.getAnchorPoint() == null ? null : transformData.getAnchorPoint().createAnimation();
        this.position = transformData.getPosition() == null ? null : transformData.getPosition().createAnimation();
        this.scale = transformData.getScale() == null ? null : transformData.getScale().createAnimation();
        this.rotation = transformData.getRotation() == null ? null : transformData.getRotation().createAnimation();
        this.skew = transformData.getSkew() == null ? null : (FloatKeyframeAnimation) transformData.getSkew().createAnimation();
        FloatKeyframeAnimation floatKeyframeAnimation = this.skew;
        if (floatKeyframeAnimation != null) {
            this.skewMatrix1 = new Matrix();
            this.skewMatrix2 = new Matrix();
            this.skewMatrix3 = new Matrix();
            this.skewValues = new float[9];
        } else {
            this.skewMatrix1 = new Matrix();
            this.skewMatrix2 = new Matrix();
            this.skewMatrix3 = new Matrix();
            this.skewValues = new float[9];
        }
        this.skewAngle = transformData.getSkewAngle() == null ? null : (FloatKeyframeAnimation) transformData.getSkewAngle().createAnimation();
        if (transformData.getOpacity() != null) {
            this.opacity = transformData.getOpacity().createAnimation();
        }
        if (transformData.getStartOpacity() != null) {
            this.startOpacity = transformData.getStartOpacity().createAnimation();
        } else {
            this.startOpacity = null;
        }
        if (transformData.getEndOpacity() != null) {
            this.endOpacity = transformData.getEndOpacity().createAnimation();
        } else {
            this.endOpacity = null;
        }
    }

    /**
     * Hands all nine animations, null ones included, to the layer's i method in a fixed order: the
     * opacities first, then the geometry channels.
     */
    public void addAnimationsToLayer(com.oplus.anim.model.layer.a_2 baseLayer) {
        baseLayer.i(this.opacity);
        baseLayer.i(this.startOpacity);
        baseLayer.i(this.endOpacity);
        baseLayer.i(this.anchorPoint);
        baseLayer.i(this.position);
        baseLayer.i(this.scale);
        baseLayer.i(this.rotation);
        baseLayer.i(this.skew);
        baseLayer.i(this.skewAngle);
    }

    /**
     * Registers the same listener on each non-null animation. An animation that applyValueCallback
     * creates after this call gets no listener from it.
     */
    public void addUpdateListener(KeyframeAnimation.AnimationListener listener) {
        KeyframeAnimation keyframeAnimation = this.opacity;
        if (keyframeAnimation != null) {
            keyframeAnimation.addUpdateListener(listener);
        }
        KeyframeAnimation keyframeAnimation2 = this.startOpacity;
        if (keyframeAnimation2 != null) {
            keyframeAnimation2.addUpdateListener(listener);
        }
        KeyframeAnimation keyframeAnimation3 = this.endOpacity;
        if (keyframeAnimation3 != null) {
            keyframeAnimation3.addUpdateListener(listener);
        }
        KeyframeAnimation keyframeAnimation4 = this.anchorPoint;
        if (keyframeAnimation4 != null) {
            keyframeAnimation4.addUpdateListener(listener);
        }
        KeyframeAnimation keyframeAnimation5 = this.position;
        if (keyframeAnimation5 != null) {
            keyframeAnimation5.addUpdateListener(listener);
        }
        KeyframeAnimation keyframeAnimation6 = this.scale;
        if (keyframeAnimation6 != null) {
            keyframeAnimation6.addUpdateListener(listener);
        }
        KeyframeAnimation keyframeAnimation7 = this.rotation;
        if (keyframeAnimation7 != null) {
            keyframeAnimation7.addUpdateListener(listener);
        }
        KeyframeAnimation keyframeAnimation8 = this.skew;
        if (keyframeAnimation8 != null) {
            keyframeAnimation8.addUpdateListener(listener);
        }
        KeyframeAnimation keyframeAnimation9 = this.skewAngle;
        if (keyframeAnimation9 != null) {
            keyframeAnimation9.addUpdateListener(listener);
        }
    }

    /**
     * Matches the property by reference identity against the q_2 constants, tested in order. For
     * most channels it either sets the callback on the existing animation or creates a
     * StaticKeyframe with a default value. The two position-component branches match only when
     * position is a PathKeyframeAnimation.
     */
    public boolean applyValueCallback(Object property, ValueCallback callback) {
        if (property == com.oplus.anim.q_2.f) {
            if (this.anchorPoint == null) {
                // A zero PointF default means getMatrix skips the translation unless the callback
                // returns a non-zero point.
                this.anchorPoint = new StaticKeyframe(callback, new PointF());
            } else {
                this.anchorPoint.setValueCallback(callback);
            }
        } else if (property == com.oplus.anim.q_2.g) {
            if (this.position == null) {
                this.position = new StaticKeyframe(callback, new PointF());
            } else {
                this.position.setValueCallback(callback);
            }
        } else if (property == com.oplus.anim.q_2.h && (this.position instanceof PathKeyframeAnimation)) {
            ((PathKeyframeAnimation) this.position).setXValueCallback(callback);
        } else if (property == com.oplus.anim.q_2.i && (this.position instanceof PathKeyframeAnimation)) {
            ((PathKeyframeAnimation) this.position).setYValueCallback(callback);
        } else if (property == com.oplus.anim.q_2.o) {
            if (this.scale == null) {
                this.scale = new StaticKeyframe(callback, new ScaleXY());
            } else {
                this.scale.setValueCallback(callback);
            }
        } else if (property == com.oplus.anim.q_2.p) {
            if (this.rotation == null) {
                this.rotation = new StaticKeyframe(callback, Float.valueOf(0.0f));
            } else {
                this.rotation.setValueCallback(callback);
            }
        } else if (property == com.oplus.anim.q_2.c) {
            if (this.opacity == null) {
                // The opacity default is the Integer 100, while startOpacity and endOpacity
                // default to the Float 100.0f.
                this.opacity = new StaticKeyframe(callback, 100);
            } else {
                this.opacity.setValueCallback(callback);
            }
        } else if (property == com.oplus.anim.q_2.C) {
            if (this.startOpacity == null) {
                this.startOpacity = new StaticKeyframe(callback, Float.valueOf(100.0f));
            } else {
                this.startOpacity.setValueCallback(callback);
            }
        } else if (property == com.oplus.anim.q_2.D) {
            if (this.endOpacity == null) {
                this.endOpacity = new StaticKeyframe(callback, Float.valueOf(100.0f));
            } else {
                this.endOpacity.setValueCallback(callback);
            }
        } else if (property == com.oplus.anim.q_2.q) {
            if (this.skew == null) {
                // Skew is typed FloatKeyframeAnimation, so a StaticKeyframe cannot be stored here.
                // A single keyframe at 0 is used instead, and the callback then supplies the
                // value.
                this.skew = new FloatKeyframeAnimation(Collections.singletonList(new Keyframe(Float.valueOf(0.0f))));
            }
            this.skew.setValueCallback(callback);
        } else if (property == com.oplus.anim.q_2.r) {
            if (this.skewAngle == null) {
                this.skewAngle = new FloatKeyframeAnimation(Collections.singletonList(new Keyframe(Float.valueOf(0.0f))));
            }
            this.skewAngle.setValueCallback(callback);
        } else {
            // No branch matched, so no field changed.
            return false;
        }
        return true;
    }

    /**
     * Zeroes all nine entries so each skew matrix starts from an empty array.
     */
    public final void clearSkewValues() {
        for (int i = 0; i < 9; i++) {
            this.skewValues[i] = 0.0f;
        }
    }

    public KeyframeAnimation getEndOpacity() {
        return this.endOpacity;
    }

    /**
     * Each step is pre-concatenated, so a point is transformed in reverse order: it is shifted by
     * minus the anchor, then scaled, skewed and rotated, and finally moved by position. Example:
     * anchor (10,0), scale 2 and position (5,0) send the anchor point (10,0) to (0,0), which stays
     * (0,0) after scaling and then lands on (5,0).
     */
    public Matrix getMatrix() {
        this.matrix.reset();
        KeyframeAnimation keyframeAnimation = this.position;
        if (keyframeAnimation != null) {
            PointF pointF = (PointF) keyframeAnimation.getValue();
            // A null or zero point adds no translation, so it is skipped.
            if (pointF != null && (pointF.x != 0.0f || pointF.y != 0.0f)) {
                this.matrix.preTranslate(pointF.x, pointF.y);
            }
        }
        KeyframeAnimation keyframeAnimation2 = this.rotation;
        if (keyframeAnimation2 != null) {
            // A StaticKeyframe yields its boxed Float through its callback. Any other rotation
            // animation must be a FloatKeyframeAnimation, or the cast fails.
            float floatValue = keyframeAnimation2 instanceof StaticKeyframe ? ((Float) keyframeAnimation2.getValue()).floatValue() : ((FloatKeyframeAnimation) keyframeAnimation2).getFloatValue();
            if (floatValue != 0.0f) {
                this.matrix.preRotate(floatValue);
            }
        }
        FloatKeyframeAnimation floatKeyframeAnimation = this.skew;
        if (floatKeyframeAnimation != null) {
            // Skew is built from a rotation to the skew axis, a shear and the rotation back.
            FloatKeyframeAnimation floatKeyframeAnimation2 = this.skewAngle;
            // With no skewAngle, cos is 0 and sin is 1, the same as a skew angle of 0, because
            // cos(90°) = 0 and sin(90°) = 1.
            float cos = floatKeyframeAnimation2 == null ? 0.0f : (float) Math.cos(Math.toRadians(90.0f - floatKeyframeAnimation2.getFloatValue()));
            FloatKeyframeAnimation floatKeyframeAnimation3 = this.skewAngle;
            float sin = floatKeyframeAnimation3 == null ? 1.0f : (float) Math.sin(Math.toRadians(90.0f - floatKeyframeAnimation3.getFloatValue()));
            // Skew is in degrees. For example, 45 gives tan = 1.
            float tan = (float) Math.tan(Math.toRadians(floatKeyframeAnimation.getFloatValue()));
            // skewValues is reused for all three matrices. Clearing is required because the shear
            // matrix never writes index 1, so the sin from the first matrix would otherwise remain
            // there.
            clearSkewValues();
            float[] fArr = this.skewValues;
            // First matrix rows: [cos, sin, 0], [-sin, cos, 0], [0, 0, 1]. This rotates the skew
            // axis onto the shear axis.
            fArr[0] = cos;
            fArr[1] = sin;
            fArr[3] = -sin;
            fArr[4] = cos;
            fArr[8] = 1.0f;
            this.skewMatrix1.setValues(fArr);
            clearSkewValues();
            float[] fArr2 = this.skewValues;
            // Shear matrix rows: [1, 0, 0], [tan, 1, 0], [0, 0, 1]. It maps (x, y) to (x, y +
            // tan·x).
            fArr2[0] = 1.0f;
            fArr2[3] = tan;
            fArr2[4] = 1.0f;
            fArr2[8] = 1.0f;
            this.skewMatrix2.setValues(fArr2);
            clearSkewValues();
            float[] fArr3 = this.skewValues;
            // This is the transpose of the first matrix, which is its inverse for a rotation, so
            // it turns the sheared result back.
            fArr3[0] = cos;
            fArr3[1] = -sin;
            fArr3[3] = sin;
            fArr3[4] = cos;
            fArr3[8] = 1.0f;
            this.skewMatrix3.setValues(fArr3);
            // After these two preConcat calls, skewMatrix3 equals M3·M2·M1, so a point goes
            // through M1 first and M3 last.
            this.skewMatrix2.preConcat(this.skewMatrix1);
            this.skewMatrix3.preConcat(this.skewMatrix2);
            // Example: skew angle 0 and skew 45 give cos 0, sin 1 and tan 1. M1 maps (x, y) to (y,
            // -x), the shear maps that to (y, y - x), and M3 maps that to (x - y, y), a horizontal
            // shear, so (0,1) becomes (-1,1).
            this.matrix.preConcat(this.skewMatrix3);
        }
        KeyframeAnimation keyframeAnimation3 = this.scale;
        if (keyframeAnimation3 != null) {
            ScaleXY scaleXY = (ScaleXY) keyframeAnimation3.getValue();
            // An identity scale of exactly 1 on both axes is skipped.
            if (scaleXY.getScaleX() != 1.0f || scaleXY.getScaleY() != 1.0f) {
                this.matrix.preScale(scaleXY.getScaleX(), scaleXY.getScaleY());
            }
        }
        KeyframeAnimation keyframeAnimation4 = this.anchorPoint;
        if (keyframeAnimation4 != null) {
            PointF pointF2 = (PointF) keyframeAnimation4.getValue();
            if (pointF2 != null && (pointF2.x != 0.0f || pointF2.y != 0.0f)) {
                // The anchor is negated so the anchor point moves to the origin before scale, skew
                // and rotation act around it.
                this.matrix.preTranslate(-pointF2.x, -pointF2.y);
            }
        }
        return this.matrix;
    }

    /**
     * Applies a fraction f of the current transform without changing any animation's progress.
     * Translation scales linearly, scale by the power f and rotation by the product with f, so f =
     * 0 gives identity and f = 1 the full values. Skew and the anchor translation are not applied
     * here.
     */
    public Matrix getMatrixAtProgress(float f) {
        float f3;
        KeyframeAnimation keyframeAnimation = this.position;
        PointF pointF = keyframeAnimation == null ? null : (PointF) keyframeAnimation.getValue();
        KeyframeAnimation keyframeAnimation2 = this.scale;
        ScaleXY scaleXY = keyframeAnimation2 == null ? null : (ScaleXY) keyframeAnimation2.getValue();
        this.matrix.reset();
        if (pointF != null) {
            // Example: position (20,10) at f = 0.5 translates by (10,5).
            this.matrix.preTranslate(pointF.x * f, pointF.y * f);
        }
        if (scaleXY != null) {
            double d = f;
            // Raising scale to the power f makes steps multiplicative. Example: scale 4 at f = 0.5
            // gives 4^0.5 = 2.
            this.matrix.preScale((float) Math.pow(scaleXY.getScaleX(), d), (float) Math.pow(scaleXY.getScaleY(), d));
        }
        KeyframeAnimation keyframeAnimation3 = this.rotation;
        if (keyframeAnimation3 != null) {
            // The value is cast straight to Float, with no FloatKeyframeAnimation path as in
            // getMatrix.
            float floatValue = ((Float) keyframeAnimation3.getValue()).floatValue();
            KeyframeAnimation keyframeAnimation4 = this.anchorPoint;
            PointF pointF2 = keyframeAnimation4 != null ? (PointF) keyframeAnimation4.getValue() : null;
            Matrix matrix = this.matrix;
            float f4 = floatValue * f;
            float f5 = 0.0f;
            if (pointF2 == null) {
                f3 = 0.0f;
            } else {
                f3 = pointF2.x;
            }
            if (pointF2 != null) {
                f5 = pointF2.y;
            }
            // Rotates about the anchor point, or about (0,0) when there is no anchor animation.
            // Pre-concatenated, this rotation acts on a point before the scale and translation
            // above.
            matrix.preRotate(f4, f3, f5);
        }
        return this.matrix;
    }

    public KeyframeAnimation getOpacity() {
        return this.opacity;
    }

    public KeyframeAnimation getStartOpacity() {
        return this.startOpacity;
    }

    /**
     * The matrix getters read values through getValue, which in StaticKeyframe depends on the
     * stored progress, so this is called first within a frame.
     */
    public void setProgress(float progress) {
        KeyframeAnimation keyframeAnimation = this.opacity;
        if (keyframeAnimation != null) {
            keyframeAnimation.setProgress(progress);
        }
        KeyframeAnimation keyframeAnimation2 = this.startOpacity;
        if (keyframeAnimation2 != null) {
            keyframeAnimation2.setProgress(progress);
        }
        KeyframeAnimation keyframeAnimation3 = this.endOpacity;
        if (keyframeAnimation3 != null) {
            keyframeAnimation3.setProgress(progress);
        }
        KeyframeAnimation keyframeAnimation4 = this.anchorPoint;
        if (keyframeAnimation4 != null) {
            keyframeAnimation4.setProgress(progress);
        }
        KeyframeAnimation keyframeAnimation5 = this.position;
        if (keyframeAnimation5 != null) {
            keyframeAnimation5.setProgress(progress);
        }
        KeyframeAnimation keyframeAnimation6 = this.scale;
        if (keyframeAnimation6 != null) {
            keyframeAnimation6.setProgress(progress);
        }
        KeyframeAnimation keyframeAnimation7 = this.rotation;
        if (keyframeAnimation7 != null) {
            keyframeAnimation7.setProgress(progress);
        }
        KeyframeAnimation keyframeAnimation8 = this.skew;
        if (keyframeAnimation8 != null) {
            keyframeAnimation8.setProgress(progress);
        }
        KeyframeAnimation keyframeAnimation9 = this.skewAngle;
        if (keyframeAnimation9 != null) {
            keyframeAnimation9.setProgress(progress);
        }
    }
}
