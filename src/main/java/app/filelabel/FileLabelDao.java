package app.filelabel;

import app.db.entity.FileLabelEntity;
import id.resolver.ItemIdResolver;

import java.util.List;

public interface FileLabelDao extends ItemIdResolver<FileLabelEntity> {
    /**
     * 根据 ID 列表删除记录
     */
    void deleteByIds(List<Long> ids);

    /**
     * 获取所有记录
     * 按使用频率降序排列
     */
    List<FileLabelEntity> getAll();

    /**
     * 根据名称查询
     * @param name 标签名称
     * @return 返回数据库数据
     */
    FileLabelEntity findByName(String name);

    List<FileLabelEntity> getAllByViewCount();

    /**
     * 按固定时间倒序
     */
    List<FileLabelEntity> getAllByPinTimestamp();

    /**
     * 模糊查询
     * @param name 标签名称
     * @return 返回数据库数据
     */
    List<FileLabelEntity> searchByName(String name);

    FileLabelEntity findById(long id);

    void deleteById(long id);

    List<FileLabelEntity> findByNames(List<String> names);

    List<FileLabelEntity> getAllByPinned();

    List<FileLabelEntity> findByIds(List<Long> ids);
}
