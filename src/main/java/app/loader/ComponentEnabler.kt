package app.loader

/**
 * The picker variant of a search list: its rows report clicks as [ExposureInfo] does.
 */
interface ComponentEnabler : ExposureInfo
