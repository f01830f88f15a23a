package app.cursor;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;

/**
 * Cursor that reports a set of extras
 */

public class ExtrasCursor extends MatrixCursor {

    /**
     * One placeholder column, used when the cursor exists only to carry extras.
     */
    public static final String[] DEFAULT_COLUMNS = { "col" };

    public Bundle extras;

    /**
     * Constructor allowing specifying column names and extras
     *
     * @param columnNames the column names of the cursor
     * @param extras A set of extras to include in the result
     */
    public ExtrasCursor(final String[] columnNames, final Bundle extras) {
        super(columnNames);

        // Copies the caller's bundle, so later puts into the caller's Bundle do not appear in this
        // cursor's extras.
        this.extras = new Bundle(extras);
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    /**
     * Creates a new ExtrasCursor with the given extras.
     */
    public static ExtrasCursor create(final Bundle extras) {
        return new ExtrasCursor(DEFAULT_COLUMNS, extras);
    }

    /**
     * Retrieves the extras from the specified Cursor
     *
     * @param cursor the cursor from which the extras are requested
     * @return the extras of the given Cursor
     */
    public static Bundle getCursorExtras(final Cursor cursor) {
        // A null cursor gives null instead of throwing.
        return null == cursor ? null : cursor.getExtras();
    }
}
