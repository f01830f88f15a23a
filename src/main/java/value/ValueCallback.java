package value;

/**
 * Supplies the value of an animated property in place of its keyframes: by default the value set
 * here; a subclass may work it out from the frame and progress it is given.
 */
public class ValueCallback<T> {
    protected T value;

    public ValueCallback() {
    }

    public ValueCallback(T value) {
        this.value = value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public T getValue(float startFrame, float endFrame, T startValue, T endValue,
                      float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
        return value;
    }
}
