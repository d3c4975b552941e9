/*
 * Runs a darts mode in which each player first claims a free number from 1 to 20 and then builds a
 * score on it up to 5. A player at 5 lowers rivals' scores by hitting their numbers, and a score
 * below 0 puts that player out. onDartLanded scores each dart and updates numberOwners,
 * claimedNumbers and playerScores; once elapsed passes 65536, updateLanded picks the next player
 * and stage. The claiming flag routes both methods through the claim round until every player owns
 * a number. chooseTarget feeds the computer's aim from the same arrays, and save and load persist
 * them after the base state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class BattleBoard extends AimController {
    /**
     * Radius passed to drawLabel for the owner tags on each number, parsed once as a fixed-point
     * value.
     */
    private static final int labelRadius = FixedMath.parseFixed("0.19");
    /**
     * Owner of each board number: index n-1 holds the player index for number n, or -1 while the
     * number is unclaimed.
     */
    public int[] numberOwners = new int[20];
    /**
     * Number claimed by each player, or -1 until that player claims one; it is sized for four
     * players, so playerCount must not exceed 4.
     */
    public int[] claimedNumbers = new int[4];
    /**
     * True during the opening round, in which darts claim numbers instead of scoring.
     */
    private boolean claiming;
    /**
     * 0 while play continues, 1 once at most one player still has a score of 0 or more;
     * updateLanded reads it to choose its branch.
     */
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

    /**
     * A player counts as alive while their score is 0 or more; this also returns true when nobody
     * is alive.
     */
    private boolean onlyOneAlive() {
        int alive = 0;
        for (int i = 0; i < playerCount; ++i) {
            if (playerScores[i] >= 0) {
                ++alive;
            }
        }
        if (alive <= 1) {
            return true;
        }
        return false;
    }

    public final void startApproach() {
        super.startApproach();
        // A prompt is shown only in the claim round: string 108 for the computer's throw, the
        // player number between strings 95 and 109 in hot seat, otherwise string 109 alone; 196608
        // is 3.0 in 16.16 fixed point.
        if (claiming) {
            if (isComputerAiming()) {
                DartsMatch.showMessage(Text.getString(108), false, 196608, 0);
                return;
            }
            if (isHotSeat()) {
                DartsMatch.showMessage(Text.getString(95) + " " + (this.currentPlayer + 1) + " " + Text.getString(109), false, 196608, 0);
                return;
            }
            DartsMatch.showMessage(Text.getString(109), false, 196608, 0);
        }
    }

    /**
     * Scores the dart; for a hit with a positive score outside rings 0 and 1, it turns the score
     * into a board number and a hit count, then applies the claim or scoring rules.
     */
    public final void onDartLanded() {
        dartScores[dartsThrown] = scoreDart(endPoint);
        if (dartScores[dartsThrown] > 0 && dartRings[dartsThrown] != 0 && dartRings[dartsThrown] != 1) {
            int number;
            int hits;
            // Ring 5 counts as two hits and ring 3 as three, with the score divided back to the
            // number: 40 in ring 5 gives number 20 with 2 hits, and 57 in ring 3 gives 19 with 3
            // hits.
            if (dartRings[dartsThrown] == 5) {
                number = dartScores[dartsThrown] / 2;
                hits = 2;
            }
            else if (dartRings[dartsThrown] == 3) {
                number = dartScores[dartsThrown] / 3;
                hits = 3;
            }
            else {
                number = dartScores[dartsThrown];
                hits = 1;
            }
            // A successful claim returns early without advancing dartsThrown, so updateLanded
            // alone moves the claim round on. A taken number only shows string 110 and leaves the
            // player unclaimed, so they throw again.
            if (claiming) {
                if (numberOwners[number - 1] == -1) {
                    claimedNumbers[currentPlayer] = number;
                    numberOwners[number - 1] = currentPlayer;
                    limit = 65536;
                    return;
                }
                DartsMatch.showMessage(Text.getString(110), true, 196608, 0);
                return;
            }
            else if (numberOwners[number - 1] != -1) {
                if (numberOwners[number - 1] == currentPlayer) {
                    playerScores[currentPlayer] += hits;
                    int excess;
                    // A score above 5 bounces back by the excess: 4 plus a three-hit dart makes 7,
                    // the excess is 2, and the score ends at 3. A player already at 5 who hits
                    // their own number drops by the hit count, so 5 plus 2 hits ends at 3.
                    if ((excess = playerScores[currentPlayer] - 5) > 0) {
                        playerScores[currentPlayer] -= excess << 1;
                    }
                }
                else if (playerScores[currentPlayer] == 5) {
                    playerScores[numberOwners[number - 1]] -= hits;
                    if (playerScores[numberOwners[number - 1]] < 0 && isHotSeat()) {
                        DartsMatch.showMessage("P" + (numberOwners[number - 1] + 1) + " " + Text.getString(111), false, 262144, 1);
                    }
                }
            }
        }
        // Once the game is decided, dartsThrown is not advanced, and turnPhase 1 sends
        // updateLanded to the end stage.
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
            // elapsed is compared with 65536, which is 1.0 in 16.16 fixed point, giving a pause
            // after each landing before play moves on.
            if (elapsed > 65536) {
                // The turn moves to the next seat, wrapping from the last index to 0, only after a
                // successful claim. If that seat already holds a claim, every player has one and
                // the claim round ends; dartsLeft is set to 0 before returning to stage 0.
                if (claimedNumbers[currentPlayer] != -1) {
                    ++currentPlayer;
                    while (currentPlayer < 0) {
                        currentPlayer += playerCount;
                    }
                    while (currentPlayer > playerCount - 1) {
                        currentPlayer -= playerCount;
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
                // The turn passes only after all the turn's darts are thrown. The loop that skips
                // players with scores below 0 ends because turnPhase 0 is set only while at least
                // two players are alive.
                if (dartsThrown == dartsPerTurn) {
                    ++currentPlayer;
                    while (currentPlayer < 0) {
                        currentPlayer += playerCount;
                    }
                    while (currentPlayer > playerCount - 1) {
                        currentPlayer -= playerCount;
                    }
                    while (playerScores[currentPlayer] < 0) {
                        ++currentPlayer;
                        while (currentPlayer < 0) {
                            currentPlayer += playerCount;
                        }
                        while (currentPlayer > playerCount - 1) {
                            currentPlayer -= playerCount;
                        }
                    }
                    if (isHotSeat()) {
                        DartsMatch.showMessage(Text.getString(95) + " " + (this.currentPlayer + 1) + " " + Text.getString(96), true, 131072, 0);
                    }
                }
                setStage(0);
                return;
            }
        }
        else if (turnPhase == 1) {
            // Once the game is decided, stage 5 follows after the same one-unit pause.
            if (elapsed > 65536) {
                setStage(5);
            }
        }
    }

    /**
     * Sets the computer's aim; in the claim round it picks any number from 1 to 20 as a single,
     * without checking ownership.
     */
    public final void chooseTarget() {
        if (claiming) {
            targetNumber = super.randomRange(1, 20);
            targetMultiplier = 1;
            return;
        }
        // At 5 it aims at player 0's number with one hit more than player 0's score, capped at 3;
        // a score of 1 gives a double, which is enough to go below 0.
        if (playerScores[currentPlayer] == 5) {
            int hitsToKill;
            if ((hitsToKill = playerScores[0] + 1) > 3) {
                targetMultiplier = 3;
            }
            else {
                targetMultiplier = hitsToKill;
            }
            targetNumber = claimedNumbers[0];
        }
        else {
            // Otherwise it aims at its own number with just enough hits to reach 5, capped at 3: a
            // score of 3 gives 2 hits and a score of 0 gives a triple.
            targetNumber = claimedNumbers[currentPlayer];
            int hitsToKiller;
            if ((hitsToKiller = 5 - playerScores[currentPlayer]) < 3) {
                targetMultiplier = hitsToKiller;
            }
            else {
                targetMultiplier = 3;
            }
        }
    }

    /**
     * Returns the only player left once one or fewer have a score of 0 or more, and -1 while two
     * or more remain; it also returns -1 when nobody is left.
     */
    public final int getWinner() {
        int alive = 0;
        int lastAlive = -1;
        for (int i = 0; i < playerCount; ++i) {
            if (playerScores[i] >= 0) {
                ++alive;
                lastAlive = i;
            }
        }
        if (alive <= 1) {
            return lastAlive;
        }
        return -1;
    }

    /**
     * Forces a result by giving the winner 5 and every other player -1, so getWinner then returns
     * winner.
     */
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

    /**
     * Outlines each number whose owner is still in, in 0x00FF00 for the current player and
     * 0xFF0000 for rivals; these are drawn before the base aim ring, so the ring is painted over
     * them.
     */
    public final void drawAimRing(Graphics graphics, int offX, int offY) {
        for (int i = 0; i < numberOwners.length; ++i) {
            if (numberOwners[i] != -1 && playerScores[numberOwners[i]] >= 0) {
                if (currentPlayer == numberOwners[i]) {
                    drawTargetOutline(graphics, offX, offY, 65280, i + 1, 1);
                }
                else {
                    drawTargetOutline(graphics, offX, offY, 16711680, i + 1, 1);
                }
            }
        }
        super.drawAimRing(graphics, offX, offY);
    }

    /**
     * After the base darts are drawn, labels each live owner's number with the player tag and
     * score, or K! at 5, in that player's team color.
     */
    public final void drawDarts(Graphics graphics, int offX, int offY) {
        super.drawDarts(graphics, offX, offY);
        for (int i = 0; i < numberOwners.length; ++i) {
            if (numberOwners[i] != -1 && playerScores[numberOwners[i]] >= 0) {
                int lives;
                if ((lives = playerScores[numberOwners[i]]) == 5) {
                    drawLabel(graphics, offX, offY, i + 1, "P" + (numberOwners[i] + 1) + " : K!", labelRadius, true, DartsMatch.teamColors[numberOwners[i]]);
                }
                else {
                    drawLabel(graphics, offX, offY, i + 1, "P" + (numberOwners[i] + 1) + " : " + lives, labelRadius, true, DartsMatch.teamColors[numberOwners[i]]);
                }
            }
        }
    }

    public final void drawBottomPanel(Graphics graphics) {
        // Centers string 107 in the bottom area; subtraction binds tighter than >>, so the halving
        // applies to the leftover width and height.
        int x = GameScreen.screenWidth - SceneManager.boldFont.measureWidth(Text.getString(107)) >> 1;
        int y = DartsMatch.bottomRect.y + (DartsMatch.bottomRect.height - SceneManager.boldFont.getHeight() >> 1);
        SceneManager.boldFont.drawText(graphics, Text.getString(107), x, y, viewport);
    }

    /**
     * The record after the base state is 20 owner ints, then four claimed-number ints whatever
     * playerCount is, then the claiming flag; load must read them in exactly this order.
     */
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
