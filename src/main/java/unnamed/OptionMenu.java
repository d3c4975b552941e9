package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class OptionMenu extends AimController {
	private int phase2;

	public final void startAim(int power, int angle) {
		this.initialSteps = 3;
		super.startAim(power, angle);
		for (int i = 0; i < this.phase; i++) {
			stepsA[i] = 1;
			this.stepWeights[i] = 0;
		}
	}

	public final void onStageEnter() {
		evaluatePoint(this.endPoint);
		this.pointScores[this.pointCount] = this.resultScore;
		if (this.pointScores[this.pointCount] == stepsA[this.mode]) {
			if (stepsA[this.mode] < 50) {
				stepsA[this.mode] += this.resultKind;
				if (stepsA[this.mode] > 20) {
					stepsA[this.mode] = 50;
				}
			} else {
				stepsA[this.mode] = 60;
			}
		}
		if (stepsA[this.mode] > 50) {
			this.phase2 = 1;
		} else {
			this.pointCount++;
			this.phase2 = 0;
		}
		this.limit = 65536;
	}

	public final void updateFrame() {
		if (this.phase2 == 0) {
			if (this.elapsed > 65536) {
				if (this.pointCount == this.initialSteps) {
					this.mode++;
					while (this.mode < 0) {
						this.mode += ((this.phase - 1) - 0) + 1;
					}
					while (this.mode > this.phase - 1) {
						this.mode -= ((this.phase - 1) - 0) + 1;
					}
					if (isDisabled()) {
						DartsMatch
								.showMessage(
										new StringBuffer()
												.append("")
												.append(Text
														.getString(95))
												.append(" ")
												.append(this.mode
														+ 1)
												.append(" ")
												.append(Text
														.getString(96))
												.append("")
												.toString(),
										true, 131072, 1);
					}
				}
				setStage(0);
				return;
			}
			return;
		}
		if (this.phase2 == 1 && this.elapsed > 65536) {
			setStage(5);
		}
	}

	public final void advanceState() {
		this.hitResult = stepsA[this.mode];
		this.rank = rangeValue(1000, 3999) / 1000;
	}

	public final int getAimStyle() {
		for (int i = 0; i < this.phase; i++) {
			if (stepsA[i] > 50) {
				return i;
			}
		}
		return -1;
	}

	public final void setAimStyle(int value) {
		for (int i = 0; i < this.phase; i++) {
			if (i != value) {
				stepsA[i] = 0;
			} else {
				stepsA[i] = 60;
			}
		}
	}

	public final void drawAimRing(Graphics gfx, int x, int y) {
		if (stepsA[this.mode] <= 20
				|| stepsA[this.mode] == 50) {
			int color = isPlayerAiming() ? 16711680 : 65280;
			if (Settings.showAimGuide) {
				drawTrajectory(gfx, x, y, color,
						stepsA[this.mode], 1);
			}
		}
		super.drawAimRing(gfx, x, y);
	}

	public final void drawExtra(Graphics gfx) {
		int x = (GameScreen.screenWidth - SceneManager.boldFont.measureWidth(new StringBuffer()
				.append("")
				.append(Text.getString(106))
				.append("")
				.toString())) >> 1;
		int y = DartsMatch.bottomRect.y
				+ ((DartsMatch.bottomRect.height - SceneManager.boldFont
						.getHeight()) >> 1);
		SceneManager.boldFont.drawText(
				gfx,
				new StringBuffer()
						.append("")
						.append(Text.getString(106))
						.append("")
						.toString(),
				x, y, AimController.theme);
	}

	public final void save(DataOutputStream out) throws IOException {
		super.save(out);
	}

	public final void load(DataInputStream in) throws IOException {
		super.load(in);
	}
}
