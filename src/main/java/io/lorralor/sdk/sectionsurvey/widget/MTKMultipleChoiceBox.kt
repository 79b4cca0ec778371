/*
 * A ConstraintLayout cell that shows one survey choice as a radio button, a check box or a rank
 * badge, or as a free-text entry. Callers set it up through the choice form of
 * setMultipleChoiceBox, through setRankBox, or through setAsLastTextEntry. Each of these stores
 * boxType and the userSelected flag, draws the cell, and installs tap listeners that report each
 * toggle through tappedCallback. userSelected is the shared state: row taps, check changes and
 * text edits all change it, and setMultipleChoiceBox or setRankChoiceBox redraws the controls and
 * border from it. For the text entry the view watches its own text and the keyboard's visibility.
 */
package io.lorralor.sdk.sectionsurvey.widget

import android.content.Context
import android.net.Uri
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.widget.ConstraintLayout
import io.lorralor.sdk.common.util.ImageLoader
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.custom.MTKKeyboardAppearance
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.ItemMultipleChoiceCellBinding
import io.lorralor.sharedmodule.model.KmmChoice
import io.lorralor.sharedmodule.utils.KmmCommonUtil

//This View handles all 3 different types of Multiple Choice question types
class MTKMultipleChoiceBox: ConstraintLayout, TextWatcher {

    companion object {
        //RadioButton:      single selection
        //CheckBox:         multiple selection
        //Rank:             ranked selection
        enum class BoxType {
            radioButton,
            checkBox,
            rank
        }
    }

    val binding: ItemMultipleChoiceCellBinding
    private val imageLoader: ImageLoader
    /**
     * Receives the full text after every edit of lastTextEntry, including the edit made when saved
     * text is restored in setAsLastTextEntry.
     */
    private var lastTextCallback: ((String) -> Unit)? = null
    /** The other entry's keyboard listener; a detach gives it back and an attach adds it again, so that a discarded box is not kept by the keyboard notice. */
    private var keyboardListener: ((Boolean) -> Unit)? = null

