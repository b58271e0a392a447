/*
 * Builds the game's front menu scene with four panels: a title menu, a single-play main menu, a
 * bluetooth menu and an options layer. hideMenus turns them all off, and each show method then
 * enables one of them and can slide it in over 0.3 s. Along the top edge sit the about and app
 * list buttons, plus a share button that is created only when it would not overlap the title. Menu
 * items call back the public onX(Object) methods by name. Most of those methods forward to an
 * optional MainMenuListener and play a click sound. The constructor's order matters because later
 * steps read the sizes and positions set by earlier ones.
 */
package app.mainscene;

import app.button.AnimatedButton;
import app.game.core.SaveManager;
import app.game.core.SoundManager;
import buttons.ButtonItem;
import app.scene.Scene;
import app.screen.ScreenScale;
import app.widget.Label;
import menus.Menu;
import options.OptionsLayer;
import app.engine.menu.MenuItem;
import app.engine.OverlayView;
import app.engine.Sprite;
import app.engine.geom.Point;
import app.engine.geom.Color;
import action.interval.MoveTo;
import com.quavatia.babara.block.R;

public class MainMenuScene extends Scene {

	// //////////////////////////////////////////////////////////////////////////////////////
	// Inner classes, interfaces

	public static interface MainMenuListener {
		/**
		 * Called every time the main menu is shown, to choose between the sign-in item and the
		 * signed-in back item.
		 */
		public boolean onMainSceneIsSignedIn();

		public void onMainSceneOptions();

		public void onMainSceneSignIn();

		public void onMainSceneNewGame();

		public void onMainSceneContinueGame();

		public void onMainSceneLeaderboard();

		public void onMainSceneHelp();

		/**
		 * The panel code is 0 for title, 1 for main, 2 for bluetooth and 3 for options. These are
		 * the same codes showMenu accepts.
		 */
		public void onMainSceneAbout(int panel);

		public void onMainSceneAppList();

		public void onMainSceneBluetoothCreateGame();

		public void onMainSceneBluetoothJoinGame();

		public void onMainSceneBluetoothMenuClose();

		public void onMainSceneShare();
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// Constants properties
	private final float menuSpacing = 14f;
	private final float defaultScale = 1;

	// //////////////////////////////////////////////////////////////////////////////////////
	// Instance properties
	private Menu titleMenu = null;
	private Menu mainMenu = null;
	private Menu bluetoothMenu = null;
	private OptionsLayer optionsLayer = null;
	private ButtonItem continueItem = null;
	private ButtonItem signInItem = null;
	private ButtonItem backItem = null;
	private ButtonItem backItemSignedIn = null;
	private AnimatedButton aboutButton = null;
	private AnimatedButton shareButton = null;
	private AnimatedButton appListButton = null;
	private Sprite titleSprite = null;
	/**
	 * May be null; every forwarding call checks it first.
	 */
	private final MainMenuListener listener;
	private final SoundManager soundManager;

	// //////////////////////////////////////////////////////////////////////////////////////
	// Constructor methods

