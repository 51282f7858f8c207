/*
 * Runs a top-down racing game on a fixed 176 by 208 canvas through one state machine kept in
 * gameState. One thread runs run(): for most states it updates the world (road scroll, obstacles,
 * bomb, timer, score), sleeps 100 or 200 ms and repaints. paint() switches on the same gameState
 * to pick the screen, and keyPressed() changes that state and the fields run() reads, so all three
 * share fields without locking. A level goes startNewLevel, resetGameState, car select, loading,
 * countdown, driving, then level clear or time up. Score and level persist in the record store
 * "game", and the top five scores in "Hiscore".
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Extends the full-screen canvas, so drawing covers the whole display with no command bar and the
 * soft keys arrive as raw negative key codes. As a Runnable it is also the body of its own game
 * thread.
 */
public class RoadRacerCanvas extends FullCanvas implements Runnable{
    
    //屏幕宽
    private int screenWidth = 0;
    //屏幕高
    private int screenHeight = 0;
    
    //音乐
    private boolean soundOn = true;

    //玩家姓名
    public String playerName = "";
    /**
     * Owner of this canvas; the only call made on it here is exit(), from saveAndExit.
     */
    private GameMIDlet midlet;
    /**
     * font is the medium plain system font set in the constructor and used for all text;
     * drawNameEntry and drawRanking also measure string widths with it to centre titles.
     */
    public Font font, boldFont;
    
    //颜色定义
    public final int textColor = 0xffffee;
    /**
     * Fill colour for screen clears, the band fades, text shadows and the outer line of the
     * car-select frame.
     */
    public final int blackColor = 0x000000;
    /**
     * Used for the finish line and for the score column of the ranking.
     */
    public final int redColor = 0xff0000;

    //按键定义
    //左软
    private final short keyLeftSoft = -6;
    //右软
    private final short keyRightSoft = -7;
    //上
    private final short keyUp =-1;
    //下
    private final short keyDown = -2;
    //左
    private final short keyLeft = -3;
    //右
    private final short keyRight =-4;
    //中
    private final short keyFire = -5;
    
    private final short keyCancel = -10;

    /**
     * Set by startThread or, if still null, by resetGameState, and not cleared anywhere in this
     * class, so at most one game loop thread is started.
     */
    private Thread gameThread = null;
    private boolean interrupted = false;
    
    //暂停时是否接收数字键
    private boolean inputEnabled = false;
    
    //是否有保存游戏数据
    private boolean hasSaveData = false;
    /**
     * savedScore and savedLevel are read from the "game" record at start-up and refreshed by
     * restartGame; restartAtLevelThree resumes from savedScore.
     */
    private int savedScore = 0;
    private int savedLevel = 1;

    //帮助页
    private int pageCount = 5;
    /**
     * Help page shown, kept in 1..pageCount (5) by the key handler; drawHelp picks the text block
     * by it.
     */
    private int currentPage = 1;
    /**
     * optionCount and optionIndex page the state 8 screen; optionIndex is clamped to
     * 1..optionCount and reset to 1 on leaving it.
     */
    private int optionCount = 2;
    private int optionIndex = 1;
    /**
     * Pixel shift of the checkerboard pattern; drawCheckerboard lowers it by one per call and
     * wraps it at -16.
     */
    private int stripeOffset = 0;
    /**
     * leftArrowBlink and rightArrowBlink are set to 1 by a help page turn and cleared by drawHelp
     * after one frame drawn with the highlighted arrow.
     */
    private int leftArrowBlink = 0;
    private int rightArrowBlink = 0;
    /**
     * Row of the selector arrow on the sound page; it is only set to 0 in this class, so the arrow
     * stays on the first row.
     */
    private int selectedRow = 0;
    /**
     * Selected row of the in-game menu, 0 to 4, wrapping at both ends; drawOptionsMenu places its
     * arrow from it.
     */
    private int menuIndex = 0;
    private boolean menuDirty = false;
    //1号车2号车3号车4号车(0123)
    private int carSelect = 0;
    //状态定义
    private final byte phaseLoad = 2;
    private final byte phaseIntro = 3;
    private final byte phaseMenu = 4;
    private final byte phaseHelp = 5;
    private final byte phaseSound = 6;
    private final byte phaseRanking = 7;
    private final byte phaseGame = 8;
    private final byte phaseOptions = 9;
    private final byte phaseGameOver = 11;
    private final byte phasePause = 12;
    private final byte phaseLevelClear = 13;
    private final byte phaseNameEntry = 14;
    private final byte phaseRestart = 15;
    private final byte phaseInGameMenu = 16;
    private final byte phaseSaving = 17;
    private final byte phaseError = 18;
    private final int phaseCrash = 19;
    /**
     * The switches in run, paint and keyPressed use literal state numbers: 2 car select, 3
     * loading, 4 logo, 5 main menu, 6 sound page, 7 help, 9 exit, 11 countdown before driving, 12
     * driving, 13 pause, 14 level clear, 15 time up, 16 in-game menu, 17 ranking. Of the phase
     * constants only phaseError (18, the error screen) is used by name, so changing one of the
     * others moves none of these states.
     */
    public byte gameState = 4; // 当前状态
    /**
     * Where a sub-screen or pause returns to: set before entering states 6, 7, 13, 16 or 17 and
     * restored by their back keys; -1 when nothing is pending.
     */
    public byte previousState = -1;
    /**
     * When the in-game menu opens the sound or help page, previousState becomes 16 so those pages
     * come back to the menu, and this keeps the game state the menu itself must resume afterwards.
     */
    public byte pendingState = -1;
    public byte resumeState = 4; 
    
    private static final int stateStart = 0;
    private static final int stateCarSelect = 1;
    private static final int stateHelpPage   = 2;
    private static final int stateSoundPage = 3;
    private static final int stateRankPage     = 4;
    private static final int stateOptPage     = 5;
    private static final int stateAbout     = 6;
    private static final int stateRules     = 7;
    private static final int stateExit     = 8;

    private final int menuItemCount = 9;
    
    /**
     * Player car sprite, loaded for the chosen car by loadCarImages; drawMyCar draws it clipped to
     * 34 by 38.
     */
    private Image myCarImage = null;
    /**
     * Strip of 17 px high frames that drawBoostFlash shows above the car during a level's first
     * countdown.
     */
    private Image rgbImage = null;
    private Image roadTileImage = null;
    private Image grassImage = null;
    /**
     * Horizontal strip of 34 px wide frames indexed by obstacle kind (x = kind * 34);
     * drawObstacles and drawFlyingBomb pick frames from it. It is loaded together with the player
     * car, so which file it comes from depends on carSelect.
     */
    private Image carSpriteImage = null;
    /**
     * Explosion strip of 27 px frames, indexed by a blast timer in drawBombBlast.
     */
    private Image bombImage = null;
    /**
     * Digit strip, 8 px per digit starting with 0, used for the timer and the bomb and boost
     * counters.
     */
    private Image NumberImage = null;
    private Image bomIconImage = null;
    private Image roadTopImage = null;
    /**
     * Digit strip with 7 px per digit, used for the score.
     */
    private Image NumberSmallImage = null;
    private Image okImage = null;
    /**
     * roadImageA, B and C are the road tiles for window row kinds 1, 2 and 0; resetGameState loads
     * a set per level.
     */
    private Image roadImageA = null;
    private Image roadImageB = null;
    private Image roadImageC = null;
    private Image treeImage = null;
    private Image accelImage = null;
    private Image accImage = null;
    private Image gaugeFillImage = null;
    /**
     * Frames 8 px wide for the exhaust flames under the player car.
     */
    private Image flameImage = null;
    private Image gaugeImage = null;
    private Image seaImage = null;
    private Image bridgeImage = null;
    private Image sea5Image = null;
    private Image cao2Image = null;
    /**
     * Rocket image drawn by drawRocket while rocketVisible is set.
     */
    private Image launchImage = null;
    /**
     * Level background drawn under every road row; setRoadBackground assigns it from the loaded
     * level images.
     */
    private Image backgroundImage = null;
    /**
     * sideImage1..4 are the decorations drawRoad adds for row decoration codes 1..4; a slot left
     * null draws nothing for that code.
     */
    private Image sideImage1 = null;
    private Image sideImage2 = null;
    private Image sideImage3 = null;
    private Image sideImage4 = null;
    final int zeroInt = 0;
    final int twoInt = 2;
    private String smString = null;
    
    //基本参数
    private int carX;
    /**
     * Fixed at 138 by resetGameState; only carX changes while driving.
     */
    private int carY;
    /**
     * Hitbox size of the player car: 30 by 38 from the constructor until loadCarImages sets it to
     * the car image size minus 2.
     */
    private int carWidth;
    private int carHeight;
    /**
     * Countdown tick counter 0..19: run leaves state 11 when it reaches 20, and paint uses it to
     * blink the car and time the flash strip.
     */
    private int animFrame = 0;
    /**
     * Pixels the road, obstacles, finish line and building line move per tick. It ramps from 2 to
     * 8 at a start, a boost sets it to maxSpeed 24, adjustSpeed drops it back to 8, and a crash
     * sets it to 0.
     */
    private int speed;
    //障碍物自身速度
    private int[] obstacleSpeedOffset;
    //上一个障碍类型
    private int lastObstacleKind;
    /**
     * Set to carSpriteImage whenever an obstacle's type is set; drawObstacles draws every obstacle
     * from it.
     */
    private Image obstacleImage;
    /**
     * obstacleWidth and obstacleHeight hold each slot's hitbox as set by setObstacleType; car
     * collision, bomb hits and spawn overlap checks read them.
     */
    private int[] obstacleWidth;
    private int[] obstacleHeight;
    /**
     * Weave direction shared by every weaving car (kind 7, and kind 8 on level 3): when any one of
     * them reaches a bound, all of them turn.
     */
    private boolean obstacleMovingLeft;
    private boolean obstacleMovingRight;
    /**
     * Set by checkCollision: true after touching kind 0, 2 or a car 5..8, false after a pickup;
     * run crashes the car only when it is true.
     */
    private boolean hazardHit = false;
    /**
     * Position of the fired bomb. bombX below 0 (it is reset to -20) means no bomb is in flight or
     * exploding, which is what allows FIRE to launch another.
     */
    private int bombY;
    private int bombX;
    /**
     * Pixels the bomb climbs per tick; put back to 12 whenever a flight ends.
     */
    private int bombSpeed;
    /**
     * 0 or 1, flipped by drawMyCar to alternate the two flame frames.
     */
    private int flameFrame;
    /**
     * winFrame and loseFrame count ticks of the level-clear and time-up screens; both drive a band
     * fade and gate the next state.
     */
    private int winFrame;
    private int loseFrame;
    /**
     * True until the first driving tick of a level, so the level title shows only in the first
     * countdown and not in the countdown after a crash.
     */
    private boolean firstFrame = true;
    /**
     * Completed runs through all three levels, reset to 0 by a new game. Ticks per time unit are 9
     * - 2 * loopCount: 9 on the first run (about 0.9 s at 100 ms), 7 on the second, 1 on the
     * fifth; from the sixth the bound is negative and a unit goes every tick.
     */
    private int loopCount = 0;
    
    //每关的路段表：类型、x、装饰
    private int[][][] roadMap = {
            {{0, 17, 4}, {0, 17, 3}, {0, 17, 2}, {2, 18, 1}, {2, 21, 4}, {1, 20, 3}, {1, 17, 2},
            {1, 14, 1}, {0, 14, 4}, {0, 14, 3}, {0, 14, 2}, {1, 11, 1}, {1, 8, 4}, {2, 9, 3}, {2, 12, 2},
            {2, 15, 1}, {0, 17, 4}, {0, 17, 3}, {0, 17, 2}, {0, 17, 1}, {0, 17, 4}, {0, 17, 3}, {0, 17, 2},
            {0, 17, 1}, {0, 17, 4}, {0, 17, 3}, {0, 17, 2}, {0, 17, 1}, {1, 14, 4}, {0, 14, 3}, {0, 14, 2},
            {0, 14, 1}, {1, 11, 4}, {0, 11, 3}, {0, 11, 2}, {0, 11, 1}, {2, 12, 4}, {2, 15, 3}, {0, 17, 2},
            {0, 17, 1}, {0, 17, 4}, {0, 17, 3}, {0, 17, 2}, {0, 17, 1}, {1, 14, 4}, {2, 15, 3}, {0, 17, 2},
            {0, 17, 1}, {0, 17, 4}, {0, 17, 3}, {0, 17, 2}, {1, 14, 1}, {2, 15, 4}, {0, 17, 3}, {0, 17, 2},
            {0, 17, 1}},
            {{0, 17, 4}, {0, 17, 3}, {0, 17, 2}, {2, 18, 1}, {2, 21, 4}, {1, 20, 3}, {1, 17, 2},
            {1, 14, 1}, {0, 14, 4}, {0, 14, 3}, {0, 14, 2}, {1, 11, 1}, {1, 8, 4}, {2, 9, 3}, {2, 12, 2},
            {2, 15, 1}, {0, 17, 4}, {0, 17, 3}, {0, 17, 2}, {0, 17, 1}, {0, 17, 4}, {0, 17, 3}, {0, 17, 2},
            {0, 17, 1}, {0, 17, 4}, {0, 17, 3}, {0, 17, 2}, {0, 17, 1}, {1, 14, 4}, {0, 14, 3}, {0, 14, 2},
            {0, 14, 1}, {1, 11, 4}, {0, 11, 3}, {0, 11, 2}, {0, 11, 1}, {2, 12, 4}, {2, 15, 3}, {0, 17, 2},
            {0, 17, 1}, {0, 17, 4}, {0, 17, 3}, {0, 17, 2}, {0, 17, 1}, {1, 14, 4}, {2, 15, 3}, {0, 17, 2},
            {0, 17, 1}, {0, 17, 4}, {0, 17, 3}, {0, 17, 2}, {1, 14, 1}, {2, 15, 4}, {0, 17, 3}, {0, 17, 2},
            {0, 17, 1}},
            {{0, 17, 4}, {0, 17, 3}, {0, 17, 2}, {2, 18, 1}, {2, 21, 4}, {1, 20, 3}, {1, 17, 2},
            {1, 14, 1}, {0, 14, 4}, {0, 14, 3}, {0, 14, 2}, {1, 11, 1}, {1, 8, 4}, {2, 9, 3}, {2, 12, 2},
            {2, 15, 1}, {0, 17, 4}, {0, 17, 3}, {0, 17, 2}, {0, 17, 1}, {0, 17, 4}, {0, 17, 3}, {0, 17, 2},
            {0, 17, 1}, {0, 17, 4}, {0, 17, 3}, {0, 17, 2}, {0, 17, 1}, {1, 14, 4}, {0, 14, 3}, {0, 14, 2},
            {0, 14, 1}, {1, 11, 4}, {0, 11, 3}, {0, 11, 2}, {0, 11, 1}, {2, 12, 4}, {2, 15, 3}, {0, 17, 2},
            {0, 17, 1}, {0, 17, 4}, {0, 17, 3}, {0, 17, 2}, {0, 17, 1}, {1, 14, 4}, {2, 15, 3}, {0, 17, 2},
            {0, 17, 1}, {0, 17, 4}, {0, 17, 3}, {0, 17, 2}, {1, 14, 1}, {2, 15, 4}, {0, 17, 3}, {0, 17, 2},
            {0, 17, 1}}};
    /**
     * Nine obstacle slots of which columns 0..3 are used: column 0 is -1 for a free slot and 1 for
     * a live one, 1 is x, 2 is the top y and 3 is the kind 0..8. createObstacles fills slots;
     * collisions, bomb hits and leaving the screen free them.
     */
    private int[][] obstacles;
    /**
     * Next row of the level's road table (rows 0..55) to feed into the window; it wraps to 0, so
     * the road repeats.
     */
    private int roadIndex = 0;
    private int i = 0;
    /**
     * Source of obstacle kinds and spawn x positions.
     */
    private Random random;
    /**
     * Pixels the road rows have moved down since the last row shift; drawRoad adds it to every
     * row's y, and moveRoad shifts the window and zeroes it once it passes 23, one 24 px row.
     */
    private int roadScroll = 0;
    //当前显示的路段：类型、x、y、装饰
    private int[][] roadWindow;
    private int[] obstacleFlag;
    /**
     * Direction last pressed while driving: 1 up (speed or boost), 2 right, 3 down (slow), 4 left.
     * moveCar acts on it every tick while moveKeyHeld is true, and keyReleased clears that flag.
     */
    private int moveDir = 0;
    private boolean moveKeyHeld = false;
    /**
     * Kind of each slot as set by setObstacleType; car collision, bomb tests and drawing read this
     * array, while createObstacles, checkBombHit and moveObstacles read column 3 of obstacles,
     * which holds the same kind.
     */
    private int[] obstacleType;
    private Thread t = null;
    /**
     * Text for the error screen: each catch in the game methods stores the exception plus a method
     * tag here and switches gameState to phaseError.
     */
    private String errorMessage = null;
    /**
     * Horizontal offset of the error text, moved 10 px by left and right in the error state so
     * long messages can be read.
     */
    private int textX = 0;
    private int roadSpeedAccum = 0;
    /**
     * Bomb blast frame counter: it rises by 1 per tick and is reset to 0 once it passes 5, so
     * paint sees values 0..5.
     */
    private int bombHitTimer = 0;
    /**
     * Crash blast frame counter for the player car, stepped and reset the same way as
     * bombHitTimer.
     */
    private int crashTimer = 0;
    /**
     * True during the crash blast; paint draws the blast in place of the car and run holds speed
     * at 0 until it ends.
     */
    private boolean crashing = false;
    //炸弹个数
    private int bombCount = 6;
    //加速剂个数
    private int boostCount = 3;
    //数字切换
    private int blinkToggle = 0;
    /**
     * Top speed, reached only through a boost; the gauge shows full and the rocket appears at this
     * value.
     */
    private static final int maxSpeed = 24;
    /**
     * Ticks spent at maxSpeed; at 15 (about 1.5 s) adjustSpeed drops speed to 8.
     */
    private int fullSpeedTicks = 0;
    /**
     * bombActive is true while a fired bomb is moving; bombHit while its explosion plays.
     */
    private boolean bombActive = false;
    private boolean bombHit = false;
    /**
     * Countdown shown at the top, 99 at the start of each level. Pickup kind 1 adds 5, passing the
     * building line resets it to 35, and -1 means time is up.
     */
    private int timeLeft;
    /**
     * Ticks since the last timeLeft decrement.
     */
    private int timeTick;
    /**
     * Lets the countdown state 11 keep running the clock: false for a level's first countdown,
     * true from the first driving tick on, so the countdown after a crash uses up time.
     */
    private boolean timerRunning = false;
    /**
     * Rows advanced in this level; it places the building and finish lines and adds 2 points per
     * row to score.
     */
    private int roadStep = 0;
    /**
     * True while the building line moves down the screen at roadBuildY; the first tick it is below
     * the top of the car pays the time bonus.
     */
    private boolean roadBuilding = false;
    private int roadBuildY;
    private int roadBuildImg;
    /**
     * Keeps the building-line bonus to one payment per level.
     */
    private boolean buildingBonusPaid;
    /**
     * True while the finish line is on screen at endLineY; the level ends when it is 20 px below
     * the top of the car.
     */
    private boolean endLineVisible;
    private int endLineY;
    /**
     * Set by the down key while the car is moving and cleared on any key release; drawMyCar draws
     * an extra pair of flames while it is set.
     */
    private boolean boostHeld;
    /**
     * While true, each driving tick adds 1 to speed until it reaches 8; set at a level start and
     * after a crash.
     */
    private boolean accelerating = true;
    /**
     * Current level 1..3; it indexes the road table as levelNum - 1 and picks images, start x and
     * spawn ranges.
     */
    private int levelNum = 1;
    /**
     * Vertical position of the rocket image; it waits just below the screen (210) and climbs 10 px
     * per tick once shown.
     */
    private int rocketY;
    /**
     * Set by adjustSpeed on each tick at maxSpeed; moveRocket clears it when the rocket has left
     * the top.
     */
    private boolean rocketVisible;
    /**
     * Logo screen images, loaded by loadLogoResources and dropped by releaseLogoImages when the
     * logo or loading screen ends.
     */
    private Image logoImage = null;
    private Image sloganImage = null;
    private Image monterNetImage = null;
    private Image mboxImage = null;
    
