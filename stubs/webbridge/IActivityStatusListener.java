// Stand-in for the web-view SDK's page lifecycle listener (the web-view SDK is not in the tree).
package webbridge;

import android.view.KeyEvent;

public interface IActivityStatusListener {
    boolean onKeyDown(int keyCode, KeyEvent event);
}
