package app.base

import android.database.Cursor
import android.net.Uri

abstract class BaseCursorItem : BaseFileBean {
    var id: Int? = null

    /**
     * bindCursor runs before subclass property initializers, which can overwrite what it sets.
     */
    constructor(cursor: Cursor, uri: Uri?) : super() {
        bindCursor(cursor, uri)
    }

    constructor() : super()

    abstract fun bindCursor(cursor: Cursor, uri: Uri?)

    fun getCursorId(): Int? = id

    /**
     * The row id under the name the lists read it by.
     */
    val idValue: Int?
        get() = id

    fun setCursorId(value: Int?) {
        // Writes through the bound property reference of id
        this::id.set(value)
    }
}
