/*
 * Runs a darts match and the tournament screens around it as a numbered state machine. setState
 * stores the state, zeroes elapsedTime and calls advanceState, which runs that state's entry
 * actions and returns its time limit. onHide runs once per frame: it advances gameTime and calls
 * updateState, which moves to the next state on timers, key releases or the turn controllers
 * reaching stage 5. paint draws the screen for the current state; paintGame lays out the header,
 * main view, side strip and bottom panel through updateScroll. Header messages, counters and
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
  public int timeLimit = 0; // Time limit returned by advanceState for the current state.
  public int stage = 0; // Sub-step within the current state.
  /**
   * Advanced by Application.deltaTime in onHide while not paused, and set back to 0 on entering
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
  public boolean menuOpen = false; // Set while the options menu is open.
  public boolean cheatsOpen = false; // Set while the cheats menu is open.
  /**
   * Copied from GameScreen.viewport in the constructor and passed to every font draw call as its
   * clip.
   */
  public static Rect viewport;
  
  public static Rect boardRect = new Rect(0, 0, 0, 0); // Header strip at the top of the screen.
  public static Rect playerRect = new Rect(0, 0, 0, 0); // Main view below the header.
  public static Rect sideRect = new Rect(0, 0, 0, 0); // Area to the right of the main view.
  public static Rect bottomRect = new Rect(0, 0, 0, 0); // Panel at the bottom of the screen.
  
  private static int scrollX; // Height of the header background.
  private static int screenWidth;
  private static int boardWidth; // Top of the bottom panel when fully shown.
  private static int panelY; // Top of the menu bar.
  private static int scrollSpeed; // Fixed-point scale of the header height.
  private static int scrollPos; // Fixed-point scale of the main view width.
  private static int scaleFactor; // Fixed-point scale of the bottom panel height.
  /**
   * Value scrollPos moves toward in updateScroll; setScrollTarget writes the same clamped value to
   * both, so no motion follows a call to it.
   */
  private static int scrollTarget;
  /**
   * Rate per unit of Application.deltaTime at which scrollPos moves; updateScroll sets it to 0
   * once scrollPos reaches or passes the target.
   */
  private static int scrollVelocity;
  
  /**
   * Pause menu shown while paused and no other menu is open; buildMenus fills it, and handleEvent
   * gets its selections because the constructor makes this scene its owner.
   */
  public static ItemList mainMenu = new ItemList();
  public static Wrapper startButton = new Wrapper(false);
  public static Wrapper cheatsOption = new Wrapper(true);
  public static Wrapper continueOption = new Wrapper(true);
  public static Wrapper optionsOption = new Wrapper(true);
  public static Wrapper quitOption = new Wrapper(true);
  
  /**
   * Shown while menuOpen is set; its second and third entries either close it or restart the
   * match.
   */
  public static ItemList optionsMenu = new ItemList();
  public static Wrapper continueButton = new Wrapper(false);
  public static Wrapper primaryOption = new Wrapper(true); // Order of the two answers depends on the language.
  public static Wrapper secondaryOption = new Wrapper(true);
  
  /**
   * Items shown while cheatsOpen is set; the entry that opens it is hidden until
   * GameScreen.cheatActivated is set.
   */
  public static ItemList cheatsMenu = new ItemList();
  public static Wrapper cheatsButton = new Wrapper(false);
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
   * Per side, the number of states-6 results won; reset for sides 0 and 1 on entering state 1 and
   * compared in state 7 to pick the winner.
   */
  public static int[] legWins = new int[4];
  /**
   * Per side, the number of turns won, indexed by the aim style of opponentTurn in state 5; reset
   * for sides 0 and 1 on entering state 2.
   */
  public static int[] setWins = new int[4];
  public int currentPlayer; // 0 if the human player won the match, 1 otherwise.
  
  /**
   * Always a ShipBoard after startMatch; states 3 and later call it, so startMatch or loadState
   * after startMatch must run before any of those states is entered.
   */
  public AimController humanTurn;
  /**
   * Controller type chosen by MainMenu.selectedMode in startMatch; its stage reaching 5 ends state
   * 4, and its aim style decides who gets the turn in state 5.
   */
  public AimController opponentTurn;
  /**
   * True for modes 0, 2, 3 and 4: the match starts in state 3 and returns to the menu after state
   * 5. False for mode 1, which runs the whole tournament from state 0.
   */
  public boolean humanIsPlayer;
  /**
   * Passed to both controllers' startAim and reused by the restart entry of the options menu.
   */
  public static int opponentLevel;

  /**
   * Indexed by MainMenu.difficulty and compared with throwsThisLeg in state 7: with difficulty 1
   * the tournament ends after five visits to state 7 that the human won.
   */
  public static final int[] legsToWin = { 4, 5, 6 };
  /**
   * Filled by initTexts and indexed by MainMenu.difficulty; state 8 also reads index difficulty +
   * 1, which only happens for difficulties 0 and 1.
   */
  public static final String[] roundTitles = { null, null, null };
  public static final String[] headings = { null, null, null };
  public static final String[] subheadings = { null, null, null };
  public static final String[] difficultyNames = { null, null, null };
  public static final int[] levelStarts = { FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.4"), FixedMath.parseFixed("0.8")};
  public static final int[] levelEnds = { FixedMath.parseFixed("0.4"), FixedMath.parseFixed("0.8"), FixedMath.parseFixed("1.0")};
  /**
   * Number of times state 7 has been entered this tournament; reset in state 0 and startMatch.
   */
  public static int throwsThisLeg;
  /**
   * Incremented on each entry into state 6 and reset in state 1 and startMatch.
   */
  public static int legsPlayed;
  /**
   * Turns played in the current set: incremented on each entry into state 5, reset in state 2.
   * State 3 only starts the human aim when it is 0, and its low bit takes part in choosing the
   * side in state 4.
   */
  public static int turnCount;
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
   * Indexed by MainMenu.difficulty and passed to tileImage alongside the boardBacking frame of the
   * same index.
   */
  public static int[] levelColors = { 3304258, 3483804, 13845036 };
  /**
   * Reused as the banner box: showBanner replaces its text and bounds on every paint of the intro
   * and result screens, and drawHud paints it.
   */
  public static ListPanel gameMenu;
  private static SpriteSheet waddellSprite;
  private static SpriteSheet montageSprite;
  
  /**
   * Bounds, in 16.16 fixed point, of the random length that onHide picks for nextFlashDelay;
   * minBlinkGap and maxBlinkGap bound the random gap for nextFlashTime.
   */
  private static final int minIdleTime = FixedMath.parseFixed("0.01");
  private static final int maxIdleTime = FixedMath.parseFixed("0.1");
  private static final int minBlinkGap = FixedMath.parseFixed("0.25");
  private static final int maxBlinkGap = FixedMath.parseFixed("6.0");
  /**
   * Rolled again in onHide once gameTime reaches nextFlashTime + nextFlashDelay.
   */
  private static int nextFlashTime;
  private static int nextFlashDelay;
  
  /**
   * These four arrays are filled by initTexts and indexed by sidePanelIndex to pick one of three
   * variants.
   */
  private static final String[] shotHints = {null, null, null};
  private static final String[] lossSuffixes = {null, null, null};
  private static final String[] winSuffixes = {null, null, null};
  private static final String[] tieTexts = {null, null, null};
  private static int sidePanelIndex = 0; // Picks one of the three banner texts.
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
    // loadCsv must succeed here: headings[i] and element i of columns describe the same column,
    // which is what the index-based lookups below rely on.
    String[] headings = loadCsv("/players_en.bin", columns);
    
    for(int i = 0; i < headings.length; i++) {
      // compareTo returning 0 means the strings are equal, so a heading must match exactly, case
      // included.
      if(headings[i].compareTo("Forename") == 0) {
        forenames = getStringColumn(columns, i);
        continue;
      }

      if(headings[i].compareTo("Surname") == 0) {
        surnames = getStringColumn(columns, i);
        continue;
      }

      if(headings[i].compareTo("Displayname") == 0) {
        displayNames = getStringColumn(columns, i);
        continue;
      }

      if(headings[i].compareTo("ShortDisplayname") == 0) {
        shortDisplayNames = getStringColumn(columns, i);
        continue;
      }

      if(headings[i].compareTo("Nickname") == 0) {
        nicknames = getStringColumn(columns, i);
        continue;
      }

      if(headings[i].compareTo("Skill") == 0) {
        skills = getByteColumn(columns, i);
        continue;
      }

      if(headings[i].compareTo("Description") == 0) {
        descriptions = getStringColumn(columns, i);
      }
    }
    
    // Emptied so the checkout columns start again at index 0 and line up with the new headings.
    columns.removeAllElements();
    headings = loadCsv("/checkouts.bin", columns);
    
    for(int i = 0; i < headings.length; i++) {
      if(headings[i].compareTo("Score") == 0) {
        scores = getByteColumn(columns, i);
        continue;
      }

      if(headings[i].compareTo("DartOne") == 0) {
        darts[0] = getByteColumn(columns, i);
        continue;
      }

      if(headings[i].compareTo("DartTwo") == 0) {
        darts[1] = getByteColumn(columns, i);
        continue;
      }

      if(headings[i].compareTo("DartThree") == 0) {
        darts[2] = getByteColumn(columns, i);
        continue;
      }

      if(headings[i].compareTo("NumDarts") == 0) {
        dartCounts = getByteColumn(columns, i);
      }
    }
    
    // Initial size of the banner list; showBanner overwrites the bounds each time it is called.
    gameMenu = new ListPanel();
    gameMenu.headerPanel.layoutFlags = 3;
    gameMenu.headerPanel.lineHeight = (short)(SceneManager.regularFont.getHeight() - 2);
    gameMenu.bounds.height = (short)GameScreen.toScreenY(SceneManager.regularFont.getHeight() * 10);
    gameMenu.bounds.width = (short)(GameScreen.screenWidth - 6);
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
    scrollX = headerBackground.getOffsetY(0);
    screenWidth = GameScreen.screenWidth;
    // Example: screen 320 high, each score fill 20, score header 16 and menu bar 24 give 320 - (40
    // + 16 + 24) = 240.
    boardWidth = GameScreen.screenHeight - (scoreLeftFill.getOffsetY(0) * 2 + scoreHeader.getOffsetY(0) + MainMenu.menuBarImage.getOffsetY(0));
    // With the same 320 and a 24-pixel menu bar this is 296; the bottom panel spans panelY -
    // boardWidth, here 56 pixels.
    panelY = GameScreen.screenHeight - MainMenu.menuBarImage.getOffsetY(0);
    // All three scales start at 1.0 in 16.16: full header, main view as wide as the screen (empty
    // side strip) and bottom panel fully shown.
    scrollSpeed = 65536;
    setScrollTarget(65536);
    scaleFactor = 65536;
    // Fills the four area rectangles once, so they are valid before the first paint.
    updateScroll();
    // Makes this scene receive the menus' selections through handleEvent.
    mainMenu.style = this;
    optionsMenu.style = this;
    cheatsMenu.style = this;
    // Needs descriptions already loaded, and also builds the menus, so it must stay after the
    // table loading.
    initTexts();
  }
  
  /**
   * Sets both the target and the current value of the scroll, clamped to 0.0 .. 1.0 in 16.16 fixed point.
   */
  public static final void setScrollTarget(int value) {
    // Example: 90000 becomes 65536 and -5 becomes 0.
    int newValue = value < 0 ? 0 : value > 65536 ? 65536 : value;
    DartsMatch.scrollTarget = DartsMatch.scrollPos = newValue;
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
      int j = 0;

      messageLines[0] = "";

      // Splits at each newline character (code 10). Example: "AB\nC" gives lines "AB" and "C" with
      // a count of 2; an empty message gives one empty line.
      while(i != -1) {
        int lastIndexOf = 0;
        if((lastIndexOf = message.indexOf(10, i)) == -1) {
          messageLines[j] = message.substring(i);
          j++;
          i = -1;
        } else {
          messageLines[j] = message.substring(i, lastIndexOf);
          j++;
          i = lastIndexOf + 1;
        }
      }

      messageLineCount = j;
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
  public final int advanceState() {
    // Each state starts at sub-step 0; only state 3 uses stage.
    stage = 0;
    switch(state) {
      // Tournament start: marks every player except playerIndexes[0] as not yet played. Example: 5
      // players with the human at index 2 give bits 0, 1, 3 and 4, mask 27. The int mask holds at
      // most 32 players.
      case 0: {
        Application.freeMemory();
        throwsThisLeg = 0;
        int unusedPlayerCount = 0;
        for(int i = 0; i < surnames.length; i++) {
          if(i != playerIndexes[0]) {
            unusedPlayerCount |= 1 << i;
          }
        }
        unusedPlayers = unusedPlayerCount;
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
        int currentPlayer = -1;
        int newPlayer = 0;
        for(int j = 0; j < surnames.length; j++) {
          if((unusedPlayers & 1 << j) != 0) {
            int randomPlayer = randomRange(0, 100);
            if(randomPlayer > newPlayer || currentPlayer == -1) {
              currentPlayer = j;
              newPlayer = randomPlayer;
            }
          }
        }
        // XOR clears the chosen player's bit, which was set, so the player is not drawn again this
        // tournament.
        unusedPlayers ^= 1 << currentPlayer;
        playerIndexes[1] = currentPlayer;
        legWins[0] = 0;
        legWins[1] = 0;
        legsPlayed = 0;
        return 393216;
      }
      // Start of a set: clears the turn wins and turn counter and places the commentator sprite
      // off screen so drawHud slides it in.
      case 2: {
        setWins[0] = 0;
        setWins[1] = 0;
        turnCount = 0;
        relayoutSlide();
        SoundPlayer.stopMusic(0);
        // Picks 0, 1 or 2: for example a roll of 257 gives 257 / 100 = 2.
        sidePanelIndex = randomRange(0, 299) / 100;
        // A limit of -1 makes elapsedTime > timeLimit true from the first frame, so paint shows
        // the prompt text at once.
        return -1;
      }
      // gameTime restarts so the header message and the prompt animation start from zero on every
      // turn.
      case 3: {
        gameTime = 0;
        // The human aim only runs on the first turn of a set; later entries into state 3 go
        // straight on to state 4 in updateState.
        if(turnCount == 0) {
          humanTurn.startGame(opponentLevel, 0);
          showMessage(new StringBuffer().append("").append(Text.getString(92)).append("").toString(), true, 262144, 0);
        }
        return -1;
      }
      // The side for this turn is the human aim style XOR the turn parity. Example: aim style 1
      // gives side 1 on turn 2 (1 ^ 0) and side 0 on turn 3 (1 ^ 1).
      case 4: {
        clearMessage();
        int aimStyle = humanTurn.getWinner();
        int nextAimStyle = turnCount & 1;
        int bothAimStyles = aimStyle ^ nextAimStyle;
        opponentTurn.startGame(opponentLevel, bothAimStyles);
        // Shows the named player from playerIndexes when the human controller is not disabled,
        // otherwise a numbered text for the side.
        if(!humanTurn.isHotSeat()) {
          showMessage(new StringBuffer().append(surnames[playerIndexes[bothAimStyles]].toUpperCase()).append(" ").append(Text.getString(93)).append("").toString(), true, 196608, 0);
        } else {
          showMessage(new StringBuffer().append("").append(Text.getString(95)).append(" ").append(bothAimStyles + 1).append(" ").append(Text.getString(96)).append("").toString(), true, 131072, 0);
        }
        return -1;
      }
      // Credits the turn to the side given by opponentTurn's aim style; the message below depends
      // on the mode and on that side.
      case 5: {
        setWins[opponentTurn.getWinner()]++;
        turnCount++;
        if(humanIsPlayer) {
          if(opponentTurn.isHotSeat()) {
            showMessage(new StringBuffer().append("PLAYER ").append(opponentTurn.getWinner() + 1).append(" ").append(Text.getString(101)).append("").toString(), true, 196608, 0);
          } else if(opponentTurn.getWinner() == 0) {
            showMessage(new StringBuffer().append("").append(Text.getString(99)).append("").toString(), true, 196608, 0);
          } else {
            showMessage(new StringBuffer().append("").append(Text.getString(100)).append("").toString(), true, 196608, 0);
          }
        } else if(opponentTurn.getWinner() == 0) {
          showMessage(new StringBuffer().append("").append(Text.getString(97)).append("").toString(), true, 196608, 0);
        } else {
          showMessage(new StringBuffer().append("").append(Text.getString(98)).append("").toString(), true, 196608, 0);
        }
        return -1;
      }
      // The side with more turn wins takes the result; a tie goes to side 1. Example: 1 and 1
      // gives side 1.
      case 6: {
        int i = setWins[0] > setWins[1] ? 0 : 1;
        legWins[i]++;
        legsPlayed++;
        return -1;
      }
      // currentPlayer is 0 only when side 0 has strictly more results; a tie counts as side 1 and
      // starts the music track 2 used for that outcome.
      case 7: {
        currentPlayer = legWins[0] > legWins[1] ? 0 : 1;
        if(currentPlayer == 1) {
          SoundPlayer.stopMusic(0);
          SoundPlayer.playTrack(0, 2, true, 0);
        }
        throwsThisLeg++;
        // Once throwsThisLeg reaches the difficulty's target, memory is freed and the matchup
        // image is loaded before the closing screens.
        if(throwsThisLeg >= legsToWin[MainMenu.difficulty]) {
          Application.freeMemory();
          SpriteLoader.loadImage("/matchup_bg.png");
        }
        // 8.0 in 16.16; paint and updateState use it to time the closing screen and the prompt.
        return 524288;
      }
      // Unlocks the current difficulty and the extra content of the next one; 10.0 in 16.16 must
      // pass before input is accepted.
      case 8: {
        MainMenu.unlock(MainMenu.difficulty);
        MainMenu.unlockExtra(MainMenu.difficulty + 1);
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
        // The key tested with isReleased(16) confirms the set intro and starts the first turn.
        if(Panel.isReleased(16)) {
          setState(3);
        }
        return;
      }
      case 3: {
        if(turnCount == 0) {
          // First turn only: stage 0 waits one frame, stage 1 advances the human controller until
          // its stage reaches 5, and stage 2 waits for the key before the opponent's turn.
          if(stage == 0) {
            stage++;
          } else if(stage == 1) {
            humanTurn.advance(timeDelta);
            if(humanTurn.stage == 5) {
              stage++;
              // Restarted so the follow-up message and the prompt animation start from zero.
              gameTime = 0;
              if(!humanTurn.isHotSeat()) {
                showMessage(new StringBuffer().append(surnames[playerIndexes[humanTurn.getWinner()]].toUpperCase()).append(" ").append(Text.getString(94)).append("").toString(), true, 196608, 0);
              } else {
                showMessage(new StringBuffer().append("").append(Text.getString(95)).append(" ").append(humanTurn.getWinner() + 1).append(" ").append(Text.getString(94)).append("").toString(), true, 196608, 0);
              }
            }
          } else if(stage == 2) {
            if(Panel.isReleased(16)) {
              setState(4);
            }
          }
        } else {
          setState(4);
        }
        return;
      }
      case 4: {
        // The controller runs until its own stage reaches 5, which ends the turn.
        opponentTurn.advance(timeDelta);
        if(opponentTurn.stage == 5) {
          setState(5);
        }
        return;
      }
      case 5: {
        if(Panel.isReleased(16)) {
          // Single-turn modes end here: the game is saved unless the controller is disabled, and
          // the app returns to the menu.
          if(humanIsPlayer) {
            if(!opponentTurn.isHotSeat()) {
              GameApp.saveGame();
            }
            GameApp.returnToMenu();
          } else {
            // A set lasts at most three turns and ends early when a side has 2: 2-0 ends after two
            // turns, 1-1 goes to a third.
            if(turnCount < 3 && setWins[0] != 2 && setWins[1] != 2) {
              setState(3);
            } else {
              setState(6);
            }
          }
        }
        return;
      }
      case 6: {
        // advanceState for state 6 has already raised legsPlayed, which only state 1 and
        // startMatch set to 0, so this check sees at least 1 and the flow moves to state 7.
        if(legsPlayed < 1 && legWins[0] != 1 && legWins[1] != 1) {
          setState(2);
          return;
        }
        setState(7);
        return;
      }
      case 7: {
        boolean released = Panel.isReleased(16);
        // Human won: with matches left, the key moves to state 1 for the next opponent; when all
        // are won, music track 5 starts once and the key only counts after the time limit, moving
        // to state 8.
        if(currentPlayer == 0) {
          if(throwsThisLeg < legsToWin[MainMenu.difficulty]) {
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
        if(Panel.isReleased(16) && elapsedTime > timeLimit) {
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
    // The state must be stored before advanceState, which switches on this.state, and elapsedTime
    // is zeroed so the new limit is measured from entry.
    this.state = state;
    elapsedTime = 0;
    timeLimit = advanceState();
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
    String replacement1 = new StringBuffer().append("").append(Text.getString(71)).append("").toString();
    String replacement2 = new StringBuffer().append("").append(Text.getString(72)).append("").toString();
    String replacement3 = new StringBuffer().append("").append(Text.getString(73)).append("").toString();
    String replacement4 = new StringBuffer().append("").append(Text.getString(74)).append("").toString();
    String replacement5 = new StringBuffer().append("").append(Text.getString(75)).append("").toString();
    // Each description must hold R1 to R5, as every indexOf result is used as a cut point; only
    // the first occurrence of each placeholder is replaced. Example: "R1 plays R2" becomes text
    // 71, " plays ", text 72.
    wrappedDescriptions = new String[descriptions.length];
    for(int i = 0; i < descriptions.length; i++) {
      wrappedDescriptions[i] = descriptions[i];
      int index = wrappedDescriptions[i].indexOf("R5");
      wrappedDescriptions[i] = new StringBuffer().append(wrappedDescriptions[i].substring(0, index)).append(replacement5)
          .append(wrappedDescriptions[i].substring(index + 2, wrappedDescriptions[i].length())).toString();
      index = wrappedDescriptions[i].indexOf("R4");
      wrappedDescriptions[i] = new StringBuffer().append(wrappedDescriptions[i].substring(0, index)).append(replacement4)
          .append(wrappedDescriptions[i].substring(index + 2, wrappedDescriptions[i].length())).toString();
      index = wrappedDescriptions[i].indexOf("R3");
      wrappedDescriptions[i] = new StringBuffer().append(wrappedDescriptions[i].substring(0, index)).append(replacement3)
          .append(wrappedDescriptions[i].substring(index + 2, wrappedDescriptions[i].length())).toString();
      index = wrappedDescriptions[i].indexOf("R2");
      wrappedDescriptions[i] = new StringBuffer().append(wrappedDescriptions[i].substring(0, index)).append(replacement2)
          .append(wrappedDescriptions[i].substring(index + 2, wrappedDescriptions[i].length())).toString();
      index = wrappedDescriptions[i].indexOf("R1");
      wrappedDescriptions[i] = new StringBuffer().append(wrappedDescriptions[i].substring(0, index)).append(replacement1)
          .append(wrappedDescriptions[i].substring(index + 2, wrappedDescriptions[i].length())).toString();
    }
    // These three arrays are indexed by MainMenu.difficulty; the ones below are indexed by
    // sidePanelIndex.
    roundTitles[0] = new StringBuffer().append("").append(Text.getString(57)).append("").toString();
    roundTitles[1] = new StringBuffer().append("").append(Text.getString(60)).append("").toString();
    roundTitles[2] = new StringBuffer().append("").append(Text.getString(63)).append("").toString();
    headings[0] = new StringBuffer().append("").append(Text.getString(58)).append("").toString();
    headings[1] = new StringBuffer().append("").append(Text.getString(61)).append("").toString();
    headings[2] = new StringBuffer().append("").append(Text.getString(64)).append("").toString();
    subheadings[0] = new StringBuffer().append("").append(Text.getString(59)).append("").toString();
    subheadings[1] = new StringBuffer().append("").append(Text.getString(62)).append("").toString();
    subheadings[2] = new StringBuffer().append("").append(Text.getString(65)).append("").toString();
    difficultyNames[0] = new StringBuffer().append("").append(Text.getString(67)).append("").toString();
    difficultyNames[1] = new StringBuffer().append("").append(Text.getString(68)).append("").toString();
    difficultyNames[2] = new StringBuffer().append("").append(Text.getString(69)).append("").toString();
    shotHints[0] = new StringBuffer().append("").append(Text.getString(122)).append("").toString();
    shotHints[1] = new StringBuffer().append("").append(Text.getString(123)).append("").toString();
    shotHints[2] = new StringBuffer().append("").append(Text.getString(124)).append("").toString();
    lossSuffixes[0] = new StringBuffer().append("").append(Text.getString(125)).append("").toString();
    lossSuffixes[1] = new StringBuffer().append("").append(Text.getString(126)).append("").toString();
    lossSuffixes[2] = new StringBuffer().append("").append(Text.getString(127)).append("").toString();
    winSuffixes[0] = new StringBuffer().append("").append(Text.getString(128)).append("").toString();
    winSuffixes[1] = new StringBuffer().append("").append(Text.getString(129)).append("").toString();
    winSuffixes[2] = new StringBuffer().append("").append(Text.getString(130)).append("").toString();
    tieTexts[0] = new StringBuffer().append("").append(Text.getString(131)).append("").toString();
    tieTexts[1] = new StringBuffer().append("").append(Text.getString(132)).append("").toString();
    tieTexts[2] = new StringBuffer().append("").append(Text.getString(133)).append("").toString();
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
   * Moves the scroll toward its target and lays out the four screen areas.
   */
  private void updateScroll() {
    // Moves scrollPos by deltaTime times the velocity and snaps it to the target, zeroing the
    // velocity, as soon as a step crosses the target in either direction.
    if(scrollTarget != scrollPos) {
      int previousPos = scrollPos;
      scrollPos += fixedMul(Application.deltaTime, scrollVelocity);
      if(previousPos < scrollTarget && scrollPos > scrollTarget) {
        scrollPos = scrollTarget;
        scrollVelocity = 0;
      } else if(previousPos > scrollTarget && scrollPos < scrollTarget) {
        scrollPos = scrollTarget;
        scrollVelocity = 0;
      }
    }
    // Example: a 30-pixel header at scale 1.0 gives 30; sideX at scale 1.0 is the full screen
    // width, which leaves the side strip zero wide.
    short headerHeight = (short) fromFixed(fixedMul(scrollX << 16, scrollSpeed));
    short sideX = (short) fromFixed(fixedMul(screenWidth << 16, scrollPos));
    // Example: panelY 296 and boardWidth 240 at scale 1.0 give an offset of 56, so the bottom
    // panel starts at y 240.
    int bottomOffset = fromFixed(fixedMul((panelY - boardWidth) << 16, scaleFactor));
    short bottomY = (short) (panelY - (short) bottomOffset);
    boardRect.x = 0;
    boardRect.y = 0;
    boardRect.width = (short) GameScreen.screenWidth;
    // Two pixels taller than the header to hold the two divider lines that paintGame draws at its
    // bottom.
    boardRect.height = (short) (headerHeight + 2);
    playerRect.x = 0;
    // The main view starts below those two lines; the side strip below starts at headerHeight, so
    // it overlaps them.
    playerRect.y = (short) (headerHeight + 2);
    playerRect.width = sideX;
    playerRect.height = (short) (bottomY - headerHeight);
    sideRect.x = sideX;
    sideRect.y = headerHeight;
    sideRect.width = (short) (GameScreen.screenWidth - sideX);
    sideRect.height = (short) (bottomY - headerHeight);
    bottomRect.x = 0;
    bottomRect.y = bottomY;
    bottomRect.width = (short) GameScreen.screenWidth;
    // Bottom panel runs from bottomY down to the menu bar at panelY.
    bottomRect.height = (short) (panelY - bottomY);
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
    // Restarts the match at the same level and closes both menus; primaryOption only closes the
    // options menu.
    if(wrapper == secondaryOption) {
      Application.freeMemory();
      startMatch(opponentLevel);
      paused = false;
      menuOpen = false;
    } else if(wrapper == primaryOption) {
      menuOpen = false;
    } else if(wrapper == optionsOption) {
      menuOpen = true;
    }
    
    if(wrapper == cheatsOption) {
      cheatsOpen = true;
    }
    
    if(wrapper == fpsButton) {
      paused = false;
      cheatsOpen = false;
    }
    
    // In state 3 the turn jumps to state 4 first, so the state-4 check right below also runs in
    // this call and finishes the turn with aim style 0, crediting side 0 in state 5.
    if(wrapper == winLegButton) {
      if(state == 3) {
        humanTurn.setWinner(0);
        setState(4);
      }

      if(state == 4) {
        opponentTurn.setWinner(0);
        setState(5);
      }

      paused = false;
      cheatsOpen = false;
      aiming = false;
    }
    
    if(wrapper == winSetButton) {
      if(state == 3) {
        humanTurn.setWinner(0);
        setState(4);
      }

      if(state == 4) {
        // Sets side 0 to one win and the counter to 1; entering state 5 raises both to 2, so
        // updateState ends the set with side 0 ahead.
        setWins[0] = (turnCount = 1);
        setWins[1] = 0;
        opponentTurn.setWinner(0);
        setState(5);
      }

      paused = false;
      cheatsOpen = false;
      aiming = false;
    }
    
    if(wrapper == winMatchButton) {
      if(state == 3) {
        humanTurn.setWinner(0);
        setState(4);
      }

      if(state == 4) {
        // Clears the result counts and sets up the same one-win lead as the set cheat, so side 0
        // takes the set and then has the only result in state 7.
        turnCount = 0;
        legWins[0] = 0;
        legWins[1] = 0;
        turnCount = 1;
        setWins[0] = 1;
        setWins[1] = 0;
        opponentTurn.setWinner(0);
        setState(5);
      }

      paused = false;
      cheatsOpen = false;
      aiming = false;
    }
    
    // Unlocks all three difficulties and their extras.
    if(wrapper == unlockButton) {
      MainMenu.unlock(0);
      MainMenu.unlock(1);
      MainMenu.unlock(2);
      MainMenu.unlockExtra(0);
      MainMenu.unlockExtra(1);
      MainMenu.unlockExtra(2);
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
  
  public final void handleToggle(Panel panel, boolean isOn) {
    MainMenu.instance.handleToggle(panel, isOn);
  }
  
  /**
   * Builds the pause, options and cheats menus.
   */
  public static final void buildMenus() {
    // The pause menu labels come from Text; the menu is 7 regular lines plus one bold line tall
    // and centered vertically.
    startButton.child = new TextLabel(SceneManager.boldFont, new StringBuffer().append("").append(Text.getString(146)).append("").toString());
    continueOption.child = new TextLabel(SceneManager.regularFont, new StringBuffer().append("").append(Text.getString(147)).append("").toString());
    optionsOption.child = new TextLabel(SceneManager.regularFont, new StringBuffer().append("").append(Text.getString(148)).append("").toString());
    quitOption.child = new TextLabel(SceneManager.regularFont, new StringBuffer().append("").append(Text.getString(149)).append("").toString());
    cheatsOption.child = new TextLabel(SceneManager.regularFont, new StringBuffer().append("").append(Text.getString(150)).append("").toString());
    mainMenu.bounds.width = (short)GameScreen.screenWidth;
    mainMenu.bounds.x = 0;
    mainMenu.bounds.height = (short)(SceneManager.regularFont.getHeight() * 7 + SceneManager.boldFont.getHeight());
    // Subtraction binds before the shift: a 320 screen with 14-pixel regular and 16-pixel bold
    // fonts gives height 114 and y (320 - 114) >> 1 = 103.
    mainMenu.bounds.y = (short)(GameScreen.screenHeight - mainMenu.bounds.height >> 1);
    mainMenu.clear();
    mainMenu.addItem(startButton);
    mainMenu.addItem(continueOption);
    mainMenu.addItem(optionsOption);
    mainMenu.addItem(quitOption);
    // onHide shows or hides the cheats entry each time the game pauses.
    mainMenu.addItem(cheatsOption);
    quitOption.hidden = false;
    mainMenu.layoutChildren();
    mainMenu.relayout();

    continueButton.child = new TextLabel(SceneManager.boldFont, new StringBuffer().append("").append(Text.getString(153)).append("").toString());
    
    // In language 1 the two labels change places, so text 155 sits on the close action there and
    // text 154 on the restart action; handleEvent acts on the wrapper, not the label.
    if(Text.currentLanguage == 1) {
      primaryOption.child = new TextLabel(SceneManager.regularFont, new StringBuffer().append("").append(Text.getString(155)).append("").toString());
      secondaryOption.child = new TextLabel(SceneManager.regularFont, new StringBuffer().append("").append(Text.getString(154)).append("").toString());
    } else {
      primaryOption.child = new TextLabel(SceneManager.regularFont, new StringBuffer().append("").append(Text.getString(154)).append("").toString());
      secondaryOption.child = new TextLabel(SceneManager.regularFont, new StringBuffer().append("").append(Text.getString(155)).append("").toString());
    }
    
    optionsMenu.clear();
    optionsMenu.addItem(continueButton);
    optionsMenu.addItem(primaryOption);
    optionsMenu.addItem(secondaryOption);
    optionsMenu.bounds.width = (short)GameScreen.screenWidth;
    optionsMenu.bounds.x = 0;
    optionsMenu.bounds.height = (short)(SceneManager.regularFont.getHeight() * 4 + SceneManager.boldFont.getHeight());
    optionsMenu.bounds.y = (short)(GameScreen.screenHeight - optionsMenu.bounds.height >> 1);
    optionsMenu.layoutChildren();
    optionsMenu.relayout();

    // Cheat labels are fixed strings, not taken from Text.
    cheatsButton.child = new TextLabel(SceneManager.boldFont, "CHEATS");
    fpsButton.child = new TextLabel(SceneManager.regularFont, "TOGGLE FPS");
    winLegButton.child = new TextLabel(SceneManager.regularFont, "WIN LEG");
    winSetButton.child = new TextLabel(SceneManager.regularFont, "WIN SET");
    winMatchButton.child = new TextLabel(SceneManager.regularFont, "WIN MATCH");
    unlockButton.child = new TextLabel(SceneManager.regularFont, "UNLOCK ALL TOURNAMENTS");
    cheatsMenu.clear();
    cheatsMenu.addItem(cheatsButton);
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
  public final void startMatch(int level) {
    // humanTurn is always a ShipBoard; the mode picks the opponentTurn type and whether the
    // tournament runs. A mode outside 0..4 keeps the previous controllers.
    if(MainMenu.selectedMode == 0) {
      humanTurn = new ShipBoard();
      opponentTurn = new DartsGame();
      humanIsPlayer = true;
    } else if(MainMenu.selectedMode == 1) {
      humanTurn = new ShipBoard();
      opponentTurn = new DartsGame();
      humanIsPlayer = false;
    } else if(MainMenu.selectedMode == 2) {
      humanTurn = new ShipBoard();
      opponentTurn = new OptionMenu();
      humanIsPlayer = true;
    } else if(MainMenu.selectedMode == 3) {
      humanTurn = new ShipBoard();
      opponentTurn = new BattleBoard();
      humanIsPlayer = true;
    } else if(MainMenu.selectedMode == 4) {
      humanTurn = new ShipBoard();
      opponentTurn = new CricketGame();
      humanIsPlayer = true;
    }
    aiming = false;
    opponentLevel = level;
    throwsThisLeg = 0;
    legsPlayed = 0;
    turnCount = 0;
    sidePanelIndex = 0;
    // Clears all four slots of both win arrays; playerIndexes is left as it is.
    for(int i = 0; i < 4; i++) {
      legWins[i] = 0;
      setWins[i] = 0;
    }
    // Single-turn modes start at the first aim; mode 1 starts at the tournament entry state.
    if(humanIsPlayer) {
      setState(3);
    } else {
      setState(0);
    }
    // Runs after setState, so the entry actions are not counted in the next frame's deltaTime.
    Application.resetTimer();
  }
  
  /**
   * Used by saveState to decide whether there is progress to write: false before any match, after
   * the single turn ends, in state 8, or in state 7 after a loss.
   */
  public final boolean isMatchRunning() {
    if(opponentTurn == null) {
      return false;
    } else if(humanIsPlayer) {
      if(opponentTurn.stage == 5) {
        return false;
      } else {
        return true;
      }
    } else {
      if(state == 8) {
        return false;
      } else if(state != 7 || currentPlayer != 1) {
        return true;
      } else {
        return false;
      }
    }
  }
  
  public final void resetView() {
    SoundPlayer.stopMusic(0);
  }
  
  public final void layoutChildren() {}
  
  public final void unloadResources() {
    try {
      mainSprites.loadAll();
      dartSprites.loadAll();
      fadeSprites.loadAll();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  public final void loadResources() {
    try {
      mainSprites.unloadAll();
      dartSprites.unloadAll();
      fadeSprites.unloadAll();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  public final void relayout() {
    resetView();
  }
  
  public final void reset() {
    loadResources();
  }
  
  /**
   * Per-frame update: drives the open menu, or checks for the pause key and advances the match.
   */
  public final void onHide() {
    // Nothing advances while the application is suspended.
    if(Application.suspended) {
      return;
    }

    // Only the topmost open menu gets the frame (cheats over options over pause), and the return
    // before gameTime keeps the match frozen while paused.
    if(paused) {

      if(cheatsOpen) {
        cheatsMenu.onHide();
      } else if (menuOpen) {
        optionsMenu.onHide();
      } else {
        mainMenu.onHide();
      }

      return;
    }
    
    // Releasing the key tested with isReleased(0x8000) pauses and saves; the rest of this frame
    // still runs.
    if(Panel.isReleased(0x8000)) {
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
  public final void relayoutSlide() {
    if(waddellSprite != null) {
      slidePos = -(waddellSprite.getOffsetX(0) << 16);
    }
  }
  
  /**
   * Called on every paint of the intro and result screens; the text is added, laid out, then added
   * again after the bounds are set, so the final layout uses the new bounds.
   */
  public final void showBanner(String text) {
    gameMenu.headerPanel.removeAll();
    gameMenu.headerPanel.addText(SceneManager.regularFont, text);
    gameMenu.headerPanel.layoutChildren();
    gameMenu.bounds.width = (short)GameScreen.screenWidth;
    gameMenu.bounds.height = (short)(GameScreen.toScreenY(56) + 13);
    gameMenu.bounds.x = 0;
    // Places the banner box directly above the menu bar.
    gameMenu.bounds.y = (short)(GameScreen.screenHeight - MainMenu.menuBarImage.getOffsetY(0) - gameMenu.bounds.height);
    gameMenu.headerPanel.removeAll();
    gameMenu.headerPanel.addText(SceneManager.regularFont, text);
    gameMenu.layoutChildren();
  }
  
  private void drawHud(Graphics graphics, int frame) {
    int textColor = 16777215;
    int shadowColor = 2766698;
    int texaxCol = 1384005;
    if(waddellSprite != null) {
      int newslidePos = ((GameScreen.screenWidth - waddellSprite.getOffsetX(frame) >> 1) << 16) + 1966080; // Target position of the sprite.
      slidePos += fixedMul(newslidePos - slidePos, 32768); // Moves half the remaining distance each frame.
      // Widens the clip to twice the screen before drawing the sprite; the code that narrows the
      // clip sets clipDirty again afterwards.
      if(SpriteSheet.clipDirty) {
        graphics.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
        SpriteSheet.clipDirty = false;
      }
      // The sprite's bottom edge rests on the top of the banner box.
      waddellSprite.drawFrame(graphics, frame, fromFixed(slidePos), gameMenu.bounds.y - waddellSprite.getOffsetY(frame));
    }
    
    // The gradient goes behind the list, then two 2-pixel lines are drawn: one just above the box
    // and one inside its bottom edge.
    ColorUtils.fillGradient(graphics, gameMenu.bounds.x, gameMenu.bounds.y, gameMenu.bounds.width, gameMenu.bounds.height, shadowColor, texaxCol, 0);
    gameMenu.paint(graphics);
    graphics.setColor(textColor);
    graphics.fillRect(gameMenu.bounds.x, gameMenu.bounds.y - 2, gameMenu.bounds.width, 2);
    graphics.fillRect(gameMenu.bounds.x, gameMenu.bounds.y + gameMenu.bounds.height - 2, gameMenu.bounds.width, 2);
  }
  
  public static final void tileImage(Graphics graphics, SpriteSheet spriteSheet, int frame, int left, int top, int width, int height, int color) {
    GameScreen.pushClip(left, top, width, height);

    // One extra tile per axis covers a partial tile: width 240 with 64-pixel tiles gives 3 + 1 = 4
    // tiles (256 pixels), cut to 240 by the clip. A zero tile size would divide by zero.
    int xlim = (width / spriteSheet.getOffsetX(frame)) + 1;
    int ylim = (height / spriteSheet.getOffsetY(frame)) + 1;
    
    for(int row = 0; row < ylim; row++) {
      for(int column = 0; column < xlim; column++) {
        spriteSheet.drawFrame(graphics, frame, left + (column * spriteSheet.getOffsetX(frame)), top + (row * spriteSheet.getOffsetY(frame)));
      }
    }
    
    GameScreen.popClip();
  }
  
  /**
   * Paints the header, the main view of the given controller, the side divider and the bottom panel.
   */
  public final void paintGame(Graphics graphics, AimController aimcontroller) {
    // Called on every paint so the four rectangles follow any scroll change before they are used
    // as clips.
    updateScroll();
    GameScreen.pushClipRect(boardRect);
    tileImage(graphics, headerBackground, 0, 0, 0, GameScreen.screenWidth, headerBackground.getOffsetY(0) + 2, 0);
    if(!paused && !aiming) {
      if(hasMessage()) {
        // The shift applies to the whole sum: a 30-pixel header and a 14-pixel font give (7 + 16)
        // >> 2 = 5.
        int textY = 7 + (headerBackground.getOffsetY(0) - MainMenu.currentFont.getHeight()) >> 2;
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
      String s;
      if(paused) {
        s = new StringBuffer().append("").append(Text.getString(102)).append("").toString();
      } else {
        s = new StringBuffer().append("").append(Text.getString(103)).append("").toString();
      }
      MainMenu.currentFont.measureWidth(s);
      int x = GameScreen.screenWidth - MainMenu.currentFont.measureWidth(s) >> 1;
      int y = 7 + (headerBackground.getOffsetY(0) - MainMenu.currentFont.getHeight()) >> 2;
      MainMenu.currentFont.drawText(graphics, s, x, y, viewport);
    }
    // Restores the viewport clip and marks it dirty so the next sprite draw resets it first.
    graphics.setClip(GameScreen.viewport.x, GameScreen.viewport.y, GameScreen.viewport.width, GameScreen.viewport.height);
    SpriteSheet.clipDirty = true;
    graphics.setColor(14540253);
    // Two divider lines along the bottom of the header area, light above dark, inside the two
    // extra pixels added in updateScroll.
    graphics.drawLine(boardRect.x, (boardRect.y + boardRect.height) - 1, boardRect.x + boardRect.width, (boardRect.y + boardRect.height) - 1);
    graphics.setColor(0);
    graphics.drawLine(boardRect.x, (boardRect.y + boardRect.height) - 2, boardRect.x + boardRect.width, (boardRect.y + boardRect.height) - 2);
    GameScreen.popClip();
    
    GameScreen.pushClipRect(playerRect);
        
    // While aiming, the board backing is tiled over an area one dartboard larger than the view,
    // and the dartboard is drawn centered.
    if(aiming) {
      int x = playerRect.x + (playerRect.width / 2);
      int y = playerRect.y + (playerRect.height / 2);
      int gw = dartboardSprite.getOffsetX(1) + playerRect.width;
      int gh = dartboardSprite.getOffsetY(1) + playerRect.height;
      tileImage(graphics, boardBacking, MainMenu.difficulty, x - (gw / 2), y - (gh / 2), gw, gh, levelColors[MainMenu.difficulty]);
      dartboardSprite.drawFrame(graphics, 1, playerRect.x + ((playerRect.width - dartboardSprite.getOffsetX(1)) / 2), playerRect.y + ((playerRect.height - dartboardSprite.getOffsetY(1)) / 2));
    } else {
      // Otherwise the given controller draws itself around the center of the main view.
      aimcontroller.drawAll(graphics, playerRect.x + (playerRect.width / 2), playerRect.y + (playerRect.height / 2));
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
    // The bottom panel is filled before opponentTurn draws its extras there; the clip is then
    // restored so the two border lines along its top use the viewport clip.
    graphics.setColor(1384005);
    graphics.fillRect(bottomRect.x, bottomRect.y, bottomRect.width, bottomRect.height);
    opponentTurn.drawBottomPanel(graphics);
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
    int i2 = (int)(4294967296L / (rect.height << 16)); // Fixed-point step per row.
    
    int i6 = 1842722;
    int i7 = 4941397;
    
    for(int i8 = 0; i8 < rect.height; i8++) {
      g.setColor(ColorUtils.blend(fixedMul(i8 << 16, i2), i6, i7));
      g.fillRect(rect.x, rect.y + i8, rect.width, 1);
    }
    
    g.setColor(16777215);
    g.drawLine(rect.x, rect.y, rect.x + rect.width, rect.y);
    // The lower white line is one pixel below the last filled row.
    g.drawLine(rect.x, rect.y + rect.height, rect.x + rect.width, rect.y + rect.height);
  }
  
  /**
   * Slides the text in from the left, holds it in the middle and slides it out to the right, repeating over time.
   */
  public static final void drawWrappedText(Graphics graphics, int time, String text) {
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
        tileImage(graphics, boardBacking, MainMenu.difficulty, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, levelColors[MainMenu.difficulty]);
        if(dartboardSprite.frameCount > 1) {
          dartboardSprite.drawFrame(graphics, 1, GameScreen.screenWidth - dartboardSprite.getOffsetX(1) >> 1, GameScreen.toScreenY(20));
        }
        // Banner for the set intro: a hint when no results yet, a tie text when equal, otherwise
        // the human's nickname with a loss or win suffix.
        if(legWins[0] == legWins[1]) {
          if(legWins[0] == 0) {
            showBanner(shotHints[sidePanelIndex]);
            drawHud(graphics, 0);

          } else {
            showBanner(tieTexts[sidePanelIndex]);
            drawHud(graphics, 0);
          }
        } else if(legWins[0] < legWins[1]) {
          showBanner (new StringBuffer().append(nicknames[playerIndexes[0]]).append(" ").append(lossSuffixes[sidePanelIndex]).toString());
          drawHud(graphics, 0);
        } else {
          showBanner (new StringBuffer().append(nicknames[playerIndexes[0]]).append(" ").append(winSuffixes[sidePanelIndex]).toString());
          drawHud(graphics, 0);
        }
        // The prompt animation starts from the time limit; for state 2 the limit is -1, so it
        // shows at once.
        if(elapsedTime > timeLimit) {
          drawWrappedText(graphics, gameTime - timeLimit, new StringBuffer().append("").append(Text.getString(156)).append("").toString());
        }
        break;
      }
      case 3:
        paintGame(graphics, humanTurn);
        // The prompt appears once the first aim has finished and state 3 is waiting for the key.
        if(stage == 2) {
          if(SpriteSheet.clipDirty) {
            graphics.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
            SpriteSheet.clipDirty = false;
          }
          drawWrappedText(graphics, gameTime, new StringBuffer().append("").append(Text.getString(156)).append("").toString());
        }
        break;
      case 4:
        paintGame(graphics, opponentTurn);
        break;
      case 5: {
        paintGame(graphics, opponentTurn);
        // State 5 also has a -1 limit, so the prompt shows from the first frame of the result.
        if(elapsedTime > timeLimit) {
          if(SpriteSheet.clipDirty) {
            graphics.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
            SpriteSheet.clipDirty = false;
          }
          drawWrappedText(graphics, gameTime - timeLimit, new StringBuffer().append("").append(Text.getString(156)).append("").toString());
        }
        break;
      }
      case 6:
        paintGame(graphics, opponentTurn);
        break;
      case 7: {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        String text;
        // Three cases: more matches left, tournament won, or match lost.
        if(currentPlayer == 0) {
          if(throwsThisLeg < legsToWin[MainMenu.difficulty]) {
            tileImage(graphics, boardBacking, MainMenu.difficulty, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, levelColors[MainMenu.difficulty]);
            
            if(dartboardSprite.frameCount > 1) {
              dartboardSprite.drawFrame(graphics, 1, GameScreen.screenWidth - dartboardSprite.getOffsetX(1) >> 1, GameScreen.toScreenY(20));
            }
            
            // Banner by matches left: example difficulty 0 needs 4, so after 2 wins the remaining
            // 2 picks text 136; 1 picks 137, 3 picks 135, more picks 134.
            int remaining = legsToWin[MainMenu.difficulty] - throwsThisLeg;
            if(remaining <= 1) {
              text = new StringBuffer().append("").append(Text.getString(137)).append("").toString();
              showBanner(text);
            } else if(remaining <= 2) {
              text = new StringBuffer().append("").append(Text.getString(136)).append("").toString();
              showBanner(text);
            } else if(remaining <= 3) {
              text = new StringBuffer().append("").append(Text.getString(135)).append("").toString();
              showBanner(text);
            } else {
              text = new StringBuffer().append("").append(Text.getString(134)).append("").toString();
              showBanner(text);
            }
            drawHud(graphics, 0);

          } else if(getProgress() < 32768) {
            tileImage(graphics, boardBacking, MainMenu.difficulty, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, levelColors[MainMenu.difficulty]);
            if(dartboardSprite.frameCount > 1) {
              dartboardSprite.drawFrame(graphics, 1, GameScreen.screenWidth - dartboardSprite.getOffsetX(1) >> 1, GameScreen.toScreenY(20));
            }
            text = new StringBuffer().append("").append(Text.getString(138)).append("").toString();
            showBanner(text);
            drawHud(graphics, 0);

          } else {
            text = new StringBuffer().append(forenames[playerIndexes[0]]).append(" ").append(surnames[playerIndexes[0]]).toString().toUpperCase();
            text = new StringBuffer().append("").append(Text.getString(139)).append(" ").append(roundTitles[MainMenu.difficulty]).append(", ").append(text).append("!").toString();
            showBanner(text);
            drawHud(graphics, 1);

          }
        } else {
          tileImage(graphics, boardBacking, MainMenu.difficulty, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, levelColors[MainMenu.difficulty]);
          
          if(dartboardSprite.frameCount > 1) {
            dartboardSprite.drawFrame(graphics, 1, GameScreen.screenWidth - dartboardSprite.getOffsetX(1) >> 1, GameScreen.toScreenY(20));
          }
          
          text = new StringBuffer().append(forenames[playerIndexes[0]]).append(" ").append(surnames[playerIndexes[0]]).toString().toUpperCase();
          text = new StringBuffer().append("").append(Text.getString(140)).append(", ").append(text).append(" ").append(Text.getString(141)).append(" ").append(roundTitles[MainMenu.difficulty]).append("!").toString();
          showBanner(text);
          drawHud(graphics, 0);

        }
        if(elapsedTime > timeLimit) {
          if(SpriteSheet.clipDirty) {
            graphics.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
            SpriteSheet.clipDirty = false;
          }
          drawWrappedText(graphics, gameTime - timeLimit, new StringBuffer().append("").append(Text.getString(156)).append("").toString());
        }
        break;
      }
      case 8: {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        String s1;
        // For the first 5.0 units the difficulty heading is shown; after that, the next round's
        // title or the closing texts with the trophy frame for this difficulty.
        if(elapsedTime < 327680) {
          s1 = headings[MainMenu.difficulty];
          drawText(graphics, SceneManager.boldFont, s1, 0, 20);
          s1 = subheadings[MainMenu.difficulty];
          String s2 = new StringBuffer().append("").append(Text.getString(145)).append("").toString();
          if(s2.compareTo("VAINQUEUR !") == 0) { // The French text needs a different word order.
            s1 = "VAINQUEUR DU";
            s2 = new StringBuffer().append(subheadings[MainMenu.difficulty]).append(" !").toString();
          }
          drawText(graphics, SceneManager.boldFont, s1, 0, 20 + SceneManager.boldFont.getHeight());
          drawText(graphics, SceneManager.boldFont, s2, 0, 20 + SceneManager.boldFont.getHeight() * 2);
        } else {
          // Difficulties 0 and 1 name the next round through roundTitles[difficulty + 1];
          // difficulty 2 has no next round and shows texts 143 and 144.
          boolean isEasyOrMedium = MainMenu.difficulty == 0 | MainMenu.difficulty == 1;
          if(isEasyOrMedium) {
            drawText(graphics, SceneManager.regularFont, new StringBuffer().append("").append(Text.getString(142)).append("").toString(), 0, 20);
            drawText(graphics, SceneManager.regularFont, new StringBuffer().append(roundTitles[MainMenu.difficulty + 1]).append("!").toString(), 0, 20 + SceneManager.regularFont.getHeight());
          } else {
            drawText(graphics, SceneManager.regularFont, new StringBuffer().append("").append(Text.getString(143)).append("").toString(), 0, 20);
            drawText(graphics, SceneManager.regularFont, new StringBuffer().append("").append(Text.getString(144)).append("").toString(), 0, 20 + SceneManager.regularFont.getHeight());
          }
          trophySprite.drawFrame(graphics, MainMenu.difficulty, GameScreen.screenWidth - trophySprite.getOffsetX(0) >> 1, GameScreen.screenHeight - trophySprite.getOffsetY(0) >> 1);
        }
        if(elapsedTime > timeLimit) {
          if(SpriteSheet.clipDirty) {
            graphics.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
            SpriteSheet.clipDirty = false;
          }
          drawWrappedText(graphics, gameTime - timeLimit, new StringBuffer().append("").append(Text.getString(156)).append("").toString());
        }
        break;
      }
      default:
        break;
    }
    // The open menu is drawn over the scene with a gradient box and selection arrows; the flags
    // pick the same menu that onHide feeds input to.
    if(paused) {
      if(cheatsOpen == true) {
        drawGradient(graphics, cheatsMenu.bounds);
        cheatsMenu.getSelected();
        MainMenu.instance.paintSelectionArrows(graphics, cheatsMenu, null, null);
        cheatsMenu.paint(graphics);
      } else if(menuOpen == true) {
        drawGradient(graphics, optionsMenu.bounds);
        optionsMenu.getSelected();
        MainMenu.instance.paintSelectionArrows(graphics, optionsMenu, null, null);
        optionsMenu.paint(graphics);
      } else {
        drawGradient(graphics, mainMenu.bounds);
        mainMenu.getSelected();
        MainMenu.instance.paintSelectionArrows(graphics, mainMenu, null, null);
        mainMenu.paint(graphics);
      }
    }
    
    // The menu bar is drawn last, at the bottom of the screen, over everything else.
    int i3 = GameScreen.screenHeight - MainMenu.menuBarImage.getOffsetY(0);
    short menuBarOffset = MainMenu.menuBarImage.getOffsetY(0);
    MainMenu.menuBarImage.drawFrame(graphics, 0, 0, GameScreen.screenHeight - MainMenu.menuBarImage.getOffsetY(0));
    
    if(paused == true) {
      MainMenu.instance.drawLabel(graphics, 0, new StringBuffer().append("").append(Text.getString(87)).append("").toString(), i3, menuBarOffset, 0, 0);
    } else if (state == 4) {
      MainMenu.instance.drawLabel(graphics, 0, new StringBuffer().append("").append(Text.getString(89)).append("").toString(), i3, menuBarOffset, 0, 0);
    } else {
      MainMenu.instance.drawLabel(graphics, 0, new StringBuffer().append("").append(Text.getString(89)).append("").toString(), i3, menuBarOffset, 0, 0);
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
          stream.writeInt(legWins[i]);
          stream.writeInt(setWins[i]);
        }
        stream.writeInt(currentPlayer);
        stream.writeBoolean(humanIsPlayer);
        stream.writeInt(opponentLevel);
        stream.writeInt(throwsThisLeg);
        stream.writeInt(legsPlayed);
        stream.writeInt(turnCount);
        stream.writeInt(unusedPlayers);
        
        // The controllers write their own data last, after all scalar fields.
        humanTurn.save(stream);
        opponentTurn.save(stream);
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
          legWins[i] = stream.readInt();
          setWins[i] = stream.readInt();
        }
        currentPlayer = stream.readInt();
        humanIsPlayer = stream.readBoolean();
        opponentLevel = stream.readInt();
        throwsThisLeg = stream.readInt();
        legsPlayed = stream.readInt();
        turnCount = stream.readInt();
        unusedPlayers = stream.readInt();
        
        // The controllers must already exist, as startMatch creates them, because load is called
        // on them.
        humanTurn.load(stream);
        opponentTurn.load(stream);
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
      InputStream csvnam = Application.instance.getClass().getResourceAsStream(filename);
      DataInputStream csvdata = new DataInputStream(csvnam);
      int columns = csvdata.readShort();
      int rows = csvdata.readShort();
      String[] columnnames = new String[columns];
      byte[] types = new byte[columns];
      for(int i = 0; i < columns; i++) {
        columnnames[i] = csvdata.readUTF();
        types[i] = csvdata.readByte();
        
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
            throw new Exception(new StringBuffer().append("Error - unknown datatype in binary CSV file: ").append(types[i]).toString());
        }
      }
      for(int i = 0; i < columns; i++) {
        switch(types[i]) {
          case 1: {
            String[] valarr = (String[])vector.elementAt(i);
            for(int j = 0; j < rows; j++) {
              String value = csvdata.readUTF();
              valarr[j] = value;
            }
            break;
          }
          case 2: {
            byte[] bytearr = (byte[])vector.elementAt(i);
            for(int j = 0; j < rows; j++) {
              byte value = csvdata.readByte();
              bytearr[j] = value;
            }
            break;
          }
          default:
            throw new Exception(new StringBuffer().append("Error - unknown datatype in binary CSV file: ").append(types[i]).toString());
        }
      }
      csvdata.close();
      return columnnames;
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
