/*
 * Offers one title and one text as constants; both fields are static and final, read in place.
 */
package com.al.VGirl3.minigame.pipe;

/**
 * The intro texts of this minigame, shown by the minigame that the router starts for it.
 */
public class PipeMasterGame
{
    public static final String introTitle = "Pipe Master";

    public static final String introText = "A pipe has burst. Close the valve in time.";
}
