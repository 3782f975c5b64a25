/*
 * Plays battle matches to check the paid skills and the menus around them. toOffer reaches the
 * offer before the first round with a chosen amount of money, and play waits for the player's
 * turn. The tests then buy skills, rewrite the Table's hands and wall, and compare money, tiles
 * and states. The wall lives in deck, with its count at index 0 and tiles from index 1, and a hand
 * slot's tile is hands[i][0].
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** In a battle match: the 天听 offer, the skill shop, the in-game menu with its save, and the dice bet. */
public class SkillsTest {

    /**
     * STAR is the '*' character code, the key that opens the skill shop.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, LSK = -6, RSK = -7, STAR = 42;

    private static GameCanvas game() {
        return GameMidlet.theGame;
    }

    @Test
    public void skillsAndMenuAreUsedInABattleMatch() {
        toOffer(2000);
        GameHarness.press(FIRE);
        final Table t = play();
        // Taking the offer with 2000 costs 500, leaving 1500, and the first 13 hand tiles are the
        // preset row.
        assertEquals(1500, game().money);
        assertArrayEquals(presetRow(t), sorted(t, 0, 13));

        buy(0);
        // Row 0 costs 200, taking 1500 to 1300.
        assertEquals(1300, game().money);
        int fill = 0;
        // Finds the smallest value not in the 14-tile hand whose last digit is not 9. With 0 and 1
        // in hand and 2 absent, fill is 2.
        while (fill % 10 == 9 || Arrays.binarySearch(sorted(t, 0, 14), fill) >= 0) {
            fill++;
        }
        // The wall keeps its count but every tile becomes fill, so whatever the swap brings in is
        // fill.
        fillWall(t, t.deck[0], fill);
        int old = swapOne(t);
        assertTrue(Arrays.binarySearch(sorted(t, 0, 14), fill) >= 0);
        // The tile given up goes into the wall.
        assertTrue(inWall(t, old));

        buy(1);
        assertEquals(1200, game().money);
        // Row 1 (cost 100) shows the opponent's hand until it hides again by itself.
        assertTrue(t.peekOpponentHand);
        GameHarness.waitFor("the opponent's hand to hide again", new GameHarness.Check() {
            public boolean done() {
                return !t.peekOpponentHand;
            }
        });

        // the in-game menu: a paid save, the skill list, the quit confirm and back
        GameHarness.press(LSK);
        // In-game menu row 1 leads to state 27, a save that costs 100 and writes "saveleisure".
        inGameMenu(1, 27);
        GameHarness.press(FIRE);
        assertEquals(1100, game().money);
        assertTrue(RecordStorage.load("saveleisure") != null);
        GameHarness.press(RSK);
        inGameMenu(2, 22);
        GameHarness.press(RSK);
        inGameMenu(4, 34);
        GameHarness.press(RSK);
        // Row 2 leads to state 22, row 4 to the quit confirm in state 34, and row 0 back to the
        // table in state 11.
        inGameMenu(0, 11);
        // the right soft key at the table asks too; OK leaves the battle for the carousel
        GameHarness.press(RSK);
        GameHarness.waitState(34);
        // RSK on the confirm returns to the table. The second time, FIRE accepts and the game
        // reaches state 7.
        GameHarness.press(RSK);
        GameHarness.waitState(11);
        GameHarness.press(RSK);
        GameHarness.waitState(34);
        GameHarness.press(FIRE);
        GameHarness.waitState(7);
    }

    @Test
    public void tiantingOfferWithoutMoneyForFreeAndBroke() {
        toOffer(300);
        GameHarness.press(FIRE);
        // With 300 the offer cannot be paid: after 300 ms the state is still 26, the next FIRE
        // goes on to the table, and the money is unchanged.
        GameHarness.sleep(300);
        assertEquals(26, ScriptData.gameState);
        GameHarness.press(FIRE);
        GameHarness.waitState(11);
        assertEquals(300, game().money);
        // the next offer is made again to a player who can pay
        toOffer(2000);
        GameHarness.press(FIRE);
        GameHarness.waitState(11);
        assertEquals(1500, game().money);

        toOffer(2000);
        // phase is set to 3 before refusing, and the refusal resets it to 0 while the money stays
        // at 2000.
        ScriptData.phase = 3;
        GameHarness.press(RSK);
        Table t = play();
        assertEquals(2000, game().money);
        assertEquals(0, ScriptData.phase);
        assertArrayEquals(presetRow(t), sorted(t, 0, 13));

        // With no money, two presses of the right soft key lead back to the main menu.
        toOffer(0);
        GameHarness.press(RSK);
        GameHarness.sleep(300);
        GameHarness.press(RSK);
        GameHarness.waitState(4);
    }

    @Test
    public void shopWithoutMoneyAndSwapOnAShortWallBesideAMeld() {
        toOffer(2000);
        GameHarness.press(RSK);
        Table t = play();
        // 150 is below the 200 that row 0 costs, so the purchase is refused: the money stays and
        // selectMode stays off.
        game().money = 150;
        buy(0);
        assertEquals(150, game().money);
        assertFalse(t.selectMode);

        game().money = 2000;
        buy(0);
        // A triple of 7s sits in slots 0 to 2, marked as a meld by meldSlots[0] = 3, so the swap
        // has to take from slot 3 on.
        int[] hand = {7, 7, 7, 0, 1, 2, 10, 11, 12, 20, 21, 22, 30, 31};
        for (int i = 0; i < 14; i++) {
            t.hands[i][0] = hand[i];
        }
        t.meldSlots[0] = 3;
        // A 26-tile wall of 35s. 35 is not in the hand, so its arrival shows in slots 3 to 13.
        fillWall(t, 26, 35);
        int old = swapOne(t);
        // The count stays 26 because one tile leaves the wall and one returns.
        assertEquals(26, t.deck[0]);
        assertTrue(inWall(t, old));
        assertTrue(Arrays.binarySearch(sorted(t, 3, 14), 35) >= 0);
        assertArrayEquals(new int[] {7, 7, 7}, new int[] {t.hands[0][0], t.hands[1][0], t.hands[2][0]});
    }

    @Test
    public void diceBetAfterAWonHandTakesTheStake() {
        toOffer(2000);
        GameHarness.press(RSK);
        final Table t = play();
        // Four triples and a 4 beside an 8. Discarding the 8 in slot 13 from a wall of 4s leaves a
        // 4 waiting for its pair.
        int[] hand = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 8};
        for (int i = 0; i < 14; i++) {
            t.hands[i][0] = hand[i];
        }
        fillWall(t, t.deck[0], 4);
        t.cursorIndex = 13;
        GameHarness.press(FIRE);
        GameHarness.waitFor("the score screen of a won hand", new GameHarness.Check() {
            public boolean done() {
                // On each poll, UP claims a win when one is offered, and other claims are passed
                // with RSK.
                if (t.canHu) {
                    GameHarness.press(UP);
                } else if (t.canPong || t.canChow || t.canGang) {
                    GameHarness.press(RSK);
                }
                return ScriptData.gameState == 13 && t.moneyAnimDone;
            }
        });
        // The stake is half the winnings, won >> 1; for example, 300 won stakes 150.
        int won = t.pendingScore;
        int money = game().money;
        int opponent = game().opponentMoney;
        GameHarness.press(LSK);
        GameHarness.waitState(14);
        // DOWN is pressed only when betType is not already 1.
        if (Table.betType != 1) {
            GameHarness.press(DOWN);
        }
        // the dice are held at 4 and 4, big; the player stakes half on small
        GameHarness.set("firstDieStopped", Boolean.TRUE);
        GameHarness.set("secondDieStopped", Boolean.TRUE);
        GameHarness.set("firstDie", new Integer(4));
        GameHarness.set("secondDie", new Integer(4));
        GameHarness.press(LEFT);
        GameHarness.waitFor("the dice", new GameHarness.Check() {
            public boolean done() {
                return t.betReady;
            }
        });
        int bet = won >> 1;
        // Dice of 4 and 4 come out big, so the bet on small loses its stake.
        assertEquals("点大,你输了.", Table.resultText);
        assertEquals(money - bet, game().money);
        GameHarness.press(RSK);
        GameHarness.waitState(26);
        // The opponent's money drops by the winnings minus the stake; with 300 won and 150 bet,
        // that is 150.
        assertEquals(opponent - (won - bet), game().opponentMoney);
    }

    /** Main menu, battle mode, the first opponent, up to the offer before the first round. */
    private static void toOffer(int money) {
        GameHarness.toMenu();
        // Row 2 is battle mode; state 7 follows it.
        menuRow(2, 7);
        GameHarness.press(FIRE);
        GameHarness.waitState(25);
        GameHarness.press(FIRE);
        GameHarness.waitState(26);
        // The money is set once state 26 is reached, so the offer sees that amount.
        game().money = money;
    }

