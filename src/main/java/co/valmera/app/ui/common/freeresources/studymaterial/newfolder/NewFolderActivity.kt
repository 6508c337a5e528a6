/*
 * Lets the user create a folder or edit an existing one by giving it a name and choosing tags.
 * onCreate copies the intent extras into NewFolderViewModel, including folderType, which picks the
 * mode: 1–3 create and 4–6 update. It then fills the views and starts observing the view model's
 * LiveData results. Tapping the categories row fetches the tag list the first time, then opens
 * SelectTagsActivity, and the chosen tags are written back into the view model. The menu action
 * calls the view model method that matches folderType, and each result observer finishes the
 * screen with its own result payload.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.newfolder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity
import core.app.shared.databinding.NewFolderBinding
import shared.app.core.ui.base.Resource
import shared.app.core.ui.base.ResourceStatus
import core.app.shared.ui.screens.resources.studymaterial.newfolder.NewFolderViewModel
import app.core.shared.utils.AnalyticsLogger
import core.app.shared.utils.TagUtils

class NewFolderActivity : BaseActivity() {

    /**
     * Registered as a property initializer so it exists before the activity reaches STARTED, which
     * the Activity Result API requires; every result is delivered to onTagsSelected.
     */
    private val tagsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onTagsSelected)
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: NewFolderViewModel
    lateinit var binding: NewFolderBinding

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        // Types 1–3 get the "new folder" title; any other value, including 4–6, gets the "edit
        // folder" title.
        if (viewModel.folderType == 1 || viewModel.folderType == 2 || viewModel.folderType == 3) {
            supportActionBar?.title = getString(R.string.new_folder)
        } else {
            supportActionBar?.title = getString(R.string.edit_folder)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupViews() {
        setupToolbar()
        // folderName is only non-null here when onCreate found the name, tags and id extras
        // together.
        if (viewModel.folderName != null)
            binding.etFolderName.setText(viewModel.folderName)
        // Sets the selected flag on the folder's existing tags before their names are turned into
        // the categories text.
        viewModel.selectedTags.forEach{
            it.isSelected=true
        }
        binding.tvCategories.text = TagUtils.getTagNamesText(viewModel.selectedTags)

        binding.llCategories.setOnClickListener(::onCategoriesClick)
    }

    /**
     * Receives the tag list fetched by loadTags, stores it as viewModel.tags and opens the
     * selector. In edit mode it first marks the fetched tags that match the folder's current tags.
     */
    private fun applyTagSelection(list: ArrayList<NameId>) {
        if (viewModel.folderType == 1 || viewModel.folderType == 2 || viewModel.folderType == 3) {
            viewModel.tags = list
            openTagSelector()
        } else {
            // When editing, pre-select the tags the folder already has
            list.forEach { name ->
                viewModel.selectedTags.forEach { tag ->
                    if (tag.id == name.id) {
                        name.isSelected = true
                        // This labelled return only ends the current call of the inner lambda. The
                        // scan of selectedTags then continues with the next entry.
                        return@forEach
                    }
                }
            }
            viewModel.tags = list
            openTagSelector()
        }
    }

    /**
     * Each observer is tied to this activity's lifecycle, so callbacks arrive only while the
     * screen is active.
     */
    private fun observeViewModel() {
        viewModel.folderAddResult.observe(this, ::observeFolderAdd)
        viewModel.videoFolderAddResult.observe(this, ::observeVideoFolderAdd)
        viewModel.folderCreateResult.observe(this, ::observeFolderCreate)
        viewModel.folderUpdateResult.observe(this, ::observeFolderUpdate)
        viewModel.tagListResult.observe(this, ::observeTagList)
    }

    /**
     * Uses the focused view's window token. If nothing has focus, the call does nothing.
     */
    override fun hideKeyboard() {
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NewFolderBinding.inflate(layoutInflater).also { setContentView(it.root) }
        viewModel = ViewModelProvider(this, vmFactory)[NewFolderViewModel::class.java]
        injectDependencies()

        // Without a type the screen cannot choose a mode, so it shows an error, closes, and
        // returns before any views or observers are set up.
        if (!intent.hasExtra(PARAM_TYPE)) {
            showToast(R.string.error_loading)
            finish()
            return
        }

        viewModel.folderType = intent.getIntExtra(PARAM_TYPE, -1)

        // Edit data is read only when all three extras are present. If any one is missing,
        // folderId, folderName and selectedTags keep the view model's defaults.
        if (intent.hasExtra(PARAM_NAME) && intent.hasExtra(PARAM_TAGS) && intent.hasExtra(PARAM_ID)) {
            viewModel.folderId = intent.getIntExtra(PARAM_ID, -1)
            viewModel.folderName = intent.getStringExtra(PARAM_NAME)
            viewModel.selectedTags = intent.getParcelableArrayListExtra(PARAM_TAGS) ?: arrayListOf()
        }
        // Each of these int extras falls back to -1 when absent.
        viewModel.parentFolderId = intent.getIntExtra(PARAM_PARENT_FOLDER, -1)
        viewModel.batchResource = intent.getStringExtra(PARAM_BATCH_RESOURCE)
        viewModel.batchResourceId = intent.getIntExtra(PARAM_BATCH_RESOURCE_ID, -1)

        setupViews()
        observeViewModel()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        val addMenuItem = menu?.findItem(R.id.option_1)
        // Types 4–6 label the action "Save" and every other type labels it "Add". Type 7, for
        // example, gets the "edit" toolbar title but an "Add" button.
        if (viewModel.folderType == 4|| viewModel.folderType == 5|| viewModel.folderType == 6) {
            addMenuItem?.setTitle(R.string.save)
        } else {
            addMenuItem?.setTitle(R.string.add)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        if (item.itemId == R.id.option_1) {
            // isEmpty rejects only zero-length text. A name made of spaces, such as "  ", passes
            // the check.
            if (binding.etFolderName.text.isEmpty()) {
                showMessage(getString(R.string.enter_folder_name))
                return true
            }
            viewModel.folderName = binding.etFolderName.text.toString()
            // A type outside 1–6 matches no branch, so nothing is sent, but the click still counts
            // as handled.
            when (viewModel.folderType) {
                1 -> viewModel.createFolder()
                2 -> viewModel.createVideoFolder()
                3 -> viewModel.createSubFolder()
                // The flag tells the update whether a tag list has been loaded or selected. An
                // empty viewModel.tags, such as when the user never opened the selector, passes
                // false.
                4 -> if(viewModel.tags.size>0)
                    viewModel.updateFolder(true)
                    else viewModel.updateFolder(false)
                5 -> if(viewModel.tags.size>0)
                    viewModel.updateVideoFolder(true)
                else viewModel.updateVideoFolder(false)
                6 -> if(viewModel.tags.size>0)
                    viewModel.updateSubFolder(true)
                else viewModel.updateSubFolder(false)
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * On error this observer, like observeVideoFolderAdd, only clears the loading state and shows
     * no message.
     */
    private fun observeFolderAdd(resource: Resource<Any>) {
        when (resource.status) {
            ResourceStatus.LOADING -> showLoading()

            ResourceStatus.SUCCESS -> {
                hideLoading()
                hideKeyboard()
                finishWithBatchResult()
            }

            ResourceStatus.ERROR -> {
                hideLoading()
                hideKeyboard()
            }
        }
    }


    private fun observeFolderCreate(resource: Resource<Any>) {
        when (resource.status) {
            ResourceStatus.LOADING -> showLoading()

            ResourceStatus.SUCCESS -> {
                hideLoading()
                hideKeyboard()
                finishWithResult()
            }

            ResourceStatus.ERROR -> {
                hideLoading()
                hideKeyboard()
                showError(resource.error?.localizedMessage)
            }
        }
    }


    private fun observeFolderUpdate(resource: Resource<Any>) {
        when (resource.status) {
            ResourceStatus.LOADING -> showLoading()

            ResourceStatus.SUCCESS -> {
                hideLoading()
                hideKeyboard()
                // The caller receives the saved name and the tags that are still selected.
                finishWithTags()
            }

            ResourceStatus.ERROR -> {
                hideLoading()
                hideKeyboard()
                showError(resource.error?.localizedMessage)
            }
        }
    }


    private fun observeTagList(resource: Resource<ArrayList<NameId>>) {
        when (resource.status) {
            ResourceStatus.LOADING -> showLoading()

            ResourceStatus.SUCCESS -> {
                hideLoading()
                // Missing data is treated as an empty list, and the selector still opens with it.
                applyTagSelection(resource.data ?: arrayListOf())
            }

            ResourceStatus.ERROR -> {
                hideLoading()
                showError(resource.error?.localizedMessage)
            }
        }
    }


    private fun observeVideoFolderAdd(resource: Resource<Any>) {
        when (resource.status) {
            ResourceStatus.LOADING -> showLoading()

            ResourceStatus.SUCCESS -> {
                hideLoading()
                hideKeyboard()
                finishWithVideoFolderResult()
            }

            ResourceStatus.ERROR -> {
                hideLoading()
                hideKeyboard()
            }
        }
    }


    private fun onTagsSelected(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // The selector returns its list under "PARAM_ITEMS". If the extra is absent, the list
            // becomes empty and the next tap on categories fetches tags again.
            viewModel.tags = result.data?.getParcelableArrayListExtra("PARAM_ITEMS") ?: arrayListOf()
            binding.tvCategories.text = viewModel.getTagsText()
        }
    }

    private fun injectDependencies() {
        appComponent().inject(this)
    }

    /**
     * Sends the same event name through both logEvent and trackEvent before returning RESULT_OK
     * with no data.
     */
    private fun finishWithResult() {
        AnalyticsLogger.logEvent("Batch videos subfolder added")
        AnalyticsLogger.trackEvent(this, "Batch videos subfolder added")
        setResult(Activity.RESULT_OK)
        finish()
    }
    /**
     * Logs only through trackEvent, and marks the result with IS_BATCH_NEW_FOLDER so the caller
     * can tell a batch folder result from the others.
     */
    private fun finishWithBatchResult() {
        AnalyticsLogger.trackEvent(this, "Batch videos subfolder added")
        val returnIntent = Intent()
        returnIntent.putExtra("IS_BATCH_NEW_FOLDER", true)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }
    private fun finishWithTags() {
        // Only tags whose isSelected flag is set go back to the caller. For example, if 3 of 5
        // loaded tags are selected, 3 are returned under PARAM_FOLDER_TAGS.
        val selectedTags = ArrayList<NameId>()
        viewModel.tags.forEach { tag ->
            if (tag.isSelected) selectedTags.add(tag)
        }
        setResult(
                Activity.RESULT_OK,
                Intent()
                        .putExtra(PARAM_FOLDER_NAME, viewModel.folderName)
                        .putParcelableArrayListExtra(PARAM_FOLDER_TAGS, selectedTags)
        )
        finish()
    }

    private fun finishWithVideoFolderResult() {
        // A videoFolderId of -1 logs the study-material folder event; any other id logs the
        // subfolder event.
        if (viewModel.videoFolderId == -1) {
            AnalyticsLogger.logEvent("Study material Video folder added")
            AnalyticsLogger.trackEvent(this, "Study material Video folder added")
        } else {
            AnalyticsLogger.logEvent("Video subfolder added")
            AnalyticsLogger.trackEvent(this, "Video subfolder added")
        }
        setResult(Activity.RESULT_OK)
        finish()
    }


    private fun openTagSelector() {
        // Sends the current tags list, selection flags included, so the selector opens with the
        // same checked state. It also enables the selector's add option.
        tagsLauncher.launch(Intent(this, SelectTagsActivity::class.java)
                .putExtra("PARAM_SHOW_ADD_OPTION", true)
                .putParcelableArrayListExtra("param_selectable_list", viewModel.tags)
        )
    }

    private fun onCategoriesClick(view: View) {
        // Tags are fetched lazily. The first tap calls loadTags, and observeTagList then opens the
        // selector; later taps reuse the cached list without a new request.
        if (viewModel.tags.size > 0) openTagSelector()
        else viewModel.loadTags()
    }

    /**
     * Intent extra keys shared between this screen and its callers, used both to launch the screen
     * and to read its result.
     */
    companion object {
        const val PARAM_TYPE = "PARAM_TYPE"
        const val PARAM_NAME = "PARAM_NAME"
        const val PARAM_TAGS = "PARAM_TAGS"
        const val PARAM_ID = "PARAM_ID"
        const val PARAM_PARENT_FOLDER = "PARAM_PARENT_FOLDER"
        const val PARAM_FOLDER_NAME = "PARAM_FOLDER_NAME"
        const val PARAM_FOLDER_TAGS = "PARAM_FOLDER_TAGS"
        const val PARAM_BATCH_RESOURCE = "PARAM_BATCH_RESOURCE"
        const val PARAM_BATCH_RESOURCE_ID = "PARAM_BATCH_RESOURCE_ID"
    }
}
