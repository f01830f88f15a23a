/*
 * Stand-in for the component router's tag on a component method (minified package name kept as the
 * code imports it; no registry serves it): its value is the action name the router calls the method by.
 */
package access

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class SdkAccess(val value: String)
