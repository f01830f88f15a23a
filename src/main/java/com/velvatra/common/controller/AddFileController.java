/*
 * Controls a full-screen bottom popup that lists files for selection and reports the chosen items,
 * together with the current title, to a FileSelectCallback when confirmed. The constructor only
 * inflates the content view. The PopupWindow, its adapter, buttons and listeners are built on the
 * first showPopupWindow, so setData before that call drops its data. Three flags tie the flows
 * together: popupShown keeps showAtLocation from running on a popup that is already shown,
 * emptyShown lets a refresh restore the empty view, and canReset lets a refresh keep the
 * selection. Every dismissal resets the selection and sets the window alpha back to 1, while
 * showing dims it to 0.5.
 */
package com.velvatra.common.controller;

import base.FileAdapterUtils;
import base.BaseFileAdapter;
import base.FileItem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import utils.DeviceUtils;
import utils.AppLogger;

import display.WindowUtils;

import filelist.FileSelectCallback;
import filelist.FileAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.ContextProvider;
import common.R;

public final class AddFileController implements BaseLifeController {
    public final ReadWriteProperty contentViewDelegate;
    public final ReadWriteProperty contextDelegate;
    /**
     * Property keys passed to the notNull delegates: index 0 is the context, 1 the lifecycle and 2
     * the content view, so each getter and setter must use its matching index. Reading a notNull
     * delegate before it is set throws IllegalStateException.
     */
    public static final KProperty[] delegates = {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(AddFileController.class, "mContext", "getMContext()Landroid/content/Context;", 0))
            , Reflection.mutableProperty1(new MutablePropertyReference1Impl(AddFileController.class, "mLifecycle", "getMLifecycle()Landroidx/lifecycle/Lifecycle;", 0))
            , Reflection.mutableProperty1(new MutablePropertyReference1Impl(AddFileController.class, "contentView", "getContentView()Landroid/view/View;", 0))
    };
    static {
        new Companion(null);
    }
    /**
     * Creates the FileEmptyController on first use with the current lifecycle, which the
     * constructor sets before any caller can reach it.
     */
    public final Lazy emptyController$delegate;
    public final ReadWriteProperty lifecycleDelegate;

    /**
     * Set by showEmptyView even when the view cannot be attached yet, so delayedRefresh can show
     * it again after re-showing the popup.
     */
    public Boolean emptyShown;
    public Boolean popupShown;
    /**
     * True except during delayedRefresh, where it holds the caller's reset choice for the
     * dismissal that refresh triggers.
     */
    public Boolean canReset;
    /**
     * The activity is held weakly. Each use checks for a cleared reference and skips the window
     * work if the activity is gone.
     */
    public WeakReference<Activity> activityRef;

    public PopupWindow popupWindow;
    public TextView titleView;
    public ViewGroup popupLayout;
    public FileSelectCallback callback;
    public Button addButton;
    public FileAdapter adapter;
    /**
     * Stored on each show and sent as the only entry of the titles list on confirm.
     */
    public String currentTitle;
    /**
     * Time of the last accepted refreshPopupWindow call, used to drop calls that come within one
     * second of it.
     */
    public long lastRefreshTime;

    public AddFileController(Activity mActivity, Context context, Lifecycle lifecycle) {
        Intrinsics.checkNotNullParameter(mActivity, "mActivity");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(lifecycle, "lifecycle");
        // The delegates must exist before the setters below store values in them; the context is
        // set before inflating because inflation reads it.
        Delegates delegateFactory = Delegates.INSTANCE;
        this.contextDelegate = delegateFactory.notNull();
        this.lifecycleDelegate = delegateFactory.notNull();
        this.contentViewDelegate = delegateFactory.notNull();
        this.emptyController$delegate = LazyKt.lazy(new EmptyControllerFactory());
        AddFileController $this$apply = this;
        $this$apply.popupShown = $this$apply.emptyShown = Boolean.FALSE;
        $this$apply.canReset = Boolean.TRUE;
        $this$apply.activityRef = new WeakReference<>(mActivity);
        $this$apply.setContext(context);
        $this$apply.setLifecycle(lifecycle);
        // Inflated without a parent and stored as the popup content; the views inside it are
        // looked up later by initPopWindowView.
        View contentView = LayoutInflater.from($this$apply.getContext()).inflate(
                R.layout.add_file_popwindow, null);
        Intrinsics.checkNotNullExpressionValue(contentView, "from(mContext).inflate(R…add_file_popwindow, null)");
        $this$apply.setContentView(contentView);
    }

    public final FileEmptyController getEmptyController() {
        return (FileEmptyController) emptyController$delegate.getValue();
    }

    public final void setLifecycle(Lifecycle lifecycle) {
        lifecycleDelegate.setValue(this, delegates[1], lifecycle);
    }

    public final Lifecycle getLifecycle() {
        return (Lifecycle) lifecycleDelegate.getValue(this, delegates[1]);
    }

    public final void setContext(Context context) {
        contextDelegate.setValue(this, delegates[0], context);
    }

    public final Context getContext() {
        return (Context) contextDelegate.getValue(this, delegates[0]);
    }

    public final void setContentView(View view) {
        contentViewDelegate.setValue(this, delegates[2], view);
    }

    public final View getContentView() {
        return (View) (contentViewDelegate.getValue(this, delegates[2]));
    }

    public final PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * False when the popup has not been created yet.
     */
    public final boolean isPopupShowing() {
        PopupWindow popup = popupWindow;
        return popup != null && popup.isShowing();
    }

    public final void setData(List<FileItem> data, List<Integer> selectionArray) {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(selectionArray, "selectionArray");
        AppLogger.log("AddFileController", "setData");
        // The adapter exists only after the first showPopupWindow; before that the data is
        // discarded and no refresh is requested.
        if (adapter != null) {
            FileAdapterUtils.setItems(adapter, data, selectionArray, null, 4
                    , null);
        }

        RecyclerView.Adapter recyclerAdapter = adapter;
        if (recyclerAdapter != null) {
            recyclerAdapter.notifyDataSetChanged();
        }

    }

    public final void setCallback(FileSelectCallback fileSelectCallback) {
        callback = fileSelectCallback;
    }

    public final void showEmptyView() {
        emptyShown = Boolean.TRUE;
        WeakReference<Activity> ref = activityRef;
        // The empty view is attached only if the activity is alive and initPopWindowView has found
        // the popup layout; the empty text below is set in every case.
        if ((ref == null ? null : ref.get()) != null && popupLayout != null) {
            FileEmptyController emptyController = getEmptyController();
            WeakReference<Activity> ref2 = activityRef;
            Activity activity = ref2 != null ? ref2.get() : null;
            Intrinsics.checkNotNull(activity);
            Intrinsics.checkNotNullExpressionValue(activity, "mWeakRefAct?.get()!!");
            ViewGroup layout = popupLayout;
            Intrinsics.checkNotNull(layout);
            FileEmptyController.showEmptyView$default(emptyController, activity, layout, null
                    , 0, true, true, 12, null);
        }

        getEmptyController().setEmptyText(R.string.empty_file);
    }

    public final void hideEmptyView() {
        emptyShown = Boolean.FALSE;
        getEmptyController().hideEmptyView();
    }

    public final void updatePopupHeight() {
        WeakReference<Activity> ref = activityRef;
        Activity activity;
        if (ref == null) {
            activity = null;
        } else {
            activity = ref.get();
        }
        int statusBarHeight = WindowUtils.getStatusBarHeight(activity);
        Rect rect = WindowUtils.getVisibleFrame(activity);
        // Popup height is the visible frame height minus the status bar; for example, a frame from
        // 0 to 2400 with an 80-pixel status bar gives 2320.
        int height = rect.bottom - rect.top - statusBarHeight;
        PopupWindow popup = popupWindow;
        if (popup != null) {
            popup.setHeight(height);
        }

    }

    @SuppressLint({"ResourceAsColor"})
    public final void showPopupWindow(String title, boolean withDelay, boolean animated) {
        Intrinsics.checkNotNullParameter(title, "title");
        AppLogger.log("AddFileController", "showRecentFilePopupWindow");
        // The popup is assigned before initPopWindowView runs, because that method attaches the
        // dismiss listener to popupWindow.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(getContentView(), -1, -1, true);
            initPopWindowView(getContentView());
            PopupWindow popup = popupWindow;
            if (popup != null) {
                popup.setBackgroundDrawable(new BitmapDrawable());
            }
            popup = popupWindow;
            if (popup != null) {
                // Lets a touch outside the popup dismiss it, which ends in the same reset as a
                // cancel.
                popup.setOutsideTouchable(true);
            }
            popup = popupWindow;
            if (popup != null) {
                popup.setClippingEnabled(false);
            }
        }
        currentTitle = title;
        PopupWindow popup;
        if (animated) {
            popup = popupWindow;
            if (popup != null) {
                popup.setAnimationStyle(R.style.PopAnimation);
            }
        } else {
            popup = popupWindow;
            if (popup != null) {
                popup.setAnimationStyle(R.style.NoAnimation);
            }
        }
        // Height is recomputed on every show, so it follows changes to the window size such as a
        // multi-window resize.
        updatePopupHeight();
        // Shows the popup only if it is not already shown; resetSelection clears this flag on each
        // dismissal so the next call shows it again.
        if (Intrinsics.areEqual(popupShown, Boolean.FALSE)) {
            popup = popupWindow;
            if (popup != null) {
                View decorView = null;
                WeakReference<Activity> ref = activityRef;
                if (ref != null) {
                    Activity activity = ref.get();
                    if (activity != null) {
                        Window window = activity.getWindow();
                        if (window != null) {
                            decorView = window.getDecorView();
                        }
                    }
                }

                // Anchored to the activity's decor view, raised by getPopupOffset; the anchor is
                // null when the activity is gone.
                popup.showAtLocation(decorView, 80, 0, getPopupOffset());
            }

            popupShown = Boolean.TRUE;
        }

        // The delayed dim checks that the popup is still showing, so a popup dismissed within 500
        // ms, which has already restored alpha 1, does not leave the window dimmed.
        if (withDelay) {
            new Handler(Looper.getMainLooper())
                    .postDelayed( () -> AddFileController.delayedDim(this), 500L);
        } else {
            setBackgroundAlpha(0.5F);
        }

    }

    /**
     * Dismissing fires onPopupDismissed, which resets the selection and restores the window alpha.
     */
    public static final void onCancelClicked(AddFileController controller, View view) {
        Intrinsics.checkNotNullParameter(controller, "this$0");
        PopupWindow popup = controller.popupWindow;
        if (popup != null) {
            popup.dismiss();
        }

    }

    // Bottom offset of the popup in multi-window mode on non-foldable devices
    public final int getPopupOffset() {
        WeakReference<Activity> ref = activityRef;
        // Stays null when the activity or its resources are missing, and areEqual then treats it
        // as not a tablet.
        Boolean isTablet = null;
        Activity activity;
        if (ref == null) {
            activity = null;
        } else {
            activity = ref.get();
        }

        if (activity != null) {
            Resources resources = activity.getResources();
            if (resources != null) {
                isTablet = resources.getBoolean(R.bool.is_tablet);
            }
        }

        // Worked cases in multi-window on a non-foldable device: a tablet that is large-screen or
        // landscape gets 20dp, any other landscape window gets 10dp, and a portrait non-tablet
        // gets 0. Outside multi-window, or on a foldable, the offset is always 0.
        int offset = 0;
        if (activity != null && activity.isInMultiWindowMode() && !DeviceUtils.INSTANCE.isFoldable(activity)) {
            if (Intrinsics.areEqual(isTablet, Boolean.TRUE)
                    && (WindowUtils.isLargeScreen(activity) || !WindowUtils.isPortrait(activity))) {
                offset = ContextProvider.INSTANCE.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_20dp);
            } else if (!WindowUtils.isPortrait(activity)) {
                offset = ContextProvider.INSTANCE.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_10dp);
            }
        }

        return offset;
    }

    public final void dismissPopup() {
        PopupWindow popup = popupWindow;
        if (popup != null) {
            popup.dismiss();
        }

    }

    /**
     * Runs for every dismissal path: cancel, confirm, outside touch, dismissPopup and
     * delayedRefresh.
     */
    public static final void onPopupDismissed(AddFileController controller) {
        Intrinsics.checkNotNullParameter(controller, "this$0");
        controller.resetSelection();
        controller.setBackgroundAlpha(1.0F);
    }

    public final void initPopWindowView(View contentView) {
        AppLogger.log("AddFileController", "initPopWindowView");
        View view = contentView.findViewById(R.id.add_file_pop_recycle_view);
        Intrinsics.checkNotNullExpressionValue(view, "contentView.findViewById…dd_file_pop_recycle_view)");
        RecyclerView recyclerView = (RecyclerView) view;
        view = contentView.findViewById(R.id.img_cancel_menu_LinearLayout);
        Intrinsics.checkNotNullExpressionValue(view, "contentView.findViewById…cancel_menu_LinearLayout)");
        LinearLayout cancelLayout = (LinearLayout) view;
        // Views are found by ID in the inflated content view; title, add button and layout are
        // kept as fields and stay null if missing from the layout.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        titleView = (TextView) contentView.findViewById(R.id.popwindow_title);
        addButton = (Button) contentView.findViewById(R.id.btn_add_file);
        popupLayout = (ViewGroup) contentView.findViewById(R.id.popupWindow_layout);
        recyclerView.setLayoutManager(layoutManager);
        FileAdapter newAdapter = null;
        Context context = getContext();
        if (context != null) {
            Lifecycle lifecycle = getLifecycle();

            newAdapter = new FileAdapter(context, lifecycle);
        }

        // The adapter is built with the controller's context and lifecycle and stored before the
        // listeners below, which read it.
        adapter = newAdapter;
        recyclerView.setAdapter(newAdapter);
        Button button = addButton;
        if (button != null) {
            // Stays disabled until the selection listener reports at least one selected position.
            button.setEnabled(false);
        }

        PopupWindow popup = popupWindow;
        if (popup != null) {
            popup.setOnDismissListener( () -> AddFileController.onPopupDismissed(AddFileController.this));
        }

        cancelLayout.setOnClickListener( (clicked) -> AddFileController.onCancelClicked(AddFileController.this, clicked));
        FileAdapter fileAdapter = adapter;
        if (fileAdapter != null) {
            // With a count above zero, the title shows the formatted count (three selected items
            // put 3 into the format string) and the add button is enabled; with zero, the default
            // title returns and the button is disabled. A null list changes nothing.
            fileAdapter.setSelectionListener(new FileAdapter.SelectionListener() {
                @Override
                public void onSelectionChanged(List<Integer> positions) {
                    Integer count;
                    if (positions == null) {
                        count = null;
                    } else {
                        count = positions.size();
                    }

                    if (count != null) {
                        if (count.intValue() > 0) {
                            TextView title = getTitleViewOf(AddFileController.this);
                            if (title != null) {
                                StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
                                String format = getContextOf(AddFileController.this).getString(R.string.mark_selected_items_new);
                                Intrinsics.checkNotNullExpressionValue(format, "mContext.getString(R.str….mark_selected_items_new)");

                                String text = String.format(format, Arrays.copyOf(new Object[]{count}, 1));
                                Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
                                title.setText(text);
                            }

                            Button confirmButton = getAddButtonOf(AddFileController.this);
                            if (confirmButton != null) {
                                confirmButton.setEnabled(true);
                            }
                        } else {
                            TextView title = getTitleViewOf(AddFileController.this);
                            if (title != null) {
                                title.setText(getContextOf(AddFileController.this).getString(R.string.label_add_recent_file_title));
                            }

                            Button confirmButton = getAddButtonOf(AddFileController.this);
                            if (confirmButton != null) {
                                confirmButton.setEnabled(false);
                            }
                        }
                    }

                }
            });
        }

        Button confirmButton = addButton;
        if (confirmButton != null) {
            confirmButton.setOnClickListener( (clicked) -> AddFileController.onConfirmClicked(
                    AddFileController.this, clicked));
        }
    }

    /**
     * Builds the titles list from currentTitle, with one entry or none, and maps each selected
     * position to the adapter's item at that index, skipping null items. It then notifies the
     * callback and dismisses the popup, and the dismissal clears the selection through
     * onPopupDismissed.
     */
    public static final void onConfirmClicked(AddFileController controller, View view) {
        Intrinsics.checkNotNullParameter(controller, "this$0");
        List selectedFiles = new ArrayList();
        ArrayList<String> titles = new ArrayList<>();
        String title = controller.currentTitle;
        if (title != null) {
            titles.add(title);
        }

        FileAdapter fileAdapter = controller.adapter;
        if (fileAdapter != null) {
            List<Integer> selectedItems = fileAdapter.getSelectedPositions();
            if (selectedItems != null) {
                // Items are added in the order that getSelectedPositions returns their positions.
                for (Number number : selectedItems) {
                    int position = number.intValue();
                    BaseFileAdapter baseAdapter = controller.adapter;
                    if (baseAdapter == null) {
                        continue;
                    }
                    List items = baseAdapter.getItems();
                    if (items == null) {
                        continue;
                    }
                    FileItem item = (FileItem) items.get(position);
                    if (item == null) {
                        continue;
                    }
                    selectedFiles.add(item);
                }
            }
        }

        FileSelectCallback fileSelectCallback = controller.callback;
        if (fileSelectCallback != null) {
            fileSelectCallback.onSelected(titles, selectedFiles);
        }

        PopupWindow popup = controller.popupWindow;
        if (popup != null) {
            popup.dismiss();
        }

    }

    public final void resetSelection() {
        // When a refresh sets canReset to false, the selection, title and button are left as they
        // are, so the re-shown popup keeps the user's choice.
        if (Intrinsics.areEqual(this.canReset, Boolean.TRUE)) {
            FileAdapter fileAdapter = adapter;
            if (fileAdapter != null) {
                List<Integer> selectedPositions = fileAdapter.getSelectedPositions();
                if (selectedPositions != null) {
                    // Clears the list returned by the adapter in place.
                    selectedPositions.clear();
                }
            }

            TextView title = titleView;
            if (title != null) {
                title.setText(getContext().getString(R.string.label_add_recent_file_title));
            }

            Button button = addButton;
            if (button != null) {
                button.setEnabled(false);
            }
        }

        // Cleared on every dismissal, even when the reset is skipped, so the next showPopupWindow
        // calls showAtLocation again.
        popupShown = Boolean.FALSE;
    }

    public final void refreshPopupWindow(String title, boolean reset) {
        Intrinsics.checkNotNullParameter(title, "title");
        long now = System.currentTimeMillis();
        // A call is accepted only when more than 1000 ms have passed since the last accepted one.
        // For example, after a refresh at 5000 ms, a call at 5800 is only logged and one at 6001
        // is scheduled 50 ms later.
        if (now - lastRefreshTime > 1000L) {
            lastRefreshTime = now;
            new Handler(Looper.getMainLooper())
                    .postDelayed(() -> AddFileController.delayedRefresh(this, reset, title), 50L);
        } else {
            AppLogger.log("AddFileController", "refreshPopupWindow, refresh too fast");
        }

    }

    // Re-shows the popup without animation; the selection is cleared only when reset is true
    public static final void delayedRefresh(AddFileController controller, boolean reset, String title) {
        Intrinsics.checkNotNullParameter(controller, "this$0");
        Intrinsics.checkNotNullParameter(title, "$title");
        PopupWindow popup = controller.popupWindow;
        if (popup != null) {
            // Set before dismissing, so the dismissal is not animated.
            popup.setAnimationStyle(R.style.NoAnimation);
        }

        // Set before the dismissal so its reset step sees the caller's choice, and set back to
        // true at the end so later dismissals reset normally.
        controller.canReset = reset;
        popup = controller.popupWindow;
        if (popup != null) {
            popup.dismiss();
        }

        // Shown again with no dim delay and no animation, dimming the window at once.
        controller.showPopupWindow(title, false, false);
        if (Intrinsics.areEqual(controller.emptyShown, Boolean.TRUE)) {
            controller.showEmptyView();
        }

        controller.canReset = Boolean.TRUE;
    }

    // Default-argument bridge: mask bits 2 and 4 make withDelay and animated default to true
    public static void delayedRefresh_$lambda_2(AddFileController controller, String title, boolean withDelay, boolean animated, int mask, Object marker) {
        // For example, mask 6 sets both bits, so withDelay and animated are both true whatever
        // values were passed.
        controller.showPopupWindow(title, (mask & 2) != 0 ? true : withDelay, (mask & 4) != 0 ? true : animated);
    }

    /**
     * The alpha is written into the activity window's attributes, and setAttributes applies it.
     * 0.5 dims the activity behind the popup and 1.0 restores it. Nothing changes when the
     * activity is gone.
     */
    public final void setBackgroundAlpha(float alpha) {
        AppLogger.log("AddFileController", Intrinsics.stringPlus("backgroundAlpha = ", alpha));
        WeakReference<Activity> ref = activityRef;
        Window window = null;
        WindowManager.LayoutParams attributes;
        Activity activity;
        Window activityWindow;
        if (ref != null && (activity = ref.get()) != null && (activityWindow = activity.getWindow()) != null) {
            attributes = activityWindow.getAttributes();
        } else {
            attributes = null;
        }

        if (attributes != null) {
            attributes.alpha = alpha;
        }

        WeakReference<Activity> ref2 = activityRef;
        if (ref2 != null) {
            Activity current = ref2.get();
            if (current != null) {
                window = current.getWindow();
            }
        }

        if (window != null) {
            window.setAttributes(attributes);
        }

    }

    /**
     * Runs 500 ms after a delayed show and dims only if the popup is still up.
     */
    public static final void delayedDim(AddFileController controller) {
        Intrinsics.checkNotNullParameter(controller, "this$0");
        if (controller.isPopupShowing()) {
            controller.setBackgroundAlpha(0.5F);
        }
    }

    /**
     * Static accessors that give the selection listener and the empty controller factory the
     * controller's fields.
     */
    public static final Button getAddButtonOf(AddFileController controller) {
        return controller.addButton;
    }

    public static final Context getContextOf(AddFileController controller) {
        return controller.getContext();
    }

    public static final Lifecycle getLifecycleOf(AddFileController controller) {
        return controller.getLifecycle();
    }

    public static final TextView getTitleViewOf(AddFileController controller) {
        return controller.titleView;
    }

    @Override
    public void onDestroy() {
        // Only logs; the popup is not dismissed here.
        AppLogger.log("AddFileController", "onDestroy");
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Called once by the lazy delegate on the first getEmptyController, building the empty view
     * controller with this controller's lifecycle.
     */
    private final class EmptyControllerFactory extends Lambda<FileEmptyController>
            implements Function0<FileEmptyController> {
        EmptyControllerFactory() {
            super(0);
        }

        @Override
        public final FileEmptyController invoke() {
            return new FileEmptyController(getLifecycleOf(AddFileController.this));
        }
    }

}
