package common

/** A page that tells which kind of page it is. */
interface PageTypeProvider {
    fun getPageType(): Int
}
