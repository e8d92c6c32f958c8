/*
 * Stores a single intro title and text as static final fields for direct reading.
 */
package com.al.VGirl3.minigame.ride;

/**
 * The intro texts of this minigame, shown by the minigame that the router starts for it.
 */
public class BullRidingGame
{
    public static final String introTitle = "Bull Riding";

    public static final String introText = "Hold on to the bull as long as you can.";
}
