/*
 * Runs a whole handset game on one canvas. After initGame restores records and scene data, the
 * game thread loops every 40 ms: it counts down the key lock, moves the board cursor in state 32,
 * ticks MidiPlayer and asks for a repaint. Each paint turns the key masks into a one-frame edge
 * mask. paintTransition then shows the scene through a growing clip and calls paintScene, maybe
 * several times in one frame, and paintScene runs one screen method chosen by state number. A
 * screen changes state by calling leaveState on the old state to drop its images and then
 * setGameState, which stores the number, runs enterState to load the new screen's images and
 * starts a random transition that locks keys for 12 ticks. Matches, dice bets, dialogue and the
 * board game share data with Table, ScriptData, BoardView and the sprite classes through public
 * fields, and progress goes to five named records through RecordStorage.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * A full-screen 240 by 320 canvas that also serves as the Runnable for its own thread, which the
 * constructor starts. Each frame is routed by ScriptData.gameState, and key state is kept in
 * static bit masks between frames. Its per-screen methods both draw and read newKeys to change
 * the game state, so drawing and input for a screen happen in the same call. It loads and
 * releases per-screen image sets (the release methods drop references so the images can be
 * garbage collected), sets up screen transitions, draws images and wrapped text, types out
 * dialogue and stores progress in records.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Images used by the intro scene's draw commands. The constructor gives it 74 empty slots.
     * loadSceneData replaces it with exactly as many images as the scene resource declares, and
     * resetScene drops it once the scene ends. drawScene reads it through the image index stored
     * in each opcode-0 command row, so every such index must be below that count.
     */
    private static Image[] scriptImages;

    /**
     * Left edge of the piece of screen paintTransition is currently revealing. It is set before
     * each paintScene call and reset to 0 when no transition runs. setClipRegion takes the larger
     * of this and the requested x, so helpers that clip themselves cannot draw left of the
     * revealed piece; clipY plays the same part for the top edge.
     */
    public static int clipX;

    public static int clipY;

    public static int extentX;

    public static int extentY;

    public static int overlayState;

    public static int scoreValue;

    public static int cursorIndex;

    /**
     * Mask of the key last reported by keyPressed. It is assigned, not OR-ed, so it never holds
     * more than one key's bit, and a second press replaces the first. keyPressed also sets it to 0
     * for codes that have no mask, while lockKeysFor, keyReleased and paint clear it in their own
     * cases.
     */
    public static int keysDown;

    public static int keysPressed;

    /**
     * keysDown as it stood at the previous paint. paint compares against it to find new presses.
     * keyReleased uses it to tell a key that paint has already seen, which is only withdrawn from
     * keysDown, from a key released before any paint saw it.
     */
    public static int prevKeysDown;

    /**
     * Keys that went down since the previous paint. Because keysDown carries at most one bit, this
     * is 0 or a single bit, which is why screen methods can test it with == against one mask
     * value. lockKeysFor zeroes it, so a handled press is not acted on again by a later paintScene
     * call in the same frame.
     */
    public static int newKeys;

    public static int cursorY;

    /**
     * These are static defaults. The instance copies below start from the same literals rather
     * than reading these fields, and the half sizes are separate fields, so keep them in step with
     * the full sizes.
     */
    public static int screenWidth = 240;

    public static int screenHeight = 320;

    public int screenWidth2 = 240;

    public int centerX = 120;

    public int screenHeight2 = 320;

    public int centerY = 160;

    private static boolean musicOn = true;

    private static boolean effectsOn = true;

    private Random random = new Random();

    private static boolean exitRequested = true;

    /**
     * Index of the line being typed in either dialogue: handlePlotDialogueInput walks
     * ScriptData.dialogueLines with it and handleDialogueInput walks talkLines. It is static and
     * goes back to 0 when either dialogue ends or is skipped, so the next conversation starts at
     * its first line. Its parity sets the speaker side in updateDialogue.
     */
    private static int dialogueLineIndex = 0;

    public static int animStep2;

    public static int stepCounter;

    public static int phaseCounter;

    public static int tickCounter;

    public static long pauseTicks;

    public static Graphics graphics;

    /**
     * The single text font. drawTextBox, countLines and drawTypedText size their lines from the
     * width of one specific character in it, so every wrap assumes all characters are that wide.
     * The scroll limits of the help and carousel screens depend on the same measure.
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Title picture. drawTitle loads it on first use, and loadMenuImages drops it when the main
     * menu is entered, so it is only in memory between those two screens.
     */
    private static Image titleScreenImage;

    private Image menuBackImage;

    private Image[] mainMenuImages;

    private Image[] frameImages;

    private Image[] storyMenuImages;

    public Image[] gameBackImages;

    public Image[] cardImages;

    public Image autImage;

    public Image roleTextBoxImage;

    public Image mapImage;

    public Image mapMarkerImage;

    public Image[] blossomImages;

    public Image[] cloudImages;

    public Image mapNameImage;

    public Image secondLoadingImage;

    public Image cardBackImage;

    public long frameCounter = 0L;

    public Image[] tableTopImages;

    public Image[] cardFrames;

    public Image dialogImage;

    public Image roleNameImage;

    public Image bottomBarImage;

    public Image dialogBox;

    public Image blueImage;

    public Image tipImage = null;

    public Image dialogImage3 = null;

    public Image rmsBoxImage;

    public Image[] settingsImages;

    public Image[] settingHighlightImages;

    public Image bottomPanelImage;

    public Image sidePanelImage;

    /**
     * This initializer passes this before the constructor body runs. Fields declared later, such
     * as ziImage and buttonRects, are still null or zero when Table's constructor sees the
     * canvas.
     */
    public Table table = new Table(this);

    public Image discardTileImage;

    public Image bannerImage3;

    public Image coinImage;

    public Image moneyImage;

    public Image emptyImage;

    public Image bannerImage4;

    public Image buttonImage;

    public Image arrowImage4;

    public Image buttonBackImage;

    public Image bigTileImage1;

    public Image arrowImage;

    public Image bigTileImage2;

    public Image chiButtonImage;

    public Image pointerImage;

    public Image gangButtonImage;

    public Image flagImage;

    public Image crossImage;

    public Image arrowImage2;

    public Image bgImage;

    public Image transImage;

    public Image dingImage;

    public Image balkTransImage;

    /**
     * This runs during construction, in declaration order: after table is created and before
     * the constructor body. It is the only image loaded at field-initialization time, and stays
     * null if the resource fails.
     */
    public Image ziImage = loadImage("zi");

    public AnimatedSprite diceSprite;

    public Image moneyBoxImage;

    public Image ingotImage;

    public AnimatedSprite popupPanel;

    public AnimatedSprite winAnim;

    /**
     * One slot, shared by every opponent loaded through SpriteData, which stays null until
     * assigned.
     */
    public static SpriteData[] sprites = new SpriteData[1];

    public SpriteInstance opponentSpriteInstance;

    public AnimatedSprite playerSprite;

    public AnimatedSprite opponentSprite;

    /**
     * The player's purse. Paid actions (500 for the preset hand, 200 or 100 for a skill, 100 per
     * mid-game save) check it here and then pass the negative amount to table.adjustMoney.
     * resetGame sets it to 2000, as does entering non-story mode without a leisure record, and
     * saveMoney and saveLeisure store it.
     */
    public int money = 0;

    public int drawCount = 0;

    public int discardCount2 = 0;

    /**
     * Result byte for story stage 1; level2Status to level10Status do the same for stages 2 to 10.
     * recordStageResult writes 1 after a loss and 2 after a win, and 0 means no result is
     * recorded. tryStartLevel replays that stage's dialogue when the byte is 1 or 2, and saveGame
     * and loadGame keep the ten bytes in stage order.
     */
    public byte level1Status = 0;

    public byte level2Status = 0;

    public byte level3Status = 0;

    public byte level4Status = 0;

    public byte level5Status = 0;

    public byte level6Status = 0;

    public byte level7Status = 0;

    public byte level8Status = 0;

    public byte level9Status = 0;

    public byte level10Status = 0;

    /**
     * Volume passed to MidiPlayer.setVolume whenever music is switched on from the sound prompt,
     * from settings or on entering the intro scene.
     */
    public static int musicVolume = 100;

    public int helpTipTicks = 0;

    public boolean canDiscard = true;

    public boolean canChow = true;

    public boolean canPong = true;

    public boolean canKong = true;

    public int bubbleX = 0;

    public int bubbleShift = 0;

    public int bubbleY = 0;

    public boolean bubbleVisible;

    public int bubbleTimer = 0;

    /**
     * Width of one cell in the horizontal digit strip. drawDigit takes digit d from x = d *
     * digitWidth, so the strip must hold cells for 0 to 9 side by side, each digitHeight tall.
     */
    public int digitWidth = 12;

    public int digitHeight = 14;

    /**
     * Scratch digits for drawNumber, which fills and draws slots 0 to 4. Numbers therefore keep
     * their last five decimal digits and are shown with leading zeros.
     */
    public int[] digits = new int[6];

    public boolean playerWon;

    public Image bannerImage;

    public boolean active = true;

    /**
     * Four lines for the preset-hand prompt in updateDialog. They are drawn centred, 20 pixels
     * apart from y 100, and raised by menuSelection.
     */
    public static String[] promptTexts = { "是否使用秘技天听", "使用天听将会花费", "您500两银子，是", "否确定使用？" };

    public int menuSelection = 0;

    public boolean confirmHandled = false;

    /**
     * Page of the dice bet screen in updateDiceGame. It is 0 while choosing, 1 or 2 while the
     * start animation for the chosen side plays, 3 while the counters stop, and 4 or 5 for the
     * result animation after a sum of 7 or less or above 7. It also picks which animation of
     * diceSprite is drawn.
     */
    public int dicePhase = 0;

    public int revealTicks = 0;

    public boolean diceRevealing;

    public int diceSpriteY = 150;

    public int diceSpriteX = 120;

    public boolean firstDieStopped;

    public int stopTicks = 0;

    public boolean secondDieStopped;

    /**
     * Running value of the first dice counter. updateDice steps it up every frame and wraps it
     * from 8 back to 0 until firstDieStopped freezes it. secondDie below counts down and wraps
     * from 1 to 8.
     */
    public int firstDie = 0;

    public int secondDie = 8;

    public boolean betWon;

    /**
     * Side chosen for the current bet: mask 64 sets it true and mask 16 false on page 0.
     * evaluateResult compares it with rolledBig.
     */
    public boolean betOnBig;

    public boolean isDealing;

    public boolean rollResolved;

    public boolean rolledBig;

    public int diceTotal = 0;

    public int splashPhase = 0;

    public int dialogStep = 0;

    public int cursorPos = 0;

    public int buttonOffsetY = 0;

    private static int imageCursor = 0;

    public int lineSpacing = 37;

    /**
     * Number of entries cut from the end of the main menu. itemCount - hiddenMenuItemCount limits
     * both the rows drawn and the wrapping cursor in handleMainMenu; while this is 0, all seven
     * entries show.
     */
    public int hiddenMenuItemCount = 0;

    public int pageSize = 0;

    public int menuOffset = 0;

    public int listStartY = 15;

    public int listOffsetY = 0;

    /**
     * Entries in the main menu. loadMenuImages loads 14 menu images, one plain and one highlighted
     * for each of these 7 entries, and handleMainMenu's switch has one case per entry.
     */
    public int itemCount = 7;

    /**
     * Rules text shown on the help screen. updateHelp limits scrolling with countLines on this
     * same string at the same 160-pixel width that drawHelp wraps it to, so the width must change
     * in both places together.
     */
    public static String gameRulesText = "游戏说明：《麻将桃花劫》分为对战,剧情和休闲三种模式。对战模式玩家可以自己选择对手挑战；剧情模式通过对战闯关实现晋级与继续剧情；休闲模式则是3d麻将连连看。游戏背景：明宪宗年间，国泰民安，人民安居乐业，百姓多了许多消遣，麻将已经成为家喻户晓的娱乐项。  游戏规则：游戏为二人麻将，赢光对手银两即胜利，将会晋级碰到新一级的对手。游戏技能：在游戏中可以使用麻将技能，各种技能分别在发牌前，发牌后，听牌后不同情况下使用。游戏操作：ok键，5键确定；左软键调出菜单栏，右软键返回。对战中，左右键与4，6键选择要出的牌，5键与确认键出牌。*键技能，#键听牌，触发吃碰杠胡以后根据提示操作。";

    public static String[] aboutLines = { "示例游戏工作室出品", "【客服电话】", "010-00000000", "【Email】", "help@studio.example" };

    private int helpScrollLine;

    public int textOffsetX;

    public int textOffsetY;

    public int textWidth;

    public int textHeight;

    public int textLineCount;

    public int textLineIndex;

    public int textScroll;

    public boolean textVisible;

    public boolean textFinished;

    public boolean textPaused;

    public int dialogX;

    public int dialogY;

    public int dialogWidth;

    public int dialogHeight;

    public int dialogLine;

    public int dialogLineCount;

    public int dialogTimer;

    public int dialogSpeaker;

    public int dialogPortraitX;

    public int dialogPortraitY;

    public int dialogCharIndex;

    public int dialogCharCount;

    public String[] dialogLines;

    private String dialogText;

    public int scrollX;

    public int scrollY;

    public byte scrollDirection;

    public int scrollSpeed;

    public String[] storyLines;

    public String[] storyNames;

    private int storyIndex;

    public int stageIndex;

    public int stageCount;

    public int opponentIndex;

    public int opponentCount;

    public int roundIndex;

    public int roundCount;

    public int playerScore;

    public int opponentScore;

    public int winAmount;

    public int loseAmount;

    public int rewardAmount;

    public int bonusAmount;

    public int resultTimer;

    public boolean resultShown;

    public String[] resultLines;

    public int skillIndex;

    public int skillCount;

    public int skillCost;

    public int[] skillIds;

    public int[] skillCosts;

    public String[] skillNames;

    public int skillTimer;

    public boolean skillActive;

    public String skillMessage;

    public boolean skillUsed;

    public boolean skillConfirmed;

    public int shopIndex;

    public int shopCount;

    public int shopPrice;

    public boolean shopOpen;

    public byte shopState;

    public boolean shopConfirmed;

    public String[] shopNames;

    public String[] shopDescriptions;

    public int optionIndex;

    public int optionCount;

    public byte optionState;

    public int saveSlot;

    public int saveCount;

    public int[] saveData;

    public int helpPage;

    public String[] helpLines;

    public String[] aboutTextLines;

    public int helpScroll;

    public int helpLineCount;

    public int helpPageCount;

    public boolean helpShown;

    public boolean aboutShown;

    public int linkCol;

    public int linkRow;

    public int linkCursorX;

    public int linkCursorY;

    public int linkSelectX;

    public int linkSelectY;

    public int linkPairsLeft;

    public int linkTimeLeft;

    public int linkScore;

    public int linkLevel;

    public String[] linkMessages;

    public int soundSetting;

    public int shuffleCount;

    public boolean linkSelected;

    public String[] menuItems;

    public int menuItemCount;

    public boolean menuOpen;

    public boolean menuChanged;

    public int menuTimer;

    public static byte soundLevel = 1;

    public static byte vibrateLevel = 1;

    public static byte speedLevel = 1;

    public int tipIndex;

    public int tipTimer;

    public boolean tipShown;

    public int tipCount;

    public int[] tipOrder;

    public String[] tipTexts;

    public static int selectedRecord = -1;

    public String titleText;

    public int[] recordValues;

    public byte currentPlayer;

    public byte nextPlayer;

    public Vector scriptTexts;

    public int[][][] tileLayout;

    public Image[] portraitImages;

    public int portraitX;

    public int portraitY;

    public int layoutWidth;

    public int layoutHeight;

    private boolean[] keyStates;

    public Image tableImage;

    public Image handImage;

    public Image wallImage;

    public Image discardAreaImage;

    public Image scoreBoardImage;

    public Image timerImage;

    public Graphics bufferGraphics;

    public Image offscreenImage;

    public boolean[] tileVisible;

    public boolean[] tileMatched;

    /**
     * Nine touch rectangles given as left, top, right and bottom edges, tested inclusively by
     * isInside. pointerPressed and pointerReleased turn a hit on the first four into key codes -1
     * to -4, and a hit on the others into -6, -7, -5, 35 and 42, so touch input goes through the
     * key path.
     */
    public final int[][] buttonRects;

    /**
     * Active reveal pattern, 0 to 20, or -1 when none runs. initTransition picks it at random on
     * every state change, and paintTransition sets it to -1 once the growing extent reaches its
     * target. Many screens wait for -1 before animating, drawing text or showing sprites.
     */
    public static int transitionType;
    public static int stateParam;
    public static int stateStep;
    public static int stateTimer;
    /**
     * paintScene clips and fills with the literal 240 and 320, so changing these values alone
     * does not resize those screens.
     */
    public static int SCREEN_W = 240;
    public static int SCREEN_H = 320;
    private static boolean dead = true;
    /**
     * Starts true, so paint draws nothing until initGame, on the game thread, clears it after the
     * first images load. quit sets it again so that no frame is drawn after the loop is told to
     * stop.
     */
    private static boolean paintLocked = true;
    /**
     * Keys released before any paint saw them held. Because paint clears keysDown only in a frame
     * where this is nonzero, a tap shorter than one frame still reaches one paint as a new key
     * before it is forgotten.
     */
    public static int releasedKeys;
    private Image tmpImage;
    public Image imgBackground;
    public Image ImgSplash;
    public Image imgAbout;
    public Image imgHelpBg;
    public Image imgGameBg;
    public Image ImgTitle;
    public Image BigPiece;
    public Image ImgAD;
    public Image ImgOption;
    /**
     * The opponent's purse. setOpponentStartMoney sets it to 2000 plus 1000 per stage after the
     * first. The dice screen takes table.scoreBase from it when a round is settled, and a value of
     * 0 or less ends the match. The archive screen shows it, and the money and leisure records
     * store it.
     */
    public int opponentMoney = 0;
    /**
     * Tip flags, all true at first. The intro tip clears noviceGuideActive, the controls tip
     * clears controlsHelpActive, and the countdown tip clears the last two. saveTipFlags stores
     * all four and loadTipFlags in initGame restores them, so a finished tip stays finished after
     * a restart once the flags have been saved.
     */
    public boolean noviceGuideActive = true;
    public boolean controlsHelpActive = true;
    public boolean effectsHelpActive = true;
    public boolean finalHelpActive = true;
    public Image ImgBottom;
    public int splashFrame = 0;
    public int infoCardOffset = 0;
    public int cardMovesLeft = 0;
    public int titleAnimTick = 0;
    private int creditsYBase;
    public int helpTextY;
    public int helpTextX;
    public int helpUpArrowOffsetY;
    public int selectedRoleIndex;
    public int selectedRoleImpIndex;
    public int saveDelta;
    /**
     * Vertical distance between the three settings rows. Labels, option bars, markers and the
     * highlight are all placed with it, so changing it moves every part together.
     */
    public int settingsRowSpacing;
    public int AR_STATE;
    public int POS_STAND;
    public int POS_SPK;
    public int SELECT_ROLE_I;
    public int FRAC_OFFSET;
    public int FRAC_YOFFEST;
    public int imgTitleJpgX;
    public int JPG_TEXT_i;
    public int JPG_TEXT_I;
    /**
     * Eleven rank names, indexed by currentPlotStage - 1 on the archive screen, so any stage from
     * 1 to 11 stays in range.
     */
    public String[] levelNames;
    /**
     * Date text stored with the story and leisure records. buildDateStamp writes it as a two-digit
     * year, the month and the day joined by dots, with no zero padding; loadGame and loadLeisure
     * read it back with the record.
     */
    private String saveDate;
    public int sys_Task;
    public int sys_BOSSProc;
    public byte SYS_TASK;
    public int carouselBaseX;
    /**
     * Nine descriptions, one per carousel slot. selectedCharacter indexes it together with
     * characterTitles, characterPurseTexts and cardImages, which hold nine entries each, so the
     * slot range 0 to 8 in handleCarouselKeys matches all of them.
     */
    public String[] characterDescriptions;
    public String[] characterPurseTexts;
    private int storyLine;
    public int TIPS_Left;
    public int TIPS_Top;
    public int TIPS_Right;
    public int TIPS_Bot;
    public int TIPSID;
    public int TIPS_TM;
    public int TIPS_ID_I;
    public int TIPS_Max;
    public int I_HITTIME;
    public int I_WINEXP;
    public int I_WINGOLD;
    public int I_ENEMY;
    public int DIALOGUE_ID;
    /**
     * Lines scrolled by drawPrologue, 20 pixels apart, starting just below the screen at y 330.
     * Blank entries leave gaps between paragraphs. The 630-pixel scroll limit in drawPrologue
     * moves all fifteen lines above the top edge.
     */
    public String[] prologueLines;
    public int prologueX;
    public int POS_X;
    public int POS_Y;
    /**
     * Marker position for each of the six map areas, indexed by selectedArea like areaNames and
     * gameBackImages. drawAreaMap adds a random 0 or 1 to the y, so the marker twitches.
     */
    public int[] areaX;
    public int[] areaY;
    public String[] areaNames;
    public int zhuangNum;
    public boolean BIG_BIAOCHE;
    public boolean FEATURE_IS_ON;
    public int AI_TIMERADD;
    public int AICheckFitInThread;
    public int TimerPerRollMax;
    public byte LEVEL_GROUP;
    public String[] characterTitles;
    /**
     * Ten opponent names, one per story stage, indexed by currentPlotStage - 1 in story mode.
     * characterTitles above has nine names and is indexed by carousel slot instead; from stage 6
     * on, a slot and a stage number point to different positions.
     */
    public String[] opponentNames;
    public int ALERT_X;
    public int ALERT_Y;
    public byte CurFlowIndex;
    public int battleInitTick;
    public int TimerCircle;
    /**
     * Price per use of each skill. The skill screens loop over skillTitles, which holds two names,
     * so only the first two prices are shown, and handleSkillShopInput charges skillPrices[0] or
     * skillPrices[1].
     */
    public int[] skillPrices;
    public int AI_ENEMY_GENDER;
    public String[] skillTitles;
    public String[] skillDescriptions;
    public int skillTimerMax;
    public int skillUseMax;
    public int skillColumns;
    public int skillRowHeight;
    public int skillRows;
    public int skillCursorX;
    public int skillCursorY;
    public int skillFlowerIndex;
    public int skillNumberIndex;
    public int skillSelMask;
    public int skillTick;
    /**
     * Pause-menu entries in the order drawPauseMenu's switch expects: cursor value 0 to 4 selects
     * the case with the same number.
     */
    public String[] menuOptions;
    public int POS_STATE;
    public int MIDDLE_ID;
    /**
     * The two choices on the save dialog. saveCursor 0 picks the first, which saves, and 1 picks
     * the second, which returns to the pause menu.
     */
    public String[] YES_NO;
    public int confirmCursor;
    public int confirmDelay;
    /**
     * Stages count from 1, and arrays such as levelNames are read at stage - 1.
     * ScriptData.storyMode chooses whether currentPlotStage or aiLevel drives the sprites and
     * labels.
     */
    public static byte currentPlotStage = 1;
    public int selectedTile;
    public boolean AI_NGAME;
    public int activePlayer;
    public int[] MIDDLEMENU_OPTION;
    public String[] DIALOGUE_TEXT;
    public int[] I_HITXY;
    public byte CurRound;
    public byte roundStage;
    public int scriptStep;
    public int effectTick;
    /**
     * The board of the state-32 mini game. initGame builds it for a 176 by 208 area centred on the
     * canvas. drawSolitaire paints it and reads its score, and paintScene leaves the board when
     * actionPending or exitPending is set.
     */
    public BoardView boardView;
    public int touchX;
    public int touchY;
    /**
     * Per-action latches for the board game. handleCursorInput uses slot 4 so a held fire key
     * selects only once. run re-enters state 32 when slot 0 is set, and the loadSolitaireAssets
     * run by that re-entry clears all five again.
     */
    private boolean[] actionLatched;
    /**
     * Held flags for the board cursor: index 1 for the pound key; 2, 3, 4 and 5 for the left,
     * right, up and down moves handleCursorInput makes; 6 for fire. handleKeyDown and handleKeyUp
     * keep each cursorKeysReleased entry the opposite of its entry here.
     */
    public boolean[] cursorKeysHeld;
    public boolean[] cursorKeysReleased;

    /**
     * Fills the many tables and counters, makes this canvas current and starts the game thread
     * last, so every field the loop reads already has its value when run begins.
     */
    public GameCanvas() {
        String[] mainMenu = {"\u5267\u60c5\u6a21\u5f0f", "\u5bf9\u6218\u6a21\u5f0f", "\u6e38\u620f\u5e2e\u52a9",
                "\u6e38\u620f\u5173\u4e8e", "\u6e38\u620f\u9000\u51fa"};
        creditsYBase = 0;
        helpTextY = 90;
        helpTextX = 40;
        helpUpArrowOffsetY = 15;
        selectedRoleIndex = 0;
        selectedRoleImpIndex = 0;
        saveDelta = 0;
        settingsRowSpacing = 44;
        AR_STATE = 0;
        POS_STAND = 0;
        POS_SPK = 0;
        SELECT_ROLE_I = 0;
        FRAC_OFFSET = 0;
        FRAC_YOFFEST = 0;
        imgTitleJpgX = 41;
        JPG_TEXT_i = 0;
        JPG_TEXT_I = 0;
        String[] storyMenu = {"\u65b0\u7684\u5f00\u59cb", "\u8bfb\u53d6\u5b58\u6863", "\u67e5\u770b\u5bf9\u624b",
                "\u81ea\u8eab\u6280\u80fd", "\u56de\u4e3b\u83dc\u5355"};
        levelNames = new String[]{"\u5e73\u6c11", "\u94f6\u96c0", "\u91d1\u96c0", "\u96c0\u738b", "\u96c0\u9738",
                "\u96c0\u795e", "\u96c0\u5723", "\u96c0\u4ed9", "\u96c0\u9b54", "\u81ea\u6478\u738b",
                "\u81ea\u6478\u738b"};
        String[] STAGETITLEI = {"\u5077\u5929\u6362\u65e5", ""};
        saveDate = "00/00/00";
        sys_Task = 0;
        sys_BOSSProc = 0;
        SYS_TASK = 0;
        carouselBaseX = 36;
        characterDescriptions = new String[]{"\u5c0f\u864e\u7684\u539f\u914d\u592b\u4eba\uff0c\u5bf9\u9ebb\u5c06\u62b1\u6709\u6781\u5927\u7684\u70ed\u60c5\uff0c\u9ebb\u5c06\u592a\u592a\u4eec\u90fd\u4eb2\u5207\u7684\u79f0\u547c\u5979\u4e3a\u96c0\u8857\u4e00\u54c1\u592b\u4eba",
                "\u5c0f\u864e\u7684\u5cb3\u7236\uff0c\u79cb\u5bb9\u7684\u7236\u4eb2\uff0c\u724c\u6280\u8001\u8fa3\uff0c\u724c\u53cb\u4f17\u591a\uff0c\u4eba\u4eec\u5c0a\u79f0\u5176\u4e3a\u96c0\u7237",
                "\u79cb\u5bb9\u7684\u59b9\u59b9\uff0c\u6392\u884c\u8001\u5e7a\uff0c\u81ea\u5c0f\u5bf9\u9ebb\u5c06\u8033\u6fe1\u76ee\u67d3\uff0c\u5e74\u7eaa\u5c0f\u5374\u6280\u827a\u9ad8\u8d85\uff0c\u957f\u8f88\u79f0\u5176\u5c0f\u7075\u96c0",
                "\u795d\u5c0f\u5c71\u7684\u592b\u4eba\uff0c\u8d4c\u9986\u53f0\u67f1\uff0c\u59ff\u8272\u4e0e\u8d4c\u6280\u7686\u9ad8\u8d85\uff0c\u88ab\u8d4c\u53cb\u4eec\u79f0\u4f5c\u4e3a\u8d4c\u5a18",
                "\u5c0f\u864e\u7684\u597d\u53cb\uff0c\u6ee1\u8179\u6587\u91c7\u5374\u662f\u98ce\u6d41\u501c\u50a5\uff0c\u51fa\u724c\u968f\u610f\u9738\u6c14\uff0c\u6df1\u53d7\u5987\u5b7a\u559c\u7231\uff0c\u4eba\u79f0\u795d\u5927\u5c11",
                "\u5c0f\u864e\u6b7b\u5bf9\u5934\uff0c\u5bb6\u5e95\u4e30\u539a\uff0c\u80cc\u666f\u6df1\u4e0d\u53ef\u6d4b\uff0c\u597d\u8d4c\u597d\u8272\uff0c\u4e3a\u4eba\u9738\u9053\u8dcb\u6248\uff0c\u4eba\u79f0\u72ec\u9738",
                "\u540d\u5993\uff0c\u5ae3\u7ea2\u9601\u53f0\u67f1\uff0c\u5fc3\u667a\u6210\u719f\uff0c\u9ebb\u5c06\u624b\u6cd5\u8001\u8fa3\u4e14\u5fc3\u601d\u7ec6\u817b\uff0c\u4eba\u79f0\u5c0f\u96c0\u4ed9",
                "\u77e5\u5e9c\u5927\u4eba\uff0c\u5fc3\u601d\u7f1c\u5bc6\uff0c\u5e73\u65e5\u548c\u989c\u60a6\u8272\uff0c\u5b9e\u5219\u8001\u5978\u5de8\u733e\uff0c\u4e0b\u624b\u62db\u62db\u6bd2\u8fa3\uff0c\u4eba\u79f0\u6587\u5927\u500c",
                "\u7687\u5e1d\u8eab\u8fb9\u5f88\u53d7\u5ba0\u7231\u7684\u5983\u5b50\uff0c\u4e0b\u4eba\u4eec\u79f0\u4e4b\u4e3a\u51e4\u4eea\u5a18\u5a18\uff0c\u5176\u5b9e\u6df1\u85cf\u4e0d\u9732\uff0c\u771f\u6b63\u7684\u81ea\u6478\u738b"};
        characterPurseTexts = new String[]{"\u91d1\u94b12000\u4e24", "\u91d1\u94b13000\u4e24", "\u91d1\u94b14000\u4e24",
                "\u91d1\u94b15000\u4e24", "\u91d1\u94b16000\u4e24", "\u91d1\u94b18000\u4e24", "\u91d1\u94b19000\u4e24",
                "\u91d1\u94b110000\u4e24", "\u91d1\u94b111000\u4e24"};
        storyLine = 0;
        TIPS_Left = 0;
        TIPS_Top = 0;
        TIPS_Right = 0;
        TIPS_Bot = 0;
        TIPSID = 0;
        TIPS_TM = 0;
        TIPS_ID_I = 0;
        TIPS_Max = 0;
        I_HITTIME = 0;
        I_WINEXP = 0;
        I_WINGOLD = 0;
        I_ENEMY = 2;
        DIALOGUE_ID = 0;
        prologueLines = new String[]{"\u660e\u5baa\u5b97\u5e74\u95f4\uff0c\u56fd\u6cf0\u6c11",
                "\u5b89\uff0c\u9ebb\u5c06\u6210\u4e3a\u5bb6\u55bb\u6237",
                "\u6653\u7684\u5a31\u4e50\u9879\u76ee\u3002\u6311\u6218",
                "\u4f20\u8bf4\u4e2d\u7684\u81ea\u6478\u738b\u51e4\u4eea",
                "\u5a18\u5a18\u6210\u4e3a\u4e00\u4f17\u9ad8\u624b\u7684", "\u7ec8\u8eab\u76ee\u6807\u3002       ", "",
                "\u6c5f\u5357\u624d\u5b50\u5510\u5c0f\u864e\uff0c\u6587",
                "\u624d\u517c\u5907\uff0c\u5bf9\u9ebb\u5c06\u66f4\u662f", "\u6df1\u6709\u9020\u8be3\u3002       ", "",
                "\u5c0f\u864e\u7ec8\u65e5\u5468\u65cb\u4e8e\u5fc3\u7231",
                "\u7684\u59d1\u5a18\u5f53\u4e2d\uff0c\u5374\u4e0d\u81ea",
                "\u89c9\u88ab\u63a8\u5411\u4e86\u62ef\u6551\u51e4\u4eea", "\u5a18\u5a18\u7684\u9053\u8def....."};
        prologueX = 37;
        POS_X = 0;
        POS_Y = 0;
        areaX = new int[]{78, 5, 120, 209, 78, 9};
        areaY = new int[]{205, 178, 170, 238, 125, 100};
        areaNames = new String[]{"\u5510 \u5e9c", "\u6c88 \u5b85", "\u8d4c \u9986", "\u795d\u5b85", "\u5ae3 \u7ea2 \u9601",
                "\u5a18 \u5a18 \u5e9c"};
        zhuangNum = 0;
        BIG_BIAOCHE = true;
        FEATURE_IS_ON = true;
        AI_TIMERADD = 5;
        AICheckFitInThread = 5;
        TimerPerRollMax = 10;
        LEVEL_GROUP = 0;
        characterTitles = new String[]{"\u6c88\u79cb\u5bb9", "\u6c88\u8001\u7237", "\u6c88\u79cb\u73b2", "\u7a0b\u548f\u8bd7",
                "\u795d\u5c0f\u5c71", "\u6587\u516c\u5b50", "\u67f3\u8bd7\u8bd7", "\u6587\u8001\u7237",
                "\u4e0a\u5b98\u51e4\u4eea"};
        opponentNames = new String[]{"\u6c88\u79cb\u5bb9", "\u6c88\u8001\u7237", "\u6c88\u79cb\u73b2", "\u7a0b\u548f\u8bd7",
                "\u795d\u5c0f\u5c71", "\u7a0b\u548f\u8bd7", "\u6587\u516c\u5b50", "\u67f3\u8bd7\u8bd7",
                "\u6587\u8001\u7237", "\u4e0a\u5b98\u51e4\u4eea"};
        ALERT_X = 0;
        ALERT_Y = 0;
        CurFlowIndex = 0;
        battleInitTick = 0;
        TimerCircle = 0;
        int[] skillCounts = {5, 5, 5, 5, 5, 5};
        skillPrices = new int[]{200, 100, 200, 200, 200, 200};
        AI_ENEMY_GENDER = 0;
        skillTitles = new String[]{"\u5077\u5929\u6362\u65e5", "\u5929\u773c"};
        skillDescriptions = new String[]{"\u53ef\u4ee5\u9009\u62e9\u4efb\u610f\u6570\u91cf\u7684\u724c\u968f\u673a\u6362\u53d6\u65b0\u724c",
                "\u5929\u773c\u8ba9\u4f60\u6d1e\u5bdf\u5bf9\u65b9\u6240\u6709\u724c\uff0c\u8bb0\u4f4f\uff01\u53ea\u67095\u79d2\uff01",
                "\u724c\u4e0d\u6ee1\u610f\uff1f\u6574\u5e45\u4e0e\u5bf9\u624b\u8c03\u6362\uff01",
                "\u60f3\u6709\u6bd4\u5bf9\u624b\u66f4\u597d\u7684\u8fd0\u6c14\uff1f\u597d\u724c\u63a5\u8e35\u800c\u81f3\uff1f\u5f00\u8fd0\u5427",
                "\u542c\u724c\u4e86\uff1f\u5927\u81ea\u6478\u53ef\u4ee5\u5077\u5077\u6478\u4e00\u5f20\u9700\u8981\u7684\u724c",
                "\u542c\u724c\u4e86\uff1f\u5c0f\u81ea\u6478\u53ef\u4ee5\u5077\u5077\u6478\u4e00\u5f20\u9700\u8981\u7684\u82b1\u8272\uff0c\u8d4c\u4e00\u628a\uff1f"};
        skillTimerMax = 10;
        skillUseMax = 4;
        skillTimer = 0;
        skillActive = false;
        skillIndex = 0;
        skillColumns = 4;
        skillRowHeight = 10;
        skillRows = 2;
        skillCursorX = 0;
        skillCursorY = 0;
        skillFlowerIndex = 0;
        skillNumberIndex = 0;
        skillSelMask = 0;
        skillTick = 0;
        String[] skillUsage = {"\u53d1\u724c\u540e\u6253\u724c\u524d\u4f7f\u7528\uff0c\u968f\u673a\u6362\u53d6\u4efb\u610f\u6570\u76ee\u7684\u724c\uff0c\u5de6\u53f3\u952e\u5207\u6362\u8981\u6362\u7684\u724c\uff0c\u4e0a\u952e\u9009\u5b9a\uff0c\u786e\u8ba4\u6362\u53d6",
                "\u53d1\u724c\u540e\u4f7f\u7528\uff0c\u5929\u773c\u53ef\u4ee5\u5077\u770b\u5bf9\u65b9\u7684\u5168\u90e8\u724c\u97625\u79d2",
                "\u53d1\u724c\u540e\u4f7f\u7528\uff0c\u4e0e\u5bf9\u624b\u6574\u526f\u724c\u4ea4\u6362",
                "\u968f\u65f6\u4f7f\u7528\uff0c\u63d0\u9ad8\u81ea\u5df1\u6293\u597d\u724c\u7684\u51e0\u7387",
                "\u542c\u724c\u540e\u4f7f\u7528\uff0c\u6293\u724c\u65f6\u53ef\u4ee5\u9009\u62e9\u9700\u8981\u7684\u82b1\u8272\u7684\u724c\uff0c\u5de6\u53f3\u9009\u62e9\u82b1\u8272",
                "\u542c\u724c\u540e\u4f7f\u7528\uff0c\u6293\u724c\u65f6\u53ef\u4ee5\u9009\u62e9\u4efb\u4f55\u81ea\u5df1\u9700\u8981\u7684\u724c\uff0c\u5de6\u53f3\u9009\u62e9\u82b1\u8272\uff0c\u4e0a\u4e0b\u9009\u62e9\u724c\u6570"};
        menuOptions = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u5c40\u95f4\u5b58\u76d8", "\u67e5\u770b\u6280\u80fd",
                "\u6e38\u620f\u8bbe\u7f6e", "\u8fd4\u56de\u83dc\u5355"};
        POS_STATE = 0;
        MIDDLE_ID = 0;
        font.stringWidth("\u5fc3");
        YES_NO = new String[]{"\u662f", "\u5426"};
        confirmCursor = 0;
        confirmDelay = 3;
        // loadGameStep increments loadStep before switching on it, so starting from 0 makes its
        // first call perform step 1.
        loadStep = 0;
        selectedTile = -1;
        AI_NGAME = false;
        activePlayer = 1;
        MIDDLEMENU_OPTION = null;
        DIALOGUE_TEXT = null;
        I_HITXY = null;
        CurRound = 0;
        roundStage = 0;
        // initGame's loadSceneData replaces this array with one sized to the intro scene's image
        // count, and resetScene later drops it.
        scriptImages = new Image[74];
        scriptStep = 0;
        effectTick = 0;
        touchX = 0;
        touchY = 0;
        actionLatched = new boolean[5];
        cursorKeysHeld = new boolean[7];
        cursorKeysReleased = new boolean[7];
        buttonRects = new int[][]{{57, 418, 97, 468}, {57, 502, 97, 550}, {6, 462, 46, 505}, {105, 462, 145, 505},
                {6, 588, 98, 633}, {263, 588, 357, 633}, {211, 405, 272, 444}, {211, 458, 272, 496},
                {211, 514, 272, 552}};
        setFullScreenMode(true);
        // GameMidlet.instance must already be set when this canvas is built.
        Display.getDisplay(GameMidlet.instance).setCurrent(this);
        // run begins with initGame, and paint stays locked until initGame has loaded the first
        // images, so nothing this class draws appears before then.
        new Thread(this).start();
    }

    public final void paint(Graphics g2) {
        // guard against re-entrant painting
        if (paintLocked) {
            return;
        }
        paintLocked = true;
        // This keeps only keys that are down now but were not down in the previous frame, i.e.
        // keys newly pressed. With prevKeysDown 0b0101 and keysDown 0b0110, last is 0b0010. It must be
        // computed before the next line overwrites prevKeysDown.
        newKeys = (~prevKeysDown) & keysDown;
        prevKeysDown = keysDown;
        graphics = g2;
        graphics.setFont(font);
        // paintTransition may call paintScene several times in one frame, once per revealed piece,
        // so screen code runs repeatedly while a transition is on. The 12-tick key lock from
        // initTransition keeps newKeys at 0 for the first 12 loop ticks of each transition.
        paintTransition();
        // The static graphics is valid only while paint runs. Any code that draws through it outside
        // paint will find it null.
        graphics = null;
        // keysDown is cleared only in frames where releasedKeys was set. Otherwise the mask carries
        // into the next frame's edge detection. releasedKeys itself is reset every frame.
        if (releasedKeys != 0) {
            keysDown = 0;
        }
        releasedKeys = 0;
        // If paintTransition throws, this line is never reached, so paintLocked stays true and every later
        // paint returns at once without drawing.
        paintLocked = false;
    }

    private void paintScene() {
        // Each case draws one screen and handles its keys in the same call. State numbers with no
        // case, such as 23, 24, 29 or 35 to 50, draw nothing and read no keys, so every state
        // change has to lead to a number listed here.
        switch (ScriptData.gameState) {
            case 0:
                drawSplash();
                return;
            case 1:
                drawSoundPrompt();
                return;
            case 2:
                loadGameStep();
                return;
            case 3:
                fillScreen(0xFFFFFF);
                // Stays on the white screen until transitionType is -1. It then pauses the music,
                // clears loadStep and moves to mode 2 for the next frame.
                if (transitionType == -1) {
                    ScriptData.gameState = 2;
                    MidiPlayer.pause();
                    loadStep = 0;
                }
                return;
            case 4:
                handleMainMenu();
                return;
            case 5:
                confirmOverwrite();
                return;
            case 6:
                handleStoryMenu();
                return;
            case 7:
                updateCarousel();
                return;
            case 8:
                updateHelp();
                return;
            case 9:
                updateAbout();
                return;
            case 10:
                updateSettings();
                return;
            case 11:
                drawGameScreen();
                return;
            case 12:
                // State 12 is a black screen on which table.advanceRound draws; no key is handled
                // in this case itself.
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                table.advanceRound(graphics);
                return;
            case 13:
                prepareFrame();
                for (int q = 0; q < 4; q++) {
                    // balkTransImage is stacked four times from the top, one image height apart.
                    // enterState(13) loads it through loadBalkTrans before the first draw.
                    drawImageClipped(graphics, balkTransImage, 0, 0, balkTransImage.getWidth(), balkTransImage.getHeight(), 0, q * balkTransImage.getHeight());
                }
                graphics.setClip(0, 0, 240, 320);
                table.updateSettle(graphics);
                // The overlay is drawn only when transitionType is -1 and the table has not
                // finished.
                if (transitionType == -1 && !Table.playerLost) table.drawTiles(graphics);

                // The table gets only the keys newly pressed this frame, not held ones.
                table.onKeyDown(newKeys);
                if (transitionType == -1) {
                    if (!Table.playerLost) {
                        drawSoftKeys(null, "继续");
                        drawSoftKeys("赌博", null);
                        // Mask 4096 moves on to the dice bet (state 14), but only once
                        // table.moneyAnimDone is set. With Table.playerLost set, this case acts on
                        // no key itself and only draws the label; table.onKeyDown above still
                        // receives the keys.
                        if (newKeys == 4096 && table.moneyAnimDone) setGameState((byte) 14);
                    } else {
                        drawSoftKeys(null, "继续");
                    }
                }
                return;
            case 14:
                prepareFrame();
                updateDiceGame();
                return;
            case 15:
                drawCarousel();
                return;
            case 16:
                drawAreaMap();
                return;
            case 17:
                drawPrologue();
                return;
            case 18:
                handleDialogueInput();
                return;
            case 19:
                drawArchiveInfo();
                return;
            case 20:
                handleSkillShopInput();
                return;
            case 21:
                prepareFrame();
                drawPauseMenu();
                return;
            case 22:
                drawSkillList();
                return;
            case 25:
                handleInit();
                return;
            case 26:
                updateDialog();
                return;
            case 27:
                fillScreen(0x295F88);
                prepareFrame();
                drawSaveMenu();
                return;
            case 28:
                handlePlotDialogueInput();
                break;
            case 30:
                prepareFrame();
                for (int q = 0; q < 4; q++) {
                    drawImageClipped(graphics, balkTransImage, 0, 0, balkTransImage.getWidth(), balkTransImage.getHeight(), 0, q * balkTransImage.getHeight());
                    graphics.setClip(0, 0, 240, 320);
                }

                // The end-of-animation branch runs only when drawAnimation returns -1 and no
                // overlay is active. With drawCount above zero the table frames are reset and
                // mode 13 runs again. Otherwise playerWon is set, and the flow goes to mode 28 when
                // ScriptData.storyMode is set, or to mode 7 when it is not.
                if (transitionType == -1) {
                    if (winAnim.drawAnimation(graphics, table.winAnimIndex, 120, 150, false, false
                    ) == -1) {
                        if (!(opponentMoney > 0)) {
                            playerWon = true;
                        }
                        if (!(opponentMoney > 0)) {
                            if (ScriptData.storyMode) {
                                // recordStageResult runs before the dialogue and speakers for
                                // currentPlotStage are loaded, and the mode switch comes last.
                                recordStageResult(currentPlotStage);
                                ScriptData.loadDialogue(currentPlotStage, playerWon);
                                ScriptData.loadSpeakers(currentPlotStage);
                                setGameState((byte) 28);
                            } else {
                                leaveState(ScriptData.gameState);
                                setGameState((byte) 7);
                            }
                        }
                        else {
                            table.resetScoreboard();
                            setGameState((byte) 13);
                        }
                        // The win animation is rewound only in the branch that ends it, so the
                        // next run of state 30 starts again from the first frame.
                        winAnim.setFrame(0);
                    }
                }

                return;

            case 31:
                drawTitle();
                return;
            case 32:
                fillScreen(0x000000);
                drawSolitaire(graphics);
                // actionPending is checked first, so when both flags are set only returnToMainMenu
                // runs this frame.
                if (boardView.actionPending) {
                    returnToMainMenu();
                } else if (boardView.exitPending) {
                    exitSolitaire();
                }
                drawDialogButtons(null, "返回");
                return;
            case 33:
                drawScene(graphics);
                return;
            case 34:
                fillScreen(0x295F88);
                prepareFrame();
                drawExitConfirm();
                return;
            case 51:
                drawPause();
                return;
            default:
                return;
        }
    }

    // Shows the first help tip for a while once no overlay is active.
    private void tickIntroTip() {
        // The count advances only in frames where transitionType is -1, so time under an overlay
        // does not shorten the tip. The tip ends on the 91st counted frame and clears
        // ScriptData.activeTip. helpTipTicks is shared with the other tips, so two tips active together
        // would advance one counter.
        if (!noviceGuideActive) {
            return;
        }
        if (transitionType == -1) {
            helpTipTicks++;
            ScriptData.activeTip = 1;
            if (helpTipTicks > 90) {
                helpTipTicks = 0;
                noviceGuideActive = false;
                ScriptData.activeTip = 0;
            }
        }
    }

    /**
     * Ends the controls tip early, called from outside this class's paint path. It also zeroes the
     * shared helpTipTicks, which restarts the count of any other tip still running.
     */
    public final void dismissHelpTip() {
        helpTipTicks = 0;
        controlsHelpActive = false;
    }

    /**
     * Same scheme as tickIntroTip, but with tip id 2 and a limit of 200, so it ends on the 201st
     * counted frame. drawGameScreen calls it only while a pong, gang or chow is offered.
     */
    private void tickHelpTip() {
        if (!controlsHelpActive) {
            return;
        }
        if (transitionType == -1) {
            helpTipTicks++;
            ScriptData.activeTip = 2;
            if (helpTipTicks > 200) {
                helpTipTicks = 0;
                controlsHelpActive = false;
                ScriptData.activeTip = 0;
            }
        }
    }

    /**
     * Ends the countdown tip and the whole tip sequence at once, and stores the flags right away
     * so the cleared state survives a restart. The intro and controls tips only change memory when
     * they end.
     */
    public final void finishFinalTip() {
        helpTipTicks = 0;
        finalHelpActive = false;
        effectsHelpActive = false;
        saveTipFlags();
    }

    /**
     * Tip id 3, ending on the 101st counted frame. Clearing finalHelpActive stops drawGameScreen
     * from running any tip afterwards, and the flags are saved right away.
     */
    private void tickCountdownTip() {
        if (!effectsHelpActive) {
            return;
        }
        if (transitionType == -1) {
            helpTipTicks++;
            ScriptData.activeTip = 3;
            if (helpTipTicks > 100) {
                helpTipTicks = 0;
                finalHelpActive = false;
                effectsHelpActive = false;
                ScriptData.activeTip = 0;
                saveTipFlags();
            }
        }
    }
   public static int cellSize;
   public static int cameraSpeed;
   /**
    * Holds the splash sky image in slot 0. drawTitle, drawSoundPrompt and leaveState(0) each drop
    * that image, and all three read the array without a null test, so initGame must have created
    * the array first.
    */
   private static Image[] skyImages;
   public int splashTicks = 0;
   /**
    * Cursor shared by the main menu and the story menu. Each menu wraps it within its own entry
    * count, and the menu loaders and releasers reset it to 0 when their image sets change, so a
    * row number does not carry from one menu into the other.
    */
   private static int currentMenuIndex = 0;
   public int discardX;
   public int discardY;
   public int aboutScroll;
   public boolean musicEnabled;
   public boolean isHintShown;
   public boolean isSoundShown;
   public int optionCursor;
   public int musicSetting;
   public int hintSetting;
   public int editedHint;
   public int editedMusic;
   public int settingsLoaded;
   public int editedSound;
   public int pauseMenuCursor;
   public boolean fromPauseMenu;
   /**
    * Opponent level outside story mode, counting from 1. The carousel sets it from the chosen
    * slot, the dice screen works it out again from the slot and adds one after a win, and
    * saveUnlockedLevel stores it under 'saveleve'. ScriptData.unlockLevels receives aiLevel - 1.
    */
   public static byte aiLevel = 1;
   /**
    * Highest story stage opened, from 1 to 10. handleLevelNav offers a stage only when this has
    * reached it. The dice screen raises it by one per story win, and saveGame stores it.
    */
   public static byte reachedStage = 1;
   /**
    * Becomes 1 once a story result or save exists. The story menu then asks before overwriting,
    * and the archive screen shows the saved stage only when it is 1.
    */
   public byte hasSaveData;

   private void showBubble(int x, int y) {
      // The white box is ten characters wide and two lines tall, shifted one character right of x,
      // and the message inside wraps at five characters per line. bubbleTimer is counted after
      // drawing, so the bubble shows for 16 frames after handleLevelNav sets bubbleVisible.
      if (this.bubbleVisible) {
         int charWidth = font.stringWidth("心");
         int lineHeight = font.getHeight();
         graphics.setColor(16777215);
         graphics.fillRect(x + charWidth - this.bubbleX, y - this.bubbleY, 10 * charWidth, 2 * lineHeight);
         graphics.setColor(0);
         graphics.drawRect(x + charWidth - 2 - this.bubbleX, y - 1 - this.bubbleY, 10 * charWidth + 2, 2 * lineHeight + 1);
         this.drawTextBox(graphics, "你还不认识这里的人", x + 4 * charWidth - this.bubbleX + this.bubbleShift, y - this.bubbleY, 0, 0, 5 * charWidth, 6 * lineHeight, font, 2);
         ++this.bubbleTimer;
         if (this.bubbleTimer > 15) {
            this.bubbleVisible = false;
            this.bubbleTimer = 0;
         }

      }
   }

   /**
    * Called when a story match ends, before that stage's dialogue is loaded. A later visit through
    * tryStartLevel then finds the stage marked and replays its dialogue instead of starting a new
    * match.
    */
   public final void recordStageResult(byte stage) {
      switch(stage) {
      case 1:
         // Each stage from 1 to 10 marks its own byte: 2 when playerWon is set, 1 otherwise. Other
         // values change nothing.
         if (this.playerWon) {
            this.level1Status = 2;
         } else {
            this.level1Status = 1;
         }
         break;
      case 2:
         if (this.playerWon) {
            this.level2Status = 2;
         } else {
            this.level2Status = 1;
         }
         break;
      case 3:
         if (this.playerWon) {
            this.level3Status = 2;
         } else {
            this.level3Status = 1;
         }
         break;
      case 4:
         if (this.playerWon) {
            this.level4Status = 2;
         } else {
            this.level4Status = 1;
         }
         break;
      case 5:
         if (this.playerWon) {
            this.level5Status = 2;
         } else {
            this.level5Status = 1;
         }
         break;
      case 6:
         if (this.playerWon) {
            this.level6Status = 2;
         } else {
            this.level6Status = 1;
         }
         break;
      case 7:
         if (this.playerWon) {
            this.level7Status = 2;
         } else {
            this.level7Status = 1;
         }
         break;
      case 8:
         if (this.playerWon) {
            this.level8Status = 2;
         } else {
            this.level8Status = 1;
         }
         break;
      case 9:
         if (this.playerWon) {
            this.level9Status = 2;
         } else {
            this.level9Status = 1;
         }
         break;
      case 10:
         if (this.playerWon) {
            this.level10Status = 2;
         } else {
            this.level10Status = 1;
         }
      default:
      }
   }

   // Splits the value into decimal digits and draws them from a horizontal digit strip.
   public final void drawNumber(Image digitImage, int value, int x, int y) {
      int remaining = value;

      int index;
      // Fills digits[4] down to digits[0], least significant digit last, so 123 becomes 0, 0, 1,
      // 2, 3. Digits above the fifth are dropped.
      for(index = this.digits.length - 2; index >= 0; --index) {
         this.digits[index] = remaining % 10;
         remaining /= 10;
      }

      for(index = 0; index < this.digits.length - 1; ++index) {
         // Digit i is drawn at x + 9 + i * digitWidth, so with 12-pixel cells the five digits
         // cover x + 9 to x + 69.
         this.drawDigit(digitImage, this.digits[index], x + index * this.digitWidth + 9, y);
      }

   }

   private void drawDigit(Image digitImage, int digit, int x, int y) {
      // Digit d is the strip cell that starts d * digitWidth pixels from the strip's left end.
      if (digit == 0) {
         this.drawImageClipped(graphics, digitImage, 0, 0, this.digitWidth, this.digitHeight, x, y);
      } else {
         this.drawImageClipped(graphics, digitImage, this.digitWidth * digit, 0, this.digitWidth, this.digitHeight, x, y);
      }

   }

   /**
    * State 26, shown between rounds. While active is set, it asks whether to pay for the preset
    * hand. Otherwise it shows one of two refusal messages, picked by whether money is still above
    * 0.
    */
   private void updateDialog() {
      // State 26 has no case in enterState, so its two overlay images are loaded here on the first
      // frame and kept afterwards.
      if (this.transImage == null) {
         this.transImage = this.loadImage("trans");
      }

      if (this.balkTransImage == null) {
         this.balkTransImage = this.loadImage("balktrans");
      }

      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      if (this.active) {
         for(int line = 0; line < promptTexts.length; ++line) {
            graphics.setColor(-1);
            graphics.setFont(font);
            graphics.drawString(promptTexts[line], 120, 100 + line * 20 - this.menuSelection, 17);
         }

         this.drawDialogButtons(" 是", "否 ");
      } else if (this.money > 0) {
         graphics.setColor(-1);
         graphics.setFont(font);
         graphics.drawString("无法使用，金钱不够", 120, 160, 17);
         this.drawDialogButtons("继续", null);
      } else {
         graphics.setColor(-1);
         graphics.setFont(font);
         graphics.drawString("无法继续，金钱不足", 120, 160, 17);
         this.drawDialogButtons(null, "返回");
      }

      if (this.active) {
         // newKeys 32 and 4096 both confirm. Confirming costs 500 and is accepted only with at
         // least 500 money; otherwise the dialog switches to its inactive screens.
         if (newKeys != 32 && newKeys != 4096) {
            // Mask 8192 declines the offer. With money left, a normal hand starts at no cost; with
            // none, the dialog switches to its inactive screen. It is ignored once a confirm press
            // has set confirmHandled.
            if (newKeys == 8192 && !this.confirmHandled) {
               if (this.money > 0) {
                  // usePresetHand is granted only once ScriptData.phase reaches 3, and granting it resets
                  // phase to 0.
                  if (ScriptData.phase >= 3) {
                     this.table.usePresetHand = true;
                     ScriptData.phase = 0;
                  } else {
                     this.table.usePresetHand = false;
                  }

                  this.table.reset();
               } else if (this.active) {
                  this.active = false;
               }

               // lockKeysFor(0) starts no lock but clears keysDown, prevKeysDown and newKeys, so
               // the press just handled is not seen again by a later paintScene call or by the
               // next frame.
               lockKeysFor(0L);
            }
         } else {
            this.confirmHandled = true;
            if (this.money >= 500) {
               this.table.usePresetHand = true;
               this.table.adjustMoney(-500);
               this.table.reset();
            } else if (this.active) {
               this.active = false;
            }

            lockKeysFor(0L);
         }
      } else if (newKeys != 32 && newKeys != 4096) {
         // In the inactive dialog, 8192 leaves for state 4 only when money is zero or less. It
         // also restores the active dialog and restarts music if musicEnabled is set.
         if (newKeys == 8192) {
            if (this.money <= 0) {
               leaveState(11);
               this.setGameState((byte)4);
               this.fromPauseMenu = false;
               this.active = true;
               this.pauseMenuCursor = 0;
               if (this.musicEnabled) {
                  MidiPlayer.setTrack(0, true, false);
                  MidiPlayer.play();
               }
            }

            lockKeysFor(0L);
         }
      } else {
         // In the inactive dialog the confirm keys retry. With money above 0 the dialog becomes
         // active again and a hand starts, using the preset hand only when ScriptData.phase has
         // reached 3; with no money, only the key masks are cleared.
         if (this.money > 0) {
            if (ScriptData.phase >= 3) {
               this.table.usePresetHand = true;
               ScriptData.phase = 0;
            } else {
               this.table.usePresetHand = false;
            }

            this.active = true;
            this.table.reset();
         }

         lockKeysFor(0L);
      }

   }

   private void updateDice() {
      int slot;
      for(slot = 0; slot < 2; ++slot) {
         // Two tile frames are drawn 55 pixels apart, at x 75 and 130, on every frame behind the
         // two counter icons drawn below.
         graphics.drawImage(this.bigTileImage1, 75 + slot * 55, 110, 20);
      }

      // firstDie advances every frame until beginDiceReveal sets firstDieStopped. From then on, stopTicks
      // counts frames and sets secondDieStopped after 21 of them, which also stops secondDie.
      if (!this.firstDieStopped) {
         ++this.firstDie;
      } else {
         ++this.stopTicks;
         if (this.stopTicks > 20) {
            this.stopTicks = 0;
            this.secondDieStopped = true;
         }
      }

      if (!this.secondDieStopped) {
         --this.secondDie;
      }

      // The counters are drawn before they wrap, so while running firstDie shows 1 to 8 and
      // secondDie shows 7 down to 1. The stored values stay in 0..7 and 2..8.
      this.table.drawTileIcon(graphics, this.firstDie, 57, 115);
      this.table.drawTileIcon(graphics, this.secondDie, 113, 115);
      if (this.firstDie >= 8) {
         this.firstDie = 0;
      }

      if (this.secondDie <= 1) {
         this.secondDie = 8;
      }

   }

   /**
    * Called when either start animation ends. Page 3 begins, revealTicks restarts, and the first
    * counter freezes at its current value while the second keeps running until updateDice stops
    * it.
    */
   private void beginDiceReveal() {
      this.dicePhase = 3;
      this.revealTicks = 0;
      this.diceRevealing = true;
      this.firstDieStopped = true;
   }

   private void evaluateResult() {
      // Example: firstDie 3 and secondDie 6 give a sum of 9, so diceTotal is 11. Once secondDieStopped
      // is set, that sum also selects page 5.
      int sum = this.firstDie + this.secondDie;
      this.diceTotal = sum + 2;
      if (this.secondDieStopped) {
         if (sum > 7) {
            this.dicePhase = 5;
            this.rolledBig = true;
         } else {
            this.dicePhase = 4;
            this.rolledBig = false;
         }

         // betWon ends up true exactly when betOnBig equals rolledBig. That means hard mode
         // with a sum above 7, or normal mode with a sum of 7 or less.
         if (this.betOnBig && this.rolledBig) {
            this.betWon = true;
         } else if (!this.betOnBig && !this.rolledBig) {
            this.betWon = true;
         } else {
            this.betWon = false;
         }

         this.rollResolved = true;
      }

   }

   /**
    * State 14, the dice bet between rounds. On page 0 the player picks the stake and a side; the
    * counters then run and stop, and evaluateResult decides betWon. Mask 8192 settles the round
    * while table.betReady is true, which ends the match or starts the next hand.
    */
   private void updateDiceGame() {
      for(int row = 0; row < 4; ++row) {
         this.drawImageClipped(graphics, this.balkTransImage, 0, 0, this.balkTransImage.getWidth(), this.balkTransImage.getHeight(), 0, row * this.balkTransImage.getHeight());
         graphics.setClip(0, 0, 240, 320);
      }

      if (transitionType == -1) {
         this.updateDice();
         if (this.dicePhase == 0) {
            // Page 0 loops its idle animation, rewinding the sprite each time drawAnimation
            // reports -1 at the end of the sequence.
            if (this.diceSprite.drawAnimation(graphics, this.dicePhase, this.diceSpriteX, this.diceSpriteY, false, false) == -1) {
               this.diceSprite.setFrame(0);
            }
         } else if (this.dicePhase == 1) {
            if (this.diceSprite.drawAnimation(graphics, this.dicePhase, this.diceSpriteX, this.diceSpriteY, false, false) == -1) {
               this.beginDiceReveal();
            }
         } else if (this.dicePhase == 2) {
            if (this.diceSprite.drawAnimation(graphics, this.dicePhase, this.diceSpriteX, this.diceSpriteY, false, false) == -1) {
               this.beginDiceReveal();
            }
         } else if (this.dicePhase == 3) {
            if (this.diceRevealing && this.diceSprite.drawAnimation(graphics, this.dicePhase, this.diceSpriteX, this.diceSpriteY, false, false) == -1) {
               this.diceSprite.setFrame(0);
            }

            // The result is evaluated only after 31 frames on page 3. updateDice sets
            // secondDieStopped 21 frames after beginDiceReveal, and evaluateResult does nothing until
            // secondDieStopped is true. The 30-frame wait here must therefore stay longer than the
            // 20-frame threshold there, or the round ends without a result.
            if (this.diceRevealing && ++this.revealTicks > 30) {
               if (this.diceRevealing) {
                  this.evaluateResult();
                  this.diceSprite.setFrame(0);
                  this.diceRevealing = false;
               }

               this.revealTicks = 0;
            }
         } else if (this.dicePhase == 4) {
            if (this.diceSprite.drawAnimation(graphics, this.dicePhase, this.diceSpriteX, this.diceSpriteY, false, false) == -1) {
               // After the result animation ends, a fixed frame is drawn on every frame: 23 after
               // a sum of 7 or less, 25 after a larger sum. The outcome stays visible until the
               // round is settled.
               this.diceSprite.drawFrame(graphics, this.diceSpriteX, this.diceSpriteY, false, false, 23);
            }
         } else if (this.dicePhase == 5 && this.diceSprite.drawAnimation(graphics, this.dicePhase, this.diceSpriteX, this.diceSpriteY, false, false) == -1) {
            this.diceSprite.drawFrame(graphics, this.diceSpriteX, this.diceSpriteY, false, false, 25);
         }

         this.table.drawBetMenu(graphics);
         this.drawDialogButtons(null, "返回");
         if (newKeys == 4) {
            if (this.dicePhase == 0) {
               // newKeys 4 and 256 cycle Table.betType between 0 and 1, but only on page 0. Index 1
               // uses half of Table.pendingScore, so 10 becomes 5.
               if (--Table.betType < 0) {
                  Table.betType = 1;
               }

               if (Table.betType == 0) {
                  this.table.betAmount = this.table.pendingScore;
               } else if (Table.betType == 1) {
                  this.table.betAmount = this.table.pendingScore >> 1;
               }

               this.isDealing = true;
            }

            lockKeysFor(0L);
         } else if (newKeys == 256) {
            if (this.dicePhase == 0) {
               if (++Table.betType > 1) {
                  Table.betType = 0;
               }

               if (Table.betType == 0) {
                  this.table.betAmount = this.table.pendingScore;
               } else if (Table.betType == 1) {
                  this.table.betAmount = this.table.pendingScore >> 1;
               }

               this.isDealing = true;
            }

            lockKeysFor(0L);
         } else if (newKeys == 16) {
            this.table.betReady = false;
            // Starting a round needs betAmount above 1. For example, a Table.pendingScore of 3 halves to 1
            // under Table.betType 1, and neither start key then acts until Table.betType 0 is chosen
            // again.
            if (this.dicePhase == 0 && this.table.betAmount > 1) {
               this.dicePhase = 1;
               // Page 1 and page 2 differ only in betOnBig, which later decides how evaluateResult
               // maps the sum to betWon.
               this.betOnBig = false;
               this.betWon = false;
               this.diceSprite.setFrame(0);
               this.isDealing = true;
               Table.rollPending = true;
            }

            lockKeysFor(0L);
         } else if (newKeys == 64) {
            this.table.betReady = false;
            if (this.dicePhase == 0 && this.table.betAmount > 1) {
               this.dicePhase = 2;
               this.betOnBig = true;
               this.betWon = false;
               this.diceSprite.setFrame(0);
               this.isDealing = true;
               Table.rollPending = true;
            }

            lockKeysFor(0L);
         } else if (newKeys == 8192 && this.table.betReady) {
            this.table.betReady = false;
            // When the round is settled, opponentMoney loses table.scoreBase; a purse at 0 or
            // below on either side then ends the match.
            this.opponentMoney -= this.table.scoreBase;
            // When money and drawCount are both exhausted, the money test wins and playerWon
            // becomes false.
            if (this.money <= 0 || this.opponentMoney <= 0) {
               if (ScriptData.storyMode) {
                  if (this.money <= 0) {
                     this.playerWon = false;
                  } else if (this.opponentMoney <= 0) {
                     this.playerWon = true;
                  }

                  // reachedStage grows by one for each such outcome and stops at 10.
                  if (this.playerWon && reachedStage < 10) {
                     ++reachedStage;
                  }

                  this.recordStageResult(currentPlotStage);
                  ScriptData.loadDialogue(currentPlotStage, this.playerWon);
                  ScriptData.loadSpeakers(currentPlotStage);
                  this.setGameState((byte)28);
               } else {
                  // The story branch's result holds here too: the player still having money
                  // means the opponent is the one out.
                  this.playerWon = this.money > 0;
                  // aiLevel holds the opponent's stage, which skips stage 6, so the level is
                  // counted again from the carousel slot.
                  aiLevel = (byte)(this.selectedCharacter + 1);
                  if (this.playerWon) {
                     ++aiLevel;
                  }
                  // Only an opponent not yet unlocked raises the saved level.
                  if (!ScriptData.unlocked[aiLevel - 1]) {
                     saveUnlockedLevel();
                  }

                  ScriptData.unlockLevels((byte)(aiLevel - 1));
                  leaveState(ScriptData.gameState);
                  this.setGameState((byte)7);
               }

               this.winAnim.setFrame(0);
               // However the match ended, hasSaveData becomes 1, so the story menu's first entry
               // will ask before overwriting.
               this.hasSaveData = 1;
            } else {
               // Both purses are still positive, so the next hand begins through the preset-hand
               // prompt (state 26). The dice go back to page 0 and both counters run again.
               this.setGameState((byte)26);
               this.table.advanceDealer();
               this.dicePhase = 0;
               this.diceRevealing = false;
               this.diceSprite.setFrame(0);
               this.firstDieStopped = false;
               this.secondDieStopped = false;
               lockKeysFor(0L);
            }
         }

      }
   }

   private void drawSplash() {
      // In phase 0 the white sky screen is shown. splashTicks counts paintScene calls, which can
      // run several times per frame during a transition, so the 15-call delay can pass in fewer
      // frames.
      fillScreen(0);
      if (this.splashPhase == 0) {
         graphics.setColor(-1);
         graphics.fillRect(0, 0, 240, 320);
         this.drawImageClipped(graphics, skyImages[0], 0, 0, skyImages[0].getWidth(), skyImages[0].getHeight(), (240 - skyImages[0].getWidth()) / 2, (320 - skyImages[0].getHeight()) / 2);
         ++this.splashTicks;
         if (this.splashTicks == 15) {
            this.splashTicks = 0;
            this.setGameState((byte)1);
         }
      }

   }

   /**
    * State 31: the sky image is dropped and the title image loaded on first use. Any newly pressed
    * key, digit keys included, leads to the main menu.
    */
   private void drawTitle() {
      if (skyImages[0] != null) {
         skyImages[0] = null;
      }

      if (titleScreenImage == null) {
         titleScreenImage = this.loadImage("title_majong");
      }

      fillScreen(0);
      graphics.drawImage(titleScreenImage, 120, 160, 3);
      String prompt = "按任意键继续";
      int promptWidth = font.stringWidth(prompt);
      graphics.setColor(16777215);
      // Blinks the prompt: hidden for 3 of every 15 frames.
      ++this.frameCounter;
      if (this.frameCounter % 15L > 2L) {
         graphics.drawString(prompt, (240 - promptWidth) / 2, 290, 20);
      }

      if (newKeys != 0) {
         leaveState(ScriptData.gameState);
         this.setGameState((byte)4);
         lockKeysFor(0L);
      }

   }

   private void handleInit() {
      // State 25, after loading. drawLoadingBar sees gameState 25, so it draws the full bar and
      // the blinking prompt. Only the confirm keys and 8192 move on, both to the preset-hand
      // prompt (state 26) before the first hand.
      this.drawLoadingBar(20);
      // The table is recreated only if it has been cleared.
      if (this.table == null) {
         this.table = new Table(this);
      }

      if (newKeys != 32 && newKeys != 4096) {
         if (newKeys == 8192) {
            this.setGameState((byte)26);
            lockKeysFor(0L);
         }
      } else {
         this.setGameState((byte)26);
         lockKeysFor(0L);
      }

   }

   private void drawBackground() {
      // Black fill, then the menu picture centred. menuBackImage must have been loaded by the
      // state being entered, since it is drawn here without a null test.
      fillScreen(0);
      this.drawImageClipped(graphics, this.menuBackImage, 0, 0, this.menuBackImage.getWidth(), this.menuBackImage.getHeight(), (240 - this.menuBackImage.getWidth()) / 2, (320 - this.menuBackImage.getHeight()) / 2);
   }

   private void drawMainMenu() {
      this.drawBackground();

      int index;
      // Only the first itemCount - hiddenMenuItemCount entries are drawn. Each row sits lineSpacing pixels
      // below the previous one and is shifted up by menuOffset.
      for(index = 0; index < this.itemCount - this.hiddenMenuItemCount; ++index) {
         // Each row draws the plain frame from frameImages[1] and its label image 6 pixels lower;
         // only the label is also raised by listOffsetY.
         this.drawImageClipped(graphics, this.frameImages[1], 0, 0, this.frameImages[1].getWidth(), this.frameImages[1].getHeight(), 240 - this.frameImages[1].getWidth() >> 1, this.listStartY + index * this.lineSpacing - this.menuOffset);
         this.drawImageClipped(graphics, this.mainMenuImages[index], 0, 0, this.mainMenuImages[index].getWidth(), this.mainMenuImages[index].getHeight(), 240 - this.mainMenuImages[index].getWidth() >> 1, this.listStartY + 6 + index * this.lineSpacing - this.menuOffset - this.listOffsetY);
      }

      // Highlighted entry: selection frame plus its alternate item image.
      this.drawImageClipped(graphics, this.frameImages[0], 0, 0, this.frameImages[0].getWidth(), this.frameImages[0].getHeight(), 240 - this.frameImages[0].getWidth() >> 1, this.listStartY - 7 + currentMenuIndex * this.lineSpacing + this.pageSize - this.menuOffset);
      // The highlighted images follow the normal ones in mainMenuImages, offset by itemCount -
      // hiddenMenuItemCount. With 7 items and hiddenMenuItemCount 0, cursor 2 uses mainMenuImages[9], so currentMenuIndex must
      // stay below itemCount - hiddenMenuItemCount.
      this.drawImageClipped(graphics, this.mainMenuImages[currentMenuIndex + this.itemCount - this.hiddenMenuItemCount], 0, 0, this.mainMenuImages[currentMenuIndex + this.itemCount - this.hiddenMenuItemCount].getWidth(), this.mainMenuImages[currentMenuIndex + this.itemCount - this.hiddenMenuItemCount].getHeight(), 240 - this.mainMenuImages[currentMenuIndex + this.itemCount - this.hiddenMenuItemCount].getWidth() >> 1, this.listStartY + 2 + currentMenuIndex * this.lineSpacing - this.menuOffset - this.listOffsetY);
   }

   private void drawHelp() {
      this.drawBackground();
      drawOutlinedString("游戏帮助", 120, 20, 16777215, 0, 17);
      this.drawTextBox(graphics, gameRulesText, this.helpTextX, this.helpTextY, 16777215, this.helpScrollLine, 160, 160, font, 2);
      // The same arrow image appears twice: as is below the text at y 260, and through
      // drawClippedRegion with a nonzero transform above the text at y 75 - helpUpArrowOffsetY,
      // which is 60.
      this.drawImageClipped(graphics, this.arrowImage4, 0, 0, this.arrowImage4.getWidth(), this.arrowImage4.getHeight(), 120 - this.discardX, 260 + this.discardY);
      this.drawClippedRegion(120 - this.discardX, 75 - this.helpUpArrowOffsetY, this.arrowImage4.getWidth(), this.arrowImage4.getHeight(), 0, 0, this.arrowImage4, 1);
      this.drawDialogButtons(null, "返回");
   }

   private void updateHelp() {
      this.drawHelp();
      if (newKeys == 4) {
         // helpScrollLine stays within 0 to countLines - 1; stepping past either end leaves it at
         // that limit.
         this.helpScrollLine = --this.helpScrollLine > 0 ? this.helpScrollLine : 0;
      } else if (newKeys == 256) {
         this.helpScrollLine = ++this.helpScrollLine < this.countLines(gameRulesText, 160, font) ? this.helpScrollLine : this.helpScrollLine - 1;
      } else if (newKeys != 32 && newKeys != 4096) {
         if (newKeys == 8192) {
            this.helpScrollLine = 0;
            leaveState(ScriptData.gameState);
            this.setGameState((byte)4);
            if (this.musicEnabled) {
               MidiPlayer.play();
            }
         } else {
            // Keys other than the handled ones return here, before lockKeysFor.
            return;
         }
      }

      lockKeysFor(0L);
   }

   private void drawAbout() {
      this.drawBackground();
      drawOutlinedString("游戏关于", 120, 20, 16777215, 0, 17);

      // Lines are centred 20 pixels apart from y 100 and raised by aboutScroll, each drawn with a
      // one-pixel outline.
      for(int line = 0; line < aboutLines.length; ++line) {
         drawOutlinedString(aboutLines[line], 120, 100 + line * 20 - this.aboutScroll, 16777215, 0, 17);
      }

      this.drawDialogButtons(null, "返回");
   }

   private void updateAbout() {
      this.drawAbout();
      // Only 8192 is handled. It returns to the main menu and restarts the music that the main
      // menu paused when this screen was opened, if music is enabled.
      if (newKeys == 8192) {
         leaveState(ScriptData.gameState);
         this.setGameState((byte)4);
         if (this.musicEnabled) {
            MidiPlayer.play();
         }

         lockKeysFor(0L);
      }

   }

   private final void drawPause() {
      fillScreen(0);
      drawOutlinedString("暂停中...", 120, 160, 16777215, 0, 17);
      // State 51 is a plain black pause screen; the label is anchored bottom-right (anchor 40) at
      // the screen corner.
      graphics.setColor(-1);
      graphics.drawString("返回", 240, 320, 40);
      // Unlike the other screens, resuming here does not call lockKeysFor.
      if (newKeys == 8192 || newKeys == 32) {
         this.setGameState((byte)4);
         if (this.musicEnabled) {
            MidiPlayer.play();
         }
      }

   }

   private void drawSettings() {
      this.drawBackground();
      this.drawImageClipped(graphics, this.settingsImages[5], 0, 0, this.settingsImages[5].getWidth(), this.settingsImages[5].getHeight(), (240 - this.settingsImages[5].getWidth()) / 2, (320 - this.settingsImages[5].getHeight()) / 2);
      // On first draw, start the edited values from the saved settings.
      if (this.settingsLoaded == 0) {
         this.editedSound = this.soundSetting;
         this.editedHint = this.hintSetting;
         this.editedMusic = this.musicSetting;
         ++this.settingsLoaded;
      }

      // Each marker sits at 86 + value * 42, so value 0 draws at x 86 and 1 at x 128. Rows are
      // settingsRowSpacing pixels apart.
      this.drawImageClipped(graphics, this.settingsImages[4], 0, 0, this.settingsImages[4].getWidth(), this.settingsImages[4].getHeight(), 86 + this.editedSound * 42, 112);
      this.drawImageClipped(graphics, this.settingsImages[4], 0, 0, this.settingsImages[4].getWidth(), this.settingsImages[4].getHeight(), 86 + this.editedHint * 42, 112 + this.settingsRowSpacing);
      this.drawImageClipped(graphics, this.settingsImages[4], 0, 0, this.settingsImages[4].getWidth(), this.settingsImages[4].getHeight(), 86 + this.editedMusic * 42, 112 + this.settingsRowSpacing * 2);

      int row;
      for(row = 0; row < 3; ++row) {
         // Settings images 0 to 2 are the row labels, at y 95 + row * settingsRowSpacing, and
         // image 3 is the option bar 21 pixels below each label. Image 4 is the marker and image 5
         // the panel, which is why six are loaded.
         this.drawImageClipped(graphics, this.settingsImages[row], 0, 0, this.settingsImages[row].getWidth(), this.settingsImages[row].getHeight(), (240 - this.settingsImages[row].getWidth()) / 2, 95 + row * this.settingsRowSpacing);
      }

      for(row = 0; row < 3; ++row) {
         this.drawImageClipped(graphics, this.settingsImages[3], 0, 0, this.settingsImages[3].getWidth(), this.settingsImages[3].getHeight(), (240 - this.settingsImages[3].getWidth()) / 2, 116 + row * this.settingsRowSpacing);
      }

      this.drawImageClipped(graphics, this.settingHighlightImages[this.optionCursor], 0, 0, this.settingHighlightImages[this.optionCursor].getWidth(), this.settingHighlightImages[this.optionCursor].getHeight(), (240 - this.settingHighlightImages[this.optionCursor].getWidth()) / 2, 95 + this.optionCursor * this.settingsRowSpacing);
      this.drawDialogButtons("确定", "返回");
   }

   private void updateSettings() {
      this.drawSettings();
      if (newKeys == 4) {
         --this.optionCursor;
         if (this.optionCursor < 0) {
            this.optionCursor = 2;
         }

         lockKeysFor(0L);
      } else if (newKeys == 256) {
         ++this.optionCursor;
         if (this.optionCursor > 2) {
            this.optionCursor = 0;
         }

         lockKeysFor(0L);
      } else if (newKeys == 16) {
         // newKeys 16 and 64 step the selected setting back or forward, wrapping within 0 and 1.
         if (this.optionCursor == 0) {
            --this.editedSound;
            if (this.editedSound < 0) {
               this.editedSound = 1;
            }
         } else if (this.optionCursor == 1) {
            --this.editedHint;
            if (this.editedHint < 0) {
               this.editedHint = 1;
            }
         } else if (this.optionCursor == 2) {
            --this.editedMusic;
            if (this.editedMusic < 0) {
               this.editedMusic = 1;
            }
         }

         lockKeysFor(0L);
      } else if (newKeys == 64) {
         if (this.optionCursor == 0) {
            ++this.editedSound;
            if (this.editedSound > 1) {
               this.editedSound = 0;
            }
         } else if (this.optionCursor == 1) {
            ++this.editedHint;
            if (this.editedHint > 1) {
               this.editedHint = 0;
            }
         } else if (this.optionCursor == 2) {
            ++this.editedMusic;
            if (this.editedMusic > 1) {
               this.editedMusic = 0;
            }
         }

         lockKeysFor(0L);
      } else if (newKeys != 32 && newKeys != 4096) {
         // 8192 discards the edits: the saved values are restored and settingsLoaded is cleared so the
         // next draw reloads them.
         if (newKeys == 8192) {
            this.settingsLoaded = 0;
            this.editedSound = this.soundSetting;
            this.editedHint = this.hintSetting;
            this.editedMusic = this.musicSetting;
            // fromPauseMenu picks the return path: state 21 with mask 10, or otherwise state 4 with
            // the mask for ScriptData.gameState.
            if (this.fromPauseMenu) {
               leaveState(10);
               this.setGameState((byte)21);
            } else {
               leaveState(ScriptData.gameState);
               this.setGameState((byte)4);
               if (this.musicEnabled) {
                  MidiPlayer.setTrack(0, true, false);
                  MidiPlayer.setVolume(musicVolume);
                  MidiPlayer.setEnabled(true, 0);
                  MidiPlayer.play();
               }
            }

            lockKeysFor(0L);
         }
      } else {
         // 32 and 4096 commit the edits. A saved value of 0 turns its flag on; for example,
         // musicSetting 0 sets musicEnabled and restarts the music.
         this.settingsLoaded = 0;
         this.soundSetting = this.editedSound;
         this.hintSetting = this.editedHint;
         this.musicSetting = this.editedMusic;
         this.isSoundShown = this.soundSetting == 0;
         this.isHintShown = this.hintSetting == 0;
         this.musicEnabled = this.musicSetting == 0;
         if (this.fromPauseMenu) {
            leaveState(10);
            this.setGameState((byte)21);
         } else {
            leaveState(ScriptData.gameState);
            this.setGameState((byte)4);
            if (this.musicEnabled) {
               MidiPlayer.setTrack(0, true, false);
               MidiPlayer.setVolume(musicVolume);
               MidiPlayer.setEnabled(true, 0);
               MidiPlayer.play();
            }
         }

         lockKeysFor(0L);
      }

   }



	public static int tempValue;

	public static int tempCount;

	public static int tempIndex;

	public static int tempFlags;



	private static boolean music = true;

	private static boolean audio = true;


	private static boolean isPaused = true;









	public Image[] cardIcons;










	public Image highlightImage;


	public Image dialogArrowImage;

	public Image gameTextImage;

	public Image titleBarImage;

	public Image pointImage;


	public Image panelImage;
























	public int arrowJitter;

	public int arrowTick;

	/**
	 * Carousel slot, 0 to 8. It wraps on masks 16 and 64 and is reset to 0 on leaving the
	 * carousel. The dice screen uses it to work out the next level outside story mode.
	 */
	public byte selectedCharacter;




	private int descScrollLine;

	public int carouselScrollX;

	public int arrowOffsetX;

	public int frameOffsetX;

	public int scrollArrowOffsetY;

	public int descOffsetX;

	public int descOffsetY;

	public int lockOffsetX;

	public int arrowOffsetY;

	public int scrollArrowOffsetX;

	public int animTick;

	public int blossomFrame;

	public int blossomFrame2;

	/**
	 * Map area, 0 to 5. handleLevelNav moves it along fixed links between areas, and
	 * selectAreaForStage derives it from a stage. The table and dialogue screens use it to pick
	 * their background and place name.
	 */
	public int selectedArea;

	public boolean showMap;



	public int creditsOffsetY;

	public int cloudOffset;






	public int auxValue;





	public byte hasLeisureData;

	private void drawStoryMenu() {
		drawBackground();
		// Five rows start at y 50, one lineSpacing apart; the highlight frame is drawn 7 pixels
		// above its row.
		for (int i = 0; i < 5; i++) {
			drawImageClipped(graphics, frameImages[1], 0, 0,
							frameImages[1].getWidth(), frameImages[1].getHeight(),
							240 - frameImages[1].getWidth() >> 1, 50
									+ i * lineSpacing - menuOffset);
			drawImageClipped(graphics, storyMenuImages[i], 0, 0,
					storyMenuImages[i].getWidth(),
							storyMenuImages[i].getHeight(),
					240 - storyMenuImages[i].getWidth() >> 1, 56 + i
							* lineSpacing - menuOffset - listOffsetY);
		}
		drawImageClipped(graphics, frameImages[0], 0, 0,
						frameImages[0].getWidth(),
						frameImages[0].getHeight(),
				240 - frameImages[0].getWidth() >> 1, 43 + currentMenuIndex
						* lineSpacing + pageSize - menuOffset);
		// storyMenuImages holds row labels at 0 to 4 and highlighted labels at 6 to 10, so it needs at
		// least eleven entries.
		drawImageClipped(graphics, storyMenuImages[currentMenuIndex + 6],
				0, 0, storyMenuImages[currentMenuIndex + 6].getWidth(),
						storyMenuImages[currentMenuIndex + 6]
								.getHeight(), 240
						- storyMenuImages[currentMenuIndex + 6].getWidth() >> 1, 52
						+ currentMenuIndex * lineSpacing - menuOffset
						- listOffsetY);
		drawDialogButtons("确定", "返回");
	}

	private void handleStoryMenu() {
		// Drops the whole main-menu array. releaseMenuIcons only clears its elements, and
		// loadMenuImages builds a new array when the main menu returns.
		if (mainMenuImages != null) {
			mainMenuImages = null;
		}
		drawStoryMenu();
		if (newKeys == 4) {
			currentMenuIndex--;
			if (currentMenuIndex < 0) {
				currentMenuIndex = 4;
			}
			lockKeysFor(0L);
		} else if (newKeys == 256) {
			currentMenuIndex++;
			if (currentMenuIndex > 4) {
				currentMenuIndex = 0;
			}
			lockKeysFor(0L);
		} else if (newKeys == 32 || newKeys == 4096) {
			// Entry 0 restarts the story, going through the overwrite prompt (state 5) when
			// hasSaveData is 1. Entry 1 loads the story and money records and shows the archive
			// (state 19). Entry 2 shows the carousel in view-only state 15, entry 3 opens the
			// skill list, and entry 4 goes to the main menu.
			switch (currentMenuIndex) {
			case 0: // '\0'
				leaveState(ScriptData.gameState);
				if (hasSaveData == 1) {
					setGameState((byte) 5);
					break;
				}
				resetGame();
				leaveState(ScriptData.gameState);
				setGameState((byte) 17);
				break;
			case 1: // '\001'
				leaveState(ScriptData.gameState);
				loadGame();
				loadMoney();
				setGameState((byte) 19);
				break;
			case 2: // '\002'
				leaveState(ScriptData.gameState);
				setGameState((byte) 15);
				break;
			case 3: // '\003'
				leaveState(ScriptData.gameState);
				setGameState((byte) 22);
				break;
			case 4: // '\004'
				leaveState(ScriptData.gameState);
				setGameState((byte) 4);
				break;
			default:
				break;
			}
			lockKeysFor(0L);
		} else if (newKeys == 8192) {
			leaveState(ScriptData.gameState);
			setGameState((byte) 4);
			lockKeysFor(0L);
		}
	}

	private void updateCarousel() {
		// States 7 and 15 share drawCarousel. Only in state 7 does the confirm key start a match,
		// and only there is the left label drawn.
		drawCarousel();
	}

	private void handleMainMenu() {
		drawMainMenu();
		if (newKeys == 4) {
			currentMenuIndex--;
			if (currentMenuIndex < 0) {
				currentMenuIndex = itemCount - 1 - hiddenMenuItemCount;
			}
			lockKeysFor(0L);
		} else if (newKeys == 256) {
			currentMenuIndex++;
			if (currentMenuIndex > itemCount - 1 - hiddenMenuItemCount) {
				currentMenuIndex = 0;
			}
			lockKeysFor(0L);
		} else if (newKeys == 32) {
			// Entry 0 opens the story menu, 1 the board mini game (state 32, music paused), 2 the
			// carousel outside story mode, 3 settings, 4 the rules text and 5 the about screen.
			// Entry 6 ends the game loop through quit.
			switch (currentMenuIndex) {
			case 0: // '\0'
				ScriptData.storyMode = true;
				leaveState(ScriptData.gameState);
				setGameState((byte) 6);
				break;

			case 1: // '\001'
				leaveState(ScriptData.gameState);
				startSolitaire();
				setGameState((byte) 32);
				MidiPlayer.pause();
				break;

			case 2: // '\002'
				ScriptData.storyMode = false;
				leaveState(ScriptData.gameState);
				loadUnlockedLevel();
				// Reads the flag back, so a purse saved before a restart is found.
				loadLeisure();

				if (hasLeisureData == 1) {
					loadLeisure();
				} else {
					money = 2000;
				}

				// Passes aiLevel - 1, since aiLevel counts from 1.
				ScriptData.unlockLevels((byte) (aiLevel - 1));
				setGameState((byte) 7);
				break;

			case 3: // '\003'
				leaveState(ScriptData.gameState);
				setGameState((byte) 10);
				MidiPlayer.pause();
				break;

			case 4: // '\004'
				// States 8 and 9 load nothing on entry, and leaveState is not called here, so
				// their backgrounds rely on menuBackImage still being loaded from the main menu.
				setGameState((byte) 8);
				MidiPlayer.pause();
				break;

			case 5: // '\005'
				setGameState((byte) 9);
				MidiPlayer.pause();
				break;

			case 6: // '\006'
				quit();
				break;

			default:
				break;
			}

			lockKeysFor(0L);
		}
	}

	// 确认覆盖存档
	private void confirmOverwrite() {
		drawBackground();
		drawOutlinedString("是否覆盖存档", 120, 160, 0xFFFFFF, 0, 17);
		drawDialogButtons("是", "否");
		// Confirm resets progress and starts the prologue (state 17); 8192 returns to the story
		// menu and leaves progress as it was.
		if (newKeys == 32 || newKeys == 4096) {
			// 是
			resetGame();
			// hasSaveData is set after resetGame, so the slot counts as used from this point.
			hasSaveData = 1;
			leaveState(ScriptData.gameState);
			setGameState((byte) 17);
			lockKeysFor(0L);
		} else if (newKeys == 8192) {
			leaveState(ScriptData.gameState);
			setGameState((byte) 6);
			lockKeysFor(0L);
		}
	}

	// 初始化保存日期
	private void buildDateStamp() {
		// Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH counts from 0, hence
		// the + 1, and substring(2, 4) keeps the last two digits of a four-digit year. Both
		// branches of the save dialog call this method, so the money record is also written when a
		// leisure save is made.
		Calendar calendar = Calendar.getInstance();
		saveDate = new StringBuffer().append(
				String.valueOf(calendar.get(1)).substring(2, 4)).append(".")
				.append(calendar.get(2) + 1).append(".").append(
						calendar.get(5)).toString();
		// saveDate is assigned before saveMoney runs.
		saveMoney();
	}

	private void drawArchiveInfo() {

		drawBackground();
		drawImageClipped(graphics, rmsBoxImage, 0, 0, rmsBoxImage.getWidth(),
				rmsBoxImage.getHeight(),
				(240 - rmsBoxImage.getWidth()) / 2,
				(320 - rmsBoxImage.getHeight()) / 2);
		drawImageClipped(graphics, autImage, 0, 0,
				autImage.getWidth(), autImage.getHeight(), 240
						- autImage.getWidth() - 10,
				160);
		// The second arrow is the same image drawn through drawClippedRegion with a nonzero
		// transform near the left edge; it uses whatever arrowJitter the carousel last set.
		drawClippedRegion(autImage.getWidth() - 12
				- arrowJitter, 160,
				autImage.getWidth(), autImage.getHeight(), 0, 0, autImage, 1);
		// Text is drawn only while transitionType is -1. Keys below are handled either way.
		if (transitionType == -1) {
			// 读取存档
			if (hasSaveData == 1) {
				graphics.setClip(0, 0, 240, 320);
				drawOutlinedString("读取存档界面", 120, 20, 0x000000, 0xffffff, 17);
				drawOutlinedString("存档", 120, 75, 0x000000, 0xffffff, 17);
				drawOutlinedString(
						new StringBuffer().append("等级称号:").append(
								levelNames[currentPlotStage - 1]).toString(),
						60, 110, 0xffffff, 0, 20);
				drawOutlinedString(
						new StringBuffer().append("挑战对手:").append(
								opponentNames[currentPlotStage - 1]).toString(),
						60, 134, 0xffffff, 0, 20);
				// The money shown is opponentMoney, as loadMoney read it when the archive was
				// opened from the story menu.
				drawOutlinedString(
						new StringBuffer().append("金钱:").append(opponentMoney)
								.toString(), 60, 158, 0xffffff, 0, 20);
				drawOutlinedString(
						new StringBuffer().append("日期:").append(saveDate)
								.toString(), 60, 182, 0xffffff, 0, 20);
			} else {
				graphics.setClip(0, 0, 240, 320);
				drawOutlinedString("无记录", 120, 160, 0x000000, 0xffffff, 17);
			}
			drawDialogButtons("是", "否");
		}
		if (newKeys == 32 || newKeys == 4096) {
			if (hasSaveData == 1) {
				// With a save, the opponent sprite for the saved stage is loaded, and the white
				// screen (state 3) leads into loadGameStep. Without a save, either key returns to
				// the story menu.
				loadOpponentData(currentPlotStage);
				// loadStep is cleared before the stage loads.
				loadStep = 0;
				leaveState(ScriptData.gameState);
				setGameState((byte) 3);
				MidiPlayer.pause();
			} else {
				leaveState(ScriptData.gameState);
				setGameState((byte) 6);
			}
			lockKeysFor(0L);
		} else if (newKeys == 8192) {
			leaveState(ScriptData.gameState);
			setGameState((byte) 6);
			lockKeysFor(0L);
		}
	}

	// 选人物
	private void drawCarousel() {

		drawBackground();

		int leftIndex, rightIndex;

		// Neighbours wrap around cardImages, so slot 0's left neighbour is slot 8 and slot 8's
		// right neighbour is slot 0.
		leftIndex = selectedCharacter - 1;
		rightIndex = selectedCharacter + 1;

		if (leftIndex < 0) {
			leftIndex = cardImages.length - 1;
		}

		if (rightIndex >= cardImages.length) {
			rightIndex = 0;
		}

		// cardIcons[1] is drawn first at the centre position, as the frame behind the centre card;
		// frameOffsetX and lockOffsetX shift it.
		drawImageClipped(graphics, cardIcons[1], 0, 0,
							cardIcons[1].getWidth(),
							cardIcons[1].getHeight(),
				carouselBaseX + (cardIcons[1].getWidth() + 10) * 1
						- carouselScrollX + frameOffsetX + lockOffsetX, 21);

		drawImageClipped(graphics, cardImages[leftIndex], 0, 0,
				cardImages[leftIndex].getWidth(),
						cardImages[leftIndex].getHeight(), 36
								+ (cardImages[leftIndex].getWidth() + 15)
								* 0 - carouselScrollX, 21);

		drawImageClipped(graphics, cardImages[rightIndex], 0, 0,
				cardImages[rightIndex].getWidth(),
						cardImages[rightIndex].getHeight(), 37
								+ (cardImages[rightIndex].getWidth() + 15)
								* 2 - carouselScrollX, 21);

		// 中间
		drawImageClipped(graphics, cardImages[selectedCharacter], 0, 0,
				cardImages[selectedCharacter].getWidth(),
						cardImages[selectedCharacter].getHeight(), 37
								+ (cardImages[selectedCharacter].getWidth() + 15)
								* 1 - carouselScrollX, 21);

		// 未解锁的人物,上色,不可选
		if (!ScriptData.unlocked[leftIndex]) {
			// cardIcons[2] is laid over every visible card whose slot ScriptData.unlocked marks as
			// closed. The centre one can still be browsed, but handleCarouselKeys will not start a
			// match with it.
			drawImageClipped(graphics, cardIcons[2], 0, 0,
					cardIcons[2].getWidth(),
							cardIcons[2].getHeight(), carouselBaseX
									- carouselScrollX, 21);
		}
		// 中间的
		if (!ScriptData.unlocked[selectedCharacter]) {
			drawImageClipped(graphics, cardIcons[2], 0, 0,
					cardIcons[2].getWidth(),
							cardIcons[2].getHeight(), 38
									+ (cardIcons[2].getWidth() + 10) * 1
									- carouselScrollX + lockOffsetX, 21);
		}
		// 后面的
		if (!ScriptData.unlocked[rightIndex]) {
			drawImageClipped(graphics, cardIcons[2], 0, 0,
					cardIcons[2].getWidth(),
							cardIcons[2].getHeight(), 39
									+ (cardIcons[2].getWidth() + 10) * 2
									- carouselScrollX + lockOffsetX, 21);
		}

		// 箭头每隔几帧抖动一次
		if (++arrowTick > 5) {
			arrowJitter = 2;
			arrowTick = 0;
		} else {
			arrowJitter = 0;
		}

		drawImageClipped(graphics, autImage, 0, 0,
				autImage.getWidth(), autImage.getHeight(), 240
						- autImage.getWidth() - 10 + arrowJitter
						- arrowOffsetX, 100 - arrowOffsetY);

		drawClippedRegion(autImage.getWidth() - 12
				- arrowJitter, 100 - arrowOffsetY,
				autImage.getWidth(), autImage.getHeight(), 0, 0, autImage, 1);

		// 基础底框
		drawImageClipped(graphics, roleTextBoxImage, 0, 0,
					roleTextBoxImage.getWidth(), roleTextBoxImage.getHeight(),
							240 - roleTextBoxImage.getWidth() >> 1,
							320 - (roleTextBoxImage.getHeight() + 10));

		if (transitionType == -1) {
			// The name with its purse text, and the scrollable description, appear only once the
			// transition has ended; descScrollLine picks the first description line shown.
			drawOutlinedString(characterTitles[selectedCharacter] + ":"
					+ characterPurseTexts[selectedCharacter], 120, 220, 0xFFFFFF,
					0, 17);
			int descY = 245 + descOffsetY;
			int descX = 40 - descOffsetX;
			drawTextBox(graphics,
					characterDescriptions[selectedCharacter],
					descX, descY, 0xFFFFFF, descScrollLine, 160, 40, font, 2);
		}

		// 漂浮动画箭头
		drawImageClipped(graphics, arrowImage4, 0, 0,
				arrowImage4.getWidth(), arrowImage4.getHeight(),
				120 - scrollArrowOffsetX, 295 + scrollArrowOffsetY);

		drawClippedRegion(120, 238 + scrollArrowOffsetY, arrowImage4
				.getWidth(), arrowImage4.getHeight(), 0, 0,
				arrowImage4, 1);

		// Keys are handled after drawing, so a change of slot or scroll shows from the next frame.
		handleCarouselKeys();

		if (ScriptData.gameState == 7) {
			drawDialogButtons("确定", "返回");
			return;
		}
		drawDialogButtons(null, "返回");
	}

	private void handleCarouselKeys() {

		if (newKeys == 4) {
			if (--descScrollLine <= 0) {
				descScrollLine = 0;
			}
		}

		else if (newKeys == 256) {
			if (++descScrollLine >= countLines(
					characterDescriptions[selectedCharacter], 160,
					font)) {
				descScrollLine--;
			}
		}

		else if (newKeys == 16) {
			// Masks 16 and 64 wrap the slot across 0 to 8, matching the nine cards, and restart
			// the description at its first line.
			if (selectedCharacter <= 0) {
				selectedCharacter = 8;
			} else {
				selectedCharacter--;
			}
			descScrollLine = 0;
		}

		else if (newKeys == 64) {
			if (selectedCharacter >= 8) {
				selectedCharacter = 0;
			} else {
				selectedCharacter++;
			}
			descScrollLine = 0;
		}
		// 确定
		else if (newKeys == 32 || newKeys == 4096) {
			if (ScriptData.gameState == 7) {
				if (ScriptData.unlocked[selectedCharacter]) {
					// Slots 0 to 4 give levels 1 to 5 and slots 5 to 8 give 7 to 10, so level 6 is
					// never started from the carousel.
					aiLevel = (byte) (selectedCharacter + 1);
					// 跳过部分关卡
					if (selectedCharacter == 5) {
						aiLevel = 7;
					} else if (selectedCharacter == 6) {
						aiLevel = 8;
					} else if (selectedCharacter == 7) {
						aiLevel = 9;
					} else if (selectedCharacter == 8) {
						aiLevel = 10;
					}
					// The level's sprites, talk script and opponent purse load now. loadStep is
					// cleared so the white screen (state 3) leads into a fresh loadGameStep.
					loadRoleData(aiLevel);
					loadTalk(aiLevel);
					loadStep = 0;
					leaveState(ScriptData.gameState);
					setGameState((byte) 3);
				}
				lockKeysFor(0L);
			}
			// This return skips the lockKeysFor at the end, which the mode 7 branch has already made.
			return;
			// 取消
		} else if (newKeys == 8192) {
			// leaveState runs before the state test below, so it releases the carousel images
			// under whichever of 7 or 15 is current; both release the same set.
			leaveState(ScriptData.gameState);
			// 返回并重置角色选择界面
			descScrollLine = 0;
			selectedCharacter = 0;
			if (ScriptData.gameState == 7) {
				setGameState((byte) 4);
			} else {
				setGameState((byte) 6);
			}
		} else {
			return;
		}
		lockKeysFor(0L);
	}

	private void drawPrologue() {
		if (transitionType == -1) {
			animTick += 4;// 字幕移动的速度
		}
		drawImageClipped(graphics, mapImage, 0, 0,
				mapImage.getWidth(), mapImage.getHeight(), 0, 0);

		for (int i = 0; i < 4; i++) {
			// transImage is laid in four strips from the top, one image height apart, over the map
			// and under the scrolling text.
			drawImageClipped(graphics, transImage, 0, 0, transImage
					.getWidth(), transImage.getHeight(), 0, i
					* transImage.getHeight());
			graphics.setClip(0, 0, 240, 320);
		}

		for (int i = 0; i < prologueLines.length; i++) {
			drawOutlinedString(prologueLines[i], prologueX, i * 20 + 330 - animTick
					- creditsOffsetY, 0xffffff, 0x000000, 20);
		}
		// At 630, the last of the fifteen lines, which started at y 330 + 280, has reached y -20,
		// above the top edge, and the map (state 16) follows.
		if (animTick >= 630) {
			animTick = 0;
			leaveState(ScriptData.gameState);
			setGameState((byte) 16);
		}

		// 8192 skips straight to the map and resets animTick, so the next prologue starts again
		// from below the screen.
		if (newKeys == 8192) {
			animTick = 0;
			leaveState(ScriptData.gameState);
			setGameState((byte) 16);
			lockKeysFor(0L);
		}
		drawDialogButtons(null, "跳过");
	}

	private void drawAreaMap() {

		// transImage was loaded for the prologue and is dropped on reaching the map.
		if (transImage != null) {
			transImage = null;
		}

		if (transitionType == -1) {
			// Animation advances only while transitionType is -1, and the map shows from the first
			// such frame on.
			animTick++;
			cloudOffset++;
			if (cloudOffset > 400) {
				cloudOffset = 0;
			}

			showMap = true;
		}

		drawImageClipped(graphics, mapImage, 0, 0,
				mapImage.getWidth(), mapImage.getHeight(), 0, 0);

		if (showMap) {

			// animTick picks the blossom frames: 0 to 9 shows frames 0 and 2, 10 to 19 shows
			// frames 1 and 3, 20 to 30 keeps the last pair, and 31 wraps back to 0.
			if (animTick >= 0 && animTick < 10) {
				blossomFrame = 0;
				blossomFrame2 = 2;
			} else if (animTick >= 10 && animTick < 20) {
				blossomFrame = 1;
				blossomFrame2 = 3;
			} else if (animTick > 30) {
				animTick = 0;
			}

			drawImageClipped(graphics, blossomImages[blossomFrame], 0, 0,
					blossomImages[blossomFrame].getWidth(),
							blossomImages[blossomFrame].getHeight(), 54, 230);

			drawImageClipped(graphics, blossomImages[blossomFrame2], 0, 0,
					blossomImages[blossomFrame2].getWidth(), blossomImages[blossomFrame2]
							.getHeight(), 143, 192);

			drawImageClipped(graphics, mapMarkerImage, 0, 0, mapMarkerImage.getWidth(),
					mapMarkerImage.getHeight(), areaX[selectedArea],
					areaY[selectedArea] + randomInt(0, 1));

			// The four clouds drift left one pixel per frame from staggered starts and jump back
			// when cloudOffset passes 400.
			drawImageClipped(graphics, cloudImages[0], 0, 0,
					cloudImages[0].getWidth(), cloudImages[0].getHeight(), 230
							- cloudOffset, 140);

			drawImageClipped(graphics, cloudImages[1], 0, 0,
					cloudImages[1].getWidth(), cloudImages[1].getHeight(), 350
							- cloudOffset, 90);

			drawImageClipped(graphics, cloudImages[2], 0, 0,
					cloudImages[2].getWidth(), cloudImages[2].getHeight(), 220
							- cloudOffset, 190);

			drawImageClipped(graphics, cloudImages[3], 0, 0,
					cloudImages[3].getWidth(), cloudImages[3].getHeight(), 340
							- cloudOffset, 190);

			drawImageClipped(graphics, mapNameImage, 0, 0,
					mapNameImage.getWidth(), mapNameImage.getHeight(), 66, 20);
			drawOutlinedString(areaNames[selectedArea], 120, 30,
					0xFFFFFF, 0, 17);
		}
		showBubble(40, 100);

		drawDialogButtons("进入", "返回");
		handleLevelNav();
	}

	private void handleLevelNav() {
		// Area links by mask: from area 0, mask 4 goes to 2, 16 to 1 and 64 to 3. Most links have
		// a reverse move, such as 1 back to 0 with 64, and masks with no link from the current
		// area do nothing.
		if (selectedArea == 0) {
			if (newKeys == 4) {
				selectedArea = 2;
				lockKeysFor(0L);
			} else if (newKeys == 16) {
				selectedArea = 1;
				lockKeysFor(0L);
			} else if (newKeys == 64) {
				selectedArea = 3;
				lockKeysFor(0L);
			}
		} else if (selectedArea == 1) {
			if (newKeys == 4) {
				selectedArea = 5;
				lockKeysFor(0L);
			} else if (newKeys == 64) {
				selectedArea = 0;
				lockKeysFor(0L);
			}
		} else if (selectedArea == 2) {
			if (newKeys == 4) {
				selectedArea = 4;
				lockKeysFor(0L);
			} else if (newKeys == 256) {
				selectedArea = 0;
				lockKeysFor(0L);
			} else if (newKeys == 16) {
				selectedArea = 1;
				lockKeysFor(0L);
			}
		} else if (selectedArea == 3) {
			if (newKeys == 16) {
				selectedArea = 0;
				lockKeysFor(0L);
			}
		} else if (selectedArea == 4) {
			if (newKeys == 256) {
				selectedArea = 2;
				lockKeysFor(0L);
			} else if (newKeys == 16) {
				selectedArea = 5;
				lockKeysFor(0L);
			}
		} else if (selectedArea == 5) {
			if (newKeys == 256) {
				selectedArea = 1;
				lockKeysFor(0L);
			} else if (newKeys == 64) {
				selectedArea = 4;
				lockKeysFor(0L);
			}
		}
		// 确定
		if (newKeys == 32 || newKeys == 4096) {
			// Each area holds up to two stages, and the higher opened one starts. Area 3 starts
			// stage 6 when reachedStage is 6 or more, stage 5 when it is exactly 5, and shows the
			// locked bubble otherwise. Area 0 holds only stage 1 and area 2 only stage 4.
			switch (selectedArea) {
			case 0: // '\0'
				if (reachedStage >= 1) {
					currentPlotStage = 1;
					tryStartLevel();
				}

				break;

			case 1: // '\001'
				if (reachedStage >= 3) {
					currentPlotStage = 3;
					tryStartLevel();
				} else if (reachedStage >= 2) {
					currentPlotStage = 2;
					tryStartLevel();
				} else {
					bubbleVisible = true;
				}
				break;

			case 2: // '\002'
				if (reachedStage >= 4) {
					currentPlotStage = 4;
					tryStartLevel();
				} else {
					bubbleVisible = true;
				}

				break;

			case 3: // '\003'
				if (reachedStage >= 6) {
					currentPlotStage = 6;
					tryStartLevel();
				} else if (reachedStage >= 5) {
					currentPlotStage = 5;
					tryStartLevel();
				} else {
					bubbleVisible = true;
				}

				break;

			case 4: // '\004'
				if (reachedStage >= 8) {
					currentPlotStage = 8;
					tryStartLevel();
				} else if (reachedStage >= 7) {
					currentPlotStage = 7;
					tryStartLevel();
				} else {
					bubbleVisible = true;
				}

				break;

			case 5: // '\005'
				if (reachedStage >= 10) {
					currentPlotStage = 10;
					tryStartLevel();
				} else if (reachedStage >= 9) {
					currentPlotStage = 9;
					tryStartLevel();
				} else {
					bubbleVisible = true;

				}

				break;

			default:
				break;
			}
			lockKeysFor(0L);
			// 取消
		} else if (newKeys == 8192) {
			leaveState(ScriptData.gameState);
			// initTransition(6) runs before the state switches to 6.
			enterState(6);
			setGameState((byte) 6);
			lockKeysFor(0L);
		}
	}

	// 设置层次
	private void selectAreaForStage(byte stage) {
		// Inverse of handleLevelNav's stage choice: stages 1, 2-3, 4, 5-6, 7-8 and 9-10 map to
		// areas 0 to 5, and any other value leaves selectedArea unchanged.
		switch (stage) {
		case 1:
			selectedArea = 0;
			return;
		case 2:
		case 3:
			selectedArea = 1;
			return;
		case 4:
			selectedArea = 2;
			return;
		case 5:
		case 6:
			selectedArea = 3;
			return;
		case 7:
		case 8:
			selectedArea = 4;
			return;
		case 9:
		case 10:
			selectedArea = 5;
			break;
		default:
			break;
		}
	}

	// A stage with a recorded status opens its dialogue first; otherwise the stage loads directly.
	private void tryStartLevel() {
		if (currentPlotStage == 1 && level1Status >= 1) {
			if (level1Status == 2) {
				ScriptData.loadDialogue(currentPlotStage, true);
			} else if (level1Status == 1) {
				ScriptData.loadDialogue(currentPlotStage, false);
			}
			// 加载说话人物配置
			ScriptData.loadSpeakers(currentPlotStage);
			setGameState((byte) 28);
			return;
		} else if (currentPlotStage == 2 && level2Status >= 1) {
			if (level2Status == 2) {
				ScriptData.loadDialogue(currentPlotStage, true);
			} else if (level2Status == 1) {
				ScriptData.loadDialogue(currentPlotStage, false);
			}

			ScriptData.loadSpeakers(currentPlotStage);
			setGameState((byte) 28);
			return;
		} else if (currentPlotStage == 3 && level3Status >= 1) {
			if (level3Status == 2) {
				ScriptData.loadDialogue(currentPlotStage, true);
			} else if (level3Status == 1) {
				ScriptData.loadDialogue(currentPlotStage, false);
			}

			ScriptData.loadSpeakers(currentPlotStage);
			setGameState((byte) 28);
			return;
		} else if (currentPlotStage == 4 && level4Status >= 1) {
			if (level4Status == 2) {
				ScriptData.loadDialogue(currentPlotStage, true);
			} else if (level4Status == 1) {
				ScriptData.loadDialogue(currentPlotStage, false);
			}

			ScriptData.loadSpeakers(currentPlotStage);
			setGameState((byte) 28);
			return;
		} else if (currentPlotStage == 5 && level5Status >= 1) {
			if (level5Status == 2) {
				ScriptData.loadDialogue(currentPlotStage, true);
			} else if (level5Status == 1) {
				ScriptData.loadDialogue(currentPlotStage, false);
			}

			ScriptData.loadSpeakers(currentPlotStage);
			setGameState((byte) 28);
			return;
		} else if (currentPlotStage == 6 && level6Status >= 1) {
			if (level6Status == 2) {
				ScriptData.loadDialogue(currentPlotStage, true);
			} else if (level6Status == 1) {
				ScriptData.loadDialogue(currentPlotStage, false);
			}

			ScriptData.loadSpeakers(currentPlotStage);// 加载说话人物配置
			setGameState((byte) 28);
			return;
		} else if (currentPlotStage == 7 && level7Status >= 1) {
			if (level7Status == 2) {
				ScriptData.loadDialogue(currentPlotStage, true);
			} else if (level7Status == 1) {
				ScriptData.loadDialogue(currentPlotStage, false);
			}

			ScriptData.loadSpeakers(currentPlotStage);
			setGameState((byte) 28);
			return;
		} else if (currentPlotStage == 8 && level8Status >= 1) {
			if (level8Status == 2) {
				ScriptData.loadDialogue(currentPlotStage, true);
			} else if (level8Status == 1) {
				ScriptData.loadDialogue(currentPlotStage, false);
			}

			ScriptData.loadSpeakers(currentPlotStage);
			setGameState((byte) 28);
			return;
		} else if (currentPlotStage == 9 && level9Status >= 1) {
			if (level9Status == 2) {
				ScriptData.loadDialogue(currentPlotStage, true);
			} else if (level9Status == 1) {
				ScriptData.loadDialogue(currentPlotStage, false);
			}

			ScriptData.loadSpeakers(currentPlotStage);
			setGameState((byte) 28);
			return;
		} else if (currentPlotStage == 10 && level10Status >= 1) {
			if (level10Status == 2) {
				ScriptData.loadDialogue(currentPlotStage, true);
			} else if (level10Status == 1) {
				ScriptData.loadDialogue(currentPlotStage, false);
			}

			ScriptData.loadSpeakers(currentPlotStage);// 加载说话人物配置
			setGameState((byte) 28);
			return;
		}
		// A stage with no recorded result loads its sprites and talk script and goes to the
		// pre-match talk (state 18). showMap is cleared, so next time the map is entered it stays
		// hidden under the transition until that transition ends.
		loadRoleData(currentPlotStage);
		loadTalk(currentPlotStage);
		leaveState(ScriptData.gameState);
		setGameState((byte) 18);
		showMap = false;
	}
    /**
     * drawSoundPrompt draws this without a null test, so initGame must load it before the sound
     * prompt appears; it is kept for the whole run.
     */
    private static Image musicPromptImage = null;

    /**
     * Speaker animation id taken from the two digits after a '/' marker; -1 means no speaker
     * animation is drawn. The speaker methods pass it to drawAnimation as the animation index.
     */
    public static int currentTalkId = -1;

    public Image loadingImage;









    public int extraOffset = 0;








    /**
     * Plays the talking sprite for the current speaker when a talk id is set. Stages 3, 4 and 6
     * use opponentSpriteInstance for side 0, and other stages use opponentSprite; side 1 always
     * uses playerSprite. A return of -1 rewinds the sprite and sets speakerReady.
     */
    private void drawPlotSpeaker(byte stage) {
        if (currentTalkId != -1) {
            if (stage == 3 || stage == 4 || stage == 6) {
                if (locationIndex == 1) {
                    if (playerSprite.drawAnimation(graphics, currentTalkId, 79, 260, false, false) == -1) {
                        speakerReady = true;
                        playerSprite.setFrame(0);
                        return;
                    }
                } else if (locationIndex == 0) {
                    if (opponentSpriteInstance.drawAnimation(graphics, currentTalkId, 160, 250, false, false) == -1) {
                        speakerReady = true;
                        opponentSpriteInstance.setFrame(0);
                        return;
                    }
                }
            } else if (locationIndex == 1) {
                if (playerSprite.drawAnimation(graphics, currentTalkId, 79, 260, false, false) == -1) {
                    speakerReady = true;
                    playerSprite.setFrame(0);
                    return;
                }
            } else if (locationIndex == 0 && opponentSprite.drawAnimation(graphics, currentTalkId, 160, 250, false, false) == -1) {
                speakerReady = true;
                opponentSprite.setFrame(0);
                return;
            }
        }
    }

    /**
     * Same job as drawPlotSpeaker, but chosen by aiLevel. Level 3 swaps the sides, so
     * playerSprite serves side 0 there, and level 2 draws opponentSprite 15 pixels further
     * right, at x 175.
     */
    private void drawTalkSpeaker() {
        if (currentTalkId != -1) {
            if (currentPlotStage == 3) {
                if (locationIndex == 0) {
                    if (playerSprite.drawAnimation(graphics, currentTalkId, 79, 260, false, false) == -1) {
                        speakerReady = true;
                        playerSprite.setFrame(0);
                        return;
                    }
                } else if (locationIndex == 1 && opponentSpriteInstance.drawAnimation(graphics, currentTalkId, 160, 250, false, false) == -1) {
                    speakerReady = true;
                    opponentSpriteInstance.setFrame(0);
                    return;
                }
            } else if (currentPlotStage == 4 || currentPlotStage == 6) {
                if (locationIndex == 1) {
                    if (playerSprite.drawAnimation(graphics, currentTalkId, 79, 260, false, false) == -1) {
                        speakerReady = true;
                        playerSprite.setFrame(0);
                        return;
                    }
                } else if (locationIndex == 0 && opponentSpriteInstance.drawAnimation(graphics, currentTalkId, 160, 250, false, false) == -1) {
                    speakerReady = true;
                    opponentSpriteInstance.setFrame(0);
                    return;
                }
            } else if (currentPlotStage == 2) {
                if (locationIndex == 0) {
                    if (playerSprite.drawAnimation(graphics, currentTalkId, 79, 260, false, false) == -1) {
                        speakerReady = true;
                        playerSprite.setFrame(0);
                        return;
                    }
                } else if (locationIndex == 1 && opponentSprite.drawAnimation(graphics, currentTalkId, 175, 250, false, false) == -1) {
                    speakerReady = true;
                    opponentSprite.setFrame(0);
                    return;
                }
            } else if (locationIndex == 1) {
                if (playerSprite.drawAnimation(graphics, currentTalkId, 79, 260, false, false) == -1) {
                    speakerReady = true;
                    playerSprite.setFrame(0);
                    return;
                }
            } else if (locationIndex == 0 && opponentSprite.drawAnimation(graphics, currentTalkId, 160, 250, false, false) == -1) {
                speakerReady = true;
                opponentSprite.setFrame(0);
                return;
            }
        }
    }

    public int cardTop;

    /**
     * Side of the current speaker, 0 or 1. updateDialogue sets it to dialogueLineIndex % 2 on
     * every frame, so lines alternate sides beginning with side 0, and the speaker methods pick
     * their sprite from it.
     */
    public int locationIndex;
    /**
     * Set when the speaker's talking animation finishes, and by resetDialogue. Typing advances
     * only while it is set, and reaching a new marker clears it, so the text waits for the next
     * animation to play through.
     */
    public boolean speakerReady;

    public String lastMessage;
    /**
     * Asks updateDialogue to rebuild lastMessage from the scanned markers on its next run; the
     * first confirm press of a line sets it.
     */
    public boolean isMessageShown;

    /**
     * True once the line is shown whole. updateDialogue then stops typing and draws lastMessage in
     * a wrapped box instead of the typed text.
     */
    public boolean wholeLineShown;
    public int alertDelay;
    public int alertIndex;

    /**
     * Set when the current line is complete, either by typing past its end or by the first confirm
     * press. The next confirm press then moves to the following line.
     */
    public boolean isLocked;

    public byte typeTicks;
    public int blockIndex;
    public byte bobCounter;
    public int bobOffset;
    public int blockDelay;
    public int skillCursor;
    public int blockSize;
    public int blockOffset;
    public int blockRange;
    public boolean isBlockDone;
    public boolean noMoneyShown;
    public int noMoneyTicks;
    public int blockLimit;
    public int blockStart;
    public int blockEnd;
    public int blockWidth;
    public int blockHeight;
    public int blockX;
    public int blockY;
    public int animFrame2;
    public int animDelay;
    public int blockRow;
    public int talkPosition;
    public boolean lineContinued;
    /**
     * Number of characters of talkMessage that drawTypedText draws. It grows with talkPosition
     * only while lineContinued is set, and updateDialogue keeps it within talkMessage's length.
     */
    public int shownCharCount;
    /**
     * Positions of the '/' markers met so far while typing the current line, grown by one element
     * per marker. updateTalkText uses them to cut out the visible segments, and resetDialogue
     * clears it for the next line.
     */
    public int[] markerPositions;
    public String[] talkLines;
    public String talkMessage;
    /**
     * Positions of every '/' in the current line, filled by scanMarkers in one pass rather than
     * while typing; joinMarkedText builds the whole line's text from them.
     */
    public int[] scannedMarkers;

    // 对话系统-逐字显示
    private void updateDialogue() {
        // Once talkPosition has run past the line, it is pinned to the line length and the full
        // parsed message becomes visible, and isLocked lets the next confirm press advance.
        if (!wholeLineShown) {
            if (ScriptData.gameState == 28) {
                if (talkPosition >= ScriptData.dialogueLines[dialogueLineIndex].length()) {
                    talkPosition = ScriptData.dialogueLines[dialogueLineIndex].length();
                    lineContinued = false;
                    shownCharCount = talkMessage.length();
                    isLocked = true;
                }
                talkMessage = updateTalkText(ScriptData.dialogueLines[dialogueLineIndex], talkMessage, talkPosition);
            } else {
                if (talkPosition >= talkLines[dialogueLineIndex].length()) {
                    talkPosition = talkLines[dialogueLineIndex].length();
                    lineContinued = false;
                    shownCharCount = talkMessage.length();
                    isLocked = true;
                }
                talkMessage = updateTalkText(talkLines[dialogueLineIndex], talkMessage, talkPosition);
            }
        }
        if (isMessageShown) {
            if (ScriptData.gameState == 28) {
                lastMessage = joinMarkedText(ScriptData.dialogueLines[dialogueLineIndex]);
                isMessageShown = false;
            } else {
                lastMessage = joinMarkedText(talkLines[dialogueLineIndex]);
                isMessageShown = false;
            }
        }
        // Plot dialogue draws its speaker through drawPlotSpeaker, with the story stage or aiLevel
        // depending on ScriptData.storyMode; talk dialogue uses drawTalkSpeaker.
        if (ScriptData.gameState == 28) {
            if (ScriptData.storyMode) {
                drawPlotSpeaker(currentPlotStage);
            } else {
                drawPlotSpeaker(aiLevel);
            }
        } else {
            drawTalkSpeaker();
        }
        // The bottom bar is pinned to the bottom of the 320-pixel screen and roleNameImage sits
        // directly above it. The speaker name below is placed 2 pixels inside that image.
        drawImageClipped(graphics, bottomBarImage, 0, 0, bottomBarImage.getWidth(), bottomBarImage.getHeight(), 0, 320 - bottomBarImage.getHeight());
        drawImageClipped(graphics, roleNameImage, 0, 0, roleNameImage.getWidth(), roleNameImage.getHeight(), 0, 320 - bottomBarImage.getHeight() - roleNameImage.getHeight());
        setClipRegion(0, 0, 240, 320);
        drawOutlinedString(areaNames[selectedArea], 120, 8 - alertDelay, 16777215, 0, 17);
        // locationIndex is refreshed here, after the speaker above was drawn with the value left
        // from the previous frame or set by the input handler.
        locationIndex = dialogueLineIndex % 2;
        drawOutlinedString(ScriptData.speakerNames[locationIndex], 11, 320 - bottomBarImage.getHeight() - roleNameImage.getHeight() + 2, 16777215, 0, 20);
        // Typed text appears only once talkPosition passes 6, in step with updateTalkText, which
        // builds no text until its index is above 5.
        if (talkPosition > 6 && !wholeLineShown) {
            // Keeps the visible character count within the parsed message, so drawTypedText is
            // never asked for more characters than exist.
            if (shownCharCount > talkMessage.length()) {
                shownCharCount = talkMessage.length();
            }
            drawTypedText(graphics, talkMessage, font, shownCharCount, 230 - textOffsetX, 260 - alertIndex);
        }
        if (wholeLineShown) {
            drawTextBox(graphics, lastMessage, 5 + textOffsetX, 260 - alertIndex, 16777215, 0, 225, 85, font, 1);
        }
        // every third frame the typed-out text advances by one character
        typeTicks++;
        // Steps are taken only while speakerReady is set, but typeTicks is reset either way, so the
        // three-frame rhythm holds.
        if (typeTicks > 2 && !wholeLineShown) {
            if (speakerReady) {
                textPaused = true;
                talkPosition++;
                if (lineContinued) {
                    shownCharCount++;
                }
            }
            typeTicks = 0;
        }
    }

    /**
     * Prepares the next line: no talk id, reveal counters at their start, and the speaking sprite
     * of the side in play rewound. opponentSpriteInstance or opponentSprite must exist for the chosen level,
     * since only playerSprite is null-checked.
     */
    private void resetDialogue() {
        typeTicks = 0;
        currentTalkId = -1;
        shownCharCount = 1;
        talkPosition = 0;
        lineContinued = false;
        markerPositions = null;
        isLocked = false;
        if (ScriptData.storyMode) {
            if (currentPlotStage == 3 || currentPlotStage == 4 || currentPlotStage == 6) {
                opponentSpriteInstance.setFrame(0);
            } else {
                opponentSprite.setFrame(0);
            }
        } else {
            if (aiLevel == 3 || aiLevel == 4 || aiLevel == 6) {
                opponentSpriteInstance.setFrame(0);
            } else {
                opponentSprite.setFrame(0);
            }
        }
        if (playerSprite != null) {
            playerSprite.setFrame(0);
        }
        speakerReady = true;
    }


    private void drawDialogueFrame() {
        drawImageClipped(graphics, dialogImage, 0, 0, dialogImage.getWidth(), dialogImage.getHeight(), 0, 0);
        // The background starts under dialogImage. The bottom bar is placed by background height
        // plus roleNameImage height, though roleNameImage itself is not drawn here.
        drawImageClipped(graphics, gameBackImages[selectedArea], 0, 0, gameBackImages[selectedArea].getWidth(), gameBackImages[selectedArea].getHeight(), 0, dialogImage.getHeight());
        drawImageClipped(graphics, bottomBarImage, 0, 0, bottomBarImage.getWidth(), bottomBarImage.getHeight(), 0, gameBackImages[selectedArea].getHeight() + roleNameImage.getHeight());
        setClipRegion(0, 0, 240, 320);
        drawOutlinedString(areaNames[selectedArea], 120, 8 - alertDelay, 16777215, 0, 17);
        // Typing and the talk animation run only when transitionType is -1. The frame itself is
        // drawn regardless.
        if (transitionType == -1) {
            updateDialogue();
        }
    }

    /**
     * Confirm keys work in two presses. While a line is still typing, the first press shows it
     * whole through wholeLineShown and sets isLocked. The next press advances dialogueLineIndex.
     */
    private void handlePlotDialogueInput() {
        drawDialogueFrame();

        if (newKeys == 32 || newKeys == 4096) {
            if (isLocked) {
                dialogueLineIndex++;
                if (dialogueLineIndex == 0) {
                    locationIndex = 0;
                } else if (dialogueLineIndex == 1) {
                    locationIndex = 1;
                }
                // Past the last line the index wraps to 0 before scanMarkers reads it, so
                // the array access below stays in range while the state changes to 16.
                if (dialogueLineIndex > ScriptData.dialogueLines.length - 1) {
                    dialogueLineIndex = 0;
                    leaveState(ScriptData.gameState);
                    setGameState((byte) 16);
                    if (musicEnabled) {
                        MidiPlayer.setTrack(0, true, false);
                        MidiPlayer.play();
                    }
                }
                // scanMarkers appends to scannedMarkers, so it is cleared first to hold only the
                // new line's markers.
                scannedMarkers = null;
                scanMarkers(ScriptData.dialogueLines[dialogueLineIndex]);
                wholeLineShown = false;
                // resetDialogue runs after the scan and sets currentTalkId back to -1, so the new
                // line starts with no speaker animation until typing reaches a marker.
                resetDialogue();
            } else {
                scannedMarkers = null;
                scanMarkers(ScriptData.dialogueLines[dialogueLineIndex]);
                wholeLineShown = true;
                // isMessageShown makes updateDialogue build lastMessage from the markers just
                // scanned on the next frame.
                isMessageShown = true;
                isLocked = true;
            }
            lockKeysFor(0L);
            return;
        }
        // Skips the rest of the conversation: all reveal state is reset, opponent data released
        // and the state set to 16, with music track 0 restarted when musicEnabled is set.
        if (newKeys == 8192) {
            scannedMarkers = null;
            isLocked = false;
            wholeLineShown = false;
            dialogueLineIndex = 0;
            locationIndex = 0;
            resetDialogue();
            releaseOpponentData();
            leaveState(ScriptData.gameState);
            setGameState((byte) 16);
            if (musicEnabled) {
                MidiPlayer.setTrack(0, true, false);
                MidiPlayer.play();
            }
            lockKeysFor(0L);
        }
    }

    /**
     * Same two-press flow as handlePlotDialogueInput, but it walks talkLines. After the last line it goes
     * to state 3 and pauses the music, while the skip key still leads to state 16.
     */
    private void handleDialogueInput() {
        // The talk screen needs only the background images from loadGameBack, so the map image is
        // dropped on the first frame here.
        if (mapImage != null) {
            mapImage = null;
        }
        drawDialogueFrame();

        if (newKeys == 32 || newKeys == 4096) {
            if (isLocked) {
                dialogueLineIndex++;
                if (dialogueLineIndex == 0) {
                    locationIndex = 0;
                } else if (dialogueLineIndex == 1) {
                    locationIndex = 1;
                }
                if (dialogueLineIndex > talkLines.length - 1) {
                    dialogueLineIndex = 0;
                    leaveState(ScriptData.gameState);
                    setGameState((byte) 3);
                    MidiPlayer.pause();
                }
                scannedMarkers = null;
                scanMarkers(talkLines[dialogueLineIndex]);
                wholeLineShown = false;
                resetDialogue();
            } else {
                scannedMarkers = null;
                scanMarkers(talkLines[dialogueLineIndex]);
                wholeLineShown = true;
                isMessageShown = true;
                isLocked = true;
            }
            lockKeysFor(0L);
            return;
        }
        if (newKeys == 8192) {
            scannedMarkers = null;
            isLocked = false;
            wholeLineShown = false;
            dialogueLineIndex = 0;
            locationIndex = 0;
            resetDialogue();
            releaseOpponentData();
            leaveState(ScriptData.gameState);
            setGameState((byte) 16);
            if (musicEnabled) {
                MidiPlayer.setTrack(0, true, false);
                MidiPlayer.play();
            }
            lockKeysFor(0L);
            return;
        }
    }

    private void prepareFrame() {
        // The area background is drawn 20 pixels above the top. After it come the opponent, only
        // once the transition has ended, then the table top at y 107, the name plate, four blue
        // strips along the bottom edge and the skill button.
        drawImageClipped(graphics, gameBackImages[selectedArea], 0, 0, gameBackImages[selectedArea].getWidth(), gameBackImages[selectedArea].getHeight(), 0, -20);
        if (transitionType == -1) {
            if (table != null) {
                if (ScriptData.storyMode) {
                    table.drawOpponent(graphics, currentPlotStage);
                } else {
                    table.drawOpponent(graphics, aiLevel);
                }
            }
        }

        drawImageClipped(graphics, tableTopImages[0], 0, 0, tableTopImages[0].getWidth(), tableTopImages[0].getHeight(), 0, 107 - blockIndex);
        drawImageClipped(graphics, roleNameImage, 0, 0, roleNameImage.getWidth(), roleNameImage.getHeight(), 0, 0);

        for (int i = 0; i < 4; i++) {
            drawImageClipped(graphics, blueImage, 0, 0, blueImage.getWidth(), blueImage.getHeight(), 2 + i * blueImage.getWidth(), 320 - blueImage.getHeight());
        }
        drawImageClipped(graphics, dialogBox, 0, 0, dialogBox.getWidth(), dialogBox.getHeight(), 2 + dialogBox.getWidth(), 320 - dialogBox.getHeight());
        if (table.readyDeclared) {
            // While the table is in ready-hand, a second button is drawn near the right edge, and
            // the ready label is raised by a random 1 or 2 pixels each frame.
            drawImageClipped(graphics, dialogBox, 0, 0, dialogBox.getWidth(), dialogBox.getHeight(), 240 - 2 * dialogBox.getWidth(), 320 - dialogBox.getHeight());
            // makes the ready-hand label jitter
            readyLabelJitter = randomInt(1, 2);
        } else {
            readyLabelJitter = 0;
        }
        setClipRegion(0, 0, 240, 320);
        drawOutlinedString("#听牌", 2 * dialogBox.getWidth() + 30 - 3, 320 - dialogBox.getHeight() - readyLabelJitter, 16777215, 0, 17);
        drawOutlinedString("*技能", dialogBox.getWidth() + 30 - 5, 320 - dialogBox.getHeight(), 16777215, 0, 17);
        if (!ScriptData.storyMode) {
            // opponentNames is indexed by currentPlotStage - 1, so currentPlotStage counts from 1.
            drawOutlinedString(characterTitles[selectedCharacter], 37, 2, 16777215, 0, 17);
        } else {
            drawOutlinedString(opponentNames[currentPlotStage - 1], 37, 2, 16777215, 0, 17);
        }
    }

    public int readyLabelJitter;

    private void drawGameScreen() {
        fillScreen(0);
        prepareFrame();
        if (table != null) {
            table.drawTable(graphics);
        }
        // When table.ended is set, the drawn-game notice and a right label appear. Otherwise the
        // right label and a bobbing hint image change whenever any of canPong, canHu, canGang or
        // canChow is set.
        if (table.ended) {
            drawDrawnGameNotice();
            graphics.drawImage(dialogBox, 240, 296, 24);
            drawDialogButtons(null, "继续");
        }

        if (!table.ended) {
            if (table.canPong || table.canHu || table.canGang || table.canChow) {
                drawDialogButtons("菜单", "取消");
                drawBobbingImage(dialogImage3, 240, 24);
            } else {
                drawDialogButtons("菜单", "返回");
            }
        }

        // Tips run only while finalHelpActive holds. The intro tip always ticks, the controls tip
        // ticks while a pong, gang or chow is offered, and the countdown tip while only canHu is
        // set.
        if (finalHelpActive) {
            tickIntroTip();
            if (!table.canPong && !table.canGang && !table.canChow) {
                if (table.canHu) {
                    tickCountdownTip();
                }
            } else {
                tickHelpTip();
            }
        }
        drawNoMoneyWarning();
        // table.onKeyUp receives this frame's new keys after everything else has been drawn.
        table.onKeyUp(newKeys);
    }

    // bobs the image up by 3 pixels on every eighth frame
    private void drawBobbingImage(Image image, int x, int anchor) {
        bobCounter++;
        // bobCounter resets at 8, so the byte never overflows.
        if (bobCounter > 7) {
            bobCounter = 0;
            bobOffset = 3;
        } else {
            bobOffset = 0;
        }

        graphics.drawImage(image, x, 285 - bobOffset, anchor);
    }

    private void drawDrawnGameNotice() {
        drawOutlinedString("流局扣除银两100", 120, 190, 0xFFFFFF, 0xFF0000, 17);
    }

    /**
     * Layout 0 (blockDelay 0) lists every skill from y 60 in 30-pixel rows. Layout 1 leaves out
     * entry 0 and draws entry 1 where entry 0 would be: 30 + 1 * 30 gives y 60, and its highlight
     * formula 38 + 1 * 22 also lands on 60.
     */
    private void drawSkillShop() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);

        if (blockDelay == 0) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 60 + skillCursor * 30 + blockHeight - animDelay, 240, 25);
            for (int i = 0; i < skillTitles.length; i++) {
                drawOutlinedString(skillTitles[i], 30 - blockLimit, 60 + i * 30, 0xFFFFFF, 0, 20);
                drawOutlinedString(skillPrices[i] + "两/次", 202 + blockStart - animFrame2, 60 + i * 30 - animDelay, 16777215, 0, 24);
                // The ingot image is clipped to moneyBoxImage's size, so both images must be
                // loaded, as loadSkillShopImages does on entry to state 20.
                drawImageClipped(graphics, ingotImage, 0, 0, moneyBoxImage.getWidth(), moneyBoxImage.getHeight(), 130 - blockLimit + blockRange, 60 + i * 30);
                setClipRegion(0, 0, 240, 320);
            }
        } else if (blockDelay == 1) {

            // isBlockDone is set by drawSkillList. On the first draw in this layout afterwards
            // the selection snaps to entry 1, the first entry listed here.
            if (isBlockDone) {
                skillCursor = 1;
                isBlockDone = false;
            }

            graphics.setColor(16777215);
            graphics.fillRect(0, 38 + skillCursor * 22 + blockHeight - animDelay, 240, 25);

            for (int i = 1; i < skillTitles.length; i++) {
                drawOutlinedString(skillTitles[i], 30 - blockLimit, 30 + i * 30, 0xFFFFFF, 0, 20);
                drawOutlinedString(skillPrices[i] + "两/次", 202 + blockStart - animFrame2, 30 + i * 30 - animDelay, 0xFFFFFF, 0, 24);
                drawImageClipped(graphics, ingotImage, 0, 0, moneyBoxImage.getWidth(), moneyBoxImage.getHeight(), 130 - blockLimit + blockRange, 30 + i * 30);
                setClipRegion(0, 0, 240, 320);
            }

        }

        // skillDescriptions is indexed by the selection, so it needs at least as many entries as
        // skillTitles.
        drawTextBox(graphics, skillDescriptions[skillCursor], 36 - blockSize - animFrame2, 205 - blockOffset - animDelay, 16777215, 0, 180 - blockX, 80, font, 4);

        drawDialogButtons("确认", "返回");
    }

    private void handleSkillShopInput() {
        drawSkillShop();
        if (newKeys == 4) {
            skillCursor--;
            if (blockDelay == 0) {
                if (skillCursor < 0) {
                    skillCursor = skillTitles.length - 1;
                }
            } else if (blockDelay == 1) {
                // In layout 1 the cursor is held at entry 1, the only entry listed there while
                // skillTitles has two names.
                skillCursor = 1;
            }
            lockKeysFor(0L);
        } else if (newKeys == 256) {
            skillCursor++;
            if (blockDelay == 0) {
                if (skillCursor > skillTitles.length - 1) {
                    skillCursor = 0;
                }
            } else if (blockDelay == 1) {
                skillCursor = 1;
            }
            lockKeysFor(0L);
        } else if (newKeys == 32 || newKeys == 4096) {
            // Entry 0 costs skillPrices[0] (200) and entry 1 skillPrices[1] (100), checked against
            // this canvas's money field. A shortfall raises the no-money warning, and either way the
            // screen returns to state 11.
            switch (skillCursor) {

                case 0:
                    if (money >= skillPrices[0]) {
                        table.selectMode = true;
                        table.adjustMoney(-skillPrices[0]);
                    } else {
                        noMoneyShown = true;
                    }
                    setGameState((byte) 11);
                    break;
                case 1:
                    // peekTicks is zeroed before the money test, so it restarts even when the
                    // purchase fails.
                    table.peekTicks = 0;
                    if (money >= skillPrices[1]) {
                        table.peekOpponentHand = true;
                        table.adjustMoney(-skillPrices[1]);
                    } else {
                        noMoneyShown = true;
                    }
                    setGameState((byte) 11);
                    break;
            }

            lockKeysFor(0L);
        } else if (newKeys == 8192) {
            leaveState(ScriptData.gameState);
            setGameState((byte) 11);
            lockKeysFor(0L);
        }
    }

    /**
     * Shown for 21 drawn frames: noMoneyTicks counts up from 0 and the warning clears once it passes
     * 20. Counting stops while an overlay is up, so the warning waits under it.
     */
    private void drawNoMoneyWarning() {
        if (!noMoneyShown) {
            return;
        }
        if (transitionType == -1) {
            drawImageClipped(graphics, balkTransImage, 0, 0, balkTransImage.getWidth(), balkTransImage.getHeight(), 0, 100);
            drawOutlinedString("无法使用，金钱不够", 120, 130, 16777215, 0xFF0000, 17);
            noMoneyTicks++;
            if (noMoneyTicks > 20) {
                noMoneyTicks = 0;
                noMoneyShown = false;
            }
        }
    }

    private void drawSkillList() {
        // Marks that the action list was shown, so drawSkillShop resets its selection the next time
        // it draws layout 1.
        isBlockDone = true;
        drawBackground();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        // This list uses 22-pixel rows from y 60 and draws the highlight first, so the texts sit
        // on top of it.
        graphics.fillRect(0, 60 + skillCursor * 22 + blockHeight - animDelay, 240, 22);
        for (int i = 0; i < skillTitles.length; i++) {
            drawOutlinedString(skillTitles[i], 30 - blockLimit, 60 + i * 22, 0xFFFFFF, 0, 20);
            drawOutlinedString(skillPrices[i] + "两/次", 202 + blockStart - animFrame2, 60 + i * 22 - animDelay, 16777215, 0, 24);
            drawImageClipped(graphics, ingotImage, 0, 0, moneyBoxImage.getWidth(), moneyBoxImage.getHeight(), 130 - blockLimit + blockWidth, 60 + i * 22 + blockEnd);
            setClipRegion(0, 0, 240, 320);
        }
        drawTextBox(graphics, skillDescriptions[skillCursor], 36 - blockSize - animFrame2, 215 - blockOffset - animDelay, 16777215, 0, 180 - blockX, 80 - blockY, font, 4);
        if (newKeys == 4) {
            skillCursor--;
            if (skillCursor < 0) {
                skillCursor = skillTitles.length - 1;
            }
            lockKeysFor(0L);
        } else if (newKeys == 256) {
            skillCursor++;
            if (skillCursor > skillTitles.length - 1) {
                skillCursor = 0;
            }
            lockKeysFor(0L);
        } else if (newKeys == 32 || newKeys == 4096) {
            lockKeysFor(0L);
        } else if (newKeys == 8192) {
            // fromPauseMenu is set by drawPauseMenu, so back returns to state 21 when the list was
            // opened from the skill menu and to state 6 otherwise.
            if (fromPauseMenu) {
                leaveState(ScriptData.gameState);
                setGameState((byte) 21);
            } else {
                leaveState(ScriptData.gameState);
                setGameState((byte) 6);
            }
            lockKeysFor(0L);
        }
        drawDialogButtons(null, "返回");
    }

    private void drawPauseMenu() {
        // fromPauseMenu is set on every draw, so settings and the skill list return here (state
        // 21) when opened from this menu. Resuming or going back clears it.
        fromPauseMenu = true;
        graphics.setClip(0, 0, 240, 320);
        drawImageClipped(graphics, bottomPanelImage, 0, 0, bottomPanelImage.getWidth(), bottomPanelImage.getHeight(), 0, 320 - bottomPanelImage.getHeight());
        for (int i = 0; i < menuOptions.length; i++) {
            drawOutlinedString(menuOptions[i], 45, 196 + i * 22, 0xFFFFFF, 0, 17);
        }
        // highlight the selected entry
        drawOutlinedString(menuOptions[pauseMenuCursor], 45, 196 + pauseMenuCursor * 22, 2711432, 0, 17);

        if (newKeys == 4) {
            pauseMenuCursor--;
            if (pauseMenuCursor < 0) {
                // Wrapping up from entry 0 lands on 4 - blockRow, which is entry 4 while blockRow
                // is 0; wrapping down from 4 returns to 0.
                pauseMenuCursor = 4 - blockRow;
            }
            lockKeysFor(0L);
        } else if (newKeys == 256) {
            pauseMenuCursor++;
            if (pauseMenuCursor > 4) {
                pauseMenuCursor = 0;
            }
            lockKeysFor(0L);
        } else if (newKeys == 32 || newKeys == 4096) {
            // Only entry 2 calls leaveState, and for state 21 it releases nothing, so the table
            // images stay loaded while the save dialog, settings or exit prompt are open.
            switch (pauseMenuCursor) {
                case 0:
                    setGameState((byte) 11);
                    fromPauseMenu = false;
                    pauseMenuCursor = 0;
                    if (blockDelay == 1) {
                        skillCursor = 1;
                    }
                    break;
                case 1:
                    setGameState((byte) 27);
                    break;
                case 2:
                    leaveState(ScriptData.gameState);
                    setGameState((byte) 22);
                    break;
                case 3:
                    setGameState((byte) 10);
                    break;
                case 4:
                    setGameState((byte) 34);
                    break;
            }
            lockKeysFor(0L);
        } else if (newKeys == 8192) {
            setGameState((byte) 11);
            fromPauseMenu = false;
            pauseMenuCursor = 0;
            lockKeysFor(0L);
        }
    }

    private void drawExitConfirm() {

        drawOutlinedString("确认退出", 120, 160, 16777215, 0, 17);
        drawDialogButtons("确认", "返回");

        if (newKeys == 32 || newKeys == 4096) {
            // With ScriptData.storyMode set the exit goes to state 4, otherwise to state 7. Both
            // paths call keyCodeToMask(11) and clear the skill-menu selection.
            if (ScriptData.storyMode) {
                leaveState(11);
                setGameState((byte) 4);
                fromPauseMenu = false;
                pauseMenuCursor = 0;
                if (musicEnabled) {
                    MidiPlayer.setTrack(0, true, false);
                    MidiPlayer.play();
                }
            } else {
                leaveState(11);
                setGameState((byte) 7);
                fromPauseMenu = false;
                pauseMenuCursor = 0;
                if (musicEnabled) {
                    MidiPlayer.setTrack(0, true, false);
                    MidiPlayer.play();
                }
            }
        } else if (newKeys == 8192) {
            leaveState(ScriptData.gameState);
            // returnToTable is cleared after use, so a later back press goes to state 21.
            if (table.returnToTable) {
                setGameState((byte) 11);
                table.returnToTable = false;
            } else {
                setGameState((byte) 21);
            }
            lockKeysFor(0L);
        }

    }

    public static int clipWidth = 240;
    public static int clipHeight = 320;
    public Image saveBoxImage;
    public Image overlayImage;
    public int promptOffsetY = 0;
    public int optionOffsetY = 0;
    public int menuIndex;
    public int subMenuIndex;
    public int pageIndex;
    public int blinkTicks;
    public int frameTick;
    public int muteState;
    public int dialogIndex;
    public int talkIndex;
    public int talkLine;
    public int roleIndex;
    public int chooseIndex;
    public int mapIndex;
    public int mapCursor;
    public int cloudX;
    private String saveMessage;
    public int cloudY;
    public int betAmount;
    public int bonusValue;
    public int rankIndex;
    public int recordIndex;
    public int setIndex;
    public int shakeTicks;
    public int resultIndex;
    /**
     * Save dialog cursor: 0 and 1 are the two choices, and 2 marks that a save was attempted and
     * the result screen is showing.
     */
    public int saveCursor;
    public boolean saveAttempted;
    public boolean saveFailed;
    public int softKeyTextOffset;
    public int boardX;
    public int boardY;
    public Image bkgImage;
    public Image solitaireTilesImage;
    public Image frameImage;
    public Image handCursorImage;
    public Image arrowCursorImage;
    public Image stopCursorImage;
    public Image bufferImage;

    // Mid-game save dialog; each save costs 100 money.
    private void drawSaveMenu() {
        drawImageClipped(graphics, saveBoxImage, 0, 0, saveBoxImage.getWidth(), saveBoxImage.getHeight(), 240 - saveBoxImage.getWidth() >> 1, 320 - saveBoxImage.getHeight() >> 1);
        if (saveAttempted) {
            if (saveFailed) {
                drawOutlinedString("\u91d1\u94b1\u4e0d\u8db3", 120, (320 - saveBoxImage.getHeight() >> 1) + 40, 16777215, 0, 17);
                drawOutlinedString("\u5b58\u76d8\u5931\u8d25", 120, (320 - saveBoxImage.getHeight() >> 1) + 60, 16777215, 0, 17);
            } else {
                drawOutlinedString("\u5c40\u95f4\u5b58\u76d8\u6210\u529f", 120, (320 - saveBoxImage.getHeight() >> 1) + 40, 16777215, 0, 17);
                drawOutlinedString(saveMessage, 120, (320 - saveBoxImage.getHeight() >> 1) + 80, 16777215, 0, 17);
            }
            drawSoftKeys(null, "\u8fd4\u56de");
        } else {
            drawOutlinedString("\u5c40\u95f4\u5b58\u76d8", 120, (320 - saveBoxImage.getHeight() >> 1) + 20, 16777215, 0, 17);
            drawOutlinedString("100\u4e24\u94f6\u5b50/\u6b21", 120, (320 - saveBoxImage.getHeight() >> 1) + 40, 16777215, 0, 17);
            for (int i = 0; i <= 1; i++) {
                drawOutlinedString(YES_NO[i], 120, (320 - saveBoxImage.getHeight() >> 1) + 60 + i * 20, 16777215, 0, 17);
            }
            drawOutlinedString(YES_NO[saveCursor], 120, (320 - saveBoxImage.getHeight() >> 1) + 60 + saveCursor * 20, 2711432, 0, 17);
            drawSoftKeys("\u786e\u5b9a", null);
        }
        if (newKeys == 4 && !saveAttempted) {
            // newKeys 4 decrements and 256 increments, clamped to 0..1. Both are ignored once a
            // save has been attempted.
            saveCursor = saveCursor <= 0 ? 0 : saveCursor - 1;
        } else if (newKeys == 256 && !saveAttempted) {
            saveCursor = saveCursor >= 1 ? 1 : saveCursor + 1;
        } else {
            // saveCursor 2 marks the result screen
            if (newKeys == 32 || newKeys == 4096 && saveCursor != 2) {
                if (saveCursor == 1) {
                    leaveState(ScriptData.gameState);
                    setGameState((byte) 21);
                    return;
                }
                if (saveCursor == 0) {
                    saveAttempted = true;
                    // The 100 is taken through table.adjustMoney before the records are written. A
                    // shortfall only marks the result screen as a failure, and nothing is stored.
                    if (money >= 100) {
                        saveFailed = false;
                        table.adjustMoney(-100);
                        // This is the same flag loadGameBack uses to choose currentPlotStage over
                        // aiLevel, so the save goes to whichever mode's data is loaded.
                        if (ScriptData.storyMode) {
                            buildDateStamp();
                            hasSaveData = 1;
                            saveGame();
                            saveMoney();
                        } else {
                            buildDateStamp();
                            hasLeisureData = 1;
                            saveLeisure();
                        }
                        saveMessage = new StringBuffer().append("\u65e5\u671f:").append(saveDate).toString();
                    } else {
                        saveFailed = true;
                    }
                    saveCursor = 2;
                    return;
                }
                return;
            }
            if (newKeys != 8192) {
                return;
            }
            // On the result screen only 8192 leaves. It resets the cursor and both flags, so the
            // next visit starts at the choice again.
            if (saveCursor == 2) {
                leaveState(ScriptData.gameState);
                saveCursor = 0;
                saveAttempted = false;
                saveFailed = false;
                setGameState((byte) 21);
            }
        }
        lockKeysFor(0L);
    }

    /**
     * Same as drawDialogButtons, except that the button images are also left out in the save
     * dialog (state 27), not only on the table screen (state 11). The labels are drawn in every
     * state.
     */
    private void drawSoftKeys(String leftLabel, String rightLabel) {
        setClipRegion(0, 0, 240, 320);
        if (leftLabel != null && ScriptData.gameState != 11 && ScriptData.gameState != 27) {
            graphics.drawImage(dialogBox, 0, 320 - dialogBox.getHeight(), 20);
        }
        if (rightLabel != null && ScriptData.gameState != 11 && ScriptData.gameState != 27) {
            graphics.drawImage(dialogBox, 240, 320 - dialogBox.getHeight(), 24);
        }
        if (leftLabel != null) {
            drawOutlinedString(leftLabel, dialogBox.getWidth() / 2, 320 - dialogBox.getHeight() + softKeyTextOffset, 16777215, 0, 17);
        }
        if (rightLabel != null) {
            drawOutlinedString(rightLabel, 240 - dialogBox.getWidth() / 2, 320 - dialogBox.getHeight() + softKeyTextOffset, 16777215, 0, 17);
        }
    }

    // Asks whether sound should be turned on.
    private void drawSoundPrompt() {
        // Drops the sky image loaded by initGame, which must have run first so that skyImages
        // exists.
        skyImages[0] = null;
        fillScreen(0);
        drawImageClipped(graphics, musicPromptImage, 0, 0, musicPromptImage.getWidth(), musicPromptImage.getHeight(), (240 - musicPromptImage.getWidth()) / 2, (320 - musicPromptImage.getHeight()) / 2);
        drawOutlinedString("\u662f\u5426\u5f00\u542f\u97f3\u6548", 120, 70 - promptOffsetY, 16777215, 16711680, 17);
        drawOutlinedString("\u662f", 28, 230 - optionOffsetY, 16777215, 16711680, 20);
        drawOutlinedString("\u5426", 212, 230 - optionOffsetY, 16777215, 16711680, 24);
        // Keys 32 and 4096 fall through to enable sound and 8192 disables it; any other key
        // returns and waits. Both choices restore the remembered state and go to 31 or 33
        // depending on ScriptData.skipIntro.
        if (newKeys != 32 && newKeys != 4096) {
            if (newKeys == 8192) {
                musicEnabled = false;
                // musicSetting 1 means music off, in line with updateSettings, which turns music
                // on only for a value of 0.
                muteState = 1;
                musicSetting = 1;
                MidiPlayer.setEnabled(false, 0);
                MidiPlayer.setVolume(0);
                leaveState(ScriptData.gameState);
                if (ScriptData.skipIntro) {
                    setGameState((byte) 31);
                } else {
                    setGameState((byte) 33);
                }
                lockKeysFor(0L);
            }
            return;
        }
        musicEnabled = true;
        MidiPlayer.setTrack(0, true, false);
        MidiPlayer.setVolume(musicVolume);
        MidiPlayer.setEnabled(true, 0);
        leaveState(ScriptData.gameState);
        if (ScriptData.skipIntro) {
            setGameState((byte) 31);
        } else {
            setGameState((byte) 33);
        }
        lockKeysFor(0L);
    }

    /**
     * Each label is centred over its button, half the button's width in from the corner, and
     * softKeyTextOffset moves both labels down from the button's top.
     */
    private void drawDialogButtons(String leftLabel, String rightLabel) {
        setClipRegion(0, 0, 240, 320);
        if (leftLabel != null && ScriptData.gameState != 11) {
            graphics.drawImage(dialogBox, 0, 320 - dialogBox.getHeight(), 20);
        }
        if (rightLabel != null && ScriptData.gameState != 11) {
            graphics.drawImage(dialogBox, 240, 320 - dialogBox.getHeight(), 24);
        }
        if (leftLabel != null) {
            drawOutlinedString(leftLabel, dialogBox.getWidth() / 2, 320 - dialogBox.getHeight() + softKeyTextOffset, 16777215, 0, 17);
        }
        if (rightLabel != null) {
            drawOutlinedString(rightLabel, 240 - dialogBox.getWidth() / 2, 320 - dialogBox.getHeight() + softKeyTextOffset, 16777215, 0, 17);
        }
    }

    /**
     * The text is drawn in the outline colour at the eight positions one pixel around the spot,
     * then once in the main colour on top, nine drawString calls in all. It draws through the
     * shared graphics, so it works only during paint.
     */
    public static void drawOutlinedString(String text, int x, int y, int color, int outlineColor, int anchor) {
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y - 1, anchor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.drawString(text, x - 1, y + 1, anchor);
        graphics.drawString(text, x + 1, y - 1, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    private static void fillScreen(int color) {
        // setClipRegion replaces any earlier clip and takes its origin from the transition's
        // viewport, so the fill is not limited by a clip the caller set before.
        setClipRegion(0, 0, 240, 320);
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }

    private final void drawLoadingBar(int progress) {
        // States 2 and 3 get a black screen with the loading label anchored bottom-left (anchor
        // 36); state 25 gets the blinking prompt instead, hidden for 3 of every 15 frames.
        if (ScriptData.gameState == 2 || ScriptData.gameState == 3) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(-1);
            graphics.setFont(font);
            graphics.drawString("加载中...", 10, 300, 36);
        }

        ++frameCounter;

        if (ScriptData.gameState == 25) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(-1);
            String prompt = "按任意键继续";
            int promptWidth = font.stringWidth(prompt);
            graphics.setColor(16772491);
            setClipRegion(0, 0, 240, 320);
            if (frameCounter % 15L > 2L) {
                graphics.drawString(prompt, (240 - promptWidth) / 2, 300 - font.getHeight(), 20);
            }
        }

        // Progress counts out of 20, and 19 is already drawn as full. The bar is 192 * progress /
        // 20 pixels wide, so step 10 gives 96 pixels, and it is made of four one-pixel rows in
        // different colours at y 305 to 308.
        if (progress >= 19) {
            progress = 20;
        }

        graphics.setColor(6531852);
        setClipRegion(0, 0, 240, 320);
        graphics.fillRect(24, 305, 192 * progress / 20, 1);
        graphics.setColor(10746888);
        graphics.fillRect(24, 306, 192 * progress / 20, 1);
        graphics.setColor(15531855);
        graphics.fillRect(24, 307, 192 * progress / 20, 1);
        graphics.setColor(10746888);
        graphics.fillRect(24, 308, 192 * progress / 20, 1);
    }

    public final int randomInt(int min, int max) {
        int value;
        if ((value = this.random.nextInt()) < 0) {
            value = -value;
        }

        // The absolute value of nextInt is reduced modulo the span max - min + 1 and shifted by
        // min, so randomInt(1, 2) returns 1 or 2.
        value = value % (max + 1 - min) + min;
        return value;
    }

    private static void setClipRegion(int x, int y, int width, int height) {
        try {
            // Intersects the requested rectangle with the viewport at clipX/clipY, sized
            // screenWidth by screenHeight. For example, x 200, width 100 and offset 0 give a clip
            // 40 wide.
            int startX = Math.max(x, clipX);
            int startY = Math.max(y, clipY);
            int availableWidth = Math.min(x + width, clipX + screenWidth) - startX;
            int availableHeight = Math.min(y + height, clipY + screenHeight) - startY;
            int clampedWidth = availableWidth > 0 ? availableWidth : 0;
            int clampedHeight = availableHeight > 0 ? availableHeight : 0;

            // If setClip throws, for example because graphics is null outside paint, the exception
            // is dropped and the clip stays as it was.
            graphics.setClip(startX, startY, clampedWidth, clampedHeight);
        } catch (Exception e) {

        }

    }

    private static void drawImageClipped(Graphics g, Image image, int srcX, int srcY, int width, int height, int x, int y) {
        setClipRegion(x, y, width, height);
        // The whole image is drawn shifted by (srcX, srcY) under a clip of the destination
        // rectangle, so only the source region appears; anchor 20 is top-left.
        g.drawImage(image, x - srcX, y - srcY, 20);
    }

    private void initGame() {
        skyImages = new Image[3];
        skyImages[0] = loadImage("sky");
        // musicPromptImage and ziImage are kept across calls, while skyImages is replaced each time.
        if (musicPromptImage == null) {
            musicPromptImage = loadImage("musicimg");
        }

        if (ziImage == null) {
            ziImage = loadImage("zi");
        }

        // paint is unlocked before the loads below, so frames can be painted while the scene data
        // and records are still being read.
        paintLocked = false;
        // The first transition type is random, but with no initTransition run yet its extents are
        // still 0, and paintTransition ends it on its first frame.
        transitionType = Math.abs(this.random.nextInt()) % 21;
        this.money = 2000;
        // setOpponentStartMoney runs before loadGame, so the opponent purse follows the stage
        // value at this point rather than the saved stage; with the default stage 1 both purses
        // start at 2000.
        setOpponentStartMoney(currentPlotStage);
        loadSceneData("/title.date");
        loadTipFlags();
        loadGame();
        this.active = true;
        this.isHintShown = true;
        this.isSoundShown = true;
        // The board is centred for a 176 by 208 area; loadSolitaireAssets later centres it again
        // on the background image's size.
        boardX = (this.getWidth() - 176) / 2;
        boardY = (this.getHeight() - 208) / 2;
        boardView = new BoardView(this, boardX, boardY, 176, 208, 2);
    }

    private void loadMenuImages() {
        if (titleScreenImage != null) {
            titleScreenImage = null;
        }

        if (menuBackImage == null) {
            menuBackImage = loadImage("menu");
        }

        if (arrowImage4 == null) {
            arrowImage4 = loadImage("jiantou");
        }

        // A fresh array is made on every entry, so the null tests in the loop always load all 14
        // images, menuui/0 to menuui/13. The same holds for frameImages below and for the other
        // loaders that build new arrays.
        mainMenuImages = new Image[14];

        int i;
        for (i = 0; i < mainMenuImages.length; ++i) {
            if (mainMenuImages[i] == null) {
                mainMenuImages[i] = loadImage(new StringBuffer().append("menuui/").append(i).append("").toString());
            }
        }

        frameImages = new Image[2];

        for (i = 0; i < frameImages.length; ++i) {
            if (frameImages[i] == null) {
                frameImages[i] = loadImage(new StringBuffer().append("box").append(i).append("").toString());
            }
        }

        if (dialogBox == null) {
            dialogBox = loadImage("dlg");
        }

        if (blueImage == null) {
            blueImage = loadImage("blue");
        }

    }

    private void loadRmsImages() {
        if (menuBackImage == null) {
            menuBackImage = loadImage("menu");
        }

        if (rmsBoxImage == null) {
            rmsBoxImage = loadImage("rmsbox");
        }

        if (autImage == null) {
            autImage = loadImage("chooserole/aut");
        }

    }

    private void loadGamesetImages() {
        if (menuBackImage == null) {
            menuBackImage = loadImage("menu");
        }

        settingsImages = new Image[6];

        int i;
        for (i = 0; i < settingsImages.length; ++i) {
            if (settingsImages[i] == null) {
                settingsImages[i] = loadImage(new StringBuffer().append("gameset/").append(i).append("").toString());
            }
        }

        settingHighlightImages = new Image[3];

        for (i = 0; i < settingHighlightImages.length; ++i) {
            if (settingHighlightImages[i] == null) {
                // The highlight images are named gameset/00 to gameset/02, next to gameset/0 to
                // gameset/5 for the rest of the screen.
                settingHighlightImages[i] = loadImage(new StringBuffer().append("gameset/0").append(i).append("").toString());
            }
        }

    }

    private void releaseGamesetImages() {
        int i;
        // menuBackImage is dropped as well, so whichever screen comes next must load its own
        // background.
        if (menuBackImage != null) {
            menuBackImage = null;
        }

        if (settingsImages != null) {
            for (i = 0; i < settingsImages.length; ++i) {
                settingsImages[i] = null;
            }
        }

        if (settingHighlightImages != null) {
            for (i = 0; i < settingHighlightImages.length; ++i) {
                settingHighlightImages[i] = null;
            }
        }

    }

    private void loadMenumoshiImages() {
        if (menuBackImage == null) {
            menuBackImage = loadImage("menu");
        }

        currentMenuIndex = 0;
        if (loadingImage == null) {
            loadingImage = loadImage("loading");
        }

        if (secondLoadingImage == null) {
            secondLoadingImage = loadImage("loading2");
        }

        // Twelve slots cover drawStoryMenu's label indexes 0 to 4 and its highlighted indexes 6 to
        // 10.
        this.storyMenuImages = new Image[12];

        int i;
        for (i = 0; i < storyMenuImages.length; ++i) {
            if (storyMenuImages[i] == null) {
                storyMenuImages[i] = loadImage(new StringBuffer().append("menumoshi/").append(i).append("").toString());
            }
        }

        frameImages = new Image[2];

        for (i = 0; i < frameImages.length; ++i) {
            if (frameImages[i] == null) {
                frameImages[i] = loadImage(new StringBuffer().append("box").append(i).append("").toString());
            }
        }

    }

    private void loadChooseRoleImages() {
        if (menuBackImage == null) {
            menuBackImage = loadImage("menu");
        }

        // Nine cards match the nine carousel slots. Of the three cardIcons, drawCarousel uses 1 as
        // the centre frame and 2 as the lock overlay.
        cardImages = new Image[9];

        int i;
        for (i = 0; i < cardImages.length; ++i) {
            if (cardImages[i] == null) {
                cardImages[i] = loadImage(new StringBuffer().append("chooserole/").append(i).append("").toString());
            }
        }

        this.cardIcons = new Image[3];

        for (i = 0; i < cardIcons.length; ++i) {
            if (cardIcons[i] == null) {
                cardIcons[i] = loadImage(new StringBuffer().append("chooserole/choose").append(i).append("").toString());
            }
        }

        if (autImage == null) {
            autImage = loadImage("chooserole/aut");
        }

        if (roleTextBoxImage == null) {
            roleTextBoxImage = loadImage("chooserole/zidialog");
        }

        if (loadingImage == null) {
            loadingImage = loadImage("loading");
        }

        if (secondLoadingImage == null) {
            secondLoadingImage = loadImage("loading2");
        }

    }

    private void releaseChooseRoleImages() {
        int i;
        if (menuBackImage != null) {
            menuBackImage = null;
        }

        if (cardImages != null) {
            for (i = 0; i < cardImages.length; ++i) {
                cardImages[i] = null;
            }
        }

        if (cardIcons != null) {
            for (i = 0; i < cardIcons.length; ++i) {
                cardIcons[i] = null;
            }
        }

        if (autImage != null) {
            autImage = null;
        }

        if (roleTextBoxImage != null) {
            roleTextBoxImage = null;
        }

    }

    private void releaseSolitaireAssets() {
        if (bkgImage != null) {
            bkgImage = null;
        }

        if (solitaireTilesImage != null) {
            solitaireTilesImage = null;
        }

        if (frameImage != null) {
            frameImage = null;
        }

        if (arrowCursorImage != null) {
            arrowCursorImage = null;
        }

        if (handCursorImage != null) {
            handCursorImage = null;
        }

        if (stopCursorImage != null) {
            stopCursorImage = null;
        }

        if (bufferImage != null) {
            bufferImage = null;
        }

    }

    private void loadSkillListImages() {
        if (menuBackImage == null) {
            menuBackImage = loadImage("menu");
        }

        this.animDelay = 0;
        if (moneyBoxImage == null) {
            moneyBoxImage = loadImage("jinekuang");
        }

        if (ingotImage == null) {
            ingotImage = loadImage("ingot");
        }

    }

    private void loadSkillShopImages() {
        if (moneyBoxImage == null) {
            moneyBoxImage = loadImage("jinekuang");
        }

        if (ingotImage == null) {
            ingotImage = loadImage("ingot");
        }

    }

    private void loadGoldFrame() {
        if (moneyBoxImage == null) {
            moneyBoxImage = loadImage("jinekuang");
        }

    }

    private void releaseSkillImages() {
        this.animDelay = 0;
        if (menuBackImage != null) {
            menuBackImage = null;
        }

        if (moneyBoxImage != null) {
            moneyBoxImage = null;
        }

        if (ingotImage != null) {
            ingotImage = null;
        }

    }

    private void loadMapImages() {
        // For the prologue (state 17). leaveState(17) releases only transImage, so the map stays
        // loaded for the area map that follows.
        if (mapImage == null) {
            mapImage = loadImage("map/map");
        }

        if (transImage == null) {
            transImage = loadImage("trans");
        }

    }

    private void loadMapTiles() {
        if (mapImage == null) {
            mapImage = loadImage("map/map");
        }

        this.blossomImages = new Image[4];

        int i;
        for (i = 0; i < blossomImages.length; ++i) {
            if (blossomImages[i] == null) {
                blossomImages[i] = loadImage(new StringBuffer().append("map/").append(i).append("").toString());
            }
        }

        this.cloudImages = new Image[4];

        for (i = 0; i < cloudImages.length; ++i) {
            if (cloudImages[i] == null) {
                cloudImages[i] = loadImage(new StringBuffer().append("map/yun").append(i).append("").toString());
            }
        }

        if (mapMarkerImage == null) {
            mapMarkerImage = loadImage("map/mapaut");
        }

        if (mapNameImage == null) {
            mapNameImage = loadImage("map/mapname");
        }

    }

    private void loadRoleData(byte levelIndex) {
        // playerSprite is created once and reused across levels, while the opponent sprite and
        // purse are loaded again for the given level.
        if (playerSprite == null) {
            playerSprite = new AnimatedSprite("/donghuai/role.bin", "/donghuai/role.png");
        }

        this.loadOpponentData(levelIndex);
        this.setOpponentStartMoney(levelIndex);
    }

    private void loadOpponentData(byte index) {
        // Opponents 3, 4 and 6 use SpriteData held in the single sprites slot, so each load
        // replaces the previous one; the rest use an AnimatedSprite. Index 2 loads
        // /donghuai/role2/opponent.bin.
        if (index != 3 && index != 4 && index != 6) {
            this.opponentSprite = new AnimatedSprite(new StringBuffer().append("/donghuai/role").append(index).append("/opponent.bin").toString(), new StringBuffer().append("/donghuai/role").append(index).append("/opponent.png").toString());
        } else {
            sprites[0] = new SpriteData(new StringBuffer().append("/donghuai/role").append(index).append("/opponent").toString(), new StringBuffer().append("/donghuai/role").append(index).append("/opponent.minor").toString());
            this.opponentSpriteInstance = new SpriteInstance(0);
        }

    }

    private void releaseOpponentData() {
        if (opponentSprite != null) {
            opponentSprite = null;
        }

        if (opponentSpriteInstance != null) {
            opponentSpriteInstance = null;
        }

    }

    private void loadGameBack() {
        MidiPlayer.pause();
        // This is the same flag the save dialog checks: storyMode picks currentPlotStage, otherwise
        // aiLevel.
        if (ScriptData.storyMode) {
            this.loadRoleData(currentPlotStage);
        } else {
            this.loadRoleData(aiLevel);
        }

        if (dialogImage == null) {
            dialogImage = loadImage("dialog");
        }

        if (roleNameImage == null) {
            roleNameImage = loadImage("rolename");
        }

        // The array is rebuilt here, so selectedArea must be 0..5. Index 3 loads gameback/03.
        gameBackImages = new Image[6];
        if (gameBackImages[selectedArea] == null) {
            gameBackImages[selectedArea] = loadImage(new StringBuffer().append("gameback/0").append(selectedArea).append("").toString());
        }

        if (bottomBarImage == null) {
            bottomBarImage = loadImage("talkback");
        }

    }

    private void loadPassMenuImages() {
        if (bottomPanelImage == null) {
            bottomPanelImage = loadImage("passmenu");
        }

        if (saveBoxImage == null) {
            saveBoxImage = loadImage("savebox");
        }

        if (transImage == null) {
            transImage = loadImage("trans");
        }

    }

    private void releaseGameBack() {
        if (dialogImage != null) {
            dialogImage = null;
        }

        if (gameBackImages != null) {
            // Only the slot for the current selectedArea is cleared, so it must be the same
            // index that was used when loading.
            gameBackImages[selectedArea] = null;
        }

        if (roleNameImage != null) {
            roleNameImage = null;
        }

    }

    private void loadDuboData() {
        if (diceSprite == null) {
            diceSprite = new AnimatedSprite("/dubo.bin", "/dubo.png");
        }

        if (balkTransImage == null) {
            balkTransImage = loadImage("balktrans");
        }
        // The dice tile frame reuses tileFrameImage, which loadGameStep step 3 loaded as 'rim', so
        // the table images must still be loaded when the dice screen opens.
        bigTileImage1 = tileFrameImage;

        table.showBetHint = true;
    }

    private void loadTableImages() {
        gameBackImages = new Image[6];
        if (gameBackImages[selectedArea] == null) {
            gameBackImages[selectedArea] = loadImage(new StringBuffer().append("gameback/0").append(selectedArea).append("").toString());
        }

        tableTopImages = new Image[1];
        if (tableTopImages[0] == null) {
            tableTopImages[0] = loadImage("gameback/table");
        }

        if (dialogImage == null) {
            dialogImage = loadImage("dialog");
        }

        if (roleNameImage == null) {
            roleNameImage = loadImage("rolename");
        }

    }

    private void loadBalkTrans() {
        if (balkTransImage == null) {
            balkTransImage = loadImage("balktrans");
        }

        MidiPlayer.pause();
    }

    private void releaseMenumoshi() {
        int i;
        if (menuBackImage != null) {
            menuBackImage = null;
        }

        // frameImages, loadingImage and secondLoadingImage stay loaded.
        if (storyMenuImages != null) {
            for (i = 0; i < storyMenuImages.length; ++i) {
                storyMenuImages[i] = null;
            }
        }

    }

    private void releaseRmsImages() {
        if (rmsBoxImage != null) {
            rmsBoxImage = null;
        }

        if (autImage != null) {
            autImage = null;
        }

    }

    private void releaseTrans() {
        if (transImage != null) {
            transImage = null;
        }

    }

    private void releaseMapImages() {
        if (mapImage != null) {
            mapImage = null;
        }

        int i;
        // blossomImages and cloudImages must exist, so loadMapTiles has to have run first. transImage
        // is cleared below as well, which also drops it for the pass menu.
        for (i = 0; i < blossomImages.length; ++i) {
            if (blossomImages[i] != null) {
                blossomImages[i] = null;
            }
        }

        for (i = 0; i < cloudImages.length; ++i) {
            if (cloudImages[i] != null) {
                cloudImages[i] = null;
            }
        }

        if (mapMarkerImage != null) {
            mapMarkerImage = null;
        }

        if (transImage != null) {
            transImage = null;
        }

        if (mapNameImage != null) {
            mapNameImage = null;
        }

    }

    private void releaseMenuIcons() {
        // mainMenuImages must already exist from loadMenuImages.
        for (int i = 0; i < mainMenuImages.length; ++i) {
            if (mainMenuImages != null) {
                mainMenuImages[i] = null;
            }
        }

        currentMenuIndex = 0;
    }
	/**
	 * Target extent of one reveal piece. transitionWidth and transitionHeight start at 0 and grow
	 * by transitionStepX or transitionStepY, which themselves grow by one per frame, until they
	 * reach these cell sizes.
	 */
	public static int transitionCellWidth;
	public static int transitionCount;
	public static int transitionWidth;
	public static int transitionCellHeight;
	public static int transitionHeight;
	public static int transitionStepX;
	public static int transitionStepY;
	public static int transitionRows;
	public static int transitionColumns;
	/**
	 * Screen centre used by the centred reveals; transitions 9 to 14 also use it as their cell
	 * size.
	 */
	public int halfScreenWidth = 120;
	public int halfScreenHeight = 160;
	private static boolean running = true;
	/**
	 * Key lock countdown set by lockKeysFor. run decrements it once per tick, and keyPressed
	 * ignores presses while it is above 0.
	 */
	public static long waitTicks;
	public Image loadingBackImage;
	public Image loadingBarImage;
	public Image loadingFrameImage;
	public Image yaBigImage = null;
	public Image moveImage = null;
	public Image promptImage;
	public Image daPaiImage;
	public Image tileFrameImage;
	public Image paiDi2Image;
	public Image smallTilesImage;
	public Image paiDiImage;
	public Image overImage;
	public Image numImage;
	public Image daPai0Image;
	public Image xianBigPai1Image;
	public Image bigFrameImage;
	public Image xianBigPai2Image;
	public Image pengButtonImage;
	public Image huButtonImage;
	public Image xianBigPaiImage;
	public Image markImage;
	public AnimatedSprite bannerAnim;
	public Image gaTalkImage;
	public int offsetX;
	public int offsetY;
	public int cursorX;
	public int frameIndex;
	public int frameCount;
	public int frameTimer;
	public int blinkTimer;
	public int menuCount;
	public int menuTop;
	public int itemIndex;
	public int textX;
	public int textY;
	public int lineIndex;
	public int lineCount;
	public int promptX;
	public int promptY;
	public int promptTimer;
	public int handX;
	public int handY;
	public int tileWidth;
	public int tileHeight;
	public int delayTimer;
	public int waitTimer;
	public int idleTimer;
	/**
	 * Current loadGameStep step: 0 before loading starts and 20 when loading ends.
	 */
	public int loadStep;
	public boolean redrawAll;
	public int leftSoftKey, rightSoftKey;

	private void releaseStoryMenuImages() {
		if (storyMenuImages != null) {
			for (int i = 0; i < storyMenuImages.length; ++i) {
				if (storyMenuImages != null) {
					storyMenuImages[i] = null;
				}
			}
		}

		// frameImages must be non-null here. currentMenuIndex goes back to 0,
		// so the next caching starts from the first slot.
		for (int i = 0; i < frameImages.length; ++i) {
			if (frameImages[i] != null) {
				frameImages[i] = null;
			}
		}

		currentMenuIndex = 0;
	}

	private void releaseGameImages() {
		daPaiImage = null;
		smallTilesImage = null;
		tileFrameImage = null;
		paiDi2Image = null;
		paiDiImage = null;
		menuBackImage = null;
		overImage = null;
		numImage = null;
		xianBigPaiImage = null;
		daPai0Image = null;
		xianBigPai1Image = null;
		xianBigPai2Image = null;
		bigFrameImage = null;
		chiButtonImage = null;
		pengButtonImage = null;
		gangButtonImage = null;
		huButtonImage = null;
		crossImage = null;
		if (overlayImage != null) {
			overlayImage = null;
		}
		panelImage = null;
		flagImage = null;
		winAnim = null;
		bannerAnim = null;
		markImage = null;
		gameBackImages = null;
		// Only slot 0 is cleared, and tableTopImages itself must already be non-null here.
		tableTopImages[0] = null;
		gaTalkImage = null;
		promptImage = null;
		loadingFrameImage = null;
		loadingBackImage = null;
		loadingBarImage = null;
		tipImage = null;
		ScriptData.clearLines();
		playerSprite = null;
		// Levels 3, 4 and 6 hold opponentSpriteInstance and every other level holds opponentSprite, so only
		// the matching one is dropped. The early returns come after all other releases, so they
		// skip nothing.
		if (ScriptData.storyMode) {
			if (currentPlotStage != 3 && currentPlotStage != 4 && currentPlotStage != 6) {
				if (opponentSprite != null) {
					opponentSprite = null;
					return;
				}
			} else if (opponentSpriteInstance != null) {
				opponentSpriteInstance = null;
				return;
			}
		} else if (aiLevel != 3 && aiLevel != 4 && aiLevel != 6) {
			if (opponentSprite != null) {
				opponentSprite = null;
			}
		} else if (opponentSpriteInstance != null) {
			opponentSpriteInstance = null;
			return;
		}
	}

	// Starts a match with a clean result and scoreboard
	private void resetRound() {
		playerWon = false;
		table.resetScoreboard();
	}

	// Loads the game resources one step per call and draws the progress
	private void loadGameStep() {
		// loadStep is incremented before the switch, so starting from 0 the first call runs step
		// 1. Steps without a case (7, 9 to 11, 13 to 15 and 19) only advance the bar, so loading
		// takes 20 calls in all.
		loadStep++;
		switch (loadStep) {
			case 0:
				if (loadingFrameImage != null) {
					loadingFrameImage = null;
				}
				if (loadingBarImage != null) {
					loadingBarImage = null;
				}
				if (loadingBackImage != null) {
					loadingBackImage = null;
				}
				break;
			case 1:
				releaseStoryMenuImages();
				releaseMenumoshi();
				releaseGamesetImages();
				talkLines = null;
				break;
			case 2:
				// The area must be chosen before loadTableImages, which loads only
				// gameBackImages[selectedArea].
				if (ScriptData.storyMode) {
					selectAreaForStage(currentPlotStage);
				} else {
					selectAreaForStage(aiLevel);
				}
				loadTableImages();
				break;
			case 3:
				// playerSprite is dropped here, and loadRoleData builds it again at step 5.
				if (playerSprite != null) {
					playerSprite = null;
				}
				if (daPaiImage == null) {
					daPaiImage = loadImage("dapai");
				}
				if (smallTilesImage == null) {
					smallTilesImage = loadImage("userPai");
				}
				if (tileFrameImage == null) {
					tileFrameImage = loadImage("rim");
				}
				break;
			case 4:
				if (paiDi2Image == null) {
					paiDi2Image = loadImage("paidi2");
				}
				if (paiDiImage == null) {
					paiDiImage = loadImage("paidi");
				}
				if (overImage == null) {
					overImage = loadImage("over");
				}
				if (numImage == null) {
					numImage = loadImage("Num");
				}
				break;
			case 5:
				if (ScriptData.storyMode) {
					// In story mode the player comes from currentPlotStage and the opponent from
					// reachedStage, but in battle mode both are chosen by aiLevel.
					loadRoleData(currentPlotStage);
					loadOpponentData(reachedStage);
				} else {
					loadRoleData(aiLevel);
					loadOpponentData(aiLevel);
				}
				resetRound();
				break;
			case 6:
				if (dingImage == null) {
					dingImage = loadImage("ding");
				}
				if (yaBigImage == null) {
					yaBigImage = loadImage("yabig");
				}
				if (moveImage == null) {
					moveImage = loadImage("move");
				}
				dialogImage3 = moveImage;
				break;
			case 8:
				if (xianBigPaiImage == null) {
					xianBigPaiImage = loadImage("xianbigPai");
				}
				if (daPai0Image == null) {
					daPai0Image = loadImage("dapai0");
				}
				if (xianBigPai1Image == null) {
					xianBigPai1Image = loadImage("xianbigPai1");
				}
				if (xianBigPai2Image == null) {
					xianBigPai2Image = loadImage("xianbigPai2");
				}
				if (bigFrameImage == null) {
					bigFrameImage = loadImage("big_frame");
				}
				break;
			case 12:
				if (chiButtonImage == null) {
					chiButtonImage = loadImage("button_chi");
				}
				if (pengButtonImage == null) {
					pengButtonImage = loadImage("button_peng");
				}
				if (gangButtonImage == null) {
					gangButtonImage = loadImage("button_gang");
				}
				if (huButtonImage == null) {
					huButtonImage = loadImage("button_hu");
				}
				if (crossImage == null) {
					crossImage = loadImage("cross");
				}
				break;
			case 16:
				if (gaTalkImage == null) {
					gaTalkImage = loadImage("gatalk");
				}
				break;
			case 17:
				if (bannerAnim == null) {
					bannerAnim = new AnimatedSprite("/speed.bin", "/speed.png");
				}
				if (winAnim == null) {
					winAnim = new AnimatedSprite("/actzi.bin", "/actzi.png");
				}
				break;
			case 18:
				if (ScriptData.storyMode) {
					ScriptData.loadTaunts(currentPlotStage);
					break;
				}
				ScriptData.loadTaunts(aiLevel);
				break;
			case 20:
				// Step 20 sets the state directly, without setGameState, so no enter hook or
				// transition runs, and drawLoadingBar below already sees state 25.
				ScriptData.gameState = 25;
				break;
			default:
				break;
		}
		drawLoadingBar(loadStep);
	}

	// Loads the resources of the given screen state
	public final void enterState(int state) {
		switch (state) {
			case 0:
				return;
			case 1:
				return;
			case 2:
				return;
			case 3:
				return;
			case 4:
				loadMenuImages();
				return;
			case 6:
				loadMenumoshiImages();
				return;
			case 7:
				loadChooseRoleImages();
				return;
			case 10:
				loadGamesetImages();
				return;
			// Entering the table drops the overlay and the menu background; loadGameStep has
			// already loaded the table images themselves.
			case 11:
				if (overlayImage != null) {
					overlayImage = null;
				}
				if (menuBackImage != null) {
					menuBackImage = null;
					return;
				}
				break;
			case 13:
				loadBalkTrans();
				return;
			case 14:
				loadDuboData();
				return;
			case 15:
				loadChooseRoleImages();
				return;
			case 16:
				loadMapTiles();
				return;
			case 17:
				loadMapImages();
				return;
			case 18:
				loadGameBack();
				return;
			case 19:
				loadRmsImages();
				return;
			case 20:
				loadSkillShopImages();
				return;
			case 21:
				loadPassMenuImages();
				return;
			case 22:
				loadSkillListImages();
				return;
			case 28:
				loadGameBack();
				return;
			case 30:
				loadBalkTrans();
				break;
			case 32:
				loadSolitaireAssets();
				return;
			case 33:
				// The intro scene (state 33) releases the sky image through leaveState(0) and,
				// when music is enabled, starts track 0. Its commands were loaded by loadSceneData
				// in initGame.
				leaveState(0);
				if (musicEnabled) {
					MidiPlayer.setTrack(0, true, false);
					MidiPlayer.setVolume(musicVolume);
					MidiPlayer.setEnabled(true, 0);
					return;
				}
				break;
			case 50:
				{
					loadImage("logo/last");
					return;
				}
			default:
				break;
		}
	}

	// Releases the resources of the given screen state
	public final void leaveState(int state) {
		// Several states share releasers: 7 and 15 the carousel images, 18 and 28 the talk
		// background, 20 and 22 the skill images. States without a case, such as 21 or 27, release
		// nothing.
		switch (state) {
			case 0:
				// skyImages must be non-null here. Only the sky image is released.
				if (skyImages[0] != null) {
					skyImages[0] = null;
					return;
				}
				break;
			case 1:
				return;
			case 3:
				return;
			case 4:
				releaseMenuIcons();
				return;
			case 5:
				releaseMenumoshi();
				return;
			case 6:
				releaseStoryMenuImages();
				return;
			case 7:
				releaseChooseRoleImages();
				return;
			case 10:
				releaseGamesetImages();
				return;
			case 11:
				releaseGameImages();
				break;
			case 15:
				releaseChooseRoleImages();
				return;
			case 16:
				releaseMapImages();
				return;
			case 17:
				releaseTrans();
				return;
			case 18:
				releaseGameBack();
				return;
			case 19:
				releaseRmsImages();
				return;
			case 20:
				releaseSkillImages();
				return;
			case 22:
				releaseSkillImages();
				return;
			case 28:
				releaseGameBack();
				return;
			case 32:
				releaseSolitaireAssets();
				return;
			default:
				break;
		}
	}

	private static Image loadImage(String imgName) {
		try {
			// A name maps to the resource '/name.png', and any failure returns null, so callers
			// that read the image's size need the resource to be present.
			return Image.createImage(new StringBuffer().append("/").append(imgName).append(".png").toString());
		} catch (Exception ex) {
			return null;
		}
	}

	private void refresh() {
		repaint();
	}

	private static void quit() {
		// paintLocked stops any further drawing, and clearing running ends run's loop after the
		// current tick; run then pauses music and destroys the MIDlet.
		paintLocked = true;
		running = false;
	}

	public final void run() {
		Thread.yield();
		initGame();
		while (running) {
			long startTime = System.currentTimeMillis();
			if (waitTicks > 0L) {
				waitTicks -= 1L;
			}
			// While actionLatched[0] is set, state 32 is re-entered before every update, which reruns
			// loadSolitaireAssets. The flag is not cleared here.
			if (ScriptData.gameState == 32) {
				if (actionLatched[0]) {
					setGameState((byte) 32);
				}
				handleCursorInput();
			}
			MidiPlayer.onTick();
			refresh();
			// Forces a collection when free heap falls below 500 bytes.
			if (Runtime.getRuntime().freeMemory() < 500L) {
				System.gc();
			}
			// keep a frame time of about 40 ms
			long elapsed = System.currentTimeMillis() - startTime;
			if (elapsed < 40L) {
				try {
					Thread.sleep(40L - elapsed);
				} catch (Exception ex) {}
			}
		}
		MidiPlayer.pause();
		try {
			GameMidlet.instance.destroyApp(true);
			return;
		} catch (MIDletStateChangeException ex) {
			ex.printStackTrace();
			return;
		}
	}

	public final void setGameState(byte state) {
		// The state is stored before enterState, so both enterState and initTransition see the new
		// value.
		ScriptData.gameState = state;
		enterState(ScriptData.gameState);
		initTransition();
	}

	// Draws the scene through growing clip areas for the current transition type
	private void paintTransition() {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		switch (transitionType) {
			case -1:
				clipX = 0;
				clipY = 0;
				clipWidth = 240;
				clipHeight = 320;
				paintScene();
				return;
			case 0:
				if (transitionWidth < transitionCellWidth) {
					// transitionStepX++ adds the step and then raises it by one. With cells of 60
					// and a step of 10 the width goes 10, 21, 33, 46, 60; the next frame finds 60
					// not below 60, sets -1 and draws nothing.
					transitionWidth += transitionStepX++;
					int col = transitionCount;
					// The four columns start at x 0, 60, 120 and 180, and each widens from its own
					// left edge.
					while (--col >= 0) {
						clipX = col * transitionCellWidth;
						clipY = 0;
						clipWidth = transitionWidth;
						clipHeight = screenHeight;
						graphics.setClip(col * transitionCellWidth, 0, transitionWidth, screenHeight);
						paintScene();
						graphics.setClip(0, 0, screenWidth, screenHeight);
					}
					return;
				}
				transitionType = -1;
				return;
			case 1:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					int row = transitionCount;
					while (--row >= 0) {
						clipX = 0;
						clipY = row * transitionCellHeight;
						clipWidth = screenWidth;
						clipHeight = transitionHeight;
						graphics.setClip(0, row * transitionCellHeight, screenWidth, transitionHeight);
						paintScene();
						graphics.setClip(0, 0, screenWidth, screenHeight);
					}
					return;
				}
				transitionType = -1;
				return;
			case 2:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					transitionWidth += transitionStepX++;
					int row = transitionCount;
					while (--row >= 0) {
						int col = transitionCount;
						while (--col >= 0) {
							clipX = col * transitionCellWidth;
							clipY = row * transitionCellHeight;
							clipWidth = transitionWidth;
							clipHeight = transitionHeight;
							graphics.setClip(col * transitionCellWidth, row * transitionCellHeight, transitionWidth, transitionHeight);
							paintScene();
							graphics.setClip(0, 0, screenWidth, screenHeight);
						}
					}
					return;
				}
				transitionType = -1;
				return;
			case 3:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					transitionWidth += transitionStepX++;
					// A rectangle grows outward from the screen centre, twice the current extent
					// on each axis.
					clipX = halfScreenWidth - transitionWidth;
					clipY = halfScreenHeight - transitionHeight;
					clipWidth = transitionWidth << 1;
					clipHeight = transitionHeight << 1;
					graphics.setClip(halfScreenWidth - transitionWidth, halfScreenHeight - transitionHeight, transitionWidth << 1, transitionHeight << 1);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 4:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					transitionWidth += transitionStepX++;
					clipX = 0;
					clipY = 0;
					clipWidth = screenWidth;
					clipHeight = transitionHeight;
					graphics.setClip(0, 0, screenWidth, transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					clipX = 0;
					clipY = screenHeight - transitionHeight;
					clipWidth = screenWidth;
					clipHeight = transitionHeight;
					graphics.setClip(0, screenHeight - transitionHeight, screenWidth, transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					clipX = 0;
					clipY = transitionHeight;
					clipWidth = transitionWidth;
					// Shift binds looser than minus, so this is (halfScreenHeight -
					// transitionHeight) * 2, the gap between the top and bottom bands, which the
					// left and right bands fill from the sides.
					clipHeight = halfScreenHeight - transitionHeight << 1;
					graphics.setClip(0, transitionHeight, transitionWidth, halfScreenHeight - transitionHeight << 1);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					clipX = screenWidth - transitionWidth;
					clipY = transitionHeight;
					clipWidth = transitionWidth;
					clipHeight = halfScreenHeight - transitionHeight << 1;
					graphics.setClip(screenWidth - transitionWidth, transitionHeight, transitionWidth, halfScreenHeight - transitionHeight << 1);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 5:
				if (transitionWidth < transitionCellWidth) {
					transitionWidth += transitionStepX++;
					clipX = 0;
					clipY = 0;
					clipWidth = transitionWidth;
					clipHeight = screenHeight;
					graphics.setClip(0, 0, transitionWidth, screenHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 6:
				if (transitionWidth < transitionCellWidth) {
					transitionWidth += transitionStepX++;
					clipX = screenWidth - transitionWidth;
					clipY = 0;
					clipWidth = transitionWidth;
					clipHeight = screenHeight;
					graphics.setClip(screenWidth - transitionWidth, 0, transitionWidth, screenHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 7:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					clipX = 0;
					clipY = 0;
					clipWidth = screenWidth;
					clipHeight = transitionHeight;
					graphics.setClip(0, 0, screenWidth, transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 8:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					clipX = 0;
					clipY = screenHeight - transitionHeight;
					clipWidth = screenWidth;
					clipHeight = transitionHeight;
					graphics.setClip(0, screenHeight - transitionHeight, screenWidth, transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 9:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					clipX = 0;
					clipY = 0;
					clipWidth = screenWidth;
					clipHeight = transitionHeight;
					graphics.setClip(0, 0, screenWidth, transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					clipX = 0;
					clipY = screenHeight - transitionHeight;
					clipWidth = screenWidth;
					clipHeight = transitionHeight;
					graphics.setClip(0, screenHeight - transitionHeight, screenWidth, transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 10:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					clipX = 0;
					clipY = transitionCellHeight - transitionHeight;
					clipWidth = screenWidth;
					clipHeight = transitionHeight << 1;
					// The band is centred on transitionCellHeight, half the screen height, and
					// grows up and down together.
					graphics.setClip(0, transitionCellHeight - transitionHeight, screenWidth, transitionHeight << 1);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 11:
				if (transitionWidth < transitionCellWidth) {
					transitionWidth += transitionStepX++;
					clipX = 0;
					clipY = 0;
					clipWidth = transitionWidth;
					clipHeight = screenHeight;
					graphics.setClip(0, 0, transitionWidth, screenHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					clipX = screenWidth - transitionWidth;
					clipY = 0;
					clipWidth = transitionWidth;
					clipHeight = screenHeight;
					graphics.setClip(screenWidth - transitionWidth, 0, transitionWidth, screenHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 12:
				if (transitionWidth < transitionCellWidth) {
					transitionWidth += transitionStepX++;
					clipX = transitionCellWidth - transitionWidth;
					clipY = 0;
					clipWidth = transitionWidth << 1;
					clipHeight = screenHeight;
					graphics.setClip(transitionCellWidth - transitionWidth, 0, transitionWidth << 1, screenHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 13:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					transitionWidth += transitionStepX++;
					clipX = 0;
					clipY = transitionCellHeight - transitionHeight;
					clipWidth = screenWidth;
					clipHeight = transitionHeight << 1;
					graphics.setClip(0, transitionCellHeight - transitionHeight, screenWidth, transitionHeight << 1);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					// The top and bottom pieces fill the column above and below the horizontal
					// band. They end at transitionCellHeight - transitionHeight and start at
					// transitionCellHeight + transitionHeight, so they never overlap it.
					clipX = transitionCellWidth - transitionWidth;
					clipY = 0;
					clipWidth = transitionWidth << 1;
					clipHeight = transitionCellHeight - transitionHeight;
					graphics.setClip(transitionCellWidth - transitionWidth, 0, transitionWidth << 1, transitionCellHeight - transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					clipX = transitionCellWidth - transitionWidth;
					clipY = transitionCellHeight + transitionHeight;
					clipWidth = transitionWidth << 1;
					clipHeight = transitionCellHeight - transitionHeight;
					graphics.setClip(transitionCellWidth - transitionWidth, transitionCellHeight + transitionHeight, transitionWidth << 1, transitionCellHeight - transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 14:
				if (transitionWidth < transitionCellWidth) {
					// Four corner rectangles of the same size grow toward the centre.
					transitionHeight += transitionStepY++;
					transitionWidth += transitionStepX++;
					int width = transitionWidth;
					int height = transitionHeight;
					clipX = 0;
					clipY = 0;
					clipWidth = width;
					clipHeight = height;
					graphics.setClip(0, 0, width, height);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					clipX = 0;
					clipY = screenHeight - transitionHeight;
					clipWidth = width;
					clipHeight = height;
					graphics.setClip(0, screenHeight - transitionHeight, width, height);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					clipX = screenWidth - transitionWidth;
					clipY = 0;
					clipWidth = width;
					clipHeight = height;
					graphics.setClip(screenWidth - transitionWidth, 0, width, height);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					clipX = screenWidth - transitionWidth;
					clipY = screenHeight - transitionHeight;
					clipWidth = width;
					clipHeight = height;
					graphics.setClip(screenWidth - transitionWidth, screenHeight - transitionHeight, width, height);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 15:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					transitionWidth += transitionStepX++;
					clipX = 0;
					clipY = screenHeight - transitionHeight;
					clipWidth = transitionWidth;
					clipHeight = transitionHeight;
					graphics.setClip(0, screenHeight - transitionHeight, transitionWidth, transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 16:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					transitionWidth += transitionStepX++;
					clipX = transitionCellWidth - transitionWidth;
					clipY = transitionCellHeight - transitionHeight;
					clipWidth = transitionWidth;
					clipHeight = transitionHeight;
					graphics.setClip(transitionCellWidth - transitionWidth, transitionCellHeight - transitionHeight, transitionWidth, transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 17:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					transitionWidth += transitionStepX++;
					clipX = 0;
					clipY = 0;
					clipWidth = transitionWidth;
					clipHeight = transitionHeight;
					graphics.setClip(0, 0, transitionWidth, transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 18:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					transitionWidth += transitionStepX++;
					clipX = screenWidth - transitionWidth;
					clipY = 0;
					clipWidth = transitionWidth;
					clipHeight = transitionHeight;
					graphics.setClip(screenWidth - transitionWidth, 0, transitionWidth, transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 19:
				if (transitionWidth < transitionCellWidth) {
					transitionWidth += transitionStepX++;
					int row = transitionRows;
					while (--row >= 0) {
						// Even rows grow from the left edge and odd rows from the right, so
						// neighbouring strips move in opposite directions.
						if ((row & 1) == 0) {
							clipX = 0;
							clipY = row * transitionCellHeight;
							clipWidth = transitionWidth;
							clipHeight = transitionCellHeight;
							graphics.setClip(0, row * transitionCellHeight, transitionWidth, transitionCellHeight);
						} else {
							clipX = screenWidth - transitionWidth;
							clipY = row * transitionCellHeight;
							clipWidth = transitionWidth;
							clipHeight = transitionCellHeight;
							graphics.setClip(screenWidth - transitionWidth, row * transitionCellHeight, transitionWidth, transitionCellHeight);
						}
						paintScene();
						graphics.setClip(0, 0, screenWidth, screenHeight);
					}
					return;
				}
				transitionType = -1;
				return;
			case 20:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					int col = transitionColumns;
					while (--col >= 0) {
						// Even columns grow down from the top. Odd columns start at the bottom,
						// since transitionCellHeight is the full screen height here, and grow
						// upward.
						if ((col & 1) == 0) {
							clipX = col * transitionCellWidth;
							clipY = 0;
							clipWidth = transitionCellWidth;
							clipHeight = transitionHeight;
							graphics.setClip(col * transitionCellWidth, 0, transitionCellWidth, transitionHeight);
						} else {
							clipX = col * transitionCellWidth;
							clipY = transitionCellHeight - transitionHeight;
							clipWidth = transitionCellWidth;
							clipHeight = transitionHeight;
							graphics.setClip(col * transitionCellWidth, transitionCellHeight - transitionHeight, transitionCellWidth, transitionHeight);
						}
						paintScene();
						graphics.setClip(0, 0, screenWidth, screenHeight);
					}
					return;
				}
				transitionType = -1;
				return;
			default:
				return;
		}
	}
    private static boolean transitionEnabled = true;
    public Image[] iconImages;
    public Image titleImage;
    public int startMoney = 0;
    public int roundScore;
    public int roundTime;
    public int bonusCount;
    public int comboCount;
    public int missCount;
    public boolean paused;
    public int scrollOffset;

    // Picks a random screen transition and sets up its extents and steps
    private void initTransition() {
        // Picks a type from 0 to 20; with transitionEnabled false, every state change shows at
        // once.
        transitionType = Math.abs(random.nextInt()) % 21;
        if (!transitionEnabled) {
            transitionType = -1;
        }
        switch (transitionType) {
            case 0:
                transitionCellWidth = screenWidth >> 2;
                transitionCount = 4;
                transitionWidth = 0;
                transitionCellHeight = 0;
                transitionHeight = 0;
                // Steps are set for 176- and 128-pixel-wide screens; with screenWidth at 240 the
                // last value is the one used.
                if (screenWidth == 176) {
                    transitionStepX = 8;
                    break;
                }
                if (screenWidth == 128) {
                    transitionStepX = 2;
                    break;
                }
                transitionStepX = 10;
                break;
            case 1:
                transitionCellHeight = screenHeight >> 2;
                transitionCount = 4;
                transitionHeight = 0;
                transitionWidth = 0;
                transitionCellWidth = 0;
                if (screenWidth == 176) {
                    transitionStepY = 8;
                    break;
                }
                if (screenWidth == 128) {
                    transitionStepY = 2;
                    break;
                }
                transitionStepY = 10;
                break;
            case 2:
                transitionCellWidth = screenWidth >> 1;
                transitionCellHeight = screenHeight >> 1;
                transitionWidth = 0;
                transitionHeight = 0;
                transitionCount = 2;
                if (screenWidth == 176) {
                    transitionStepX = 11;
                    transitionStepY = 13;
                    break;
                }
                if (screenWidth == 128) {
                    transitionStepX = 4;
                    transitionStepY = 4;
                    break;
                }
                transitionStepX = 12;
                transitionStepY = 16;
                break;
            case 3:
            case 4:
                transitionCellWidth = screenWidth >> 1;
                transitionCellHeight = screenHeight >> 1;
                transitionWidth = 0;
                transitionHeight = 0;
                if (screenWidth == 176) {
                    transitionStepX = 9;
                    transitionStepY = 11;
                    break;
                }
                if (screenWidth == 128) {
                    transitionStepX = 4;
                    transitionStepY = 4;
                    break;
                }
                transitionStepX = 12;
                transitionStepY = 16;
                break;
            case 5:
            case 6:
                transitionWidth = 0;
                transitionCellWidth = screenWidth;
                if (screenWidth == 176) {
                    transitionStepX = 16;
                    break;
                }
                if (screenWidth == 128) {
                    transitionStepX = 16;
                    break;
                }
                transitionStepX = 16;
                break;
            case 7:
            case 8:
                transitionHeight = 0;
                transitionCellHeight = screenHeight;
                transitionStepY = 16;
                break;
            case 9:
            case 10:
                transitionHeight = 0;
                transitionCellHeight = halfScreenHeight;
                transitionStepY = 8;
                break;
            case 11:
            case 12:
                transitionWidth = 0;
                transitionCellWidth = halfScreenWidth;
                transitionStepX = 8;
                break;
            case 13:
            case 14:
                transitionWidth = 0;
                transitionHeight = 0;
                transitionCellWidth = halfScreenWidth;
                transitionCellHeight = halfScreenHeight;
                if (screenWidth == 176) {
                    transitionStepX = 11;
                    transitionStepY = 13;
                    break;
                }
                if (screenWidth == 128) {
                    transitionStepY = 8;
                    transitionStepX = 8;
                    break;
                }
                transitionStepX = 12;
                transitionStepY = 16;
                break;
            case 15:
            case 16:
            case 17:
            case 18:
                transitionWidth = 0;
                transitionHeight = 0;
                transitionCellWidth = screenWidth;
                transitionCellHeight = screenHeight;
                if (screenWidth == 176) {
                    transitionStepX = 11;
                    transitionStepY = 13;
                    break;
                }
                if (screenWidth == 128) {
                    transitionStepY = 8;
                    transitionStepX = 8;
                    break;
                }
                transitionStepX = 12;
                transitionStepY = 16;
                break;
            case 19:
                transitionWidth = 0;
                transitionCellWidth = screenWidth;
                // At 240×320 this gives four rows of 80, and transitionStepX 24 crosses 240 in 10 steps.
                transitionCellHeight = screenHeight >> 2;
                transitionRows = 4;
                if (screenWidth == 176) {
                    transitionStepX = 22;
                    break;
                }
                if (screenWidth == 128) {
                    transitionStepX = 8;
                    break;
                }
                transitionStepX = 24;
                break;
            case 20:
                transitionHeight = 0;
                transitionCellHeight = screenHeight;
                // This gives four columns of 60, and transitionStepY 30 needs 11 steps to cover 320.
                transitionCellWidth = screenWidth >> 2;
                transitionColumns = 4;
                if (screenWidth == 176) {
                    transitionStepY = 26;
                    break;
                }
                if (screenWidth == 128) {
                    transitionStepY = 8;
                    break;
                }
                transitionStepY = 30;
                break;
            default:
                break;
        }
        // Every state change locks keys for 12 loop ticks, close to half a second at 40 ms per
        // tick, and clears the masks.
        lockKeysFor(12L);
    }

    public final void keyPressed(int keyCode) {
        if (ScriptData.gameState == 32) {
            // In state 32 the raw code reaches handleKeyDown before the lock test, so the board
            // cursor still responds while keys are locked.
            handleKeyDown(keyCode);
        }
        if (waitTicks > 0L) {
            return;
        }
        keysDown = keyCodeToMask(keyCode);
    }

    // Maps a device key code to the game's key bit mask
    private static final int keyCodeToMask(int keyCode) {
        int mask = 0;
        switch (keyCode) {
            // Negative codes come from the touch areas and from device keys. Number keys 2, 4, 5,
            // 6 and 8 (codes 50 to 56) share masks 4, 16, 32, 64 and 256 with the small codes,
            // matching the up, left, fire, right and down groups in handleKeyDown.
            case -7:
            case 7:
                // 8192 is the bit screens treat as back or cancel; 4096 usually confirms, together
                // with 32.
                mask = 8192;
                break;
            case -6:
            case 6:
                mask = 4096;
                break;
            case -5:
            case 5:
            case 53:
                mask = 32;
                break;
            case -4:
            case 4:
            case 54:
                mask = 64;
                break;
            case -3:
            case 3:
            case 52:
                mask = 16;
                break;
            case -2:
            case 2:
            case 56:
                mask = 256;
                break;
            case -1:
            case 1:
            case 50:
                mask = 4;
                break;
            case 35:
                mask = 2048;
                break;
            case 42:
                mask = 1024;
                break;
            case 48:
                mask = 1;
                break;
            case 49:
                mask = 2;
                break;
            case 51:
                mask = 8;
                break;
            case 55:
                mask = 128;
                break;
            case 57:
                mask = 512;
                break;
            default:
                break;
        }
        return mask;
    }

    public final void keyReleased(int keyCode) {
        if (ScriptData.gameState == 32) {
            handleKeyUp(keyCode);
        }
        int mask = keyCodeToMask(keyCode);
        // A key still marked held is only withdrawn from keysDown. Any other key is OR-ed into
        // releasedKeys, so several releases can gather.
        if ((prevKeysDown & mask) != 0) {
            keysDown &= ~mask;
            return;
        }
        releasedKeys |= mask;
    }

    // Blocks key input for the given number of ticks and clears key state
    public static final void lockKeysFor(long ticks) {
        waitTicks = ticks;
        prevKeysDown = 0;
        newKeys = 0;
        keysDown = 0;
    }

    public static void releaseDisplay() {
        Display.getDisplay(GameMidlet.instance).setCurrent(null);
    }

    public final void hideNotify() {
        // Losing the screen in the middle of a match pauses music and opens the pause menu (state
        // 21), so the player comes back to that menu.
        MidiPlayer.pause();
        if (ScriptData.gameState == 11) {
            paused = true;
            setGameState((byte) 21);
        }
    }

    public final void showNotify() {
        // paused is cleared only when the state is still 11. After hideNotify the state is 21, so
        // the game stays on the pause menu until the player resumes.
        if (ScriptData.gameState == 11) {
            paused = false;
        }
        if (musicEnabled) {
            MidiPlayer.play();
        }
        repaint();
    }

    public static void drawClippedRegion(int x, int y, int width, int height, int srcX, int srcY, Image image, int transform) {
        // Nothing is drawn when image or graphics is null.
        if (image != null && graphics != null) {
            int drawnWidth = width;
            int drawnHeight = height;
            int offsetX = srcX;
            int offsetY = srcY;
            switch (transform) {
                case 1:
                    offsetX = image.getWidth() - srcX - width;
                    break;
                case 2:
                    offsetY = image.getHeight() - srcY - height;
                    break;
                case 3:
                case 4:
                    offsetX = image.getWidth() - srcX - width;
                    offsetY = image.getHeight() - srcY - height;
                    break;
                case 8:
                    drawnWidth = height;
                    drawnHeight = width;
                    offsetX = image.getHeight() - srcY - height;
                    offsetY = srcX;
                    break;
                case 16:
                    drawnWidth = height;
                    drawnHeight = width;
                    offsetX = srcY;
                    offsetY = image.getWidth() - srcX - width;
                    break;
                default:
                    break;
            }
            graphics.setClip(x, y, drawnWidth, drawnHeight);
            if (transform == 0) {
                graphics.drawImage(image, x - offsetX, y - offsetY, 20);
            } else {
                // Any nonzero transform draws the region with drawRegion transform 3,
                // Sprite.TRANS_ROT180, a half turn; the callers in this class pass 1.
                graphics.drawRegion(image, srcX, srcY, width, height, 3, x, y, 20);
            }
            graphics.setClip(0, 0, 240, 320);
            return;
        }
    }

    private static void drawText(Graphics g, String text, int x, int y, int anchor, int color, Font font) {
        // This resets the shared graphics clip, not g's. A null font keeps g's current font.
        graphics.setClip(0, 0, 240, 320);
        if (font != null) {
            g.setFont(font);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    private static int countLines(String text, int width, Font font) {
        // Rounds length / charsPerLine up, so 25 characters at 8 per line give 3 lines. width must
        // be at least one character wide, or charsPerLine is 0.
        int charsPerLine = width / font.charWidth('\u53d8');
        int lines;
        if ((lines = text.length() / charsPerLine) * charsPerLine < text.length()) {
            lines++;
        }
        return lines;
    }

    // Draws text wrapped to the given box, starting at startLine; returns the y below the last line
    public static final int drawTextBox(Graphics g, String text, int x, int y, int color, int startLine, int width, int height, Font font,
            int lineSpacing) {
        graphics.setClip(0, 0, 240, 320);
        int charWidth = font.charWidth('\u53d8');
        int lineHeight = font.getHeight() + lineSpacing;
        int charsPerLine = width / charWidth;
        // Text that fits on one line is drawn at once, ignoring startLine and height.
        if (text.length() <= charsPerLine) {
            drawText(g, text, x, y, 20, color, font);
            return y + lineHeight;
        }
        g.setFont(font);
        // With 13 characters per line, a 40-character text has 4 lines. From startLine 1, if
        // height allows three lines, they start at characters 13, 26 and 39, and the third is the
        // short last line, which returns early.
        int maxLines = height / lineHeight;
        int lineCount;
        if ((lineCount = text.length() / charsPerLine) * charsPerLine < text.length()) {
            lineCount++;
        }
        int visibleLines = lineCount > maxLines ? maxLines : lineCount;
        g.setColor(color);
        for (int line = 0; line < visibleLines; line++) {
            int from;
            int to;
            if ((to = (from = (startLine + line) * charsPerLine) + charsPerLine) > text.length()) {
                g.drawString(text.substring(from, text.length()), x, y, 20);
                return y + lineHeight;
            }
            g.drawString(text.substring(from, to), x, y, 20);
            y += lineHeight;
        }
        return y;
    }

    // Draws the first shownChars characters of the text, wrapped to width
    private void drawTypedText(Graphics g, String text, Font font, int shownChars, int width, int y) {
        g.setColor(255, 255, 255);
        int length = text.substring(0, shownChars).length();
        int charWidth = font.stringWidth("\u5fc3");
        int lineHeight = font.getHeight();
        int charsPerLine = width / charWidth;
        int lines = length / charsPerLine + 1;
        for (int line = 0; line < lines; line++) {
            if (line == lines - 1) {
                g.drawSubstring(text, line * charsPerLine, shownChars - line * charsPerLine, 5 + textOffsetX, y + lineHeight * line, 20);
            } else {
                g.drawSubstring(text, line * charsPerLine, charsPerLine, 5 + textOffsetX, y + lineHeight * line, 20);
            }
        }
    }

    private void loadTalk(byte talkId) {
        // Reads /talk/talk_<id>.txt into talkLines, so talk id 4 reads /talk/talk_4.txt, and has
        // ScriptData load the talk speakers for currentPlotStage.
        talkLines = readLines(new StringBuffer().append("/talk/talk_").append(talkId).append(".txt").toString());
        ScriptData.loadTalkSpeakers(currentPlotStage);
    }

    // Records the positions of '/' markers and the speaker id that follows each one
    private void scanMarkers(String text) {
        // Each '/' must be followed by two digits, and currentTalkId ends as the last marker's id.
        // New positions are appended to any already in scannedMarkers.
        for (int index = 0; index < text.length(); index++) {
            if (text.charAt(index) == '/') {
                currentTalkId = Integer.parseInt(text.substring(index + 1, index + 3));
                if (scannedMarkers == null) {
                    scannedMarkers = new int[1];
                    scannedMarkers[0] = index;
                } else {
                    int[] grown = new int[scannedMarkers.length + 1];
                    System.arraycopy(scannedMarkers, 0, grown, 0, scannedMarkers.length);
                    grown[scannedMarkers.length] = index;
                    scannedMarkers = grown;
                }
            }
        }
    }

    /**
     * Joins the text between marker 1 and the last marker, skipping three characters after each
     * marker: the '/' and its two digits. With markers at 0, 8, 15 and 22 it returns characters 11
     * to 14 followed by 18 to 21; with fewer than three markers it returns null.
     */
    private String joinMarkedText(String text) {
        String result = null;
        if (scannedMarkers != null) {
            for (int marker = 1; marker < scannedMarkers.length - 1; marker++) {
                if (marker == 1) {
                    result = text.substring(scannedMarkers[marker] + 3, scannedMarkers[marker + 1]);
                } else {
                    result = new StringBuffer().append(result).append(text.substring(scannedMarkers[marker] + 3, scannedMarkers[marker + 1])).toString();
                }
            }
        }
        return result;
    }

    // Builds the dialogue text shown so far, handling '/' speaker markers as the text is typed out
    private String updateTalkText(String text, String previousText, int position) {
        String result = null;
        char previousChar = '0';
        int index;
        if ((index = position - 1) >= 0) {
            previousChar = text.charAt(index);
        }
        // A '/' reached while paused starts a new speaker. The two digits after it become
        // currentTalkId, and its position is appended to markerPositions.
        if (textPaused && previousChar == '/') {
            textPaused = false;
            speakerReady = false;
            if (lineContinued) {
                shownCharCount--;
            }
            lineContinued = false;
            currentTalkId = Integer.parseInt(text.substring(index + 1, index + 3));
            if (markerPositions == null) {
                markerPositions = new int[1];
                markerPositions[0] = index;
            } else {
                int[] grown = new int[markerPositions.length + 1];
                System.arraycopy(markerPositions, 0, grown, 0, markerPositions.length);
                grown[markerPositions.length] = index;
                markerPositions = grown;
            }
        }
        // No text is built until index passes 5; before that, lineContinued is cleared and null is
        // returned.
        if (index > 5) {
            // At the end of the line, when position is within its last two characters, more than
            // three markers are joined as in joinMarkedText, and exactly three give the text from
            // index 6 up to the last marker.
            if (markerPositions.length > 3 && position >= text.length() - 2 && position <= text.length()) {
                lineContinued = false;
                for (int marker = 1; marker < markerPositions.length - 1; marker++) {
                    if (marker == 1) {
                        result = text.substring(markerPositions[marker] + 3, markerPositions[marker + 1]);
                    } else {
                        result = new StringBuffer().append(result).append(text.substring(markerPositions[marker] + 3, markerPositions[marker + 1])).toString();
                    }
                }
            } else if (markerPositions.length == 3 && position >= text.length() - 2 && position <= text.length()) {
                lineContinued = false;
                result = text.substring(6, markerPositions[markerPositions.length - 1]);
            } else if (index - markerPositions[markerPositions.length - 1] >= 3 && position < text.length() - 2) {
                lineContinued = true;
                if (index != 6 && markerPositions.length != 2) {
                    // The first character after a marker, typed while paused, advances shownCharCount
                    // once and clears the pause.
                    if (index == markerPositions[markerPositions.length - 1] + 3 && textPaused) {
                        shownCharCount++;
                        textPaused = false;
                        speakerReady = false;
                    }
                    for (int marker = 1; marker < markerPositions.length; marker++) {
                        if (marker == 1) {
                            result = text.substring(markerPositions[marker] + 3, markerPositions[marker + 1]);
                        } else if (marker == markerPositions.length - 1) {
                            result = new StringBuffer().append(result).append(text.substring(markerPositions[marker] + 3)).toString();
                        } else {
                            result = new StringBuffer().append(result).append(text.substring(markerPositions[marker] + 3, markerPositions[marker + 1])).toString();
                        }
                    }
                } else {
                    result = text.substring(6);
                }
            }
            // Mid-line without new text, the previous message is returned unchanged.
            if (!lineContinued && position < text.length() - 2) {
                result = previousText;
            }
        } else {
            lineContinued = false;
        }
        return result;
    }

    // Reads a UTF-8 resource as lines, skipping the BOM and dropping trailing empty lines
    private String[] readLines(String path) {
        String[] lines = null;
        try {
            InputStream countStream;
            // The resource is read twice: once to count '\n' bytes, which sizes the array at count
            // + 1, and once to split it into lines.
            if ((countStream = getClass().getResourceAsStream(path)) != null) {
                int count = 0;
                int read;
                while ((read = countStream.read()) != -1) {
                    if (read == 10) {
                        count++;
                    }
                }
                lines = new String[count + 1];
                countStream.close();
            }
            InputStream readStream;
            if ((readStream = getClass().getResourceAsStream(path)) != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                int line = 0;
                int read;
                do {
                    // Every byte except '\n' is buffered, including the CR and the -1 end marker.
                    // A CR or the end closes the line and cuts off its last buffered byte. The
                    // first line also loses its first three bytes, so it must start with the
                    // three-byte UTF-8 BOM.
                    if ((read = readStream.read()) != 10) {
                        stream.write(read);
                    }
                    if (read == 13 || read == -1) {
                        byte[] bytes = stream.toByteArray();
                        byte[] lineBytes;
                        if (line == 0) {
                            lineBytes = new byte[bytes.length - 4];
                            System.arraycopy(bytes, 3, lineBytes, 0, lineBytes.length);
                        } else {
                            lineBytes = new byte[bytes.length - 1];
                            System.arraycopy(bytes, 0, lineBytes, 0, lineBytes.length);
                        }
                        lines[line] = new String(lineBytes, "UTF-8");
                        stream.close();
                        stream = new ByteArrayOutputStream();
                        line++;
                    }
                } while (read != -1);
                int lastLine = 0;
                for (int index = lines.length - 1; index > 0; index--) {
                    if (lines[index].length() != 0) {
                        lastLine = index;
                        break;
                    }
                }
                String[] trimmed = new String[lastLine + 1];
                System.arraycopy(lines, 0, trimmed, 0, lastLine + 1);
                lines = trimmed;
                stream.close();
                readStream.close();
                return lines;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }

    private void setOpponentStartMoney(byte stage) {
        // Stage 1 gives 2000 and stage 5 gives 6000; startMoney keeps the value the match began
        // with.
        opponentMoney = 2000 + (stage - 1) * 1000;
        startMoney = opponentMoney;
    }

    private boolean loadGame() {
        byte[] bytes;
        // Reads the 'save' record in saveGame's order: flag, reached stage, current stage, ten
        // status bytes and the date. It returns true whenever the record exists, even if reading
        // fails part way.
        if ((bytes = RecordStorage.load("save")) == null) {
            return false;
        }
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
            DataInputStream input = new DataInputStream(stream);
            hasSaveData = input.readByte();
            reachedStage = input.readByte();
            currentPlotStage = input.readByte();
            // selectAreaForStage runs with the stage just read, before the flags.
            selectAreaForStage(reachedStage);
            level1Status = input.readByte();
            level2Status = input.readByte();
            level3Status = input.readByte();
            level4Status = input.readByte();
            level5Status = input.readByte();
            level6Status = input.readByte();
            level7Status = input.readByte();
            level8Status = input.readByte();
            level9Status = input.readByte();
            level10Status = input.readByte();
            saveDate = input.readUTF();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Clears story progress in memory only; the record keeps the old progress until the next save
     * writes over it.
     */
    private void resetGame() {
        level10Status = 0;
        level9Status = 0;
        level8Status = 0;
        level7Status = 0;
        level6Status = 0;
        level5Status = 0;
        level4Status = 0;
        level3Status = 0;
        level2Status = 0;
        level1Status = 0;
        reachedStage = 1;
        currentPlotStage = 1;
        money = 2000;
        roundScore = 0;
        setOpponentStartMoney(currentPlotStage);
    }

    /**
     * Stores aiLevel as one byte under 'saveleve'; loadUnlockedLevel reads it back when non-story
     * mode is entered from the main menu.
     */
    static void saveUnlockedLevel() {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream output;
            (output = new DataOutputStream(stream)).writeByte(aiLevel);
            bytes = stream.toByteArray();
            output.close();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecordStorage.save("saveleve", bytes);
    }

    private static boolean loadUnlockedLevel() {
        byte[] bytes;
        if ((bytes = RecordStorage.load("saveleve")) == null) {
            return false;
        }
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
            DataInputStream input;
            aiLevel = (input = new DataInputStream(stream)).readByte();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 'saveleisure' holds the flag byte, opponentMoney, money and the date, in the order
     * loadLeisure reads them.
     */
    private void saveLeisure() {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream output;
            (output = new DataOutputStream(stream)).writeByte(hasLeisureData);
            output.writeInt(opponentMoney);
            output.writeInt(money);
            output.writeUTF(saveDate);
            bytes = stream.toByteArray();
            output.close();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecordStorage.save("saveleisure", bytes);
    }

    private boolean loadLeisure() {
        byte[] bytes;
        if ((bytes = RecordStorage.load("saveleisure")) == null) {
            return false;
        }
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
            DataInputStream input = new DataInputStream(stream);
            hasLeisureData = input.readByte();
            opponentMoney = input.readInt();
            money = input.readInt();
            // The area is chosen from aiLevel, not from anything just read, and before the
            // date.
            selectAreaForStage(aiLevel);
            saveDate = input.readUTF();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 'savegamemoney' holds opponentMoney, then money, as ints, and loadMoney reads them back in
     * that order.
     */
    private void saveMoney() {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream output;
            (output = new DataOutputStream(stream)).writeInt(opponentMoney);
            output.writeInt(money);
            bytes = stream.toByteArray();
            output.close();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecordStorage.save("savegamemoney", bytes);
    }

    private boolean loadMoney() {
        byte[] bytes;
        if ((bytes = RecordStorage.load("savegamemoney")) == null) {
            return false;
        }
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
            DataInputStream input = new DataInputStream(stream);
            opponentMoney = input.readInt();
            money = input.readInt();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void saveTipFlags() {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream output;
            (output = new DataOutputStream(stream)).writeBoolean(finalHelpActive);
            // The order is finalHelpActive, noviceGuideActive, controlsHelpActive,
            // effectsHelpActive, and any reader must use the same order.
            output.writeBoolean(noviceGuideActive);
            output.writeBoolean(controlsHelpActive);
            output.writeBoolean(effectsHelpActive);
            bytes = stream.toByteArray();
            output.close();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecordStorage.save("savefalst", bytes);
    }
	public int[][][] scriptCommands;
	public int effectFrame;
	public Cursor cursor;

	private boolean loadTipFlags() {
		byte[] data;
		if ((data = RecordStorage.load("savefalst")) == null) return false;
		try {
			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(byteStream);
			finalHelpActive = in.readBoolean();
			noviceGuideActive = in.readBoolean();
			controlsHelpActive = in.readBoolean();
			effectsHelpActive = in.readBoolean();
			in.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Writes the fields in the order loadGame reads them, so a change to one method must be made
	 * to the other as well.
	 */
	private void saveGame() {
		byte[] data = null;

		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream out;
			(out = new DataOutputStream(byteStream)).writeByte(hasSaveData);
			out.writeByte(reachedStage);
			out.writeByte(currentPlotStage);
			out.writeByte(level1Status);
			out.writeByte(level2Status);
			out.writeByte(level3Status);
			out.writeByte(level4Status);
			out.writeByte(level5Status);
			out.writeByte(level6Status);
			out.writeByte(level7Status);
			out.writeByte(level8Status);
			out.writeByte(level9Status);
			out.writeByte(level10Status);
			out.writeUTF(saveDate);
			data = byteStream.toByteArray();
			out.close();
			byteStream.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		RecordStorage.save("save", data);
	}

	private void loadSceneData(String path) {
		try {
			InputStream resourceStream = this.getClass().getResourceAsStream(path);
			DataInputStream in = new DataInputStream(resourceStream);
			// The text block starts with a one-byte segment segmentCount and a two-byte big-endian byte
			// length; bytes 0x01, 0x2C give 300 bytes, or 150 characters. The length must be even,
			// or the character loop reads past the array.
			byte segmentCount = in.readByte();
			int textLength = in.readUnsignedByte() * 256 + in.readUnsignedByte();
			// At most segmentCount separators fit in these arrays. More '|' characters overflow them, and
			// the empty catch then abandons the rest of the load.
			short[] starts = new short[segmentCount + 1];
			short[] ends = new short[segmentCount + 1];
			StringBuffer text = new StringBuffer();
			byte[] textBytes = new byte[textLength];
			in.readFully(textBytes);

			// text is stored as big-endian 16-bit characters
			for (int k = 0; k < textLength; k += 2) {
				// textBytes[k] is signed, so a high byte of 0x80 or more makes the product
				// negative; the cast to char keeps only the low 16 bits, which still give the
				// right character.
				text.append((char) (textBytes[k] * 256 + (textBytes[k + 1] & 255)));
			}

			byte segment = 0;
			int segStart = -1;
			String sceneText = new String(text);

			// split the text at '|' separators
			for (int idx = 0; idx < textLength / 2; ++idx) {
				if (sceneText.charAt(idx) == '|') {
					// Segment bounds are inclusive: 'ab|cd' gives 0 to 1 for the first segment and
					// 3 to 4 for the second.
					starts[segment] = (short) (segStart + 1);
					ends[segment] = (short) (idx - 1);
					++segment;
					segStart = idx;
				}
			}

			starts[segment] = (short) (segStart + 1);
			ends[segment] = (short) (textLength / 2 - 1);
			scriptTexts = new Vector();

			// Only the first segmentCount segments are queued, even though one more bound is stored after
			// the loop.
			for (int idx = 0; idx < segmentCount; ++idx) {
				scriptTexts.addElement(sceneText.substring(starts[idx], ends[idx] + 1));
			}

			// Images follow as a count byte, then for each image a four-byte length and that many
			// encoded image bytes.
			int imageCount = in.read();
			scriptImages = new Image[imageCount];

			for (int idx = 0; idx < imageCount; ++idx) {
				byte[] imageBytes = new byte[in.readInt()];
				in.readFully(imageBytes);
				scriptImages[idx] = Image.createImage(imageBytes, 0, imageBytes.length);
			}

			// Commands follow as an int count. Each command has a byte row count, then five ints
			// per row: the opcode and up to four arguments.
			int commandCount = in.readInt();
			scriptCommands = new int[commandCount][][];

			for (int idx = 0; idx < commandCount; ++idx) {
				byte rowCount = in.readByte();
				scriptCommands[idx] = new int[rowCount][5];

				for (int row = 0; row < rowCount; ++row) {
					for (int col = 0; col < 5; ++col) {
						scriptCommands[idx][row][col] = in.readInt();
					}
				}
			}

			in.close();
		}
		catch (Exception e) {
		}
	}

	private void resetScene() {
		scriptStep = 0;
		effectFrame = 0;
		scriptTexts = null;
		scriptCommands = null;
		scriptImages = null;
	}

	/**
	 * Plays one command group per step. Opcode 0 draws an image at (x, y), 3 fills the screen with
	 * an RGB colour, 4 fills a rectangle, 5 draws a line, 6 draws text from scriptTexts, and 7
	 * sets the colour for later 4 and 5 rows.
	 */
	private void drawScene(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		if (scriptStep != scriptCommands.length && newKeys != 32 && newKeys != 4096 && newKeys != 8192) {
			// each row is an opcode followed by its arguments
			for (int i = 0; i < scriptCommands[scriptStep].length; ++i) {
				switch (scriptCommands[scriptStep][i][0]) {
					case 0:
						graphics.drawImage(scriptImages[scriptCommands[scriptStep][i][1]], scriptCommands[scriptStep][i][2], scriptCommands[scriptStep][i][3], 0);
						break;
					case 3:
						graphics.setColor(scriptCommands[scriptStep][i][1], scriptCommands[scriptStep][i][2], scriptCommands[scriptStep][i][3]);
						graphics.fillRect(0, 0, 240, 320);
						break;
					case 4:
						graphics.fillRect(scriptCommands[scriptStep][i][1], scriptCommands[scriptStep][i][2], scriptCommands[scriptStep][i][3], scriptCommands[scriptStep][i][4]);
						break;
					case 5:
						graphics.drawLine(scriptCommands[scriptStep][i][1], scriptCommands[scriptStep][i][2], scriptCommands[scriptStep][i][3], scriptCommands[scriptStep][i][4]);
						break;
					case 6:
						graphics.drawString(scriptTexts.elementAt(scriptCommands[scriptStep][i][3]).toString(), scriptCommands[scriptStep][i][1], scriptCommands[scriptStep][i][2], 68);
						break;
					case 7:
						graphics.setColor(scriptCommands[scriptStep][i][1], scriptCommands[scriptStep][i][2], scriptCommands[scriptStep][i][3]);
				}
			}
		} else {
			this.resetScene();
			this.setGameState((byte) 31);
			this.lockKeysFor(0L);
		}

		if (++this.effectFrame > 10000) {
			this.effectFrame = 0;
		}

		if (this.effectFrame % 3 == 0) {
			++this.scriptStep;
		}

		String skipHint = "\u63095\u952e\u8df3\u8fc7";
		int textWidth = font.stringWidth(skipHint);
		graphics.setColor(16777215);
		++this.frameCounter;
		if (this.frameCounter % 15L > 2L) {
			drawOutlinedString(skipHint, 240 - textWidth >> 1, 280, 16777215, 16711680, 20);
		}

	}

	private void createBuffer(int width, int height) {
		this.bufferImage = Image.createImage(width, height);
		this.bufferGraphics = this.bufferImage.getGraphics();
		this.bufferGraphics.setColor(0);
		this.bufferGraphics.fillRect(0, 0, width, height);
	}

	private void loadSolitaireAssets() {
		this.createBuffer(this.getWidth(), this.getHeight());
		this.bkgImage = this.loadImage("bkg");
		this.solitaireTilesImage = this.loadImage("tartsets");
		this.frameImage = this.loadImage("frame");
		this.arrowCursorImage = this.loadImage("cursor_arrow");
		this.handCursorImage = this.loadImage("cursor_hand");
		this.stopCursorImage = this.loadImage("cursor_stop");
		this.boardX = (this.getWidth() - this.bkgImage.getWidth()) / 2;
		this.boardY = (this.getHeight() - this.bkgImage.getHeight()) / 2;
		this.cursor = new Cursor(this, this.arrowCursorImage);

		for (int i = 0; i < 5; ++i) {
			this.actionLatched[i] = false;
		}

	}

	public final int randomInt(int n) {
		return Math.abs(this.random.nextInt()) % n;
	}

	public final void drawImageRegion(Graphics graphics, int x, int y, int width, int height, Image image, int srcX, int srcY) {
		// Shows the (srcX, srcY) region of the image, width by height in size, at (x, y). The clip
		// is then reset to the whole canvas, not to the previous clip.
		graphics.setClip(x, y, width, height);
		graphics.drawImage(image, x - srcX, y - srcY, 20);
		graphics.setClip(0, 0, this.getWidth(), this.getHeight());
	}

	private synchronized void drawSolitaire(Graphics graphics) {
		this.boardView.paint(graphics);
		this.boardView.updateHover(this.cursor.getDrawX(), this.cursor.getDrawY());
		drawShadowedText(graphics, new StringBuffer().append(StringTable.getString(24)).append(": ").append(this.boardView.score).toString(), font, this.boardX + 88, this.boardY + 5 + font.getHeight() / 2);
		this.cursor.paint(graphics);
	}

	private void startSolitaire() {
		this.boardView.init();
		this.boardView.start();
	}

	private static void drawShadowedText(Graphics graphics, String text, Font textFont, int centerX, int centerY) {
		int halfWidth = textFont.stringWidth(text) / 2;
		int halfHeight = textFont.getHeight() / 2;
		int left = centerX - halfWidth;
		int top = centerY - halfHeight;
		graphics.setFont(textFont);
		graphics.setColor(64, 32, 0);
		graphics.drawString(text, left, top, 20);
		graphics.setColor(255, 128, 0);
		graphics.drawString(text, left + 1, top + 1, 20);
	}

	private void returnToMainMenu() {
		leaveState(ScriptData.gameState);
		this.setGameState((byte) 4);
		MidiPlayer.play();
		this.lockKeysFor(0L);
	}

	private void exitSolitaire() {
		leaveState(ScriptData.gameState);
		this.setGameState((byte) 4);
		// Unlike returnToMainMenu, this restarts music only when musicEnabled is set.
		if (this.musicEnabled) {
			MidiPlayer.play();
		}

		this.lockKeysFor(0L);
	}

	private void handleCursorInput() {
		if (ScriptData.gameState != 32) {
			return;
		}

		if (this.cursorKeysHeld[2]) {
			this.cursor.move(-2, 0);
		}

		if (this.cursorKeysHeld[3]) {
			this.cursor.move(2, 0);
		}

		if (this.cursorKeysHeld[4]) {
			this.cursor.move(0, -2);
		}

		if (this.cursorKeysHeld[5]) {
			this.cursor.move(0, 2);
		}
		// fire once per press
		if (this.cursorKeysHeld[6]) {
			if (!this.actionLatched[4]) {
				this.boardView.select(this.cursor.getDrawX(), this.cursor.getDrawY());
				this.actionLatched[4] = true;
				return;
			}
		} else {
			this.actionLatched[4] = false;
		}
	}

	private void handleKeyDown(int key) {
		switch (this.getGameAction(key)) {
			case 0:
				switch (key) {
					case 50:
						// cursorKeysHeld holds held keys and cursorKeysReleased holds released ones. Every event sets
						// the two entries to opposite values.
						this.cursorKeysHeld[4] = true;
						this.cursorKeysReleased[4] = false;
						break;
					case 52:
						this.cursorKeysHeld[2] = true;
						this.cursorKeysReleased[2] = false;
						break;
					case 53:
						this.cursorKeysHeld[6] = true;
						this.cursorKeysReleased[6] = false;
						break;
					case 54:
						this.cursorKeysHeld[3] = true;
						this.cursorKeysReleased[3] = false;
						break;
					case 56:
						this.cursorKeysHeld[5] = true;
						this.cursorKeysReleased[5] = false;
				}
				break;
			case 1:
				this.cursorKeysHeld[4] = true;
				this.cursorKeysReleased[4] = false;
				break;
			case 2:
				this.cursorKeysHeld[2] = true;
				this.cursorKeysReleased[2] = false;
				break;
			case 5:
				this.cursorKeysHeld[3] = true;
				this.cursorKeysReleased[3] = false;
				break;
			case 6:
				this.cursorKeysHeld[5] = true;
				this.cursorKeysReleased[5] = false;
				break;
			case 8:
				this.cursorKeysHeld[6] = true;
				this.cursorKeysReleased[6] = false;
		}

		if (key == -7) {
			leaveState(ScriptData.gameState);
			if (this.musicEnabled) {
				MidiPlayer.play();
			}

			this.setGameState((byte) 4);
		} else {
			if (key == 35) {
				this.cursorKeysHeld[1] = true;
				this.cursorKeysReleased[1] = false;
			}

		}
	}

	private void handleKeyUp(int key) {
		switch (this.getGameAction(key)) {
			case 0:
				switch (key) {
					case 50:
						this.cursorKeysHeld[4] = false;
						this.cursorKeysReleased[4] = true;
						break;
					case 52:
						this.cursorKeysHeld[2] = false;
						this.cursorKeysReleased[2] = true;
						break;
					case 53:
						this.cursorKeysHeld[6] = false;
						this.cursorKeysReleased[6] = true;
						break;
					case 54:
						this.cursorKeysHeld[3] = false;
						this.cursorKeysReleased[3] = true;
						break;
					case 56:
						this.cursorKeysHeld[5] = false;
						this.cursorKeysReleased[5] = true;
				}
				break;
			case 1:
				this.cursorKeysHeld[4] = false;
				this.cursorKeysReleased[4] = true;
				break;
			case 2:
				this.cursorKeysHeld[2] = false;
				this.cursorKeysReleased[2] = true;
				break;
			case 5:
				this.cursorKeysHeld[3] = false;
				this.cursorKeysReleased[3] = true;
				break;
			case 6:
				this.cursorKeysHeld[5] = false;
				this.cursorKeysReleased[5] = true;
				break;
			case 8:
				this.cursorKeysHeld[6] = false;
				this.cursorKeysReleased[6] = true;
		}

		if (key == 35) {
			this.cursorKeysHeld[1] = false;
			this.cursorKeysReleased[1] = true;
		}

	}

	public final void pointerPressed(int x, int y) {
		for (int i = 0; i < 4; ++i) {
			if (isInside(x, y, this.buttonRects[i][0], this.buttonRects[i][1], this.buttonRects[i][2], this.buttonRects[i][3])) {
				this.keyPressed(-(i + 1));
				return;
			}
		}
		if (isInside(x, y, this.buttonRects[4][0], this.buttonRects[4][1], this.buttonRects[4][2], this.buttonRects[4][3])) {
			this.keyPressed(-6);

		} else if (isInside(x, y, this.buttonRects[5][0], this.buttonRects[5][1], this.buttonRects[5][2], this.buttonRects[5][3])) {
			this.keyPressed(-7);

		} else if (isInside(x, y, this.buttonRects[6][0], this.buttonRects[6][1], this.buttonRects[6][2], this.buttonRects[6][3])) {
			this.keyPressed(-5);

		} else if (isInside(x, y, this.buttonRects[7][0], this.buttonRects[7][1], this.buttonRects[7][2], this.buttonRects[7][3])) {
			this.keyPressed(35);

		} else {
			if (isInside(x, y, this.buttonRects[8][0], this.buttonRects[8][1], this.buttonRects[8][2], this.buttonRects[8][3])) {
				this.keyPressed(42);
			}
		}
	}

	public final void pointerReleased(int x, int y) {
		for (int i = 0; i < 4; ++i) {
			if (isInside(x, y, this.buttonRects[i][0], this.buttonRects[i][1], this.buttonRects[i][2], this.buttonRects[i][3])) {
				this.keyReleased(-(i + 1));
				return;
			}
		}

		if (isInside(x, y, this.buttonRects[4][0], this.buttonRects[4][1], this.buttonRects[4][2], this.buttonRects[4][3])) {
			this.keyReleased(-6);

		} else if (isInside(x, y, this.buttonRects[5][0], this.buttonRects[5][1], this.buttonRects[5][2], this.buttonRects[5][3])) {
			this.keyReleased(-7);

		} else if (isInside(x, y, this.buttonRects[6][0], this.buttonRects[6][1], this.buttonRects[6][2], this.buttonRects[6][3])) {
			this.keyReleased(-5);

		} else if (isInside(x, y, this.buttonRects[7][0], this.buttonRects[7][1], this.buttonRects[7][2], this.buttonRects[7][3])) {
			this.keyReleased(35);

		} else {
			if (isInside(x, y, this.buttonRects[8][0], this.buttonRects[8][1], this.buttonRects[8][2], this.buttonRects[8][3])) {
				this.keyReleased(42);
			}
		}
	}

	private static boolean isInside(int x, int y, int x1, int y1, int x2, int y2) {
		if (x >= x1 && x <= x2 && y >= y1 && y <= y2) {
			return true;
		}
		return false;
	}
}
