package search.init;

import com.oplus.dmp.sdk.InitConfig;
import com.oplus.dmp.sdk.SearchManager;

/**
 * Runnable that starts search initialization with the given manager and config, reporting to the
 * given state listener, which may be null.
 */
public final class SearchInitTask implements Runnable {
    public final InitConfig config;
    public final SearchManager manager;
    public final SearchStateListener listener;

    public SearchInitTask(SearchManager searchManager, InitConfig initConfig, SearchStateListener stateListener) {
        this.manager = searchManager;
        this.config = initConfig;
        this.listener = stateListener;
    }

    @Override
    public final void run() {
        SearchManager.initAsync(this.manager, this.config, this.listener);
    }
}
