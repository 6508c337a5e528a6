/*
 * Holds one DataManager, created on first use, and one RxBus for the whole process.
 */
package co.valmera.app

import android.app.Application
import co.valmera.app.data.DataManager
import co.valmera.app.utils.RxBus

class ValmeraApplication : Application() {

    val dataManager by lazy { DataManager(this) }

    private val rxBus = RxBus()

    fun getRxBus() = rxBus
}
