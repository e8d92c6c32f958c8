/*
 * Drives the main menu through the Phone helper with key codes and checks private fields read by
 * name, so renaming those fields breaks these tests. Each test starts on the main menu after a -6,
 * the left soft key. GameScreen statics carry from test to test, so the tests that change them set
 * them back.
 */
package com.al.VGirl3;

import static org.junit.Assert.*;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

public class MenuTest
{
    @Before
    public void showMenu() throws Exception
    {
        Phone.start();
        Phone.canvas.setScreen(Phone.canvas.mainMenu);
        Phone.press(-6);
    }

    @Test
    public void startShowsMainMenuPainted() throws Exception
    {
        assertTrue(Phone.screen() instanceof MainMenuScreen);
        Phone.paint();
    }

    @Test
    public void ringTurnsOnePlaceAndIgnoresKeysDuringTurn() throws Exception
    {
        MainMenuScreen menu = Phone.turnTo(0);
        Object pulse = Phone.field(menu, "pulseImage");
        // The second -4 arrives while the ring is still turning and is ignored, so the slots shift
        // by one place only.
        Phone.press(-4, -4);
        Phone.waitFor(() -> Phone.field(menu, "moveDirection").equals(0));
        // One turn moves each slot state one place right, with the last wrapping to the front; -3
        // then restores the starting order.
        assertArrayEquals(new byte[] {8, 0, 2, 4, 6}, (byte[]) Phone.field(menu, "slotStates"));
        // A turn is expected to leave a new pulse image object.
        assertNotSame(pulse, Phone.field(menu, "pulseImage"));
        Phone.press(-3);
        Phone.waitFor(() -> Phone.field(menu, "moveDirection").equals(0));
        assertArrayEquals(new byte[] {0, 2, 4, 6, 8}, (byte[]) Phone.field(menu, "slotStates"));
    }

    @Test
    public void helpListsTopicsAndScrollsLongText() throws Exception
    {
        MainMenuScreen menu = Phone.turnTo(2);
        // -5 opens help, and three -2 presses move the cursor to topic 3 of 8.
        Phone.press(-5, -2, -2, -2);
        assertEquals(8, ((String[]) Phone.field(menu, "helpLabels")).length);
        assertEquals(3, Phone.field(menu, "helpCursor"));
        Phone.press(-5);
        // The chosen topic wraps to more than eight lines, leaving room for one -2 to scroll it by
        // one line.
        assertTrue(((String[]) Phone.field(menu, "detailLines")).length > 8);
        Phone.press(-2);
        assertEquals(1, Phone.field(menu, "detailScroll"));
        Phone.paint();
        // -7 closes only the detail view and leaves the topic list open; -6 then closes help.
        Phone.press(-7);
        assertEquals(false, Phone.field(menu, "helpDetailOpen"));
        assertEquals(true, Phone.field(menu, "helpOpen"));
        Phone.press(-6);
        assertEquals(false, Phone.field(menu, "helpOpen"));
    }

    @Test
    public void aboutShowsNormalizedTextAndScrolls() throws Exception
    {
        MainMenuScreen menu = Phone.turnTo(3);
        Phone.press(-5, -2);
        String[] lines = (String[]) Phone.field(menu, "aboutLines");
        // The about text must hold an empty line and no literal backslash-n pair once normalized.
        assertTrue(java.util.Arrays.asList(lines).contains(""));
        assertFalse(String.join(" ", lines).contains("\\n"));
        assertEquals(1, Phone.field(menu, "aboutScroll"));
        Phone.paint();
        Phone.press(-6);
        assertEquals(false, Phone.field(menu, "aboutOpen"));
    }

    @Test
    public void optionsToggleMusicAndSoundEffects() throws Exception
    {
        MainMenuScreen menu = Phone.turnTo(4);
        // -5 opens options and -5 again switches music off; -2 then -5 switches sound effects off.
        Phone.press(-5, -5);
        assertFalse(GameScreen.musicOn);
        Phone.press(-2, -5);
        assertFalse(GameScreen.soundEffectsOn);
        assertEquals(": Off", menu.offLabel);
        Phone.paint();
        Phone.press(-6);
        Phone.paint();
        // After -6 closes options, this sequence must turn both settings back on, leaving them on
        // for the tests that follow.
        Phone.press(-5, -5, -1, -5);
        assertTrue(GameScreen.musicOn && GameScreen.soundEffectsOn);
    }

    @Test
    public void starOpensSettingsForCheatsAndRecording() throws Exception
    {
        Phone.press(42);
        List settings = Phone.shown(List.class);
        settings.setSelectedFlags(new boolean[] {true, true});
        // commandAction with a null command is enough to apply the list's flags.
        Phone.canvas.commandAction(null, settings);
        assertTrue(GameScreen.cheatsEnabled && GameScreen.recordingEnabled);
        Phone.shown(GameScreen.class);
        Phone.press(42);
        settings = Phone.shown(List.class);
        settings.setSelectedFlags(new boolean[] {false, false});
        Phone.canvas.commandAction(null, settings);
        Phone.shown(GameScreen.class);
        assertFalse(GameScreen.cheatsEnabled || GameScreen.recordingEnabled);
    }

    @Test
    public void playAsksNicknameBindsItThenSavesAndLoads() throws Exception
    {
        Phone.turnTo(0);
        assertEquals(-1, GameScreen.nicknameStatus);
        // The first Play asks for a nickname in a TextBox titled Nick Name; once it is entered,
        // Play routes to Map, whose first line names the player.
        Phone.press(-5);
        TextBox box = Phone.shown(TextBox.class);
        assertEquals("Nick Name", box.getTitle());
        box.setString("Tester");
        Phone.canvas.commandAction(null, box);
        Phone.shown(GameScreen.class);
        Phone.press(-5);
        Phone.waitFor(() -> "Map".equals(Phone.screen().getName()));
        assertTrue(((String[]) Phone.field(Phone.screen(), "lines"))[0].contains("Tester"));

        // a start with the nickname saved: Play routes "Map"
        Phone.restart();
        MainMenuScreen menu = Phone.canvas.mainMenu;
        Phone.press(-5);
        ContentScreen map = (ContentScreen) Phone.screen();
        assertEquals("Map", map.getName());
        Phone.press(-6);
        // -6 from Map returns to the same menu object, and a later Play shows the same Map object
        // again.
        assertSame(menu, Phone.screen());
        GameScreen.money = 321;
        Phone.press(-5);
        assertSame(map, Phone.screen());

        // a start with the game saved: Play loads it
        GameScreen.money = 0;
        Phone.restart();
        assertTrue(Phone.canvas.canLoad());
        Phone.press(-5);
        // The 321 set before the second Play is what Play loads after restart, though money was
        // zeroed before restarting.
        assertEquals(321, GameScreen.money);
        assertEquals("Map", Phone.screen().getName());
    }
}
