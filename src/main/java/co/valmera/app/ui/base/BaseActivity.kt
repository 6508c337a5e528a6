/*
 * Base for the app's activities. It exposes the application's DataManager and a view-model factory
 * over it, builds the injection components, and offers toast messages, a single loading dialog and
 * keyboard hiding.
 */
package co.valmera.app.ui.base

import android.app.ProgressDialog
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.di.ActivityComponent
import co.valmera.app.di.AppComponent
import co.valmera.app.di.ViewModelFactory

abstract class BaseActivity : AppCompatActivity() {

    val dataManager get() = (application as ValmeraApplication).dataManager
    val vmFactory by lazy { ViewModelFactory(dataManager) }
    /**
     * At most one loading dialog exists: showLoading does nothing while one is up, and hideLoading
     * clears it so the next call shows a new one.
     */
    private var progress: ProgressDialog? = null

    fun getActivityComponent() = ActivityComponent(dataManager)

    fun appComponent() = AppComponent(dataManager)

    fun getAppContext(): Context = applicationContext

    open fun showLoading() {
        if (progress == null) progress = ProgressDialog.show(this, null, getString(R.string.loading))
    }

    open fun hideLoading() {
        progress?.dismiss()
        progress = null
    }

    fun showToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    fun showToast(message: Int) = showToast(getString(message))

    fun showError(message: Int) = showToast(message)

    /**
     * A null message shows the generic error_occured text.
     */
    fun showError(message: String?) = showToast(message ?: getString(R.string.error_occured))

    fun showErrorMessage(message: String) = showToast(message)

    fun showMessage(message: String) = showToast(message)

    open fun hideKeyboard() {
        // Does nothing when no view has focus, since the window token comes from the focused view.
        currentFocus?.let { (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(it.windowToken, 0) }
    }

    override fun onDestroy() {
        // Dismisses the dialog first so that it does not outlive the window.
        hideLoading()
        super.onDestroy()
    }
}
