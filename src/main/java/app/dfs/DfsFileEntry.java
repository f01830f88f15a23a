/*
 * Mutable holder for one DFS listing entry, with size, modified time, path, name, type and a raw
 * child list, all filled through setters.
 */
package app.dfs;

import java.util.List;

public class DfsFileEntry {

    public long size;
    public long modifiedTime;
    public String path;
    public String name;
    public List children;
    public int type;

    public long getSize() {
        return size;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Unboxes the Long, so passing null throws NullPointerException.
     */
    public void setModifiedTime(Long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    /**
     * Prefixes /mnt/dfs/ as is, e.g. "a/b.txt" becomes "/mnt/dfs/a/b.txt", while "/a" becomes
     * "/mnt/dfs//a".
     */
    public void setDfsPath(String path) {
        this.path = "/mnt/dfs/" + path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChildren(List children) {
        this.children = children;
    }

    public void setType(int type) {
        this.type = type;
    }

}
