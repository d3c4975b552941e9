/*
 * Plays tournament mode through Host input. A first run loses two legs in a row and returns to the
 * menu with no trophy. A second run wins four matches against distinct opponents, then checks that
 * the first trophy is held, tier 1 is unlocked and tier 2 is still locked. Both runs begin through
 * startVegas, which checks the level list and character select before the players are picked.
 */
package com.slg.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.CharacterSelect;
import unnamed.DartsMatch;
import unnamed.MainMenu;
import unnamed.SceneManager;

public class TournamentTest {
  
  /**
   * The second entry is locked, so FIRE on it must leave the same screen. Moving back up and
   * pressing FIRE opens character select at tier 0.
   */
  private static void startVegas() {
    Host.chooseMode(1, 1);
    Object levels = SceneManager.currentScreen;
    // UK Open stays locked until Vegas is won
    Host.key(Host.DOWN);
    Host.key(Host.FIRE);
    Host.settle();
    assertSame(levels, SceneManager.currentScreen);
    Host.key(Host.UP);
    Host.key(Host.FIRE);
    Host.settle();
    assertTrue(SceneManager.currentScreen instanceof CharacterSelect);
    assertEquals(0, MainMenu.tournamentTier);
    Host.pickPlayersAndStart(1);
  }
  
  @Test
  public void aLossEndsTheTournamentAndWinningVegasUnlocksUkOpen() throws Exception {
    Host.toMainMenu();
    startVegas();
    Host.playLeg(false);
    Host.key(Host.FIRE);
    Host.playLeg(false);
    Host.key(Host.FIRE);
    // After two lost legs the match reaches state 7, with legsWon[1] at 2 and matchWinner 1, so
    // two legs decide a match.
    assertEquals(7, GameApp.match.state);
    assertEquals(2, DartsMatch.legsWon[1]);
    assertEquals(1, GameApp.match.matchWinner);
    Host.key(Host.FIRE);
    Host.settle();
    assertTrue(Host.inMainMenu());
    assertFalse(MainMenu.hasTrophy(0));
    
    startVegas();
    int[] opponents = new int[4];
    // Each opponent index is recorded so the test can check that no opponent repeats and that none
    // is the player.
    for (int match = 0; match < 4; match++) {
      opponents[match] = DartsMatch.playerIndexes[1];
      assertNotSame(DartsMatch.playerIndexes[0], opponents[match]);
      for (int i = 0; i < match; i++) {
        assertTrue(opponents[i] != opponents[match]);
      }
      Host.playLeg(true);
      Host.key(Host.FIRE);
      Host.playLeg(true);
      Host.key(Host.FIRE);
      assertEquals(7, GameApp.match.state);
      assertEquals(0, GameApp.match.matchWinner);
      // FIRE moves on to the next opponent only after matches 0 to 2. After the fourth win the
      // test waits through frames instead.
      if (match < 3) {
        Host.key(Host.FIRE);
      }
    }
    // the closing screens take their time before 5 counts
    Host.frames(170);
    Host.key(Host.FIRE);
    // FIRE reaches state 8 only after the 170-frame wait. Another 210 frames pass before FIRE
    // returns to the menu.
    assertEquals(8, GameApp.match.state);
    Host.frames(210);
    Host.key(Host.FIRE);
    Host.settle();
    assertTrue(Host.inMainMenu());
    assertTrue(MainMenu.hasTrophy(0));
    assertTrue(MainMenu.isTournamentUnlocked(1));
    assertFalse(MainMenu.isTournamentUnlocked(2));
  }
}
