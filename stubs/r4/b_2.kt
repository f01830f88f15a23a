// The widget library's alert dialog builder under the shortened names the code uses.
package r4

typealias b_2 = com.garberex.appcompat.dialog.COUIAlertDialogBuilder

typealias b = com.garberex.appcompat.dialog.COUIAlertDialogBuilder
