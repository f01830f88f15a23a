/*
 * Holds the storage entries shown on screen; equals and hashCode both use object identity, so two
 * states holding equal items still count as different.
 */
package com.oplus.filemanager.main.ui.uistate

data class StorageUiState(val storageItems: List<StorageState> = emptyList()) {

    override fun equals(other: Any?): Boolean {
        if (other !is StorageUiState) return false
        // The item comparison result is not used; equality stays by identity
        haveSameItems(storageItems, other.storageItems)
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    /**
     * Checks the lists in order: the same list object, or equal sizes with each pair equal, so [a,
     * b] against [b, a] gives false.
     */
    private fun haveSameItems(list1: Collection<*>, list2: Collection<*>): Boolean {
        if (list1 === list2) return true
        if (list1.size != list2.size) return false

        return !list1.asSequence().zip(list2.asSequence()).map { (a, b) -> a == b }.contains(false)
    }
}
