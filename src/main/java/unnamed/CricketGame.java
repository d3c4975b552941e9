/*
 * Runs a two-player game of cricket darts on top of AimController. Each landed dart becomes marks
 * on one of seven numbers (20 down to 15, then the bull). Marks beyond three become points while
 * the opponent still has that number open. A player wins once all seven are closed with a score at
 * least the opponent's. onDartLanded records a throw and sets turnPhase, which updateLanded later
 * reads to pass the turn or end the game, and the marks table is shared by scoring, the computer's
 * target choice, the aim outlines, the score panel and save/load.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class CricketGame extends AimController {
  /**
   * Point value of each column of marks, indexed like the second dimension of marks; index 6 is
   * the bull at 25.
   */
  public static final int[] segmentValues = new int[] {
    20, 19, 18, 17, 16, 15, 25
  };
  /**
   * Marks per player and number, indexed [player][segment]; scoring caps each entry at 3, so 3
   * means closed. Several methods read rows 0 and 1 directly, so only two players fit.
   */
  public int[][] marks = new int[2][7];
  /**
   * 0 while play continues, 1 after a dart has won the game; read by updateLanded.
   */
  private int turnPhase;
  
  /**
   * Sets three darts per turn, then after the base start clears every player's marks, score and
   * steadiness.
   */
  public final void startGame(int players, int firstPlayer) {
    dartsPerTurn = 3;
    super.startGame(players, firstPlayer);
    for(int player = 0; player < playerCount; ++player) {
      playerScores[player] = 0;
      for(int segment = 0; segment < marks[player].length; ++segment) {
        marks[player][segment] = 0;
      }

      steadiness[player] = 0;
    }
  }

  /**
   * A player wins with all seven numbers closed and a score at least the opponent's; player 0 is
   * checked first, so with both closed and equal scores player 0 counts as the winner.
   */
  private boolean isGameWon() {
    int firstClosed = 0;
    for(int segment = 0; segment < marks[0].length; ++segment) {
      firstClosed += marks[0][segment] >= 3 ? 1 : 0;
    }

    if(firstClosed == 7 && playerScores[0] >= playerScores[1]) {
      return true;
    }

    int secondClosed = 0;
    for(int segment = 0; segment < marks[1].length; ++segment) {
      secondClosed += marks[1][segment] >= 3 ? 1 : 0;
    }

    if(secondClosed == 7 && playerScores[1] >= playerScores[0]) {
      return true;
    }

    return false;
  }
  
  public final void onDartLanded() {
    // Scores the dart, then maps its ring and score to a segment index and a mark count; segment
    // stays -1 for misses and numbers below 15, so such darts add nothing.
    dartScores[dartsThrown] = scoreDart(endPoint);
    int newMarks = -1;
    int segment = -1;
    // Ring 0 counts as two bull marks and ring 1 as one.
    if(dartRings[dartsThrown] == 0) {
      segment = 6;
      newMarks = 2;
    }
    else if(dartRings[dartsThrown] == 1) {
      segment = 6;
      newMarks = 1;
    }
    else if(dartScores[dartsThrown] > 0) {
      int number;
      // Ring 5 halves the score and gives two marks, and ring 3 divides it by three and gives
      // three; e.g. a score of 54 in ring 3 is 18 with three marks.
      if(dartRings[dartsThrown] == 5) {
        number = dartScores[dartsThrown] / 2;
        newMarks = 2;
      }
      else if(dartRings[dartsThrown] == 3) {
        number = dartScores[dartsThrown] / 3;
        newMarks = 3;
      }
      else {
        number = dartScores[dartsThrown];
        newMarks = 1;
      }

      // Numbers 20 to 15 map to indices 0 to 5, matching segmentValues; 18 gives 2, while 14 would
      // give 6 and is rejected so it cannot count as the bull.
      if(20 - number < 6) {
        segment = 20 - number;
      }
    }

    if(segment != -1) {
      marks[currentPlayer][segment] += newMarks;
      // Marks past three become points only while the opponent has the number open, then the count
      // is cut back to 3. Example: two marks on 19 plus three more gives 5, so 2 extra marks score
      // 2 * 19 = 38 if the opponent has under three marks on 19.
      if(marks[currentPlayer][segment] - 3 > 0) {
        int extraMarks = marks[currentPlayer][segment] - 3;
        if(marks[currentPlayer ^ 1][segment] < 3) {
          playerScores[currentPlayer] += extraMarks * segmentValues[segment];
        }

        marks[currentPlayer][segment] -= extraMarks;
      }
    }

    // On a win dartsThrown is left unchanged, and turnPhase 1 makes updateLanded end the game
    // instead of continuing the turn.
    if(isGameWon()) {
      turnPhase = 1;
    }
    else {
      ++dartsThrown;
      turnPhase = 0;
    }

    limit = 65536;
  }

  public final void updateLanded() {
    // Once elapsed exceeds 65536, after the last dart of a turn the turn passes on, wrapping past
    // the last player back to 0, and hot-seat play shows a message naming that player; stage 0 is
    // set either way.
    if(turnPhase == 0) {
      if(elapsed > 65536) {
        if(dartsThrown == dartsPerTurn) {
          currentPlayer++;
          while(currentPlayer < 0) {
          currentPlayer += playerCount;
          }

          while(currentPlayer > playerCount - 1) {
          currentPlayer -= playerCount;
          }

          if(isHotSeat()) {
            DartsMatch.showMessage(Text.getString(95) + " " + (currentPlayer + 1) + " " + Text.getString(96), true, 131072, 0);
          }
        }

        setStage(0);
        return;
      }
    }
    else if(turnPhase == 1 && elapsed > 65536) {
      setStage(5);
    }
  }

  /**
   * Picks the computer's aim. When not ahead, it finds the first number in table order that only
   * the opponent has closed and the first that only the current player has closed, and takes the
   * higher value. Otherwise, or if neither exists, it takes the first number the current player
   * has not closed; targetNumber stays 0 if none remains.
   */
  public final void chooseTarget() {
    targetNumber = 0;
    if(playerScores[currentPlayer ^ 1] >= playerScores[currentPlayer]) {
      int opponentNumber = 0;
      for(int segment = 0; segment < marks[0].length; ++segment) {
        if(marks[currentPlayer ^ 1][segment] >= 3 && marks[currentPlayer][segment] < 3) {
          opponentNumber = segmentValues[segment];
        break;
        }
      }

      int ownNumber = 0;
      for(int segment = 0; segment < marks[0].length; ++segment) {
        if(marks[currentPlayer][segment] >= 3 && marks[currentPlayer ^ 1][segment] < 3) {
          ownNumber = segmentValues[segment];
        break;
        }
      }

      targetNumber = opponentNumber > ownNumber ? opponentNumber : ownNumber;
    }

    if(targetNumber == 0) {
      for(int segment = 0; segment < marks[0].length; ++segment) {
        if(marks[currentPlayer][segment] < 3) {
          targetNumber = segmentValues[segment];
        break;
        }
      }
    }

  // The multiplier is 3 in every case.
  targetMultiplier = 3;
  }

  /**
   * Same test as isGameWon, but returns the winning player index, with player 0 taking priority,
   * or -1 while no one has won.
   */
  public final int getWinner() {
    int firstClosed = 0;
    for(int segment = 0; segment < marks[0].length; ++segment) {
      firstClosed += marks[0][segment] >= 3 ? 1 : 0;
    }

    if(firstClosed == 7 && playerScores[0] >= playerScores[1]) {
      return 0;
    }

    int secondClosed = 0;
    for(int segment = 0; segment < marks[1].length; ++segment) {
      secondClosed += marks[1][segment] >= 3 ? 1 : 0;
    }

    if(secondClosed == 7 && playerScores[1] >= playerScores[0]) {
      return 1;
    }

    return -1;
}
  /**
   * Forces a finished state: the winner's numbers are all closed and its score set to one more
   * than the other player's, so getWinner then returns it, while every other player's marks are
   * cleared.
   */
  public final void setWinner(int winner) {
    for(int player = 0; player < playerCount; ++player) {
      if(player != winner) {
        for(int segment = 0; segment < marks[player].length; ++segment) {
          marks[player][segment] = 0;
        }
      }
      else {
        for(int segment = 0; segment < marks[player].length; ++segment) {
          marks[player][segment] = 3;
        }
        playerScores[player] = playerScores[player ^ 1] + 1;
      }
    }
  }
  
  /**
   * Outlines each number in one of three colours by who has closed it: neither player, only the
   * opponent, or only the current player; numbers both have closed get no outline. The base aim
   * ring is drawn afterward.
   */
  public final void drawAimRing(Graphics g, int offX, int offY) {
    for(int segment = 0; segment < marks[0].length; ++segment) {
      if(marks[currentPlayer][segment] < 3) {
        if(marks[currentPlayer ^ 1][segment] < 3) {
          drawTargetOutline(g, offX, offY, 13421772, segmentValues[segment], 1);
        }
        else {
          drawTargetOutline(g, offX, offY, 16711680, segmentValues[segment], 1);
        }
      }
      else if(marks[currentPlayer ^ 1][segment] < 3) {
        drawTargetOutline(g, offX, offY, 65280, segmentValues[segment], 1);
      }
    }

    super.drawAimRing(g, offX, offY);
  }
  
  public final void drawBottomPanel(Graphics g) {
    int txOffsetY;
    // The vertical offset that centres small text in a row is reused, made non-negative, as the
    // horizontal padding between columns.
    int txHeaderOffsetX = (txOffsetY = (DartsMatch.scoreLeftFill.getFrameHeight(0) - SceneManager.smallFont.getHeight()) / 2) < 0 ? -txOffsetY : txOffsetY;
    int markerOffsetY = (DartsMatch.scoreLeftFill.getFrameHeight(0) - 7) / 2;
    // The name column fits a fixed sample string plus padding and the 7-pixel turn marker drawn at
    // its right edge.
    int nameWidth = txHeaderOffsetX * 3 + SceneManager.smallFont.measureWidth("Brnvld") + 7;
    short sideWidth = DartsMatch.scorePartition.getFrameWidth(0);
    short width20 = SceneManager.smallFont.measureWidth("20");
    short width19 = SceneManager.smallFont.measureWidth("19");
    short width18 = SceneManager.smallFont.measureWidth("18");
    short width17 = SceneManager.smallFont.measureWidth("17");
    short width16 = SceneManager.smallFont.measureWidth("16");
    short width15 = SceneManager.smallFont.measureWidth("15");
    short widthBull = SceneManager.smallFont.measureWidth("B");
    // The points column is as wide as the wider of its header and a three-digit sample.
    short pointsWidth = SceneManager.smallFont.measureWidth("Pts") > SceneManager.smallFont.measureWidth("501") ? SceneManager.smallFont.measureWidth("Pts") : SceneManager.smallFont.measureWidth("501");

    // One padding before each column and one after the last; the whole table is right-aligned to
    // the screen edge.
    int countWidth = txHeaderOffsetX + width20 + txHeaderOffsetX + width19 + txHeaderOffsetX + width18 + txHeaderOffsetX + width17 + txHeaderOffsetX + width16 + txHeaderOffsetX + width15 + txHeaderOffsetX + widthBull + txHeaderOffsetX + pointsWidth + txHeaderOffsetX;
    int width = nameWidth + sideWidth + countWidth;
    int px = GameScreen.screenWidth - width;
    short headerY = DartsMatch.bottomRect.y;
    DartsMatch.tileImage(g, DartsMatch.scoreHeader, 0, px, headerY, width, DartsMatch.scoreHeader.getFrameHeight(0), 0);
    int headerTextY = headerY + (DartsMatch.scoreHeader.getFrameHeight(0) - SceneManager.smallFont.getHeight()) / 2;
    // Each header starts one padding plus the previous label's width further right, the same steps
    // the row values use below, so they line up.
    int header20X = px + nameWidth + txHeaderOffsetX + sideWidth;
    SceneManager.smallFont.drawText(g, "20", header20X, headerTextY, AimController.viewport);
    int header19X = header20X + (txHeaderOffsetX + width20);
    SceneManager.smallFont.drawText(g, "19", header19X, headerTextY, AimController.viewport);
    int header18X = header19X + (txHeaderOffsetX + width19);
    SceneManager.smallFont.drawText(g, "18", header18X, headerTextY, AimController.viewport);
    int header17X = header18X + (txHeaderOffsetX + width18);
    SceneManager.smallFont.drawText(g, "17", header17X, headerTextY, AimController.viewport);
    int header16X = header17X + (txHeaderOffsetX + width17);
    SceneManager.smallFont.drawText(g, "16", header16X, headerTextY, AimController.viewport);
    int header15X = header16X + (txHeaderOffsetX + width16);
    SceneManager.smallFont.drawText(g, "15", header15X, headerTextY, AimController.viewport);
    int headerBullX = header15X + (txHeaderOffsetX + width15);
    SceneManager.smallFont.drawText(g, "B", headerBullX, headerTextY, AimController.viewport);
    SceneManager.smallFont.drawText(g, "Pts", headerBullX + (txHeaderOffsetX + widthBull) + (pointsWidth - SceneManager.smallFont.measureWidth("Pts")) / 2, headerTextY, AimController.viewport);
    int py = headerY + DartsMatch.scoreHeader.getFrameHeight(0);
    for(int player = 0; player < playerCount; ++player) {
      DartsMatch.tileImage(g, DartsMatch.scoreLeftFill, 0, px, py, nameWidth, DartsMatch.scoreLeftFill.getFrameHeight(0), 10263708);
      SceneManager.smallFont.drawText(g, DartsMatch.shortDisplayNames[DartsMatch.playerIndexes[player]], px + txHeaderOffsetX, py + txOffsetY, AimController.viewport);
      DartsMatch.tileImage(g, DartsMatch.scorePartition, 0, px + nameWidth, py, sideWidth, DartsMatch.scorePartition.getFrameHeight(0), 0);
      DartsMatch.tileImage(g, DartsMatch.scoreRightFill, 0, px + nameWidth + sideWidth, py, countWidth, DartsMatch.scoreRightFill.getFrameHeight(0), 2701162);
      int column20X = px + nameWidth + sideWidth + txHeaderOffsetX;
      // Each count is centred within its column's header width.
      String text = "" + marks[player][0];
      short textWidth = SceneManager.smallFont.measureWidth(text);
      SceneManager.smallFont.drawText(g, text, column20X + (width20 - textWidth) / 2, py + txOffsetY, AimController.viewport);
      int column19X = column20X + (txHeaderOffsetX + width20);
      text = "" + marks[player][1];
      textWidth = SceneManager.smallFont.measureWidth(text);
      SceneManager.smallFont.drawText(g, text, column19X + (width19 - textWidth) / 2, py + txOffsetY, AimController.viewport);
      int column18X = column19X + (txHeaderOffsetX + width19);
      text = "" + marks[player][2];
      textWidth = SceneManager.smallFont.measureWidth(text);
      SceneManager.smallFont.drawText(g, text, column18X + (width18 - textWidth) / 2, py + txOffsetY, AimController.viewport);
      int column17X = column18X + (txHeaderOffsetX + width18);
      text = "" + marks[player][3];
      textWidth = SceneManager.smallFont.measureWidth(text);
      SceneManager.smallFont.drawText(g, text, column17X + (width17 - textWidth) / 2, py + txOffsetY, AimController.viewport);
      int column16X = column17X + (txHeaderOffsetX + width17);
      text = "" + marks[player][4];
      textWidth = SceneManager.smallFont.measureWidth(text);
      SceneManager.smallFont.drawText(g, text, column16X + (width16 - textWidth) / 2, py + txOffsetY, AimController.viewport);
      int column15X = column16X + (txHeaderOffsetX + width16);
      text = "" + marks[player][5];
      textWidth = SceneManager.smallFont.measureWidth(text);
      SceneManager.smallFont.drawText(g, text, column15X + (width15 - textWidth) / 2, py + txOffsetY, AimController.viewport);
      int columnBullX = column15X + (txHeaderOffsetX + width15);
      text = "" + marks[player][6];
      textWidth = SceneManager.smallFont.measureWidth(text);
      SceneManager.smallFont.drawText(g, text, columnBullX + (widthBull - textWidth) / 2, py + txOffsetY, AimController.viewport);
      int columnPointsX = columnBullX + (txHeaderOffsetX + widthBull);
      text = "" + playerScores[player];
      textWidth = SceneManager.smallFont.measureWidth(text);
      SceneManager.smallFont.drawText(g, text, columnPointsX + (pointsWidth - textWidth) / 2, py + txOffsetY, AimController.viewport);
      // The current player's row gets an outlined white square at the right end of the name cell.
      if(currentPlayer == player) {
        int markerX = px + nameWidth - (txHeaderOffsetX + 7);
        int markerY = py + markerOffsetY;
        g.setColor(16777215);
        g.fillRect(markerX, markerY, 7, 7);
        g.setColor(0);
        g.drawRect(markerX, markerY, 7, 7);
      }

      py += DartsMatch.scoreLeftFill.getFrameHeight(0);
    }
  }

  /**
   * After the base data, marks are written as a pair per number, player 0 then player 1, 14 ints
   * in all; load reads them back in exactly this order.
   */
  public final void save(DataOutputStream out) throws IOException {
    super.save(out);
    for(int segment = 0; segment < marks[0].length; ++segment) {
      out.writeInt(marks[0][segment]);
      out.writeInt(marks[1][segment]);
    }
  }

  public final void load(DataInputStream in) throws IOException {
    super.load(in);
    for(int segment = 0; segment < marks[0].length; ++segment) {
      marks[0][segment] = in.readInt();
      marks[1][segment] = in.readInt();
    }
  }
}
