/*
 * The ViewModel fetches and submits the user's feedback sheet and the community join, each into a
 * LiveData, and stores the answers and community details the screen hands it. The sheet renders a
 * CustomerFeedbackModel as one group of check boxes per question. It passes every change, submit,
 * join and cancel to its Listener and never calls the ViewModel itself.
 */
package shared.app.core.ui.common.feedback

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.lifecycle.*
import co.valmera.app.R
import co.valmera.app.data.*
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.feedback.*
import kotlinx.coroutines.*
import shared.app.core.ui.base.Resource
import shared.app.core.ui.common.helpers.*

class CustomerFeedbackViewModel(private val dataManager: DataManager) : ViewModel() {
    // Fetch and submit share this LiveData, so the submit's answer arrives where the loaded sheet
    // did.
    private val feedback = MutableLiveData<Resource<Any?>>()
    private val join = MutableLiveData<Resource<Any?>>()
    // Maps question position to the chosen option ids; each update replaces that question's entry,
    // and submit sends the whole map.
    private val answers = HashMap<Int, List<String>>()
    private val userId get() = getLoggedInUser().id
    private var feedbackId: String? = null
    private var joinPending = false
    private var message: String? = null
    private var deeplink: DeeplinkModel? = null

    fun getFeedbackLiveData(): LiveData<Resource<Any?>> = feedback

    fun getJoinCommunityLiveData(): LiveData<Resource<Any?>> = join

    private fun load(data: MutableLiveData<Resource<Any?>>, request: suspend Api.() -> Any?) {
        data.value = Resource.loading()
        // Main, not immediate: the answer follows the caller's own steps (onSubmit's message).
        viewModelScope.launch(Dispatchers.Main) { data.value = dataManager.resource(request) }
    }

    fun fetchCustomerFeedbackSheet() = load(feedback) { getFeedbackSheet(userId) }

    // Picking the option with id "1.0" at position 1 gives answers {1: ["1.0"]}; the ids come out
    // in the set's iteration order.
    fun updateSelectedOptions(adapterPosition: Int, answerSet: HashSet<Option>) = answers.put(adapterPosition, answerSet.map { it.id })

    fun submitFeedback(id: String?) = load(feedback) { submitFeedback(userId, mapOf("id" to id, "answers" to answers)) }

    fun joinCommunity() = load(join) { joinCommunity(userId, feedbackId) }

    fun setFeedbackId(id: String?) { feedbackId = id }

    fun isCommunityJoinPending() = joinPending

    fun setCommunityJoinPending(pending: Boolean) { joinPending = pending }

    fun getCommunityMessage() = message

    fun setCommunityMessage(message: String?) { this.message = message }

    fun getCommunityDeeplink() = deeplink

    fun setCommunityDeeplink(deeplink: DeeplinkModel?) { this.deeplink = deeplink }

    fun getLoggedInUser() = dataManager.getLoggedInUser()
}

/** Submit, or join the community when the feedback offers it. */
class CustomerFeedbackBottomSheet : ListSheet() {
    interface Listener {
        fun onClose()
        fun onOptionsSelected(adapterPosition: Int, answerSet: HashSet<Option>)
        fun onSubmit(id: String?, message: String?, deeplink: DeeplinkModel?)
    }

    /**
     * Set by newInstance or updateFeedback; onViewCreated reads it, so a sheet built without
     * either throws there.
     */
    private lateinit var feedback: CustomerFeedbackModel
    private var listener: Listener? = null

    fun setListener(listener: Listener) { this.listener = listener }

    fun setDismissible(dismissible: Boolean) { isCancelable = dismissible }

    override fun onViewCreated(view: View, state: Bundle?) {
        // A plain submit reports no message and no deeplink; join, below, reports the community
        // message and deeplink.
        onClick(R.id.submit) { listener?.onSubmit(feedback.id, null, null) }
        updateFeedback(feedback)
    }

    fun updateFeedback(model: CustomerFeedbackModel) {
        feedback = model
        // Without a view only the model is kept, and onViewCreated renders it later.
        view ?: return
        clearList()
        // onClick also makes the join button visible, so it appears only when the community
        // message is non-blank.
        if (StringUtils.isValid(model.communityMessage)) onClick(R.id.join) { listener?.onSubmit(model.id, model.communityMessage, model.deeplink) }
        model.questions?.forEachIndexed { position, question ->
            val answers = HashSet<Option>()
            addChecks(question.text, question.options, { it.text }, { it.selected }) { option, on ->
                if (on) answers.add(option) else answers.remove(option)
                listener?.onOptionsSelected(position, HashSet(answers))
            }
        }
    }

    /**
     * Only a cancel, such as back or a tap outside, reaches onClose.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onClose()
    }

    companion object {
        fun newInstance(model: CustomerFeedbackModel) = CustomerFeedbackBottomSheet().apply { feedback = model }
    }
}
