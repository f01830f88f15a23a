package app.bridera

import data.MediaFileWrapper

/**
 * Turns a sorted file list into the grouped list a page shows: a header item before each group.
 */
interface BrideRa {
    fun transform(oldList: List<MediaFileWrapper>?): List<MediaFileWrapper>
}

/**
 * Groups by what the list is sorted by: modified time (9), size (7), name (0), type (2) or last
 * opened (10). Any other sort type is shown without groups.
 */
class BrideRaSelector(sortType: Int) : BrideRa {
    private val converter: BrideRa? = when (sortType) {
        9 -> ModifiedDateGroup()
        7 -> SizeGroup()
        0 -> NameInitialGroup()
        2 -> ExtensionGroup()
        10 -> AddedDateGroup()
        else -> null
    }

    override fun transform(oldList: List<MediaFileWrapper>?): List<MediaFileWrapper> {
        return converter?.transform(oldList) ?: oldList.orEmpty()
    }
}
