/*
 * Models a network call's outcome as one of three cases: a body with optional headers, an error
 * code with a message, or a throwable.
 */
package auth

import okhttp3.Headers

sealed class ApiResult<out T> {
    data class SuccessResult<T>(val data: T, val headers: Headers?): ApiResult<T>() {
        override fun toString(): String = "Success(data=$data, headers=$headers)"
    }

    open class ApiError(val code: Int, val message: String): ApiResult<Nothing>()

    data class ExceptionResult(val exception: Throwable?): ApiResult<Nothing>() {
        override fun toString(): String = "Exception(error=$exception)"
    }
}
