/*
 * Loads one shared set of animation data from two resource streams. The first gives rectangles,
 * frame parts and animation steps; the second says which sheet images to load and which sheet each
 * rectangle comes from. Values are stored one byte each and kept in public arrays that
 * SpriteInstance reads through GameCanvas.sprites. Both streams are read in the constructor, and
 * any failure is only printed, leaving the remaining arrays null.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class SpriteData {

    /**
     * Four values per rectangle (x, y, width and height), each read as an unsigned byte from 0 to
     * 255.
     */
    public short[] rects;

    /**
     * Four values per part: rectangle index, flip bits, x offset and y offset, each sign-extended
     * from a byte.
     */
    public short[][] frames;

    /**
     * Per animation, (frame id, duration) byte pairs; readers mask them with 0xFF.
     */
    public byte[][] frameIndices;

    public byte[] frameCounts;

    public Image[] images;

    /**
     * Sheet number for each rectangle, used as an index into images.
     */
    public short[] rectImageIndices;

    /**
     * Sheet paths, chosen by the index bytes in the sheet table stream.
     */
    public String[] imagePaths = { "/donghuai/role3/01_1.png", "/donghuai/role3/01_2.png",
            "/donghuai/role4/03-1.png", "/donghuai/role4/03-2.png" };

    public byte[] frameBoundsA;

    public byte[] frameBoundsB;

    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    static {
        font.getHeight();
    }

    public SpriteData(final String dataPath, final String sheetTablePath) {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(dataPath));
            readFrames(stream);
            stream.close();
            stream = new DataInputStream(getClass().getResourceAsStream(sheetTablePath));
            readImages(stream);
            stream.close();
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    private void readFrames(final DataInputStream src) throws Exception {
        // The leading flag byte is read and ignored; this format carries no embedded image.
        src.readByte();
        int i = 0;
        int j = 0;
        int cnt = src.readUnsignedShort();
        rects = new short[cnt * 4];
        for (i = 0; i < cnt; ++i) {
            for (j = 0; j < 4; ++j) {
                short b;
                if ((b = src.readByte()) < 0) {
                    b += 256;
                }
                rects[i * 4 + j] = b;
            }
        }
        cnt = src.readUnsignedShort();
        final byte[][] frameBuffers = new byte[cnt][];
        frames = new short[cnt][];
        frameBoundsA = new byte[cnt * 4];
        frameBoundsB = new byte[cnt * 4];
        for (i = 0; i < cnt; ++i) {
            final int len = src.readUnsignedByte();
            frames[i] = new short[len * 4];
            frameBuffers[i] = new byte[len * 4];
            src.readFully(frameBuffers[i], 0, len * 4);
            for (j = 0; j < frames[i].length; ++j) {
                // Only the fourth value is adjusted; the rectangle index and flip bits stay
                // sign-extended here, and SpriteInstance masks them back to 0 to 255.
                frames[i][j] = frameBuffers[i][j];
                // every fourth value of a part is stored shifted down by 256
                if ((j + 1) % 4 == 0 && frames[i][j] > 0) {
                    frames[i][j] -= 256;
                }
            }
            src.readFully(frameBoundsA, i << 2, 4);
            src.readFully(frameBoundsB, i << 2, 4);
        }
        cnt = src.readUnsignedShort();
        frameCounts = new byte[cnt];
        frameIndices = new byte[cnt][];
        for (i = 0; i < cnt; ++i) {
            final int n = src.readUnsignedByte();
            frameCounts[i] = (byte)n;
            frameIndices[i] = new byte[n * 2];
            src.readFully(frameIndices[i], 0, n * 2);
            for (j = 0; j < frameIndices[i].length; ++j) {
                if (frameIndices[i][j] < 0) {
                    frameIndices[i][j] += 256;
                }
            }
        }
    }

    private void readImages(final DataInputStream src) throws Exception {
        byte n;
        // A zero sheet count means a single sheet: one path index follows, then the rectangle
        // count, and every rectangle maps to sheet 0 with no further bytes. Otherwise n path
        // indices follow, then the rectangle count and one sheet byte per rectangle.
        if ((n = src.readByte()) == 0) {
            images = new Image[1];
            final byte index = src.readByte();
            images[0] = Image.createImage(imagePaths[index]);
            final short cnt = src.readShort();
            rectImageIndices = new short[cnt];
            for (int i = 0; i < cnt; ++i) {
                rectImageIndices[i] = 0;
            }
        }
        else {
            images = new Image[n];
            for (int i = 0; i < n; ++i) {
                final byte index = src.readByte();
                images[i] = Image.createImage(imagePaths[index]);
            }
            final short cnt = src.readShort();
            rectImageIndices = new short[cnt];
            for (int i = 0; i < cnt; ++i) {
                rectImageIndices[i] = src.readByte();
            }
        }
    }
}
