/*
 * Runs a darts match and the tournament screens around it as a numbered state machine. setState
 * stores the state, zeroes elapsedTime and calls enterState, which runs that state's entry
 * actions and returns its time limit. tick runs once per frame: it advances gameTime and calls
 * updateState, which moves to the next state on timers, key releases or the game controllers
 * reaching stage 5. paint draws the screen for the current state; paintGame lays out the header,
 * main view, side strip and bottom panel through updateLayout. Header messages, counters and
 * tables are static fields shared by all of these methods, and saveState and loadState write and
 * read the match progress in one fixed order.
 */
package unnamed;

import com.slg.j2me.game.GameApp;
import com.slg.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Scene that runs a darts match and the tournament screens around it.
public final class DartsMatch
  extends Panel
  implements Listener
{
  public int state = -1; // Id of the currently active state.
  public int elapsedTime = 0; // Time elapsed since the current state was entered.
  public int timeLimit = 0; // Time limit returned by enterState for the current state.
  public int stage = 0; // Sub-step within the current state.
  /**
   * Advanced by Application.deltaTime in tick while not paused, and set back to 0 on entering
   * state 3 and when the first aim finishes. Message timing and the sliding prompt text are
   * measured against it.
   */
  public static int gameTime = 0;
  public boolean paused = false; // Set while the pause menu is shown.
  /**
   * While set, paintGame draws the board backing and dartboard instead of the controller's view,
   * and the header shows text 103 instead of messages.
   */
  public boolean aiming = false;
  public boolean restartOpen = false; // Set while the restart question is open.
  public boolean cheatsOpen = false; // Set while the cheats menu is open.
  /**
   * Copied from GameScreen.viewport in the constructor and passed to every font draw call as its
   * clip.
   */
  public static Rect viewport;
  
  public static Rect headerRect = new Rect(0, 0, 0, 0); // Header strip at the top of the screen.
  public static Rect mainRect = new Rect(0, 0, 0, 0); // Main view below the header.
  public static Rect sideRect = new Rect(0, 0, 0, 0); // Area to the right of the main view.
  public static Rect bottomRect = new Rect(0, 0, 0, 0); // Panel at the bottom of the screen.
  
  private static int headerImageHeight; // Height of the header background.
  private static int screenWidth;
  private static int bottomPanelTop; // Top of the bottom panel when fully shown.
  private static int menuBarY; // Top of the menu bar.
  private static int headerScale; // Fixed-point scale of the header height.
  private static int viewWidthScale; // Fixed-point scale of the main view width.
  private static int bottomScale; // Fixed-point scale of the bottom panel height.
  /**
   * Value viewWidthScale moves toward in updateLayout; setViewWidth writes the same clamped value
   * to both, so no motion follows a call to it.
   */
  private static int viewWidthTarget;
  /**
   * Rate per unit of Application.deltaTime at which viewWidthScale moves; updateLayout sets it to
   * 0 once viewWidthScale reaches or passes the target.
   */
  private static int viewWidthVelocity;
  
  /**
   * Pause menu shown while paused and no other menu is open; buildMenus fills it, and handleEvent
   * gets its selections because the constructor makes this scene its listener.
   */
  public static ItemList pauseMenu = new ItemList();
  public static Wrapper pauseTitle = new Wrapper(false);
  public static Wrapper cheatsOption = new Wrapper(true);
  public static Wrapper continueOption = new Wrapper(true);
  public static Wrapper restartOption = new Wrapper(true);
  public static Wrapper quitOption = new Wrapper(true);
  
  /**
   * Shown while restartOpen is set; its second and third entries either close it or restart the
   * match.
   */
  public static ItemList restartMenu = new ItemList();
  public static Wrapper restartTitle = new Wrapper(false);
  public static Wrapper keepPlayingOption = new Wrapper(true); // Order of the two answers depends on the language.
  public static Wrapper confirmRestartOption = new Wrapper(true);
  
  /**
   * Items shown while cheatsOpen is set; the entry that opens it is hidden until
   * GameScreen.cheatActivated is set.
   */
  public static ItemList cheatsMenu = new ItemList();
  public static Wrapper cheatsTitle = new Wrapper(false);
  public static Wrapper fpsButton = new Wrapper(true);
  public static Wrapper winLegButton = new Wrapper(true);
  public static Wrapper winSetButton = new Wrapper(true);
  public static Wrapper winMatchButton = new Wrapper(true);
  public static Wrapper unlockButton = new Wrapper(true);
  private static String message; // Message shown in the header.
  private static String[] messageLines = new String[8]; // The current message split at newlines.
  /**
   * Number of entries of messageLines filled by the last mode-1 showMessage, or 0 for other modes;
   * a mode-1 message may hold at most eight lines, as messageLines has eight slots.
   */
  private static int messageLineCount;
  private static int messageId; // Incremented each time a message is set or cleared.
  /**
   * gameTime at which the current message was set; progress through the message is (gameTime -
   * messageStart) / (messageEnd - messageStart) in 16.16 fixed point.
   */
  private static int messageStart;
  /**
   * gameTime after which paintGame clears the message; showMessage sets it to messageStart plus
   * the duration.
   */
  private static int messageEnd;
  private static int messageMode; // 0 scrolls the message across, 1 shows its lines one after another.
  /**
   * Player table columns, filled by column heading in the constructor and indexed by player index;
   * a column stays null if its heading is absent from the resource.
   */
  public static String[] forenames = null;
  public static String[] surnames = null;
  public static String[] displayNames = null;
  public static String[] shortDisplayNames = null;
  public static String[] nicknames = null;
  public static String[] descriptions = null;
  public static String[] wrappedDescriptions = null; // Descriptions with the R1..R5 placeholders filled in.
  public static byte[] skills = null;
  /**
   * Checkout table column, parallel to darts and dartCounts: row i of each describes the same
   * checkout.
   */
  public static byte[] scores = null;
  
  /**
   * One column per dart position, filled from the DartOne, DartTwo and DartThree headings of the
   * checkout resource.
   */
  public static byte[][] darts = new byte[3][];
  public static byte[] dartCounts = null;
  
  /**
   * Slot 0 holds the human's player and is the one left out of unusedPlayers; state 1 writes the
   * drawn opponent to slot 1. All four slots are saved and loaded.
   */
  public static int[] playerIndexes = new int[4];

  public static int[] teamColors = { 16711891, 4737741, 4244844, 4243653, 9351359 };
  /**
   * Per side, the number of matches won in state 6; reset for sides 0 and 1 on entering state 1
   * and compared in state 7 to pick the winner.
   */
  public static int[] matchesWon = new int[4];
  /**
   * Per side, the number of legs won, indexed by the winner of the game in state 5; reset for
   * sides 0 and 1 on entering state 2.
   */
  public static int[] legsWon = new int[4];
  public int matchWinner; // 0 if the human player won the match, 1 otherwise.
  
  /**
   * Always a ShipBoard (the bull-off) after startMatch; states 3 and later call it, so startMatch
   * or loadState after startMatch must run before any of those states is entered.
   */
  public AimController bullOff;
  /**
   * Controller type chosen by MainMenu.selectedMode in startMatch; its stage reaching 5 ends state
   * 4, and its winner gets the leg in state 5.
   */
  public AimController game;
  /**
   * True for modes 0, 2, 3 and 4: the match starts in state 3 and returns to the menu after state
   * 5. False for mode 1, which runs the whole tournament from state 0.
   */
  public boolean singleGame;
  /**
   * Passed to both controllers' startGame and reused by the restart entry of the pause menu.
   */
  public static int playerCount;

  /**
   * Indexed by the tournament tier and compared with roundsPlayed in state 7: in tier 1 the
   * tournament ends after five visits to state 7 that the human won.
   */
  public static final int[] tournamentRounds = { 4, 5, 6 };
  /**
   * Filled by initTexts and indexed by the tournament tier; state 8 also reads index tier + 1,
   * which only happens for tiers 0 and 1.
   */
  public static final String[] tournamentNames = { null, null, null };
  public static final String[] headings = { null, null, null };
  public static final String[] subheadings = { null, null, null };
  public static final String[] tierNames = { null, null, null };
  public static final int[] levelStarts = { FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.4"), FixedMath.parseFixed("0.8")};
  public static final int[] levelEnds = { FixedMath.parseFixed("0.4"), FixedMath.parseFixed("0.8"), FixedMath.parseFixed("1.0")};
  /**
   * Number of times state 7 has been entered this tournament; reset in state 0 and startMatch.
   */
  public static int roundsPlayed;
  /**
   * Incremented on each entry into state 6 and reset in state 1 and startMatch.
   */
  public static int matchesPlayed;
  /**
   * Legs played in the current match: incremented on each entry into state 5, reset in state 2.
   * State 3 only starts the bull-off when it is 0, and its low bit takes part in choosing the
   * side in state 4.
   */
  public static int legCount;
  public static int unusedPlayers; // Bit mask of the opponents not yet played.
  
  /**
   * Sprite sheets are taken from these three loaders once, in the constructor; the sheet fields
   * below keep those references.
   */
  public static SpriteLoader mainSprites;
  public static SpriteLoader dartSprites;
  public static SpriteLoader fadeSprites;
  
  public static SpriteSheet meshSprite;
  public static SpriteSheet boardBacking;
  public static SpriteSheet dartboardSprite;
  public static SpriteSheet dartIcon;
  public static SpriteSheet playerSideBackground;
  public static SpriteSheet trophySprite;
  public static SpriteSheet headerBackground;
  public static SpriteSheet fadeDown;
  public static SpriteSheet fadeUp;
  public static SpriteSheet fadeUpRed;
  public static SpriteSheet fadeUpBlue;
  public static SpriteSheet oldFadeUp;
  public static SpriteSheet dartSprite;
  public static SpriteSheet dartInBoard;
  public static SpriteSheet scoreLeftFill;
  public static SpriteSheet scorePartition;
  public static SpriteSheet scoreRightFill;
  public static SpriteSheet scoreHeader;
  public static SpriteSheet scoreCursor;
  /**
   * Indexed by the tournament tier and passed to tileImage alongside the boardBacking frame of
   * the same index.
   */
  public static int[] levelColors = { 3304258, 3483804, 13845036 };
  /**
   * Reused as the banner box: showBanner replaces its text and bounds on every paint of the intro
   * and result screens, and drawBanner paints it.
   */
  public static ListPanel bannerList;
  private static SpriteSheet waddellSprite;
  private static SpriteSheet montageSprite;
  
  /**
   * Bounds, in 16.16 fixed point, of the random length that tick picks for nextFlashDelay;
   * minBlinkGap and maxBlinkGap bound the random gap for nextFlashTime.
   */
  private static final int minIdleTime = FixedMath.parseFixed("0.01");
  private static final int maxIdleTime = FixedMath.parseFixed("0.1");
  private static final int minBlinkGap = FixedMath.parseFixed("0.25");
  private static final int maxBlinkGap = FixedMath.parseFixed("6.0");
  /**
   * Rolled again in tick once gameTime reaches nextFlashTime + nextFlashDelay.
   */
  private static int nextFlashTime;
  private static int nextFlashDelay;
  
  /**
   * These four arrays are filled by initTexts and indexed by bannerVariant to pick one of three
   * variants.
   */
  private static final String[] shotHints = {null, null, null};
  private static final String[] lossSuffixes = {null, null, null};
  private static final String[] winSuffixes = {null, null, null};
  private static final String[] tieTexts = {null, null, null};
  private static int bannerVariant = 0; // Picks one of the three banner texts.
  /**
   * Shared source for randomRange, used to draw opponents, banner variants and flash timing.
   */
  public static Random random = new Random();
  public int slidePos = 0; // Fixed-point x-position of the commentator sprite.
  
  /**
   * Loads the player and checkout tables and the match sprites, and builds the menus.
   */
  public DartsMatch() {
    viewport = GameScreen.viewport;
    Vector columns = new Vector();
    // loadCsv must succeed here: columnNames[i] and element i of columns describe the same column,
    // which is what the index-based lookups below rely on.
    String[] columnNames = loadCsv("/players_en.bin", columns);
    
    for(int i = 0; i < columnNames.length; i++) {
      // compareTo returning 0 means the strings are equal, so a heading must match exactly, case
      // included.
      if(columnNames[i].compareTo("Forename") == 0) {
        forenames = getStringColumn(columns, i);
        continue;
      }

      if(columnNames[i].compareTo("Surname") == 0) {
        surnames = getStringColumn(columns, i);
        continue;
      }

      if(columnNames[i].compareTo("Displayname") == 0) {
        displayNames = getStringColumn(columns, i);
        continue;
      }

      if(columnNames[i].compareTo("ShortDisplayname") == 0) {
        shortDisplayNames = getStringColumn(columns, i);
        continue;
      }

      if(columnNames[i].compareTo("Nickname") == 0) {
        nicknames = getStringColumn(columns, i);
        continue;
      }

      if(columnNames[i].compareTo("Skill") == 0) {
        skills = getByteColumn(columns, i);
        continue;
      }

      if(columnNames[i].compareTo("Description") == 0) {
        descriptions = getStringColumn(columns, i);
      }
    }
    
    // Emptied so the checkout columns start again at index 0 and line up with the new headings.
    columns.removeAllElements();
    columnNames = loadCsv("/checkouts.bin", columns);
    
    for(int i = 0; i < columnNames.length; i++) {
      if(columnNames[i].compareTo("Score") == 0) {
        scores = getByteColumn(columns, i);
        continue;
      }

      if(columnNames[i].compareTo("DartOne") == 0) {
        darts[0] = getByteColumn(columns, i);
        continue;
      }

      if(columnNames[i].compareTo("DartTwo") == 0) {
        darts[1] = getByteColumn(columns, i);
        continue;
      }

      if(columnNames[i].compareTo("DartThree") == 0) {
        darts[2] = getByteColumn(columns, i);
        continue;
      }

      if(columnNames[i].compareTo("NumDarts") == 0) {
        dartCounts = getByteColumn(columns, i);
      }
    }
    
    // Initial size of the banner list; showBanner overwrites the bounds each time it is called.
    bannerList = new ListPanel();
    bannerList.textPane.layoutFlags = 3;
    bannerList.textPane.lineHeight = (short)(SceneManager.regularFont.getHeight() - 2);
    bannerList.bounds.height = (short)GameScreen.toScreenY(SceneManager.regularFont.getHeight() * 10);
    bannerList.bounds.width = (short)(GameScreen.screenWidth - 6);
    mainSprites = new SpriteLoader("/game.is", false);
    waddellSprite = mainSprites.getSheet("sid-waddell");
    meshSprite = mainSprites.getSheet("mesh");
    boardBacking = mainSprites.getSheet("db-backing");
    dartboardSprite = mainSprites.getSheet("dartboard");
    dartIcon = mainSprites.getSheet("darticon");
    playerSideBackground = mainSprites.getSheet("player-side-view-background");
    trophySprite = mainSprites.getSheet("trophy");
    headerBackground = mainSprites.getSheet("header-background");
    scoreLeftFill = mainSprites.getSheet("scoreboard-left-fill");
    scorePartition = mainSprites.getSheet("scoreboard-partition");
    scoreRightFill = mainSprites.getSheet("scoreboard-right-fill");
    scoreHeader = mainSprites.getSheet("scoreboard-header");
    scoreCursor = mainSprites.getSheet("scoreboard-cursor");
    montageSprite = mainSprites.getSheet("montage");
    fadeSprites = new SpriteLoader("/fades.is", false);
    fadeDown = fadeSprites.getSheet("fade-down");
    fadeUp = fadeSprites.getSheet("fade-up");
    fadeUpRed = fadeSprites.getSheet("fade-up-red");
    fadeUpBlue = fadeSprites.getSheet("fade-up-blue");
    oldFadeUp = fadeSprites.getSheet("old-fade-up");
    dartSprites = new SpriteLoader("/darts.is", false);
    dartSprite = dartSprites.getSheet("dart");
    dartInBoard = dartSprites.getSheet("dart-in-board");
    
    // Header height in pixels, taken from the height of the header background sprite.
    headerImageHeight = headerBackground.getFrameHeight(0);
    screenWidth = GameScreen.screenWidth;
    // Example: screen 320 high, each score fill 20, score header 16 and menu bar 24 give 320 - (40
    // + 16 + 24) = 240.
    bottomPanelTop = GameScreen.screenHeight - (scoreLeftFill.getFrameHeight(0) * 2 + scoreHeader.getFrameHeight(0) + MainMenu.menuBarImage.getFrameHeight(0));
    // With the same 320 and a 24-pixel menu bar this is 296; the bottom panel spans menuBarY -
    // bottomPanelTop, here 56 pixels.
    menuBarY = GameScreen.screenHeight - MainMenu.menuBarImage.getFrameHeight(0);
    // All three scales start at 1.0 in 16.16: full header, main view as wide as the screen (empty
    // side strip) and bottom panel fully shown.
    headerScale = 65536;
    setViewWidth(65536);
    bottomScale = 65536;
    // Fills the four area rectangles once, so they are valid before the first paint.
    updateLayout();
    // Makes this scene receive the menus' selections through handleEvent.
    pauseMenu.listener = this;
    restartMenu.listener = this;
    cheatsMenu.listener = this;
    // Needs descriptions already loaded, and also builds the menus, so it must stay after the
    // table loading.
    initTexts();
  }
  
  /**
   * Sets both the target and the current value of the scroll, clamped to 0.0 .. 1.0 in 16.16 fixed point.
   */
  public static final void setViewWidth(int value) {
    // Example: 90000 becomes 65536 and -5 becomes 0.
    int newValue = value < 0 ? 0 : value > 65536 ? 65536 : value;
    DartsMatch.viewWidthTarget = DartsMatch.viewWidthScale = newValue;
  }
  
  /**
   * Shows the message in the header unless another one is shown and force is false; returns the new message id or -1.
   */
  public static final int showMessage(String message, boolean force, int duration, int mode) {
    // Uppercased before the busy check; the stored text and the line split both use the uppercase
    // copy.
    message = message.toUpperCase();
    // A message still shown blocks a new one unless force is set; the -1 return lets callers tell
    // the request was dropped.
    if(DartsMatch.message != null && !force) {
      return -1;
    }
    DartsMatch.message = message;
    messageStart = gameTime;
    // Duration is in gameTime units; for example 196608 is 3.0 in 16.16 fixed point.
    messageEnd = gameTime + duration;
    DartsMatch.messageMode = mode;
    // Bumped on every set so a caller holding an older id can tell through isMessageNewerThan that
    // its message was replaced.
    messageId++;
    if(mode == 1) {
      int i = 0; // Start of the line being read.
      int lineCount = 0;

      messageLines[0] = "";

      // Splits at each newline character (code 10). Example: "AB\nC" gives lines "AB" and "C" with
      // a count of 2; an empty message gives one empty line.
      while(i != -1) {
        int newline = 0;
        if((newline = message.indexOf(10, i)) == -1) {
          messageLines[lineCount] = message.substring(i);
          lineCount++;
          i = -1;
        } else {
          messageLines[lineCount] = message.substring(i, newline);
          lineCount++;
          i = newline + 1;
        }
      }

      messageLineCount = lineCount;
    } else {
      messageLineCount = 0;
    }
    return messageId;
  }
  
  /**
   * Also bumps messageId, so ids handed out earlier count as older after a clear.
   */
  public static final void clearMessage() {
    message = null;
    messageId++;

    for(int i = 0; i < messageLines.length; i++) {
      messageLines[i] = null;
    }
  }
  
  public static final boolean hasMessage() {
    return message != null;
  }
  
  /**
   * Example: showMessage returned 5; a later clear raises messageId to 6, so isMessageNewerThan(5)
   * is true.
   */
  public static final boolean isMessageNewerThan(int id) {
    return messageId > id;
  }
  
  /**
   * Fraction of the time limit used, in 16.16: elapsed 2.0 of a 4.0 limit gives 32768 (0.5).
   * States whose limit is negative get the raw elapsedTime instead.
   */
  public final int getProgress() {
    return timeLimit < 0 ? elapsedTime : (int) (((long) elapsedTime << 16) / timeLimit);
  }
  
  /**
   * Performs the start actions of the current state and returns its time limit.
   */
  public final int enterState() {
    // Each state starts at sub-step 0; only state 3 uses stage.
    stage = 0;
    switch(state) {
      // Tournament start: marks every player except playerIndexes[0] as not yet played. Example: 5
      // players with the human at index 2 give bits 0, 1, 3 and 4, mask 27. The int mask holds at
      // most 32 players.
      case 0: {
        Application.freeMemory();
        roundsPlayed = 0;
        int mask = 0;
        for(int i = 0; i < surnames.length; i++) {
          if(i != playerIndexes[0]) {
            mask |= 1 << i;
          }
        }
        unusedPlayers = mask;
        SoundPlayer.stopMusic(1);
        SoundPlayer.playTrack(1, 0, false, 1);
        // 3.0 in 16.16; updateState moves on to state 1 on the first update whatever this limit
        // is.
        return 196608;
      }
      // Draws the next opponent: each unplayed player rolls 0..100 and the highest roll wins, with
      // ties kept by the earlier index. The first candidate is always taken, so this relies on at
      // least one bit remaining in unusedPlayers.
      case 1: {
        SoundPlayer.stopMusic(1);
        Application.freeMemory();
        int drawn = -1;
        int bestRoll = 0;
        for(int j = 0; j < surnames.length; j++) {
          if((unusedPlayers & 1 << j) != 0) {
            int roll = randomRange(0, 100);
            if(roll > bestRoll || drawn == -1) {
              drawn = j;
              bestRoll = roll;
            }
          }
        }
        // XOR clears the chosen player's bit, which was set, so the player is not drawn again this
        // tournament.
        unusedPlayers ^= 1 << drawn;
        playerIndexes[1] = drawn;
        matchesWon[0] = 0;
        matchesWon[1] = 0;
        matchesPlayed = 0;
        return 393216;
      }
      // Start of a match: clears the leg wins and leg counter and places the commentator sprite
      // off screen so drawBanner slides it in.
      case 2: {
        legsWon[0] = 0;
        legsWon[1] = 0;
        legCount = 0;
        resetSlide();
        SoundPlayer.stopMusic(0);
        // Picks 0, 1 or 2: for example a roll of 257 gives 257 / 100 = 2.
        bannerVariant = randomRange(0, 299) / 100;
        // A limit of -1 makes elapsedTime > timeLimit true from the first frame, so paint shows
        // the prompt text at once.
        return -1;
      }
      // gameTime restarts so the header message and the prompt animation start from zero on every
      // leg.
      case 3: {
        gameTime = 0;
        // The bull-off only runs before the first leg of a match; later entries into state 3 go
        // straight on to state 4 in updateState.
        if(legCount == 0) {
          bullOff.startGame(playerCount, 0);
          showMessage(Text.getString(92), true, 262144, 0);
        }
        return -1;
      }
      // The side that throws first in this leg is the bull-off winner XOR the leg parity. Example:
      // winner 1 gives side 1 in leg 3 (1 ^ 0) and side 0 in leg 2 (1 ^ 1).
      case 4: {
        clearMessage();
        int bullOffWinner = bullOff.getWinner();
        int legParity = legCount & 1;
        int firstPlayer = bullOffWinner ^ legParity;
        game.startGame(playerCount, firstPlayer);
        // Shows the named player from playerIndexes against the computer, otherwise a numbered
        // text for the side.
        if(!bullOff.isHotSeat()) {
          showMessage(surnames[playerIndexes[firstPlayer]].toUpperCase() + " " + Text.getString(93), true, 196608, 0);
        } else {
          showMessage(Text.getString(95) + " " + (firstPlayer + 1) + " " + Text.getString(96), true, 131072, 0);
        }
        return -1;
      }
      // Credits the leg to the winner of the game; the message below depends on the mode and on
      // that side.
      case 5: {
        legsWon[game.getWinner()]++;
        legCount++;
        if(singleGame) {
          if(game.isHotSeat()) {
            showMessage("PLAYER " + (game.getWinner() + 1) + " " + Text.getString(101), true, 196608, 0);
          } else if(game.getWinner() == 0) {
            showMessage(Text.getString(99), true, 196608, 0);
          } else {
            showMessage(Text.getString(100), true, 196608, 0);
          }
        } else if(game.getWinner() == 0) {
          showMessage(Text.getString(97), true, 196608, 0);
        } else {
          showMessage(Text.getString(98), true, 196608, 0);
        }
        return -1;
      }
      // The side with more legs takes the match; a tie goes to side 1. Example: 1 and 1 gives
      // side 1.
      case 6: {
        int i = legsWon[0] > legsWon[1] ? 0 : 1;
        matchesWon[i]++;
        matchesPlayed++;
        return -1;
      }
      // matchWinner is 0 only when side 0 has strictly more matches; a tie counts as side 1 and
      // starts the music track 2 used for that outcome.
      case 7: {
        matchWinner = matchesWon[0] > matchesWon[1] ? 0 : 1;
        if(matchWinner == 1) {
          SoundPlayer.stopMusic(0);
          SoundPlayer.playTrack(0, 2, true, 0);
        }
        roundsPlayed++;
        // Once roundsPlayed reaches the tier's round count, memory is freed and the matchup
        // image is loaded before the closing screens.
        if(roundsPlayed >= tournamentRounds[MainMenu.tournamentTier]) {
          Application.freeMemory();
          SpriteLoader.loadImage("/matchup_bg.png");
        }
        // 8.0 in 16.16; paint and updateState use it to time the closing screen and the prompt.
        return 524288;
      }
      // Awards the trophy of the current tier and unlocks the next tournament; 10.0 in 16.16 must
      // pass before input is accepted.
      case 8: {
        MainMenu.awardTrophy(MainMenu.tournamentTier);
        MainMenu.unlockTournament(MainMenu.tournamentTier + 1);
        return 655360;
      }
      default:
        return -1;
    }
  }
  
  /**
   * Advances the timer and moves to the next state when the current one is finished.
   */
  public final void updateState(int timeDelta) {
    // Time is added before the switch so the timed checks below already see this frame.
    elapsedTime += timeDelta;
    switch(state) {
      // States 0 and 1 only run their entry actions and move on after one update.
      case 0: {
        setState(1);
        return;
      }
      case 1: {
        setState(2);
        return;
      }
      case 2: {
        // The key tested with isKeyReleased(16) confirms the match intro and starts the first leg.
        if(Panel.isKeyReleased(16)) {
          setState(3);
        }
        return;
      }
      case 3: {
        if(legCount == 0) {
          // First leg only: stage 0 waits one frame, stage 1 advances the bull-off until its
          // stage reaches 5, and stage 2 waits for the key before the game.
          if(stage == 0) {
            stage++;
          } else if(stage == 1) {
            bullOff.advance(timeDelta);
            if(bullOff.stage == 5) {
              stage++;
              // Restarted so the follow-up message and the prompt animation start from zero.
              gameTime = 0;
              if(!bullOff.isHotSeat()) {
                showMessage(surnames[playerIndexes[bullOff.getWinner()]].toUpperCase() + " " + Text.getString(94), true, 196608, 0);
              } else {
                showMessage(Text.getString(95) + " " + (bullOff.getWinner() + 1) + " " + Text.getString(94), true, 196608, 0);
              }
            }
          } else if(stage == 2) {
            if(Panel.isKeyReleased(16)) {
              setState(4);
            }
          }
        } else {
          setState(4);
        }
        return;
      }
      case 4: {
        // The controller runs until its own stage reaches 5, which ends the leg.
        game.advance(timeDelta);
        if(game.stage == 5) {
          setState(5);
        }
        return;
      }
      case 5: {
        if(Panel.isKeyReleased(16)) {
          // Single-game modes end here: the game is saved unless it is played hot-seat, and the
          // app returns to the menu.
          if(singleGame) {
            if(!game.isHotSeat()) {
              GameApp.saveGame();
            }
            GameApp.returnToMenu();
          } else {
            // A match lasts at most three legs and ends early when a side has 2: 2-0 ends after two
            // legs, 1-1 goes to a third.
            if(legCount < 3 && legsWon[0] != 2 && legsWon[1] != 2) {
              setState(3);
            } else {
              setState(6);
            }
          }
        }
        return;
      }
      case 6: {
        // enterState for state 6 has already raised matchesPlayed, which only state 1 and
        // startMatch set to 0, so this check sees at least 1 and the flow moves to state 7.
        if(matchesPlayed < 1 && matchesWon[0] != 1 && matchesWon[1] != 1) {
          setState(2);
          return;
        }
        setState(7);
        return;
      }
      case 7: {
        boolean released = Panel.isKeyReleased(16);
        // Human won: with matches left, the key moves to state 1 for the next opponent; when all
        // are won, music track 5 starts once and the key only counts after the time limit, moving
        // to state 8.
        if(matchWinner == 0) {
          if(roundsPlayed < tournamentRounds[MainMenu.tournamentTier]) {
            if(released) {
              setState(1);
            }
          } else {
            if (SoundPlayer.currentIndex != 5) {
              SoundPlayer.playTrack(0, 5, true, 0);
            }
            if(released && elapsedTime > timeLimit) {
              setState(8);
            }
          }
        } else if(released) {
          GameApp.saveGame();
          GameApp.returnToMenu();
        }
        return;
      }
      case 8: {
        // Input only counts after the 10.0 limit; clearKeys stops the same release from also
        // acting in the menu.
        if(Panel.isKeyReleased(16) && elapsedTime > timeLimit) {
          GameApp.saveGame();
          GameScreen.clearKeys();
          GameApp.returnToMenu();
        }
      }
    }
  }
  
  /**
   * Sets the current state, resets its timer and runs its start actions.
   */
  public final void setState(int state) {
    // The state must be stored before enterState, which switches on this.state, and elapsedTime
    // is zeroed so the new limit is measured from entry.
    this.state = state;
    elapsedTime = 0;
    timeLimit = enterState();
  }
  
  /**
   * Returns a random integer between the specified minimum and maximum, both included.
   */
  public static final int randomRange(int min, int max) {
    // Both ends included: randomRange(0, 299) takes the absolute value modulo 300, giving 0..299.
    return Math.abs(random.nextInt()) % (max - min + 1) + min;
  }
  
  /**
   * Fills the R1..R5 placeholders of the player descriptions and loads the texts of the match screens.
   */
  public static final void initTexts() {
    String replacement1 = Text.getString(71);
    String replacement2 = Text.getString(72);
    String replacement3 = Text.getString(73);
    String replacement4 = Text.getString(74);
    String replacement5 = Text.getString(75);
    // Each description must hold R1 to R5, as every indexOf result is used as a cut point; only
    // the first occurrence of each placeholder is replaced. Example: "R1 plays R2" becomes text
    // 71, " plays ", text 72.
    wrappedDescriptions = new String[descriptions.length];
    for(int i = 0; i < descriptions.length; i++) {
      wrappedDescriptions[i] = descriptions[i];
      int index = wrappedDescriptions[i].indexOf("R5");
      wrappedDescriptions[i] = wrappedDescriptions[i].substring(0, index) + replacement5 + wrappedDescriptions[i].substring(index + 2, wrappedDescriptions[i].length());
      index = wrappedDescriptions[i].indexOf("R4");
      wrappedDescriptions[i] = wrappedDescriptions[i].substring(0, index) + replacement4 + wrappedDescriptions[i].substring(index + 2, wrappedDescriptions[i].length());
      index = wrappedDescriptions[i].indexOf("R3");
      wrappedDescriptions[i] = wrappedDescriptions[i].substring(0, index) + replacement3 + wrappedDescriptions[i].substring(index + 2, wrappedDescriptions[i].length());
      index = wrappedDescriptions[i].indexOf("R2");
      wrappedDescriptions[i] = wrappedDescriptions[i].substring(0, index) + replacement2 + wrappedDescriptions[i].substring(index + 2, wrappedDescriptions[i].length());
      index = wrappedDescriptions[i].indexOf("R1");
      wrappedDescriptions[i] = wrappedDescriptions[i].substring(0, index) + replacement1 + wrappedDescriptions[i].substring(index + 2, wrappedDescriptions[i].length());
    }
    // These three arrays are indexed by the tournament tier; the ones below are indexed by
    // bannerVariant.
    tournamentNames[0] = Text.getString(57);
    tournamentNames[1] = Text.getString(60);
    tournamentNames[2] = Text.getString(63);
    headings[0] = Text.getString(58);
    headings[1] = Text.getString(61);
    headings[2] = Text.getString(64);
    subheadings[0] = Text.getString(59);
    subheadings[1] = Text.getString(62);
    subheadings[2] = Text.getString(65);
    tierNames[0] = Text.getString(67);
    tierNames[1] = Text.getString(68);
    tierNames[2] = Text.getString(69);
    shotHints[0] = Text.getString(122);
    shotHints[1] = Text.getString(123);
    shotHints[2] = Text.getString(124);
    lossSuffixes[0] = Text.getString(125);
    lossSuffixes[1] = Text.getString(126);
    lossSuffixes[2] = Text.getString(127);
    winSuffixes[0] = Text.getString(128);
    winSuffixes[1] = Text.getString(129);
    winSuffixes[2] = Text.getString(130);
    tieTexts[0] = Text.getString(131);
    tieTexts[1] = Text.getString(132);
    tieTexts[2] = Text.getString(133);
    // Runs last, after Text has supplied every string, because the menu labels also come from
    // Text.
    buildMenus();
  }
  
  // 16.16 fixed-point multiply; the sign test uses bit 27 as the engine does.
  private static int fixedMul(int a, int b) {
    // Example: 1.5 (98304) times 2.0 (131072) gives 3.0 (196608).
    return ((a ^ b) & 0x8000000) != 0 ? -(int) ((long) -a * b >> 16) : (int) ((long) a * b >> 16);
  }
  
  /**
   * Example: 1.0 divided by 4.0 gives 16384 (0.25); a zero b makes the long division throw
   * ArithmeticException.
   */
  private static int fixedDiv(int a, int b) {
    return (int) (((long) a << 16) / b);
  }
  
  // Converts 16.16 fixed point to an integer, rounding toward zero.
  private static int fromFixed(int value) {
    // Example: -1.5 (-98304) gives -1, where a plain shift by 16 would give -2.
    return value < 0 ? -(-value >> 16) : value >> 16;
  }
  
  /**
   * Moves the main view width toward its target and lays out the four screen areas.
   */
  private void updateLayout() {
    // Moves viewWidthScale by deltaTime times the velocity and snaps it to the target, zeroing the
    // velocity, as soon as a step crosses the target in either direction.
    if(viewWidthTarget != viewWidthScale) {
      int previousPos = viewWidthScale;
      viewWidthScale += fixedMul(Application.deltaTime, viewWidthVelocity);
      if(previousPos < viewWidthTarget && viewWidthScale > viewWidthTarget) {
        viewWidthScale = viewWidthTarget;
        viewWidthVelocity = 0;
      } else if(previousPos > viewWidthTarget && viewWidthScale < viewWidthTarget) {
        viewWidthScale = viewWidthTarget;
        viewWidthVelocity = 0;
      }
    }
    // Example: a 30-pixel header at scale 1.0 gives 30; sideX at scale 1.0 is the full screen
    // width, which leaves the side strip zero wide.
    short headerHeight = (short) fromFixed(fixedMul(headerImageHeight << 16, headerScale));
    short sideX = (short) fromFixed(fixedMul(screenWidth << 16, viewWidthScale));
    // Example: menuBarY 296 and bottomPanelTop 240 at scale 1.0 give an offset of 56, so the bottom
    // panel starts at y 240.
    int bottomOffset = fromFixed(fixedMul((menuBarY - bottomPanelTop) << 16, bottomScale));
    short bottomY = (short) (menuBarY - (short) bottomOffset);
    headerRect.x = 0;
    headerRect.y = 0;
    headerRect.width = (short) GameScreen.screenWidth;
    // Two pixels taller than the header to hold the two divider lines that paintGame draws at its
    // bottom.
    headerRect.height = (short) (headerHeight + 2);
    mainRect.x = 0;
    // The main view starts below those two lines; the side strip below starts at headerHeight, so
    // it overlaps them.
    mainRect.y = (short) (headerHeight + 2);
    mainRect.width = sideX;
    mainRect.height = (short) (bottomY - headerHeight);
    sideRect.x = sideX;
    sideRect.y = headerHeight;
    sideRect.width = (short) (GameScreen.screenWidth - sideX);
    sideRect.height = (short) (bottomY - headerHeight);
    bottomRect.x = 0;
    bottomRect.y = bottomY;
    bottomRect.width = (short) GameScreen.screenWidth;
    // Bottom panel runs from bottomY down to the menu bar at menuBarY.
    bottomRect.height = (short) (menuBarY - bottomY);
  }
  
  /**
   * Handles a selection in one of the in-game menus.
   */
  public final void handleEvent(Panel panel, Wrapper wrapper) {
    // The checks are separate, so only the branches for the chosen wrapper act; the continue entry
    // only unpauses.
    if(wrapper == continueOption) {
      paused = false;
    }
    // Restarts the match with the same players and closes both menus; keepPlayingOption only
    // closes the restart question.
    if(wrapper == confirmRestartOption) {
      Application.freeMemory();
      startMatch(playerCount);
      paused = false;
      restartOpen = false;
    } else if(wrapper == keepPlayingOption) {
      restartOpen = false;
    } else if(wrapper == restartOption) {
      restartOpen = true;
    }
    
    if(wrapper == cheatsOption) {
      cheatsOpen = true;
    }
    
    if(wrapper == fpsButton) {
      paused = false;
      cheatsOpen = false;
    }
    
    // In state 3 the bull-off jumps to state 4 first, so the state-4 check right below also runs in
    // this call and finishes the game with winner 0, crediting side 0 in state 5.
    if(wrapper == winLegButton) {
      if(state == 3) {
        bullOff.setWinner(0);
        setState(4);
      }

      if(state == 4) {
        game.setWinner(0);
        setState(5);
      }

      paused = false;
      cheatsOpen = false;
      aiming = false;
    }
    
    if(wrapper == winSetButton) {
      if(state == 3) {
        bullOff.setWinner(0);
        setState(4);
      }

      if(state == 4) {
        // Sets side 0 to one leg and the counter to 1; entering state 5 raises both to 2, so
        // updateState ends the match with side 0 ahead.
        legsWon[0] = (legCount = 1);
        legsWon[1] = 0;
        game.setWinner(0);
        setState(5);
      }

      paused = false;
      cheatsOpen = false;
      aiming = false;
    }
    
    if(wrapper == winMatchButton) {
      if(state == 3) {
        bullOff.setWinner(0);
        setState(4);
      }

      if(state == 4) {
        // Clears the match counts and sets up the same one-leg lead as the set cheat, so side 0
        // takes the match and then has the only match win in state 7.
        legCount = 0;
        matchesWon[0] = 0;
        matchesWon[1] = 0;
        legCount = 1;
        legsWon[0] = 1;
        legsWon[1] = 0;
        game.setWinner(0);
        setState(5);
      }

      paused = false;
      cheatsOpen = false;
      aiming = false;
    }
    
    // Awards all three trophies and unlocks all three tournaments.
    if(wrapper == unlockButton) {
      MainMenu.awardTrophy(0);
      MainMenu.awardTrophy(1);
      MainMenu.awardTrophy(2);
      MainMenu.unlockTournament(0);
      MainMenu.unlockTournament(1);
      MainMenu.unlockTournament(2);
      paused = false;
      cheatsOpen = false;
      aiming = false;
    }
    
    if(wrapper == quitOption) {
      paused = false;
      GameApp.returnToMenu();
    }
    // Clears keys so the key that made the selection does not also act in updateState on the next
    // frame.
    GameScreen.clearKeys();
  }
  
  public final void showScreen(Panel panel, boolean isOn) {
    MainMenu.instance.showScreen(panel, isOn);
  }
  
  /**
   * Builds the pause, options and cheats menus.
   */
  public static final void buildMenus() {
    // The pause menu labels come from Text; the menu is 7 regular lines plus one bold line tall
    // and centered vertically.
    pauseTitle.child = new TextLabel(SceneManager.boldFont, Text.getString(146));
    continueOption.child = new TextLabel(SceneManager.regularFont, Text.getString(147));
    restartOption.child = new TextLabel(SceneManager.regularFont, Text.getString(148));
    quitOption.child = new TextLabel(SceneManager.regularFont, Text.getString(149));
    cheatsOption.child = new TextLabel(SceneManager.regularFont, Text.getString(150));
    pauseMenu.bounds.width = (short)GameScreen.screenWidth;
    pauseMenu.bounds.x = 0;
    pauseMenu.bounds.height = (short)(SceneManager.regularFont.getHeight() * 7 + SceneManager.boldFont.getHeight());
    // Subtraction binds before the shift: a 320 screen with 14-pixel regular and 16-pixel bold
    // fonts gives height 114 and y (320 - 114) >> 1 = 103.
    pauseMenu.bounds.y = (short)(GameScreen.screenHeight - pauseMenu.bounds.height >> 1);
    pauseMenu.clear();
    pauseMenu.addItem(pauseTitle);
    pauseMenu.addItem(continueOption);
    pauseMenu.addItem(restartOption);
    pauseMenu.addItem(quitOption);
    // tick shows or hides the cheats entry each time the game pauses.
    pauseMenu.addItem(cheatsOption);
    quitOption.hidden = false;
    pauseMenu.layoutChildren();
    pauseMenu.relayout();

    restartTitle.child = new TextLabel(SceneManager.boldFont, Text.getString(153));
    
    // In language 1 the two labels change places, so text 155 sits on the close action there and
    // text 154 on the restart action; handleEvent acts on the wrapper, not the label.
    if(Text.currentLanguage == 1) {
      keepPlayingOption.child = new TextLabel(SceneManager.regularFont, Text.getString(155));
      confirmRestartOption.child = new TextLabel(SceneManager.regularFont, Text.getString(154));
    } else {
      keepPlayingOption.child = new TextLabel(SceneManager.regularFont, Text.getString(154));
      confirmRestartOption.child = new TextLabel(SceneManager.regularFont, Text.getString(155));
    }
    
    restartMenu.clear();
    restartMenu.addItem(restartTitle);
    restartMenu.addItem(keepPlayingOption);
    restartMenu.addItem(confirmRestartOption);
    restartMenu.bounds.width = (short)GameScreen.screenWidth;
    restartMenu.bounds.x = 0;
    restartMenu.bounds.height = (short)(SceneManager.regularFont.getHeight() * 4 + SceneManager.boldFont.getHeight());
    restartMenu.bounds.y = (short)(GameScreen.screenHeight - restartMenu.bounds.height >> 1);
    restartMenu.layoutChildren();
    restartMenu.relayout();

    // Cheat labels are fixed strings, not taken from Text.
    cheatsTitle.child = new TextLabel(SceneManager.boldFont, "CHEATS");
    fpsButton.child = new TextLabel(SceneManager.regularFont, "TOGGLE FPS");
    winLegButton.child = new TextLabel(SceneManager.regularFont, "WIN LEG");
    winSetButton.child = new TextLabel(SceneManager.regularFont, "WIN SET");
    winMatchButton.child = new TextLabel(SceneManager.regularFont, "WIN MATCH");
    unlockButton.child = new TextLabel(SceneManager.regularFont, "UNLOCK ALL TOURNAMENTS");
    cheatsMenu.clear();
    cheatsMenu.addItem(cheatsTitle);
    cheatsMenu.addItem(fpsButton);
    cheatsMenu.addItem(winLegButton);
    cheatsMenu.addItem(winSetButton);
    cheatsMenu.addItem(winMatchButton);
    cheatsMenu.addItem(unlockButton);
    cheatsMenu.bounds.width = (short)GameScreen.screenWidth;
    cheatsMenu.bounds.x = 0;
    cheatsMenu.bounds.height = (short)(SceneManager.regularFont.getHeight() * 9 + SceneManager.boldFont.getHeight());
    cheatsMenu.bounds.y = (short)(GameScreen.screenHeight - cheatsMenu.bounds.height >> 1);
    cheatsMenu.layoutChildren();
    cheatsMenu.relayout();
  }
  
  /**
   * Sets up and starts a new match for the selected game mode.
   */
  public final void startMatch(int players) {
    // bullOff is always a ShipBoard; the mode picks the game's type and whether the tournament
    // runs. A mode outside 0..4 keeps the previous controllers.
    if(MainMenu.selectedMode == 0) {
      bullOff = new ShipBoard();
      game = new DartsGame();
      singleGame = true;
    } else if(MainMenu.selectedMode == 1) {
      bullOff = new ShipBoard();
      game = new DartsGame();
      singleGame = false;
    } else if(MainMenu.selectedMode == 2) {
      bullOff = new ShipBoard();
      game = new OptionMenu();
      singleGame = true;
    } else if(MainMenu.selectedMode == 3) {
      bullOff = new ShipBoard();
      game = new BattleBoard();
      singleGame = true;
    } else if(MainMenu.selectedMode == 4) {
      bullOff = new ShipBoard();
      game = new CricketGame();
      singleGame = true;
    }
    aiming = false;
    playerCount = players;
    roundsPlayed = 0;
    matchesPlayed = 0;
    legCount = 0;
    bannerVariant = 0;
    // Clears all four slots of both win arrays; playerIndexes is left as it is.
    for(int i = 0; i < 4; i++) {
      matchesWon[i] = 0;
      legsWon[i] = 0;
    }
    // Single-game modes start at the bull-off; mode 1 starts at the tournament entry state.
    if(singleGame) {
      setState(3);
    } else {
      setState(0);
    }
    // Runs after setState, so the entry actions are not counted in the next frame's deltaTime.
    Application.resetTimer();
  }
  
  /**
   * Used by saveState to decide whether there is progress to write: false before any match, after
   * the single game ends, in state 8, or in state 7 after a loss.
   */
  public final boolean isMatchRunning() {
    if(game == null) {
      return false;
    } else if(singleGame) {
      if(game.stage == 5) {
        return false;
      } else {
        return true;
      }
    } else {
      if(state == 8) {
        return false;
      } else if(state != 7 || matchWinner != 1) {
        return true;
      } else {
        return false;
      }
    }
  }
  
  public final void stopMusic() {
    SoundPlayer.stopMusic(0);
  }
  
  public final void layoutChildren() {}
  
  public final void loadSprites() {
    try {
      mainSprites.loadAll();
      dartSprites.loadAll();
      fadeSprites.loadAll();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  public final void unloadSprites() {
    try {
      mainSprites.unloadAll();
      dartSprites.unloadAll();
      fadeSprites.unloadAll();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  public final void relayout() {
    stopMusic();
  }
  
  public final void reset() {
    unloadSprites();
  }
  
  /**
   * Per-frame update: drives the open menu, or checks for the pause key and advances the match.
   */
  public final void tick() {
    // Nothing advances while the application is suspended.
    if(Application.suspended) {
      return;
    }

    // Only the topmost open menu gets the frame (cheats over options over pause), and the return
    // before gameTime keeps the match frozen while paused.
    if(paused) {

      if(cheatsOpen) {
        cheatsMenu.tick();
      } else if (restartOpen) {
        restartMenu.tick();
      } else {
        pauseMenu.tick();
      }

      return;
    }
    
    // Releasing the key tested with isKeyReleased(0x8000) pauses and saves; the rest of this frame
    // still runs.
    if(Panel.isKeyReleased(0x8000)) {
      paused = true;
      cheatsOption.hidden = !GameScreen.cheatActivated;
      GameApp.saveGame();
    }
    
    gameTime += Application.deltaTime;
    
    // Once the current window ends, schedules the next one: a gap of 0.25 to 6.0 and a length of
    // 0.01 to 0.1, in 16.16 fixed point.
    if(nextFlashTime + nextFlashDelay <= gameTime) {
      nextFlashTime = gameTime + randomRange(minBlinkGap, maxBlinkGap);
      nextFlashDelay = randomRange(minIdleTime, maxIdleTime);
    }
    // Runs last so the state logic sees this frame's updated gameTime.
    updateState(Application.deltaTime);
  }
  
  /**
   * Centers a string of text on x at the given y, optionally over a framed rectangle in the given color.
   */
  public static final void drawCenteredText(Graphics g , BitmapFont font, String text, int x, int y, boolean drawRect, int rectColor) {
    short w = font.measureWidth(text);
    x = x - (w >> 1); // Left edge of the centered text.
    // The fill starts one pixel left of the text and is three pixels wider; the black outline sits
    // one pixel higher than the fill.
    if(drawRect) {
      short h = font.getHeight();
      g.setColor(rectColor);
      g.fillRect(x - 1, y, w + 3, h);
      g.setColor(0x00000000);
      g.drawRect(x - 1, y - 1, w + 2, h);
    }
    font.drawText(g, text, (short)x, (short)y, viewport);
  }
  
  public static final void drawText(Graphics graphics, BitmapFont font, String text, int x, int y) {
    short textWidth = font.measureWidth(text);
    // Centers across the whole screen, with x as an extra offset: x 0 gives (screenWidth -
    // textWidth) / 2, since subtraction binds before the shift.
    font.drawText(graphics, text, (short)(x + (GameScreen.screenWidth - textWidth >> 1)), (short)y, viewport);
  }
  
  // Places the commentator sprite just off the left edge so it slides in.
  public final void resetSlide() {
    if(waddellSprite != null) {
      slidePos = -(waddellSprite.getFrameWidth(0) << 16);
    }
  }
  
  /**
   * Called on every paint of the intro and result screens; the text is added, laid out, then added
   * again after the bounds are set, so the final layout uses the new bounds.
   */
  public final void showBanner(String text) {
    bannerList.textPane.removeAll();
    bannerList.textPane.addText(SceneManager.regularFont, text);
    bannerList.textPane.layoutChildren();
    bannerList.bounds.width = (short)GameScreen.screenWidth;
    bannerList.bounds.height = (short)(GameScreen.toScreenY(56) + 13);
    bannerList.bounds.x = 0;
    // Places the banner box directly above the menu bar.
    bannerList.bounds.y = (short)(GameScreen.screenHeight - MainMenu.menuBarImage.getFrameHeight(0) - bannerList.bounds.height);
    bannerList.textPane.removeAll();
    bannerList.textPane.addText(SceneManager.regularFont, text);
    bannerList.layoutChildren();
  }
  
  private void drawBanner(Graphics graphics, int frame) {
    int lineColor = 16777215;
    int gradientTop = 2766698;
    int gradientBottom = 1384005;
    if(waddellSprite != null) {
      int targetPos = ((GameScreen.screenWidth - waddellSprite.getFrameWidth(frame) >> 1) << 16) + 1966080; // Target position of the sprite.
      slidePos += fixedMul(targetPos - slidePos, 32768); // Moves half the remaining distance each frame.
      // Widens the clip to twice the screen before drawing the sprite; the code that narrows the
      // clip sets clipDirty again afterwards.
      if(SpriteSheet.clipDirty) {
        graphics.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
        SpriteSheet.clipDirty = false;
      }
      // The sprite's bottom edge rests on the top of the banner box.
      waddellSprite.drawFrame(graphics, frame, fromFixed(slidePos), bannerList.bounds.y - waddellSprite.getFrameHeight(frame));
    }
    
    // The gradient goes behind the list, then two 2-pixel lines are drawn: one just above the box
    // and one inside its bottom edge.
    ColorUtils.fillGradient(graphics, bannerList.bounds.x, bannerList.bounds.y, bannerList.bounds.width, bannerList.bounds.height, gradientTop, gradientBottom, 0);
    bannerList.paint(graphics);
    graphics.setColor(lineColor);
    graphics.fillRect(bannerList.bounds.x, bannerList.bounds.y - 2, bannerList.bounds.width, 2);
    graphics.fillRect(bannerList.bounds.x, bannerList.bounds.y + bannerList.bounds.height - 2, bannerList.bounds.width, 2);
  }
  
  public static final void tileImage(Graphics graphics, SpriteSheet spriteSheet, int frame, int left, int top, int width, int height, int color) {
    GameScreen.pushClip(left, top, width, height);

    // One extra tile per axis covers a partial tile: width 240 with 64-pixel tiles gives 3 + 1 = 4
    // tiles (256 pixels), cut to 240 by the clip. A zero tile size would divide by zero.
    int xlim = (width / spriteSheet.getFrameWidth(frame)) + 1;
    int ylim = (height / spriteSheet.getFrameHeight(frame)) + 1;
    
    for(int row = 0; row < ylim; row++) {
      for(int column = 0; column < xlim; column++) {
        spriteSheet.drawFrame(graphics, frame, left + (column * spriteSheet.getFrameWidth(frame)), top + (row * spriteSheet.getFrameHeight(frame)));
      }
    }
    
    GameScreen.popClip();
  }
  
  /**
   * Paints the header, the main view of the given controller, the side divider and the bottom panel.
   */
  public final void paintGame(Graphics graphics, AimController controller) {
    // Called on every paint so the four rectangles follow any scroll change before they are used
    // as clips.
    updateLayout();
    GameScreen.pushClipRect(headerRect);
    tileImage(graphics, headerBackground, 0, 0, 0, GameScreen.screenWidth, headerBackground.getFrameHeight(0) + 2, 0);
    if(!paused && !aiming) {
      if(hasMessage()) {
        // The shift applies to the whole sum: a 30-pixel header and a 14-pixel font give (7 + 16)
        // >> 2 = 5.
        int textY = 7 + (headerBackground.getFrameHeight(0) - MainMenu.currentFont.getHeight()) >> 2;
        // Fraction of the message's lifetime in 16.16; it needs a nonzero duration and can go past
        // 1.0 in the last frame before the clear below.
        int progress = (int) (((long) (gameTime - messageStart) << 16) / (messageEnd - messageStart));
        if(messageMode == 0) {
          short textWidth = MainMenu.currentFont.measureWidth(message);
          int scroll = GameScreen.screenWidth << 16;
          int endX = -textWidth << 16;
          // Example: screen 240, text 100, progress 0.5 gives 240 + 0.5 * (-100 - 240) = 70.
          int x = fromFixed(scroll + fixedMul(progress, endX - scroll)); // Scrolls from the right edge until the text has left the screen.
          MainMenu.currentFont.drawText(graphics, message, x, textY, viewport);
        } else {
          int line;
          if(messageMode == 1 && (line = fromFixed(fixedMul(messageLineCount << 16, progress))) < messageLineCount) {
            short lineWidth = MainMenu.currentFont.measureWidth(messageLines[line]);
            if(MainMenu.blinkToggle) {
              int x = GameScreen.screenWidth - lineWidth >> 1;
              MainMenu.currentFont.drawText(graphics, messageLines[line], x, textY, viewport);
            }
          }
        }
        // The message is cleared after drawing, so it shows once more in its last frame.
        if(messageEnd < gameTime) {
          clearMessage();
        }
      }
    } else {
      String text;
      if(paused) {
        text = Text.getString(102);
      } else {
        text = Text.getString(103);
      }
      int x = GameScreen.screenWidth - MainMenu.currentFont.measureWidth(text) >> 1;
      int y = 7 + (headerBackground.getFrameHeight(0) - MainMenu.currentFont.getHeight()) >> 2;
      MainMenu.currentFont.drawText(graphics, text, x, y, viewport);
    }
    // Restores the viewport clip and marks it dirty so the next sprite draw resets it first.
    graphics.setClip(GameScreen.viewport.x, GameScreen.viewport.y, GameScreen.viewport.width, GameScreen.viewport.height);
    SpriteSheet.clipDirty = true;
    graphics.setColor(14540253);
    // Two divider lines along the bottom of the header area, light above dark, inside the two
    // extra pixels added in updateLayout.
    graphics.drawLine(headerRect.x, (headerRect.y + headerRect.height) - 1, headerRect.x + headerRect.width, (headerRect.y + headerRect.height) - 1);
    graphics.setColor(0);
    graphics.drawLine(headerRect.x, (headerRect.y + headerRect.height) - 2, headerRect.x + headerRect.width, (headerRect.y + headerRect.height) - 2);
    GameScreen.popClip();
    
    GameScreen.pushClipRect(mainRect);
        
    // While aiming, the board backing is tiled over an area one dartboard larger than the view,
    // and the dartboard is drawn centered.
    if(aiming) {
      int x = mainRect.x + (mainRect.width / 2);
      int y = mainRect.y + (mainRect.height / 2);
      int gw = dartboardSprite.getFrameWidth(1) + mainRect.width;
      int gh = dartboardSprite.getFrameHeight(1) + mainRect.height;
      tileImage(graphics, boardBacking, MainMenu.tournamentTier, x - (gw / 2), y - (gh / 2), gw, gh, levelColors[MainMenu.tournamentTier]);
      dartboardSprite.drawFrame(graphics, 1, mainRect.x + ((mainRect.width - dartboardSprite.getFrameWidth(1)) / 2), mainRect.y + ((mainRect.height - dartboardSprite.getFrameHeight(1)) / 2));
    } else {
      // Otherwise the given controller draws itself around the center of the main view.
      controller.drawAll(graphics, mainRect.x + (mainRect.width / 2), mainRect.y + (mainRect.height / 2));
    }
    GameScreen.popClip();

    GameScreen.pushClipRect(sideRect);
    graphics.setClip(GameScreen.viewport.x, GameScreen.viewport.y, GameScreen.viewport.width, GameScreen.viewport.height);
    SpriteSheet.clipDirty = true;
    // The two-pixel divider marks the left edge of the side strip whenever it does not start at
    // the screen's left edge.
    if (sideRect.x > 0) {
      graphics.setColor(0);
      graphics.drawLine(sideRect.x, sideRect.y, sideRect.x, sideRect.y + sideRect.height);
      graphics.drawLine(sideRect.x + 1, sideRect.y, sideRect.x + 1, sideRect.y + sideRect.height);
    }
    GameScreen.popClip();
    
    GameScreen.pushClipRect(bottomRect);
    graphics.setClip(GameScreen.viewport.x, GameScreen.viewport.y, GameScreen.viewport.width, GameScreen.viewport.height);
    SpriteSheet.clipDirty = true;
    // The bottom panel is filled before the game draws its scoreboard there; the clip is then
    // restored so the two border lines along its top use the viewport clip.
    graphics.setColor(1384005);
    graphics.fillRect(bottomRect.x, bottomRect.y, bottomRect.width, bottomRect.height);
    game.drawBottomPanel(graphics);
    graphics.setClip(GameScreen.viewport.x, GameScreen.viewport.y, GameScreen.viewport.width, GameScreen.viewport.height);
    SpriteSheet.clipDirty = true;
    graphics.setColor(14540253);
    graphics.drawLine(bottomRect.x, bottomRect.y, bottomRect.x + bottomRect.width, bottomRect.y);
    graphics.setColor(0);
    graphics.drawLine(bottomRect.x, bottomRect.y + 1, bottomRect.x + bottomRect.width, bottomRect.y + 1);
    GameScreen.popClip();
  }
  
  /**
   * Fills the area with a vertical gradient between two colors and draws white lines along its top and bottom.
   */
  public final void drawGradient(Graphics g, Rect rect) {
    if(SpriteSheet.clipDirty) {
      g.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
      SpriteSheet.clipDirty = false;
    }
    // Per-row step of 1 / height in 16.16: 2^32 / (h << 16) = 65536 / h. For h 100 the step is
    // 655, so row 50 blends at about 0.5. The height must be positive.
    int step = (int)(4294967296L / (rect.height << 16)); // Fixed-point step per row.
    
    int topColor = 1842722;
    int bottomColor = 4941397;
    
    for(int row = 0; row < rect.height; row++) {
      g.setColor(ColorUtils.blend(fixedMul(row << 16, step), topColor, bottomColor));
      g.fillRect(rect.x, rect.y + row, rect.width, 1);
    }
    
    g.setColor(16777215);
    g.drawLine(rect.x, rect.y, rect.x + rect.width, rect.y);
    // The lower white line is one pixel below the last filled row.
    g.drawLine(rect.x, rect.y + rect.height, rect.x + rect.width, rect.y + rect.height);
  }
  
  /**
   * Slides the text in from the left, holds it in the middle and slides it out to the right, repeating over time.
   */
  public static final void drawSlidingText(Graphics graphics, int time, String text) {
    short textWidth = SceneManager.regularFont.measureWidth(text);
    int slideInStart = FixedMath.parseFixed("0.0");
    int slideInEnd = FixedMath.parseFixed("0.1");
    int slideInLength = slideInEnd - slideInStart;
    int slideOutStart = FixedMath.parseFixed("0.4");
    int slideOutEnd = FixedMath.parseFixed("0.5");
    int slideOutLength = slideOutEnd - slideOutStart;
    // Multiplying by 6553, about 0.1, makes one cycle last 10.0 units of time; the low 16 bits are
    // the position within the cycle.
    int scaled = fixedMul(time, 6553);
    int phase = scaled < 0 ? -scaled & 0xFFFF : scaled & 0xFFFF; // Fraction of the cycle.
    int progress;
    
    // Phases 0 to 0.1 slide progress from 0 to 0.5, 0.1 to 0.4 hold it at 0.5, and from 0.4 it
    // grows past 0.5; after phase 0.5 it is past 1.0 and the text is off screen until the cycle
    // restarts.
    if(phase <= slideInEnd) {
      progress = fixedMul(fixedDiv(phase - slideInStart, slideInLength), 32768);
    } else if(phase < slideOutStart) {
      progress = 32768;
    } else {
      progress = fixedMul(fixedDiv(phase - slideOutStart, slideOutLength), 32768) + 32768;
    }
    // x = progress * (W + w) - w: progress 0 puts the text just off the left edge, 0.5 centers it,
    // 1.0 puts it just off the right. Example: W 240, w 100 at 0.5 gives 170 - 100 = 70.
    int x = fromFixed(fixedMul(progress, GameScreen.screenWidth + textWidth << 16)) - textWidth;
    int y = 2 * GameScreen.screenHeight / 3;
    SceneManager.regularFont.drawText(graphics, text, (short)x, (short)y, viewport);
  }
  
  /**
   * Draws the screen for the current state, the open menu and the menu bar.
   */
  public final void paint(Graphics graphics) {
    
    // Only states 2 to 8 draw a scene; other states leave the frame to the menus and menu bar
    // below.
    switch(state) {
      case 2:
      {
        tileImage(graphics, boardBacking, MainMenu.tournamentTier, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, levelColors[MainMenu.tournamentTier]);
        if(dartboardSprite.frameCount > 1) {
          dartboardSprite.drawFrame(graphics, 1, GameScreen.screenWidth - dartboardSprite.getFrameWidth(1) >> 1, GameScreen.toScreenY(20));
        }
        // Banner for the match intro: a hint when no results yet, a tie text when equal, otherwise
        // the human's nickname with a loss or win suffix.
        if(matchesWon[0] == matchesWon[1]) {
          if(matchesWon[0] == 0) {
            showBanner(shotHints[bannerVariant]);
            drawBanner(graphics, 0);

          } else {
            showBanner(tieTexts[bannerVariant]);
            drawBanner(graphics, 0);
          }
        } else if(matchesWon[0] < matchesWon[1]) {
          showBanner (nicknames[playerIndexes[0]] + " " + lossSuffixes[bannerVariant]);
          drawBanner(graphics, 0);
        } else {
          showBanner (nicknames[playerIndexes[0]] + " " + winSuffixes[bannerVariant]);
          drawBanner(graphics, 0);
        }
        // The prompt animation starts from the time limit; for state 2 the limit is -1, so it
        // shows at once.
        if(elapsedTime > timeLimit) {
          drawSlidingText(graphics, gameTime - timeLimit, Text.getString(156));
        }
        break;
      }
      case 3:
        paintGame(graphics, bullOff);
        // The prompt appears once the first aim has finished and state 3 is waiting for the key.
        if(stage == 2) {
          if(SpriteSheet.clipDirty) {
            graphics.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
            SpriteSheet.clipDirty = false;
          }
          drawSlidingText(graphics, gameTime, Text.getString(156));
        }
        break;
      case 4:
        paintGame(graphics, game);
        break;
      case 5: {
        paintGame(graphics, game);
        // State 5 also has a -1 limit, so the prompt shows from the first frame of the result.
        if(elapsedTime > timeLimit) {
          if(SpriteSheet.clipDirty) {
            graphics.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
            SpriteSheet.clipDirty = false;
          }
          drawSlidingText(graphics, gameTime - timeLimit, Text.getString(156));
        }
        break;
      }
      case 6:
        paintGame(graphics, game);
        break;
      case 7: {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        String text;
        // Three cases: more matches left, tournament won, or match lost.
        if(matchWinner == 0) {
          if(roundsPlayed < tournamentRounds[MainMenu.tournamentTier]) {
            tileImage(graphics, boardBacking, MainMenu.tournamentTier, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, levelColors[MainMenu.tournamentTier]);
            
            if(dartboardSprite.frameCount > 1) {
              dartboardSprite.drawFrame(graphics, 1, GameScreen.screenWidth - dartboardSprite.getFrameWidth(1) >> 1, GameScreen.toScreenY(20));
            }
            
            // Banner by matches left: example tier 0 needs 4, so after 2 wins the remaining
            // 2 picks text 136; 1 picks 137, 3 picks 135, more picks 134.
            int remaining = tournamentRounds[MainMenu.tournamentTier] - roundsPlayed;
            if(remaining <= 1) {
              text = Text.getString(137);
              showBanner(text);
            } else if(remaining <= 2) {
              text = Text.getString(136);
              showBanner(text);
            } else if(remaining <= 3) {
              text = Text.getString(135);
              showBanner(text);
            } else {
              text = Text.getString(134);
              showBanner(text);
            }
            drawBanner(graphics, 0);

          } else if(getProgress() < 32768) {
            tileImage(graphics, boardBacking, MainMenu.tournamentTier, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, levelColors[MainMenu.tournamentTier]);
            if(dartboardSprite.frameCount > 1) {
              dartboardSprite.drawFrame(graphics, 1, GameScreen.screenWidth - dartboardSprite.getFrameWidth(1) >> 1, GameScreen.toScreenY(20));
            }
            text = Text.getString(138);
            showBanner(text);
            drawBanner(graphics, 0);

          } else {
            text = (forenames[playerIndexes[0]] + " " + surnames[playerIndexes[0]]).toUpperCase();
            text = Text.getString(139) + " " + tournamentNames[MainMenu.tournamentTier] + ", " + text + "!";
            showBanner(text);
            drawBanner(graphics, 1);

          }
        } else {
          tileImage(graphics, boardBacking, MainMenu.tournamentTier, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, levelColors[MainMenu.tournamentTier]);
          
          if(dartboardSprite.frameCount > 1) {
            dartboardSprite.drawFrame(graphics, 1, GameScreen.screenWidth - dartboardSprite.getFrameWidth(1) >> 1, GameScreen.toScreenY(20));
          }
          
          text = (forenames[playerIndexes[0]] + " " + surnames[playerIndexes[0]]).toUpperCase();
          text = Text.getString(140) + ", " + text + " " + Text.getString(141) + " " + tournamentNames[MainMenu.tournamentTier] + "!";
          showBanner(text);
          drawBanner(graphics, 0);

        }
        if(elapsedTime > timeLimit) {
          if(SpriteSheet.clipDirty) {
            graphics.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
            SpriteSheet.clipDirty = false;
          }
          drawSlidingText(graphics, gameTime - timeLimit, Text.getString(156));
        }
        break;
      }
      case 8: {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        String line1;
        // For the first 5.0 units the tier's heading is shown; after that, the next tournament's
        // title or the closing texts with the trophy frame for this tier.
        if(elapsedTime < 327680) {
          line1 = headings[MainMenu.tournamentTier];
          drawText(graphics, SceneManager.boldFont, line1, 0, 20);
          line1 = subheadings[MainMenu.tournamentTier];
          String line2 = Text.getString(145);
          if(line2.compareTo("VAINQUEUR !") == 0) { // The French text needs a different word order.
            line1 = "VAINQUEUR DU";
            line2 = subheadings[MainMenu.tournamentTier] + " !";
          }
          drawText(graphics, SceneManager.boldFont, line1, 0, 20 + SceneManager.boldFont.getHeight());
          drawText(graphics, SceneManager.boldFont, line2, 0, 20 + SceneManager.boldFont.getHeight() * 2);
        } else {
          // Tiers 0 and 1 name the next tournament through tournamentNames[tier + 1]; tier 2 has
          // no next tournament and shows texts 143 and 144.
          boolean hasNextTournament = MainMenu.tournamentTier == 0 | MainMenu.tournamentTier == 1;
          if(hasNextTournament) {
            drawText(graphics, SceneManager.regularFont, Text.getString(142), 0, 20);
            drawText(graphics, SceneManager.regularFont, tournamentNames[MainMenu.tournamentTier + 1] + "!", 0, 20 + SceneManager.regularFont.getHeight());
          } else {
            drawText(graphics, SceneManager.regularFont, Text.getString(143), 0, 20);
            drawText(graphics, SceneManager.regularFont, Text.getString(144), 0, 20 + SceneManager.regularFont.getHeight());
          }
          trophySprite.drawFrame(graphics, MainMenu.tournamentTier, GameScreen.screenWidth - trophySprite.getFrameWidth(0) >> 1, GameScreen.screenHeight - trophySprite.getFrameHeight(0) >> 1);
        }
        if(elapsedTime > timeLimit) {
          if(SpriteSheet.clipDirty) {
            graphics.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
            SpriteSheet.clipDirty = false;
          }
          drawSlidingText(graphics, gameTime - timeLimit, Text.getString(156));
        }
        break;
      }
      default:
        break;
    }
    // The open menu is drawn over the scene with a gradient box and selection arrows; the flags
    // pick the same menu that tick feeds input to.
    if(paused) {
      if(cheatsOpen == true) {
        drawGradient(graphics, cheatsMenu.bounds);
        MainMenu.instance.paintSelectionArrows(graphics, cheatsMenu, null, null);
        cheatsMenu.paint(graphics);
      } else if(restartOpen == true) {
        drawGradient(graphics, restartMenu.bounds);
        MainMenu.instance.paintSelectionArrows(graphics, restartMenu, null, null);
        restartMenu.paint(graphics);
      } else {
        drawGradient(graphics, pauseMenu.bounds);
        MainMenu.instance.paintSelectionArrows(graphics, pauseMenu, null, null);
        pauseMenu.paint(graphics);
      }
    }
    
    // The menu bar is drawn last, at the bottom of the screen, over everything else.
    int barY = GameScreen.screenHeight - MainMenu.menuBarImage.getFrameHeight(0);
    short barHeight = MainMenu.menuBarImage.getFrameHeight(0);
    MainMenu.menuBarImage.drawFrame(graphics, 0, 0, GameScreen.screenHeight - MainMenu.menuBarImage.getFrameHeight(0));
    
    if(paused == true) {
      MainMenu.instance.drawLabel(graphics, 0, Text.getString(87), barY, barHeight, 0, 0);
    } else if (state == 4) {
      MainMenu.instance.drawLabel(graphics, 0, Text.getString(89), barY, barHeight, 0, 0);
    } else {
      MainMenu.instance.drawLabel(graphics, 0, Text.getString(89), barY, barHeight, 0, 0);
    }
  }

  
  /**
   * Writes the current match state to a DataOutputStream.
   */
  public final void saveState(DataOutputStream stream) {
    try {
      // Writes a flag first so loadState knows whether anything follows; nothing else is written
      // for a finished or unstarted match.
      if(isMatchRunning()) {
        stream.writeBoolean(true);
        
        stream.writeInt(state);
        stream.writeInt(elapsedTime);
        stream.writeInt(timeLimit);
        stream.writeInt(stage);
        // The four slots are interleaved per index; loadState must read them in exactly this
        // order.
        for(int i = 0; i < 4; i++) {
          stream.writeInt(playerIndexes[i]);
          stream.writeInt(matchesWon[i]);
          stream.writeInt(legsWon[i]);
        }
        stream.writeInt(matchWinner);
        stream.writeBoolean(singleGame);
        stream.writeInt(playerCount);
        stream.writeInt(roundsPlayed);
        stream.writeInt(matchesPlayed);
        stream.writeInt(legCount);
        stream.writeInt(unusedPlayers);
        
        // The controllers write their own data last, after all scalar fields.
        bullOff.save(stream);
        game.save(stream);
      } else {
        stream.writeBoolean(false);
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Reads a match state written by saveState.
   */
  public final void loadState(DataInputStream stream) throws IOException {
    try {
      boolean gameInProgress = stream.readBoolean();
      
      if(gameInProgress) {
        // The fields are restored directly without setState, so the entry actions of the state are
        // not run again.
        state = stream.readInt();
        elapsedTime = stream.readInt();
        timeLimit = stream.readInt();
        stage = stream.readInt();
        for(int i = 0; i < 4; i++) {
          playerIndexes[i] = stream.readInt();
          matchesWon[i] = stream.readInt();
          legsWon[i] = stream.readInt();
        }
        matchWinner = stream.readInt();
        singleGame = stream.readBoolean();
        playerCount = stream.readInt();
        roundsPlayed = stream.readInt();
        matchesPlayed = stream.readInt();
        legCount = stream.readInt();
        unusedPlayers = stream.readInt();
        
        // The controllers must already exist, as startMatch creates them, because load is called
        // on them.
        bullOff.load(stream);
        game.load(stream);
        // Messages are not saved, so any header text left from before the load is dropped.
        clearMessage();
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Reads a binary CSV resource, stores each column in the vector and returns the column names, or null on failure.
   */
  public static final String[] loadCsv(String filename, Vector vector) {
    try {
      // Layout: column count and row count as shorts, then a UTF name and a type byte per column
      // (1 text, 2 byte), then the data column by column. Example: 2 columns of 3 rows are two
      // headers, then three UTF values, then three bytes.
      InputStream stream = Application.instance.getClass().getResourceAsStream(filename);
      DataInputStream data = new DataInputStream(stream);
      int columns = data.readShort();
      int rows = data.readShort();
      String[] columnNames = new String[columns];
      byte[] types = new byte[columns];
      for(int i = 0; i < columns; i++) {
        columnNames[i] = data.readUTF();
        types[i] = data.readByte();
        
        switch(types[i]) {
          case 1:
            // One array per column is appended to the vector, so its element i matches column i
            // only when the caller passes an empty vector.
            vector.addElement(new String[rows]);
            break;
          case 2:
            vector.addElement(new byte[rows]);
            break;
          default:
            // An unknown type ends the load; the catch below turns it, or any read failure, into a
            // null return.
            throw new Exception("Error - unknown datatype in binary CSV file: " + types[i]);
        }
      }
      for(int i = 0; i < columns; i++) {
        switch(types[i]) {
          case 1: {
            String[] texts = (String[])vector.elementAt(i);
            for(int j = 0; j < rows; j++) {
              String value = data.readUTF();
              texts[j] = value;
            }
            break;
          }
          case 2: {
            byte[] bytes = (byte[])vector.elementAt(i);
            for(int j = 0; j < rows; j++) {
              byte value = data.readByte();
              bytes[j] = value;
            }
            break;
          }
          default:
            throw new Exception("Error - unknown datatype in binary CSV file: " + types[i]);
        }
      }
      data.close();
      return columnNames;
    } catch (Exception e) {}
    return null;
  }

  /**
   * Cast to the array type that loadCsv created for the column; a text column here throws
   * ClassCastException.
   */
  public static final byte[] getByteColumn(Vector vector, int column) {
    return (byte[])vector.elementAt(column);
  }

  /**
   * Counterpart of getByteColumn for columns of type 1.
   */
  public static final String[] getStringColumn(Vector vector, int column) {
    return (String[])vector.elementAt(column);
  }
}
