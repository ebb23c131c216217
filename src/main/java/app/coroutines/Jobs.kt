/*
 * Job helpers: a null-tolerant activity check, and a cancel that is skipped once the job has
 * completed.
 */
package app.coroutines

import kotlinx.coroutines.Job

/** True while the job has started and not yet completed or been cancelled; false for null. */
fun Job?.isRunning(): Boolean = this?.isActive == true

/** Cancels the job unless it has already finished. */
fun Job.cancelSafely() {
    if (!isCompleted) cancel()
}
