package com.slg.j2me.game;

import com.slg.j2me.lib.sys.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import unnamed.DartsMatch;
import unnamed.FixedMath;
import unnamed.GameScreen;
import unnamed.MainMenu;
import unnamed.SoundPlayer;
import unnamed.Text;

/*
 * The darts MIDlet: boots the game and runs its frames. state 0 is the intro, 1 the menus and 2 a
 * match. The settings record holds the language, then MainMenu's settings; each 1-player game is
 * saved in the record store named after its mode.
 */
public final class GameApp extends Application {
  
  public static final String settingsStore = "Settings";
  public static int state = 0;
  // 16.16 fixed-point seconds of the intro, at most 1.0
  public static int introTime = 0;
  public static DartsMatch match;
  
  public final void init() {
    FixedMath.loadTables();
    DataInputStream settings = readRecord(settingsStore);
    if (settings != null) {
      try {
        Text.readLanguage(settings);
      } catch (Exception e) {
      }
    }
    Text.loadStrings("/strings.bin");
    
    MainMenu menu = new MainMenu();
    GameScreen.setScale(240, 320);
    GameScreen.setScreen(menu);
    menu.loadAssets();
    initSound();
    match = new DartsMatch();
    if (settings != null) {
      try {
        menu.loadState(settings);
      } catch (Exception e) {
      }
    }
    inputEnabled = true;
    state = 0;
  }
  
  public final void update() {
    GameScreen.saveKeys();
    if (state == 0) {
      introTime = introTime + deltaTime > 65536 ? 65536 : introTime + deltaTime;
    }
    MainMenu.instance.update();
    SoundPlayer.tick();
    GameScreen.flush();
    GameScreen.restoreKeys();
  }
  
  public final void destroyApp(boolean unconditional) {
    saveSettings();
    super.destroyApp(unconditional);
  }
  
  public static final void reset() {
    state = 0;
    introTime = 0;
  }
  
  // Moves on from the intro to the menus, or from a match back to them.
  public static final void advance() {
    if (state == 2) {
      returnToMenu();
    } else {
      state = 1;
    }
  }
  
  public static final void changeState(int newState) {
    state = newState;
    if (state == 2) {
      MainMenu.instance.replaceScreen(match);
    }
  }
  
  public static final void returnToMenu() {
    state = 1;
    MainMenu.instance.reloadMenuImages();
    MainMenu.instance.onEmpty();
  }
  
  public static final void saveGame() {
    saveSettings();
    if (MainMenu.playerCount == 1) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      match.saveState(new DataOutputStream(bytes));
      writeRecord(MainMenu.modeNames[MainMenu.selectedMode], bytes.toByteArray());
    }
  }
  
  private static void saveSettings() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    Text.writeLanguage(out);
    MainMenu.instance.saveState(out);
    writeRecord(settingsStore, bytes.toByteArray());
  }
  
  // Writes the data as record 1 of the named store, creating it if needed.
  private static void writeRecord(String name, byte[] data) {
    try {
      RecordStore store = RecordStore.openRecordStore(name, true);
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
      store.closeRecordStore();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private static DataInputStream readRecord(String name) {
    try {
      RecordStore store = RecordStore.openRecordStore(name, false);
      byte[] data = store.getRecord(1);
      store.closeRecordStore();
      return new DataInputStream(new ByteArrayInputStream(data));
    } catch (Exception e) {
      return null;
    }
  }
}
