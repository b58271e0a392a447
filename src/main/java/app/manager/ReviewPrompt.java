/*
 * Requests a review flow and launches it from the completion listener, but only if the request
 * succeeded and the activity is not finishing, so a closing screen is never used.
 */
package app.manager;

import android.app.Activity;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

// Requests Play's in-app review flow and launches it when one is available.
public class ReviewPrompt {
    public void showIfAvailable(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful() && !activity.isFinishing()) {
                manager.launchReviewFlow(activity, task.getResult());
            }
        });
    }
}
