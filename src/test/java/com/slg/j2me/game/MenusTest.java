/*
 * Drives the menus through Host on the one booted MIDlet, each test starting from the main menu.
 * Row moves and 5 presses go through select, and going back goes through the right soft key; each
 * waits for SceneManager to settle, so the next key lands on a screen that stands still. The save
 * tests read the game through its own save method and the record stores GameApp writes, so they
 * compare bytes rather than fields.
 */
package com.slg.j2me.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import unnamed.CharacterSelect;
import unnamed.DartsMatch;
import unnamed.GameScreen;
import unnamed.MainMenu;
import unnamed.SceneManager;
import unnamed.ScrollPane;
import unnamed.SoundPlayer;
import unnamed.Text;
import unnamed.TextLabel;

public class MenusTest {
  
  /**
   * Host.toMainMenu boots only once, so every test shares the MIDlet and its static state; this
   * returns to the main menu from wherever the previous test left it.
   */
  @Before
  public void mainMenu() throws Exception {
    Host.toMainMenu();
  }
  
  /**
   * Presses down row times and then 5, then waits until the next screen stands and takes keys.
   */
  private static void select(int row) {
    for (int i = 0; i < row; i++) {
      Host.key(Host.DOWN);
    }
    Host.key(Host.FIRE);
    Host.settle();
  }
  
  private static void back() {
    Host.key(Host.RIGHT_SOFT);
    Host.settle();
  }
  
  /**
   * Joins the text of every item of the pane; each item must be a TextLabel or the cast throws.
   */
  private static String text(ScrollPane pane) {
    StringBuffer all = new StringBuffer();
    for (int i = 0; i < pane.items.size(); i++) {
      all.append(((TextLabel) pane.items.elementAt(i)).text);
    }
    return all.toString();
  }
  
