/*
 * Stand-in for the request interceptor chain of the phone maker's component router (minified package name kept as the
 * wrappers import it): hands on to com.inno.ostitch.
 */
package stitchinterceptor

object ActionInterceptor : com.inno.ostitch.Intercepting by com.inno.ostitch.ActionInterceptor
