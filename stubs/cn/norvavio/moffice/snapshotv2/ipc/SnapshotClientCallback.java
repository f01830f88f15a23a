// Stand-in for the office app's reply handle passed with client callbacks (see IOfficeLiteService).
package cn.norvavio.moffice.snapshotv2.ipc;

import android.os.IInterface;

public interface SnapshotClientCallback extends IInterface {
}
