// Stand-in for the office app's lite snapshot service (another program, not rebuilt): renders a
// plain page of the requested size ("WxH") for each document and reports the image's Uri.
package cn.norvavio.moffice.service.lite.work.snapshot;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.norvavio.moffice.snapshotv2.ipc.IOfficeLiteService;
import cn.norvavio.moffice.snapshotv2.ipc.SnapshotCallback;
import cn.norvavio.moffice.snapshotv2.ipc.SnapshotClient;

public class SnapshotLiteServiceV2 extends Service {
    private static final int DEFAULT_SIZE = 200;

    private final IOfficeLiteService.Stub binder = new IOfficeLiteService.Stub() {
        @Override
        public void registerCallback(SnapshotClient client) {
        }

        @Override
        public void generateThumbnail(SnapshotCallback callback, Uri uri, String outputPath, Bundle extras)
                throws RemoteException {
            Bundle result = new Bundle();
            result.putParcelable("inputUri", uri);
            try {
                File output = render(uri, outputPath);
                result.putString("outputPath", output.getPath());
                result.putParcelable("outputUri", Uri.fromFile(output));
                callback.onResult(true, result);
            } catch (IOException e) {
                callback.onResult(false, result);
            }
        }

        @Override
        public void killProcess(Bundle extras) {
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private File render(Uri uri, String size) throws IOException {
        int width = DEFAULT_SIZE;
        int height = DEFAULT_SIZE;
        if (size != null && size.contains("X")) {
            String[] parts = size.split("X");
            width = Integer.parseInt(parts[0]);
            height = Integer.parseInt(parts[1]);
        }
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        File dir = new File(getCacheDir(), "office_snapshot");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("no folder " + dir);
        }
        File output = new File(dir, Integer.toHexString(uri.hashCode()) + "_" + width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(output)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return output;
    }
}
