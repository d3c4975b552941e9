package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class BattleBoard extends AimController {
    private static final int labelRadius = FixedMath.parseFixed("0.19");
    public int[] numberOwners = new int[20];
    public int[] claimedNumbers = new int[4];
    private boolean claiming;
    private int turnPhase;

    public final void startGame(int players, int firstPlayer) {
        dartsPerTurn = 3;
        claiming = true;
        super.startGame(players, firstPlayer);
        for (int i = 0; i < numberOwners.length; ++i) {
            numberOwners[i] = -1;
        }
        for (int i = 0; i < playerCount; ++i) {
            playerScores[i] = 0;
            steadiness[i] = 0;
            claimedNumbers[i] = -1;
        }
    }

    private boolean onlyOneAlive() {
        int n = 0;
        for (int i = 0; i < playerCount; ++i) {
            if (playerScores[i] >= 0) {
                ++n;
            }
        }
        if (n <= 1) {
            return true;
        }
        return false;
    }

    public final void startApproach() {
        super.startApproach();
        if (claiming) {
            if (isComputerAiming()) {
                DartsMatch.showMessage(new StringBuffer().append("").append(Text.getString(108)).append("").toString(), false, 196608, 0);
                return;
            }
            if (isHotSeat()) {
                DartsMatch.showMessage(new StringBuffer().append("").append(Text.getString(95)).append(" ").append(this.currentPlayer + 1).append(" ").append(Text.getString(109)).append("").toString(), false, 196608, 0);
                return;
            }
            DartsMatch.showMessage(new StringBuffer().append("").append(Text.getString(109)).append("").toString(), false, 196608, 0);
        }
    }

    public final void onDartLanded() {
        dartScores[dartsThrown] = scoreDart(endPoint);
        int n = 0;
        if (dartScores[dartsThrown] > 0 && dartRings[dartsThrown] != 0 && dartRings[dartsThrown] != 1) {
            int n2;
            int n3;
            if (dartRings[dartsThrown] == 5) {
                n2 = dartScores[dartsThrown] / 2;
                n3 = 2;
            }
            else if (dartRings[dartsThrown] == 3) {
                n2 = dartScores[dartsThrown] / 3;
                n3 = 3;
            }
            else {
                n2 = dartScores[dartsThrown];
                n3 = 1;
            }
            if (claiming) {
                if (numberOwners[n2 - 1] == -1) {
                    claimedNumbers[currentPlayer] = n2;
                    numberOwners[n2 - 1] = currentPlayer;
                    limit = 65536;
                    return;
                }
                DartsMatch.showMessage(new StringBuffer().append("").append(Text.getString(110)).append("").toString(), true, 196608, 0);
                return;
            }
            else if (numberOwners[n2 - 1] != -1) {
                if (numberOwners[n2 - 1] == currentPlayer) {
                    playerScores[currentPlayer] += n3;
                    int n4;
                    if ((n4 = playerScores[currentPlayer] - 5) > 0) {
                        playerScores[currentPlayer] -= n4 << 1;
                    }
                }
                else if (playerScores[currentPlayer] == 5) {
                    playerScores[numberOwners[n2 - 1]] -= n3;
                    if (playerScores[numberOwners[n2 - 1]] < 0 && isHotSeat()) {
                        DartsMatch.showMessage(new StringBuffer().append("P").append(numberOwners[n2 - 1] + 1).append(" ").append(Text.getString(111)).append("").toString(), false, 262144, 1);
                    }
                }
            }
        }
        if (onlyOneAlive()) {
            turnPhase = 1;
        }
        else {
            ++dartsThrown;
            turnPhase = 0;
        }
        limit = 65536;
    }

    public final void updateLanded() {
        if (claiming) {
            if (elapsed > 65536) {
                if (claimedNumbers[currentPlayer] != -1) {
                    ++currentPlayer;
                    while (currentPlayer < 0) {
                        currentPlayer += playerCount - 1 - 0 + 1;
                    }
                    while (currentPlayer > playerCount - 1) {
                        currentPlayer -= playerCount - 1 - 0 + 1;
                    }
                    if (claimedNumbers[currentPlayer] != -1) {
                        claiming = false;
                    }
                }
                super.dartsLeft = 0;
                setStage(0);
                return;
            }
        }
        else if (turnPhase == 0) {
            if (elapsed > 65536) {
                if (dartsThrown == dartsPerTurn) {
                    ++currentPlayer;
                    while (currentPlayer < 0) {
                        currentPlayer += playerCount - 1 - 0 + 1;
                    }
                    while (currentPlayer > playerCount - 1) {
                        currentPlayer -= playerCount - 1 - 0 + 1;
                    }
                    while (playerScores[currentPlayer] < 0) {
                        ++currentPlayer;
                        while (currentPlayer < 0) {
                            currentPlayer += playerCount - 1 - 0 + 1;
                        }
                        while (currentPlayer > playerCount - 1) {
                            currentPlayer -= playerCount - 1 - 0 + 1;
                        }
                    }
                    if (isHotSeat()) {
                        DartsMatch.showMessage(new StringBuffer().append("").append(Text.getString(95)).append(" ").append(this.currentPlayer + 1).append(" ").append(Text.getString(96)).append("").toString(), true, 131072, 0);
                    }
                }
                setStage(0);
                return;
            }
        }
        else if (turnPhase == 1) {
            if (elapsed > 65536) {
                setStage(5);
            }
        }
    }

    public final void chooseTarget() {
        if (claiming) {
            targetNumber = super.randomRange(1, 20);
            targetMultiplier = 1;
            return;
        }
        if (playerScores[currentPlayer] == 5) {
            int n;
            if ((n = playerScores[0] + 1) > 3) {
                targetMultiplier = 3;
            }
            else {
                targetMultiplier = n;
            }
            targetNumber = claimedNumbers[0];
        }
        else {
            targetNumber = claimedNumbers[currentPlayer];
            int n2;
            if ((n2 = 5 - playerScores[currentPlayer]) < 3) {
                targetMultiplier = n2;
            }
            else {
                targetMultiplier = 3;
            }
        }
    }

    public final int getWinner() {
        int n = 0;
        int n2 = -1;
        for (int i = 0; i < playerCount; ++i) {
            if (playerScores[i] >= 0) {
                ++n;
                n2 = i;
            }
        }
        if (n <= 1) {
            return n2;
        }
        return -1;
    }

    public final void setWinner(int winner) {
        for (int i = 0; i < playerCount; ++i) {
            if (i != winner) {
                playerScores[i] = -1;
            }
            else {
                playerScores[i] = 5;
            }
        }
    }

    public final void drawAimRing(Graphics graphics, int n, int n2) {
        for (int i = 0; i < numberOwners.length; ++i) {
            if (numberOwners[i] != -1 && playerScores[numberOwners[i]] >= 0) {
                if (currentPlayer == numberOwners[i]) {
                    drawTargetOutline(graphics, n, n2, 65280, i + 1, 1);
                }
                else {
                    drawTargetOutline(graphics, n, n2, 16711680, i + 1, 1);
                }
            }
        }
        super.drawAimRing(graphics, n, n2);
    }

    public final void drawDarts(Graphics graphics, int n, int n2) {
        super.drawDarts(graphics, n, n2);
        for (int i = 0; i < numberOwners.length; ++i) {
            if (numberOwners[i] != -1 && playerScores[numberOwners[i]] >= 0) {
                int n3;
                if ((n3 = playerScores[numberOwners[i]]) == 5) {
                    drawLabel(graphics, n, n2, i + 1, new StringBuffer().append("P").append(numberOwners[i] + 1).append(" : K!").toString(), labelRadius, true, DartsMatch.teamColors[numberOwners[i]]);
                }
                else {
                    drawLabel(graphics, n, n2, i + 1, new StringBuffer().append("P").append(numberOwners[i] + 1).append(" : ").append(n3).toString(), labelRadius, true, DartsMatch.teamColors[numberOwners[i]]);
                }
            }
        }
    }

    public final void drawBottomPanel(Graphics graphics) {
        int n = GameScreen.screenWidth - SceneManager.boldFont.measureWidth(new StringBuffer().append("").append(Text.getString(107)).append("").toString()) >> 1;
        int n2 = DartsMatch.bottomRect.y + (DartsMatch.bottomRect.height - SceneManager.boldFont.getHeight() >> 1);
        SceneManager.boldFont.drawText(graphics, new StringBuffer().append("").append(Text.getString(107)).append("").toString(), n, n2, viewport);
    }

    public final void save(DataOutputStream dataOutputStream) throws IOException {
        super.save(dataOutputStream);
        for (int i = 0; i < numberOwners.length; ++i) {
            dataOutputStream.writeInt(numberOwners[i]);
        }
        for (int i = 0; i < 4; ++i) {
            dataOutputStream.writeInt(claimedNumbers[i]);
        }
        dataOutputStream.writeBoolean(claiming);
    }

    public final void load(DataInputStream dataInputStream) throws IOException {
        super.load(dataInputStream);
        for (int i = 0; i < numberOwners.length; ++i) {
            numberOwners[i] = dataInputStream.readInt();
        }
        for (int i = 0; i < 4; ++i) {
            claimedNumbers[i] = dataInputStream.readInt();
        }
        claiming = dataInputStream.readBoolean();
    }
}
