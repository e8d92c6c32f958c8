/*
 * Starts minigames from the Map screen and steers each MarkerGame through its states by polling
 * with Phone.waitFor, pressing keys and setting private fields by name. The helpers chain: start
 * opens a game with short delays, toPlaying presses through the screens before play, stop ends a
 * round inside or outside the zone, and winAll wins three rounds and waits for the result.
 * Caption, soft keys and popup are read from the controller's fields, and sent events from
 * Phone.output.
 */
package com.al.VGirl3;

import static com.al.VGirl3.minigame.MinigameScreen.*;
import static org.junit.Assert.*;

import com.al.VGirl3.minigame.MarkerGame;
import com.al.VGirl3.minigame.MinigameScreen;
import com.al.VGirl3.minigame.dart.DartGame;
import com.al.framework.Screen;
import com.al.framework.util.Message;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class MinigameTest
{
    @Before
    public void showMap() throws Exception
    {
        Phone.start();
        Phone.canvas.setScreen(Phone.canvas.mainMenu);
        // Routing the Map event returns 1 and leaves Map as the menu's next screen, which
        // setScreen then shows.
        assertEquals(1, EventRouter.handleEvent(Message.create("Map"), Phone.screen(), Phone.canvas));
        Phone.canvas.setScreen(Phone.screen().getNextScreen());
    }

    // Starts the minigame of a local id chosen on the Map, with short state delays
    static MarkerGame start(int id) throws Exception
    {
        Screen from = Phone.screen();
        Phone.choose("Request Minigame " + id);
        MarkerGame game = (MarkerGame) Phone.screen();
        // The game must be linked as the next screen of the Map it came from.
        assertSame(game, from.getNextScreen());

        for (String delay : new String[] {"feedbackDelay", "countdownDelay", "goDelay", "resultDelay"})
        {
            // Delays cut to 20 let the timed states pass within the polling waits.
            Phone.set(game, delay, 20);
        }

        return game;
    }

    static void toPlaying(MarkerGame game) throws Exception
    {
        Phone.waitFor(() -> {
            int state = game.getState();
            // -5 passes intro and instructions, -1 the two ready states, and 0 is pressed in any
            // other state until PLAYING is reached.
            Phone.press(state == STATE_INTRO || state == STATE_INSTRUCTIONS ? -5 : state == STATE_READY || state == STATE_RETRY_READY ? -1 : 0);
            return game.getState() == STATE_PLAYING;
        });
    }

    static void stop(MarkerGame game, boolean inside) throws Exception
    {
        int zone = (Integer) Phone.field(game, "zone");
        // Inside puts the marker 20 above zone; outside puts it 50 below a zone of 100 or more,
        // else 90 above it, so zone 40 gives 60 or 130 and zone 120 gives 140 or 70.
        Phone.set(game, "marker", inside ? zone + 20 : zone >= 100 ? zone - 50 : zone + 90);
        Phone.press(-5);
        Phone.waitFor(() -> game.getState() != STATE_PLAYING);
    }

    static void toResult(MarkerGame game) throws Exception
    {
        Phone.waitFor(() -> {
            Phone.paint();
            return game.getState() == STATE_RESULT;
        });
    }

    static void winAll(MarkerGame game) throws Exception
    {
        // Three won rounds finish a game, as playRunsEveryState also shows.
        for (int round = 0; round < 3; round++)
        {
            toPlaying(game);
            stop(game, true);
        }
        toResult(game);
    }

    // Waits for the server's "Map" answer, shown after the screen the minigame returned to
    static void awaitMapAfter(Screen from) throws Exception
    {
        // Passes once Map is shown with the screen the minigame returned to as its previous
        // screen.
        Phone.waitFor(() -> "Map".equals(Phone.screen().getName()) && Phone.screen().getPreviousScreen() == from);
    }

    @Test
    public void choosingALocalMinigameStartsIt() throws Exception
    {
        MarkerGame game = start(22);
        // Level 22 must be named DartBree and show the first dart title among its intro lines.
        assertEquals("DartBree", game.getName());
        assertEquals(22, Phone.field(game, "level"));
        assertTrue(Arrays.asList((String[]) Phone.field(game, "lines")).contains(DartGame.introTitles[0]));
    }

    @Test
    public void playRunsEveryState() throws Exception
    {
        MarkerGame game = start(7);
        Phone.paint();
        Phone.press(-5);
        assertEquals(STATE_INSTRUCTIONS, game.getState());
        Phone.paint();
        Phone.press(-5);
        assertEquals(STATE_ROUND_START, game.getState());
        Phone.paint();
        Phone.waitFor(() -> game.getState() == STATE_READY);
        Phone.paint();
        // -1 in READY leads straight to CORRECT and then on to PLAYING.
        Phone.press(-1);
        assertEquals(STATE_CORRECT, game.getState());
        Phone.paint();
        Phone.waitFor(() -> game.getState() == STATE_PLAYING);
        Phone.paint();
        stop(game, true);
        Phone.waitFor(() -> game.getRound() == 1);
        toPlaying(game);
        // A missed second round costs one of three hearts and retries the round; three wins in all
        // then reach a result captioned Well done.
        stop(game, false);
        Phone.waitFor(() -> game.getState() == STATE_LIFE_LOST);
        Phone.paint();
        assertEquals(2, game.getHearts());
        Phone.waitFor(() -> game.getState() == STATE_RETRY_READY);
        toPlaying(game);
        stop(game, true);
        toPlaying(game);
        stop(game, true);
        toResult(game);
        assertEquals("Well done", Phone.field(Phone.canvas, "dialogCaption"));
        // The play clock must read as minutes, a colon and two digits.
        assertTrue(game.getTimer().getTimeText().matches("\\d+:\\d\\d"));
    }

    @Test
    public void failedResultOffersRetryAndQuit() throws Exception
    {
        MarkerGame game = start(7);

        for (int heart = 0; heart < 3; heart++)
        {
            toPlaying(game);
            stop(game, false);
        }
        toResult(game);
        assertEquals("Game over", Phone.field(Phone.canvas, "dialogCaption"));
        Phone.press(-5);
        // Three misses use up all hearts; -5 on the Game over result enters FAILED with Quit as
        // the right soft key.
        assertEquals(STATE_FAILED, game.getState());
        assertEquals(GameScreen.cmdQuit, Phone.field(Phone.canvas, "rightSoftKey"));
        // the intro is translated again, as on the first start
        Phone.set(game, "introMessage", "MINIGAME_FAIL_HEADER");
        // -6 retries: the intro restarts with introMessage translated again to Try again?, and the
        // hearts refill to 3.
        Phone.press(-6);
        assertEquals(STATE_INTRO, game.getState());
        assertEquals("Try again?", String.join(" ", (String[]) Phone.field(game, "lines")));
        assertEquals(3, game.getHearts());
        toPlaying(game);
    }

    @Test
    public void pauseStopsTheClockAndResumes() throws Exception
    {
        MarkerGame game = start(7);
        Screen from = game.getPreviousScreen();
        toPlaying(game);
        // -6 while playing opens the pause popup and stops the clock; -5 closes it and the clock
        // runs again.
        Phone.press(-6);
        assertNotNull(Phone.field(Phone.canvas, "popup"));
        assertEquals(-1L, Phone.field(game.getTimer(), "startedAt"));
        Phone.paint();
        Phone.press(-5);
        assertNull(Phone.field(Phone.canvas, "popup"));
        assertNotEquals(-1L, Phone.field(game.getTimer(), "startedAt"));
        // hideNotify and showNotify must pause and resume the clock in the same way.
        Phone.canvas.hideNotify();
        assertEquals(-1L, Phone.field(game.getTimer(), "startedAt"));
        Phone.canvas.showNotify();
        assertNotEquals(-1L, Phone.field(game.getTimer(), "startedAt"));
        // -7 quits, and Map must then follow the screen the minigame was started from.
        Phone.press(-7);
        awaitMapAfter(from);
    }

    @Test
    public void finishingMovesScoresAndReportsTheResult() throws Exception
    {
        Screen map = Phone.screen();
        int[] before = GameScreen.attributes.clone();
        int money = GameScreen.money;
        Phone.output.reset();
        MarkerGame game = start(29);
        winAll(game);
        // Winning all rounds of level 29 must score at least 900; row 3 of scoreTable applies from
        // 1000, and row 2 below that.
        assertTrue(game.getScore() >= 900);
        int[] row = ((int[][]) Phone.field(game, "scoreTable"))[game.getScore() >= 1000 ? 3 : 2];
        Phone.press(-5);
        awaitMapAfter(map);
        // Attribute 0 grows by the row's first value and is capped at 100, so 95 with a row value
        // of 10 ends at 100; money grows by the row's sixth value.
        assertEquals(Math.min(100, before[0] + row[0]), GameScreen.attributes[0]);
        assertEquals(money + row[5], GameScreen.money);
        String log = Phone.output.toString();
        // The log must show a Score Sync carrying the new attribute value, and a Good result.
        assertTrue(log, log.contains("event: Request Score Sync\n  fields: " + GameScreen.attributes[0]));
        assertTrue(log.contains("event: Request Good Minigame Result"));

        // a replayed stage changes no score and routes "Map"
        MarkerGame replay = start(29);
        // Starting level 29 again gives an alternate game whose win shows Replay and leaves money
        // unchanged.
        assertTrue(replay.isAlternate());
        money = GameScreen.money;
        winAll(replay);
        assertEquals("Replay", Phone.field(Phone.canvas, "dialogCaption"));
        Phone.press(-5);
        assertEquals("Map", Phone.screen().getName());
        assertEquals(money, GameScreen.money);

        // levels 31 to 35 offer no Back and show the Score screen
        MarkerGame kissing = start(33);
        toPlaying(kissing);
        assertNull(Phone.field(Phone.canvas, "rightSoftKey"));
        stop(kissing, true);
        toPlaying(kissing);
        stop(kissing, true);
        toPlaying(kissing);
        stop(kissing, true);
        toResult(kissing);
        Phone.press(-5);
        // The result leads to the Score screen, where Request Phone Chat reaches Phone 3 and sets
        // phoneChatFromScore but not loveLetterFromScore.
        assertEquals("Score", Phone.screen().getName());
        Phone.choose("Request Phone Chat");
        Phone.waitFor(() -> "Phone 3".equals(Phone.screen().getName()));
        assertTrue(GameScreen.phoneChatFromScore);
        assertFalse(GameScreen.loveLetterFromScore);
    }

    @Test
    public void cheatKeyPicksTheResultSent() throws Exception
    {
        GameScreen.cheatsEnabled = true;
        Phone.output.reset();
        MarkerGame game = start(7);
        // With cheats on, key 35 pressed twice after -5 makes a won game send a Bad result.
        Phone.press(-5, 35, 35);
        winAll(game);
        Screen from = game.getPreviousScreen();
        Phone.press(-5);
        // Reset before the waits, so a failing wait or assertion still leaves cheats off for other
        // tests.
        GameScreen.cheatsEnabled = false;
        awaitMapAfter(from);
        assertTrue(Phone.output.toString().contains("event: Request Bad Minigame Result"));
    }

    @Test
    public void recordingWritesRecordsAndLog() throws Exception
    {
        GameScreen.recordingEnabled = true;
        MarkerGame game = start(22);
        toPlaying(game);
        Phone.press(-6, -5);
        GameScreen.recordingEnabled = false;
        // Recording must leave a record store named after the game and a log store whose first
        // record mentions Request Minigame.
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("DartBree"));
        RecordStore log = RecordStore.openRecordStore("log", false);
        assertTrue(log.getNumRecords() > 0);
        assertTrue(new String(log.getRecord(1)).contains("Request Minigame"));
        log.closeRecordStore();
    }

    @Test
    public void minigameMessagePacksImagesThatDecode() throws Exception
    {
        // The message data holds the type, the text, an image count and one nested packed message
        // per image; the field after the first image is skipped unchecked.
        Message message = MinigameScreen.buildMinigameMessage(3, "text", new String[] {"/heart.png", "/heart.png"},
            new String[] {"/avatar_arrows.png"});
        Message fields = new Message(0, "", message.getData(), null);
        assertEquals(3, fields.readInt());
        assertEquals("text", new String(fields.readBytes()));
        assertEquals(2, fields.readInt());
        // Each image field is a whole packed Message, rebuilt with fromBytes before decodeImage;
        // the heart must be 12 wide and the avatar 16.
        assertEquals(12, MinigameScreen.decodeImage(Message.fromBytes(fields.readBytes())).getWidth());
        fields.readBytes();
        assertEquals(1, fields.readInt());
        assertEquals(16, MinigameScreen.decodeImage(Message.fromBytes(fields.readBytes())).getWidth());
    }
}
