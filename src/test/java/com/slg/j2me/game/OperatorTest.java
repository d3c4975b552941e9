/*
 * Boots with the operator JAD, which adds a more-games row to the main menu. Checks that choosing
 * that row only asks first, and that accepting makes the host report the request and ends the
 * MIDlet.
 */
package com.slg.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import unnamed.MainMenu;
import unnamed.SceneManager;
import unnamed.TextLabel;

public class OperatorTest {
  
  @Test
  public void getMoreGamesPromptsOpensTheUrlAndQuitsInModeOne() throws Exception {
    Host.boot("operator.jad");
    Host.toMainMenu();
    // With this JAD the main menu has six items, and more games is row 4.
    assertEquals(6, MainMenu.mainMenu.items.size());
    assertSame(MainMenu.getMoreGamesItem, MainMenu.mainMenu.items.elementAt(4));
    assertEquals("MORE GAMES", ((TextLabel) MainMenu.getMoreGamesItem.child).text);
    
    for (int i = 0; i < 4; i++) {
      Host.key(Host.DOWN);
    }
    Host.key(Host.FIRE);
    Host.settle();
    assertSame(SceneManager.messageDialog, SceneManager.currentScreen);
    assertFalse(Host.destroyed());
    
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The headless host prints the request to System.out, so the output is captured and put back
    // in finally.
    System.setOut(new PrintStream(printed, true));
    String request = "handle the following URL: http://localhost/games";
    try {
      // The left soft key accepts; this returns once the MIDlet has ended.
      Host.keyEndingTheMidlet(Host.LEFT_SOFT);
      // the host reports the request from a thread of its own
      for (int i = 0; i < 100 && printed.toString().indexOf(request) < 0; i++) {
        Thread.sleep(50);
      }
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString(), printed.toString().indexOf(request) >= 0);
    assertTrue(Host.destroyed());
  }
}
