package accessibility.selector

/**
 * Scripts grouped by the package they drive, in the order they were read.
 */
open class ScriptFileSet(private val scripts: Map<String, LinkedHashSet<ScriptConfig>>) {
    val packageNames: Set<String>
        get() = scripts.keys

    fun getScripts(packageName: String): Set<ScriptConfig>? = scripts[packageName]

    override fun toString(): String = scripts.mapValues { it.value.size }.toString()
}
