/*
 * Stand-in for the component class finder of the phone maker's component router (minified package name kept as the
 * wrappers import it): hands on to com.inno.ostitch.
 */
package u5

object ClassResolver : com.inno.ostitch.ClassResolving by com.inno.ostitch.ClassResolver
