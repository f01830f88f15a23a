// Stand-in for the widget library's popup list entry: a title and whether it can be tapped.
package com.garberex.appcompat.poplist

open class PopupListItem(val title: String?, val isEnable: Boolean = true)
