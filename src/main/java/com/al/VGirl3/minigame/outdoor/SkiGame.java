/*
 * Provides one constant title and one constant text, reachable as static fields with no object
 * made.
 */
package com.al.VGirl3.minigame.outdoor;

/**
 * The intro texts of this minigame, shown by the minigame that the router starts for it.
 */
public class SkiGame
{
    public static final String introTitle = "Ski";

    public static final String introText = "Pass between the flags on the way down the slope.";
}
