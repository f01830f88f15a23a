/*
 * Computes position codes (1 first, 2 middle, 3 last, 4 only item) for items shown as grouped
 * lists and passes them to ListSelectedItemLayout. getBackgroundType derives the code from a plain
 * index and size. getPositionInGroup instead looks at a preference's visible neighbours and counts
 * only those that isRoundableItem accepts.
 */
package app.ui.preference;

import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.garberex.appcompat.preference.ListSelectedItemLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceHelper {
    // Position codes: 1 = first, 2 = middle, 3 = last, 4 = only item
    public static int getBackgroundType(int groupSize, int position) {
        // A single-item group returns 4 whatever the position. In a group of 3, positions 0, 1 and
        // 2 give 1, 2 and 3.
        if (groupSize == 1) {
            return 4;
        }
        if (position == 0) {
            return 1;
        }
        return position == groupSize - 1 ? 3 : 2;
    }

    public static int getPositionInGroup(Preference preference) {
        PreferenceGroup preferenceGroup = preference.getParent();
        int index = 0;
        if (preferenceGroup == null) {
            // A preference without a parent gets 0, which is outside the 1 to 4 codes.
            return 0;
        }
        // Only visible children are counted, so neighbours are taken from this filtered list.
        // A preference not found in it keeps index 0.
        ArrayList filteredPreferences = new ArrayList();
        for (int childIndex = 0; childIndex < preferenceGroup.getPreferenceCount(); childIndex++) {
            Preference child = preferenceGroup.getPreference(childIndex);
            if (child.isVisible()) {
                filteredPreferences.add(child);
            }
        }
        int size = filteredPreferences.size();
        int position = 0;
        while (true) {
            if (position >= size) {
                break;
            }
            if (preference == filteredPreferences.get(position)) {
                index = position;
                break;
            }
            position++;
        }
        Preference previous = index > 0 ? (Preference) filteredPreferences.get(index - 1) : null;
        Preference next = index < size - 1 ? (Preference) filteredPreferences.get(index + 1) : null;
        boolean hasRoundablePrevious = previous != null && isRoundableItem(preferenceGroup, previous);
        boolean hasRoundableNext = next != null && isRoundableItem(preferenceGroup, next);
        // With visible [Category, A, B] in a plain group, A has a category before it and B after
        // it, so it gets 1. B then gets 3.
        if (hasRoundableNext) {
            return hasRoundablePrevious ? 2 : 1;
        }
        return hasRoundablePrevious ? 3 : 4;
    }

    public static boolean isRoundableItem(PreferenceGroup preferenceGroup, Preference preference) {
        if (preferenceGroup instanceof PreferenceScreen) {
            // In a PreferenceScreen, only b_2 items whose d() returns true count; in other groups,
            // everything except a PreferenceCategory counts.
            return (preference instanceof com.garberex.appcompat.preference.b_2) && ((com.garberex.appcompat.preference.b_2) preference).d();
        }
        return !(preference instanceof PreferenceCategory);
    }

    public static void applyPositionInGroup(View view, int position) {
        // Views of any other type are left unchanged.
        if (view instanceof ListSelectedItemLayout) {
            ((ListSelectedItemLayout) view).setPositionInGroup(position);
        }
    }
}
