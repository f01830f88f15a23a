/*
 * Subclass of d_2 that supplies ItemViewImpl and ItemProviderImpl through the overridden o and p
 * methods, and is built through a nested Builder.
 */
package app.recommend2;

import android.content.Context;

import com.oplusos.sau.common.client.d_2;

import itemsimpl.ItemViewImpl;
import itemsimpl.ItemProviderImpl;
import items.ItemView;
import items.ItemProvider;

public class RecommendedPreference extends d_2 {

    public RecommendedPreference(RecommendedPreference.Builder builder) {
        super(builder);
    }

    @Override
    public ItemView o(Context context, Integer maxShowItemCount) {
        // maxShowItemCount is passed straight through, including null.
        return new ItemViewImpl(context,maxShowItemCount);
    }

    @Override
    public ItemProvider p(Context context) {
        return new ItemProviderImpl(context);
    }


    public static class Builder extends d_2.a_2 {

        public Builder(Context context, int key) {
            super(context, key);
        }

        public RecommendedPreference build() {
            return new RecommendedPreference(this);
        }

        public RecommendedPreference.Builder withCount(int count) {
            // Stores count via the parent's m and returns this so calls can chain before build.
            super.m(count);
            return this;
        }
    }


}
