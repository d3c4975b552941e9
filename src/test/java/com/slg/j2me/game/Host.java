package com.slg.j2me.game;

import com.slg.j2me.lib.sys.Application;

import org.microemu.app.Headless;

import unnamed.AimController;
import unnamed.DartsMatch;
import unnamed.MainMenu;
import unnamed.SceneManager;

/*
 * Starts GameApp the way MicroEmulator's headless host does (in-memory record stores, the JAD's
 * properties), then stops its frame thread so that each test runs the frames itself, 50 ms each.
 */
public final class Host {
  
  public static final int FIRE = 53;
  public static final int UP = 50;
  public static final int DOWN = 56;
  public static final int LEFT_SOFT = -6;
  public static final int RIGHT_SOFT = -7;
  
  private static boolean booted = false;
  
  public static void boot() throws Exception {
    boot("darts.jad");
  }
  
  public static synchronized void boot(String jad) throws Exception {
    if (booted) {
      return;
    }
    booted = true;
    Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", jad,
        "com.slg.j2me.game.GameApp"});
    for (int i = 0; i < 600 && !Application.inputEnabled; i++) {
      Thread.sleep(100);
    }
    Application.instance.pauseApp();
    // the frame thread ends after the frame it may be running
    Thread.sleep(300);
  }
  
  public static void frames(int count) {
    for (int i = 0; i < count; i++) {
      Application.step(50);
    }
  }
  
  // Presses and releases a key, one frame each, then runs a few frames more.
  public static void key(int keyCode) {
    MainMenu.instance.keyPressed(keyCode);
    frames(1);
    MainMenu.instance.keyReleased(keyCode);
    frames(3);
  }
  
  // Boots, passes the intro and answers the sound prompt with "off", or leaves a match: the main
  // menu stands.
  public static void toMainMenu() throws Exception {
    boot();
    if (GameApp.state == 0) {
      frames(20);
      key(FIRE);
      key(RIGHT_SOFT);
    } else if (!inMainMenu()) {
      GameApp.returnToMenu();
    }
    settle();
    if (!inMainMenu()) {
      throw new AssertionError("no main menu");
    }
  }
  
  // Presses a key that ends the MIDlet: the host may keep the frame after the end waiting for a
  // repaint, so the frame runs on a thread of its own. Returns once the MIDlet has ended.
  public static void keyEndingTheMidlet(final int keyCode) throws Exception {
    Thread answer = new Thread() {
      public void run() {
        key(keyCode);
      }
    };
    answer.setDaemon(true);
    answer.start();
    for (int i = 0; i < 100 && !destroyed(); i++) {
      Thread.sleep(50);
    }
  }
  
  // Whether the MIDlet told the host that it ended.
  public static boolean destroyed() throws Exception {
    java.lang.reflect.Field field = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
    field.setAccessible(true);
    return field.getBoolean(Application.instance);
  }
  
  public static boolean inMainMenu() {
    return SceneManager.currentScreen == MainMenu.mainMenu && SceneManager.phase == 1;
  }

  // Runs frames until the menus stand still and take keys.
  public static void settle() {
    for (int i = 0; i < 200 && (SceneManager.phase != 1 || SceneManager.swiping); i++) {
      frames(1);
    }
  }
  
  // Picks the player count (1-4) and the mode's row in the mode list from the main menu.
  public static void chooseMode(int players, int modeRow) {
    key(FIRE);
    settle();
    for (int i = 1; i < players; i++) {
      key(DOWN);
    }
    key(FIRE);
    settle();
    for (int i = 0; i < modeRow; i++) {
      key(DOWN);
    }
    key(FIRE);
    settle();
    if (SceneManager.currentScreen == SceneManager.messageDialog) {
      // the offer to resume a saved game: start a new one
      key(LEFT_SOFT);
      settle();
    }
  }
  
  // In player select: 5 for each slot, then 5 to start; runs the frames until the first aim.
  public static void pickPlayersAndStart(int slots) {
    for (int i = 0; i <= slots; i++) {
      key(FIRE);
      frames(25);
    }
    thrower();
  }
  
  // The controller that throws now: the bull-off's, then the game's.
  public static AimController current() {
    DartsMatch m = GameApp.match;
    return m.state == 3 ? m.bullOff : m.game;
  }
  
  // Runs frames until a player aims, answering "press 5" between the bull-off and the game.
  public static AimController thrower() {
    for (int i = 0; i < 2000; i++) {
      DartsMatch m = GameApp.match;
      if ((m.state == 3 && m.stage == 2) || m.state == 2) {
        key(FIRE);
      } else if ((m.state == 3 || m.state == 4) && current().stage == 1) {
        return current();
      }
      frames(1);
    }
    throw new AssertionError("no player aims; match state " + GameApp.match.state);
  }
  
  // Throws the next dart at value (1-20, 25, 50) in the ring of rank (1 single, 2 double,
  // 3 treble), or off the scoring rings for value 0, through the controller's own scoring.
  public static void dart(int value, int rank) {
    AimController c = thrower();
    if (value == 0) {
      c.posX = AimController.FIELD_RADIUS;
      c.posY = 0;
    } else {
      c.targetNumber = value;
      c.targetMultiplier = rank;
      c.computeTarget();
      c.posX = c.targetX;
      c.posY = c.targetY;
    }
    c.radius = 0;
    c.setStage(2);
    while (c.stage == 2 || c.stage == 3) {
      frames(1);
    }
  }

  // Throws darts given as value, rank pairs.
  public static void darts(int... valueRank) {
    for (int i = 0; i < valueRank.length; i += 2) {
      dart(valueRank[i], valueRank[i + 1]);
    }
  }
  
  public static void misses(int count) {
    for (int i = 0; i < count; i++) {
      dart(0, 0);
    }
  }
  
  // Runs frames until the match waits for 5 at the end of a game.
  public static void toResult() {
    for (int i = 0; i < 200 && GameApp.match.state != 5; i++) {
      frames(1);
    }
  }

  // Plays one leg of 501 to its result: the player (side 0) wins the bull-off and checks out in
  // nine darts, or, with playerWins false, the computer does while the player misses.
  public static void playLeg(boolean playerWins) {
    int[] plan = {20, 3, 20, 3, 20, 3, 20, 3, 20, 3, 20, 3, 20, 3, 19, 3, 12, 2};
    int next = 0;
    while (next < plan.length) {
      AimController c = thrower();
      boolean winner = (c.currentPlayer == 0) == playerWins;
      if (GameApp.match.state == 3) {
        dart(winner ? 50 : 20, 1);
      } else if (winner) {
        dart(plan[next], plan[next + 1]);
        next += 2;
      } else {
        dart(0, 0);
      }
    }
    toResult();
  }

  // Opens the pause menu and selects its row (1 continue, 2 restart, 3 quit, 4 cheats).
  public static void pauseAndSelect(int row) {
    key(LEFT_SOFT);
    if (!GameApp.match.paused) {
      throw new AssertionError("no pause");
    }
    while (DartsMatch.pauseMenu.selectedIndex != row) {
      key(DOWN);
    }
    key(FIRE);
  }
}
