package request.helper

import app.base.BaseFileBean
import app.db.entity.FileLabelMappingEntity

object RequestHelper {
    /**
     * Builds a temporary bean from the mapping's path and local type and returns its existence
     * check.
     */
    suspend fun execute(fileLabelMappingEntity: FileLabelMappingEntity): Boolean {
        val baseFileBean = BaseFileBean()
        baseFileBean.path = fileLabelMappingEntity.filePath
        baseFileBean.localType = fileLabelMappingEntity.localType
        return baseFileBean.checkExists()
    }
}
