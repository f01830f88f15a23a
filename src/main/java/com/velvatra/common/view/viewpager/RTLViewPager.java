/*
 * Wraps ViewPager so callers work in logical page order while pages are laid out mirrored under
 * right-to-left layout. setAdapter wraps the caller's adapter in RtlPagerAdapter, which flips each
 * position it forwards. Item getters and setters flip indices through mirrorIndex. Page-change
 * listeners are wrapped in RtlPageChangeListener so their callbacks report logical positions. The
 * direction is kept in layoutDirection, which onRtlPropertiesChanged updates and SavedState
 * carries across state saves. Touch handling can be switched off, and exceptions thrown by the
 * base touch handling are logged instead of propagated.
 */
package com.velvatra.common.view.viewpager;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velvatra.common.utils.FileLogger;

import java.util.HashMap;
import java.util.Map;

import pager.DelegatingPagerAdapter;

public class RTLViewPager extends ViewPager {

    /**
     * Maps each listener passed to addOnPageChangeListener to the wrapper actually registered, so
     * removeOnPageChangeListener can find and unregister that wrapper.
     */
    public final Map listenerMap = new HashMap();
    /**
     * Starts as left-to-right, so no index is mirrored until onRtlPropertiesChanged or a restored
     * state sets right-to-left.
     */
    public int layoutDirection = View.LAYOUT_DIRECTION_LTR;
    public boolean userInputEnabled = true;

    /**
     * Forwards to the caller's adapter, turning each position into its mirror when the pager is
     * right-to-left; the base pager only ever sees this wrapper.
     */
    public class RtlPagerAdapter extends DelegatingPagerAdapter {

        public RtlPagerAdapter(PagerAdapter adapter) {
            super(adapter);
        }

        /**
         * For a count of 5 under right-to-left, position 0 becomes 4 and 4 becomes 0; under
         * left-to-right pos is returned unchanged.
         */
        public int mirrorPosition(int pos) {
            return RTLViewPager.this.isRtl() ? (getCount() - 1) - pos : pos;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, mirrorPosition(position), object);
        }

        @Override
        public int getItemPosition(Object object) {
            int itemPosition = super.getItemPosition(object);
            // Under right-to-left, ViewPager's POSITION_UNCHANGED (-1) and POSITION_NONE (-2) both
            // become POSITION_NONE, so each such page is placed again after a data change; any
            // real index is mirrored.
            return !RTLViewPager.this.isRtl() ? itemPosition : (itemPosition == -1 || itemPosition == -2) ? -2 : mirrorPosition(itemPosition);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(mirrorPosition(position));
        }

