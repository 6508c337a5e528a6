package co.valmera.app.data.model.antmedia

/** One option of a poll. */
data class OptionData(val index: String?, val text: String?)
