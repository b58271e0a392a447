/*
 * Connects a scene activity to Play Games sign-in, achievements and leaderboards. On creation it
 * silently checks whether the player is already authenticated. Each request runs at once when
 * signed in. Otherwise most requests store themselves as a single pending action (code, string,
 * number) and request sign-in, and onSignInSucceeded replays that action. Only one action is kept,
 * so a newer deferred request overwrites an older one. Submitting a score shows a loading dialog
 * and then opens that leaderboard, and loaded achievements are handed to onAchievementsLoaded.
 */
package app.bluetooth

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.StringIds
import app.Styles
import app.appinfo.AnimatedLoadingDialog
import app.manager.GameEngine
import com.google.android.gms.games.AnnotatedData
import com.google.android.gms.games.AuthenticationResult
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.achievement.AchievementBuffer
import com.google.android.gms.tasks.Task

/**
 * Games Base Activity
 */
abstract class GamesBaseActivity: SceneActivity() {

	val isSignedIn: Boolean
		get() = signedIn

	/**
	 * Written only by the sign-in callbacks and exposed read-only through isSignedIn.
	 */
	private var signedIn = false
	/**
	 * Deferred action code: 1 show achievements, 2 show leaderboard(s), 3 submit score, 4 unlock,
	 * 5 increment, 6 load achievements; 0 means nothing is pending.
	 */
	private var pendingAction: Int = 0
	/**
	 * Leaderboard or achievement id for the pending action; for action 2, null means all
	 * leaderboards.
	 */
	private var pendingArg: String? = null
	/**
	 * Holds the score for action 3, the step count for action 5, and 1L or 0L for forceReload in
	 * action 6.
	 */
	private var pendingNumber: Long = 0L
	private var progressDialog: AnimatedLoadingDialog? = null
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Silent check with no sign-in UI; an unauthenticated result changes nothing and keeps any
		// pending action.
		PlayGames.getGamesSignInClient(this)
			.isAuthenticated()
			.addOnCompleteListener(::onAuthenticationChecked)
	}

	private fun onAuthenticationChecked(task: Task<AuthenticationResult>) {
		if (task.isSuccessful && task.result.isAuthenticated) {
			onSignInSucceeded()
		}
	}

	protected open fun onSignInSucceeded() {
		signedIn = true
		// Because signedIn is already true, the replayed call runs immediately instead of queuing
		// again. For example, submitScore(1200, "lb") while signed out stores 3, "lb" and 1200,
		// and this branch then calls submitScore(1200, "lb").
		if (pendingAction != 0) {
			when (pendingAction) {
				1 -> showAchievements()
				2 -> pendingArg?.let {
					showLeaderboard(it)
				} ?: showLeaderboards()
				3 -> submitScore(pendingNumber, pendingArg)
				4 -> unlockAchievement(pendingArg)
				5 -> incrementUnlockAchievement(pendingArg, pendingNumber.toInt())
				// Decodes the stored flag back to a Boolean, so 1L becomes true.
				6 -> loadAchievements(pendingNumber == 1L)
				else -> onUnknownPendingAction()
			}
			// Cleared after dispatch so that a later sign-in does not replay the same action.
			pendingAction = 0
			pendingArg = null
			pendingNumber = 0L
		}
	}

	protected open fun onSignInFailed() {
		signedIn = false
		// A failed sign-in discards the deferred request, so the caller must ask again.
		if (pendingAction != 0) {
			pendingAction = 0
			pendingArg = null
			pendingNumber = 0L
		}
	}

	/**
	 * Shows all achievements
	 */
	protected fun showAchievements() {
		if (signedIn) {
			// When gameInstance is null, nothing is shown and nothing is queued.
			gameInstance?.run {
				showAchievementsNow()
			}
		} else {
			pendingAction = 1
			requestSignIn()
		}
	}

	private fun showAchievementsNow() {
		PlayGames.getAchievementsClient(this@GamesBaseActivity)
			.achievementsIntent
			.addOnSuccessListener(::startAchievementsActivity)
	}
	
	private fun startAchievementsActivity(intent: Intent) {
		// Request code 5002 is used for the achievements screen; every leaderboard screen uses
		// 5001.
		startActivityForResult(intent, 5002)
	}

	/**
	 * Shows all leaderboards
	 */
	protected fun showLeaderboards() {
		if (signedIn) {
			gameInstance?.run {
				showLeaderboardsNow()
			}
		} else {
			pendingAction = 2
			pendingArg = null
			requestSignIn()
		}
	}

	private fun showLeaderboardsNow() {
		PlayGames.getLeaderboardsClient(this@GamesBaseActivity)
			.allLeaderboardsIntent
			.addOnSuccessListener(::startLeaderboardsActivity)
	}
	
	private fun startLeaderboardsActivity(intent: Intent) {
		startActivityForResult(intent, 5001)
	}

	/**
	 * Shows leaderboard with identifier
	 */
	protected fun showLeaderboard(leaderboardId: String?) {
		// A null or empty id is ignored entirely, without queuing or starting sign-in.
		if (!leaderboardId.isNullOrEmpty()) {
			if (signedIn) {
				gameInstance?.run {
					showLeaderboardNow(leaderboardId)
				}
			} else {
				pendingAction = 2
				pendingArg = leaderboardId
				requestSignIn()
			}
		}
	}

	private fun showLeaderboardNow(leaderboardId: String) {
		PlayGames.getLeaderboardsClient(this)
			.getLeaderboardIntent(leaderboardId)
			.addOnSuccessListener(::startLeaderboardActivity)
	}
	
	private fun startLeaderboardActivity(intent: Intent) {
		startActivityForResult(intent, 5001)
	}

	/**
	 * Starts sign in unless the game engine is running
	 */
	protected fun requestSignIn() {
		if (!signedIn) {
			// Sign-in UI starts only if an engine instance exists and is not running. Otherwise
			// any stored pending action waits for a later successful sign-in.
			GameEngine.getInstance()?.takeIf {
				!it.isRunning
			}?.run {
				startSignInNow()
			}
		}
	}

	private fun startSignInNow() {
		PlayGames.getGamesSignInClient(this@GamesBaseActivity)
			.signIn()
			.addOnCompleteListener(::onSignInResult)
	}

    private fun onSignInResult(task: Task<AuthenticationResult>) {
		if (task.isSuccessful && task.result.isAuthenticated) {
			onSignInSucceeded()
		} else {
			onSignInFailed()
		}
    }

	/**
	 * Submits score to a specific leaderboard
	 */
	protected fun submitScore(score: Long, leaderboardId: String?) {
		if (!leaderboardId.isNullOrEmpty()) {
			if (signedIn) {
				gameInstance?.run {
					submitScoreNow(leaderboardId, score)
				}
			} else {
				pendingAction = 3
				pendingArg = leaderboardId
				pendingNumber = score
				requestSignIn()
			}
		}
	}

	private fun submitScoreNow(leaderboardId: String, score: Long) {
		// The dialog is dismissed in both the complete and failure listeners; the second dismiss
		// does nothing because progressDialog is nulled.
		showProgressDialog()
		PlayGames.getLeaderboardsClient(this@GamesBaseActivity)
			.submitScoreImmediate(leaderboardId, score)
			.addOnCompleteListener { task ->
				dismissProgressDialog()
				// Only a successful submission opens that leaderboard and calls onLoadComplete.
				if (task.isSuccessful) {
					PlayGames.getLeaderboardsClient(this)
						.getLeaderboardIntent(leaderboardId)
						.addOnSuccessListener {
							startActivityForResult(it, 5001)
						}
					onLoadComplete()
				}
			}
			.addOnFailureListener { error ->
				showSubmitError(error)
			}
	}

	private fun showSubmitError(error: Exception) {
		// Skips the alert while the activity is finishing.
		if (!isFinishing) {
			dismissProgressDialog()
			val alert = AlertDialog.Builder(this@GamesBaseActivity, Styles.alertDialog)
			alert.setTitle(StringIds.submitErrorTitle)
			alert.setMessage(StringIds.submitErrorMessage)
			alert.setNeutralButton(android.R.string.ok, null)
			alert.show()
		}
	}

	/**
	 * Unlocks achievement
	 */
	protected fun unlockAchievement(id: String?, attempt: Boolean = true): Boolean {
		// Returns true only when the unlock is dispatched. Returns false when the request is
		// queued or ignored. With attempt false, nothing is queued and sign-in is not requested.
		if (!id.isNullOrEmpty()) {
			if (signedIn) {
				runOnUiThread {
					unlockAchievementNow(id)
			    }
				return true
			} else {
				if (attempt) {					
					pendingAction = 4
					pendingArg = id
					requestSignIn()
				}
			}
		}
		return false 
	}

	private fun unlockAchievementNow(id: String) {
		PlayGames.getAchievementsClient(this@GamesBaseActivity).unlock(id)
	}

	/**
	 * Unlocks achievements
	 */
	protected fun unlockAchievements(achievements: ArrayList<String>?, attempt: Boolean = true): Boolean {
		// Unlike the single unlock, no pending action is stored, so these ids must be submitted
		// again after sign-in.
		if (!achievements.isNullOrEmpty()) {
			if (signedIn) {
				runOnUiThread {
					unlockAchievementsNow(achievements)
			    }
				return true
			} else {
				if (attempt) {					
					requestSignIn()
				}
			}
		}
		return false 
	}

	private fun unlockAchievementsNow(achievements: ArrayList<String>) {
		for (id in achievements) {
			PlayGames.getAchievementsClient(this).unlock(id)
		}
	}

	private fun dismissProgressDialog() {
		progressDialog?.dismiss()
		progressDialog = null
	}

	private fun showProgressDialog() {
		if (!isFinishing) {
			// One dialog instance is reused and is shown only if it is not already visible.
			if (progressDialog == null) {
				progressDialog = AnimatedLoadingDialog(this)
			}
			progressDialog?.takeIf {
				!it.isShowing
			}?.show()
		}
	}

	/**
	 * Increments achievement indicated by id by a certain number of steps
	 */
	protected fun incrementUnlockAchievement(id: String?, numSteps: Int = 1, attempt: Boolean = true): Boolean {
		// Zero or negative step counts are rejected and return false.
		if ((numSteps > 0) && !id.isNullOrEmpty()) {
			if (signedIn) {
				runOnUiThread {
					incrementAchievementNow(id, numSteps)
			    }
				return true
			} else {
				if (attempt) {	
					pendingAction = 5
					pendingArg = id
					pendingNumber = numSteps.toLong()
					requestSignIn()
				}
			}
		}
		return false 
	}

	private fun incrementAchievementNow(id: String, numSteps: Int) {
		PlayGames.getAchievementsClient(this@GamesBaseActivity).incrementImmediate(id, numSteps)
	}

	/**
	 * Loads achievements as AchievementBuffer
	 */
	protected fun loadAchievements(forceReload: Boolean = false, attempt: Boolean = true): Boolean {
		if (signedIn) {
			runOnUiThread {
				loadAchievementsNow(forceReload)
			}
			return true
		} else {
			if (attempt) {
				pendingAction = 6
				pendingNumber = if (forceReload) 1L else 0L
				requestSignIn()
			}
		}
		return false
	}

	private fun loadAchievementsNow(forceReload: Boolean) {
		PlayGames.getAchievementsClient(this@GamesBaseActivity)
			.load(forceReload)
			.addOnCompleteListener {
				handleAchievementsLoaded(it)
			}
	}

	private fun handleAchievementsLoaded(task: Task<AnnotatedData<AchievementBuffer>>) {
		try {
		    // The buffer is released right after the callback returns, so subclasses must not keep
		    // it. Null data gives null, and so does the exception that task.result throws for a
		    // failed task.
		    task.result.get()?.run {
				onAchievementsLoaded(this)
				release()
		    } ?: onAchievementsLoaded(null)
		} catch (exception: Exception) {
		    onAchievementsLoaded(null)
		}
	}

	/**
	 * Called with the loaded achievements, or null on failure; the buffer is released after this returns
	 */
	protected open fun onAchievementsLoaded(buffer: AchievementBuffer?) {
	}
	
	protected open fun onUnknownPendingAction() {
	}
}
