/*
 * Wires screens to their presenters by hand. Each component holds the DataManager, and its inject
 * methods set the fields of the screen passed in. ViewModelFactory builds view models by
 * reflection.
 */
package co.valmera.app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.DataManager
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity
import co.valmera.app.ui.common.loginV2.OtpFragment
import co.valmera.app.ui.common.chatV2.FeedbackActivity
import co.valmera.app.ui.common.chatV2.options.CategoryActivity
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargePresenter
import shared.app.core.ui.common.feedback.options.OptionsPresenter

/** Hand-written injection: each inject() sets the @Inject fields of what it is given. */
class ActivityComponent(private val dataManager: DataManager) {
    fun inject(activity: SmsRechargeActivity) {
        activity.presenter = SmsRechargePresenter(dataManager)
    }

    fun inject(activity: FeedbackActivity) {}

    fun inject(activity: CategoryActivity) {
        activity.presenter = OptionsPresenter(dataManager)
    }
}

class AppComponent(private val dataManager: DataManager) {
    fun inject(activity: NewFolderActivity) {}
}

class FragmentComponent(private val dataManager: DataManager) {
    fun inject(fragment: OtpFragment) {}
}

/** Builds every view model of the app with the app's DataManager. */
class ViewModelFactory(private val dataManager: DataManager) : ViewModelProvider.Factory {
    /**
     * Looks up a public constructor that takes exactly one DataManager; a view model without one
     * makes getConstructor throw NoSuchMethodException. Example: LiveSessionViewModel(DataManager)
     * is built with the app's DataManager.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.getConstructor(DataManager::class.java).newInstance(dataManager)
}
