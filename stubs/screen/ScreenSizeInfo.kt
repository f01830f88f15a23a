// Stand-in for the responsive-UI library's screen size value (the code imports it from this
// package): the window's width and height in dp.
package screen

data class ScreenSizeInfo(var width: Int, var height: Int)
