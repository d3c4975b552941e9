/*
 * Plays each mode against the computer or between players through Host, placing each dart by value
 * and ring so the game's own scoring runs, then checks scores, winners and match state. The MIDlet
 * and its statics live on across tests, so each test starts at the main menu and most return to
 * it. The match states used here are 3 for the bull-off, 4 for the game and 5 for the result,
 * which waits for 5.
 */
package com.slg.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import unnamed.AimController;
import unnamed.CricketGame;
import unnamed.DartsMatch;
import unnamed.MainMenu;

public class PlayTest {
  
  @Before
  public void mainMenu() throws Exception {
    Host.toMainMenu();
  }
  
  // Starts the mode of the row against the computer; the player's bull beats the computer's 20
  // in the bull-off, so the player throws first. Returns the game's controller.
  private static AimController startAgainstComputer(int modeRow) {
    Host.chooseMode(1, modeRow);
    Host.pickPlayersAndStart(2);
    Host.darts(50, 1, 20, 1);
    // getWinner gives the index of a side; 0 is the player.
    assertEquals(0, GameApp.match.bullOff.getWinner());
    Host.thrower();
    assertEquals(4, GameApp.match.state);
    assertEquals(0, Host.current().currentPlayer);
    return GameApp.match.game;
  }
  
  // Releases 5 on the result: the game ends and the main menu stands.
  private static void backToMenu() {
    Host.key(Host.FIRE);
    Host.settle();
    assertEquals(1, GameApp.state);
    assertTrue(Host.inMainMenu());
  }
  
  @Test
  public void fiveOhOneBustsThenFinishesOnADouble() throws Exception {
    AimController game = startAgainstComputer(0);
    
    // Three treble 20s a visit take 501 to 321 and then to 141; the computer's visits are the
    // misses.
    Host.darts(20, 3, 20, 3, 20, 3);
    Host.misses(3);
    assertEquals(321, game.playerScores[0]);
    Host.darts(20, 3, 20, 3, 20, 3);
    Host.misses(3);
    assertEquals(141, game.playerScores[0]);
    // below zero, one left, a finish on a treble: each visit is bust
    Host.darts(20, 3, 20, 3, 20, 3);
    Host.misses(3);
    Host.darts(20, 3, 20, 3, 20, 1);
    Host.misses(3);
    Host.darts(20, 3, 15, 3, 12, 3);
    Host.misses(3);
    assertEquals(141, game.playerScores[0]);
    // The computer misses every dart, so it is still on 501.
    assertEquals(501, game.playerScores[1]);
    
    // 60 + 57 + 24 = 141, ending on double 12.
    Host.darts(20, 3, 19, 3, 12, 2);
    Host.toResult();
    assertEquals(5, GameApp.match.state);
    assertEquals(0, game.getWinner());
    assertEquals(1, DartsMatch.legsWon[0]);
    backToMenu();
  }
  
  @Test
  public void computerAimsAtTheCheckoutTable() throws Exception {
    AimController game = startAgainstComputer(0);
    // Each row holds the score left, the expected number and the expected ring; 41 takes single 9
    // to leave 32, which is double 16.
    int[][] leftAimRank = {{170, 20, 3}, {100, 20, 3}, {41, 9, 1}, {50, 50, 1}, {32, 16, 2}};
    for (int i = 0; i < leftAimRank.length; i++) {
      game.playerScores[game.currentPlayer] = leftAimRank[i][0];
      // chooseTarget reads the current side's score, so setting that score is enough to probe the
      // table.
      game.chooseTarget();
      assertEquals("aim for " + leftAimRank[i][0], leftAimRank[i][1], game.targetNumber);
      assertEquals("ring for " + leftAimRank[i][0], leftAimRank[i][2], game.targetMultiplier);
    }
    GameApp.returnToMenu();
    Host.settle();
  }
  
  @Test
  public void aroundTheClockSkipsOnDoublesAndTreblesAndEndsOnTheBull() throws Exception {
    AimController game = startAgainstComputer(2);
    
    // The score holds the number to hit next: 1 moves it to 2, double 2 skips it to 4, and treble
    // 4 to 7.
    Host.darts(1, 1, 2, 2, 4, 3);
    assertEquals(7, game.playerScores[0]);
    Host.misses(3);
    // a wrong number counts nothing
    Host.darts(8, 1, 7, 3, 10, 1);
    // Only the 7 counts: its treble makes 10, and then 10 makes 11.
    assertEquals(11, game.playerScores[0]);
    Host.misses(3);
    Host.darts(11, 3, 14, 3, 17, 3);
    // Three trebles take it from 11 to 14 to 17 to 20.
    assertEquals(20, game.playerScores[0]);
    Host.misses(3);
    // past 20 comes the inner bull; the outer bull does not count
    Host.darts(20, 2, 25, 1);
    assertEquals(50, game.playerScores[0]);
    Host.darts(50, 1);
    Host.toResult();
    assertEquals(0, game.getWinner());
    assertEquals(1, DartsMatch.legsWon[0]);
    backToMenu();
  }
  
