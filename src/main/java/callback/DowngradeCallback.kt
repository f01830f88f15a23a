package callback

/**
 * What a database does with its tables when the installed version is newer than the one the code
 * asks for (DatabaseConfig). The default keeps them as they are.
 */
open class DowngradeCallback
