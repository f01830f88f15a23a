/*
 * Turns an asynchronous TangramConfigCtrl data subscription into a blocking lookup of a
 * DetectorEntity for a business id. getDetectorEntity subscribes to the data, converts the
 * delivered CDetectorEntity through cvtToDetectorEntity, and waits on a one-count latch that the
 * subscriber releases.
 */
package com.heytap.okhttp.extension.util;

import com.heytap.nearx.http.detector.config.DetectorEntity;
import com.heytap.nearx.tangramconfig.TangramConfigCtrl;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class CloudConfigUtil {

    /**
     * Null in gives null; otherwise maxRecordsNum, updatePeriod and sampleRatio are copied into a
     * new DetectorEntity.
     */
    private static DetectorEntity cvtToDetectorEntity(CDetectorEntity src) {
        if(src != null) {
            DetectorEntity target = new DetectorEntity();
            target.copy(src.maxRecordsNum, src.updatePeriod, src.sampleRatio);
            return target;
        }
        return null;
    }

    public static DetectorEntity getDetectorEntity(TangramConfigCtrl configCtrl, String businessId) {
        if (configCtrl == null) {
            return null;
        }
        final DetectorEntity[] result = new DetectorEntity[]{null};
        final CountDownLatch latch = new CountDownLatch(1);
        configCtrl.create(IDetectorService.class, businessId, 1)
                .getData()
                .subscribe(new Function1<List<CDetectorEntity>, Unit>() {
                    @Override
                    public Unit invoke(List<CDetectorEntity> detectorEntities) {
                        // Exactly one entry is required; a null, empty or longer list leaves the
                        // result null.
                        if (detectorEntities != null && detectorEntities.size() == 1) {
                            result[0] = cvtToDetectorEntity(detectorEntities.get(0));
                        }
                        latch.countDown();
                        return null;
                    }
                });
        try {
            // Returns once the subscriber has run; on interrupt the thread's flag is restored and
            // the current result, possibly null, is returned.
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }
}
