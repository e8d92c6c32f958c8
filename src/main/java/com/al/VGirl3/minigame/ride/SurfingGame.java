/*
 * Holds a fixed title and text as static constants, read directly without any instance.
 */
package com.al.VGirl3.minigame.ride;

/**
 * The intro texts of this minigame, shown by the minigame that the router starts for it.
 */
public class SurfingGame
{
    public static final String introTitle = "Surfing";

    public static final String introText = "Catch the wave at its peak.";
}
