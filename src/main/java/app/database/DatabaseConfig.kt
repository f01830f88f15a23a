/*
 * Holds the settings for opening a database: its name, version, table classes, whether a version
 * downgrade is allowed and the callback for it. The two shorter constructors always set
 * allowDowngrade to false.
 */
package app.database

import callback.DowngradeCallback

class DatabaseConfig(
    /**
     * 数据库名称
     */
    val dbName: String,
    /**
     * 数据库版本
     */
    val version: Int,
    /**
     * 数据表Class列表
     */
    val dbTableClasses: Array<Class<*>>,
    /**
     * 是否允许数据库版本回滚 <br></br>
     */
    val allowDowngrade: Boolean,
    /**
     * 表回滚处理
     */
    val mDowngradeCallback: DowngradeCallback
) {
    /**
     * Fills in a newly created DowngradeCallback, so every config has a callback even when none is
     * given.
     */
    constructor(dbName: String, version: Int, dbTableClasses: Array<Class<*>>) :
        this(dbName, version, dbTableClasses, false, DowngradeCallback())

    /**
     * Stores the given callback, but allowDowngrade is still false.
     */
    constructor(dbName: String, version: Int, dbTableClasses: Array<Class<*>>, mDowngradeCallback: DowngradeCallback) :
        this(dbName, version, dbTableClasses, false, mDowngradeCallback)
}
