/*
 * Storage contract for records, where lookup and removal use the type, name and path trio, and
 * update and delete take Record objects.
 */
package app.storage2;

import java.util.List;

public interface RecordStore {
    public Record createRecord(int type, String name, String source, String path);

    public List<Record> getAllRecords();

    public Record findRecord(int type, String name, String path);

    public void updateRecord(Record record);

    public void removeRecord(int type, String name, String path);

    public void deleteRecords(Record ... records);

    public void clearRecords();
}
