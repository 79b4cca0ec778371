package io.lorralor.sharedmodule.model

/**
 * A question as the survey screens show and answer it: the back end's question, plus the answer
 * given on this device. answers holds texts (choices, typed text, numbers as text), the prefix and
 * value maps of a constant sum, uploaded image ids, or a recording's [transcript, id, seconds];
 * gridAnswers the chosen labels by grid row objectId; localImages the uploaded image id with its
 * thumbnail. questionNumber is empty for info questions.
 */
data class KmmSurveyQuestion(
    val question: KmmQuestion? = null,
    var questionType: String? = question?.questionType,
    val gridQuestions: List<KmmQuestion>? = null,
    val isRequired: Boolean = question?.required ?: true
) : KmmParseObject() {
    var answers: List<Any>? = null
    var gridAnswers: Map<String, List<Any>>? = null
    var localImages: List<Map<String, Any>> = listOf()
    var localRecording: KmmLocalRecording? = null
    var questionNumber: String = ""
    var indexInDataObjects: Int? = null

    val gridRule: KmmRule?
        get() = question?.gridRule

    init {
        objectId = question?.objectId
    }
}
