// Stand-in for the widget library's linear layout manager: the androidx LinearLayoutManager.
package androidx.recyclerview.widget

import android.content.Context

open class COUILinearLayoutManager(context: Context?) : LinearLayoutManager(context)
