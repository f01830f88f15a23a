/*
 * Reads accessibility state from the secure settings and the system AccessibilityManager.
 * getEnabledServices parses the colon-separated ENABLED_ACCESSIBILITY_SERVICES value into
 * component names, isTalkBackEnabled scans that set for one fixed package, and
 * isScreenReaderActive reports true only when that check and isTouchExplorationActive both pass.
 */
package app.accessibility;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class AccessibilityUtils {
  /**
   * Delimiter when unflattening components stored in
   * {@code Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES}.
   */
  public static final TextUtils.SimpleStringSplitter colonSplitter =
      new TextUtils.SimpleStringSplitter(':');

  public static Set<ComponentName> getEnabledServices(Context context) {
    final String settingValue = Settings.Secure.getString(context.getContentResolver(),
        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
    // An absent setting yields an immutable empty set rather than null, so callers can iterate
    // without a null check.
    if (settingValue == null) {
      return Collections.emptySet();
    }

    final Set<ComponentName> enabledServices = new HashSet<>();
    // setString rewinds the shared splitter onto the new value, so each call parses from the first
    // entry.
    colonSplitter.setString(settingValue);
    while (colonSplitter.hasNext()) {
      final String componentNameString = colonSplitter.next();
      // Entries that unflattenFromString cannot parse come back null and are dropped instead of
      // failing the whole read.
      final ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);
      if (enabledService != null) {
        enabledServices.add(enabledService);
      }
    }
    return enabledServices;
  }

  public static boolean isTouchExplorationActive(Context context) {
    final AccessibilityManager accessibilityManager =
        ((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE));
    // A missing manager counts as inactive, and touch exploration only counts while accessibility
    // as a whole is enabled.
    return accessibilityManager != null && accessibilityManager.isEnabled()
        && accessibilityManager.isTouchExplorationEnabled();
  }


  public static boolean isScreenReaderActive(Context context) {
    return AccessibilityUtils.isTalkBackEnabled(context) && AccessibilityUtils.isTouchExplorationActive(context);
  }


  public static boolean isTalkBackEnabled(Context context) {
    final Set<ComponentName> enabledServices = getEnabledServices(context);
    if (enabledServices == null || enabledServices.isEmpty()) {
      return false;
    }
    for (ComponentName enabledService : enabledServices) {
      if (TextUtils.equals(enabledService.getPackageName(), "com.google.android.marvin.talkback")) {
        return true;
      }
    }

    return false;
  }
}
