/*
 * The feedback sheet the server returns: questions with options. Each option's selected flag sits
 * outside the data-class constructor, so equals and copy leave it out.
 */
package co.valmera.app.data.model.feedback

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

class CustomerFeedbackResponseModel(val customerFeedbackModel: CustomerFeedbackModel?)

/** communityMessage and deeplink: set when the feedback offers joining the community. */
class CustomerFeedbackModel(val id: String?, val questions: List<Question>?, val communityMessage: String?, val deeplink: DeeplinkModel?)

class Question(val text: String?, val options: List<Option>?)

data class Option(val id: String, val text: String?) {
    var selected = false
}
