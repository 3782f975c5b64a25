/*
 * Plays one animation for one object over a SpriteData shared through
 * GameCanvas.sprites[spriteIndex], so many instances can use the same data while each keeps its
 * own step and tick count. drawAnimation is called once per tick: it looks up the step's frame id
 * and duration, draws the frame through drawFrame and advances the counters. drawFrame draws each
 * part of the frame from the sheet its rectangle belongs to, flipping it with drawRegion or
 * cutting it out with a clipped drawImage. Errors are printed to the console instead of being
 * thrown.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteInstance {

    /**
     * Ticks spent on the current step, compared with that step's duration.
     */
    public int frameTicks = 0;

    /**
     * Step within the animation; it moves past the last step when playback ends.
     */
    public int frameIndex = 0;

    /**
     * False makes the next drawAnimation restart at step 0 with the ticks cleared.
     */
    public boolean started = false;

    public int currentId = 0;

    /**
     * Index into GameCanvas.sprites; every table lookup goes through it.
     */
    public int spriteIndex = 0;

    public SpriteInstance(final int spriteIndex) {
        this.spriteIndex = spriteIndex;
    }

    private int getFrameCount(final int aniID) {
        return GameCanvas.sprites[spriteIndex].frameCounts[aniID];
    }

    /**
     * Because started is cleared, the next drawAnimation resets frameIndex to 0, so the value set
     * here lasts only until then.
     */
    public final void setFrame(final int frame) {
        started = false;
        frameIndex = frame;
    }

    /**
     * Returns the step for the next call, or -1 after the last step; from then on, each call draws
     * the final frame and returns -1 until started is cleared.
     */
    public final int drawAnimation(final Graphics g, final int aniID, final int posX, final int posY, final boolean hflip,
            final boolean vflip) {
        if (!started) {
            frameTicks = (frameIndex = 0);
            started = true;
        }
        currentId = getFrameId(aniID, frameIndex);
        if (currentId != -1) {
            if (!drawFrame(g, posX, posY, hflip, vflip, currentId)) {
                System.out.println("[draw Error frameID]" + currentId);
            }
            // A step lasts duration+2 calls: with duration 4, the ticks run from 0 to 5 and the
            // call at 5 advances.
            if (getFrameDuration(aniID, frameIndex) >= frameTicks) {
                // sprite 45 ticks twice per call
                if (spriteIndex == 45) {
                    // For sprite 45 with duration 4, the ticks go 0, 2, 4, 6, so the step lasts 4
                    // calls instead of 6.
                    ++frameTicks;
                }
                ++frameTicks;
            }
            else {
                frameTicks = 0;
                ++frameIndex;
            }
            return frameIndex;
        }
        currentId = getLastFrameId(aniID);
        if (!drawFrame(g, posX, posY, hflip, vflip, currentId)) {
            return -1;
        }
        return -1;
    }

    private int getLastFrameId(final int aniID) {
        return getFrameId(aniID, getFrameCount(aniID) - 1);
    }

    private int getFrameId(final int aniID, final int frame) {
        if (aniID < 0 || aniID >= GameCanvas.sprites[spriteIndex].frameCounts.length) {
            return -1;
        }
        if (frame < 0 || frame >= GameCanvas.sprites[spriteIndex].frameCounts[aniID]) {
            return -1;
        }
        return GameCanvas.sprites[spriteIndex].frameIndices[aniID][frame << 1] & 0xFF;
    }

    private int getFrameDuration(final int aniID, final int frame) {
        if (aniID < 0 || aniID >= GameCanvas.sprites[spriteIndex].frameCounts.length) {
            return -1;
        }
        if (frame < 0 || frame >= GameCanvas.sprites[spriteIndex].frameCounts[aniID]) {
            return -1;
        }
        // Unlike getFrameId's bounds, the duration is masked to 0 to 255.
        return GameCanvas.sprites[spriteIndex].frameIndices[aniID][(frame << 1) + 1] & 0xFF;
    }

    private boolean drawFrame(final Graphics g, final int posX, final int posY, final boolean hflip, final boolean vflip,
            final int frameId) {
        // An id past the frame table, or -1, is logged and reported as false without drawing
        // anything.
        if (frameId >= GameCanvas.sprites[spriteIndex].frames.length || frameId == -1) {
            System.out.println("[index1]" + spriteIndex);
            System.out.println("draw err");
            System.out.println("[frameId]" + frameId);
            return false;
        }
        final short[] s = GameCanvas.sprites[spriteIndex].frames[frameId];
        for (int i = 0; i < s.length; i += 4) {
            // The index and flip bits are masked to 0 to 255 because SpriteData stored them
            // sign-extended.
            final int r = (s[i] & 0xFF) << 2;
            final int m = s[i + 1] & 0xFF;
            final int x = GameCanvas.sprites[spriteIndex].rects[r + 0] & 0xFF;
            final int y = GameCanvas.sprites[spriteIndex].rects[r + 1] & 0xFF;
            final int w = GameCanvas.sprites[spriteIndex].rects[r + 2] & 0xFF;
            final int h = GameCanvas.sprites[spriteIndex].rects[r + 3] & 0xFF;
            final boolean hf = hflip ^ ((m & 0x2) != 0);
            final boolean vf = vflip ^ ((m & 0x1) != 0);
            // Offsets stay signed; posY 50 with offset -20 and height 10 draws from 30, while with
            // vflip oy is 70 and oy2 is 60.
            final int ox = hflip ? (posX - s[i + 2]) : (posX + s[i + 2]);
            final int oy = vflip ? (posY - s[i + 3]) : (posY + s[i + 3]);
            final int ox2 = ox - (hflip ? w : 0);
            final int oy2 = oy - (vflip ? h : 0);
            final int transform = flipIndex(hf, vf);
            // A failed part is logged and skipped, and the loop moves on to the next part, so
            // drawFrame still returns true; the ternary maps a negative stored index back to 0 to
            // 255, for example -56 to 200.
            try {
                // The rect index selects an entry in rectImageIndices, and that entry picks which loaded
                // sheet the part is cut from.
                drawRegionOrImage(g, GameCanvas.sprites[spriteIndex].images[GameCanvas.sprites[spriteIndex].rectImageIndices[s[i] < 0 ? (s[i] + 256) : s[i]]], x, y, w, h,
                        transform, ox2, oy2, 20);
            }
            catch (Exception e) {
                System.out.println("[index]" + spriteIndex);
                System.out.println("frameId" + frameId);
                System.out.println("s[i]]" + s[i]);
                System.out.println("[GameMain.imgDate[index].m_modulesImageIndex[s[i] <0 ? s[i]+256:s[i]]]" + GameCanvas.sprites[spriteIndex].rectImageIndices[(s[i] < 0 ? (s[i] + 256)
                        : s[i])]);
                System.out.println("draw err");
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * These are the transform values passed to drawRegion and the flip bits tested by
     * computeDrawPosition (2 horizontal, 1 vertical).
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

    private static final int[] computeDrawPosition(final Image image, final int rectX, final int rectY, final int w,
            final int h, final int flip, final int x, final int y, final int anchor) {
        int[] pos = {x,y};
        // With a horizontal flip, the rectangle's left edge is counted from the sheet's right
        // side; sheet width 64, rectX 16 and w 8 give a shift of 40.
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
        // Anchor bits 1 and 8 are HCENTER and RIGHT, and 2 and 32 are VCENTER and BOTTOM; with
        // anchor 20, nothing moves.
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

    private static final void drawFrameClipped(final Graphics g, final Image image, final int rectX, final int rectY,
            final int w, final int h, final int flip, final int posX, final int posY, final int anchor) {
        try {
            final int[] pos = computeDrawPosition(image, rectX, rectY, w, h, flip, posX, posY, anchor);
            // Clips to the target rectangle so that only the source area of the whole sheet shows,
            // then restores the 240x320 screen clip; if drawing throws, the narrow clip stays set.
            g.setClip(posX, posY, w, h);
            g.drawImage(image, pos[0], pos[1], anchor);
            g.setClip(0, 0, 240, 320);
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void drawRegionOrImage(final Graphics g, final Image image, final int x_src, final int y_src,
            final int width, final int height, final int transform, final int x_dst, final int y_dst, final int anchor) {
        // Transform 0 draws through the clip; any other value lets drawRegion mirror or rotate the
        // part.
        if (transform == 0) {
            drawFrameClipped(g, image, x_src, y_src, width, height, transform, x_dst, y_dst, anchor);
        }
        else {
            g.drawRegion(image, x_src, y_src, width, height, transform, x_dst, y_dst, anchor);
        }
    }
}
