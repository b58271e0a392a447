package app.eldetec;

import android.view.MotionEvent;
import app.board.BoardLayout;
import app.engine.OverlayView;
import app.engine.Sprite;
import app.engine.geom.Point;
import app.engine.geom.Rect;
import app.engine.geom.Size;
import app.engine.menu.MenuItemSprite;
import app.engine.menu.MenuItem;
import app.screen.ScreenScale;

/**
 * A class representing the control panel containing the three game control
 * buttons.
 *
 */
public class ControlPanel extends OverlayView {
	
	/**
	 * Callback interface for control button events.
	 */
	public interface ControlListener {
		void onControlButton1Click();
		void onControlButton2Click();
		void onControlButton3Click();
	}
	
	/**
	 * Shared by all panels and computed once, from the first button image.
	 */
	private static Size buttonSize = null;
	
	/**
	 * Returns the standard size of a control button.
	 */
	public static Size getButtonSize() {
		if (ControlPanel.buttonSize == null) {
			final OverlayView button = Sprite.sprite("images/button_control_1.png");
			
			float width = button.getContentSizeRef().getWidth();
			float height = button.getContentSizeRef().height;
			// The cached size includes 12 dp beyond the image height, and every caller gets this
			// padded size.
			height += ScreenScale.dipToPixel(12);
			
			ControlPanel.buttonSize = Size.make(width, height);
		}
		return ControlPanel.buttonSize;
	}
	
	/** Reference to the control listener */
	private final ControlListener listener;
	
	/** Padding between buttons (the layout uses a density-scaled value instead) */
	private final float BUTTON_PADDING = 4;

	/** State constants */
	private final int STATE_OFF = 0;
	/** State constants */
	private final int STATE_ON = 1;
	
	/** Number of control buttons */
	private final int BUTTON_COUNT = 3;
	
	/** Callback method names for each button */
	private final String[] CALLBACK_NAMES = new String[] { "onControlButton1Click",
			"onControlButton2Click", "onControlButton3Click" };
	/** Normal image paths for button states */
	private final String[] IMAGE_NORMAL = new String[] {
			"images/button_control_1.png", "images/button_control_2.png",
			"images/button_control_3.png" };
	/** Selected image paths for button states */
	private final String[] IMAGE_SELECTED = new String[] {
			"images/button_control_1_on.png",
			"images/button_control_2_on.png",
			"images/button_control_3_on.png" };

	/** Current state of each button (OFF/ON) */
	private int[] buttonStates = null;
	
	/** Array of button instances */
	private MenuItem[] buttons = null;
	/** Bounding boxes for touch detection */
	private Rect[] buttonBounds = null;
	
	/**
	 * Constructs a new ControlPanel instance.
	 *
	 * <p>Initialization steps:
	 * <ol>
	 *   <li>Store the ControlListener for button callback notifications</li>
	 *   <li>Calculate the panel height by subtracting border height from the bottom offset</li>
	 *   <li>Set anchor point to (0, 0)</li>
	 *   <li>Set content size to game width and calculated height</li>
	 *   <li>Position panel at origin (0, 0)</li>
	 *   <li>Call layoutButtons() to create and position all 3 control buttons</li>
	 * </ol></p>
	 *
	 *
	 * @param listener the ControlListener to receive button click events; can be null for no callbacks
	 */
	public ControlPanel(ControlListener listener) {
		super();
		this.listener = listener;
		
		// Board layout helper
		final BoardLayout boardMetrics = BoardLayout.getInstance();
		
		float height = boardMetrics.getBoardBottomOffset();
		final OverlayView horizontalBorder = Sprite.sprite("images/board_border_h.png");
		// The panel fills the space below the board, less the height of the horizontal border
		// image.
		height -= horizontalBorder.getContentSizeRef().height;
		
		super.setAnchorPoint(0, 0);
		super.setContentSize(ScreenScale.getGameWidth(), height);
		super.setPosition(0, 0);
		this.layoutButtons();
	}
	
