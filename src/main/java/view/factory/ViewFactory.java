package view.factory;

import android.content.Context;
import android.view.View;

/**
 * The factory is used to provide a View.
 */
public interface ViewFactory {
    /**
     * Create the view.
     *
     * @param parent the context
     * @return the created view
     */
    View createView(Context parent);
}
