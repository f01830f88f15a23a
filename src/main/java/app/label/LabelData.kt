/*
 * Immutable pair of a label's id and its display name.
 */
package app.label

data class LabelData(val id: Long, val name: String);
