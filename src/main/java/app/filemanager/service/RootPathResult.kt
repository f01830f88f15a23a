/*
 * Carries an error code with an optional root path and alias.
 */
package app.filemanager.service

data class RootPathResult(val errorCode: Int, val rootPath: String?, val rootPathAlias: String?)
