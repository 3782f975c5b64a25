/*
 * Drives the leisure tile-matching mode through the running game. Each test enters the board from
 * the main menu. It then reads or rewrites BoardView's private tiles, count and result fields and
 * Cursor's fields by reflection, to stage layouts and check matching, blocking, scoring, the
 * cursor image and the end of a game. A tap goes either straight to BoardView.select at a point
 * inside a tile, or through moving the pointer and pressing FIRE, so that the key path runs as
 * well.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/**
 * The leisure board as the canvas creates it. Faces are stored as face + 1: 35-38 are the flowers
 * and 39-42 the seasons. Cells run layer by layer over an 8 by 6 grid; a row's tiles pair up from
 * the outside in, so cells 0 and 7 hold a pair at the start.
 */
public class LeisureTest {

    /**
     * Fetched again in each setup, so every test works on the board the canvas built for that run.
     */
    private BoardView board;

    @Before
    public void enterLeisureMode() {
        GameHarness.toMenu();
        // DOWN then FIRE, the key codes MenuTest names -2 and -5. The board is read only once
        // state 32 is reached.
        GameHarness.press(-2);
        GameHarness.press(-5);
        GameHarness.waitState(32);
        board = GameMidlet.theGame.boardView;
    }

    @Test
    public void aFreePairVanishesAndTheRightSoftKeyLeadsBack() throws Exception {
        int face = tiles()[0];
        // Cells 0 and 7 are the outer ends of the first row and start as a pair, so both tiles are
        // free.
        assertEquals(face, tiles()[7]);
        fire(0);
        fire(7);
        // A removed tile reads 0, so the sum is 0 only when both tiles are gone.
        assertEquals(0, tiles()[0] + tiles()[7]);
        // One removed pair scores 10.
        assertEquals(10, board.score);
        GameHarness.press(-7);
        GameHarness.waitState(4);
    }

    @Test
    public void aBlockedTileCannotBeTakenAndShowsTheStopCursor() throws Exception {
        int[] t = tiles();
        assertEquals(t[1], t[6]);
        // cell 1 has both side neighbours; cell 9 is covered by the second layer
        pick(1);
        pick(6);
        pick(9);
        // t is the live array, so these nonzero checks show that none of the three picks removed a
        // tile.
        assertTrue(t[1] != 0 && t[6] != 0 && t[9] != 0);
        assertEquals(0, board.score);
        GameCanvas game = GameMidlet.theGame;
        // A point inside cell 1, which is blocked, gives the stop cursor. Free cell 0 gives the
        // hand, and the point (0, 0) gives the arrow.
        board.updateHover(at("X", 1), at("Y", 1));
        assertSame(game.stopCursorImage, cursorImage());
        board.updateHover(at("X", 0), at("Y", 0));
        assertSame(game.handCursorImage, cursorImage());
        board.updateHover(0, 0);
        assertSame(game.arrowCursorImage, cursorImage());
    }

    @Test
    public void flowersMatchFlowersAndSeasonsSeasonsOnly() throws Exception {
        int[] t = tiles();
        // Writing into the live array restages the outer cells of rows 0 to 3. Row 0 holds two
        // flowers, row 1 two seasons, row 2 a flower against a season, and row 3 the two unlike
        // plain faces 1 and 2.
        t[0] = 35;
        t[7] = 38;
        t[8] = 39;
        t[15] = 42;
        t[16] = 36;
        t[23] = 40;
        t[24] = 1;
        t[31] = 2;
        for (int row = 0; row < 4; row++) {
            pick(row * 8);
            pick(row * 8 + 7);
            pick(row * 8);
        }
        assertEquals(0, t[0] + t[7] + t[8] + t[15]);
        // Rows 2 and 3 keep their faces, 36 + 40 + 1 + 2 = 79. The score of 20 is the two accepted
        // pairs at 10 each.
        assertEquals(36 + 40 + 1 + 2, t[16] + t[23] + t[24] + t[31]);
        assertEquals(20, board.score);
    }

    @Test
    public void theGameEndsWithYouWinOrNoMoreMatches() throws Exception {
        int[] t = tiles();
        // Every cell is cleared and count is set to the tiles left, which stages a four-tile
        // board: a pair of 5s and the unlike faces 1 and 2.
        for (int i = 0; i < t.length; i++) {
            t[i] = 0;
        }
        t[0] = t[7] = 5;
        t[8] = 1;
        t[15] = 2;
        field(BoardView.class, "count").setInt(board, 4);
        pick(0);
        pick(7);
        // Once the 5s go, only 1 and 2 remain and no pair is left, so result becomes 9.
        assertEquals(9, result());
        t[8] = t[15] = 0;
        t[0] = t[7] = 5;
        field(BoardView.class, "count").setInt(board, 2);
        // result is reset to 0 so the earlier 9 does not carry into the second board, which holds
        // only the pair of 5s.
        field(BoardView.class, "result").setInt(board, 0);
        pick(0);
        pick(7);
        // Taking the last pair gives result 10, which StringTable maps to "You Win".
        assertEquals(10, result());
        assertEquals("You Win", StringTable.getString(result()));
        // A pick after the end sets exitPending, and the game returns to state 4.
        pick(0);
        assertTrue(board.exitPending);
        GameHarness.waitState(4);
    }

    private int[] tiles() throws Exception {
        return (int[]) field(BoardView.class, "tiles").get(board);
    }

    private int result() throws Exception {
        return field(BoardView.class, "result").getInt(board);
    }

    private Object cursorImage() throws Exception {
        return field(Cursor.class, "image").get(GameMidlet.theGame.cursor);
    }

    private static Field field(Class type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    // a point inside the cell's tile
    private int at(String axis, int cell) throws Exception {
        Method m = BoardView.class.getDeclaredMethod("tile" + axis, new Class[] {int.class});
        m.setAccessible(true);
        // The private tileX or tileY method gives the tile's origin on that axis, and 5 pixels are
        // added; a tile at x 40 gives 45.
        return ((Integer) m.invoke(board, new Object[] {new Integer(cell)})).intValue() + 5;
    }

    // puts the pointer's hot spot on the cell and presses FIRE
    private void fire(int cell) throws Exception {
        Cursor cursor = GameMidlet.theGame.cursor;
        // posX and posY are set 3 and 1 pixels before the target point, so the hot spot lands on
        // the point.
        field(Cursor.class, "posX").setInt(cursor, at("X", cell) - 3);
        field(Cursor.class, "posY").setInt(cursor, at("Y", cell) - 1);
        GameHarness.press(-5);
    }

    private void pick(int cell) throws Exception {
        // Calls select directly and skips the cursor and key handling that fire goes through.
        board.select(at("X", cell), at("Y", cell));
    }
}
