package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class BattleBoard extends AimController {
    private static final int labelFont = FixedMath.parseFixed("0.19");
    public int[] slotOwner = new int[20];
    public int[] shipLengths = new int[4];
    private boolean placing;
    private int phase3;

    public final void startAim(int n, int n2) {
        initialSteps = 3;
        placing = true;
        super.startAim(n, n2);
        for (int i = 0; i < slotOwner.length; ++i) {
            slotOwner[i] = -1;
        }
        for (int i = 0; i < phase; ++i) {
            stepsA[i] = 0;
            stepWeights[i] = 0;
            shipLengths[i] = -1;
        }
    }

    private boolean onlyOneAlive() {
        int n = 0;
        for (int i = 0; i < phase; ++i) {
            if (stepsA[i] >= 0) {
                ++n;
            }
        }
        if (n <= 1) {
            return true;
        }
        return false;
    }

    public final void reset() {
        super.reset();
        if (placing) {
            if (isPlayerAiming()) {
                DartsMatch.showMessage(new StringBuffer().append("").append(Text.getString(108)).append("").toString(), false, 196608, 0);
                return;
            }
            if (isDisabled()) {
                DartsMatch.showMessage(new StringBuffer().append("").append(Text.getString(95)).append(" ").append(this.mode + 1).append(" ").append(Text.getString(109)).append("").toString(), false, 196608, 0);
                return;
            }
            DartsMatch.showMessage(new StringBuffer().append("").append(Text.getString(109)).append("").toString(), false, 196608, 0);
        }
    }

    public final void onStageEnter() {
        pointScores[pointCount] = scorePoint(endPoint);
        int n = 0;
        if (pointScores[pointCount] > 0 && pointKinds[pointCount] != 0 && pointKinds[pointCount] != 1) {
            int n2;
            int n3;
            if (pointKinds[pointCount] == 5) {
                n2 = pointScores[pointCount] / 2;
                n3 = 2;
            }
            else if (pointKinds[pointCount] == 3) {
                n2 = pointScores[pointCount] / 3;
                n3 = 3;
            }
            else {
                n2 = pointScores[pointCount];
                n3 = 1;
            }
            if (placing) {
                if (slotOwner[n2 - 1] == -1) {
                    shipLengths[mode] = n2;
                    slotOwner[n2 - 1] = mode;
                    limit = 65536;
                    return;
                }
                DartsMatch.showMessage(new StringBuffer().append("").append(Text.getString(110)).append("").toString(), true, 196608, 0);
                return;
            }
            else if (slotOwner[n2 - 1] != -1) {
                if (slotOwner[n2 - 1] == mode) {
                    stepsA[mode] += n3;
                    int n4;
                    if ((n4 = stepsA[mode] - 5) > 0) {
                        stepsA[mode] -= n4 << 1;
                    }
                }
                else if (stepsA[mode] == 5) {
                    stepsA[slotOwner[n2 - 1]] -= n3;
                    if (stepsA[slotOwner[n2 - 1]] < 0 && isDisabled()) {
                        DartsMatch.showMessage(new StringBuffer().append("P").append(slotOwner[n2 - 1] + 1).append(" ").append(Text.getString(111)).append("").toString(), false, 262144, 1);
                    }
                }
            }
        }
        if (onlyOneAlive()) {
            phase3 = 1;
        }
        else {
            ++pointCount;
            phase3 = 0;
        }
        limit = 65536;
    }

    public final void updateFrame() {
        if (placing) {
            if (elapsed > 65536) {
                if (shipLengths[mode] != -1) {
                    ++mode;
                    while (mode < 0) {
                        mode += phase - 1 - 0 + 1;
                    }
                    while (mode > phase - 1) {
                        mode -= phase - 1 - 0 + 1;
                    }
                    if (shipLengths[mode] != -1) {
                        placing = false;
                    }
                }
                super.remaining = 0;
                setStage(0);
                return;
            }
        }
        else if (phase3 == 0) {
            if (elapsed > 65536) {
                if (pointCount == initialSteps) {
                    ++mode;
                    while (mode < 0) {
                        mode += phase - 1 - 0 + 1;
                    }
                    while (mode > phase - 1) {
                        mode -= phase - 1 - 0 + 1;
                    }
                    while (stepsA[mode] < 0) {
                        ++mode;
                        while (mode < 0) {
                            mode += phase - 1 - 0 + 1;
                        }
                        while (mode > phase - 1) {
                            mode -= phase - 1 - 0 + 1;
                        }
                    }
                    if (isDisabled()) {
                        DartsMatch.showMessage(new StringBuffer().append("").append(Text.getString(95)).append(" ").append(this.mode + 1).append(" ").append(Text.getString(96)).append("").toString(), true, 131072, 0);
                    }
                }
                setStage(0);
                return;
            }
        }
        else if (phase3 == 1) {
            if (elapsed > 65536) {
                setStage(5);
            }
        }
    }

    public final void advanceState() {
        if (placing) {
            hitResult = super.rangeValue(1, 20);
            rank = 1;
            return;
        }
        if (stepsA[mode] == 5) {
            int n;
            if ((n = stepsA[0] + 1) > 3) {
                rank = 3;
            }
            else {
                rank = n;
            }
            hitResult = shipLengths[0];
        }
        else {
            hitResult = shipLengths[mode];
            int n2;
            if ((n2 = 5 - stepsA[mode]) < 3) {
                rank = n2;
            }
            else {
                rank = 3;
            }
        }
    }

    public final int getAimStyle() {
        int n = 0;
        int n2 = -1;
        for (int i = 0; i < phase; ++i) {
            if (stepsA[i] >= 0) {
                ++n;
                n2 = i;
            }
        }
        if (n <= 1) {
            return n2;
        }
        return -1;
    }

    public final void setAimStyle(int n) {
        for (int i = 0; i < phase; ++i) {
            if (i != n) {
                stepsA[i] = -1;
            }
            else {
                stepsA[i] = 5;
            }
        }
    }

    public final void drawAimRing(Graphics graphics, int n, int n2) {
        for (int i = 0; i < slotOwner.length; ++i) {
            if (slotOwner[i] != -1 && stepsA[slotOwner[i]] >= 0) {
                if (mode == slotOwner[i]) {
                    drawTrajectory(graphics, n, n2, 65280, i + 1, 1);
                }
                else {
                    drawTrajectory(graphics, n, n2, 16711680, i + 1, 1);
                }
            }
        }
        super.drawAimRing(graphics, n, n2);
    }

    public final void drawPoints(Graphics graphics, int n, int n2) {
        super.drawPoints(graphics, n, n2);
        for (int i = 0; i < slotOwner.length; ++i) {
            if (slotOwner[i] != -1 && stepsA[slotOwner[i]] >= 0) {
                int n3;
                if ((n3 = stepsA[slotOwner[i]]) == 5) {
                    drawLabel(graphics, n, n2, i + 1, new StringBuffer().append("P").append(slotOwner[i] + 1).append(" : K!").toString(), labelFont, true, DartsMatch.teamColors[slotOwner[i]]);
                }
                else {
                    drawLabel(graphics, n, n2, i + 1, new StringBuffer().append("P").append(slotOwner[i] + 1).append(" : ").append(n3).toString(), labelFont, true, DartsMatch.teamColors[slotOwner[i]]);
                }
            }
        }
    }

    public final void drawExtra(Graphics graphics) {
        int n = GameScreen.screenWidth - SceneManager.boldFont.measureWidth(new StringBuffer().append("").append(Text.getString(107)).append("").toString()) >> 1;
        int n2 = DartsMatch.bottomRect.y + (DartsMatch.bottomRect.height - SceneManager.boldFont.getHeight() >> 1);
        SceneManager.boldFont.drawText(graphics, new StringBuffer().append("").append(Text.getString(107)).append("").toString(), n, n2, theme);
    }

    public final void save(DataOutputStream dataOutputStream) throws IOException {
        super.save(dataOutputStream);
        for (int i = 0; i < slotOwner.length; ++i) {
            dataOutputStream.writeInt(slotOwner[i]);
        }
        for (int i = 0; i < 4; ++i) {
            dataOutputStream.writeInt(shipLengths[i]);
        }
        dataOutputStream.writeBoolean(placing);
    }

    public final void load(DataInputStream dataInputStream) throws IOException {
        super.load(dataInputStream);
        for (int i = 0; i < slotOwner.length; ++i) {
            slotOwner[i] = dataInputStream.readInt();
        }
        for (int i = 0; i < 4; ++i) {
            shipLengths[i] = dataInputStream.readInt();
        }
        placing = dataInputStream.readBoolean();
    }
}
