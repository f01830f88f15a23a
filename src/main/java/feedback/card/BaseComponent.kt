/*
 * Gives card components a shared image loader that ties the component's visibility and its
 * CardCallback to the outcome of a Glide request. Subclasses supply getContext and getView;
 * loadImage starts the request, and when it finishes the callback either shows the whole component
 * and reports success or hides it and reports cancel.
 */
package feedback.card

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.velvatra.common.utils.Logger2
import questionnaire.ui.QuestionnaireView

abstract class BaseComponent(context: Context) : QuestionnaireView {
    var listener: CardCallback? = null
    abstract fun getContext(): Context
    /**
     * Does nothing for a null view or a null or empty url, so neither callback fires and
     * visibility is not changed.
     */
    protected fun loadImage(imageView: ImageView?, url: String?) {
        if (imageView == null || url == null || url.length == 0) {
            return
        }
        // SIZE_ORIGINAL on both sides makes Glide decode at the source's own pixel size instead of
        // the target view's size.
        val requestOptions =
            RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        // The application context ties the request to the application lifecycle rather than to an
        // activity.
        Glide.with(getContext().applicationContext)
            .applyDefaultRequestOptions(requestOptions)
            .load(url)
            .listener(object : RequestListener<Drawable?> {
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable?>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    showView()
                    Logger2.info("BaseComponent", "img load success")
                    listener?.onSuccess()
                    // Returning false lets Glide carry on and set the drawable into imageView.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>,
                    isFirstResource: Boolean
                ): Boolean {
                    // A failed image hides the whole component, not just the image view.
                    hideView()
                    Logger2.error("BaseComponent", "img load failed:" + e.toString())
                    listener?.onCancel()
                    // Returning false keeps Glide's own failure handling for the target.
                    return false
                }
            }).into(imageView)
    }

    /**
     * getView is reached through a safe call, so a null view makes both helpers no-ops.
     */
    protected fun hideView() {
        getView()?.apply {
            visibility = View.GONE
        }
    }

    protected fun showView() {
        getView()?.apply {
            visibility = View.VISIBLE
        }
    }
}
