/*
 * Turns the survey data held in KmmSurveyDataManager into a RecyclerView list and draws each entry
 * with a view holder chosen by its kind. addDataAndSubmit builds the list of SurveyItem wrappers
 * on a background coroutine, puts an optional section header first, and hands the result to
 * ListAdapter on the main thread, which diffs it with SurveyCellDiffCallback. getItemViewType
 * turns each item into an integer code. onCreateViewHolder and onBindViewHolder switch on that
 * same code, so all three must agree on every code. Holders are sized for pager or scroll display
 * and get the compact flag when created. Edits reported by holders go to callback with the
 * holder's current position.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import io.lorralor.sdk.sectionsurvey.listener.OnCellListener
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.AssetViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.BaseScrollSurveyViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.ConstantSumViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.GridViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.ImageUploadViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.InfoViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.LikertViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.MultipleChoiceViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.OpenEndViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.RangeViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.RankOrderViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.SectionHeaderViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.SmileyViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.VideoViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.VoiceViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.WheelViewHolder
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.media.MediaPicker
import io.lorralor.sharedmodule.model.KmmSectionAsset
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.model.KmmSurveySection
import io.lorralor.sharedmodule.utils.KmmSurveyUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicInteger

/**
 * Adapter that handles adding the particular cells of a survey section.
 **/