    /**
     * Logo screen ticks at 200 ms each; the logo ends after maxTicks, about 4 s, unless keys jump
     * it ahead.
     */
    private int splashTick = 0;
    /**
     * Length of the logo and loading screens in ticks, and the full width of the loading bar in
     * drawLoading.
     */
    private final int maxTicks = 20;
    /**
     * Loading screen tick count and bar fill. The constructor sets it to 1, the value
     * loadLogoResources needs before it loads anything.
     */
    private int loadProgress = 0;
    /**
     * True once time up has opened name entry; in the ranking state it makes run, paint and
     * keyPressed follow nameStep, and the ranking menu item clears it.
     */
    private boolean nameEntryReady = false;
    
    private final int zeroOffset = 0;
    private final int layoutOne = 1;
    private final int layoutTwo = 2;
    private final int layoutThree = 3;
    private final int layoutFour = 4;
    private final int layoutFive = 5;
    private final int layoutSix = 6;
    private final int layoutSeven = 7;
    //选项限制
    private final int optionLimit = 2;
    private final int lineWidthLimit = 70;
    private final int bottomRowY = 180;
    private final int menuOffsetY = 56;
    private final int slotHeightY = 38;

    private final int rankStartY = 20;
    private final int prevBtnRightX = 116;
    private final int prevBtnRightY = 134;
    private final int startPage = 2;
    
     //主菜单资源
    private Image menuImage = null;
    /**
     * Strip holding two banner halves, each bannerWidth wide; drawScrollBanner draws them moving
     * apart under the main menu.
     */
    private Image handImage = null;
    private Image welcomeImage = null;
    /**
     * chooseBgImage, chooseKkImage, smokeImage, speedImage, carKkImage and colorImage make up the
     * car select screen.
     */
    private Image chooseBgImage = null;
    private Image chooseKkImage = null;
    private Image smokeImage = null;
    private Image speedImage = null;
    private Image carKkImage = null;
    private Image colorImage = null;
    /**
     * Arrow strip drawn behind a 6 px clip; the x it is drawn at selects the frame, as worked out
     * in drawHelp.
     */
    private Image prevNextImage = null;
    /**
     * In-game menu list drawn at (51, 68); its rows are 16 px apart to match the arrow placed by
     * drawOptionsMenu.
     */
    private Image menuIngameImage = null;
    
    /**
     * menuImageWidth and menuImageTile (one seventh of menuImage's height) size the window that
     * shows a single main menu label.
     */
    private int menuImageWidth = 0;
    private int menuImageTile = 0;
    private int bannerWidth = 0;
    private int bannerHeight = 0;
    /**
     * x of the left and right banner halves, moved 2 px outward on each paint and reset to 38 and
     * 116.
     */
    private int bannerX1 = 0;
    private int bannerX2 = 0;
    /**
     * Main menu item 0..6; handleMenuKey skips 1 and 5, and drawMenuBanner shows tile menuSelect.
     */
    private int menuSelect = 0;
    private final int initialMenuIndex = 3;
    
    //声音播放
    private Player townMusic;
    /**
     * Each Player is created once in the constructor and stays null if its resource fails;
     * playMusic and stopMusic check for null before use.
     */
    private Player gameoverMusic;
    private Player menuMusic;

    //排行榜条数
    private final int hiscoreCount = 5;
    
    //记录用户姓名
    private String scoreNames[] = new String[5];
    /**
     * Top five scores, highest first, paired by index with scoreNames; loaded from and saved to
     * the "Hiscore" store.
     */
    private int scores[] = new int[5];
    /**
     * Current score. advanceRoadWindow recomputes it as savedSessionScore + levelBonus + 2 *
     * roadStep on every row, so an amount added to score alone lasts only until the next row.
     */
    private int score = 0;
    /**
     * Score at the start of the current level; restarting from the in-game menu puts score back to
     * it.
     */
    private int savedSessionScore = 0;
    /**
     * Bonuses earned in this level (building line and finish time); resetGameState zeroes it.
     */
    private int levelBonus = 0;
    private final int maxMenuItems = 6;

    //用户名的三个字母
    private char nameChar1;
    /**
     * nameChar1..3 hold the three letters of the entered name; resetGameState sets each to 'A'.
     */
    private char nameChar2;
    private char nameChar3;

    private final int scoreLimit = 100;
    private final int scoreStepLimit = 60;
    /**
     * Name slot being edited, 0..2; reaching 3 finishes name entry.
     */
    private int nameIndex = 0;
    //当前选择的字母
    private int letterCode;
    
    /**
     * Ranking sub-screen: 0 shows the table and 2 the upload result; run, paint and keyPressed
     * switch on it.
     */
    private int nameStep = 0;

    /**
     * Flipped on every drawNameEntry call, so the active letter is drawn on every other paint and
     * blinks.
     */
    private boolean cursorBlink = false;
    /**
     * True while the time-up screen takes a name; it holds loseFrame at 21 and routes left, right
     * and fire to letter editing.
     */
    private boolean nameInputActive = false;
     /**
      * Result code read by drawUploadResult and by the ranking key handler in step 2: null, "1",
      * "0" and any other value each select a different message.
      */
     String uploadResult =  null;
     /**
      * Counts up to 100, one step per 100 ms tick, while nameStep is 2; digit 1 in that step
      * resets it.
      */
     int progressCounter = 0;
     int unusedCounter = 0;
        
    /*
     * 构造函数
     */
    public RoadRacerCanvas(GameMIDlet m){
        
        // Sets up the fixed layout, loads images and sounds and builds the obstacle arrays, and
        // starts the loop last so run() begins only after these fields are set.
        this.midlet = m;
        //屏幕宽高
        screenWidth = 176;
        screenHeight = 208;
        
        //选择字体
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_MEDIUM);
        
        //添加图片(程序自动处理没文件异常)
        try{
            // One try covers these eleven images: if one fails, it and every image after it in the
            // block stay null.
            bombImage = Image.createImage("/bomb.png");
            bomIconImage = Image.createImage("/bom.png");
            roadTopImage = Image.createImage("/top.png");
            accelImage = Image.createImage("/acc1.png");
            NumberImage = Image.createImage("/num.png");
            NumberSmallImage = Image.createImage("/num1.png");
            accImage = Image.createImage("/acc.png");
            gaugeFillImage = Image.createImage("/biao.png");
            gaugeImage = Image.createImage("/biaof.png");
            flameImage = Image.createImage("/acc3.png");
            launchImage = Image.createImage("/ppl.png");
        }catch(Exception e){
            System.out.println("Load Image default...");                    
        }
       
        //添加声音(程序自动处理没文件异常)
        try {
            // A failure here leaves this player and the later ones null, which playMusic and
            // stopMusic check for.
            townMusic = Manager.createPlayer(getClass().getResourceAsStream("/town.mid"), "audio/midi");
            gameoverMusic = Manager.createPlayer(getClass().getResourceAsStream("/gameover.mid"), "audio/midi");
            menuMusic = Manager.createPlayer(getClass().getResourceAsStream("/menu_music.mid"), "audio/midi");
        } catch (Exception e) {
            System.err.println("Exception: " + e);
        }
        
        // 1 is the only value loadLogoResources acts on; see its switch.
        loadProgress = 1;
        loadLogoResources();
        // 13 window rows and 9 obstacle slots; the loops in this class hard-code both counts, so a
        // change here alone would index past or short of the arrays.
        roadWindow = new int[13][4];
        obstacleFlag = new int[9];
        obstacleSpeedOffset = new int[9];
        obstacleWidth = new int[9];
        obstacleHeight = new int[9];
        obstacleType = new int[9];
        
