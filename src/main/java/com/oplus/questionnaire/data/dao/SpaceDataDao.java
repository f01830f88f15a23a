/*
 * Declares read, insert, update and delete operations over SpaceDataEntity rows, with only
 * getSpaceDataNeedToShowFlow returning a Flow.
 */
package com.oplus.questionnaire.data.dao;

import com.oplus.questionnaire.data.entity.SpaceDataEntity;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

public interface SpaceDataDao {
    public List<SpaceDataEntity> getAllSpaceData();

    public SpaceDataEntity getSpaceDataByServiceId(int serviceId);

    public void deleteAllSpaceData();

    /**
     * The Flow is raw, so callers must cast emitted values themselves.
     */
    public Flow getSpaceDataNeedToShowFlow();

    public void deleteSpaceDataByServiceId(int serviceId);

    public void deleteSpaceDataNotInServiceIdList(List<Integer> serviceIdList);

    public long[] insertSpaceDataList(List<SpaceDataEntity> list);

    public void deleteSpaceData(SpaceDataEntity spaceDataEntity);

    public int updateSpaceData(List<SpaceDataEntity> list);
}
