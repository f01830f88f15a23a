package app.sample

/** Whether the event rules' sampling ranges are applied. */
object SampleConfig {
    @JvmField
    var sampleEnabled: Boolean = true
}
