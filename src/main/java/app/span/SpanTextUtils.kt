/*
 * Builds TextView content from string resources in which one substring becomes a link that runs a
 * callback, with an optional extra line below it. It also looks up category items by type or name.
 * Both text helpers format the string and, for right-to-left layouts, wrap it in left-to-right
 * marks. They then span the link's first occurrence and install LinkMovementMethod so that taps
 * reach the span.
 */
package app.span

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.annotation.StringRes
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.FileLogger
import filemanager.category.CategoryItem
import ui.span.ColorClickableSpan

fun TextView.setClickableText(
    context: Context, @StringRes linkRes: Int, @StringRes formatRes: Int, @StringRes extraRes: Int = -1, action: () -> Unit
) {
    val targetString = context.getString(linkRes)
    var text = context.getString(formatRes, targetString)
    if (FeatureUtils.isRtl()) {
        text = "\u200e" + text + "\u200e"
    }
    // The link string must appear in the formatted text. If it occurs more than once, only the
    // first occurrence gets the span.
    val startPos = text.indexOf(targetString)
    val endPos = startPos + targetString.length
    val clickableSpan = ColorClickableSpan(context)
    clickableSpan.setClickListener {
        action()
    }
    val spannableString = SpannableStringBuilder(text)
    spannableString.setSpan(clickableSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    // -1 means no extra line. The extra text is appended after a newline and carries no span.
    if (extraRes != -1) {
        var extraContent = context.getString(extraRes)
        if (FeatureUtils.isRtl()) {
            extraContent = "\u200e" + extraContent + "\u200e"
        }
        spannableString.append("\n")
        spannableString.append(extraContent)
    }

    // Without LinkMovementMethod, the TextView would not route touches to the clickable span.
    this.movementMethod = LinkMovementMethod.getInstance()
    this.text = spannableString
}

fun TextView.setClickableTextWithArgs(
    context: Context, @StringRes linkRes: Int, @StringRes formatRes: Int, @StringRes argRes: Int, @StringRes extraRes: Int = -1, action: () -> Unit
) {
    val argValue = context.getString(argRes)
    val targetString = context.getString(linkRes)
    // argValue is passed to the format first and the link text second.
    var text = context.getString(formatRes, argValue, targetString)
    if (FeatureUtils.isRtl()) {
        text = "\u200e" + text + "\u200e"
    }
    val startPos = text.indexOf(targetString)
    val endPos = startPos + targetString.length
    val clickableSpan = ColorClickableSpan(context)
    clickableSpan.setClickListener {
        action()
    }
    val spannableString = SpannableStringBuilder(text)
    spannableString.setSpan(clickableSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    if (extraRes != -1) {
        var extraContent = context.getString(extraRes)
        if (FeatureUtils.isRtl()) {
            extraContent = "\u200e" + extraContent + "\u200e"
        }
        spannableString.append("\n")
        spannableString.append(extraContent)
    }
    this.movementMethod = LinkMovementMethod.getInstance()
    this.text = spannableString
}

/**
 * 查询分类条目
 */
fun findCategoryItem(categoryItems: List<CategoryItem>, categoryType: Int, categoryName: String): CategoryItem? {
    FileLogger.debugWithTag("SuperExt", "obtainCategoryItem -> = $categoryType ; categoryName = $categoryName ; ")
    for (itemInfo in categoryItems) {
        // Type 512 is matched by package name (when the name contains a dot) or by item name
        if (categoryType == 512) {
            FileLogger.debugWithTag("SuperExt", "obtainCategoryItem -> categoryInfo = $itemInfo")
            // Under type 512 an empty name never matches, so the loop runs to the end and the
            // function returns null.
            if (categoryName.isEmpty()) {
                continue
            }
            // A dotted name such as x.y must equal packageName exactly. A plain name such as
            // Photos matches an item named photos.
            if (categoryName.contains(".")) {
                if (itemInfo.packageName != categoryName) {
                    continue
                }
            } else {
                if (!categoryName.equals(itemInfo.name, ignoreCase = true)) {
                    continue
                }
            }
            return itemInfo
        } else if (categoryType == itemInfo.type) {
            return itemInfo
        }
    }
    return null;
}
