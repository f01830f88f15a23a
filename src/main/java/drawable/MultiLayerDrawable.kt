package drawable

import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable

/**
 * A row background of layers: the bottom layer is the row's own background ([drawable]), the
 * layers above it (the row's highlight) stay when that background is replaced.
 */
class MultiLayerDrawable(layers: Array<Drawable>) : LayerDrawable(layers) {

    var drawable: Drawable
        get() = getDrawable(0)
        set(value) {
            setDrawable(0, value)
        }
}
