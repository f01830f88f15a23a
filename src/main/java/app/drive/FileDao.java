/*
 * Declares data access over DriveFileEntity rows keyed by string ids, on top of the id resolution
 * inherited from ItemIdResolver. It covers single-file changes, lookups by parent folder and
 * keyword, counting, and paged queries that return a PagingSource.
 */
package app.drive;

import androidx.paging.PagingSource;

import app.db.entity.DriveFileEntity;
import id.resolver.ItemIdResolver;

import java.util.List;

public interface FileDao extends ItemIdResolver<DriveFileEntity> {

    void deleteFile(String id);

    void moveFile(String id, String parentId);

    PagingSource pagedSearch(String parentId, String keyword, String sortOrder);

    List<DriveFileEntity> listFiles(String parentId);

    List<DriveFileEntity> searchFiles(String keyword);

    void updateFile(String id, String value);

    PagingSource pagedList(String parentId, String keyword, String sortOrder);

    List<DriveFileEntity> queryFiles(String parentId, String keyword);

    List<DriveFileEntity> listFolders(String parentId, int limit, int offset);

    int countFiles(String parentId, String keyword);
}
