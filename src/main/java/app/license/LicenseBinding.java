/*
 * View binding for a ConstraintLayout root that holds one required TextView. inflate builds the
 * layout and can attach it to a parent; it then calls bind, which finds the text view and wraps
 * both views.
 */
package app.license;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.layoutid.IcpLicenseLayoutIds;
import app.layoutid.IcpLicenseViewIds;
import viewutil.ViewFinder;

public final class LicenseBinding {
    public final ConstraintLayout rootView;
    public final TextView icpLicenseText;

    public LicenseBinding(ConstraintLayout constraintLayout, TextView textView) {
        this.rootView = constraintLayout;
        this.icpLicenseText = textView;
    }

    public static LicenseBinding bind(View view) {
        int i = IcpLicenseViewIds.icp_license_tv;
        TextView textView = (TextView) ViewFinder.findChildViewById(view, i);
        if (textView != null) {
            return new LicenseBinding((ConstraintLayout) view, textView);
        }
        // If the text view is absent, bind fails at once with the resource name instead of
        // returning a binding with a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(
                view.getResources().getResourceName(i)));
    }

    public static LicenseBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Inflating with attachToRoot false returns the layout root itself, which bind casts to
        // ConstraintLayout; attaching happens only when z is true.
        View inflate = layoutInflater.inflate(IcpLicenseLayoutIds.icp_license, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
