/*
 * Shows a detail page for one personal-information category, whose key arrives in the fragment
 * arguments and selects a PrivacyCollectIntroduction from PrivacyIntroductionFactory. onAttach
 * reads the key, the time filter labels and the view model. onCreateView then adds the preference
 * screen, fills each summary from the introduction and subscribes to the view model's count and
 * path LiveData. onViewCreated requests data for filter 0. Each pick from the time filter popup
 * stores the index, relabels the category and reloads, so the observers overwrite the first
 * collect-condition and info-content summaries.
 */
package app.privacy

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import app.privacy2.PrivacyCollectIntroduction
import app.privacy2.PrivacyCountFormatter
import app.privacy2.PrivacyIntroductionFactory
import app.ui.resources.ViewIds
import app.ui.resources.SettingStringIds as XmlResources
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUISpannablePreference
import com.garberex.appcompat.preference.k_2
import com.velvatra.common.ArrayResourceIds
import com.velvatra.common.DrawableResources
import com.velvatra.common.utils.FileLogger
import z4.g_2
import z4.s_2
import app.resources3.e_2
import androidx.preference.Preference

class PersonalInfoDetailFragment : k_2() {

    /**
     * Category key read from the arguments under CURRENT_PREF; it is empty when there are no
     * arguments or no value, and it is passed on to the factory, the formatter and the view model.
     */
    private var pref: String = ""
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, where every bind
     * method reads it.
     */
    private lateinit var introduction: PrivacyCollectIntroduction

    /**
     * An entry's index is the filter value handed to loadData, which accepts only 0 to 3.
     */
    private var timeFilterOptions: Array<String> = emptyArray()
    /**
     * Marks the checked popup entry; it starts at 0 to match the load requested in onViewCreated.
     */
    private var selectedFilterIndex = 0

    private var viewModel: PrivacyCollectViewModel? = null

    private var timeFilterCategory: COUIPreferenceCategory? = null
    /**
     * Created on the first popup request and reused after that.
     */
    private var timeFilterPopup: g_2? = null

    /**
     * Kept so the count observer can replace the summary written by bindCollectCondition.
     */
    private var collectConditionPref: COUIPreference? = null
    /**
     * Kept so the path observer can replace the summary written by bindInfoContent.
     */
    private var infoContentPref: COUISpannablePreference? = null


    override fun getTitle(): String = activity?.let { it.title.toString() } ?: ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        pref = arguments?.getString(CURRENT_PREF, "").orEmpty()
        introduction = PrivacyIntroductionFactory
            .forCategory(pref)
        timeFilterOptions = context.resources.getStringArray(
            ArrayResourceIds.collect_info_time_filter
        )
        FileLogger.debugWithTag(TAG, "attach $pref")
        viewModel = ViewModelProvider(this).get(PrivacyCollectViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The inherited view is returned, with its app bar layout removed.
        val v = super.onCreateView(inflater, container, savedInstanceState)
        (v as ViewGroup).removeView(v.findViewById(ViewIds.appbar_layout))
        // Preferences must be added before initPreferences, because its findPreference calls
        // return null otherwise; observing starts last, once the preference fields are set.
        addPreferencesFromResource(getLayoutResId())
        initPreferences()
        startObserve()
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData(0)
    }

    private fun getLayoutResId(): Int = XmlResources.oplus_doc_personal_info_detail

    private fun initPreferences() {
        initTimeFilter()
        bindUsePurpose()
        bindUseScene()
        bindCollectCondition()
        bindInfoContent()
    }

    private fun startObserve() {
        val context = activity ?: return
        // Each new count is formatted the same way as in bindCollectCondition, so only the count
        // in the summary changes.
        viewModel?.countLiveData?.observe(viewLifecycleOwner) { count ->
            collectConditionPref?.let {
                val collectConditionText = PrivacyCountFormatter.formatCollectCount(
                    context,
                    pref,
                    count
                )
                it.setSummary(collectConditionText)
            }
        }

        viewModel?.pathLiveData?.observe(viewLifecycleOwner) { pathText ->
            infoContentPref?.let {
                it.setSummary(pathText)
            }
        }
    }

