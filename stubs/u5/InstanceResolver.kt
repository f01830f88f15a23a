/*
 * Stand-in for the component instance finder of the phone maker's component router (minified package name kept as the
 * wrappers import it): hands on to com.inno.ostitch.
 */
package u5

object InstanceResolver : com.inno.ostitch.InstanceResolving by com.inno.ostitch.InstanceResolver
