/*
 * Hosts the customer feedback bottom sheet. On creation it builds the view model, attaches the
 * observers and requests the feedback content. A successful result either opens a new sheet or
 * refreshes the one already open. The sheet calls back here for option picks, submission and
 * closing. A submission either sends feedback or starts a community join, and a successful join
 * ends in a thank-you dialog. The view model holds the shared state: feedback id, pending-join
 * flag, message and deeplink.
 */
package co.valmera.app.ui.common.chatV2

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.data.model.chatV2.CategoryResponseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.feedback.CustomerFeedbackModel
import co.valmera.app.data.model.feedback.CustomerFeedbackResponseModel
import co.valmera.app.data.model.feedback.Option
import co.valmera.app.ui.base.BaseActivity
import shared.app.core.ui.base.Resource
import shared.app.core.ui.base.ResourceStatus
import shared.app.core.ui.common.feedback.CustomerFeedbackBottomSheet
import shared.app.core.ui.common.feedback.CustomerFeedbackViewModel
import shared.app.core.ui.common.feedback.options.OptionsContract
import shared.app.core.ui.common.helpers.StringUtils
import shared.app.core.ui.common.helpers.dialogs.LiveSessionStateHolder
import shared.app.core.utils.DeeplinkNavigator
import java.util.HashSet

class FeedbackActivity : BaseActivity(), CustomerFeedbackBottomSheet.Listener,
    OptionsContract {

    val selectedCategories = HashSet<Category>()

    /**
     * Assigned in setupViewModel. Any read before that throws, so observeViewModel and the fetch
     * in onCreate must run after the assignment.
     */
    lateinit var viewModel: CustomerFeedbackViewModel

    /**
     * Set once a sheet is shown. While it is null, loading calls do nothing and a successful
     * feedback result opens a new sheet.
     */
    var bottomSheet: CustomerFeedbackBottomSheet? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categories)
        setupViewModel()
        viewModel.fetchCustomerFeedbackSheet()
    }

    fun observeViewModel() = with(viewModel) {
        getFeedbackLiveData().observe(this@FeedbackActivity) { handleFeedbackState(it) }
        getJoinCommunityLiveData().observe(this@FeedbackActivity) { handleCommunityState(it) }
    }

    private fun handleFeedbackState(resource: Resource<Any?>) {
        when (resource.status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.SUCCESS -> {
                // The cast accepts null. When the response or its customerFeedbackModel is null,
                // nothing in the block below runs.
                val res = resource.data as CustomerFeedbackResponseModel?
                res?.customerFeedbackModel?.let { feedbackModel ->
                    // Reuse the open sheet if there is one, otherwise open a new one
                    bottomSheet?.let {
                        bottomSheet?.updateFeedback(feedbackModel)
                    } ?: showFeedbackSheet(feedbackModel)
                    hideLoading()
                }
            }
            // A failed fetch clears the loader and ends the activity.
            ResourceStatus.ERROR -> {
                hideLoading()
                finish()
            }
        }
    }

    private fun handleCommunityState(resource: Resource<Any?>) {
        when (resource.status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.SUCCESS -> {
                // The message and deeplink shown here were stored by onSubmit when the join began.
                showThankYouDialog(
                    viewModel.getCommunityMessage(), viewModel.getCommunityDeeplink()
                )
                hideLoading()
            }
            ResourceStatus.ERROR -> {
                // Clearing the flag lets a later onClose finish the activity after a failed join.
                viewModel.setCommunityJoinPending(false)
                hideLoading()
            }
        }
    }

    fun showFeedbackSheet(feedbackModel: CustomerFeedbackModel) {
        // Each newly shown sheet overwrites the feedback id held by the view model.
        viewModel.setFeedbackId(feedbackModel.id)
        CustomerFeedbackBottomSheet.newInstance(feedbackModel).apply {
            setDismissible(true)
            setListener(this@FeedbackActivity)
            // Inside apply, this is the new sheet, so the field points at it once show has been
            // called.
            show(supportFragmentManager, "CustomerFeedbackBottomSheet").also {
                bottomSheet = this
            }
        }
    }

    fun setupViewModel() {
        // Injection runs before vmFactory is read on the next line.
        getActivityComponent().inject(this)
        viewModel = ViewModelProvider(this, vmFactory)[CustomerFeedbackViewModel::class.java]
        observeViewModel()
    }

    /**
     * Evaluates to Unit when no sheet exists, so a loading state that arrives before the first
     * sheet opens is shown nowhere.
     */
    override fun showLoading() = bottomSheet?.showLoading() ?: Unit

    override fun hideLoading() = bottomSheet?.hideLoading() ?: Unit

    override fun onClose() {
        // While a community join is pending, closing the sheet leaves the activity open so the
        // join result can still show the thank-you dialog. Otherwise closing ends the activity.
        if(viewModel.isCommunityJoinPending().not()) finish()
    }

    override fun onOptionsSelected(adapterPosition: Int, answerSet: HashSet<Option>) {
        viewModel.updateSelectedOptions(adapterPosition, answerSet)
    }

    override fun onSubmit(id: String?, message: String?, deeplink: DeeplinkModel?) {
        // A message means the user is being added to the community
        if(StringUtils.isValid(message)){
            // The flag is set before the join request, so a close during the request does not
            // finish the activity.
            viewModel.setCommunityJoinPending(true)
            viewModel.joinCommunity()
            viewModel.setCommunityMessage(message)
            viewModel.setCommunityDeeplink(deeplink)
        }else viewModel.submitFeedback(id)
    }

    override fun showThankYouDialog(message: String?, deeplinkModel: DeeplinkModel?) {
        bottomSheet?.dismiss()
        // With the flag cleared, a later onClose finishes the activity again.
        viewModel.setCommunityJoinPending(false)
        val title = getString(R.string.thankyou_with_comma) + "${viewModel.getLoggedInUser().name}!"
        // A null or empty message shows the default community text; any other text is shown as
        // given.
        val spMsg = if (TextUtils.isEmpty(message)) {
            getString(R.string.we_will_add_you_community_gp)
        } else {
            message!!
        }
        val listener = object : LiveSessionStateHolder.Listener {
            override fun onNegativeClick(requestId: Int) {}

            // The activity finishes before the deeplink opens. Without a deeplink, only the finish
            // happens.
            override fun onPositiveClick(requestId: Int) {
                finish()
                deeplinkModel?.let {
                    DeeplinkNavigator.openDeeplink(this@FeedbackActivity, it, viewModel.getLoggedInUser().type)
                }
            }

        }
        LiveSessionStateHolder(
            this, 3, R.drawable.ic_publish_dialog,
            title, spMsg, getString(R.string.okay), listener, enableCancel = false,
            isActioned = false
        ).show()
    }

    /**
     * Required by OptionsContract; category results are not used in this flow.
     */
    override fun onCategoryResponse(response: CategoryResponseModel.CategoryResponse?) {}
}
