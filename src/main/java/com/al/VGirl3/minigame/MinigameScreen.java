/*
 * Runs a minigame as a state machine. Intro and instruction text pages are scrolled and confirmed
 * by key, then rounds pass through round-start, ready, correct and playing states, timed against
 * stateStartTime. setState is the one place that changes state and runs side effects: starting the
 * timer, counting rounds, flushing the log and notifying the subclass. onKeyEvent and onCommand
 * turn keys and soft commands into those transitions, while subclasses supply the scene, per-frame
 * updates and a result code. finishMinigame applies score-table deltas to the shared attributes
 * and money, routes a result Message through EventRouter and returns to the previous screen. init
 * must run before painting or key handling, since it fills the dialog geometry, wrapped text and
 * logger.
 */
package com.al.VGirl3.minigame;

import com.al.VGirl3.EventRouter;
import com.al.VGirl3.GameScreen;
import com.al.VGirl3.TextRenderer;
import com.al.framework.util.GameTimer;
import com.al.framework.util.RecordLog;
import com.al.framework.util.Message;
import com.al.framework.util.BitmapFont;
import com.al.framework.util.Loadable;
import com.al.framework.AppController;
import com.al.framework.Screen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MinigameScreen extends Screen implements Loadable {
	/**
	 * Shared by every instance and filled in init; paintGame and paintScore centre their text on
	 * these width and height values.
	 */
	public static int[] screenSize=new int[2];
	public static final byte STATE_INTRO = 0;
	public static final byte STATE_INSTRUCTIONS = 1;
	public static final byte STATE_PLAYING = 2;
	public static final byte STATE_ROUND_START = 3;
	/**
	 * onKeyEvent advances with state + 1, so each ready state must stay one below its correct
	 * state.
	 */
	public static final byte STATE_READY = 4;
	/**
	 * Reached only from STATE_READY through the +1 step in onKeyEvent.
	 */
	public static final byte STATE_CORRECT = 5;
	public static final byte STATE_ROUND_WON = 6;
	public static final byte STATE_NEXT_ROUND = 7;
	public static final byte STATE_RESULT_DELAY = 8;
	public static final byte STATE_RESULT = 9;
	public static final byte STATE_EXIT = 10;
	public static final byte STATE_DIALOG = 11;
	public static final byte STATE_LIFE_LOST = 12;
	/**
	 * Must stay one below STATE_RETRY_CORRECT, because onKeyEvent advances it with state + 1 as
	 * well.
	 */
	public static final byte STATE_RETRY_READY = 13;
	public static final byte STATE_RETRY_CORRECT = 14;
	public static final byte STATE_FAILED = 15;
	
	/**
	 * Width and height of the intro and instruction box; init centres it on screen.
	 */
	private static final int[] boxSize = new int[] {200,200};
	private final int[] heartPos=new int[]{84,4};
	private static final int LINE_HEIGHT = 20;
	public static String startMessage;
	public static String resumeMessage;
	public static String hintMessage;
	public static String pauseMessage;
	public static String failHeader;
	public static String winMessage;
	public static String failBody;
	
	private String introMessage,instructionMessage;
	private static final int MAX_WIDTH = 200;
	private int state = STATE_INTRO, previousState = -1;
	
	/**
	 * Highest value ever passed to setHearts; once it exceeds 3, paintHearts draws one icon with a
	 * count instead of a row.
	 */
	private int maxHearts;
	private int hearts;
	private int score;
	private int[] dialogPos = new int[2];
	private int yOffset = 0;
	private GameTimer timer;
	private String hintText;
	private String titleText;
	private BitmapFont font;
	private String[] lines;
	private int scrollIndex = 0;
	private int[] textPos = new int[2], textSize = new int[2];
	private int linesPerPage;
	private boolean minigameStarted=false;

	/**
	 * Set by setState when a timed state begins; updateState compares the elapsed time with the
	 * delays below.
	 */
	private long stateStartTime;
	
	private int round;
	private int rounds = 1;
	
	protected Image heartImage;
	public static Random random = new Random(System.currentTimeMillis());
	public static String readyText;
	public static String correctText;
	public static String roundPrefix;
	public static String goText;
	public static String endText;
	
	// state delays in milliseconds
	private int feedbackDelay = 1000;
	private int countdownDelay = 1000;
	private int goDelay = 2000;
	/**
	 * How long STATE_LIFE_LOST lasts before updateState resumes play or moves to the retry ready
	 * state.
	 */
	private int resultDelay = 3500;
	
	private boolean alternate;
	
	private String successTitle = "";
	private String failureTitle = "";
	private String successDetail = "";
	private String failureDetail = "";
	private boolean pendingSync;
	
	private boolean inputLocked;
	private RecordLog logger;
	private String logName;
	protected Message message;
	protected int level;
	/**
	 * Rows are indexed by score level; columns 0 to 4 are attribute deltas and column 5 is the
	 * money delta, as submitScore reads them.
	 */
	protected static int[][] scoreTable = new int[1][6];
	protected final int padX = 10;
	protected final int padY = -10;
	protected final int[] thresholds = new int[]{0, 200, 500, 1000};
	public static final int MAX_LEVEL = 100;
	/**
	 * '#' on the instructions page cycles secretKey through these three values while cheats are
	 * enabled, and finishMinigame then forces a good or bad result regardless of the result code.
	 */
	private int KEY_NONE=0, KEY_GOOD=1, KEY_BAD=2;
	private int secretKey=KEY_NONE;
	
	/**
	 * Only stores values here; screen geometry and the wrapped intro text wait for init, which
	 * needs the controller.
	 */
	public MinigameScreen(String title, String introMsg, String instructionMsg, int rounds, int level) {
		super(title);
		this.font = GameScreen.getFont();
		this.introMessage=introMsg;
		this.instructionMessage=instructionMsg;
		this.level=level;
		
		setRounds(rounds);
	}

	protected void setMessages(String intro, String info) {
		this.introMessage = intro;
		this.instructionMessage = info;
	}
	
	
	/**
	 * Nulls the arrays that init and the painters write into, so neither may run on this screen
	 * afterwards.
	 */
	protected void clearResources() {
		introMessage=null;
		instructionMessage=null;
		dialogPos=null;
		timer=null;
		hintText=null;
		titleText=null;
		lines=null;
		textPos=null;
		textSize=null;
		heartImage=null;
		logName=null;
	}

	public static void setScoreTable(int[][] table) {
		scoreTable=null; //free up mem
		scoreTable=table;
	}
	
	protected void setRounds(int r) {
		rounds = r;
	}
	
	protected void setResultTexts(String success, String failure) {
		successTitle = success;
		failureTitle = failure;
	}
	
	protected void setDetailTexts(String success, String failure) {
		successDetail = success;
		failureDetail = failure;
	}
	
	@Override
	protected void init() {
		super.init();
		logger=getController().getServices().getRecordLog();
		screenSize[0] = getScreenWidth(); 
		screenSize[1] = getScreenHeight();
		
		// Centres the box. On a 240x320 screen, x = (240-200)/2 = 20 and y = 60 + yOffset.
		dialogPos[0] = (getScreenWidth() - boxSize[0]) / 2;
		dialogPos[1] = ((getScreenHeight() - boxSize[1]) / 2) + yOffset;
		// Wrap width is the box minus padX on both sides minus the scrollbar, i.e. 180 minus
		// scrollbarWidth.
		lines = font.wrapText(GameScreen.translate(introMessage), (boxSize[0] - padX - padX) - ((GameScreen) getController()).scrollbarWidth);
		scrollIndex = 0;

		textPos[0] = dialogPos[0] + padX/2;
		// padY is -10, so subtracting it moves the text down. With dialogPos[1] = 60 the first
		// line starts at 20 + 70 = 90, below the title row.
		textPos[1] = LINE_HEIGHT + (dialogPos[1]-padY);
		textSize[0] = (boxSize[0] - padX);
		// Reaches from the text top to 5 pixels above the box bottom. With dialogPos[1] = 60 that
		// is 255 - 90 = 165, and the result is the same for any dialogPos[1].
		textSize[1] = (boxSize[1] + dialogPos[1] - padX/2) - (LINE_HEIGHT+(dialogPos[1]-padY));
		linesPerPage = TextRenderer.getLinesPerPage(textSize[1]);
		// If the image fails to load, heartImage stays null and paintHearts draws nothing.
		try {
			heartImage = Image.createImage("/heart.png");
		} catch (Exception e) {}
	}
	
	
	/**
	 * Shared by finishMinigame and STATE_EXIT. It closes the record log, so no logging call may
	 * follow it.
	 */
	private void endSession() {
		heartImage=null;
		logger.close();
		((GameScreen) getController()).onMinigameClosed();
	}
	
	/**
	 * Acts only while playing. It restarts the paused timer and re-logs the last saved record name
	 * so the session can be restored.
	 */
	public void resume(){
		if(state==STATE_PLAYING){
			if(timer!=null){
				timer.resume();
			}
			logCurrentRecord();//log record for restore
			((GameScreen) getController()).debug("Minigame - resume");
		}
	}
	/**
	 * Skipped before play begins and once a result or failure is showing; in every other state the
	 * timer is paused and pending log data flushed.
	 */
	public void pause(){
		if(state==STATE_INTRO || state==STATE_INSTRUCTIONS || state==STATE_RESULT || state==STATE_FAILED){
			//not playing yet //or already KO, wait
		}else{
			if(timer!=null){
				timer.pause();
			}
			flushLog();
			((GameScreen) getController()).debug("Minigame - pause");
		}
	}
	
	/**
	 * The timer exists only after this call; setState(STATE_PLAYING) starts it and paintScore
	 * draws it only when minigameStarted is set.
	 */
	public void startMinigame(long s){
		minigameStarted=true;
		timer=GameTimer.create(s);
	}
		
	public GameTimer getTimer(){
		return timer;
	}
	
	/**
	 * Result code 1 means success. The default getResultCode returns 0, so a subclass that does
	 * not override it always gets the failure text.
	 */
	protected String getResultTitle() {
		if (getResultCode() ==  1) { 
			return successTitle;
		} else {
			return failureTitle;
		}
	}

	protected String getResultDetail() {
		if (getResultCode() ==  1) {
			return successDetail;
		} else {
			return failureDetail;
		}
	}
	
	public void setAlternate(boolean a) {
		alternate = a;
	}
	
	public boolean isAlternate() {
		return alternate;
	}
	
	protected void showDialog(String caption, String message){
		((GameScreen) getController()).showDialog(GameScreen.translate(caption), GameScreen.translate(message));
		setState(STATE_DIALOG);
	}

	/**
	 * Allowed only from PLAYING or ROUND_WON. The chosen text must hold "--" to split title from
	 * body; "Well done--You won" gives "Well done" and "You won", and without "--" substring
	 * throws.
	 */
	protected void showResult() throws IllegalStateException {
		if ((state != STATE_PLAYING) && (state != STATE_ROUND_WON)) throw new IllegalStateException();
		
		String resultMsg = null;
		
		if (!alternate) {
			resultMsg=getResultTitle();
		} else {
			resultMsg=getResultDetail();
		}
		
		int index = resultMsg.indexOf("--");
		String title = resultMsg.substring(0, index);
		String info = resultMsg.substring(index+"--".length());
		
		((GameScreen) getController()).showDialog(GameScreen.translate(title), GameScreen.translate(info));
		// paintGame moves RESULT_DELAY on to STATE_RESULT once 200 ms have passed, giving the
		// dialog time to load.
		setState(STATE_RESULT_DELAY);
	}
	
	public int getState() {
		return state;
	}
	
	public int getHearts() {
		return hearts;
	}
	
	public int getScore() {
		return score;
	}
	
	public int getRound() {
		return round;
	}
	
	/**
	 * maxHearts only ever grows, so losing hearts never switches paintHearts back to the row
	 * layout.
	 */
	public void setHearts(int hearts) {
		if(maxHearts<hearts){
			maxHearts=hearts;
		}
		this.hearts = hearts;
	}
	
	public void setScore(int score) {
		this.score = score;
	}
	
	protected abstract void onRoundBegin();
	
	/**
	 * handleResultCode reads 0 as still playing, -2 as a life lost, 1 as a round won and -1 as a
	 * final result.
	 */
	protected int getResultCode() {
		return 0;
	}

	protected abstract void onStateChanged();
	
	protected abstract void onResultTimeout();
	
	/**
	 * Key -6 carries the menu and retry commands, -7 the back and quit commands; other keys are
	 * ignored.
	 */
	protected void onCommand(int key, String command) {
		if (key == -6) {
			if ( GameScreen.cmdMenu.equals(command)) {
				if (state == STATE_RESULT) {
					finishMinigame();
				} else if (state != STATE_INTRO) {
					pause();
					((GameScreen) getController()).showPauseMenu(this);
				}
			}else if(GameScreen.cmdRetry.equals(command)){
				
				// Retry unlocks input, restarts from round 0 and re-wraps the intro text;
				// resetting hearts, score and scene is left to onRestart.
				inputLocked=false;
				round=0;
				onRestart();
				lines = font.wrapText(GameScreen.translate(introMessage), (boxSize[0] - padX - padX) - ((GameScreen) getController()).scrollbarWidth);
				scrollIndex = 0;
				setState(STATE_INTRO);
			}
		} else if (key == -7) {
			if(GameScreen.cmdBack.equals(command)){
				// Both branches finish, so back ends the minigame in every state except intro and
				// instructions.
				if (state == STATE_RESULT) {
					finishMinigame();
				}else if (state != STATE_INTRO && state != STATE_INSTRUCTIONS) {
					finishMinigame();
				}
			}else if(GameScreen.cmdQuit.equals(command)){
				finishMinigame();
				inputLocked=false;
			}
		}
	}
	
	protected abstract int getScoreLevel();
	
	/**
	 * Alternate mode only sends "Map" and skips scoring. Otherwise the score is applied and synced
	 * from level 16 up, the map is refreshed for levels 16 to 30, levels 31 to 35 send "Score",
	 * and other levels send a good or bad result carrying the level as text. The session is closed
	 * and the previous screen restored only when EventRouter returns 1.
	 */
	protected void finishMinigame() {
		((GameScreen) getController()).setPopup(null);
		Message msg=null;
		if (isAlternate()) {
			msg=Message.create("Map");
		} else {
			if (level >= 16) {
				submitScore(getScoreLevel(), this, getController(), true);
			} else {
				submitScore(getScoreLevel(), this, getController(), false);
			}
			
			if ((level >=  16) && (level <= 30)) {
				((GameScreen) getController()).updateMap(((GameScreen) getController()).getCurrentMap(), -1L);
			}	
			
			if (level >=  31 && level <=35) {
				msg=Message.create("Score");
			}else{
				// A non-zero secretKey overrides getResultCode, so the forced result is both sent
				// and recorded.
				if(GameScreen.cheatsEnabled && secretKey!=KEY_NONE){
					if(secretKey==KEY_GOOD){
						msg=new Message(1, "Request Good Minigame Result", (level + "\n").getBytes(), null);
					
						recordResult(1);
					}else if(secretKey==KEY_BAD){
						msg=new Message(1, "Request Bad Minigame Result", (level + "\n").getBytes(), null);
				
						recordResult(-1);
					}
				}else if (getResultCode() ==  1) { //successful
					msg=new Message(1, "Request Good Minigame Result", (level + "\n").getBytes(), null);
					
					recordResult(1);
				} else {
					msg=new Message(1, "Request Bad Minigame Result", (level + "\n").getBytes(), null);
				
					recordResult(-1);
				}
			}
		}
		
		if (EventRouter.handleEvent(msg, this, getController()) == 1) {
			endSession();
			getController().clearCommands();
			getController().setCurrentScreen(getPreviousScreen());
		}
	}

	/**
	 * Only levels 16 to 30 store a stage result, matching the map-update range in finishMinigame.
	 */
	private void recordResult(int result) {
		if ((level >=  16) && (level <= 30)) {
			((GameScreen) getController()).setStageResult(((GameScreen) getController()).getCurrentStage(), result);
		}
	}

	/**
	 * Clamps each of the five attributes to 0..100 after adding its row delta; 95 with +10 gives
	 * 100. Money is only kept from going below 0, so 30 with -50 gives 0. The old attributes are
	 * copied into previousAttributes first, and the sync message packs all six new values as
	 * decimal strings.
	 */
	public static void submitScore(int level, Screen source, AppController display, boolean isSync) {
		System.out.println("score level: "+level);
		if (level >= scoreTable[0].length) return;
		
		int[] newScore = new int[scoreTable[0].length];
		
		for (int i = 0; i < 5; ++i) {			
			GameScreen.previousAttributes[i] = GameScreen.attributes[i]; //previous score
			// Attribute scores are between 0-100.
			newScore[i] = Math.min(100, Math.max(0, GameScreen.attributes[i] + scoreTable[level][i]));
		}
		
		// The last entry is the money.
		newScore[5] = Math.max(0, GameScreen.money + scoreTable[level][5]);
		
		for (int i = 0; i < newScore.length; ++i) {
			if(i!=newScore.length-1){
				System.out.println("Score"+i+": "+GameScreen.attributes[i]+"->"+newScore[i]+"("+scoreTable[level][i]+")");
			}else{
				System.out.println("Score"+i+": "+GameScreen.money+"->"+newScore[i]+"("+scoreTable[level][i]+")");
			}
		}
		
		// Calls setAttribute only for attributes whose value changed, while money is always set.
		for (int i = 0; i < GameScreen.attributeNames.length; ++i) {
			if (newScore[i] != GameScreen.attributes[i]) { 				
				((GameScreen) display).setAttribute(i, newScore[i]);
			}			
		}
		
		((GameScreen) display).setMoney(newScore[5]);
		
		byte[][] temp = new byte[6][0];
		
		for (int i = 0; i < temp.length; ++i) {
			temp[i] = String.valueOf(newScore[i]).getBytes();
		}
		
		if (isSync) {
			EventRouter.handleEvent(new Message(1, 
					"Request Score Sync", Message.pack(temp), null), source, display);
		}
	}
	
	/**
	 * In result and dialog states the key first goes to GameScreen's dialog handler. -5 then steps
	 * through the text pages and end-of-game screens, while -1 and -2 scroll the wrapped lines.
	 */
	protected void onKeyEvent(int key, long time) {
		if (state == STATE_RESULT || state == STATE_DIALOG) {
			((GameScreen) getController()).dialogKeyPressed(key, time);
		}
		
		if (state == STATE_INTRO || state == STATE_RESULT || state == STATE_DIALOG || state == STATE_INSTRUCTIONS) {
			switch(key) {
			case -5:
				// While inputLocked is set (from the failure dialog until retry or quit), select
				// does nothing but scrolling still works.
				if(!inputLocked){
					if (state == STATE_INTRO) {
						state = STATE_INSTRUCTIONS;
						lines = font.wrapText(GameScreen.translate(instructionMessage), (boxSize[0] - padX - padX) - ((GameScreen) getController()).scrollbarWidth);
						scrollIndex = 0;
					} else if (state == STATE_INSTRUCTIONS) {
						getController().clearCommands();
						// Levels 31 to 35 get only the menu command, so the player cannot back out
						// of them.
						if(level==31 || level==32 || level==33 || level==34 || level==35){
							//do not allow 'back'
							getController().setCommands(GameScreen.cmdMenu, null);
						}else{
							getController().setCommands(GameScreen.cmdMenu, GameScreen.cmdBack);
						}
						
						// A single-round game skips the "round N" banner and goes straight to
						// ready.
						if (rounds == 1) {
							setState(STATE_READY);
						} else {
							setState(STATE_ROUND_START);
						}
					} else if (state == STATE_DIALOG) { //dialogue open, close it
						getController().clearCommands();
						getController().setCommands(GameScreen.cmdMenu, GameScreen.cmdBack);
						setState(STATE_PLAYING);
						logCurrentRecord();
					} else if (state == STATE_RESULT) {
						// On failure, showDialog sets STATE_DIALOG through setState, so
						// onStateChanged sees DIALOG; state then becomes FAILED directly, with no
						// further notification.
						if (getResultCode() ==  1) {
							finishMinigame();
						} else {
							//show failure dialog
							inputLocked=true;
							showDialog(failHeader, failBody);
							state=STATE_FAILED;
							getController().clearCommands();
							getController().setCommands(GameScreen.cmdRetry, GameScreen.cmdQuit);
						}
					}
				}             
			break;
			case -1://up
				scrollIndex = (scrollIndex == 0) ? 0 : scrollIndex - 1;
				break;
			case -2://down
				if (linesPerPage < lines.length) {
					// Keeps the last page full. With 12 lines and 8 per page, scrollIndex stops at
					// 4.
					scrollIndex = (scrollIndex == (lines.length - linesPerPage) ? lines.length - linesPerPage : scrollIndex + 1);
				}
				break;
			case Canvas.KEY_POUND://'#'
				if(GameScreen.cheatsEnabled && state==STATE_INSTRUCTIONS){
					secretKey=(secretKey+1)%3;
					((GameScreen) getController()).debug("secretKey:"+secretKey);
				}
			break;}
		} else if (state == STATE_READY || state == STATE_RETRY_READY) {
			// Any key in a ready state moves to its matching correct state, relying on the +1
			// layout of the constants.
			setState(state + 1);
		}
	}
	
	protected abstract void updateGame();
	
	/**
	 * Runs only while playing and maps the subclass result code to the next state; any other code
	 * leaves the state unchanged without updating the game.
	 */
	private void handleResultCode() {
		if (getState() == STATE_PLAYING) {
			int code = getResultCode();
			if (code == 0) {
				updateGame();
			} else if (code == -2) {
				setState(STATE_LIFE_LOST);
			} else if (code == 1) {
				setState(STATE_ROUND_WON);
			} else if (code == -1) {
				showResult();
			}
		}
	}
	
	/**
	 * Advances timed states once their delay has passed and keeps calling updateGame during
	 * banners so the scene stays animated. While playing, handleResultCode decides whether to
	 * update or leave the state.
	 */
	protected final void updateState() {
		if (state == STATE_ROUND_START) {
			if (System.currentTimeMillis() - stateStartTime > countdownDelay) {
				setState(STATE_READY);
			}
			updateGame();
		} else if (state == STATE_ROUND_WON) {
			// After the last round, round is not below rounds, so the game never returns to a
			// round start.
			if (System.currentTimeMillis() - stateStartTime > goDelay && round < rounds) {
				setState(STATE_ROUND_START);
			}
			updateGame();
		} else if (state == STATE_READY || state == STATE_RETRY_READY) {
			updateGame();
		} else if (state == STATE_LIFE_LOST) {
			if (System.currentTimeMillis() - stateStartTime > resultDelay) {
				// A result of -1 returns to PLAYING, where handleResultCode shows the final
				// result; any other code goes to retry ready and lets the subclass react through
				// onResultTimeout.
				if (getResultCode() == -1) {
					setState(STATE_PLAYING);
				} else {
					setState(STATE_RETRY_READY);
					onResultTimeout();
				}
			}
			updateGame();
		} else if (state == STATE_CORRECT || state == STATE_RETRY_CORRECT) {
			if (System.currentTimeMillis() - stateStartTime > feedbackDelay) {
				setState(STATE_PLAYING);
			}
			updateGame();
		} else if (state == STATE_PLAYING) {
			handleResultCode();
		}
	}
	
	/**
	 * Assigns the state before the side effects, so anything called below, such as showResult,
	 * already sees the new state.
	 */
	public void setState(final int n) {
		((GameScreen) getController()).debug("GS:"+n+"("+this.state+")");
		this.state = n;
		
		
		if (n == STATE_PLAYING) {
			if(minigameStarted)
				timer.start();
		} else if (n == STATE_EXIT) {
			endSession();
		} else if (n == STATE_ROUND_WON) {
			// With rounds = 3, wins in rounds 0 and 1 advance round to 1 and 2, and a win in round
			// 2 calls showResult. That call passes its check because the state is already
			// ROUND_WON.
			if (round < rounds - 1) {
				++round;
				stateStartTime = System.currentTimeMillis();
			} else {
				showResult();
			}
			flushLog();
		} else if (n == STATE_NEXT_ROUND) {
			// Increments the round and re-enters setState, so ROUND_START's timing and
			// onRoundBegin apply as usual.
			++round;
			setState(STATE_ROUND_START);
			flushLog();
		} else if (n == STATE_ROUND_START || n == STATE_READY || n == STATE_RETRY_READY || 
				n == STATE_CORRECT || n == STATE_RETRY_CORRECT || n == STATE_RESULT_DELAY) {
			// onRoundBegin is skipped for round 0, so a subclass must set up the first round
			// itself.
			if (n == STATE_ROUND_START && getRound() > 0 && getRound() < rounds) {
				onRoundBegin();
			}
			if(n ==  STATE_CORRECT){
				logCurrentRecord();
			}
			stateStartTime = System.currentTimeMillis();
		} else if (n == STATE_LIFE_LOST) {
			if (getTimer() != null) {
				getTimer().pause();
			}
			setHearts(getHearts() - 1);
			stateStartTime = System.currentTimeMillis();
		} else if (state == STATE_INTRO || n == STATE_DIALOG || n == STATE_INSTRUCTIONS) { // clean up
			getController().clearCommands();
			refresh();
			flushLog();
		} else if (state == STATE_RESULT) {
			getController().clearCommands();
			refresh();
			flushLog();
		}
		
		onStateChanged();
		
		// Done after onStateChanged, so the subclass is notified before the screen switches away.
		if (n == STATE_EXIT) {
			getController().clearCommands();
			getController().setCurrentScreen(getPreviousScreen());
		}
	}
	
	/**
	 * Draws the subclass scene first, then the overlay for the current state on top of it.
	 */
	protected final void paintGame(Graphics g) {
		paintScene(g);

		if (state == STATE_INTRO || state == STATE_INSTRUCTIONS) {
			if (state == STATE_INTRO) {
				titleText=startMessage;
			} else if (state == STATE_INSTRUCTIONS) {
				titleText=resumeMessage;
			}
			
			font.setColor(GameScreen.textColors[0]);
				
			TextRenderer.drawTitle(g, titleText, dialogPos, boxSize, LINE_HEIGHT);
			TextRenderer.drawLines(g, lines, scrollIndex, textPos, textSize);
		} else if (state == STATE_DIALOG || state == STATE_RESULT || state == STATE_FAILED) {
			((GameScreen) getController()).paintDialog(g);
		} else if(state == STATE_RESULT_DELAY){//delay for dialog load
			// True once more than 200 ms have passed since stateStartTime; this transition happens
			// during painting, not in updateState.
			if(stateStartTime-System.currentTimeMillis()+200L<0){
				setState(STATE_RESULT);
			}
		} else if (state == STATE_ROUND_WON) {
			font.setColor(GameScreen.textColors[0]);
			font.drawString(g, goText, (screenSize[0] - font.stringWidth(goText))/2, (screenSize[1])/2, Graphics.TOP | Graphics.LEFT);
		} else if (state == STATE_ROUND_START) {
			font.setColor(GameScreen.textColors[0]);
			// Centred using the width of a one-digit sample, so the banner keeps the same x in
			// every round.
			font.drawString(g, roundPrefix+" "+(round+1), (screenSize[0] - font.stringWidth(roundPrefix+" 3"))/2, (screenSize[1])/2, Graphics.TOP | Graphics.LEFT);
		} else if (state == STATE_READY || state == STATE_RETRY_READY) {
			font.setColor(GameScreen.textColors[0]);
			font.drawString(g, readyText, (screenSize[0] - font.stringWidth(readyText))/2, (screenSize[1])/2, Graphics.TOP | Graphics.LEFT);
			
		} else if (state == STATE_CORRECT || state == STATE_RETRY_CORRECT) {
			font.setColor(GameScreen.textColors[0]);
			font.drawString(g, correctText, (screenSize[0] - font.stringWidth(correctText))/2, (screenSize[1])/2,Graphics.TOP | Graphics.LEFT);
		} else if (state == STATE_LIFE_LOST) {
			font.setColor(GameScreen.textColors[0]);
			font.drawString(g, endText, (screenSize[0] - font.stringWidth(endText))/2, (screenSize[1])/2, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	protected abstract void paintScene(Graphics g);
	
	/**
	 * With at most three hearts it draws a row spaced one pixel apart; a 10-pixel icon gives x =
	 * 84, 95, 106.
	 */
	protected void paintHearts(Graphics g) {
		if (heartImage != null) {
			if(maxHearts>3){
				g.drawImage(heartImage, heartPos[0], heartPos[1], Graphics.TOP | Graphics.LEFT);
				//draw text xN instead
				font.setColor(GameScreen.textColors[0]);
				font.drawString(g, "x"+hearts, heartPos[0]+(heartImage.getWidth()+2), heartPos[1], Graphics.TOP | Graphics.LEFT);
			}else{
				for (int x = 0; x < hearts; ++x) {
					g.drawImage(heartImage, heartPos[0] + (x * (heartImage.getWidth() + 1)), heartPos[1], Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}
	
	protected void paintScore(Graphics g) {
		if(minigameStarted){
			font.setColor(GameScreen.textColors[0]);
			// Right-aligns the timer with a margin equal to its vertical offset in the top bar.
			// With a bar 20 high and a font 12 high, the offset is 4 and x = width - textWidth -
			// 4.
			font.drawString(g, timer.getTimeText(), (screenSize[0]-font.stringWidth(timer.getTimeText()))-(((GameScreen)this.getController()).getTopBarHeight()-font.getHeight())/2, (((GameScreen)this.getController()).getTopBarHeight()-font.getHeight())/2, Graphics.LEFT | Graphics.TOP);
		}
	}
	/**
	 * Unlike writeRecord, it remembers the name, so resume, closing a dialog and STATE_CORRECT can
	 * log it again through logCurrentRecord.
	 */
	protected void saveRecord(String rName, byte[] data){
		if(GameScreen.recordingEnabled && rName!=null){
			logger.save(rName, data);
			logName=rName;
		}	
	}
	protected void removeRecord(String s){
		if(GameScreen.recordingEnabled && s!=null){
			logger.remove(s);
		}	
	}
	protected void writeRecord(String rName, byte[] data){
		if(GameScreen.recordingEnabled && rName!=null){
			logger.save(rName, data);
		}
	}
	protected void logInfo(String s){
		if(GameScreen.recordingEnabled && s!=null){
			logEntry( s, 1);
		}
	}
	/**
	 * Prints the entry as well as logging it; logInfo passes 1 as the last argument and
	 * logCurrentRecord passes -1.
	 */
	protected void logEntry(String s, int b){
		if(GameScreen.recordingEnabled && s!=null){
			System.out.println(s);
			logger.log( s, GameScreen.recordingEnabled, 100, b);
		}
	}
	protected void flushLog(){
		if(GameScreen.recordingEnabled){
			logger.flush();
		}
	}
	
	protected void logCurrentRecord(){
		if(GameScreen.recordingEnabled && logName!=null){
			logEntry( logName, -1);
		}
	}
	
	protected abstract void onRestart();
	public abstract int getLoadingPercent();	
	///
	///utility
	///
	public static Message readImageResource(String path){
		InputStream is=null;
		try{
			// The path is resolved against this class. Paths should start with "/" so they are
			// read from the resource root.
			is=MinigameScreen.class.getResourceAsStream(path);	
			ByteArrayOutputStream baos= new ByteArrayOutputStream();
			byte[] temp=new byte[1024];
			int length=0;
			while(length!=-1){
				length=is.read(temp);
				if(length!=-1){
					baos.write(temp, 0, length);
				}
			}
			Message imageData= new Message(1, "image", baos.toByteArray(), null);
			baos=null;
			return imageData;
		}catch(IOException e){
			e.printStackTrace();		
		}finally{
			try{
				if(is!=null){
					is.close();
				}
			}catch(IOException e){}
			is=null;
		}
		return null;
	}
	/**
	 * Returns null when getData throws, including when msg is null.
	 */
	public static byte[] getMessageBytes(Message msg){
		byte[] b=null;
		try{
			b=msg.getData();
		}catch(Exception e){
		}
		return b;
	}
	/**
	 * Returns null when the data is missing or cannot be decoded as an image.
	 */
	public static Image decodeImage(Message msg){
		Image img=null;
		try{
			byte[] b=msg.getData();
			img=Image.createImage(b, 0, b.length);
			b=null;
		}catch(Exception e){
		}
		return img;
	}
	
	/**
	 * The "Minigame" event that the canvas turns into a minigame: level, name, title and text.
	 */
	public static Message createMinigameEvent(int level, String name, String title, String text){
		return new Message(1, "Minigame", Message.pack(new byte[][]{String.valueOf(level).getBytes(), name.getBytes(), title.getBytes(), text.getBytes()}), null);
	}
	/**
	 * Packs [rounds, text, countA, A images..., countS, S images...]. With two A images and one S
	 * image that is 7 entries: count "2" at index 2, A images at 3 and 4, count "1" at 5 and the S
	 * image at 6.
	 */
	public static Message buildMinigameMessage(int roundCount, String msg, String[] imgA_Path, String [] imgS_Path){
		Message[] imgA=new Message[imgA_Path.length], imgS=new Message[imgS_Path.length];
		for(int i=0; i<imgA_Path.length; i++){
			imgA[i]=readImageResource(imgA_Path[i]);
		}
		for(int i=0; i<imgS_Path.length; i++){
			imgS[i]=readImageResource(imgS_Path[i]);
		}
		 
		byte[][] dataArray=new byte[4+imgA.length+imgS.length][0];
		dataArray[0]=String.valueOf(roundCount).getBytes();
		dataArray[1]=msg.getBytes();
		dataArray[2]=String.valueOf(imgA.length).getBytes();//size of imgA
		for(int i=0;i<imgA.length; i++){
			dataArray[3+i]=imgA[i].toBytes();
		}
		dataArray[3+imgA.length]=String.valueOf(imgS.length).getBytes();//size of imgS
		for(int i=0; i<imgS.length; i++){
			dataArray[4+imgA.length+i]=imgS[i].toBytes();
		}
		return new Message(2, "Minigame", Message.pack(dataArray), null);
	}
}
