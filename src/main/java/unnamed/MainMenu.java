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
import javax.microedition.rms.RecordStore;

public final class MainMenu extends SceneManager
{
    public static MainMenu instance;
    public static boolean gameComplete = false;
    public static int selectedMode = 0;
    public static int difficulty = 0;
    public static byte unlockedMask = 0;
    public static byte unlockedMaskExtra = 0;
    public static boolean soundEnabled = false;
    public static final String[] modeNames = {"QuickMatch", "Tournament", "ATC", "Killer", "Cricket"};
    
    public static ItemList mainMenu = new ItemList();
    private static ItemList optionsMenu = new ItemList();
    private static ItemList modeMenu = new ItemList();
    private static ItemList continueMenu = new ItemList();
    private static ItemList difficultyMenu = new ItemList();
    private static ItemList modeSelectMenu = new ItemList();
    private static ItemList levelMenu = new ItemList();
    private static CharacterSelect infoScreen = new CharacterSelect();
    private static ItemList playerMenu = new ItemList();
    private static Wrapper menuBackItem = new Wrapper(playerMenu);
    private static Wrapper menuBackItemSmall = new Wrapper(false);
    private static Wrapper[] pli;
    private static ListPanel cp = new ListPanel();
    private static ListPanel dp = new ListPanel();
    
    private static ListPanel ap = new ListPanel();
    private static ListPanel jp = new ListPanel();
    
    public static ScrollPane wp = new ScrollPane();
    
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
    
    public static Wrapper quickMatchItem = new Wrapper(difficultyMenu);
    private static Wrapper tournamentItem = new Wrapper(optionsMenu);
    private static Wrapper atcItem = new Wrapper(modeMenu);
    private static Wrapper killerItem = new Wrapper(true);
    public static Wrapper playItem = new Wrapper(true);
    public static Wrapper continueItem = new Wrapper(true);
    private static Wrapper optionsRow = new Wrapper(true);
    
    private static Wrapper soundToggleRow = new Wrapper(true);
    private static TextLabel soundLabel;
    
    private static ImageItem soundIcon;
    
    private static Wrapper statsItem = new Wrapper(cp);
    private static Wrapper rulesItem = new Wrapper(dp);
    private static Wrapper scoresItem = new Wrapper(jp);
    private static Wrapper creditsItem = new Wrapper(wp);
    
    public static Wrapper getMoreGamesItem = new Wrapper(true);
    public static int operatorMode = 0;
    public static String operatorUrl = null;
    public static String operatorPrompt = null;
    public static String operatorLogo = null;
    public static String operatorMessage = null;
    public static String operatorMenuName = null;
    
    
    public String[] urlSeparators = {"/", "?", "."};
    
    private static Wrapper titleItem = new Wrapper(ap);
    private static Wrapper easyItem = new Wrapper(modeSelectMenu);
    private static Wrapper mediumItem = new Wrapper(modeSelectMenu);
    private static Wrapper hardItem = new Wrapper(modeSelectMenu);
    private static Wrapper expertItem = new Wrapper(modeSelectMenu);
    
    private static Wrapper quickMatchModeItem = new Wrapper(true);
    private static Wrapper tournamentModeItem = new Wrapper(true);
    private static Wrapper atcModeItem = new Wrapper(true);
    private static Wrapper killerModeItem = new Wrapper(true);
    
    private static Wrapper cricketModeItem = new Wrapper(true);
    private static Wrapper extraModeItem = new Wrapper(true);
    
    private static Wrapper vegasBannerItem = new Wrapper(true);
    private static Wrapper ukBannerItem = new Wrapper(true);
    private static Wrapper worldBannerItem = new Wrapper(true);

    public static int difficultyLevel = 1;
    
    private static ImageItem leftArrowWidget;
    private static ImageItem rightArrowWidget;
    
    public static boolean blinkToggle;
    
    public static SpriteLoader menuSpriteSet;
    public static SpriteLoader bannerSpriteSet;
    
    public static BitmapFont currentFont;
    // fixed-point animation frame of the dart flight selector
    private static int dartFrame;
    public static short menuY;
    public static short menuHeight;
    private static int animationTimer = 0;
    
    public static final boolean isUnlocked(int i)
    {
        if((unlockedMask & (1 << i)) != 0) {
            return true;
        }
        return false;
    }
    