    /** Waits for the table, dismisses the first tip and waits for the player's turn. */
    private static Table play() {
        GameHarness.waitState(11);
        // LEFT dismisses the first tip.
        GameHarness.press(LEFT);
        final Table t = (Table) GameHarness.get("table");
        GameHarness.waitFor("the player's turn", new GameHarness.Check() {
            public boolean done() {
                // Seat 0 with hasDrawn 1 means the player has drawn and may act.
                return t.currentSeat == 0 && t.hasDrawn == 1;
            }
        });
        return t;
    }

    private static void choose(String cursor, int row, int screen) {
        // Stops after at most 8 DOWN presses, whether or not the row was reached.
        for (int i = 0; i < 8 && ((Integer) GameHarness.get(cursor)).intValue() != row; i++) {
            GameHarness.press(DOWN);
        }
        GameHarness.press(FIRE);
        GameHarness.waitState(screen);
    }

    private static void menuRow(int row, int screen) {
        choose("currentMenuIndex", row, screen);
    }

    private static void inGameMenu(int row, int screen) {
        GameHarness.waitState(21);
        choose("pauseMenuCursor", row, screen);
    }

    /** Opens the skill shop with `*` and buys the given row. */
    private static void buy(int row) {
        Table t = game().table;
        // a claim prompt holds the shop back: pass it first
        while (ScriptData.gameState == 11 && (t.canPong || t.canChow || t.canGang || t.canHu)) {
            GameHarness.press(RSK);
        }
        GameHarness.press(STAR);
        GameHarness.waitState(20);
        choose("skillCursor", row, 11);
    }

