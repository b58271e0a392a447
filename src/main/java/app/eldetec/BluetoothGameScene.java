/*
 * Runs a two-player match over a Bluetooth link on top of the single-player game scene. Local pops
 * go out as attacks, and incoming attacks add blocks of the sent type to the board at once when
 * super.hasCurrentBlock() is true; otherwise they wait in a queue that onPushNewBlock drains. Game
 * over, pause, resume, replay and exit are both sent to and received from the peer. Both the
 * losing and winning paths share one win/lose dialog and update the win/lose counter.
 */
package app.eldetec;

import app.game.core.BluetoothCommunicator;
import app.screen.ScreenScale;
import app.engine.GameDirector;
import game.dialog.PauseDialog;
import game.dialog.WinLoseDialog;
import java.util.ArrayList;
import java.util.Iterator;

public class BluetoothGameScene extends GameScene implements
		BluetoothCommunicator.BluetoothCommunicatorListener, WinLoseDialog.WinLoseListener {

	/** Attack received while no block was falling; applied on the next push */
	private static class PendingAttack {
		int lane;
		int blockType;

		PendingAttack(int column, int blockType) {
			this.lane = column;
			this.blockType = blockType;
		}
	}

	private WinLoseDialog winLoseDialog = null;
	/**
	 * Queue of attacks waiting for the next push, kept in arrival order; emptied after draining,
	 * on a local loss and on restart.
	 */
	private final ArrayList<PendingAttack> pendingAttacks = new ArrayList<>(10);
	private final BluetoothCommunicator bluetoothCommunicator = new BluetoothCommunicator(
			GameDirector.sharedDirector().getActivity());
	/** Win/lose counter */
	private final MarkCounterPanel scoreBoard;

	public BluetoothGameScene(GameSceneListener listener) {
		super(listener);
		this.bluetoothCommunicator
				.setOnBluetoothCommunicatorEventListener(this);

		// Win/lose counter
		scoreBoard = new MarkCounterPanel(ScreenScale.dipToPixel(16));
		super.addChild(scoreBoard);
	}

	@Override
	protected void initPauseLayer() {
		this.pauseDialog = new PauseDialog(this, false);
	}

	@Override
	protected void onPopped(int column) {
		// Each local pop is sent to the opponent as an attack in the same column.
		this.bluetoothCommunicator.sendAttack(column);
	}

	@Override
	protected void endGame() {
		this.gameOver = true;

		// Show Over Layer
		if (this.winLoseDialog == null) {
			this.winLoseDialog = new WinLoseDialog(this);
		}
		this.winLoseDialog.show(false);
		if (this.winLoseDialog.getParent() == null) {
			super.addChild(this.winLoseDialog, 7);
		}

		// The peer is told after the local loss is shown and marked in gameOver.
		this.bluetoothCommunicator.sendGameOver();

		// Increment Lose Count on Scoreboard
		scoreBoard.incrementLoseCount();
		scoreBoard.update();

		if (this.soundManager != null) {
			this.soundManager.playGameOverSound();
		}

		this.pendingAttacks.clear();
	}

	@Override
	protected void restart() {
		this.pendingAttacks.clear();
		super.restart();
	}

	@Override
	public void onBluetoothCommunicatorAttack(int column, int blockType) {
		// A column that is full or out of range makes addBlock return false, so that attack block
		// is never added to the scene and no sound plays.
		if (super.hasCurrentBlock()) {
			final GameBlock block = this.blockGenerator.createBlock(blockType);
			if (this.board.addBlock(column, block)) {
				super.addChild(block, 1);
				if (this.soundManager != null) {
					this.soundManager.playBlockUpSound();
				}
			}
		} else {
			this.pendingAttacks.add(new PendingAttack(column, blockType));
		}
	}

	@Override
	public void onBluetoothCommunicatorExit() {
		// Touch is turned off on both dialogs before exiting, so neither can fire another callback
		// while the scene closes.
		if (this.winLoseDialog != null) {
			this.winLoseDialog.setIsTouchEnabled(false);
		}
		if (this.pauseDialog != null) {
			this.pauseDialog.setIsTouchEnabled(false);
		}
		onLayerGamePauseExitGame();
	}

	@Override
	public void onBluetoothCommunicatorGameOver() {
		// The falling block is stopped so it cannot land after the win is shown.
		if (this.currentBlock != null) {
			this.currentBlock.stopMove();
		}
		this.gameOver = true;

		// Show Win Layer
		if (this.winLoseDialog == null) {
			this.winLoseDialog = new WinLoseDialog(this);
		}
		this.winLoseDialog.show(true);
		if (this.winLoseDialog.getParent() == null) {
			super.addChild(this.winLoseDialog, 7);
		}

		// Increment Win Count on Scoreboard
		scoreBoard.incrementWinCount();
		scoreBoard.update();

		if (this.soundManager != null) {
			this.soundManager.playGameOverSound();
		}
	}

	@Override
	public void onBluetoothCommunicatorPause() {
		super.onPause();
	}

	@Override
	public void onBluetoothCommunicatorReplay() {
		// This class's restart is used, without sendPlayAgain, so the peer's replay request is not
		// echoed back.
		restart();
		if (this.winLoseDialog != null) {
			this.winLoseDialog.hide();
		}
	}

	@Override
	public void onBluetoothCommunicatorResume() {
		hidePauseLayer();
		super.onResume();
	}

	@Override
	public void onLayerBluetoothGameOverDialogEventExitGame() {
		onLayerGamePauseExitGame();
	}

	@Override
	public void onLayerBluetoothGameOverDialogEventPlayAgain() {
		// The request goes to the peer before the local restart, so both sides reset for the new
		// round.
		this.bluetoothCommunicator.sendPlayAgain();
		restart();
		if (this.winLoseDialog != null) {
			this.winLoseDialog.hide();
		}
	}

	@Override
	public void onLayerGamePauseExitGame() {
		this.bluetoothCommunicator.stop();
		if (this.listener != null) {
			this.listener.onGameSceneExitGame(2);
		}
	}

	@Override
	public void onLayerGamePauseResumeGame() {
		this.bluetoothCommunicator.sendResume();
		super.onLayerGamePauseResumeGame();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The peer is only told when super.onPause actually left the game paused.
		if (this.paused) {
			this.bluetoothCommunicator.sendPause();
		}
	}

	@Override
	public void onPushNewBlock() {
		// Apply queued attacks before pushing the new block
		if (this.gameOver == false) {
			// The drain only runs while the game is still going, so attacks left after a win stay
			// queued until the next restart.
			if (!this.pendingAttacks.isEmpty()) {
				// Process attacks from bluetooth opponent
				Iterator<PendingAttack> iter = this.pendingAttacks.iterator();
				while (iter.hasNext()) {
					final PendingAttack attack = iter.next();
					final GameBlock block = this.blockGenerator
							.createBlock(attack.blockType);
					// Queued attacks go into their columns in arrival order; any whose column is
					// full are skipped, and one block-up sound plays for the whole batch.
					if (this.board.addBlock(attack.lane, block)) {
						super.addChild(block, 1);
					}
				}
				this.pendingAttacks.clear();
				if (this.soundManager != null) {
					this.soundManager.playBlockUpSound();
				}
			}
		}
		// The new block is pushed only after the queued attack blocks are on the board.
		super.onPushNewBlock();
	}

	@Override
	public void onResume() {
		// Resume is ignored while the pause dialog holds the game or before it has started, so no
		// resume is sent then.
		if (!this.paused && this.started) {
			super.onResume();
			this.bluetoothCommunicator.sendResume();
		}
	}

	@Override
	protected int getDifficulty() {
		// Bluetooth games have no difficulty choice.
		return 0;
	}
}
