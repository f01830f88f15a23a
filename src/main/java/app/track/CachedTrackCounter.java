package app.track;

import app.dao.ItemDao;

import com.oplus.nearx.track.internal.common.DataType;
import com.oplus.nearx.track.internal.common.UploadType;
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet;
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet;
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi;
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A locally-backed implementation of {@link TrackCounter} that queries the
 * database once to derive initial counts, then caches further accumulations in memory.
 *
 * <p>The initial count for each dimension
 * (business/tech × timing/hash) is lazily fetched from the database
 * (counting entries in the appropriate event tables) on the first call to
 * {@link #accumulate}, and then incremented atomically without hitting the DB
 * again; {@link #reset} sets it to zero.
 */
public class CachedTrackCounter implements TrackCounter {
    public final ItemDao database;

    /**
     * -1 means "not loaded from the DB yet". reset stores 0, so after a reset the DB is never read
     * again for that counter.
     */
    public final AtomicInteger bizTimingCount = new AtomicInteger(-1);
    public final AtomicInteger techTimingCount = new AtomicInteger(-1);
    public final AtomicInteger bizHashCount = new AtomicInteger(-1);
    public final AtomicInteger techHashCount = new AtomicInteger(-1);

    /**
     * Constructs a CachedTrackCounter backed by the given item DAO.
     *
     * @param database the DAO used to query existing event counts
     */
    public CachedTrackCounter(ItemDao database) {
        this.database = database;
    }

    @Override
    public int accumulate(
            long sessionId,
            int dataType,
            int uploadType,
            int delta) {

        int count;

        // on first use the count is read from the DB; afterwards delta is added
        if (dataType == DataType.TECH.value()) {
            if (uploadType == UploadType.TIMING.value()) {
                // The first call returns the DB count and drops this call's delta. With 5 all-net
                // and 3 wifi rows the first call returns 8, and a later call with delta 2 returns
                // 10.
                if (techTimingCount.get() == -1) {
                    // Timing counters sum the all-net and wifi tables; hash counters sum the two
                    // hash tables.
                    int dbCount = database.countByType(DataType.TECH.value(), TrackEventAllNet.class)
                            + database.countByType(DataType.TECH.value(), TrackEventWifi.class);
                    if (techTimingCount.compareAndSet(-1, dbCount)) {
                        count = dbCount;
                    } else {
                        count = techTimingCount.addAndGet(delta);
                    }
                } else {
                    count = techTimingCount.addAndGet(delta);
                }
            } else if (uploadType == UploadType.HASH.value()) {
                if (techHashCount.get() == -1) {
                    int dbCount = database.countByType(DataType.TECH.value(), TrackEventHashAllNet.class)
                            + database.countByType(DataType.TECH.value(), TrackEventHashWifi.class);
                    if (techHashCount.compareAndSet(-1, dbCount)) {
                        count = dbCount;
                    } else {
                        count = techHashCount.addAndGet(delta);
                    }
                } else {
                    count = techHashCount.addAndGet(delta);
                }
            } else {
                // An unknown upload type updates no counter and returns the delta unchanged.
                count = delta; // unknown upload type fallback
            }
        } else {
            if (uploadType == UploadType.TIMING.value()) {
                if (bizTimingCount.get() == -1) {
                    int dbCount = database.countByType(DataType.BIZ.value(), TrackEventAllNet.class)
                            + database.countByType(DataType.BIZ.value(), TrackEventWifi.class);
                    if (bizTimingCount.compareAndSet(-1, dbCount)) {
                        count = dbCount;
                    } else {
                        count = bizTimingCount.addAndGet(delta);
                    }
                } else {
                    count = bizTimingCount.addAndGet(delta);
                }
            } else if (uploadType == UploadType.HASH.value()) {
                if (bizHashCount.get() == -1) {
                    int dbCount = database.countByType(DataType.BIZ.value(), TrackEventHashAllNet.class)
                            + database.countByType(DataType.BIZ.value(), TrackEventHashWifi.class);
                    if (bizHashCount.compareAndSet(-1, dbCount)) {
                        count = dbCount;
                    } else {
                        count = bizHashCount.addAndGet(delta);
                    }
                } else {
                    count = bizHashCount.addAndGet(delta);
                }
            } else {
                count = delta; // unknown upload type fallback
            }
        }

        return count;
    }

    @Override
    public void reset(long sessionId, int dataType, int uploadType) {
        // Same grouping as accumulate: non-TECH goes to BIZ and unknown upload types are ignored.
        if (dataType == DataType.TECH.value()) {
            if (uploadType == UploadType.TIMING.value()) {
                techTimingCount.set(0);
            } else if (uploadType == UploadType.HASH.value()) {
                techHashCount.set(0);
            }
        } else {
            if (uploadType == UploadType.TIMING.value()) {
                bizTimingCount.set(0);
            } else if (uploadType == UploadType.HASH.value()) {
                bizHashCount.set(0);
            }
        }
    }
}
