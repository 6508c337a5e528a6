/*
 * Runs category and option selection in one of two modes, chosen by an intent extra. One mode
 * shows a categories sheet alone; the other shows an options sheet fed by the presenter's category
 * fetch. The sheets report picks and confirmations back here, and this activity passes them to the
 * presenter. Presenter results return through the view callbacks and go on to the options sheet.
 * The presenter is attached in onCreate and detached in onDestroy.
 */
package co.valmera.app.ui.common.chatV2.options

import android.os.Bundle
import android.text.TextUtils
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.data.model.chatV2.CategoryResponseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseActivity
import shared.app.core.ui.common.feedback.options.OptionsBottomSheet
import shared.app.core.ui.common.feedback.options.OptionsContract
import shared.app.core.ui.common.feedback.options.OptionsPresenter
import shared.app.core.ui.common.helpers.StringUtils
import shared.app.core.ui.common.helpers.dialogs.LiveSessionStateHolder
import shared.app.core.ui.common.categories.CategoriesView
import shared.app.core.ui.common.categories.UserSession
import shared.app.core.ui.common.categories.sheet.CategoriesBottomSheet
import shared.app.core.utils.DeeplinkFactory
import shared.app.core.utils.DeeplinkNavigator
import shared.app.core.utils.events.CategoryEvent
import java.util.HashSet
import javax.inject.Inject

class CategoryActivity : BaseActivity(), OptionsBottomSheet.Listener,
    OptionsContract, CategoriesView {

    val selectedCategories = HashSet<Category>()

    /**
     * Filled by injection in onCreate and attached before any fetch is started.
     */
    @Inject
    lateinit var presenter: OptionsPresenter<OptionsContract>

    /**
     * Stays null in the categories-sheet mode, so loading calls and category responses are dropped
     * there.
     */
    private var optionsSheet: OptionsBottomSheet? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categories)
        getActivityComponent().inject(this)
        presenter.onAttach(this)
        // A missing extra reads as false, which selects the options sheet.
        if (intent.getBooleanExtra("IS_FROM_STUDENT", false)) {
            showCategoriesSheet()
        } else {
            optionsSheet = OptionsBottomSheet(this).apply {
                show(supportFragmentManager, "OptionsBottomSheet")
            }
            // The options sheet is shown before the fetch, so loading state and the response have
            // somewhere to go.
            presenter.fetchCategories()
        }
    }

    /**
     * Passes presenter results to the options sheet, and does nothing when that sheet is absent.
     */
    override fun onCategoryResponse(response: CategoryResponseModel.CategoryResponse?) {
        optionsSheet?.onCategoryResponse(response)
    }

    override fun showLoading() = optionsSheet?.showLoading() ?: Unit

    override fun hideLoading() = optionsSheet?.hideLoading() ?: Unit

    /**
     * Going back asks the presenter for the category list again.
     */
    override fun onBackClicked() = presenter.fetchCategories()

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDetach()
    }

    override fun onClose() {
        finish()
    }

    override fun onCategoriesUpdated(selectedItems: HashSet<Category>) {
        // Clearing first makes the set mirror the sheet's latest picks instead of adding to
        // earlier ones. The presenter receives this activity's own set.
        selectedCategories.clear()
        selectedCategories.addAll(selectedItems)
        presenter.updateSelectedCategories(selectedCategories)
    }

    /**
     * Filtered and confirmed selections are both submitted the same way.
     */
    override fun onCategoriesFiltered(selectedItems: HashSet<Category>) {
        presenter.submitCategories(selectedItems)
    }

    override fun onDone() {
        finish()
        // The event is sent after finish is requested, and only when the session holds a valid
        // callback source.
        if (StringUtils.isValid(UserSession.getCallbackSource())) {
            (getAppContext() as ValmeraApplication).getRxBus()
                .send(CategoryEvent("CATEGORY_CALLBACK"))
        }
    }

    override fun onCategoriesConfirmed(selectedItems: HashSet<Category>) {
        presenter.submitCategories(selectedItems)
    }

    override fun showThankYouDialog(message: String?, deeplinkModel: DeeplinkModel?) {
        // Unlike the feedback flow, there is no pending flag to clear; the options sheet is simply
        // dismissed.
        optionsSheet?.dismiss()
        val title = getString(R.string.thankyou_with_comma) + "${presenter.getLoggedInUser().name}!"
        val spMsg = if (TextUtils.isEmpty(message)) {
            getString(R.string.we_will_add_you_community_gp)
        } else {
            message!!
        }
        val listener = object : LiveSessionStateHolder.Listener {
            override fun onNegativeClick(requestId: Int) {}

            override fun onPositiveClick(requestId: Int) {
                finish()
                // Without a deeplink the user is taken to the chats screen
                deeplinkModel?.let {
                    DeeplinkNavigator.openDeeplink(this@CategoryActivity,
                        it, presenter.getLoggedInUser().type)
                } ?: run {
                    // The fallback model sets only the screen field.
                    val model = DeeplinkModel().apply {
                        screen = "SCREEN_CHATS"
                    }
                    DeeplinkNavigator.openDeeplink(this@CategoryActivity, model, presenter.getLoggedInUser().type)
                }
            }

        }
        LiveSessionStateHolder(
            this, 3, R.drawable.ic_publish_dialog,
            title, spMsg, getString(R.string.okay), listener, enableCancel = false
        ).show()
    }

    fun showCategoriesSheet() {
        // The categories sheet gets a default deeplink, the view model factory and this activity
        // as its host.
        val deeplinkModel = DeeplinkFactory.createDefaultDeeplink()
        CategoriesBottomSheet(deeplinkModel, vmFactory, this).apply {
            setSheetCancelable(true)
            show(supportFragmentManager, "CategoriesBottomSheet")
        }
    }
}
