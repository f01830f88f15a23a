/*
 * Mutable holder for one stored entry, with a plain getter and setter for every field and no
 * validation or copying anywhere.
 */
package app.storage2;

public class Record {
    /**
     * The constructor leaves this at 0, and only setId changes it, so a newly built record has id
     * 0 until a caller assigns one.
     */
    private int id;
    private String name;
    private String path;
    private String source;
    private int type;
    private long size;
    private long createTime;
    private long modifyTime;
    /**
     * Kept by reference: the constructor, setData and getData all store or return the same array,
     * so a caller that edits the array also changes this record.
     */
    private byte[] data;
    private boolean enabled;

    /**
     * The parameter order differs from the field order (enabled comes second, and data comes
     * before the two times), so callers must match this signature position by position.
     */
    public Record(String name, boolean enabled, int type, String source, String path, long size, byte[] data, long createTime, long modifyTime) {
        this.name = name;
        this.enabled = enabled;
        this.type = type;
        this.source = source;
        this.path = path;
        this.size = size;
        this.data = data;
        this.createTime = createTime;
        this.modifyTime = modifyTime;
    }

    public long getModifyTime() {
        return this.modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getSize() {
        return this.size;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getData() {
        return this.data;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSource() {
        return this.source;
    }

    public String getPath() {
        return this.path;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getId() {
        return this.id;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getType() {
        return this.type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
