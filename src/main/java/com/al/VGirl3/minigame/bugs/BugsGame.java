/*
 * Constants only: one title and its text.
 */
package com.al.VGirl3.minigame.bugs;

/**
 * The intro texts of this minigame, shown by the minigame that the router starts for it.
 */
public class BugsGame
{
    public static final String introTitle = "Bugs";

    public static final String introText = "Bugs are loose in the flat. Catch them before she sees them.";
}
