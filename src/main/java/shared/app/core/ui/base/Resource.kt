/*
 * Puts a request's state into one value, so a single LiveData can carry loading, data and error
 * together.
 */
package shared.app.core.ui.base

enum class ResourceStatus { LOADING, SUCCESS, ERROR }

/** A request's state as a screen observes it: loading, its data, or its error. */
data class Resource<out T>(val status: ResourceStatus, val data: T? = null, val error: Throwable? = null) {
    companion object {
        fun <T> loading() = Resource<T>(ResourceStatus.LOADING)
        /**
         * Success may carry null data; only error sets error.
         */
        fun <T> success(data: T?) = Resource(ResourceStatus.SUCCESS, data)
        fun <T> error(error: Throwable) = Resource<T>(ResourceStatus.ERROR, error = error)
    }
}