    fun bindUsePurpose() {
        // The local pref shadows the category key field and holds the preference found by key; a
        // missing key leaves the summary unset.
        val pref = findPreference<Preference>("personal_detail_pref_use_purpose") as COUIPreference?
        pref?.setSummary(introduction.usePurpose)
    }

    fun bindUseScene() {
        val pref = findPreference<Preference>("personal_detail_pref_use_scene") as COUIPreference?
        pref?.setSummary(introduction.useScene)
    }

    fun bindCollectCondition() {
        // Without an activity this returns before the lookup, so collectConditionPref stays null
        // and later counts are not shown.
        val context = activity ?: return
        collectConditionPref = findPreference<Preference>("personal_detail_pref_collect_condition") as COUIPreference?
        val count = introduction.collectCount
        val collectConditionText = PrivacyCountFormatter.formatCollectCount(
            context,
            pref,
            count
        )
        collectConditionPref?.setSummary(collectConditionText)
    }

    fun bindInfoContent() {
        val context = activity ?: return
        infoContentPref = findPreference<Preference>("personal_detail_pref_info_content") as COUISpannablePreference?
        val path = introduction.getPathSeparator(context, null)
        infoContentPref?.let {
            it.setSummary(path)
        }
    }

    fun initTimeFilter() {
        timeFilterCategory =
            findPreference<Preference>("personal_detail_pref_time_filter") as COUIPreferenceCategory?
        timeFilterCategory?.i1 { view -> onTimeFilterClick(view) }
    }

    private fun onTimeFilterClick(view: View?) {
        FileLogger.debugWithTag(TAG, "click time filter")
        showTimeFilterPopup(view)
    }

    /**
     * Filters outside 0..3 are logged and ignored; for example 2 calls loadCategory(pref, 2),
     * while 4 loads nothing.
     */
    fun loadData(filter: Int) {
        if(filter in 0..3){
            viewModel?.loadCategory(pref,filter)
        }else {
            FileLogger.errorWithTag(TAG, "loadData filter:$filter out range!!!")
        }
    }

    fun showTimeFilterPopup(view: View?) {
        FileLogger.debugWithTag(
            TAG,
            "showTimeFilterPopupWindow selectIndex:$selectedFilterIndex"
        )
        // Both views are looked up inside the clicked view; when view is null they stay null and
        // the arrow icon is not changed.
        val textView = view?.findViewById<View>(e_2.text_in_composition)
        val imageView = view?.findViewById<ImageView>(e_2.icon_in_composition)
        val context = activity ?: return
        // The item click handler receives the popup itself, which onTimeFilterItemClick then
        // dismisses.
        if (timeFilterPopup == null) {
            timeFilterPopup = g_2(context).apply {
                h(true)
                m0(true)
                h0 { parent, view, position, id ->
                    onTimeFilterItemClick(this, parent, view, position, id)
                }
            }
        }
        // The list is rebuilt on every show so the checked entry follows selectedFilterIndex; one
        // builder is reused for all items.
        val itemList: MutableList<s_2> = ArrayList<s_2>()
        val builder = s_2.a_2()
        timeFilterOptions.forEachIndexed { index, s ->
            builder.y().L(s).F(selectedFilterIndex == index)
            itemList.add(builder.x())
        }

        timeFilterPopup?.let {
            // An already shown popup is closed before its items are replaced; the new dismiss
            // listener turns the arrow back down when this showing ends.
            it.dismiss()
            it.setOnDismissListener { setArrowDownIcon(imageView) }
            it.b0(itemList)
            imageView?.setImageResource(DrawableResources.arrow_up)
            it.p0(textView)
        }
    }

    private fun onTimeFilterItemClick(
        popWindow: g_2?, parent: AdapterView<*>?, view: View?, position: Int, id: Long
    ) {
        popWindow?.dismiss()
        // position indexes timeFilterOptions directly, which holds because the item list is built
        // in array order.
        selectedFilterIndex = position
        timeFilterCategory?.h1(timeFilterOptions[position])
        loadData(position)
    }

    private fun setArrowDownIcon(imageView: ImageView?) {
        imageView?.setImageResource(DrawableResources.arrow_down)
    }

    companion object {
        private const val TAG = "PersonalInfoDetailFragment"
        private const val CURRENT_PREF = "pref"
    }
}
