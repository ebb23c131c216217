package auth

import okhttp3.Headers

sealed class ApiResult {
    data class SuccessResult(val data: Any?, val headers: Headers?): ApiResult() {
        override fun toString(): String = "Success(data=$data, headers=$headers)"
    }

    /**
     * The code is -1 when no response arrived, as CallAwaiter maps failures.
     */
    open class ApiError(val code: Int, val message: String): ApiResult()

    data class ExceptionResult(val exception: Throwable?): ApiResult() {
        override fun toString(): String = "Exception(error=$exception)"
    }
}
