/*
 * Holds the fields of a folder being created or edited and sends them to the server. Each create
 * writes its answer into its own LiveData, while all three updates share folderUpdateResult. The
 * screen must fill the public fields before it calls a create or update method. Every request sets
 * its LiveData to loading at once and replaces it with the server's Resource when the call ends.
 */
package core.app.shared.ui.screens.resources.studymaterial.newfolder

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.valmera.app.data.Api
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.NameId
import core.app.shared.utils.TagUtils
import kotlinx.coroutines.launch
import shared.app.core.ui.base.Resource

class NewFolderViewModel(private val dataManager: DataManager) : ViewModel() {
    /**
     * -1 marks an unset type or id; these values are sent as they stand.
     */
    var folderType = -1
    var folderId = -1
    var folderName: String? = null
    var parentFolderId = -1
    var batchResource: String? = null
    var batchResourceId = -1
    /** The video folder a new video folder goes into; -1: top level. */
    val videoFolderId get() = parentFolderId
    var selectedTags = arrayListOf<NameId>()
    var tags = arrayListOf<NameId>()

    val folderAddResult = MutableLiveData<Resource<Any>>()
    val videoFolderAddResult = MutableLiveData<Resource<Any>>()
    val folderCreateResult = MutableLiveData<Resource<Any>>()
    val folderUpdateResult = MutableLiveData<Resource<Any>>()
    val tagListResult = MutableLiveData<Resource<ArrayList<NameId>>>()

    fun loadTags() = request(tagListResult) { getTags() }
    fun createFolder() = save(folderCreateResult, "folder/create")
    fun createVideoFolder() = save(videoFolderAddResult, "videoFolder/create")
    fun createSubFolder() = save(folderAddResult, "subFolder/create")
    // tagsLoaded: the picker's list holds the choice; else the folder keeps the tags it came with.
    fun updateFolder(tagsLoaded: Boolean) = save(folderUpdateResult, "folder/update", tagsLoaded)
    fun updateVideoFolder(tagsLoaded: Boolean) = save(folderUpdateResult, "videoFolder/update", tagsLoaded)
    fun updateSubFolder(tagsLoaded: Boolean) = save(folderUpdateResult, "subFolder/update", tagsLoaded)
    fun getTagsText() = TagUtils.getTagNamesText(tags)

    /**
     * Creates always take their tags from tags, since tagsLoaded defaults to true.
     */
    private fun save(result: MutableLiveData<Resource<Any>>, path: String, tagsLoaded: Boolean = true) = request(result) {
        // Only entries flagged selected count: Physics (1, selected), Chemistry (2) and Maths (3,
        // selected) give tagIds [1, 3].
        val tagIds = (if (tagsLoaded) tags else selectedTags).filter { it.isSelected }.map { it.id }
        // A missing organization sends org id 0; name, parentFolderId and the batch fields go as
        // they stand, nulls included.
        saveFolder(path, dataManager.getOrganizationDetails()?.id ?: 0, mapOf("id" to folderId, "name" to folderName, "tagIds" to tagIds,
            "parentFolderId" to parentFolderId, "batchResource" to batchResource, "batchResourceId" to batchResourceId))
    }

    private fun <T> request(result: MutableLiveData<Resource<T>>, call: suspend Api.() -> T) {
        // Set before the launch, so an observer sees loading even if the call ends quickly.
        result.value = Resource.loading()
        viewModelScope.launch {
            result.value = dataManager.resource(call)
        }
    }
}
