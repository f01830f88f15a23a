package accessibility.selector

/**
 * Text rules of the selector. An action's input method picks how page texts and expected texts
 * are normalised before they are compared: 1 ignores case, 2 drops white space, 3 does both;
 * any other value (or none) only trims.
 */
object ArgumentUtils {

    fun validateAction(inputMethod: Int?, text: String): String {
        var result = text.trim()
        if (inputMethod == 1 || inputMethod == 3) {
            result = result.lowercase()
        }
        if (inputMethod == 2 || inputMethod == 3) {
            result = removeSpaces(result)
        }
        return result
    }

    /** True when [actual] holds [expected], white space ignored on both sides. */
    fun containsIgnoreSpaces(expected: String, actual: String): Boolean {
        return removeSpaces(actual).contains(removeSpaces(expected))
    }

    /**
     * "equals" wants the whole text, "contains" a part of it; for any other check type there is
     * no rule and the result is null.
     */
    fun matchesText(expected: String, actual: String, checkType: String?): Boolean? {
        return when (checkType) {
            "equals" -> removeSpaces(actual) == removeSpaces(expected)
            "contains" -> containsIgnoreSpaces(expected, actual)
            else -> null
        }
    }

    private fun removeSpaces(text: String): String = text.filterNot { it.isWhitespace() }
}
