package app.ui.alias

import android.widget.TextView

interface AliasViewUpdater {

    fun getAliases(): ArrayList<String>

    fun getCurrentAlias(): String?

    fun reset()

    fun resolveAlias(str: String?): String?

    // Without str2 (the subtitle) the alias is shown on its own.
    fun updateViewByAlias(textView: TextView?, str: String?, str2: String? = null)
}
