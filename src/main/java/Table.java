/*
 * Runs a two-seat mahjong table: the wall, both hands, the discard rows, claims, win detection,
 * scoring, the result screens and every drawing step onto a 240x320 Graphics. reset builds the
 * 136-tile wall and deals through startRound and dealHands, and advanceRound plays the deal and
 * then enters play. drawTable draws the table and calls updateTurn, which paces seat 1's autoPlay
 * and applies the computer's queued claims, while onKeyUp handles seat 0's discards, ready
 * declarations and claims. A win goes through declareWin, then updateSettle and finishRound score
 * the hand with FanEvaluator and show the scoreboard, and onKeyDown moves the money. All of these
 * share hands[slot][seat], where meldSlots splits melds from concealed tiles, the discard rows
 * with their counts in row 0, and phase and hasDrawn, which decide what each seat may do next.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Table
{

    /**
     * Set by dealTile when the wall gets too short or a discard row fills, and by the tile drawers
     * when they meet a code outside the valid set. drawTable then forces phase 100 and the settle
     * background on each later frame; startRound clears it.
     */
    public boolean ended;

    /**
     * Tick counter shared by advanceRound, where play starts at 15, and updateTurn, where a turn
     * acts at 5 and a queued claim applies at 10. Setting it to -5 adds five extra ticks before
     * the next action.
     */
    public int tickCount = 0;

    /**
     * deck[0] is the number of tiles left and deck[1..deck[0]] hold their codes, so the 137
     * entries fit the count plus 136 tiles. Taking a tile out shifts the later entries down by
     * one.
     */
    public short deck[] = new short[137];

    /**
     * Indexed [slot][seat]. Slots below meldSlots[seat] hold exposed melds in groups of three.
     * Slots from meldSlots[seat] to 12 are the concealed hand, and slot 13 takes the drawn or
     * claimed tile.
     */
    public int hands[][] = new int[14][2];

    /**
     * discards[0][seat] counts that seat's discards, and rows 1..count hold them in order, so the
     * newest is discards[discards[0][seat]][seat]. A claim lowers the count, which takes the
     * claimed tile off the row. dealTile ends the round once either count reaches 28.
     */
    public int discards[][] = new int[40][2];

    /**
     * Number of a seat's hand slots used by melds. Each new meld adds 3, so slot meldSlots[seat]
     * is the first concealed tile.
     */
    public int meldSlots[] = new int[2];

    /**
     * Bet choice read by drawBetMenu: 0 stakes all of pendingScore and 1 stakes half of it
     * (pendingScore >> 1).
     */
    public static byte betType = 0;

    /**
     * While true, drawBetMenu shows the waiting text until canvas.rollResolved and then pays the
     * bet out.
     */
    public static boolean rollPending = false;

    public int betAmount = 0;

    /**
     * Tick counter in drawBetMenu: the payout happens on its second tick after the roll resolves,
     * and the result text stays until it passes 50.
     */
    public static int betTimer = 0;

    /**
     * Selected hand slot. 13 is the freshly drawn tile, and the lowest reachable slot is
     * meldSlots[0].
     */
    public int cursorIndex = 13;

    /**
     * Seat whose turn it is. Seat 0 acts through the key handlers and seat 1 through autoPlay,
     * which updateTurn calls.
     */
    public int currentSeat;

    /**
     * -1 while no chow choice is open. Otherwise an index into chowOptions starting at 1; the
     * chosen chow uses chowOptions[chowIndex] and chowOptions[chowIndex + 1].
     */
    public int chowIndex = -1;

    /**
     * 1 when the seat on turn holds 14 tiles, with slot 13 filled by a draw or a claim, and must
     * discard; 0 when it must draw next. Kongs set it to 0 to force the replacement draw.
     */
    public int hasDrawn = 1;

    /**
     * Raised once per discard by either seat.
     */
    public int turnCount;

    /**
     * Selects the banner drawEffect shows and the slide drawClaimEffect plays; kind 4 is the win
     * banner, which is drawn near the top.
     */
    public byte claimKind = 0;

    /**
     * buildScoreLines sets it to 10, and settleRound pays fanValue (fan * 10) times it, so 3 fan
     * give 30 * 10 = 300 before the cap at the loser's money.
     */
    public int scoreMultiplier = 100;

    /**
     * Seat that deals. startRound hands it the turn and dealHands gives it the 14th tile;
     * advanceDealer moves it.
     */
    public int dealerSeat = 0;

    /**
     * Raised by advanceDealer each time the deal passes back to seat 0, wrapping from 3 to 0.
     */
    public int windIndex = 0;

    /**
     * -1 while nobody has won. declareWin sets the winning seat, and drawTable puts -1 back on
     * each frame once the round has ended.
     */
    public int winnerSeat;

    /**
     * chowOptions[0] is the number of candidate tiles (3 or 4), or 0 when no choice is pending.
     * Entries 1..4 hold tile codes in ascending order, and each adjacent pair is one possible chow
     * with the discard.
     */
    public int chowOptions[] = new int[5];

    /**
     * The four can* flags are seat 0's claim offers. drawPlayers shows their buttons and onKeyUp
     * answers them; they are cleared when a choice is made, and all but canHu are cleared while
     * the player is listening.
     */
    public boolean canChow;

    public boolean canGang;

    public boolean canPong;

    public boolean canHu;

    public boolean kongReady;

    /**
     * Winning arrangement built by buildWinArrangement and canFormSets: melds and sets fill the
     * slots from 0 in groups of three, and the pair sits in slots 12 and 13. countTile and
     * tileIndexOf read it when given seat 5.
     */
    public int winTiles[] = new int[14];

    /**
     * Computer claim waiting for updateTurn: 1 pong, 2 exposed kong on a discard, 3 concealed kong
     * or promoted pong, 4 chow; 0 means none.
     */
    public int pendingAction = 0;

    /**
     * Money moved by the current settlement. settleRound computes it once, while it is still 0,
     * and startRound clears it. drawBetMenu also treats it as the pot that a bet raises or lowers.
     */
    public int pendingScore;

    /**
     * Amount the stake line of drawScoreboard counts up to. onKeyDown raises it to at least
     * pendingScore before moving a won stake.
     */
    public int scoreBase;

    /**
     * Seat whose queued claim updateTurn still has to apply, or -1 when none is waiting.
     */
    public int pendingSeat = -1;

    /**
     * Round phase: 3 while dealing, 4 in play, 10 while seat 0 is offered a claim, 20 for the
     * frame after declareWin, 30 for the result sequence and 100 after an ended round. onKeyDown
     * acts only in 30 and 100.
     */
    public int phase;

    /**
     * Per-fan enable flags. reset and declareWin set every entry back to true, thirteenCheck
     * clears five of them, and entry 80 gates the self-draw fan and the self-draw animation.
     */
    public boolean fanAllowed[] = new boolean[82];

    /**
     * Banner drawEffectStep shows: 1 to 3 for the computer's chow, pong and kong, 4 for the win
     * banner and 5 for seat 1's pause before declaring its own win. 0 shows none.
     */
    public int effectState;

    /**
     * Set when seat 1 wins on seat 0's discard; drawTable then shows the win banner for
     * callCountdown frames before the animation starts.
     */
    private boolean wonOnPlayerDiscard = false;

    /**
     * Frames of win banner left before a win goes on: dealHands sets 3, a win on seat 0's discard
     * sets 15, and autoPlay counts it down before seat 1 declares a self-drawn win.
     */
    private byte callCountdown = 3;

    /**
     * Text of the settlement, one line per fan plus the total. dealHands replaces the Vector on
     * each deal.
     */
    public Vector scoreLines = new Vector();

    /**
     * Frame count raised by drawTable. drawClaimEffect compares it with claimEffectFrame, and
     * updateSettle uses it as a delay, which is why the win paths set it back to 20.
     */
    public int frameCounter = 20;

    /**
     * autoPlay may skip seat 1's draw only while skipCount is at least 20 and skipSeat differs
     * from currentSeat - 1. A skip sets skipCount to 0 and skipSeat to currentSeat - 1.
     */
    public int skipSeat = 1;

    public int skipCount = 20;

    /**
     * Frame the claim banner is timed from. Claims set it to frameCounter + 10: a claim at frame
     * 100 stores 110, so the banner lasts through frame 130 and the slide joins from frame 115.
     */
    private long claimEffectFrame = 0L;

    /**
     * sevenPairs and thirteenOrphans are set as side effects of sevenCheck and thirteenCheck, and
     * declareWin clears them first so that only the winner's hand sets them. They select the
     * fixed-fan branches of buildScoreLines.
     */
    public boolean sevenPairs;

    public boolean thirteenOrphans;

    public boolean scatteredHand;

    /**
     * True when the winner completed the hand with its own draw; declareWin clears it when the win
     * came from a discard (hasDrawn 0).
     */
    public boolean selfDraw;

    /**
     * Scoreboard page on show. Each page holds 11 lines, and onKeyDown moves it between 0 and
     * maxScroll.
     */
    public byte scrollPos = 0;

    /**
     * Last scoreboard page index, set by settleRound.
     */
    public byte maxScroll = 0;

    /**
     * Shared result of the last settlement: updateSettle sets it to true unless seat 0 won, and
     * onKeyDown reads it to decide which way the money moves.
     */
    public static boolean playerLost = false;

    public GameCanvas canvas;

    /**
     * Fan pattern checks; it is built with this Table and reads its state.
     */
    public FanEvaluator evaluator = null;

    public ScriptData script;

    /**
     * Animation index of canvas.winAnim played in the win sequence, chosen by pickWinAnimation.
     */
    public int winAnimIndex = 0;

    /**
     * When set, the next win banner drawn by drawEffect calls pickWinAnimation, which clears it
     * again.
     */
    public boolean redrawNeeded;

    public int animY = 120;

    /**
     * False while a claim banner is running. drawClaimEffect sets it once the banner expires, and
     * only then does drawCallButtons draw.
     */
    public boolean callButtonsVisible;

    /**
     * Set once idleTicks reaches 250 while the round runs. drawOpponent and drawEmoteDialogA then
     * use the idle frames and lines instead of the claim ones, and resetEmote clears it on player
     * input.
     */
    public boolean idleRemark;

    public int idleTicks = 0;

    /**
     * Starts the player's speech bubble; set by the idle timer and when the claim marquee
     * finishes.
     */
    public boolean showEmoteA;

    /**
     * Timer shared by drawEmoteA and drawEmoteB: a bubble shows while it is from 11 to 34, and
     * both bubbles are cleared once it passes 35.
     */
    public int animTicks = 0;

    /**
     * Index into ScriptData.playerLines or opponentLines and into the reaction tables; 8 to 10 are
     * idle remarks, and the claim ranges are chosen by drawEffectStep and the claim keys.
     */
    public int emoteIndex = 0;

    /**
     * Set while the player's bubble is up; drawOpponent then plays a reaction instead of idling.
     */
    public boolean showEmoteB;

    /**
     * Idle animation index of the opponent sprite, rerolled each time an idle loop ends.
     */
    public int idleFrame = 0;

    /**
     * Frame the opponent sprite rests on after a reaction animation ends.
     */
    public int emoteResetFrame = 0;

    /**
     * Set while the opponent's bubble is up; drawOpponent then plays drawMeldReaction.
     */
    public boolean showEmoteC;

    /**
     * Lets drawEffectStep pick emoteIndex only once per queued claim; updateTurn sets it again
     * when the claim is applied.
     */
    public boolean freshEmote = true;

    /**
     * Kind of the computer's last meld for its reactions and lines: 1 chow, 2 pong, 3 kong.
     * clearEmotes puts it back to 0.
     */
    public byte meldKind = 0;

    /**
     * Opponent speech flag, set by updateTurn when a queued claim is applied; drawEmoteB runs
     * while it is set.
     */
    public boolean showSpeech;

    public int offsetY = 0;

    public int offsetX = 0;

    /**
     * Set together with game state 34 when key 8192 is released with no claim open.
     */
    public boolean returnToTable = false;

    /**
     * With kongReady, makes drawTiles count kongCountdown and discard slot 13 automatically once
     * the count passes 110.
     */
    public boolean countdownActive;

    /**
     * One-shot flag: the next dealHands loads seat 0's hand from a scripted layout and clears it.
     */
    public boolean usePresetHand;

    /**
     * Turns on the kong countdown in drawTurnTile; each claim seat 0 makes clears it.
     */
    public boolean useTurnRule;

    /**
     * lastMeldA to lastMeldC are the tiles of the last chow, low to high, which drawChowSlide
     * slides in.
     */
    public int lastMeldA;

    public int lastMeldB;

    public int lastMeldC;

    /**
     * Seat 0 is ready to win. It is set from a ready declaration when some tile completes the
     * hand; while it is set, pong, chow and kong offers are withdrawn, and a won hand scores one
     * extra fan.
     */
    public boolean listening;

    /**
     * Frame counter for the bob of the call buttons: every 8th frame bobOffset lifts them 3
     * pixels.
     */
    public byte blinkTick = 0;

    public int bobOffset = 0;

    /**
     * Tile shown by drawPongSlide; set by tryClaimPong.
     */
    public int pongTile = 0;

    /**
     * Tile shown by the kong slide and the big centre tile. tryKong, meldConcealedKong and
     * drawCallButtons store a tile code in it.
     */
    public int gangTile = 0;

    /**
     * Offsets subtracted from the panel and button positions in drawCallButtons; every one starts
     * at 0 except bottomOffsetY.
     */
    public int panelOffsetX = 0;

    public int panelOffsetY = 0;

    public int leftOffsetX = 0;

    public int leftOffsetY = 0;

    public int rightOffsetX = 0;

    public int rightOffsetY = 0;

    public int topOffsetX = 0;

    public int topOffsetY = 0;

    public int bottomOffsetX = 0;

    public int bottomOffsetY = 2;

    public int sideOffsetX = 0;

    public int sideOffsetY = 0;

    /**
     * While set, drawTiles shows seat 1's tiles face up; it clears itself once peekTicks passes
     * 80.
     */
    public boolean peekOpponentHand;

    public int peekTicks = 0;

    /**
     * Offsets applied to seat 1's hand, its dealt tiles and the outline on its newest discard.
     */
    public int scrollX = 0;

    public int scrollY = 0;

    /**
     * Two rows of face-down stack tiles drawn by drawStacks; shrinkStacks takes one away per kong,
     * alternating rows.
     */
    public int stackCountA = 4;

    public int stackCountB = 4;

    /**
     * Frames since the last discard; drawDiscardPopup shows the big tile while the count is from 3
     * to 18.
     */
    public int popupTicks = 0;

    public boolean popupActive;

    public int popupTile = 0;

    /**
     * One-shot request handled by swapHands on the next full table draw.
     */
    public boolean swapPending;

    /**
     * Seat 0 asked to declare ready; the flag survives the next discard only if listening is true
     * afterwards.
     */
    public boolean readyDeclared;

    public int discardScroll = 0;

    /**
     * Largest pendingScore seen by settleRound.
     */
    public static int maxWinScore = 0;

    /**
     * Fan total times 10, set by settleRound.
     */
    public int fanValue = 0;

    public int scoreOffsetA = 0;

    public int scoreOffsetB = 0;

    /**
     * Number of scoreLines already revealed; one more appears every 10 frames while it lies on the
     * current page.
     */
    public int scoreShown = 0;

    public int scoreTick = 0;

    /**
     * scoreDone, moneyDone and moneyAnimDone chain the scoreboard animations: scoreDone starts
     * animateStake, which sets moneyDone, which starts animateTotal, which sets moneyAnimDone.
     * Only then does onKeyDown settle on key 8192 or 32.
     */
    public boolean scoreDone;

    public boolean moneyDone;

    /**
     * shownStake and shownMoney are the figures currently drawn for the stake and the total; they
     * step toward scoreBase and canvas.money.
     */
    public static int shownStake = 0;

    public static int shownMoney = 0;

    public boolean moneyAnimDone;

    /**
     * Width and height of one digit cell in numImage.
     */
    public int digitSize = 12;

    /**
     * Tile canWinWith is testing as the winning tile.
     */
    public int winCandidate;

    /**
     * Set by canWinWith from the number of copies of the tested tile in the arrangement: 1 copy
     * gives 2, 2 copies give 1, 3 give 3 (or 4 when the pair uses it) and 4 give 4.
     */
    public int winSlotA = -1;

    /**
     * Seat 0's tiles split by suit for the ready checks: rows 0 to 2 are the three suits with
     * ranks stored as 1 to 9, row 3 the honours as 1 to 7, and -1 marks an empty or used cell.
     */
    public int sortedSuits[][] = new int[4][14];

    /**
     * Counts the chows and exposed kongs seat 0 has made.
     */
    public int claimCount = 0;

    /**
     * Slot 13 tile when canWinNow last ran; drawCallButtons shows it with the win offer.
     */
    public int lastDrawTile;

    /**
     * Counterpart of winSlotA filled by canWinNow's self-drawn test.
     */
    public int winSlotB = -1;

    /**
     * Cell size of one tile in smallTilesImage; a code suit * 10 + rank selects row suit and
     * column rank.
     */
    public int tileW = 12;

    public int tileH = 21;

    /**
     * Subtracted from the x positions in the tile draw helpers.
     */
    public int shadowOffset = 10;

    public byte kongCountdown = 0;

    public int handShiftX = 0;

    public int handShiftY = 0;

    /**
     * Counts updateTurn cycles while seat 0 has to draw; the draw happens on the third.
     */
    public int autoCounter = 0;

    public static String resultText = "";

    public int menuOffset = 30;

    public boolean showBetHint;

    /**
     * False while a dice roll is unresolved; onKeyUp then sends key 8192 straight to the next
     * hand.
     */
    public boolean betReady = true;

    /**
     * Animation index of bannerAnim: 0 plays the intro, after which 1 is held.
     */
    public int marqueeIndex = 0;

    /**
     * Final x positions of the three chow tiles in drawChowSlide.
     */
    public int slideX[] = {63, 96, 129};

    public int slideTick = 0;

    public int slideCount = 0;

    public int slideCount2 = 0;

    public boolean resetSlide;

    public int slideY = 114;

    public int slideOffset = -6;

    public boolean altSlide;

    public boolean altSlide2;

    public boolean slideDone1;

    public boolean slideDone2;

    /**
     * Final frame and tile x positions of the four kong tiles; pongFrameX, pongTileX and pongTileY
     * do the same for the pong slide.
     */
    public int kongFrameX[] = {53, 86, 119, 152};

    public int kongTileX[] = {45, 78, 111, 144};

    public int rowY = 110;

    public int kongTileY = 115;

    public int pongFrameX[] = {98, 82, 114};

    public int pongTileX[] = {91, 75, 107};

    public int pongTileY[] = {66, 113, 113};

    /**
     * Hand slots marked in select mode; swapSelected trades each marked slot with a wall tile.
     */
    public boolean selectedTiles[] = new boolean[14];

    public boolean selectMode;

    public int selectCursor = 0;

    /**
     * While set, the left and right keys replace the drawn tile through autoPickSet, and key 32
     * leaves the mode.
     */
    public boolean discardMode;

    /**
     * Per-code counts read by autoPickSet; a code can be picked only while its count is above 0.
     */
    public int tileCounts[] = new int[37];

    public int lastChosen = 0;

    /**
     * Scratch for the shuffle in autoPickSet; 9 entries cover a whole suit.
     */
    public int shuffleOrder[] = new int[9];

    public int shuffleCount = 0;

    /**
     * Animation index drawOpponent plays as a reaction; autoPickSet also stores the first code of
     * a suit in it.
     */
    public int emoteFrame = 0;


    /**
     * Keeps the canvas for images, money and state changes, and builds the script data and the fan
     * evaluator, which is given this Table.
     */
    public Table(GameCanvas canvas)
    {
        this.canvas = canvas;
        script = new ScriptData();
        evaluator = new FanEvaluator(this);
    }

    /**
     * Chooses winAnimIndex from the first pattern that matches, tried in the order below, with
     * self-draw used only when fanAllowed[80] allows it and the plain win otherwise. Clearing
     * redrawNeeded stops drawEffect from calling it again on each frame of the banner.
     */
    private void pickWinAnimation()
    {
        // sevenPairs describes the winner's hand here because declareWin clears it before running
        // sevenCheck.
        if (sevenPairs)
        {
            if (evaluator.isConnectedSevenPairs())
            {
                winAnimIndex = ScriptData.sevenPairsAnim;
            }
            else
            {
                winAnimIndex = ScriptData.sevenPairsAnim;
            }
        }
        else if (evaluator.isFullFlush())
        {
            winAnimIndex = ScriptData.fullFlushAnim;
        }
        else if (evaluator.isAllPungs())
        {
            winAnimIndex = ScriptData.allPungsAnim;
        }
        else if (evaluator.isPureStraight())
        {
            winAnimIndex = ScriptData.pureStraightAnim;
        }
        else if (evaluator.isTriplePung())
        {
            winAnimIndex = ScriptData.triplePungAnim;
        }
        else if (evaluator.isMixedTripleChow())
        {
            winAnimIndex = ScriptData.mixedTripleChowAnim;
        }
        else if (evaluator.isHalfFlush())
        {
            winAnimIndex = ScriptData.halfFlushAnim;
        }
        else if (fanAllowed[80] && selfDraw)
        {
            winAnimIndex = ScriptData.selfDrawAnim;
        }
        else
        {
            winAnimIndex = ScriptData.plainWinAnim;
        }

        redrawNeeded = false;
    }

    /**
     * Draws one frame of the table. It counts idle time, draws both money figures, runs the turn
     * logic, draws the players, tiles and claim banners, and in phase 30 plays the win or banner
     * animation until it ends and then chooses the next game state. The settle background is drawn
     * last so it covers the table once the round has ended.
     */
    public final void drawTable(Graphics g)
    {
        frameCounter++;

        // A ready or listening player may only win, so the other claim offers are dropped before
        // anything is drawn.
        if (listening || readyDeclared)
        {
            canPong = false;
            canChow = false;
            canGang = false;
        }

        // idleTicks grows only while the round runs; any input that calls resetEmote puts it back
        // to 0.
        if (!ended)
        {
            idleTicks++;
        }
        if (peekOpponentHand)
        {
            peekTicks++;
        }

        // The equality test fires the remark once per idle stretch: at tick 250 the bubble starts
        // with an idle line, and idleTicks keeps counting past it.
        if (idleTicks == 250 && !ended)
        {
            idleRemark = true;
            showEmoteA = true;
            emoteIndex = canvas.randomInt(8, 10);
        }

        // drawDigits with 6 draws seven cells, so each money figure shows seven digits: the
        // opponent's at the top and the player's near the bottom.
        drawDigits(g, canvas.opponentMoney, 6, 2, 30);
        // updateTurn runs here and again after the players are drawn, so its tick counts can
        // advance twice in one frame.
        updateTurn();
        drawPlayers(g);
        drawDigits(g, canvas.money, 6, 152, 285);
        updateTurn();
        drawClaimEffect(g);

        // Speech bubbles are drawn only while the canvas shows hints.
        if (canvas.isHintShown)
        {
            drawEmoteA(g);
            drawEmoteB(g);
        }

        if (phase == 30)
        {
            drawTiles(g);
            // After seat 1 wins on seat 0's discard, the win banner comes first: effectState 4
            // draws it and redrawNeeded makes drawEffect choose the animation, for callCountdown
            // frames (15 when set by the discard).
            if (wonOnPlayerDiscard)
            {
                if (callCountdown > 0)
                {
                    effectState = 4;
                    redrawNeeded = true;
                    callCountdown--;
                }
                else
                {
                    effectState = 0;
                    frameCounter = 20;
                    // winnerSeat holds the winning seat here. When it is not 0 the win animation
                    // runs; when it is 0 the banner animation runs.
                    if (winnerSeat != 0)
                    {
                        canvas.playerWon = true;
                        // A -1 from drawAnimation is treated as the end of the animation; only
                        // then is the money checked and the next game state chosen.
                        if (canvas.winAnim.drawAnimation(g, winAnimIndex, animY, 100, false, false) == -1)
                        {
                            // A player with no money left loses the match; otherwise an opponent
                            // with no money left means the player won it.
                            if (canvas.money <= 0)
                            {
                                canvas.playerWon = false;
                            }
                            else if (canvas.opponentMoney <= 0)
                            {
                                canvas.playerWon = true;
                            }

                            // Both sides still have money, so play goes on in game state 13 with
                            // the score reveal restarted.
                            if (canvas.money > 0 && canvas.opponentMoney > 0)
                            {
                                scoreShown = 0;
                                canvas.winAnim.setFrame(0);
                                canvas.setGameState((byte) 13);
                            }
                            else
                            {
                                // The match is over: story mode loads the stage's closing dialogue
                                // and speakers for the result and moves to state 28; otherwise the
                                // current state is left and state 7 follows.
                                if (ScriptData.storyMode)
                                {
                                    ScriptData.loadDialogue(GameCanvas.currentPlotStage, canvas.playerWon);
                                    ScriptData.loadSpeakers(GameCanvas.currentPlotStage);
                                    canvas.setGameState((byte) 28);
                                }
                                else
                                {
                                    canvas.leaveState(ScriptData.gameState);
                                    canvas.setGameState((byte) 7);
                                }
                                canvas.winAnim.setFrame(0);
                            }
                        }
                    }
                    else
                    {
                        canvas.playerWon = false;
                        // When bannerAnim ends the game moves to state 30 and the banner is
                        // rewound for its next use.
                        if (canvas.bannerAnim.drawAnimation(g, 0, 0, 100, false, false) == -1)
                        {
                            canvas.setGameState((byte) 30);
                            canvas.bannerAnim.setFrame(0);
                        }
                    }
                }
            }
            else
            {
                // Wins that did not come from seat 0's discard skip the banner countdown and go
                // straight to the animation.
                effectState = 0;
                frameCounter = 20;
                if (winnerSeat != 0)
                {
                    if (canvas.winAnim.drawAnimation(g, winAnimIndex, animY, 100, false, false) == -1)
                    {
                        if (canvas.money <= 0)
                        {
                            canvas.playerWon = false;
                        }
                        else if (canvas.opponentMoney <= 0)
                        {
                            canvas.playerWon = true;
                        }

                        if (canvas.money > 0 && canvas.opponentMoney > 0)
                        {
                            scoreShown = 0;
                            canvas.setGameState((byte) 13);
                            canvas.winAnim.setFrame(0);
                        }
                        else
                        {
                            if (ScriptData.storyMode)
                            {
                                ScriptData.loadDialogue(GameCanvas.currentPlotStage, canvas.playerWon);
                                ScriptData.loadSpeakers(GameCanvas.currentPlotStage);
                                canvas.setGameState((byte) 28);
                            }
                            else
                            {
                                canvas.leaveState(ScriptData.gameState);
                                canvas.setGameState((byte) 7);
                            }
                            canvas.winAnim.setFrame(0);
                        }
                    }
                }
                else
                {
                    canvas.playerWon = false;
                    // This path passes 140 rather than 100 to drawAnimation and also rewinds the
                    // claim slides once the banner ends.
                    if (canvas.bannerAnim.drawAnimation(g, 0, 0, 140, false, false) == -1)
                    {
                        canvas.setGameState((byte) 30);
                        canvas.bannerAnim.setFrame(0);
                        resetSlides();
                    }
                }
            }
        }

        // Queued computer claims and the win banners are drawn after the table so they sit over
        // it.
        if (effectState != 0)
        {
            drawEffectStep(g);
        }

        // An ended round forces the settle screen every frame. winnerSeat is reset to -1 so
        // advanceDealer sees no winner.
        if (ended)
        {
            // phase 100 keeps onKeyDown's paging and settle keys live while the ended round's
            // background is shown.
            phase = 100;
            drawSettleBackground(g);
            winnerSeat = -1;
        }
    }

    /**
     * Waits a fixed number of frames before showing the scoreboard: 35 when seat 1 won, otherwise
     * 50. playerLost is true unless seat 0 won.
     */
    public final void updateSettle(Graphics graphics)
    {
        int delay = 50;
        if (winnerSeat == 1) delay = 35;

        // Until the delay passes each call only counts a frame; after it, finishRound runs on
        // every call, settling once and drawing the scoreboard each time.
        if (frameCounter > delay)
        {
            if (winnerSeat != 0)
            {
                playerLost = true;
                finishRound(graphics, true);
                return;
            }
            playerLost = false;
            finishRound(graphics, true);
            return;
        }
        frameCounter++;
    }

    /**
     * Covers the screen with four copies of balkTransImage stacked downward, then centres
     * overImage. Shift binds more loosely than subtraction, so the x is (240 - width) >> 1, e.g.
     * 20 for a 200-pixel image.
     */
    private void drawSettleBackground(Graphics g)
    {
        for (int i = 0; i < 4; i++)
        {
            g.drawImage(canvas.balkTransImage, 0, i * canvas.balkTransImage.getHeight(), 20);
        }
        drawImageClipped(g, 240 - canvas.overImage.getWidth() >> 1, (320 - canvas.overImage.getHeight() >> 1), canvas.overImage.getWidth(), canvas.overImage.getHeight(), 0, 0, canvas.overImage);
    }

    /**
     * Draws the banner for a claim kind at (x, y) with anchor 20, which is Graphics.TOP |
     * Graphics.LEFT. Kind 3 draws nothing, and kind 4 also chooses the win animation the first
     * time it is drawn for a win.
     */
    private void drawEffect(Graphics g, int effectBannerId, int x, int y)
    {
        switch (effectBannerId)
        {
            case 0:
                g.drawImage(canvas.chiButtonImage, x, y, 20);
                return;
            case 1:
                g.drawImage(canvas.pengButtonImage, x, y, 20);
                return;
            case 2:
                g.drawImage(canvas.gangButtonImage, x, y, 20);
                return;
            case 3:
                return;
            case 4:
                g.drawImage(canvas.huButtonImage, x, y, 20);
                if (redrawNeeded)
                {
                    pickWinAnimation();
                }
                return;
            case 5:
                g.drawImage(canvas.huButtonImage, x, y, 20);
                return;
            case 6:
                g.drawImage(canvas.xianBigPai2Image, x, y, 20);
                return;
            default:
                return;
        }
    }

    /**
     * Runs the player's bubble on the shared animTicks: ticks 11 to 34 draw it and mark the
     * opponent to react (showEmoteB), tick 35 draws nothing, and from 36 every emote is cleared
     * and the timer restarts.
     */
    private void drawEmoteA(Graphics g)
    {
        if (!showEmoteA)
        {
            return;
        }
        animTicks++;

        if (animTicks > 10 && animTicks < 35)
        {
            drawEmoteDialogA(g);
            showEmoteB = true;
        }
        else if (animTicks > 35)
        {
            clearEmotes();
            animTicks = 0;
        }
    }

    /**
     * Same timing as drawEmoteA, for the opponent's line; it sets showEmoteC so drawOpponent plays
     * the meld reaction. Both methods add to animTicks, so with both bubbles up the timer runs
     * twice as fast.
     */
    private void drawEmoteB(Graphics g)
    {
        if (!showSpeech)
        {
            return;
        }
        animTicks++;
        if (animTicks > 10 && animTicks < 35)
        {
            drawEmoteDialogB(g);
            showEmoteC = true;
        }
        else if (animTicks > 35)
        {
            clearEmotes();
            animTicks = 0;
        }
    }

    private void resetEmote()
    {
        idleRemark = false;
        idleTicks = 0;
    }

    /**
     * Ends every bubble and reaction and rewinds the opponent sprite. Stages or AI levels 3, 4 and
     * 6 use opponentSpriteInstance and the rest opponentSprite, the same split drawOpponent uses;
     * the idle timer then restarts.
     */
    private void clearEmotes()
    {
        showEmoteA = false;
        showSpeech = false;
        showEmoteB = false;
        showEmoteC = false;
        meldKind = 0;
        if (ScriptData.storyMode)
        {
            if (GameCanvas.currentPlotStage == 3 || GameCanvas.currentPlotStage == 4 || GameCanvas.currentPlotStage == 6)
            {
                canvas.opponentSpriteInstance.setFrame(0);
            }
            else
            {
                canvas.opponentSprite.setFrame(0);
            }
        }
        else if (GameCanvas.aiLevel == 3 || GameCanvas.aiLevel == 4 || GameCanvas.aiLevel == 6)
        {
            canvas.opponentSpriteInstance.setFrame(0);
        }
        else
        {
            canvas.opponentSprite.setFrame(0);
        }
        resetEmote();
    }

    /**
     * Draws the opponent for the given peer id. Without a player bubble it loops idle animations,
     * or the meld reaction while the opponent talks; with a player bubble it plays a reaction
     * chosen from peer, claimKind and emoteIndex. Peers 3, 4 and 6 draw with
     * opponentSpriteInstance at x 160, the others with opponentSprite at x 170.
     */
    public final void drawOpponent(Graphics g, byte peer)
    {
        if (!showEmoteB)
        {
            // Idle frames outside a peer's loop set are moved into it before drawing: peer 3 turns
            // 0 or 6 into 5, and the other peers turn 1 or 3 into 2.
            if (peer == 3)
            {
                if (idleFrame == 0 || idleFrame == 6)
                {
                    idleFrame = 5;
                }
            }
            else if (idleFrame == 1 || idleFrame == 3)
            {
                idleFrame = 2;
            }
            if (showEmoteC)
            {
                // Story mode keys the reaction by plot stage, free play by AI level.
                if (ScriptData.storyMode)
                {
                    drawMeldReaction(g, GameCanvas.currentPlotStage);
                    return;
                }
                drawMeldReaction(g, GameCanvas.aiLevel);
            }
            else if (peer == 3)
            {
                // When an idle loop ends the sprite is rewound and the next idle animation is
                // rolled from the peer's range.
                if (canvas.opponentSpriteInstance.drawAnimation(g, idleFrame, 160, 190, false, false) == -1)
                {
                    canvas.opponentSpriteInstance.setFrame(0);
                    idleFrame = canvas.randomInt(4, 6);
                }
            }
            else if (peer != 4 && peer != 6)
            {
                if (canvas.opponentSprite.drawAnimation(g, idleFrame, 170, 190, false, false) == -1)
                {
                    canvas.opponentSprite.setFrame(0);
                    idleFrame = canvas.randomInt(0, 3);
                }
            }
            else if (canvas.opponentSpriteInstance.drawAnimation(g, idleFrame, 160, 190, false, false) == -1)
            {
                canvas.opponentSpriteInstance.setFrame(0);
                idleFrame = canvas.randomInt(0, 3);
            }
        }
        else
        {
            // With idleRemark set, the per-peer frames below are still overwritten by the
            // claimKind switch, because claimKind is read afterwards.
            if (idleRemark)
            {
                if (peer == 1)
                {
                    emoteFrame = 11;
                    emoteResetFrame = 10;
                }
                else if (peer == 2)
                {
                    emoteFrame = 8;
                    emoteResetFrame = 7;
                }
                else if (peer == 3)
                {
                    emoteFrame = 3;
                    emoteResetFrame = 12;
                }
                else if (peer == 4)
                {
                    emoteFrame = 15;
                    emoteResetFrame = 14;
                }
                else if (peer == 5)
                {
                    emoteFrame = 7;
                    emoteResetFrame = 6;
                }
                else if (peer == 6)
                {
                    emoteFrame = 13;
                    emoteResetFrame = 12;
                }
                else if (peer == 7)
                {
                    emoteFrame = 16;
                    emoteResetFrame = 15;
                }
                else if (peer == 8)
                {
                    emoteFrame = 13;
                    emoteResetFrame = 12;
                }
                else if (peer == 9)
                {
                    emoteFrame = 5;
                    emoteResetFrame = 4;
                }
                else if (peer == 10)
                {
                    emoteFrame = 14;
                    emoteResetFrame = 13;
                }
            }
            // claimKind 0, 1 and 2 are chow, pong and kong. emoteIndex ranges 0-2, 3-5 and 6-7 match
            // the ranges drawEffectStep picks for those stages.
            switch (claimKind)
            {
                // Chow reactions. Each peer maps emoteIndex to an animation and a frame to rest on
                // afterwards; an index with no entry leaves the previous emoteFrame and
                // emoteResetFrame in place.
                case 0:
                    if (peer == 1)
                    {
                        // For peer 1 the second and third choices rest on frame 0 after playing.
                        if (emoteIndex == 0)
                        {
                            emoteFrame = 11;
                            emoteResetFrame = 10;
                            break;
                        }
                        if (emoteIndex == 1)
                        {
                            emoteFrame = 16;
                            emoteResetFrame = 0;
                            break;
                        }
                        if (emoteIndex == 2)
                        {
                            emoteFrame = 13;
                            emoteResetFrame = 0;
                        }
                        break;
                    }
                    // Peers 2 and 3 use one reaction for every chow index.
                    if (peer == 2)
                    {
                        if (emoteIndex <= 2)
                        {
                            emoteFrame = 8;
                            emoteResetFrame = 7;
                        }
                        break;
                    }
                    if (peer == 3)
                    {
                        if (emoteIndex <= 2)
                        {
                            emoteFrame = 3;
                            emoteResetFrame = 12;
                        }
                        break;
                    }
                    if (peer == 4)
                    {
                        if (emoteIndex == 0)
                        {
                            emoteFrame = 15;
                            emoteResetFrame = 14;
                            break;
                        }
                        if (emoteIndex == 1 || emoteIndex == 2)
                        {
                            emoteFrame = 3;
                            emoteResetFrame = 2;
                        }
                        break;
                    }
                    else if (peer == 5)
                    {
                        if (emoteIndex == 0)
                        {
                            emoteFrame = 15;
                            emoteResetFrame = 14;
                            break;
                        }
                        if (emoteIndex == 1 || emoteIndex == 2)
                        {
                            emoteFrame = 5;
                            emoteResetFrame = 4;
                        }
                        break;
                    }
                    else if (peer == 6)
                    {
                        if (emoteIndex == 0 || emoteIndex == 2)
                        {
                            emoteFrame = 13;
                            emoteResetFrame = 12;
                        }
                        else if (emoteIndex == 1)
                        {
                            emoteFrame = 15;
                            emoteResetFrame = 14;
                        }
                        break;
                    }
                    else if (peer == 7)
                    {
                        if (emoteIndex == 0)
                        {
                            emoteFrame = 16;
                            emoteResetFrame = 15;
                            break;
                        }
                        if (emoteIndex == 1 || emoteIndex == 2)
                        {
                            emoteFrame = 27;
                            emoteResetFrame = 26;
                        }
                        break;
                    }
                    else if (peer == 8)
                    {
                        if (emoteIndex == 0)
                        {
                            emoteFrame = 7;
                            emoteResetFrame = 6;
                            break;
                        }
                        if (emoteIndex == 1)
                        {
                            emoteFrame = 18;
                            emoteResetFrame = 17;
                        }
                        else if (emoteIndex == 2)
                        {
                            emoteFrame = 15;
                            emoteResetFrame = 14;
                        }
                        break;
                    }
                    else if (peer == 9)
                    {
                        if (emoteIndex <= 2)
                        {
                            emoteFrame = 5;
                            emoteResetFrame = 4;
                        }
                        break;
                    }
                    else
                    {
                        if (peer == 10 && emoteIndex <= 2)
                        {
                            emoteFrame = 14;
                            emoteResetFrame = 13;
                        }
                        break;
                    }

                // Pong reactions, keyed by emoteIndex 3 to 5; peers 2, 3, 6 and 10 use one
                // reaction for the whole range.
                case 1:
                    if (peer == 1)
                    {
                        if (emoteIndex == 3)
                        {
                            emoteFrame = 7;
                            emoteResetFrame = 6;
                            break;
                        }
                        if (emoteIndex == 4)
                        {
                            emoteFrame = 5;
                            emoteResetFrame = 4;
                        }
                        else if (emoteIndex == 5)
                        {
                            emoteFrame = 13;
                            emoteResetFrame = 0;
                        }
                        break;
                    }
                    if (peer == 2)
                    {
                        if (emoteIndex <= 5)
                        {
                            emoteFrame = 8;
                            emoteResetFrame = 7;
                        }
                        break;
                    }
                    if (peer == 3)
                    {
                        if (emoteIndex <= 5)
                        {
                            emoteFrame = 3;
                            emoteResetFrame = 12;
                        }
                        break;
                    }
                    if (peer == 4)
                    {
                        if (emoteIndex == 3)
                        {
                            emoteFrame = 3;
                            emoteResetFrame = 2;
                            break;
                        }
                        if (emoteIndex == 4 || emoteIndex == 5)
                        {
                            emoteFrame = 15;
                            emoteResetFrame = 14;
                        }
                        break;
                    }
                    else if (peer == 5)
                    {
                        if (emoteIndex == 3)
                        {
                            emoteFrame = 15;
                            emoteResetFrame = 14;
                            break;
                        }
                        if (emoteIndex == 4 || emoteIndex == 5)
                        {
                            emoteFrame = 5;
                            emoteResetFrame = 4;
                        }
                        break;
                    }
                    else if (peer == 6)
                    {
                        if (emoteIndex <= 5)
                        {
                            emoteFrame = 13;
                            emoteResetFrame = 12;
                        }
                        break;
                    }
                    else if (peer == 7)
                    {
                        if (emoteIndex == 3)
                        {
                            emoteFrame = 14;
                            emoteResetFrame = 13;
                            break;
                        }
                        if (emoteIndex == 4 || emoteIndex == 5)
                        {
                            emoteFrame = 16;
                            emoteResetFrame = 15;
                        }
                        break;
                    }
                    else if (peer == 8)
                    {
                        if (emoteIndex == 3)
                        {
                            emoteFrame = 7;
                            emoteResetFrame = 6;
                            break;
                        }
                        if (emoteIndex == 4 || emoteIndex == 5)
                        {
                            emoteFrame = 15;
                            emoteResetFrame = 14;
                        }
                        break;
                    }
                    else if (peer == 9)
                    {
                        if (emoteIndex == 3 || emoteIndex == 5)
                        {
                            emoteFrame = 13;
                            emoteResetFrame = 12;
                            break;
                        }
                        if (emoteIndex == 4)
                        {
                            emoteFrame = 5;
                            emoteResetFrame = 4;
                        }
                        break;
                    }
                    else
                    {
                        if (peer == 10 && emoteIndex <= 5)
                        {
                            emoteFrame = 14;
                            emoteResetFrame = 13;
                        }
                        break;
                    }

                // Kong reactions, keyed by emoteIndex 6 and 7; peer 1 rests on frame 0 afterwards.
                case 2:
                    if (peer == 1)
                    {
                        if (emoteIndex == 6 || emoteIndex == 7)
                        {
                            emoteFrame = 16;
                            emoteResetFrame = 0;
                        }
                        break;
                    }
                    if (peer == 2)
                    {
                        if (emoteIndex <= 7)
                        {
                            emoteFrame = 8;
                            emoteResetFrame = 7;
                        }
                        break;
                    }
                    if (peer == 3)
                    {
                        if (emoteIndex <= 7)
                        {
                            emoteFrame = 3;
                            emoteResetFrame = 12;
                        }
                        break;
                    }
                    if (peer == 4)
                    {
                        if (emoteIndex == 6)
                        {
                            emoteFrame = 15;
                            emoteResetFrame = 14;
                        }
                        else if (emoteIndex == 7)
                        {
                            emoteFrame = 3;
                            emoteResetFrame = 2;
                        }
                        break;
                    }
                    else if (peer == 5)
                    {
                        if (emoteIndex == 6)
                        {
                            emoteFrame = 15;
                            emoteResetFrame = 14;
                        }
                        else if (emoteIndex == 7)
                        {
                            emoteFrame = 7;
                            emoteResetFrame = 6;
                        }
                        break;
                    }
                    else if (peer == 6)
                    {
                        if (emoteIndex == 6)
                        {
                            emoteFrame = 15;
                            emoteResetFrame = 14;
                        }
                        else if (emoteIndex == 7)
                        {
                            emoteFrame = 13;
                            emoteResetFrame = 12;
                        }
                        break;
                    }
                    else if (peer == 7)
                    {
                        if (emoteIndex == 6)
                        {
                            emoteFrame = 14;
                            emoteResetFrame = 13;
                        }
                        else if (emoteIndex == 7)
                        {
                            emoteFrame = 27;
                            emoteResetFrame = 26;
                        }
                        break;
                    }
                    else if (peer == 8)
                    {
                        if (emoteIndex == 6)
                        {
                            emoteFrame = 18;
                            emoteResetFrame = 17;
                            break;
                        }
                        if (emoteIndex == 7)
                        {
                            emoteFrame = 7;
                            emoteResetFrame = 6;
                        }
                        break;
                    }
                    else if (peer == 9)
                    {
                        if (emoteIndex == 6)
                        {
                            emoteFrame = 13;
                            emoteResetFrame = 12;
                            break;
                        }
                        if (emoteIndex == 7)
                        {
                            emoteFrame = 5;
                            emoteResetFrame = 4;
                        }
                        break;
                    }
                    else
                    {
                        if (peer == 10 && (emoteIndex == 6 || emoteIndex == 7))
                        {
                            emoteFrame = 14;
                            emoteResetFrame = 13;
                        }
                        break;
                    }

                default:
                    break;
            }
            // The chosen reaction plays on the peer's sprite, and when drawAnimation reports its
            // end (-1) the sprite is parked on emoteResetFrame rather than restarting.
            if (emoteFrame != -1 && emoteResetFrame != -1)
            {
                if (peer != 3 && peer != 4 && peer != 6)
                {
                    if (canvas.opponentSprite.drawAnimation(g, emoteFrame, 170, 190, false, false) == -1)
                    {
                        canvas.opponentSprite.setFrame(emoteResetFrame);
                    }
                }
                else if (canvas.opponentSpriteInstance.drawAnimation(g, emoteFrame, 160, 190, false, false) == -1)
                {
                    canvas.opponentSpriteInstance.setFrame(emoteResetFrame);
                }
            }
        }
    }

    /**
     * Opponent's reaction to its own meld, keyed by meldKind (1 chow, 2 pong, 3 kong), peer and
     * emoteIndex. frame and resetFrame start at -1, so a combination without an entry draws
     * nothing this frame.
     */
    private void drawMeldReaction(Graphics g, byte peer)
    {
        int frame = -1;
        int resetFrame = -1;
        switch (meldKind)
        {
            case 1:
                // For peer 1, indexes 0 and 2 share one animation and index 1 uses another.
                if (peer == 1)
                {
                    if (emoteIndex == 0)
                    {
                        frame = 3;
                        resetFrame = 2;
                        break;
                    }
                    if (emoteIndex == 1)
                    {
                        frame = 19;
                        resetFrame = 18;
                        break;
                    }
                    if (emoteIndex == 2)
                    {
                        frame = 3;
                        resetFrame = 2;
                    }
                    break;
                }
                if (peer == 2)
                {
                    if (emoteIndex <= 2)
                    {
                        frame = 5;
                        resetFrame = 4;
                    }
                    break;
                }
                if (peer == 3)
                {
                    if (emoteIndex == 0)
                    {
                        frame = 1;
                        resetFrame = 5;
                        break;
                    }
                    if (emoteIndex == 1)
                    {
                        frame = 2;
                        resetFrame = 9;
                        break;
                    }
                    if (emoteIndex == 2)
                    {
                        frame = 1;
                        resetFrame = 5;
                    }
                    break;
                }
                else if (peer == 4)
                {
                    if (emoteIndex == 0)
                    {
                        frame = 8;
                        resetFrame = 7;
                        break;
                    }
                    if (emoteIndex == 1)
                    {
                        frame = 22;
                        resetFrame = 21;
                        break;
                    }
                    if (emoteIndex == 2)
                    {
                        frame = 8;
                        resetFrame = 7;
                    }
                    break;
                }
                else if (peer == 5)
                {
                    if (emoteIndex == 0)
                    {
                        frame = 15;
                        resetFrame = 14;
                        break;
                    }
                    if (emoteIndex == 1 || emoteIndex == 2)
                    {
                        frame = 3;
                        resetFrame = 2;
                    }
                    break;
                }
                else if (peer == 6)
                {
                    if (emoteIndex == 0 || emoteIndex == 2)
                    {
                        frame = 3;
                        resetFrame = 2;
                    }
                    else if (emoteIndex == 1)
                    {
                        frame = 7;
                        resetFrame = 6;
                    }
                    break;
                }
                else if (peer == 7)
                {
                    if (emoteIndex == 0 || emoteIndex == 2)
                    {
                        frame = 18;
                        resetFrame = 17;
                        break;
                    }
                    if (emoteIndex == 1)
                    {
                        frame = 1;
                        resetFrame = 0;
                    }
                    break;
                }
                else if (peer == 8)
                {
                    if (emoteIndex == 0 || emoteIndex == 2)
                    {
                        frame = 3;
                        resetFrame = 2;
                        break;
                    }
                    if (emoteIndex == 1)
                    {
                        frame = 5;
                        resetFrame = 4;
                    }
                    break;
                }
                else if (peer == 9)
                {
                    if (emoteIndex == 0 || emoteIndex == 2)
                    {
                        frame = 3;
                        resetFrame = 2;
                        break;
                    }
                    if (emoteIndex == 1)
                    {
                        frame = 15;
                        resetFrame = 14;
                    }
                    break;
                }
                else
                {
                    if (peer == 10 && emoteIndex <= 2)
                    {
                        frame = 16;
                        resetFrame = 15;
                    }
                    break;
                }
            case 2:
                // Pong reactions: most peers use one animation for indexes 3 to 5, while peers 4
                // and 5 split index 3 from 4 and 5.
                if (peer == 1)
                {
                    if (emoteIndex == 3 || emoteIndex == 4 || emoteIndex == 5)
                    {
                        frame = 13;
                        resetFrame = 12;
                    }
                    break;
                }
                if (peer == 2)
                {
                    if (emoteIndex <= 5)
                    {
                        frame = 5;
                        resetFrame = 4;
                    }
                    break;
                }
                if (peer == 3)
                {
                    if (emoteIndex == 3 || emoteIndex == 4 || emoteIndex == 5)
                    {
                        frame = 1;
                        resetFrame = 5;
                    }
                    break;
                }
                if (peer == 4)
                {
                    if (emoteIndex == 3)
                    {
                        frame = 8;
                        resetFrame = 7;
                        break;
                    }
                    if (emoteIndex == 4 || emoteIndex == 5)
                    {
                        frame = 22;
                        resetFrame = 21;
                    }
                    break;
                }
                else if (peer == 5)
                {
                    if (emoteIndex == 3)
                    {
                        frame = 3;
                        resetFrame = 2;
                        break;
                    }
                    if (emoteIndex == 4 || emoteIndex == 5)
                    {
                        frame = 15;
                        resetFrame = 14;
                    }
                    break;
                }
                else if (peer == 6)
                {
                    if (emoteIndex == 3 || emoteIndex == 4 || emoteIndex == 5)
                    {
                        frame = 3;
                        resetFrame = 2;
                    }
                    break;
                }
                else if (peer == 7)
                {
                    if (emoteIndex == 3 || emoteIndex == 4 || emoteIndex == 5)
                    {
                        frame = 18;
                        resetFrame = 17;
                    }
                    break;
                }
                else if (peer == 8)
                {
                    if (emoteIndex == 3 || emoteIndex == 4 || emoteIndex == 5)
                    {
                        frame = 3;
                        resetFrame = 2;
                    }
                    break;
                }
                else if (peer == 9)
                {
                    if (emoteIndex == 3 || emoteIndex == 4 || emoteIndex == 5)
                    {
                        frame = 15;
                        resetFrame = 14;
                    }
                    break;
                }
                else
                {
                    if (peer == 10 && (emoteIndex == 3 || emoteIndex == 4 || emoteIndex == 5))
                    {
                        frame = 16;
                        resetFrame = 15;
                    }
                    break;
                }
            // Kong reactions: most peers use one animation for index 5 and another for 6 and 7,
            // while peers 2 and 10 use one for the whole range they accept.
            case 3:
                if (peer == 1)
                {
                    if (emoteIndex == 5)
                    {
                        frame = 19;
                        resetFrame = 18;
                    }
                    else if (emoteIndex == 6 || emoteIndex == 7)
                    {
                        frame = 13;
                        resetFrame = 12;
                    }
                    break;
                }
                if (peer == 2)
                {
                    if (emoteIndex <= 7)
                    {
                        frame = 5;
                        resetFrame = 4;
                    }
                    break;
                }
                if (peer == 3)
                {
                    if (emoteIndex == 5)
                    {
                        frame = 1;
                        resetFrame = 5;
                    }
                    else if (emoteIndex == 6 || emoteIndex == 7)
                    {
                        frame = 2;
                        resetFrame = 9;
                    }
                    break;
                }
                if (peer == 4)
                {
                    if (emoteIndex == 5)
                    {
                        frame = 8;
                        resetFrame = 7;
                        break;
                    }
                    if (emoteIndex == 6 || emoteIndex == 7)
                    {
                        frame = 22;
                        resetFrame = 21;
                    }
                    break;
                }
                else if (peer == 5)
                {
                    if (emoteIndex == 5)
                    {
                        frame = 3;
                        resetFrame = 2;
                        break;
                    }
                    if (emoteIndex == 6 || emoteIndex == 7)
                    {
                        frame = 15;
                        resetFrame = 14;
                    }
                    break;
                }
                else if (peer == 6)
                {
                    if (emoteIndex == 5)
                    {
                        frame = 7;
                        resetFrame = 6;
                        break;
                    }
                    if (emoteIndex == 6 || emoteIndex == 7)
                    {
                        frame = 3;
                        resetFrame = 2;
                    }
                    break;
                }
                else if (peer == 7)
                {
                    if (emoteIndex == 5)
                    {
                        frame = 1;
                        resetFrame = 0;
                        break;
                    }
                    if (emoteIndex == 6 || emoteIndex == 7)
                    {
                        frame = 18;
                        resetFrame = 17;
                    }
                    break;
                }
                else if (peer == 8)
                {
                    if (emoteIndex == 5)
                    {
                        frame = 11;
                        resetFrame = 10;
                        break;
                    }
                    if (emoteIndex == 6 || emoteIndex == 7)
                    {
                        frame = 5;
                        resetFrame = 4;
                    }
                    break;
                }
                else if (peer == 9)
                {
                    if (emoteIndex == 5)
                    {
                        frame = 3;
                        resetFrame = 2;
                        break;
                    }
                    if (emoteIndex == 6 || emoteIndex == 7)
                    {
                        frame = 15;
                        resetFrame = 14;
                    }
                    break;
                }
                else
                {
                    if (peer == 10 && (emoteIndex == 5 || emoteIndex == 6 || emoteIndex == 7))
                    {
                        frame = 16;
                        resetFrame = 15;
                    }
                    break;
                }
            default:
                break;
        }
        if (frame != -1 && resetFrame != -1)
        {
            if (peer != 3 && peer != 4 && peer != 6)
            {
                if (canvas.opponentSprite.drawAnimation(g, frame, 170, 190, false, false) == -1)
                {
                    canvas.opponentSprite.setFrame(resetFrame);
                }
            }
            else if (canvas.opponentSpriteInstance.drawAnimation(g, frame, 160, 190, false, false) == -1)
            {
                canvas.opponentSpriteInstance.setFrame(resetFrame);
            }
        }
    }

    /**
     * Draws the talk frame and the player's line. An idle remark shows its line at once; otherwise
     * claim kinds 0 to 2 show the line at emoteIndex, and any other kind leaves the frame empty.
     */
    private void drawEmoteDialogA(Graphics g)
    {
        g.drawImage(canvas.gaTalkImage, 0, 50 - offsetY, 20);
        if (idleRemark)
        {
            GameCanvas.drawTextBox(g, ScriptData.playerLines[emoteIndex], 6, 70 - offsetX, 0, 0, 100, 60, GameCanvas.font, 2);
            return;
        }
        switch (claimKind)
        {
            case 0:
                GameCanvas.drawTextBox(g, ScriptData.playerLines[emoteIndex], 6, 70 - offsetX, 0, 0, 100, 60, GameCanvas.font, 2);
                break;
            case 1:
                GameCanvas.drawTextBox(g, ScriptData.playerLines[emoteIndex], 6, 70 - offsetX, 0, 0, 100, 60, GameCanvas.font, 2);
                break;
            case 2:
                GameCanvas.drawTextBox(g, ScriptData.playerLines[emoteIndex], 6, 70 - offsetX, 0, 0, 100, 60, GameCanvas.font, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the talk frame and the opponent's line for meld kinds 1 to 3; with meldKind 0 only the
     * frame appears.
     */
    private void drawEmoteDialogB(Graphics g)
    {
        g.drawImage(canvas.gaTalkImage, 0, 50 - offsetY, 20);
        switch (meldKind)
        {
            case 1:
                GameCanvas.drawTextBox(g, ScriptData.opponentLines[emoteIndex], 6, 70 - offsetX, 0, 0, 100, 60, GameCanvas.font, 2);
                break;
            case 2:
                GameCanvas.drawTextBox(g, ScriptData.opponentLines[emoteIndex], 6, 70 - offsetX, 0, 0, 100, 60, GameCanvas.font, 2);
                break;
            case 3:
                GameCanvas.drawTextBox(g, ScriptData.opponentLines[emoteIndex], 6, 70 - offsetX, 0, 0, 100, 60, GameCanvas.font, 2);
                break;
            default:
                break;
        }
    }

    /**
     * For 20 frames after claimEffectFrame the claim banner shows. From frame 5 on, the matching
     * meld slide also plays. After that the slides reset and the call buttons may show again.
     */
    private void drawClaimEffect(Graphics g)
    {
        // Banners are skipped when seat 1 is the winner, and the slide waits until the banner has
        // run 5 frames past claimEffectFrame.
        if (winnerSeat != 1 && frameCounter - claimEffectFrame <= 20L)
        {
            drawSlideMarquee(g);
            if (canvas.isSoundShown && frameCounter - claimEffectFrame > 4L)
            {
                if (claimKind == 0)
                {
                    drawChowSlide(g);
                }
                else if (claimKind == 1)
                {
                    drawPongSlide(g);
                }
                else if (claimKind == 2)
                {
                    drawKongSlide(g);
                }
            }
            // The win banner (claimKind 4) sits near the top; the other banners sit lower. The random
            // offsets of 0-2 make them shake.
            if (claimKind == 4)
            {
                drawEffect(g, claimKind, 97 + canvas.randomInt(0, 2), 20 + canvas.randomInt(0, 2));
                return;
            }
            drawEffect(g, claimKind, 97 + canvas.randomInt(0, 2), 160 + canvas.randomInt(0, 2));
            return;
        }
        // Once the banner has expired this runs on every frame, keeping the slides rewound and
        // letting the call buttons show.
        resetSlides();
        callButtonsVisible = true;
    }

    /**
     * Turns effectState into a banner: 1 to 3 are the computer's chow, pong and kong, which also
     * set meldKind and choose the opponent's line once per claim, and 4 is the win banner. Each
     * banner is drawn near the top-left with a small random shake, and state 5 draws nothing but
     * resets ScriptData.phase.
     */
    private void drawEffectStep(Graphics graphics)
    {
        int effectBannerId = 0;
        if (effectState == 1)
        {
            effectBannerId = 0;
            meldKind = 1;
            if (freshEmote)
            {
                emoteIndex = canvas.randomInt(0, 2);
                freshEmote = false;
            }
        }
        else if (effectState == 2)
        {
            effectBannerId = 1;
            meldKind = 2;
            if (freshEmote)
            {
                emoteIndex = canvas.randomInt(3, 5);
                freshEmote = false;
            }
        }
        else if (effectState == 3)
        {
            effectBannerId = 2;
            meldKind = 3;
            if (freshEmote)
            {
                emoteIndex = canvas.randomInt(6, 7);
                freshEmote = false;
            }
        }
        else if (effectState == 4)
        {
            effectBannerId = 4;
        }
        else if (effectState == 5)
        {
            effectBannerId = 5;
            // State 5 is seat 1's pause before declaring its self-drawn win.
            ScriptData.phase = 0;
        }

        if ((effectBannerId != 5) && (effectState != 0))
        {
            drawEffect(graphics, effectBannerId, 7 + canvas.randomInt(0, 2), 7 + canvas.randomInt(0, 2));
            return;
        }
        ScriptData.phase = 0;
    }

    /**
     * Result-screen keys, live only in phases 30 and 100. Key 4 and key 256 page the scoreboard
     * within 0..maxScroll, and key 8192 or 32 settles once the money count-up has finished.
     * Settling moves the stake to or from the opponent, then either starts the next hand (state
     * 26, moving the deal if needed) or ends the match when either side has no money left.
     */
    public final void onKeyDown(int key) {
        if (phase == 30 || phase == 100) {
            if (key == 4) {
                if (scrollPos > 0) {
                    scrollPos--;
                    return;
                }
            } else if (key == 256) {
                if (scrollPos < maxScroll) {
                    scrollPos++;
                    return;
                }
            } else {
                if ((key == 8192 || key == 32) && moneyAnimDone) {
                    if (!playerLost) {
                        // The stake taken from the opponent is at least pendingScore, even if the
                        // count-up was cut short.
                        if (scoreBase < pendingScore) scoreBase = pendingScore;
                        // The player's winnings were already added to canvas.money in settleRound,
                        // so only the opponent's side moves here; a negative amount skips the cap
                        // in adjustOpponentMoney.
                        adjustOpponentMoney(-scoreBase);
                        if (canvas.money <= 0) {
                            canvas.playerWon = false;
                        } else if (canvas.opponentMoney <= 0) {
                            canvas.playerWon = true;
                        }
                        if (canvas.money > 0 && canvas.opponentMoney > 0) {
                            canvas.setGameState((byte) 26);
                            advanceDealer();
                            playerLost = false;
                            resetScoreboard();
                        } else {
                            if (ScriptData.storyMode) {
                                // Story progress moves forward only on a match win and stops at
                                // stage 10.
                                if (canvas.playerWon && GameCanvas.reachedStage < 10) GameCanvas.reachedStage++;
                                canvas.recordStageResult(GameCanvas.currentPlotStage);
                                ScriptData.loadDialogue(GameCanvas.currentPlotStage, canvas.playerWon);
                                ScriptData.loadSpeakers(GameCanvas.currentPlotStage);
                                canvas.setGameState((byte) 28);
                                resetScoreboard();
                            } else {
                                // The player won this hand, so only here can the match be won:
                                // the next opponent is unlocked, and a new unlock is written.
                                GameCanvas.aiLevel = (byte) (canvas.selectedCharacter + 1);
                                if (canvas.playerWon) GameCanvas.aiLevel++;
                                if (!ScriptData.unlocked[GameCanvas.aiLevel - 1]) GameCanvas.saveUnlockedLevel();
                                ScriptData.unlockLevels((byte) (GameCanvas.aiLevel - 1));
                                canvas.leaveState(ScriptData.gameState);
                                canvas.setGameState((byte) 7);
                                resetScoreboard();
                            }
                            canvas.winAnim.setFrame(0);
                        }
                        playerLost = false;
                    } else {
                        // The player lost the hand; settleRound already lowered the player's
                        // money, so here the opponent gains scoreBase unless its money has reached
                        // the cap in adjustOpponentMoney.
                        adjustOpponentMoney(scoreBase);
                        if (canvas.money <= 0) {
                            canvas.playerWon = false;
                        } else if (canvas.opponentMoney <= 0) {
                            canvas.playerWon = true;
                        }
                        if (canvas.money > 0 && canvas.opponentMoney > 0) {
                            canvas.setGameState((byte) 26);
                            advanceDealer();
                        } else {
                            if (ScriptData.storyMode) {
                                if (canvas.playerWon && GameCanvas.reachedStage < 10) GameCanvas.reachedStage++;
                                canvas.recordStageResult(GameCanvas.currentPlotStage);
                                ScriptData.loadDialogue(GameCanvas.currentPlotStage, canvas.playerWon);
                                ScriptData.loadSpeakers(GameCanvas.currentPlotStage);
                                canvas.setGameState((byte) 28);
                            } else {
                                // Outside story mode a win advances the level, and levels up to
                                // the one just beaten become unlocked.
                                // aiLevel holds the stage, which skips 6, so it is counted from
                                // the carousel slot.
                                GameCanvas.aiLevel = (byte) (canvas.selectedCharacter + 1);
                                if (canvas.playerWon) GameCanvas.aiLevel++;
                                ScriptData.unlockLevels((byte) (GameCanvas.aiLevel - 1));
                                canvas.leaveState(ScriptData.gameState);
                                canvas.setGameState((byte) 7);
                            }
                            canvas.winAnim.setFrame(0);
                        }
                        playerLost = false;
                    }
                    GameCanvas.lockKeysFor(0L);
                    return;
                }
                // Any other key before the count-up finishes only tops scoreBase up to
                // pendingScore for a won hand.
                if (!playerLost && scoreBase < pendingScore) {
                    scoreBase = pendingScore;
                }
            }
        }
    }

    /**
     * Main key handler for play, working in layers: result-screen skip and fee, ready and menu
     * keys, cursor moves and the discard while no claim is offered, the chow choice, the claim
     * buttons, select and discard modes, and last the help tips. Several layers can act on one
     * key, because only some branches return.
     */
    public final void onKeyUp(int key)
    {
        // Outside phases 30 and 100, key 8192 with no claim open moves to state 34, and handling
        // then carries on into the layers below.
        if (phase != 30 && phase != 100)
        {
            if ((key == 8192) && (!canPong) && (!canChow) && (!canGang) && (!canHu))
            {
                canvas.setGameState((byte) 34);
                returnToTable = true;
            }
        }
        else if (key == 8192)
        {
            // Outside play, this key costs 100 money to skip to the next round, or ends the game
            // when money runs out.
            // During the win animation (phase 30) it does nothing: the 100 is the drawn game's fee.
            if (phase == 30) return;
            // adjustMoney skips the fee when money is already 0 or less.
            adjustMoney(-100);
            MidiPlayer.pause();
            // Running out of money here ends the match as a loss.
            if (canvas.money <= 0)
            {
                if (ScriptData.storyMode)
                {
                    canvas.recordStageResult(GameCanvas.currentPlotStage);
                    ScriptData.loadDialogue(GameCanvas.currentPlotStage, false);
                    ScriptData.loadSpeakers(GameCanvas.currentPlotStage);
                    canvas.setGameState((byte) 28);
                }
                else
                {
                    canvas.leaveState(ScriptData.gameState);
                    canvas.setGameState((byte) 7);
                }
                canvas.winAnim.setFrame(0);
            }
            else if (!betReady || ended)
            {
                // With money left, the next hand starts when no dice roll is pending or the round
                // had already ended.
                canvas.setGameState((byte) 26);
                advanceDealer();
            }
            ScriptData.phase = 0;
            return;
        }

        // Declaring ready needs a full 14-tile hand; whether the player really is ready is decided
        // at the next discard.
        if (key == 2048 && !ended)
        {
            if (currentSeat == 0 && hasDrawn == 1 && !listening)
            {
                readyDeclared = true;
            }
            resetEmote();
            GameCanvas.lockKeysFor(5L);
        }
        if ((key == 1024) && (!canPong) && (!canChow) && (!canGang) && (!canHu) && (!ended))
        {
            canvas.leaveState(20);
            canvas.setGameState((byte) 20);
            resetEmote();
            discardMode = false;
            GameCanvas.lockKeysFor(5L);
        }
        // The help-tip part of this condition is false only when all three help tips are active at
        // once.
        if ((!canChow) && (!canPong) && (!canGang) && (!canHu) && (!selectMode) && (!discardMode)
                && ((!canvas.noviceGuideActive) || (!canvas.controlsHelpActive) || (!canvas.finalHelpActive)))
        {
            if ((key == 16) && (currentSeat == 0) && (hasDrawn == 1) && (!listening) && (!readyDeclared))
            {
                // Moving left past the first concealed slot wraps to slot 13. Moving right past 13
                // wraps back to meldSlots[0].
                cursorIndex = (cursorIndex <= meldSlots[0]) ? 13 : cursorIndex - 1;
                resetEmote();
                GameCanvas.lockKeysFor(0L);
            }
            else if ((key == 64) && (currentSeat == 0) && (hasDrawn == 1) && (!listening) && (!readyDeclared))
            {
                cursorIndex = (cursorIndex >= 13) ? meldSlots[0] : cursorIndex + 1;
                resetEmote();
                GameCanvas.lockKeysFor(0L);
            }
            else if ((key == 32) && (currentSeat == 0) && (hasDrawn == 1) && (!ended) && (!canHu))
            {
                // Discard: the tile under the cursor goes to the end of seat 0's row. The count is
                // raised before the store, so the first discard lands in row 1.
                canvas.leftSoftKey = 1;
                canvas.rightSoftKey = 1;
                turnCount++;
                discards[0][0]++;
                discards[discards[0][0]][0] = hands[cursorIndex][0];
                // popupTile feeds drawDiscardPopup, which shows the discard in the centre frame
                // for a few frames.
                popupTile = hands[cursorIndex][0];
                // Closing the gap pulls the drawn tile from slot 13 into the hand. The sort then
                // keeps slots meldSlots[0]..12 ordered.
                for (int i = cursorIndex; i < 13; i++)
                {
                    hands[i][0] = hands[i + 1][0];
                }
                sortRange(0, meldSlots[0], 12);
                cursorIndex = 13;
                // Seat 0 now holds 13 tiles and must draw next; slot 13 is not cleared, and
                // hasDrawn 0 marks it as unused.
                hasDrawn = 0;
                // Seat 1 gets the first chance at the discard; a win by it starts the discard-win
                // banner sequence in drawTable.
                int claimer = findClaimer();
                if (claimer != -1)
                {
                    wonOnPlayerDiscard = true;
                    callCountdown = 15;
                    declareWin(claimer);
                }
                else
                {
                    // The order is kong check, then pong check, then chow. Any of them stops the
                    // turn passing to seat 1.
                    if (!tryClaimKong(-1) && !tryClaimPong(-1) && !tryChow())
                    {
                        currentSeat++;
                    }
                }
                // A listening player's pong, chow and kong offers from the checks above are
                // withdrawn.
                if (listening)
                {
                    canPong = false;
                    canChow = false;
                    canGang = false;
                }
                // isSixPairs, isSpecialSet and isReadyHand read seat 0's hand split by suit or in
                // sorted order and give a first answer for listening.
                if (readyDeclared)
                {
                    prepareWinCheck();
                    if (isSixPairs())
                    {
                        listening = true;
                    }
                    else if (!isSpecialSet())
                    {
                        listening = isReadyHand();
                    }
                    else
                    {
                        listening = isSpecialSet();
                    }
                }
                if (readyDeclared && claimer == -1)
                {
                    // The guess above is replaced by trying each tile as the one that would win.
                    listening = false;
                    // Codes 9, 19 and 29 are skipped because the wall holds none of them; c = 14,
                    // for example, tests whether 14 in slot 13 would complete the hand.
                    for (int c = 0; c < 37; c++)
                    {
                        listening |= c % 10 != 9 && canWinWith(0, c);
                    }
                }
                // A declaration that does not lead to listening is dropped, so the player has to
                // declare again.
                if (!listening)
                {
                    readyDeclared = false;
                }
                resetEmote();
                // Restarts the discard popup for this tile.
                popupTicks = 0;
                popupActive = true;
                GameCanvas.lockKeysFor(0L);
            }
            // On seat 0's turn, key 4096 opens game state 21.
            if ((key == 4096) && (currentSeat == 0) && (!ended))
            {
                canvas.setGameState((byte) 21);
                resetEmote();
                GameCanvas.lockKeysFor(0L);
            }
            else if (key == 8192)
            {
                resetEmote();
                GameCanvas.lockKeysFor(0L);
            }
        }
        if ((!canChow) && (!canHu) && (!canPong) && (!canGang))
        {
            // Chow choice: left and right keep chowIndex within 1..chowOptions[0] - 1, so
            // chowOptions[chowIndex + 1] stays a valid option. With options 5, 6, 8 for a
            // discarded 7, index 1 means 5-6 and index 2 means 6-8.
            if (chowIndex != -1)
            {
                if (key == 16)
                {
                    chowIndex = chowIndex == 1 ? 1 : chowIndex - 1;
                    GameCanvas.lockKeysFor(0L);
                }
                else if (key == 64)
                {
                    chowIndex = chowIndex == chowOptions[0] - 1 ? chowIndex : chowIndex + 1;
                    GameCanvas.lockKeysFor(0L);
                }
                else if (key == 32)
                {
                    // Confirming the chow starts the banner 10 frames ahead, like every claim.
                    claimEffectFrame = frameCounter + 10;
                    claimKind = 0;
                    int tile = discards[discards[0][currentSeat]][currentSeat];
                    lastMeldA = tile;
                    // The two chosen tiles are swapped into the first two meld slots: each found
                    // slot takes the tile that sat in the meld slot.
                    for (int idx = meldSlots[0]; idx < 13; idx++)
                    {
                        if (hands[idx][0] == chowOptions[chowIndex])
                        {
                            hands[idx][0] = hands[meldSlots[0]][0];
                            break;
                        }
                    }
                    for (int idx = meldSlots[0] + 1; idx < 13; idx++)
                    {
                        if (hands[idx][0] == chowOptions[chowIndex + 1])
                        {
                            hands[idx][0] = hands[meldSlots[0] + 1][0];
                            break;
                        }
                    }
                    // The tile in the third meld slot moves to slot 13, since that slot becomes
                    // part of the meld and the hand grows to 14 tiles.
                    hands[13][0] = hands[meldSlots[0] + 2][0];
                    // The discard is placed so the meld reads in ascending order. With options 5,
                    // 6, 8 and discard 7, index 1 gives 5, 6, 7 through the last branch and index
                    // 2 gives 6, 7, 8 through the middle one.
                    if (tile < chowOptions[chowIndex])
                    {
                        hands[meldSlots[0]][0] = tile;
                        lastMeldA = tile;
                        hands[meldSlots[0] + 1][0] = chowOptions[chowIndex];
                        lastMeldB = chowOptions[chowIndex];
                        hands[meldSlots[0] + 2][0] = chowOptions[chowIndex + 1];
                        lastMeldC = chowOptions[chowIndex + 1];
                    }
                    else
                    {
                        hands[meldSlots[0]][0] = chowOptions[chowIndex];
                        if (tile < chowOptions[chowIndex + 1])
                        {
                            lastMeldA = tile - 1;
                            hands[meldSlots[0] + 1][0] = tile;
                            lastMeldB = hands[meldSlots[0] + 1][0];
                            hands[meldSlots[0] + 2][0] = chowOptions[chowIndex + 1];
                            lastMeldC = chowOptions[chowIndex + 1];
                        }
                        else
                        {
                            hands[meldSlots[0] + 1][0] = chowOptions[chowIndex + 1];
                            lastMeldB = chowOptions[chowIndex + 1];
                            hands[meldSlots[0] + 2][0] = tile;
                            lastMeldC = tile;
                        }
                    }
                    // The meld is now exposed; seat 0 holds 14 tiles and must discard, so the turn
                    // stays with it.
                    meldSlots[0] += 3;
                    hasDrawn = 1;
                    currentSeat = 0;
                    chowIndex = -1;
                    chowOptions[0] = 0;
                    phase = 4;
                    // Sorting through slot 13 takes in the tile moved there.
                    sortRange(0, meldSlots[0], 13);
                    GameCanvas.lockKeysFor(3L);
                }
            }
        }
        else
        {
            // Win button: every offer is cleared and seat 0 is declared the winner; the banner and
            // the animation choice follow from claimKind 4 and redrawNeeded.
            if ((key == 4) && (canHu))
            {
                resetSlides();
                // The buttons stay hidden until drawClaimEffect finds the banner expired.
                callButtonsVisible = false;
                claimEffectFrame = frameCounter + 10;
                canGang = false;
                canChow = false;
                canPong = false;
                canHu = false;
                phase = 4;
                claimKind = 4;
                redrawNeeded = true;
                declareWin(0);
                // A claim turns off useTurnRule, the switch for the kong countdown in
                // drawTurnTile.
                useTurnRule = false;

                // ScriptData.phase counts up to 4 and then wraps to 0.
                if (ScriptData.phase <= 3)
                {
                    ScriptData.phase++;
                }
                else
                {
                    ScriptData.phase = 0;
                }

                canvas.dismissHelpTip();
                if (canvas.effectsHelpActive)
                {
                    canvas.finishFinalTip();
                }
                GameCanvas.lockKeysFor(5L);
                return;
            }
            // Kong button; emoteIndex is taken from the kong range for the player's line.
            if ((key == 256) && (canGang))
            {
                emoteIndex = canvas.randomInt(6, 7);
                callButtonsVisible = false;
                claimEffectFrame = frameCounter + 10;
                canGang = false;
                canChow = false;
                canPong = false;
                canHu = false;
                // hasDrawn 0 means the kong is on the opponent's discard. hasDrawn 1 means it
                // comes from the hand after a draw.
                if (hasDrawn == 0)
                {
                    claimKind = 2;
                    // claimCount counts the chows and exposed kongs seat 0 makes.
                    claimGang(0);
                    claimCount++;
                }
                else if (hasDrawn == 1)
                {
                    claimKind = 2;
                    meldConcealedKong(0);
                }
                phase = 4;
                useTurnRule = false;
                listening = false;
                // Each kong takes one tile off the stack display.
                shrinkStacks();
                canvas.dismissHelpTip();
                GameCanvas.lockKeysFor(5L);
                return;
            }
            // Chow button. claimChow either completes the meld or, when several chows are
            // possible, leaves chowOptions filled so the choice handler above takes over.
            if ((key == 16) && (canChow))
            {
                clearEmotes();
                emoteIndex = canvas.randomInt(0, 2);
                callButtonsVisible = false;
                canGang = false;
                canChow = false;
                canPong = false;
                canHu = false;
                claimChow(0);
                // claimEffectFrame is set only when claimChow finished the meld itself. With several
                // options the banner waits for the choice.
                if (chowOptions[0] == 0)
                {
                    claimEffectFrame = frameCounter + 10;
                }
                claimKind = 0;
                // chowIndex 1 opens the choice on the first pair of options.
                if (chowOptions[0] != 0)
                {
                    chowIndex = 1;
                }
                else
                {
                    chowIndex = -1;
                }
                claimCount++;
                useTurnRule = false;
                listening = false;
                canvas.dismissHelpTip();
                GameCanvas.lockKeysFor(5L);
                return;
            }
            // Pong button: claimPong moves the discard and two matching tiles into a meld and
            // gives seat 0 the turn with 14 tiles.
            if ((key == 64) && (canPong))
            {
                emoteIndex = canvas.randomInt(3, 5);
                callButtonsVisible = false;
                claimEffectFrame = frameCounter + 10;
                canGang = false;
                canChow = false;
                canPong = false;
                canHu = false;
                claimKind = 1;
                claimPong(0);
                phase = 4;
                useTurnRule = false;
                GameCanvas.lockKeysFor(5L);
                return;
            }
            // Pass. The help-tip part is false only when both help tips are active. If seat 0 has
            // not drawn and the offer came on seat 1's discard, seat 0 takes the turn and draws at
            // once.
            if (key == 8192 && (!canvas.controlsHelpActive || !canvas.finalHelpActive))
            {
                canGang = false;
                canChow = false;
                canPong = false;
                canHu = false;
                if (hasDrawn == 0)
                {
                    if (currentSeat >= 1)
                    {
                        currentSeat = 0;
                        drawTurnTile();
                    }
                    else
                    {
                        currentSeat++;
                    }
                }
                phase = 4;
                GameCanvas.lockKeysFor(0L);
                return;
            }
        }
        // Select mode moves selectCursor with the same wrap as the hand cursor; key 32 trades the
        // marked tiles with the wall and key 4 marks the cursor slot.
        if (selectMode)
        {
            if (key == 16)
            {
                selectCursor = (selectCursor <= meldSlots[0]) ? 13 : selectCursor - 1;
                GameCanvas.lockKeysFor(0L);
            }
            else if (key == 64)
            {
                selectCursor = (selectCursor >= 13) ? meldSlots[0] : selectCursor + 1;
                GameCanvas.lockKeysFor(0L);
            }
            else if (key == 32)
            {
                swapSelected();
            }
            else if (key == 4)
            {
                setSelected(selectCursor, true);
            }
        }
        else if (discardMode)
        {
            // In discard mode either direction key replaces the drawn tile through autoPickSet.
            if (key == 16)
            {
                autoPickSet();
                GameCanvas.lockKeysFor(0L);
            }
            else if (key == 64)
            {
                autoPickSet();
                GameCanvas.lockKeysFor(0L);
            }
            else if (key == 32)
            {
                discardMode = false;
            }
        }
        // Help tips: any nonzero key dismisses the active tip; tips 2 and 3 also clear
        // ScriptData.activeTip, while tip 1 clears the novice guide flags.
        if (ScriptData.activeTip == 1)
        {
            if (key != 0)
            {
                canvas.noviceGuideActive = false;
                canvas.helpTipTicks = 0;
                GameCanvas.lockKeysFor(0L);
                return;
            }
        }
        else if (ScriptData.activeTip == 2)
        {
            if (key != 0)
            {
                if (canvas.controlsHelpActive)
                {
                    canvas.dismissHelpTip();
                }
                ScriptData.activeTip = 0;
                GameCanvas.lockKeysFor(0L);
                return;
            }
        }
        else if ((ScriptData.activeTip == 3) && (key != 0))
        {
            if (canvas.effectsHelpActive)
            {
                canvas.finishFinalTip();
            }
            ScriptData.activeTip = 0;
            GameCanvas.lockKeysFor(0L);
        }
    }

    /**
     * Automatic discard for seat 0 when the kong countdown runs out. It follows the discard branch
     * of onKeyUp but puts slot 13's tile on the row and skips the ready checks, and it does
     * nothing unless seat 0 holds 14 tiles with no kong, win, select or discard mode open.
     */
    private void autoDiscard()
    {
        if (canGang || canHu || selectMode || discardMode ||
                (currentSeat != 0) || (hasDrawn != 1))
        {
            return;
        }
        canvas.leftSoftKey = 1;
        canvas.rightSoftKey = 1;
        turnCount++;
        discards[0][0]++;
        discards[discards[0][0]][0] = hands[13][0];
        for (int i = cursorIndex; i < 13; i++)
        {
            hands[i][0] = hands[i + 1][0];
        }
        sortRange(0, meldSlots[0], 12);
        cursorIndex = 13;
        hasDrawn = 0;
        int claimer = findClaimer();
        if (claimer != -1)
        {
            wonOnPlayerDiscard = true;
            callCountdown = 15;
            declareWin(claimer);
            return;
        }
        if (!tryClaimKong(-1) && !tryClaimPong(-1) && !tryChow())
        {
            currentSeat++;
        }
    }

    /**
     * Starts a new game: every fan is enabled again, the full wall is rebuilt, meld and discard
     * counts and the betting state are cleared, and the first round is dealt.
     */
    public final void reset()
    {
        canvas.confirmHandled = false;
        for (int i = fanAllowed.length - 1; i >= 0; i--)
        {
            fanAllowed[i] = true;
        }
        // deck[0] is set to the full 136 before the tiles are written.
        deck[0] = 136;
        // tile code = suit * 10 + rank, four copies of each
        for (int l = 0; l < 136; l++)
        {
            // Worked through: l = 40 gives l / 4 = 10, suit 10 / 9 = 1 and rank 10 - 9 = 1, so
            // code 11; l = 135 gives 33, suit 3 and rank 6, so code 36. Codes 9, 19 and 29 do not
            // occur.
            deck[l + 1] = (short) ((l / 4) / 9 * 10 + (l / 4 - (l / 4 / 9 * 9)));
        }
        for (int idx = 0; idx < 2; idx++)
        {
            meldSlots[idx] = 0;
            discards[0][idx] = 0;
        }
        resetBetting();
        startRound();
    }

    /**
     * Clears the dice bet state on this table and on the canvas.
     */
    private void resetBetting()
    {
        betTimer = 0;
        betAmount = 0;
        rollPending = false;
        canvas.rollResolved = false;
        canvas.rolledBig = false;
        canvas.betWon = false;
        canvas.isDealing = false;
    }

    /**
     * Clears every per-round flag, sets phase 3 and gives the turn to the dealer, deals both hands
     * and switches to game state 12. currentSeat must be the dealer before dealHands, because the
     * 14th tile goes to currentSeat.
     */
    private void startRound()
    {
        ended = false;
        readyDeclared = false;
        listening = false;
        kongReady = false;
        canHu = false;
        canPong = false;
        canGang = false;
        canHu = false;
        canChow = false;
        ended = false;
        canvas.redrawAll = true;
        effectState = 0;
        pendingScore = 0;
        stackCountB = 4;
        stackCountA = 4;
        phase = 3;
        hasDrawn = 1;
        currentSeat = dealerSeat;
        dealHands();
        wonOnPlayerDiscard = false;
        selfDraw = false;
        currentSeat = dealerSeat;
        sevenPairs = false;
        thirteenOrphans = false;
        scatteredHand = false;
        winCandidate = -1;
        winSlotA = -1;
        lastDrawTile = -1;
        winSlotB = -1;
        scrollPos = 0;
        maxScroll = 0;
        scoreBase = 0;
        resetScoreboard();
        canvas.leftSoftKey = 0;
        canvas.rightSoftKey = 0;
        canvas.setGameState((byte) 12);
    }

    /**
     * Takes a random tile from the wall and closes the gap by shifting the later entries down. The
     * round ends instead, returning -1, when 10 or fewer tiles remain or either seat has 28
     * discards: with deck[0] at 11 a tile is dealt and 10 remain, and the next call ends the
     * round.
     */
    private int dealTile()
    {
        if ((deck[0] > 10) && (discards[0][0] < 28) && (discards[0][1] < 28))
        {
            int index = canvas.randomInt(1, deck[0]);
            short tile = deck[index];
            deck[0]--;
            for (int k = index; k <= deck[0]; k++)
            {
                deck[k] = deck[k + 1];
            }
            return tile;
        }
        ended = true;
        return -1;
    }

    /**
     * Takes one copy of tile out of the wall, for a preset hand. The count is lowered before the
     * search, and the entries after the copy found then shift down one.
     */
    private void removeFromDeck(int tile)
    {
        deck[0]--;
        int found = -100;
        // The loop runs over the wall as it was before the count dropped and keeps the last match.
        for (int k = 1; k <= deck[0] + 1; k++)
        {
            if (deck[k] == tile)
            {
                found = k;
            }
        }
        if (found <= 0)
        {
            return;
        }
        for (int k = found; k <= deck[0]; k++)
        {
            deck[k] = deck[k + 1];
        }
    }

    /**
     * Deals 13 tiles to each seat plus a 14th to the current seat. With usePresetHand, seat 0's hand
     * comes from a scripted layout, e.g. preset 142 loads map (1, 42).
     */
    private void dealHands()
    {
        if (usePresetHand)
        {
            usePresetHand = false;
            int preset = canvas.randomInt(0, 171);
            // If loadMap throws, the exception is ignored and rowTiles is used as it stands.
            try
            {
                script.loadMap(preset / 100, preset % 100);
            }
            catch (Exception exception)
            {
            }
            // Each preset tile also leaves the wall, so the wall holds one copy fewer of every
            // tile given to seat 0.
            for (int idx = 0; idx < 13; idx++)
            {
                removeFromDeck(script.rowTiles[idx]);
                hands[idx][0] = script.rowTiles[idx];
            }

            // meldSlots[1] is 0 here, so this sorts seat 1's slots 0..12 before they are dealt.
            sortRange(1, meldSlots[1], 12);
            for (int idx1 = 0; idx1 < 13; idx1++)
            {
                hands[idx1][1] = dealTile();
            }
        }
        else
        {
            // The normal deal alternates between the seats tile by tile, 13 each.
            for (int j = 0; j < 13; j++)
            {
                hands[j][0] = dealTile();
                hands[j][1] = dealTile();
            }
        }
        callCountdown = 3;
        // The 14th tile goes to the seat on turn, which startRound has set to the dealer.
        hands[13][currentSeat] = dealTile();
        chowOptions[0] = 0;
        winnerSeat = -1;
        chowIndex = -1;
        scoreLines = null;
        scoreLines = new Vector();
    }

    /**
     * Seat 0's draw: it fills slot 13 and then checks for a kong and a self-drawn win. Callers set
     * currentSeat to 0 first, because tryKong and canWinNow read currentSeat. Nothing happens if
     * seat 0 already holds 14 tiles.
     */
    private void drawTurnTile()
    {
        if (hasDrawn == 0)
        {
            hands[13][0] = dealTile();
            hasDrawn = 1;
            canGang = tryKong();
            // When a kong is possible and kongReady is set, the soft keys change and, under
            // useTurnRule, the automatic-discard countdown starts from 0.
            if (kongReady)
            {
                canvas.leftSoftKey = 2;
                canvas.rightSoftKey = 4;
                if (useTurnRule)
                {
                    countdownActive = true;
                    kongCountdown = 0;
                }
            }
            canHu = canWinNow();
        }
    }

    /**
     * seat takes the newest discard of the seat on turn as a pong. The two matching concealed
     * tiles are swapped to the first two meld slots, tiles from the third meld slot on shift up
     * one so slot 13 gets slot 12's tile, and the three meld slots are then written with the tile.
     * With meld slots at 0, hand 3, 5, 5, 7 and discard 5, the result is 5, 5, 5, 3, 7. The
     * claimer then holds 14 tiles and must discard.
     */
    private void claimPong(int seat)
    {
        int tile = discards[discards[0][currentSeat]][currentSeat];
        for (int idx = meldSlots[seat]; idx <= 12; idx++)
        {
            if (hands[idx][seat] == tile)
            {
                hands[idx][seat] = hands[meldSlots[seat]][seat];
                break;
            }
        }
        for (int idx1 = meldSlots[seat] + 1; idx1 <= 12; idx1++)
        {
            if (hands[idx1][seat] == tile)
            {
                hands[idx1][seat] = hands[meldSlots[seat] + 1][seat];
                break;
            }
        }

        for (int k = 12; k >= meldSlots[seat] + 2; k--)
        {
            hands[k + 1][seat] = hands[k][seat];
        }

        hands[meldSlots[seat] + 2][seat] = tile;
        hands[meldSlots[seat] + 1][seat] = tile;
        hands[meldSlots[seat]][seat] = tile;
        meldSlots[seat] += 3;
        sortRange(seat, meldSlots[seat], 13);
        hasDrawn = 1;
        discards[0][currentSeat]--;
        currentSeat = seat;
    }

    /**
     * Exposed kong from a discard. Three matching tiles move to the front, and the middle slot
     * gets the -10 marker that draws as a doubled tile. The claimer then must draw (hasDrawn 0).
     */
    private void claimGang(int seat)
    {
        int tile = discards[discards[0][currentSeat]][currentSeat];
        // Each loop swaps one matching tile into the next meld slot, starting its search at that
        // slot so a copy already placed is not found again.
        for (int idx = meldSlots[seat]; idx <= 12; idx++)
        {
            if (hands[idx][seat] == tile)
            {
                hands[idx][seat] = hands[meldSlots[seat]][seat];
                break;
            }
        }
        for (int idx1 = meldSlots[seat] + 1; idx1 <= 12; idx1++)
        {
            if (hands[idx1][seat] == tile)
            {
                hands[idx1][seat] = hands[meldSlots[seat] + 1][seat];
                break;
            }
        }
        for (int idx = meldSlots[seat] + 2; idx <= 12; idx++)
        {
            if (hands[idx][seat] == tile)
            {
                hands[idx][seat] = hands[meldSlots[seat] + 2][seat];
                break;
            }
        }
        hands[meldSlots[seat] + 2][seat] = tile;
        hands[meldSlots[seat]][seat] = tile;
        // -10 marks the fourth tile of an exposed kong
        hands[meldSlots[seat] + 1][seat] = -10;
        // The seat keeps three fewer concealed slots, and slot 13 is left for the replacement draw
        // that hasDrawn 0 asks for.
        meldSlots[seat] += 3;
        sortRange(seat, meldSlots[seat], 12);
        hasDrawn = 0;
        discards[0][currentSeat]--;
        currentSeat = seat;
    }

    /**
     * Seat's chow on the newest discard; honour codes (30 and up) cannot be chowed. It records
     * which neighbours the hand holds; a single possible chow is built at once through shiftTiles,
     * while several leave chowOptions filled for the choice handler in onKeyUp and defer the rest.
     */
    private void claimChow(int seat)
    {
        int complete = 1;
        int pai = discards[discards[0][currentSeat]][currentSeat];
        if (pai < 30)
        {
            int hasMinus2 = 0;
            int hasMinus1 = 0;
            int hasPlus1 = 0;
            int hasPlus2 = 0;
            for (int idx = meldSlots[seat]; idx < 13; idx++)
            {
                int hand = hands[idx][seat];
                // hasMinus2, hasMinus1, hasPlus1 and hasPlus2 flag holding discard-2, discard-1, discard+1 and discard+2.
                if ((pai % 10 > 1) && (pai - hand == 2))
                {
                    hasMinus2 = 1;
                }
                if ((pai % 10 > 0) && (pai - hand == 1))
                {
                    hasMinus1 = 1;
                }
                if ((pai % 10 < 8) && (hand - pai == 1))
                {
                    hasPlus1 = 1;
                }
                if ((pai % 10 < 7) && (hand - pai == 2))
                {
                    hasPlus2 = 1;
                }
            }
            // Both lower neighbours held: without the one above, the only chow is pai-2, pai-1,
            // pai; with it the options are two below, one below and one above, plus two above if
            // held. Discard 7 with 5, 6 and 8 held gives options 5, 6, 8.
            if ((hasMinus2 & hasMinus1) != 0)
            {
                if (hasPlus1 == 0)
                {
                    shiftTiles(seat, pai - 2, pai - 1);
                    hands[meldSlots[seat]][seat] = pai - 2;
                    lastMeldA = pai - 2;
                    hands[meldSlots[seat] + 1][seat] = pai - 1;
                    lastMeldB = pai - 1;
                    hands[meldSlots[seat] + 2][seat] = pai;
                    lastMeldC = pai;
                }
                else
                {
                    chowOptions[0] = 3;
                    chowOptions[1] = pai - 2;
                    chowOptions[2] = pai - 1;
                    chowOptions[3] = pai + 1;
                    if (hasPlus2 != 0)
                    {
                        chowOptions[0]++;
                        chowOptions[4] = pai + 2;
                    }
                    complete = 0;
                }
            }
            else if ((hasMinus1 & hasPlus1) != 0)
            {
                // One below and one above held but not two below: only the middle chow, unless two
                // above is also held, which gives options pai-1, pai+1, pai+2.
                if (hasPlus2 == 0)
                {
                    shiftTiles(seat, pai - 1, pai + 1);
                    hands[meldSlots[seat]][seat] = pai - 1;
                    lastMeldA = pai - 1;
                    hands[meldSlots[seat] + 1][seat] = pai;
                    lastMeldB = pai;
                    hands[meldSlots[seat] + 2][seat] = pai + 1;
                    lastMeldC = pai + 1;
                }
                else
                {
                    chowOptions[0] = 3;
                    chowOptions[1] = pai - 1;
                    chowOptions[2] = pai + 1;
                    chowOptions[3] = pai + 2;
                    complete = 0;
                }
            }
            else if ((hasPlus1 & hasPlus2) != 0)
            {
                // Only the two upper neighbours held: the chow pai, pai+1, pai+2.
                shiftTiles(seat, pai + 1, pai + 2);
                hands[meldSlots[seat]][seat] = pai;
                lastMeldA = pai;
                hands[meldSlots[seat] + 1][seat] = pai + 1;
                lastMeldB = pai + 1;
                hands[meldSlots[seat] + 2][seat] = pai + 2;
                lastMeldC = pai + 2;
            }
        }
        // Once a single chow is made the meld is committed, the discard leaves the row and seat
        // takes the turn holding 14 tiles.
        if (complete != 0)
        {
            meldSlots[seat] += 3;
            sortRange(seat, meldSlots[seat], 13);
            hasDrawn = 1;
            discards[0][currentSeat]--;
            currentSeat = seat;
            phase = 4;
        }
    }

    /**
     * Prepares a chow meld. Concealed tiles shift up one slot so the meld slot is free and slot 13
     * receives slot 12's tile, then tile1 and tile2 are swapped into the second and third meld
     * slots. Setting the loop index to 100 ends each search after its first match, and the caller
     * then writes all three meld slots, overwriting the copy left in the first.
     */
    private void shiftTiles(int seat, int tile1, int tile2)
    {
        for (int idx = 13; idx > meldSlots[seat]; idx--)
        {
            hands[idx][seat] = hands[idx - 1][seat];
        }

        for (int k = meldSlots[seat] + 1; k < 14; k++)
        {
            if (hands[k][seat] == tile1)
            {
                hands[k][seat] = hands[meldSlots[seat] + 1][seat];
                k = 100;
            }
        }

        for (int k1 = meldSlots[seat] + 2; k1 < 14; k1++)
        {
            if (hands[k1][seat] == tile2)
            {
                hands[k1][seat] = hands[meldSlots[seat] + 2][seat];
                k1 = 100;
            }
        }
    }

    /**
     * Declares a kong from a 14-tile hand. It first looks for four concealed copies, counting the
     * drawn tile in slot 13; failing that, it looks for an exposed pong whose fourth copy is
     * concealed. Either way the seat must then draw a replacement (hasDrawn 0).
     */
    private void meldConcealedKong(int seat)
    {
        int tile = -1;
        int found = 0;
        // Candidates are taken from slots up to 10, while countTile counts copies through slot 13.
        for (int idx = meldSlots[seat]; idx <= 10; idx++)
        {
            if (countTile(seat, hands[idx][seat], meldSlots[seat], 13) == 4)
            {
                tile = hands[idx][seat];
                gangTile = tile;
                found = 1;
                break;
            }
        }
        if (found != 0)
        {
            for (int idx = meldSlots[seat]; idx <= 12; idx++)
            {
                if (hands[idx][seat] == tile)
                {
                    hands[idx][seat] = hands[meldSlots[seat]][seat];
                    break;
                }
            }
            for (int idx1 = meldSlots[seat] + 1; idx1 <= 12; idx1++)
            {
                if (hands[idx1][seat] == tile)
                {
                    hands[idx1][seat] = hands[meldSlots[seat] + 1][seat];
                    break;
                }
            }
            for (int idx3 = meldSlots[seat] + 2; idx3 <= 12; idx3++)
            {
                if (hands[idx3][seat] == tile)
                {
                    hands[idx3][seat] = hands[meldSlots[seat] + 2][seat];
                    break;
                }
            }
            // The fourth copy's slot takes the tile from slot 13, so the hand loses exactly the
            // four kong tiles.
            for (int idx2 = meldSlots[seat] + 3; idx2 <= 12; idx2++)
            {
                if (hands[idx2][seat] == tile)
                {
                    hands[idx2][seat] = hands[13][seat];
                    break;
                }
            }
            // concealed kong: -1 and -11 are face-down markers around the shown tile
            hands[meldSlots[seat]][seat] = -1;
            hands[meldSlots[seat] + 1][seat] = tile;
            hands[meldSlots[seat] + 2][seat] = -11;
            meldSlots[seat] += 3;
        }
        else
        {
            // Promoting a pong: a meld group whose three slots match, with exactly one more copy
            // among the concealed slots. Concealed kongs (-1, tile, -11) and exposed kongs (tile,
            // -10, tile) do not have three equal slots, so they are passed over.
            for (int idx = 0; idx <= meldSlots[seat]; idx += 3)
            {
                if ((hands[idx][seat] == hands[idx + 1][seat]) &&
                        (hands[idx][seat] == hands[idx + 2][seat]) &&
                        (countTile(seat, hands[idx][seat], meldSlots[seat], 13) == 1))
                {
                    tile = hands[idx][seat];
                    gangTile = tile;
                    found = 1;
                    break;
                }
            }
            if (found != 0)
            {
                // The middle slot of that pong becomes -10, drawn as a doubled tile, and the loose
                // copy is replaced by slot 13's tile; meldSlots stays as it was.
                int meldIndex = tileIndexOf(seat, tile, 0, meldSlots[seat] - 2);
                hands[meldIndex + 1][seat] = -10;
                for (int l = meldSlots[seat]; l <= 12; l++)
                {
                    if (hands[l][seat] == tile)
                    {
                        hands[l][seat] = hands[13][seat];
                        break;
                    }
                }
            }
        }
        // Sorting stops at 12 so slot 13 stays free for the replacement draw.
        sortRange(seat, meldSlots[seat], 12);
        hasDrawn = 0;
    }

    /**
     * Deal animation step. After 15 calls the round enters play (phase 4), both concealed hands
     * are sorted and, if seat 0 is on turn, its kong and win offers are checked on the 14 dealt
     * tiles.
     */
    public final void advanceRound(Graphics g)
    {
        tickCount++;
        drawDealingHands(g);
        if (tickCount >= 15)
        {
            phase++;
            tickCount = 0;
            sortRange(0, meldSlots[0], 12);
            sortRange(1, meldSlots[1], 12);
            // The dealer's first turn is checked here, as its 14th tile came from dealHands and
            // not from drawTurnTile.
            if (currentSeat == 0)
            {
                canGang = tryKong();
                canHu = canWinNow();
            }
            frameCounter = 20;
            claimEffectFrame = 0L;
            canvas.setGameState((byte) 11);
        }
    }

    /**
     * phase 20 is set by declareWin and lasts one frame before becoming 30, which drawTable uses
     * for the result sequence.
     */
    private void drawPlayers(Graphics g)
    {
        if (phase == 20)
        {
            // ended is cleared on the win frame so the ended-round screen does not replace the
            // result sequence.
            ended = false;
            drawTiles(g);
            phase = 30;
        }
        else
        {
            drawTiles(g);
        }
        // Claim buttons show only before a win (phase below 20); the win button also shows while
        // listening.
        if (canHu && phase < 20)
        {
            drawCallButtons(g);
        }
        if ((canPong || canChow || canGang) && phase < 20 && !listening)
        {
            drawCallButtons(g);
        }
    }

    /**
     * Draws the claim panel, the buttons on offer and the tile in question. The buttons bob:
     * blinkTick wraps after 8, and on that frame bobOffset 3 lifts them by 3 pixels.
     */
    private void drawCallButtons(Graphics g)
    {
        if (!callButtonsVisible)
        {
            return;
        }

        g.drawImage(canvas.crossImage, 45 - panelOffsetX, 67 - panelOffsetY, 20);
        if (++blinkTick > 7)
        {
            blinkTick = 0;
            bobOffset = 3;
        }
        else
        {
            bobOffset = 0;
        }

        if (canGang)
            g.drawImage(canvas.gangButtonImage, 98 - panelOffsetX - bottomOffsetX, 182 - bobOffset - panelOffsetY - bottomOffsetY, 20);
        if (canHu)
            g.drawImage(canvas.huButtonImage, 99 - panelOffsetX - rightOffsetX, 67 - bobOffset - panelOffsetY - rightOffsetY, 20);
        if (canPong)
            g.drawImage(canvas.pengButtonImage, 155 - panelOffsetX - topOffsetX, 120 - bobOffset - panelOffsetY - topOffsetY, 20);
        if (canChow)
            g.drawImage(canvas.chiButtonImage, 45 - panelOffsetX - leftOffsetX, 120 - bobOffset - panelOffsetY - leftOffsetY, 20);
        g.drawImage(canvas.tileFrameImage, 103 - sideOffsetX, 121 - sideOffsetY, 20);
        // Only the newest seat-1 discard meets the condition, so it is the tile drawn in the
        // centre frame, and gangTile is taken from it when a kong is offered.
        for (int idx4 = discards[0][1]; idx4 > 0; idx4--)
        {
            if ((canGang || canPong || canHu || canChow) && currentSeat == 1 && idx4 == discards[0][1])
            {
                drawBigTile(g, discards[idx4][1], 95 - sideOffsetX, 125 - sideOffsetY, 2);
                if (canGang)
                {
                    gangTile = discards[idx4][1];
                }
            }
        }

        // On seat 0's own turn the centre shows gangTile for a kong offer and the drawn tile for a
        // win offer.
        for (int idx4 = discards[0][0]; idx4 >= 0; idx4--)
        {
            if (canGang && currentSeat == 0)
            {
                drawBigTile(g, gangTile, 95 - sideOffsetX, 125 - sideOffsetY, 2);
            }
        }
        for (int idx4 = discards[0][0]; idx4 >= 0; idx4--)
        {
            if (canHu && currentSeat == 0)
            {
                drawBigTile(g, lastDrawTile, 95 - sideOffsetX, 125 - sideOffsetY, 2);
            }
        }
    }

    /**
     * Draws every tile. In game state 13 only seat 0's hand and melds are drawn, 20 pixels further
     * right; otherwise the full table: stacks, seat 1's hand (face down unless seat 1 won) and
     * melds, both discard rows, seat 0's melds and hand with cursor and chow outlines, and the
     * discard popup.
     */
    public final void drawTiles(Graphics g)
    {
        if (ScriptData.gameState == 13)
        {
            for (int idx = meldSlots[0]; idx < 14; idx++)
            {
                int handOffset;
                // Tiles after the cursor move 8 pixels right to make room for the enlarged
                // selected tile, which is also drawn 5 pixels higher on seat 0's turn.
                if (idx <= cursorIndex)
                {
                    handOffset = idx * 12;
                }
                else
                {
                    handOffset = idx * 12 + 8;
                }

                int handY = (idx == cursorIndex && currentSeat == 0) ? 255 : 260;
                drawHandTile(g, hands[idx][0], handOffset - handShiftX + 20, handY - handShiftY, ((idx == cursorIndex) && (currentSeat == 0)));
            }
            for (int idx = 0; idx < meldSlots[0]; idx++)
            {
                // The -1 slot of a concealed kong is skipped here, because the -11 slot draws the
                // whole kong.
                if (hands[idx][0] != -1)
                {
                    // -10 is the fourth tile of an exposed kong: the tile before it is drawn
                    // twice, the copy 5 pixels higher.
                    if (hands[idx][0] == -10)
                    {
                        drawTileSprite(g, hands[idx - 1][0], idx * 14, 260, 0);
                        drawTileSprite(g, hands[idx - 1][0], idx * 14, 255, 0);
                    }
                    else if (hands[idx][0] == -11)
                    {
                        // -11 ends a concealed kong: two backs go around the tile before it, which
                        // is drawn raised.
                        drawImageClipped(g, idx * 14 - 6, 260, tileW, tileH, tileW * 8, tileH * 3, canvas.smallTilesImage);
                        drawImageClipped(g, idx * 14 + 20, 260, tileW, tileH, tileW * 8, tileH * 3, canvas.smallTilesImage);
                        drawTileSprite(g, hands[idx - 1][0], idx * 14 - 14, 255, 0);
                    }
                    else
                    {
                        drawTileSprite(g, hands[idx][0], idx * 14, 260, 0);
                    }
                }
            }
        }
        else
        {
            drawTableBack(g);
            swapHands();
            drawStacks(g);
            for (int idx = meldSlots[1]; idx < 14; idx++)
            {
                // Seat 1's hand runs right to left from x 160; its drawn tile sits apart at x 2
                // and appears only while seat 1 holds it.
                int handOffset = (idx == 13) ? 2 : 160 - idx * 12;
                if ((idx < 13) || (idx == 13) && (currentSeat == 1) && (hasDrawn == 1))
                {
                    if (winnerSeat != 1)
                    {
                        drawImageClipped(g, handOffset + 30 - scrollX, 108 - scrollY, tileW, tileH, tileW * 7, tileH * 3, canvas.smallTilesImage);
                    }
                    else
                    {
                        drawTileSprite(g, hands[idx][1], handOffset, 108, 2);
                    }
                }
                // Peeking shows seat 1's faces until peekTicks, counted in drawTable, passes 80.
                if (peekOpponentHand)
                {
                    drawHandTile(g, hands[idx][1], handOffset + 20 - scrollX, 40, false);
                    if (peekTicks > 80)
                    {
                        peekOpponentHand = false;
                        peekTicks = 0;
                    }
                }
            }
            for (int idx = 0; idx < meldSlots[1]; idx++)
            {
                // Seat 1's concealed kongs draw as backs: -1, -11 and the shown tile just before a
                // -11 all use the back cell.
                if (hands[idx][1] == -1)
                {
                    drawImageClipped(g, 162 - (idx * tileW) + 30, 105, tileW, tileH, tileW * 8, tileH * 3, canvas.smallTilesImage);
                }
                else if (hands[idx][1] == -10)
                {
                    drawTileSprite(g, hands[idx - 1][1], 162 - (idx * tileW), 105, 2);
                    drawTileSprite(g, hands[idx - 1][1], 162 - (idx * tileW), 103, 2);
                }
                else if (hands[idx][1] == -11)
                {
                    drawImageClipped(g, 162 - (idx * tileW) + 30, 105, tileW, tileH, tileW * 8, tileH * 3, canvas.smallTilesImage);
                    drawImageClipped(g, 162 - (idx * tileW) + tileW + 30, 103, tileW, tileH, tileW * 8, tileH * 3, canvas.smallTilesImage);
                }
                else if ((idx + 1 < meldSlots[1]) && (hands[idx + 1][1] == -11))
                {
                    drawImageClipped(g, 162 - (idx * tileW) + 30, 105, tileW, tileH, tileW * 8, tileH * 3, canvas.smallTilesImage);
                }
                else
                {
                    drawTileSprite(g, hands[idx][1], 162 - (idx * tileW), 105, 2);
                }
            }
            // Discards run 14 to a row: seat 0's 15th discard is at x 14 - 17 = -3 on the row at y
            // 233, and entries past 28 move to y 98. Seat 1's rows mirror this from x 189.
            for (int idx = discards[0][0]; idx > 0; idx--)
            {
                int discX = idx * 14 - 17;
                int discY = 208;
                if (idx > 28)
                {
                    discX = (idx - 28) * 14 - 17;
                    discY = 98;
                }
                else if (idx > 14)
                {
                    discX = (idx - 14) * 14 - 17;
                    discY = 233;
                }
                drawTileSprite(g, discards[idx][0], discX, discY, 0);
            }
            for (int idx = discards[0][1]; idx > 0; idx--)
            {
                int ePaiX = 189 - idx * 14;
                int ePaiY = 157;
                if (idx > 28)
                {
                    ePaiX = 189 - (idx - 28) * 14;
                    ePaiY = 69;
                }
                else if (idx > 14)
                {
                    ePaiX = 189 - (idx - 14) * 14;
                    ePaiY = 132;
                }
                drawTileSprite(g, discards[idx][1], ePaiX, ePaiY, 2);
                // The newest seat-1 discard gets an outline while seat 0 has a claim to answer.
                if ((canGang || canPong || canHu || canChow) && currentSeat == 1 && idx == discards[0][1])
                {
                    g.setColor(4783872);
                    g.drawRect((ePaiX + 30) - scrollX, ePaiY + scrollY, 14, 22);
                }
            }
            for (int idx = 0; idx < meldSlots[0]; idx++)
            {
                if (hands[idx][0] != -1)
                {
                    if (hands[idx][0] == -10)
                    {
                        drawTileSprite(g, hands[idx - 1][0], (idx * 14), 260, 0);
                        drawTileSprite(g, hands[idx - 1][0], (idx * 14), 255, 0);
                    }
                    else if (hands[idx][0] == -11)
                    {
                        drawImageClipped(g, (idx * 14) - 6, 260, tileW, tileH, tileW * 8, tileH * 3, canvas.smallTilesImage);
                        drawImageClipped(g, (idx * 14) + 20, 260, tileW, tileH, tileW * 8, tileH * 3, canvas.smallTilesImage);
                        drawTileSprite(g, hands[idx - 1][0], (idx * 14) - 14, 255, 0);
                    }
                    else
                    {
                        drawTileSprite(g, hands[idx][0], (idx * 14), 260, 0);
                    }
                }
            }
            int k4 = 1;
            int l4 = 1;
            for (int idx = meldSlots[0]; idx < 14; idx++)
            {
                // Same gap rule as the first layout, with 14-pixel spacing.
                int handOffset = (idx <= cursorIndex) ? idx * 14 : idx * 14 + 8;
                int handY = (idx == cursorIndex && currentSeat == 0) ? 255 : 260;
                if ((idx < 13) || (idx == 13) && currentSeat == 0 && (hasDrawn == 1) && (!ended))
                {
                    if (selectMode)
                    {
                        drawSelectionRect(g, 18 + selectCursor * 14, 260);
                    }
                    drawHandTile(g, hands[idx][0], handOffset - handShiftX, handY - handShiftY,
                            (idx == cursorIndex) && (currentSeat == 0));
                    if (!selectMode)
                    {
                        drawTileRaised(g, hands[idx][0], handOffset, handY,
                                (idx == cursorIndex) && (currentSeat == 0));

                        // kongCountdown rises once for each hand tile drawn in a frame while the
                        // countdown is on; past 110 the drawn tile is discarded automatically.
                        if (countdownActive && kongReady)
                        {
                            kongCountdown++;
                            if (kongCountdown > 110)
                            {
                                autoDiscard();
                                countdownActive = false;
                                listening = false;
                                kongCountdown = 0;
                            }
                        }
                    }
                    // During a chow choice, the first hand tile equal to each chosen option gets
                    // an outline; k4 and l4 stop after one match each.
                    if ((chowIndex > 0) && (k4 != 0) && (chowOptions[chowIndex] == hands[idx][0]))
                    {
                        g.setColor(4783872);
                        g.drawRect((handOffset - 1) + 20, 260, 14, 22);
                        k4 = 0;
                    }
                    if ((chowIndex > 0) && (l4 != 0) && (chowOptions[chowIndex + 1] == hands[idx][0]))
                    {
                        g.setColor(4783872);
                        g.drawRect((handOffset - 1) + 20, 260, 14, 22);
                        l4 = 0;
                    }
                }
            }
        }

        drawDiscardPopup(g);
    }

    /**
     * Takes one stack tile away per kong, top row first: 4 and 4 become 3 and 4, then 3 and 3.
     */
    private void shrinkStacks()
    {
        if (stackCountA == stackCountB)
        {
            stackCountA--;
            return;
        }
        stackCountB--;
    }

    /**
     * Row B is drawn first at y 184 and row A over it at y 179, both running left from x 210 in
     * 12-pixel steps.
     */
    private void drawStacks(Graphics g)
    {
        for (int idx = 0; idx < stackCountB; idx++)
        {
            drawImageClipped(g, (210 - idx * 12), 184, tileW, tileH, tileW * 8, tileH * 3, canvas.smallTilesImage);
        }

        for (int idx = 0; idx < stackCountA; idx++)
        {
            drawImageClipped(g, (210 - idx * 12), 179, tileW, tileH, tileW * 8, tileH * 3, canvas.smallTilesImage);
        }
    }

    /**
     * Times the centre popup for the last discard: ticks 3 to 18 draw the frame and tile, 16
     * frames, after which the popup switches itself off.
     */
    private void drawDiscardPopup(Graphics g)
    {
        if (popupActive)
        {
            popupTicks++;
        }
        else
        {
            popupTicks = 0;
        }
        if (popupTicks > 2 && popupTicks <= 18)
        {
            g.drawImage(canvas.tileFrameImage, 103, 121, 20);
            drawTileFlat(g, popupTile, 95, 124, true);
        }
        else if (popupTicks > 18)
        {
            popupActive = false;
            popupTicks = 0;
        }
    }

    /**
     * Handles a pending swap once: the seats' meld counts trade places, a pairwise loop exchanges
     * values between the two seats' concealed slots, and the ready state is dropped because seat
     * 0's hand has changed.
     */
    private void swapHands()
    {
        if (swapPending)
        {
            int tmp = meldSlots[1];
            meldSlots[1] = meldSlots[0];
            meldSlots[0] = tmp;
            for (int i = meldSlots[0]; i < 14; i++)
            {
                for (int j = meldSlots[1]; j < 14; j++)
                {
                    int t = hands[i][0];
                    hands[i][0] = hands[j][1];
                    hands[j][1] = t;
                }
            }
            swapPending = false;
            readyDeclared = false;
            listening = false;
        }
    }

    /**
     * Shows dingImage along the bottom edge while a ready declaration is pending.
     */
    private void drawTableBack(Graphics g)
    {
        if (readyDeclared)
        {
            g.drawImage(canvas.dingImage, 0, 320 - canvas.dingImage.getHeight(), 20);
        }
    }

    /**
     * Deals visually in batches of four: tickCount 0 to 2 shows 4 tiles per seat, 3 to 5 shows 8,
     * 6 to 8 shows 12, and from 9 the count is capped at 14, of which 13 are drawn.
     */
    private void drawDealingHands(Graphics g)
    {
        int count;
        int limit = (count = (tickCount / 3 + 1) * 4) > 14 ? 14 : count;
        for (int idx = 0; idx < limit; idx++)
        {
            if (idx < 13)
            {
                drawHandTile(g, hands[idx][0], idx * 14 - discardScroll - handShiftX, 260 - handShiftY, false);
            }
            int discX = (idx == 13) ? 80 : 190 - (idx * 12);
            if (idx < 13)
            {
                drawImageClipped(g, discX - scrollX, 108 - scrollY, tileW, tileH, tileW * 7, tileH * 3, canvas.smallTilesImage);
            }
        }
    }

    /**
     * Marks seat as the winner and builds its winning arrangement. On a discard win
     * (hasDrawn 0) the discard is copied into slot 13 and selfDraw is cleared.
     */
    private void declareWin(int seat)
    {
        winnerSeat = seat;
        // The win probes set these for either seat, so they are found again for the winner only.
        for (int i = fanAllowed.length - 1; i >= 0; i--) fanAllowed[i] = true;
        sevenPairs = false;
        thirteenOrphans = false;
        scatteredHand = false;
        // sevenCheck and thirteenCheck set their flags when they succeed; the knitted check runs
        // only when neither matched.
        if (!sevenCheck(seat) && !thirteenCheck(seat)) evaluator.isKnittedHand(seat);
        // winTiles is built here for the scoring and animation checks that follow.
        buildWinArrangement(seat);
        phase = 20;
        selfDraw = true;
        if (hasDrawn == 0)
        {
            selfDraw = false;
            hands[13][seat] = discards[discards[0][currentSeat]][currentSeat];
        }
        currentSeat = seat;
        hasDrawn = 1;
    }

    /**
     * Computes the hand's money once, while pendingScore is 0: fan total times 10 times
     * scoreMultiplier, capped at what the loser holds. 4 fan give 40 * 10 = 400, but only 250
     * moves if the loser has 250. The player's money changes here, kept within 0..9999999, and
     * maxScroll is set for pages of 11 lines.
     */
    private void settleRound()
    {
        if (pendingScore == 0)
        {
            fanValue = buildScoreLines() * 10;
            if (!playerLost)
            {
                if (fanValue * scoreMultiplier > canvas.opponentMoney)
                {
                    pendingScore = canvas.opponentMoney;
                }
                else
                {
                    pendingScore = fanValue * scoreMultiplier;
                }
            }
            else if (fanValue * scoreMultiplier > canvas.money)
            {
                pendingScore = canvas.money;
            }
            else
            {
                pendingScore = fanValue * scoreMultiplier;
            }
            if (winnerSeat == 0)
            {
                shownMoney = canvas.money;
                canvas.money += pendingScore;
                if (canvas.money > 9999999)
                {
                    canvas.money = 9999999;
                }
                if (pendingScore > maxWinScore)
                {
                    maxWinScore = pendingScore;
                }
            }
            else
            {
                shownMoney = canvas.money;
                // The sign flip lets the loss reuse the same addition and leaves pendingScore
                // positive again for display.
                pendingScore = -pendingScore;
                canvas.money += pendingScore;
                if (canvas.money < 0)
                {
                    canvas.money = 0;
                }
                if (pendingScore > maxWinScore)
                {
                    maxWinScore = pendingScore;
                }
                pendingScore = -pendingScore;
            }
            // 11 lines give last page 0, 12 lines give 1, and 22 lines also give 1.
            if (scoreLines.size() % 11 != 0)
            {
                maxScroll = (byte) (scoreLines.size() / 11);
                return;
            }
            maxScroll = (byte) (-1 + (scoreLines.size() / 11));
        }
    }

    /**
     * Adds one line per matched fan to scoreLines and sums the fans. Seven pairs, knitted and
     * thirteen-orphans hands score only their fixed line; other hands are checked against each
     * evaluator pattern below. Self-draw and a listening player add one fan each, a total of 0
     * becomes a 1-fan line, and the last line shows the total times 100.
     */
    private int buildScoreLines()
    {
        int score = 0;
        scoreMultiplier = 10;
        if (sevenPairs)
        {
            if (evaluator.isConnectedSevenPairs())
            {
                scoreLines.addElement("连七对 6番");
                score += 6;
            }
            else
            {
                scoreLines.addElement("七小对 3番");
                score += 3;
            }
        }
        else if (scatteredHand)
        {
            if (evaluator.isSevenStarsUnrelated())
            {
                scoreLines.addElement("七星不靠\t6番");
                score += 6;
            }
            else
            {
                scoreLines.addElement("全不靠 6番");
                score += 6;
            }
        }
        else if (thirteenOrphans)
        {
            scoreLines.addElement("13么 13番");
            score += 13;
        }
        else
        {
            if (evaluator.isBigFourWinds())
            {
                scoreLines.addElement("大四喜 13番");
                score += 13;
            }
            if (evaluator.isBigThreeDragons())
            {
                scoreLines.addElement("大三元 13番");
                score += 13;
            }
            if (evaluator.isAllGreen())
            {
                scoreLines.addElement("绿一色 10番");
                score += 10;
            }
            if (evaluator.isNineGates())
            {
                scoreLines.addElement("九莲宝灯 10番");
                score += 10;
            }
            if (evaluator.isFourKongs(winnerSeat))
            {
                scoreLines.addElement("四杠 13番");
                score += 13;
            }
            if (evaluator.isAllTerminals())
            {
                scoreLines.addElement("清幺九 12番");
                score += 12;
            }
            if (evaluator.isLittleFourWinds())
            {
                scoreLines.addElement("小四喜 12番");
                score += 12;
            }
            if (evaluator.isLittleThreeDragons())
            {
                scoreLines.addElement("小三元 12番");
                score += 12;
            }
            if (evaluator.isAllHonors())
            {
                scoreLines.addElement("字一色 12番");
                score += 12;
            }
            if (evaluator.isFourConcealedPungs())
            {
                scoreLines.addElement("四暗刻 6番");
                score += 6;
            }
            if (evaluator.isPureTerminalChows())
            {
                scoreLines.addElement("一色双龙会 6番");
                score += 6;
            }
            if (evaluator.isQuadrupleChow())
            {
                scoreLines.addElement("一色四同顺 6番");
                score += 6;
            }
            if (evaluator.isFourPureShiftedPungs())
            {
                scoreLines.addElement("一色四节高 6番");
                score += 6;
            }
            if (evaluator.isFourPureShiftedChows())
            {
                scoreLines.addElement("一色四步高 3番");
                score += 3;
            }
            if (evaluator.isThreeKongs(winnerSeat))
            {
                scoreLines.addElement("三杠 3番");
                score += 3;
            }
            if (evaluator.isAllTerminalsAndHonors())
            {
                scoreLines.addElement("7混幺九 3番");
                score += 3;
            }
            if (evaluator.isAllEvenPungs())
            {
                scoreLines.addElement("全双刻 2番");
                score += 2;
            }
            if (evaluator.isFullFlush())
            {
                scoreLines.addElement("清一色 5番");
                score += 5;
            }
            if (evaluator.isPureTripleChow())
            {
                scoreLines.addElement("一色三同顺 2番");
                score += 2;
            }
            if (evaluator.isPureShiftedPungs())
            {
                scoreLines.addElement("一色三节高 2番");
                score += 2;
            }
            if (evaluator.isUpperTiles())
            {
                scoreLines.addElement("全大 2番");
                score += 2;
            }
            if (evaluator.isMiddleTiles())
            {
                scoreLines.addElement("全中 2番");
                score += 2;
            }
            if (evaluator.isLowerTiles())
            {
                scoreLines.addElement("全小 2番");
                score += 2;
            }
            if (evaluator.isPureStraight())
            {
                scoreLines.addElement("清龙 3番");
                score += 3;
            }
            if (evaluator.isThreeSuitedTerminalChows())
            {
                scoreLines.addElement("三色双龙会 3番");
                score += 3;
            }
            if (evaluator.isPureShiftedChows())
            {
                scoreLines.addElement("一色三步高 3番");
                score += 3;
            }
            if (evaluator.isAllFives())
            {
                scoreLines.addElement("全带5 3番");
                score += 3;
            }
            if (evaluator.isTriplePung())
            {
                scoreLines.addElement("三同刻 3番");
                score += 3;
            }
            if (evaluator.isThreeConcealedPungs())
            {
                scoreLines.addElement("三暗刻 3番");
                score += 3;
            }
            if (evaluator.isUpperFour())
            {
                scoreLines.addElement("大于五 3番");
                score += 3;
            }
            if (evaluator.isLowerFour())
            {
                scoreLines.addElement("小于五 2番");
                score += 2;
            }
            if (evaluator.isBigThreeWinds())
            {
                scoreLines.addElement("三风刻 2番");
                score += 2;
            }
            if (evaluator.isMixedStraight())
            {
                scoreLines.addElement("花龙 1番");
                score += 1;
            }
            if (evaluator.isReversibleTiles())
            {
                scoreLines.addElement("推不倒 1番");
                score += 1;
            }
            if (evaluator.isMixedTripleChow())
            {
                scoreLines.addElement("三色三同顺 2番");
                score += 2;
            }
            if (evaluator.isMixedShiftedPungs())
            {
                scoreLines.addElement("三色三节高 2番");
                score += 2;
            }
            if (evaluator.isChickenHand())
            {
                scoreLines.addElement("无番和 1番");
                score += 1;
            }
            if (evaluator.isLastTileClaim())
            {
                scoreLines.addElement("海底捞月 3番");
                score += 3;
            }
            if (evaluator.isRobbingTheKong())
            {
                scoreLines.addElement("抢杠和 2番");
                score += 2;
            }
            if (evaluator.isAllPungs())
            {
                scoreLines.addElement("碰碰和 2番");
                score += 2;
            }
            if (evaluator.isHalfFlush())
            {
                scoreLines.addElement("混一色 3番");
                score += 3;
            }
            if (evaluator.isMixedShiftedChows())
            {
                scoreLines.addElement("三色三步高 3番");
                score += 3;
            }
            if (evaluator.isAllTypes())
            {
                scoreLines.addElement("五门齐 2番");
                score += 2;
            }
            if (evaluator.isMeldedHand())
            {
                scoreLines.addElement("全求人 3番");
                score += 3;
            }
            if (evaluator.isTwoConcealedKongs())
            {
                scoreLines.addElement("双暗杠 6番");
                score += 6;
            }
            if (evaluator.isTwoDragonPungs())
            {
                scoreLines.addElement("双箭刻 2番");
                score += 2;
            }
            if (evaluator.isOutsideHand())
            {
                scoreLines.addElement("带幺 1番");
                score += 1;
            }
            if (evaluator.isFullyConcealed())
            {
                scoreLines.addElement("不求人 1番");
                score += 1;
            }
            if (evaluator.isTwoMeldedKongs())
            {
                scoreLines.addElement("双明杠 2番");
                score += 2;
            }
            if (evaluator.isLastTile())
            {
                scoreLines.addElement("和绝张 2番");
                score += 2;
            }
            if (evaluator.isDragonPung())
            {
                scoreLines.addElement("箭刻 1番");
                score += 1;
            }
            if (evaluator.isConcealedHand())
            {
                scoreLines.addElement("门前清 2番");
                score += 2;
            }
            if (evaluator.isAllChows())
            {
                scoreLines.addElement("平胡 1番");
                score += 1;
            }
            if (evaluator.isTileHog())
            {
                scoreLines.addElement("四归一 2番");
                score += 2;
            }
            if (evaluator.isDoublePung())
            {
                scoreLines.addElement("双同刻 2番");
                score += 2;
            }
            if (evaluator.isTwoConcealedPungs())
            {
                scoreLines.addElement("双暗刻 2番");
                score += 2;
            }
            if (evaluator.isConcealedKong())
            {
                scoreLines.addElement("暗杠 1番");
                score += 1;
            }
            if (evaluator.isAllSimples())
            {
                scoreLines.addElement("断幺 2番");
                score += 2;
            }
            if (evaluator.pureDoubleChowFan() > 0)
            {
                scoreLines.addElement("一般高" + evaluator.pureDoubleChowFan() + "番");
                score += evaluator.pureDoubleChowFan();
            }
            if (evaluator.mixedDoubleChowFan() != 0)
            {
                scoreLines.addElement("喜相逢" + evaluator.mixedDoubleChowFan() + "番");
                score += evaluator.mixedDoubleChowFan();
            }
            if (evaluator.isShortStraight())
            {
                scoreLines.addElement("连六 1番");
                score += 1;
            }
            if (evaluator.twoTerminalChowsFan() > 0)
            {
                scoreLines.addElement("老少副" + evaluator.twoTerminalChowsFan() + "番");
                score += evaluator.twoTerminalChowsFan();
            }
            if (evaluator.terminalPungFan() > 0)
            {
                scoreLines.addElement("幺九刻" + evaluator.terminalPungFan() + "番");
                score += evaluator.terminalPungFan();
            }
            if (evaluator.meldedKongCount() != 0)
            {
                scoreLines.addElement("明杠 1番");
                score += 1;
            }
            if (evaluator.isOneVoidedSuit())
            {
                scoreLines.addElement("缺一门 1番");
                score += 1;
            }
            if (evaluator.isNoHonors())
            {
                scoreLines.addElement("无字 1番");
                score += 1;
            }
            if (evaluator.isClosedWait())
            {
                scoreLines.addElement("坎张 1番");
                score += 1;
            }
            if (evaluator.isSingleWait())
            {
                scoreLines.addElement("单钓将 1番");
                score += 1;
            }
        }
        if (selfDraw && fanAllowed[80])
        {
            scoreLines.addElement("自摸 1番");
            score += 1;
            scoreMultiplier = 10;
        }
        // The ready bonus counts only when the player did not lose, and it clears listening so it
        // is not counted again.
        if (!playerLost && listening)
        {
            scoreLines.addElement("听牌 1番");
            score += 1;
            scoreMultiplier = 10;
            listening = false;
        }
        // A hand matching no fan still scores 1.
        if (score == 0)
        {
            scoreLines.addElement("鸡胡 1番");
            score += 1;
        }
        // The total line shows score * 100, which equals fanValue * scoreMultiplier while the
        // multiplier is 10.
        String totalLine = "点和：" + score + "番" + "×100 = " + (score * 100);
        if (scoreMultiplier == 20)
        {
            totalLine = "自摸:" + score + "番" + "×100=" + (score * 100);
        }
        scoreLines.addElement(totalLine);
        return score;
    }

    /**
     * Draws the settlement: headers for a win or a loss, the fan lines revealed one every 10
     * frames on the current page, page arrows, and the stake and total figures. Once every line is
     * shown, animateStake counts the stake up and then animateTotal counts the total toward the
     * new money.
     */
    private void drawScoreboard(Graphics g)
    {
        g.setColor(16720384);

        int lineH = GameCanvas.font.getHeight();
        // scoreBase follows pendingScore on each frame, so the stake count-up aims at the settled
        // amount.
        scoreBase = pendingScore;
        if (winnerSeat == 0)
        {
            GameCanvas.drawOutlinedString("您本次赢得：", 5, 7, 16777215, 9787418, 0);
            GameCanvas.drawOutlinedString("赢得金钱：", 15, 192 + lineH + scoreOffsetA + scoreOffsetB, 16777215, 9787418, 0);
            GameCanvas.drawOutlinedString("总金钱：", 15, 230 + scoreOffsetA + scoreOffsetB, 16777215, 9787418, 0);
        }
        else
        {
            GameCanvas.drawOutlinedString("您本次输去：", 5, 7, 16777215, 9787418, 20);
            GameCanvas.drawOutlinedString("输去金钱：", 15, 192 + lineH + scoreOffsetA + scoreOffsetB, 16777215, 9787418, 20);
            GameCanvas.drawOutlinedString("总金钱：", 15, 231 + scoreOffsetA + scoreOffsetB, 16777215, 9787418, 20);
        }

        if (scoreShown < scoreLines.size())
        {
            // Lines are revealed only while they fall on the current page: after 11 lines on page
            // 0 the reveal waits until the player pages down.
            if (++scoreTick > 9)
            {
                if (scoreShown >= scrollPos * 11 && scoreShown < (scrollPos + 1) * 11)
                {
                    scoreShown++;
                    scoreDone = false;
                }
                scoreTick = 0;
            }
        }
        else
        {
            scoreDone = true;
        }

        // Page scrollPos shows its own 11 lines in the rows of the first page.
        g.translate(0, -scrollPos * 11 * lineH);
        for (int i = 0; i < scoreShown; i++)
        {
            if (i / 11 != scrollPos) continue;
            GameCanvas.drawOutlinedString((String) scoreLines.elementAt(i), 120, 22 + i * lineH + 15, 16777215, 9787418, 17);
        }
        g.translate(0, scrollPos * 11 * lineH);
        // The up arrow shows on later pages and the down arrow while more pages follow.
        if (scrollPos > 0)
        {
            GameCanvas.drawClippedRegion(115, 22, 9, 6, 0, 0, canvas.arrowImage4, 2);
        }
        if (scrollPos < maxScroll)
        {
            drawImageClipped(g, 115, 190, 9, 6, 0, 0, canvas.arrowImage4);
        }
        if (scoreDone)
        {
            animateStake();
        }
        if (moneyDone)
        {
            animateTotal();
        }

        canvas.drawNumber(canvas.numImage, shownStake, 95, 194 + lineH + scoreOffsetB);
        canvas.drawNumber(canvas.numImage, shownMoney, 95, 234 + scoreOffsetB);
    }

    /**
     * Steps the displayed total toward canvas.money: up by 50 after a win, down by 50 after a loss
     * (by 10 once money is 150 or less), then snaps to the exact value. From 880 to 1000 it shows
     * 930, 980, 1030 and then 1000.
     */
    private void animateTotal()
    {
        if (winnerSeat == 0)
        {
            if (shownMoney < canvas.money)
            {
                shownMoney += 50;
                return;
            }
            shownMoney = canvas.money;
            moneyDone = false;
            moneyAnimDone = true;
            return;
        }
        if (shownMoney > canvas.money)
        {
            if (canvas.money > 150)
            {
                shownMoney -= 50;
                return;
            }
            shownMoney -= 10;
            return;
        }
        shownMoney = canvas.money;
        moneyDone = false;
        moneyAnimDone = true;
    }

    public final void resetScoreboard()
    {
        moneyAnimDone = false;
        scoreDone = false;
        moneyDone = false;
        scoreShown = 0;
        scoreTick = 0;
        shownStake = 0;
    }

    /**
     * Counts the stake up in steps of 50, snaps it to scoreBase, then hands over to animateTotal.
     */
    private void animateStake()
    {
        if (shownStake < scoreBase)
        {
            shownStake += 50;
            return;
        }
        shownStake = scoreBase;
        scoreDone = false;
        moneyDone = true;
    }

    /**
     * Settles once and draws the scoreboard; updateSettle passes true, so the phase is left as it
     * is.
     */
    private void finishRound(Graphics g, boolean flag)
    {
        settleRound();
        if (!flag)
        {
            phase = 30;
        }
        drawScoreboard(g);
    }

    /**
     * Draws value as digits + 1 cells 11 pixels apart, using the numImage column given by each
     * digit. Value 305 with digits 6 uses column 0 for the four highest cells, then 3, 0 and 5.
     */
    private void drawDigits(Graphics g, int value, int digits, int x, int y)
    {
        int temp = value;
        for (int idx = digits; idx >= 0; idx--)
        {
            if (temp < powerOfTen(idx))
            {
                drawImageClipped(g, x + 11 * (digits - idx), y, digitSize, digitSize, 0, 0, canvas.numImage);
            }
            else
            {
                drawImageClipped(g, x + 11 * (digits - idx), y, digitSize, digitSize, temp / powerOfTen(idx) * digitSize, 0, canvas.numImage);
                temp -= temp / powerOfTen(idx) * powerOfTen(idx);
            }
        }
    }

    /**
     * Returns 10 to the power n by repeated multiplication; n = 0 gives 1.
     */
    private static int powerOfTen(int n)
    {
        int result = 1;
        for (int i = 0; i < n; i++)
        {
            result *= 10;
        }
        return result;
    }

    /**
     * Checks whether the seat not on turn can win on the newest discard, seat 0 first. For seat 0
     * it only offers the win (phase 10, canHu) and returns 0; for seat 1 it returns 1 and the
     * caller declares the win.
     */
    private int findClaimer()
    {
        canHu = false;
        int tile = discards[discards[0][currentSeat]][currentSeat];
        // The currentSeat test keeps the discarder from winning on its own tile.
        if ((currentSeat != 0) && canWinWith(0, tile))
        {
            phase = 10;
            canHu = true;
            return 0;
        }
        if ((currentSeat != 1) && canWinWith(1, tile))
        {
            return 1;
        }
        return -1;
    }

    /**
     * Tests whether tile completes seat's hand by putting it in slot 13. Special hands are tried
     * first, then canFormSets; the hand is backed up after the tile is placed and restored at the
     * end, because the checks sort and rearrange it, so slot 13 keeps the tested tile. For a
     * normal hand winSlotA records the number of copies of the tile in the arrangement.
     */
    private boolean canWinWith(int seat, int tile)
    {
        hands[13][seat] = tile;
        winCandidate = tile;
        int[] backup = new int[14];
        for (int idx = 0; idx <= 13; idx++)
        {
            backup[idx] = hands[idx][seat];
        }
        int specialHand = 0;
        boolean canWin;
        if (sevenCheck(seat))
        {
            canWin = true;
            specialHand = 1;
        }
        else if (thirteenCheck(seat))
        {
            canWin = true;
            specialHand = 1;
        }
        else if (evaluator.isKnittedHand(seat))
        {
            canWin = true;
            specialHand = 1;
        }
        else
        {
            // Melds already count as sets, so a normal hand is checked from the first concealed
            // slot.
            canWin = canFormSets(seat, meldSlots[seat], false);
        }
        int copies = 0;
        // Three copies count as 4 when one of them lies in the pair slots 12 and 13.
        if (canWin && (specialHand == 0))
        {
            for (int idx = meldSlots[seat]; idx < winTiles.length; idx++)
            {
                if (winCandidate == winTiles[idx])
                {
                    copies++;
                }
            }
            if (copies == 1)
            {
                winSlotA = 2;
            }
            else if (copies == 2)
            {
                winSlotA = 1;
            }
            else if (copies == 3)
            {
                if ((winTiles[12] != winCandidate) && (winTiles[13] != winCandidate))
                {
                    winSlotA = 3;
                }
                else
                {
                    winSlotA = 4;
                }
            }
            else if (copies == 4)
            {
                winSlotA = 4;
            }
        }

        for (int idx = 0; idx <= 13; idx++)
        {
            hands[idx][seat] = backup[idx];
        }
        return canWin;
    }

    /**
     * Checks a chow on the newest discard by the seat after the one on turn. On seat 1's discard
     * seat 0 is offered the chow; on seat 0's discard seat 1's chow is queued unless seat 1 holds
     * a copy of the tile. listening blocks both.
     */
    private boolean tryChow()
    {
        int tile;
        if ((tile = discards[discards[0][currentSeat]][currentSeat]) >= 30)
        {
            return false;
        }
        int nextSeat = currentSeat >= 1 ? 0 : currentSeat + 1;
        int hasMinus2 = 0;
        int hasMinus1 = 0;
        int hasPlus1 = 0;
        int hasPlus2 = 0;
        int holdsSame = 0;
        for (int idx = meldSlots[nextSeat]; idx < 13; idx++)
        {
            int hand = hands[idx][nextSeat];
            if ((tile % 10 > 1) && (tile - hand == 2))
            {
                hasMinus2 = 1;
            }
            if ((tile % 10 > 0) && (tile - hand == 1))
            {
                hasMinus1 = 1;
            }
            if ((tile % 10 < 8) && (hand - tile == 1))
            {
                hasPlus1 = 1;
            }
            if ((tile % 10 < 7) && (hand - tile == 2))
            {
                hasPlus2 = 1;
            }
            if (tile == hand)
            {
                holdsSame = 1;
            }
        }
        if ((((hasMinus2 & hasMinus1) != 0) || ((hasMinus1 & hasPlus1) != 0) || ((hasPlus1 & hasPlus2) != 0)) && !listening)
        {
            if (currentSeat == 1)
            {
                phase = 10;
                canChow = true;
                return true;
            }
            // currentSeat is 0 on this path, so the queued claim is for seat 1.
            if (holdsSame == 0)
            {
                pendingAction = 4;
                pendingSeat = currentSeat + 1;
                effectState = 1;
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for a seat holding three copies of the discard, which allows both kong and pong.
     * gangTile is set to the seat index.
     */
    private boolean tryClaimKong(int winClaimer)
    {
        // The loop tests only the seat that is not on turn, with countTile over its concealed
        // slots through 12.
        int kongSeat = -1;
        for (int idx = 0; idx <= 1; idx++)
        {
            if (idx != currentSeat && countTile(idx, discards[discards[0][currentSeat]][currentSeat], meldSlots[idx], 12) == 3)
            {
                kongSeat = idx;
                gangTile = idx;
            }
        }
        // Three copies let seat 0 choose between kong and pong.
        if (kongSeat == 0 && !listening)
        {
            phase = 10;
            canGang = true;
            canPong = true;
            return true;
        }
        // winClaimer -1 means a real discard. The computer's claim is then queued instead of the
        // player being asked.
        if (winClaimer == -1 && !canHu && kongSeat != -1 && kongSeat != 0)
        {
            pendingAction = 2;
            pendingSeat = kongSeat;
            effectState = 3;
            shrinkStacks();
            return true;
        }
        return false;
    }

    private boolean tryClaimPong(int winClaimer)
    {
        int pongSeat = -1;
        int tile = discards[discards[0][currentSeat]][currentSeat];
        for (int idx = 0; idx <= 1; idx++)
        {
            if (idx != currentSeat && countTile(idx, tile, meldSlots[idx], 12) == 2)
            {
                pongSeat = idx;
                pongTile = tile;
            }
        }
        if (pongSeat == 0 && !listening)
        {
            phase = 10;
            canPong = true;
            return true;
        }
        if (winClaimer == -1 && !canHu && pongSeat != -1 && pongSeat != 0)
        {
            pendingAction = 1;
            pendingSeat = pongSeat;
            effectState = 2;
            return true;
        }
        return false;
    }

    private boolean tryKong()
    {
        for (int idx = meldSlots[currentSeat]; idx <= 10; idx++)
        {
            if (countTile(currentSeat, hands[idx][currentSeat], meldSlots[currentSeat], 13) == 4)
            {
                gangTile = hands[idx][currentSeat];
                return true;
            }
        }
        for (int idx = 0; idx < meldSlots[currentSeat]; idx += 3)
        {
            if ((hands[idx][currentSeat] == hands[idx + 1][currentSeat]) &&
                    (hands[idx][currentSeat] == hands[idx + 2][currentSeat]) &&
                    (countTile(currentSeat, hands[idx][currentSeat], meldSlots[currentSeat], 13) == 1))
            {
                gangTile = hands[idx][currentSeat];
                return true;
            }
        }
        return false;
    }

    private void clearSortedSuits()
    {
        for (int idx = 0; idx < 4; idx++)
        {
            for (int idx1 = 0; idx1 < 14; idx1++)
            {
                sortedSuits[idx][idx1] = -1;
            }
        }
    }

    private int[] indicesFrom(int[] arr, int val)
    {
        int[] newArr = null;
        int k;
        if ((k = indexOfValue(arr, val)) != -1)
        {
            for (; k < arr.length; k++)
            {
                if (arr[k] != -1 && arr[k] >= val)
                {
                    if (newArr == null)
                    {
                        newArr = new int[1];
                        newArr[0] = k;
                    }
                    else
                    {
                        int[] temp = new int[newArr.length + 1];
                        System.arraycopy(newArr, 0, temp, 0, newArr.length);
                        temp[newArr.length] = k;
                        newArr = temp;
                    }
                }
            }
        }
        return newArr;
    }

    private static int[] mapValues(int[] values, int[] indices)
    {
        int[] newArr = new int[indices.length];
        for (int l = 0; l < newArr.length; l++)
        {
            newArr[l] = values[indices[l]];
        }
        return newArr;
    }

    private void prepareWinCheck()
    {
        clearSortedSuits();
        fillSortedSuits();
    }

    private void fillSortedSuits()
    {
        int i = 0;
        int j = 0;
        int k = 0;
        int honourCount = 0;
        int[][] copy = new int[14][1];
        for (int idx = 0; idx < 14; idx++)
        {
            copy[idx][0] = hands[idx][0];
            System.out.print(" " + copy[idx][0]);
            if ((copy[idx][0] >= 0) && (copy[idx][0] <= 8))
            {
                sortedSuits[0][i] = copy[idx][0] + 1;
                i++;
            }
            else if ((copy[idx][0] >= 10) && (copy[idx][0] <= 18))
            {
                sortedSuits[1][j] = copy[idx][0] + 1 - 10;
                j++;
            }
            else if ((copy[idx][0] >= 20) && (copy[idx][0] <= 28))
            {
                sortedSuits[2][k] = copy[idx][0] + 1 - 20;
                k++;
            }
            else if ((copy[idx][0] >= 30) && (copy[idx][0] <= 36))
            {
                sortedSuits[3][honourCount] = (copy[idx][0] + 1) - 30;
                honourCount++;
            }
        }
    }

    // Returns 1 when scanning upward groups at least as well as scanning downward, else 2.
    private int evaluateArrangement(int[] arr)
    {
        int[] copyArr = new int[arr.length];
        System.arraycopy(arr, 0, copyArr, 0, arr.length);
        int upSets = 0;
        int upPairs = 0;
        int downSets = 0;
        int downPairs = 0;
        int pairTried = 0;
        for (int idx1 = minPositive(arr); idx1 <= maxValue(arr); idx1++)
        {
            int[] sameRank = indicesOfValue(arr, idx1);
            if (sameRank != null)
            {
                if (sameRank.length >= 3)
                {
                    clearTile(arr, sameRank[0]);
                    clearTile(arr, sameRank[1]);
                    clearTile(arr, sameRank[2]);
                    upSets++;
                }
                if (sameRank.length == 2 && pairTried == 0)
                {
                    int[] rest = indicesFrom(arr, idx1 + 1);
                    if ((rest != null) && (rest.length > 3) && (rest.length % 3 == 0)
                            && countTriples(mapValues(arr, rest)) == rest.length / 3)
                    {
                        continue;
                    }
                    pairTried = 1;
                }
            }
            if (containsValue(arr, idx1) && containsValue(arr, idx1 + 1)
                    && containsValue(arr, idx1 + 2))
            {
                clearTile(arr, indexOfValue(arr, idx1));
                clearTile(arr, indexOfValue(arr, idx1 + 1));
                clearTile(arr, indexOfValue(arr, idx1 + 2));
                upSets++;
                if (countPositive(arr) < 3)
                {
                    break;
                }
                if (containsValue(arr, idx1))
                {
                    idx1--;
                }
            }
        }

        if ((hasPositive(arr)) && (countPositive(arr) >= 2))
        {
            int[] filled = indicesNotEmpty(arr);
            for (int idx1 = 0; idx1 < filled.length; idx1++)
            {
                int[] pair;
                if (arr[filled[idx1]] != -1 && (pair = indicesOfValue(arr, arr[filled[idx1]])) != null && pair.length == 2)
                {
                    clearTile(arr, pair[0]);
                    clearTile(arr, pair[1]);
                    upPairs++;
                }
            }
        }

        for (int idx = maxValue(copyArr); idx >= minPositive(copyArr); idx--)
        {
            int[] x = indicesOfValue(copyArr, idx);
            if (x != null && x.length >= 3)
            {
                clearTile(copyArr, x[0]);
                clearTile(copyArr, x[1]);
                clearTile(copyArr, x[2]);
                downSets++;
            }
            if (containsValue(copyArr, idx) && containsValue(copyArr, idx - 1)
                    && containsValue(copyArr, idx - 2))
            {
                clearTile(copyArr, indexOfValue(copyArr, idx));
                clearTile(copyArr, indexOfValue(copyArr, idx - 1));
                clearTile(copyArr, indexOfValue(copyArr, idx - 2));
                downSets++;
                if (countPositive(copyArr) < 3)
                {
                    break;
                }
                if (containsValue(copyArr, idx))
                {
                    idx++;
                }
            }
        }

        if ((hasPositive(copyArr)) && (countPositive(copyArr) >= 2))
        {
            int[] filled = indicesNotEmpty(copyArr);
            for (int idx1 = 0; idx1 < filled.length; idx1++)
            {
                int[] pair;
                if (copyArr[filled[idx1]] != -1 && (pair = indicesOfValue(copyArr, copyArr[filled[idx1]])) != null && pair.length == 2)
                {
                    clearTile(copyArr, pair[0]);
                    clearTile(copyArr, pair[1]);
                    downPairs++;
                }
            }
        }

        if (upSets == downSets)
        {
            if (upPairs >= downPairs)
            {
                return 1;
            }
            return 2;
        }
        if (upSets > downSets)
        {
            return 1;
        }
        if (upSets < downSets)
        {
            return 2;
        }
        return 1;
    }

    private int countTriples(int[] arr)
    {
        int total = 0;
        int pairTried = 0;
        for (int idx = minPositive(arr); idx <= maxValue(arr); idx++)
        {
            int[] found = indicesOfValue(arr, idx);
            if (found != null)
            {
                if (found.length >= 3)
                {
                    clearTile(arr, found[0]);
                    clearTile(arr, found[1]);
                    clearTile(arr, found[2]);
                    total++;
                }
                else if (found.length == 2 && pairTried == 0)
                {
                    int[] rest = indicesFrom(arr, idx + 1);
                    if (rest != null && rest.length > 3 && rest.length % 3 == 0
                            && countTriples(mapValues(arr, rest)) == rest.length / 3)
                    {
                        continue;
                    }
                    pairTried = 1;
                }
            }
            if (containsValue(arr, idx) && containsValue(arr, idx + 1)
                    && containsValue(arr, idx + 2))
            {
                clearTile(arr, indexOfValue(arr, idx));
                clearTile(arr, indexOfValue(arr, idx + 1));
                clearTile(arr, indexOfValue(arr, idx + 2));
                total++;
                if (countPositive(arr) < 3)
                {
                    return total;
                }
                if (containsValue(arr, idx))
                {
                    idx--;
                }
            }
        }

        return total;
    }

    private int countTriplesReverse(int[] arr)
    {
        int total = 0;
        for (int idx = maxValue(arr); idx >= minPositive(arr); idx--)
        {
            int[] found = indicesOfValue(arr, idx);
            if (found != null && found.length >= 3)
            {
                clearTile(arr, found[0]);
                clearTile(arr, found[1]);
                clearTile(arr, found[2]);
                total++;
            }
            if (containsValue(arr, idx) && containsValue(arr, idx - 1)
                    && containsValue(arr, idx - 2))
            {
                clearTile(arr, indexOfValue(arr, idx));
                clearTile(arr, indexOfValue(arr, idx - 1));
                clearTile(arr, indexOfValue(arr, idx - 2));
                total++;
                if (countPositive(arr) < 3)
                {
                    return total;
                }
                if (containsValue(arr, idx))
                {
                    idx++;
                }
            }
        }

        return total;
    }

    private int countPairs(int[] arr)
    {
        int total = 0;
        if ((hasPositive(arr)) && (countPositive(arr) >= 2))
        {
            int[] filled = indicesNotEmpty(arr);
            for (int idx = 0; idx < filled.length; idx++)
            {
                int[] x;
                if (arr[filled[idx]] != -1 && (x = indicesOfValue(arr, arr[filled[idx]])) != null && x.length == 2)
                {
                    clearTile(arr, x[0]);
                    clearTile(arr, x[1]);
                    total++;
                }
            }
        }

        return total;
    }

    private boolean isReadyHand()
    {
        int setCount = 0;
        int pairCount = 0;
        for (int idx = 0; idx < 4; idx++)
        {
            int[] clonedSuit = new int[sortedSuits[idx].length];
            if (hasPositive(sortedSuits[idx]))
            {
                System.arraycopy(sortedSuits[idx], 0, clonedSuit, 0, sortedSuits[idx].length);
                if (evaluateArrangement(clonedSuit) == 1)
                {
                    setCount += countTriples(sortedSuits[idx]);
                }
                else
                {
                    setCount += countTriplesReverse(sortedSuits[idx]);
                }
            }
            if (hasPositive(sortedSuits[idx]))
            {
                pairCount += countPairs(sortedSuits[idx]);
            }
        }
        if (setCount == 4)
        {
            return true;
        }
        if (setCount == 3)
        {
            if (pairCount == 2)
            {
                return true;
            }
            if (pairCount == 1)
            {
                int count = 0;
                for (int idx = 0; idx < 4; idx++)
                {
                    if (countPositive(sortedSuits[idx]) == 1)
                    {
                        count++;
                    }
                    if (countPositive(sortedSuits[idx]) == 2)
                    {
                        int[] indices = indicesNotEmpty(sortedSuits[idx]);
                        int diff;
                        if ((diff = Math.abs(sortedSuits[idx][indices[0]] - sortedSuits[idx][indices[1]])) != 1 && diff != 2)
                        {
                            return false;
                        }
                        return true;
                    }
                }
                if (count >= 2)
                {
                    return false;
                }
            }
        }
        if (pairCount == 6)
        {
            return true;
        }
        return false;
    }

    private int minPositive(int[] arr)
    {
        int min = maxValue(arr);
        for (int idx = 0; idx < arr.length; idx++)
        {
            if ((arr[idx] < min) && (arr[idx] > 0))
            {
                min = arr[idx];
            }
        }
        return min;
    }

    private static int maxValue(int arr[])
    {
        int max = -1;
        for (int idx = 0; idx < arr.length; idx++)
        {
            if (arr[idx] > max)
            {
                max = arr[idx];
            }
        }
        return max;
    }

    private static boolean hasPositive(int[] arr)
    {
        for (int idx = 0; idx < arr.length; idx++)
        {
            if (arr[idx] > 0)
            {
                return true;
            }
        }
        return false;
    }

    private static int countPositive(int[] arr)
    {
        int count = 0;
        for (int idx = 0; idx < arr.length; idx++)
        {
            if (arr[idx] > 0)
            {
                count++;
            }
        }
        return count;
    }

    private static int[] indicesNotEmpty(int[] arr)
    {
        int[] newArr = null;
        for (int idx = 0; idx < arr.length; idx++)
        {
            if (arr[idx] != -1)
            {
                if (newArr == null)
                {
                    newArr = new int[1];
                    newArr[0] = idx;
                }
                else
                {
                    int temp[] = new int[newArr.length + 1];
                    System.arraycopy(newArr, 0, temp, 0, newArr.length);
                    temp[newArr.length] = idx;
                    newArr = temp;
                }
            }
        }
        return newArr;
    }

    private static boolean containsValue(int[] arr, int val)
    {
        for (int idx = 0; idx < arr.length; idx++)
        {
            if ((arr[idx] > 0) && (arr[idx] == val))
            {
                return true;
            }
        }
        return false;
    }

    private static int indexOfValue(int arr[], int val)
    {
        for (int idx = 0; idx < arr.length; idx++)
        {
            if ((arr[idx] > 0) && (arr[idx] == val))
            {
                return idx;
            }
        }
        return -1;
    }

    private static void clearTile(int[] arr, int idx)
    {
        arr[idx] = -1;
    }

    private static int[] indicesOfValue(int[] arr, int val)
    {
        int[] newArr = null;
        for (int idx = 0; idx < arr.length; idx++)
        {
            if (arr[idx] != -1 && arr[idx] == val)
            {
                if (newArr == null)
                {
                    newArr = new int[1];
                    newArr[0] = idx;
                }
                else
                {
                    int[] temp = new int[newArr.length + 1];
                    System.arraycopy(newArr, 0, temp, 0, newArr.length);
                    temp[newArr.length] = idx;
                    newArr = temp;
                }
            }
        }
        return newArr;
    }

    private boolean isSixPairs()
    {
        if (meldSlots[0] > 0)
        {
            return false;
        }
        int[] pairStarts = {-1, -1, -1, -1, -1, -1};
        int pairCount = 0;
        int[][] hand = new int[14][1];
        for (int idx = meldSlots[0]; idx < 14; idx++)
        {
            hand[idx][0] = hands[idx][0];
        }
        sortRangeIn(0, meldSlots[0], 13, hand);
        for (int idx = meldSlots[0]; idx < 13; idx++)
        {
            if (idx < 12 && hand[idx][0] == hand[idx + 1][0])
            {
                pairStarts[pairCount++] = idx;
                idx++;
            }
        }

        if (pairCount == 6)
        {
            return true;
        }
        return false;
    }

    private boolean isSpecialSet()
    {
        if (meldSlots[0] > 0)
        {
            return false;
        }
        int[] setStarts = {-1, -1, -1, -1};
        int[] pairStarts = {-1, -1, -1, -1, -1, -1};
        int setCount = 0;
        int pairCount = 0;
        int[][] hand = new int[14][1];
        for (int idx = meldSlots[0]; idx < 14; idx++)
        {
            hand[idx][0] = hands[idx][0];
        }
        sortRangeIn(0, meldSlots[0], 13, hand);
        for (int idx = meldSlots[0]; idx < 13; idx++)
        {
            if (idx < 12 && ((hand[idx][0] == hand[idx + 1][0] - 1 && hand[idx + 1][0] == hand[idx + 2][0] - 1)
                    || (hand[idx][0] == hand[idx + 1][0] && hand[idx][0] == hand[idx + 2][0])))
            {
                setStarts[setCount++] = idx;
                idx += 2;
            }
            else if (hand[idx][0] == hand[idx + 1][0])
            {
                pairStarts[pairCount++] = idx;
                idx++;
            }
        }
        if (setCount == 4)
        {
            return true;
        }
        if (pairCount == 6)
        {
            return true;
        }
        if ((setCount == 3) && (pairCount == 2))
        {
            return true;
        }
        return false;
    }

    private boolean canWinNow()
    {
        lastDrawTile = hands[13][currentSeat];
        int[] backup = new int[14];
        for (int idx = 0; idx <= 13; idx++)
        {
            backup[idx] = hands[idx][currentSeat];
        }
        int specialHand = 0;
        boolean canWin;
        if (sevenCheck(currentSeat))
        {
            canWin = true;
            specialHand = 1;
        }
        else if (thirteenCheck(currentSeat))
        {
            canWin = true;
            specialHand = 1;
        }
        else if (evaluator.isKnittedHand(currentSeat))
        {
            canWin = true;
            specialHand = 1;
        }
        else
        {
            canWin = canFormSets(currentSeat, meldSlots[currentSeat], false);
        }
        int copies = 0;
        if (canWin && (specialHand == 0))
        {
            for (int idx = meldSlots[currentSeat]; idx < winTiles.length; idx++)
            {
                if (lastDrawTile == winTiles[idx])
                {
                    copies++;
                }
            }
            if (copies == 1)
            {
                winSlotB = 2;
            }
            else if (copies == 2)
            {
                winSlotB = 1;
            }
            else if (copies == 3)
            {
                if ((winTiles[12] != lastDrawTile) && (winTiles[13] != lastDrawTile))
                {
                    winSlotB = 3;
                }
                else
                {
                    winSlotB = 4;
                }
            }
            else if (copies == 4)
            {
                winSlotB = 4;
            }
        }

        for (int idx = 0; idx <= 13; idx++)
        {
            hands[idx][currentSeat] = backup[idx];
        }
        return canWin;
    }

    public final int[] getTriplets()
    {
        int[] triplets = {-1, -1, -1, -1};
        int k = 0;
        for (int idx = 0; idx < 12; idx += 3)
        {
            if ((winTiles[idx] == winTiles[idx + 1])
                    && (winTiles[idx + 1] == winTiles[idx + 2]))
            {
                int k2 = 0;
                while (winTiles[idx] != triplets[k2] && ++k2 < k)
                {
                }
                if (k2 >= k)
                {
                    triplets[k++] = winTiles[idx];
                }
            }
        }
        return triplets;
    }

    public final int[] getSequences()
    {
        int[] chowStarts = {-1, -1, -1, -1};
        int k = 0;
        for (int idx = 0; idx < 12; idx += 3)
        {
            if ((winTiles[idx] == winTiles[idx + 1] - 1) && (winTiles[idx + 1] == winTiles[idx + 2] - 1)
                    && (winTiles[idx] < 30))
            {
                chowStarts[k++] = winTiles[idx];
            }
        }
        return chowStarts;
    }

    public final int countSequences()
    {
        int[] chowStarts = getSequences();
        int total = 0;
        for (int idx = 0; idx < chowStarts.length; idx++)
        {
            if (chowStarts[idx] != -1)
            {
                total++;
            }
        }
        return total;
    }

    private void buildWinArrangement(int seat)
    {
        int[] backup = new int[14];
        for (int idx = 0; idx <= 13; idx++)
        {
            backup[idx] = hands[idx][seat];
        }
        for (int idx = 0; idx <= meldSlots[seat]; idx++)
        {
            if ((hands[idx][seat] == -1) || (hands[idx][seat] == -10))
            {
                winTiles[idx] = hands[idx + 1][seat];
            }
            else if (hands[idx][seat] == -11)
            {
                winTiles[idx] = hands[idx - 1][seat];
            }
            else
            {
                winTiles[idx] = hands[idx][seat];
            }
        }
        canFormSets(seat, meldSlots[seat], false);
        for (int idx = 0; idx <= 13; idx++)
        {
            hands[idx][seat] = backup[idx];
        }
    }

    private boolean sevenCheck(int seat)
    {
        if (meldSlots[seat] > 0)
        {
            return false;
        }
        sortRange(seat, 0, 13);
        for (int idx = 0; idx < 13; idx += 2)
        {
            if (hands[idx][seat] != hands[idx + 1][seat])
            {
                return false;
            }
        }
        sevenPairs = true;
        return true;
    }

    private boolean thirteenCheck(int seat)
    {
        if (meldSlots[seat] > 0)
        {
            return false;
        }
        sortRange(seat, 0, 13);
        boolean pairFound = false;
        int[] targetTiles = new int[13];
        targetTiles[0] = 0;
        targetTiles[1] = 8;
        targetTiles[2] = 10;
        targetTiles[3] = 18;
        targetTiles[4] = 20;
        targetTiles[5] = 28;
        targetTiles[6] = 30;
        targetTiles[7] = 31;
        targetTiles[8] = 32;
        targetTiles[9] = 33;
        targetTiles[10] = 34;
        targetTiles[11] = 35;
        targetTiles[12] = 36;
        for (int idx = 0; idx < 13; idx++)
        {
            int count = countTile(seat, targetTiles[idx], 0, 13);
            if (count == 0)
            {
                return false;
            }
            if (count == 2)
            {
                if (pairFound)
                {
                    return false;
                }
                pairFound = true;
            }
        }
        if (!pairFound)
        {
            return false;
        }

        thirteenOrphans = true;
        fanAllowed[51] = false;
        fanAllowed[56] = false;
        fanAllowed[79] = false;
        fanAllowed[62] = false;
        fanAllowed[55] = false;
        return pairFound;
    }

    private boolean canFormSets(int seat, int index, boolean isPair)
    {
        sortRange(seat, index, 13);
        if (!isPair && (hands[index][seat] == hands[index + 1][seat]))
        {
            if (index + 2 == 14)
            {
                winTiles[12] = hands[index][seat];
                winTiles[13] = hands[index][seat];
                return true;
            }
            if (canFormSets(seat, index + 2, true))
            {
                winTiles[12] = hands[index][seat];
                winTiles[13] = hands[index][seat];
                return true;
            }
        }

        if (((index + 3) < 15) && (hands[index][seat] == hands[index + 1][seat])
                && (hands[index][seat] == hands[index + 2][seat]))
        {
            if (index + 3 == 14)
            {
                int tile = hands[index][seat];
                winTiles[11] = tile;
                winTiles[10] = tile;
                winTiles[9] = tile;
                return true;
            }
            if (canFormSets(seat, index + 3, isPair))
            {
                if (isPair)
                {
                    int tile = hands[index][seat];
                    winTiles[index] = tile;
                    winTiles[index - 1] = tile;
                    winTiles[index - 2] = tile;
                }
                else
                {
                    int tile = hands[index][seat];
                    winTiles[index + 2] = tile;
                    winTiles[index + 1] = tile;
                    winTiles[index] = tile;
                }
                return true;
            }
        }

        if (hands[index][seat] < 30)
        {
            int p1 = tileIndexOf(seat, hands[index][seat] + 1, index + 1, 13);
            int p2 = tileIndexOf(seat, hands[index][seat] + 2, index + 1, 13);
            if (p1 != -1 && p2 != -1)
            {
                if (index + 3 == 14)
                {
                    winTiles[9] = hands[index][seat];
                    winTiles[10] = hands[index][seat] + 1;
                    winTiles[11] = hands[index][seat] + 2;
                    return true;
                }
                if ((index + 3) < 15)
                {
                    hands[p1][seat] = hands[index + 1][seat];
                    hands[index + 1][seat] = hands[index][seat] + 1;
                    hands[p2][seat] = hands[index + 2][seat];
                    hands[index + 2][seat] = hands[index][seat] + 2;
                    if (canFormSets(seat, index + 3, isPair))
                    {
                        if (isPair)
                        {
                            winTiles[index - 2] = hands[index][seat];
                            winTiles[index - 1] = hands[index][seat] + 1;
                            winTiles[index] = hands[index][seat] + 2;
                        }
                        else
                        {
                            winTiles[index] = hands[index][seat];
                            winTiles[index + 1] = hands[index][seat] + 1;
                            winTiles[index + 2] = hands[index][seat] + 2;
                        }
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public final void sortRange(int seat, int startIndex, int endIndex)
    {
        for (int idx = startIndex; idx < endIndex; idx++)
        {
            for (int idx1 = idx + 1; idx1 < endIndex + 1; idx1++)
            {
                if (hands[idx][seat] > hands[idx1][seat])
                {
                    int t = hands[idx][seat];
                    hands[idx][seat] = hands[idx1][seat];
                    hands[idx1][seat] = t;
                }
            }
        }
    }

    private void sortRangeIn(int seat, int startIndex, int endIndex, int[][] tiles)
    {
        for (int idx = startIndex; idx < endIndex; idx++)
        {
            for (int idx1 = idx + 1; idx1 < endIndex + 1; idx1++)
            {
                if (tiles[idx][seat] > tiles[idx1][seat])
                {
                    int t = tiles[idx][seat];
                    tiles[idx][seat] = tiles[idx1][seat];
                    tiles[idx1][seat] = t;
                }
            }
        }
    }

    /**
     * Counts tile in slots startIndex..endIndex inclusive. seat 5 reads winTiles instead of a
     * hand.
     */
    public final int countTile(int seat, int tile, int startIndex, int endIndex)
    {
        int count = 0;
        if (seat == 5)
        {
            for (int idx = startIndex; idx <= endIndex; idx++)
            {
                if (winTiles[idx] == tile)
                {
                    count++;
                }
            }
        }
        else
        {
            for (int idx = startIndex; idx <= endIndex; idx++)
            {
                if (hands[idx][seat] == tile)
                {
                    count++;
                }
            }
        }
        return count;
    }

    public final int tileIndexOf(int seat, int tile, int startIndex, int endIndex)
    {
        if (seat == 5)
        {
            for (int idx = startIndex; idx <= endIndex; idx++)
            {
                if (winTiles[idx] == tile)
                {
                    return idx;
                }
            }
        }
        else
        {
            for (int idx = startIndex; idx <= endIndex; idx++)
            {
                if (hands[idx][seat] == tile)
                {
                    return idx;
                }
            }
        }
        return -1;
    }

    public final void advanceDealer()
    {
        if (winnerSeat != -1 && winnerSeat != dealerSeat)
        {
            dealerSeat++;
            if (dealerSeat > 1)
            {
                dealerSeat = 0;
                windIndex++;
                if (windIndex == 4)
                {
                    windIndex = 0;
                }
            }
        }
    }

    public final int countInDeck(int tile)
    {
        int count = 0;
        for (int idx = 1; idx <= deck[0]; idx++)
        {
            if (deck[idx] == tile)
            {
                count++;
                if (deck[idx + 1] != tile)
                {
                    return count;
                }
            }
        }
        return count;
    }

    private void drawTileSprite(Graphics g, int tile, int x, int y, int tileMode)
    {
        int tileRowIndex = tile / 10;
        int tileColumnIdx = tile % 10;
        if ((tile >= 0) && (tile <= 36) && (tile != 9) && (tile != 19) && (tile != 29))
        {
            if (tileMode == 0)
            {
                drawImageClipped(g, (x + 30 - shadowOffset), y, canvas.paiDi2Image.getWidth(), canvas.paiDi2Image.getHeight(), 0, 0, canvas.paiDi2Image);
                drawImageClipped(g, (x + 30 - shadowOffset), (y - 6), tileW, tileH, tileW * tileColumnIdx, tileH * tileRowIndex, canvas.smallTilesImage);
                return;
            }
            if (tileMode == 2)
            {
                drawImageClipped(g, x + 30, y, canvas.paiDi2Image.getWidth(), canvas.paiDi2Image.getHeight(), 0, 0, canvas.paiDi2Image);
                GameCanvas.drawClippedRegion(x + 30, y, tileW, tileH, tileW * tileColumnIdx, tileH * tileRowIndex, canvas.smallTilesImage, 4);
            }
            return;
        }
        ended = true;
    }

    public final void drawTileIcon(Graphics g, int tile, int x, int y)
    {
        int tileRowIndex = tile / 10;
        int tileColumnIdx = tile % 10;
        if ((tile >= 0) && (tile <= 36) && (tile != 9) && (tile != 19) && (tile != 29))
        {
            drawImageClipped(g, x + 24, y, 21, 28, 21 * tileColumnIdx, 28 * tileRowIndex, canvas.xianBigPaiImage);
        }
    }

    private void drawBigTile(Graphics g, int tile, int x, int y, int tileMode)
    {
        int tileRowIndex = tile / 10;
        int tileColumnIdx = tile % 10;
        if ((tile >= 0) && (tile <= 36) && (tile != 9) && (tile != 19) && (tile != 29))
        {
            if (tileMode == 0)
            {
                return;
            }
            if (tileMode == 2)
            {
                drawImageClipped(g, x + 24 - shadowOffset, y, 21, 28, 21 * tileColumnIdx, 28 * tileRowIndex, canvas.xianBigPaiImage);
            }
            return;
        }
        ended = true;
    }

    private void drawTileRaised(Graphics g, int tile, int x, int y, boolean selected)
    {
        int tileRowIndex = tile / 10;
        int tileColumnIdx = tile % 10;
        if ((tile >= 0) && (tile <= 36) && (tile != 9) && (tile != 19) && (tile != 29))
        {
            if (selected)
            {
                drawImageClipped(g, x + 24 - shadowOffset, y - 56, 32, 46, 32 * tileColumnIdx, 46 * tileRowIndex, canvas.daPaiImage);
                drawImageClipped(g, x + 20 - shadowOffset, y - 1 - 58, canvas.bigFrameImage.getWidth(), canvas.bigFrameImage.getHeight(), 0, 0, canvas.bigFrameImage);
            }
            return;
        }
        ended = true;
    }

    private void drawTileFlat(Graphics g, int tile, int x, int y, boolean selected)
    {
        int tileRowIndex = tile / 10;
        int tileColumnIdx = tile % 10;
        if ((tile >= 0) && (tile <= 36) && (tile != 9) && (tile != 19) && (tile != 29))
        {
            if (selected)
            {
                drawImageClipped(g, x + 24 - shadowOffset, y, 21, 28, 21 * tileColumnIdx, 28 * tileRowIndex, canvas.xianBigPaiImage);
            }
            return;
        }
        ended = true;
    }

    private void drawHandTile(Graphics g, int tile, int x, int y, boolean selected)
    {
        int tileRowIndex = tile / 10;
        int tileColumnIdx = tile % 10;
        if ((tile >= 0) && (tile <= 36) && (tile != 9) && (tile != 19) && (tile != 29))
        {
            if (selected)
            {
                drawImageClipped(g, (x + 2 + 30) - shadowOffset - handShiftX, y - handShiftY, 16, 23, 16 * tileColumnIdx, 23 * tileRowIndex, canvas.daPai0Image);
                drawImageClipped(g, (x + 30) - shadowOffset, y - 1, canvas.xianBigPai1Image.getWidth(), canvas.xianBigPai1Image.getHeight(), 0, 0, canvas.xianBigPai1Image);
                return;
            }
            drawImageClipped(g, x + 30 - shadowOffset, y, canvas.paiDiImage.getWidth(), canvas.paiDiImage.getHeight(), 0, 0, canvas.paiDiImage);
            drawImageClipped(g, x + 30 - shadowOffset, y, tileW, tileH, tileW * tileColumnIdx, tileH * tileRowIndex, canvas.smallTilesImage);
            return;
        }
        ended = true;
    }

    private static void drawImageClipped(Graphics g, int x, int y, int clipW, int clipH, int srcX, int srcY, Image img)
    {
        if ((img == null) || (g == null))
        {
            return;
        }
        g.setClip(x, y, clipW, clipH);
        g.drawImage(img, x - srcX, y - srcY, 20);
        g.setClip(0, 0, 240, 320);
    }

    private void autoPlay()
    {
        if (hasDrawn == 0)
        {
            if (skipCount < 20 || skipSeat == (currentSeat - 1))
            {
                hasDrawn = 1;
                hands[13][currentSeat] = dealTile();
                return;
            }
            int skipR = canvas.randomInt(0, 9);
            if (skipR != 5)
            {
                hasDrawn = 1;
                hands[13][currentSeat] = dealTile();
                return;
            }
            skipCount = 0;
            skipSeat = currentSeat - 1;
        }
        else if (canWinNow())
        {
            if (callCountdown > 0)
            {
                effectState = 5;
                callCountdown--;
                return;
            }
            try
            {
                effectState = 0;
                declareWin(currentSeat);
                pickWinAnimation();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                return;
            }
        }
        else
        {
            if (tryKong())
            {
                pendingAction = 3;
                pendingSeat = currentSeat;
                effectState = 3;
                shrinkStacks();
                tickCount = -5;
                return;
            }
            chooseDiscard();
            int claimer = -1;
            try
            {
                claimer = findClaimer();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            boolean chi = false;
            boolean pong = false;
            boolean gang = false;
            // claimer is -1 (no win) or 0 (seat 0 may win).
            if (claimer == -1 || claimer == 0)
            {
                try
                {
                    pong = tryClaimPong(claimer);
                    gang = tryClaimKong(claimer);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                if ((currentSeat == 1) && canPong ||
                        (claimer == 0) && (currentSeat == 1) || (!pong && !gang && claimer == -1))
                {
                    chi = tryChow();
                }
            }
            if (claimer != -1 && claimer != 0)
            {
                try
                {
                    declareWin(claimer);
                    return;
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    return;
                }
            }
            if (!canChow && !canGang && !canPong)
            {
                if (canHu)
                {
                    return;
                }
                if (!pong && !gang && !chi)
                {
                    if (currentSeat >= 1)
                    {
                        currentSeat = 0;
                        pendingSeat = -1;
                        tickCount = 0;
                        return;
                    }
                    currentSeat++;
                    return;
                }
                tickCount = -5;
            }
        }
    }

    private void meldRunFromHand(int seat)
    {
        int val = discards[discards[0][currentSeat]][currentSeat];
        int hasMinus2 = 0;
        int hasMinus1 = 0;
        for (int idx = meldSlots[seat]; idx < 13; idx++)
        {
            int tile = hands[idx][seat];
            if (val % 10 > 1 && (val - tile) == 2)
            {
                hasMinus2 = 1;
            }
            if (val % 10 > 0 && (val - tile) == 1)
            {
                hasMinus1 = 1;
            }
        }
        if (hasMinus1 != 0)
        {
            if (hasMinus2 != 0)
            {
                for (int idx = meldSlots[seat]; idx <= 12; idx++)
                {
                    if (hands[idx][seat] == (val - 2))
                    {
                        hands[idx][seat] = hands[meldSlots[seat]][seat];
                        break;
                    }
                }
                for (int idx1 = meldSlots[seat] + 1; idx1 <= 12; idx1++)
                {
                    if (hands[idx1][seat] == (val - 1))
                    {
                        hands[idx1][seat] = hands[meldSlots[seat] + 1][seat];
                        break;
                    }
                }
                hands[13][seat] = hands[meldSlots[seat] + 2][seat];
                hands[meldSlots[seat]][seat] = val - 2;
                hands[meldSlots[seat] + 1][seat] = val - 1;
                hands[meldSlots[seat] + 2][seat] = val;
                meldSlots[seat] += 3;
            }
            else
            {
                for (int idx = meldSlots[seat]; idx <= 12; idx++)
                {
                    if (hands[idx][seat] == (val - 1))
                    {
                        hands[idx][seat] = hands[meldSlots[seat]][seat];
                        break;
                    }
                }
                for (int idx2 = meldSlots[seat] + 1; idx2 <= 12; idx2++)
                {
                    if (hands[idx2][seat] == (val + 1))
                    {
                        hands[idx2][seat] = hands[meldSlots[seat] + 1][seat];
                        break;
                    }
                }
                hands[13][seat] = hands[meldSlots[seat] + 2][seat];
                hands[meldSlots[seat]][seat] = val - 1;
                hands[meldSlots[seat] + 1][seat] = val;
                hands[meldSlots[seat] + 2][seat] = val + 1;
                meldSlots[seat] += 3;
            }
        }
        else
        {
            for (int idx = meldSlots[seat]; idx <= 12; idx++)
            {
                if (hands[idx][seat] == (val + 1))
                {
                    hands[idx][seat] = hands[meldSlots[seat]][seat];
                    break;
                }
            }
            for (int idx3 = meldSlots[seat] + 1; idx3 <= 12; idx3++)
            {
                if (hands[idx3][seat] == (val + 2))
                {
                    hands[idx3][seat] = hands[meldSlots[seat] + 1][seat];
                    break;
                }
            }

            hands[13][seat] = hands[meldSlots[seat] + 2][seat];
            hands[meldSlots[seat]][seat] = val;
            hands[meldSlots[seat] + 1][seat] = val + 1;
            hands[meldSlots[seat] + 2][seat] = val + 2;
            meldSlots[seat] += 3;
        }

        sortRange(seat, meldSlots[seat], 13);
        hasDrawn = 1;
        discards[0][currentSeat]--;
        currentSeat = seat;
    }

    private void chooseDiscard()
    {
        int pairCount = 0;
        int tempPai = -1;
        int charactersCount = 0;
        int bambooCount = 0;
        int dotsCount = 0;
        int honourCount = 0;
        try
        {
            turnCount++;
            sortRange(currentSeat, meldSlots[currentSeat], 13);
            for (int idx = 0; idx < meldSlots[currentSeat]; idx += 3)
            {
                if ((tempPai = hands[idx][currentSeat] == -1 ? hands[idx + 1][currentSeat] : hands[idx][currentSeat]) >= 30)
                {
                    honourCount += 3;
                }
                else if (tempPai >= 20)
                {
                    dotsCount += 3;
                }
                else if (tempPai >= 10)
                {
                    bambooCount += 3;
                }
                else
                {
                    charactersCount += 3;
                }
            }
            for (int idx = meldSlots[currentSeat]; idx < 14; idx++)
            {
                if (hands[idx][currentSeat] >= 30)
                {
                    honourCount++;
                }
                else if (hands[idx][currentSeat] >= 20)
                {
                    dotsCount++;
                }
                else if (hands[idx][currentSeat] >= 10)
                {
                    bambooCount++;
                }
                else
                {
                    charactersCount++;
                }
            }
            for (int idx = meldSlots[currentSeat]; idx <= 12; idx++)
            {
                if (hands[idx][currentSeat] != tempPai && (tempPai = hands[idx][currentSeat]) == hands[idx + 1][currentSeat])
                {
                    pairCount++;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        int discardIndex = -1;
        int fewestLeft = 100;
        int lastTile = -1;
        try
        {
            if (pairCount >= 4)
            {
                for (int idx = meldSlots[currentSeat]; idx <= 13; idx++)
                {
                    if (hands[idx][currentSeat] != lastTile)
                    {
                        lastTile = hands[idx][currentSeat];
                        if ((idx == 13) || (lastTile != hands[idx + 1][currentSeat]))
                        {
                            int wallCopies = countInDeck(lastTile);
                            if (wallCopies < fewestLeft)
                            {
                                discardIndex = idx;
                                fewestLeft = wallCopies;
                            }
                            if (fewestLeft == 0)
                            {
                                break;
                            }
                        }
                    }
                }
            }
            else
            {
                boolean aimFullFlush = true;
                boolean aimHalfFlush = true;
                int targetSuit = hands[0][currentSeat] / 10;
                for (int idx = 0; idx < meldSlots[currentSeat]; idx++)
                {
                    if (hands[idx][currentSeat] >= 30)
                    {
                        aimFullFlush = false;
                    }
                    else if (hands[idx][currentSeat] / 10 != targetSuit)
                    {
                        aimFullFlush = false;
                        aimHalfFlush = false;
                    }
                }
                if (aimHalfFlush)
                {
                    targetSuit = 0;
                    int best = charactersCount;
                    if (charactersCount < bambooCount)
                    {
                        targetSuit = 1;
                        best = bambooCount;
                    }
                    if (best < dotsCount)
                    {
                        targetSuit = 2;
                        best = dotsCount;
                    }
                    if (best + honourCount < 10)
                    {
                        aimHalfFlush = false;
                        aimFullFlush = false;
                    }
                    else if (best < 10)
                    {
                        aimFullFlush = false;
                    }
                }
                if (aimHalfFlush)
                {
                    for (int idx = meldSlots[currentSeat]; idx <= 13; idx++)
                    {
                        if ((hands[idx][currentSeat] < 30) &&
                                (hands[idx][currentSeat] / 10 != targetSuit))
                        {
                            discardIndex = idx;
                            break;
                        }
                    }
                }
                if (aimFullFlush && discardIndex == -1)
                {
                    for (int idx = meldSlots[currentSeat]; idx <= 13; idx++)
                    {
                        if (hands[idx][currentSeat] / 10 != targetSuit)
                        {
                            discardIndex = idx;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // lone honor tiles go first
        try
        {
            if (discardIndex == -1)
            {
                for (int idx = meldSlots[currentSeat] + 1; idx <= 13; idx++)
                {
                    if ((hands[idx][currentSeat] >= 30) && (idx == 13 && hands[idx][currentSeat] != hands[idx - 1][currentSeat]
                            || (idx < 13 && hands[idx][currentSeat] != hands[idx - 1][currentSeat] && hands[idx][currentSeat] != hands[idx + 1][currentSeat])))
                    {
                        discardIndex = idx;
                        break;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        try
        {
            if (discardIndex == -1)
            {
                for (int idx = meldSlots[currentSeat]; idx < 13; idx++)
                {
                    if (idx == meldSlots[currentSeat] && hands[idx][currentSeat] < hands[idx + 1][currentSeat] - 2
                            || (idx > 0) && (idx == 13) && (hands[idx][currentSeat] > hands[idx - 1][currentSeat] + 2)
                            || ((idx > 0) && (hands[idx][currentSeat] < hands[idx + 1][currentSeat] - 2) && (hands[idx][currentSeat] > hands[idx - 1][currentSeat] + 2)))
                    {
                        discardIndex = idx;
                        if (hands[idx][currentSeat] % 10 == 0 || hands[idx][currentSeat] == 8)
                        {
                            break;
                        }
                    }
                }
            }

            if (discardIndex == -1)
            {
                for (int idx = meldSlots[currentSeat]; idx < 13; idx++)
                {
                    if ((idx == meldSlots[currentSeat]) && (hands[idx][currentSeat] < hands[idx + 1][currentSeat] - 1)
                            || ((idx == 13) && (hands[idx][currentSeat] > hands[idx - 1][currentSeat] + 1))
                            || ((hands[idx][currentSeat] < hands[idx + 1][currentSeat] - 1) && (hands[idx][currentSeat] > hands[idx - 1][currentSeat] + 1)))
                    {
                        discardIndex = idx;
                        if ((hands[idx][currentSeat] % 10 == 0) || (hands[idx][currentSeat] == 8))
                        {
                            break;
                        }
                    }
                }
            }

            if (discardIndex == -1)
            {
                discardIndex = pickIsolatedTile(currentSeat);
            }
        }
        catch (Exception ex)
        {
            discardIndex = -1;
        }

        if ((discardIndex < 0) || (discardIndex > 13))
        {
            discardIndex = 13;
        }
        discards[0][currentSeat]++;
        discards[discards[0][currentSeat]][currentSeat] = hands[discardIndex][currentSeat];
        popupTicks = 0;
        popupActive = true;
        popupTile = hands[discardIndex][currentSeat];
        hands[discardIndex][currentSeat] = hands[13][currentSeat];
        sortRange(currentSeat, meldSlots[currentSeat], 12);
        hasDrawn = 0;
    }

    private int pickIsolatedTile(int seat)
    {
        int prevTile = hands[meldSlots[seat]][seat];
        int candidates = 0;
        int lastFound = -1;
        int start = meldSlots[seat];
        if ((hands[start][seat] == hands[start + 1][seat]) && (hands[start][seat] < hands[start + 2][seat] - 1))
        {
            candidates = 1;
        }
        for (int idx1 = start + 1; idx1 <= 11; idx1++)
        {
            if ((hands[idx1][seat] != prevTile) && (hands[idx1][seat] == hands[idx1 + 1][seat]) && (hands[idx1][seat] < hands[idx1 + 2][seat] - 1) && (hands[idx1][seat] > hands[idx1 - 1][seat] + 1))
            {
                candidates++;
                lastFound = idx1;
            }
            prevTile = hands[idx1][seat];
        }

        if ((hands[11][seat] < hands[12][seat] - 1) && (hands[12][seat] == hands[13][seat]))
        {
            candidates++;
            lastFound = 13;
        }
        if (candidates >= 2)
        {
            return lastFound;
        }
        candidates = 0;
        if ((hands[start][seat] == hands[start + 1][seat] - 1) && (hands[start][seat] < hands[start + 2][seat] - 2))
        {
            candidates = 1;
        }
        for (int idx1 = start + 1; idx1 <= 11; idx1++)
        {
            if ((hands[idx1][seat] > hands[idx1 - 1][seat] + 1) && (hands[idx1][seat] == hands[idx1 + 1][seat] - 1) && (hands[idx1][seat] < hands[idx1 + 2][seat] - 2))
            {
                candidates++;
                lastFound = idx1;
            }
        }
        if ((hands[11][seat] < hands[12][seat] - 1) && (hands[12][seat] == hands[13][seat] - 1))
        {
            candidates++;
            lastFound = 12;
        }
        if (candidates >= 2)
        {
            return lastFound;
        }
        return -1;
    }

    private void updateTurn()
    {
        if (phase == 4 && pendingSeat == -1 && (currentSeat != 0 || hasDrawn != 1))
        {
            if (tickCount == 5)
            {
                if (currentSeat != 0)
                {
                    autoPlay();
                }
                else if (++autoCounter > 2)
                {
                    drawTurnTile();
                    autoCounter = 0;
                }
                tickCount = 0;
                return;
            }
            tickCount++;
            return;
        }
        if (pendingSeat >= 0)
        {
            if (tickCount == 10)
            {
                effectState = 0;
                showSpeech = true;
                freshEmote = true;
                animTicks = 0;
                int pai = discards[discards[0][currentSeat]][currentSeat];
                if ((pendingAction == 1) && (!canChow))
                {
                    discards[0][currentSeat]--;
                    currentSeat = pendingSeat;
                    int meldStart = meldSlots[currentSeat];
                    hands[13][currentSeat] = pai;
                    for (int idx1 = meldStart; idx1 <= 12; idx1++)
                    {
                        if (hands[idx1][currentSeat] == pai)
                        {
                            hands[idx1][currentSeat] = hands[meldStart][currentSeat];
                            break;
                        }
                    }
                    for (int idx1 = meldSlots[currentSeat]; idx1 <= 12; idx1++)
                    {
                        if (hands[idx1][currentSeat] == pai)
                        {
                            hands[idx1][currentSeat] = hands[meldStart + 1][currentSeat];
                            break;
                        }
                    }
                    hands[13][currentSeat] = hands[meldStart + 2][currentSeat];
                    hands[meldStart][currentSeat] = pai;
                    hands[meldStart + 1][currentSeat] = pai;
                    hands[meldStart + 2][currentSeat] = pai;
                    meldSlots[currentSeat] += 3;
                    hasDrawn = 1;
                }
                else if ((pendingAction == 2) && (!canChow))
                {
                    claimGang(pendingSeat);
                    hasDrawn = 0;
                }
                else if ((pendingAction == 3) && (!canChow))
                {
                    meldConcealedKong(pendingSeat);
                    hasDrawn = 0;
                }
                else if ((pendingAction == 4) && (!canChow))
                {
                    meldRunFromHand(pendingSeat);
                    hasDrawn = 1;
                }
                pendingSeat = -1;
                tickCount = -5;
                phase = 4;
                pendingAction = 0;
                return;
            }
            tickCount++;
        }
    }

    public final void drawBetMenu(Graphics graphics)
    {
        graphics.setClip(0, 0, 240, 320);
        GameCanvas.drawOutlinedString("你的点数为:", 5, 10, 16711680, 16777215, 20);

        graphics.setColor(16777215);
        drawDigits(graphics, scoreBase, 3, 120, 13);

        if (betType == 0)
        {
            graphics.fillRect(118 - (GameCanvas.font.stringWidth("全  部") >> 1), 70 - menuOffset - 5 - 1, GameCanvas.font.stringWidth("全  部") + 4, GameCanvas.font.getHeight() + 4);
            betAmount = pendingScore;
        }
        else if (betType == 1)
        {
            graphics.fillRect(118 - (GameCanvas.font.stringWidth("全  部") >> 1), 90 - menuOffset - 5 + 1, GameCanvas.font.stringWidth("一  半") + 4, GameCanvas.font.getHeight() + 4);
            betAmount = pendingScore >> 1;
        }

        graphics.setColor(0);
        GameCanvas.drawOutlinedString("全  部", 120, 70 - menuOffset - 5, 16777215, 0, 17);
        GameCanvas.drawOutlinedString("一  半", 120, 90 - menuOffset - 5, 16777215, 0, 17);

        GameCanvas.drawOutlinedString("您的赌注为: " + betAmount, 5, 110 - menuOffset, 16711680, 16777215, 20);

        if (canvas.isDealing)
        {
            betTimer++;
            if (betTimer < 30)
            {
                if (betAmount <= 1)
                {
                }
            }
            else if (betTimer > 30)
            {
                betTimer = 0;
                canvas.isDealing = false;
            }
        }

        if (showBetHint)
        {
            GameCanvas.drawOutlinedString("按左右键猜大小", 120, 170, 16711680, 16777215, 17);
        }

        if (rollPending)
        {
            showBetHint = false;
            if (!canvas.rollResolved)
            {
                GameCanvas.drawOutlinedString("摇奖中...请等待", 120, 170, 16711680, 16777215, 17);
                betReady = false;
                return;
            }

            if (canvas.rollResolved)
            {
                betTimer++;
                if (betTimer == 2)
                {
                    if (canvas.betWon)
                    {
                        pendingScore += betAmount;
                    }
                    else
                    {
                        pendingScore -= betAmount;
                    }
                    scoreBase = pendingScore;
                    if (canvas.betWon)
                    {
                        if (canvas.rolledBig)
                        {
                            resultText = "点大,你赢了.";
                        }
                        else
                        {
                            resultText = "点小,你赢了.";
                        }
                    }
                    else if (!canvas.rolledBig)
                    {
                        resultText = "点小,你输了.";
                    }
                    else
                    {
                        resultText = "点大,你输了.";
                    }
                    GameCanvas.drawOutlinedString("" + canvas.diceTotal + resultText, 120, 170, 16711680, 16777215, 17);
                    if (canvas.betWon)
                    {
                        adjustMoney(betAmount);
                    }
                    else
                    {
                        adjustMoney(-betAmount);
                    }
                    betReady = true;
                }
                else
                {
                    GameCanvas.drawOutlinedString("" + canvas.diceTotal + resultText, 120, 170, 16711680, 16777215, 17);
                }
                if (betTimer > 50)
                {
                    betTimer = 0;
                    rollPending = false;
                    canvas.rollResolved = false;
                }
            }
        }
    }

    public final void adjustMoney(int value)
    {
        if (canvas.money <= 0)
        {
            canvas.money = 0;
            return;
        }
        canvas.money = canvas.money + value;
    }

    /**
     * The opponent's money only changes while it is below the player's money plus the reserve.
     * That cap holds back only its gains: what the player wins is always taken from it.
     */
    private void adjustOpponentMoney(int amount)
    {
        if (amount < 0)
        {
            canvas.opponentMoney = canvas.opponentMoney + amount;
            return;
        }
        if (canvas.opponentMoney >= canvas.startMoney + canvas.money)
        {
            return;
        }
        canvas.opponentMoney = canvas.opponentMoney + amount;
    }

    /**
     * Plays the intro banner once, then holds frame 1. Claim kinds 4, 5 and 6 show no banner.
     */
    private void drawSlideMarquee(Graphics graphics)
    {
        if ((claimKind == 6) || (claimKind == 4) || (claimKind == 5))
        {
            return;
        }
        if (!canvas.isSoundShown)
        {
            if (canvas.bannerAnim.drawAnimation(graphics, marqueeIndex, 0, 400, false, false) == -1)
            {
                marqueeIndex = 1;
                canvas.bannerAnim.setFrame(marqueeIndex);
                showEmoteA = true;
                animTicks = 0;
            }
            return;
        }
        if (canvas.bannerAnim.drawAnimation(graphics, marqueeIndex, 0, 100, false, false) == -1)
        {
            marqueeIndex = 1;
            canvas.bannerAnim.setFrame(marqueeIndex);
            showEmoteA = true;
            animTicks = 0;
        }
    }

    private void drawChowSlide(Graphics graphics)
    {
        if (resetSlide)
        {
            for (int k = 0; k < 4; k++)
            {
                graphics.drawImage(canvas.transImage, 0, k * canvas.transImage.getHeight(), 20);
            }
            resetSlide = false;
        }
        int width = canvas.tileFrameImage.getWidth();
        int centerX = 240 - width / 2;
        slideTick++;
        if (slideTick < 2)
        {
            graphics.drawImage(canvas.tileFrameImage, centerX, rowY, 20);
            drawBigTile(graphics, lastMeldA, centerX + slideOffset, slideY, 2);
        }
        else if (slideTick >= 2 && slideTick < 3)
        {
            graphics.drawImage(canvas.tileFrameImage, centerX - width * 2, rowY, 20);
            drawBigTile(graphics, lastMeldA, centerX - width * 2 + slideOffset, slideY, 2);
        }
        else
        {
            if (altSlide)
            {
                graphics.drawImage(canvas.tileFrameImage, slideX[0] - 2, rowY, 20);
                drawBigTile(graphics, lastMeldA, slideX[0] - 2 + slideOffset, slideY, 2);
            }
            else
            {
                graphics.drawImage(canvas.tileFrameImage, slideX[0], rowY, 20);
                drawBigTile(graphics, lastMeldA, slideX[0] + slideOffset, slideY, 2);
            }
            if (slideCount == 0)
            {
                resetSlide = true;
            }
            slideCount++;
        }
        if (slideCount >= 1)
        {
            if (slideDone1)
            {
                slideCount2++;
            }
            if (slideCount < 2)
            {
                graphics.drawImage(canvas.tileFrameImage, centerX, rowY, 20);
                drawBigTile(graphics, lastMeldB, centerX + slideOffset, slideY, 2);
            }
            else if (slideCount >= 2 && slideCount < 3)
            {
                graphics.drawImage(canvas.tileFrameImage, centerX - width * 2, rowY, 20);
                drawBigTile(graphics, lastMeldB, centerX - width * 2 + slideOffset, slideY, 2);
            }
            else
            {
                if (altSlide)
                {
                    graphics.drawImage(canvas.tileFrameImage, slideX[1] - 2, rowY, 20);
                    drawBigTile(graphics, lastMeldB, slideX[1] - 2 + slideOffset, slideY, 2);
                    altSlide = false;
                    slideDone1 = true;
                    resetSlide = true;
                }
                else
                {
                    graphics.drawImage(canvas.tileFrameImage, slideX[1], rowY, 20);
                    drawBigTile(graphics, lastMeldB, slideX[1] + slideOffset, slideY, 2);
                }
                if (!slideDone1)
                {
                    altSlide = true;
                }
            }
        }
        if (slideCount2 >= 1)
        {
            if (slideCount2 < 2)
            {
                graphics.drawImage(canvas.tileFrameImage, centerX, rowY, 20);
                drawBigTile(graphics, lastMeldC, centerX + slideOffset, slideY, 2);
                return;
            }
            if (slideCount2 >= 2 && slideCount2 < 3)
            {
                graphics.drawImage(canvas.tileFrameImage, centerX - width * 2, rowY, 20);
                drawBigTile(graphics, lastMeldC, centerX - width * 2 + slideOffset, slideY, 2);
                return;
            }
            if (altSlide2)
            {
                graphics.drawImage(canvas.tileFrameImage, slideX[2] - 2, rowY, 20);
                drawBigTile(graphics, lastMeldC, slideX[2] - 2 + slideOffset, slideY, 2);
                altSlide = false;
                altSlide2 = false;
                slideDone2 = true;
                resetSlide = true;
            }
            else
            {
                graphics.drawImage(canvas.tileFrameImage, slideX[2], rowY, 20);
                drawBigTile(graphics, lastMeldC, slideX[2] + slideOffset, slideY, 2);
            }
            if (!slideDone2)
            {
                altSlide2 = true;
                altSlide = true;
            }
        }
    }

    private void resetSlides()
    {
        slideTick = 0;
        slideCount = 0;
        slideCount2 = 0;
        slideDone2 = false;
        slideDone1 = false;
        altSlide2 = false;
        altSlide = false;
        slideCount = 0;
        slideCount2 = 0;
        resetSlide = false;
        canvas.bannerAnim.setFrame(0);
        marqueeIndex = 0;
    }

    /**
     * Kong slide: four tiles come in from both edges and meet at kongFrameX and kongTileX.
     */
    private void drawKongSlide(Graphics g)
    {
        int width = canvas.tileFrameImage.getWidth();
        int centerX = 240 - width / 2;
        slideTick++;
        if (slideTick < 3)
        {
            g.drawImage(canvas.tileFrameImage, centerX, rowY, 20);
            g.drawImage(canvas.tileFrameImage, centerX + width, rowY, 20);
            g.drawImage(canvas.tileFrameImage, -16, rowY, 20);
            g.drawImage(canvas.tileFrameImage, -width + 16, rowY, 20);
            drawBigTile(g, gangTile, centerX - 8, kongTileY, 2);
            drawBigTile(g, gangTile, centerX + width - 8, kongTileY, 2);
            drawBigTile(g, gangTile, -24, kongTileY, 2);
            drawBigTile(g, gangTile, -width + 8, kongTileY, 2);
            return;
        }
        if ((slideTick >= 3) && (slideTick < 5))
        {
            g.drawImage(canvas.tileFrameImage, 240 - width, rowY, 20);
            g.drawImage(canvas.tileFrameImage, 240 - 2 * width, rowY, 20);
            g.drawImage(canvas.tileFrameImage, width, rowY, 20);
            g.drawImage(canvas.tileFrameImage, 0, rowY, 20);
            drawBigTile(g, gangTile, 240 - width - 8, kongTileY, 2);
            drawBigTile(g, gangTile, 240 - 2 * width - 8, kongTileY, 2);
            drawBigTile(g, gangTile, width - 6, kongTileY, 2);
            drawBigTile(g, gangTile, -6, kongTileY, 2);
            return;
        }
        g.drawImage(canvas.tileFrameImage, kongFrameX[2], rowY, 20);
        g.drawImage(canvas.tileFrameImage, kongFrameX[3], rowY, 20);
        g.drawImage(canvas.tileFrameImage, kongFrameX[0], rowY, 20);
        g.drawImage(canvas.tileFrameImage, kongFrameX[1], rowY, 20);
        drawBigTile(g, gangTile, kongTileX[2], kongTileY, 2);
        drawBigTile(g, gangTile, kongTileX[3], kongTileY, 2);
        drawBigTile(g, gangTile, kongTileX[0], kongTileY, 2);
        drawBigTile(g, gangTile, kongTileX[1], kongTileY, 2);
    }

    private void drawPongSlide(Graphics g)
    {
        int width = canvas.tileFrameImage.getWidth();
        int centerX = 240 - width / 2;
        slideTick++;
        if (slideTick < 3)
        {
            g.drawImage(canvas.tileFrameImage, centerX, rowY, 20);
            g.drawImage(canvas.tileFrameImage, -18, rowY, 20);
            g.drawImage(canvas.tileFrameImage, 98, -18, 20);
            return;
        }
        if (slideTick >= 3 && slideTick < 5)
        {
            g.drawImage(canvas.tileFrameImage, centerX - 45, rowY, 20);
            g.drawImage(canvas.tileFrameImage, 27, rowY, 20);
            g.drawImage(canvas.tileFrameImage, 98, 12, 20);
            drawBigTile(g, pongTile, 91, 14, 2);
            drawBigTile(g, pongTile, 20, pongTileY[1], 2);
            drawBigTile(g, pongTile, centerX - 51, pongTileY[2], 2);
            return;
        }
        g.drawImage(canvas.tileFrameImage, pongFrameX[2], rowY, 20);
        g.drawImage(canvas.tileFrameImage, pongFrameX[1], rowY, 20);
        g.drawImage(canvas.tileFrameImage, pongFrameX[0], rowY - 46, 20);
        drawBigTile(g, pongTile, pongTileX[0], pongTileY[0], 2);
        drawBigTile(g, pongTile, pongTileX[1], pongTileY[1], 2);
        drawBigTile(g, pongTile, pongTileX[2], pongTileY[2], 2);
    }

    private void setSelected(int index, boolean selected)
    {
        selectedTiles[index] = selected;
    }

    private void drawSelectionRect(Graphics g, int tileX, int tileY)
    {
        g.setColor(4783872);
        if (selectCursor == cursorIndex)
        {
            g.drawRect(tileX, tileY - 7, 22, 29);
        }
        else if (selectCursor > cursorIndex)
        {
            g.drawRect(tileX + 10, tileY, 13, 22);
        }
        else
        {
            g.drawRect(tileX, tileY, 14, 22);
        }

        for (int idx = 0; idx < 14; idx++)
        {
            if (selectedTiles[idx])
            {
                g.setColor(16711680);
                if (idx == cursorIndex)
                {
                    g.drawRect(18 + idx * 14, tileY - 7, 22, 29);
                }
                else if (idx > cursorIndex)
                {
                    g.drawRect(18 + idx * 14 + 10, tileY, 13, 22);
                }
                else
                {
                    g.drawRect(18 + idx * 14, tileY, 14, 22);
                }
            }
        }
    }

    private void clearSelection()
    {
        for (int idx = 0; idx < selectedTiles.length; idx++)
        {
            selectedTiles[idx] = false;
        }
        selectMode = false;
    }

    /**
     * Each selected tile is exchanged with a random wall tile.
     */
    private void swapSelected()
    {
        for (int k = 0; k < selectedTiles.length; k++)
        {
            if (selectedTiles[k])
            {
                // trade the selected hand tile with a random tile from the wall
                int idx = canvas.randomInt(1, deck[0]);
                short tile = deck[idx];
                deck[idx] = (short) hands[k][0];
                hands[k][0] = tile;
            }
        }
        sortRange(0, meldSlots[0], 13);
        clearSelection();
    }

    private void autoPickSet()
    {
        int drawnTile = hands[13][0];
        System.out.println("tmppai == " + drawnTile);
        int suitEnd = 0;
        if ((drawnTile >= 0) && (drawnTile <= 8))
        {
            emoteFrame = 0;
            suitEnd = 8;
        }
        else if ((drawnTile > 9) && (drawnTile < 19))
        {
            emoteFrame = 10;
            suitEnd = 18;
        }
        else if ((drawnTile >= 18) && (drawnTile <= 28))
        {
            emoteFrame = 20;
            suitEnd = 28;
        }
        else if ((drawnTile > 29) && (drawnTile <= 36))
        {
            emoteFrame = 30;
            suitEnd = 36;
        }
        int firstLeft;
        for (firstLeft = emoteFrame; firstLeft <= suitEnd && tileCounts[firstLeft] <= 0; firstLeft++)
        {
        }
        if (firstLeft <= suitEnd)
        {
            shuffleCount = suitEnd - emoteFrame + 1;
            for (int idx = 0; idx < shuffleCount; idx++)
            {
                shuffleOrder[idx] = idx + emoteFrame;
            }
            for (int idx = shuffleCount - 1; idx > 0; idx--)
            {
                int pick = canvas.randomInt(0, idx - 1);
                int swap = shuffleOrder[pick];
                shuffleOrder[pick] = shuffleOrder[idx];
                shuffleOrder[idx] = swap;
            }
            for (int idx = 0; idx < shuffleCount; idx++)
            {
                if (tileCounts[shuffleOrder[idx]] > 0)
                {
                    lastChosen = shuffleOrder[idx];
                    hands[13][0] = lastChosen;
                    return;
                }
            }
        }
    }
}
