// The widget library's tab (r5.c_2) under the name one caller imports it by.
package tabs

typealias CoreTab = r5.c_2
