/*
 * Adds each running stretch to elapsed when paused; startedAt of -1 marks the clock as stopped, so
 * a new timer counts nothing until start.
 */
package com.al.framework.util;

/**
 * A play-time clock. It starts from the given milliseconds and does not count pauses.
 */
public class GameTimer
{
    private long elapsed;

    private long startedAt = -1;

    private GameTimer(long elapsed)
    {
        this.elapsed = elapsed;
    }

    public static GameTimer create(long elapsed)
    {
        return new GameTimer(elapsed);
    }

    public void start()
    {
        // Calling start while already running keeps the first start time.
        if (startedAt < 0)
        {
            startedAt = System.currentTimeMillis();
        }
    }

    public void pause()
    {
        if (startedAt >= 0)
        {
            elapsed += System.currentTimeMillis() - startedAt;
            startedAt = -1;
        }
    }

    public void resume()
    {
        start();
    }

    // The play time as m:ss
    public String getTimeText()
    {
        // Adds the live stretch while running; elapsed 65000 ms gives 65 s, printed "1:05", and
        // minutes are not capped.
        long seconds = (elapsed + (startedAt < 0 ? 0 : System.currentTimeMillis() - startedAt)) / 1000;

        return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
    }
}
