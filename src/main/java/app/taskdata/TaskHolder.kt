/*
 * A mutable holder that groups a type code, an optional label and a FileBean array.
 */
package app.taskdata

import app.bean.FileBean

class TaskHolder {

    var type: Int = 0

    var label: String? = null

    var items: Array<FileBean> = arrayOf()

}
