/*
 * Plays frame animations cut from one sprite sheet, using a binary description read once in the
 * constructor. readData fills the rectangle, frame-part and animation tables. drawAnimation is
 * then called once per tick: it looks up the current step's frame id and duration, hands the id to
 * drawFrame and advances the playback counters. drawFrame splits a frame into parts, combines each
 * part's own flip bits with the requested flip, and draws it through either a clipped drawImage or
 * drawRegion. The playback fields hold one position, so two animations drawn through one instance
 * share it.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite {

    /**
     * Four values per rectangle (x, y, width and height within the sheet), so rectangle r starts
     * at r*4.
     */
    private short[] rects;

    /**
     * One array per frame holding four values per part: rectangle index, flip bits (2 horizontal,
     * 1 vertical), x offset and y offset.
     */
    private short[][] frameParts;

    /**
     * One array per animation of (frame id, duration) pairs, so step k sits at 2k and 2k+1.
     */
    private short[][] frameIndices;

    /**
     * Number of steps in each animation, the bound checked by getFrameId and getFrameDuration.
     */
    private byte[] frameCounts;

    /**
     * Four bytes per frame, frame i at i*4, filled by readData together with frameBoundsB.
     */
    private byte[] frameBoundsA;

    private byte[] frameBoundsB;

    private Image image;

    /**
     * Set from the first data byte; when true, the stream ends with image bytes that replace the
     * image loaded from imagePath.
     */
    private boolean hasImage;

    /**
     * Step within the current animation; it moves past the last step when playback ends.
     */
    private int currentFrame;

    private int currentFrameId;

    /**
     * Ticks spent on the current step, compared with that step's duration.
     */
    private int frameTick;

    /**
     * False makes the next drawAnimation restart at step 0 with the tick count cleared.
     */
    public boolean started;

    public AnimatedSprite(String dataPath, String imagePath) {
        try {
            // The sheet is loaded before the data so that an image embedded in the data can
            // replace it; any failure is only printed, leaving fields not yet filled null.
            image = Image.createImage(imagePath);
            final DataInputStream in = new DataInputStream(getClass().getResourceAsStream(dataPath));
            readData(in);
            in.close();
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    private int getFrameCount(final int animIndex) {
        return frameCounts[animIndex];
    }

    /**
     * Returns the Sprite transform for the flip pair: 0 none, 2 mirror, 1 vertical mirror, 3 a 180
     * degree rotation, which flips both ways.
     */
    private static int flipIndex(final boolean hflip, final boolean vflip) {
        if (!hflip && !vflip) {
            return 0;
        }
        if (hflip && !vflip) {
            return 2;
        }
        if (!hflip && vflip) {
            return 1;
        }
        if (hflip && vflip) {
            return 3;
        }
        return 0;
    }

    /**
     * This shifts the full image so the source rectangle (rectX, rectY, w, h) lands at x, y.
     * The anchor bits then centre the result (1/2) or align it right or bottom (8/32). Example:
     * rectX=16, w=8, unflipped, anchor 1: x becomes x-16-4.
     */
    private static int[] computeDrawPosition(final Image image, final int rectX, final int rectY, final int w,
            final int h, final int flip, final int x, final int y, final int anchor) {
        int[] pos = {x,y};
        // A flipped sheet is mirrored, so the rectangle's left edge lands image width minus rectX
        // minus w from the left; for width 64, rectX 16 and w 8, x shifts by 40.
        if ((flip & 2) != 0) {
            pos[0] -= (image.getWidth() - rectX - w);
        }
        else {
            pos[0] -= rectX;
        }
        if ((flip & 1) != 0) {
            pos[1] -= (image.getHeight() - rectY - h);
        }
        else {
            pos[1] -= rectY;
        }
        if ((anchor & 1) != 0) {
            pos[0] -= w / 2;
        }
        else if ((anchor & 8) != 0) {
            pos[0] -= w;
        }
        if ((anchor & 2) != 0) {
            pos[1] -= h / 2;
        }
        else if ((anchor & 32) != 0) {
            pos[1] -= h;
        }
        return pos;
    }

    /**
     * Because started is cleared, the next drawAnimation sets currentFrame back to 0, so the value
     * stored here holds only until then.
     */
    public final void setFrame(final int frame) {
        started = false;
        currentFrame = frame;
    }

    /**
     * Returns the step for the next call, or -1 once every step has played; after that, each call
     * draws the final frame and returns -1 until started is cleared.
     */
    public final int drawAnimation(final Graphics g, final int aniID, final int posX, final int posY, final boolean hflip,
            final boolean vflip) {
        if (!started) {
            frameTick = (currentFrame = 0);
            started = true;
        }
        currentFrameId = getFrameId(aniID, currentFrame);
        if (currentFrameId != -1) {
            drawFrame(g, posX, posY, hflip, vflip, currentFrameId);
            // A step is drawn while frameTick is at most its duration, plus one more call that
            // moves on, so it lasts duration+2 calls; with duration 2 it draws at ticks 0, 1, 2
            // and 3, and the call at tick 3 advances.
            if (getFrameDuration(aniID, currentFrame) >= frameTick) {
                ++frameTick;
            }
            else {
                frameTick = 0;
                ++currentFrame;
            }
            return currentFrame;
        }
        // Past the last step, the final frame stays on screen.
        currentFrameId = getLastFrameId(aniID);
        if (!drawFrame(g, posX, posY, hflip, vflip, currentFrameId)) {
            return -1;
        }
        return -1;
    }

    private static void drawFrameClipped(final Graphics g, final Image image, final int rectX, final int rectY, final int w,
            final int h, final int flip, final int posX, final int posY, final int anchor) {
        final int[] pos = computeDrawPosition(image, rectX, rectY, w, h, flip, posX, posY, anchor);
        // Only the target rectangle is drawable, so the rest of the sheet drawn at pos is cut off;
        // the clip is then reset to the full 240x320 screen.
        g.setClip(posX, posY, w, h);
        g.drawImage(image, pos[0], pos[1], anchor);
        g.setClip(0, 0, 240, 320);
    }

    private int getLastFrameId(final int aniID) {
        return getFrameId(aniID, getFrameCount(aniID) - 1);
    }

    /**
     * Reads, in order: a flag byte; a rectangle count and four shorts per rectangle; a frame
     * count, then per frame a part count, four shorts per part and two groups of four bound bytes;
     * an animation count, then per animation a step count and a short frame id and duration per
     * step; and, when the flag is set, an image length and its bytes.
     */
    private void readData(final DataInputStream src) throws Exception {
        hasImage = src.readByte() != 0;
        final int rects_cnt = src.readUnsignedShort();
        rects = new short[rects_cnt * 4];
        for (int i = 0; i < rects_cnt; ++i) {
            for (int j = 0; j < 4; ++j) {
                rects[i * 4 + j] = src.readShort();
            }
        }
        final int frames_cnt = src.readUnsignedShort();
        frameParts = new short[frames_cnt][];
        frameBoundsA = new byte[frames_cnt * 4];
        frameBoundsB = new byte[frames_cnt * 4];
        for (int i = 0; i < frames_cnt; ++i) {
            final int len = src.readUnsignedByte() * 4;
            frameParts[i] = new short[len];
            for (int j = 0; j < len; ++j) {
                frameParts[i][j] = src.readShort();
            }
            src.readFully(frameBoundsA, i << 2, 4);
            src.readFully(frameBoundsB, i << 2, 4);
        }
        final int anims_cnt = src.readUnsignedShort();
        frameCounts = new byte[anims_cnt];
        frameIndices = new short[anims_cnt][];
        for (int i = 0; i < anims_cnt; ++i) {
            final int n = src.readUnsignedByte();
            frameCounts[i] = (byte)n;
            frameIndices[i] = new short[n * 2];
            for (int j = 0; j < n * 2; ++j) {
                frameIndices[i][j] = src.readShort();
            }
        }
        if (!hasImage) {
            return;
        }
        // The length is an unsigned short, so an embedded image is at most 65535 bytes.
        final byte[] imgdata = new byte[src.readUnsignedShort()];
        src.readFully(imgdata);
        image = Image.createImage(imgdata, 0, imgdata.length);
    }

    /**
     * Returns -1 for an animation or step outside the tables, otherwise the low byte of the stored
     * id, so ids run from 0 to 255.
     */
    private int getFrameId(final int aniID, final int frame) {
        if (aniID < 0 || aniID >= frameCounts.length) {
            return -1;
        }
        if (frame < 0 || frame >= frameCounts[aniID]) {
            return -1;
        }
        return frameIndices[aniID][frame << 1] & 0xFF;
    }

    /**
     * Same bounds as getFrameId, but the duration is returned as the full stored short.
     */
    private int getFrameDuration(final int aniID, final int frame) {
        if (aniID < 0 || aniID >= frameCounts.length) {
            return -1;
        }
        if (frame < 0 || frame >= frameCounts[aniID]) {
            return -1;
        }
        return frameIndices[aniID][(frame << 1) + 1];
    }

    public final boolean drawFrame(final Graphics g, final int posX, final int posY, final boolean hflip, final boolean vflip,
            final int frameIndex) {
        // The frame is looked up before the try, so an id outside frameParts throws to the caller
        // instead of returning false.
        final short[] s = frameParts[frameIndex];
        try {
            // Any exception while drawing a part ends the loop and returns false, leaving the
            // later parts undrawn.
            for (int i = 0; i < s.length; i += 4) {
                final int r = s[i] << 2;
                final short m = s[i + 1];
                final short x = rects[r + 0];
                final short y = rects[r + 1];
                final short w = rects[r + 2];
                final short h = rects[r + 3];
                // A part's own flip bits are toggled by the requested flip, so a part already
                // mirrored in the data turns back when the whole sprite is mirrored.
                final boolean hf = hflip ^ ((m & 0x2) != 0);
                final boolean vf = vflip ^ ((m & 0x1) != 0);
                // Offsets are mirrored around posX/posY when the sprite flips. Every part of a
                // flipped sprite is also moved back by its size so that it covers the mirrored area.
                final int ox = hflip ? (posX - s[i + 2]) : (posX + s[i + 2]);
                final int oy = vflip ? (posY - s[i + 3]) : (posY + s[i + 3]);
                // Example: posX 100, offset 10 and width 16 draw at 110 unflipped; when mirrored,
                // ox is 90 and ox2 is 74, so the part covers 74 to 90.
                final int ox2 = ox - (hflip ? w : 0);
                final int oy2 = oy - (vflip ? h : 0);
                final int transform = flipIndex(hf, vf);
                // Anchor 20 is TOP|LEFT, so ox2, oy2 is the part's top-left corner.
                drawRegionOrImage(g, image, x, y, w, h, transform, ox2, oy2, 20);
            }
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Unflipped parts go through the clipped drawImage path; flipped parts use drawRegion, which
     * applies the transform itself.
     */
    private static void drawRegionOrImage(final Graphics g, final Image image, final int x_src, final int y_src,
            final int width, final int height, final int transform, final int x_dst, final int y_dst, final int anchor) {
        if (transform == 0) {
            drawFrameClipped(g, image, x_src, y_src, width, height, transform, x_dst, y_dst, anchor);
        }
        else {
            g.drawRegion(image, x_src, y_src, width, height, transform, x_dst, y_dst, anchor);
        }
    }
}
