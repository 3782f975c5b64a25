import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The portraits and animations: a part stored mirrored in the sprite data, drawn with the sprite
 * unmirrored as every screen draws it, shows mirrored over the area its offset gives.
 */
public class SpriteTest {

    private static final int RED = 0xFF0000, WHITE = 0xFFFFFF;

    /** A 4 by 2 part, red on its left half. */
    private static Image part() {
        // A new mutable image is white, so only the red half differs.
        Image part = Image.createImage(4, 2);
        Graphics g = part.getGraphics();
        g.setColor(RED);
        g.fillRect(0, 0, 2, 2);
        return part;
    }

    /** The part of the frame drawn at (100, 100) lies at (110, 120), its red half on the right. */
    private static void assertMirroredInPlace(Image screen) {
        int[] row = new int[8];
        // Eight pixels from x 106 to 113 on row 120: the part covers 110 to 113, mirrored red at
        // 112 and 113, and 106 to 109 stay white.
        screen.getRGB(row, 0, 8, 106, 120, 8, 1);
        int[] expected = {WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, RED, RED};
        for (int i = 0; i < row.length; i++) {
            // getRGB returns alpha too; only the colour is compared.
            assertEquals("x " + (106 + i), expected[i], row[i] & 0xFFFFFF);
        }
    }

    @Test
    public void aPartStoredMirroredIsDrawnMirroredWhereItsOffsetPutsIt() throws Exception {
        GameHarness.start();

        // AnimatedSprite, as the talk and table animations are loaded
        AnimatedSprite sprite = new AnimatedSprite("/mirrored.bin", "/dubo.png");
        Field image = AnimatedSprite.class.getDeclaredField("image");
        image.setAccessible(true);
        // Replaces the loaded image so the colours are known.
        image.set(sprite, part());
        Image screen = Image.createImage(240, 320);
        sprite.drawAnimation(screen.getGraphics(), 0, 100, 100, false, false);
        assertMirroredInPlace(screen);

        // SpriteData in the shared slot with a SpriteInstance, as opponents 3, 4 and 6 are drawn
        SpriteData data = new SpriteData("/donghuai/role3/opponent", "/donghuai/role3/opponent.minor");
        data.rects = new short[] {0, 0, 4, 2};
        // 10 and 20 are the offsets that place the part at (110, 120) from (100, 100).
        data.frames = new short[][] {{0, 2, 10, 20}};
        data.images = new Image[] {part()};
        data.rectImageIndices = new short[] {0};
        data.frameCounts = new byte[] {1};
        data.frameIndices = new byte[][] {{0, 5}};
        // SpriteInstance(0) draws from this shared slot.
        GameCanvas.sprites[0] = data;
        screen = Image.createImage(240, 320);
        new SpriteInstance(0).drawAnimation(screen.getGraphics(), 0, 100, 100, false, false);
        assertMirroredInPlace(screen);
    }
}
