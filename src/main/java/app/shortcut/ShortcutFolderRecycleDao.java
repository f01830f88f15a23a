/*
 * Declares lookups over recycled shortcut folder entities by id, exact path, name pattern, path
 * prefix and path list, plus counts by name or path. The declaration fixes no matching rules. The
 * two count methods return an int rather than entities.
 */
package app.shortcut;

import com.oplus.filemanager.room.model.ShortcutFolderRecycleEntity;

import java.util.List;

import id.resolver.ItemIdResolver;

public interface ShortcutFolderRecycleDao extends ItemIdResolver<ShortcutFolderRecycleEntity>{
    List<ShortcutFolderRecycleEntity> getAll();

    ShortcutFolderRecycleEntity getById(long id);

    ShortcutFolderRecycleEntity getByPath(String folderPath);

    List<ShortcutFolderRecycleEntity> getByNameLike(String nameLike);

    int countByName(String name);

    int countByPath(String path);

    List<ShortcutFolderRecycleEntity> getByPathPrefix(String pathPrefix);

    List<ShortcutFolderRecycleEntity> getByPaths(List<String> paths);
}