	/**
	 * Arranges the control buttons within the panel.
	 */
	private void layoutButtons() {
		final Size buttonSize = ControlPanel.getButtonSize();
		final float margin = ScreenScale.dipToPixel(4);
		
		// Example: three buttons 100 wide with a 4 px margin give 3*100 + 2*4 = 308.
		final float width = buttonSize.width * BUTTON_COUNT + margin * (BUTTON_COUNT - 1);
		
		// Center the buttons horizontally and place them near the top of the panel.
		float x = (ScreenScale.getGameWidth() - width) / 2;
		// Buttons are anchored at their top-left, so y is their top edge. By default it sits a
		// third of a button height below the panel top.
		float y = buttonSize.height / 3;
		
		// When the panel is too short for that, the top edge goes one margin below the panel top
		// instead. Example: with a panel 300 high and buttons 90 high, 300 ≥ 120, so y = 270.
		if (super.getContentSizeRef().height < buttonSize.height + y) {
			y = super.getContentSizeRef().height - margin;
		} else {
			y = super.getContentSizeRef().height - y;
		}
		
		this.buttons = new MenuItem[BUTTON_COUNT];
		// Initially, all buttons are off.
		this.buttonStates = new int[BUTTON_COUNT];
		this.buttonBounds = new Rect[BUTTON_COUNT];
		for (int i = 0; i < BUTTON_COUNT; ++i) {
			this.buttonStates[i] = STATE_OFF;
			
			// The callback names must stay in step with the public onControlButtonNClick methods
			// below.
			this.buttons[i] = MenuItemSprite.item(IMAGE_NORMAL[i],
					IMAGE_SELECTED[i], null, this, CALLBACK_NAMES[i]);
			this.buttons[i].setAnchorPoint(0, 1);
			this.buttons[i].setPosition(x + i * (buttonSize.width + margin), y);
			super.addChild(this.buttons[i]);
			// Bounds are captured once after positioning, so moving a button later leaves touch
			// detection on the old box.
			this.buttonBounds[i] = this.buttons[i].getBoundingBox();
		}
	}
	
	/**
	 * Handles the first control button click event.
	 *
	 * @param sender the object that triggered the event
	 */
	public void onControlButton1Click(Object sender) {
		if (this.listener != null)
			listener.onControlButton1Click();
	}
	
	/**
	 * Handles the second control button click event.
	 *
	 * @param sender the object that triggered the event
	 */
	public void onControlButton2Click(Object sender) {
		if (this.listener != null)
			listener.onControlButton2Click();
	}
	
	/**
	 * Handles the third control button click event.
	 *
	 * @param sender the object that triggered the event
	 */
	public void onControlButton3Click(Object sender) {
		if (this.listener != null)
			listener.onControlButton3Click();
	}
	
	/**
	 * Processes touch events for the control buttons.
	 *
	 * <p>For the touched button:
	 * <ul>
	 *   <li>ACTION_DOWN / ACTION_POINTER_DOWN: Marks button as ON and selects it visually</li>
	 *   <li>ACTION_UP / ACTION_POINTER_UP: Deselects the button and activates its action</li>
	 *   <li>ACTION_CANCEL: Turns off the button without activation</li>
	 *   <li>Other events: No change</li>
	 * </ul>
	 * Buttons that are not touched are turned off.
	 * </p>
	 *
	 * @param event   an integer representing the touch event type
	 * @param location the screen coordinates of the touch
	 * @return true if the event was handled by a button, false otherwise
	 */
	public boolean onProcessingTouchEvent(int event, Point location) {
		for (int i = 0; i < BUTTON_COUNT; ++i) {
			// Only the first button under the touch is handled. The method returns right after it,
			// so buttons after it are not turned off.
			if (Rect.containsPoint(this.buttonBounds[i], location)) {
				switch (event) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					if (this.buttonStates[i] == STATE_OFF) {
						this.buttonStates[i] = STATE_ON;
						this.buttons[i].selected();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					if (this.buttonStates[i] == STATE_ON) {
						this.buttonStates[i] = STATE_OFF;
						this.buttons[i].unselected();
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
					// A button activates only if a down on that same button turned it ON. A touch
					// that slid off was already turned OFF in the else branch.
					if (this.buttonStates[i] == STATE_ON) {
						this.buttonStates[i] = STATE_OFF;
						this.buttons[i].unselected();
						this.buttons[i].activate();
						return true;
					}
					break;
				default:
					// Other actions, such as moves over a button, are consumed without changing
					// state.
					return true;
				}
				return true;
			} else {
				// Turn off the button when the touch is not over it.
				if (this.buttonStates[i] == STATE_ON) {
					this.buttonStates[i] = STATE_OFF;
					this.buttons[i].unselected();
				}
			}
		}
		return false;
	}
}