    /** With 偷天换日 bought: moves the cursor, marks that tile and swaps it; returns the tile given up. */
    private static int swapOne(Table t) {
        GameHarness.press(LEFT);
        // The tile under the selection cursor after one LEFT is the one the swap gives up.
        int old = t.hands[t.selectCursor][0];
        GameHarness.press(UP);
        GameHarness.press(FIRE);
        // selectMode is off once the swap is done.
        assertFalse(t.selectMode);
        return old;
    }

    private static int[] sorted(Table t, int from, int to) {
        // Copies slots from up to to - 1 and sorts them, so binarySearch and array comparison work
        // whatever the hand order.
        int[] a = new int[to - from];
        for (int i = from; i < to; i++) {
            a[i - from] = t.hands[i][0];
        }
        Arrays.sort(a);
        return a;
    }

    private static int[] presetRow(Table t) {
        int[] a = new int[13];
        for (int i = 0; i < 13; i++) {
            // The tiles the script deals as the preset row.
            a[i] = t.script.rowTiles[i];
        }
        Arrays.sort(a);
        return a;
    }

    private static void fillWall(Table t, int count, int tile) {
        // Index 0 holds the count, and the tiles sit at 1 to count.
        t.deck[0] = (short) count;
        for (int i = 1; i <= count; i++) {
            t.deck[i] = (short) tile;
        }
    }

    private static boolean inWall(Table t, int tile) {
        for (int i = 1; i <= t.deck[0]; i++) {
            if (t.deck[i] == tile) {
                return true;
            }
        }
        return false;
    }
}
