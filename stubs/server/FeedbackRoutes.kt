/*
 * Serves one feedback sheet, fb1, and a category list, each kept per userId query value, with a
 * missing userId kept under null. Once a user submits answers, the sheet is refused to them.
 * Joining counts distinct users.
 */
package server

private fun refuse(message: String): Nothing = throw StubServer.Refused(message)

/** The feedback sheet, answered once per user. */
internal fun feedbackRoutes(routes: MutableMap<String, (StubServer.Call) -> Any?>) {
    val questions = listOf(listOf("Great", "Good", "Poor"), listOf("More tests", "Notes"))
    val answers = HashMap<String?, Map<Int, List<String>>>()
    val members = HashSet<String?>()

    fun sheet(user: String?) = mapOf("customerFeedbackModel" to mapOf("id" to "fb1", "communityMessage" to "You will join our community group.",
        "deeplink" to mapOf("screen" to "SCREEN_COMMUNITY"), "questions" to questions.mapIndexed { q, options ->
            mapOf("text" to "Question ${q + 1}", "options" to options.indices.map { o ->
                mapOf("id" to "$q.$o", "text" to options[o], "selected" to (answers[user]?.get(q)?.contains("$q.$o") == true))
            })
        }))

    routes["GET feedback/sheet"] = { call ->
        if (call.query["userId"] in answers) refuse("No feedback pending")
        sheet(call.query["userId"])
    }
    routes["POST feedback/submit"] = { call ->
        if (call.body["id"]?.asString != "fb1") refuse("Unknown feedback")
        val given = call.body["answers"].asJsonObject.entrySet().associate { (q, ids) -> q.toInt() to ids.asJsonArray.map { it.asString } }
        if (given.values.all { it.isEmpty() }) refuse("Choose an answer")
        if (!given.all { (q, ids) -> ids.all { id -> questions.getOrNull(q)?.indices?.any { id == "$q.$it" } == true } }) refuse("Unknown answer")
        answers[call.query["userId"]] = given
        sheet(call.query["userId"])
    }
    routes["POST feedback/join"] = { call ->
        if (call.query["id"] != "fb1") refuse("Unknown feedback")
        members.add(call.query["userId"])
        mapOf("members" to members.size)
    }
}

/** Categories to follow; Maths has a community group. */
internal fun categoryRoutes(routes: MutableMap<String, (StubServer.Call) -> Any?>) {
    val all = mapOf("1" to "Maths", "2" to "Science", "3" to "English")
    val chosen = HashMap<String?, List<String>>()

    fun list(user: String?) = all.map { (id, name) -> mapOf("id" to id, "name" to name, "selected" to (chosen[user]?.contains(id) == true)) }

    routes["GET categories"] = { call -> mapOf("data" to mapOf("categories" to list(call.query["userId"]))) }
    routes["POST categories"] = { call ->
        val ids = call.body["ids"].asJsonArray.map { it.asString }
        if (ids.isEmpty()) refuse("Choose a category")
        val names = ids.map { all[it] ?: refuse("Unknown category") }
        chosen[call.query["userId"]] = ids
        mapOf("data" to mapOf("categories" to list(call.query["userId"]), "message" to "You will get updates on ${names.joinToString()}.",
            "deeplink" to if ("1" in ids) mapOf("screen" to "SCREEN_GROUP_MATHS") else null))
    }
}
