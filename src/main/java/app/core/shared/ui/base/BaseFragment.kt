/*
 * Gives the app's fragments what their hosting BaseActivity and the application's DataManager
 * offer: a view-model factory, the saved organisation id, a fragment component, and message, error
 * and keyboard helpers that forward to the activity. Every getter reaches through requireActivity,
 * so these members work only while the fragment is attached.
 */
package app.core.shared.ui.base

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import androidx.fragment.app.Fragment
import co.valmera.app.ValmeraApplication
import co.valmera.app.di.FragmentComponent
import co.valmera.app.di.ViewModelFactory
import co.valmera.app.ui.base.BaseActivity

/** The app's fragments, in its BaseActivity screens. */
abstract class BaseFragment : Fragment() {

    private val dm get() = (requireActivity().application as ValmeraApplication).dataManager
    private val host get() = requireActivity() as BaseActivity
    val vmFactory by lazy { ViewModelFactory(dm) }
    /**
     * 0 when no organisation details are saved.
     */
    val organizationId get() = dm.getOrganizationDetails()?.id ?: 0

    fun getFragmentComponent() = FragmentComponent(dm)

    abstract fun setupViews(rootView: View?)

    @Suppress("DEPRECATION")
    fun isNetworkConnected() = (requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    fun showToast(message: Int) = host.showToast(message)

    fun showError(message: String?) = host.showError(message)

    fun showMessage(message: Int) = host.showToast(message)

    fun hideKeyboard() = host.hideKeyboard()
}