  @Test
  public void killerNeedsExactlyFiveThenTakesLives() throws Exception {
    AimController game = startAgainstComputer(3);
    
    // each claims a number: the player 20, the computer 3
    Host.darts(20, 1, 3, 1);
    Host.darts(20, 2, 20, 2, 20, 3);
    // 2 + 2 + 3 is 7: two over five comes back to 3
    assertEquals(3, game.playerScores[0]);
    Host.misses(3);
    // not yet a killer: a hit on the computer's number takes nothing; then a killer's hit
    // takes the computer below 0, out
    Host.darts(3, 3, 20, 2);
    // 3 + 2 = 5 makes the player a killer; the treble 3 thrown before that left the computer at 0.
    assertEquals(5, game.playerScores[0]);
    assertEquals(0, game.playerScores[1]);
    Host.darts(3, 1);
    Host.toResult();
    // One more hit takes the computer from 0 to -1, out.
    assertEquals(-1, game.playerScores[1]);
    assertEquals(0, game.getWinner());
    backToMenu();
  }
  
  @Test
  public void cricketScoresOnlyWhileTheOtherIsOpen() throws Exception {
    CricketGame game = (CricketGame) startAgainstComputer(4);
    
    // Treble 20 and treble 19 close those numbers; the second treble 19 scores 3 × 19 = 57 while
    // the computer's 19 is still open.
    Host.darts(20, 3, 19, 3, 19, 3);
    assertEquals(3, game.marks[0][0]);
    assertEquals(57, game.playerScores[0]);
    // The computer closes its 20 and misses twice.
    Host.darts(20, 3, 0, 0, 0, 0);
    assertEquals(3, game.marks[1][0]);
    // 20 is closed on both sides: the extra marks score nothing
    Host.darts(20, 3, 18, 3, 17, 3);
    assertEquals(57, game.playerScores[0]);
    Host.misses(3);
    Host.darts(16, 3, 15, 3, 50, 1);
    // Row 6 holds the bull, and the inner bull gives it two marks.
    assertEquals(2, game.marks[0][6]);
    // Still -1 while a number is open: no winner yet.
    assertEquals(-1, game.getWinner());
    Host.misses(3);
    // The outer bull's mark closes the last number with the player 57 points ahead.
    Host.darts(25, 1);
    Host.toResult();
    assertEquals(0, game.getWinner());
    backToMenu();
  }
  
  @Test
  public void cricketIsWonByClosingEveryNumberAtLevelPoints() throws Exception {
    CricketGame game = (CricketGame) startAgainstComputer(4);
    
    // Every number is closed by trebles and the bull by 2 + 1 marks, with no points scored on
    // either side.
    Host.darts(20, 3, 19, 3, 18, 3);
    Host.misses(3);
    Host.darts(17, 3, 16, 3, 15, 3);
    Host.misses(3);
    Host.darts(50, 1, 25, 1);
    Host.toResult();
    assertEquals(5, GameApp.match.state);
    assertEquals(0, game.playerScores[0]);
    // With points level at 0, the one who closed everything wins.
    assertEquals(0, game.getWinner());
    backToMenu();
  }
  
  @Test
  public void playerCountLimitsTheModes() throws Exception {
    // Rows are player counts 1 to 4 and columns the five mode rows; 1 means shown.
    int[][] shownPerCount = {{1, 1, 1, 1, 1}, {1, 0, 1, 1, 1}, {0, 0, 1, 1, 0}, {0, 0, 1, 1, 0}};
    for (int players = 1; players <= 4; players++) {
      Host.key(Host.FIRE);
      Host.settle();
      for (int i = 1; i < players; i++) {
        Host.key(Host.DOWN);
      }
      Host.key(Host.FIRE);
      Host.settle();
      java.util.Vector items = ((unnamed.ItemList) unnamed.SceneManager.currentScreen).items;
      for (int mode = 0; mode < 5; mode++) {
        assertEquals(players + " players, mode " + mode, shownPerCount[players - 1][mode] == 1,
            !((unnamed.Wrapper) items.elementAt(mode)).hidden);
      }
      // Two steps back: from the mode list to the player count, then to the main menu.
      Host.key(Host.RIGHT_SOFT);
      Host.settle();
      Host.key(Host.RIGHT_SOFT);
      Host.settle();
    }
  }

