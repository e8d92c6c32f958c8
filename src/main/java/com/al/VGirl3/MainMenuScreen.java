/*
 * Runs a rotating five-item main menu for a MIDP game, plus full-screen help, about and
 * sound-option views drawn in its place. handleKey either rotates the ring by stepping every
 * slot's target state, acts on the slot now at state 0, or, while a view is open, moves that
 * view's cursor or scroll; handleCommand closes views. updateAnimation advances the ring move and
 * a highlight pulse and rebuilds pulseImage, so it has to run before the first menu paint. paint
 * picks one view or the menu from the helpOpen, aboutOpen and optionsOpen flags. Strings come from
 * two bundles read in initialize, and releaseResources drops everything at the end.
 */
package com.al.VGirl3;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.al.framework.Screen;
import com.al.framework.res.StringBundle;
import com.al.framework.res.TextUtil;

public class MainMenuScreen extends Screen {
    /**
     * Seven pairs of {x, y, width, height} rectangles in iconSheet; element 0 of a pair is drawn
     * for states 0, 1 and 9 and element 1 for the others. Rows 0 to 4 belong to the slot of the
     * same index, and paintMenu swaps in row 6 for slot 0 outside nickname mode and row 5 for slot
     * 4 while music is off.
     */
    private int[][][] iconRegions = {
        {{0, 0, 89, 23}, {0, 23, 66, 17}}, 
        {{89, 1, 79, 21}, {66, 23, 59, 17}}, 
        {{233, 1, 38, 22}, {172, 24, 29, 17}}, 
        {{271, 1, 52, 21}, {202, 23, 38, 17}}, 
        {{323, 0, 64, 28}, {241, 23, 48, 23}}, 
        {{323, 0, 64, 28}, {241, 23, 48, 23}}, 
        {{169, 2, 64, 19}, {125, 24, 47, 15}}};
    /**
     * {x, y, width, height} rectangles in spriteSheet: row 1 (62 by 68) is the button for states 1
     * and 9, row 0 (47 by 51) for states 2, 3, 7 and 8, and row 2 (33 by 37) for states 4, 5 and
     * 6; state 0 uses pulseImage instead.
     */
    private int[][] buttonRegions = {{33, 0, 47, 51}, {80, 0, 62, 68}, {0, 0, 33, 37}};
    /**
     * Top-left screen point for each of the ten slot states, indexed by state; even states are
     * resting places and odd states are points a slot passes between them.
     */
    private int[][] slotTargets = {{85, 200}, {60, 190}, {34, 176}, {53, 158}, {72, 140}, {104, 140}, {135, 140}, {147, 158}, {160, 176}, {134, 190}};
    // titleOrigin = {xOffset, yOffset}; used as [x,y] for text drawing
    private static final int[] titleOrigin = {5, 40};
    // titleSize = {width, height}; used for centering and boundaries
    private static final int[] titleSize = {230, 220};
    private static final int TEXT_ANCHOR = 20; // common text anchor (left/top)
    private static final int MOVE_FRAMES = 2;
    private static final int VISIBLE_HELP_ROWS = 8;
    /**
     * Current drawing point per slot, moved by updateAnimation; it starts at the targets of states
     * 0, 2, 4, 6 and 8 so it agrees with slotStates.
     */
    private int[][] slotPositions = {{slotTargets[0][0], slotTargets[0][1]}, {slotTargets[2][0], slotTargets[2][1]}, {slotTargets[4][0], slotTargets[4][1]}, {slotTargets[6][0], slotTargets[6][1]}, {slotTargets[8][0], slotTargets[8][1]}};
    private int contentTop = 70;
    private int titleGap = 15;
    private Image backgroundImage;
    private Image spriteSheet;
    private Image pulseBaseImage;
    private Image pulseImage;
    private Image iconSheet;
    /**
     * State per slot, an index into slotTargets; the array index fixes the slot's action and icon,
     * and the slot at state 0 is the one handleKey acts on.
     */
    private byte[] slotStates = {0, 2, 4, 6, 8};
    /**
     * State each slot is heading for; equal to slotStates whenever no move is running.
     */
    private byte[] slotTargetStates = {0, 2, 4, 6, 8};
    private byte slotCount = 5;
    /**
     * Highest state: stepping up from it wraps to 0, and stepping down from 0 wraps to it.
     */
    private byte maxSlotState = 9;
    /**
     * Frame counter within one leg of a move, reset to 0 when the leg ends.
     */
    private int moveFrame = 0;
    private int moveFrames = MOVE_FRAMES;
    /**
     * 0 while idle, 1 after key code -3 and -1 after key code -4; rotation keys are ignored until
     * it is back to 0.
     */
    private int moveDirection = 0;
    private int maxAlpha = 255;
    private int pulseColorA = 16744512;
    /**
     * Value fed into pulseImage as alpha; it starts at maxAlpha and heads for pulseTarget.
     */
    private int pulseValue = maxAlpha;
    /**
     * Endpoint the pulse is heading for, flipped between pulseColorA and maxAlpha at the end of
     * every leg.
     */
    private int pulseTarget = pulseColorA;
    private int pulseFrame = 0;
    private int pulseFrames = 3;
    private final int menuModeMain = 0;
    private final int menuModeHelp = 1;
    private final int menuModeAbout = 2;
    private final int menuModeOptions = 3;
    private final int menuModeMenu = 4;
    private final int menuModeExit = 5;
    private final int menuModeCount = 6;
    public String helpTitle;
    /**
     * Eight help entries filled from the bundle; paintHelp reads eight consecutive labels starting
     * at helpScroll on every paint.
     */
    public String[] helpLabels = new String[8];
    public String[] helpContents = new String[8];
    private boolean optionsOpen = false;
    private int optionCursor = 0;
    public String onLabel;
    public String offLabel;
    public String optionsTitle;
    private static final int[] optionsOrigin = {5, 60};
    // optionsSize = {width, height}
    private static final int[] optionsSize = {230, 110};
    public String[] optionItems = new String[2];
    private boolean helpOpen = false;
    private boolean helpDetailOpen = false;
    private int helpCursor = 0;
    /**
     * Row pitch shared by the help list, the help detail text and the options highlight.
     */
    private int lineHeight;
    private int detailTop;
    /**
     * Wrapped text of the open help entry; null until the first entry is opened.
     */
    private String[] detailLines;
    private int helpScroll = 0;
    /**
     * First detail line shown; it only grows while detailScroll + 8 stays below
     * detailLines.length.
     */
    private int detailScroll = 0;
    public String aboutTitle;
    public String aboutContent;
    private Image arrowImage;
    private boolean aboutOpen = false;
    private String[] aboutLines;
    /**
     * First about line shown, kept between 0 and aboutLines.length - aboutVisibleLines.
     */
    private int aboutScroll = 0;
    private int aboutVisibleLines = 0;
    /**
     * Width and height of the about text area, set once in the constructor.
     */
    private int[] aboutRect = new int[2];
    private int[] aboutOrigin = new int[2];
    private int[] aboutTextOrigin = {10, 50};
    private int[] aboutTextIndent = {4, 20};
    // aboutSize = {width, height} for measuring/boxes
    private static final int[] aboutSize = {230, 260};
    /**
     * When true, slot 0 asks for or binds a nickname instead of saving, loading or routing, and
     * keeps its own icon row.
     */
    private boolean nicknameMode = false;
    public static String screenName = "MainMenu";

