/*
 * Declares the operations callers use on FileLabelMappingEntity rows: lookups by parent, path or
 * name, a count-limited fetch, a rename and a bulk delete by names, on top of the members
 * inherited from ItemIdResolver. Implementations supply the actual queries.
 */
package app.filelabel;

import app.db.entity.FileLabelMappingEntity;
import id.resolver.ItemIdResolver;

import java.util.List;

/**
 * 数据表操作接口
 */
public interface TagDao extends ItemIdResolver<FileLabelMappingEntity> {
    List<FileLabelMappingEntity> getAll();

    List<FileLabelMappingEntity> findByParentId(long parentId);

    List<FileLabelMappingEntity> findByPath(String path);

    List<FileLabelMappingEntity> findByName(String name);

    List<FileLabelMappingEntity> findByNames(List<String> name);

    List<FileLabelMappingEntity> getTopByCount(long id, int count);

    List<String> getNamesFor(long id, List<String> name);

    FileLabelMappingEntity findByIdAndName(long targetId, String targetName);

    void updateName(long labelId, String name);

    void deleteByNames(List<String> name);
}
