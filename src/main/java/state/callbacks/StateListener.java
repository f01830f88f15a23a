package state.callbacks;

import java.util.function.Consumer;

/**
 * Callback to report state.
 */
public interface StateListener {
    /**
     * Set loading with {@code boolean}.
     *
     * @param loading the {@code boolean}
     */
    void setLoading(boolean loading);

    /**
     * Set message with {@code String}.
     *
     * @param message the {@code String}
     */
    void setMessage(String message);

    /**
     * Set enabled with {@code boolean}.
     *
     * @param enabled the {@code boolean}
     */
    void setEnabled(boolean enabled);

    /**
     * check the visible.
     *
     * @return the boolean
     */
    boolean isVisible();

    /**
     * Set result listener.
     *
     * @param consumer the {@code Consumer}
     */
    void setResultListener(Consumer consumer);
}
