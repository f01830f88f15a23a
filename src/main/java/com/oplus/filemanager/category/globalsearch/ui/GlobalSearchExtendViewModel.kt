package com.oplus.filemanager.category.globalsearch.ui

/**
 * The result page's view model in the recycle bin's search (category 1001): the result, filter and
 * selection handling of GlobalSearchFragmentViewModel, whose navigation type for 1001 is the
 * recycle bin's edit bar.
 */
class GlobalSearchExtendViewModel : GlobalSearchFragmentViewModel()
