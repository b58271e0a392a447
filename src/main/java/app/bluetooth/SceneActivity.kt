/*
 * Drives a game activity from launch to play: it applies the screen scale, asks for ad consent,
 * fades out a splash logo and then builds the game view and starts asset loading. Startup is a
 * chain of callbacks. The consent result (after ad SDK initialization when ads are allowed) starts
 * the logo fade, whose end calls startGame. The activity is the LayerLoader.LayerListener, and its
 * onLayerLoadingCompleted either shows a ready full screen ad and defers startScene until that ad
 * is dismissed, or calls startScene at once. Subclasses supply ad unit ids, asset paths, screen
 * basis values and the engine hooks called at these points. Lifecycle methods forward pause,
 * resume and destroy to the scene container, the GameDirector singleton, the engine hooks and the
 * banner ad.
 */
package app.bluetooth

import app.ads.BannerAdManager
import app.ads.FullScreenAd
import app.ads.InterstitialAdManager
import app.GameApplication
import app.Ids
import app.LayoutIds
import app.StringIds
import app.Styles
import app.appinfo.AppInfoDialog
import app.screen.ScreenScale
import app.screen.StoreUtils
import app.view.GameView
import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Application
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import com.quavatia.babara.manager.InAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import app.engine.cache.TaskManager
import app.manager.ConsentLoader
import app.manager.DataStore
import app.manager.GameEngine
import app.manager.ReviewPrompt
import app.manager.SessionStore
import app.game.core.SettingsStore
import kotlin.random.Random
import app.scene.Scene
import app.scene.SceneContainer
import app.layer.GameLauncher
import app.layer.LayerLoader
import app.engine.GameDirector

abstract class SceneActivity : BaseActivity(), LayerLoader.LayerListener {
    var sceneContainer: SceneContainer? = null
        private set
    /**
     * Exit dialog, built on first use by showExitDialog and then reused.
     */
    private var dialog: Dialog? = null
    /**
     * True only between showDialogOnce and that dialog's dismissal; onRestart reads it to keep the
     * banner hidden while such a dialog is up.
     */
    private var dialogShowing = false
    private var fullScreenAd: FullScreenAd? = null
    private var interstitialAd: InterstitialAdManager? = null
    /**
     * Non-null only while registered, so onPause and the receiver itself never unregister it
     * twice; unregistering a receiver that is not registered throws.
     */
    private var userPresentReceiver: UserPresentReceiver? = null
    /**
     * Stays null until the ad SDK finishes initializing, and for good when consent forbids ads, so
     * every use is null-checked.
     */
    var bannerAdManager: BannerAdManager? = null
        private set
    var holyBibleMessage: String? = null

    protected open fun onSetupHook() {}

    protected abstract fun isMenuKeyEnabled(): Boolean

    protected abstract fun getAdUnitId(): String

    protected abstract fun getInterstitialUnitId(): String

    protected abstract fun getBannerUnitId(): String

    protected abstract fun getEngineAssetPath(): String

    protected abstract fun getResourceDirs(): Array<String>

    protected abstract fun isLandscape(): Boolean

    protected abstract fun getBasisDensity(): Float

    protected abstract fun getBasisLength(): Float

    protected abstract fun getPermissionFlags(): Int

    /**
     * Called once, right after the container is created and before it runs.
     */
    protected abstract fun onSceneCreated(scene: SceneContainer?)

    protected abstract fun onLoadComplete()

    /**
     * setupScene and resumeScene run on every startScene call, even when the container already
     * exists.
     */
    protected abstract fun setupScene()

    /**
     * Runs at the start of startGame, before the game view is created and attached to the
     * director.
     */
    protected abstract fun prepareEngine()

    protected abstract fun releaseEngine()

    protected abstract fun pauseEngine()

    protected abstract fun resumeScene()

    /**
     * Called with false when showDialogOnce opens a dialog and with true when it is dismissed.
     */
    protected abstract fun setInputEnabled(enabled: Boolean)

    protected fun getMode(): Int {
        return 3
    }

    override val layoutId: Int
        get() = LayoutIds.sceneLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The scale must be set before the subclass hook and consent request, which may build
        // views that rely on it.
        initScreenScale()

        onSetupHook()

