package album

/**
 * The base of every entry a web file list returns (files and album sets). The constructor's
 * argument is unused: the subclasses pass null.
 */
abstract class ResponseBase(@Suppress("UNUSED_PARAMETER") marker: Any? = null)
