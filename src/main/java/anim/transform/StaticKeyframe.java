/*
 * A keyframe-less animation whose value always comes from its value callback. The callback
 * receives the stored value as both start and end value, plus the current progress.
 */
package anim.transform;

import value.Keyframe;
import value.ValueCallback;

import java.util.Collections;

public class StaticKeyframe<T> extends KeyframeAnimation<T> {
    public final Object value;

    public StaticKeyframe(ValueCallback valueCallback, T t) {
        super(Collections.emptyList());
        setValueCallback(valueCallback);
        this.value = t;
    }

    @Override
    public float getEndProgress() {
        return 1.0f;
    }

    @Override
    public T getValue() {
        // Requires a non-null valueCallback. It passes 0 for both frame times, the stored value as
        // start and end, and the progress three times.
        return (T) this.valueCallback.getValue(0.0f, 0.0f, this.value, this.value, getProgress(), getProgress(), getProgress());
    }

    @Override
    public T getValue(Keyframe<T> keyFrame, float keyFrameProgress) {
        return getValue();
    }

    @Override
    public void validate() {
        if (this.valueCallback != null) {
            super.validate();
        }
    }

    @Override
    public void setProgress(float unusedProgress) {
        // Progress is only stored. There are no keyframes to interpolate.
        this.progress = unusedProgress;
    }

    public StaticKeyframe(ValueCallback valueCallback) {
        this(valueCallback, null);
    }
}
