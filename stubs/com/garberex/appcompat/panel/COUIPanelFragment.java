// Stand-in for the widget library's panel fragment: a Fragment whose view is a panel content layout
// (drag handle, a toolbar that stays hidden until the panel shows it, and the content container). The bottom-sheet dialog fragment that hosts it calls
// onShow once its dialog shows.
package com.garberex.appcompat.panel;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garberex.appcompat.toolbar.COUIToolbar;

public class COUIPanelFragment extends Fragment {
    private COUIPanelContentLayout panelLayout;
    private DialogInterface.OnKeyListener dialogOnKeyListener;
    private View.OnTouchListener outSideViewOnTouchListener;
    private Runnable onBackInvokedLocalListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        panelLayout = new COUIPanelContentLayout(requireContext());
        initView(panelLayout);
        return panelLayout;
    }

    /** Builds the panel's content; [panelView] is the panel content layout. */
    public void initView(View panelView) {
    }

    /** Called each time the hosting panel shows this fragment. */
    public void onShow(Boolean isShowOnFirstPanel) {
    }

    /** The container the panel's content goes in. */
    public View getContentView() {
        return panelLayout == null ? null : panelLayout.getContentContainer();
    }

    /** The panel's toolbar; hidden until the panel shows it. */
    public COUIToolbar getToolbar() {
        return panelLayout == null ? null : panelLayout.getToolbar();
    }

    /** Puts [toolbar] in the panel's toolbar place. */
    public void setToolbar(COUIToolbar toolbar) {
        if (panelLayout != null) {
            panelLayout.setToolbar(toolbar);
        }
    }

    /** The drag handle of the panel. */
    public View getDragView() {
        return panelLayout == null ? null : panelLayout.getDragView();
    }

    public void hideDragView() {
        if (panelLayout != null) {
            panelLayout.getDragView().setVisibility(View.GONE);
        }
    }

    public DialogInterface.OnKeyListener getDialogOnKeyListener() {
        return dialogOnKeyListener;
    }

    /** Key events of the hosting dialog go to [listener] while this fragment shows. */
    public void setDialogOnKeyListener(DialogInterface.OnKeyListener listener) {
        dialogOnKeyListener = listener;
        f_2 host = hostPanel();
        if (host != null) {
            host.applyPanelListeners(this);
        }
    }

    public View.OnTouchListener getOutSideViewOnTouchListener() {
        return outSideViewOnTouchListener;
    }

    /** Touches outside the panel go to [listener] instead of closing it. */
    public void setOutSideViewOnTouchListener(View.OnTouchListener listener) {
        outSideViewOnTouchListener = listener;
        f_2 host = hostPanel();
        if (host != null) {
            host.applyPanelListeners(this);
        }
    }

    /** The back gesture on the hosting dialog runs [listener]. */
    public void setOnBackInvokedLocalListener(Runnable listener) {
        onBackInvokedLocalListener = listener;
    }

    public Runnable getOnBackInvokedLocalListener() {
        return onBackInvokedLocalListener;
    }

    /** Asked when the user drags the panel down; true keeps the panel open. */
    public interface OnPanelDragListener {
        boolean onDragWhileEditing();
    }

    private OnPanelDragListener panelDragListener;

    public void setPanelDragListener(OnPanelDragListener listener) {
        panelDragListener = listener;
    }

    public OnPanelDragListener getPanelDragListener() {
        return panelDragListener;
    }

    private f_2 hostPanel() {
        Fragment parent = getParentFragment();
        return parent instanceof f_2 ? (f_2) parent : null;
    }
}
