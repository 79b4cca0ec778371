/*
 * Shows a survey question that takes image uploads, lets the user pick and upload files, and draws
 * each uploaded image as a removable thumbnail tile. Each element of question.localImages maps an
 * uploaded object id to its local bitmap, and that id also serves as the tile's view tag and as an
 * answer. Adding or removing an image rewrites both localImages and answers, then saves the
 * question through KmmSurveyDataManager and calls the callback. onBind must have set
 * currentQuestion before a pick or a removal happens, or neither has any effect.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.content.res.AppCompatResources

import io.lorralor.sdk.common.util.Util
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.ItemImageUploadViewHolderBinding
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.media.MediaFile
import io.lorralor.sharedmodule.media.MediaPicker
import io.lorralor.sharedmodule.media.MediaUtil
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.model.KmmUserImageUpload

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ImageUploadViewHolder(val binding: ItemImageUploadViewHolderBinding):
    BaseScrollSurveyViewHolder(binding.root) {

    /**
     * Set only by onBind, and only when the question has text; while it is null, picks and
     * removals are ignored.
     */
    private var currentQuestion: KmmSurveyQuestion? = null
    /**
     * Stays a no-op until onBind stores a real callback.
     */
    private var questionCallback: (KmmSurveyQuestion) -> Unit = {  }
    /**
     * Picker results are handled here on the main dispatcher, so the view updates that follow the
     * suspending upload run on the UI thread.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    companion object {
        fun from(parent: ViewGroup): ImageUploadViewHolder {
            // The view is inflated with attachToRoot false, which leaves it to the parent to
            // attach.
            val binding = ItemImageUploadViewHolderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ImageUploadViewHolder(binding)
        }
    }

    /**
     * Rebuilds the whole row of tiles, using only the first key and first value of each map;
     * entries whose first value is not a Bitmap, or that have no key, get no tile.
     */
    private fun addLocalImages(context: Context, question: KmmSurveyQuestion) {
        binding.llImageList.removeAllViews()
        question.localImages.forEach {
            if(it.values.firstOrNull() is Bitmap) {
                it.keys.firstOrNull()?.let { key -> binding.llImageList.addView(getLayout(context, it.values.firstOrNull() as Bitmap, key)) }
            }
        }
    }

    /**
     * Builds a 100x100dp tile with 2dp side margins and 1dp padding, and tags it with the key so a
     * remove click can find it.
     */
    private fun getLayout(context: Context, bitmap: Bitmap, key: String): RelativeLayout {

        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.width = (io.lorralor.sdk.common.util.Util.convertDpToPixel(context, 100f)).toInt()
        layoutParams.height = (io.lorralor.sdk.common.util.Util.convertDpToPixel(context, 100f)).toInt()
        layoutParams.setMargins((io.lorralor.sdk.common.util.Util.convertDpToPixel(context, 2f)).toInt(), 0, (io.lorralor.sdk.common.util.Util.convertDpToPixel(context, 2f)).toInt(), 0)
        // -1 is the value of RelativeLayout.TRUE.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1)

        return RelativeLayout(context).apply {
            // The image is added before the remove button, so the button is drawn on top of it.
            this.addView(getUploadedImage(context, bitmap))
            this.addView(getRemoveImage(context, key))
            this.background =
                AppCompatResources.getDrawable(context, R.drawable.bg_stroke_pale_grey_two_radius_4)
            this.layoutParams = layoutParams
            this.tag = key
            this.setPadding(
                (io.lorralor.sdk.common.util.Util.convertDpToPixel(
                    context,
                    1f
                )).toInt(),
                (io.lorralor.sdk.common.util.Util.convertDpToPixel(
                    context,
                    1f
                )).toInt(),
                (io.lorralor.sdk.common.util.Util.convertDpToPixel(
                    context,
                    1f
                )).toInt(),
                (io.lorralor.sdk.common.util.Util.convertDpToPixel(
                    context,
                    1f
                )).toInt()
            )
        }
    }

    /**
     * The button carries the same key as its tile. A click does something only when that key is
     * among the answers: it removes the first tile whose tag matches, drops the key from both
     * answers and localImages, then saves and notifies.
     */
    private fun getRemoveImage(context: Context, key: String): ImageView {

        return ImageView(context).apply {
            this.tag = key
            this.setImageResource(R.drawable.btn_image_remove_charcoal_grey_32)
            this.scaleType = ImageView.ScaleType.CENTER
            this.setOnClickListener { button ->
                currentQuestion?.let { question ->

                    question.answers?.let {
                        if(it.contains(button.tag as String)) {
                            for(i in 0 until binding.llImageList.childCount) {
                                // Every child added by getLayout has a String tag, so the cast
                                // holds for tiles built here.
                                if(((binding.llImageList.getChildAt(i).tag) as String) == (button.tag)) {
                                    Util.runOnMainThread { binding.llImageList.removeViewAt(i) }
                                    break
                                }
                            }

                            question.answers = it.filter { ans ->   ans != button.tag }
                            question.localImages = question.localImages.filter { img -> img.keys.first() != button.tag }
                            KmmSurveyDataManager.updateSurveyQuestionWith(question)
                            questionCallback(question)
                        }
                    }

                }

            }
        }
    }

    private fun getUploadedImage(context: Context, bitmap: Bitmap): ImageView {

        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1)

        // For a 400x200 bitmap, the else-if branch asks for 100 by 200*100/400 = 50dp. Integer
        // division truncates, so 300x200 gives 66.
        val width = bitmap.width
        val height = bitmap.height

        return ImageView(context).apply {
            this.layoutParams = layoutParams
            this.scaleType = ImageView.ScaleType.CENTER

            // Fit the longer side into 100dp and keep the aspect ratio
            val drawableImage = if(width == height) {
                MediaUtil.resizeBitmapWithDP(context, bitmap, 100, 100)
            } else if(width > height) {
                MediaUtil.resizeBitmapWithDP(context, bitmap, 100, height * 100 / width)
            } else {
                MediaUtil.resizeBitmapWithDP(context, bitmap, width * 100 / height, 100)
            }

            setImageBitmap(drawableImage)
        }

    }

    /**
     * Appends the new map only if the upload produced one. It then rebuilds answers from the
     * localImages keys in order, so answers always mirror the tiles before the question is saved,
     * reported and redrawn.
     */
    internal suspend fun handleFileUri(activity: Activity, uri: MediaFile) {
        currentQuestion?.let { question ->
            val localImages = question.localImages
            question.localImages = localImages + listOfNotNull(uploadAndGetThumbnail(activity, uri, question))
            question.answers = question.localImages.mapNotNull { it.keys.firstOrNull() }
            KmmSurveyDataManager.updateSurveyQuestionWith(question)
            questionCallback(question)
            addLocalImages(activity, question)
        }
    }

    private fun showPicker(activity: Activity, view: View, picker: MediaPicker) {

        Util.addHaptic(view)
        binding.uploadButton.showLoadingIndicator()
        // A null result stores nothing, but the loading indicator is still hidden.
        picker.show(MediaPicker.PickType.ALL, true) {
            scope.launch {
                if(it != null) handleFileUri(activity, it)
                binding.uploadButton.hideLoadingIndicator()
            }
        }
    }

    // Uploads the file and returns its uploaded object id mapped to the local bitmap, or null on failure
    private suspend fun uploadAndGetThumbnail(activity: Activity, uri: MediaFile, question: KmmSurveyQuestion): Map<String, Bitmap>? {
        return try {
            // Passes the position the new image will take: with two existing images this is 3.
            val result: KmmUserImageUpload? = KmmSurveyDataManager.makeUserUploadImage(question.objectId, uri.type.value, uri.path, uri.size, uri.exif, question.localImages.size + 1, uploadProgressCallback = { completed, total ->
                Util.showUploadProgress(activity, completed, total)
                println("progress : $completed / $total")
            })
            // Progress is hidden whether or not an object id came back.
            Util.hideUploadProgress(activity)
            val objectId = result?.objectId
            if(objectId != null) {
                // If the upload succeeds but the file has no bitmap, the result is null, so no
                // tile or answer is added.
                uri.bitmap?.let { bitmap ->
                    mapOf(objectId to bitmap)
                }
            } else {
                null
            }
        } catch (e: Throwable) {
            // Any throwable hides the progress and counts as no upload, leaving the question
            // unchanged.
            Util.hideUploadProgress(activity)
            null
        }
    }

    /**
     * The header, attachment interactions and guide text are set up even when the question has no
     * text.
     */
    fun onBind(activity: Activity, question: KmmSurveyQuestion, mediaPicker: MediaPicker, callback: (KmmSurveyQuestion) -> Unit) {
        setHeaderArea(question)
        setAttachmentInteractions()
        setQuestionNumberAndGuideText(activity, question)
        // Without question text, the image list is cleared and no question is attached, so uploads
        // and removals do nothing.
        if(question.question == null) {
            this.currentQuestion = null
            binding.llImageList.removeAllViews()
            return
        }

        this.currentQuestion = question
        this.questionCallback = callback

        binding.llImageList.removeAllViews()
        // currentQuestion was assigned a non-null value just above.
        addLocalImages(activity, currentQuestion!!)

        // The listener is replaced on every bind so it uses the latest activity and picker.
        binding.uploadButton.setOnClickListener {
            showPicker(activity, it, mediaPicker)
        }
    }
}
