/*
 * Describes one survey question that kotlinx.serialization can decode, holding its text, choices,
 * per-type rules and branching data. The init block derives a shuffled choice list and a
 * choice-text list once, when the object is built. Helper methods build auto-complete dropdown
 * entries from the open-end rule and decide whether a profile question is shown, using shared
 * state in KmmSurveyDataManager and KmmThinkerDataManager.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.manager.KmmThinkerDataManager
import kotlinx.serialization.Serializable

@Serializable
data class KmmQuestion(
  val section : KmmSurveySection? = null,
  val required: Boolean = true,
  var questionType: String? = null,
  val text: String? = null,
  val localizedText: _LocalizedStrings? = null,
  val rowText: String? = null,
  val localizedRowText: _LocalizedStrings? = null,
  val choices: List<KmmChoice>? = null,
  var shuffledChoices: List<KmmChoice>? = null, // relates to multiple choice / rank order rule, shuffle option flag
  val surveyPack: KmmSurveyPack? = null,

  val multipleChoiceRule: KmmRule? = null,
  val rangeRule: KmmRule? = null,
  val rankOrderRule: KmmRule? = null,
  val openEndRule: KmmRule? = null,
  val gridRule: KmmRule? = null,
  val recordingRule: KmmRule? = null,
  val fillBlankRule: KmmRule? = null,

  val createAt: String? = null,
  val dependency: KmmDependency? = null,
  val branchLogic: List<KmmBranchLogic>? = null,
  val customQuestionNumber: String? = null,
  val attachedImageURL: String? = null,
  val attachedImageSize: List<Int>? = null,
  val attachedVideoURL: String? = null,
  val attachedVideoThumbnailURL: String? = null, // attached vid thumbnail
  var choiceTextArray: List<String>? = null, // holds the choice 언어별 텍스트

  val sectionBranchLogic : List<KmmSectionSequence>? = null,

  val internalUse : Boolean = false
): KmmParseObject() {
  init {
    // A shuffle flag on either rule replaces any passed-in shuffledChoices with a new random order
    // on each construction.
    if(choices != null && (rankOrderRule?.shuffleOrder == true || multipleChoiceRule?.shuffleOrder == true))
      shuffledChoices = choices.shuffled()

    if(choices != null) {
      val choiceTexts = arrayListOf<String>()
      // Choices without localizedChoiceText are skipped, so positions here can differ from those
      // in choices.
      choices.forEach { choice ->
        choice.localizedChoiceText?.let {
          choiceTexts.add(it)
        }
      }
      choiceTextArray = choiceTexts
    }
  }

  fun getLocalizedQuestionText() : String? {
    return text
  }

  val localizedText_2: String?
    get() = getLocalizedQuestionText()

  fun getAllAutoCompleteDropdownList() : List<String> {
    val allDropdownOptions : MutableList<String> = mutableListOf()
    // Key "NYC" with related ["New York", "NYC"] yields "New York (NYC)" and "NYC"; a missing rule
    // gives an empty list.
    openEndRule?.autoCompleteOpt?.options?.map { datum ->
      datum.related.map { relatedStr ->
        if(relatedStr != datum.key) allDropdownOptions.add("$relatedStr (${datum.key})")
        else allDropdownOptions.add(relatedStr)
      }
    }
    return allDropdownOptions
  }

  fun shouldShowAutoCompleteDropdown() : Boolean {
    return openEndRule?.autoCompleteOpt?.options?.isNotEmpty() ?: false
  }

  fun shouldShowProfileQuestionToUser() : Boolean {
    // A null current pack counts as non-profile, so the question is shown.
    return if(KmmSurveyDataManager.currentSurveyPack?.packType != "profile") true
    else {
      if(KmmSurveyDataManager.currentSurveyPack?.localizedLocales != null && KmmThinkerDataManager.isMyLocaleLocalized())
        // Missing localizedText hides the question.
        localizedText?.hasMyLocaleLocalization() ?: false
      else true
    }
  }
}
