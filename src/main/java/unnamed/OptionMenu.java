/*
 * Runs a darts mode in which each player starts at 1 and must hit their own current number. A hit
 * adds the dart's multiplier, passing 20 jumps to 50, and a hit on 50 sets 60, which wins. Three
 * darts make a turn. onDartLanded scores a dart and sets turnPhase; updateLanded then waits for
 * elapsed to pass 65536 before moving on to the next dart, the next player or stage 5.
 * chooseTarget gives the aim logic the current number.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class OptionMenu extends AimController {
	/**
	 * 0 while the turn goes on, 1 once the current player's score has passed 50.
	 */
	private int turnPhase;

	public final void startGame(int players, int firstPlayer) {
		this.dartsPerTurn = 3;
		super.startGame(players, firstPlayer);
		for (int i = 0; i < this.playerCount; i++) {
			playerScores[i] = 1;
			this.steadiness[i] = 0;
		}
	}

	public final void onDartLanded() {
		evaluateDart(this.endPoint);
		this.dartScores[this.dartsThrown] = this.hitNumber;
		if (this.dartScores[this.dartsThrown] == playerScores[this.currentPlayer]) {
			// E.g. at 19 a treble gives 22, which is raised to 50; a hit while already on 50 takes
			// the else branch and sets 60.
			if (playerScores[this.currentPlayer] < 50) {
				playerScores[this.currentPlayer] += this.hitMultiplier;
				if (playerScores[this.currentPlayer] > 20) {
					playerScores[this.currentPlayer] = 50;
				}
			} else {
				playerScores[this.currentPlayer] = 60;
			}
		}
		if (playerScores[this.currentPlayer] > 50) {
			this.turnPhase = 1;
		} else {
			// Only a dart that doesn't win counts toward the turn, so a winning dart leaves
			// dartsThrown unchanged.
			this.dartsThrown++;
			this.turnPhase = 0;
		}
		this.limit = 65536;
	}

	public final void updateLanded() {
		if (this.turnPhase == 0) {
			if (this.elapsed > 65536) {
				if (this.dartsThrown == this.dartsPerTurn) {
					this.currentPlayer++;
					// Wraps the incremented index back into 0..playerCount-1.
					while (this.currentPlayer < 0) {
						this.currentPlayer += this.playerCount;
					}
					while (this.currentPlayer > this.playerCount - 1) {
						this.currentPlayer -= this.playerCount;
					}
					if (isHotSeat()) {
						DartsMatch
								.showMessage(
										Text.getString(95) + " " + (this.currentPlayer + 1) + " " + Text.getString(96),
										true, 131072, 1);
					}
				}
				setStage(0);
				return;
			}
			return;
		}
		if (this.turnPhase == 1 && this.elapsed > 65536) {
			setStage(5);
		}
	}

	public final void chooseTarget() {
		this.targetNumber = playerScores[this.currentPlayer];
		// Integer division by 1000 turns a draw of 1000..3999 into multiplier 1, 2 or 3.
		this.targetMultiplier = randomRange(1000, 3999) / 1000;
	}

	public final int getWinner() {
		for (int i = 0; i < this.playerCount; i++) {
			if (playerScores[i] > 50) {
				return i;
			}
		}
		return -1;
	}

	public final void setWinner(int winner) {
		for (int i = 0; i < this.playerCount; i++) {
			if (i != winner) {
				playerScores[i] = 0;
			} else {
				playerScores[i] = 60;
			}
		}
	}

	public final void drawAimRing(Graphics gfx, int x, int y) {
		// Skips the guide when the score is 60 after a win.
		if (playerScores[this.currentPlayer] <= 20
				|| playerScores[this.currentPlayer] == 50) {
			int color = isComputerAiming() ? 16711680 : 65280;
			if (Settings.showAimGuide) {
				drawTargetOutline(gfx, x, y, color,
						playerScores[this.currentPlayer], 1);
			}
		}
		super.drawAimRing(gfx, x, y);
	}

	public final void drawBottomPanel(Graphics gfx) {
		int x = (GameScreen.screenWidth - SceneManager.boldFont.measureWidth(Text.getString(106))) >> 1;
		int y = DartsMatch.bottomRect.y
				+ ((DartsMatch.bottomRect.height - SceneManager.boldFont
						.getHeight()) >> 1);
		SceneManager.boldFont.drawText(
				gfx,
				Text.getString(106),
				x, y, AimController.viewport);
	}

	public final void save(DataOutputStream out) throws IOException {
		super.save(out);
	}

	public final void load(DataInputStream in) throws IOException {
		super.load(in);
	}
}
