/*
 * Runs the front end of a darts game: it loads fonts and menu sprites, builds a tree of static
 * menus and text panels, and routes chosen items through handleEvent and numbered commands through
 * handleCommand until a match is started or resumed from a record store. Navigation, transitions
 * and base drawing come from SceneManager. This subclass picks soft-key flags in enterScreen,
 * staggers item slide animations in setState, and draws the title bar, dart selector, volume
 * slider and soft keys in render. Most state is static and read by other classes, such as
 * selectedMode, playerCount, the trophy and unlock bitmasks and soundEnabled. loadAssets must run
 * before any menu is shown, because it creates the fonts and images that setupMenuItemText and
 * render read. Optional operator settings from application properties can add a menu entry that
 * opens a URL through the platform.
 */
package unnamed;

import com.slg.j2me.game.GameApp;
import com.slg.j2me.lib.sys.Application;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class MainMenu extends SceneManager
{
    /**
     * Set by the constructor to the most recently created menu object.
     */
    public static MainMenu instance;
    /**
     * Read by enterScreen when it picks soft-key flags for text screens, where it removes both
     * credit labels when set, and by updateCreditsText, which then adds one extra line.
     */
    public static boolean gameComplete = false;
    /**
     * Index of the chosen mode. Values 0 to 4 match modeNames and name the record store that holds
     * a saved game; handleEvent also assigns 5 for the practice item.
     */
    public static int selectedMode = 0;
    /**
     * 0, 1 or 2 for the three tournament banners in menu order; saved and loaded with the other
     * progress fields.
     */
    public static int tournamentTier = 0;
    /**
     * Bit i set means trophy i has been won; tested by hasTrophy, set by awardTrophy and written
     * by saveState as one byte.
     */
    public static byte trophyMask = 0;
    /**
     * Bit i set means tournament tier i can be entered; the constructor sets bit 0.
     */
    public static byte unlockedTournaments = 0;
    public static boolean soundEnabled = false;
    /**
     * These strings double as record store names, so renaming an entry loses access to saves made
     * under the old name.
     */
    public static final String[] modeNames = {"QuickMatch", "Tournament", "ATC", "Killer", "Cricket"};
    
    public static ItemList mainMenu = new ItemList();
    private static ItemList optionsMenu = new ItemList();
    private static ItemList helpMenu = new ItemList();
    private static ItemList continueMenu = new ItemList();
    private static ItemList playerCountMenu = new ItemList();
    private static ItemList modeList = new ItemList();
    private static ItemList tournamentMenu = new ItemList();
    private static CharacterSelect playerSelect = new CharacterSelect();
    private static ItemList languageMenu = new ItemList();
    private static Wrapper languageItem = new Wrapper(languageMenu);
    private static Wrapper languageTitle = new Wrapper(false);
    /**
     * One entry per Text.languageCount, allocated in loadAssets before setupMenuItemText fills
     * their labels; the position of the chosen entry is passed to Text.setLanguage.
     */
    private static Wrapper[] languageItems;
    private static ListPanel controlsPanel = new ListPanel();
    private static ListPanel modesPanel = new ListPanel();
    
    private static ListPanel aboutPanel = new ListPanel();
    private static ListPanel rulesPanel = new ListPanel();
    
    public static ScrollPane creditsPane = new ScrollPane();
    
    /**
     * Its frame height is the bottom margin of every menu and the height of the soft-key bar, and
     * render draws the menu only once it is loaded.
     */
    public static SpriteSheet menuBarImage;
    public static SpriteSheet titleBarImage;
    
    public static SpriteSheet leftArrowImage;
    public static SpriteSheet rightArrowImage;
    
    public static SpriteSheet dartFlightImage;
    public static SpriteSheet dartTipImage;
    public static SpriteSheet meshImage;
    
    public static SpriteSheet bannerVegasImage;
    public static SpriteSheet bannerUkImage;
    public static SpriteSheet bannerWorldImage;
    
    private static SpriteSheet trophyOverlayImage;
    
    public static Wrapper playItem = new Wrapper(playerCountMenu);
    private static Wrapper optionsItem = new Wrapper(optionsMenu);
    private static Wrapper helpItem = new Wrapper(helpMenu);
    private static Wrapper exitItem = new Wrapper(true);
    public static Wrapper newGameItem = new Wrapper(true);
    public static Wrapper continueItem = new Wrapper(true);
    private static Wrapper volumeItem = new Wrapper(true);
    
    private static Wrapper soundItem = new Wrapper(true);
    private static TextLabel soundLabel;
    
    private static ImageItem soundIcon;
    
    private static Wrapper controlsItem = new Wrapper(controlsPanel);
    private static Wrapper gameModesItem = new Wrapper(modesPanel);
    private static Wrapper rulesItem = new Wrapper(rulesPanel);
    private static Wrapper creditsItem = new Wrapper(creditsPane);
    
    /**
     * Added to mainMenu only when readOperatorConfig finds operator mode 1 or 2 with both a menu
     * name and a URL; once it has a label, loadOperatorSettings rebuilds that label.
     */
    public static Wrapper getMoreGamesItem = new Wrapper(true);
    /**
     * 0 turns the operator link off; 1 and 2 add a menu entry that opens operatorUrl, and 1 also
     * quits after a successful launch; 3 only loads the operator logo as the background.
     */
    public static int operatorMode = 0;
    public static String operatorUrl = null;
    public static String operatorPrompt = null;
    public static String operatorLogo = null;
    public static String operatorMessage = null;
    public static String operatorMenuName = null;
    
    
    /**
     * Characters after which showOperatorMessage may break a long URL; findSeparator returns the
     * nearest one.
     */
    public String[] urlSeparators = {"/", "?", "."};
    
    private static Wrapper aboutItem = new Wrapper(aboutPanel);
    private static Wrapper onePlayerItem = new Wrapper(modeList);
    private static Wrapper twoPlayersItem = new Wrapper(modeList);
    private static Wrapper threePlayersItem = new Wrapper(modeList);
    private static Wrapper fourPlayersItem = new Wrapper(modeList);
    
    private static Wrapper quickMatchModeItem = new Wrapper(true);
    private static Wrapper tournamentModeItem = new Wrapper(true);
    private static Wrapper atcModeItem = new Wrapper(true);
    private static Wrapper killerModeItem = new Wrapper(true);
    
    private static Wrapper cricketModeItem = new Wrapper(true);
    private static Wrapper practiceModeItem = new Wrapper(true);
    
    private static Wrapper vegasBannerItem = new Wrapper(true);
    private static Wrapper ukBannerItem = new Wrapper(true);
    private static Wrapper worldBannerItem = new Wrapper(true);

    /**
     * 1 to 4, set from the player-count menu. It decides which modes are shown, whether a saved
     * game is looked for, and how many character slots are offered.
     */
    public static int playerCount = 1;
    
    private static ImageItem leftArrowWidget;
    private static ImageItem rightArrowWidget;
    
    /**
     * Flipped by update every 500 units of frame time; drawCenteredText uses it to alternate arrow
     * frames.
     */
    public static boolean blinkToggle;
    
    public static SpriteLoader menuSpriteSet;
    public static SpriteLoader bannerSpriteSet;
    
    public static BitmapFont currentFont;
    // fixed-point animation frame of the dart flight selector
    private static int dartFrame;
    /**
     * Top and height of the menu area, computed in loadAssets and copied to every panel so all
     * screens share one content rectangle.
     */
    public static short menuY;
    public static short menuHeight;
    /**
     * Shared by updateIntro, which cycles it through 0 to 500 for the blinking start prompt, and
     * by update, which uses it to time blinkToggle.
     */
    private static int animationTimer = 0;
    
    /**
     * Tests bit i of trophyMask. A mask of 5 (binary 101) gives true for 0 and 2 and false for 1.
     * Meant for indices 0 to 7, the bits a byte holds.
     */
    public static final boolean hasTrophy(int i)
    {
        if((trophyMask & (1 << i)) != 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Sets bit i, so a repeated award leaves the mask unchanged. The compound assignment narrows
     * the int result back to a byte, so only bits 0 to 7 are kept.
     */
    public static final void awardTrophy(int i)
    {
        trophyMask |= (1 << i);
    }
    
    /**
     * Same bit test as hasTrophy, applied to unlockedTournaments. render calls it with the
     * tournament menu's selected index, which lines up with the banner order.
     */
    public static final boolean isTournamentUnlocked(int i)
    {
        if((unlockedTournaments & (1 << i)) != 0) {
            return true;
        }
        return false;
    }
    
    public static final void unlockTournament(int i)
    {
        unlockedTournaments |= (1 << i);
    }

    /**
     * Handles the operator menu entry. In modes 1 and 2 with a prompt, it opens the message dialog
     * with commands 12, which connects, and 4, for which handleCommand adds nothing beyond the
     * base handling. Without a prompt, or in mode 3, it shows the wrapped URL message instead.
     */
    private void showOperatorPrompt()
    {
        if(operatorMode == 1 || operatorMode == 2)
        {
            if(operatorPrompt == null || operatorPrompt.length() == 0)
            {
                showOperatorMessage(false);
            }
            else
            {
                // showMessage is given empty text so that the dialog and its commands are set up
                // first; the removeAll and addText calls below then fill it with the prompt in the
                // small font.
                showMessage("", 12, 4, true);
                messageDialog.removeAll();
                messageDialog.addText(smallFont, operatorPrompt);
                messageDialog.layoutChildren();
            }
        }
        else if(operatorMode == 3)
        {
            showOperatorMessage(false);
        }
    }
    
    /**
     * Reached through command 12. A successful platform request quits through command 3 in mode 1
     * and keeps running in mode 2. A failed request shows operatorMessage only when it is
     * non-empty, and otherwise does nothing. Any exception quits.
     */
    private void connectToOperator()
    {
        try
        {
            System.out.println("Attempting to connect to: " + operatorUrl);

            boolean connected = openUrl(operatorUrl);
            if(connected == true)
            {
                if(operatorMode == 1)
                {
                    System.out.println("Connected OK, quitting...");
                    handleCommand(3);
                }
            }
            else
            {
                if( !(operatorMessage == null || operatorMessage.length() == 0) )
                {
                    System.out.println("Failed to connect, showing error message...");
                    showOperatorMessage(false);
                }
            }
        }
        catch(Exception e)
        {
            System.out.println("Exception reading app property: " + e);
            handleCommand(3);
        }
    }

    /**
     * Chooses operatorMode from application properties, then loads the operator strings and adds
     * the menu entry. Operator-Mode is tested for the digits 0 to 3 in that order, so a value
     * containing several digits takes the lowest; '21' gives 1. Without that property,
     * GameLinkEnabled containing TRUE, True or true selects mode 2. loadAssets calls this after
     * About is added and before Exit, which places the operator entry between them.
     */
    private void readOperatorConfig()
    {    
        String operatorModeProperty = Application.instance.getAppProperty("Operator-Mode");
        if(operatorModeProperty != null)
        {
            if(operatorModeProperty.indexOf("0") != -1)
            {
                operatorMode = 0;
            }
            else if(operatorModeProperty.indexOf("1") != -1)
            {
                operatorMode = 1;
            }
            else if(operatorModeProperty.indexOf("2") != -1)
            {
                operatorMode = 2;
            }
            else if(operatorModeProperty.indexOf("3") != -1)
            {
                operatorMode = 3;
            }
        }
        else
        {
            String gamelinkProperty = Application.instance.getAppProperty("GameLinkEnabled");
            if(gamelinkProperty != null)
            {
                if(gamelinkProperty.indexOf("TRUE") != -1 || gamelinkProperty.indexOf("True") != -1 || gamelinkProperty.indexOf("true") != -1)
                {
                    operatorMode = 2;
                } 
            }
        }

        if(operatorMode != 0)
        {
            loadOperatorSettings();
            
            operatorLogo = getOperatorProperty("Operator-Logo");
            if(operatorLogo == null)
            {
                // Default logo image name, used when no Operator-Logo property is found.
                operatorLogo = "gmg.png";
            }

            if(operatorMode == 3)
            {
                // Memory is freed before the logo is decoded. If the logo fails to load,
                // background stays null and operatorLogo is cleared to match.
                Application.freeMemory();
                loadBackground("/" + operatorLogo);
                if(background == null)
                {
                    operatorLogo = null;
                }
            }

            if(operatorMode == 1 || operatorMode == 2)
            {
                // Modes 1 and 2 fall back to 0 when either string is missing or empty, so the menu
                // never gets an entry with no label or no target.
                if(operatorMenuName == null || operatorUrl == null || (operatorMenuName.length() == 0) || (operatorUrl.length() == 0) )
                {
                    System.out.println("GetMoreGames: error reading Operator-Menu or Operator-URL from JAD");
                    operatorMode = 0;
                }
                else
                {
                    getMoreGamesItem.child = new TextLabel(smallFont, operatorMenuName);
                    mainMenu.addItem(getMoreGamesItem);
                }
            }
        }
    }

    
    //find next url separator position in 's', after position 'start'
    private int findSeparator(String s, int start)
    {
        // The search starts at start + 1, so a separator at index start itself is skipped. For
        // 'AB/C.D' with start 0, '/' at 2 beats '.' at 4 and 2 is returned. Returns -1 when no
        // separator follows.
        int sep, nearest = -1;
        for( int i = 0; i < urlSeparators.length; i++ )
        {
            sep = s.indexOf(urlSeparators[i], start + 1);
            if(sep != -1)
            {
                if(sep < nearest || nearest == -1)
                {
                    nearest = sep;
                }
            }
        }
        return nearest;
    }
    
    // replaces \\uXXXX escapes with the characters they encode
    private String decodeUnicodeEscapes(String s)
    {
        int i = 0;
        int len = s.length();
        StringBuffer buf = new StringBuffer();
        while(i < len)
        {
            char c = s.charAt(i);
            if( (c == '\\') && (i + 6 <= len) && (s.charAt(i+1) == 'u') )
            {
                String uc = s.substring(i + 2, i + 6);
                buf.append((char)Integer.parseInt(uc, 0x10));
                i += 6;
            }
            else
            {
                buf.append(c);
                i++;
            }
        }
        return buf.toString();
    }
    
    /**
     * Looks up baseName with the current language key as a suffix, then with the -gn suffix, then
     * with no suffix, and decodes escapes in the first value found. For key k and base
     * Operator-URL, the names tried are Operator-URL-k, Operator-URL-gn and Operator-URL. Any
     * exception, including a bad escape, gives null.
     */
    private String getOperatorProperty(String baseName)
    {
        try
        {
            String prop;
            String lang = Text.currentKey();
            prop = Application.instance.getAppProperty(baseName + "-" + lang);
            if(prop == null) 
            {
                prop = Application.instance.getAppProperty(baseName + "-gn");
            }
            if(prop == null)
            {
                prop = Application.instance.getAppProperty(baseName);
            }
            
            if(prop == null)
            {
                return null;
            }
            
            prop = decodeUnicodeEscapes(prop);
            return prop;
            
        }
        catch(Exception e)
        {
            return null;
        }
    }
    
    /**
     * Reloads every operator string for the current language. setupMenuItemText calls it, so a
     * language change picks up the matching strings. Prompt, message and menu name are
     * upper-cased. The menu label is rebuilt only after readOperatorConfig has given the item one,
     * so the entry is never created here. Failures go to Application.reportError.
     */
    private void loadOperatorSettings()
    {
        try
        {
            operatorUrl = getOperatorProperty("Operator-URL");
            if(operatorUrl == null)
            {
                // fall back to the alternative property name
                operatorUrl = getOperatorProperty("GameUrl");
            }
            
            operatorPrompt = getOperatorProperty("Operator-Prompt");
            if(operatorPrompt != null) 
            {
                operatorPrompt = operatorPrompt.toUpperCase();
            }
            operatorMessage = getOperatorProperty("Operator-Message");
            if(operatorMessage != null) 
            {
                operatorMessage = operatorMessage.toUpperCase();
            }
            
            operatorMenuName = getOperatorProperty("Operator-Menu");
            if(operatorMenuName == null)
            {
                // fall back to the alternative property name
                operatorMenuName = getOperatorProperty("GameLinkName");
            }
            
            if(operatorMenuName != null)
            {
                operatorMenuName = operatorMenuName.toUpperCase();
            }
            
            if(getMoreGamesItem.child != null)
            {
                getMoreGamesItem.child = new TextLabel(smallFont, operatorMenuName);
            }
        }
        catch (Exception e)
        {
            Application.reportError(4);
        }
    }
    
    /**
     * Shows operatorMessage, then the upper-cased URL broken into pieces that fit the screen width
     * less 16 scaled units. printHelp picks command 13, which returns to the main menu, instead of
     * 4. A null operatorUrl throws inside the try, and then nothing is shown.
     */
    private void showOperatorMessage(boolean printHelp)
    {
        try
        {
            String url = operatorUrl.toUpperCase();
            
            String msg = "";

            boolean finished = false;
            String line = "";
            
            int wrap = -1;
            int i = 0;

            // break the url after separators so that each line fits the screen
            while(!finished)
            {
                if(url != null)
                {
                    wrap = -1;
                    
                    i = findSeparator(url, 0);

                    // Moves wrap to the last separator whose preceding text is still narrower than
                    // the limit. With separators at 7 and 15 and the limit crossed at 12
                    // characters, wrap ends at 7.
                    while((i != -1) && (regularFont.measureWidth(url.substring(0, i)) < (GameScreen.screenWidth - GameScreen.toScreenX(16))))
                    {
                        wrap = i;
                        i = findSeparator(url, i);
                    }

                    // Splits only when the remaining URL is too wide and a break point exists.
                    // Each piece keeps its separator and is followed by a space. A URL with no
                    // usable separator is kept whole, even if it overflows.
                    if( wrap != -1 && (regularFont.measureWidth(url) > (GameScreen.screenWidth - GameScreen.toScreenX(16))) )
                    {
                        line = url.substring(0, wrap + 1);
                        msg = msg + line + " ";

                        url = url.substring(wrap + 1, url.length());
                    }
                    else
                    {
                        msg = msg + url;
                        finished = true;
                        url = null;
                    }
                }
            }

            showMessage(operatorMessage + "\n\n" + msg, printHelp ? 13 : 4, -1, true);
        }
        catch(Exception e) {}
    }
    
    /**
     * Returns true when platformRequest returns without throwing; otherwise it prints the
     * exception and returns false.
     */
    public static final boolean openUrl(String s) 
    {
        try 
        {
            Application.instance.platformRequest(s);
            return true;
        }
        catch (ConnectionNotFoundException e1) 
        {
            System.out.println( e1.toString() );
        }
        catch (Exception e2) 
        {
            System.out.println( e2.toString() );
        }

        return false;
    }
    
    /**
     * Registers this object as instance and opens tournament tier 0, so the first banner stays
     * unlocked unless loadState later replaces the unlock byte.
     */
    public MainMenu()
    {
        instance = this;
        unlockTournament(0);
    }
    
    /**
     * Must run before any menu is shown: it creates the three fonts and every menu image and
     * banner, computes the shared menu rectangle and builds the menu tree. Order inside matters.
     * The fonts and arrow widgets must exist before setupMenuItemText lays out rows from their
     * widths, and languageItems must be allocated before it is filled.
     */
    public final void loadAssets()
    {
        SpriteLoader loader = new SpriteLoader("/smallfont.is", true);
        regularFont = new BitmapFont(loader, "smallfont");
        regularFont.letterSpacing = -2;

        smallFont = new BitmapFont(regularFont);
        smallFont.letterSpacing = -2;
        
        loader = new SpriteLoader("/mediumfont.is", true);
        
        // When the medium font sheet is missing, boldFont refers to the same object as
        // regularFont, so titles use the small face.
        SpriteSheet sheet = loader.getSheet("mediumfont");
        if(sheet != null)
        {
            boldFont = new BitmapFont(loader, "mediumfont");
            boldFont.padTop = 0;
            boldFont.padBottom = 0;
            boldFont.letterSpacing = -1;
        }
        else
        {
            boldFont = regularFont;
        }
        
        currentFont = boldFont;
        
        menuBarImage = SpriteSheet.createSingle("/menubars_00.png");
        titleBarImage = SpriteSheet.createSingle("/menu-title_00.png");
        
        menuSpriteSet = new SpriteLoader("/menu.is", true);
        
        iconSet = menuSpriteSet.getSheet("button-icon");
        
        leftArrowImage = menuSpriteSet.getSheet("left-tri");
        rightArrowImage = menuSpriteSet.getSheet("right-tri");
        
        dartFlightImage = menuSpriteSet.getSheet("dart-flight");
        dartTipImage = menuSpriteSet.getSheet("dart-tip");
        meshImage = menuSpriteSet.getSheet("mesh");
        trophyOverlayImage = menuSpriteSet.getSheet("trophy-overlay");
        
        leftArrowWidget = new ImageItem(leftArrowImage, 0);
        rightArrowWidget = new ImageItem(rightArrowImage, 0);
        
        bannerSpriteSet = new SpriteLoader("/banners.is", true);
        
        bannerVegasImage = bannerSpriteSet.getSheet("banner-vegas");
        bannerUkImage = bannerSpriteSet.getSheet("banner-ukopen");
        bannerWorldImage = bannerSpriteSet.getSheet("banner-world");
         
        Application.freeMemory();
        loadBackground("/SLGLogo.png");
        
        // With a 24-pixel menu bar, a 30-pixel title bar, a 12-pixel bold font and toScreenY(20)
        // of 20 on a 320-pixel screen, the menu top is 62 and its height is 320 - 62 - 24 = 234.
        margin = menuBarImage.getFrameHeight(0);
        mainMenu.bounds.y = (short) (titleBarImage.getFrameHeight(0) + boldFont.getHeight() + GameScreen.toScreenY(20));
        mainMenu.bounds.height = (short) (GameScreen.screenHeight - mainMenu.bounds.y - margin);
        
        menuY = mainMenu.bounds.y;
        menuHeight = mainMenu.bounds.height;
        
        modesPanel.bounds.y = controlsPanel.bounds.y = aboutPanel.bounds.y = optionsMenu.bounds.y = helpMenu.bounds.y = menuY;
        modesPanel.bounds.height = controlsPanel.bounds.height = aboutPanel.bounds.height = optionsMenu.bounds.height = helpMenu.bounds.height = menuHeight;
        
        rulesPanel.bounds.y = menuY;
        rulesPanel.bounds.height = menuHeight;
        
        playerCountMenu.bounds.y = modeList.bounds.y = tournamentMenu.bounds.y = playerSelect.bounds.y = menuY;
        playerCountMenu.bounds.height = modeList.bounds.height = tournamentMenu.bounds.height = playerSelect.bounds.height = menuHeight;
        
        // The language list starts 20 pixels above the other menus but keeps the same height.
        languageMenu.bounds.y = (short) (menuY - 20);
        languageMenu.bounds.height = menuHeight;
        
        creditsPane.bounds.y = menuY;
        creditsPane.bounds.height = menuHeight;
        
        languageItems = new Wrapper[Text.languageCount];
        for(int i=0; i<languageItems.length; i++)
        {
            languageItems[i] = new Wrapper(true);
        }
        
        // Runs before readOperatorConfig, so its loadOperatorSettings call cannot relabel
        // getMoreGamesItem yet; readOperatorConfig sets that label itself.
        setupMenuItemText();
        
        mainMenu.addItem(playItem);
        mainMenu.addItem(optionsItem);
        mainMenu.addItem(helpItem);
        mainMenu.addItem(aboutItem);
        
        // Operator problems are only logged, so the menu still gets its Exit entry.
        try
        {
            readOperatorConfig();
        }
        catch (Exception e)
        {
            System.out.println("Exception in setupGetMoreGames()");
        }
        mainMenu.addItem(exitItem);
        
        optionsMenu.addItem(soundItem);
        optionsMenu.addItem(volumeItem);
        optionsMenu.addItem(languageItem);
        
        languageMenu.addItem(languageTitle);
        for(int i=0; i<languageItems.length; i++)
        {
            languageMenu.addItem(languageItems[i]);
        }
        
        helpMenu.addItem(controlsItem);
        helpMenu.addItem(gameModesItem);
        helpMenu.addItem(rulesItem);
        helpMenu.addItem(creditsItem);
        
        playerCountMenu.addItem(onePlayerItem);
        playerCountMenu.addItem(twoPlayersItem);
        playerCountMenu.addItem(threePlayersItem);
        playerCountMenu.addItem(fourPlayersItem);

        modeList.addItem(quickMatchModeItem);
        modeList.addItem(tournamentModeItem);
        modeList.addItem(atcModeItem);
        modeList.addItem(killerModeItem);
        modeList.addItem(cricketModeItem);
        
        tournamentMenu.addItem(vegasBannerItem);
        tournamentMenu.addItem(ukBannerItem);
        tournamentMenu.addItem(worldBannerItem);
    }
    
    /**
     * Rebuilds every label from the current language table, and runs again after each language
     * change. New TextLabel and row objects replace the old ones, so row widths follow the new
     * strings. Text.getString maps the indices to text.
     */
    public final void setupMenuItemText()
    {
        loadOperatorSettings();
        
        newGameItem.child = new TextLabel(regularFont, Text.getString(5));
        continueItem.child = new TextLabel(regularFont, Text.getString(4));
        playItem.child = new TextLabel(regularFont, Text.getString(3));
        optionsItem.child = new TextLabel(regularFont, Text.getString(7));
        helpItem.child = new TextLabel(regularFont, Text.getString(8));
        exitItem.child = new TextLabel(regularFont, Text.getString(9));
        
        for(int i=0; i<Text.languageCount; i++)
        {
            languageItems[i].child = new TextLabel(regularFont, Text.languageNames[i]);
        }
        
        languageTitle.child = new TextLabel(boldFont, Text.getString(14));
        languageItem.child = new TextLabel(regularFont, Text.getString(14));
        
        // volume row: left arrow, label, right arrow
        Node volumeLabel = new TextLabel(regularFont, Text.getString(11));
        // Each child is placed at the middle of its own slot: the width before it plus half its
        // own width. Arrows 8 wide and a label 40 wide give positions 4, 28 and 52 in a row 56
        // wide.
        Panel2 volumeRow = new Panel2(1, false);
        volumeRow.addChild(leftArrowWidget, leftArrowWidget.bounds.width / 2);
        volumeRow.addChild(volumeLabel, leftArrowWidget.bounds.width + volumeLabel.bounds.width / 2);
        volumeRow.addChild(rightArrowWidget, leftArrowWidget.bounds.width + volumeLabel.bounds.width + rightArrowWidget.bounds.width / 2);
        volumeRow.bounds.width = (short) (leftArrowWidget.bounds.width + volumeLabel.bounds.width + rightArrowWidget.bounds.width);
        volumeRow.bounds.height = volumeLabel.bounds.height;
        volumeRow.layoutChildren();
        volumeItem.child = volumeRow;
        
        // sound row: label followed by the on/off icon
        soundLabel = new TextLabel(regularFont, Text.getString(12));
        // Frame 0 shows sound on and frame 1 shows sound off; the same mapping is used wherever
        // soundEnabled changes.
        soundIcon = new ImageItem(iconSet, soundEnabled ? 0 : 1);
        Panel2 soundRow = new Panel2(1, false);
        soundRow.addChild(soundLabel, soundLabel.bounds.width / 2);
        soundRow.addChild(soundIcon, soundLabel.bounds.width + soundIcon.bounds.width / 2);
        soundRow.bounds.width = (short) (soundLabel.bounds.width + soundIcon.bounds.width);
        // Row height is the taller of the label and the icon.
        soundRow.bounds.height = soundLabel.bounds.height > soundIcon.bounds.height ? soundLabel.bounds.height : soundIcon.bounds.height;
        soundRow.layoutChildren();
        soundItem.child = soundRow;
        
        controlsItem.child = new TextLabel(regularFont, Text.getString(16));
        aboutItem.child = new TextLabel(regularFont, Text.getString(20));
        
        controlsPanel.textPane.layoutFlags = 1;
        modesPanel.textPane.layoutFlags = 1;
        rulesPanel.textPane.layoutFlags = 1;
        
        gameModesItem.child = new TextLabel(regularFont, Text.getString(17));
        rulesItem.child = new TextLabel(regularFont, Text.getString(18));
        creditsItem.child = new TextLabel(regularFont, Text.getString(19));
        
        creditsPane.layoutFlags = 1;
        aboutPanel.textPane.layoutFlags = 1;
        
        onePlayerItem.child = new TextLabel(regularFont, Text.getString(44));
        twoPlayersItem.child = new TextLabel(regularFont, Text.getString(45));
        threePlayersItem.child = new TextLabel(regularFont, Text.getString(46));
        fourPlayersItem.child = new TextLabel(regularFont, Text.getString(47));
        
        quickMatchModeItem.child = new TextLabel(regularFont, Text.getString(49));
        tournamentModeItem.child = new TextLabel(regularFont, Text.getString(50));
        atcModeItem.child = new TextLabel(regularFont, Text.getString(51));
        killerModeItem.child = new TextLabel(regularFont, Text.getString(52));
        cricketModeItem.child = new TextLabel(regularFont, Text.getString(53));
        practiceModeItem.child = new TextLabel(regularFont, Text.getString(54));
        
        // Banners start on frame 1 with overlay frame -1. handleCommand 16 later uses frame 0 for
        // locked tiers and overlay frame 0 for tiers that have a trophy.
        vegasBannerItem.child = new ImageItem(bannerVegasImage, 1, trophyOverlayImage, -1);
        ukBannerItem.child = new ImageItem(bannerUkImage, 1, trophyOverlayImage, -1);
        worldBannerItem.child = new ImageItem(bannerWorldImage, 1, trophyOverlayImage, -1);
    }
    
    /**
     * Resets the game and sound, then drops the current background and compacts memory before the
     * title image is loaded, so the old image can be reclaimed first. flags 4 is the bit that
     * makes a key press go back in update.
     */
    public final void showTitleScreen()
    {
        GameApp.reset();
        
        Application.initSound();
        
        background = null;
        Application.compactMemory();
        
        loadBackground("/title.png");
        bgColor = -1;
        
        flags = 4;
    }
    
    /**
     * Resets the current screen and releases the title bar images, collecting garbage before and
     * after; reloadMenuImages restores them.
     */
    public final void unloadResources()
    {
        Application.collectGarbage();
        
        if(currentScreen != null) 
        {
            currentScreen.reset();
        }
        
        titleBarImage.unloadImages();

        Application.collectGarbage();
    }
    
    /**
     * Restores the menu graphics: the menu background only if none is loaded, then all menu
     * sprites and both bar images, skipping bars that were never created. Keys are cleared so that
     * keys held during the reload are not read as new presses.
     */
    public final void reloadMenuImages()
    {
        Application.collectGarbage();
        
        if(background == null)
        {
            loadBackground("/menu_bg.png");
        }
        
        menuSpriteSet.loadAll();
        
        if(menuBarImage != null) 
        {
            menuBarImage.loadImages();
        }
        
        if(titleBarImage != null)
        {
            titleBarImage.loadImages();
        }
        
        Application.collectGarbage();
        GameScreen.clearKeys();
    }

    /**
     * Puts mainMenu back as the screen with a black fill and restarts menu music when needed;
     * handleCommand cases 9, 10 and 13 also end here.
     */
    public final void onEmpty()
    {
        replaceScreen(mainMenu);
        bgColor = 0x000000;
        
        updateSound();
    }

    /**
     * Starts track 0 looping only in menu state 1 with sound on, and only when the player's
     * current index is not already 0, so entering menus again does not restart it.
     */
    public final void updateSound()
    {
        if (soundEnabled && GameApp.state == 1 && SoundPlayer.currentIndex != 0)
        {
            SoundPlayer.playTrack(0, 0, true, 0);
        }
    }
    
    /**
     * Picks soft-key flags for the screen being entered and refreshes its text. The checks run in
     * sequence, and later ones overwrite flags. Bit 1 draws string 84 in soft-key slot 1, bit 2
     * draws string 87 in slot 0, and bit 4 makes a key press go back. The credits pane first gets
     * the ScrollPane value, then 0 or 1 from its own check. Nothing happens while a match runs
     * (state 2).
     */
    public final void enterScreen(Panel panel)
    {
        if (GameApp.state == 2)
        {
            return;
        }

        if(panel instanceof ItemList)
        {
            ItemList menu = (ItemList)panel;
            // Resetting to -1 makes selectNext start from the top each time the list is entered,
            // instead of from the previous selection.
            menu.selectedIndex = -1;
            menu.selectNext();
            if (menu == mainMenu)
            {
                flags = 2;
            }
            else
            {
                flags = 3;
            }
        }
        
        if(panel instanceof ListPanel)
        {
            flags = gameComplete ? 2 : 1;
        }
        if (panel instanceof ScrollPane)
        {
            flags = gameComplete ? 2 : 1;
        }
        
        if(panel instanceof CharacterSelect)
        {
            flags = 3;
        }
        
        // These four panels always get flags 1, which overrides the gameComplete choice made just
        // above.
        if(panel == aboutPanel || panel == controlsPanel || panel == modesPanel || panel == rulesPanel)
        {
            flags = 1;
        }
        
        if(panel == creditsPane)
        {
            flags = gameComplete ? 0 : 1;
            // The text is rebuilt on every entry, so a language change or a finished game shows up
            // the next time the screen is opened.
            updateCreditsText();
        }
        
        if (panel == aboutPanel)
        {
            updateAboutText();
        }
        
        if (panel == controlsPanel)
        {
            updateControlsText();
        }
        
        if (panel == modesPanel)
        {
            updateModesText();
        }
        
        if (panel == rulesPanel)
        {
            updateRulesText();
        }

        updateSound();
    }
    
    /**
     * Appends the MIDlet-Version property after a V; string concatenation prints a missing
     * property as null.
     */
    public final void updateAboutText()
    {
        aboutPanel.textPane.removeAll();
        aboutPanel.textPane.addText(regularFont, 
                Text.getString(32) + "V" + Application.instance.getAppProperty("MIDlet-Version") + "\n\n\n");
        aboutPanel.textPane.addText(regularFont, Text.getString(33) + "\n\n");
        aboutPanel.textPane.addText(regularFont, Text.getString(34) + "\n\n");
    }
    
    public final void updateControlsText()
    {
        controlsPanel.textPane.removeAll();
        controlsPanel.textPane.addText(regularFont, Text.getString(22) + " \n\n");
    }
    
    /**
     * Three consecutive strings are appended to one text pane, so they flow as a single text.
     */
    public final void updateModesText()
    {
        String scoring = Text.getString(25);
        
        modesPanel.textPane.removeAll();
        modesPanel.textPane.addText(regularFont, Text.getString(24));
        modesPanel.textPane.addText(regularFont, scoring);
        modesPanel.textPane.addText(regularFont, Text.getString(26));
    }
    
    /**
     * Any rules string of another length is shown unchanged.
     */
    public final void updateRulesText()
    {
        rulesPanel.textPane.removeAll();
        String rules = Text.getString(28);
        
        // for the 1878-character rules text, replace the two characters at 301 with a line break
        if(rules.length() == 1878)
        {
            rulesPanel.textPane.addText(regularFont, rules.substring(0, 301) + "\n" + rules.substring(303, rules.length()));
        }
        else
        {
            rulesPanel.textPane.addText(regularFont, Text.getString(28));
        }
    }

    /**
     * Blank lines at the start and end pad the scrolling text on both sides. update scrolls this
     * pane and goes back once scrollBy reports no more movement. The extra line is added only when
     * gameComplete is set.
     */
    public final void updateCreditsText()
    {
        creditsPane.removeAll();

        creditsPane.addText(boldFont, "\n\n\n\n\n\n\n\n\n\n\n");
        creditsPane.addText(regularFont, "***\n\n");
        creditsPane.addText(boldFont, Text.getString(36));
        creditsPane.addText(regularFont, "\n\n***\n\n\n");
        creditsPane.addText(regularFont, Text.getString(37));
        creditsPane.addText(regularFont, "\n\n\n***\n\n\n\n");

        if (gameComplete)
        {
            creditsPane.addText(regularFont, "$menu.help.credits.complete.well_done$\n\n");
        }
        
        creditsPane.addText(boldFont, Text.getString(19) + "\n\n\n\n");
        creditsPane.addText(regularFont, Text.getString(38) + "\n\n");
        creditsPane.addText(boldFont, "ALEX MORGAN\nSAM TAYLOR\n\n\n\n");
        creditsPane.addText(regularFont, Text.getString(39) + "\n\n");
        creditsPane.addText(boldFont, "JORDAN BLAKE\nROBIN 'ROBBO' HALE\n\n\n");
        creditsPane.addText(regularFont, Text.getString(40) + "\n\n");
        creditsPane.addText(boldFont, "CASEY REED\n\n\n\n");
        creditsPane.addText(regularFont, Text.getString(42) + "\n\n");
        creditsPane.addText(boldFont, "DANA FOX\n");

        creditsPane.addText(regularFont, "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
    }
    
    /**
     * Reacts to an item chosen in the given panel. Input is ignored while the menu is in a
     * transition (phase other than 1 in menu state 1). Several independent blocks can run for one
     * event, and each one tests the panel and the item itself.
     */
    public final void handleEvent(Panel panel, Wrapper item)
    {
        if(SceneManager.phase != 1 && GameApp.state == 1)
        {
            return;
        }
        
        if(item == getMoreGamesItem)
        {
            showOperatorPrompt();
        }

        if(panel == mainMenu && item == exitItem)
        {
            showMessage(Text.getString(80), 3, 4, false);
        }
        
        // Player count decides which modes are offered. One player hides practice; two hide
        // tournament; three or four leave only ATC, Killer and practice visible.
        if(panel == playerCountMenu)
        {
            if(item == onePlayerItem)
            {
                playerCount = 1;
                
                quickMatchModeItem.hidden = false;
                tournamentModeItem.hidden = false;
                practiceModeItem.hidden = true;
                
                cricketModeItem.hidden = false;
            }
            if(item == twoPlayersItem)
            {
                playerCount = 2;

                quickMatchModeItem.hidden = false;
                tournamentModeItem.hidden = true;
                practiceModeItem.hidden = false;
                
                cricketModeItem.hidden = false;
            }
            if(item == threePlayersItem)
            {
                playerCount = 3;
                
                quickMatchModeItem.hidden = true;
                tournamentModeItem.hidden = true;
                practiceModeItem.hidden = false;
                
                cricketModeItem.hidden = true;
            }
            if(item == fourPlayersItem)
            {
                playerCount = 4;
                
                quickMatchModeItem.hidden = true;
                tournamentModeItem.hidden = true;
                practiceModeItem.hidden = false;
                
                cricketModeItem.hidden = true;
            }
        }
        
        if(panel == modeList)
        {
            if(item == quickMatchModeItem)
            {
                selectedMode = 0;
            }
            else if(item == tournamentModeItem)
            {
                selectedMode = 1;
            }
            else if(item == atcModeItem)
            {
                selectedMode = 2;
            }
            else if(item == killerModeItem)
            {
                selectedMode = 3;
            }
            else if(item == cricketModeItem)
            {
                selectedMode = 4;
            }
            else if(item == practiceModeItem)
            {
                selectedMode = 5;
            }
            
            // Only single-player games look for a save, by opening the mode's record store without
            // creating it; any exception, such as a missing store, leaves the flag false. When a
            // save is found, the dialog offers command 5 (delete the save and start fresh) and
            // command 6 (resume); otherwise command 16 starts fresh.
            boolean hasSavedGame = false;
            
            if(playerCount == 1)
            {
                try
                {
                    RecordStore store = RecordStore.openRecordStore(modeNames[selectedMode], false);
                
                    if(store != null) 
                    {
                        hasSavedGame = true;
                        store.closeRecordStore();
                    }
                }
                catch(Exception e) {}
            }
            
            if(hasSavedGame)
            {
                showMessage(Text.getString(77), 5, 6, false);
            }
            else
            {
                handleCommand(16);
            }
        }
        // Tier 0 always proceeds; later tiers proceed only when handleCommand 16 did not mark
        // their banner as locked.
        if(panel == tournamentMenu)
        {
            if(item == vegasBannerItem)
            {
                tournamentTier = 0;
                showScreen(playerSelect, true);
            }

            if(item == ukBannerItem && !ukBannerItem.locked)
            {
                tournamentTier = 1;
                showScreen(playerSelect, true);
            }

            if(item == worldBannerItem && !worldBannerItem.locked)
            {
                tournamentTier = 2;
                showScreen(playerSelect, true);
            }
        }
        
        // Toggling sound updates the icon frame and the player, then calls playTrack for track 0.
        if(panel == optionsMenu)
        {
            if(item == soundItem)
            {
                soundEnabled = !soundEnabled;
                
                soundIcon.frameIndex = soundEnabled ? 0 : 1;
                SoundPlayer.setEnabled(soundEnabled);

                SoundPlayer.playTrack(0, 0, true, 0);
            }
        }

        // Choosing a language rebuilds the menu labels and the match texts, then leaves the
        // language list with goBack.
        if (panel == languageMenu)
        {
            for(int i=0; i<Text.languageCount; i++)
            {
                if(item == languageItems[i])
                {
                    Text.setLanguage(i);
                    setupMenuItemText();
                    
                    DartsMatch.initTexts();
                    goBack(true);
                }
            }
        }
    }
    
    /**
     * Starts a match for playerCount players and moves the app to state 2; startMatch is called
     * both before and after the state change.
     */
    public static final void setupGameMode()
    {
        GameApp.match.startMatch(playerCount);
        GameApp.changeState(2);
        GameApp.match.startMatch(playerCount);
    }
    
    /**
     * Scrolls a text panel with keys 1 and 8, but only when its content is taller than the panel.
     * Each conditional expression is a 16.16 fixed-point multiply done in 64 bits. The rate is
     * 128.0 times scaleY, then times deltaTime. A scaleY of 65536 (1.0) and a deltaTime of 3277
     * (about 0.05) give a step of 419456, which is 6.4 in the same format. The scroll bar shows
     * the negated offset.
     */
    public final static void scrollPanel(ListPanel p)
    {
        if(p.textPane.contentBounds.height > p.bounds.height)
        {
            int speed = ((0x800000 ^ GameScreen.scaleY) & 0x8000000) != 0
                        ? -(int) (-8388608L * GameScreen.scaleY >> 16)
                        : (int) (8388608L * GameScreen.scaleY >> 16);
            int step = ((Application.deltaTime ^ speed) & 0x8000000) != 0
                       ? -(int) ((long) -Application.deltaTime * speed >> 16)
                       : (int) ((long) Application.deltaTime * speed >> 16);
            
            if(GameScreen.isKeyDown(1))
            {
                p.textPane.scrollBy(step);
            }
            else if(GameScreen.isKeyDown(8))
            {
                p.textPane.scrollBy(-step);
            }
            
            System.out.println("++++++++tsl.headerPanel.iYScroll:" + p.textPane.offsetY);
            p.scrollBar.setValue(-p.textPane.offsetY);
        }
    }
    
    /**
     * In intro state 0 only updateIntro runs. Otherwise it advances the dart selector animation.
     * When no swipe is in progress, it also handles blink timing, going back on a key press, the
     * volume keys, panel scrolling and the credits auto-scroll, then runs the base update.
     */
    public final void update()
    {
        if (GameApp.state == 0)
        {
            updateIntro();
            return;
        }
        
        // dartFrame grows by deltaTime times 16.0 in 16.16 fixed point, and the loops wrap it into
        // 0 to (frameCount - 1) << 16. With 4 frames the limit is 196608, so 200000 becomes 200000
        // - 196609 = 3391, which is frame 0.
        dartFrame += ((Application.deltaTime ^ 0x100000) & 0x8000000) != 0
                     ? -(int) (-Application.deltaTime * 1048576L >> 16)
                     : (int) (Application.deltaTime * 1048576L >> 16);
        while (dartFrame < 0)
        {
             dartFrame += ((dartFlightImage.frameCount - 1 < 0) 
                     ? -((-(dartFlightImage.frameCount - 1)) << 16) 
                     : ((dartFlightImage.frameCount - 1) << 16)) + 1;
        }
        while (dartFrame > (dartFlightImage.frameCount - 1 < 0 
                    ? -((-(dartFlightImage.frameCount - 1)) << 16) 
                    : ((dartFlightImage.frameCount - 1) << 16)))
        {
            dartFrame -= ((dartFlightImage.frameCount - 1 < 0) 
                   ? -((-(dartFlightImage.frameCount - 1)) << 16) 
                   : ((dartFlightImage.frameCount - 1) << 16)) + 1;
        }
        
        if(!swiping)
        {
            animationTimer += Application.frameMillis;
            if(animationTimer > 500)
            {
                animationTimer -= 500;
                blinkToggle = !blinkToggle;
            }
            
            // When flags bit 4 is set, which showTitleScreen does, a key press matching mask
            // 1048575 goes back.
            if((flags & 4) != 0)
            {
                if(GameScreen.isKeyPressed(1048575))
                {
                    goBack(true);
                }
            }
            
            // Keys 2 and 4 step the volume by 10, clamped to 0 to 100: one step up from 95 gives
            // 100, and one step down from 5 gives 0.
            if((currentScreen == optionsMenu) && (optionsMenu.getSelected() == volumeItem))
            {
                if(GameScreen.isKeyPressed(2))
                {
                    int volume = SoundPlayer.volume;
                    SoundPlayer.setVolume(0, volume - 10 < 0 ? 0 : volume - 10 > 100 ? 100 : volume - 10);
                }
                if(GameScreen.isKeyPressed(4))
                {
                    int volume = SoundPlayer.volume;
                    SoundPlayer.setVolume(0, volume + 10 < 0 ? 0 : volume + 10 > 100 ? 100 : volume + 10);
                }
            }

            if(currentScreen instanceof ListPanel)
            {
                scrollPanel((ListPanel) currentScreen);
            }
            
            // The credits scroll on their own at 32.0 times scaleY per unit of deltaTime, a
            // quarter of the manual panel rate. When scrollBy returns false, the pane is left
            // through goBack.
            if(currentScreen == creditsPane)
            {
                ScrollPane sp = (ScrollPane) currentScreen;
                
                int speed = ((0x200000 ^ GameScreen.scaleY) & 0x8000000) != 0
                            ? -(int) (-2097152L * GameScreen.scaleY >> 16)
                            : (int) (2097152L * GameScreen.scaleY >> 16);

                int step = ((Application.deltaTime ^ speed) & 0x8000000) != 0
                           ? -(int) ((long) -Application.deltaTime * speed >> 16)
                           : (int) ((long) Application.deltaTime * speed >> 16);
                
                if(!sp.scrollBy(-step))
                {
                    goBack(true);
                }
            }
        }
        
        // The base update runs in every frame outside the intro, whether or not a swipe is in
        // progress.
        super.update();
    }
    
    /**
     * While the intro image is loaded, the timer cycles for the blinking prompt. A key press swaps
     * in the menu background and advances the app. It then clears keys so the same press is not
     * read again, enters menu state 1 and asks about sound with commands 9 and 10. Without a
     * background, the intro is skipped by advancing at once.
     */
    public final void updateIntro()
    {
        if(background != null)
        {
            animationTimer += Application.frameMillis;
            if(animationTimer > 500)
            {
                animationTimer -= 500;
            }            
            
            if(GameScreen.isKeyPressed(1048575))
            {
                background = null;
                loadBackground("/menu_bg.png");
                
                GameApp.advance();
                
                GameScreen.clearKeys();
                GameApp.state = 1;
                
                showMessage(Text.getString(81), 9, 10, true);
                setState(1);
            }
        }
        else
        {
            GameApp.advance();
        }
    }    

    /**
     * The base handling runs first for every command, then each numbered case adds a menu action.
     * Case 5 deletes the mode's record store and steps back before continuing into the case 16
     * flow.
     */
    public final void handleCommand(int command) 
    {
        super.handleCommand(command);

        switch(command)
        {
        case 3:
            Application.quit();
            break;
            
        case 4:
            break;
                
        case 5:
            try
            {
                RecordStore.deleteRecordStore(modeNames[selectedMode]);
            }
            catch(Exception e) {}
            
            goBack(false);
            // falls through to start the selected mode

        case 16:
            // Quick match uses two slots and tournament one. Every other mode uses one slot per
            // player with a minimum of two, so a single player still fills two slots.
            if(selectedMode == 0)
            {
                CharacterSelect.slotCount = 2;
                showScreen(playerSelect, true);
            }
            else if(selectedMode == 1)
            {
                // Before the banners are shown, each one's locked flag, frame and trophy overlay
                // are refreshed from the current bitmasks; locked tiers show frame 0.
                CharacterSelect.slotCount = 1;
            
                ((ImageItem) vegasBannerItem.child).overlayFrame = hasTrophy(0) ? 0 : -1;
                ukBannerItem.locked = !isTournamentUnlocked(1);
                ((ImageItem) ukBannerItem.child).frameIndex = !isTournamentUnlocked(1) ? 0 : 1;
                ((ImageItem) ukBannerItem.child).overlayFrame = hasTrophy(1) ? 0 : -1;
                worldBannerItem.locked = !isTournamentUnlocked(2);
                ((ImageItem) worldBannerItem.child).frameIndex = !isTournamentUnlocked(2) ? 0 : 1;
                ((ImageItem) worldBannerItem.child).overlayFrame = hasTrophy(2) ? 0 : -1;

                showScreen(tournamentMenu, true);
            }
            else if(selectedMode == 2)
            {
                CharacterSelect.slotCount = playerCount > 1 ? playerCount : 2;
                showScreen(playerSelect, true);
            }
            else if(selectedMode == 3)
            {
                CharacterSelect.slotCount = playerCount > 1 ? playerCount : 2;
                showScreen(playerSelect, true);
            }
            else if(selectedMode == 4)
            {
                CharacterSelect.slotCount = playerCount > 1 ? playerCount : 2;
                showScreen(playerSelect, true);
            }
            else if(selectedMode == 5)
            {
                CharacterSelect.slotCount = playerCount > 1 ? playerCount : 2;
                showScreen(playerSelect, true);
            }

            break;

        // Resume: the match is started, then record 1 of the mode's store is read into it through
        // match.loadState. Errors are swallowed, which leaves the freshly started match.
        case 6:
            setupGameMode();

            try
            {
                RecordStore store = RecordStore.openRecordStore(modeNames[selectedMode], false);
                    
                if(store != null) 
                {
                    ByteArrayInputStream bytesInputStream = null;
                    DataInputStream dataInputStream = null;
                    try
                    {
                        byte[] data = store.getRecord(1);
                        bytesInputStream = new ByteArrayInputStream(data);
                        dataInputStream = new DataInputStream(bytesInputStream);

                        GameApp.match.loadState(dataInputStream);
                    }
                    catch(Exception e)
                    {
                        store.closeRecordStore();
                    }
                    finally
                    {
                        try
                        {
                            bytesInputStream.close();
                            dataInputStream.close();
                        }
                        catch (Exception e) {}
                    }
                    store.closeRecordStore();
                }
            }
            catch(Exception e){}
            break;

        case 7:
            setupGameMode();
            break;

        case 8:
            GameApp.advance();
            break;
            
        // Accepts sound from the intro question: sound is switched on and initialised, the icon,
        // player and volume are updated, and the main menu is shown.
        case 9:
            soundEnabled = true;
            Application.initSound();
            
            soundIcon.frameIndex = soundEnabled ? 0 : 1;
            SoundPlayer.setEnabled(soundEnabled);
            
            SoundPlayer.playTrack(0, 0, true, 0);
            SoundPlayer.setVolume(0, SoundPlayer.volume);
            
            onEmpty();
            break;
            
        case 10:
            soundEnabled = false;
            soundIcon.frameIndex = soundEnabled ? 0 : 1;
            SoundPlayer.setEnabled(soundEnabled);
            onEmpty();
            break;

        // Advances only while the match is the current screen.
        case 11:
            if(SceneManager.currentScreen == GameApp.match)
            {
                GameApp.advance();
                return;
            }
            
            break;
        case 12:
            connectToOperator();
            break;
            
        case 13:
            onEmpty();
            break;
            
        default:
            break;
        }
    }

    /**
     * Starts the slide animation for a new transition phase and schedules timer 1 for the time it
     * ends. In match state 2 no slides are made; every phase except 1 schedules the timer at 250
     * and loads the match sprites. For a menu, phases 0, 2 and 3 slide the items in with their own
     * direction codes; any other screen gets an immediate timer.
     */
    public final void setState(int newPhase)
    {
        super.setState(newPhase);    
        
        if (GameApp.state == 2)
        {
            if (newPhase != 1)
            {
                SceneManager.addTimer(1, 250);
                GameApp.match.loadSprites();
            }

            return;
        }
        
        switch (newPhase)
        {
        case 0:
            if(currentScreen instanceof ItemList)
            {
                ItemList iList = (ItemList) currentScreen;
                int i;

                iList.layoutChildren();
                for (i = 0; i < iList.items.size(); i++)
                {
                    Wrapper item = (Wrapper) iList.items.elementAt(i);
                    // Items enter one after another, 125 apart, each taking 250. For 5 items the
                    // delays run from 0 to 500, and the timer fires at 4 * 125 + 250 = 750, when
                    // the last slide ends. An empty list gives a timer at 125.
                    slideIn(item, 0x11, i * 125, 250, 0);
                }
                addTimer(1, (i - 1) * 125 + 250);
                break;
            }
            
            SceneManager.addTimer(1, 0);
            break;
            
        case 2:
            if(currentScreen instanceof ItemList)
            {
                ItemList iList = (ItemList) currentScreen;
                int farthest;

                iList.layoutChildren();
                
                // farthest is the larger of selectedIndex and size - selectedIndex: for 5 items
                // with index 1 it is 4, so the timer fires at 750. The other items wait 125 for
                // each step of distance from the selection; the selected one starts at once,
                // offset by the dart flight width.
                farthest = iList.selectedIndex > ((iList.items.size() - iList.selectedIndex)) ? iList.selectedIndex : ((iList.items.size() - iList.selectedIndex));

                for (int i = 0; i < iList.items.size(); i++)
                {
                    Wrapper item = (Wrapper) iList.items.elementAt(i);

                    if (i == iList.selectedIndex)
                    {
                        slideIn(item, 0x22, 0, 250, dartFlightImage.getFrameWidth(0));
                    }
                    else
                    {
                        slideIn(item, 0x22, (i - iList.selectedIndex < 0 
                                            ? -(i - iList.selectedIndex) 
                                            : (i - iList.selectedIndex)) * 125, 250, 0);
                    }                    
                }
                
                addTimer(1, farthest * 125 + 250);
                break;
            }
            
            SceneManager.addTimer(1, 0);
            break;
            
        case 3:
            if(currentScreen instanceof ItemList)
            {
                ItemList iList = (ItemList) currentScreen;
                int i;

                iList.layoutChildren();

                for (i = 0; i < iList.items.size(); i++)
                {
                    Wrapper item = (Wrapper) iList.items.elementAt(i);
                    // Delays run in reverse order, from 500 down to 0 for 5 items, so the last
                    // item moves first; the timer is the same as in phase 0.
                    slideIn(item, 0x21, (iList.items.size() - i - 1) * 125, 250, 0);
                }
                addTimer(1, (i - 1) * 125 + 250);
                break;
            }
            
            SceneManager.addTimer(1, 0);
            break;

        default:
            break;
        }
    }

    /**
     * State 1 draws the menu: background, base scene, selection marker, title bar and title, soft
     * keys, and the volume slider on the options screen. State 0 draws the intro logo. State 2
     * draws the match screen, offset by the swipe when one is running.
     */
    public final void render(Graphics g)
    {
        if(GameApp.state == 1 && menuBarImage != null)
        {
            if (background != null)
            {
                g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                g.setColor(bgColor);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            }

            super.render(g);
            
            if(currentScreen != null && currentScreen instanceof ItemList)
            {
                ItemList menu = (ItemList) currentScreen;

                // Locked tiers get a frame with string 66 drawn over the banner; every other list
                // gets the dart markers.
                if(menu == tournamentMenu)
                {
                    if (!isTournamentUnlocked(menu.selectedIndex))
                    {
                        paintSelectionFrame(g, menu, Text.getString(66), boldFont);
                    } 
                    else
                    {
                        paintSelectionFrame(g, menu, null, null);
                    }
                }
                else
                {
                    paintSelectionArrows(g, menu, null, null);
                }
            }
            
            if((currentScreen != null && currentScreen instanceof ItemList) || 
                currentScreen == aboutPanel ||
                currentScreen == controlsPanel ||
                currentScreen == modesPanel ||
                currentScreen == rulesPanel ||
                currentScreen == creditsPane ||
                currentScreen == playerSelect
                )
            {
                titleBarImage.drawFrame(g, 0, (GameScreen.screenWidth - titleBarImage.getFrameWidth(0)) / 2, 0);
                
                String title;
                
                if(currentScreen == aboutPanel)
                {
                    title = Text.getString(31);
                }
                else if(currentScreen == controlsPanel)
                {
                    title = Text.getString(21);
                }
                else if(currentScreen == modesPanel)
                {
                    title = Text.getString(23);
                }
                else if(currentScreen == rulesPanel)
                {
                    title = Text.getString(27);
                }
                else if(currentScreen == creditsPane)
                {
                    title = Text.getString(35);
                }
                else if(currentScreen == mainMenu)
                {
                    title = Text.getString(2);
                }
                else if(currentScreen == optionsMenu)
                {
                    title = Text.getString(10);
                }
                else if(currentScreen == helpMenu)
                {
                    title = Text.getString(15);
                }
                else if(currentScreen == continueMenu)
                {
                    title = "$menu.continue.title$";
                }
                else if(currentScreen == playerCountMenu)
                {
                    title = Text.getString(43);
                }
                else if(currentScreen == modeList)
                {
                    title = Text.getString(48);
                }
                else if(currentScreen == playerSelect)
                {
                    title = Text.getString(70);
                }
                else if(currentScreen == tournamentMenu)
                {
                    title = Text.getString(56);
                }
                else
                {
                    title = "";
                }
                
                // The title is centred under the title bar, 10 scaled units below it.
                boldFont.drawText(g, title, (GameScreen.screenWidth - boldFont.measureWidth(title)) / 2, titleBarImage.getFrameHeight(0) + GameScreen.toScreenY(10), GameScreen.viewport);
            }
            
            paintSoftKeys(g);
            
            if(currentScreen == optionsMenu)
            {
                paintSlider(g, volumeItem);
            }
        }
        else
        {
            if (GameApp.state == 0)
            {
                bgColor = ColorUtils.blend(GameApp.introTime, 0, 0xFFFFFF);
                
                g.setColor(bgColor);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

                // progress is introTime times 1.5 in 16.16, and ix is half the logo width scaled
                // by the remaining alpha. For a 100-pixel logo at introTime 0, ix is 50. From
                // introTime of about 43691 onward, progress caps at 65536 and ix is 0. The
                // left-clipped copy is shifted right by ix and the right-clipped copy left by ix.
                int tx = GameScreen.screenWidth - background.getWidth() >> 1;
                int ty = GameScreen.screenHeight - background.getHeight() >> 1;
                
                // the two halves of the logo slide towards each other as the intro progresses
                int progress = ((GameApp.introTime ^ 0x18000) & 0x8000000) != 0
                               ? -(int) (-GameApp.introTime * 98304L >> 16)
                               : (int) (GameApp.introTime * 98304L >> 16);
                int alpha = 65536 - (progress < 65536 ? progress : 65536);
                
                int width = background.getWidth() < 0 ? -((-background.getWidth()) << 16) : (background.getWidth() << 16);
                int halfAlpha = ((0x8000 ^ alpha) & 0x8000000) != 0
                                ? -(int) (-32768L * alpha >> 16)
                                : (int) (32768L * alpha >> 16);
                int x = ((width ^ halfAlpha) & 0x8000000) != 0
                        ? -(int) ((long) -width * halfAlpha >> 16)
                        : (int) ((long) width * halfAlpha >> 16);
                    
                int ix = x < 0 ? -((-x) >> 16) : (x >> 16);
                
                // Each half of the screen gets its own clip and copy of the image, and clipDirty
                // is set each time so later sprite drawing resets the clip.
                g.setClip(0, 0, GameScreen.screenWidth / 2, GameScreen.screenHeight);
                SpriteSheet.clipDirty = true;
                g.drawImage(background, tx + ix, ty, Graphics.TOP | Graphics.LEFT);
                
                g.setClip(GameScreen.screenWidth / 2, 0, GameScreen.screenWidth / 2, GameScreen.screenHeight);
                SpriteSheet.clipDirty = true;
                g.drawImage(background, tx - ix, ty, Graphics.TOP | Graphics.LEFT);
                
                g.setClip(GameScreen.viewport.x, GameScreen.viewport.y, GameScreen.viewport.width, GameScreen.viewport.height);
                SpriteSheet.clipDirty = true;
                
                // The start prompt is drawn only in the second half of each 500-unit cycle of
                // animationTimer, which makes it blink.
                if(animationTimer > 250)
                {
                    String prompt = Text.getString(0);
                    short w = smallFont.measureWidth(prompt);
                    smallFont.drawText(g, prompt, (GameScreen.screenWidth - w) / 2, GameScreen.toScreenY(290), GameScreen.viewport);
                }
                
            }
            else
            {
                if (GameApp.state == 2)
                {
                    if(swiping)
                    {
                        // During a swipe, the swipe buffer is drawn at the swipe panel's position
                        // and the scene offset is applied before painting. The translations are
                        // undone in reverse order afterwards, so the Graphics origin returns to
                        // where it started.
                        g.translate(SceneManager.swipePanel.bounds.x, SceneManager.swipePanel.bounds.y);
                        try
                        { 
                            g.drawRegion(swipeBuffer, 
                                    SceneManager.screenRect.x, SceneManager.screenRect.y, 
                                    SceneManager.screenRect.width, SceneManager.screenRect.height, 
                                    Sprite.TRANS_NONE, 
                                    SceneManager.screenRect.x, SceneManager.screenRect.y, 
                                    Graphics.TOP | Graphics.LEFT); 
                        }
                        catch(Exception e){}
                        g.translate(SceneManager.offsetX, SceneManager.offsetY);
                    }

                    currentScreen.paint(g);
                    
                    if(swiping)
                    {
                        g.translate(-SceneManager.offsetX, -SceneManager.offsetY);
                        g.translate(-SceneManager.swipePanel.bounds.x, -SceneManager.swipePanel.bounds.y);
                    }

                }
            }
        }

    }
    
    /**
     * Draws a 4-pixel track under the volume item, inset by 16 scaled units on each side, and
     * fills it in proportion to the clamped volume. An item 120 wide with an inset of 16 has an
     * inner width of 86, so volume 50 fills 43 pixels. The fill is lighter when sound is on.
     */
    public final void paintSlider(Graphics g, Wrapper item)
    {
        Rect bounds = item.bounds;
        
        // When clipDirty is set, the clip is reset to a rectangle twice the screen size, which
        // covers anything drawn here, and the flag is cleared.
        if(SpriteSheet.clipDirty)
        {
            g.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
            SpriteSheet.clipDirty = false;
        }

        int padding = GameScreen.toScreenX(16);
        
        g.setColor(0x3F3F3F);
        g.fillRect(bounds.x + padding, bounds.y + bounds.height, bounds.width - (padding * 2), 4);
        g.setColor(soundEnabled ? 0xAFAFAF : 0x6F6F6F);
        int volume = SoundPlayer.volume;
        volume = volume < 0 ? 0 : (volume > 100) ?  100 : volume;
        g.fillRect(bounds.x + padding + 1, bounds.y + bounds.height + 1, (bounds.width - (padding * 2) - 2) * volume / 100, 2);
    }
    
    /**
     * Draws the animated dart flight to the left of the selected item and the dart tip to its
     * right, each half the regular font height away and centred vertically. The frame is the
     * integer part of dartFrame; selectedIndex must point at an existing item.
     */
    public final void paintSelectionArrows(Graphics g, ItemList menu, String text, BitmapFont font)
    {
        Vector items = menu.items;
        Wrapper currentItem = (Wrapper) items.elementAt(menu.selectedIndex);
        Rect bounds = currentItem.bounds;
        
        if(SpriteSheet.clipDirty)
        {
            g.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
            SpriteSheet.clipDirty = false;
        }
        
        int frame = dartFrame < 0 ? -(-dartFrame >> 16) : dartFrame >> 16;
        
        dartFlightImage.drawFrame(g, 
                                  frame, 
                                  bounds.x - (dartFlightImage.getFrameWidth(frame)) - (regularFont.getHeight() >> 1), 
                                  bounds.y + (bounds.height - dartFlightImage.getFrameHeight(frame))/2 - 1);
   
        dartTipImage.drawFrame(g, 
                                  0, 
                                  bounds.x + bounds.width + (regularFont.getHeight() >> 1),
                                  bounds.y + (bounds.height - dartTipImage.getFrameHeight(0))/2);
    }

    /**
     * Draws white lines just above and below the selected item. When text is given, it also draws
     * a black box with the text, centred across the screen and vertically on the item, 2 pixels
     * wider on each side.
     */
    public final void paintSelectionFrame(Graphics g, ItemList menu, String text, BitmapFont font)
    {
        Vector items = menu.items;
        Wrapper currentItem = (Wrapper) items.elementAt(menu.selectedIndex);
        Rect bounds = currentItem.bounds;
        
        if(SpriteSheet.clipDirty)
        {
            g.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
            SpriteSheet.clipDirty = false;
        }
        
        g.setColor(0xFFFFFF);
        
        g.drawLine(bounds.x - 2, 
                   bounds.y - 1, 
                   bounds.x + bounds.width + 1, 
                   bounds.y - 1);
        
        g.drawLine(bounds.x - 2, 
                   bounds.y + bounds.height + 1, 
                   bounds.x + bounds.width + 1, 
                   bounds.y + bounds.height + 1);
        
        if(text != null)
        {
            short w = font.measureWidth(text);
            short h = font.getHeight();
                    
            int x = (GameScreen.screenWidth - w) >> 1;
            int y = bounds.y + (bounds.height - h) / 2;
                    
            g.setColor(0x0);
            g.fillRect(x - 2, y, w + 4, h);
            
            font.drawText(g, text, (short)x, (short)y, GameScreen.viewport);
        }
    }
    
    /**
     * Draws the soft-key bar at the bottom of the screen and its labels. In the message dialog the
     * labels follow its commands: no right command gives one label, the 5 and 6 pair from the
     * saved-game question gives strings 79 and 78, and anything else gives 85 and 86. Elsewhere,
     * flags bits 1 and 2 choose which labels appear.
     */
    public final void paintSoftKeys(Graphics g)
    {
        int barY = GameScreen.screenHeight - menuBarImage.getFrameHeight(0);
        short h = menuBarImage.getFrameHeight(0);
        
        menuBarImage.drawFrame(g, 0, 0, barY);
        
        if(currentScreen == messageDialog)
        {
            if(rightCommand == -1)
            {
                drawLabel(g, 0, Text.getString(82), barY, h, 0, 0);
            }
            else if(rightCommand == 6 && leftCommand == 5)
            {
                drawLabel(g, 0, Text.getString(79), barY, h, 0, 0);
                drawLabel(g, 1, Text.getString(78), barY, h, 0, 0);
            }
            else
            {
                drawLabel(g, 0, Text.getString(85), barY, h, 0, 0);
                drawLabel(g, 1, Text.getString(86), barY, h, 0, 1);
            }
        }
        else
        {
            if((flags & 1) != 0)
            {
                drawLabel(g, 1, Text.getString(84), barY, h, 0, 2);
            }
            
            if((flags & 2) != 0)
            {
                drawLabel(g, 0, Text.getString(87), barY, h, 0, 0);
            }
        }
    }
    
    /**
     * Centres text horizontally at y. When flags bits 0x100 and 0x200 are set, it draws left and
     * right arrows 3 pixels outside the text, centred on its height, with the frame alternating on
     * blinkToggle.
     */
    public final static void drawCenteredText(Graphics g, BitmapFont font, String text, int y, int flags)
    {
        short w = font.measureWidth(text);
        short h = font.getHeight();
        
        int x = (GameScreen.screenWidth - w) >> 1;
        
        font.drawText(g, text, (short)x, (short)y, GameScreen.viewport);
        
        int ax = x - leftArrowImage.getFrameWidth(0) - 3;
        int ty = y + (h - leftArrowImage.getFrameHeight(0) >> 1);
        
        if((flags & 0x100) > 0)
        {
            leftArrowImage.drawFrame(g, (blinkToggle ? 0 : 1), ax, ty);
        }

        ax = x + w + 3;
        ty = y + (h - rightArrowImage.getFrameHeight(0) >> 1);
        
        if((flags & 0x200) > 0)
        {
            rightArrowImage.drawFrame(g, (blinkToggle ? 0 : 1), ax, ty);
        }
    }

    /**
     * Writes volume, tournamentTier, trophyMask and unlockedTournaments in that order; loadState
     * reads the same order and sizes, so a change to one must be made to both. Write errors are
     * printed, not thrown.
     */
    public final void saveState(DataOutputStream ds)
    {
        try
        {
            ds.writeInt(SoundPlayer.volume);
            ds.writeInt(tournamentTier);
            
            ds.writeByte(trophyMask);
            ds.writeByte(unlockedTournaments);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the fields in the order saveState wrote them. If an error occurs midway, fields
     * already read keep their new values and the rest keep their old ones. soundEnabled is not
     * stored, so the icon only follows its current value.
     */
    public final void loadState(DataInputStream ds) throws IOException
    {
        try
        {
            int volume = ds.readInt();
            
            if(soundIcon != null)
            {
                soundIcon.frameIndex = (soundEnabled ? 0 : 1);
            }
            
            SoundPlayer.setVolume(0, volume);
            
            tournamentTier = ds.readInt();
            
            trophyMask = ds.readByte();
            unlockedTournaments = ds.readByte();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