    /**
     * Decides which control setMultipleChoiceBox shows; while it is null or rank, neither the
     * check box nor the radio button is touched.
     */
    var boxType: BoxType? = null
    /**
     * The single selection flag read by isSelected, setBorderColor and every listener below.
     */
    private var userSelected = false
    /**
     * Holds the choice text from setUI, or the latest typed text for a text entry.
     */
    var textString: String? = null
    /**
     * Only set by setAsLastTextEntry for a rank box; it falls back to 1 when no rank is given.
     */
    var rankNum = 1

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Passing this with attach true places the inflated cell directly inside this layout.
        binding = ItemMultipleChoiceCellBinding.inflate(LayoutInflater.from(context), this, true)
        imageLoader = ImageLoader.get(context)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Adds back the keyboard listener that an earlier detach removed; it is null until
        // setAsLastTextEntry runs.
        keyboardListener?.let { MTKKeyboardAppearance.addListener(it) }
    }

    override fun onDetachedFromWindow() {
        keyboardListener?.let { MTKKeyboardAppearance.removeListener(it) }
        super.onDetachedFromWindow()
    }

    /*
        Common methods to either setup interaction observables for button's onClickListener or individual
            boxType buttons' SetOnCheckedChangeListener
     */
    private fun addButtonObserver(tappedCallback: ((Boolean) -> Unit)?) {
        // A row tap flips the flag and redraws. The redraw sets isChecked, which fires the check
        // listener below, but that listener's guard sees the flag already matching, so the haptic
        // and callback happen only once.
        binding.root.setOnClickListener {
            userSelected = !userSelected
            Util.addHaptic(it)
            setMultipleChoiceBox(userSelected)
            tappedCallback?.invoke(userSelected)
        }

        when (boxType) {
            BoxType.checkBox -> {
                binding.checkbox.setOnCheckedChangeListener { checkboxButton, isChecked ->
                    if (isChecked) {
                        // The guards compare against userSelected, so a check change made in code
                        // after the flag is set is ignored, and only a real change reaches
                        // tappedCallback.
                        if (!userSelected) {
                            userSelected = true
                            Util.addHaptic(checkboxButton)
                            setMultipleChoiceBox(userSelected)
                            tappedCallback?.invoke(userSelected)
                        }

                    } else {
                        if (userSelected) {
                            userSelected = false
                            Util.addHaptic(checkboxButton)
                            setMultipleChoiceBox(userSelected)
                            tappedCallback?.invoke(userSelected)
                        }
                    }
                }
            }

            BoxType.radioButton -> {
                binding.radioButton.setOnCheckedChangeListener { radioButton, isChecked ->
                    if (isChecked) {
                        if (!userSelected) {
                            userSelected = true
                            Util.addHaptic(radioButton)
                            setMultipleChoiceBox(userSelected)
                            tappedCallback?.invoke(userSelected) ?: return@setOnCheckedChangeListener
                        }

                    } else {
                        if (userSelected) {
                            userSelected = false
                            Util.addHaptic(radioButton)
                            setMultipleChoiceBox(userSelected)
                            tappedCallback?.invoke(userSelected)
                        }
                    }
                }
            }

            else -> {}
        }
    }

    private fun hideLoadingIndicator() {
        // Both image outcomes call this, so the spinner stops whether the load succeeds or fails.
        Util.runOnMainThread {
            binding.circularLoading.hide()
        }
    }

    private fun setBorderColor() {
        // Primary color marks a selected cell and base2 text color marks an unselected one, for
        // every box type.
        if (userSelected) {
            binding.mainContainer.changeBorderColorTo(context.getColor(R.color.mtk_common_primaryColor))
        }
        else {
            binding.mainContainer.changeBorderColorTo(context.getColor(R.color.mtk_common_base2TextColor))
        }
    }

    private fun setUI(choice: KmmChoice) {
        //Set texts
        choice.localizedChoiceText?.let {
            textString = it
            binding.choiceText.text = it
            binding.mainContainer.contentDescription = it
        }
        //Set images
        choice.localizedImageUrl_2?.let {
            binding.choiceImageView.visibility = View.VISIBLE
            binding.circularLoading.show()

            val imageURLStr = KmmCommonUtil.safeURLForNEXONMedia(it)
            Uri.parse(imageURLStr)

            imageLoader.load(imageURLStr, binding.choiceImageView,
                    onComplete = {
                        hideLoadingIndicator()
                    },
                    onFailed = {
                        hideLoadingIndicator()
                    })

            // Tapping the image opens it full size instead of toggling the choice, since the image
            // has its own click listener.
            binding.choiceImageView.setOnClickListener {
                Util.addHaptic(it)
                Util.showPhoto(context, imageURLStr)
            }

        } ?: run {
            // With no image URL the image view is removed from layout entirely, not just hidden.
            binding.choiceImageView.visibility = View.GONE
        }
    }

    /*
    ============================================================
                    Version available for MCQ Options
     ============================================================
     */
    fun setMultipleChoiceBox(choice: KmmChoice?, boxType: BoxType?, userSelected: Boolean, tappedCallback: ((Boolean) -> Unit)?) {
        // A null choice leaves the cell unchanged and installs no listeners.
        choice ?: return

        // The flag and type must be set before redrawing, because setMultipleChoiceBox(Boolean)
        // picks its control from boxType and the listeners' guards read the flag.
        this.userSelected = userSelected
        this.boxType = boxType
        setMultipleChoiceBox(userSelected)
        setUI(choice)
        addButtonObserver(tappedCallback)
    }

    /*
    ============================================================
                    Methods for handling LastTextEntry
     ============================================================
    */
    override fun beforeTextChanged(charSeq: CharSequence?, start: Int, count: Int, after: Int) {
    }
    override fun onTextChanged(charSeq: CharSequence?, start: Int, before: Int, count: Int) {
    }
    /**
     * Any non-blank text selects the cell and blank text deselects it. For example, typing a
     * single space leaves userSelected false, but typing "a" sets it to true.
     */
    override fun afterTextChanged(editable: Editable?) {
        val enteredStr = editable.toString()
        textString = enteredStr
        lastTextCallback?.invoke(enteredStr)

        userSelected = enteredStr.isNotBlank()
        // Rank boxes draw selection through setRankChoiceBox, so their controls are not redrawn
        // here.
        if (boxType != BoxType.rank) {
            setMultipleChoiceBox(userSelected)
        }
    }


    fun setMaxTextLengthForLastTextEntry(length: Int) {
        val curFilters = binding.lastTextEntry.filters
        val filterList = curFilters.toMutableList()
        // Removing earlier length filters keeps only one limit while other filters stay. For
        // example, an existing LengthFilter(100) followed by a call with 50 leaves a limit of 50.
        filterList.removeAll {
            it is InputFilter.LengthFilter
        }

        val newFilter = InputFilter.LengthFilter(length)
        filterList.add(newFilter)

        binding.lastTextEntry.filters = filterList.toTypedArray()
    }

    /**
     * Reports the choice's own flag, not the View's built-in selected state.
     */
    override fun isSelected(): Boolean {
        return userSelected
    }

    fun lastTextEntryFocus(needFocus: Boolean) {
        // Does nothing while the text entry is hidden, so it is safe to call on plain choice
        // cells.
        if (binding.lastTextEntry.visibility == View.VISIBLE) {
            if (needFocus) {
                binding.lastTextEntry.requestFocus()
                val myImm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                myImm.showSoftInput(binding.lastTextEntry, InputMethodManager.SHOW_IMPLICIT)
            }
            else {
                // Only clears and dismisses when the entry holds focus, so unfocused cells do not
                // close a keyboard opened by another field.
                if (binding.lastTextEntry.hasFocus()) {
                    binding.lastTextEntry.clearFocus()
                    Util.dismissKeyboardOnInput(context, binding.lastTextEntry)
                }
            }
        }
    }

    fun clearLastTextEntryInput() {
        if (binding.lastTextEntry.visibility == View.VISIBLE) {
            if (binding.lastTextEntry.text?.isNotBlank() == true) {
                // Setting empty text runs afterTextChanged, which deselects the cell and sends ""
                // to lastTextCallback.
                binding.lastTextEntry.setText("")
                lastTextEntryFocus(false)
            }
        }
    }

    fun setAsLastTextEntry(context: Context, lastTextHint: String?, savedLastText: String?,
                           rankInt: Int?, boxType: BoxType, tappedCallback: ((Boolean) -> Unit)?,
                           lastTextTappedCallback: ((Boolean, String) -> Unit)?, lastTextCallback: ((String) -> Unit)?) {

        binding.imageAndChoiceContainer.visibility = View.GONE
        binding.lastTextEntry.visibility = View.VISIBLE
        binding.lastTextEntry.setSingleLine(true)

        // Returning true consumes every editor action; only Done clears focus.
        binding.lastTextEntry.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                lastTextEntryFocus(false)
            }
            true
        }

        binding.lastTextEntry.setOnFocusChangeListener { _, hasFocus ->
            lastTextTappedCallback?.let {
                it.invoke(hasFocus, binding.lastTextEntry.text.toString())
            }
        }

        // The watcher is added before the saved text is restored, so restoring it also updates
        // textString and calls lastTextCallback.
        binding.lastTextEntry.addTextChangedListener(this)
        this.lastTextCallback = lastTextCallback

        // A null or blank hint falls back to the common "other" string.
        lastTextHint?.ifBlank { null }?.let {
            binding.lastTextEntry.hint = it
        } ?: run {
            binding.lastTextEntry.hint = context.resources.getString(R.string.common_text_other)
        }

        savedLastText?.ifBlank { null }?.let {
            userSelected = true
            binding.lastTextEntry.setText(it)
        } ?: run {
            userSelected = false
        }

        // boxType is set only after the text is restored, and the selection is drawn here from the
        // resulting flag.
        this.boxType = boxType
        if (boxType == BoxType.rank) {
            rankNum = rankInt ?: 1
            setRankChoiceBox(userSelected, rankInt)
        }
        else {
            setMultipleChoiceBox(userSelected)
        }

        setBorderColor()
        addButtonObserver(tappedCallback)

        // addListener's result is kept so that detach and attach can remove and add the same
        // listener.
        keyboardListener = MTKKeyboardAppearance.addListener{
            //Keyboard just disappeared!
            if (!(it as Boolean)) {
                lastTextEntryFocus(false)
            }
        }
    }

    /*
    ============================================================
                    Methods for handling RankBox
     ============================================================
    */
    fun setRankBox(choice: KmmChoice?, rankInt: Int?, userSelected: Boolean, tappedCallback: ((Boolean) -> Unit)?) {
        // A null choice leaves the cell unchanged.
        choice ?: return

        this.userSelected = userSelected
        this.boxType = BoxType.rank
        setRankChoiceBox(userSelected, rankInt)
        setUI(choice)

        // A rank tap toggles the flag and border only. The badge color and number change only when
        // setRankChoiceBox is called again.
        binding.root.setOnClickListener {
            this.userSelected = !this.userSelected
            Util.addHaptic(it)
            setBorderColor()
            tappedCallback?.invoke(this.userSelected)
        }
    }

    fun setRankChoiceBox(userSelected: Boolean, rankInt: Int?) {
        this.userSelected = userSelected
        binding.rankBoxLayout.visibility = View.VISIBLE
        setBorderColor()

        if (userSelected) {
            // The badge background follows the flag: primary color when ranked, base3 gray when
            // not.
            binding.rankBoxLayout.changeBGColorTo(context.getColor(R.color.mtk_common_primaryColor))
        }
        else {
            binding.rankBoxLayout.changeBGColorTo(context.getColor(R.color.mtk_common_base3GrayColor))
        }

        // A null rank keeps whatever number was shown before.
        rankInt?.let {
            binding.rankNumber.text = it.toString()
        }
    }

    fun setMultipleChoiceBox(userSelected: Boolean) {
        this.userSelected = userSelected

        // Shows only the control matching boxType. For rank or null, both controls keep their
        // current visibility and only the border is refreshed.
        when (boxType) {
            BoxType.checkBox -> {
                binding.checkbox.visibility = View.VISIBLE
                binding.radioButton.visibility = View.GONE
                binding.checkbox.isChecked = userSelected
            }

            BoxType.radioButton -> {
                binding.radioButton.visibility = View.VISIBLE
                binding.checkbox.visibility = View.GONE
                binding.radioButton.isChecked = userSelected
            }

            else -> {}
        }

        setBorderColor()
    }
}
