package com.al.VGirl3;

import static org.junit.Assert.*;

import com.al.framework.Screen;
import com.al.framework.util.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

import server.StandInServer;

public class RouterTest
{
    /**
     * The canvas is shared across tests, so each test starts from the main menu whatever the
     * previous one left shown.
     */
    @Before
    public void showMenu() throws Exception
    {
        Phone.start();
        Phone.canvas.setScreen(Phone.canvas.mainMenu);
    }

    static byte route(String name, String text, Screen form)
    {
        return EventRouter.handleEvent(Phone.event(name, text), form, Phone.canvas);
    }

    /**
     * Routes a screen event from the shown screen, expects 1, and then shows the screen that was
     * linked as the caller's next.
     */
    static ContentScreen content(String name, String text)
    {
        Screen from = Phone.screen();
        assertEquals(1, route(name, text, from));
        Phone.canvas.setScreen(from.getNextScreen());

        return (ContentScreen) Phone.screen();
    }

    @Test
    public void requestsChosenOnTheMapGoOutWithHeadersAndTheAnswerIsShown() throws Exception
    {
        ContentScreen map = content("Map", "the map");
        // Clears the log so that only this test's requests are checked.
        Phone.output.reset();
        Phone.choose("Request Locker");
        Phone.waitFor(() -> "Locker".equals(Phone.screen().getName()));
        // -7 returns from Locker to the map it was opened from.
        Phone.press(-7);
        assertSame(map, Phone.screen());
        Phone.choose("Request Minigame 36");
        Phone.waitFor(() -> "Error".equals(Phone.screen().getName()));
        assertSame(map, Phone.screen().getPreviousScreen());
        String log = Phone.output.toString();
        assertTrue(log, log.contains("event: Request Locker") && log.contains("event: Request Minigame\n  fields: 36"));

        for (String header : new String[] {"Operator-id: 1016", "Language-id: 1", "Device-id: 202", "Msisdn: ",
            "User-Name: ", "User-id: 0", "MIDlet-Version: 1.0.0", "Virtual-time: 0"})
        {
            assertTrue(header, log.contains(header));
        }

        List<String> ids = new ArrayList<>();
        // Each request carries a five-digit Reference-id. Between the two requests the first three
        // digits rise by one and the last two stay the same, for example 12345 then 12445.
        Matcher matcher = Pattern.compile("Reference-id: (\\d{5})").matcher(log);

        while (matcher.find())
        {
            ids.add(matcher.group(1));
        }
        assertEquals(2, ids.size());
        assertEquals(Integer.parseInt(ids.get(0).substring(0, 3)) + 1, Integer.parseInt(ids.get(1).substring(0, 3)));
        assertEquals(ids.get(0).substring(3), ids.get(1).substring(3));
    }

    @Test
    public void unreachableServerShowsError() throws Exception
    {
        content("Map", "");
        // Stops at once, so the next request fails to connect.
        Phone.server.stop(0);

        try
        {
            Phone.choose("Request Gallery");
            Phone.waitFor(() -> "Error".equals(Phone.screen().getName()));
            assertTrue(String.join(" ", (String[]) Phone.field(Phone.screen(), "lines")).contains("Exception"));
        }
        finally
        {
            // Done in finally so that later tests, which share Phone.server, again find a server
            // on the port.
            Phone.server = StandInServer.start(18080);
        }
    }

    @Test
    public void syncsReturnTwoAndOnlySomeAreSent() throws Exception
    {
        Phone.output.reset();
        assertEquals(2, route("Request Score Sync", "1\n", Phone.screen()));
        Message sms = Phone.event("Request SMS Sync", "");
        // An SMS sync also returns 2, but it is only kept as the MIDlet's pending request.
        assertEquals(2, EventRouter.handleEvent(sms, Phone.screen(), Phone.canvas));
        assertSame(sms, Phone.canvas.getMidlet().getRequest().event);
        Phone.waitFor(() -> Phone.output.toString().contains("event: Request Score Sync"));
        // Gives an SMS sync that should not be sent time to show up in the log.
        Thread.sleep(300);
        assertFalse(Phone.output.toString().contains("event: Request SMS Sync"));
        assertSame(Phone.canvas.mainMenu, Phone.screen());
    }

