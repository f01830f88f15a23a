package app.preview;

import java.util.List;

import app.db.entity.PreviewDataEntity;

/**
 * Access to the preview_data table (documents converted for preview: upload, convert and download
 * progress, the converted url and the saved copy). Inserts return row ids; deletes and updates
 * return the rows affected.
 */
public interface PreviewDataDao {
    long insertEntity(PreviewDataEntity entity);

    List<Long> insertAll(List<PreviewDataEntity> entities);

    int deleteEntity(PreviewDataEntity entity);

    int deleteAll(List<PreviewDataEntity> entities);

    int updateEntity(PreviewDataEntity entity);

    int updateAll(List<PreviewDataEntity> entities);

    void deleteById(long id);

    void deleteBySavePath(String savePath);

    void deleteByFilePath(String filePath);

    void deleteConvertedBefore(long value);

    PreviewDataEntity findById(long id);

    PreviewDataEntity findByFilePath(String filePath);

    PreviewDataEntity findByConvertUrl(String convertUrl);

    PreviewDataEntity findBySavePath(String savePath);
}
