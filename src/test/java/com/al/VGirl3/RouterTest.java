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

    static ContentScreen content(String name, String text)
    {
        Screen from = Phone.screen();
        assertEquals(1, route(name, text, from));
        Phone.canvas.setScreen(from.getNextScreen());

        return (ContentScreen) Phone.screen();
    }

    @Test
    public void requestsGoOutWithHeadersAndTheAnswerIsShown() throws Exception
    {
        Phone.output.reset();
        assertEquals(1, route("Request Locker", "", Phone.screen()));
        Phone.waitFor(() -> "Locker".equals(Phone.screen().getName()));
        assertEquals(1, route("Request " + GameScreen.extraRequestNames[4], "", Phone.screen()));
        Phone.waitFor(() -> "Error".equals(Phone.screen().getName()));
        String log = Phone.output.toString();
        assertTrue(log, log.contains("event: Request Locker") && log.contains("event: Request Ranking"));

        for (String header : new String[] {"Operator-id: 1016", "Language-id: 1", "Device-id: 202", "Msisdn: ",
            "User-Name: ", "User-id: 0", "MIDlet-Version: 1.0.0", "Virtual-time: 0"})
        {
            assertTrue(header, log.contains(header));
        }

        List<String> ids = new ArrayList<>();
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
        Phone.server.stop(0);

        try
        {
            assertEquals(1, route("Request Gallery", "", Phone.screen()));
            Phone.waitFor(() -> "Error".equals(Phone.screen().getName()));
            assertTrue(String.join(" ", (String[]) Phone.field(Phone.screen(), "lines")).contains("Exception"));
        }
        finally
        {
            Phone.server = StandInServer.start(18080);
        }
    }

    @Test
    public void syncsReturnTwoAndOnlySomeAreSent() throws Exception
    {
        Phone.output.reset();
        assertEquals(2, route("Request Score Sync", "1\n", Phone.screen()));
        Message sms = Phone.event("Request SMS Sync", "");
        assertEquals(2, EventRouter.handleEvent(sms, Phone.screen(), Phone.canvas));
        assertSame(sms, Phone.canvas.getMidlet().getRequest().event);
        Phone.waitFor(() -> Phone.output.toString().contains("event: Request Score Sync"));
        Thread.sleep(300);
        assertFalse(Phone.output.toString().contains("event: Request SMS Sync"));
        assertSame(Phone.canvas.mainMenu, Phone.screen());
    }

    @Test
    public void screenEventsMakeScreensForTheCaller() throws Exception
    {
        ContentScreen map = content("Map", "the map");
        assertEquals(1, route("Main Menu", "", map));
        assertSame(Phone.canvas.mainMenu, map.getNextScreen());
        assertSame(map, Phone.canvas.mainMenu.getNextScreen());

        GameScreen.previousAttributes[0] = 40;
        ContentScreen score = content("Score", "");
        assertEquals("Charm: 40 -> 50", ((String[]) Phone.field(score, "lines"))[0]);
        assertTrue(String.join(" ", (String[]) Phone.field(score, "lines")).contains("Money: "));

        assertEquals(0, route("Movie", "a kiss", score));
        assertSame(score, Phone.screen());
        assertTrue(((String) Phone.field(Phone.canvas, "popup")).contains("a kiss"));
        Phone.paint();
        Phone.press(-5);
        assertNull(Phone.field(Phone.canvas, "popup"));
    }

    @Test
    public void contentEventsShowOnContentScreenOnly() throws Exception
    {
        assertEquals(3, route("SMS Content", "hello", Phone.screen()));
        ContentScreen phone = content("Phone SMS", "inbox");
        assertEquals(2, route("SMS Content", "hello", phone));
        assertEquals("hello", ((String[]) Phone.field(phone, "lines"))[0]);
        assertEquals(3, route("Unknown", "", phone));
    }

    @Test
    public void phoneChatFromScoreIsFlaggedBeforeSending() throws Exception
    {
        ContentScreen score = content("Score", "");
        assertEquals(1, route("Request Phone Chat", "", score));
        assertTrue(GameScreen.phoneChatFromScore);
        assertFalse(GameScreen.loveLetterFromScore);
    }

    @Test
    public void contentScreenScrollsAndGoesToMenuOrBack() throws Exception
    {
        ContentScreen locker = content("Locker", "line\nline\nline\nline\nline\nline\nline\nline\nline\nline\nline\nline\nline\nline\nline\nline\nline\nend");
        assertEquals(GameScreen.cmdMenu, Phone.field(Phone.canvas, "leftSoftKey"));
        Phone.press(-2, -2, -1);
        assertEquals(1, Phone.field(locker, "scroll"));
        Phone.paint();
        Phone.press(-7);
        assertSame(Phone.canvas.mainMenu, Phone.screen());
        Phone.canvas.setScreen(locker);
        Phone.press(-6);
        assertSame(Phone.canvas.mainMenu, Phone.screen());
        assertSame(locker, Phone.canvas.mainMenu.getNextScreen());
    }
}
