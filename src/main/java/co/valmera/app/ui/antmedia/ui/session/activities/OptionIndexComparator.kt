package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.data.model.antmedia.OptionData

internal class OptionIndexComparator : Comparator<OptionData> {
	/**
	 * Orders options by index as Int; compareValues puts a null index first.
	 */
	override fun compare(o1: OptionData, o2: OptionData): Int =
		compareValues(o1.index?.toInt(), o2.index?.toInt())
}