	public MainMenuScene(MainMenuListener l) {
		super(1);
		this.listener = l;
		this.soundManager = SoundManager.getInstance();

		// createMainMenu must run before createTitleSprite, which reads the main menu's height.
		// The title sprite must exist before createSideButtons, which tests the share button
		// against the title's top edge. The title's bottom edge, y, sizes the options layer.
		this.createTitleMenu();
		this.createMainMenu();
		this.createBluetoothMenu();
		float y = this.createTitleSprite();
		this.createSideButtons();
		this.createOverlay(y);
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// Private methods

	private void showBluetoothMenu(boolean isAction) {
		// Hiding first keeps exactly one panel visible and touchable.
		this.hideMenus();

		this.bluetoothMenu.setVisible(true);
		this.bluetoothMenu.setIsTouchEnabled(true);

		if (isAction) {
			// The x is doubled so that a menu centered at half the screen width starts at the
			// right edge before sliding back to center.
			this.bluetoothMenu.setPosition(this.bluetoothMenu
					.getPositionRef().x * 2, this.bluetoothMenu
					.getPositionRef().y);
			this.bluetoothMenu.runAction(MoveTo.action(0.3f,
					this.centerPoint()));
		}
	}

	private void showMainMenu(boolean isAction) {
		this.hideMenus();
		// A null listener counts as signed out.
		if (this.listener != null && this.listener.onMainSceneIsSignedIn()) {
			this.signedIn();
		} else {
			this.showSignedOutButtons();
		}
		;
		// Continue is enabled only while SaveManager reports saved data.
		this.continueItem.setIsEnabled(SaveManager.hasData());

		this.mainMenu.setVisible(true);
		this.mainMenu.setIsTouchEnabled(true);

		if (isAction) {
			this.mainMenu.setPosition(
					this.mainMenu.getPositionRef().x * 2,
					this.mainMenu.getPositionRef().y);
			this.mainMenu.runAction(MoveTo.action(0.3f,
					this.centerPoint()));
		}
	}

	private void showTitleMenu(boolean isAction) {
		this.hideMenus();

		this.titleMenu.setVisible(true);
		this.titleMenu.setIsTouchEnabled(true);

		if (isAction) {
			// Negating x starts the title menu to the left of the screen, so it slides in from the
			// left, opposite to the other menus.
			this.titleMenu.setPosition(
					-this.titleMenu.getPositionRef().x,
					this.titleMenu.getPositionRef().y);
			this.titleMenu.runAction(MoveTo.action(0.3f,
					this.centerPoint()));
		}
	}

	private void showOptionsMenu(boolean isAction) {
		this.hideMenus();

		this.optionsLayer.setVisible(true);
		this.optionsLayer.setIsTouchEnabled(true);

		if (isAction) {
			// The options layer is positioned from its origin rather than centered, so it starts
			// one content width to the right and slides back to (0, 0).
			this.optionsLayer
					.setPosition(this.optionsLayer.getContentSizeRef().width, 0);
			this.optionsLayer.runAction(MoveTo.action(0.3f,
					Point.make(0, 0)));
		}
	}

	private void showSignedOutButtons() {
		if (this.signInItem != null)
			this.signInItem.setVisible(true);
		if (this.backItem != null)
			this.backItem.setVisible(true);
		if (this.backItemSignedIn != null)
			this.backItemSignedIn.setVisible(false);
	}

	private float addLabel(OverlayView target, int id) {
		// This is the gap between the bottom of the target and the top of its caption.
		float offsetY = ScreenScale.dipToPixel(12) / 5f;

		Label label = new Label();
		label.setTextColor(Color.normalColor);
		label.setTextShadowColor(new Color(0, 0, 0));
		label.setTextSize(12);
		label.addText(id);
		label.init();
		// Anchored top-center at a negative y, so the caption hangs below the target. The returned
		// value, caption height plus gap, tells the caller how far the caption reaches below the
		// button.
		label.setAnchorPoint(0.5f, 1f);
		label.setPosition(target.getContentScaledWidth() / 2f, -offsetY);

		target.addChild(label);

		return label.getContentSizeRef().height + offsetY;
	}

	private Point centerPoint() {
		return Point.make(ScreenScale.getDeviceHalfWidth(),
				ScreenScale.getDeviceHalfHeight());
	}

	private void hideMenus() {
		// Touch is disabled along with visibility so that hidden menus do not react to taps.
		this.titleMenu.setVisible(false);
		this.titleMenu.setIsTouchEnabled(false);
		this.mainMenu.setVisible(false);
		this.mainMenu.setIsTouchEnabled(false);
		this.bluetoothMenu.setVisible(false);
		this.bluetoothMenu.setIsTouchEnabled(false);
		this.optionsLayer.setVisible(false);
		this.optionsLayer.setIsTouchEnabled(false);
	}

	private void createBluetoothMenu() {
		this.bluetoothMenu = Menu
				.menu(new MenuItem[] {
						ButtonItem.item("button_create_game", this,
								"onBluetoothCreateGame"),
						ButtonItem.item("button_join_game", this,
								"onBluetoothJoinGame"),
						ButtonItem.item("button_back", this,
								"onBackBluetoothGameMode"),
						ButtonItem.item(), ButtonItem.item() });
		this.bluetoothMenu.alignItemsVertically(ScreenScale.dipToPixel(1));
		this.bluetoothMenu.setVisible(false);
		this.bluetoothMenu.setIsTouchEnabled(false);
		super.addChild(this.bluetoothMenu);

	}

	private void createSideButtons() {
		this.aboutButton = new AnimatedButton("images/button_about.png",
				"images/button_about_on.png", this, "onAbout");
		// offsetY becomes the full height of button plus caption. With the top-left anchor at
		// deviceHeight + offsetY, the caption's lower edge sits exactly at the top of the screen,
		// so the buttons start hidden above it.
		float offsetY = this.addLabel(this.aboutButton,
				R.string.caption_about);
		offsetY += this.aboutButton.getContentSizeRef().height;
		// The margin is a third of the button size. A 90-pixel button gets a 30-pixel margin, or
		// 15 on screens with density at or below 1.5.
		float x = this.aboutButton.getContentSizeRef().width / 3f;
		float y = this.aboutButton.getContentSizeRef().height / 3f;
		if (ScreenScale.getDeviceDensity() <= 1.5f) {
			x /= 2f;
			y /= 2f;
		}
		aboutButton.setAnchorPoint(0, 1);
		this.aboutButton.setInitPosition(x, ScreenScale.getDeviceHeight()
				+ offsetY);
		this.aboutButton.setDestPosition(x, ScreenScale.getDeviceHeight() - y);

		this.appListButton = new AnimatedButton("images/button_app_list.png",
				"images/button_app_list_on.png", this, "onAppList");
		appListButton.setAnchorPoint(1, 1);
		// Anchored top-right at gameWidth - x, so it mirrors the about button's margin on the
		// opposite side.
		this.appListButton.setInitPosition(
				ScreenScale.getGameWidth() - x,
				ScreenScale.getDeviceHeight() + offsetY);
		this.appListButton.setDestPosition(
				ScreenScale.getGameWidth() - x, ScreenScale.getDeviceHeight()
						- y);
		this.addLabel(this.appListButton, R.string.caption_app_list);

		this.addChild(this.aboutButton);
		this.addChild(this.appListButton);

		// Hide Share button when overlapped with menu items
		float titleTop = this.titleSprite.getPositionRef().y
				+ this.titleSprite.getContentScaledHeight() / 2f;
		// The share button is made only if two button heights below the screen top still lie at or
		// above the title's top. For example, 800 - 2 * 80 = 640 must be at least titleTop.
		// Otherwise shareButton stays null, which is why onExit, touch handling and
		// onSceneShowActionCompleted all check for null.
		if (ScreenScale.getDeviceHeight() - this.aboutButton.getContentSizeRef().height * 2f >= titleTop) {
			this.shareButton = new AnimatedButton("images/button_share.png",
					"images/button_share_on.png", this, "onShare");
			this.shareButton.setAnchorPoint(0.5f, 1);
			this.shareButton.setInitPosition(
					ScreenScale.getGameHalfWidth(),
					ScreenScale.getDeviceHeight() + offsetY);
			this.shareButton.setDestPosition(
					ScreenScale.getGameHalfWidth(),
					ScreenScale.getDeviceHeight() - y);
			this.addLabel(this.shareButton, R.string.caption_share);

			this.addChild(this.shareButton);
		}
	}

	private void createMainMenu() {

		this.signInItem = ButtonItem.item("button_sign_in", this,
				"onSignIn");
		ButtonItem newGameItem = ButtonItem.item("button_new_game",
				this, "onNewGame");
		this.continueItem = ButtonItem.item("button_continue", true,
				true, this, "onContinueGame");
		ButtonItem leaderboardItem = ButtonItem.item("button_leaderboard",
				this, "onLeaderboard");
		this.backItem = ButtonItem.item("button_back", this, "onBack");
		this.backItemSignedIn = ButtonItem.item("button_back", this,
				"onBack");

		mainMenu = new Menu();
		// There are six slots: five items are added now and backItemSignedIn is added after
		// alignment.
		mainMenu.setMenuCount(6);
		mainMenu.addMenuItems(newGameItem, continueItem, leaderboardItem,
				this.signInItem, this.backItem);
		mainMenu.alignItemsVertically(ScreenScale.dipToPixel(1));
		mainMenu.setVisible(false);
		mainMenu.setIsTouchEnabled(false);
		super.addChild(mainMenu);

		// backItemSignedIn is added after alignItemsVertically and copies the sign-in item's
		// aligned position, so it takes the sign-in row instead of a row of its own. signedIn and
		// showSignedOutButtons then switch which items in that area are visible.
		this.backItemSignedIn.setPosition(this.signInItem.getPositionRef().x,
				this.signInItem.getPositionRef().y);
		this.backItemSignedIn.setVisible(false);
		mainMenu.addMenuItem(this.backItemSignedIn);
	}

	private void createTitleMenu() {

		this.titleMenu = Menu.menu(new MenuItem[] {
				ButtonItem.item("button_single_play", this,
						"onSinglePlayMode"),
				ButtonItem.item("button_bluetooth_play", this,
						"onBluetoothGameMode"),
				ButtonItem.item("button_setting", this,
						"onOptions"),
						ButtonItem.item("button_help", this,
								"onHelp"),
						ButtonItem.item() });

		// The title menu is the only panel visible and touchable when the scene starts.
		this.titleMenu.setVisible(true);
		this.titleMenu.setIsTouchEnabled(true);
		this.titleMenu.alignItemsVertically(ScreenScale.dipToPixel(1));
		super.addChild(this.titleMenu);
	}

	private void createOverlay(float y) {
		this.optionsLayer = new OptionsLayer(y, ScreenScale.dipToPixel(1) * 3);
		this.optionsLayer.setVisible(false);
		this.optionsLayer.setIsTouchEnabled(false);

		super.addChild(this.optionsLayer);
	}

	private float createTitleSprite() {
		// The title is centered above the screen's middle by half the main menu height, plus half
		// its own scaled height, plus menuSpacing. This keeps its bottom edge clear of the
		// centered menu.
		float offset = this.mainMenu.getMenuHeight()
				+ ScreenScale.dipToPixel(1);
		this.titleSprite = Sprite.sprite("images/title_main.png");
		// Small screens draw the title at 80% of the normal scaled size.
		if (ScreenScale.isSmallScreen())
			this.titleSprite
					.setScale(defaultScale * .8f * ScreenScale.getScaleRatio());
		else
			this.titleSprite.setScale(defaultScale * ScreenScale.getScaleRatio());
		this.titleSprite.setAnchorPoint(0.5f, 0.5f);
		this.titleSprite.setPosition(
				ScreenScale.getDeviceHalfWidth(), ScreenScale
						.getDeviceHalfHeight()
						+ offset / 2f
						+ (this.titleSprite.getContentScaledHeight()) / 2f
						+ ScreenScale.dipToPixel(menuSpacing));
		super.addChild(this.titleSprite);
		// Returns the title's bottom edge, which the constructor passes to the options layer.
		return this.titleSprite.getPositionRef().y
				- this.titleSprite.getContentScaledHeight() / 2f;
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// Public methods

	public void onAbout(Object sender) {
		if (this.listener != null)
			if (this.mainMenu.getVisible())
				this.listener.onMainSceneAbout(1);
			else if (this.bluetoothMenu.getVisible())
				this.listener.onMainSceneAbout(2);
			else if (this.optionsLayer.getVisible())
				this.listener.onMainSceneAbout(3);
			else
				this.listener.onMainSceneAbout(0);

		SoundManager.getInstance().playButtonClickSound();
	}

	public void onAppList(Object sender) {
		if (this.listener != null)
			this.listener.onMainSceneAppList();

		this.soundManager.playButtonClickSound();
	}

	public void onBack(Object sender) {
		this.showTitleMenu(true);
		// sender is null when this comes from onBackPressed, so a hardware back press plays no
		// click sound.
		if (sender != null)
			this.soundManager.playButtonClickSound();
	}

	public void onBackBluetoothGameMode(Object sender) {
		this.showTitleMenu(true);
		if (sender != null)
			this.soundManager.playButtonClickSound();

		if (this.listener != null)
			this.listener.onMainSceneBluetoothMenuClose();
	}

	@Override
	public boolean onBackPressed() {
		// Returns true when back was handled by returning to the title menu. From the title menu
		// it returns false and leaves the press to the caller.
		if (this.bluetoothMenu.getVisible()) {
			this.onBackBluetoothGameMode(null);
			return true;
		}

		if (this.mainMenu.getVisible() || this.optionsLayer.getVisible()) {
			this.onBack(null);
			return true;
		}

		return false;
	}

	public void onBluetoothCreateGame(Object sender) {
		if (this.listener != null)
			this.listener.onMainSceneBluetoothCreateGame();

		this.soundManager.playButtonClickSound();
	}

	public void onBluetoothGameMode(Object sender) {
		this.showBluetoothMenu(true);

		this.soundManager.playButtonClickSound();
	}

	public void onBluetoothJoinGame(Object sender) {
		if (this.listener != null)
			this.listener.onMainSceneBluetoothJoinGame();

		this.soundManager.playButtonClickSound();
	}

	public void onContinueGame(Object sender) {
		if (this.listener != null)
			this.listener.onMainSceneContinueGame();

		this.soundManager.playButtonClickSound();
	}

	@Override
	public void onEnter() {
		super.onEnter();
	}

	@Override
	public void onExit() {
		super.onExit();
		// Each side button is re-initialised on exit, and show runs again once the next scene-show
		// action completes.
		this.aboutButton.init();
		this.appListButton.init();
		if (this.shareButton != null)
			this.shareButton.init();
	}

	public void onHelp(Object sender) {
		if (this.listener != null)
			this.listener.onMainSceneHelp();

		this.soundManager.playButtonClickSound();
	}

	public void onLeaderboard(Object sender) {
		if (this.listener != null)
			this.listener.onMainSceneLeaderboard();

		this.soundManager.playButtonClickSound();
	}

	public void onNewGame(Object sender) {
		if (this.listener != null)
			this.listener.onMainSceneNewGame();

		this.soundManager.playButtonClickSound();
	}

	public void onOptions(Object sender) {
		// The listener is notified before the options layer slides in.
		if (this.listener != null)
			this.listener.onMainSceneOptions();

		this.showOptionsMenu(true);

		this.soundManager.playButtonClickSound();
	}

	@Override
	public boolean onProcessingTouchEvent(int eventType, Point p) {

		// Touches are offered to the side buttons in turn, and the first one to consume the touch
		// ends the search. Menu items are not handled here.
		if (this.aboutButton.onProcessingTouchEvent(eventType, p))
			return true;

		if (this.appListButton.onProcessingTouchEvent(eventType, p))
			return true;

		if (this.shareButton != null
				&& this.shareButton.onProcessingTouchEvent(eventType, p))
			return true;

		return false;
	}

	@Override
	public void onSceneShowActionCompleted() {
		super.onSceneShowActionCompleted();
		this.aboutButton.show();
		this.appListButton.show();
		if (this.shareButton != null)
			this.shareButton.show();
	}

	public void onShare(Object sender) {
		if (this.listener != null)
			this.listener.onMainSceneShare();

		this.soundManager.playButtonClickSound();
	}

	public void onSignIn(Object sender) {
		if (this.listener != null)
			this.listener.onMainSceneSignIn();

		this.soundManager.playButtonClickSound();
	}

	public void onSinglePlayMode(Object sender) {
		this.showMainMenu(true);

		this.soundManager.playButtonClickSound();
	}

	public void showMenu(int panel) {
		// These codes match onAbout's panel codes, and the panel appears without sliding. Any
		// other code falls back to the title menu.
		switch (panel) {
		case 1:
			this.showMainMenu(false);
			break;
		case 2:
			this.showBluetoothMenu(false);
			break;
		case 3:
			this.showOptionsMenu(false);
			break;
		default:
			this.showTitleMenu(false);
			break;
		}
	}

	public void signedIn() {
		// Both the sign-in item and the ordinary back item are hidden, and the back item placed in
		// the sign-in slot is shown instead.
		if (this.signInItem != null)
			this.signInItem.setVisible(false);
		if (this.backItem != null)
			this.backItem.setVisible(false);
		if (this.backItemSignedIn != null)
			this.backItemSignedIn.setVisible(true);
	}

}
