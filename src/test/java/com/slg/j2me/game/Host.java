package com.slg.j2me.game;

import com.slg.j2me.lib.sys.Application;

import org.microemu.app.Headless;

import unnamed.GameScreen;
import unnamed.MainMenu;
import unnamed.SceneManager;

/*
 * Starts GameApp the way MicroEmulator's headless host does (in-memory record stores, the JAD's
 * properties), then stops its frame thread so that each test runs the frames itself, 50 ms each.
 */
public final class Host {
  
  public static final int FIRE = 53;
  public static final int LEFT_SOFT = -6;
  public static final int RIGHT_SOFT = -7;
  
  private static boolean booted = false;
  
  public static synchronized void boot() throws Exception {
    if (booted) {
      return;
    }
    booted = true;
    Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "darts.jad",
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
  
  // Boots, passes the intro and answers the sound prompt with "off": the main menu stands.
  public static void toMainMenu() throws Exception {
    boot();
    frames(20);
    key(FIRE);
    key(RIGHT_SOFT);
    frames(40);
  }
  
  public static boolean inMainMenu() {
    return SceneManager.currentScreen == MainMenu.mainMenu && SceneManager.phase == 1;
  }
}
