/*
 * Candidate label whose mutable score sums across sources during merging.
 */
package app.recommend

data class RecommendLabel(
    val labelId: Long,
    val labelName: String,
    var score: Float,
    val source: Int
    )