    @Test
    public void screenEventsMakeScreensForTheCaller() throws Exception
    {
        ContentScreen map = content("Map", "the map");
        // A Main Menu event from the map links the two screens both ways.
        assertEquals(1, route("Main Menu", "", map));
        assertSame(Phone.canvas.mainMenu, map.getNextScreen());
        assertSame(map, Phone.canvas.mainMenu.getNextScreen());

        Phone.choose("Request Movie");
        // A Movie answer opens a popup on the canvas instead of a new screen. The wait ends once
        // the popup string is set.
        Phone.waitFor(() -> Phone.field(Phone.canvas, "popup"));
        assertTrue(((String) Phone.field(Phone.canvas, "popup")).startsWith("Movie\nAnswer to Request Movie"));
        assertSame(map, Phone.screen());
        // Paints while the popup is up, then -5 closes it.
        Phone.paint();
        Phone.press(-5);
        assertNull(Phone.field(Phone.canvas, "popup"));

        // Sets the old value that the score screen compares with; its first line reads old -> new.
        GameScreen.previousAttributes[0] = 40;
        ContentScreen score = content("Score", "");
        assertEquals("Charm: 40 -> 50", ((String[]) Phone.field(score, "lines"))[0]);
        assertTrue(String.join(" ", (String[]) Phone.field(score, "lines")).contains("Money: "));
    }

    @Test
    public void contentEventsShowOnContentScreenOnly() throws Exception
    {
        // A content event outside a content screen is not handled.
        assertEquals(3, route("SMS Content", "hello", Phone.screen()));
        ContentScreen phone = content("Phone SMS", "inbox");
        // On a content screen the event's text replaces the lines in place.
        assertEquals(2, route("SMS Content", "hello", phone));
        assertEquals("hello", ((String[]) Phone.field(phone, "lines"))[0]);
        assertEquals(3, route("Unknown", "", phone));
    }

    @Test
    public void inboxMessagesAreReadInPlaceAndTheListStays() throws Exception
    {
        GameScreen.userName = "Ann";
        content("Map", "");
        Phone.choose("Request SMS Box Inbox");
        Phone.waitFor(() -> "Phone SMS".equals(Phone.screen().getName()));
        ContentScreen inbox = (ContentScreen) Phone.screen();
        // Reading message 2 and then message 1 shows that the list of choices survives a read.
        Phone.choose("SMS Content Message 2 to Ann");
        Phone.choose("SMS Content Message 1 to Ann");
        String[] lines = (String[]) Phone.field(inbox, "lines");
        assertEquals("Message 1 to Ann", lines[0]);
        assertEquals("Request SMS Status Update", lines[lines.length - 1]);
        assertSame(inbox, Phone.screen());
        GameScreen.userName = "";
    }

    @Test
    public void upAndDownScrollTheTextThenMoveTheHighlightInView() throws Exception
    {
        // Thirteen text lines plus the map's choices make more than one page.
        ContentScreen map = content("Map", "line\nline\nline\nline\nline\nline\nline\nline\nline\nline\nline\nline\nend");
        int lines = ((String[]) Phone.field(map, "lines")).length;
        // Lines per page for the 320-pixel display less 100, the height this test takes for the
        // text area.
        int visible = TextRenderer.getLinesPerPage(320 - 100);
        // The first down key scrolls the text while the highlight stays on choice 0.
        Phone.press(-2);
        assertEquals(1, Phone.field(map, "scroll"));
        assertEquals(0, Phone.field(map, "choice"));

        for (int i = 0; i < 40; i++)
        {
            Phone.press(-2);
        }
        // After enough downs the highlight is on the last place and the text is scrolled to its
        // end, lines - visible.
        assertEquals(GameScreen.mapPlaces.length - 1, Phone.field(map, "choice"));
        assertEquals(lines - visible, Phone.field(map, "scroll"));

        // Moving the highlight back to the first choice pulls the view up until that choice's line
        // is at the top, lines - mapPlaces.length.
        for (int i = 1; i < GameScreen.mapPlaces.length; i++)
        {
            Phone.press(-1);
        }
        assertEquals(lines - GameScreen.mapPlaces.length, Phone.field(map, "scroll"));
        Phone.paint();
        // With the highlight already on choice 0, up scrolls the text by one line.
        Phone.press(-1);
        assertEquals(lines - GameScreen.mapPlaces.length - 1, Phone.field(map, "scroll"));
        assertEquals(0, Phone.field(map, "choice"));
    }

    @Test
    public void contentScreenScrollsAndGoesToMenuOrBack() throws Exception
    {
        ContentScreen locker = content("Locker", "line\nline\nline\nline\nline\nline\nline\nline\nline\nline\nline\nline\nline\nline\nline\nline\nline\nend");
        assertEquals(GameScreen.cmdMenu, Phone.field(Phone.canvas, "leftSoftKey"));
        // Down twice and then up leaves the text scrolled by one line.
        Phone.press(-2, -2, -1);
        assertEquals(1, Phone.field(locker, "scroll"));
        Phone.paint();
        // -7 goes back to the previous screen, which is the main menu here because content opened
        // Locker from it.
        Phone.press(-7);
        assertSame(Phone.canvas.mainMenu, Phone.screen());
        Phone.canvas.setScreen(locker);
        // -6 opens the main menu and links Locker as the menu's next screen.
        Phone.press(-6);
        assertSame(Phone.canvas.mainMenu, Phone.screen());
        assertSame(locker, Phone.canvas.mainMenu.getNextScreen());
    }
}