        random = new Random();
        obstacles = new int[9][8];
        // Default hitbox until loadCarImages replaces it with the chosen car's image size.
        carWidth = 30;
        carHeight = 38;
        //默认声音开
        soundOn = true;
        // The thread begins in state 4, the logo screen, as set at gameState's declaration.
        startThread();
    }
    
    //初始路段窗口
    private void initRoadWindow() {
      // Fills the 13-row window from the first 13 rows of this level's road table, copying kind, x
      // and decoration. roadMap holds three tables of 56 rows, one per level, and all three hold
      // the same rows; levelNum must be 1..3.
      for (int i = 0; i < 13; i++) {
        roadWindow[i][0] = roadMap[levelNum - 1][i][0];
        roadWindow[i][1] = roadMap[levelNum - 1][i][1];
        // Row 0 sits at y 208, the bottom edge. Row 12 sits at 208 - 288 = -80, at 24 px per row.
        // drawRoad adds roadScroll to these fixed y values.
        roadWindow[i][2] = 208 - 24 * i;
        roadWindow[i][3] = roadMap[levelNum - 1][i][2];
      }
      // The next table row to pull in is row 13.
      roadIndex = 13;
    }
    
    /**
     * Called by moveRoad each time the road has scrolled one row: it counts the row, starts the
     * building or finish line at fixed row counts, shifts the window by one, pulls the next table
     * row into the top slot and recomputes score.
     */
    private void advanceRoadWindow() {
        try {
            roadStep++;
            // Level 1 starts the building line at row 73 and the finish line at row 140, level 2
            // at 79 and 150, level 3 at 85 and 160. Both start just above the top edge (y -39 and
            // -40) and then move down at road speed.
            if (roadStep == 73+ 6 * (levelNum - 1) ) {
                roadBuilding = true;
                roadBuildY = -39;
                roadBuildImg = roadMap[levelNum - 1][roadIndex][1];
            } else if (roadStep == 140 + 10 * (levelNum - 1)) {
                endLineVisible = true;
                endLineY = -40;
            }
            
            // Row i takes row i+1's content while the y column stays fixed; since lower indices
            // sit lower on screen, the road appears to move down by one row.
            for (int i = 0; i < 12; i++) {
              roadWindow[i][0] = roadWindow[i + 1][0];
              roadWindow[i][1] = roadWindow[i + 1][1];
              roadWindow[i][3] = roadWindow[i + 1][3];
            }
            roadWindow[12][0] = roadMap[levelNum - 1][roadIndex][0];
            roadWindow[12][1] = roadMap[levelNum - 1][roadIndex][1];
            roadWindow[12][3] = roadMap[levelNum - 1][roadIndex][2];
            roadIndex++;
            // The table has rows 0..55, so after row 55 the road repeats from its start.
            if (roadIndex > 55) {
                roadIndex = 0;
            }
            // The shift has already moved the content by one 24 px row, so the scroll offset
            // restarts from 0.
            roadScroll = 0;
            // Example: savedSessionScore 500, levelBonus 150 and roadStep 100 give 500 + 150 + 200
            // = 850.
            score = savedSessionScore + levelBonus + 2 * roadStep;
        }catch (Exception e) {
            errorMessage = e.toString() + "resetMap()" + levelNum;
            gameState = phaseError;
        }
    }

    /**
     * Drops the previous level's scenery and loads this level's pair by file name: level 1 sea and
     * bridge, level 2 grass and tree, level 3 cao2 and sea5. A failed load leaves that image null,
     * and setRoadBackground must run afterwards because it copies these fields.
     */
    private void loadRoadImages() {
      grassImage = null;
      roadTileImage = null;
      treeImage = null;
      seaImage = null;
      bridgeImage = null;
      sea5Image = null;
      cao2Image = null;
      switch (levelNum) {
      case 1:
            try {
                seaImage = Image.createImage("/sea.png");
                bridgeImage = Image.createImage("/bridge.png");
            }catch (Exception e) {
                System.out.println("LoadImage default int level2");
            }
        break;
      case 2:
            try {
                grassImage = Image.createImage("/grass.png");
                treeImage = Image.createImage("/tree.png");
            }catch (Exception e) {
                System.out.println("LoadImage default int level1");
            }
        break;
      case 3:
            try {
                cao2Image = Image.createImage("/cao2.png");
                sea5Image = Image.createImage("/sea5.png");
            }catch (Exception e) {
                System.out.println("LoadImage default int level3");
            }
        break;
      } 
    }

    /**
     * 游戏线程启动函数
     */
    synchronized void startThread() {
        // Synchronized so two callers cannot both see gameThread as null and start two loops.
        if(gameThread==null){
            //获取当前将要跳转到的场景状态
            resumeState = gameState;
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * The order matters: the road window is built, resetGameState resets the level fields and
     * loads level images (and sets state 11), and then the state is set to 2, so every level,
     * including the one after a clear, begins at car select, then loading (3), then the countdown
     * (11).
     */
    private void startNewLevel() {
      releaseMenuImages();
      initRoadWindow();
      resetGameState();
      inputEnabled = true;
      gameState = 2;
      // Menu music loops from car select on; it is stopped at level clear and when sound is
      // switched off.
      playMusic(3);
    }

    /**
     * Starts level 3 with the stored score; score and savedSessionScore are set after
     * startNewLevel, which does not touch them, so the level counts on from savedScore.
     */
    private void restartAtLevelThree() {
      levelNum = 3;
      startNewLevel();
      score = savedScore;
      savedSessionScore = savedScore;
    }

    /**
     * Moves to state 13, where keyPressed takes digit keys while inputEnabled: 1 ends the run to
     * the main menu and 3 calls resumeGame.
     */
    private void pauseGame() {
      previousState = gameState;
      gameState = 13;
    }

    /**
     * Returns to the state saved by pauseGame.
     */
    private void resumeGame() {
      gameState = previousState;
    }

    /**
     * The "game" record is written before control passes to midlet.exit.
     */
    private void saveAndExit() {
      // Reached from the exit state 9 in run and from item 4 of the in-game menu; menu images are
      // dropped and collection requested before the exit call.
      saveRecord("game");
      releaseMenuImages();
      gcCollect();
      System.gc();
      midlet.exit();
    }

    /**
     * Ends the current run and goes to the main menu (state 5): it saves the run, keeps score and
     * level as savedScore and savedLevel, clears name entry and reloads the three images
     * releaseMenuImages drops, since loadMenuImages only loads null images and resets menuSelect
     * to 0.
     */
    private void restartGame() {
      saveRecord("game");
      savedScore = score;
      savedLevel = levelNum;
      nameEntryReady = false;
      try {
          releaseMenuImages();
            gcCollect();
            System.gc();
            // Only Thread.sleep can throw InterruptedException here; on it the menu images are
            // still reloaded below.
            Thread.sleep(100);
        }catch (InterruptedException ex) {
            System.out.println("freeGameRes() fail!");
        }
      loadMenuImages();
      previousState = -1;
      gameState = 5;
    }

    /**
     * Resets every per-level field and loads the level's road tiles. It also sets state 11, but
     * startNewLevel overwrites that with 2 right after.
     */
    private void resetGameState() {
      currentPage = 1;
      optionIndex = 1;
      selectedRow = 0;
      leftArrowBlink = 0;
      rightArrowBlink = 0;
      menuIndex = 0;
      menuDirty = true;
      carSelect = 0;
      cursorBlink = false;
      accelerating = true;
      firstFrame = true;

      // Level 3's road sits further left (its finish line starts at x 40 instead of 59), so the
      // car starts at x 45 instead of 68; the crash handler in run uses the same two values.
      if (levelNum == 3) {
        carX = 45;
      }
      else {
        carX = 68;
      }

      carY = 138;
      levelBonus = 0;
      speed = 2;
      roadSpeedAccum = 0;
      boostCount = 3;
      bombCount = 6;

      crashing = false;
      bombHitTimer = 0;
      crashTimer = 0;
      blinkToggle = 0;
      obstacleMovingLeft = false;
      obstacleMovingRight = true;
      hazardHit = false;
      bombHit = false;
      timerRunning = false;
      fullSpeedTicks = 0;
      bombActive = false;
      bombSpeed = 12;
      bombX = -20;
      timeLeft = 99;
      timeTick = 0;
      roadStep = 0;
      roadBuilding = false;
      roadBuildY = 0;
      roadBuildImg = 0;
      buildingBonusPaid = false;
      endLineVisible = false;
      endLineY = 0;
      flameFrame = 0;
      boostHeld = false;
      winFrame = 0;
      loseFrame = 0;
      loadRoadImages();
      setRoadBackground();
      gameState = 11;
      // The rocket waits just below the bottom edge until a boost shows it.
      rocketY = screenHeight + 2;
      rocketVisible = false;
      nameStep = 0;

      // Tile files by level: 1 uses 11..13, 2 uses 31..33 and 3 uses 21..23. A failure keeps the
      // previous values of the tiles not yet loaded.
      try {
        if (levelNum == 1) {
          roadImageA = Image.createImage("/11.png");
          roadImageB = Image.createImage("/12.png");
          roadImageC = Image.createImage("/13.png");
        }
        else if (levelNum == 3) {
          roadImageA = Image.createImage("/21.png");
          roadImageB = Image.createImage("/22.png");
          roadImageC = Image.createImage("/23.png");
        }
        else if (levelNum == 2) {
          roadImageA = Image.createImage("/31.png");
          roadImageB = Image.createImage("/32.png");
          roadImageC = Image.createImage("/33.png");
        }
      }catch (Exception e) {
        System.out.println("Load roadimage error...");
      }

      nameEntryReady = false;
      // All nine slots start free, so createObstacles can fill them from the first tick.
      for (int i = 0; i < 9; i++) {
        obstacles[i][0] = -1;
      }

      // The constructor already started a thread, so this only runs while gameThread is still
      // null.
      if (gameThread == null) {
        gameThread = new Thread(this);
        gameThread.start();
      }

      nameInputActive = false;
      nameChar3 = 'A';
      nameChar2 = 'A';
      nameChar1 = 'A';
      // 65 is 'A'; the letter picker keeps this code between 65 and 90 ('Z').
      letterCode = 65;
      nameIndex = 0;
    }

    /**
     * Maps the loaded level images into the slots drawRoad reads: level 2 grass with trees for
     * decoration code 1, level 1 sea with the bridge for code 1, level 3 sea5 with cao2 for code
     * 3. Slots left unassigned stay null and drawRoad skips them.
     */
    private void setRoadBackground() {
      backgroundImage = null;
      sideImage1 = null;
      sideImage2 = null;
      sideImage3 = null;
      sideImage4 = null;
      if (levelNum == 2) {
        backgroundImage = grassImage;
        sideImage1 = treeImage;
        sideImage4 = null;
      }
      else if (levelNum == 1) {
        backgroundImage = seaImage;
        sideImage1 = bridgeImage;
        sideImage4 = null;
      }
      else if (levelNum == 3) {
        backgroundImage = sea5Image;
        sideImage3 = cao2Image;
      }
    }

    
    /**
     * Loads the logo images, the menu images, the high-score table and the saved game, but only
     * when loadProgress is 1. An exception at any step ends the chain, so a missing logo image
     * also skips loading scores and the saved game.
     */
    private void loadLogoResources() {
      try {
        switch (loadProgress) {
        case 1:
          if (sloganImage == null)
            sloganImage = Image.createImage("/slogan.png");
          if (monterNetImage == null) {
            monterNetImage = Image.createImage("/monternet.png");
          }
          if (logoImage == null) {
            logoImage = Image.createImage("/logo.png");
          }
          if (mboxImage == null) {
            mboxImage = Image.createImage("/mbox.png");
          }
          loadMenuImages();
          loadHiscore();
          loadRecord("game");
          break;
        default:
          break;
        }
      } catch (Exception e) {
        System.out.println("ERROR at loadLogoRes():" + e);
      }
    }

    /**
     * Drops the four logo images once the logo or loading screen ends; drawLogo is not reached
     * after that.
     */
    private void releaseLogoImages() {
      logoImage = null;
      sloganImage = null;
      monterNetImage = null;
      mboxImage = null;
    }
    

    /**
     * Loads the chosen car's sprite (mycar<n>.png), the matching obstacle strip (car<n>.png) and
     * the countdown flash strip, for n = carSelect 0..3. The hitbox becomes the image size minus
     * 2; a failed load keeps the earlier images and sizes.
     */
    private void loadCarImages(int carNumber) {
        try {
            myCarImage = Image.createImage("/mycar" + carNumber + ".png");
            carSpriteImage = Image.createImage("/car" + carNumber + ".png");
            rgbImage = Image.createImage("/rgb.png");
            carWidth = myCarImage.getWidth() - 2;
            carHeight = myCarImage.getHeight() - 2;
        }catch (Exception e) {
            System.out.println("create car error" + e);
        }
    }
    //加载主菜单的函数
    private void loadMenuImages() {
        // Loads each menu image only while it is null, so calling this again after
        // releaseMenuImages reloads just the three images that method drops.
        try {
            if (welcomeImage == null) {
                welcomeImage = Image.createImage("/wel.png");
            }
            if (menuImage == null) {
                menuImage = Image.createImage("/menu.png");
            }
            if (handImage == null) {
                handImage = Image.createImage("/hand.png");
            }
            if (prevNextImage == null) {
                prevNextImage = Image.createImage("/prenext.png");
            }
            if (menuIngameImage == null) {
                menuIngameImage = Image.createImage("/menuingame.png");
            }
            if (okImage == null) {
                okImage = Image.createImage("/ok.png");
            }
            if (chooseBgImage == null) {
                chooseBgImage = Image.createImage("/chosebg.png");
            }
            if (chooseKkImage == null) {
                chooseKkImage = Image.createImage("/chosekk.png");
            }
            if (smokeImage == null) {
                smokeImage = Image.createImage("/smkk.png");
            }
            if (speedImage == null) {
                speedImage = Image.createImage("/speed.png");
            }
            if (carKkImage == null) {
                carKkImage = Image.createImage("/carkk.png");
            }
            if (colorImage == null) {
                colorImage = Image.createImage("/color.png");
            }
        }catch (Exception e) {
            System.out.println(e);
        }
        //获取图片宽
        bannerWidth = handImage.getWidth() / 2;
        //获取图片高
        bannerHeight = handImage.getHeight();
        //获取图片宽
        menuImageWidth = menuImage.getWidth();
        //获取图片高
        menuImageTile = menuImage.getHeight() / 7;
        bannerX1 = 38;
        bannerX2 = 116;
        // Each load returns the main menu selection to its first item.
        menuSelect = 0;
    }

    //释放资源菜单图片
    private void releaseMenuImages() {
        // Drops only the welcome, menu and hand images; the car select and in-game menu images
        // stay loaded.
        welcomeImage = null;
        menuImage = null;
        handImage = null;
        System.gc();
    }

    private void gcCollect() {
        System.gc();
    }
 /**
  * 游戏运行总线程
  */
    public void run() {
        // The loop never ends: each pass runs the current state's update, usually sleeps, and
        // repaints at the bottom. States with no case here, such as 13, get only the repaint and
        // no sleep.
        do {
            switch (gameState) {
                // Car select, like the menu states below, only idles; its input is handled in
                // keyPressed.
                case 2:
                //选车
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        interrupted = false;
                    }
                    Thread.yield();
                    break;
                // loadProgress is compared before the increment: from 1, as the constructor leaves
                // it, the 20th tick sees 20, drops the logo images and starts the countdown (11)
                // about 2 s later. It then restarts from 0, so later loads take 21 ticks.
                case 3:
                //加载
                    if (loadProgress++ == maxTicks) {
                        releaseLogoImages();
                        System.gc();
                        gameState = 11;
                        loadProgress = 0;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        interrupted = false;
                    }
                    Thread.yield();
                    break;
                // The compare happens before the increment, so from 0 the logo runs 21 ticks of
                // 200 ms unless a key moves splashTick ahead.
                case 4:
                //logo显示页
                    if (splashTick++ >= maxTicks) {
                        gameState = 5;
                        releaseLogoImages();
                        System.gc();
                        splashTick = 0;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ex) {
                        interrupted = false;
                    }
                    Thread.yield();
                    break;
                case 5:
                //主菜单页
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        interrupted = false;
                    }
                    Thread.yield();
                    break;
                case 6:
                case 7:
                case 8:
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        interrupted = false;
                    }
                    Thread.yield();
                    break;
                // Exit: saveAndExit hands control to midlet.exit.
                case 9:
                    saveAndExit();
                    break;
                // Countdown before driving, used at a level start and after each crash. Obstacles
                // keep moving (a car with speed offset 2 climbs 2 px per tick while speed is 0),
                // and updateObstacleCollision first pushes any that overlap the car aside. After
                // 20 ticks, about 2 s, the clock starts and driving begins.
                case 11:
                //开局准备
                    updateObstacleCollision();
                    crashing = false;
                    if (rocketVisible) {
                        moveRocket();
                    }
                    // False in a level's first countdown; after a crash it is true, so time keeps
                    // running while the car waits.
                    if (timerRunning) {
                        timeTick++;
                        if (timeTick >= (9 - (2 * loopCount))) {
                            timeTick = 0;
                            timeLeft--;
                        }
                        // timeLeft -1 is the time-up signal; state 15 takes over from the next
                        // pass.
                        if (timeLeft <= -1) {
                            gameState = 15;
                            repaint();
                        }
                    }
                    moveObstacles();
                    animFrame++;
                    if (animFrame >= 20) {
                        animFrame = 0;
                        timerRunning = true;
                        gameState = 12;
                    }
                    repaint();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        interrupted = false;
                    }
                    Thread.yield();
                    break;
                // One driving tick in a fixed order: speed ramp and timer, finish and crash
                // checks, road edge clamp, collision, bomb, moving lines and the bonus check, then
                // adjustSpeed, moveCar, moveRoad, moveObstacles and createObstacles, so collisions
                // are tested against positions left by the previous tick.
                case 12:
                //游戏中
                    firstFrame = false;
                    // Ramp after a start or a crash: from 2 the speed reaches 8 in 6 ticks; after
                    // a crash it starts from 0 and takes 8.
                    if (accelerating) {
                        speed++;
                        if (speed >= 8) {
                            accelerating = false;
                        }
                    }
                    timeTick++;
                    if (timeTick >= (9 - (2 * loopCount))) {
                        timeLeft--;
                        timeTick = 0;
                    }
                    if (timeLeft <= -1) {
                        gameState = 15;
                        repaint();
                    }
                    // The level is finished once the finish line is 20 px below the top of the
                    // player's car. Each remaining time unit pays 5 points: with 30 left,
                    // levelBonus and score both grow by 150. score already holds the rest of
                    // levelBonus, such as the building bonus.
                    if (endLineY >= carY + 20) {
                        gameState = 14;
                        stopMusic();
                        playMusic(2);
                        levelBonus = levelBonus + timeLeft * 5;
                        score = score + timeLeft * 5;
                        repaint();
                    }
                    // The crash blast lasts until crashTimer passes 5; then the bomb is cleared
                    // and the car goes back to its start x at speed 0 through another countdown.
                    if (crashing) {
                        crashTimer++;
                        if (crashTimer > 5) {
                            crashing = false;
                            crashTimer = 0;
                            bombActive = false;
                            bombX = -20;
                            bombSpeed = 12;
                            gameState = 11;
                            if (levelNum == 3) {
                                carX = 45;
                            }
                            else {
                                carX = 68;
                            }
                            speed = 0;
                            accelerating = true;
                            // If the time ran out exactly as the crash ends, the countdown is
                            // skipped and time up starts at once with timeLeft -1.
                            if (timeLeft == 0) {
                                timeLeft = -1;
                                timeTick = 9 - (2 * loopCount);
                                gameState = 15;
                                repaint();
                            }
                        }
                    }
                    // When either edge of the car leaves the road, the car snaps back: on the left
                    // half (carX below 88) to the road's left edge, on the right half to the right
                    // edge minus 38. E.g. a row at x 17 of kind 0 at roadScroll 16 or more gives
                    // edges 21 and 148, so a car drifting right is put at x 110. carX of exactly
                    // 88 is left as it is.
                    if (isCarOffRoad()) {
                        if (carX < 88) {
                            carX = getRoadLeftNear();
                        }

                        if (carX > 88) {
                            carX = getRoadRightNear()-38;
                        }
                    }
                    // checkCollision also consumes pickups (time, bomb, boost) as a side effect. A
                    // crash follows only if the touched obstacle left hazardHit true, that is
                    // kinds 0 and 2 and the cars 5..8.
                    if ((checkCollision() != -1) && (hazardHit == true)) {
                        // Speed 0 also stops the road, finish line and building line during the
                        // blast.
                        speed = 0;
                        crashing = true;
                    }
                    // The bomb blast runs until bombHitTimer passes 5; then bombX returns to -20,
                    // which lets FIRE launch the next bomb.
                    if (bombHit) {
                        if (bombHitTimer == 1) {
                        }
                        bombActive = false;
                        bombHitTimer++;
                        if (bombHitTimer > 5) {
                            bombHit = false;
                            bombHitTimer = 0;
                            bombX = -20;
                        }
                    }
                    if (bombActive) {
                        moveBomb();
                        checkBombHit();
                    }
                    if (roadBuilding) {
                        moveRoadBuilding();
                    }
                    if (endLineVisible) {
                        moveFinishLine();
                    }
                    // Passing the building line: once it is below the top of the car (carY 138),
                    // each remaining time unit pays 5 into levelBonus and the clock resets to 35.
                    // E.g. 40 units left adds 200, which reaches score at the next row through
                    // advanceRoadWindow.
                    if ((carY < roadBuildY) && (!buildingBonusPaid)) {
                        levelBonus = levelBonus + (5 * timeLeft);
                        timeLeft = 35;
                        buildingBonusPaid = true;
                    }
                    // adjustSpeed runs before moveCar, so with up still held and boosts left, the
                    // tick a boost ends at speed 8 also spends the next boost.
                    adjustSpeed();
                    moveCar();
                    moveRoad();
                    moveObstacles();
                    createObstacles();
                    if (rocketVisible) {
                        moveRocket();
                    }
                    repaint();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        interrupted = false;
                    }
                    Thread.yield();
                    break;
                // Level clear lasts 30 ticks, about 3 s; then the score is kept as the next
                // level's start and the next level begins. After level 3 it goes back to level 1
                // with loopCount raised, which speeds up the clock.
                case 14:
                    //过关
                    if (winFrame < 30) {
                        winFrame++;
                    } else {
                        savedSessionScore = score;
                        levelNum++;
                        if (levelNum > 3) {
                            levelNum = 1;
                            loopCount++;
                        }
                        startNewLevel();
                    }
                    repaint();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        interrupted = false;
                    }
                    Thread.yield();
                    break;
                // Time up: loseFrame counts to 21 for the fade. With a score above some table
                // entry, name entry opens and loseFrame stays at 21 until the third letter is
                // confirmed, which moves to the ranking (17). Otherwise loseFrame goes to 22 and
                // the next pass zeroes score and returns to the main menu through restartGame.
                case 15:
                    //时间到
                    if ((loseFrame > 21) && !nameInputActive) {
                        score = 0;
                        restartGame();
                    }
                    if (loseFrame <= 20) {
                        loseFrame++;
                    } else if (isHighScore(score) && loseFrame < 25) {
                        nameInputActive = true;
                        nameEntryReady = true;
                    } else if (loseFrame <= 30) {
                        loseFrame++;
                    }

                    if (nameInputActive && nameIndex > 2) {
                        gameState = 17;
                        nameIndex = 0;
                        nameInputActive = false;
                    }
                    repaint();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        interrupted = false;
                    }
                    Thread.yield();
                    break;
                case 16:
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        interrupted = false;
                    }
                    Thread.yield();
                    break;
                // Ranking: the thread sleeps only when name entry led here (nameEntryReady) and
                // nameStep is 0 or 2; opened from the main menu, nameEntryReady is false and the
                // loop repaints without sleeping.
                case 17:
                    //排行榜
                    if (nameEntryReady) {
                        switch (nameStep) {
                            case 0:
                                try {
                                    Thread.sleep(100L);
                                }catch (Exception e) {
                                }
                                break;
                            case 2:
                                // The counter stops at 100, about 10 s of 100 ms ticks.
                                if (progressCounter < 100) {
                                    progressCounter++;
                                }
                                try {
                                    Thread.sleep(100L);
                                }catch (Exception e) {
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // Error screen: repainted every 200 ms so scrolling the text shows up.
                case phaseError:
                    repaint();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ex) {
                        interrupted = false;
                    }
                    Thread.yield();
                    break;
                default:
                    break;
            }
            // Every pass repaints, including states that already asked for one above.
            repaint();
        } while (true);
    }

    /**
     * Called when the canvas leaves the screen: the play states (countdown, driving, time up,
     * level clear) switch to the in-game menu with previousState remembering where to resume.
     * showNotify does nothing, so the game stays in that menu until resumed from it.
     */
    protected void hideNotify() {
        resumeState = gameState;
        if ((gameState == 11) || (gameState == 12) || (gameState == 15) || (gameState == 14)) {
            previousState = gameState;
            gameState = 16;
        }
    }
    
    
    protected void showNotify() {
    }
    //场面绘制主函数
    public void paint(Graphics g) {
        // Draws the screen for gameState; run calls repaint after every tick, and System.gc runs
        // on every paint.
        System.gc();
      switch (gameState) {
      //车选择函数
        case 2:
            drawCarSelect(g);
            break;

        case 3:
            drawLoading(g);
            break;

        case 4:
            drawLogo(g);
            break;

        case 5:
            drawMainMenu(g);
            break;

        case 6:
            drawSoundMenu(g);
            break;

        case 7:
            drawHelp(g);
            break;

        // Countdown frame: the car is drawn only when animFrame % 4 is below 2 (0, 1, 4, 5, ...),
        // so it blinks. The flash above the car appears only while timeLeft is still 99, which
        // holds in a level's first countdown because the clock is not yet running.
        case 11:
            drawRoad(g);
            if (endLineVisible) {
                drawFinishLine(g);
            }

            drawObstacles(g);
            if ((animFrame % 4) < 2) {
                drawMyCar(g);
            }

            if (((animFrame % 4) < 2) && (timeLeft == 99)) {
                drawBoostFlash(g);
            }

            if (rocketVisible) {
                drawRocket(g);
            }
            drawTime(g);
            drawBombCount(g);
            drawBoostCount(g);

            drawSpeedGauge(g);
            // The level title is drawn only before the first driving tick of the level.
            if (firstFrame) {
                drawLevelTitle(g);
            }
            drawScore(g);
            break;

        // Driving frame, back to front: road, finish line, obstacles, bomb, the car or its crash
        // blast, the bomb's blast, rocket, then the HUD.
        case 12:
            drawRoad(g);
            if (endLineVisible) {
                drawFinishLine(g);
            }

            drawObstacles(g);
            if (bombActive) {
                drawFlyingBomb(g);
            }
            if (!crashing) {
                drawMyCar(g);
            } else {
                drawBombBlast(g, carX, carY, crashTimer);
            }
            if (bombHit) {
                drawBombBlast(g, bombX, bombY, bombHitTimer);
            }
            if (rocketVisible) {
                drawRocket(g);
            }

            drawTime(g);
            drawSpeedGauge(g);

            drawBombCount(g);
            drawBoostCount(g);
            drawScore(g);
            break;

        case 14:
            drawLevelClear(g);
            break;

        // While name entry is active its full-screen panel covers the time-up fade.
        case 15:
            drawTimeUp(g);
            if (nameInputActive) {
                drawNameEntry(g);
            }
            break;

        case 16:
            drawOptionsMenu(g);
            break;

        // With nameEntryReady the ranking is drawn, then the screen is cleared and redrawn for
        // nameStep: the table again for step 0, the upload result for step 2, and black for other
        // steps.
        case 17:
            drawRanking(g);
            if (nameEntryReady) {
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(blackColor);
                g.fillRect(0, 0, screenWidth, screenHeight);
                switch (nameStep) {
                    case 0:
                        drawRanking(g);
                        break;
                    case 2:
                        drawUploadResult(g);
                        break;
                    default:
                        break;
                }
            }
            break;

        case phaseError:
            drawError(g);
            break;
        default:
            break;
        }
    }
    //键盘事件(主要处理游戏状态)
    protected void keyPressed(int keyCode) {
        // Digit keys arrive as their character codes, so digit is 0..9 for keys 0..9.
        int digit = keyCode - 48;

        // In pause state 13 with input enabled, every digit key is consumed here: 1 ends the run
        // to the main menu and 3 resumes. Other keys fall to the switch, which compares raw codes
        // (-6 and -7 left and right soft, -1 to -4 up, down, left and right, -5 fire), while
        // driving maps keys through getGameAction.
        if (inputEnabled && digit >= 0 && digit < 10 && gameState == 13) {
            if (digit == 1) {
                restartGame();
            }
            if (digit == 3) {
                resumeGame();
            }
            return;
        }
        switch (gameState) {
            // Car select moves round a 2 by 2 grid drawn as 0 top-left, 1 top-right, 3 bottom-left
            // and 2 bottom-right: from 0 right goes to 1 and down to 3, from 1 left to 0 and down
            // to 2, from 2 left to 3 and up to 1, from 3 up to 0 and right to 2.
            case 2:
                switch (carSelect) {
                    case 0:
                        if(keyCode==keyRight){
                            carSelect = carSelect + 1;
                        }
                        if(keyCode==keyDown){
                            carSelect = 3;
                        }
                        break;
                    case 1:
                        if(keyCode==keyLeft){
                            carSelect = carSelect - 1;
                        }
                        if(keyCode==keyDown){
                            carSelect = carSelect + 1;
                        }
                        break;
                    case 2:
                        if(keyCode==keyLeft){
                            carSelect  = carSelect + 1;
                        }
                        if(keyCode==keyUp){
                            carSelect = carSelect - 1;
                        }
                        break;
                    case 3:
                        if(keyCode==keyUp){
                            carSelect = 0;
                        }
                        if(keyCode==keyRight){
                            carSelect = carSelect - 1;
                        }
                        break;
                }
                // Confirm loads that car's images and enters the loading state; the four cases
                // differ only in the car number passed.
                if (keyCode == keyLeftSoft || keyCode == keyFire) {
                	switch (carSelect) {
                	    case 0:
                		    loadCarImages(carSelect);
                		    //加载界面
                		    gameState = 3;
                		    break;
                	    case 1:
                		    loadCarImages(carSelect);
                		    gameState = 3;
                		    break;
                	    case 2:
                		    loadCarImages(carSelect);
                		    gameState = 3;
                		    break;
                	    case 3:
                		    loadCarImages(carSelect);
                		    gameState = 3;
                		    break;
                	}
                	
                }
                break;
            // Any key on the logo skips ahead: the first press jumps to half way (10), a second to
            // the end (20), which run acts on at its next tick.
            case 4:
                if (splashTick < maxTicks / 2) {
                    splashTick = maxTicks / 2;
                } else if (splashTick >= maxTicks / 2 && splashTick < maxTicks) {
                    splashTick = maxTicks;
                }
                break;
            case 5:
                handleMenuKey(keyCode);                
                break;
            // Sound page: confirm toggles sound and stops any playing music when switching off;
            // switching on starts nothing until the next playMusic call. Right soft returns to
            // previousState, and when the page came from the in-game menu, pendingState makes that
            // menu return to the game afterwards.
            case 6:
                if (keyCode==keyLeftSoft || keyCode == keyFire) {                    
                    soundOn = !soundOn;
                    if (!soundOn) {
                        stopMusic();
                    }                        
                }                
                if (keyCode == keyRightSoft) {
                    gameState = previousState;
                    if (pendingState != -1) {                            
                        previousState = pendingState;
                    }                        
                }
                break;
            // Help: left and right turn pages within 1..5 and flag the arrow highlight only when
            // the page actually changed; right soft goes back and resets to page 1.
            case 7:
                if (keyCode == keyLeft) {
                    currentPage --;
                    if (currentPage < 1) {                        
                        currentPage = 1;
                    }                    
                    else {                        
                        leftArrowBlink = 1;
                    }
                }                
                if (keyCode == keyRight) {
                    currentPage ++;
                    if (currentPage > pageCount) {                        
                        currentPage = pageCount;
                    }                    
                    else {                        
                        rightArrowBlink = 1;
                    }
                }                
                if (keyCode == keyRightSoft) {
                    currentPage = 1;
                    gameState = previousState;
                    if (pendingState != -1) {                            
                        previousState = pendingState;
                    }                        
                }
                break;
            case 8:
                if (keyCode == keyLeft) {                    
                    optionIndex --;
                    if (optionIndex < 1) {                        
                        optionIndex = 1;
                    }                    
                    else {                        
                        leftArrowBlink = 1;
                    }
                }                
                if (keyCode == keyRight) {                    
                    optionIndex ++;
                    if (optionIndex > optionCount) {                        
                        optionIndex = optionCount;
                    }                    
                    else {                        
                        rightArrowBlink = 1;
                    }
                }                
                if (keyCode == keyRightSoft) {
                    optionIndex = 1;
                    gameState = previousState;                        
                }
                break;
            // Driving: left soft opens the in-game menu. Direction keys only record moveDir and
            // moveKeyHeld; moveCar does the movement on each tick until a key is released.
            case 12:
                
                if (keyCode == keyLeftSoft) {
                    previousState = 12;
                    gameState = 16;
                }
                
                switch (getGameAction(keyCode)) {
                    case Canvas.UP:
                        moveDir = 1;
                        moveKeyHeld = true;
                        break;
                    case Canvas.LEFT:
                        if (gameState == phaseError) {
                            textX = (textX - 10);
                        }
                        moveDir = 4;
                        moveKeyHeld = true;
                        break;
                    case Canvas.RIGHT:
                        if (gameState == phaseError) {
                            textX = (textX + 10);
                        }
                        moveDir = 2;
                        moveKeyHeld = true;
                        break;
                        
                    case Canvas.DOWN:
                        moveDir = 3;
                        moveKeyHeld = true;
                        
                        if (speed > 0) {
                            boostHeld = true;
                        }
                        break;
                    // Launches a bomb from just ahead of the car (carX + 2, carY - 5) only when
                    // one is left and none is in flight or exploding, since bombX stays at 0 or
                    // above until the flight or blast ends.
                    case Canvas.FIRE:
                        if ((bombCount > 0) && (bombX < 0)) {
                            bombActive = true;
                            bombY = carY - 5;
                            bombX = carX + 2;
                            bombCount--;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Letter editing: left steps back but not below 'A', right forward but not past 'Z',
            // and confirm moves to the next slot; after the third the name is built and added to
            // the table.
            case 14:
                if ((keyCode == keyLeft) && (nameInputActive)) {
                    if ((letterCode <= ('Z')) && (letterCode > ('A'))) {
                        letterCode--;
                    } else {                        
                        letterCode = 65;
                    }
                    return;
                }
                if ((keyCode == keyRight) && (nameInputActive)) {
                    if (letterCode < ('Z')) {                        
                        letterCode++;
                    } else {                        
                        letterCode = 90;
                    }
                    return;
                }
                
                if ((keyCode==keyFire || keyCode==keyLeftSoft) && (nameInputActive)) {
                    if (nameIndex < 2) {
                        nameIndex++;
                    } else {
                        nameIndex++;
                        playerName = "" + nameChar1 + nameChar2 + nameChar3;
                        addScore(score,playerName);
                    }
                    letterCode = 65;
                }
                break;
            // Time up with name entry: left and right pick the letter, fire stores it in the
            // current slot and advances. Left soft opens the in-game menu at any point, which
            // returns here afterwards.
            case 15:
                if (keyCode == keyLeft && nameInputActive) {
                    if ((letterCode <= ('Z')) && (letterCode > ('A'))) {                        
                        letterCode--;
                    } else {                        
                        letterCode = 65;
                    }
                    return;
                }
                if (keyCode == keyRight && nameInputActive) {
                    if (letterCode < ('Z')) {                        
                        letterCode++;
                    } else {                        
                        letterCode = 90;
                    }
                    return;
                }               
                if (keyCode == keyFire && nameInputActive) {
                    if (nameIndex == 0) {
                        nameChar1 = (char)letterCode;
                    } else if (nameIndex == 1) {
                        nameChar2 = (char)letterCode;
                    } else {
                        nameChar3 = (char)letterCode;
                    }
                    if (nameIndex < 2) {
                        nameIndex++;
                    } else {
                        nameIndex++;
                        // nameIndex becomes 3 here. run() in state 15 sees nameIndex > 2, ends
                        // name entry and moves to the ranking state 17.
                        playerName = "" + nameChar1 + nameChar2 + nameChar3;
                        addScore(score,playerName);                        
                    }
                    letterCode = 65;
                }
                if (keyCode == keyLeftSoft) {                    
                    previousState = 15;
                    gameState = 16;
                }
            break;
            // In-game menu: up and down wrap through items 0..4. Confirm: 0 resumes, 1 sound and 2
            // help (both come back here through pendingState), 3 returns to the main menu with
            // score set to the level's start, 4 saves and exits. Right soft resumes and restarts
            // the menu music when sound is on.
            case 16:
                    if ((keyCode == keyUp) && (--menuIndex < 0)) {                     
                        menuIndex = 4;
                    }
                    if ((keyCode==keyDown) && (++menuIndex > 4)) {                        
                        menuIndex = 0;
                    }                    
                    if (keyCode==keyLeftSoft || keyCode==keyFire) {
                        switch (menuIndex) {
                            case 0:
                                gameState = previousState;
                                break;
                            case 1:
                                pendingState = previousState;
                                previousState = gameState;
                                gameState = 6;
                                break;
                            case 2:                            
                                pendingState = previousState;
                                previousState = gameState;
                                gameState = 7;
                                break;
                            case 3:                            
                                score = savedSessionScore;                        
                                restartGame();
                                break;
                            case 4:                            
                                saveAndExit();
                                break;
                        }
                    }
                    if (keyCode==keyRightSoft) {                        
                        gameState = previousState;
                        if (soundOn) {
                            playMusic(3);
                        }
                    }
                    menuDirty = true;
                break;   
            // Ranking: in step 0 right soft ends the run. In step 2, once uploadResult is set, "1"
            // starts a new level; otherwise digit 1 clears the result for another try, digit 3
            // restores score, and the view returns to step 0. Right soft always leaves for the
            // main menu.
            case 17:
                if (nameEntryReady) {                                 
                        switch (nameStep) {                        
                            case 0:
                                if (keyCode==keyRightSoft) {
                                    savedSessionScore = 0;
                                    restartGame();
                                    repaint();
                                    }
                                break;
                            case 2:
                                if (uploadResult != null) {                                
                                        if (uploadResult.equals("1")) {                                    
                                            startNewLevel();
                                            break;
                                        }
                                        if (digit==1) {                                        
                                            uploadResult = null;
                                            progressCounter = 0;
                                        }
                                        if (digit==3) {                                        
                                            score = savedSessionScore;
                                        }
                                        nameStep = 0;
                                        gameState = 17;
                                        repaint();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    if (keyCode==keyRightSoft) {
                        gameState = 5;
                    }
                break;
            // Error state: left and right scroll the message 10 px.
            case phaseError:
                switch (getGameAction(keyCode)) {
                    case Canvas.LEFT:
                        if (gameState == phaseError) {
                            textX = (textX - 10);
                        }
                        break;
                    case Canvas.RIGHT:
                        if (gameState == phaseError) {
                            textX = (textX + 10);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    //开局前把与玩家车重叠的障碍推到两侧
    private void updateObstacleCollision() {
        // Before driving resumes, pushes obstacles that overlap the car sideways to 3 px clear of
        // it, on the side they already lean to. Hazards 0 and 2 move on horizontal overlap alone,
        // at any height; cars 5..8 only when also low enough to reach the car. E.g. carX 68,
        // carWidth 30 and a hazard at x 80: 68 < 80 and 98 >= 80, so it moves to x 101.
        for (int i = 0; i < 9; i++) {
            if (obstacleType[i] == 0) {
                if (carX < obstacles[i][1] && carX + carWidth >= obstacles[i][1]) {
                    obstacles[i][1] = carX + carWidth + 3;
                } else if (carX > obstacles[i][1] && carX <= obstacles[i][1] + obstacleWidth[i]) {
                    obstacles[i][1] = carX - obstacleWidth[i] - 3;
                }
            }
            if (obstacleType[i] == 2) {
                if (carX < obstacles[i][1] && carX + carWidth >= obstacles[i][1]) {
                    obstacles[i][1] = carX + carWidth + 3;
                } else if (carX > obstacles[i][1] && carX <= obstacles[i][1] + obstacleWidth[i]) {
                    obstacles[i][1] = carX - obstacleWidth[i] - 3;
                }
            }
            if (obstacleType[i] >= 5 && obstacleType[i] <= 8) {
                if (carX < obstacles[i][1] && carX + carWidth >= obstacles[i][1]
                        && carY - obstacleHeight[i] <= obstacles[i][2]) {
                    obstacles[i][1] = carX + carWidth + 3;
                } else if (carX > obstacles[i][1] && carX <= obstacles[i][1] + obstacleWidth[i] + 1
                        && carY - obstacleHeight[i] <= obstacles[i][2]) {
                    obstacles[i][1] = carX - obstacleWidth[i] - 3;
                }
            }
        }
    }

    //画分数
    private void drawScore(Graphics g) {
        // Draws score as six digits from the 7 px strip, right-aligned so the last digit ends at x
        // 42; each digit is clipped to 7 by 9 with the strip shifted left by digit * 7, and empty
        // places draw frame 0. E.g. 350 draws 3 at x 21, 5 at 28 and 0 at 35, then zeros at 14, 7
        // and 0, reading 000350.
        try {
            String scoreStr = String.valueOf(score);
            for (int i = scoreStr.length() - 1; i >= 0; i--) {
                int digit = Integer.parseInt(scoreStr.substring(i, i + 1));
                g.setClip(0, 0, screenWidth, screenHeight);
                int x = 42 - (scoreStr.length() - i) * 7;
                g.clipRect(x, 193, 7, 9);
                g.drawImage(NumberSmallImage, x - digit * 7, 193, 20);
            }
            for (int i = scoreStr.length(); i < 6; i++) {
                g.setClip(0, 0, screenWidth, screenHeight);
                int x = 42 - (i + 1) * 7;
                g.clipRect(x, 193, 7, 9);
                g.drawImage(NumberSmallImage, x, 193, 20);
            }
        }
        catch (Exception e) {
            errorMessage = e.toString() + "drawNU()";
            gameState = phaseError;
        }
    }

    /**
     * Moves the rocket up 10 px per tick; from 210 it reaches -30 after 24 ticks, then hides and
     * waits below the screen again.
     */
    private void moveRocket() {
        try {
            rocketY -= 10;
            if (rocketY <= -30) {
                rocketVisible = false;
                rocketY = screenHeight + 2;
            }
        }
        catch (Exception e) {
            errorMessage = e.toString() + "moveRocket()";
            gameState = phaseError;
        }
    }

    /**
     * Grows 14 black bands, 16 px apart, to winFrame - 2 px high, so by winFrame 18 they meet and
     * cover the screen; the message is drawn on top every frame. The first two frames give heights
     * of 0 or less, which fillRect draws as nothing.
     */
    private void drawLevelClear(Graphics g) {
        if (winFrame < 21) {
            for (int i = 0; i < 14; i++) {
                int y = i * 16;
                int h = winFrame - 2;
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(blackColor);
                g.fillRect(0, y, screenWidth, h);
            }
        }
        g.setColor(0xffffff);
        g.drawString("\uff5e\u606d\u559c\u8fc7\u5173\uff5e", screenWidth / 2, 100, g.HCENTER|g.TOP);
    }

    /**
     * A red bar 70 by 3 px at endLineY, starting at x 40 on level 3 and 59 elsewhere to sit on
     * that level's road.
     */
    private void drawFinishLine(Graphics g) {
        try {
            int lineX;
            if (levelNum == 3) {
                lineX = 40;
            } else {
                lineX = 59;
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(redColor);
            g.fillRect(lineX, endLineY, 70, 3);
        }
        catch (Exception e) {
            errorMessage = e.toString() + "drawEnd()";
            gameState = phaseError;
        }
    }

    /**
     * The same band fade as level clear, driven by loseFrame while it is below 20; the two text
     * lines are redrawn inside the loop after each band so they stay on top.
     */
    private void drawTimeUp(Graphics g) {
        if (loseFrame < 20) {
            for (int i = 0; i < 14; i++) {
                int y = i * 16;
                int h = loseFrame - 2;
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(blackColor);
                g.fillRect(0, y, screenWidth, h);
                g.setColor(0xffffff);
                g.setFont(font);
                g.drawString("\uff5e\u65f6\u95f4\u5230\u4e86\u54e6\uff5e", screenWidth / 2, 90, g.HCENTER|g.TOP);
                g.drawString("\uff5e\u91cd\u65b0\u6e38\u620f\u5427\uff5e", screenWidth / 2, 115, g.HCENTER|g.TOP);
            }
        }
    }
    
    /**
     * Black screen with the error text in colour 0x000FFF at textX, so left and right can scroll a
     * message wider than the screen.
     */
    private void drawError(Graphics g) {
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(blackColor);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(4095);
      g.drawString(errorMessage, textX, 0, 20);
    }

    /**
     * The bomb reuses frame 3 of the obstacle strip: the clip starts at bombX - 2 and the strip is
     * drawn at bombX - 104, so the visible part starts at strip x 102 = 3 * 34. Below it a 7 px
     * flame from accelImage alternates between two frames on each paint.
     */
    private void drawFlyingBomb(Graphics g) {
            try {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.clipRect(bombX - 2, bombY, 34, 38);
                g.drawImage(carSpriteImage, bombX - 104, bombY, 20);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.clipRect(bombX + 11, bombY + 19, 7, 8);
                g.drawImage(accelImage, bombX - blinkToggle * 7 + 11, bombY + 19, 20);
                if (blinkToggle == 0) {
                    blinkToggle = 1;
                } else {
                    blinkToggle = 0;
                }
            }
            catch (Exception e) {
                errorMessage = e.toString() + "drawAccelerate()";
                gameState = phaseError;
            }
    }

    /**
     * The bomb climbs 12 px per tick; fired at carY - 5 = 133 it passes -25 after 14 ticks (133 -
     * 168 = -35), and the flight ends, freeing bombX for the next shot.
     */
    private void moveBomb() {
        try {
              bombY -= bombSpeed;
              if ((bombY <= -25) || bombHitTimer > 5) {
                bombActive = false;
                bombX = -20;
                bombSpeed = 12;
            }
        }
        catch (Exception e) {
            errorMessage = e.toString() + "moveBomb()";
            gameState = phaseError;
        }
    }

    /**
     * Horizontal test: the bomb's span x + 2 to x + 7 must overlap the obstacle's x to x + width -
     * 1. Vertical test: the bomb's top is at or above the obstacle's bottom plus 2, with no upper
     * bound, so it hits any obstacle in its column that it has reached or passed. An exception
     * returns true after switching to the error screen.
     */
    private boolean isCollideBomb(int obstacleIndex) {
              try {
                if ((bombX + 7 >= obstacles[obstacleIndex][1]) && (bombX + 2 <= obstacles[obstacleIndex][1] + obstacleWidth[obstacleIndex] -1)) {  
                  if (bombY <= obstacles[obstacleIndex][2] + obstacleHeight[obstacleIndex] + 2) {
                    return true;
                }
                    return false;
                }
                    return false;
            }
            catch (Exception e) {
                  errorMessage = e.toString() + "isCollideToBomb()";
                  gameState = phaseError; 
            }
            return true;
    }

    /**
     * Checks slots in order and acts on the first hit only: the obstacle is removed and the blast
     * starts where the bomb is. Kind 0 is skipped, so bombs pass over it.
     */
    private void checkBombHit() {
        try {
              for (int i = 0; i < 9; i++) {
                if ((obstacles[i][0] != -1) && (obstacles[i][3] != 0) && isCollideBomb(i)) {
                    bombHit = true;
                    obstacles[i][0] = -1;
                    bombActive = false;
                    return;
                }
            }
            }
            catch (Exception e) {
                  errorMessage = e.toString() + "CollideToBomb()";
                  gameState = phaseError;
            }
    }

    /**
     * Adds speed to the scroll offset each tick and shifts one row once it passes 23. E.g. at
     * speed 8 the offset goes 8, 16, 24 and shifts every third tick; at speed 24 it shifts every
     * tick.
     */
    private void moveRoad() {
      //在游戏中移动路面
        try {
            roadScroll += speed;
            roadSpeedAccum += speed;
            if (roadSpeedAccum >= 20) {
                roadSpeedAccum = 20;
            }
            if (roadScroll > 23) {
                advanceRoadWindow();
            }
        }
        catch (Exception e) {
            errorMessage = e.toString() + "moveRoad()";
            gameState = phaseError;
        }
    }

    private void moveCar() {
        try {
              if (moveKeyHeld) {
                switch (moveDir) {
                      //加速：有加速剂时直接到最高速
                      case 1:
                        // Up: with boosts left, any speed below maxSpeed jumps straight to 24 and
                        // spends one boost; with none left, speed rises by 1 per tick up to 8. At
                        // 24 nothing changes.
                        if ((boostCount > 0 && speed >= 8) && speed<maxSpeed) {
                            speed = maxSpeed;
                            boostCount--;
                        } else if (boostCount == 0 && speed<8) {
                            speed++;
                        } else if (boostCount > 0 && speed<8) {
                            speed = maxSpeed;
                            boostCount--;
                        }
                        break;
                      // Left and right steer 2 px per tick; the road edge clamp in run pulls carX
                      // back onto the road.
                      case 4:
                        carX = (carX - 2);
                        break;           
                    case 2:
                        carX = (carX + 2);
                        break;
                    //减速
                    case 3:
                        // Down slows by 1 per tick, not below 0.
                        speed = (speed - 1);
                        if (speed <= 0) {
                            speed = 0;
                        }
                        break;
                }
            }
        }
        catch (Exception e) {
            errorMessage = e.toString() + "moveCarX()";
            gameState = phaseError;
        }
    }

    /**
     * Spawns at most one obstacle per tick. It first waits until no live obstacle is still near
     * the top (y below 50 on level 2, 45 on level 1, 40 on level 3), which spaces obstacles out,
     * and then uses the first free slot.
     */
    private void createObstacles() {
        try {
              for (int i = 0; i < 9; i++) {
                int distanceThreshold;
                if (levelNum == 2) {
                    distanceThreshold = 50;
                }
                else if (levelNum == 1 )  {
                    distanceThreshold = 45;
                }
                else {
                    distanceThreshold = 40;
                }
                if ((obstacles[i][0] != -1) && (obstacles[i][2] < distanceThreshold)) {
                    return;
                }
            }
            for (int i = 0; i < 9; i++) {
                    if (obstacles[i][0] == -1) { 
                    // Kind roll: r = |nextInt()| % 20. r 0..3, a fifth, becomes an item or hazard
                    // 0..4 with equal odds; r 4..10 (35 %) a car 5..8; r 11..19 is outside 0..8,
                    // so that tick spawns nothing but still returns.
                    int obstacleKind = Math.abs(random.nextInt()) % 20;
                    if (obstacleKind <= 3) {
                        obstacleKind = Math.abs(random.nextInt()) % 5;
                    }
                    else if ((3 < obstacleKind) && (obstacleKind <= 10)) {
                        obstacleKind = Math.abs(random.nextInt()) % 4 + 5;
                    }

                    if ((obstacleKind >= 0) && (obstacleKind <= 8)) {
                        obstacles[i][3] = obstacleKind;
                        obstacles[i][2] = -40;
                        if (obstacleKind < 5) {
                              // Items start 6 to 59 px right of the road x of the table row at
                              // roadIndex; cars use fixed ranges, x 22..65 on level 3 and 47..90
                              // elsewhere. Every new obstacle starts at y -40, just above the
                              // screen.
                              obstacles[i][1] = (roadMap[levelNum - 1][roadIndex][1] + 6 + Math.abs(random.nextInt()) % 54);
                        }
                        else if (levelNum == 3) {
                            obstacles[i][1] = Math.abs(random.nextInt()) % 44 + 22;
                        }
                        else {
                            obstacles[i][1] = Math.abs(random.nextInt()) % 44 + 47;
                        }

                        obstacles[i][0] = 1;
                        // Items are checked against live cars and dropped if too close; the slot
                        // then stays free until a later tick.
                        if (obstacleKind < 5) {
                            checkObstacleOverlap(i);
                        }
                        if (obstacles[i][0] != -1) {
                            setObstacleType(obstacleKind, i);
                        }
                    }
                    return;
                }
            }
        }
        catch (Exception e) {
            errorMessage = e.toString() + "createObstacles()" + levelNum;
            gameState = phaseError;
        }
    }

    /**
     * Cancels the new item in obstacleIndex when a live car (kind above 4) starts less than
     * carWidth to its right, or the item starts within that car's width to the car's right. The
     * new slot's own kind is below 5, so it is never compared with itself, and equal x values do
     * not count as overlap.
     */
    private void checkObstacleOverlap(int obstacleIndex) {
        try {
              int candidateX = obstacles[obstacleIndex][1];
              for (int i = 0; i < 9; i++) {
                if ((obstacles[i][0] != -1) && (obstacles[i][3] > 4)) {
                    if ((((obstacles[i][1] - candidateX > 0) && (obstacles[i][1] - candidateX < carWidth)) || ((candidateX - obstacles[i][1] > 0) && (candidateX - obstacles[i][1] < obstacleWidth[i])))) 
                      {
                        obstacles[obstacleIndex][0] = -1;
                        return;
                    }
                }
            }
        }
        catch (Exception e) {
            errorMessage = e.toString() + "inObstaclesX()";
            gameState = phaseError;
        }
    }

    /**
     * Car versus obstacle overlap with a margin: 4 px off each side horizontally, and vertically
     * the obstacle's lower edge is raised by speed - 2. E.g. carY 138, carHeight 38, obstacle
     * height 15 and speed 8: a hit needs 129 <= obstacle y <= 177. An exception returns true after
     * switching to the error screen.
     */
    private boolean collideCar(int obstacleIndex) {
        try {
              if ((carX + carWidth - 4 >= obstacles[obstacleIndex][1]) && (carX + 4 <= obstacles[obstacleIndex][1] + obstacleWidth[obstacleIndex] - 1)) {  
                if ((carY + carHeight >= obstacles[obstacleIndex][2] - 1) && (carY <= obstacles[obstacleIndex][2] + obstacleHeight[obstacleIndex] - speed + 2)) {  
                    return true;
                }
                    return false;
                }
                    return false;
            }
            catch (Exception e) {
                  errorMessage = e.toString() + "collide()";
                  gameState = phaseError;
            }
            return true;
    }

    /**
     * Returns the kind of the first live obstacle that overlaps the car, or -1; run acts on the
     * return only together with hazardHit.
     */
    private int checkCollision() {
        try {
              for (int i = 0; i < 9; i++) {
                // Only the first overlapping obstacle is handled per tick. Kinds 4, 3 and 1 add a
                // boost, a bomb or 5 time units and clear hazardHit. Kinds 0 and 2 are removed
                // and crash the car. Cars 5..8 crash the car but stay on the road.
                if ((obstacles[i][0] != -1) && collideCar(i)) {
                    hazardHit = true;
                    if (obstacleType[i] == 4) {
                        obstacles[i][0] = -1;
                        hazardHit = false;
                        boostCount++;
                    }
                    else if (obstacleType[i] == 3) {
                        obstacles[i][0] = -1;
                        // The slot is already freed here; setObstacleType sets this offset again
                        // when the slot is reused.
                        obstacleSpeedOffset[i] = 15;
                        hazardHit = false;
                        bombCount++;
                    }
                    else if (obstacleType[i] == 1) {
                        obstacles[i][0] = -1;
                        timeLeft += 5;
                        hazardHit = false;
                    }
                    else if (obstacleType[i] == 2) {
                        obstacles[i][0] = -1;
                        hazardHit = true; 
                     }
                    else if (obstacleType[i] == 0) { 
                        obstacles[i][0] = -1;
                        hazardHit = true;
                    }
                      return obstacleType[i];
                }
            }
        }
        catch (Exception e) {
            errorMessage = e.toString() + "isCollide()";
            gameState = phaseError;
            }
            return -1;
    }

    /**
     * Moves every live obstacle down by speed minus its own offset: items keep pace with the road
     * and cars (offset 2) come 2 px slower. E.g. speed 8 moves a car 6 px per tick, and at speed 0
     * a car drifts up 2 px.
     */
    private void moveObstacles() {
      //移动障碍和来往车辆
        try {
            for (int i = 0; i < 9; i++) {
                if (obstacles[i][0] != -1) {
                    obstacles[i][2] = obstacles[i][2] + speed - obstacleSpeedOffset[i];
                    // Kind 7 weaves on every level and kind 8 only on level 3: 2 px per tick
                    // between x 24 and 54 on level 3, 48 and 78 elsewhere, and only while driving
                    // (state 12).
                    if (obstacles[i][3] == 7) {
                        if (levelNum == 3) {
                            if (obstacles[i][1] >= 54) {
                                obstacleMovingLeft = true;
                                obstacleMovingRight = false;
                            } else if (obstacles[i][1] <= 24) {
                                obstacleMovingLeft = false;
                                obstacleMovingRight = true;
                            }
                        }
                        else if (obstacles[i][1] >= 78) {
                            obstacleMovingLeft = true;
                            obstacleMovingRight = false;
                        }
                        else if (obstacles[i][1] <= 48) {
                            obstacleMovingLeft = false;
                            obstacleMovingRight = true;
                        }
                        if (gameState == 12) {
                            if (obstacleMovingRight){
                                obstacles[i][1] = (obstacles[i][1] + 2);
                            }
                            if (obstacleMovingLeft){
                                obstacles[i][1] = (obstacles[i][1] - 2);
                            }
                        }
                    } else if ((levelNum >= 3) && (obstacles[i][3] == 8)) {
                        if (levelNum == 3) {
                            if (obstacles[i][1] >= 54) {
                                obstacleMovingLeft = true;
                                obstacleMovingRight = false;
                            } else if (obstacles[i][1] <= 24) {
                                obstacleMovingLeft = false;
                                obstacleMovingRight = true;
                            }
                        }
                        else if (obstacles[i][1] >= 78) {
                            obstacleMovingLeft = true;
                            obstacleMovingRight = false;
                        }
                        else if (obstacles[i][1] <= 48) {
                            obstacleMovingLeft = false;
                            obstacleMovingRight = true;
                        }
                        if (gameState == 12) {
                            if (obstacleMovingRight) {
                                obstacles[i][1] = (obstacles[i][1] + 2);
                            }
                            if (obstacleMovingLeft) {
                                obstacles[i][1] = (obstacles[i][1] - 2);
                            }
                        }
                    }
                    // Slots are freed once below y 210 or above -40; a new obstacle starts at
                    // exactly -40, so it is kept.
                    if ((obstacles[i][2] > screenHeight + 2) || obstacles[i][2] < -40) {
                        obstacles[i][0] = -1;
                    }
                }
            }
        }
        catch (Exception e) {
            errorMessage = e.toString() + "moveObstacles()";
            gameState = phaseError;
        }
    }

    /**
     * The car counts as on the road only if its inset edges (left + 4, right - 3 of carWidth) lie
     * inside both the near edges and the far edges. E.g. rows at x 17 of kind 0 at roadScroll 16
     * or more give 21..148, and a car at x 68 of width 30 needs 21 < 72 and 148 > 95, so it is on
     * the road.
     */
    private boolean isCarOffRoad() {
      boolean offRoad = false;
            try {
            boolean leftNear = getRoadLeftNear() < carX + 4;
              boolean rightNear = getRoadRightNear() > carX + carWidth - 3;
            boolean leftFar = getRoadLeftFar() < carX + 4;
              boolean rightFar = getRoadRightFar() > carX + carWidth - 3;
              if ((leftNear && rightNear) && leftFar && rightFar)
            offRoad = false;
            else
            offRoad = true;
      } catch (Exception e) {
        errorMessage = e.toString() + "isCollideToRoad()";
        gameState = phaseError;
    }
    return offRoad;
    }

    /**
     * Left road edge near the car: row 1's x for offsets 0..7 and row 2's x from 8 on, plus an
     * inset of 4, 5 or 6 px chosen by row 2's kind and the scroll band.
     */
    private int getRoadLeftNear() {
        int roadLeft = 0;
            try {
                if ((0 <= roadScroll) && (roadScroll < 8)) {
                    if (roadWindow[2][0] == 2) {
                    roadLeft = roadWindow[1][1] + 6;
                    }
                    else {
                        roadLeft = roadWindow[1][1] + 4;
                    }
                }
                else if ((8 <= roadScroll) && (roadScroll < 16)) {
                if (roadWindow[2][0] == 2) {
                        roadLeft = roadWindow[2][1] + 4;
                    }
                    else if (roadWindow[2][0] == 1) {
                        roadLeft = roadWindow[2][1] + 6;
                    }
                    else {
                        roadLeft = roadWindow[2][1] + 4;
                    }
                }
                else if (roadWindow[2][0] == 2) {
            roadLeft = roadWindow[2][1] + 5;
            }
            else if (roadWindow[2][0] == 1) {
            roadLeft = roadWindow[2][1] + 5;
            }
                else {
                    roadLeft = roadWindow[2][1] + 4;
                }
            }
            catch (Exception e) {
            errorMessage = e.toString() + "getRoadX0()";
                    gameState = phaseError;
            }
    return roadLeft;
    }

    /**
     * Uses the same row and inset as getRoadLeftNear, plus the 127 px road width.
     */
    private int getRoadRightNear() {

      int roadRight = 0;
        try {
                if ((0 <= roadScroll) && (roadScroll < 8)) {
                    if (roadWindow[2][0] == 2) {
                    roadRight = roadWindow[1][1] + 6 + 127;
                    }
                    else {
                        roadRight = roadWindow[1][1] + 4 + 127;
                    }
                }
                else if ((8 <= roadScroll) && (roadScroll < 16)) {
                if (roadWindow[2][0] == 2) {
                        roadRight = roadWindow[2][1] + 4 + 127;
                    }
                    else if (roadWindow[2][0] == 1) {
                        roadRight = roadWindow[2][1] + 6 + 127;
                    }
                    else {
                        roadRight = roadWindow[2][1] + 4 + 127;
                    }
                }
                else if (roadWindow[2][0] == 2) {
            roadRight = roadWindow[2][1] + 5 + 127;
            }
            else if (roadWindow[2][0] == 1) {
            roadRight = roadWindow[2][1] + 5 + 127;
            }
                else {
                    roadRight = roadWindow[2][1] + 4 + 127;
                }
        }
        catch (Exception e) {
            errorMessage = e.toString() + "getRoadX1()";
        gameState = phaseError;
    }
    return roadRight;
    }

    /**
     * Left edge from window row 1, with the inset picked by row 1's kind for offsets up to 15 and
     * by row 2's kind from 16 on.
     */
    private int getRoadLeftFar() {
        int roadLeft = 0;
        try {
              if ((0 <= roadScroll) && (roadScroll < 8)) {
                if (roadWindow[1][0] == 2) {
                        roadLeft = roadWindow[1][1] + 4;
                }
                    else if (roadWindow[1][0] == 1) {
                        roadLeft = roadWindow[1][1] + 6;
                    }
                    else {
                        roadLeft = roadWindow[1][1] + 4;
                    }
                }
                else if ((8 <= roadScroll) && (roadScroll < 16)) {
                if (roadWindow[1][0] == 2) {
                        roadLeft = roadWindow[1][1] + 5;
                    }
                    else if (roadWindow[1][0] == 1) {
                        roadLeft = roadWindow[1][1] + 5;
                    }
                    else {
                        roadLeft = roadWindow[1][1] + 4;
                    }
                }
                else if (roadWindow[2][0] == 2) {
                    roadLeft = roadWindow[1][1] + 6;
                }
                else {
                    roadLeft = roadWindow[1][1] + 4;
                }
            }
            catch (Exception e) {
            errorMessage = e.toString() + "getRoadX2()";
                  gameState = phaseError;
            }
        return roadLeft;
    }

    /**
     * Row 1's x plus the same inset as getRoadLeftFar and the 127 px road width.
     */
    private int getRoadRightFar() {
          int roadRight = 0;
        try {
                if ((0 <= roadScroll) && (roadScroll < 8)) {
                if (roadWindow[1][0] == 2) {
                        roadRight = roadWindow[1][1] + 4 + 127;
                    }
                    else if (roadWindow[1][0] == 1) {
                        roadRight = roadWindow[1][1] + 6 + 127;
                    }
                    else {
                        roadRight = roadWindow[1][1] + 4 + 127;
                    }
                }
                else if ((8 <= roadScroll) && (roadScroll < 16)) {
                if (roadWindow[1][0] == 2) {
                        roadRight = roadWindow[1][1] + 5 + 127;
                    }
                    else if (roadWindow[1][0] == 1) {
                        roadRight = roadWindow[1][1] + 5 + 127;
                    }
                    else {
                        roadRight = roadWindow[1][1] + 4 + 127;
                    }
                }
                else if (roadWindow[2][0] == 2) {
                    roadRight = roadWindow[1][1] + 6 + 127;
                }
                else {
                    roadRight = roadWindow[1][1] + 4 + 127;
                }
            }
        catch (Exception e) {
            errorMessage = e.toString() + "getRoadX3()";
            gameState = phaseError;
        }
            return roadRight;
    }

    /**
     * Sets a slot's kind, hitbox and own speed offset. Kinds 0..4 stay still against the road
     * (offset 0) with 12 to 18 px boxes; cars 5..8 have offset 2 and a box that depends on
     * carSelect, e.g. kind 7 is 23 by 38 when carSelect is 0 and 34 by 28 otherwise.
     */
    private void setObstacleType(int obstacleKind, int obstacleIndex) {
        try {
              lastObstacleKind = obstacleKind;
            switch (obstacleKind) {
                    case 0: 
                    obstacleSpeedOffset[obstacleIndex] = 0;
                    obstacleWidth[obstacleIndex] = 15;
                    obstacleHeight[obstacleIndex] = 15;
                    obstacleType[obstacleIndex] = 0;
                    break;
                    case 1:
                    obstacleSpeedOffset[obstacleIndex] = 0;
                    obstacleWidth[obstacleIndex] = 15;
                    obstacleHeight[obstacleIndex] = 15;
                    obstacleType[obstacleIndex] = 1;
                    break;
                    case 2:
                    obstacleSpeedOffset[obstacleIndex] = 0;
                    obstacleWidth[obstacleIndex] = 15;
                    obstacleHeight[obstacleIndex] = 12;
                    obstacleType[obstacleIndex] = 2;
                    break;
                    case 3:
                    obstacleSpeedOffset[obstacleIndex] = 0;
                    obstacleWidth[obstacleIndex] = 12;
                    obstacleHeight[obstacleIndex] = 18;
                    obstacleType[obstacleIndex] = 3;
                    break;
                    case 4:
                    obstacleSpeedOffset[obstacleIndex] = 0;
                    obstacleWidth[obstacleIndex] = 18;
                    obstacleHeight[obstacleIndex] = 18;
                    obstacleType[obstacleIndex] = 4;
                    break;
                    case 5:
                    obstacleSpeedOffset[obstacleIndex] = 2;
                    if (carSelect == 1) {
                              obstacleWidth[obstacleIndex] = 23;
                              obstacleHeight[obstacleIndex] = 38;
                      }
                      else {
                              obstacleWidth[obstacleIndex] = 34;
                              obstacleHeight[obstacleIndex] = 28;
                      }
                     obstacleType[obstacleIndex] = 5;
                     break;
                     case 6:
                     obstacleSpeedOffset[obstacleIndex] = 2;
                     if (carSelect == 3) {
                              obstacleWidth[obstacleIndex] = 23;
                              obstacleHeight[obstacleIndex] = 38;
                      }
                      else {
                              obstacleWidth[obstacleIndex] = 40;
                             obstacleHeight[obstacleIndex] = 38;
                      }
                     obstacleType[obstacleIndex] = 6;
                     break;
                    case 7:
                    obstacleSpeedOffset[obstacleIndex] = 2;
                    if (carSelect == 0) {
                          obstacleWidth[obstacleIndex] = 23;
                          obstacleHeight[obstacleIndex] = 38;
                    }
                    else {
                          obstacleWidth[obstacleIndex] = 34;
                          obstacleHeight[obstacleIndex] = 28;
                    }
                    obstacleType[obstacleIndex] = 7;
                    break;
                    case 8:
                    obstacleSpeedOffset[obstacleIndex] = 2;
                    if (carSelect == 2) {
                          obstacleWidth[obstacleIndex] =  23;
                          obstacleHeight[obstacleIndex] = 38;
                    }
                    else {
                          obstacleWidth[obstacleIndex] = 40;
                          obstacleHeight[obstacleIndex] = 38;
                    }
                    obstacleType[obstacleIndex] = 8;
                    break;
                    }
              // All kinds draw from the one strip; drawObstacles picks the frame by kind.
              obstacleImage = carSpriteImage;
            }
        catch (Exception e) {
            errorMessage = e.toString() + "Obstacle()" + obstacleKind;
                  gameState = phaseError;
            }
    }

    /**
     * Moves the finish line with the road and hides it once below the screen; run ends the level
     * earlier, when the line is 20 px below carY.
     */
    private void moveFinishLine() {
        try {
          endLineY += speed;
          if (endLineY > screenHeight) {
        endLineVisible = false;
          }
        }
    catch (Exception e) {
      errorMessage = e.toString() + "moveEnd()";
      gameState = phaseError;
      }
    }

    /**
     * Moves the building line with the road and hides it once past 208; the bonus check in run
     * compares carY with roadBuildY.
     */
    private void moveRoadBuilding() {
        try {
            roadBuildY += speed;
            if (roadBuildY > screenHeight) {
                  roadBuilding = false;
            }
        }
    catch (Exception e) {
      errorMessage = e.toString() + "moveRoadbuilding()";
      gameState = phaseError;
      }
    }
    //画路
    private void drawRoad(Graphics g) {
        // Clears to white, then draws the 13 window rows, row 0 (bottom) to row 12 (top), at y +
        // roadScroll: the level background, the road tile for the row kind (0 C, 1 A, 2 B) at the
        // row x, and the decoration for codes 1..4 when that slot is set. The bridge goes 24 px
        // left of the road x, and on level 3 codes 1 and 3 draw cao2 at x 1. The top strip is
        // drawn after each row so it stays above the road.
        try {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0xffffff);
            g.fillRect(0, 0, screenWidth, screenHeight);
            for (int i = 0; i < 13; i++) {
                int roadX = roadWindow[i][1];
                int rowY = roadWindow[i][2] + roadScroll;
                switch (roadWindow[i][0]) {
                    case 0:
                        g.drawImage(backgroundImage, 0, rowY, 20);
                        g.drawImage(roadImageC, roadX, rowY, 20);
                        if ((roadWindow[i][3] == 1) && (sideImage1 != null)) {
                            if (sideImage1 == bridgeImage) {
                                g.drawImage(sideImage1, roadX - 24, rowY, 20);
                            } else if (levelNum == 3) {
                                g.drawImage(cao2Image, 1, rowY, 20);
                            } else {
                                g.drawImage(sideImage1, -5, rowY, 20);
                            }
                        } else if ((roadWindow[i][3] == 2) && (sideImage2 != null)) {
                            if (sideImage2 == treeImage) {
                                break;
                            }
                            if (levelNum == 3) {
                                g.drawImage(sideImage2, 150, rowY, 20);
                            } else {
                                g.drawImage(sideImage2, 10, rowY, 20);
                            }
                        } else if ((roadWindow[i][3] == 3) && (sideImage3 != null)) {
                            if (levelNum == 3) {
                                g.drawImage(cao2Image, 1, rowY, 20);
                            } else {
                                g.drawImage(sideImage3, 5, rowY, 20);
                            }
                        } else if ((roadWindow[i][3] == 4) && (sideImage4 != null)) {
                            g.drawImage(sideImage4, 150, rowY, 20);
                        }
                        break;
                    case 1:
                        g.drawImage(backgroundImage, 0, rowY, 20);
                        g.drawImage(roadImageA, roadX, rowY, 20);
                        if ((roadWindow[i][3] == 1) && (sideImage1 != null)) {
                            if (sideImage1 == bridgeImage) {
                                g.drawImage(sideImage1, roadX - 24, rowY, 20);
                            } else if (levelNum == 3) {
                                g.drawImage(cao2Image, 1, rowY, 20);
                            } else {
                                g.drawImage(sideImage1, -5, rowY, 20);
                            }
                        } else if ((roadWindow[i][3] == 2) && (sideImage2 != null)) {
                            if (sideImage2 == treeImage) {
                                break;
                            }
                            if (levelNum == 3) {
                                g.drawImage(sideImage2, 150, rowY, 20);
                            } else {
                                g.drawImage(sideImage2, 10, rowY, 20);
                            }
                        } else if ((roadWindow[i][3] == 3) && (sideImage3 != null)) {
                            if (levelNum == 3) {
                                g.drawImage(cao2Image, 1, rowY, 20);
                            } else {
                                g.drawImage(sideImage3, 5, rowY, 20);
                            }
                        } else if ((roadWindow[i][3] == 4) && (sideImage4 != null)) {
                            g.drawImage(sideImage4, 150, rowY, 20);
                        }
                        break;
                    case 2:
                        g.drawImage(backgroundImage, 0, rowY, 20);
                        g.drawImage(roadImageB, roadX, rowY, 20);
                        if ((roadWindow[i][3] == 1) && (sideImage1 != null)) {
                            if (sideImage1 == bridgeImage) {
                                g.drawImage(sideImage1, roadX - 24, rowY, 20);
                            } else if (levelNum == 3) {
                                g.drawImage(cao2Image, 1, rowY, 20);
                            } else {
                                g.drawImage(sideImage1, -5, rowY, 20);
                            }
                        } else if ((roadWindow[i][3] == 2) && (sideImage2 != null)) {
                            if (sideImage2 == treeImage) {
                                break;
                            }
                            if (levelNum == 3) {
                                g.drawImage(sideImage2, 150, rowY, 20);
                            } else {
                                g.drawImage(sideImage2, 10, rowY, 20);
                            }
                        } else if ((roadWindow[i][3] == 3) && (sideImage3 != null)) {
                            if (levelNum == 3) {
                                g.drawImage(cao2Image, 1, rowY, 20);
                            } else {
                                g.drawImage(sideImage3, 5, rowY, 20);
                            }
                        } else if ((roadWindow[i][3] == 4) && (sideImage4 != null)) {
                            g.drawImage(sideImage4, 150, rowY, 20);
                        }
                        break;
                    default:
                        break;
                }
                g.drawImage(roadTopImage, 0, 0, 20);
            }
        }
        catch (Exception e) {
            errorMessage = e.toString() + "drawRoad()";
            gameState = phaseError;
        }
    }
    /*
    * 火箭
    */
    private void drawRocket(Graphics g) {
        // Draws the rocket 93 by 63 px at a quarter of the screen width (x 44) and rocketY.
        try {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.clipRect(screenWidth / 4, rocketY, 93, 63);
            g.drawImage(launchImage, screenWidth / 4, rocketY, 20);
            }
            catch (Exception e) {
                errorMessage = e.toString() + "drawRocket()";
                gameState = phaseError;
            }
    }

    /**
     * Shows one 17 px band of rgbImage, 60 px above the car. The strip is drawn 17 px higher every
     * 4 animFrame ticks, so the pairs 0-1, 4-5, 8-9, 12-13 and 16-17 show bands 0 to 4 in turn,
     * the same ticks on which paint calls this.
     */
    private void drawBoostFlash(Graphics g) {
            try {
            g.setClip(carX, carY - 60, 41, 17);
                  if ((animFrame == 0) || (animFrame == 1)) {
                g.drawImage(rgbImage, carX, carY - 60, 20);
            }
                  if ((animFrame == 4) || (animFrame == 5)) {
                g.drawImage(rgbImage, carX, carY - 60 - 17, 20);
                      }
                      if ((animFrame == 8) || (animFrame == 9)) {
                g.drawImage(rgbImage, carX, carY - 60 - 34, 20);
                      }
                      if ((animFrame == 12) || (animFrame == 13)) {
                g.drawImage(rgbImage, carX, carY - 60 - 51, 20);
            }
                        if ((animFrame == 16) || (animFrame == 17)) {
                g.drawImage(rgbImage, carX, carY - 60 - 68, 20);
                        }
            }
            catch (Exception e) {
              errorMessage = e.toString() + "drawRGB";
              gameState = phaseError;
            }
    }

    /**
     * Draws the player car clipped to 34 by 38, then two 8 px flames 2 px below it while speed is
     * above 8, and another pair while boostHeld; each pair flips flameFrame.
     */
    private void drawMyCar(Graphics g) { 
        try {
            g.setClip(carX, carY, 34,38);
            g.drawImage(myCarImage, carX, carY, 20);
                  if (speed > 8) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.clipRect(carX + 10, carY + carHeight + 2, 8, 8);
                // flameImage holds 8 px flame frames, and flameFrame flips on every paint while
                // speed is above 8.
                g.drawImage(flameImage, carX - 4 - flameFrame * 8, carY + carHeight + 2, 20);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.clipRect(carX + 17, carY + carHeight + 2, 8, 8);
                g.drawImage(flameImage, carX + 1 - flameFrame * 8, carY + carHeight + 2, 20);
                if (flameFrame == 0) {
                    flameFrame = 1;
                }
                else {
                        flameFrame = 0;
                    }
                }
                if (boostHeld && (speed > 0)) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.clipRect(carX + 10, carY + carHeight + 2, 8, 8);
                    g.drawImage(flameImage, carX + 10 - flameFrame * 8, carY + carHeight + 2, 20);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.clipRect(carX + 17, carY + carHeight + 2, 8, 8);
                    g.drawImage(flameImage, carX + 17 - flameFrame * 8, carY + carHeight + 2, 20);
                if (flameFrame == 0) {
                        flameFrame = 1;
                    }
                    else {
                    flameFrame = 0;
                    }
                }
        }
        catch (Exception e) {
            errorMessage = e.toString() + "drawmyCar()";
            gameState = phaseError;
        }
    }

    /**
     * Draws the level text twice, a black copy 1 px lower as a shadow under the coloured one.
     */
    private void drawLevelTitle(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(blackColor);
        g.drawString("\u7b2c  " + levelNum + "  \u5173", 65, screenHeight/5 ,20);
        g.setColor(0xfff);
        g.drawString("\u7b2c  " + levelNum + "  \u5173", 65, screenHeight / 5 - 1, 20);
    }
    /*
     * 画游戏时间
     */
    private void drawTime(Graphics g) {
        // Same digit layout as drawScore with 8 px digits from NumberImage, at least two places,
        // right-aligned on x 94; e.g. 7 draws a frame-0 digit then 7, reading 07. Nothing is drawn
        // once timeLeft is below 0.
        try {
              if (timeLeft >= 0) {
                String timeStr = String.valueOf(timeLeft);
                for (int i = timeStr.length() - 1; i >= 0; i--) {
                    int digit = Integer.parseInt(timeStr.substring(i, i + 1));
                    g.setClip(0, 0, screenWidth, screenHeight);
                    int x = 94 - (timeStr.length() - i) * 8;
                      g.clipRect(x + 2, 10, 8, 12);
                    g.drawImage(NumberImage, x - digit * 8 + 2, 10, 20);
                }
                for (int i = timeStr.length(); i < 2; i++) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    int x = 94 - (i + 1) * 8;
                      g.clipRect(x, 10, 8, 12);
                    g.drawImage(NumberImage, x, 10, 20);
                    }
            }
        }
        catch (Exception e) {
                  errorMessage = e.toString() + "drawTime()";
                  gameState = phaseError;
            }
    }

    /**
     * Bomb icon at (5, 5) and the count in at least two 8 px digits ending at x 38.
     */
    private void drawBombCount(Graphics g) {
        try {
                  g.setClip(0, 0, screenWidth, screenHeight);
                  g.clipRect(5, 5, 17, 18);
                g.drawImage(bomIconImage, 5, 5, 20);
                String bombStr = String.valueOf(bombCount);
                  for (int i = bombStr.length() - 1; i >= 0; i--) {
                    int digit = Integer.parseInt(bombStr.substring(i, i + 1));
                    g.setClip(0, 0, screenWidth, screenHeight);
                    int x = 38 - (bombStr.length() - i) * 8;
                      g.clipRect(x, 10, 8, 12);
                    g.drawImage(NumberImage, x - digit * 8, 10, 20);

                }
                  for (int i = bombStr.length(); i < 2; i++) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    int x = 38 - (i + 1) * 8;
                      g.clipRect(x, 10, 8, 12);
                    g.drawImage(NumberImage, x, 10, 20);
                }
            }
            catch (Exception e) {
                  errorMessage = e.toString() + "drawBomb()";
                  gameState = phaseError;
            }
    }

    /**
     * Boost icon at (136, 5) and the count ending at x 170, laid out like drawBombCount.
     */
    private void drawBoostCount(Graphics g) {
        try {
                  g.setClip(0, 0, screenWidth, screenHeight);
                  g.clipRect(136, 5, 17, 21);
                g.drawImage(accImage, 136, 5, 20);
                String boostStr = String.valueOf(boostCount);
                  for (int i = boostStr.length() - 1; i >= 0; i--) {
                    int digit = Integer.parseInt(boostStr.substring(i, i + 1));
                    g.setClip(0, 0, screenWidth, screenHeight);
                    int x = 170 - (boostStr.length() - i) * 8;
                      g.clipRect(x, 10, 8, 12);
                    g.drawImage(NumberImage, x - digit * 8, 10, 20);

                }
                  for (int i = boostStr.length(); i < 2; i++) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    int x = 170 - (i + 1) * 8;
                      g.clipRect(x, 10, 8, 12);
                    g.drawImage(NumberImage, x, 10, 20);
                }
            }
            catch (Exception e) {
                  errorMessage = e.toString() + "drawAcc()";
                  gameState = phaseError;
            }
    }

    /**
     * Gauge frame at (126, 182) with the fill clipped to show speed: 4 px per unit up to 8 (32 px
     * at 8), 39 px for speeds 9 to 23, and the full fill at maxSpeed. Each clipRect narrows the 49
     * by 24 frame clip, so the fill stays inside it.
     */
    private void drawSpeedGauge(Graphics g) {
        try {
                  g.setClip(0, 0, screenWidth, screenHeight);
                  g.clipRect(126, 182, 49, 24);
                g.drawImage(gaugeImage, 126, 182, 20);
                  if ((0 <= speed) && (speed <= 8)) {
                g.clipRect(126, 182, speed * 4, 24);
                g.drawImage(gaugeFillImage, 131, 186, 20);
                }
                  else if (speed == maxSpeed) {
                g.drawImage(gaugeFillImage, 131, 186, 20);
                  }
                else {
                    g.clipRect(126, 182, 39, 24);
                    g.drawImage(gaugeFillImage, 131, 186, 20);
                }
        }
        catch (Exception e) {
                errorMessage = e.toString() + "drawClock()";
                gameState = phaseError;
            }
    }

    /**
     * Shows blast frame number frame of the 27 px strip at (x, y), clipped to one 27 by 23 frame;
     * callers pass their blast timers.
     */
    private void drawBombBlast(Graphics g, int x, int y, int frame) {
        try {
                g.setClip(x, y, 27, 23);
                g.drawImage(bombImage, x - frame * 27, y, 20);
            }
            catch (Exception e) {
            errorMessage = e.toString() + "drawBomed()";
                  gameState = phaseError;
                }
    }

    /**
     * Each live obstacle shows the strip frame for its kind: a 34 by 38 clip at its position, with
     * the strip drawn kind * 34 px to the left. E.g. kind 6 at x 50 draws the strip at 50 - 204.
     */
    private void drawObstacles(Graphics g) {
        try {
                  for (int i = 0; i < 9; i++) {
                      //判断是否有障碍
                if (obstacles[i][0] != -1) {
                            g.setClip(obstacles[i][1], obstacles[i][2], 34, 38);
                            g.drawImage(obstacleImage, (obstacles[i][1] - obstacleType[i] * 34), obstacles[i][2], 20);

                }
                }
            }
            catch (Exception e) {
                errorMessage = e.toString() + "drawObstacles()";
                  gameState = phaseError;
            }
    }

    /**
     * Limits a boost: each tick at maxSpeed counts up and shows the rocket, after 15 ticks speed
     * falls back to 8, and any lower speed resets the count.
     */
    private void adjustSpeed() {
        try {
                  if (speed == maxSpeed) {
                fullSpeedTicks++;
                rocketVisible = true;
                    if (fullSpeedTicks >= 15) {
                        speed = 8;
                    }
                }
                else {
                    fullSpeedTicks = 0;
                }
            }
            catch (Exception e) {
                errorMessage = e.toString() + "adjustSpeed()";
                  gameState = phaseError;
            }
    }

    /**
     * Any key release ends steering and the boost flame, even if another key is still down.
     */
    protected void keyReleased(int keyCode) {
    	moveKeyHeld = false;
        boostHeld = false;
        
    }
    /**
     * Repeats are fed back into keyPressed where the device reports them, so holding a key repeats
     * its action, such as cycling letters or firing.
     */
    protected void keyRepeated(int keyCode) {
        if (hasRepeatEvents()) {
            keyPressed(keyCode);
        }
    }

    
    /**
     * Pointer input is ignored; every screen is driven by keys.
     */
    protected void pointerDragged(int x, int y) {
    }

    
    protected void pointerPressed(int x, int y) {
    
    }

    
    protected void pointerReleased(int x, int y) {
    }

    /**
     * Frame around the selected car cell, width by len at (xPos, yPos): black outer bars with an
     * inner 0xff4300 line.
     */
    private void drawBox(Graphics g, int xPos, int yPos, int width, int len) {
        g.setColor(blackColor);
        g.fillRect(xPos, yPos, width - 3, 4);
        g.fillRect(xPos + width - 4, yPos + 1, 4, len - 3);
        g.fillRect(xPos, yPos, 4, len - 3);
        g.fillRect(xPos + 3, yPos + len - 5, width - 5, 5);
        g.fillRect(xPos + 2, yPos + len - 2, 1, 1);
        g.setColor(0xff4300);
        g.fillRect(xPos + 1, yPos + 1, width - 4, 1);
        g.fillRect(xPos + width - 3, yPos + 2, 1, len - 4);
        g.fillRect(xPos + 2, yPos + len - 4, width - 4, 2);
        g.fillRect(xPos + 1, yPos + 1, 1, len - 4);
        g.fillRect(xPos + 2, yPos + 2, 1, 1);
        g.fillRect(xPos + width - 4, yPos + 2, 1, 1);
        g.fillRect(xPos + 2, yPos + len - 5, 1, 1);
    }
    
    /**
     * Fills the clip rectangle with 16 px yellow squares in a diagonal checker whose origin moves
     * with stripeOffset. The second set is the first shifted 16 px in x and y, so wrapping the
     * offset at -16 is seamless, and the tile counts add 2 so shifted tiles still cover the area.
     * drawCarSelect calls this twice per paint, so the pattern moves 2 px per frame.
     */
    private void drawCheckerboard(Graphics g, int x, int y, int width, int height) {
        int squareSize = 16;
        int tilesX = getWidth() / (squareSize * 2) + 2;
        int tilesY = getHeight() / (squareSize * 2) + 2;   
        g.setClip(x, y, width, height);
        g.setColor(0xffff00);
        for (int row = 0; row < tilesY; row++) {
            for (int col = 0; col < tilesX; col++) {
                g.fillRect(col * squareSize * 2 + stripeOffset,
                           row * squareSize * 2 + stripeOffset,
                           squareSize, squareSize);
                g.fillRect(squareSize + col * squareSize * 2 + stripeOffset,
                           squareSize + row * squareSize * 2 + stripeOffset,
                           squareSize, squareSize); 
            }    
        }
        stripeOffset--;
        if (stripeOffset == -squareSize) {
            stripeOffset = 0;
        }
    }
    
    /**
     * Car select: background, moving checkerboard behind the 2 by 2 car grid, the frame on the
     * chosen cell, its name and three bars (colorImage clipped to a per-car width on rows 142, 162
     * and 182), then a preview window showing the chosen car's part of chooseKkImage.
     */
    private void drawCarSelect(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(chooseBgImage, 0, 0, 20);
        drawCheckerboard(g, 9, 26, 158, 90);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(chooseKkImage,8, 12, 20);
        g.clipRect(96, 132, 25, 60);
        g.drawImage(speedImage, 96, 132, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(carKkImage, 120, 134, 20);
        g.drawImage(carKkImage, 120, 154, 20);
        g.drawImage(carKkImage, 120, 174, 20);
        //文字设定
        g.setColor(0xffffff);
        g.setFont(font);
        if (carSelect == 0) {
            drawBox(g,10, 27, 80, 44);
            //drawString方法写字的功能,前三个参数为:内容，x，和y，后面是锚点参数
            g.drawString("NONO", 9, 115, g.TOP | g.LEFT);
            g.clipRect(124, 142, 34, 5);
            g.drawImage(colorImage, 124, 142, 20);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.clipRect(124, 162, 28, 5);
            g.drawImage(colorImage, 124, 162, 20);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.clipRect(124, 182, 22, 5);
            g.drawImage(colorImage, 124, 182, 20);
         } else if (carSelect == 1) {
             drawBox(g,90, 27, 80, 44);
             g.drawString("MOMO", 9, 115, g.TOP | g.LEFT);
             g.clipRect(124, 142, 34, 5);
             g.drawImage(colorImage, 124, 142, 20);
             g.setClip(0, 0, screenWidth, screenHeight);
             g.clipRect(124, 162, 30, 5);
             g.drawImage(colorImage, 124, 162, 20);
             g.setClip(0, 0, screenWidth, screenHeight);
             g.clipRect(124, 182, 28, 5);
             g.drawImage(colorImage, 124, 182, 20);
         } else if (carSelect == 3) {
             	    drawBox(g,10, 71, 80, 44);
             	    g.drawString("MIYA", 9, 115, g.TOP | g.LEFT);
             	    g.clipRect(124, 142, 32, 5);
             	    g.drawImage(colorImage, 124, 142, 20);
             	    g.setClip(0, 0, screenWidth, screenHeight);
             	    g.clipRect(124, 162, 34, 5);
             	    g.drawImage(colorImage, 124, 162, 20);
             	    g.setClip(0, 0, screenWidth, screenHeight);
             	    g.clipRect(124, 182, 30, 5);
             	    g.drawImage(colorImage, 124, 182, 20);
         } else {
        	    drawBox(g,90, 71, 80, 44);
        	    g.drawString("HOBO", 9, 115, g.TOP | g.LEFT);
        	    g.clipRect(124, 142, 32, 5);
        	    g.drawImage(colorImage, 124, 142, 20);
        	    g.setClip(0, 0, screenWidth, screenHeight);
        	    g.clipRect(124, 162, 30, 5);
        	    g.drawImage(colorImage, 124, 162, 20);
        	    g.setClip(0, 0, screenWidth, screenHeight);
        	    g.clipRect(124, 182, 26, 5);
        	    g.drawImage(colorImage, 124, 182, 20);
         }
        drawCheckerboard(g, 9, 130, 87, 61);
        g.drawImage(smokeImage, 8, 130, 20);
        // The preview offsets put the chosen cell in the 60 by 36 window: x 8 or -70 for the left
        // or right column, y 120 or 80 for the top or bottom row.
        if (carSelect == 0) {
        	    g.clipRect(14, 140, 60, 36);
        	    g.drawImage(chooseKkImage, 8, 120, 20);
        } else if (carSelect == 1) {
        	    g.clipRect(14, 140, 60, 36);
        	    g.drawImage(chooseKkImage, -70, 120, 20);
        } else if (carSelect == 3) {
        	    g.clipRect(14, 140, 60, 36);
        	    g.drawImage(chooseKkImage, 8, 80, 20);
        } else {
    	    g.clipRect(14, 140, 60, 36);
    	    g.drawImage(chooseKkImage, -70, 80, 20);
     }
    }

    
    /**
     * Shows the label for menuSelect by drawing menuImage shifted up menuSelect tiles behind a
     * one-tile clip at (66, 188).
     */
    private void drawMenuBanner(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(66, 188, menuImageWidth, menuImageTile);
        g.drawImage(menuImage, 66, 188 - menuSelect * menuImageTile, 20);   
    }
    
    /**
     * Draws the two hand halves and moves them 2 px apart on each paint: the left from 38 down to
     * 20 and back, the right from 116 up to 134 and back, ten positions each, so they stay in
     * step.
     */
    private void drawScrollBanner(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(bannerX1, 180, bannerWidth, bannerHeight);
        g.drawImage(handImage, bannerX1, 180, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(bannerX2, 180, bannerWidth, bannerHeight);
        g.drawImage(handImage, bannerX2 - bannerWidth, 180, 20);
        bannerX1 = bannerX1 - 2;
        if (bannerX1 < 20) {
            bannerX1 = 38;
        }
        bannerX2 = bannerX2 + 2;
        if (bannerX2 > 134) {
            bannerX2 = 116;
        }
    }
    
    private void drawMainMenu(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(welcomeImage, 0, 0, 20);
        drawMenuBanner(g);
        drawScrollBanner(g);
    }

    
    /**
     * Progress bar: the fill is loadProgress * 60 / 20 px wide, e.g. 10 gives 30 px; the 61 px
     * clip keeps a value of 21 inside the frame.
     */
    private void drawLoading(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(blackColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.setFont(font);
        g.drawString("\u8bf7\u7a0d\u5019...",(screenWidth-60)/2,screenHeight-95,g.TOP | g.LEFT);
        g.setClip((screenWidth-60)/2,screenHeight-60,61,16);
        g.drawRect((screenWidth-60)/2, screenHeight-60, 60, 15);
        g.fillRect((screenWidth-60)/2, screenHeight-60, loadProgress*60/maxTicks, 15);
    }  
    
    /**
     * Centres the logo from its own size; once splashTick reaches maxTicks nothing is drawn.
     */
    private void drawLogo(Graphics g) {
        if (splashTick < maxTicks) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0xffffff);
            g.drawImage(logoImage, (screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2,
                    g.TOP | g.LEFT);
            }
    }
    
    /**
     * Outline effect: a black copy 2 px below, then white copies 1 px left, right, up and down;
     * callers draw the text once more in brown (0x824911) on top.
     */
    private void drawOutlinedText(Graphics g, String text, int x, int y) {
        g.setColor(blackColor);
        g.drawString(text, x, y + 2,  g.HCENTER|g.TOP);
        g.setColor(0xffffff);
        g.drawString(text, x - 1, y,  g.HCENTER|g.TOP);
        g.drawString(text, x + 1, y,  g.HCENTER|g.TOP);
        g.drawString(text, x, y - 1,  g.HCENTER|g.TOP);
        g.drawString(text, x, y + 1,  g.HCENTER|g.TOP);
    }
    
    private void drawHelp(Graphics g) {
        if (pageCount > 1) {
        	    g.setClip(0, 0, screenWidth, screenHeight);
        	    g.setColor(0x3c74f1);
	    g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xffffff);
            g.setFont(font);
            if (currentPage == 1) {
            	    drawOutlinedText(g, "\u6e38\u620f\u7b80\u4ecb", screenWidth / 2, 5);
            	    g.setColor(0x824911);
                g.drawString("\u6e38\u620f\u7b80\u4ecb", screenWidth / 2, 5, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u53ef\u7231\u5f62\u8c61\u7684\u5361\u901a\u4eba", screenWidth / 2, 25);
            	    g.setColor(0x824911);
                g.drawString("\u53ef\u7231\u5f62\u8c61\u7684\u5361\u901a\u4eba", screenWidth / 2, 25, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u7269,\u6fc0\u70c8\u523a\u6fc0\u7684\u8d5b\u8f66", screenWidth / 2, 45);
            	    g.setColor(0x824911);
                g.drawString("\u7269,\u6fc0\u70c8\u523a\u6fc0\u7684\u8d5b\u8f66", screenWidth / 2, 45, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u6e38\u620f,\u5f02\u56fd\u60c5\u8c03\u7684", screenWidth / 2, 65);
            	    g.setColor(0x824911);
                g.drawString("\u6e38\u620f,\u5f02\u56fd\u60c5\u8c03\u7684", screenWidth / 2, 65, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u8f66\u9053\u4ee5\u53ca\u706b\u66b4\u7684\u98da", screenWidth / 2, 85);
            	    g.setColor(0x824911);
                g.drawString("\u8f66\u9053\u4ee5\u53ca\u706b\u66b4\u7684\u98da", screenWidth / 2, 85, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u8f66\u573a\u9762,\u77ac\u95f4\u52a0\u901f\u7684", screenWidth / 2, 105);
            	    g.setColor(0x824911);
                g.drawString("\u8f66\u573a\u9762,\u77ac\u95f4\u52a0\u901f\u7684", screenWidth / 2, 105, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u706b\u7bad\u63a8\u8fdb\u5668\u548c\u5a01\u529b", screenWidth / 2, 125);
            	    g.setColor(0x824911);
                g.drawString("\u706b\u7bad\u63a8\u8fdb\u5668\u548c\u5a01\u529b", screenWidth / 2, 125, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u5f3a\u5927\u7684\u5bfc\u5f39\u5e2e\u4f60\u5f97", screenWidth / 2, 145);
            	    g.setColor(0x824911);
                g.drawString("\u5f3a\u5927\u7684\u5bfc\u5f39\u5e2e\u4f60\u5f97", screenWidth / 2, 145, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u5230\u65e0\u7a77\u5feb\u611f,\u8fd8\u7b49", screenWidth / 2, 165);
            	    g.setColor(0x824911);
                g.drawString("\u5230\u65e0\u7a77\u5feb\u611f,\u8fd8\u7b49", screenWidth / 2, 165, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u4ec0\u4e48\u5462?", screenWidth / 2, 185);
            	    g.setColor(0x824911);
                g.drawString("\u4ec0\u4e48\u5462?", screenWidth / 2, 185, g.HCENTER|g.TOP);
            } else if (currentPage == 2) {
            	    drawOutlinedText(g, "\u6e38\u620f\u89c4\u5219", screenWidth / 2, 5);
            	    g.setColor(0x824911);
                g.drawString("\u6e38\u620f\u89c4\u5219", screenWidth / 2, 5, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "1.\u65f6\u949f\u52a0\u65f6\u95f4", screenWidth / 2, 35);
            	    g.setColor(0x824911);
                g.drawString("1.\u65f6\u949f\u52a0\u65f6\u95f4", screenWidth / 2, 35, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "2.\u793c\u7269\u5305\u53ef\u52a0\u901f", screenWidth / 2, 55);
            	    g.setColor(0x824911);
                g.drawString("2.\u793c\u7269\u5305\u53ef\u52a0\u901f", screenWidth / 2, 55, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "3.\u5bfc\u5f39\u53ef\u5c04\u51fb\u8f66\u548c\u5176", screenWidth / 2, 75);
            	    g.setColor(0x824911);
                g.drawString("3.\u5bfc\u5f39\u53ef\u5c04\u51fb\u8f66\u548c\u5176", screenWidth / 2, 75, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u5b83\u969c\u788d\u7269", screenWidth / 2, 95);
            	    g.setColor(0x824911);
                g.drawString("\u5b83\u969c\u788d\u7269", screenWidth / 2, 95, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "4.\u5c0f\u5fc3\u969c\u788d\u7269\u4e0e\u8f66\u8f86", screenWidth / 2, 115);
            	    g.setColor(0x824911);
                g.drawString("4.\u5c0f\u5fc3\u969c\u788d\u7269\u4e0e\u8f66\u8f86", screenWidth / 2, 115, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "5.\u5728\u89c4\u5b9a\u65f6\u95f4\u5185\u5230\u8fbe", screenWidth / 2, 135);
            	    g.setColor(0x824911);
                g.drawString("5.\u5728\u89c4\u5b9a\u65f6\u95f4\u5185\u5230\u8fbe", screenWidth / 2, 135, g.HCENTER|g.TOP);
            } else if (currentPage == 3) {
            	    drawOutlinedText(g, "\u64cd\u4f5c\u8bf4\u660e", screenWidth / 2, 5);
            	    g.setColor(0x824911);
                g.drawString("\u64cd\u4f5c\u8bf4\u660e", screenWidth / 2, 5, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u4e2d\u95f4\u952e\uff1a\u53d1\u5c04\u5bfc\u5f39", screenWidth / 2, 35);
            	    g.setColor(0x824911);
                g.drawString("\u4e2d\u95f4\u952e\uff1a\u53d1\u5c04\u5bfc\u5f39", screenWidth / 2, 35, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u65b9\u5411\u952e-\u5de6\uff1a\u5de6\u79fb", screenWidth / 2, 55);
            	    g.setColor(0x824911);
                g.drawString("\u65b9\u5411\u952e-\u5de6\uff1a\u5de6\u79fb", screenWidth / 2, 55, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u65b9\u5411\u952e-\u53f3\uff1a\u53f3\u79fb", screenWidth / 2, 75);
            	    g.setColor(0x824911);
                g.drawString("\u65b9\u5411\u952e-\u53f3\uff1a\u53f3\u79fb", screenWidth / 2, 75, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u65b9\u5411\u952e-\u4e0a\uff1a\u52a0\u901f", screenWidth / 2, 95);
            	    g.setColor(0x824911);
                g.drawString("\u65b9\u5411\u952e-\u4e0a\uff1a\u52a0\u901f", screenWidth / 2, 95, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u65b9\u5411\u952e-\u4e0b\uff1a\u51cf\u901f", screenWidth / 2, 115);
            	    g.setColor(0x824911);
                g.drawString("\u65b9\u5411\u952e-\u4e0b\uff1a\u51cf\u901f", screenWidth / 2, 115, g.HCENTER|g.TOP);
            } else if (currentPage == 4) {
            	    drawOutlinedText(g, "\u6e38\u620f\u5173\u4e8e", screenWidth / 2, 5);
            	    g.setColor(0x824911);
                g.drawString("\u6e38\u620f\u5173\u4e8e", screenWidth / 2, 5, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u793a\u4f8b\u516c\u53f8\u7684\u65e0\u7ebf\u5a31\u4e50", screenWidth / 2, 35);
            	    g.setColor(0x824911);
                g.drawString("\u793a\u4f8b\u516c\u53f8\u7684\u65e0\u7ebf\u5a31\u4e50", screenWidth / 2, 35, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u670d\u52a1\uff0c\u5c06\u4eba\u4eec\u4e0e\u751f\u6d3b", screenWidth / 2, 55);
            	    g.setColor(0x824911);
                g.drawString("\u670d\u52a1\uff0c\u5c06\u4eba\u4eec\u4e0e\u751f\u6d3b", screenWidth / 2, 55, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u4e2d\u70b9\u70b9\u6ef4\u6ef4\u7684\u4e8b\u7269\u66f4", screenWidth / 2, 75);
            	    g.setColor(0x824911);
                g.drawString("\u4e2d\u70b9\u70b9\u6ef4\u6ef4\u7684\u4e8b\u7269\u66f4", screenWidth / 2, 75, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u597d\u7684\u8054\u7cfb\u8d77\u6765\uff0c\u8ba9\u4eba", screenWidth / 2, 95);
            	    g.setColor(0x824911);
                g.drawString("\u597d\u7684\u8054\u7cfb\u8d77\u6765\uff0c\u8ba9\u4eba", screenWidth / 2, 95, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u4eec\u4f53\u9a8c\u65e0\u7ebf\u7684\u7f8e\u597d\u751f", screenWidth / 2, 115);
            	    g.setColor(0x824911);
                g.drawString("\u4eec\u4f53\u9a8c\u65e0\u7ebf\u7684\u7f8e\u597d\u751f", screenWidth / 2, 115, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u6d3b,\u611f\u53d7~\u65e0\u7ebf\u5a31\u4e50~", screenWidth / 2, 135);
            	    g.setColor(0x824911);
                g.drawString("\u6d3b,\u611f\u53d7~\u65e0\u7ebf\u5a31\u4e50~", screenWidth / 2, 135, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "~\u65e0\u9650\u6b22\u4e50!", screenWidth / 2, 155);
            	    g.setColor(0x824911);
                g.drawString("~\u65e0\u9650\u6b22\u4e50!", screenWidth / 2, 155, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u53d1\u884c\u5546\uff1a\u793a\u4f8b\u516c\u53f8", screenWidth / 2, 175);
            	    g.setColor(0x824911);
                g.drawString("\u53d1\u884c\u5546\uff1a\u793a\u4f8b\u516c\u53f8", screenWidth / 2, 175, g.HCENTER|g.TOP);
            } else if (currentPage == 5) {
            	    drawOutlinedText(g, "\u7f51\u5740\uff1awww.games.example", screenWidth / 2, 5);
            	    g.setColor(0x824911);
                g.drawString("\u7f51\u5740\uff1awww.games.example", screenWidth / 2, 5, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u5ba2\u670d\u7535\u8bdd\uff1a", screenWidth / 2, 25);
            	    g.setColor(0x824911);
                g.drawString("\u5ba2\u670d\u7535\u8bdd\uff1a", screenWidth / 2, 25, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "0000\uff0d0000000", screenWidth / 2, 45);
            	    g.setColor(0x824911);
                g.drawString("0000\uff0d0000000", screenWidth / 2, 45, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "10000000000", screenWidth / 2, 65);
            	    g.setColor(0x824911);
                g.drawString("10000000000", screenWidth / 2, 65, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u5ba2\u670d\u90ae\u7bb1\uff1a", screenWidth / 2, 85);
            	    g.setColor(0x824911);
                g.drawString("\u5ba2\u670d\u90ae\u7bb1\uff1a", screenWidth / 2, 85, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "support@games.example", screenWidth / 2, 105);
            	    g.setColor(0x824911);
                g.drawString("support@games.example", screenWidth / 2, 105, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u5f00\u53d1\u5546\uff1a", screenWidth / 2, 125);
            	    g.setColor(0x824911);
                g.drawString("\u5f00\u53d1\u5546\uff1a", screenWidth / 2, 125, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u793a\u4f8b\u516c\u53f8", screenWidth / 2, 145);
            	    g.setColor(0x824911);
                g.drawString("\u793a\u4f8b\u516c\u53f8", screenWidth / 2, 145, g.HCENTER|g.TOP);
            	    drawOutlinedText(g, "\u6e38\u620f\u5de5\u4f5c\u5ba4", screenWidth / 2, 165);
            	    g.setColor(0x824911);
                g.drawString("\u6e38\u620f\u5de5\u4f5c\u5ba4", screenWidth / 2, 165, g.HCENTER|g.TOP);
                
            }           
            // prevNextImage holds four 6 px frames chosen by the draw x behind a 6 px clip: the
            // left arrow at x 1 shows frame 0 and at -11 frame 2 (highlighted); the right arrow,
            // clipped at 169, shows frame 1 when drawn at 163 and frame 3 at 151. The highlight
            // clears after one frame.
            if (currentPage > 1) {
            	    g.setClip(0, 0, screenWidth, screenHeight);
            	    g.clipRect(1, 110, 6, 11);
                if (leftArrowBlink == 1) {
                	    g.drawImage(prevNextImage, -11, 110, g.TOP | g.LEFT);
                    leftArrowBlink = 0;
                } else {
                	    g.drawImage(prevNextImage, 1, 110, g.TOP | g.LEFT);
                }
            } 
            if (currentPage < pageCount) {
            	    g.setClip(0, 0, screenWidth, screenHeight);
            	    g.clipRect(169, 110, 6, 11);
                if (rightArrowBlink == 1) {
                	    g.drawImage(prevNextImage, 151, 110, g.TOP | g.LEFT);
                    rightArrowBlink = 0;
                } else {
                	    g.drawImage(prevNextImage, 163, 110, g.TOP | g.LEFT);
                }
            } 
        } else {
        	    g.setClip(0, 0, screenWidth, screenHeight);
        	    g.setColor(0xffffff);
        	    g.fillRect(0, 0, screenWidth, screenHeight);
        	    g.setColor(blackColor);
            g.drawString("help-only one page!", 0, 0, 20);
        }
        // okImage holds two 15 px icons; drawing it at x 144 under a clip at 159 shows the second
        // one in the bottom-right corner.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(159, 190, 15, 15);
        g.drawImage(okImage, 144, 190, 20);
    }
    
    /**
     * Shows the sound setting, the arrow on row selectedRow (y 106 for row 0) and both soft-key
     * icons: the first okImage icon at x 12 and the second at the right.
     */
    private void drawSoundMenu(Graphics g) {
    	    int selY = 104; 
        int rowHeight = 15;
        int arrowX = 40;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x3c74f1);
	    g.fillRect(0, 0, screenWidth, screenHeight);
	    g.setColor(0xffffff);
        g.setFont(font);
        if (soundOn) {          
    	    drawOutlinedText(g, "\u58f0\u97f3 \uff5e\u5f00", screenWidth / 2, screenHeight / 2);
        }else {
    	    drawOutlinedText(g, "\u58f0\u97f3 \uff5e\u5173", screenWidth / 2, screenHeight / 2);
        }
	    g.setColor(0x824911);
        if (soundOn) {          
            g.drawString("\u58f0\u97f3 \uff5e\u5f00", screenWidth / 2, screenHeight / 2, g.HCENTER|g.TOP);
        }else{
            g.drawString("\u58f0\u97f3 \uff5e\u5173", screenWidth / 2, screenHeight / 2, g.HCENTER|g.TOP);
                }
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(arrowX, selY + selectedRow * rowHeight + 2, 6, 11);
        g.drawImage(prevNextImage, arrowX - 6, selY + selectedRow * rowHeight + 2, g.TOP | g.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(12, 190, 15, 15);
        g.drawImage(okImage, 12, 190, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(159, 190, 15, 15);
        g.drawImage(okImage, 144, 190, 20);
        }
    
    /**
     * In-game menu: the list image at (51, 68) and an arrow at y 68 + 16 * menuIndex + 3, e.g. 103
     * for item 2.
     */
    private void drawOptionsMenu(Graphics g) {
        int iconY = 68;
        int itemHeight = 16;
        int selY = iconY + menuIndex * itemHeight + 3;
        int arrowX = 45;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x3c74f1);
	    g.fillRect(0, 0, screenWidth, screenHeight);
	    g.setColor(0xffffff);
        g.setFont(font); 
        g.drawImage(menuIngameImage, arrowX + 6, iconY, g.TOP | g.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(arrowX, selY, 6, 11);
        g.drawImage(prevNextImage, arrowX - 6, selY, g.TOP | g.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(12, 190, 15, 15);
        g.drawImage(okImage, 12, 190, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(159, 190, 15, 15);
        g.drawImage(okImage, 144, 190, 20);
    }

    //主菜单按键，跳过第1和第5项
    private void handleMenuKey(int keyCode) {
        // Main menu keys by raw code: fire or left soft acts on menuSelect (0 new game from level
        // 1 with score and loop count cleared, 2 sound, 3 help, 4 ranking without name entry, 6
        // exit through state 9). Down or right and up or left step through 0..6, skipping 1 and 5
        // and wrapping, e.g. down from 4 goes to 6 and from 6 back to 0.
        switch (keyCode) {
            case keyFire:
            case keyLeftSoft:
                switch (menuSelect) {
                    case 0:
                        levelNum = 1;
                        score = 0;
                        savedSessionScore = 0;
                        loopCount = 0;
                        startNewLevel();
                        break;
                    case 2:
                        previousState = 5;
                        gameState = 6;
                        break;
                    case 3:
                        previousState = 5;
                        gameState = 7;
                        break;
                    case 4:
                        nameEntryReady = false;
                        previousState = 5;
                        gameState = 17;
                        break;
                    case 6:
                        gameState = 9;
                        break;
                }
                break;           
            case keyRight:
            case keyDown:
                menuSelect = menuSelect + 1;
                if (menuSelect == 1) {
                    menuSelect = menuSelect + 1;
                }
                if (menuSelect == 5) {
                    menuSelect = menuSelect + 1;
                }
                if (menuSelect >= 7) {
                    menuSelect = 0;
                }
                break;
            case keyLeft:
            case keyUp:
                // Up from 0 gives -1, which is neither 1 nor 5, so it wraps to 6; up from 6 lands
                // on 5 and moves on to 4.
                menuSelect = menuSelect - 1;
                if (menuSelect == 1) {
                    menuSelect = menuSelect - 1;
                }
                if (menuSelect == 5) {
                    menuSelect = menuSelect - 1;
                }
                if (menuSelect < 0) {
                    menuSelect = 6;
                }
                break;
        }
    }

    /**
     * 1 plays townMusic once, 2 restarts gameoverMusic once, 3 restarts menuMusic looping without
     * end (loop count -1). Nothing plays while sound is off, and errors are only printed.
     */
    private void playMusic(int musicType) {
        switch (musicType) {
            case 1:
                try {
                    if (soundOn) {
                        if (townMusic != null) {
                            townMusic.realize();
                            townMusic.setLoopCount(1);
                            townMusic.prefetch();
                            townMusic.start();

                        }

                    }
                    } catch (Exception e) {
                        System.err.println("1Exception: " + e);
                    }
                break;
            case 2:
                try {
                    if (soundOn) {
                        if (gameoverMusic != null) {
                            gameoverMusic.stop();
                        }

                        if (gameoverMusic != null) {
                            gameoverMusic.realize();
                            gameoverMusic.setLoopCount(1);
                            gameoverMusic.prefetch();
                            gameoverMusic.start();
                        }
                    }
                } catch (Exception e) {
                    System.err.println("2Exception: " + e);
                }
                break;           
            case 3:
                try {
                    if (soundOn) {
                        if (menuMusic != null) {                           
                            menuMusic.stop();                            
                        }
                        if (menuMusic != null) {  
                            menuMusic.realize();   
                            menuMusic.setLoopCount(-1);
                            menuMusic.prefetch();  
                            
                            menuMusic.start();                            
                        }                       
                    }                    
                } catch (Exception e) {
                    System.err.println("2Exception: " + e);
                }
                break;
        }
    }

    /**
     * Stops every player that exists; used before the level-clear tune and when sound is switched
     * off.
     */
    public void stopMusic() {
        try {
            if (townMusic != null) {
                townMusic.stop();
            }
            if (gameoverMusic != null) {
                gameoverMusic.stop();
            }
            if (menuMusic != null) {
                menuMusic.stop();
            }
        } catch (Exception e) {
            System.err.println("5Exception: " + e);
        }
    }

    /**
     * Writes score then levelNum as two ints (8 bytes) into record 1 of the store named by
     * stringKey, creating the store if needed; loadRecord must read them in the same order.
     */
    private void saveRecord(String stringKey) {
        RecordStore recordStore = null;
                    try {
            recordStore = RecordStore.openRecordStore(stringKey, true);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(outputStream);
            dataStream.writeInt(score);
            dataStream.writeInt(levelNum);
            dataStream.flush();
             dataStream.close();
            byte[] data = outputStream.toByteArray();
            // The first save adds the record, which gets ID 1 in a new store, and later saves
            // overwrite ID 1.
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, data.length);
            } else {
                recordStore.addRecord(data, 0, data.length);
                }
        } catch (Exception e) {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception f) {
                System.out.println("closeRecordStroe fail!" + f);
            }
            System.out.println("Error:" + e.getMessage());
        } finally {
            try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
                }
            } catch (Exception e) {
                System.out.println("Error:" + e.getMessage());
            }
        }
    }

    /**
     * Reads savedScore and savedLevel from record 1. On a fresh store getRecord(1) throws, the
     * empty catch absorbs it, and the defaults 0 and 1 stay.
     */
    private void loadRecord(String stringKey) {
      RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(stringKey, true);
            if (recordStore.getNumRecords() > 0) {
                hasSaveData = true;
            }

            byte[] data = recordStore.getRecord(1);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(data,
                    0, data.length);
            DataInputStream dataStream = new DataInputStream(inputStream);
            savedScore = dataStream.readInt();
            savedLevel = dataStream.readInt();
        }catch (Exception e) {
        } finally {
            try {
        if (recordStore != null) {
          recordStore.closeRecordStore();
        }
            } catch (Exception e) {
      }
    }
    }

    private void readResource(String urlStr) {
        try {
            getClass().getResourceAsStream(urlStr);
            System.gc();
        } catch (Exception e) {
            System.out.println("Read file Error!");
        }
    }

    /**
     * Reads five records (IDs 1..5), each an int score then a UTF name. On first run the store is
     * empty, so it seeds five entries of 0 and "N/A" in that layout, which saveHiscore later
     * overwrites with setRecord. A read error stops the loop and leaves the entries after it as
     * they were.
     */
    private void loadHiscore() {
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore("Hiscore", true);
            if (recordStore.getNumRecords() > 0) {
                for (int i = 0; i < hiscoreCount; i++) {
                    byte[] data = recordStore.getRecord(i + 1);
                 DataInputStream dataStream = new DataInputStream(
                    new ByteArrayInputStream(data, 0, data.length));
                    scores[i] = dataStream.readInt();
                    scoreNames[i] = dataStream.readUTF();
                }
            } else {
                for (int i = 0; i < hiscoreCount; i++) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    DataOutputStream dataStream = new DataOutputStream(outputStream);
                    scores[i] = 0;
                    scoreNames[i] = "N/A";
                    dataStream.writeInt(scores[i]);
                    dataStream.writeUTF(scoreNames[i]);
                    dataStream.flush();
                    dataStream.close();
                    byte[] data = outputStream.toByteArray();
                    recordStore.addRecord(data, 0, data.length);
                                  }
                              }
        } catch (Exception e) {
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Rewrites records 1..5 from the in-memory table with the same int and UTF layout; setRecord
     * needs the five records that loadHiscore created.
     */
    private void saveHiscore() {
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore("Hiscore", true);
            for (int i = 0; i < hiscoreCount; i++) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(outputStream);
                dataStream.writeInt(scores[i]);
                dataStream.writeUTF(scoreNames[i]);
                dataStream.flush();
                dataStream.close();
                byte[] data = outputStream.toByteArray();
                recordStore.setRecord(i + 1, data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            try {
            if (recordStore != null) {
                    recordStore.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
    }

    /**
     * Name entry panel: three letter slots at x 100, 110 and 120 on y 60; the active slot is drawn
     * only on every other paint, so it blinks, and the other two are drawn steadily.
     */
    private void drawNameEntry(Graphics g) {
      int yPos = 60;
      cursorBlink = !cursorBlink;
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(0x3c74f1);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setColor(0xffffff);
      g.setFont(font);
      int titleXPos = (screenWidth - font.stringWidth("\u8fdb\u5165\u6392\u884c\u699c")) >>1;
      g.drawString("\u8fdb\u5165\u6392\u884c\u699c", titleXPos, 40, 20);
      g.drawString("\u8bf7\u8f93\u5165\u540d\u5b57:", 13, yPos, 20);
      switch (nameIndex) {
      case 0:
        // The letter for the current slot is written here, during paint, and again by the confirm
        // press in keyPressed, so a confirm that comes before a repaint keeps the chosen letter.
        nameChar1 = (char)letterCode;
        if (cursorBlink) {
          g.drawString("" + nameChar1, 100, 60, 20);
        }
        g.drawString("" + nameChar2, 110, yPos, 20);
        g.drawString("" + nameChar3, 120, yPos, 20);

        break;
      case 1:
        nameChar2 = (char)letterCode;
        if (cursorBlink)
        {
          g.drawString("" + nameChar2, 110, yPos, 20);
        }

        g.drawString("" + nameChar1, 100, yPos, 20);
        g.drawString("" + nameChar3, 120, yPos, 20);
        break;

      case 2:
        nameChar3 = (char)letterCode;
        if (cursorBlink)
        {
          g.drawString("" + nameChar3, 120, yPos, 20);
        }

        g.drawString("" + nameChar2, 110, yPos, 20);
        g.drawString("" + nameChar1, 100, yPos, 20);
        break;
      default:
        g.drawString("" + nameChar3, 120, yPos, 20);
        g.drawString("" + nameChar2, 110, yPos, 20);
        g.drawString("" + nameChar1, 100, yPos, 20);
      }
    }

    /**
     * Centres a block of six rows (title plus five entries, each font height + 5) vertically;
     * names are right-aligned 20 px left of centre and followed by dots, and scores padded to six
     * digits are drawn in red from 10 px right of centre.
     */
    private void drawRanking(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x3c74f1);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.setFont(font);
        int titleXPos = (screenWidth - font.stringWidth("\u6392\u884c\u699c")) >>1;
        int startY = (screenHeight - (font.getHeight() + 5) * 6) >> 1;
        int currentY = startY;
        g.drawString("\u6392\u884c\u699c", titleXPos, currentY - 8, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(159, 190, 15, 15);
        g.drawImage(okImage, 144, 190, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
        int nameX = (screenWidth >>1) - 20;
        for (int i = 0; i < 5; i++) {
        	currentY += font.getHeight() + 5;
          g.drawString(scoreNames[i], nameX, currentY, g.TOP | g.RIGHT);
        	g.drawString(".....", nameX + 10, currentY - 3, 20);
        }
        g.setColor(redColor);
        currentY = startY;
        int scoreX = (screenWidth>>1)+10;
        for (int i = 0; i < 5; i++) {
        	currentY += font.getHeight() + 5;
        	g.drawString(padNumber(scores[i], 6), scoreX, currentY, 20);
        }
    }

    /**
     * Inserts the score at the first entry it equals or beats, shifts the lower entries down and
     * drops the last, then saves. E.g. 500, 300, 300, 100, 0 with a new 300 gives 500, 300 (new),
     * 300, 300, 100. A score below all five changes nothing.
     */
    private void addScore(int newScore, String name) {
      int insertIndex = -1;
      for (int i = 0; i < 5; i++) {
        if (newScore >= scores[i]) {
          insertIndex = i;
          break;
        }
      }

      if (insertIndex == -1) {
        return;
      }

      for (int i = 4; i > insertIndex; i--) {
        scores[i] = scores[(i - 1)];
        scoreNames[i] = scoreNames[(i - 1)];
      }

      scores[insertIndex] = newScore;
      scoreNames[insertIndex] = name;
      saveHiscore();
    }

    /**
     * Left-pads with zeros to length, e.g. 42 becomes 000042; a number longer than length becomes
     * all 9s, e.g. 1234567 with length 6 gives 999999.
     */
    private String padNumber(int number, int length) {
      String padding = "";
      int spaces = length - String.valueOf(number).length();
      if (spaces < 0) {
        for (int i = 0; i < length; i++) {
          padding = padding + "9";
        }
        return padding;
      }
      for (int i = 0; i < spaces; i++) {
        padding = padding + "0";
      }
      return padding + number;
    }

    /**
     * True if the value is strictly above any entry; with the table sorted highest first that
     * means beating the last one. A score of 0 against an all-zero table is not a high score, so
     * no name entry opens.
     */
    private boolean isHighScore(int value) {
      for (int i = 0; i < 5; i++) {
        if (value > scores[i]) {
          return true;
        }
      }
      return false;
    }

    /**
     * Black panel with four centred lines in textColor at y 30, 50, 65 and 85; the last line
     * offers the keys 1 and 3.
     */
    private void drawUploadPrompt(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(blackColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        g.setColor(textColor);
        g.drawString("*\u60a8\u7684\u5f97\u5206\u5df2\u521b\u65b0\u9ad8*", getWidth() / 2, 30, g.HCENTER | g.TOP);
        g.drawString("\u53d1\u9001\u5230\u7f51\u7edc\u6392\u884c\u699c", getWidth() / 2, 50, g.HCENTER | g.TOP);
        g.drawString("\u5c31\u6709\u673a\u4f1a\u83b7\u5f97\u5956\u54c1", getWidth() / 2, 65, g.HCENTER | g.TOP);
        g.drawString("[1]\u786e\u5b9a      [3]\u53d6\u6d88", getWidth() / 2, 85, g.HCENTER | g.TOP);
    }

    /**
     * Picks the message by uploadResult: null, "1", "0" or any other value; the last two share the
     * line offering keys 1 and 3.
     */
    private void drawUploadResult(Graphics g) {
      g.setClip(0, 0, getWidth(), getHeight());
      g.setColor(blackColor);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setFont(font);
      g.setColor(0xffffff);
      if (uploadResult == null) {
        g.drawString("*\u6570\u636e\u4e0a\u4f20\u4e2d....*", getWidth() / 2, 50, g.HCENTER | g.TOP);
      } else if (uploadResult.equals("1")) {
    	    g.drawString("*\u5df2\u7ecf\u6210\u529f\u4e0a\u4f20*", getWidth() / 2, 50, g.HCENTER | g.TOP);
    	    g.drawString("*\u6309\u4efb\u610f\u952e\u8fd4\u56de*", getWidth() / 2, 80, g.HCENTER | g.TOP);
      } else if (uploadResult.equals("0")) {
    	    g.drawString("\u6570\u636e\u5b58\u50a8\u51fa\u9519\u8bf7\u91cd\u8bd5", getWidth() / 2, 50, g.HCENTER | g.TOP);
    	    g.drawString("[1]\u91cd\u8bd5     [3]\u53d6\u6d88", getWidth() / 2, 80, g.HCENTER | g.TOP);
      } else {
    	    g.drawString("\u7f51\u7edc\u6545\u969c\u8bf7\u91cd\u8bd5", getWidth() / 2, 50, g.HCENTER | g.TOP);
    	    g.drawString("[1]\u91cd\u8bd5     [3]\u53d6\u6d88", getWidth() / 2, 80, g.HCENTER | g.TOP);
      }
    }

      /**
       * Returns the live score, which advanceRoadWindow recomputes on each road row.
       */
      public int getScore(){
    	      return score;
            }
}