    public static final void unlock(int i)
    {
        unlockedMask |= (1 << i);
    }
    
    public static final boolean isUnlockedExtra(int i)
    {
        if((unlockedMaskExtra & (1 << i)) != 0) {
            return true;
        }
        return false;
    }
    
    public static final void unlockExtra(int i)
    {
        unlockedMaskExtra |= (1 << i);
    }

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
                    handleKey(3);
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
            handleKey(3);
        }
    }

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
                operatorLogo = "gmg.png";
            }

            if(operatorMode == 3)
            {
                Application.freeMemory();
                loadBackground("/" + operatorLogo);
                if(background == null)
                {
                    operatorLogo = null;
                }
            }

            if(operatorMode == 1 || operatorMode == 2)
            {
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
    
    private void showOperatorMessage(boolean printHelp)
    {
        try
        {
            String wurl = operatorUrl.toUpperCase();
            
            String msg = "";

            boolean finished = false;
            String line = "";
            
            int wrap = -1;
            int i = 0;

            // break the url after separators so that each line fits the screen
            while(!finished)
            {
                if(wurl != null)
                {
                    wrap = -1;
                    
                    i = findSeparator(wurl, 0);

                    while((i != -1) && (regularFont.measureWidth(wurl.substring(0, i)) < (GameScreen.screenWidth - GameScreen.toScreenX(16))))
                    {
                        wrap = i;
                        i = findSeparator(wurl, i);
                    }

                    if( wrap != -1 && (regularFont.measureWidth(wurl) > (GameScreen.screenWidth - GameScreen.toScreenX(16))) )
                    {
                        line = wurl.substring(0, wrap + 1);
                        msg = msg + line + " ";

                        wurl = wurl.substring(wrap + 1, wurl.length());
                    }
                    else
                    {
                        msg = msg + wurl;
                        finished = true;
                        wurl = null;
                    }
                }
            }

            showMessage(operatorMessage + "\n\n" + msg, printHelp ? 13 : 4, -1, true);
        }
        catch(Exception e) {}
    }
    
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
    
    public MainMenu()
    {
        instance = this;
        unlockExtra(0);
    }
    
    public final void loadAssets()
    {
        SpriteLoader loader = new SpriteLoader("/smallfont.is", true);
        regularFont = new BitmapFont(loader, "smallfont");
        regularFont.letterSpacing = -2;

        smallFont = new BitmapFont(regularFont);
        smallFont.letterSpacing = -2;
        
        loader = new SpriteLoader("/mediumfont.is", true);
        
        SpriteSheet sheet = loader.getSheet("mediumfont");
        if(sheet != null)
        {
            boldFont = new BitmapFont(loader, "mediumfont");
            boldFont.extraLeft = 0;
            boldFont.extraRight = 0;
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
        
        margin = menuBarImage.getOffsetY(0);
        mainMenu.bounds.y = (short) (titleBarImage.getOffsetY(0) + boldFont.getHeight() + GameScreen.toScreenY(20));
        mainMenu.bounds.height = (short) (GameScreen.screenHeight - mainMenu.bounds.y - margin);
        
        menuY = mainMenu.bounds.y;
        menuHeight = mainMenu.bounds.height;
        
        dp.bounds.y = cp.bounds.y = ap.bounds.y = optionsMenu.bounds.y = modeMenu.bounds.y = menuY;
        dp.bounds.height = cp.bounds.height = ap.bounds.height = optionsMenu.bounds.height = modeMenu.bounds.height = menuHeight;
        
        jp.bounds.y = menuY;
        jp.bounds.height = menuHeight;
        
        difficultyMenu.bounds.y = modeSelectMenu.bounds.y = levelMenu.bounds.y = infoScreen.bounds.y = menuY;
        difficultyMenu.bounds.height = modeSelectMenu.bounds.height = levelMenu.bounds.height = infoScreen.bounds.height = menuHeight;
        
        playerMenu.bounds.y = (short) (menuY - 20);
        playerMenu.bounds.height = menuHeight;
        
        wp.bounds.y = menuY;
        wp.bounds.height = menuHeight;
        
        pli = new Wrapper[Text.keyCount];
        for(int i=0; i<pli.length; i++)
        {
            pli[i] = new Wrapper(true);
        }
        
        setupMenuItemText();
        
        mainMenu.addItem(quickMatchItem);
        mainMenu.addItem(tournamentItem);
        mainMenu.addItem(atcItem);
        mainMenu.addItem(titleItem);
        
        try
        {
            readOperatorConfig();
        }
        catch (Exception e)
        {
            System.out.println("Exception in setupGetMoreGames()");
        }
        mainMenu.addItem(killerItem);
        
        optionsMenu.addItem(soundToggleRow);
        optionsMenu.addItem(optionsRow);
        optionsMenu.addItem(menuBackItem);
        
        playerMenu.addItem(menuBackItemSmall);
        for(int i=0; i<pli.length; i++)
        {
            playerMenu.addItem(pli[i]);
        }
        
        modeMenu.addItem(statsItem);
        modeMenu.addItem(rulesItem);
        modeMenu.addItem(scoresItem);
        modeMenu.addItem(creditsItem);
        
        difficultyMenu.addItem(easyItem);
        difficultyMenu.addItem(mediumItem);
        difficultyMenu.addItem(hardItem);
        difficultyMenu.addItem(expertItem);

        modeSelectMenu.addItem(quickMatchModeItem);
        modeSelectMenu.addItem(tournamentModeItem);
        modeSelectMenu.addItem(atcModeItem);
        modeSelectMenu.addItem(killerModeItem);
        modeSelectMenu.addItem(cricketModeItem);
        
        levelMenu.addItem(vegasBannerItem);
        levelMenu.addItem(ukBannerItem);
        levelMenu.addItem(worldBannerItem);
    }
    
    public final void setupMenuItemText()
    {
        loadOperatorSettings();
        
        playItem.child = new TextLabel(regularFont, Text.getString(5) + "");
        continueItem.child = new TextLabel(regularFont, Text.getString(4) + "");
        quickMatchItem.child = new TextLabel(regularFont, Text.getString(3) + "");
        tournamentItem.child = new TextLabel(regularFont, Text.getString(7) + "");
        atcItem.child = new TextLabel(regularFont, Text.getString(8) + "");
        killerItem.child = new TextLabel(regularFont, Text.getString(9) + "");
        
        for(int i=0; i<Text.keyCount; i++)
        {
            pli[i].child = new TextLabel(regularFont, Text.languageNames[i]);
        }
        
        menuBackItemSmall.child = new TextLabel(boldFont, Text.getString(14) + "");
        menuBackItem.child = new TextLabel(regularFont, Text.getString(14) + "");
        
        // volume row: left arrow, label, right arrow
        Node volumeLabel = new TextLabel(regularFont, Text.getString(11) + "");
        Panel2 volumeRow = new Panel2(1, false);
        volumeRow.addChild(leftArrowWidget, leftArrowWidget.bounds.width / 2);
        volumeRow.addChild(volumeLabel, leftArrowWidget.bounds.width + volumeLabel.bounds.width / 2);
        volumeRow.addChild(rightArrowWidget, leftArrowWidget.bounds.width + volumeLabel.bounds.width + rightArrowWidget.bounds.width / 2);
        volumeRow.bounds.width = (short) (leftArrowWidget.bounds.width + volumeLabel.bounds.width + rightArrowWidget.bounds.width);
        volumeRow.bounds.height = volumeLabel.bounds.height;
        volumeRow.layoutChildren();
        optionsRow.child = volumeRow;
        
        // sound row: label followed by the on/off icon
        soundLabel = new TextLabel(regularFont, Text.getString(12) + "");
        soundIcon = new ImageItem(iconSet, soundEnabled ? 0 : 1);
        Panel2 soundRow = new Panel2(1, false);
        soundRow.addChild(soundLabel, soundLabel.bounds.width / 2);
        soundRow.addChild(soundIcon, soundLabel.bounds.width + soundIcon.bounds.width / 2);
        soundRow.bounds.width = (short) (soundLabel.bounds.width + soundIcon.bounds.width);
        soundRow.bounds.height = soundLabel.bounds.height > soundIcon.bounds.height ? soundLabel.bounds.height : soundIcon.bounds.height;
        soundRow.layoutChildren();
        soundToggleRow.child = soundRow;
        
        statsItem.child = new TextLabel(regularFont, Text.getString(16) + "");
        titleItem.child = new TextLabel(regularFont, Text.getString(20) + "");
        
        cp.headerPanel.layoutFlags = 1;
        dp.headerPanel.layoutFlags = 1;
        jp.headerPanel.layoutFlags = 1;
        
        rulesItem.child = new TextLabel(regularFont, Text.getString(17) + "");
        scoresItem.child = new TextLabel(regularFont, Text.getString(18) + "");
        creditsItem.child = new TextLabel(regularFont, Text.getString(19) + "");
        
        wp.layoutFlags = 1;
        ap.headerPanel.layoutFlags = 1;
        
        easyItem.child = new TextLabel(regularFont, Text.getString(44) + "");
        mediumItem.child = new TextLabel(regularFont, Text.getString(45) + "");
        hardItem.child = new TextLabel(regularFont, Text.getString(46) + "");
        expertItem.child = new TextLabel(regularFont, Text.getString(47) + "");
        
        quickMatchModeItem.child = new TextLabel(regularFont, Text.getString(49) + "");
        tournamentModeItem.child = new TextLabel(regularFont, Text.getString(50) + "");
        atcModeItem.child = new TextLabel(regularFont, Text.getString(51) + "");
        killerModeItem.child = new TextLabel(regularFont, Text.getString(52) + "");
        cricketModeItem.child = new TextLabel(regularFont, Text.getString(53) + "");
        extraModeItem.child = new TextLabel(regularFont, Text.getString(54) + "");
        
        vegasBannerItem.child = new ImageItem(bannerVegasImage, 1, trophyOverlayImage, -1);
        ukBannerItem.child = new ImageItem(bannerUkImage, 1, trophyOverlayImage, -1);
        worldBannerItem.child = new ImageItem(bannerWorldImage, 1, trophyOverlayImage, -1);
    }
    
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
    
    public final void unloadMenuImages()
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

    public final void onEmpty()
    {
        replaceScreen(mainMenu);
        bgColor = 0x000000;
        
        updateSound();
    }

    public final void updateSound()
    {
        if (soundEnabled && GameApp.state == 1 && SoundPlayer.currentIndex != 0)
        {
            SoundPlayer.playTrack(0, 0, true, 0);
        }
    }
    
    public final void enterScreen(Panel panel)
    {
        if (GameApp.state == 2)
        {
            return;
        }

        if(panel instanceof ItemList)
        {
            ItemList menu = (ItemList)panel;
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
        
        if(panel == ap || panel == cp || panel == dp || panel == jp)
        {
            flags = 1;
        }
        
        if(panel == wp)
        {
            flags = gameComplete ? 0 : 1;
            updateCreditsText();
        }
        
        if (panel == ap)
        {
            updateAboutText();
        }
        
        if (panel == cp)
        {
            updateHelpText();
        }
        
        if (panel == dp)
        {
            updateScoringText();
        }
        
        if (panel == jp)
        {
            updateRulesText();
        }

        updateSound();
    }
    
    public final void updateAboutText()
    {
        ap.headerPanel.removeAll();
        ap.headerPanel.addText(regularFont, 
                Text.getString(32) + "V" + Application.instance.getAppProperty("MIDlet-Version") + "\n\n\n");
        ap.headerPanel.addText(regularFont, Text.getString(33) + "\n\n");
        ap.headerPanel.addText(regularFont, Text.getString(34) + "\n\n");
    }
    
    public final void updateHelpText()
    {
        cp.headerPanel.removeAll();
        cp.headerPanel.addText(regularFont, Text.getString(22) + " \n\n");
    }
    
    public final void updateScoringText()
    {
        String scoring = Text.getString(25) + "";
        
        dp.headerPanel.removeAll();
        dp.headerPanel.addText(regularFont, Text.getString(24) + "");
        dp.headerPanel.addText(regularFont, scoring);
        dp.headerPanel.addText(regularFont, Text.getString(26) + "");
    }
    
    public final void updateRulesText()
    {
        jp.headerPanel.removeAll();
        String r = Text.getString(28);
        
        // for the 1878-character rules text, replace the two characters at 301 with a line break
        if(r.length() == 1878)
        {
            jp.headerPanel.addText(regularFont, r.substring(0, 301) + "\n" + r.substring(303, r.length()) + "");
        }
        else
        {
            jp.headerPanel.addText(regularFont, Text.getString(28) + "");
        }
    }

    public final void updateCreditsText()
    {
        wp.removeAll();

        wp.addText(boldFont, "\n\n\n\n\n\n\n\n\n\n\n");
        wp.addText(regularFont, "***\n\n");
        wp.addText(boldFont, Text.getString(36) + "");
        wp.addText(regularFont, "\n\n***\n\n\n");
        wp.addText(regularFont, Text.getString(37) + "");
        wp.addText(regularFont, "\n\n\n***\n\n\n\n");

        if (gameComplete)
        {
            wp.addText(regularFont, "$menu.help.credits.complete.well_done$\n\n");
        }
        
        wp.addText(boldFont, Text.getString(19) + "\n\n\n\n");
        wp.addText(regularFont, Text.getString(38) + "\n\n");
        wp.addText(boldFont, "ALEX MORGAN\nSAM TAYLOR\n\n\n\n");
        wp.addText(regularFont, Text.getString(39) + "\n\n");
        wp.addText(boldFont, "JORDAN BLAKE\nROBIN 'ROBBO' HALE\n\n\n");
        wp.addText(regularFont, Text.getString(40) + "\n\n");
        wp.addText(boldFont, "CASEY REED\n\n\n\n");
        wp.addText(regularFont, Text.getString(42) + "\n\n");
        wp.addText(boldFont, "DANA FOX\n");

        wp.addText(regularFont, "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
    }
    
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

        if(panel == mainMenu && item == killerItem)
        {
            showMessage(Text.getString(80) + "", 3, 4, false);
        }
        
        if(panel == difficultyMenu)
        {
            if(item == easyItem)
            {
                difficultyLevel = 1;
                
                quickMatchModeItem.hidden = false;
                tournamentModeItem.hidden = false;
                extraModeItem.hidden = true;
                
                cricketModeItem.hidden = false;
            }
            if(item == mediumItem)
            {
                difficultyLevel = 2;

                quickMatchModeItem.hidden = false;
                tournamentModeItem.hidden = true;
                extraModeItem.hidden = false;
                
                cricketModeItem.hidden = false;
            }
            if(item == hardItem)
            {
                difficultyLevel = 3;
                
                quickMatchModeItem.hidden = true;
                tournamentModeItem.hidden = true;
                extraModeItem.hidden = false;
                
                cricketModeItem.hidden = true;
            }
            if(item == expertItem)
            {
                difficultyLevel = 4;
                
                quickMatchModeItem.hidden = true;
                tournamentModeItem.hidden = true;
                extraModeItem.hidden = false;
                
                cricketModeItem.hidden = true;
            }
        }
        
        if(panel == modeSelectMenu)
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
            else if(item == extraModeItem)
            {
                selectedMode = 5;
            }
            
            boolean hasSavedGame = false;
            
            if(difficultyLevel == 1)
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
                showMessage(Text.getString(77) + "", 5, 6, false);
            }
            else
            {
                handleKey(16);
            }
        }
        if(panel == levelMenu)
        {
            if(item == vegasBannerItem)
            {
                difficulty = 0;
                handleToggle(infoScreen, true);
            }

            if(item == ukBannerItem && !ukBannerItem.active)
            {
                difficulty = 1;
                handleToggle(infoScreen, true);
            }

            if(item == worldBannerItem && !worldBannerItem.active)
            {
                difficulty = 2;
                handleToggle(infoScreen, true);
            }
        }
        
        if(panel == optionsMenu)
        {
            if(item == soundToggleRow)
            {
                soundEnabled = !soundEnabled;
                
                soundIcon.frameIndex = soundEnabled ? 0 : 1;
                SoundPlayer.setEnabled(soundEnabled);

                SoundPlayer.playTrack(0, 0, true, 0);
            }
        }

        if (panel == playerMenu)
        {
            for(int i=0; i<Text.keyCount; i++)
            {
                if(item == pli[i])
                {
                    Text.setLanguage(i);
                    setupMenuItemText();
                    
                    DartsMatch.initTexts();
                    goBack(true);
                }
            }
        }
    }
    
    public static final void setupGameMode()
    {
        GameApp.match.startMatch(difficultyLevel);
        GameApp.changeState(2);
        GameApp.match.startMatch(difficultyLevel);
    }
    
    public final static void scrollPanel(ListPanel p)
    {
        if(p.headerPanel.contentBounds.height > p.bounds.height)
        {
            int click = ((0x800000 ^ GameScreen.scaleY) & 0x8000000) != 0
                        ? -(int) (-8388608L * GameScreen.scaleY >> 16)
                        : (int) (8388608L * GameScreen.scaleY >> 16);
            int axis = ((Application.deltaTime ^ click) & 0x8000000) != 0
                       ? -(int) ((long) -Application.deltaTime * click >> 16)
                       : (int) ((long) Application.deltaTime * click >> 16);
            
            if(GameScreen.isKeyDown(1))
            {
                p.headerPanel.scrollBy(axis);
            }
            else if(GameScreen.isKeyDown(8))
            {
                p.headerPanel.scrollBy(-axis);
            }
            
            System.out.println("++++++++tsl.headerPanel.iYScroll:" + p.headerPanel.offsetY);
            p.scrollBar.setValue(-p.headerPanel.offsetY);
        }
    }
    
    public final void update()
    {
        if (GameApp.state == 0)
        {
            updateIntro();
            return;
        }
        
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
            
            if((flags & 4) != 0)
            {
                if(GameScreen.isKeyPressed(1048575))
                {
                    goBack(true);
                }
            }
            
            if((currentScreen == optionsMenu) && (optionsMenu.getSelected() == optionsRow))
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
            
            if(currentScreen == wp)
            {
                ScrollPane sp = (ScrollPane) currentScreen;
                
                int click = ((0x200000 ^ GameScreen.scaleY) & 0x8000000) != 0
                            ? -(int) (-2097152L * GameScreen.scaleY >> 16)
                            : (int) (2097152L * GameScreen.scaleY >> 16);

                int axis = ((Application.deltaTime ^ click) & 0x8000000) != 0
                           ? -(int) ((long) -Application.deltaTime * click >> 16)
                           : (int) ((long) Application.deltaTime * click >> 16);
                
                if(!sp.scrollBy(-axis))
                {
                    goBack(true);
                }
            }
        }
        
        super.update();
    }
    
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
                
                showMessage(Text.getString(81) + "", 9, 10, true);
                setState(1);
            }
        }
        else
        {
            GameApp.advance();
        }
    }    

    public final void handleKey(int keyCode) 
    {
        super.handleKey(keyCode);

        switch(keyCode)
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
            if(selectedMode == 0)
            {
                CharacterSelect.slotCount = 2;
                handleToggle(infoScreen, true);
            }
            else if(selectedMode == 1)
            {
                CharacterSelect.slotCount = 1;
            
                ((ImageItem) vegasBannerItem.child).overlayFrame = isUnlocked(0) ? 0 : -1;
                ukBannerItem.active = !isUnlockedExtra(1);
                ((ImageItem) ukBannerItem.child).frameIndex = !isUnlockedExtra(1) ? 0 : 1;
                ((ImageItem) ukBannerItem.child).overlayFrame = isUnlocked(1) ? 0 : -1;
                worldBannerItem.active = !isUnlockedExtra(2);
                ((ImageItem) worldBannerItem.child).frameIndex = !isUnlockedExtra(2) ? 0 : 1;
                ((ImageItem) worldBannerItem.child).overlayFrame = isUnlocked(2) ? 0 : -1;

                handleToggle(levelMenu, true);
            }
            else if(selectedMode == 2)
            {
                CharacterSelect.slotCount = difficultyLevel > 1 ? difficultyLevel : 2;
                handleToggle(infoScreen, true);
            }
            else if(selectedMode == 3)
            {
                CharacterSelect.slotCount = difficultyLevel > 1 ? difficultyLevel : 2;
                handleToggle(infoScreen, true);
            }
            else if(selectedMode == 4)
            {
                CharacterSelect.slotCount = difficultyLevel > 1 ? difficultyLevel : 2;
                handleToggle(infoScreen, true);
            }
            else if(selectedMode == 5)
            {
                CharacterSelect.slotCount = difficultyLevel > 1 ? difficultyLevel : 2;
                handleToggle(infoScreen, true);
            }

            break;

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

    public final void setState(int flag)
    {
        super.setState(flag);    
        
        if (GameApp.state == 2)
        {
            if (flag != 1)
            {
                SceneManager.addTimer(1, 250);
                GameApp.match.loadSprites();
            }

            return;
        }
        
        switch (flag)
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
                int a;

                iList.layoutChildren();
                
                a = iList.selectedIndex > ((iList.items.size() - iList.selectedIndex)) ? iList.selectedIndex : ((iList.items.size() - iList.selectedIndex));

                for (int i = 0; i < iList.items.size(); i++)
                {
                    Wrapper item = (Wrapper) iList.items.elementAt(i);

                    if (i == iList.selectedIndex)
                    {
                        slideIn(item, 0x22, 0, 250, dartFlightImage.getOffsetX(0));
                    }
                    else
                    {
                        slideIn(item, 0x22, (i - iList.selectedIndex < 0 
                                            ? -(i - iList.selectedIndex) 
                                            : (i - iList.selectedIndex)) * 125, 250, 0);
                    }                    
                }
                
                addTimer(1, a * 125 + 250);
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

    public final void render(Graphics g)
    {
        if(GameApp.state == 1 && menuBarImage != null)
        {
            if (background != null)
            {
                g.drawImage(background, 0, 0, 20);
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

                if(menu == levelMenu)
                {
                    if (!isUnlockedExtra(menu.selectedIndex))
                    {
                        paintSelectionFrame(g, menu, Text.getString(66) + "", boldFont);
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
                currentScreen == ap ||
                currentScreen == cp ||
                currentScreen == dp ||
                currentScreen == jp ||
                currentScreen == wp ||
                currentScreen == infoScreen
                )
            {
                titleBarImage.drawFrame(g, 0, (GameScreen.screenWidth - titleBarImage.getOffsetX(0)) / 2, 0);
                
                String title;
                
                if(currentScreen == ap)
                {
                    title = Text.getString(31) + "";
                }
                else if(currentScreen == cp)
                {
                    title = Text.getString(21) + "";
                }
                else if(currentScreen == dp)
                {
                    title = Text.getString(23) + "";
                }
                else if(currentScreen == jp)
                {
                    title = Text.getString(27) + "";
                }
                else if(currentScreen == wp)
                {
                    title = Text.getString(35) + "";
                }
                else if(currentScreen == mainMenu)
                {
                    title = Text.getString(2) + "";
                }
                else if(currentScreen == optionsMenu)
                {
                    title = Text.getString(10) + "";
                }
                else if(currentScreen == modeMenu)
                {
                    title = Text.getString(15) + "";
                }
                else if(currentScreen == continueMenu)
                {
                    title = "$menu.continue.title$";
                }
                else if(currentScreen == difficultyMenu)
                {
                    title = Text.getString(43) + "";
                }
                else if(currentScreen == modeSelectMenu)
                {
                    title = Text.getString(48) + "";
                }
                else if(currentScreen == infoScreen)
                {
                    title = Text.getString(70) + "";
                }
                else if(currentScreen == levelMenu)
                {
                    title = Text.getString(56) + "";
                }
                else
                {
                    title = "";
                }
                
                boldFont.drawText(g, title, (GameScreen.screenWidth - boldFont.measureWidth(title)) / 2, titleBarImage.getOffsetY(0) + GameScreen.toScreenY(10), GameScreen.viewport);
            }
            
            paintMenuOptions(g);
            
            if(currentScreen == optionsMenu)
            {
                paintSlider(g, optionsRow);
            }
        }
        else
        {
            if (GameApp.state == 0)
            {
                bgColor = ColorUtils.blend(GameApp.introTime, 0, 0xFFFFFF);
                
                g.setColor(bgColor);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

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
                
                g.setClip(0, 0, GameScreen.screenWidth / 2, GameScreen.screenHeight);
                SpriteSheet.clipDirty = true;
                g.drawImage(background, tx + ix, ty, 20);
                
                g.setClip(GameScreen.screenWidth / 2, 0, GameScreen.screenWidth / 2, GameScreen.screenHeight);
                SpriteSheet.clipDirty = true;
                g.drawImage(background, tx - ix, ty, 20);
                
                g.setClip(GameScreen.viewport.x, GameScreen.viewport.y, GameScreen.viewport.width, GameScreen.viewport.height);
                SpriteSheet.clipDirty = true;
                
                if(animationTimer > 250)
                {
                    String s = Text.getString(0) + "";
                    short w = smallFont.measureWidth(s);
                    smallFont.drawText(g, s, (GameScreen.screenWidth - w) / 2, GameScreen.toScreenY(290), GameScreen.viewport);
                }
                
            }
            else
            {
                if (GameApp.state == 2)
                {
                    if(swiping)
                    {
                        g.translate(SceneManager.swipePanel.bounds.x, SceneManager.swipePanel.bounds.y);
                        try
                        { 
                            g.drawRegion(backBuffer2, 
                                    SceneManager.screenRect.x, SceneManager.screenRect.y, 
                                    SceneManager.screenRect.width, SceneManager.screenRect.height, 
                                    0, 
                                    SceneManager.screenRect.x, SceneManager.screenRect.y, 
                                    20); 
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
    
    public final void paintSlider(Graphics g, Wrapper item)
    {
        Rect bounds = item.bounds;
        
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
                                  bounds.x - (dartFlightImage.getOffsetX(frame)) - (regularFont.getHeight() >> 1), 
                                  bounds.y + (bounds.height - dartFlightImage.getOffsetY(frame))/2 - 1);
   
        dartTipImage.drawFrame(g, 
                                  0, 
                                  bounds.x + bounds.width + (regularFont.getHeight() >> 1),
                                  bounds.y + (bounds.height - dartTipImage.getOffsetY(0))/2);
    }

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
    
    public final void paintMenuOptions(Graphics g)
    {
        int menuBarVoffset = GameScreen.screenHeight - menuBarImage.getOffsetY(0);
        short h = menuBarImage.getOffsetY(0);
        
        menuBarImage.drawFrame(g, 0, 0, menuBarVoffset);
        
        if(currentScreen == messageDialog)
        {
            if(softKeyRight == -1)
            {
                drawLabel(g, 0, Text.getString(82) + "", menuBarVoffset, h, 0, 0);
            }
            else if(softKeyRight == 6 && softKeyLeft == 5)
            {
                drawLabel(g, 0, Text.getString(79) + "", menuBarVoffset, h, 0, 0);
                drawLabel(g, 1, Text.getString(78) + "", menuBarVoffset, h, 0, 0);
            }
            else
            {
                drawLabel(g, 0, Text.getString(85) + "", menuBarVoffset, h, 0, 0);
                drawLabel(g, 1, Text.getString(86) + "", menuBarVoffset, h, 0, 1);
            }
        }
        else
        {
            if((flags & 1) != 0)
            {
                drawLabel(g, 1, Text.getString(84) + "", menuBarVoffset, h, 0, 2);
            }
            
            if((flags & 2) != 0)
            {
                drawLabel(g, 0, Text.getString(87) + "", menuBarVoffset, h, 0, 0);
            }
        }
    }
    
    public final static void drawCenteredText(Graphics g, BitmapFont font, String text, int y, int flags)
    {
        short w = font.measureWidth(text);
        short h = font.getHeight();
        
        int x = (GameScreen.screenWidth - w) >> 1;
        
        font.drawText(g, text, (short)x, (short)y, GameScreen.viewport);
        
        int ax = x - leftArrowImage.getOffsetX(0) - 3;
        int ty = y + (h - leftArrowImage.getOffsetY(0) >> 1);
        
        if((flags & 0x100) > 0)
        {
            leftArrowImage.drawFrame(g, (blinkToggle ? 0 : 1), ax, ty);
        }

        ax = x + w + 3;
        ty = y + (h - rightArrowImage.getOffsetY(0) >> 1);
        
        if((flags & 0x200) > 0)
        {
            rightArrowImage.drawFrame(g, (blinkToggle ? 0 : 1), ax, ty);
        }
    }

    public final void saveState(DataOutputStream ds)
    {
        try
        {
            ds.writeInt(SoundPlayer.volume);
            ds.writeInt(difficulty);
            
            ds.writeByte(unlockedMask);
            ds.writeByte(unlockedMaskExtra);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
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
            
            difficulty = ds.readInt();
            
            unlockedMask = ds.readByte();
            unlockedMaskExtra = ds.readByte();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
