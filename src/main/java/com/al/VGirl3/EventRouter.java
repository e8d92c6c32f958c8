/*
 * Routes UI events by name for a game client: some become server requests, some go to the screen
 * or the current form, and "Request Minigame" events may start a minigame locally instead of
 * reaching the server. Each outgoing request is built on the object returned by the midlet's
 * getRequest, given fixed and per-player headers plus a reference id, then either sent over the
 * GameScreen connection and reset, or left prepared. Reference ids come from static counters
 * shared by all calls, so they advance once per prepared request for the whole run. handleEvent
 * returns a byte from 0 to 3 that tells the caller which branch handled the event. The canvas must
 * be a GameScreen, because both methods cast it.
 */
package com.al.VGirl3;

import com.al.VGirl3.minigame.MinigameScreen;
import com.al.VGirl3.minigame.bath.BubbleBathGame;
import com.al.VGirl3.minigame.bugs.BugsGame;
import com.al.VGirl3.minigame.casual.BarbellGame;
import com.al.VGirl3.minigame.casual.CollectMoneyGame;
import com.al.VGirl3.minigame.casual.KissingGame;
import com.al.VGirl3.minigame.dart.DartGame;
import com.al.VGirl3.minigame.driving.DrivingGame;
import com.al.VGirl3.minigame.fight.ExBoyFriendGame;
import com.al.VGirl3.minigame.fight.MotoFightGame;
import com.al.VGirl3.minigame.outdoor.ScubaGame;
import com.al.VGirl3.minigame.outdoor.SkiGame;
import com.al.VGirl3.minigame.outdoor.SpeedFlyGame;
import com.al.VGirl3.minigame.pipe.PipeMasterGame;
import com.al.VGirl3.minigame.ride.BullRidingGame;
import com.al.VGirl3.minigame.ride.SurfingGame;
import com.al.VGirl3.minigame.shaving.ShavingGame;
import com.al.ui.UIForm;
import com.al.ui.UIScreen;
import com.al.ui.event.UIEvent;

import java.util.Random;

public class EventRouter
{
    public static final byte TYPE_BYTE = 0;

    public static final byte TYPE_FOR = 1;

    public static final byte TYPE_IF = 2;

    public static final byte TYPE_INT = 3;

    /**
     * TYPE_CHAR has the same value, 0, as TYPE_BYTE, so the two cannot be told apart by value.
     */
    public static final byte TYPE_CHAR = 0;

    /**
     * Next sequence value to format. It starts at 1 and, after each id, stays between 1 and
     * sequenceModulus - 1.
     */
    private static int sequenceNumber = 1;

    private static int prefixDigits = 3;

    /**
     * Holds 1 until the first id is generated, then becomes 10^prefixDigits, which is 1000 with
     * the values shown.
     */
    private static int sequenceModulus = 1;

    /**
     * Null only before the first id, so it also marks whether the one-time setup in
     * generateReferenceId has run.
     */
    private static String randomSuffix = null;

    private static int suffixDigits = 2;

    // Reference id: a rolling sequence number followed by a random suffix chosen once per run
    private static String generateReferenceId()
    {
        // Setup runs once per run. sequenceModulus is multiplied only here, so later calls cannot
        // keep growing it.
        if (randomSuffix == null)
        {
            for (int i = 0; i < prefixDigits; i++)
            {
                sequenceModulus *= 10;
            }

            int i = 1;

            for (int j = 0; j < suffixDigits; j++)
            {
                i *= 10;
            }

            // Adding i before taking the substring pads the random part to exactly suffixDigits
            // digits. For example, a random 12345 gives 12345 % 100 + 100 = 145, and characters 1
            // to 2 give "45". A remainder of 7 gives 107 and so "07".
            randomSuffix = String.valueOf(Math.abs((new Random()).nextInt()) % i + i).substring(1, 1 + suffixDigits);
        }

        // The same padding trick applies to the sequence. With sequenceNumber 1 and modulus 1000,
        // 1001 becomes "001", and the id is "001" plus the suffix, such as "00145".
        String s = String.valueOf(sequenceNumber + sequenceModulus).substring(1, 1 + prefixDigits) + randomSuffix;
        // Wraps back to 1 instead of 0. After 999 the value is (999 + 1) % 1000 = 0, and max then
        // turns it into 1, so "000" is never produced.
        sequenceNumber = Math.max(1, (sequenceNumber + 1) % sequenceModulus);

        return s;
    }

