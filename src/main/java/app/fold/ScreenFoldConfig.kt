/*
 * Wraps a responsive UI fold status so it can serve as a FoldConfig.
 */
package app.fold

import com.garberex.responsiveui.config.UIConfig

data class ScreenFoldConfig(val foldStatus: UIConfig.Status) : FoldConfig
