/*
 * Supplies a single title and text as static constants; callers read the fields without making an
 * instance.
 */
package com.al.VGirl3.minigame.fight;

/**
 * The intro texts of this minigame, shown by the minigame that the router starts for it.
 */
public class ExBoyFriendGame
{
    public static final String introTitle = "The Ex-Boyfriend";

    public static final String introText = "Her ex-boyfriend wants a fight. Strike at the right time.";
}
