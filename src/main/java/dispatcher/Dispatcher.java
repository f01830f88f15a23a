/*
 * Process-wide singleton registry that maps application names to remote IBinders and records which
 * applications belong to each transfer group. registerRemoteTransfer links a death callback, keeps
 * the first binder registered for each name and adds the name to its group. Both maps are
 * concurrent and each group list is synchronized, so threads can register and look up without
 * extra locking.
 */
package dispatcher;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.velvatra.common.utils.FileLogger;

public class Dispatcher {
    public static volatile Dispatcher instance;

    public Map<String, IBinder> binders = new ConcurrentHashMap<>();
    public Map<String, List<String>> transferGroups = new ConcurrentHashMap<>();

    public Dispatcher() {
    }

    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully constructed
     * instance.
     */
    public static Dispatcher getInstance() {
        if (instance == null) {
            synchronized (Dispatcher.class) {
                if (instance == null) {
                    instance = new Dispatcher();
                }
            }
        }
        return instance;
    }

    public IBinder getBinder(String application) {
        return binders.get(application);
    }

    public final void removeBinder(String application) {
        binders.remove(application);
    }

    public boolean registerRemoteTransfer(final String application, IBinder binder, String transferName) {
        boolean registerSuccess;
        try {
            // The two-argument remove deletes the mapping only while it still points at this
            // binder, so a later binder under the same name survives this one's death.
            binder.linkToDeath(() -> binders.remove(application, binder), 0);
        } catch (RemoteException e) {
            FileLogger.error("Dispatcher", e.toString());
        } finally {
            // linkToDeath 失败时仍然注册
            if (binders.putIfAbsent(application, binder) == null) {
                addToGroup(application, transferName);
                registerSuccess = true;
            } else {
                registerSuccess = false;
            }
        }
        FileLogger.debug("Dispatcher", "registerRemoteTransfer: registerSuccess:" + registerSuccess);
        return registerSuccess;
    }


    public String dumpTransferGroups() {
        return transferGroups.toString();
    }

    public final void addToGroup(String application, String group) {
        // computeIfAbsent creates each group's list atomically once; removeBinder and the death
        // callback leave transferGroups untouched, so an application registered again after
        // removal is appended to its group a second time.
        List<String> groupList = transferGroups.computeIfAbsent(group,
                k -> Collections.synchronizedList(new ArrayList<>()));
        groupList.add(application);
    }
}
