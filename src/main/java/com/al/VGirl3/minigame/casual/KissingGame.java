/*
 * Keeps three intro titles and three intro texts as parallel arrays, so the entry at one index in
 * each belongs together.
 */
package com.al.VGirl3.minigame.casual;

/**
 * The intro texts of this minigame, shown by the minigame that the router starts for it.
 */
public class KissingGame
{
    public static final String[] introTitles = {"Kissing Arielle", "Kissing Bree", "Kissing Chloe"};

    public static final String[] introTexts = {"Lean in at the right moment for a kiss.", "Bree is waiting. Do not miss the moment.", "Chloe is shy. Time it gently."};
}
