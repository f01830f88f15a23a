package app.track;

import config.AppConfig;

import app.dao.ItemDao;

public class TrackCounterFactory {
    public TrackCounter counter;

    public TrackCounterFactory(ItemDao itemDao) {
        // Only the main process uses the in-memory cache; every other process goes through
        // EventDbAdapter.
        if (AppConfig.processInfo.isMainProcess()) {
            counter = new CachedTrackCounter(itemDao);
        } else {
            counter = new RemoteTrackCounter();
        }
    }

    public TrackCounter getCounter() {
        return counter;
    }
}
