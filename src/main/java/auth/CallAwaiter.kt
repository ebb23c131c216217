/*
 * Turns a callback-based Retrofit Call into a suspending function that yields an ApiResult. The
 * call is enqueued, the callback that fires resumes the coroutine with a mapped result, and
 * cancelling the coroutine cancels the underlying call.
 */
package auth

import auth.ApiResult.ApiError
import auth.ApiResult.ExceptionResult
import auth.ApiResult.SuccessResult
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

object CallAwaiter {

    suspend fun <T> awaitResponse(call: Call<T>): ApiResult<T> =
        (suspendCancellableCoroutine { continuation ->
            call.enqueue(object : Callback<T> {
                override fun onFailure(call: Call<T>, t: Throwable) {
                    // Transport failures drop the throwable and become ApiError with code -1 and
                    // an empty message.
                    continuation.resume(ApiError(-1, ""))
                }

                override fun onResponse(call: Call<T>, response: Response<T>?) {
                    val r = if (response == null)
                            ExceptionResult(NullPointerException())
                        else if (response.isSuccessful) {
                            val body = response.body()
                            // A successful response with a null body, such as a 204, becomes
                            // ApiError carrying the status code rather than SuccessResult.
                            if (body != null)
                                SuccessResult(body, response.headers())
                            else
                                ApiError(response.code(), "")
                        } else if (response.errorBody() != null) {
                            val errorBody = response.errorBody()
                            // Reading the error body consumes it; a blank body falls back to the
                            // status-line message, so a 404 with an empty body and status text
                            // "Not Found" yields ApiError(404, "Not Found").
                            val errorMessage = (errorBody?.string() ?: "").ifBlank { response.raw().message }
                            ApiError(response.code(), errorMessage ?: "")
                        } else {
                            ExceptionResult(HttpException(response))
                        }
                    continuation.resume(r)
                }
            })

            continuation.invokeOnCancellation {
                if (continuation.isCancelled) {
                    try {
                        call.cancel()
                    } catch (_: Throwable) {

                    }
                }
            }
        })
}
