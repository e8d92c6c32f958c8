/*
 * Keeps two titles and two texts as parallel arrays, paired by index, each text belonging to the
 * title at the same place.
 */
package com.al.VGirl3.minigame.driving;

/**
 * The intro texts of this minigame, shown by the minigame that the router starts for it.
 */
public class DrivingGame
{
    public static final String[] introTitles = {"Driving", "Racing"};

    public static final String[] introTexts = {"Drive her across town without a scratch.", "Race through the streets and cross the line first."};
}
