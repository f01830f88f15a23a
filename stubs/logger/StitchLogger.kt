/*
 * Stand-in for the router log of the phone maker's component router (minified package name kept as the
 * wrappers import it): hands on to com.inno.ostitch.
 */
package logger

object StitchLogger : com.inno.ostitch.StitchLogging by com.inno.ostitch.StitchLog