    /**
     * Any image that fails to load is left null without a report; withAlpha below then fails on a
     * missing button sheet, and painting the menu on any other. arrowImage is loaded on its own, so a missing arrow file does not stop the other
     * images.
     */
    public MainMenuScreen(String backgroundFile, String spriteFile, String pulseFile, String iconFile, boolean nicknameMode) {
        super(screenName);
        try {
            // Loading stops at the first failing file, so every image after it in this block stays
            // null as well.
            this.backgroundImage = Image.createImage("/" + backgroundFile);
            this.spriteSheet = Image.createImage("/" + spriteFile);
            this.pulseBaseImage = Image.createImage("/" + pulseFile);
            this.iconSheet = Image.createImage("/" + iconFile);
        } catch (Exception ignored) {
        }

        // Every pixel of the button sheet gets alpha 255, so pixels that were transparent in the
        // file become opaque in their stored colour.
        this.spriteSheet = this.withAlpha(this.spriteSheet, this.maxAlpha);
        try {
            this.arrowImage = Image.createImage("/avatar_arrows.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Font line height plus the renderer's line spacing plus 2 pixels.
        this.lineHeight = GameScreen.getFont().getLineHeight() 
                          + TextRenderer.lineSpacing
                          + 2;
        this.nicknameMode = nicknameMode;
        // center the about box on screen
        aboutOrigin[0] = (getScreenWidth() - aboutSize[0]) / 2;
        aboutOrigin[1] = (getScreenHeight() - aboutSize[1]) / 2;
        // Text width is the box width less 10, so 220 pixels.
        aboutRect[0] = aboutSize[0] - 10;
        // The origin cancels out: 260 + y - 5 - (30 + y) gives a text height of 225 pixels on any
        // screen size.
        aboutRect[1] = aboutSize[1] + aboutOrigin[1] - 5 - 
                       (20 + aboutOrigin[1] + 10);
        // Number of about lines that fit in that height, used to cap aboutScroll.
        aboutVisibleLines = TextRenderer.computeVisibleLines(aboutRect[1]);
    }

    protected void initialize() {
        // Help, about and option strings stay null until this runs, and every view paint reads
        // them.
        this.loadStrings();
    }

    /**
     * Reads two bundles in turn, unloading the first before loading the second; a failed load only
     * prints its stack trace, and the get calls still run against the bundle.
     */
    private void loadStrings() {
        StringBundle bundle = this.getCanvas().getMidlet().getStringBundle();

        try {
            bundle.load("-blink");
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.helpTitle = bundle.get("HELP_TITLE");
        this.helpLabels[0] = bundle.get("HELP_OPTION_LABEL[0]");
        this.helpLabels[1] = bundle.get("HELP_OPTION_LABEL[1]");
        this.helpLabels[2] = bundle.get("HELP_OPTION_LABEL[2]");
        this.helpLabels[3] = bundle.get("HELP_OPTION_LABEL[3]");
        this.helpLabels[4] = bundle.get("HELP_OPTION_LABEL[4]");
        this.helpLabels[5] = bundle.get("HELP_OPTION_LABEL[5]");
        this.helpLabels[6] = bundle.get("HELP_OPTION_LABEL[6]");
        this.helpLabels[7] = bundle.get("HELP_OPTION_LABEL[7]");
        this.helpContents[0] = bundle.get("HELP_OPTION_CONTENT[0]");
        this.helpContents[1] = bundle.get("HELP_OPTION_CONTENT[1]");
        this.helpContents[2] = bundle.get("HELP_OPTION_CONTENT[2]");
        this.helpContents[3] = bundle.get("HELP_OPTION_CONTENT[3]");
        this.helpContents[4] = bundle.get("HELP_OPTION_CONTENT[4]");
        this.helpContents[5] = bundle.get("HELP_OPTION_CONTENT[5]");
        this.helpContents[6] = bundle.get("HELP_OPTION_CONTENT[6]");
        this.helpContents[7] = bundle.get("HELP_OPTION_CONTENT[7]");
        this.aboutTitle = bundle.get("ABOUT_TITLE");
        this.aboutContent = bundle.get("ABOUT_CONTENT");
        // Values already copied into fields stay referenced after the unload.
        bundle.unload();

        try {
            bundle.load("-label");
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.onLabel = bundle.get("MENU_ON_LABEL");
        this.offLabel = bundle.get("MENU_OFF_LABEL");
        this.optionsTitle = bundle.get("MENU_OPTION_TITLE");
        this.optionItems[0] = bundle.get("MENU_OPTION_ITEM[0]");
        this.optionItems[1] = bundle.get("MENU_OPTION_ITEM[1]");
        bundle.unload();
    }

    /**
     * Drops every image, array and string held here; paint, handleKey and updateAnimation all read
     * fields cleared by this, so none of them may run on this screen afterwards.
     */
    public void releaseResources() {
        super.releaseResources();
        this.backgroundImage = null;
        this.spriteSheet = null;
        this.pulseBaseImage = null;
        this.pulseImage = null;
        this.iconSheet = null;
        this.arrowImage = null;
        this.slotStates = null;
        this.slotTargetStates = null;
        this.detailLines = null;
        this.aboutLines = null;
        this.aboutRect = null;
        this.aboutOrigin = null;
        this.aboutTextOrigin = null;
        this.aboutTextIndent = null;
        this.helpTitle = null;
        this.helpLabels = null;
        this.helpContents = null;
        this.aboutTitle = null;
        this.aboutContent = null;
        this.onLabel = null;
        this.offLabel = null;
        this.optionsTitle = null;
        this.optionItems = null;
        // Asks the VM to reclaim the dropped images straight away.
        System.gc();
    }

    /**
     * Places the detail box about mid-screen: half its text height, capped at ten line heights,
     * goes above the centre, less titleGap. With a 320-pixel screen and 20-pixel lines, 4 lines
     * give 160 - 40 - 15 = 105 and 12 lines give 160 - 100 - 15 = 45. detailLines must be set
     * before the call.
     */
    public void computeDetailTop() {
        if (this.detailLines.length > VISIBLE_HELP_ROWS) {
            this.detailTop = this.getScreenHeight() / 2 - 10 * this.lineHeight / 2 - this.titleGap;
        } else {
            this.detailTop = this.getScreenHeight() / 2 - this.detailLines.length * this.lineHeight / 2 - this.titleGap;
        }

    }

    /**
     * An open view takes every key first, checked in the order options, help, about; only with
     * none open do keys act on the ring. Key codes are compared as the raw values passed in.
     */
    public void handleKey(int keyCode, long time) {
        if (this.helpOpen || this.aboutOpen || this.optionsOpen) {
            if (this.optionsOpen) {
                switch (keyCode) {
                // Toggles the flag under the cursor through the GameScreen setters, passing the
                // negation of the current static flag.
                case -5:
                    if (this.optionCursor == 0) {
                        ((GameScreen)this.getCanvas()).setMusic(!GameScreen.musicOn);
                    } else if (this.optionCursor == 1) {
                        ((GameScreen)this.getCanvas()).setSoundEffects(!GameScreen.soundEffectsOn);
                    }
                    break;
                case -2:
                    // The cursor is clamped to 0 through optionItems.length - 1, not wrapped.
                    ++this.optionCursor;
                    if (this.optionCursor >= this.optionItems.length) {
                        this.optionCursor = this.optionItems.length - 1;
                    }
                    break;
                case -1:
                    --this.optionCursor;
                    if (this.optionCursor < 0) {
                        this.optionCursor = 0;
                    }
                }
            } else if (this.helpOpen) {
                switch (keyCode) {
                case -5:
                    // Opening an entry wraps its text to the screen width less 40, then recomputes
                    // detailTop from the new line count; that order matters, since
                    // computeDetailTop reads detailLines.
                    if (!this.helpDetailOpen) {
                        this.helpDetailOpen = true;
                        this.detailLines = GameScreen.getFont().wrapText(this.helpContents[this.helpCursor], this.getScreenWidth() - 40);
                        this.computeDetailTop();
                        this.getCanvas().clearSoftKeys();
                        this.getCanvas().setSoftKeys(GameScreen.SCREEN_TRANSITION, GameScreen.TRANSITION_PARAM);
                    }
                    break;
                case -2:
                    if (!this.helpDetailOpen) {
                        // The cursor stops at the last label; once it is eight rows past
                        // helpScroll the window slides down by one so the cursor stays visible.
                        this.helpCursor = this.helpCursor == this.helpLabels.length - 1 ? this.helpLabels.length - 1 : this.helpCursor + 1;
                        if (this.helpCursor - this.helpScroll >= VISIBLE_HELP_ROWS) {
                            ++this.helpScroll;
                        }
                    } else if (this.detailScroll + VISIBLE_HELP_ROWS < this.detailLines.length) {
                        ++this.detailScroll;
                    }
                    break;
                case -1:
                    if (!this.helpDetailOpen) {
                        // The cursor stops at 0, and the window slides up when the cursor moves
                        // above its top row.
                        this.helpCursor = this.helpCursor == 0 ? 0 : this.helpCursor - 1;
                        if (this.helpScroll > this.helpCursor) {
                            --this.helpScroll;
                        }
                    } else if (this.detailScroll > 0) {
                        --this.detailScroll;
                    }
                }
            } else if (this.aboutOpen) {
                if (keyCode == -1) {
                    // Up stops at 0; down moves only when the text is longer than the visible
                    // lines and stops at aboutLines.length - aboutVisibleLines, for example 18
                    // with 30 lines and 12 visible.
                    this.aboutScroll = this.aboutScroll == 0 ? 0 : this.aboutScroll - 1;
                } else if (keyCode == -2 && this.aboutVisibleLines < this.aboutLines.length) {
                    this.aboutScroll = this.aboutScroll == this.aboutLines.length - this.aboutVisibleLines ? this.aboutLines.length - this.aboutVisibleLines : this.aboutScroll + 1;
                }
            }
        } else if (keyCode == -5) {
            // The action belongs to whichever slot sits at state 0. slotStates changes only when a
            // leg ends, so between the two legs of a rotation every state is odd and this key does
            // nothing.
            if (this.slotStates[0] == 0) {
                // An exception from the actions below is shown in a popup, and the menu stays on
                // screen.
                try {
                    // Slot 0 tries, in order, nickname handling, saving, loading and the routed
                    // map event; only the first case that applies runs.
                    if (this.nicknameMode) {
                        if (GameScreen.nicknameStatus == -1) {
                            ((GameScreen)this.getCanvas()).promptText(TextUtil.localize("Nick Name"));
                        } else {
                            ((GameScreen)this.getCanvas()).bindNickname(this);
                        }
                    } else if (((GameScreen)this.getCanvas()).canSave()) {
                        ((GameScreen)this.getCanvas()).saveGame();
                        this.getCanvas().clearSoftKeys();
                        // A move to the next screen follows a save, a load, or a routed event that
                        // returns 1; nickname handling stays on this screen.
                        this.getCanvas().setScreen(this.getNextScreen());
                    } else if (((GameScreen)this.getCanvas()).canLoad()) {
                        ((GameScreen)this.getCanvas()).loadGame();
                        this.getCanvas().setScreen(this.getNextScreen());
                    } else if (EventRouter.handleEvent(TextUtil.localize("Map"), this, this.getCanvas()) == 1) {
                        this.getCanvas().clearSoftKeys();
                        this.getCanvas().setScreen(this.getNextScreen());
                    }
                } catch (Exception e) {
                    this.getCanvas().setPopup(String.valueOf(e));
                }
            } else if (this.slotStates[1] == 0) {
                // Slot 1 ends the MIDlet.
                this.getCanvas().getMidlet().notifyDestroyed();
            } else if (this.slotStates[2] == 0) {
                // Slots 2, 3 and 4 open the help, about and options views, each replacing the soft
                // keys with one transition key.
                this.helpOpen = true;
                this.getCanvas().clearSoftKeys();
                this.getCanvas().setSoftKeys(GameScreen.SCREEN_TRANSITION, null);
            } else if (this.slotStates[3] == 0) {
                this.getCanvas().clearSoftKeys();
                this.getCanvas().setSoftKeys(GameScreen.SCREEN_TRANSITION, null);
                this.aboutOpen = true;
                // About text is wrapped once on opening, to the screen width less 40 and less the
                // canvas footer height; aboutScroll is reset to 0 by handleCommand on close.
                this.aboutLines = GameScreen.getFont().wrapText(GameScreen.normalizeText(this.aboutContent), this.getScreenWidth() - 40 - ((GameScreen)this.getCanvas()).footerHeight);
            } else if (this.slotStates[4] == 0) {
                this.optionsOpen = true;
                this.getCanvas().clearSoftKeys();
                this.getCanvas().setSoftKeys(GameScreen.SCREEN_TRANSITION, null);
            }

        } else if (keyCode == -3) {
            // A rotation starts only when idle, and each target steps one state forward with 9
            // wrapping to 0. updateAnimation then carries every slot two states, one leg to an odd
            // state and a second leg on to the next even one.
            if (this.moveDirection == 0) {
                this.moveDirection = 1;

                for(int slot = 0; slot < this.slotCount; ++slot) {
                    if (this.slotTargetStates[slot] == this.maxSlotState) {
                        this.slotTargetStates[slot] = 0;
                    } else {
                        ++this.slotTargetStates[slot];
                    }
                }

            }
        } else if (keyCode == -4) {
            if (this.moveDirection == 0) {
                this.moveDirection = -1;

                // Same as above in the other direction, with 0 wrapping to 9.
                for(int slot = 0; slot < this.slotCount; ++slot) {
                    if (this.slotTargetStates[slot] == 0) {
                        this.slotTargetStates[slot] = this.maxSlotState;
                    } else {
                        --this.slotTargetStates[slot];
                    }
                }

            }
        } else if (keyCode == Canvas.KEY_STAR) {
            ((GameScreen)this.getCanvas()).openSettings();
        }

    }

    /**
     * Key code -7 returns from an open help entry to the help list; key code -6 closes whichever
     * view is open and resets every cursor and scroll, so the next opening starts at the top. On
     * that close the soft keys are cleared but not set again.
     */
    protected void handleCommand(int keyCode, String label) {
        if (keyCode == -7 && this.helpOpen && this.helpDetailOpen) {
            this.detailScroll = 0;
            this.helpDetailOpen = false;
            this.getCanvas().clearSoftKeys();
            this.getCanvas().setSoftKeys(GameScreen.SCREEN_TRANSITION, null);
        } else if (keyCode == -6 && (this.helpOpen || this.helpDetailOpen || this.aboutOpen || this.optionsOpen)) {
            this.getCanvas().clearSoftKeys();
            this.aboutOpen = false;
            this.optionsOpen = false;
            this.helpOpen = false;
            this.helpDetailOpen = false;
            this.helpCursor = 0;
            this.helpScroll = 0;
            this.detailScroll = 0;
            this.aboutScroll = 0;
        }

    }

    /**
     * A copy of the image with every pixel's alpha set to the low byte of alpha.
     */
    public Image withAlpha(Image image, int alpha) {
        // One int per pixel in 0xAARRGGBB form, read with the image width as the scan length.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < pixels.length; ++i) {
            // Keeps the colour bits and replaces the alpha byte; only the low 8 bits of alpha are
            // used, so larger values wrap.
            pixels[i] = (pixels[i] & 0xFFFFFF) | ((alpha & 0xFF) << 24);
        }
        // true makes the new image honour the per-pixel alpha just written.
        return Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), true);
    }

    /**
     * Advances one frame of the ring move and one of the pulse, then builds a new pulseImage,
     * allocating a full pixel array on every call; paintMenu draws that image.
     */
    public void updateAnimation() {
        if (this.moveDirection != 0) {
            ++this.moveFrame;
            // Before the last frame of a leg, each slot steps by its leg's full distance over
            // moveFrames with integer division; the last frame snaps to the exact target, so
            // truncation never builds up. From state 0 to 1, x moves by (60 - 85) / 2 = -12 to 73,
            // then snaps to 60.
            if (this.moveFrame != this.moveFrames) {
                for(int slot = 0; slot < this.slotCount; ++slot) {
                    this.slotPositions[slot][0] += (this.slotTargets[this.slotTargetStates[slot]][0] - this.slotTargets[this.slotStates[slot]][0]) / this.moveFrames;
                    this.slotPositions[slot][1] += (this.slotTargets[this.slotTargetStates[slot]][1] - this.slotTargets[this.slotStates[slot]][1]) / this.moveFrames;
                }

            } else {
                this.moveFrame = 0;

                for(int slot = 0; slot < this.slotCount; ++slot) {
                    this.slotStates[slot] = this.slotTargetStates[slot];
                    this.slotPositions[slot][0] = this.slotTargets[this.slotTargetStates[slot]][0];
                    this.slotPositions[slot][1] = this.slotTargets[this.slotTargetStates[slot]][1];
                    // odd states are in-between positions, so keep moving one more step
                    if (this.slotTargetStates[slot] % 2 == 1) {
                        if (this.moveDirection == 1) {
                            if (this.slotTargetStates[slot] == this.maxSlotState) {
                                this.slotTargetStates[slot] = 0;
                            } else {
                                ++this.slotTargetStates[slot];
                            }
                        } else if (this.moveDirection == -1) {
                            if (this.slotTargetStates[slot] == 0) {
                                this.slotTargetStates[slot] = this.maxSlotState;
                            } else {
                                --this.slotTargetStates[slot];
                            }
                        }
                    } else {
                        // Reaching an even state ends the rotation; all slots share the same
                        // parity, since they start on even states and always step together.
                        this.moveDirection = 0;
                    }
                }

            }
        }

        // The pulse runs in legs of three calls: two steps of a third, then a snap to the target
        // and a flip of direction, so a full cycle takes six calls.
        ++this.pulseFrame;
        if (this.pulseFrame != this.pulseFrames) {
            // The step is a third of the signed distance between the two endpoints, worked out
            // from the endpoints rather than from pulseValue.
            if (this.pulseTarget == this.maxAlpha) {
                this.pulseValue += (this.pulseTarget - this.pulseColorA) / this.pulseFrames;
            } else {
                this.pulseValue += (this.pulseTarget - this.maxAlpha) / this.pulseFrames;
            }

        } else {
            this.pulseFrame = 0;
            this.pulseValue = this.pulseTarget;
            if (this.pulseValue == this.maxAlpha) {
                this.pulseTarget = this.pulseColorA;
            } else {
                this.pulseTarget = this.maxAlpha;
            }

        }

        // Only the low byte of pulseValue reaches the image, through withAlpha.
        this.pulseImage = this.withAlpha(this.pulseBaseImage, this.pulseValue);
    }

    /**
     * Only one view is painted: help, then about, then options take priority over the ring menu.
     */
    public void paint(Graphics graphics) {
        if (this.helpOpen) {
            this.paintHelp(graphics);
        } else if (this.aboutOpen) {
            this.paintAbout(graphics);
        } else if (this.optionsOpen) {
            this.paintOptions(graphics);
        } else {
            this.paintMenu(graphics);
        }

    }

    /**
     * Draws a full-screen fill, the title box and one centred row per option. Row y is
     * optionsOrigin[1] + item * 90 / count + 30, so 90 for item 0 and 135 for item 1 of two; text
     * x is 126 minus half the text width, and the cursor row gets a highlight 2 pixels above its
     * text.
     */
    private void paintOptions(Graphics graphics) {
        graphics.setColor(5347015);
        graphics.fillRect(0, 0, this.getScreenWidth(), this.getScreenHeight());
        TextRenderer.drawTitle(graphics, this.optionsTitle, optionsOrigin, optionsSize, 20);
        int textOffset = (optionsSize[1] / this.optionItems.length - GameScreen.getFont().getLineHeight()) / 2;

        for(int item = 0; item < this.optionItems.length; ++item) {
            if (item == this.optionCursor) {
                graphics.setColor(12763854);
                graphics.fillRoundRect(optionsOrigin[0] + 5 + 1, optionsOrigin[1] + item * (optionsSize[1] - 20) / this.optionItems.length + 20 + 10 - 2, optionsSize[0] - 10 - 2, this.lineHeight, 3, 3);
            }

            // Item 0 shows the music flag and item 1 the sound effects flag by appending the on or
            // off label; any further item is drawn alone.
            if (GameScreen.musicOn && item == 0) {
                GameScreen.getFont().setFont(GameScreen.fontIds[1]);
                GameScreen.getFont().drawString(graphics, this.optionItems[item] + this.onLabel, optionsOrigin[0] + 5 + 1 + optionsSize[0] / 2 - GameScreen.getFont().stringWidth(this.optionItems[item] + this.onLabel) / 2, optionsOrigin[1] + item * (optionsSize[1] - 20) / this.optionItems.length + 20 + 10, TEXT_ANCHOR);
            } else if (!GameScreen.musicOn && item == 0) {
                GameScreen.getFont().setFont(GameScreen.fontIds[1]);
                GameScreen.getFont().drawString(graphics, this.optionItems[item] + this.offLabel, optionsOrigin[0] + 5 + 1 + optionsSize[0] / 2 - GameScreen.getFont().stringWidth(this.optionItems[item] + this.offLabel) / 2, optionsOrigin[1] + item * (optionsSize[1] - 20) / this.optionItems.length + 20 + 10, TEXT_ANCHOR);
            } else if (GameScreen.soundEffectsOn && item == 1) {
                GameScreen.getFont().setFont(GameScreen.fontIds[1]);
                GameScreen.getFont().drawString(graphics, this.optionItems[item] + this.onLabel, optionsOrigin[0] + 5 + 1 + optionsSize[0] / 2 - GameScreen.getFont().stringWidth(this.optionItems[item] + this.onLabel) / 2, optionsOrigin[1] + item * (optionsSize[1] - 20) / this.optionItems.length + 20 + 10, TEXT_ANCHOR);
            } else if (!GameScreen.soundEffectsOn && item == 1) {
                GameScreen.getFont().setFont(GameScreen.fontIds[1]);
                GameScreen.getFont().drawString(graphics, this.optionItems[item] + this.offLabel, optionsOrigin[0] + 5 + 1 + optionsSize[0] / 2 - GameScreen.getFont().stringWidth(this.optionItems[item] + this.offLabel) / 2, optionsOrigin[1] + item * (optionsSize[1] - 20) / this.optionItems.length + 20 + 10, TEXT_ANCHOR);
            } else {
                GameScreen.getFont().setFont(GameScreen.fontIds[1]);
                GameScreen.getFont().drawString(graphics, this.optionItems[item], optionsOrigin[0] + 5 + 1 + optionsSize[0] / 2 - GameScreen.getFont().stringWidth(this.optionItems[item]) / 2, optionsOrigin[1] + item * (optionsSize[1] - 20) / this.optionItems.length + 20 + 10, TEXT_ANCHOR);
            }
        }

    }

    /**
     * Draws the ring in two passes so that buttons at states 0, 1 and 9 land on top of the rear
     * ones.
     */
    private void paintMenu(Graphics graphics) {
        // Centre the background on the canvas.
        graphics.drawImage(this.backgroundImage, (this.getCanvas().getWidth() - this.backgroundImage.getWidth()) / 2, (this.getCanvas().getHeight() - this.backgroundImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

        int slot;
        for(slot = 0; slot < this.slotCount; ++slot) {
            // First pass covers the rear states: 2, 3, 7 and 8 use the mid-size button, 4, 5 and 6
            // the smallest, and 0, 1 and 9 are left for the second pass.
            if (this.slotStates[slot] != 2 && this.slotStates[slot] != 3 && this.slotStates[slot] != 7 && this.slotStates[slot] != 8) {
                if (this.slotStates[slot] == 4 || this.slotStates[slot] == 5 || this.slotStates[slot] == 6) {
                    graphics.drawRegion(this.spriteSheet, this.buttonRegions[2][0], this.buttonRegions[2][1], this.buttonRegions[2][2], this.buttonRegions[2][3], Sprite.TRANS_NONE, this.slotPositions[slot][0], this.slotPositions[slot][1], Graphics.TOP | Graphics.LEFT);
                    // Icon row is 6 for slot 0 outside nickname mode, 5 for slot 4 while music is
                    // off, and the slot's own index otherwise; rear slots use the small variant,
                    // element 1.
                    if (!this.nicknameMode && slot == 0) {
                        // Each icon is centred horizontally on its button, with its top at the
                        // button's vertical middle.
                        graphics.drawRegion(this.iconSheet, this.iconRegions[6][1][0], this.iconRegions[6][1][1], this.iconRegions[6][1][2], this.iconRegions[6][1][3], Sprite.TRANS_NONE, this.slotPositions[slot][0] + this.buttonRegions[2][2] / 2 - this.iconRegions[6][1][2] / 2, this.slotPositions[slot][1] + this.buttonRegions[2][3] / 2, Graphics.TOP | Graphics.LEFT);
                    } else if (slot == 4 && !GameScreen.musicOn) {
                        graphics.drawRegion(this.iconSheet, this.iconRegions[5][1][0], this.iconRegions[5][1][1], this.iconRegions[5][1][2], this.iconRegions[5][1][3], Sprite.TRANS_NONE, this.slotPositions[slot][0] + this.buttonRegions[2][2] / 2 - this.iconRegions[5][1][2] / 2, this.slotPositions[slot][1] + this.buttonRegions[2][3] / 2, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawRegion(this.iconSheet, this.iconRegions[slot][1][0], this.iconRegions[slot][1][1], this.iconRegions[slot][1][2], this.iconRegions[slot][1][3], Sprite.TRANS_NONE, this.slotPositions[slot][0] + this.buttonRegions[2][2] / 2 - this.iconRegions[slot][1][2] / 2, this.slotPositions[slot][1] + this.buttonRegions[2][3] / 2, Graphics.TOP | Graphics.LEFT);
                    }
                }
            } else {
                graphics.drawRegion(this.spriteSheet, this.buttonRegions[0][0], this.buttonRegions[0][1], this.buttonRegions[0][2], this.buttonRegions[0][3], Sprite.TRANS_NONE, this.slotPositions[slot][0], this.slotPositions[slot][1], Graphics.TOP | Graphics.LEFT);
                if (!this.nicknameMode && slot == 0) {
                    graphics.drawRegion(this.iconSheet, this.iconRegions[6][1][0], this.iconRegions[6][1][1], this.iconRegions[6][1][2], this.iconRegions[6][1][3], Sprite.TRANS_NONE, this.slotPositions[slot][0] + this.buttonRegions[0][2] / 2 - this.iconRegions[6][1][2] / 2, this.slotPositions[slot][1] + this.buttonRegions[0][3] / 2, Graphics.TOP | Graphics.LEFT);
                } else if (slot == 4 && !GameScreen.musicOn) {
                    graphics.drawRegion(this.iconSheet, this.iconRegions[5][1][0], this.iconRegions[5][1][1], this.iconRegions[5][1][2], this.iconRegions[5][1][3], Sprite.TRANS_NONE, this.slotPositions[slot][0] + this.buttonRegions[0][2] / 2 - this.iconRegions[5][1][2] / 2, this.slotPositions[slot][1] + this.buttonRegions[0][3] / 2, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawRegion(this.iconSheet, this.iconRegions[slot][1][0], this.iconRegions[slot][1][1], this.iconRegions[slot][1][2], this.iconRegions[slot][1][3], Sprite.TRANS_NONE, this.slotPositions[slot][0] + this.buttonRegions[0][2] / 2 - this.iconRegions[slot][1][2] / 2, this.slotPositions[slot][1] + this.buttonRegions[0][3] / 2, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        // Second pass: state 0 gets pulseImage with the large icon centred on the pulse image's
        // size, and states 1 and 9 get the largest button with the large icon.
        for(slot = 0; slot < this.slotCount; ++slot) {
            if (this.slotStates[slot] == 0) {
                graphics.drawImage(this.pulseImage, this.slotPositions[slot][0], this.slotPositions[slot][1], Graphics.TOP | Graphics.LEFT);
                if (!this.nicknameMode && slot == 0) {
                    graphics.drawRegion(this.iconSheet, this.iconRegions[6][0][0], this.iconRegions[6][0][1], this.iconRegions[6][0][2], this.iconRegions[6][0][3], Sprite.TRANS_NONE, this.slotPositions[slot][0] + this.pulseBaseImage.getWidth() / 2 - this.iconRegions[6][0][2] / 2, this.slotPositions[slot][1] + this.pulseBaseImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                } else if (slot == 4 && !GameScreen.musicOn) {
                    graphics.drawRegion(this.iconSheet, this.iconRegions[5][0][0], this.iconRegions[5][0][1], this.iconRegions[5][0][2], this.iconRegions[5][0][3], Sprite.TRANS_NONE, this.slotPositions[slot][0] + this.pulseBaseImage.getWidth() / 2 - this.iconRegions[5][0][2] / 2, this.slotPositions[slot][1] + this.pulseBaseImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawRegion(this.iconSheet, this.iconRegions[slot][0][0], this.iconRegions[slot][0][1], this.iconRegions[slot][0][2], this.iconRegions[slot][0][3], Sprite.TRANS_NONE, this.slotPositions[slot][0] + this.pulseBaseImage.getWidth() / 2 - this.iconRegions[slot][0][2] / 2, this.slotPositions[slot][1] + this.pulseBaseImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                }
            } else if (this.slotStates[slot] == 1 || this.slotStates[slot] == 9) {
                graphics.drawRegion(this.spriteSheet, this.buttonRegions[1][0], this.buttonRegions[1][1], this.buttonRegions[1][2], this.buttonRegions[1][3], Sprite.TRANS_NONE, this.slotPositions[slot][0], this.slotPositions[slot][1], Graphics.TOP | Graphics.LEFT);
                if (!this.nicknameMode && slot == 0) {
                    graphics.drawRegion(this.iconSheet, this.iconRegions[6][0][0], this.iconRegions[6][0][1], this.iconRegions[6][0][2], this.iconRegions[6][0][3], Sprite.TRANS_NONE, this.slotPositions[slot][0] + this.buttonRegions[1][2] / 2 - this.iconRegions[6][0][2] / 2, this.slotPositions[slot][1] + this.buttonRegions[1][3] / 2, Graphics.TOP | Graphics.LEFT);
                } else if (slot == 4 && !GameScreen.musicOn) {
                    graphics.drawRegion(this.iconSheet, this.iconRegions[5][0][0], this.iconRegions[5][0][1], this.iconRegions[5][0][2], this.iconRegions[5][0][3], Sprite.TRANS_NONE, this.slotPositions[slot][0] + this.buttonRegions[1][2] / 2 - this.iconRegions[5][0][2] / 2, this.slotPositions[slot][1] + this.buttonRegions[1][3] / 2, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawRegion(this.iconSheet, this.iconRegions[slot][0][0], this.iconRegions[slot][0][1], this.iconRegions[slot][0][2], this.iconRegions[slot][0][3], Sprite.TRANS_NONE, this.slotPositions[slot][0] + this.buttonRegions[1][2] / 2 - this.iconRegions[slot][0][2] / 2, this.slotPositions[slot][1] + this.buttonRegions[1][3] / 2, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

    }

    private void paintAbout(Graphics graphics) {
        // The title is boxed at aboutTextIndent with aboutSize, and the lines from aboutScroll
        // onward are drawn from aboutTextOrigin within aboutRect.
        GameScreen.getFont().setFont(GameScreen.fontIds[0]);
        TextRenderer.drawTitle(graphics, this.aboutTitle, this.aboutTextIndent, aboutSize, 20);
        TextRenderer.drawLines(graphics, this.aboutLines, this.aboutScroll, this.aboutTextOrigin, this.aboutRect);
        ((GameScreen)this.getCanvas()).paintOverlay(graphics);
    }

    /**
     * Draws the help list and its scroll bar, then the open entry's box over them, and lets the
     * canvas paint its HUD and overlay last.
     */
    private void paintHelp(Graphics graphics) {
        TextRenderer.drawTitle(graphics, this.helpTitle, titleOrigin, titleSize, 20);

        // All eight rows are drawn from helpScroll; the cursor row gets a filled rounded highlight
        // with a white outline, starting 2 pixels above its text.
        for(int row = 0; row < VISIBLE_HELP_ROWS; ++row) {
            if (this.helpScroll + row == this.helpCursor) {
                graphics.setColor(12763854);
                graphics.fillRoundRect(titleOrigin[0] + 5 + 1, this.contentTop + 10 + row * this.lineHeight - 2, titleSize[0] - 10 - 2, this.lineHeight, 3, 3);
                graphics.setColor(16777215);
                graphics.drawRoundRect(titleOrigin[0] + 5 + 1, this.contentTop + 10 + row * this.lineHeight - 2, titleSize[0] - 10 - 2, this.lineHeight, 3, 3);
            }

            GameScreen.getFont().setFont(GameScreen.fontIds[1]);
            GameScreen.getFont().drawString(graphics, this.helpLabels[this.helpScroll + row], (this.getScreenWidth() - GameScreen.getFont().stringWidth(this.helpLabels[this.helpScroll + row])) / 2, this.contentTop + 10 + row * this.lineHeight, TEXT_ANCHOR);
        }

        // scroll bar track and thumb
        int trackHeight = this.lineHeight * VISIBLE_HELP_ROWS;
        // The track is split evenly by label count and the thumb follows the cursor: with 20-pixel
        // lines the track is 160, each thumb 20, and cursor 3 puts the thumb 60 pixels down.
        int thumbOffset = this.helpCursor * (trackHeight / this.helpLabels.length);
        int thumbHeight = trackHeight / this.helpLabels.length;
        graphics.setColor(16777215);
        graphics.fillRect(titleOrigin[0] + titleSize[0] - 3 - 5, this.contentTop + 10, 3, trackHeight);
        graphics.setColor(5936377);
        graphics.fillRect(titleOrigin[0] + titleSize[0] - 3 - 5, this.contentTop + 10 + thumbOffset, 3, thumbHeight);
        if (this.helpDetailOpen) {
            int line;
            // Box height is capped at eight line heights plus 40 pixels, matching the at most
            // eight lines drawn below.
            if (this.detailLines.length > VISIBLE_HELP_ROWS) {
                TextRenderer.drawTitle(graphics, this.helpLabels[this.helpCursor], new int[]{10, this.detailTop}, new int[]{this.getScreenWidth() - 20, VISIBLE_HELP_ROWS * this.lineHeight + 40}, 20);
            } else {
                TextRenderer.drawTitle(graphics, this.helpLabels[this.helpCursor], new int[]{10, this.detailTop}, new int[]{this.getScreenWidth() - 20, this.detailLines.length * this.lineHeight + 40}, 20);
            }

            // At most eight lines are drawn, starting at detailScroll; an up arrow sits above the
            // box while text is scrolled off the top, and a rotated arrow below it while lines
            // remain further down.
            for(line = 0; line < this.detailLines.length; ++line) {
                if (line < VISIBLE_HELP_ROWS) {
                    if (this.detailScroll > 0) {
                        graphics.drawImage(this.arrowImage, this.getScreenWidth() / 2 - this.arrowImage.getWidth() / 2, this.detailTop - this.arrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.detailScroll + VISIBLE_HELP_ROWS < this.detailLines.length) {
                        graphics.drawRegion(this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), Sprite.TRANS_MIRROR_ROT180, this.getScreenWidth() / 2 - this.arrowImage.getWidth() / 2, this.detailTop + VISIBLE_HELP_ROWS * this.lineHeight + 40, Graphics.TOP | Graphics.LEFT);
                    }

                    GameScreen.getFont().setFont(GameScreen.fontIds[1]);
                    // Each line starts 20 pixels from the left and 32 pixels below detailTop plus
                    // its row offset.
                    GameScreen.getFont().drawString(graphics, this.detailLines[this.detailScroll + line], 20, this.detailTop + 20 + 10 + line * this.lineHeight + 2, TEXT_ANCHOR);
                }
            }
        }

        ((GameScreen)this.getCanvas()).paintHud(graphics);
        ((GameScreen)this.getCanvas()).paintOverlay(graphics);
    }
}
