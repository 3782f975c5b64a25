/*
 * Keeps a cursor image inside the 176x208 play area whose top-left corner is the game's boardX,
 * boardY; the cursor starts centred and is clamped after every move.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Cursor {

    private int posX;

    private int posY;

    private GameCanvas game;

    private Image image;

    private int width;

    private int height;

    /**
     * The image must be set first, because centring uses its width and height.
     */
    public Cursor(final GameCanvas g, final Image img) {
        game = g;
        setImage(img);
        centerPosition();
    }

    /**
     * This centres the cursor in the 176x208 play area that starts at (boardX, boardY).
     */
    private void centerPosition() {
        posX = game.boardX + (176 - width) / 2;
        posY = game.boardY + (208 - height) / 2;
    }

    public final void setImage(final Image img) {
        image = img;
        width = image.getWidth();
        height = image.getHeight();
    }

    /**
     * Returns the position offset 3 right and 1 down from the image's top-left corner.
     */
    public final int getDrawX() {
        return posX + 3;
    }

    public final int getDrawY() {
        return posY + 1;
    }

    public final void move(final int dx, final int dy) {
        // These are the largest top-left positions that keep the whole image inside; with boardX
        // 32 and width 16, xmax is 192, so 190 moved by 8 stops at 192.
        final int xmax = game.boardX + 176 - width;
        final int ymax = game.boardY + 208 - height;
        posX += dx;
        posY += dy;
        if (posX < game.boardX) {
            posX = game.boardX;
        }
        if (posX > xmax) {
            posX = xmax;
        }
        if (posY < game.boardY) {
            posY = game.boardY;
        }
        if (posY > ymax) {
            posY = ymax;
        }
    }

    public final void paint(final Graphics g) {
        g.drawImage(image, posX, posY, 20);
    }
}
