/*
 * Constants only: one title and its text.
 */
package com.al.VGirl3.minigame.casual;

/**
 * The intro texts of this minigame, shown by the minigame that the router starts for it.
 */
public class BarbellGame
{
    public static final String introTitle = "Barbell";

    public static final String introText = "Lift the bar at the right moment to impress at the gym.";
}
