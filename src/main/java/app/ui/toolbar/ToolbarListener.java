/*
 * Lets an activity hand toolbar work to an implementation at creation and resume, and again when
 * its toolbar view needs binding or its COUIToolbar and two related views need laying out for a
 * configuration.
 */
package app.ui.toolbar;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.garberex.appcompat.toolbar.COUIToolbar;

public interface ToolbarListener {
    void onCreate(Activity activity);

    void onResume(Activity activity);

    void bindToolbarView(View view, Activity activity);

    void applyToolbarLayout(COUIToolbar cOUIToolbar, View view, View view2, Configuration configuration, AppCompatActivity appCompatActivity);
}
