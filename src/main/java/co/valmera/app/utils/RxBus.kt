/*
 * Wraps one PublishSubject so any code holding the bus can post or listen.
 */
package co.valmera.app.utils

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/** The app's event bus: what is sent reaches every current subscriber. */
class RxBus {
    /**
     * A PublishSubject replays nothing: events sent before a subscription never reach it.
     */
    private val bus = PublishSubject.create<Any>()

    fun send(event: Any) = bus.onNext(event)

    fun toObservable(): Observable<Any> = bus
}
