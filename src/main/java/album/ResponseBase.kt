package album

/**
 * Sealed, so every subtype has to be declared in this package and module.
 */
sealed class ResponseBase
