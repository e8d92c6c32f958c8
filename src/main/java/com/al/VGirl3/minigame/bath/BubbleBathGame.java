/*
 * Constants only, with no behaviour.
 */
package com.al.VGirl3.minigame.bath;

/**
 * The intro texts of this minigame, shown by the minigame that the router starts for it.
 */
public class BubbleBathGame
{
    /**
     * Paired with introTexts by index, so entry 0 of each goes together.
     */
    public static final String[] introTitles = {"Bubble Bath with Arielle", "Bubble Bath with Bree"};

    public static final String[] introTexts = {"Arielle has run a hot bath. Keep the bubbles just right.", "Bree wants the foam piled high. Time it well."};
}