class SectionCellAdapter(
    val activity: Activity, val useViewPager: Boolean,
    val isCompactMode: Boolean, val otherListeners: OnCellListener?,
    val mediaPicker: MediaPicker?, val callback: ((KmmSurveyQuestion, position: Int) -> Unit)?,
    ): ListAdapter<SectionCellAdapter.SurveyItem, RecyclerView.ViewHolder>(SectionCellAdapter.SurveyCellDiffCallback()) {

    /**
     * Secondary constructor that passes isHorizontalSurvey on as useViewPager and always turns
     * compact mode off. Unlike the primary constructor, it requires a non-null mediaPicker.
     */
    constructor(context: Activity, isHorizontalSurvey: Boolean, cellListener: OnCellListener?,
                mediaPicker: MediaPicker, onEditCallback: ((KmmSurveyQuestion, position: Int) -> Unit)?
    ):this(context, isHorizontalSurvey, false, cellListener, mediaPicker, onEditCallback)

    /**
     * Coroutines launched here run on the Default dispatcher, so the data manager's objects are
     * read and wrapped off the main thread.
     */
    private val adapterScope = CoroutineScope(Dispatchers.Default)

    /**
     * Counts calls to addDataAndSubmit so that only the most recent list is handed to submitList.
     */
    private val submitGeneration = AtomicInteger(0)

    /**
     * View type codes. getItemViewType produces them, and onCreateViewHolder and onBindViewHolder
     * both switch on them. A new cell kind needs a distinct value and a branch in all three
     * methods.
     */
    companion object {
        private const val ITEM_TYPE_SECTION_HEADER = 0
        private const val ITEM_TYPE_ASSET = 1
        private const val TYPE_MULTIPLE_CHOICE = 3
        private const val TYPE_OPENEND = 4
        private const val TYPE_RANK_ORDER = 5
        private const val TYPE_RANGE = 6
        private const val TYPE_LIKERT = 7
        private const val TYPE_SMILEY = 8
        private const val TYPE_GRID = 9
        private const val TYPE_IMAGE_UPLOAD = 10
        private const val TYPE_VIDEO = 13
        private const val TYPE_VOICE = 14
        private const val TYPE_CONSTANT_SUM = 15
        private const val TYPE_WHEEL = 16
        private const val TYPE_INFO = 17
    }


    /**
     * Adjusts a new holder for the display mode. In scroll mode, it clears the scroll view padding
     * and repaints the container. In pager mode, it stretches holders of the base scroll class to
     * fill the parent, so each page takes the whole pager, and returns any other holder unchanged.
     */
    private fun getProperLayout(holder: RecyclerView.ViewHolder): RecyclerView.ViewHolder{

        if(!useViewPager){

            // Hard cast. Every holder built in onCreateViewHolder passes through here, so in
            // scroll mode a holder that does not extend BaseScrollSurveyViewHolder throws
            // ClassCastException.
            val viewHolder = holder as BaseScrollSurveyViewHolder

            /** Update the scrollview's padding **/
            viewHolder.scrollView?.setPadding(0, 0, 0, 0)

            // The section header is left out, so it keeps its own background while question and
            // asset cells share the base colour.
            if(viewHolder !is SectionHeaderViewHolder){
                viewHolder.mainContainer?.apply {
                    changeBGColorTo(activity.getColor(R.color.mtk_common_base3BackgroundColor))
                }
            }

            return holder

        }else{

            /** Match the layout to the parent's height and width **/
            (holder as? BaseScrollSurveyViewHolder)?.let { baseHolder ->
                baseHolder.view.layoutParams.apply {
                    // The existing params object is changed in place and then assigned back to the
                    // view, and that assignment makes the view lay out again with the new size.
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }.also {layoutParams ->
                    baseHolder.view.layoutParams = layoutParams
                }
                return baseHolder
            }

            return holder
        }
    }

    /**
     * onSubmitted runs on the main thread once the list is in.
     */
    fun addDataAndSubmit(onSubmitted: () -> Unit = {}){

        // The counter is bumped on the calling thread before the coroutine starts, so generation
        // numbers follow call order. Example: call A takes 1 and call B takes 2. If A's list is
        // ready only after B has incremented, A compares 1 against 2 and is discarded.
        val generation = submitGeneration.incrementAndGet()
        adapterScope.launch {
            // If dataObjects is null, nothing is submitted and onSubmitted never runs. Objects
            // that are neither questions nor assets are dropped, and the remaining items keep
            // their relative order.
            val rawItems = KmmSurveyDataManager.dataObjects?.mapNotNull {
                when (it) {
                    is KmmSurveyQuestion -> SurveyItem.Question(it)
                    is KmmSectionAsset -> SurveyItem.Asset(it)
                    else -> null
                }
            }

            rawItems?.let {

                // When section info is present, KmmSurveyDataManager.section must be non-null, or
                // the !! throws inside the coroutine.
                val items = if(KmmSurveyUtil.hasSectionInfo()){
                    val sectionItem = SurveyItem.Section(KmmSurveyDataManager.section!!)
                    // The header goes at position 0, so every question and asset sits one position
                    // later than its index in dataObjects.
                    listOf(sectionItem) + it
                } else

                    it

                // The list is built on the Default dispatcher but must be handed to submitList on
                // the main thread. When several calls overlap, only the most recent call's list is
                // submitted; older ones are dropped and their onSubmitted does not run.
                withContext(Dispatchers.Main) {
                    // This comparison runs on the main thread, where this method also increments
                    // the counter, so a newer call can't slip in between the check and submitList.
                    if (generation == submitGeneration.get()) {
                        submitList(items) { onSubmitted() }
                    }
                }

            }
        }
    }


    /**
     * Returns the SurveyItem wrapper, not the raw model. getItem throws for an index outside the
     * current list, and that case is turned into null here instead of an exception.
     */
    fun getItemAtIndex(index: Int): Any?{

        return try{
            getItem(index)
        }catch (thr: Throwable){
            null
        }

    }

    /**
     * Questions are routed by their questionType string, sections and assets by class. An
     * unrecognised question type, or any other data class, throws IllegalArgumentException. This
     * method is also called from onBindViewHolder, so the throw happens during layout.
     */
    override fun getItemViewType(position: Int): Int {

        val item = getItem(position)

        return when(val data = item.data){

            is KmmSurveyQuestion -> {
                when (data.questionType) {
                    "openEnd" -> TYPE_OPENEND
                    "info"->TYPE_INFO
                    "multipleChoice" -> {
                        // A multiple-choice question becomes a wheel only when it has a
                        // multipleChoiceRule with wheelType set. A missing question or rule falls
                        // back to the plain multiple-choice cell.
                        data.question?.multipleChoiceRule?.let {
                            if(it.wheelType)
                                TYPE_WHEEL
                            else
                                TYPE_MULTIPLE_CHOICE
                        }?: TYPE_MULTIPLE_CHOICE
                    }
                    "rankOrder" -> TYPE_RANK_ORDER
                    "range" -> TYPE_RANGE
                    "likert" -> TYPE_LIKERT
                    "smiley" -> TYPE_SMILEY
                    "grid" -> TYPE_GRID
                    "imageUpload" -> TYPE_IMAGE_UPLOAD
                    "video" -> TYPE_VIDEO
                    "voice" -> TYPE_VOICE
                    "fillBlank" -> TYPE_CONSTANT_SUM
                    else -> throw IllegalArgumentException("Wrong type of file")
                }
            }

            is KmmSurveySection -> ITEM_TYPE_SECTION_HEADER

            is KmmSectionAsset -> ITEM_TYPE_ASSET

            else -> throw IllegalArgumentException("Wrong type of file")
        }
    }

    /**
     * Builds the holder for a code from getItemViewType, sizes it through getProperLayout, and
     * then applies the compact flag. A code with no branch throws ClassCastException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val viewHolder = when (viewType) {

            ITEM_TYPE_SECTION_HEADER -> {
                getProperLayout(SectionHeaderViewHolder.from(parent))
            }

            ITEM_TYPE_ASSET -> {
                getProperLayout(AssetViewHolder.from(parent))
            }

            TYPE_MULTIPLE_CHOICE -> {
                getProperLayout(MultipleChoiceViewHolder.from(parent))
            }
            TYPE_OPENEND -> {
                getProperLayout(OpenEndViewHolder.from(parent))
            }
            TYPE_RANK_ORDER -> {
                getProperLayout(RankOrderViewHolder.from(parent))
            }
            TYPE_RANGE -> {
                getProperLayout(RangeViewHolder.from(parent))
            }

            TYPE_INFO-> {
                getProperLayout(InfoViewHolder.from(parent))
            }

            TYPE_LIKERT -> {
                getProperLayout(LikertViewHolder.from(parent))
            }
            TYPE_SMILEY -> {
                getProperLayout(SmileyViewHolder.from(parent))
            }
            TYPE_GRID -> {
                getProperLayout(GridViewHolder.from(parent))
            }
            TYPE_IMAGE_UPLOAD -> {
                getProperLayout(ImageUploadViewHolder.from(parent))
            }

            TYPE_VIDEO -> {
                getProperLayout(VideoViewHolder.from(parent))
            }
            TYPE_VOICE -> {
                getProperLayout(VoiceViewHolder.from(parent))
            }
            TYPE_CONSTANT_SUM -> {
                getProperLayout(ConstantSumViewHolder.from(parent))
            }

            TYPE_WHEEL->{
                getProperLayout(WheelViewHolder.from(parent))
            }

            else -> throw ClassCastException("Unknown viewType $viewType")
        }

        /**If the ViewHolder is from BaseScrollSurveyViewHolder
         * then apply the compact mode to the survey question**/

        if(viewHolder is BaseScrollSurveyViewHolder){
            // Only holders of the base scroll class carry the compact flag. It is set once at
            // creation, so a recycled holder keeps the adapter's value.
            viewHolder.compactMode = isCompactMode
        }

        return viewHolder
    }

    /**
     * Works out the view type again from the item at position and hard-casts both holder and data
     * from it. The cast holds because RecyclerView reuses a holder only for items of the same view
     * type. Header, asset and info cells are given no edit callback.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (getItemViewType(position)) {

            ITEM_TYPE_SECTION_HEADER ->{
                (holder as SectionHeaderViewHolder).onBind(activity, getItem(position).data as KmmSurveySection)
            }

            ITEM_TYPE_ASSET -> {
                (holder as AssetViewHolder).onBind(activity, getItem(position).data as KmmSectionAsset)
            }

            TYPE_MULTIPLE_CHOICE ->{
                (holder as MultipleChoiceViewHolder).onBind(activity, getItem(position).data as KmmSurveyQuestion){
                    // The callback reports the holder's current adapter position.
                    callback?.invoke(it, holder.adapterPosition)
                }
            }

            TYPE_OPENEND -> {
                (holder as OpenEndViewHolder).onBind(activity, getItem(position).data as KmmSurveyQuestion){
                    // holder.adapterPosition is read when the edit fires, so the index reflects
                    // any moves since binding, and it can be RecyclerView.NO_POSITION if the
                    // holder has been detached.
                    callback?.invoke(it, holder.adapterPosition)
                }
            }

            TYPE_RANK_ORDER -> {
                (holder as RankOrderViewHolder).onBind(activity, getItem(position).data as KmmSurveyQuestion){
                    callback?.invoke(it, holder.adapterPosition)
                }
            }
            TYPE_RANGE -> {
                (holder as RangeViewHolder).onBind(activity, getItem(position).data as KmmSurveyQuestion){
                    callback?.invoke(it, holder.adapterPosition)
                }
            }
            TYPE_LIKERT -> {
                (holder as LikertViewHolder).onBind(activity, getItem(position).data as KmmSurveyQuestion){
                    callback?.invoke(it, holder.adapterPosition)
                }
            }
            TYPE_SMILEY -> {
                (holder as SmileyViewHolder).onBind(activity, getItem(position).data as KmmSurveyQuestion){
                    callback?.invoke(it, holder.adapterPosition)
                }
            }

            // Grid cells get the extra listener and the position at bind time instead of the edit
            // callback, so their position is not refreshed when items move.
            TYPE_GRID->{
                (holder as GridViewHolder).onBind(activity, otherListeners, getItem(position).data as KmmSurveyQuestion, position)
            }

            TYPE_IMAGE_UPLOAD->{
                // With no media picker, an image-upload holder is not bound at all.
                mediaPicker?.let { picker ->

                    (holder as ImageUploadViewHolder).onBind(
                        activity,
                        getItem(position).data as KmmSurveyQuestion,
                        picker
                    ){
                        callback?.invoke(it, holder.adapterPosition)
                    }

                }
            }

            // Video and voice cells receive both the extra listener and the edit callback.
            TYPE_VIDEO ->{
                (holder as VideoViewHolder).onBind(activity, getItem(position).data as KmmSurveyQuestion, otherListeners){
                    callback?.invoke(it, holder.adapterPosition)
                }
            }

            TYPE_VOICE ->{
                (holder as VoiceViewHolder).onBind(activity, getItem(position).data as KmmSurveyQuestion, otherListeners){
                    callback?.invoke(it, holder.adapterPosition)
                }
            }

            TYPE_CONSTANT_SUM ->{
                (holder as ConstantSumViewHolder).onBind(activity, getItem(position).data as KmmSurveyQuestion){
                    callback?.invoke(it, holder.adapterPosition)
                }
            }

            TYPE_WHEEL ->{
                (holder as WheelViewHolder).onBind(activity, getItem(position).data as KmmSurveyQuestion){
                    callback?.invoke(it, holder.adapterPosition)
                }
            }

            TYPE_INFO->{
                (holder as InfoViewHolder).onBind(activity,getItem(position).data as KmmSurveyQuestion)
            }

        }

    }


    /**
     * Items match by id, which is the model's objectId. Their contents are compared with == on the
     * wrapped model, so what counts as a change depends on the model classes' equals.
     */
    class SurveyCellDiffCallback: DiffUtil.ItemCallback<SurveyItem>(){

        override fun areItemsTheSame(oldItem: SurveyItem, newItem: SurveyItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: SurveyItem, newItem: SurveyItem): Boolean {
            return oldItem.data == newItem.data
        }
    }

    /**
     * Wraps each row's model under one shape so the diff and the view type lookup can treat all
     * rows alike. ids from sections, questions and assets share one key space during diffing.
     */
    sealed class SurveyItem {

        abstract val id: String
        abstract val data: Any

        data class Section(val section: KmmSurveySection): SurveyItem(){
            /**
             * Each subclass reads objectId with !!, so a model without an objectId throws
             * NullPointerException while addDataAndSubmit is building the list.
             */
            override val id: String = section.objectId!!
            override val data: KmmSurveySection = section
        }

        data class Question(val question: KmmSurveyQuestion): SurveyItem(){
            override val id: String = question.objectId!!
            override val data: KmmSurveyQuestion = question
        }

        data class Asset(val asset: KmmSectionAsset): SurveyItem(){
            override val id: String = asset.objectId!!
            override val data: KmmSectionAsset = asset
        }

    }

}
