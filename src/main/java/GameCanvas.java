import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implementing Runnable lets an instance be handed to a Thread.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private static Image spareImageS = null;

    private static Image[] effectImages;

    public static int clipOffsetX;

    public static int clipOffsetY;

    public static int extentX;

    public static int extentY;

    public static int overlayState;

    public static int scoreValue;

    public static int cursorIndex;

    public static int keysDown;

    public static int keysPressed;

    public static int gameMode;

    public static int keyCode;

    public static int cursorY;

    /**
     * These are static defaults. The instance copies below start from the same literals rather
     * than reading these fields.
     */
    public static int screenWidth = 240;

    public static int screenHeight = 320;

    public int screenWidth2 = 240;

    /**
     * This is a literal half of screenWidth2 (240 / 2 = 120). It is never recomputed, so a width
     * change needs this edited too.
     */
    public int centerX = 120;

    public int screenHeight2 = 320;

    /**
     * This is a literal half of screenHeight2 (320 / 2 = 160), with the same rule as centerX.
     */
    public int centerY = 160;

    private static boolean musicOn = true;

    private static boolean effectsOn = true;

    private Random random = new Random();

    private static boolean exitRequested = true;

    private static int frameCounter2 = 0;

    public static int animStep2;

    public static int stepCounter;

    public static int phaseCounter;

    public static int tickCounter;

    public static long pauseTicks;

    /**
     * This static reference is shared by every instance. A Graphics handed to paint is valid only
     * during that call, so one stored here must not be drawn on after paint returns.
     */
    public static Graphics graphics;

    /**
     * These are MIDP constants: face 0 is FACE_SYSTEM, style 0 is STYLE_PLAIN and size 8 is
     * SIZE_SMALL.
     */
    public static Font font = Font.getFont(0, 0, 8);

    private static Image backgroundImage;

    private Image backgroundImage2;

    private Image[] itemImages;

    private Image[] frameImages;

    private Image[] animFrames2;

    public Image[] gameBackImages;

    public Image[] cardImages;

    public Image autImage;

    public Image backgroundImage3;

    public Image logoImage;

    public Image arrowImage3;

    public Image[] animFrames;

    public Image[] cloudImages;

    public Image cardImage;

    public Image cancelImage;

    public Image cardBackImage;

    public long frameCounter = 0L;

    public Image[] buttonImages;

    public Image[] cardFrames;

    public Image dialogImage;

    public Image dialogImage2;

    public Image bottomBarImage;

    public Image dialogBox;

    public Image blueImage;

    public Image tipImage = null;

    public Image dialogImage3 = null;

    public Image bannerImage2;

    public Image[] dealImages;

    public Image[] discardImages;

    public Image bottomPanelImage;

    public Image sidePanelImage;

    /**
     * This initializer passes this before the constructor body runs. Fields declared later, such
     * as ziImage and buttonRects, are still null or zero when CanvasAnimator's constructor sees
     * the canvas.
     */
    public CanvasAnimator animator = new CanvasAnimator(this);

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
     * This runs during construction, in declaration order: after animator is created and before
     * the constructor body. It is the only image loaded at field-initialization time.
     */
    public Image ziImage = loadImage("zi");

    public AnimatedSprite menuPanel;

    public Image bufferImage;

    public Image chipOverlayImage;

    public AnimatedSprite popupPanel;

    public AnimatedSprite actziAnimation;

    /**
     * The array holds one slot, which stays null until assigned.
     */
    public static SpriteData[] itemArray = new SpriteData[1];

    public SpriteInstance currentPanel;

    public AnimatedSprite pendingAnimation;

    public AnimatedSprite altSelectMenu;

    public int money = 0;

    public int drawCount = 0;

    public int discardCount2 = 0;

    public byte level1Status = 0;

    public byte actionByte = 0;

    public byte chowByte = 0;

    public byte level = 0;

    public byte kongByte = 0;

    public byte level6Status = 0;

    public byte level7Status = 0;

    public byte coins = 0;

    public byte health = 0;

    public byte ammo = 0;

    public static int loopDelay = 100;

    public int animStep = 0;

    public boolean canDiscard = true;

    public boolean canChow = true;

    public boolean canPong = true;

    public boolean canKong = true;

    public int bubbleX = 0;

    public int bubbleShift = 0;

    public int bubbleY = 0;

    public boolean bubbleVisible;

    public int bubbleTimer = 0;

    public int digitWidth = 12;

    public int digitHeight = 14;

    /**
     * The array is fixed at six entries, so a value needing more digits has no slot.
     */
    public int[] digits = new int[6];

    public boolean gameOver;

    public Image bannerImage;

    public boolean active = true;

    /**
     * One prompt is split over four entries that read as a single sentence. The 500 amount is
     * literal text, not built from skillCost, so a price change must edit this string as well.
     */
    public static String[] promptTexts = { "是否使用秘技天听", "使用天听将会花费", "您500两银子，是", "否确定使用？" };

    public int menuSelection = 0;

    public boolean confirmHandled = false;

    public int menuPage = 0;

    public int menuCursor = 0;

    public boolean isChowing;

    public int buttonX = 150;

    public int buttonY = 120;

    public boolean animStarted;

    public int animTimer = 0;

    public boolean animDone;

    public int huType = 0;

    public int rightCounter = 8;

    public boolean isGameOver;

    public boolean hardMode;

    public boolean isDealing;

    public boolean isPlaying;

    public boolean isWaiting;

    public int totalCount = 0;

    public int splashPhase = 0;

    public int dialogStep = 0;

    public int cursorPos = 0;

    public int buttonOffsetY = 0;

    private static int imageCursor = 0;

    public int lineSpacing = 37;

    public int pageCount = 0;

    public int pageSize = 0;

    public int menuOffset = 0;

    public int listStartY = 15;

    public int listOffsetY = 0;

    public int itemCount = 7;

    /**
     * The controls described here (OK and 5 to confirm, soft keys, 4 and 6, * and #) are plain
     * text. Changing the key handling leaves this text out of date unless it is edited too. The
     * string holds no line breaks.
     */
    public static String gameRulesText = "游戏说明：《麻将桃花劫》分为对战,剧情和休闲三种模式。对战模式玩家可以自己选择对手挑战；剧情模式通过对战闯关实现晋级与继续剧情；休闲模式则是3d麻将连连看。游戏背景：明宪宗年间，国泰民安，人民安居乐业，百姓多了许多消遣，麻将已经成为家喻户晓的娱乐项。  游戏规则：游戏为二人麻将，赢光对手银两即胜利，将会晋级碰到新一级的对手。游戏技能：在游戏中可以使用麻将技能，各种技能分别在发牌前，发牌后，听牌后不同情况下使用。游戏操作：ok键，5键确定；左软键调出菜单栏，右软键返回。对战中，左右键与4，6键选择要出的牌，5键与确认键出牌。*键技能，#键听牌，触发吃碰杠胡以后根据提示操作。";

    public static String[] aboutLines = { "示例游戏工作室出品", "【客服电话】", "010-00000000", "【Email】", "help@studio.example" };

    private int contactLength;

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

    public int hintCount;

    public int shuffleCount;

    public boolean linkSelected;

    public String[] menuItems;

    public int menuItemCount;

    public boolean menuOpen;

    public boolean menuChanged;

    public int menuTimer;

    /**
     * These are static, so the settings are shared by every instance and outlast any single canvas
     * within the VM.
     */
    public static byte soundLevel = 1;

    public static byte vibrateLevel = 1;

    public static byte speedLevel = 1;

    public int tipIndex;

    public int tipTimer;

    public boolean tipShown;

    public int tipCount;

    public int[] tipOrder;

    public String[] tipTexts;

    /**
     * This starts at -1, which is not a valid array index.
     */
    public static int selectedRecord = -1;

    public String titleText;

    public int[] recordValues;

    public byte currentPlayer;

    public byte nextPlayer;

    /**
     * Vector synchronizes each method call on its own. A check followed by a remove is still not
     * atomic across threads.
     */
    public Vector eventQueue;

    public int[][][] tileLayout;

    public Image[] portraitImages;

    public int portraitX;

    public int portraitY;

    public GameLogic gameLogic;

    public GameData gameData;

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
     * This is a blank final, so every constructor must assign it exactly once. The outer array can
     * never be replaced, though its rows stay writable.
     */
    public final int[][] buttonRects;

}