  /**
   * Serialises the running game with its own save method, so two snapshots are equal only if every
   * saved value matches.
   */
  private static byte[] gameState() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    GameApp.match.game.save(new DataOutputStream(bytes));
    return bytes.toByteArray();
  }
  
  // Pausing saves; quit to the main menu.
  private static void pauseAndQuit() {
    // Row 3 of the pause menu quits.
    Host.pauseAndSelect(3);
    Host.settle();
  }
  
  // Quits from the pause, chooses the mode again and takes the offer to resume.
  private static void pauseQuitAndResume(int modeRow) {
    pauseAndQuit();
    // Play, then the one-player row, then the mode: with a save under that mode's name, the offer
    // to resume comes up instead of player select.
    select(0);
    select(0);
    select(modeRow);
    assertSame(SceneManager.messageDialog, SceneManager.currentScreen);
    // The right soft key takes the offer; Host.chooseMode answers with the left one to start
    // afresh.
    Host.key(Host.RIGHT_SOFT);
    Host.settle();
    Host.frames(10);
    assertEquals(2, GameApp.state);
  }
  
  @Test
  public void eachModeResumesWhereItWasSaved() throws Exception {
    // Each row holds the mode's row in the mode list, then value, rank pairs thrown after the
    // bull-off; Killer, row 3, throws one dart, so its save falls while numbers are still being
    // claimed.
    int[][] modeDarts = {{0, 20, 3, 19, 1}, {2, 1, 1, 2, 2}, {3, 20, 1}, {4, 20, 3, 18, 1}};
    for (int m = 0; m < modeDarts.length; m++) {
      Host.chooseMode(1, modeDarts[m][0]);
      Host.pickPlayersAndStart(2);
      // The player's bull beats the computer's 20, so the player throws first.
      Host.darts(50, 1, 20, 1);
      for (int i = 1; i < modeDarts[m].length; i += 2) {
        Host.dart(modeDarts[m][i], modeDarts[m][i + 1]);
      }
      // Waits for the next aim, so the snapshot is taken between darts and not while one is in
      // flight.
      Host.thrower();
      byte[] saved = gameState();
      int side = GameApp.match.game.currentPlayer;
      pauseQuitAndResume(modeDarts[m][0]);
      // State 4 is the game itself, so a resumed match skips the bull-off.
      assertEquals(4, GameApp.match.state);
      assertEquals(side, GameApp.match.game.currentPlayer);
      assertArrayEquals("mode row " + modeDarts[m][0], saved, gameState());
      if (modeDarts[m][0] == 3) {
        // Killer saved while the numbers are claimed: claiming goes on
        Host.darts(3, 1, 20, 2);
        assertEquals(2, GameApp.match.game.playerScores[0]);
      }
      GameApp.returnToMenu();
      Host.settle();
    }
  }
  
  @Test
  public void aNewGameDeletesTheSave() throws Exception {
    Host.chooseMode(1, 0);
    Host.pickPlayersAndStart(2);
    pauseAndQuit();
    select(0);
    select(0);
    select(0);
    assertSame(SceneManager.messageDialog, SceneManager.currentScreen);
    // The left soft key turns down the offer and starts a new game.
    Host.key(Host.LEFT_SOFT);
    Host.settle();
    assertTrue(SceneManager.currentScreen instanceof CharacterSelect);
    // indexOf + 1 is 0 only when no store is named QuickMatch, or when there are no stores at all.
    assertEquals(0, RecordStore.listRecordStores() == null ? 0 : java.util.Arrays.asList(RecordStore.listRecordStores()).indexOf("QuickMatch") + 1);
  }
  
  @Test
  public void settingsRecordKeepsVolumeTierUnlocksAndLanguage() throws Exception {
    select(1);
    select(0);
    // the sound row toggles sound and its icon
    assertTrue(MainMenu.soundEnabled);
    Host.key(Host.DOWN);
    // 52 is the 4 key in MIDP; two presses leave the volume at 80.
    Host.key(52);
    Host.key(52);
    assertEquals(80, SoundPlayer.volume);
    MainMenu.tournamentTier = 2;
    MainMenu.awardTrophy(1);
    MainMenu.unlockTournament(2);
    // Writes the settings record: the language first, then MainMenu's state.
    GameApp.saveGame();
    
    // Sets each value to something else in memory, so the asserts below can pass only through what
    // the record holds.
    SoundPlayer.setVolume(0, 100);
    MainMenu.tournamentTier = 0;
    MainMenu.trophyMask = 0;
    MainMenu.unlockedTournaments = 0;
    Text.currentLanguage = 5;
    RecordStore store = RecordStore.openRecordStore(GameApp.settingsStore, false);
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
    store.closeRecordStore();
    // Reads the record in the order init uses: the language, then the menu's settings.
    Text.readLanguage(in);
    MainMenu.instance.loadState(in);
    assertEquals(0, Text.currentLanguage);
    assertEquals(80, SoundPlayer.volume);
    assertEquals(2, MainMenu.tournamentTier);
    assertTrue(MainMenu.hasTrophy(1));
    assertTrue(MainMenu.isTournamentUnlocked(2));
    // Trophy 0 stays unset: the mask loads as it was saved and gains no bits.
    assertFalse(MainMenu.hasTrophy(0));
    back();
  }
  
  @Test
  public void optionsToggleSoundAndSetTheLanguage() throws Exception {
    select(1);
    boolean sound = MainMenu.soundEnabled;
    Host.key(Host.FIRE);
    assertEquals(!sound, MainMenu.soundEnabled);
    Host.key(54);
    
    // Takes the labels in the current language, to show that the switch reaches items that are
    // already built.
    String play = ((TextLabel) MainMenu.playItem.child).text;
    String resume = ((TextLabel) DartsMatch.continueOption.child).text;
    select(2);
    assertEquals(2, Text.languageCount);
    // the list: its title, then each language of the strings file
    select(1);
    // Row 1 below the title is the second language, index 1.
    assertEquals(1, Text.currentLanguage);
    assertEquals("DE", Text.currentKey().toUpperCase());
    assertNotEquals(play, ((TextLabel) MainMenu.playItem.child).text);
    // String 3 is the play label, rebuilt from the new language's table.
    assertEquals(Text.getString(3), ((TextLabel) MainMenu.playItem.child).text);
    assertNotEquals(resume, ((TextLabel) DartsMatch.continueOption.child).text);
    back();
  }
  
  @Test
  public void helpScrollsAndCreditsCloseByThemselves() throws Exception {
    select(2);
    select(0);
    unnamed.ListPanel controls = (unnamed.ListPanel) SceneManager.currentScreen;
    assertTrue(controls.textPane.contentBounds.height > controls.bounds.height);
    // Holding down for 20 frames scrolls the text; the release and one more frame let the bar
    // catch up.
    MainMenu.instance.keyPressed(Host.DOWN);
    Host.frames(20);
    MainMenu.instance.keyReleased(Host.DOWN);
    Host.frames(1);
    assertTrue(controls.textPane.offsetY < 0);
    assertEquals(-controls.textPane.offsetY, controls.scrollBar.value);
    back();
    
    select(3);
    assertSame(MainMenu.creditsPane, SceneManager.currentScreen);
    // The credits close by themselves; 5000 frames of 50 ms cap the wait.
    for (int i = 0; i < 5000 && SceneManager.currentScreen == MainMenu.creditsPane; i++) {
      Host.frames(1);
    }
    Host.settle();
    assertTrue(SceneManager.currentScreen != MainMenu.creditsPane);
    back();
  }
  
  @Test
  public void aboutShowsTheVersionOfTheJad() throws Exception {
    select(3);
    String about = text(((unnamed.ListPanel) SceneManager.currentScreen).textPane);
    // V1.0.0 comes from the JAD's properties, which Host hands to the headless host.
    assertTrue(about, about.indexOf("V1.0.0") >= 0);
    back();
  }
  
  @Test
  public void hidingGreysTheGameUntilFive() throws Exception {
    Host.chooseMode(1, 0);
    Host.pickPlayersAndStart(2);
    MainMenu.instance.hideNotify();
    assertTrue(GameScreen.interrupted);
    int time = DartsMatch.gameTime;
    Host.frames(20);
    // Game time stands still behind the interruption box.
    assertEquals(time, DartsMatch.gameTime);
    MainMenu.instance.showNotify();
    // Only a press of 5 after showNotify takes the box down.
    Host.key(Host.FIRE);
    assertFalse(GameScreen.interrupted);
    Host.frames(5);
    assertTrue(DartsMatch.gameTime > time);
    assertEquals(1, Host.current().stage);
  }
}
