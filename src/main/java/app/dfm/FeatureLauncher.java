/*
 * Declares an interface for starting a feature module's target fragment, showing a dialog,
 * exiting, reporting the module name, reading saved state and toggling installation, on top of
 * FragmentNavigator. The nested helper fills in an omitted installModule argument and then
 * forwards the call to startDFM.
 */
package app.dfm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.lifecycle.FragmentNavigator;

import java.util.function.Consumer;

public interface FeatureLauncher extends FragmentNavigator {
    void startDFM(Activity activity, String moduleName, String targetFragment, boolean installModule);

    void showDialog(AppCompatActivity appCompatActivity);

    void exit();

    String getModuleName();

    Bundle readState(Consumer consumer);

    void setInstallEnabled(Context context, boolean enabled);

    abstract class FeatureLauncherDefaults {
        // Bit 8 of the mask means installModule was omitted and defaults to false.
        public static void startDFMWithDefaults(FeatureLauncher featureLauncher, Activity activity, String moduleName, String targetFragment, boolean installModule, int defaultsMask, Object superCallMarker) {
            // A non-null marker means this is a super call, which cannot take default arguments
            // here, so it throws instead of forwarding.
            if (superCallMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startDFM");
            } else {
                // For example, a mask of 8 forces installModule to false, while a mask of 0 keeps
                // the caller's value.
                if ((defaultsMask & 8) != 0) {
                    installModule = false;
                }
                featureLauncher.startDFM(activity, moduleName, targetFragment, installModule);
            }
        }
    }
}
