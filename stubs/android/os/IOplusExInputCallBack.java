package android.os;

/*
 * Stand-in for android.os.IOplusExInputCallBack (extra input events), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.view.InputEvent;

public interface IOplusExInputCallBack extends IInterface {
    void onInputEvent(InputEvent event);

    abstract class Stub extends Binder implements IOplusExInputCallBack {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