        @Override
        public float getPageWidth(int position) {
            return super.getPageWidth(mirrorPosition(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, mirrorPosition(position));
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, mirrorPosition(position), object);
        }
    }

    /**
     * Passes callbacks to the caller's listener after turning raw positions of the mirrored layout
     * into logical ones.
     */
    public class RtlPageChangeListener implements ViewPager.OnPageChangeListener {
        public final ViewPager.OnPageChangeListener delegate;

        public final RTLViewPager viewPager;

        public RtlPageChangeListener(RTLViewPager viewPager, ViewPager.OnPageChangeListener delegate) {
            this.viewPager = viewPager;
            this.delegate = delegate;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            this.delegate.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int width = RTLViewPager.this.getWidth();
            PagerAdapter wrappedAdapter = this.viewPager.getWrappedAdapter();
            // Worked case under right-to-left with width 1000, three pages of width 1.0, raw
            // position 1 and 300 pixels: offset starts at 300, and the loop moves to raw 2 and
            // leaves -700. The delegate then gets logical page 0 with offset 0.7 and 700 pixels.
            // With 0 pixels the loop does not run, and raw 1 maps straight to logical 1.
            if (this.viewPager.isRtl() && wrappedAdapter != null) {
                // Walk the pages from the mirrored side to map the scroll offset back to a logical position
                int count = wrappedAdapter.getCount();
                // Adds the unfilled part of a page whose width fraction is below 1.0 to the pixel
                // offset before walking pages.
                int offset = ((int) ((1.0f - wrappedAdapter.getPageWidth(position)) * width)) + positionOffsetPixels;
                while (position < count && offset > 0) {
                    position++;
                    offset -= (int) (wrappedAdapter.getPageWidth(position) * width);
                }
                position = (count - position) - 1;
                positionOffset = (-offset) / (width * wrappedAdapter.getPageWidth(position));
                positionOffsetPixels = -offset;
            }
            this.delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // Selection needs only an index flip, done through the pager's mirrorIndex.
            this.delegate.onPageSelected(this.viewPager.mirrorIndex(position));
        }
    }

    /**
     * Holds one int beside the base pager's state; onSaveInstanceState stores layoutDirection in
     * position, and onRestoreInstanceState reads it back from there.
     */
    public static class SavedState implements Parcelable {
        public static final Parcelable.ClassLoaderCreator<SavedState> CREATOR = new Parcelable.ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel) {
                // With no class loader given, the constructor falls back to this class's own
                // loader to read the nested state.
                return createFromParcel(parcel, null);
            }

            @Override
            public SavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
                return new SavedState(parcel, classLoader);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        public final int position;
        public final Parcelable superState;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(this.position);
            parcel.writeParcelable(this.superState, flags);
        }

        public SavedState(int position, Parcelable superState) {
            this.position = position;
            this.superState = superState;
        }

        public SavedState(Parcel parcel, ClassLoader classLoader) {
            if (classLoader == null) {
                classLoader = getClass().getClassLoader();
            }
            this.position = parcel.readInt();
            this.superState = parcel.readParcelable(classLoader);
        }
    }

    public RTLViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Registers a wrapper rather than the listener itself, so callbacks arrive with logical
        // positions.
        RtlPageChangeListener rtlPageChangeListener = new RtlPageChangeListener(this, listener);
        this.listenerMap.put(listener, rtlPageChangeListener);
        super.addOnPageChangeListener(rtlPageChangeListener);
    }

    @Override
    public PagerAdapter getAdapter() {
        PagerAdapter wrappedAdapter = getWrappedAdapter();
        // Returns the caller's own adapter, not the mirroring wrapper that the base class holds.
        return wrappedAdapter instanceof RtlPagerAdapter ? ((RtlPagerAdapter) wrappedAdapter).getDelegate() : wrappedAdapter;
    }

    @Override
    public int getCurrentItem() {
        // Turns the raw item back into a logical index; for example, raw 0 of 4 pages under
        // right-to-left reads as 3.
        return mirrorIndex(super.getCurrentItem());
    }

    public PagerAdapter getWrappedAdapter() {
        return super.getAdapter();
    }

    public final boolean isRtl() {
        return View.LAYOUT_DIRECTION_RTL == this.layoutDirection;
    }

    public boolean isUserInputEnabled() {
        return this.userInputEnabled;
    }

    /**
     * Without an adapter there is no count to mirror against, so the index is returned as it is.
     */
    public final int mirrorIndex(int index) {
        PagerAdapter wrappedAdapter = getWrappedAdapter();
        return (wrappedAdapter == null || !isRtl()) ? index : (wrappedAdapter.getCount() - 1) - index;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Returning false keeps the pager from taking touch events and leaves them to its
        // children.
        if (!this.userInputEnabled) {
            return false;
        }
        boolean intercepted = false;
        try {
            // Exceptions from the base handling are logged, and the event is then reported as not
            // intercepted.
            intercepted = super.onInterceptTouchEvent(motionEvent);
        } catch (Exception e) {
            FileLogger.errorWithTag("RTLViewPager", "onInterceptTouchEvent exception:" + e.getMessage());
        }
        return intercepted;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an unspecified height, size the pager to its tallest child
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            // Each child is measured with the pager's width spec and an unspecified height;
            // children of 120 and 300 px give an exact height spec of 300.
            int childCount = getChildCount();
            int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int maxHeight = 0;
            for (int index = 0; index < childCount; index++) {
                View childAt = getChildAt(index);
                childAt.measure(widthMeasureSpec, makeMeasureSpec);
                maxHeight = Math.max(maxHeight, childAt.getMeasuredHeight());
            }
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        if (!(parcelable instanceof SavedState)) {
            super.onRestoreInstanceState(parcelable);
            return;
        }
        SavedState savedState = (SavedState) parcelable;
        // The saved int is the layout direction, and it is restored before the base state so that
        // mirroring already uses it.
        this.layoutDirection = savedState.position;
        super.onRestoreInstanceState(savedState.superState);
    }

    @Override
    public void onRtlPropertiesChanged(int direction) {
        super.onRtlPropertiesChanged(direction);
        if (direction != this.layoutDirection) {
            PagerAdapter wrappedAdapter = getWrappedAdapter();
            // The current item is read before layoutDirection changes, so it is the logical index
            // under the old direction. Setting it again after notifyDataSetChanged keeps the same
            // logical page in view under the new direction.
            int currentItem = wrappedAdapter != null ? getCurrentItem() : 0;
            this.layoutDirection = direction;
            if (wrappedAdapter != null) {
                wrappedAdapter.notifyDataSetChanged();
                setCurrentItem(currentItem);
            }
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return new SavedState(this.layoutDirection, super.onSaveInstanceState());
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!this.userInputEnabled) {
            return false;
        }
        boolean handled = false;
        try {
            // As in onInterceptTouchEvent, exceptions are logged and the event counts as
            // unhandled.
            handled = super.onTouchEvent(motionEvent);
        } catch (Exception e) {
            FileLogger.errorWithTag("RTLViewPager", "onTouchEvent exception:" + e.getMessage());
        }
        return handled;
    }

    @Override
    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // A listener never added through addOnPageChangeListener has no wrapper in the map and is
        // ignored.
        RtlPageChangeListener rtlPageChangeListener = (RtlPageChangeListener) this.listenerMap.remove(listener);
        if (rtlPageChangeListener == null) {
            return;
        }
        super.removeOnPageChangeListener(rtlPageChangeListener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(wrapAdapter(adapter));
        // Item 0 is logical, so under right-to-left the pager opens on the last raw page.
        setCurrentItem(0);
    }

    @Override
    public void setCurrentItem(int item) {
        // Items are logical indices, and mirrorIndex turns them into raw positions before the base
        // pager sees them.
        super.setCurrentItem(mirrorIndex(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(mirrorIndex(item), smoothScroll);
    }

    @Override
    @Deprecated
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // This wrapper is not stored in listenerMap.
        super.setOnPageChangeListener(new RtlPageChangeListener(this, listener));
    }

    public void setUserInputEnabled(boolean enabled) {
        this.userInputEnabled = enabled;
    }

    public final PagerAdapter wrapAdapter(PagerAdapter adapter) {
        // A null adapter stays null, so the base pager is left without one.
        if (adapter == null) {
            return null;
        }
        return new RtlPagerAdapter(adapter);
    }
}
