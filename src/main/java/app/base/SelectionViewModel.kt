package app.base

/**
 * The list view model with selection mode under the name the file operations and some pages use.
 */
typealias SelectionViewModel = BaseSelectionViewModel