    // Fills the shared request with the standard headers and the event; sends it only when asked
    private static void prepareRequest(UIEvent event, UIScreen canvas, boolean send)
    {
        // The first three header values are fixed strings. The next three come from static fields
        // on GameScreen.
        canvas.getMidlet().getRequest().setHeader("Operator-id", "1016");
        canvas.getMidlet().getRequest().setHeader("Language-id", "1");
        canvas.getMidlet().getRequest().setHeader("Device-id", "202");
        canvas.getMidlet().getRequest().setHeader("Msisdn", GameScreen.msisdn);
        canvas.getMidlet().getRequest().setHeader("User-Name", GameScreen.userName);
        canvas.getMidlet().getRequest().setHeader("User-id", GameScreen.userId + "");
        canvas.getMidlet().getRequest().setHeader("MIDlet-Version", canvas.getMidlet().getAppProperty("MIDlet-Version"));
        // The cast here fails for any canvas that is not a GameScreen, whether or not the request
        // is sent.
        canvas.getMidlet().getRequest().setHeader("Virtual-time", ((GameScreen) canvas).getVirtualTime() + "");
        // Every call uses up one reference id, including calls that only prepare the request
        // without sending it.
        canvas.getMidlet().getRequest().setHeader("Reference-id", generateReferenceId());
        canvas.getMidlet().getRequest().setEvent(event);

        if (send)
        {
            System.out.println("send request " + event.getName());
            ((GameScreen) canvas).getConnection().send(canvas.getMidlet().getRequest());
            // The request is reset only after a send. Requests that are prepared but not sent keep
            // their headers and event on the request object.
            canvas.getMidlet().getRequest().reset();
        }
    }

