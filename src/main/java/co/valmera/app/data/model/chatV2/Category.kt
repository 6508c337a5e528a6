/*
 * Categories the server returns. selected sits outside the constructor, so equality and copies
 * ignore it.
 */
package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

data class Category(val id: String, val name: String?) {
    var selected = false
}

class CategoryResponseModel(val data: CategoryResponse?) {
    class CategoryResponse(val categories: List<Category>?, val message: String?, val deeplink: DeeplinkModel?)
}