        requestConsent()
    }

    override fun onRestart() {
        super.onRestart()
        // Show or fetch the full screen ad only when this is the current main activity
        if (isAppMainActive() && randomRoll() <= 3) {
            val ad: FullScreenAd? = fullScreenAd
            if (ad != null) {
                ad.showOrFetchAd(
                    this,
                    object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            // Show banner ad only if Dialog is not displayed
                            if (!dialogShowing && bannerAdManager != null) {
                                bannerAdManager!!.show()
                            }
                        }

                        override fun onAdShowedFullScreenContent() {
                            if (bannerAdManager != null) {
                                bannerAdManager!!.hide()
                            }
                        }
                    })
            }
        }
    }

    override fun onLayerLoadingCompleted() {
        if (!tryShowFullScreenAd()) {
            startScene()
        }
    }

    override fun onResume() {
        super.onResume()

        val director: GameDirector = GameDirector.sharedDirector()
        // Sets the director's activity only when none is set, so an existing reference is not
        // replaced here.
        if (director.activity == null) {
            GameDirector.activity = this
        }

        director.onResume()

        // While the keyguard is on, resuming waits for ACTION_USER_PRESENT. The receiver
        // unregisters itself when that broadcast arrives, or onPause unregisters it.
        if (StoreUtils.isInKeyguardRestrictedInputMode(this)) {
            userPresentReceiver = UserPresentReceiver()
            registerReceiver(userPresentReceiver, IntentFilter(Intent.ACTION_USER_PRESENT))
        } else {
            resumeSceneIfReady()
        }

        if (bannerAdManager != null) {
            bannerAdManager!!.resume()
        }
    }

    override fun onPause() {
        super.onPause()

        // The container is null until startScene, so pausing during the splash skips it.
        if (sceneContainer != null) {
            sceneContainer!!.onPause()
        }

        GameDirector.sharedDirector().onPause()
        pauseEngine()

        if (userPresentReceiver != null) {
            unregisterReceiver(userPresentReceiver)
            userPresentReceiver = null
        }

        if (bannerAdManager != null) {
            bannerAdManager!!.pause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Purge all singleton instances
        SettingsStore.purgeInstance()
        // The singletons are purged after super.onDestroy, and releaseEngine runs before the
        // director instance is destroyed.
        TaskManager.purgeInstance()
        DataStore.purgeInstance()
        SessionStore.purgeInstance()
        GameEngine.purgeInstance()

        releaseEngine()

        GameDirector.destroyInstance()

        if (bannerAdManager != null) {
            bannerAdManager!!.destroy()
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // The menu key takes the same path as back: the scene handles it first, otherwise the exit
        // dialog appears.
        if (keyCode == KeyEvent.KEYCODE_MENU && isMenuKeyEnabled()) {
            // Handle the key code only when MENU key is enabled
            onBackAction()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onBackAction() {
        val scene: SceneContainer? = sceneContainer
        // With no scene yet nothing happens; the exit dialog appears only when the scene reports
        // it did not consume the back press.
        if (scene != null && !scene.onBackPressed()) {
            showExitDialog()
        }
    }

    protected open fun showExitDialog() {
        // Built once and reused on later back presses.
        if (dialog == null) {
            val iconResId: Int = getIconResId()
            val builder: AlertDialog.Builder = AlertDialog.Builder(this, Styles.alertDialog)
            if (iconResId > 0) {
                builder.setIcon(iconResId)
            }

            builder.setTitle(StringIds.exitTitle)
            builder.setMessage(StringIds.exitMessage)
            builder.setPositiveButton(
                StringIds.exitConfirm,
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        // Handle the "Yes" button click
                        dialog.dismiss()
                        finish()
                    }
                })
            builder.setNegativeButton(
                StringIds.exitCancel,
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        // Handle the "No" button click
                        dialog.dismiss()
                    }
                })
            // Create the AlertDialog
            dialog = builder.create()
        }

        val showing: Dialog? = dialog
        // The isShowing check keeps a second back press from showing an already visible dialog
        // again.
        if (showing != null && !showing.isShowing()) {
            showing.show()
        }
    }

    /**
     * Does nothing before startScene has created the container.
     */
    protected fun runScene(scene: Scene?) {
        if (sceneContainer != null) {
            sceneContainer!!.runScene(scene)
        }
    }

    /**
     * Null both when no engine exists and when it is running, so showAppList and shareText do
     * nothing in either case.
     */
    protected val gameInstance: GameEngine?
        get() {
            val instance: GameEngine? = GameEngine.getInstance()
            return if (instance != null && !instance.isRunning) instance else null
        }

    // Icon shown in the dialogs; no icon when not positive
    protected open fun getIconResId(): Int {
        return -1
    }

    protected val dialogThemeResId: Int
        get() = if (super.isFullScreen) android.R.style.Theme_Translucent_NoTitleBar_Fullscreen else android.R.style.Theme_Translucent_NoTitleBar

    /**
     * False both when no manager has been created and when its ad is not loaded.
     */
    fun isInterstitialAdLoaded(): Boolean {
        if (interstitialAd != null) {
            return interstitialAd!!.isInterstitialAdLoaded
        }

        return false
    }

    /**
     * JvmOverloads also generates a no-argument overload for Java callers, which uses the
     * threshold 9.
     */
    @JvmOverloads
    fun loadInterstitialAd(randomThreshold: Int = 9) {
        // With the default 9 only rolls of 9 or 10 pass, about 2 in 10 calls; a threshold of 1
        // always passes and one above 10 never does.
        if (randomRoll() >= randomThreshold) {
            // create new
            if (interstitialAd == null) {
                // The manager is created on the first passing roll and reused by every later load.
                interstitialAd = InterstitialAdManager(getInterstitialUnitId())
            }

            // load new ad
            runOnUiThread(object : Runnable {
                override fun run() {
                    loadInterstitial(this@SceneActivity)
                }
            })
        }
    }

    fun showInterstitialAd() {
        // The manager is read into a local so the posted block uses the same instance whose loaded
        // state was checked.
        val ad: InterstitialAdManager? = interstitialAd
        if (ad != null && ad.isInterstitialAdLoaded) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    showInterstitial(ad, this@SceneActivity)
                }
            })
        }
    }

    private fun requestConsent() {
        // Request consent
        ConsentLoader().load(this, object : ConsentLoader.ConsentCallback {
            override fun onConsentInfoManagerCompleted(canRequestAds: Boolean) {
                // If allowed to load ads, initialize advertising sdk
                if (canRequestAds) {
                    MobileAds.initialize(
                        this@SceneActivity,
                        object : OnInitializationCompleteListener {
                            override fun onInitializationComplete(initializationStatus: InitializationStatus) {
                                initBannerAd()
                                loadFullScreenAd()

                                // When ads may be requested, the logo fade is started only after
                                // the ad SDK reports ready, and its end is what calls startGame, so
                                // the game view is created only after this callback.
                                fadeOutLogo()
                            }
                        })
                } else {
                    fadeOutLogo()
                }
            }

            override fun onConsentInfoManagerError(errorCode: Int, errorMessage: String) {
                fadeOutLogo()
            }
        })
    }

    private fun initScreenScale() {
        // Initialize the screen scale settings
        ScreenScale.setBasisDisplay(getBasisDensity(), getBasisLength())
        // The basis values are set first because load uses them with the current orientation.
        ScreenScale.load(this, isLandscape())
    }

    private fun initBannerAd() {
        // The two ids name the banner's container and placeholder views in the current layout, so
        // this must run after the content view is set.
        bannerAdManager = BannerAdManager(
            this,
            getBannerUnitId(),
            Ids.bannerContainer,
            Ids.bannerPlaceholder
        )
    }

    private fun loadFullScreenAd() {
        // Build FullScreenAd
        fullScreenAd =
            FullScreenAd.Builder(getApplication(), getAdUnitId()).setOrientation(Configuration.ORIENTATION_PORTRAIT)
                .build()

        // Only even rolls (2, 4, 6, 8, 10) prefetch, half of the ten values; otherwise the ad is
        // fetched later by showOrFetchAd in onRestart.
        if (randomRoll() % 2 == 0) {
            if (fullScreenAd != null) {
                fullScreenAd!!.fetchAd()
            }
        }
    }

    // Resumes the scene once the device is unlocked
    protected inner class UserPresentReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Intent.ACTION_USER_PRESENT == intent.getAction()) {
                // Start after the lock screen is unlocked
                unregisterReceiver(this)
                userPresentReceiver = null
                resumeSceneIfReady()
            }
        }
    }


    /**
     * Reached from onLayerLoadingCompleted when no ad is shown, or from InterstitialCallback after
     * the ad is dismissed.
     */
    private fun startScene() {
        // scene
        if (sceneContainer == null) {
            sceneContainer = SceneContainer()
            onSceneCreated(sceneContainer)
            sceneContainer!!.run()
        }

        // setup
        setupScene()

        // resume scene
        resumeScene()

        // after setup
        scheduleUpdateCheck()
    }

    protected fun resumeSceneIfReady() {
        if (sceneContainer != null) {
            sceneContainer!!.onResume()
            resumeScene()
        }
    }

    /**
     * Posted so the dialogs appear after the scene setup above has finished.
     */
    private fun scheduleUpdateCheck() {
        runOnUiThread(object : Runnable {
            override fun run() {
                checkUpdates(this@SceneActivity)
            }
        })
    }

    /**
     * activity is the same instance as this; when the permission dialog is shown, the update check
     * and review prompt are skipped for this run.
     */
    private fun checkUpdates(activity: SceneActivity) {
        // Show the permission dialog first, if needed
        if (!this.showPermissionDialog()) {
            // Start the in-app update if available
            InAppUpdateManager().updateIfAvailable(activity, AppUpdateType.FLEXIBLE, 501)

            // Show the review dialog if available
            ReviewPrompt().showIfAvailable(activity)
        }
    }


    /**
     * Called only from SplashFadeListener when the logo fade ends.
     */
    private fun startGame() {
        // prepare engine
        prepareEngine()

        // holy bible
        holyBibleMessage = getString(StringIds.holyBibleMessage)

        val gameView: GameView = GameView(this)
        // Asks the view to keep its EGL context while paused.
        gameView.preserveEGLContextOnPause = true

        // If the container id is missing from the layout, the view is not added but is still
        // attached to the director below.
        val container: ViewGroup? = findViewById(Ids.gameContainer)
        container?.addView(gameView)


        // attach to director
        val director: GameDirector = GameDirector.sharedDirector()
        director.setLandscape(isLandscape())
        director.setDisplayFPS(false)
        // 1/120 is computed as a Float and then widened to Double, so it carries float precision.
        director.setAnimationInterval((1f / 120).toDouble())
        director.attachInView(gameView)

        // load assets
        GameLauncher(getEngineAssetPath(), getResourceDirs(), this).run()
    }

    /**
     * Returns true only when the dialog was shown; once is_informed is stored, it returns false
     * right away on every later call.
     */
    protected fun showPermissionDialog(): Boolean {
        val prefs: SharedPreferences? = getSharedPreferences("Permission", Context.MODE_PRIVATE)
        if (prefs != null && !prefs.getBoolean("is_informed", false)) {
            // scope flag
            val flag: Int = getPermissionFlags()
            // Zero or negative flags mean no rows to show, so is_informed is stored at once and no
            // dialog appears.
            if (flag > 0) {
                val view: View? = LayoutInflater.from(this).inflate(LayoutIds.permissionDialog, null)

                // check permission flag!
                val p1: Boolean = (flag and 1) == 1
                setViewVisible(view, Ids.permissionRow1A, p1)
                setViewVisible(view, Ids.permissionRow1B, p1)

                val p2: Boolean = (flag and 2) == 2
                setViewVisible(view, Ids.permissionRow2A, p2)
                setViewVisible(view, Ids.permissionRow2B, p2)

                val p3: Boolean = (flag and 4) == 4
                setViewVisible(view, Ids.permissionRow3A, p3)
                setViewVisible(view, Ids.permissionRow3B, p3)

                val p4: Boolean = (flag and 8) == 8
                setViewVisible(view, Ids.permissionRow4A, p4)
                setViewVisible(view, Ids.permissionRow4B, p4)

                val p5: Boolean = (flag and 16) == 16
                setViewVisible(view, Ids.permissionRow5A, p5)
                setViewVisible(view, Ids.permissionRow5B, p5)

                val p6: Boolean = (flag and 32) == 32
                setViewVisible(view, Ids.permissionRow6A, p6)
                setViewVisible(view, Ids.permissionRow6B, p6)

                val iconResId: Int = getIconResId()
                val builder: AlertDialog.Builder = AlertDialog.Builder(this, Styles.alertDialog)
                if (iconResId > 0) {
                    builder.setIcon(iconResId)
                }

                // initialize dialog
                builder.setTitle(StringIds.permissionTitle)
                builder.setView(view)
                // Not cancelable, so the user must pick a button; declining finishes the activity
                // without storing is_informed, so the dialog shows again next launch.
                builder.setCancelable(false)
                builder.setPositiveButton(
                    StringIds.permissionAccept,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            // Handle the "Yes" button click
                            dialog.dismiss()
                            prefs.edit().putBoolean("is_informed", true).apply()
                        }
                    })
                builder.setNegativeButton(
                    StringIds.permissionDecline,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                            finish()
                        }
                    })
                builder.show()

                return true
            } else {
                // no permissions needed
                prefs.edit().putBoolean("is_informed", true).apply()
            }
        }

        return false
    }

    private fun setViewVisible(view: View?, id: Int, isVisible: Boolean) {
        // Ids that are absent from the inflated layout are skipped.
        val child: View? = view!!.findViewById<View?>(id)
        if (child != null) {
            child.setVisibility(if (isVisible) View.VISIBLE else View.GONE)
        }
    }

    private fun showAppListDialog(activity: SceneActivity) {
        showDialogOnce(AppInfoDialog(activity, activity.dialogThemeResId))
    }

    /**
     * Replaces any dismiss listener already set on the dialog, since it sets its own to restore
     * input.
     */
    protected fun showDialogOnce(dialog: AppCompatDialog) {
        // disable activity input
        setInputEnabled(false)
        dialogShowing = true

        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                // enable activity input
                dialogShowing = false
                setInputEnabled(true)
            }
        })
        dialog.show()
    }

    private fun isAppMainActive(): Boolean {
        val app: Application? = getApplication()
        return if (app is GameApplication)
            (app.isCurrentMainActivity())
        else
            false
    }

    private fun randomRoll(): Int {
        // nextInt(1, 11) excludes 11, so the result is 1 to 10 inclusive; a new Random seeded with
        // the current time is made on each call.
        return Random(System.currentTimeMillis()).nextInt(1, 11)
    }

    /**
     * gameInstance is used only as a gate; showAppListDialog is this activity's own method,
     * reached from inside run.
     */
    protected fun showAppList() {
        val instance: GameEngine? = this.gameInstance
        if (instance != null) {
            instance.run { showAppListDialog(this@SceneActivity) }
        }
    }

    /**
     * As with showAppList, the engine instance only gates the call; shareApp belongs to this
     * activity.
     */
    protected fun shareText(appName: String, message: String) {
        val instance: GameEngine? = this.gameInstance
        if (instance != null) {
            instance.run { shareApp(this@SceneActivity, appName, message) }
        }
    }

    private fun loadInterstitial(activity: SceneActivity) {
        if (interstitialAd != null) {
            interstitialAd!!.loadInterstitialAd(activity)
        }
    }

    private fun showInterstitial(interstitialAd: InterstitialAdManager, activity: SceneActivity) {
        interstitialAd.showInterstitialAd(activity)
    }

    /**
     * True means startScene is left to InterstitialCallback; false means the caller starts the
     * scene itself.
     */
    private fun tryShowFullScreenAd(): Boolean {
        val fullScreenAd: FullScreenAd? = fullScreenAd
        if (fullScreenAd != null && fullScreenAd.isAdAvailableToShow()) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    showFullScreenAd(fullScreenAd)
                }
            })

            return true
        }

        return false
    }

    private fun showFullScreenAd(fullScreenAd: FullScreenAd) {
        fullScreenAd.show(this@SceneActivity, InterstitialCallback(this@SceneActivity))
    }

    // Starts the scene once the full screen ad is closed
    private class InterstitialCallback(private val activity: SceneActivity) : FullScreenContentCallback() {

        override fun onAdDismissedFullScreenContent() {
            activity.startScene()
        }

        override fun onAdShowedFullScreenContent() {
        }
    }

    private fun fadeOutLogo() {
        // Without the logo view no animation starts, so startGame is never reached from this path.
        val logo: ImageView? = findViewById(Ids.splashLogo)
        if (logo != null) {
            registerFadeOut(logo)
        }
    }

    private fun registerFadeOut(logo: ImageView) {
        // The alpha goes from 1 to 0 over 800 ms after a 1500 ms delay, so the game starts about
        // 2300 ms after the fade is registered.
        val animator: ObjectAnimator = ObjectAnimator.ofFloat(logo, "alpha", 1f, 0f)
        animator.setRepeatCount(0)
        animator.setStartDelay(1500)
        animator.setDuration(800)
        animator.addListener(SplashFadeListener(logo, this))
        animator.start()
    }

    // Start a game after fully disappearing
    private class SplashFadeListener(private val logo: ImageView, private val activity: SceneActivity) : Animator.AnimatorListener {

        override fun onAnimationEnd(animator: Animator) {
            logo.setVisibility(View.GONE)
            activity.startGame()
        }

        override fun onAnimationStart(animator: Animator) {
        }

        override fun onAnimationCancel(animator: Animator) {
        }

        override fun onAnimationRepeat(animator: Animator) {
        }
    }

    private fun shareApp(activity: SceneActivity, title: String, text: String?) {
        val intent: Intent = Intent(Intent.ACTION_SEND)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        intent.putExtra(
            Intent.EXTRA_TEXT,
            "$text ${StoreUtils.getGooglePlayWebUrl(activity)}"
        )
        intent.setType("text/plain")

        activity.startActivity(
            Intent.createChooser(
                intent,
                activity.getString(StringIds.shareChooserTitle, title)
            )
        )
    }
}
