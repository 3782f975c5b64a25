import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * A round at the two-seat table (states 26, 12, 11, 30, 13) played with the keys as GameCanvas
 * runs it, the fans FanEvaluator finds on Table's own scoring path, and the drawn game's fee.
 */
public class TableTest {

    private static Table t() {
        return (Table) GameHarness.get("table");
    }

    private static int money() {
        return ((Integer) GameHarness.get("money")).intValue();
    }

    private static int opponentMoney() {
        return ((Integer) GameHarness.get("opponentMoney")).intValue();
    }

    /** Battle mode's first opponent from the main menu, 天听 declined, up to the player's turn. */
    private static void toTable(int money, int opponentMoney) {
        GameHarness.toMenu();
        GameHarness.set("currentMenuIndex", new Integer(2));
        GameHarness.press(-5);
        GameHarness.waitState(7);
        GameHarness.set("selectedCharacter", new Byte((byte) 0));
        GameHarness.press(-5);
        GameHarness.waitState(25);
        GameHarness.press(-5);
        GameHarness.waitState(26);
        GameHarness.set("money", new Integer(money));
        GameHarness.set("opponentMoney", new Integer(opponentMoney));
        // The purses are set at state 26, before the round starts, so they are the round's
        // starting money.
        GameHarness.press(-7);
        GameHarness.waitState(11);
        // The first-run tips would hold the table's keys.
        GameHarness.set("noviceGuideActive", Boolean.FALSE);
        GameHarness.set("controlsHelpActive", Boolean.FALSE);
        GameHarness.set("effectsHelpActive", Boolean.FALSE);
        GameHarness.set("finalHelpActive", Boolean.FALSE);
        ScriptData.activeTip = 0;
        playerTurn();
    }

    /** Passes every claim until the player has drawn and has to discard. */
    private static void playerTurn() {
        GameHarness.waitFor("the player's turn", new GameHarness.Check() {
            public boolean done() {
                Table t = t();
                // Every claim, the win included, is passed with the right soft key until a plain
                // discard turn comes.
                if (ScriptData.gameState == 11 && (t.canPong || t.canChow || t.canGang || t.canHu)) {
                    GameHarness.press(-7);
                }
                return ScriptData.gameState == 11 && t.phase == 4 && t.currentSeat == 0 && t.hasDrawn == 1
                        && t.pendingSeat == -1 && !t.canPong && !t.canChow && !t.canGang && !t.canHu;
            }
        });
    }

    /** Gives a seat its tiles (melds first, slot 13 the drawn one) and empties both discard rows. */
    private static void deal(int seat, int melds, int[] tiles) {
        Table t = t();
        for (int i = 0; i < tiles.length; i++) {
            t.hands[i][seat] = tiles[i];
        }
        // This counts tile slots, not melds: 3 marks one exposed pung in slots 0 to 2.
        t.meldSlots[seat] = melds;
        // Row 0 of discards holds each seat's discard count, so setting it to zero empties that
        // seat's row. The later checks read discards[0][1] the same way.
        t.discards[0][0] = 0;
        t.discards[0][1] = 0;
        // With the cursor on slot 13, the select key discards the drawn tile.
        t.cursorIndex = 13;
    }

    /** Every tile left in the wall becomes {@code tile}, so the next draw brings it. */
    private static void wallOf(int tile) {
        Table t = t();
        for (int i = 1; i <= t.deck[0]; i++) {
            t.deck[i] = (short) tile;
        }
    }

    /** The player's 13 tiles, then the table's own draw brings {@code tile} and offers the win. */
    private static void drawToWin(int[] tiles, int tile) {
        deal(0, 0, tiles);
        wallOf(tile);
        // Clearing hasDrawn makes the table draw again for seat 0, from the wall that wallOf
        // filled.
        t().hasDrawn = 0;
        GameHarness.waitFor("the win offer", new GameHarness.Check() {
            public boolean done() {
                return t().canHu;
            }
        });
    }

