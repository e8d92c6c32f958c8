/*
 * Keeps two titles and two texts in parallel arrays; MinigameTest expects level 22 to show the
 * title at index 0.
 */
package com.al.VGirl3.minigame.dart;

/**
 * The intro texts of this minigame, shown by the minigame that the router starts for it.
 */
public class DartGame
{
    public static final String[] introTitles = {"Darts with Bree", "Darts with Chloe"};

    public static final String[] introTexts = {"Throw for the middle of the board to win Bree over.", "Chloe challenges you to a game of darts."};
}
