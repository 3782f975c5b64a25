import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that also serves as the Runnable for its own thread, which the constructor
 * starts. Each frame is routed by ScriptData.mode, and key state is kept in static masks between
 * frames.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static Image bufferImage = null;
    public static int overlayState;
    public static int stateParam;
    public static int stateStep;
    public static int stateTimer;
    public static int frameCounter;
    public static int tickCounter;
    /**
     * ProcessPaint clips and fills with the literal 240 and 320, so changing these values alone
     * does not resize those screens.
     */
    public static int SCREEN_W = 240;
    public static int SCREEN_H = 320;
    public int screenWidth = 240;
    private static boolean dead = true;
    /**
     * Starts true, so paint draws nothing until this is cleared to false.
     */
    private static boolean EXIT = true;
    public static int keysDown;
    public static int prevKey;
    public static int gameMode;
    public static int last;
    public static Graphics g;
    public static Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static Image bgImage;
    private Image tmpImage;
    public Image imgBackground;
    public CanvasAnimator canvasAnimator = new CanvasAnimator(this);
    public Image ImgSplash;
    public Image imgAbout;
    public Image imgHelpBg;
    public Image imgGameBg;
    public Image ImgTitle;
    public Image BigPiece;
    public Image ImgAD;
    public Image balkTransImage;
    public Image ImgOption;
    public AnimationState actziAnimation;
    public int drawCount = 0;
    public int animStep = 0;
    /**
     * Each tip flag starts true, and in this class it only ever changes from true to false.
     */
    public boolean noviceGuideActive = true;
    public boolean controlsHelpActive = true;
    public boolean effectsHelpActive = true;
    public boolean finalHelpActive = true;
    public boolean GAMEOVER;
    public Image ImgBottom;
    public int splashFrame = 0;
    public int infoCardOffset = 0;
    public int cardMovesLeft = 0;
    public int titleAnimTick = 0;
    private int creditsYBase;
    public int gameWinType;
    public int gameDayAdd;
    public int gameLoseType;
    public int selectedRoleIndex;
    public int selectedRoleImpIndex;
    public int saveDelta;
    public int CurItmPos;
    public int AR_STATE;
    public int POS_STAND;
    public int POS_SPK;
    public int SELECT_ROLE_I;
    public int FRAC_OFFSET;
    public int FRAC_YOFFEST;
    public int imgTitleJpgX;
    public int JPG_TEXT_i;
    public int JPG_TEXT_I;
    public String[] STAGETITLE;
    private String strTotalGame;
    public int sys_Task;
    public int sys_BOSSProc;
    public byte SYS_TASK;
    public int PLAYER_DATA_1;
    public String[] PLAYERNAME;
    public String[] REWARD_TEXT;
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
    public String[] STORYTEXT_1;
    public int POS_MENU;
    public int POS_X;
    public int POS_Y;
    public int[] ENEMY_PLAYER_X;
    public int[] ENEMY_PLAYER_Y;
    public String[] TITLE_ENEMY;
    public int zhuangNum;
    public boolean BIG_BIAOCHE;
    public boolean FEATURE_IS_ON;
    public int AI_TIMERADD;
    public int AICheckFitInThread;
    public int TimerPerRollMax;
    public byte LEVEL_GROUP;
    public String[] ENEMYS;
    public String[] OPPONENTS;
    public int ALERT_X;
    public int ALERT_Y;
    public byte CurFlowIndex;
    public int battleInitTick;
    public int TimerCircle;
    public int[] SKILL_COST;
    public int AI_ENEMY_GENDER;
    public String[] SKILL_NAMES;
    public String[] SKILL_DESC;
    public int skillTimerMax;
    public int skillUseMax;
    public int skillTimer;
    public boolean skillActive;
    public int skillIndex;
    public int skillColumns;
    public int skillRowHeight;
    public int skillRows;
    public int skillCursorX;
    public int skillCursorY;
    public int skillFlowerIndex;
    public int skillNumberIndex;
    public int skillSelMask;
    public int skillTick;
    public String[] MIDDLEMENU;
    public int POS_STATE;
    public int MIDDLE_ID;
    public String[] YES_NO;
    public int confirmCursor;
    public int confirmDelay;
    public static byte loadedLevel = 1;
    public int aiTimer;
    public int selectedTile;
    public boolean AI_NGAME;
    public int activePlayer;
    public int[] MIDDLEMENU_OPTION;
    public String[] DIALOGUE_TEXT;
    public int[] I_HITXY;
    public byte CurRound;
    public byte roundStage;
    public Image[] ImgEffects;
    public int effectIndex;
    public int effectTick;
    public BoardView boardView;
    public int touchX;
    public int touchY;
    private boolean[] CanSkill;
    public boolean[] CanBattleMenu;
    public boolean[] CanMiddleMenu;
    public final int[][] BUTTONS;

    public GameCanvas() {
        String[] mainMenu = {"\u5267\u60c5\u6a21\u5f0f", "\u5bf9\u6218\u6a21\u5f0f", "\u6e38\u620f\u5e2e\u52a9",
                "\u6e38\u620f\u5173\u4e8e", "\u6e38\u620f\u9000\u51fa"};
        creditsYBase = 0;
        gameWinType = 90;
        gameDayAdd = 40;
        gameLoseType = 15;
        selectedRoleIndex = 0;
        selectedRoleImpIndex = 0;
        saveDelta = 0;
        CurItmPos = 44;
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
        STAGETITLE = new String[]{"\u5e73\u6c11", "\u94f6\u96c0", "\u91d1\u96c0", "\u96c0\u738b", "\u96c0\u9738",
                "\u96c0\u795e", "\u96c0\u5723", "\u96c0\u4ed9", "\u96c0\u9b54", "\u81ea\u6478\u738b",
                "\u81ea\u6478\u738b"};
        String[] STAGETITLEI = {"\u5077\u5929\u6362\u65e5", ""};
        strTotalGame = "00/00/00";
        sys_Task = 0;
        sys_BOSSProc = 0;
        SYS_TASK = 0;
        PLAYER_DATA_1 = 36;
        PLAYERNAME = new String[]{"\u5c0f\u864e\u7684\u539f\u914d\u592b\u4eba\uff0c\u5bf9\u9ebb\u5c06\u62b1\u6709\u6781\u5927\u7684\u70ed\u60c5\uff0c\u9ebb\u5c06\u592a\u592a\u4eec\u90fd\u4eb2\u5207\u7684\u79f0\u547c\u5979\u4e3a\u96c0\u8857\u4e00\u54c1\u592b\u4eba",
                "\u5c0f\u864e\u7684\u5cb3\u7236\uff0c\u79cb\u5bb9\u7684\u7236\u4eb2\uff0c\u724c\u6280\u8001\u8fa3\uff0c\u724c\u53cb\u4f17\u591a\uff0c\u4eba\u4eec\u5c0a\u79f0\u5176\u4e3a\u96c0\u7237",
                "\u79cb\u5bb9\u7684\u59b9\u59b9\uff0c\u6392\u884c\u8001\u5e7a\uff0c\u81ea\u5c0f\u5bf9\u9ebb\u5c06\u8033\u6fe1\u76ee\u67d3\uff0c\u5e74\u7eaa\u5c0f\u5374\u6280\u827a\u9ad8\u8d85\uff0c\u957f\u8f88\u79f0\u5176\u5c0f\u7075\u96c0",
                "\u795d\u5c0f\u5c71\u7684\u592b\u4eba\uff0c\u8d4c\u9986\u53f0\u67f1\uff0c\u59ff\u8272\u4e0e\u8d4c\u6280\u7686\u9ad8\u8d85\uff0c\u88ab\u8d4c\u53cb\u4eec\u79f0\u4f5c\u4e3a\u8d4c\u5a18",
                "\u5c0f\u864e\u7684\u597d\u53cb\uff0c\u6ee1\u8179\u6587\u91c7\u5374\u662f\u98ce\u6d41\u501c\u50a5\uff0c\u51fa\u724c\u968f\u610f\u9738\u6c14\uff0c\u6df1\u53d7\u5987\u5b7a\u559c\u7231\uff0c\u4eba\u79f0\u795d\u5927\u5c11",
                "\u5c0f\u864e\u6b7b\u5bf9\u5934\uff0c\u5bb6\u5e95\u4e30\u539a\uff0c\u80cc\u666f\u6df1\u4e0d\u53ef\u6d4b\uff0c\u597d\u8d4c\u597d\u8272\uff0c\u4e3a\u4eba\u9738\u9053\u8dcb\u6248\uff0c\u4eba\u79f0\u72ec\u9738",
                "\u540d\u5993\uff0c\u5ae3\u7ea2\u9601\u53f0\u67f1\uff0c\u5fc3\u667a\u6210\u719f\uff0c\u9ebb\u5c06\u624b\u6cd5\u8001\u8fa3\u4e14\u5fc3\u601d\u7ec6\u817b\uff0c\u4eba\u79f0\u5c0f\u96c0\u4ed9",
                "\u77e5\u5e9c\u5927\u4eba\uff0c\u5fc3\u601d\u7f1c\u5bc6\uff0c\u5e73\u65e5\u548c\u989c\u60a6\u8272\uff0c\u5b9e\u5219\u8001\u5978\u5de8\u733e\uff0c\u4e0b\u624b\u62db\u62db\u6bd2\u8fa3\uff0c\u4eba\u79f0\u6587\u5927\u500c",
                "\u7687\u5e1d\u8eab\u8fb9\u5f88\u53d7\u5ba0\u7231\u7684\u5983\u5b50\uff0c\u4e0b\u4eba\u4eec\u79f0\u4e4b\u4e3a\u51e4\u4eea\u5a18\u5a18\uff0c\u5176\u5b9e\u6df1\u85cf\u4e0d\u9732\uff0c\u771f\u6b63\u7684\u81ea\u6478\u738b"};
        REWARD_TEXT = new String[]{"\u91d1\u94b12000\u4e24", "\u91d1\u94b13000\u4e24", "\u91d1\u94b14000\u4e24",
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
        STORYTEXT_1 = new String[]{"\u660e\u5baa\u5b97\u5e74\u95f4\uff0c\u56fd\u6cf0\u6c11",
                "\u5b89\uff0c\u9ebb\u5c06\u6210\u4e3a\u5bb6\u55bb\u6237",
                "\u6653\u7684\u5a31\u4e50\u9879\u76ee\u3002\u6311\u6218",
                "\u4f20\u8bf4\u4e2d\u7684\u81ea\u6478\u738b\u51e4\u4eea",
                "\u5a18\u5a18\u6210\u4e3a\u4e00\u4f17\u9ad8\u624b\u7684", "\u7ec8\u8eab\u76ee\u6807\u3002       ", "",
                "\u6c5f\u5357\u624d\u5b50\u5510\u5c0f\u864e\uff0c\u6587",
                "\u624d\u517c\u5907\uff0c\u5bf9\u9ebb\u5c06\u66f4\u662f", "\u6df1\u6709\u9020\u8be3\u3002       ", "",
                "\u5c0f\u864e\u7ec8\u65e5\u5468\u65cb\u4e8e\u5fc3\u7231",
                "\u7684\u59d1\u5a18\u5f53\u4e2d\uff0c\u5374\u4e0d\u81ea",
                "\u89c9\u88ab\u63a8\u5411\u4e86\u62ef\u6551\u51e4\u4eea", "\u5a18\u5a18\u7684\u9053\u8def....."};
        POS_MENU = 37;
        POS_X = 0;
        POS_Y = 0;
        // ENEMY_PLAYER_X, ENEMY_PLAYER_Y and TITLE_ENEMY each hold six entries.
        ENEMY_PLAYER_X = new int[]{78, 5, 120, 209, 78, 9};
        ENEMY_PLAYER_Y = new int[]{205, 178, 170, 238, 125, 100};
        TITLE_ENEMY = new String[]{"\u5510 \u5e9c", "\u6c88 \u5b85", "\u8d4c \u9986", "\u795d\u5b85", "\u5ae3 \u7ea2 \u9601",
                "\u5a18 \u5a18 \u5e9c"};
        zhuangNum = 0;
        BIG_BIAOCHE = true;
        FEATURE_IS_ON = true;
        AI_TIMERADD = 5;
        AICheckFitInThread = 5;
        TimerPerRollMax = 10;
        LEVEL_GROUP = 0;
        // ENEMYS has nine entries, the same as PLAYERNAME and REWARD_TEXT.
        ENEMYS = new String[]{"\u6c88\u79cb\u5bb9", "\u6c88\u8001\u7237", "\u6c88\u79cb\u73b2", "\u7a0b\u548f\u8bd7",
                "\u795d\u5c0f\u5c71", "\u6587\u516c\u5b50", "\u67f3\u8bd7\u8bd7", "\u6587\u8001\u7237",
                "\u4e0a\u5b98\u51e4\u4eea"};
        OPPONENTS = new String[]{"\u6c88\u79cb\u5bb9", "\u6c88\u8001\u7237", "\u6c88\u79cb\u73b2", "\u7a0b\u548f\u8bd7",
                "\u795d\u5c0f\u5c71", "\u7a0b\u548f\u8bd7", "\u6587\u516c\u5b50", "\u67f3\u8bd7\u8bd7",
                "\u6587\u8001\u7237", "\u4e0a\u5b98\u51e4\u4eea"};
        ALERT_X = 0;
        ALERT_Y = 0;
        CurFlowIndex = 0;
        battleInitTick = 0;
        TimerCircle = 0;
        int[] skillCounts = {5, 5, 5, 5, 5, 5};
        SKILL_COST = new int[]{200, 100, 200, 200, 200, 200};
        AI_ENEMY_GENDER = 0;
        SKILL_NAMES = new String[]{"\u5077\u5929\u6362\u65e5", "\u5929\u773c"};
        SKILL_DESC = new String[]{"\u53ef\u4ee5\u9009\u62e9\u4efb\u610f\u6570\u91cf\u7684\u724c\u968f\u673a\u6362\u53d6\u65b0\u724c",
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
        MIDDLEMENU = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u5c40\u95f4\u5b58\u76d8", "\u67e5\u770b\u6280\u80fd",
                "\u6e38\u620f\u8bbe\u7f6e", "\u8fd4\u56de\u83dc\u5355"};
        POS_STATE = 0;
        MIDDLE_ID = 0;
        FONT.stringWidth("\u5fc3");
        YES_NO = new String[]{"\u662f", "\u5426"};
        confirmCursor = 0;
        confirmDelay = 3;
        aiTimer = 0;
        selectedTile = -1;
        AI_NGAME = false;
        activePlayer = 1;
        MIDDLEMENU_OPTION = null;
        DIALOGUE_TEXT = null;
        I_HITXY = null;
        CurRound = 0;
        roundStage = 0;
        // 74 image slots, all null until they are filled.
        ImgEffects = new Image[74];
        effectIndex = 0;
        effectTick = 0;
        touchX = 0;
        touchY = 0;
        CanSkill = new boolean[5];
        CanBattleMenu = new boolean[7];
        CanMiddleMenu = new boolean[7];
        // Coordinates here reach x 357 and y 633, beyond SCREEN_W and SCREEN_H, so they are not in
        // the 240 by 320 drawing space.
        BUTTONS = new int[][]{{57, 418, 97, 468}, {57, 502, 97, 550}, {6, 462, 46, 505}, {105, 462, 145, 505},
                {6, 588, 98, 633}, {263, 588, 357, 633}, {211, 405, 272, 444}, {211, 458, 272, 496},
                {211, 514, 272, 552}};
        setFullScreenMode(true);
        // GameMidlet.mid must already be set when this canvas is built.
        Display.getDisplay(GameMidlet.mid).setCurrent(this);
        // The thread is started last so that run sees every field above already assigned. Field
        // setup moved after this line would race with that thread.
        new Thread(this).start();
    }

    public final void paint(Graphics g2) {
        // guard against re-entrant painting
        if (EXIT) {
            return;
        }
        EXIT = true;
        // This keeps only keys that are down now but were not down in the previous frame, i.e.
        // keys newly pressed. With gameMode 0b0101 and keysDown 0b0110, last is 0b0010. It must be
        // computed before the next line overwrites gameMode.
        last = (~gameMode) & keysDown;
        gameMode = keysDown;
        g = g2;
        g.setFont(FONT);
        drawFrame();
        // The static g is valid only while drawFrame runs. Any code that draws through it outside
        // paint will find it null.
        g = null;
        // keysDown is cleared only in frames where prevKey was set. Otherwise the mask carries
        // into the next frame's edge detection. prevKey itself is reset every frame.
        if (prevKey != 0) {
            keysDown = 0;
        }
        prevKey = 0;
        // If drawFrame throws, this line is never reached, so EXIT stays true and every later
        // paint returns at once without drawing.
        EXIT = false;
    }

    /**
     * Draws through the static g, so this may only run while paint has g set. Mode 28 ends with
     * break instead of return, which has the same effect because nothing follows the switch.
     */
    private void ProcessPaint() {
        switch (ScriptData.mode) {
            case 0:
                drawSplash();
                return;
            case 1:
                drawSoundOption();
                return;
            case 2:
                loadNextStageAssets();
                return;
            case 3:
                fillScreen(0xFFFFFF);
                // Stays on the white screen until overlayState is -1. It then pauses the music,
                // clears aiTimer and moves to mode 2 for the next frame.
                if (overlayState == -1) {
                    ScriptData.mode = 2;
                    MidiPlayer.pause();
                    aiTimer = 0;
                }
                return;
            case 4:
                handleSelectKeys();
                return;
            case 5:
                confirmOverwrite();
                return;
            case 6:
                handleMenuKey();
                return;
            case 7:
                refreshCarousel();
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
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                canvasAnimator.drawAll(g);
                return;
            case 13:
                prepareFrame();
                // Tiles balkTransImage four times down the screen from y 0. It covers all 320 rows
                // only if the image is at least 80 pixels tall.
                for (int q = 0; q < 4; q++) {
                    drawImageClipped(g, balkTransImage, 0, 0, balkTransImage.getWidth(), balkTransImage.getHeight(), 0, q * balkTransImage.getHeight());
                }
                g.setClip(0, 0, 240, 320);
                canvasAnimator.drawBackground(g);
                // The overlay is drawn only when overlayState is -1 and the animator has not
                // finished.
                if (overlayState == -1 && !CanvasAnimator.finished) canvasAnimator.drawOverlay(g);

                // The animator gets only the keys newly pressed this frame, not held ones.
                canvasAnimator.update(last);
                if (overlayState == -1) {
                    if (!CanvasAnimator.finished) {
                        drawDialogBox(null, "继续");
                    } else {
                        drawDialogBox(null, "继续");
                    }
                }
                return;
            case 14:
                prepareFrame();
                updateGame();
                return;
            case 15:
                drawCarousel();
                return;
            case 16:
                drawTitleAnimation();
                return;
            case 17:
                drawCreditsScroll();
                return;
            case 18:
                handleDialogueInput();
                return;
            case 19:
                drawArchiveInfo();
                return;
            case 20:
                handleItemInput();
                return;
            case 21:
                prepareFrame();
                drawSkillMenu();
                return;
            case 22:
                drawActionList();
                return;
            case 25:
                drawPause();
                return;
            case 26:
                drawTitle();
                return;
            case 27:
                fillScreen(0x295F88);
                prepareFrame();
                drawSaveDialog();
                return;
            case 28:
                handleStageInput();
                break;
            case 30:
                prepareFrame();
                for (int q = 0; q < 4; q++) {
                    drawImageClipped(g, balkTransImage, 0, 0, balkTransImage.getWidth(), balkTransImage.getHeight(), 0, q * balkTransImage.getHeight());
                    g.setClip(0, 0, 240, 320);
                }

                // The end-of-animation branch runs only when drawAnimation returns -1 and no
                // overlay is active. With drawCount above zero the animator frames are reset and
                // mode 13 runs again. Otherwise GAMEOVER is set, and the flow goes to mode 28 when
                // ScriptData.paused is set, or to mode 7 when it is not.
                if (overlayState == -1) {
                    if (actziAnimation.drawAnimation(g, canvasAnimator.frameTick, 120, 150, false, false
                    ) == -1) {
                        if (!(drawCount > 0)) {
                            GAMEOVER = true;
                        }
                        if (!(drawCount > 0)) {
                            if (ScriptData.paused) {
                                // setKeyState runs before the dialogue and speakers for
                                // loadedLevel are loaded, and the mode switch comes last.
                                setKeyState(loadedLevel);
                                ScriptData.loadDialogue(loadedLevel, GAMEOVER);
                                ScriptData.loadSpeakers(loadedLevel);
                                setGameState((byte) 28);
                            } else {
                                int tmpp = (int) ScriptData.mode;
                                keyCodeToMask(tmpp);
                                setGameState((byte) 7);
                            }
                        }
                        else {
                            canvasAnimator.resetFrames();
                            setGameState((byte) 13);
                        }
                        // Rewinds the animation after every branch so it starts from its first
                        // frame the next time it is shown.
                        actziAnimation.setFrame(0);
                    }
                }

                return;

            case 31:
                drawStageScreen();
                return;
            case 32:
                fillScreen(0x000000);
                drawHud(g);
                // actionPending is checked first, so when both flags are set only returnToTitle
                // runs this frame.
                if (boardView.actionPending) {
                    returnToTitle();
                } else if (boardView.loopPending) {
                    continueGame();
                }
                drawDialogButtons(null, "返回");
                return;
            case 33:
                drawScene(g);
                return;
            case 34:
                fillScreen(0x295F88);
                prepareFrame();
                drawLoadDialog();
                return;
            case 51:
                drawWaitScreen();
                return;
            default:
                return;
        }
    }

    // Shows the first help tip for a while once no overlay is active.
    private void tickIntroTip() {
        // The count advances only in frames where overlayState is -1, so time under an overlay
        // does not shorten the tip. The tip ends on the 91st counted frame and clears
        // ScriptData.flags. animStep is shared with the other tips, so two tips active together
        // would advance one counter.
        if (!noviceGuideActive) {
            return;
        }
        if (overlayState == -1) {
            animStep++;
            ScriptData.flags = 1;
            if (animStep > 90) {
                animStep = 0;
                noviceGuideActive = false;
                ScriptData.flags = 0;
            }
        }
    }

    /**
     * Resets the shared counter so the next active tip starts counting from zero.
     */
    public final void dismissHelpTip() {
        animStep = 0;
        controlsHelpActive = false;
    }

    /**
     * Same scheme as the intro tip with flag 2, ending on the 201st counted frame.
     */
    private void tickHelpTip() {
        if (!controlsHelpActive) {
            return;
        }
        if (overlayState == -1) {
            animStep++;
            ScriptData.flags = 2;
            if (animStep > 200) {
                animStep = 0;
                controlsHelpActive = false;
                ScriptData.flags = 0;
            }
        }
    }

    /**
     * Ends the effects and final tips at once and saves, as tickCountdownTip does when its count
     * runs out.
     */
    public final void finishFinalTip() {
        animStep = 0;
        finalHelpActive = false;
        effectsHelpActive = false;
        saveOptions();
    }

    /**
     * Same scheme with flag 3, ending on the 101st counted frame. It also ends the final tip and
     * saves the options.
     */
    private void tickCountdownTip() {
        if (!effectsHelpActive) {
            return;
        }
        if (overlayState == -1) {
            animStep++;
            ScriptData.flags = 3;
            if (animStep > 100) {
                animStep = 0;
                finalHelpActive = false;
                effectsHelpActive = false;
                ScriptData.flags = 0;
                saveOptions();
            }
        }
    }
}
