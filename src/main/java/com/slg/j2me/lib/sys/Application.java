package com.slg.j2me.lib.sys;

import unnamed.GameScreen;
import unnamed.SoundPlayer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/*
 * Base of the game's MIDlet: owns the display and the frame thread, times each frame and holds
 * the flags the screens share. A subclass boots the game in init and runs one frame in update.
 */
public abstract class Application extends MIDlet implements Runnable {
  
  public static Application instance;
  public static Display display;
  public static boolean loading = false;
  public static boolean loadingDrawn = false;
  public static boolean inputEnabled = false;
  public static boolean idle = false;
  public static boolean suspended = false;
  // 16.16 fixed-point seconds of the last frame
  public static int deltaTime = 0;
  public static int frameMillis = 0;
  private static long lastFrameTime;
  private static Thread thread;
  private static boolean started = false;
  
  public Application() {
    instance = this;
  }
  
  public abstract void init();
  
  public abstract void update();
  
  public final void startApp() {
    display = Display.getDisplay(this);
    if (thread == null) {
      thread = new Thread(this);
      thread.start();
    }
  }
  
  public final void pauseApp() {
    thread = null;
  }
  
  public void destroyApp(boolean unconditional) {
    thread = null;
  }
  
  public final void run() {
    if (!started) {
      started = true;
      loading = true;
      init();
      loading = false;
    }
    resetTimer();
    while (thread == Thread.currentThread()) {
      long now = System.currentTimeMillis();
      step((int) (now - lastFrameTime));
      lastFrameTime = now;
      try {
        Thread.sleep(30);
      } catch (InterruptedException e) {
      }
    }
  }
  
  // Runs one frame that took the given milliseconds.
  public static final void step(int millis) {
    frameMillis = millis;
    deltaTime = (millis << 16) / 1000;
    instance.update();
  }
  
  public static final void resetTimer() {
    lastFrameTime = System.currentTimeMillis();
  }
  
  public static final void collectGarbage() {
    System.gc();
  }
  
  public static final void freeMemory() {
    collectGarbage();
  }
  
  public static final void compactMemory() {
    collectGarbage();
  }
  
  // One step of loading: shows the loading bar while the game loads.
  public static final void stepProgress() {
    if (loading) {
      GameScreen.flush();
    }
  }
  
  public static final void serviceEvents() {
    Thread.yield();
  }
  
  public static final void initSound() {
    String[] tracks = new String[6];
    for (int i = 0; i < tracks.length; i++) {
      tracks[i] = "/music" + i + ".mid";
    }
    SoundPlayer.setPlaylist(0, tracks);
  }
  
  // Nothing waits for the music to stop on this host.
  public static final void onMusicStopped() {
  }
  
  // The time spent in the interruption box does not count as a frame.
  public static final void onUnpause() {
    resetTimer();
  }
  
  public static final void reportError(int code) {
    System.out.println("Error " + code);
  }
  
  public static final void quit() {
    instance.destroyApp(true);
    instance.notifyDestroyed();
  }
  
  // The host hid the game: freeze it behind the interruption box until 5 is pressed.
  public void onHidden() {
    suspended = true;
    GameScreen.showInterruption();
  }
  
  public void onResumed() {
    suspended = false;
  }
}
