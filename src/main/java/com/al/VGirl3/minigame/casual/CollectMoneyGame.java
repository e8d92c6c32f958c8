/*
 * Supplies one intro title and one intro text as static constants, read directly with no instance
 * ever needed.
 */
package com.al.VGirl3.minigame.casual;

/**
 * The intro texts of this minigame, shown by the minigame that the router starts for it.
 */
public class CollectMoneyGame
{
    public static final String introTitle = "Collect Money";

    public static final String introText = "Grab the coins as they pass to fill your wallet.";
}
