// The widget library's tab under a second shortened name the code uses.
package r5

typealias c = c_2
