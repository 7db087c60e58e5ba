/*
 * Runs Play's in-app review flow for an activity: it requests the review info, launches the flow
 * on success and logs the failure otherwise.
 */
package com.talvafen.analytics.sdk

import android.app.Activity
import com.google.android.play.core.review.ReviewManagerFactory
import timber.log.Timber

object InAppReviewManager {
    /** Asks Play for the review flow and launches it; Play itself decides whether the prompt shows. */
    fun requestReviewIfEligible(activity: Activity) {
        // A finishing activity can't host the flow, so nothing is requested.
        if (activity.isFinishing) return
        Timber.d("InAppReview: requesting the review flow")
        val manager = ReviewManagerFactory.create(activity)
        manager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // task.result holds the review info that launchReviewFlow needs, and it is read
                // only after success.
                manager.launchReviewFlow(activity, task.result)
            } else {
                Timber.w(task.exception, "InAppReview: no review flow")
            }
        }
    }
}
