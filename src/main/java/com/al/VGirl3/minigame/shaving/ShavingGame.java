/*
 * Keeps one title and one text as static final strings; nothing else lives in the class.
 */
package com.al.VGirl3.minigame.shaving;

/**
 * The intro texts of this minigame, shown by the minigame that the router starts for it.
 */
public class ShavingGame
{
    public static final String introTitle = "Shaving";

    public static final String introText = "A date tonight: shave without a cut.";
}