  @Test
  public void pauseContinuesRestartsAfterAskingAndQuits() throws Exception {
    startAgainstComputer(0);
    Host.darts(20, 3);
    
    Host.key(Host.LEFT_SOFT);
    // Game time stands still while the pause menu is up.
    int time = DartsMatch.gameTime;
    Host.frames(20);
    assertEquals(time, DartsMatch.gameTime);
    // 5 on the row the menu opens at continues.
    Host.key(Host.FIRE);
    assertFalse(GameApp.match.paused);
    
    Host.pauseAndSelect(2);
    assertTrue(GameApp.match.restartOpen);
    // the first answer keeps the match
    Host.key(Host.FIRE);
    assertFalse(GameApp.match.restartOpen);
    assertTrue(GameApp.match.paused);
    // The treble 20 thrown before the pause still counts 60 for the first dart.
    assertEquals(60, GameApp.match.game.dartScores[0]);
    // 5 asks again; down and 5 take the other answer, which restarts the match at the bull-off,
    // state 3.
    Host.key(Host.FIRE);
    Host.key(Host.DOWN);
    Host.key(Host.FIRE);
    assertFalse(GameApp.match.paused);
    assertEquals(3, GameApp.match.state);
    
    Host.pauseAndSelect(3);
    Host.settle();
    assertTrue(Host.inMainMenu());
  }
  
  @Test
  public void cheatCodeOpensTheCheatsThatWinTheLegAndUnlock() throws Exception {
    // Cricket at 0 points each: the cheat closes every number for the player
    startAgainstComputer(4);
    // Keyed during play, this sequence opens row 4 of the pause menu, the cheats.
    int[] code = {35, 42, 49, 51, 55, 57, 42, 35};
    for (int i = 0; i < code.length; i++) {
      Host.key(code[i]);
    }
    Host.pauseAndSelect(4);
    assertTrue(GameApp.match.cheatsOpen);
    // The second cheat wins the leg, and the result, state 5, follows at once.
    Host.key(Host.DOWN);
    Host.key(Host.FIRE);
    assertEquals(5, GameApp.match.state);
    assertEquals(0, GameApp.match.game.getWinner());
    
    Host.pauseAndSelect(4);
    // Cheat row 5 awards trophy 2 and unlocks tournament 2.
    while (DartsMatch.cheatsMenu.selectedIndex != 5) {
      Host.key(Host.DOWN);
    }
    Host.key(Host.FIRE);
    assertTrue(MainMenu.hasTrophy(2));
    assertTrue(MainMenu.isTournamentUnlocked(2));
    backToMenu();
  }
  
  private static void tap() {
    // Presses and releases at (100, 100), one frame each.
    MainMenu.instance.pointerPressed(100, 100);
    Host.frames(1);
    MainMenu.instance.pointerReleased(100, 100);
    Host.frames(1);
  }
  
  @Test
  public void aTapThrowsLikeFive() throws Exception {
    Host.chooseMode(2, 0);
    Host.pickPlayersAndStart(2);
    AimController bullOff = Host.thrower();
    tap();
    // A stage above 1 means the dart has left the aim.
    assertTrue(bullOff.stage > 1);
    // a second tap works too: the first one was released
    Host.thrower();
    tap();
    assertTrue(bullOff.stage > 1);
    // The second tap threw for the second player of the hot-seat bull-off.
    assertEquals(1, bullOff.currentPlayer);
    GameApp.returnToMenu();
    Host.settle();
  }
  
  @Test
  public void hotSeatPlayersAllAimByHand() throws Exception {
    // 3 players: Killer is the second of the two modes offered
    Host.chooseMode(3, 1);
    Host.pickPlayersAndStart(3);
    assertTrue(GameApp.match.bullOff.isHotSeat());
    // Player 0 misses, player 1 hits the bull and player 2 a 20, so player 1 opens the game.
    Host.darts(0, 0, 50, 1, 20, 1);
    Host.thrower();
    AimController game = GameApp.match.game;
    assertTrue(game.isHotSeat());
    assertEquals(1, game.currentPlayer);
    // player 2 waits for 5 while aiming by hand
    Host.frames(100);
    // The computer throws for no one here, so player 1 is still aiming after 100 frames.
    assertEquals(1, game.stage);
    
    // The claims: 20 for player 1, 3 for player 2 and 7 for player 0.
    Host.darts(20, 1, 3, 1, 7, 1);
    // 3 + 2 makes player 1 a killer, and its dart at 3 then puts player 2 below 0.
    Host.darts(20, 3, 20, 2, 3, 1);
    assertTrue(game.playerScores[2] < 0);
    Host.misses(3);
    // After player 0's misses, player 1's 7 takes player 0 out.
    Host.darts(7, 1);
    Host.toResult();
    assertEquals(1, game.getWinner());
    backToMenu();
  }
}
