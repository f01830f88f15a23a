/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree; minified names): reads an index field's value from a cursor by its data type.
 */
package fieldvalue;

import android.database.Cursor;

import com.oplus.dmp.sdk.index.config.DataType;

public final class FileBean {
    private FileBean() {
    }

    public static Object getFieldValue(Cursor cursor, DataType type, int column) {
        if (cursor.isNull(column)) {
            return null;
        }
        if (type == null) {
            return cursor.getString(column);
        }
        switch (type) {
            case DATA_TYPE_BOOL:
                return cursor.getInt(column) != 0;
            case DATA_TYPE_BYTE:
                return (byte) cursor.getInt(column);
            case DATA_TYPE_SHORT:
                return cursor.getShort(column);
            case DATA_TYPE_INT:
                return cursor.getInt(column);
            case DATA_TYPE_LONG:
                return cursor.getLong(column);
            case DATA_TYPE_FLOAT:
                return cursor.getFloat(column);
            case DATA_TYPE_DOUBLE:
                return cursor.getDouble(column);
            case DATA_TYPE_BYTES:
                return cursor.getBlob(column);
            default:
                return cursor.getString(column);
        }
    }
}
