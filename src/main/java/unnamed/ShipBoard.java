/*
 * Runs a closest-to-centre round: each player throws a single dart aimed at the 50, and where that
 * dart lands is kept for each player in playerDarts. After a one-unit pause, updateLanded stores
 * the point and moves to the next player index, switching to stage 5 after the last one. getWinner
 * then compares squared distances from the origin, and setWinner writes positions that force a
 * chosen result.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ShipBoard extends AimController {
    /**
     * Landing x and y of each player's dart, copied from dartPositions[0]; there are four rows,
     * one for each of up to four players.
     */
    public int[][] playerDarts = new int[4][2];

    public final void startGame(int players, int firstPlayer) {
        dartsPerTurn = 1;
        super.startGame(players, firstPlayer);
        for (int i = 0; i < playerCount; ++i) {
            playerScores[i] = 1;
            steadiness[i] = 0;
        }
    }

    public final void onDartLanded() {
        dartScores[dartsThrown] = scoreDart(endPoint);
        ++dartsThrown;
        limit = 65536;
    }

    public final void updateLanded() {
        if (elapsed > 65536) {
            // Only slot 0 of dartPositions is read, since each turn has one dart.
            playerDarts[currentPlayer][0] = dartPositions[0][0];
            playerDarts[currentPlayer][1] = dartPositions[0][1];
            // Play ends after the highest player index throws; no second round follows.
            if (currentPlayer + 1 >= playerCount) {
                setStage(5);
                return;
            }
            ++currentPlayer;
            if (isHotSeat()) {
                DartsMatch.showMessage(Text.getString(95) + " " + (this.currentPlayer + 1) + " " + Text.getString(96), true, 131072, 0);
            }
            setStage(0);
        }
    }

    public final void chooseTarget() {
        targetNumber = 50;
        targetMultiplier = 1;
    }

    // Index of the cell with the smallest squared distance from the origin (16.16 fixed point).
    public final int getWinner() {
        // Because x ^ x is 0, the sign test is never true, so each term reduces to (long)x*x >>
        // 16, the 16.16 square; x = 0.5 (32768) gives 16384, which is 0.25. The strict < keeps the
        // lower index on a tie.
        int nearest = 0;
        int distance;
        int nearestDistance = ((((this.playerDarts[0][0] ^ this.playerDarts[0][0]) & 0x8000000) != 0) ? (-(int)((long)-this.playerDarts[0][0] * this.playerDarts[0][0] >> 16)) : ((int)((long)this.playerDarts[0][0] * this.playerDarts[0][0] >> 16))) + ((((this.playerDarts[0][1] ^ this.playerDarts[0][1]) & 0x8000000) != 0) ? (-(int)((long)-this.playerDarts[0][1] * this.playerDarts[0][1] >> 16)) : ((int)((long)this.playerDarts[0][1] * this.playerDarts[0][1] >> 16)));
        for (int i = 1; i < playerCount; ++i) {
            if ((distance = ((((this.playerDarts[i][0] ^ this.playerDarts[i][0]) & 0x8000000) != 0) ? (-(int)((long)-this.playerDarts[i][0] * this.playerDarts[i][0] >> 16)) : ((int)((long)this.playerDarts[i][0] * this.playerDarts[i][0] >> 16))) + ((((this.playerDarts[i][1] ^ this.playerDarts[i][1]) & 0x8000000) != 0) ? (-(int)((long)-this.playerDarts[i][1] * this.playerDarts[i][1] >> 16)) : ((int)((long)this.playerDarts[i][1] * this.playerDarts[i][1] >> 16)))) < nearestDistance) {
                nearest = i;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    public final void setWinner(int winner) {
        for (int i = 0; i < playerCount; ++i) {
            if (i != winner) {
                // Losers are placed at (10.0, 10.0), stored as 655360 in 16.16, a squared distance
                // of 200.0; the winner sits at the origin with 0, so getWinner returns winner.
                this.playerDarts[i][0] = 655360;
                this.playerDarts[i][1] = 655360;
            }
            else {
                this.playerDarts[i][0] = 0;
                this.playerDarts[i][1] = 0;
            }
        }
    }

    public final void drawBottomPanel(Graphics graphics) {
    }

    public final void save(DataOutputStream dataOutputStream) throws IOException {
        super.save(dataOutputStream);
        // Four pairs are always written, whatever playerCount is, so load reads the same fixed
        // count.
        for (int i = 0; i < 4; ++i) {
            dataOutputStream.writeInt(this.playerDarts[i][0]);
            dataOutputStream.writeInt(this.playerDarts[i][1]);
        }
    }

    public final void load(DataInputStream dataInputStream) throws IOException {
        super.load(dataInputStream);
        for (int i = 0; i < 4; ++i) {
            this.playerDarts[i][0] = dataInputStream.readInt();
            this.playerDarts[i][1] = dataInputStream.readInt();
        }
    }
}