    /** One move as a player who wins when offered, passes on other claims and discards the draw. */
    private static void play(Table t) {
        if (ScriptData.gameState != 11 || t.ended) {
            return;
        }
        if (t.canHu) {
            GameHarness.press(-1);
        } else if (t.canPong || t.canChow || t.canGang) {
            GameHarness.press(-7);
        } else if (t.phase == 4 && t.currentSeat == 0 && t.hasDrawn == 1) {
            GameHarness.press(-5);
        }
    }

    private static Vector scoreScreen() {
        GameHarness.waitFor("the settled score", new GameHarness.Check() {
            public boolean done() {
                return ScriptData.gameState == 13 && t().moneyAnimDone;
            }
        });
        return t().scoreLines;
    }

    @Test
    public void aRoundPlayedWithTheKeysEndsAndSettlesTheMoney() {
        toTable(2000, 2000);
        final Table t = t();
        GameHarness.waitFor("the end of the round", new GameHarness.Check() {
            public boolean done() {
                play(t);
                // && binds tighter than ||, so the wait ends either on the settled score screen or
                // on a drawn game.
                return ScriptData.gameState == 13 && t.moneyAnimDone || t.ended;
            }
        });
        if (t.ended) {
            GameHarness.press(-7);
            // A drawn game costs the player 100 and leaves the opponent's purse unchanged.
            assertEquals(1900, money());
            assertEquals(2000, opponentMoney());
        } else {
            int stake = t.pendingScore;
            int sign = t.winnerSeat == 0 ? 1 : -1;
            assertTrue(t.scoreLines.size() > 1 && stake > 0);
            assertEquals(2000 + sign * stake, money());
            // The opponent's purse is checked only after this key leaves the score screen, as in
            // the other tests.
            GameHarness.press(-5);
            assertEquals(2000 - sign * stake, opponentMoney());
        }
        GameHarness.waitState(26);
        GameHarness.press(-7);
        GameHarness.waitState(11);
    }

    @Test
    public void theScoreListsTheFansOfTheWinWithoutThoseTheyInclude() {
        toTable(500, 4000);
        // 123 234 456 789 88 of characters, the 9 drawn: 清一色 leaves out 无字 and 缺一门, 清龙
        // leaves out 连六 and 老少副, 不求人 leaves out 门前清 and 自摸.
        drawToWin(new int[] {0, 1, 1, 2, 2, 3, 3, 4, 5, 6, 7, 7, 7}, 8);
        GameHarness.press(-1);
        // Vector is a List, so its equals with Arrays.asList compares line by line. Fans pay 100
        // each: 5+3+1+1 = 10 fans, so 1000.
        assertEquals(Arrays.asList(new String[] {"清一色 5番", "清龙 3番", "不求人 1番", "平胡 1番",
                "点和：10番×100 = 1000"}), scoreScreen());
        // 500 + 1000.
        assertEquals(1500, money());
        // The opponent pays though its purse exceeds the player's money plus its starting purse.
        GameHarness.press(-5);
        GameHarness.waitState(26);
        assertEquals(3000, opponentMoney());
    }