    /**
     * Matches the event name against fixed lists in order. Return 1 means a request was sent or
     * the screen processed the event. Return 2 means a sync-type request was sent or prepared, or
     * a content form showed the event. Return 0 is given only for "Movie". Return 3 covers unknown
     * names and content events whose form is not a ContentScreen.
     */
    public static byte handleEvent(UIEvent event, UIForm form, UIScreen canvas)
    {
        System.out.println("[UIEventHandler]event name: " + event.getName());
        System.out.println("event name:" + event.getName() + ":" + "event target:" + event.getTarget());

        ((GameScreen) canvas).addLog("*" + event.getName());

        // The name checks short-circuit, so the five extraRequestNames entries are read only when
        // no earlier name matched. When they are read, the array must have at least five elements.
        if (event.getName().equals("Request Login") || event.getName().equals("Request Game List")
                || event.getName().equals("Request Movie")
                || event.getName().equals("Request Email Box")
                || event.getName().equals("Request Generate Email")
                || event.getName().equals("Request Gallery")
                || event.getName().equals("Request Calendar")
                || event.getName().equals("Request Email Status Update")
                || event.getName().equals("Request SMS Box Inbox")
                || event.getName().equals("Request SMS Status Update")
                || event.getName().equals("Request Locker") || event.getName().equals("Request Phone Chat")
                || event.getName().equals("Request Good Minigame Result")
                || event.getName().equals("Request Bad Minigame Result")
                || event.getName().equals("Request Set Girl")
                || event.getName().equals("Request Minigame Introduction")
                || event.getName().equals("Request Date Miss")
                || event.getName().equals("Request " + GameScreen.extraRequestNames[0])
                || event.getName().equals("Request " + GameScreen.extraRequestNames[1])
                || event.getName().equals("Request " + GameScreen.extraRequestNames[2])
                || event.getName().equals("Request " + GameScreen.extraRequestNames[3])
                || event.getName().equals("Request " + GameScreen.extraRequestNames[4])
                || event.getName().equals("Request Arcade") || event.getName().equals("Request Love Letter"))
        {
            // The phone-chat and love-letter flags are set only when the request comes from the
            // form named "Score". Any other form, or a null form, leaves them unchanged.
            if (form != null && form.getName().equals("Score"))
            {
                if (event.getName().equals("Request Phone Chat"))
                {
                    GameScreen.setPhoneChatFromScore(true);
                }
                else if (event.getName().equals("Request Love Letter"))
                {
                    GameScreen.setLoveLetterFromScore(true);
                }
            }

            EventRouter.prepareRequest(event, canvas, true);

            return 1;
        }

        // "Request SMS Sync" and "Request Next Minigame Details" skip this whole block and fall
        // through to the prepare-only branch at the end.
        if (!event.getName().equals("Request SMS Sync") && !event.getName().equals("Request Next Minigame Details"))
        {
            if (event.getName().equals("Request Email Sync") || event.getName().equals("Request UnLocked scene")
                    || event.getName().equals("Request Score Sync"))
            {
                EventRouter.prepareRequest(event, canvas, true);

                return 2;
            }

            if (event.getName().equals("Request Minigame"))
            {
                int minigameId = event.readInt();
                // Rewinding after readInt puts the event back at the start of its data before it
                // may be passed to prepareRequest below, so a forwarded event is not left partly
                // read.
                event.rewind();
                UIEvent message = null;
                
                // Minigames that can start locally; any other id is sent to the server
                if (minigameId == 29)
                {
                    message = MinigameScreen.createMinigameEvent(minigameId, "ExBoyFriend", ExBoyFriendGame.introTitle, ExBoyFriendGame.introText);
                }
                else if (minigameId == 24)
                {
                    message = MinigameScreen.createMinigameEvent(minigameId, "MotoFight", MotoFightGame.introTitle, MotoFightGame.introText);
                }
                else if (minigameId == 16)
                {
                    message = MinigameScreen.createMinigameEvent(minigameId, "BubbleBathArielle", BubbleBathGame.introTitles[0], BubbleBathGame.introTexts[0]);
                }
                else if (minigameId == 23)
                {
                    message = MinigameScreen.createMinigameEvent(minigameId, "BubbleBathBree", BubbleBathGame.introTitles[1], BubbleBathGame.introTexts[1]);
                }
                else if (minigameId == 20)
                {
                    message = MinigameScreen.createMinigameEvent(minigameId, "Bugs", BugsGame.introTitle, BugsGame.introText);
                }
                else if (minigameId == 27)
                {
                    message = MinigameScreen.createMinigameEvent(minigameId, "BullRiding", BullRidingGame.introTitle, BullRidingGame.introText);
                }
                else if (minigameId == 19)
                {
                    message = MinigameScreen.createMinigameEvent(minigameId, "Surfing", SurfingGame.introTitle, SurfingGame.introText);
                }
                else if (minigameId == 22)
                {
                    message = MinigameScreen.createMinigameEvent(minigameId, "DartBree", DartGame.introTitles[0], DartGame.introTexts[0]);
                }
                else if (minigameId == 26)
                {
                    message = MinigameScreen.createMinigameEvent(minigameId, "DartChloe", DartGame.introTitles[1], DartGame.introTexts[1]);
                }
                else if (minigameId == 28)
                {
                    message = MinigameScreen.createMinigameEvent(minigameId, "PipeMaster", PipeMasterGame.introTitle, PipeMasterGame.introText);
                }
                else if (minigameId == 25)
                {
                    message = MinigameScreen.createMinigameEvent(minigameId, "Shaving", ShavingGame.introTitle, ShavingGame.introText);
                }
                else if (minigameId == 31)
                {
                    message = MinigameScreen.createMinigameEvent(minigameId, "CollectMoney", CollectMoneyGame.introTitle, CollectMoneyGame.introText);
                }
                else if (minigameId == 32)
                {
                    message = MinigameScreen.createMinigameEvent(minigameId, "Barbell", BarbellGame.introTitle, BarbellGame.introText);
                }
                else if (minigameId == 33)
                {
                    message = MinigameScreen.createMinigameEvent(minigameId, "KissingArielle", KissingGame.introTitles[0], KissingGame.introTexts[0]);
                }
                else if (minigameId == 34)
                {
                    message = MinigameScreen.createMinigameEvent(minigameId, "KissingBree", KissingGame.introTitles[1], KissingGame.introTexts[1]);
                }
                else if (minigameId == 35)
                {
                    message = MinigameScreen.createMinigameEvent(minigameId, "KissingChloe", KissingGame.introTitles[2], KissingGame.introTexts[2]);
                }
                else if (minigameId == 18)
                {
                    message = MinigameScreen.createMinigameEvent(minigameId, "SpeedFly", SpeedFlyGame.introTitle, SpeedFlyGame.introText);
                }
                else if (minigameId == 17)
                {
                    message = MinigameScreen.createMinigameEvent(minigameId, "SkiGame", SkiGame.introTitle, SkiGame.introText);
                }
                else if (minigameId >= 1 && minigameId <= 15)
                {
                    // Ids 1 to 15 all open the same Driving intro (index 0), and id 21 uses index
                    // 1 of the same arrays. Each specific id checked here is above 15, so the
                    // range never overlaps them.
                    message = MinigameScreen.createMinigameEvent(minigameId, "Driving", DrivingGame.introTitles[0], DrivingGame.introTexts[0]);
                }
                else if (minigameId == 30)
                {
                    message = MinigameScreen.createMinigameEvent(minigameId, "Scuba", ScubaGame.introTitle, ScubaGame.introText);
                }
                else if (minigameId == 21)
                {
                    message = MinigameScreen.createMinigameEvent(minigameId, "Racing", DrivingGame.introTitles[1], DrivingGame.introTexts[1]);
                }

                // Ids with no local game, such as 0, negative values or 36 and above, leave
                // message null and are forwarded to the server. Both outcomes return 1.
                if (message != null)
                {
                    canvas.processEvent(message);
                }
                else
                {
                    EventRouter.prepareRequest(event, canvas, true);
                }

                return 1;
            }
            else
            {
                // These names are screen navigation events. They go straight to
                // canvas.processEvent, and nothing is sent.
                if (event.getName().equals("Phone SMS") || event.getName().equals("Phone 3")
                        || event.getName().equals("Locker") 
                        || event.getName().equals("Computer 1")
                        || event.getName().equals("Computer Email")
                        || event.getName().equals("Gallery")
                        || event.getName().equals("Main Menu") || event.getName().equals("Score")
                        || event.getName().equals("Restart") || event.getName().equals("Error")
                        || event.getName().equals("Choose Girl")
                        || event.getName().equals("Map") || event.getName().equals("End Game"))
                {
                    canvas.processEvent(event);

                    return 1;
                }
                else if (event.getName().equals("Movie"))
                {
                    // Handled exactly like the navigation names above, but returns 0 instead of 1.
                    canvas.processEvent(event);

                    return 0;
                }
                else if (event.getName().equals("SMS Content"))
                {
                    // The three content branches behave the same way: they show the event in the
                    // form only if the form is a ContentScreen, and otherwise return 3 without
                    // touching the event.
                    if (form instanceof ContentScreen)
                    {
                        ((ContentScreen) form).showContent(event);

                        return 2;
                    }
                    else
                    {
                        return 3;
                    }
                }
                else if (event.getName().equals("Calendar Content"))
                {
                    if (form instanceof ContentScreen)
                    {
                        ((ContentScreen) form).showContent(event);

                        return 2;
                    }
                    else
                    {
                        return 3;
                    }
                }
                else if (event.getName().equals("Email Content"))
                {
                    if (form instanceof ContentScreen)
                    {
                        ((ContentScreen) form).showContent(event);

                        return 2;
                    }
                    else
                    {
                        return 3;
                    }
                }
                else
                {
                    // Any name not matched above is ignored here and reported with 3.
                    return 3;
                }
            }

        }

        // sync requests: headers and event are prepared, but nothing is sent yet
        else
        {
            // Because send is false, the request is not reset, so the headers and event set by
            // prepareRequest stay on the request object.
            EventRouter.prepareRequest(event, canvas, false);

            return 2;
        }
    }
}
