/*
 * Hosts the game's Android activity on a Bluetooth-capable base activity, switching between a
 * reusable main menu scene, an about scene, and local or Bluetooth game scenes in answer to
 * listener callbacks. The two nullable scene fields are the shared state: menuScene is built
 * lazily and reused, while gameScene is set when a game starts and cleared when the menu returns,
 * and several methods branch on it. Banner position, background music and interstitial ads follow
 * the same switches, with the banner on top during play and at the bottom on the menu. Sound and
 * settings singletons are set up in prepareEngine and purged with the board singletons in
 * releaseEngine.
 */
package com.quavatia.babara.block

import android.widget.Toast
import app.about.AboutScene
import app.bluetooth.BluetoothBaseActivity
import app.bluetooth2.CreateGameDialog
import app.bluetooth2.JoinGameDialog
import app.eldetec.BluetoothGameScene
import app.eldetec.BoardPositions
import app.eldetec.GameScene
import app.board.BoardLayout
import app.game.core.SettingsStore
import app.game.core.SoundManager
import app.launcher.ActivityLauncher
import app.mainscene.MainMenuScene
import app.scene.SceneContainer
import app.title.TitleScene

class MainActivity : BluetoothBaseActivity(), MainMenuScene.MainMenuListener, AboutScene.AboutListener, GameScene.GameSceneListener {
    private var menuScene: MainMenuScene? = null
    /**
     * Non-null only while a local or Bluetooth game is on screen; it decides whether the menu key
     * works, what flag resumeScene passes to the music player, and whether load completion and
     * sign-in reach the game or the menu.
     */
    private var gameScene: GameScene? = null
    override fun getAdUnitId(): String {
        return "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    }

    override fun getBannerUnitId(): String {
        return "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    }

    override fun getInterstitialUnitId(): String {
        return "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    }

    override fun isLandscape() = false
    override fun getServiceUuid() = "54e961f0-9dfe-11e0-aa82-0800200c9a66"
    override fun getServiceName() = "BlockBabaraBluetoothService"
    override val isPaidVersion: Boolean
        get() = false
    override fun getIconResId() = R.drawable.ic_launcher
    override fun getResourceDirs() = arrayOf("bg_top.png",
                "bg_middle.png",
                "bg_bottom.png",
                "number_12_15.png",
                "number_21_32.png",
                "number_combo_21_32.png",
                "title_main.png")
    override fun getEngineAssetPath() = "images"
    /**
     * Converts the screen width to density-independent units; for example, 1080 px at density 3
     * gives 360, below 400, so 1.6f, while 1440 px at density 3.5 gives about 411, so 1.2f.
     */
    override fun getBasisDensity(): Float {
            val displayMetrics = resources.displayMetrics
            val w = displayMetrics.widthPixels / displayMetrics.density
            return if (w < 400) 1.6f else 1.2f
        }
    override fun getBasisLength() = 1000f
    override fun getReadBufferSize() = 12
    /**
     * True only while a game scene is active.
     */
    override fun isMenuKeyEnabled() = gameScene != null
    override fun getPermissionFlags() = super.getMode() or 4

    override fun prepareEngine() {
        SoundManager.getInstance().init(this)
        SettingsStore.getInstance().init(this)
    }

    override fun pauseEngine() {
        SoundManager.getInstance().pauseBgm()
    }

    override fun resumeScene() {
        // Passes true on the menu and false in a game, the same values the scene-switching methods
        // use.
        SoundManager.getInstance().playPauseBgm(gameScene == null)
    }

    override fun releaseEngine() {
        // Purges every singleton this activity uses, so prepareEngine must run again before
        // SoundManager or SettingsStore is used.
        SoundManager.purgeInstance()
        SettingsStore.purgeInstance()
        BoardLayout.purgeInstance()
        BoardPositions.purgeInstance()
    }

    /**
     * While input is disabled, both the menu scene and the banner are hidden; re-enabling puts the
     * banner back at the bottom.
     */
    override fun setInputEnabled(enabled: Boolean) {
        if (menuScene != null) {
            menuScene!!.setVisible(enabled)
        }
        if (enabled) {
            if (bannerAdManager != null) {
                bannerAdManager!!.showBottom()
            }
        } else {
            if (bannerAdManager != null) {
                bannerAdManager!!.hide()
            }
        }
    }

    override fun setupScene() {
        if (bannerAdManager != null) {
            bannerAdManager!!.showBottom()
        }
        if (menuScene == null) {
            menuScene = MainMenuScene(this)
        }
        // The menu is run before gameScene is cleared, and clearing it switches the menu key off
        // and routes sign-in events to the menu.
        super.runScene(menuScene!!)
        gameScene = null
        SoundManager.getInstance().playPauseBgm(true)
    }

    protected override fun onSceneCreated(scene: SceneContainer?) {
        // Each newly created scene container gets a TitleScene child; a null container is skipped.
        scene?.addChild(TitleScene())
    }

    override fun onLoadComplete() {
        // On completion during a game, score submission is turned off and level achievements are
        // checked.
        if (gameScene != null) {
            gameScene!!.enableSubmitScore(false)
            submitAchievements()
        }
    }

    override fun onSignInSucceeded() {
        super.onSignInSucceeded()
        // Only the menu is told about a sign-in, and only when no game is running.
        if (gameScene == null) {
            if (menuScene != null) {
                menuScene!!.signedIn()
            }
        }
    }

    /**
     * Below level 10 nothing happens; when not signed in, it asks for sign-in and stops, so
     * achievements are unlocked only on a later call after sign-in.
     */
    private fun submitAchievements() {
        val scene = gameScene ?: return
        val level = scene.level
        if (level < 10) {
            return
        }
        if (!super.isSignedIn) {
            requestSignIn()
            return
        }
        // The level is read again inside the UI-thread block, so it reflects the scene at that
        // moment.
        runOnUiThread { unlockLevelAchievements(scene.level) }
    }

    /**
     * Builds a cumulative list, one entry per ten levels up to 110; level 35 adds the 10, 20 and
     * 30 entries, and level 110 or above adds all eleven.
     */
    private fun unlockLevelAchievements(level: Int) {
        if (level < 10) {
            return
        }
        val achievements = ArrayList<String>()
        achievements.add(getString(R.string.achievement_10_lines))
        if (level >= 20) {
            achievements.add(getString(R.string.achievement_20_lines))
        }
        if (level >= 30) {
            achievements.add(getString(R.string.achievement_30_lines))
        }
        if (level >= 40) {
            achievements.add(getString(R.string.achievement_40_lines))
        }
        if (level >= 50) {
            achievements.add(getString(R.string.achievement_50_lines))
        }
        if (level >= 60) {
            achievements.add(getString(R.string.achievement_60_lines))
        }
        if (level >= 70) {
            achievements.add(getString(R.string.achievement_70_lines))
        }
        if (level >= 80) {
            achievements.add(getString(R.string.achievement_80_lines))
        }
        if (level >= 90) {
            achievements.add(getString(R.string.achievement_90_lines))
        }
        if (level >= 100) {
            achievements.add(getString(R.string.achievement_100_lines))
        }
        if (level >= 110) {
            achievements.add(getString(R.string.achievement_110_lines))
        }
        unlockAchievements(achievements)
    }

    override fun onMainSceneIsSignedIn(): Boolean {
        return super.isSignedIn
    }

    override fun onMainSceneSignIn() {
        requestSignIn()
    }

    override fun onMainSceneContinueGame() {
        if (bannerAdManager != null) {
            bannerAdManager!!.showTop()
        }
        val scene = GameScene(this)
        // If loading fails, a toast is shown, but the new scene is still stored and run.
        if (!scene.load()) {
            runOnUiThread { Toast.makeText(this, R.string.toast_unable_to_continue_game, Toast.LENGTH_SHORT).show() }
        }
        this.gameScene = scene
        super.runScene(scene)
        SoundManager.getInstance().playPauseBgm(false)
    }

    override fun onMainSceneNewGame() {
        if (bannerAdManager != null) {
            bannerAdManager!!.showTop()
        }
        // Starts a fresh scene without loading saved state.
        gameScene = GameScene(this)
        super.runScene(gameScene!!)
        SoundManager.getInstance().playPauseBgm(false)
    }

    override fun onMainSceneBluetoothCreateGame() {
        super.postCreateGameRetry()
    }

    override fun onMainSceneBluetoothJoinGame() {
        super.postJoinGameRetry()
    }

    override fun onMainSceneBluetoothMenuClose() {}
    override fun onMainSceneLeaderboard() {
        showLeaderboard(getString(R.string.leaderboard_best_score))
    }

    override fun onMainSceneAppList() {
        super.showAppList()
    }

    override fun onMainSceneOptions() {}
    override fun onMainSceneHelp() {
        // Does nothing when there is no gameInstance; otherwise the dialog is posted through it.
        val engine = gameInstance ?: return
        engine.run(Runnable { super.showDialogOnce(ActivityLauncher(this, dialogThemeResId)) })
    }

    override fun onMainSceneAbout(panel: Int) {
        super.runScene(AboutScene(this, panel, super.holyBibleMessage))
    }

    private fun showMainMenu(panel: Int) {
        if (bannerAdManager != null) {
            bannerAdManager!!.showBottom()
        }
        if (menuScene == null) {
            menuScene = MainMenuScene(this)
        }
        // The panel is applied to the menu before it becomes the running scene.
        menuScene!!.showMenu(panel)
        // Running the menu and clearing gameScene here matches setupScene, so every return path
        // leaves the same state.
        super.runScene(menuScene!!)
        gameScene = null
        SoundManager.getInstance().playPauseBgm(true)
    }

    override fun onAboutSceneClose(panel: Int) {
        showMainMenu(panel)
    }

    override fun onMainSceneShare() {
        val summary = getString(R.string.msg_shared_summary)
        val link = getString(R.string.def_app_link_text)
        super.shareText(summary, link)
    }

    override fun onBluetoothJoinGameDialogMessageReceived(dialog: JoinGameDialog, dataBytes: ByteArray) {}

    override fun onBluetoothJoinGameDialogMessageSent(dialog: JoinGameDialog, params: HashMap<String, Any>) {}

    override fun onBluetoothJoinGameDialogDeviceConnected(dialog: JoinGameDialog, params: HashMap<String, Any>) {
        // The dialog is dismissed first; storing the BluetoothGameScene in gameScene lets the menu
        // key, score and achievement paths treat it like any game.
        dialog.dismiss(true)
        if (bannerAdManager != null) {
            bannerAdManager!!.showTop()
        }
        gameScene = BluetoothGameScene(this)
        super.runScene(gameScene!!)
        SoundManager.getInstance().playPauseBgm(false)
    }

    override fun onBluetoothCreateGameDialogMessageReceived(dialog: CreateGameDialog, dataBytes: ByteArray) {}

    override fun onBluetoothCreateGameDialogMessageSent(dialog: CreateGameDialog, params: HashMap<String, Any>) {}

    override fun onBluetoothCreateGameDialogDeviceConnected(dialog: CreateGameDialog, params: HashMap<String, Any>) {
        // Same sequence as the join callback, so both sides of a connection enter the game the
        // same way.
        dialog.dismiss(true)
        if (bannerAdManager != null) {
            bannerAdManager!!.showTop()
        }
        gameScene = BluetoothGameScene(this)
        super.runScene(gameScene!!)
        SoundManager.getInstance().playPauseBgm(false)
    }

    override fun onGameScenePaused() {
        // Interstitials are loaded on pause or game over and shown when the game is left.
        loadInterstitialAd()
    }

    override fun onGameSceneExitGame(panel: Int) {
        showMainMenu(panel)
        // The menu is restored before the interstitial is shown.
        showInterstitialAd()
    }

    override fun onGameSceneSubmitScore() {
        val scene = gameScene ?: return
        val score = scene.score
        // Zero or negative scores are never sent to the leaderboard.
        if (score > 0) {
            submitScore(score, getString(R.string.leaderboard_best_score))
        }
    }

    override fun onGameSceneGameOver() {
        // Guarded by sign-in because submitAchievements would otherwise prompt for sign-in at game
        // over.
        if (super.isSignedIn) {
            submitAchievements()
        }
        loadInterstitialAd()
    }

    override fun onGameSceneSaveExitGame(status: Boolean) {
        // Save-and-exit always returns to the main menu panel (1). The toast text depends on
        // whether saving succeeded.
        showMainMenu(1)
        runOnUiThread { Toast.makeText(this, if (status) R.string.toast_game_saved else R.string.toast_game_saving_failed, Toast.LENGTH_SHORT).show() }
        // As with a plain exit, the interstitial follows the menu switch.
        showInterstitialAd()
    }
}
