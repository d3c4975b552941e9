/*
 * Drives the game from boot through the intro, the sound prompt and the main menu's exit dialog,
 * using key presses and frame ticks on Host, and checks static state on GameApp, MainMenu,
 * SoundPlayer and SceneManager after each step. Each assertion reads state left by the steps
 * before it, so the steps must stay in this order.
 */
package com.slg.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MainMenu;
import unnamed.SceneManager;
import unnamed.SoundPlayer;

public class StartTest {
  
  @Test
  public void introKeyAndSoundPromptLeadToTheMainMenu() throws Exception {
    Host.boot();
    Host.frames(30);
    assertEquals(0, GameApp.state);
    // the index is read to its last sheet
    assertNotNull(MainMenu.menuSpriteSet.getSheet("character-select-cursor"));
    assertEquals(65536, GameApp.introTime);
    
    Host.key(Host.FIRE);
    assertEquals(1, GameApp.state);
    assertSame(SceneManager.messageDialog, SceneManager.currentScreen);
    
    // Declining with the right soft key leaves sound off in both MainMenu and SoundPlayer.
    Host.key(Host.RIGHT_SOFT);
    Host.frames(40);
    assertFalse(MainMenu.soundEnabled);
    assertFalse(SoundPlayer.enabled);
    assertTrue(Host.inMainMenu());
    
    // Exit asks first: right keeps the game, left ends it
    for (int i = 0; i < 4; i++) {
      Host.key(Host.DOWN);
    }
    Host.key(Host.FIRE);
    Host.settle();
    assertSame(SceneManager.messageDialog, SceneManager.currentScreen);
    Host.key(Host.RIGHT_SOFT);
    Host.settle();
    assertTrue(Host.inMainMenu());
    assertFalse(Host.destroyed());
    for (int i = 0; i < 4; i++) {
      Host.key(Host.DOWN);
    }
    Host.key(Host.FIRE);
    Host.settle();
    // The last key goes through keyEndingTheMidlet because confirming exit ends the midlet, which
    // destroyed() then reports.
    Host.keyEndingTheMidlet(Host.LEFT_SOFT);
    assertTrue(Host.destroyed());
  }
}
