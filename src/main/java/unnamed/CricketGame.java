package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class CricketGame extends AimController {
  public static final int[] segmentValues = new int[] {
    20, 19, 18, 17, 16, 15, 25
  };
  public int[][] marks = new int[2][7];
  private int turnPhase;
  
  public final void startGame(int players, int firstPlayer) {
    dartsPerTurn = 3;
    super.startGame(players, firstPlayer);
    for(int i1 = 0; i1 < playerCount; ++i1) {
      playerScores[i1] = 0;
      for(int i2 = 0; i2 < marks[i1].length; ++i2) {
        marks[i1][i2] = 0;
      }

      steadiness[i1] = 0;
    }
  }

  private boolean isGameWon() {
    int i1 = 0;
    for(int i2 = 0; i2 < marks[0].length; ++i2) {
      i1 += marks[0][i2] >= 3 ? 1 : 0;
    }

    if(i1 == 7 && playerScores[0] >= playerScores[1]) {
      return true;
    }

    int i2 = 0;
    for(int i3 = 0; i3 < marks[1].length; ++i3) {
      i2 += marks[1][i3] >= 3 ? 1 : 0;
    }

    if(i2 == 7 && playerScores[1] >= playerScores[0]) {
      return true;
    }

    return false;
  }
  
  public final void onDartLanded() {
    dartScores[dartsThrown] = scoreDart(endPoint);
    int i1 = -1;
    int i2 = -1;
    if(dartRings[dartsThrown] == 0) {
      i2 = 6;
      i1 = 2;
    }
    else if(dartRings[dartsThrown] == 1) {
      i2 = 6;
      i1 = 1;
    }
    else if(dartScores[dartsThrown] > 0) {
      int i3;
      if(dartRings[dartsThrown] == 5) {
        i3 = dartScores[dartsThrown] / 2;
        i1 = 2;
      }
      else if(dartRings[dartsThrown] == 3) {
        i3 = dartScores[dartsThrown] / 3;
        i1 = 3;
      }
      else {
        i3 = dartScores[dartsThrown];
        i1 = 1;
      }

      if(20 - i3 < 6) {
        i2 = 20 - i3;
      }
    }

    if(i2 != -1) {
      marks[currentPlayer][i2] += i1;
      if(marks[currentPlayer][i2] - 3 > 0) {
        int i3 = marks[currentPlayer][i2] - 3;
        if(marks[currentPlayer ^ 1][i2] < 3) {
          playerScores[currentPlayer] += i3 * segmentValues[i2];
        }

        marks[currentPlayer][i2] -= i3;
      }
    }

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
    if(turnPhase == 0) {
      if(elapsed > 65536) {
        if(dartsThrown == dartsPerTurn) {
          currentPlayer++;
          while(currentPlayer < 0) {
          currentPlayer += playerCount - 1 - 0 + 1;
          }

          while(currentPlayer > playerCount - 1) {
          currentPlayer -= playerCount - 1 - 0 + 1;
          }

          if(isHotSeat()) {
            DartsMatch.showMessage("" + Text.getString(95) + " " + (currentPlayer + 1) + " " + Text.getString(96) + "", true, 131072, 0);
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

  public final void chooseTarget() {
    targetNumber = 0;
    if(playerScores[currentPlayer ^ 1] >= playerScores[currentPlayer]) {
      int i1 = 0;
      for(int i2 = 0; i2 < marks[0].length; ++i2) {
        if(marks[currentPlayer ^ 1][i2] >= 3 && marks[currentPlayer][i2] < 3) {
          i1 = segmentValues[i2];
        break;
        }
      }

      int i2 = 0;
      for(int i3 = 0; i3 < marks[0].length; ++i3) {
        if(marks[currentPlayer][i3] >= 3 && marks[currentPlayer ^ 1][i3] < 3) {
          i2 = segmentValues[i3];
        break;
        }
      }

      targetNumber = i1 > i2 ? i1 : i2;
    }

    if(targetNumber == 0) {
      for(int i1 = 0; i1 < marks[0].length; ++i1) {
        if(marks[currentPlayer][i1] < 3) {
          targetNumber = segmentValues[i1];
        break;
        }
      }
    }

  targetMultiplier = 3;
  }

  public final int getWinner() {
    int i1 = 0;
    for(int i2 = 0; i2 < marks[0].length; ++i2) {
      i1 += marks[0][i2] >= 3 ? 1 : 0;
    }

    if(i1 == 7 && playerScores[0] >= playerScores[1]) {
      return 0;
    }

    int i2 = 0;
    for(int i3 = 0; i3 < marks[1].length; ++i3) {
      i2 += marks[1][i3] >= 3 ? 1 : 0;
    }

    if(i2 == 7 && playerScores[1] >= playerScores[0]) {
      return 1;
    }

    return -1;
}
  public final void setWinner(int winner) {
    for(int i1 = 0; i1 < playerCount; ++i1) {
      if(i1 != winner) {
        for(int i2 = 0; i2 < marks[i1].length; ++i2) {
          marks[i1][i2] = 0;
        }
      }
      else {
        for(int i2 = 0; i2 < marks[i1].length; ++i2) {
          marks[i1][i2] = 3;
        }
        playerScores[i1] = playerScores[i1 ^ 1] + 1;
      }
    }
  }
  
  public final void drawAimRing(Graphics arg1, int arg2, int arg3) {
    for(int i1 = 0; i1 < marks[0].length; ++i1) {
      if(marks[currentPlayer][i1] < 3) {
        if(marks[currentPlayer ^ 1][i1] < 3) {
          drawTargetOutline(arg1, arg2, arg3, 13421772, segmentValues[i1], 1);
        }
        else {
          drawTargetOutline(arg1, arg2, arg3, 16711680, segmentValues[i1], 1);
        }
      }
      else if(marks[currentPlayer ^ 1][i1] < 3) {
        drawTargetOutline(arg1, arg2, arg3, 65280, segmentValues[i1], 1);
      }
    }

    super.drawAimRing(arg1, arg2, arg3);
  }
  
  public final void drawBottomPanel(Graphics arg1) {
    int i1;
    int i2 = (i1 = (DartsMatch.scoreLeftFill.getFrameHeight(0) - SceneManager.smallFont.getHeight()) / 2) < 0 ? -i1 : i1;
    int i3 = 0;
    int i4 = (DartsMatch.scoreLeftFill.getFrameHeight(0) - 7) / 2;
    int i5 = i2 * 3 + SceneManager.smallFont.measureWidth("Brnvld") + 7;
    short s1 = DartsMatch.scorePartition.getFrameWidth(0);
    short s2 = SceneManager.smallFont.measureWidth("20");
    short s3 = SceneManager.smallFont.measureWidth("19");
    short s4 = SceneManager.smallFont.measureWidth("18");
    short s5 = SceneManager.smallFont.measureWidth("17");
    short s6 = SceneManager.smallFont.measureWidth("16");
    short s7 = SceneManager.smallFont.measureWidth("15");
    short s8 = SceneManager.smallFont.measureWidth("B");
    short s9 = SceneManager.smallFont.measureWidth("Pts") > SceneManager.smallFont.measureWidth("501") ? SceneManager.smallFont.measureWidth("Pts") : SceneManager.smallFont.measureWidth("501");

    int i6 = i2 + s2 + i2 + s3 + i2 + s4 + i2 + s5 + i2 + s6 + i2 + s7 + i2 + s8 + i2 + s9 + i2;
    int i7 = i5 + s1 + i6;
    int i8 = GameScreen.screenWidth - i7;
    short s10 = DartsMatch.bottomRect.y;
    DartsMatch.tileImage(arg1, DartsMatch.scoreHeader, 0, i8, s10, i7, DartsMatch.scoreHeader.getFrameHeight(0), 0);
    int i9 = s10 + (DartsMatch.scoreHeader.getFrameHeight(0) - SceneManager.smallFont.getHeight()) / 2;
    int i10 = i8 + i5 + i2 + s1;
    SceneManager.smallFont.drawText(arg1, "20", i10, i9, AimController.viewport);
    int i11 = i10 + (i2 + s2);
    SceneManager.smallFont.drawText(arg1, "19", i11, i9, AimController.viewport);
    int i12 = i11 + (i2 + s3);
    SceneManager.smallFont.drawText(arg1, "18", i12, i9, AimController.viewport);
    int i13 = i12 + (i2 + s4);
    SceneManager.smallFont.drawText(arg1, "17", i13, i9, AimController.viewport);
    int i14 = i13 + (i2 + s5);
    SceneManager.smallFont.drawText(arg1, "16", i14, i9, AimController.viewport);
    int i15 = i14 + (i2 + s6);
    SceneManager.smallFont.drawText(arg1, "15", i15, i9, AimController.viewport);
    int i16 = i15 + (i2 + s7);
    SceneManager.smallFont.drawText(arg1, "B", i16, i9, AimController.viewport);
    SceneManager.smallFont.drawText(arg1, "Pts", i16 + (i2 + s8) + (s9 - SceneManager.smallFont.measureWidth("Pts")) / 2, i9, AimController.viewport);
    int i17 = s10 + DartsMatch.scoreHeader.getFrameHeight(0);
    for(int i18 = 0; i18 < playerCount; ++i18) {
      DartsMatch.tileImage(arg1, DartsMatch.scoreLeftFill, 0, i8, i17, i5, DartsMatch.scoreLeftFill.getFrameHeight(0), 10263708);
      SceneManager.smallFont.drawText(arg1, DartsMatch.shortDisplayNames[DartsMatch.playerIndexes[i18]], i8 + i2, i17 + i1, AimController.viewport);
      DartsMatch.tileImage(arg1, DartsMatch.scorePartition, 0, i8 + i5, i17, s1, DartsMatch.scorePartition.getFrameHeight(0), 0);
      DartsMatch.tileImage(arg1, DartsMatch.scoreRightFill, 0, i8 + i5 + s1, i17, i6, DartsMatch.scoreRightFill.getFrameHeight(0), 2701162);
      int i19 = i8 + i5 + s1 + i2;
      String s11 = "" + marks[i18][0] + "";
      short s12 = SceneManager.smallFont.measureWidth(s11);
      SceneManager.smallFont.drawText(arg1, s11, i19 + (s2 - s12) / 2, i17 + i1, AimController.viewport);
      int i20 = i19 + (i2 + s2);
      s11 = "" + marks[i18][1] + "";
      s12 = SceneManager.smallFont.measureWidth(s11);
      SceneManager.smallFont.drawText(arg1, s11, i20 + (s3 - s12) / 2, i17 + i1, AimController.viewport);
      int i21 = i20 + (i2 + s3);
      s11 = "" + marks[i18][2] + "";
      s12 = SceneManager.smallFont.measureWidth(s11);
      SceneManager.smallFont.drawText(arg1, s11, i21 + (s4 - s12) / 2, i17 + i1, AimController.viewport);
      int i22 = i21 + (i2 + s4);
      s11 = "" + marks[i18][3] + "";
      s12 = SceneManager.smallFont.measureWidth(s11);
      SceneManager.smallFont.drawText(arg1, s11, i22 + (s5 - s12) / 2, i17 + i1, AimController.viewport);
      int i23 = i22 + (i2 + s5);
      s11 = "" + marks[i18][4] + "";
      s12 = SceneManager.smallFont.measureWidth(s11);
      SceneManager.smallFont.drawText(arg1, s11, i23 + (s6 - s12) / 2, i17 + i1, AimController.viewport);
      int i24 = i23 + (i2 + s6);
      s11 = "" + marks[i18][5] + "";
      s12 = SceneManager.smallFont.measureWidth(s11);
      SceneManager.smallFont.drawText(arg1, s11, i24 + (s7 - s12) / 2, i17 + i1, AimController.viewport);
      int i25 = i24 + (i2 + s7);
      s11 = "" + marks[i18][6] + "";
      s12 = SceneManager.smallFont.measureWidth(s11);
      SceneManager.smallFont.drawText(arg1, s11, i25 + (s8 - s12) / 2, i17 + i1, AimController.viewport);
      int i26 = i25 + (i2 + s8);
      s11 = "" + playerScores[i18] + "";
      s12 = SceneManager.smallFont.measureWidth(s11);
      SceneManager.smallFont.drawText(arg1, s11, i26 + (s9 - s12) / 2, i17 + i1, AimController.viewport);
      if(currentPlayer == i18) {
        int i27 = i8 + i5 - (i2 + 7);
        int i28 = i17 + i4;
        arg1.setColor(16777215);
        arg1.fillRect(i27, i28, 7, 7);
        arg1.setColor(0);
        arg1.drawRect(i27, i28, 7, 7);
      }

      i17 += DartsMatch.scoreLeftFill.getFrameHeight(0);
    }
  }

  public final void save(DataOutputStream arg1) throws IOException {
    super.save(arg1);
    for(int i1 = 0; i1 < marks[0].length; ++i1) {
      arg1.writeInt(marks[0][i1]);
      arg1.writeInt(marks[1][i1]);
    }
  }

  public final void load(DataInputStream arg1) throws IOException {
    super.load(arg1);
    for(int i1 = 0; i1 < marks[0].length; ++i1) {
      marks[0][i1] = arg1.readInt();
      marks[1][i1] = arg1.readInt();
    }
  }
}
