/*
 * Manages a column of three item holders beside the board, each showing which item, if any, it
 * holds and reporting taps to a listener by index. A holder's tag doubles as its content: -1 means
 * empty, and an item code of 14 or more means held, with a child sprite showing the item. Touches
 * are hit-tested against bounds captured at construction. A completed tap calls activate on the
 * holder, which leads to one of the three click methods named by string, and those forward the
 * index to the listener.
 */
package app.eldetec;

import java.util.Locale;

import android.view.MotionEvent;

import app.assets.AssetResolver;
import app.board.BoardLayout;
import app.engine.OverlayView;
import app.engine.Sprite;
import app.engine.geom.Point;
import app.engine.geom.Rect;
import app.engine.geom.Size;
import app.engine.menu.MenuItem;
import app.engine.menu.MenuItemSprite;
import app.screen.ScreenScale;

public class ItemHoldPane extends OverlayView {
    
    public static interface ItemHoldListener {
        
        public void onItemHoldPaneButtonClick(int index);
    }
    
    private final int holderCount = 3;
    
    private final int idleState = 0;
    private final int pressedState = 1;
    
    private final ItemHoldListener listener;
    private final Size itemSize;
    private final MenuItem[] holders;
    private final int[] states;
    private final Rect[] bounds;
    
    public ItemHoldPane(float margin, ItemHoldListener listener) {
        this.listener = listener;
        
        BoardLayout boardLayout = BoardLayout.getInstance();
        //setup
        AssetResolver assetResolver = AssetResolver.getInstance();
        Sprite holderSprite = Sprite.sprite(assetResolver.get("button_item_hold.png"));
        itemSize = holderSprite.getContentSize();
        // Total height of the stacked holders: with 60-pixel holders and a margin of 10 this is 3
        // * 60 + 2 * 10 = 200.
        float maxHeight = itemSize.height * holderCount
                + margin * (holderCount - 1);
        super.setAnchorPoint(0, 0);
        super.setContentSize(ScreenScale.getGameWidth(), boardLayout.getBoardBottomOffset() + maxHeight);
        super.setPosition(0, 0);
        
        // Holders sit just right of the board and stack downward from the pane's top edge, one
        // holder height plus margin apart.
        float x = boardLayout.getBoardRightOffset() + margin;
        float y = super.getContentSizeRef().height;
        holders = new MenuItem[holderCount];
        states = new int[holderCount];
        bounds = new Rect[holderCount];
        for (int i = 0; i < holderCount; i++) {
            states[i] = idleState;
            holders[i] = MenuItemSprite.item(assetResolver.get("button_item_hold.png"),
                    assetResolver.get("button_item_hold_on.png"),
                    this, "onHoldItemButton" + (i + 1) + "Click");
            holders[i].setAnchorPoint(0, 1);
            holders[i].setPosition(x, y - (itemSize.height + margin) * i);
            holders[i].setTag(-1);
            // Bounds are taken once here, so moving a holder later would leave its touch area
            // behind.
            bounds[i] = holders[i].getBoundingBox();
            super.addChild(holders[i]);
        }
    }
    
    public int getHoldItem(int index) {
        return holders[index].getTag();
    }
    
    public int getItemHolderCount() {
        return holderCount;
    }
    
    public boolean hasHoldItem(int index) {
        // Empty holders carry tag -1, so any positive tag counts as held.
        return holders[index].getTag() > 0;
    }
    
    public void holdItem(int index, int itemCode) {
        // only item blocks (code 14 and above) can be held
        if (itemCode >= 14) {
            // Code 14 shows hold_item_1 and code 15 shows hold_item_2; the tag set below is what
            // hasHoldItem and releaseItem read.
            String spriteName = String.format(Locale.getDefault(), "images/hold_item_%1$d.png", itemCode - 13);
            Sprite item = Sprite.sprite(spriteName);
            item.setAnchorPoint(0.5f, 0.5f);
            item.setPosition(itemSize.width/2, itemSize.height/2);
            holders[index].addChild(item);
            holders[index].setTag(itemCode);
        }
    }
    
    /**
     * Empties every holder and clears all pressed states, returning the pane to its constructed
     * look.
     */
    public void init() {
        for (int i = 0; i < holderCount; i++) {
            states[i] = idleState;
            holders[i].setTag(-1);
            holders[i].removeAllChildren(true);
        }
    }
    
    public void onHoldItemButton1Click(Object sender) {
        if (listener != null) {
            listener.onItemHoldPaneButtonClick(0);
        }
    }
    
    public void onHoldItemButton2Click(Object sender) {
        if (listener != null) {
            listener.onItemHoldPaneButtonClick(1);
        }
    }
    
    public void onHoldItemButton3Click(Object sender) {
        if (listener != null) {
            listener.onItemHoldPaneButtonClick(2);
        }
    } 
    
    @Override
    public boolean onProcessingTouchEvent(int eventType, Point point) {
        // Holders are checked in order, and the first one under the point handles the event and
        // ends the loop. Any holder checked before it that is still pressed is released, and if no
        // holder contains the point, every pressed holder is released.
        for (int i = 0; i < holderCount; i++) {
            if (Rect.containsPoint(bounds[i], point)) {
                switch (eventType) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (states[i] == idleState) {
                            states[i] = pressedState;
                            holders[i].selected();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        if (states[i] == pressedState) {
                            states[i] = idleState;
                            holders[i].unselected();
                            holders[i].activate();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (states[i] == pressedState) {
                            states[i] = idleState;
                            holders[i].unselected();
                        }
                        break;
                }
                return true;
            } else {
                if (states[i] == pressedState) {
                    states[i] = idleState;
                    holders[i].unselected();
                }
            }
        }
        return false;
    }
    
    /**
     * Returns the held code and empties the holder; an empty holder returns -1.
     */
    public int releaseItem(int index) {
        int itemCode = holders[index].getTag();
        holders[index].setTag(-1);
        holders[index].removeAllChildren(true);
        return itemCode;
    }
    
}
