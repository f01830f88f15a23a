package search.init;

import com.oplus.dmp.sdk.InitConfig;
import com.oplus.dmp.sdk.SearchManager;

/**
 * Runnable that starts search initialization with the given manager and config. The listener
 * argument in the call is always null.
 */
public final class SearchInitTask implements Runnable {
    public final InitConfig config;
    public final SearchManager manager;

    // The state listener is accepted but not kept.
    public SearchInitTask(SearchManager searchManager, InitConfig initConfig, SearchStateListener stateListener) {
        this.manager = searchManager;
        this.config = initConfig;
    }

    @Override
    public final void run() {
        SearchManager.initAsync(this.manager, this.config, null);
    }
}
