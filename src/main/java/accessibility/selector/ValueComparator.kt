package accessibility.selector

/** Orders names ascending, nulls first. */
class ValueComparator : Comparator<String?> {
    override fun compare(first: String?, second: String?): Int = compareValues(first, second)
}

/** Orders names descending, nulls last. */
class ReverseValueComparator : Comparator<String?> {
    override fun compare(first: String?, second: String?): Int = compareValues(second, first)
}
