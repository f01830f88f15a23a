/*
 * Declares lookups by id, name, path, path list and path prefix, a name search, delete by id and a
 * modify-time update for shortcut folder entities. ShortcutFolderDaoImpl implements these with SQL
 * over the shortcut_folder table.
 */
package app.shortcut;

import com.oplus.filemanager.room.model.ShortcutFolderEntity;

import java.util.List;

import id.resolver.ItemIdResolver;

public interface ShortcutFolderDao extends ItemIdResolver<ShortcutFolderEntity>{
    List<ShortcutFolderEntity> getAll();

    ShortcutFolderEntity getById(long id);

    ShortcutFolderEntity getByName(String name);

    ShortcutFolderEntity getByPath(String path);

    List<ShortcutFolderEntity> searchByName(String keyword);

    void updateModifyTime(long folderId, long now);

    int deleteById(long id);

    List<ShortcutFolderEntity> getByPaths(List<String> paths);

    List<ShortcutFolderEntity> getByPathPrefix(String path);
}
