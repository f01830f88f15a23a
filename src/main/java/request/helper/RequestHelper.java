package request.helper;

import kotlin.coroutines.Continuation;

import app.base.BaseFileBean;
import app.db.entity.FileLabelMappingEntity;

public abstract class RequestHelper {
    /**
     * Builds a temporary bean from the mapping's path and local type and returns its existence
     * check. As a coroutine call, this may return the suspension marker.
     */
    public static final Object execute(FileLabelMappingEntity fileLabelMappingEntity, Continuation continuation) {
        BaseFileBean baseFileBean = new BaseFileBean();
        baseFileBean.setPath(fileLabelMappingEntity.getFilePathValue());
        baseFileBean.setLocalType(fileLabelMappingEntity.getLocalTypeValue());
        return baseFileBean.checkExists(continuation);
    }
}
