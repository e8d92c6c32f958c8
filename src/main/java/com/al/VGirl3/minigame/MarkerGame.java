/*
 * A timing minigame built on MinigameScreen. updateGame moves the marker across the bar and
 * bounces it at the ends, and a select press while playing records a hit or a miss in result,
 * which the base class reads through getResultCode. The round hooks reset result and move the
 * zone, onRestart resets score and hearts, and onStateChanged starts the clock and saves the
 * record once per play.
 */
package com.al.VGirl3.minigame;

import com.al.VGirl3.GameScreen;

import javax.microedition.lcdui.Graphics;

/**
 * The minigame that every "Minigame" event makes: a marker sweeps a bar, and select stops it.
 * Inside the target zone wins the round, outside loses a heart. Three rounds, three hearts.
 */
public class MarkerGame extends MinigameScreen
{
    private static final int BAR_X = 20;

    private static final int BAR_WIDTH = 200;

    private static final int ZONE_WIDTH = 40;

    private int marker;

    private int step = 8;

    private int zone;

    // 0 while playing, 1 on a stop inside the zone, -2 on a stop outside it
    private int result;

    private boolean started;

    public MarkerGame(String name, String title, String text, int level)
    {
        super(name, title + "\n" + text, "Press select to stop the marker inside the green zone. Win three rounds; a miss costs a heart.", 3, level);
        setHearts(3);
        setResultTexts("Well done--You stopped the marker in the zone every round.", "Game over--You ran out of hearts.");
        setDetailTexts("Replay--This stage is already played; the score stays as it was.", "Replay--This stage is already played; the score stays as it was.");
        placeZone();
    }

    private void placeZone()
    {
        // Zone start is 0 to 159, so the zone's end, at most 199, stays on the 200-pixel bar.
        zone = Math.abs(random.nextInt()) % (BAR_WIDTH - ZONE_WIDTH);
        marker = 0;
    }

    protected int getResultCode()
    {
        if (result == -2 && getHearts() <= 0)
        {
            // A miss that leaves no hearts reports -1 in place of -2.
            return -1;
        }

        return result;
    }

    protected void onKeyEvent(int key, long time)
    {
        int state = getState();
        // The state is read before the base class handles the key, so a press counts only if play
        // was already running.
        super.onKeyEvent(key, time);

        // The result == 0 test allows one stop per round.
        if (state == STATE_PLAYING && key == -5 && result == 0)
        {
            if (marker >= zone && marker <= zone + ZONE_WIDTH)
            {
                // Closer to the zone's middle scores more: 300 to 350 a round
                setScore(getScore() + 350 - 5 * Math.abs(marker - zone - ZONE_WIDTH / 2) / 4);
                result = 1;
            }
            else
            {
                result = -2;
            }
        }
    }

    protected void updateGame()
    {
        if (getState() == STATE_PLAYING)
        {
            marker += step;

            // At an end the direction flips and the marker is clamped to 0..200; with step 8 it
            // lands exactly on 200.
            if (marker <= 0 || marker >= BAR_WIDTH)
            {
                step = -step;
                marker = Math.max(0, Math.min(BAR_WIDTH, marker));
            }
        }
    }

    protected void onRoundBegin()
    {
        result = 0;
        placeZone();
    }

    // After a lost heart the next try starts as a new round does
    protected void onResultTimeout()
    {
        onRoundBegin();
    }

    protected void onRestart()
    {
        setScore(0);
        setHearts(3);
        result = 0;
        started = false;
        placeZone();
    }

    // The clock starts and the record is saved when play starts
    protected void onStateChanged()
    {
        // started limits this to the first of the two states in each play; onRestart clears it, so
        // a replay starts the clock and saves again.
        if (!started && (getState() == STATE_ROUND_START || getState() == STATE_READY))
        {
            started = true;
            startMinigame(0);
            saveRecord(getName(), String.valueOf(level).getBytes());
        }
    }

    protected int getScoreLevel()
    {
        int scoreLevel = 0;

        // Picks the highest threshold the score reaches, starting from level 0; with thresholds
        // {0, 600, 900, 1050} a score of 950 gives 2.
        while (scoreLevel < thresholds.length - 1 && getScore() >= thresholds[scoreLevel + 1])
        {
            scoreLevel++;
        }

        return scoreLevel;
    }

    public int getLoadingPercent()
    {
        // Nothing to load, so loading always reports complete.
        return 100;
    }

    protected void paintScene(Graphics g)
    {
        int y = getScreenHeight() / 2 + 40;
        g.setColor(0x204020);
        g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
        g.setColor(0x808080);
        g.fillRect(BAR_X, y, BAR_WIDTH, 16);
        g.setColor(0x40C040);
        g.fillRect(BAR_X + zone, y, ZONE_WIDTH, 16);
        g.setColor(0xFFFF00);
        // The marker is 4 pixels wide, centred on its position, and reaches 6 pixels above and
        // below the 16-pixel bar.
        g.fillRect(BAR_X + marker - 2, y - 6, 4, 28);
        ((GameScreen) getController()).paintHud(g);
        paintHearts(g);
        paintScore(g);
        ((GameScreen) getController()).paintOverlay(g);
    }
}