    @Test
    public void theOpponentWinsOnADiscardThenBySelfDrawAndTheMatchEndsWithThePlayersPurse() {
        toTable(1500, 2000);
        Table t = t();
        // The opponent has exposed red dragons and waits on 6 or 8 characters.
        deal(1, 3, new int[] {34, 34, 34, 0, 0, 0, 30, 30, 30, 5, 5, 7, 7});
        // The player is offered seven pairs on the second 8, passes, and discards it.
        drawToWin(new int[] {1, 1, 3, 3, 7, 11, 11, 13, 13, 21, 21, 23, 23}, 7);
        GameHarness.press(-7);
        GameHarness.press(-5);
        // The right soft key while the win shows is no drawn game: it costs nothing.
        GameHarness.press(-7);
        // The pung the discard completed is not concealed; the declined seven pairs is gone.
        assertEquals(Arrays.asList(new String[] {"碰碰和 2番", "混一色 3番", "箭刻 1番", "双暗刻 2番", "幺九刻2番",
                "点和：10番×100 = 1000"}), scoreScreen());
        // 1500 - 1000 = 500, and the opponent's purse goes from 2000 to 3000.
        assertEquals(500, money());
        GameHarness.press(-5);
        assertEquals(3000, opponentMoney());
        GameHarness.waitState(26);
        GameHarness.press(-7);
        GameHarness.waitState(11);
        playerTurn();
        // The opponent waits on 3 or 5 dots of a full flush and draws the 3.
        deal(1, 0, new int[] {20, 21, 22, 22, 22, 23, 24, 24, 24, 25, 26, 27, 28});
        deal(0, 0, new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 15, 36});
        wallOf(22);
        // This discards the white dragon in slot 13. The opponent then draws the 3 of dots from
        // the wall.
        GameHarness.press(-5);
        GameHarness.waitFor("the score screen", new GameHarness.Check() {
            public boolean done() {
                return ScriptData.gameState == 13 && GameCanvas.transitionType == -1;
            }
        });
        assertEquals(ScriptData.fullFlushAnim, t.winAnimIndex);
        // The score screen waits for its lines and money before it takes the key.
        GameHarness.press(-5);
        assertEquals(13, ScriptData.gameState);
        assertEquals(Arrays.asList(new String[] {"清一色 5番", "清龙 3番", "不求人 1番", "四归一 2番",
                "点和：11番×100 = 1100"}), scoreScreen());
        // A loss of 1100 from a purse of 500 leaves 0, not -600. The loss stops at the player's
        // purse, and the match returns to state 7.
        assertEquals(0, money());
        GameHarness.press(-5);
        GameHarness.waitState(7);
    }

    @Test
    public void aDrawnGameCostsOneHundredAndTheDealerGetsTheFourteenthTile() {
        toTable(2000, 2000);
        final Table t = t();
        // A wall of only 11 tiles runs out quickly, which forces the drawn game.
        t.deck[0] = 11;
        GameHarness.waitFor("the drawn game", new GameHarness.Check() {
            public boolean done() {
                play(t);
                return t.ended;
            }
        });
        GameHarness.press(-7);
        GameHarness.waitState(26);
        assertEquals(1900, money());
        assertEquals(2000, opponentMoney());
        // The opponent deals the next round, the player having drawn last.
        t.dealerSeat = 1;
        t.currentSeat = 0;
        GameHarness.settle();
        // The key is pressed directly and released only once state 12 shows. The tiles are counted
        // as soon as the deal state is reached.
        GameMidlet.theGame.keyPressed(-7);
        GameHarness.waitFor("the deal", new GameHarness.Check() {
            public boolean done() {
                return ScriptData.gameState == 12;
            }
        });
        GameMidlet.theGame.keyReleased(-7);
        int[] count = new int[37];
        for (int i = 1; i <= t.deck[0]; i++) {
            // Tile codes run from 0 to 36 with 9, 19 and 29 unused. Each of the 34 used codes must
            // therefore total 4 across the wall and both hands, which makes 136 tiles.
            count[t.deck[i]]++;
        }
        for (int i = 0; i < 13; i++) {
            count[t.hands[i][0]]++;
            count[t.hands[i][1]]++;
        }
        // Only the dealer, seat 1 here, holds a fourteenth tile in slot 13. The player's slot 13
        // is left out of the count.
        count[t.hands[13][1]]++;
        for (int c = 0; c < 37; c++) {
            assertEquals("tile " + c, c % 10 == 9 ? 0 : 4, count[c]);
        }
    }

    @Test
    public void readyIsDeclaredOnlyOnAHandThatWaitsOnATile() {
        toTable(2000, 2000);
        int[] opponent = {0, 3, 6, 10, 13, 16, 20, 24, 27, 30, 31, 33, 34};
        deal(1, 0, opponent);
        // 23 89 characters, 444 7 888 9 dots and a white dragon wait on no tile.
        deal(0, 0, new int[] {1, 2, 7, 8, 23, 23, 23, 26, 27, 27, 27, 28, 36, 6});
        // Key code 35 is the MIDP '#' key. Pressed before the discard, it asks to declare ready.
        GameHarness.press(35);
        GameHarness.press(-5);
        assertFalse(t().listening);
        playerTurn();
        deal(1, 0, opponent);
        // 666 characters, 88 bamboo, 23 dots, three wests and three whites wait on 1 or 4 dots.
        deal(0, 0, new int[] {5, 5, 5, 17, 17, 21, 22, 32, 32, 32, 36, 36, 36, 8});
        GameHarness.press(35);
        GameHarness.press(-5);
        assertTrue(t().listening);
    }

    @Test
    public void theComputerCountsAnExposedPungAsThreeTilesOfItsSuit() {
        toTable(2000, 2000);
        final Table t = t();
        // Eight dots with the pung are too few to keep to dots, so the lone south wind goes first.
        deal(1, 3, new int[] {20, 20, 20, 0, 3, 12, 15, 18, 21, 22, 23, 24, 31});
        deal(0, 0, new int[] {0, 1, 2, 4, 5, 6, 10, 11, 13, 14, 16, 17, 35, 36});
        wallOf(26);
        GameHarness.press(-5);
        GameHarness.waitFor("the computer's discard", new GameHarness.Check() {
            public boolean done() {
                // The opponent's discard count reaching 1 marks its first discard, which
                // discards[1][1] then holds.
                return t.discards[0][1] == 1;
            }
        });
        assertEquals(31, t.discards[1][1]);
    }

    /** A band of the screen as the display shows it now. */
    private static int[] rows(int y, int h) {
        // The pause lets the display repaint before it is read.
        GameHarness.sleep(300L);
        try {
            // The screen image is reached through getDisplayImage by reflection.
            Object display = org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay();
            javax.microedition.lcdui.Image screen = (javax.microedition.lcdui.Image) display.getClass()
                    .getMethod("getDisplayImage", new Class[0]).invoke(display, new Object[0]);
            int[] rgb = new int[screen.getWidth() * h];
            // The band spans the full screen width: h rows starting at y.
            screen.getRGB(rgb, 0, screen.getWidth(), 0, y, screen.getWidth(), h);
            return rgb;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void theSecondScorePageShowsItsLinesAtTheTop() {
        toTable(2000, 2000);
        final Table t = t();
        drawToWin(new int[] {0, 2, 6, 7, 8, 8, 8, 8, 25, 25, 28, 28, 28}, 1);
        // Declared ready, and the other three 2s lie in the opponent's discards: 11 fans.
        t.listening = true;
        t.discards[0][1] = 3;
        t.discards[1][1] = t.discards[2][1] = t.discards[3][1] = 1;
        GameHarness.press(-1);
        GameHarness.waitFor("the first page", new GameHarness.Check() {
            public boolean done() {
                return ScriptData.gameState == 13 && t.scoreShown == 11;
            }
        });
        int lineH = GameCanvas.font.getHeight();
        int[] first = rows(37, lineH);
        // This pages on to the twelfth line; scoreShown counts the lines shown so far.
        GameHarness.press(-2);
        GameHarness.waitFor("the second page", new GameHarness.Check() {
            public boolean done() {
                return t.scoreShown == 12;
            }
        });
        assertEquals(12, t.scoreLines.size());
        // A changed band at y 37 means the second page's line is drawn where the first page's
        // lines began.
        assertFalse(Arrays.equals(first, rows(37, lineH)));
    }
}
