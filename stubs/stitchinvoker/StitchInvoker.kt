/*
 * Stand-in for the method finder and invoker of the phone maker's component router (minified package name kept as the
 * wrappers import it): hands on to com.inno.ostitch.
 */
package stitchinvoker

object StitchInvoker : com.inno.ostitch.Invoking by com.inno.ostitch.StitchInvoker
