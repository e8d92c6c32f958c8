/*
 * Holds the player's state and turns events into screens. Player data, settings, the font and the
 * label bundle are static, shared by every screen. The constructor loads the labels, hands the
 * minigame texts and score table to MinigameScreen and reads a stored nickname. processEvent
 * builds a screen from an event and links it as the current screen's next one for the caller to
 * show, and it tracks the running minigame so that hiding the canvas or a pause popup can pause
 * and resume it. Games are saved as packed decimal fields and read back in the same order, while a
 * List and a TextBox, answered by commandAction, edit the settings and the nickname.
 */
package com.al.VGirl3;

import com.al.VGirl3.minigame.MarkerGame;
import com.al.VGirl3.minigame.MinigameScreen;
import com.al.framework.AppController;
import com.al.framework.Screen;
import com.al.framework.res.StringBundle;
import com.al.framework.util.BitmapFont;
import com.al.framework.util.Message;
import com.al.ui.event.UIEvent;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas: the player, the settings, the saved game, the dialog and the screens that
 * events make.
 */
public class GameScreen extends AppController implements CommandListener
{
    public static final String cmdMenu = "Menu";

    public static final String cmdBack = "Back";

    public static final String cmdRetry = "Retry";

    public static final String cmdQuit = "Quit";

    public static final String SCREEN_TRANSITION = "Close";

    public static final String TRANSITION_PARAM = "Back";

    // Font ids: a Font style ORed with a Font size
    public static int[] fontIds = {Font.STYLE_BOLD | Font.SIZE_SMALL, Font.STYLE_PLAIN | Font.SIZE_SMALL};

    public static int[] textColors = {0xFFFFFF};

    public static String[] extraRequestNames = {"Shop", "Wardrobe", "Diary", "Gift", "Ranking"};

    // The game's own places, offered by every Map after the Map's own choices
    public static UIEvent[] mapPlaces = {Message.create("Request Locker"), Message.create("Request Gallery"),
        Message.create("Request SMS Box Inbox"), Message.create("Request Email Box"), Message.create("Request Calendar"),
        Message.create("Request Movie"), Message.create("Request Set Girl"), requestMinigame(29), requestMinigame(7),
        requestMinigame(22), requestMinigame(33), requestMinigame(36)};

    public static boolean musicOn = true;

    public static boolean soundEffectsOn = true;

    public static boolean cheatsEnabled = false;

    public static boolean recordingEnabled = false;

    public static String msisdn = "";

    public static String userName = "";

    public static int userId = 0;

    /**
     * -1 until a nickname is known; the constructor and the nickname box set it to 0, and the
     * MIDlet tells the main menu whether it is still -1.
     */
    public static int nicknameStatus = -1;

    public static String[] attributeNames = {"Charm", "Fitness", "Wit", "Style", "Romance"};

    public static int[] attributes = {50, 50, 50, 50, 50};

    /**
     * The before values shown beside attributes on the Score screen.
     */
    public static int[] previousAttributes = {50, 50, 50, 50, 50};

    public static int money = 100;

    static boolean phoneChatFromScore;

    static boolean loveLetterFromScore;

    private static BitmapFont font = new BitmapFont();

    private static StringBundle labels = new StringBundle();

    public int scrollbarWidth = 8;

    public int footerHeight = 20;

    /**
     * Set by the MIDlet right after construction; processEvent needs it for Main Menu and Restart.
     */
    MainMenuScreen mainMenu;

    /**
     * The instance handed out by getConnection; its send starts a fresh copy per request, so this
     * one only carries the canvas.
     */
    private Connection connection = new Connection(this);

    /**
     * The minigame that processEvent made last, until onMinigameClosed clears it; hideNotify and
     * showNotify pause and resume it.
     */
    private MinigameScreen runningMinigame;

    /**
     * Set only while the pause popup is up; closing the popup resumes it.
     */
    private MinigameScreen pausedMinigame;

    /**
     * Becomes true on the first Map event and is never reset in this class; it allows saving and
     * blocks loading.
     */
    private boolean inProgress;

    private long virtualTime;

    private int currentMap;

    private int currentStage;

    /**
     * Indexed by minigame level 0 to 30. processEvent treats levels 16 to 30 as stages, and a
     * non-zero entry switches that stage's game to its alternate mode.
     */
    private int[] stageResults = new int[31];

    private String dialogCaption;

    private String[] dialogLines;

    /**
     * Index of the first dialog line shown.
     */
    private int dialogScroll;

    private TextBox nicknameBox;

    private List settingsList;

