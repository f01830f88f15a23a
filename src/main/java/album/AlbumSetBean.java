/*
 * Holds one album bucket's summary as a Gson-mapped value object. Every field is marked @Expose
 * under a serialized name equal to its field name. It has only plain getters and setters with no
 * checks, and passes null to the ResponseBase constructor.
 */
package album;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class AlbumSetBean extends ResponseBase {

    @Expose
    @SerializedName("bucketName")
    private String bucketName;

    /**
     * Boxed Long, so a count missing from the JSON stays null rather than 0, and callers that
     * unbox getCount must handle null.
     */
    @Expose
    @SerializedName("count")
    private Long count;

    @Expose
    @SerializedName("coverPath")
    private String coverPath;

    /**
     * Primitive, so a missing value reads as 0.
     */
    @Expose
    @SerializedName("dataModified")
    private long dataModified;
    @Expose
    @SerializedName("key")
    private String key;
    @Expose
    @SerializedName("type")
    private int type;

    @Expose
    @SerializedName("bucketId")
    private String bucketId;

    /**
     * Gson writes a byte array as a JSON array of numbers by default.
     */
    @Expose
    @SerializedName("thumbnailData")
    private byte[] thumbnailData;

    public AlbumSetBean() {
        super(null);
    }

    public final String getBucketName() {
        return bucketName;
    }

    public final Long getCount() {
        return count;
    }

    public final String getCoverPath() {
        return coverPath;
    }

    public final long getDataModified() {
        return dataModified;
    }

    public final String getKey() {
        return key;
    }

    public final int getType() {
        return type;
    }

    /**
     * bucketId has a setter but no getter here; toString is the only place that reads it.
     */
    public final void setBucketId(String str) {
        bucketId = str;
    }

    public final byte[] getMThumbnailData() {
        return thumbnailData;
    }

    public final void setBucketName(String name) {
        bucketName = name;
    }

    public final void setCount(Long value) {
        count = value;
    }

    public final void setCoverPath(String path) {
        coverPath = path;
    }

    public final void setDataModified(long modified) {
        dataModified = modified;
    }

    public final void setKey(String value) {
        key = value;
    }

    public final void setType(int i) {
        type = i;
    }

    public final void setMThumbnailData(byte[] data) {
        thumbnailData = data;
    }

    @Override
    public final String toString() {
        String name = bucketName;
        Long total = count;
        String cover = coverPath;
        String keyValue = key;
        String bucket = bucketId;
        int i = type;
        long modified = dataModified;
        // Prints every field except thumbnailData, so thumbnail bytes never appear in the text,
        // and a null count prints as "null".
        return "WebAlbumSetBean(bucketName=" + name + ", count=" + total + ", coverPath=" + cover + ", key=" + keyValue + ", bucketId=" + bucket + ", type=" + i + ", dataModified=" + modified + ")";
    }
}
