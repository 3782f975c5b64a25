import javax.microedition.lcdui.Graphics;

/**
 * The mahjong solitaire board of the leisure mode (state 32): three layers of tiles, each a frame
 * image with a face cut from the tartsets sheet. Two matching free tiles picked one after the other
 * are removed; the game ends when no free pair is left.
 */
public final class BoardView {

    // The grid is 8 by 6 cells per layer, stored layer by layer and row by row. tartsets holds 42
    // faces of 16x20, 7 to a row: 0-33 suits and honours, 34-37 flowers, 38-41 seasons.
    private static final int COLS = 8, ROWS = 6, LAYER = COLS * ROWS, CELLS = LAYER * 3, TW = 16, TH = 20;

    public int score;

    public boolean actionPending, exitPending;

    private GameCanvas game;

    // face + 1 in each cell, 0 for none
    private int[] tiles;

    private int left, top, depth, count, selected, result;

    /**
     * The grid is centred in the w by h area at (x, y), in screen coordinates. depth is the tile edge
     * in pixels: frame is the (16 + depth) by (20 + depth) tile body with the face centred on it,
     * and each layer is drawn depth pixels up and left of the one below it.
     */
    public BoardView(GameCanvas g, int x, int y, int w, int h, int depth) {
        game = g;
        left = x + (w - COLS * TW) / 2;
        top = y + (h - ROWS * TH) / 2;
        this.depth = depth;
    }

    /**
     * Layer z fills the cells at least z from every edge (48, 24 and 8 tiles). A row's tiles pair up
     * from the outside in, so clearing rows from their ends, top layer first, empties the board.
     * Pair p has face 2p mod 42: most faces show four times, and a careless match can get stuck.
     */
    public final void init() {
        tiles = new int[CELLS];
        count = 0;
        for (int i = 0; i < CELLS; i++) {
            // i = 50 gives z = 1, r = 0, c = 2: the third cell of the first row of the middle
            // layer.
            int z = i / LAYER, r = i / COLS % ROWS, c = i % COLS;
            // Only the left half of each row is visited. The same value is written to the mirrored
            // cell COLS - 1 - c, so c = 0 pairs with column 7 and c = 1 with column 6.
            if (c >= z && c < COLS / 2 && r >= z && r < ROWS - z) {
                // The face is stored plus one so that 0 can mean an empty cell. count is the pair
                // index p here.
                tiles[i] = tiles[i + COLS - 1 - 2 * c] = count++ * 2 % 42 + 1;
            }
        }
        // count turns from pairs into tiles: 24 + 12 + 4 pairs give 80 tiles.
        count *= 2;
    }

    public final void start() {
        score = 0;
        selected = -1;
        result = 0;
        actionPending = exitPending = false;
    }

    public final void paint(Graphics g) {
        // Anchor 3 is HCENTER | VCENTER, so the background is centred on the grid.
        g.drawImage(game.bkgImage, left + COLS * TW / 2, top + ROWS * TH / 2, 3);
        for (int i = 0; i < CELLS; i++) {
            if (tiles[i] != 0) {
                int tx = tileX(i), ty = tileY(i), f = tiles[i] - 1;
                g.drawImage(game.frameImage, tx, ty, 20);
                // Half the edge on each side centres the 16x20 face on the (16 + depth) by (20 +
                // depth) frame.
                tx += depth / 2;
                ty += depth / 2;
                game.drawImageRegion(g, tx, ty, TW, TH, game.solitaireTilesImage, f % 7 * TW, f / 7 * TH);
            }
        }
        if (selected >= 0) {
            g.setColor(0xFF0000);
            // drawRect covers width + 1 pixels, so the -1 keeps the outline on the frame.
            g.drawRect(tileX(selected), tileY(selected), TW + depth - 1, TH + depth - 1);
        }
        if (result != 0) {
            g.setColor(0xFF8000);
            g.drawString(StringTable.getString(result), left + COLS * TW / 2, top + ROWS * TH + 4, 17);
        }
    }

    // arrow off the tiles, hand on a free tile, stop on a blocked one
    public final void updateHover(int x, int y) {
        int i = tileAt(x, y);
        game.cursor.setImage(i < 0 ? game.arrowCursorImage : free(i) ? game.handCursorImage : game.stopCursorImage);
    }

    // A free tile matching the picked one removes both, another is picked instead, the picked one
    // is dropped. After the end, a press sets exitPending, which takes the canvas to the menu.
    public final void select(int x, int y) {
        if (result != 0) {
            exitPending = true;
            return;
        }
        int i = tileAt(x, y);
        if (i < 0 || !free(i)) {
            return;
        }
        // selected != i stops a tile from matching itself. A second press on it drops it at the
        // else branch.
        if (selected >= 0 && selected != i && match(tiles[selected], tiles[i])) {
            tiles[selected] = tiles[i] = 0;
            selected = -1;
            score += 10;
            count -= 2;
            // Checked after every removal, so result is set as soon as no free pair is left.
            if (!canMove()) {
                // "You Win" or "No More Matches"
                result = count == 0 ? 10 : 9;
            }
        } else {
            selected = selected == i ? -1 : i;
        }
    }

    private int tileX(int i) {
        // For i = 50 with depth 4: left + 2 * 16 - 4. Each layer shifts up and left by depth.
        return left + i % COLS * TW - i / LAYER * depth;
    }

    private int tileY(int i) {
        return top + i / COLS % ROWS * TH - i / LAYER * depth;
    }

    // The last tile drawn over (x, y) is the one on top, or -1.
    private int tileAt(int x, int y) {
        int hit = -1;
        // Every cell is scanned without stopping. Higher layers and the right-hand neighbours are
        // drawn later, so they overwrite hit.
        for (int i = 0; i < CELLS; i++) {
            int tx = tileX(i), ty = tileY(i);
            if (tiles[i] != 0 && x >= tx && x < tx + TW + depth && y >= ty && y < ty + TH + depth) {
                hit = i;
            }
        }
        return hit;
    }

    // Free: nothing on top and no neighbour on the left or none on the right.
    private boolean free(int i) {
        int c = i % COLS;
        // The cell directly above is i + LAYER, and the top layer has none. A tile is free if
        // either side is an edge or empty.
        return (i + LAYER >= CELLS || tiles[i + LAYER] == 0) && (c == 0 || tiles[i - 1] == 0 || c == COLS - 1 || tiles[i + 1] == 0);
    }

    // Stored values 35-38 are flowers and 39-42 seasons.
    private static boolean match(int a, int b) {
        // Stored values above 34 are the bonus faces. Any two flowers match, and so do any two
        // seasons.
        return a == b || a > 34 && b > 34 && (a > 38) == (b > 38);
    }

    private boolean canMove() {
        for (int i = 0; i < CELLS; i++) {
            for (int j = i + 1; j < CELLS; j++) {
                if (tiles[i] != 0 && tiles[j] != 0 && match(tiles[i], tiles[j]) && free(i) && free(j)) {
                    return true;
                }
            }
        }
        return false;
    }
}
