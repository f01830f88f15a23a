/*
 * Chooses the counter once, at construction: the in-memory cached counter in the main process,
 * otherwise one that forwards every call to the event database adapter.
 */
package app.track;

import client.api.AppConfig2;

import app.dao.ItemDao;

public class TrackCounterFactory {
    public TrackCounter counter;

    public TrackCounterFactory(ItemDao itemDao) {
        if (AppConfig2.isMainProcess()) {
            counter = new CachedTrackCounter(itemDao);
        } else {
            counter = new RemoteTrackCounter();
        }
    }

    public TrackCounter getCounter() {
        return counter;
    }
}
