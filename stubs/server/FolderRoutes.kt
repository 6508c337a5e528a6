/*
 * Keeps every folder kind in one list whose ids are list positions from 1, so an id from another
 * organisation or kind is refused.
 */
package server

import com.google.gson.JsonObject

/** Folders, video folders and subfolders of each organisation, their names and tags; and the tag list. */
internal fun folderRoutes(routes: MutableMap<String, (StubServer.Call) -> Any?>) {
    val tags = listOf("Physics", "Chemistry", "Maths").mapIndexed { i, name -> mapOf("id" to i + 1, "name" to name) }
    val folders = ArrayList<JsonObject>()

    // A folder needs a name, and only known tags.
    fun check(call: StubServer.Call) {
        if (call.body["name"]?.asString.isNullOrBlank()) throw StubServer.Refused("Folder name is required")
        if (call.body["tagIds"].asJsonArray.any { id -> tags.none { it["id"] == id.asInt } }) throw StubServer.Refused("Unknown tag")
    }

    fun find(id: Int, call: StubServer.Call) = folders.getOrNull(id - 1)?.takeIf { it["orgId"].asInt == call.orgId() }

    routes["GET tags"] = { tags }
    for (kind in listOf("folder", "videoFolder", "subFolder")) {
        routes["POST $kind/create"] = { call ->
            check(call)
            val parent = call.body["parentFolderId"]?.asInt ?: -1
            if (parent != -1 && find(parent, call) == null) throw StubServer.Refused("No such parent folder")
            call.body.deepCopy().apply {
                addProperty("id", folders.size + 1)
                addProperty("orgId", call.orgId())
                addProperty("kind", kind)
                folders.add(this)
            }
        }
        routes["POST $kind/update"] = { call ->
            check(call)
            val folder = find(call.body["id"].asInt, call)?.takeIf { it["kind"].asString == kind } ?: throw StubServer.Refused("No such folder")
            folder.add("name", call.body["name"])
            folder.add("tagIds", call.body["tagIds"])
            folder
        }
    }
}
