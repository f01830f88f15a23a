package app.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Base for adapters that go through the Context's ContentResolver. Subclasses define how each Uri
 * is inserted, updated and queried.
 */
public abstract class BaseDbAdapter {
    public ContentResolver resolver;

    public BaseDbAdapter(Context context) {
        this.resolver = context.getContentResolver();
    }

    /**
     * 插入对应的记录数据
     * @param uri 对应的uri
     * @param contentValues 数据字段
     */
    public abstract int insert(Uri uri, ContentValues contentValues);

    /**
     * 更新对应的字段值
     * @param uri 对应的uri
     * @param values 数据内容
     */
    public abstract int update(Uri uri, JSONObject values);

    /**
     * 查询对应的字段值
     * @param uri 对应uri
     * @return 所需字段值的数组
     */
    public abstract String[] query(Uri uri, int len);

}