    public GameScreen(VGirl3MIDlet midlet)
    {
        super(midlet);

        try
        {
            labels.load("-label");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        MinigameScreen.startMessage = labels.get("MINIGAME_START");
        MinigameScreen.resumeMessage = labels.get("MINIGAME_RESUME");
        MinigameScreen.pauseMessage = labels.get("MINIGAME_PAUSE");
        MinigameScreen.failHeader = labels.get("MINIGAME_FAIL_HEADER");
        MinigameScreen.failBody = labels.get("MINIGAME_FAIL_BODY");
        MinigameScreen.readyText = labels.get("MINIGAME_READY");
        MinigameScreen.correctText = labels.get("MINIGAME_CORRECT");
        MinigameScreen.roundPrefix = labels.get("MINIGAME_ROUND");
        MinigameScreen.goText = labels.get("MINIGAME_GO");
        MinigameScreen.endText = labels.get("MINIGAME_END");
        // A row per score level 0..3: five attributes, then money
        MinigameScreen.setScoreTable(new int[][] {{-2, -2, -2, -2, -2, 0}, {0, 1, 0, 1, 0, 10}, {2, 2, 2, 2, 2, 25}, {5, 5, 5, 5, 5, 50}});

        // A stored nickname marks the player as known with status 0, before the MIDlet builds the
        // main menu.
        byte[] nickname = readStore("nick");

        if (nickname != null)
        {
            userName = new String(nickname);
            nicknameStatus = 0;
        }
    }

    private static Message requestMinigame(int id)
    {
        // The only field is the id as decimal text, so 29 becomes the bytes of "29".
        return new Message(1, "Request Minigame", Message.pack(new byte[][] {String.valueOf(id).getBytes()}), null);
    }

    public static BitmapFont getFont()
    {
        return font;
    }

    // The bundle's entry for the text, else the text
    public static String translate(String s)
    {
        // Null comes back as null, and a text with no entry comes back unchanged, so untranslated
        // names still show.
        String entry = s == null ? null : labels.get(s);

        return entry == null ? s : entry;
    }

    // A bundle's \n escapes become line breaks
    public static String normalizeText(String s)
    {
        StringBuffer text = new StringBuffer(s);

        // Walks backwards from the second-to-last character, so i + 1 is always in range and a
        // deletion never shifts a character that is still to be checked. A backslash followed by
        // n, two characters, becomes one newline, and strings shorter than two characters skip the
        // loop.
        for (int i = text.length() - 2; i >= 0; i--)
        {
            if (text.charAt(i) == '\\' && text.charAt(i + 1) == 'n')
            {
                text.deleteCharAt(i + 1);
                text.setCharAt(i, '\n');
            }
        }

        return text.toString();
    }

    public static void setPhoneChatFromScore(boolean b)
    {
        phoneChatFromScore = b;
    }

    public static void setLoveLetterFromScore(boolean b)
    {
        loveLetterFromScore = b;
    }

    private static byte[] readStore(String name)
    {
        try
        {
            // Opens without creating, so a missing store throws; any failure, including a missing
            // record 1, gives null, which callers treat as nothing stored.
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();

            return data;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public int getTopBarHeight()
    {
        return 24;
    }

    // The top bar, with the money
    public void paintHud(Graphics g)
    {
        g.setColor(0x101020);
        g.fillRect(0, 0, getWidth(), getTopBarHeight());
        font.setFont(fontIds[1]);
        font.setColor(textColors[0]);
        // Money at the left of the top bar, centred vertically: with a 12-pixel font, y = (24 -
        // 12) / 2 = 6.
        font.drawString(g, "$" + money, 4, (getTopBarHeight() - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }

    // The soft-key labels
    public void paintOverlay(Graphics g)
    {
        font.setFont(fontIds[1]);
        font.setColor(textColors[0]);
        // Centres the labels in the footer strip: with a 320-pixel screen, a 20-pixel footer and a
        // 12-pixel font, y = 320 - 16 = 304, so the text spans 304 to 316 inside 300 to 320.
        int y = getHeight() - (footerHeight + font.getHeight()) / 2;

        if (leftSoftKey != null)
        {
            font.drawString(g, leftSoftKey, 4, y, Graphics.TOP | Graphics.LEFT);
        }

        if (rightSoftKey != null)
        {
            // Right-aligned to end 4 pixels from the edge.
            font.drawString(g, rightSoftKey, getWidth() - 4 - font.stringWidth(rightSoftKey), y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void showDialog(String caption, String text)
    {
        dialogCaption = caption;
        // Wrapped to 200 - 20 - scrollbarWidth pixels, 172 by default, leaving room beside the
        // text for the scroll bar.
        dialogLines = font.wrapText(text, 200 - 20 - scrollbarWidth);
        dialogScroll = 0;
        repaint();
    }

    public void paintDialog(Graphics g)
    {
        font.setColor(textColors[0]);
        TextRenderer.drawTitle(g, dialogCaption, new int[] {20, 60}, new int[] {200, 200}, 20);
        // The 165-pixel text height here matches dialogKeyPressed's page size, so scrolling stops
        // with the last line at the bottom.
        TextRenderer.drawLines(g, dialogLines, dialogScroll, new int[] {25, 90}, new int[] {190, 165});
        paintOverlay(g);
    }

    public void dialogKeyPressed(int key, long time)
    {
        if (key == -1 && dialogScroll > 0)
        {
            dialogScroll--;
        }
        else if (key == -2 && dialogScroll + TextRenderer.getLinesPerPage(165) < dialogLines.length)
        {
            dialogScroll++;
        }
    }

    // Closing the pause popup resumes the paused minigame
    public void setPopup(String text)
    {
        super.setPopup(text);

        if (text == null && pausedMinigame != null)
        {
            // The field is cleared before resume is called, so the minigame is resumed once even
            // if resume closes the popup again.
            MinigameScreen paused = pausedMinigame;
            pausedMinigame = null;
            paused.resume();
        }
    }

    public void showPauseMenu(MinigameScreen minigame)
    {
        pausedMinigame = minigame;
        setPopup(MinigameScreen.pauseMessage);
    }

    public void setMusic(boolean on)
    {
        musicOn = on;
    }

    public void setSoundEffects(boolean on)
    {
        soundEffectsOn = on;
    }

    // A list that turns cheats and recording on and off
    public void openSettings()
    {
        // Opens with the current flags ticked; commandAction reads them back when OK is pressed.
        settingsList = new List("Settings", List.MULTIPLE, new String[] {"Cheats", "Recording"}, null);
        settingsList.setSelectedFlags(new boolean[] {cheatsEnabled, recordingEnabled});
        settingsList.addCommand(new Command("OK", Command.OK, 1));
        settingsList.setCommandListener(this);
        Display.getDisplay(getMidlet()).setCurrent(settingsList);
    }

    // A text box titled by the event; OK stores the nickname
    public void promptText(UIEvent event)
    {
        // Up to 16 characters, prefilled with the current name.
        nicknameBox = new TextBox(event.getName(), userName, 16, TextField.ANY);
        nicknameBox.addCommand(new Command("OK", Command.OK, 1));
        nicknameBox.setCommandListener(this);
        Display.getDisplay(getMidlet()).setCurrent(nicknameBox);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        // A command from any displayable other than the nickname box is taken as the settings
        // list's OK.
        if (displayable == nicknameBox)
        {
            userName = nicknameBox.getString();
            nicknameStatus = 0;
            getServices().getRecordLog().save("nick", userName.getBytes());
        }
        else
        {
            boolean[] flags = new boolean[2];
            settingsList.getSelectedFlags(flags);
            cheatsEnabled = flags[0];
            recordingEnabled = flags[1];
        }
        // Both paths hand the display back to this canvas; showing the List or TextBox hid it,
        // which paused a running minigame through hideNotify.
        Display.getDisplay(getMidlet()).setCurrent(this);
    }

    // Sends "Request Login" with the nickname
    public void bindNickname(Screen screen)
    {
        // The router's return value is ignored, so no screen is switched here.
        EventRouter.handleEvent(new Message(1, "Request Login", Message.pack(new byte[][] {userName.getBytes()}), null), screen, this);
    }

    public void setAttribute(int i, int value)
    {
        attributes[i] = value;
    }

    public void setMoney(int value)
    {
        money = value;
    }

    public boolean canSave()
    {
        return inProgress;
    }

    public boolean canLoad()
    {
        return !inProgress && readStore("save") != null;
    }

    public void saveGame()
    {
        // Fields 0 to 4 hold the attributes, 5 money, 6 virtual time, 7 the map and 8 onward the
        // stage results, 39 fields for 31 stages, each as decimal text; loadGame reads them in
        // this order, so both must change together.
        byte[][] fields = new byte[8 + stageResults.length][];

        for (int i = 0; i < 5; i++)
        {
            fields[i] = String.valueOf(attributes[i]).getBytes();
        }
        fields[5] = String.valueOf(money).getBytes();
        fields[6] = String.valueOf(virtualTime).getBytes();
        fields[7] = String.valueOf(currentMap).getBytes();

        for (int i = 0; i < stageResults.length; i++)
        {
            fields[8 + i] = String.valueOf(stageResults[i]).getBytes();
        }
        getServices().getRecordLog().save("save", Message.pack(fields));
    }

    // Reads the saved game and makes its map the main menu's next screen
    public void loadGame()
    {
        Message save = new Message(0, "save", readStore("save"), null);

        for (int i = 0; i < 5; i++)
        {
            attributes[i] = save.readInt();
        }
        money = save.readInt();
        // The time field is parsed from its text as a long.
        virtualTime = Long.parseLong(new String(save.readBytes()));
        currentMap = save.readInt();

        for (int i = 0; i < stageResults.length; i++)
        {
            stageResults[i] = save.readInt();
        }
        // Routing Map through processEvent rebuilds the map screen with the extra places, links it
        // after the current screen and marks the game in progress.
        processEvent(Message.create("Map"));
    }

    public long getVirtualTime()
    {
        return virtualTime;
    }

    public int getCurrentMap()
    {
        return currentMap;
    }

    // A negative time keeps the clock
    public void updateMap(int map, long time)
    {
        currentMap = map;

        if (time >= 0)
        {
            virtualTime = time;
        }
    }

    public int getCurrentStage()
    {
        return currentStage;
    }

    public void setStageResult(int stage, int result)
    {
        // stage must be 0 to 30, the range of stageResults.
        stageResults[stage] = result;
    }

    public Connection getConnection()
    {
        return connection;
    }

    public void addLog(String s)
    {
        if (recordingEnabled)
        {
            getServices().getRecordLog().log(s, true, 100, 0);
        }
    }

    public void debug(String s)
    {
        System.out.println(s);
    }

    public void onMinigameClosed()
    {
        runningMinigame = null;
    }

    /**
     * Called when the canvas leaves the display, as when the settings List or nickname TextBox
     * takes over; only a running minigame reacts.
     */
    protected void hideNotify()
    {
        if (runningMinigame != null)
        {
            runningMinigame.pause();
        }
    }

    protected void showNotify()
    {
        if (runningMinigame != null)
        {
            runningMinigame.resume();
        }
    }

    /**
     * Makes the screen that the event names and links it after the current screen; the caller
     * shows it. The main menu is the root: it gets the current screen as its next screen. A
     * screen made from a minigame takes the minigame's place as the screen it returns to.
     */
    public void processEvent(UIEvent event)
    {
        String name = event.getName();
        Screen current = getCurrentScreen();
        Screen made;

        if (name.equals("Main Menu") || name.equals("Restart"))
        {
            // The main menu gets the current screen as its next one so it can return there, and
            // the current screen points on to the menu for the caller to show.
            mainMenu.setNextScreen(current);
            current.setNextScreen(mainMenu);

            return;
        }
        else if (name.equals("Movie"))
        {
            // A Movie only shows a popup with its name and first field, and no screen is linked.
            setPopup(name + "\n" + ContentScreen.textOf(event));

            return;
        }
        else if (name.equals("Minigame"))
        {
            // Fields in order: the level as an int, then three texts passed to MarkerGame as name,
            // title and text.
            int level = event.readInt();
            MarkerGame game = new MarkerGame(new String(event.readBytes()), new String(event.readBytes()),
                    new String(event.readBytes()), level);

            // Levels 16 to 30 are stages: the stage is kept for getCurrentStage, and a stage with
            // a stored result starts in alternate mode.
            if (level >= 16 && level <= 30)
            {
                currentStage = level;
                game.setAlternate(stageResults[level] != 0);
            }
            runningMinigame = game;
            made = game;
        }
        else if (name.equals("Score"))
        {
            StringBuffer text = new StringBuffer();

            for (int i = 0; i < 5; i++)
            {
                // Each line reads like "Charm: 50 -> 52".
                text.append(attributeNames[i]).append(": ").append(previousAttributes[i]).append(" -> ").append(attributes[i]).append('\n');
            }
            made = new ContentScreen(name, text.append("Money: ").append(money).toString()).addChoices(
                    new UIEvent[] {Message.create("Request Phone Chat"), Message.create("Request Love Letter")});
        }
        else
        {
            // The |= keeps inProgress true once any Map has been seen.
            inProgress |= name.equals("Map");
            made = new ContentScreen(name, event).addChoices(name.equals("Map") ? mapPlaces : new UIEvent[0]);
        }

        // A minigame is passed over as a return target: the new screen returns to where the
        // minigame came from, and the minigame now returns to the new screen.
        made.setPreviousScreen(current instanceof MinigameScreen ? current.getPreviousScreen() : current);

        if (current instanceof MinigameScreen)
        {
            current.setPreviousScreen(made);
        }
        current.setNextScreen(made);
    }
}
