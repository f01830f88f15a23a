/*
 * Sets and clears scene actions through the system resource manager, but only on Android 11 or
 * later. getInstance builds one lazy singleton and attaches the manager only on those versions. On
 * older versions the field stays null, so setScene returns -1 and clearScene does nothing, and
 * neither method touches the field.
 */
package app.oplus;

import com.oplus.orms.OplusResourceManager;

import app.compat3.CompatChecks;
import scene.SceneAction;

public class SceneResourceManager {
    public static volatile SceneResourceManager INSTANCE;
    public OplusResourceManager resourceManager;

    public SceneResourceManager() {
    }

    public SceneResourceManager(OplusResourceManager oplusResourceManager) {
        this.resourceManager = oplusResourceManager;
    }

    /**
     * The class argument is used only to obtain the resource manager on Android 11 and later.
     */
    public static SceneResourceManager getInstance(Class cls) {
        if (INSTANCE == null) {
            synchronized (SceneResourceManager.class) {
                if (INSTANCE == null) {
                    if (CompatChecks.isAndroid11OrLater()) {
                        INSTANCE = new SceneResourceManager(OplusResourceManager.getInstance(cls));
                    } else {
                        INSTANCE = new SceneResourceManager();
                    }
                }
            }
        }
        return INSTANCE;
    }

    public void clearScene(long j) {
        if (CompatChecks.isAndroid11OrLater()) {
            this.resourceManager.ormsClrSceneAction(j);
        }
    }

    public long setScene(SceneAction sceneAction) {
        return CompatChecks.isAndroid11OrLater() ? this.resourceManager.ormsSetSceneAction(sceneAction.toParam()) : -1L;
    }
}
