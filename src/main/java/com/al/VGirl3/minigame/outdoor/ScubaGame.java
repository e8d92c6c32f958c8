/*
 * Gives a single title and text as static final strings that callers read without an instance.
 */
package com.al.VGirl3.minigame.outdoor;

/**
 * The intro texts of this minigame, shown by the minigame that the router starts for it.
 */
public class ScubaGame
{
    public static final String introTitle = "Scuba";

    public static final String introText = "Dive down and pick the right moment to surface.";
}
