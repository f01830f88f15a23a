package app.data.repo;

import java.util.List;

import app.db.entity.ThirdAppFileDataEntity;
import id.resolver.ItemIdResolver;

/**
 * 文件记录仓库接口
 * 封装第三方应用文件记录的数据库操作
 */
public interface FileRecordRepository extends ItemIdResolver<ThirdAppFileDataEntity> {

    /**
     * 根据 ID 查询
     *
     * @param id 文件ID
     * @return 文件记录实体
     */
    ThirdAppFileDataEntity findById(int id);

    /**
     * 查询全部
     *
     * @return 文件记录列表
     */
    List<ThirdAppFileDataEntity> getAll();

    /**
     * 查询最近文件
     *
     * @return 文件记录列表
     */
    List<ThirdAppFileDataEntity> getRecent();

    /**
     * 查询收藏
     *
     * @return 文件记录列表
     */
    List<ThirdAppFileDataEntity> getFavorites();

    /**
     * 根据路径查询单条记录
     *
     * @param path     文件路径
     * @param fullPath 完整路径
     * @param isDir    是否为目录
     * @return 文件记录实体
     */
    ThirdAppFileDataEntity findByPath(String path, String fullPath, String isDir);

    /**
     * 根据名称搜索
     *
     * @param keyword 搜索关键字
     * @param limit   限制数量
     * @return 匹配的文件记录列表
     */
    List<ThirdAppFileDataEntity> queryByName(String keyword, int limit);

    /**
     * 根据文件类型统计数量
     *
     * @param fileType 文件类型
     * @return 文件数量
     */
    int countByType(int fileType);

    /**
     * 统计总数
     *
     * @return 文件总数
     */
    int count();

    /**
     * 统计指定路径的文件数
     *
     * @param path     文件路径
     * @param fullPath 完整路径
     * @param isDir    是否为目录
     * @return 文件数量
     */
    int countByPath(String path, String fullPath, String isDir);

    /**
     * 插入记录
     *
     * @param entity 文件记录实体
     * @return 返回插入记录的ID
     */
    long insert(ThirdAppFileDataEntity entity);

    /**
     * 更新记录
     *
     * @param entity 文件记录实体
     * @return 返回更新记录数
     */
    int update(ThirdAppFileDataEntity entity);
}
