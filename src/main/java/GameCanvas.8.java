import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen: reads keys into static bit masks, sets up screen transitions, draws images and
 * wrapped text, types out dialogue and stores progress in records.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static int transitionType;
    public static int transitionWidth;
    public static int transitionStripCount;
    public static int transitionOffsetX;
    public static int transitionHeight;
    public static int transitionOffsetY;
    public static int transitionStepX;
    public static int transitionStepY;
    public static int transitionRowCount;
    public static int transitionColumnCount;
    /**
     * The half sizes are separate fields, so keep them in step with the full sizes.
     */
    public int screenWidth = 240;
    public int halfScreenWidth = 120;
    public int screenHeight = 320;
    public int halfScreenHeight = 160;
    private static boolean transitionEnabled = true;
    private Random random = new Random();
    /**
     * Key state is held as bit masks from keyCodeToMask.
     */
    public static int pressedKeys;
    public static int releasedKeys;
    public static int heldKeys;
    public static int pendingKeys;
    public static long keyLockTicks;
    public static Graphics screenGraphics;
    public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public Image[] frameImages;
    public Image[] iconImages;
    public Image backgroundImage;
    public Image overlayImage;
    public Image titleImage;
    public int money = 0;
    public int targetMoney = 0;
    public int startMoney = 0;
    public byte progressFlag1 = 0;
    public byte progressFlag2 = 0;
    public byte progressFlag3 = 0;
    public byte progressFlag4 = 0;
    public byte progressFlag5 = 0;
    public byte progressFlag6 = 0;
    public byte progressFlag7 = 0;
    public byte progressFlag8 = 0;
    public byte progressFlag9 = 0;
    public byte progressFlag10 = 0;
    public boolean hintEnabled = true;
    public boolean guideEnabled = true;
    public boolean tipEnabled = true;
    public boolean firstRun = true;
    public boolean musicEnabled;
    private String playerName;
    public int roundScore;
    public int roundTime;
    public int bonusCount;
    public int comboCount;
    public int missCount;
    public boolean textWaiting;
    public int textOffsetX;
    public boolean textPaused;
    public boolean paused;
    public static byte chapter = 1;
    public static byte unlockedLevel = 1;
    public static byte currentStage = 1;
    public boolean lineContinued;
    public int pageOffset;
    public int[] markerPositions;
    public String[] talkLines;
    /**
     * -1 until a marker has been read.
     */
    public static int speakerId = -1;
    public int[] scannedMarkers;
    public byte savedMode;
    public byte leisureLevel;
    public int scrollOffset;

    // Picks a random screen transition and sets up its extents and steps
    private void initTransition() {
        // Gives 0 to 20, one per case below.
        transitionType = Math.abs(random.nextInt()) % 21;
        // -1 falls to default, which changes no field.
        if (!transitionEnabled) {
            transitionType = -1;
        }
        // Each case sets only the fields it uses, and the rest keep earlier values. Steps are
        // picked for 176- and 128-wide screens, and any other width takes the third set.
        switch (transitionType) {
            case 0:
                // At 240 wide, four strips of 60 pixels stepping 10 finish in 6 steps.
                transitionWidth = screenWidth >> 2;
                transitionStripCount = 4;
                transitionOffsetX = 0;
                transitionHeight = 0;
                transitionOffsetY = 0;
                if (screenWidth == 176) {
                    transitionStepX = 8;
                    break;
                }
                if (screenWidth == 128) {
                    transitionStepX = 2;
                    break;
                }
                transitionStepX = 10;
                break;
            case 1:
                transitionHeight = screenHeight >> 2;
                transitionStripCount = 4;
                transitionOffsetY = 0;
                transitionOffsetX = 0;
                transitionWidth = 0;
                if (screenWidth == 176) {
                    transitionStepY = 8;
                    break;
                }
                if (screenWidth == 128) {
                    transitionStepY = 2;
                    break;
                }
                transitionStepY = 10;
                break;
            case 2:
                // At 240×320, the halves 120 and 160 with steps 12 and 16 both take 10 steps, so
                // the axes end together.
                transitionWidth = screenWidth >> 1;
                transitionHeight = screenHeight >> 1;
                transitionOffsetX = 0;
                transitionOffsetY = 0;
                transitionStripCount = 2;
                if (screenWidth == 176) {
                    transitionStepX = 11;
                    transitionStepY = 13;
                    break;
                }
                if (screenWidth == 128) {
                    transitionStepX = 4;
                    transitionStepY = 4;
                    break;
                }
                transitionStepX = 12;
                transitionStepY = 16;
                break;
            case 3:
            case 4:
                transitionWidth = screenWidth >> 1;
                transitionHeight = screenHeight >> 1;
                transitionOffsetX = 0;
                transitionOffsetY = 0;
                if (screenWidth == 176) {
                    transitionStepX = 9;
                    transitionStepY = 11;
                    break;
                }
                if (screenWidth == 128) {
                    transitionStepX = 4;
                    transitionStepY = 4;
                    break;
                }
                transitionStepX = 12;
                transitionStepY = 16;
                break;
            case 5:
            case 6:
                transitionOffsetX = 0;
                transitionWidth = screenWidth;
                if (screenWidth == 176) {
                    transitionStepX = 16;
                    break;
                }
                if (screenWidth == 128) {
                    transitionStepX = 16;
                    break;
                }
                transitionStepX = 16;
                break;
            case 7:
            case 8:
                transitionOffsetY = 0;
                transitionHeight = screenHeight;
                transitionStepY = 16;
                break;
            case 9:
            case 10:
                transitionOffsetY = 0;
                // Uses the stored half fields, which this method does not derive from the screen
                // size.
                transitionHeight = halfScreenHeight;
                transitionStepY = 8;
                break;
            case 11:
            case 12:
                transitionOffsetX = 0;
                transitionWidth = halfScreenWidth;
                transitionStepX = 8;
                break;
            case 13:
            case 14:
                transitionOffsetX = 0;
                transitionOffsetY = 0;
                transitionWidth = halfScreenWidth;
                transitionHeight = halfScreenHeight;
                if (screenWidth == 176) {
                    transitionStepX = 11;
                    transitionStepY = 13;
                    break;
                }
                if (screenWidth == 128) {
                    transitionStepY = 8;
                    transitionStepX = 8;
                    break;
                }
                transitionStepX = 12;
                transitionStepY = 16;
                break;
            case 15:
            case 16:
            case 17:
            case 18:
                transitionOffsetX = 0;
                transitionOffsetY = 0;
                transitionWidth = screenWidth;
                transitionHeight = screenHeight;
                if (screenWidth == 176) {
                    transitionStepX = 11;
                    transitionStepY = 13;
                    break;
                }
                if (screenWidth == 128) {
                    transitionStepY = 8;
                    transitionStepX = 8;
                    break;
                }
                transitionStepX = 12;
                transitionStepY = 16;
                break;
            case 19:
                transitionOffsetX = 0;
                transitionWidth = screenWidth;
                // At 240×320 this gives four rows of 80, and stepX 24 crosses 240 in 10 steps.
                transitionHeight = screenHeight >> 2;
                transitionRowCount = 4;
                if (screenWidth == 176) {
                    transitionStepX = 22;
                    break;
                }
                if (screenWidth == 128) {
                    transitionStepX = 8;
                    break;
                }
                transitionStepX = 24;
                break;
            case 20:
                transitionOffsetY = 0;
                transitionHeight = screenHeight;
                // This gives four columns of 60, and stepY 30 needs 11 steps to cover 320.
                transitionWidth = screenWidth >> 2;
                transitionColumnCount = 4;
                if (screenWidth == 176) {
                    transitionStepY = 26;
                    break;
                }
                if (screenWidth == 128) {
                    transitionStepY = 8;
                    break;
                }
                transitionStepY = 30;
                break;
            default:
                break;
        }
        // Input is locked for 12 ticks and key state cleared, even when transitions are disabled.
        lockKeys(12L);
    }

    public final void keyPressed(int keyCode) {
        // Mode 32 sees raw key codes even while keys are locked.
        if (ScriptData.mode == 32) {
            handleKeyDown(keyCode);
        }
        if (keyLockTicks > 0L) {
            return;
        }
        // This is an assignment, not an OR, so a new press replaces an earlier one, and an
        // unmapped code sets it to 0.
        pressedKeys = keyCodeToMask(keyCode);
    }

    // Maps a device key code to the game's key bit mask
    private static final int keyCodeToMask(int keyCode) {
        // Each mapped key gets one distinct bit. A code and its negative share a bit, and digit
        // codes 50, 52, 53, 54 and 56 share the bit of their case. Unmapped codes give 0.
        int mask = 0;
        switch (keyCode) {
            case -7:
            case 7:
                mask = 8192;
                break;
            case -6:
            case 6:
                mask = 4096;
                break;
            case -5:
            case 5:
            case 53:
                mask = 32;
                break;
            case -4:
            case 4:
            case 54:
                mask = 64;
                break;
            case -3:
            case 3:
            case 52:
                mask = 16;
                break;
            case -2:
            case 2:
            case 56:
                mask = 256;
                break;
            case -1:
            case 1:
            case 50:
                mask = 4;
                break;
            case 35:
                mask = 2048;
                break;
            case 42:
                mask = 1024;
                break;
            case 48:
                mask = 1;
                break;
            case 49:
                mask = 2;
                break;
            case 51:
                mask = 8;
                break;
            case 55:
                mask = 128;
                break;
            case 57:
                mask = 512;
                break;
            default:
                break;
        }
        return mask;
    }

    public final void keyReleased(int keyCode) {
        if (ScriptData.mode == 32) {
            handleKeyUp(keyCode);
        }
        int mask = keyCodeToMask(keyCode);
        // A key still marked held is only withdrawn from pressedKeys. Any other key is OR-ed into
        // releasedKeys, so several releases can gather.
        if ((heldKeys & mask) != 0) {
            pressedKeys &= ~mask;
            return;
        }
        releasedKeys |= mask;
    }

    // Blocks key input for the given number of ticks and clears key state
    public static final void lockKeys(long ticks) {
        // releasedKeys is left untouched.
        keyLockTicks = ticks;
        heldKeys = 0;
        pendingKeys = 0;
        pressedKeys = 0;
    }

    public static void releaseDisplay() {
        Display.getDisplay(GameMidlet.mid).setCurrent(null);
    }

    public final void hideNotify() {
        // Sound pauses in every mode. Only mode 11 also marks paused and switches to state 21.
        SoundPlayer.pauseAll();
        if (ScriptData.mode == 11) {
            paused = true;
            changeState((byte) 21);
        }
    }

    public final void showNotify() {
        if (ScriptData.mode == 11) {
            // Only mode 11 clears paused, and music resumes only when enabled.
            paused = false;
        }
        if (musicEnabled) {
            SoundPlayer.resumeAll();
        }
        repaint();
    }

    public static void drawClippedRegion(int x, int y, int width, int height, int srcX, int srcY, Image image, int transform) {
        // Nothing is drawn when image or screenGraphics is null.
        if (image != null && screenGraphics != null) {
            int clipWidth = width;
            int clipHeight = height;
            int offsetX = srcX;
            int offsetY = srcY;
            // Offsets locate the source rectangle within the transformed image. Transform 1 with a
            // 100-pixel-wide image, srcX 10 and width 30 gives offsetX 60.
            switch (transform) {
                case 1:
                    offsetX = image.getWidth() - srcX - width;
                    break;
                case 2:
                    offsetY = image.getHeight() - srcY - height;
                    break;
                case 3:
                case 4:
                    offsetX = image.getWidth() - srcX - width;
                    offsetY = image.getHeight() - srcY - height;
                    break;
                case 8:
                    // Transforms 8 and 16 make the drawn area height wide and width tall, so the
                    // clip sizes swap.
                    clipWidth = height;
                    clipHeight = width;
                    offsetX = image.getHeight() - srcY - height;
                    offsetY = srcX;
                    break;
                case 16:
                    clipWidth = height;
                    clipHeight = width;
                    offsetX = srcY;
                    offsetY = image.getWidth() - srcX - width;
                    break;
                default:
                    break;
            }
            screenGraphics.setClip(x, y, clipWidth, clipHeight);
            // With transform 0, the whole image is drawn shifted so that only the source rectangle
            // falls inside the clip. Anchor 20 is TOP|LEFT.
            if (transform == 0) {
                screenGraphics.drawImage(image, x - offsetX, y - offsetY, 20);
            } else {
                screenGraphics.drawRegion(image, srcX, srcY, width, height, 3, x, y, 20);
            }
            // The clip is reset to a fixed 240×320, not to screenWidth and screenHeight.
            screenGraphics.setClip(0, 0, 240, 320);
            return;
        }
    }

    private static void drawText(Graphics g, String text, int x, int y, int anchor, int color, Font font) {
        // This resets the shared screenGraphics clip, not g's. A null font keeps g's current font.
        screenGraphics.setClip(0, 0, 240, 320);
        if (font != null) {
            g.setFont(font);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    private static int countLines(String text, int width, Font font) {
        // Every character is assumed as wide as this one glyph. width must be at least that wide
        // or the division fails.
        int charsPerLine = width / font.charWidth('\u53d8');
        int lines;
        // This is ceiling division: 25 characters at 10 per line give 3 lines.
        if ((lines = text.length() / charsPerLine) * charsPerLine < text.length()) {
            lines++;
        }
        return lines;
    }

    // Draws text wrapped to the given box, starting at startLine; returns the y below the last line
    public static final int drawWrappedText(Graphics g, String text, int x, int y, int color, int startLine, int width, int height, Font font,
            int lineSpacing) {
        screenGraphics.setClip(0, 0, 240, 320);
        int charWidth = font.charWidth('\u53d8');
        int lineHeight = font.getHeight() + lineSpacing;
        // Lines are cut every charsPerLine characters with no word breaks.
        int charsPerLine = width / charWidth;
        // Text that fits one line ignores startLine and height.
        if (text.length() <= charsPerLine) {
            drawText(g, text, x, y, 20, color, font);
            return y + lineHeight;
        }
        g.setFont(font);
        // Height 60 with lineHeight 16 allows 3 lines. 40 characters at 16 per line need 3, so 3
        // are drawn.
        int maxLines = height / lineHeight;
        int lineCount;
        if ((lineCount = text.length() / charsPerLine) * charsPerLine < text.length()) {
            lineCount++;
        }
        // visibleLines is counted from the start of the text, not from startLine.
        int visibleLines = lineCount > maxLines ? maxLines : lineCount;
        Object lineObject = null;
        int lineStart = 0;
        int lineEnd = 0;
        g.setColor(color);
        for (int line = 0; line < visibleLines; line++) {
            int from;
            int to;
            // A short final chunk returns at once, adding one lineHeight for it.
            if ((to = (from = (startLine + line) * charsPerLine) + charsPerLine) > text.length()) {
                g.drawString(text.substring(from, text.length()), x, y, 20);
                return y + lineHeight;
            }
            g.drawString(text.substring(from, to), x, y, 20);
            y += lineHeight;
        }
        return y;
    }

    // Draws the first shownChars characters of the text, wrapped to width
    private void drawTypedText(Graphics g, String text, Font font, int shownChars, int width, int y) {
        g.setColor(255, 255, 255);
        // shownChars must not exceed the text length, and length equals shownChars.
        int length = text.substring(0, shownChars).length();
        int stringWidth = font.stringWidth("\u5fc3");
        int height = font.getHeight();
        int charsPerLine = width / stringWidth;
        // This is always one more than the full lines. 20 characters at 10 per line draw two full
        // lines and one of zero characters.
        int lines = length / charsPerLine + 1;
        for (int line = 0; line < lines; line++) {
            if (line == lines - 1) {
                g.drawSubstring(text, line * charsPerLine, shownChars - line * charsPerLine, 5 + textOffsetX, y + height * line, 20);
            } else {
                g.drawSubstring(text, line * charsPerLine, charsPerLine, 5 + textOffsetX, y + height * line, 20);
            }
        }
    }

    private void loadTalk(byte talkId) {
        // The id is appended in decimal: talkId 3 reads /talk/talk_3.txt.
        talkLines = readLines(new StringBuffer().append("/talk/talk_").append(talkId).append(".txt").toString());
        ScriptData.prepareTalk(chapter);
    }

    // Records the positions of '/' markers and the speaker id that follows each one
    private void scanMarkers(String text) {
        // Each '/' must be followed by two digits, and speakerId ends as the last marker's id. New
        // positions are appended to any already in scannedMarkers.
        int count = 0;
        for (int index = 0; index < text.length(); index++) {
            char charAt;
            if ((charAt = text.charAt(index)) == '/') {
                speakerId = Integer.parseInt(text.substring(index + 1, index + 3));
                if (scannedMarkers == null) {
                    scannedMarkers = new int[1];
                    scannedMarkers[0] = index;
                } else {
                    int[] grown = new int[scannedMarkers.length + 1];
                    System.arraycopy(scannedMarkers, 0, grown, 0, scannedMarkers.length);
                    grown[scannedMarkers.length] = index;
                    scannedMarkers = grown;
                }
            }
        }
    }

    /**
     * Joins the text between consecutive markers from the second to the last, skipping each '/'
     * and its two digits. Text before the second marker and after the last is left out, and fewer
     * than three markers give null.
     */
    private String joinMarkedText(String text) {
        String result = null;
        if (scannedMarkers != null) {
            for (int marker = 1; marker < scannedMarkers.length - 1; marker++) {
                if (marker == 1) {
                    result = text.substring(scannedMarkers[marker] + 3, scannedMarkers[marker + 1]);
                } else {
                    result = new StringBuffer().append(result).append(text.substring(scannedMarkers[marker] + 3, scannedMarkers[marker + 1])).toString();
                }
            }
        }
        return result;
    }

    // Builds the dialogue text shown so far, handling '/' speaker markers as the text is typed out
    private String updateTalkText(String text, String previousText, int position) {
        String result = null;
        char previousChar = '0';
        int index;
        if ((index = position - 1) >= 0) {
            previousChar = text.charAt(index);
        }
        // A '/' reached while paused starts a new speaker. The two digits after it become
        // speakerId, and its position is appended to markerPositions.
        if (textPaused && previousChar == '/') {
            textPaused = false;
            textWaiting = false;
            // Leaving a continued line undoes the page step taken when that line began.
            if (lineContinued) {
                pageOffset--;
            }
            lineContinued = false;
            speakerId = Integer.parseInt(text.substring(index + 1, index + 3));
            if (markerPositions == null) {
                markerPositions = new int[1];
                markerPositions[0] = index;
            } else {
                int[] grown = new int[markerPositions.length + 1];
                System.arraycopy(markerPositions, 0, grown, 0, markerPositions.length);
                grown[markerPositions.length] = index;
                markerPositions = grown;
            }
        }
        // From here on markerPositions is read without a null check, so a marker must be recorded
        // before index passes 5. Up to then the result is null.
        if (index > 5) {
            // Within the last two characters, the segments from marker 1 to the last marker are
            // joined, each skipping the '/' and its two digits.
            if (markerPositions.length > 3 && position >= text.length() - 2 && position <= text.length()) {
                lineContinued = false;
                for (int marker = 1; marker < markerPositions.length - 1; marker++) {
                    if (marker == 1) {
                        result = text.substring(markerPositions[marker] + 3, markerPositions[marker + 1]);
                    } else {
                        result = new StringBuffer().append(result).append(text.substring(markerPositions[marker] + 3, markerPositions[marker + 1])).toString();
                    }
                }
            } else if (markerPositions.length == 3 && position >= text.length() - 2 && position <= text.length()) {
                lineContinued = false;
                // With exactly three markers, the shown text runs from fixed index 6 up to the
                // last marker.
                result = text.substring(6, markerPositions[markerPositions.length - 1]);
            } else if (index - markerPositions[markerPositions.length - 1] >= 3 && position < text.length() - 2) {
                lineContinued = true;
                if (index != 6 && markerPositions.length != 2) {
                    // The first character after a marker, typed while paused, advances pageOffset
                    // once and clears the pause.
                    if (index == markerPositions[markerPositions.length - 1] + 3 && textPaused) {
                        pageOffset++;
                        textPaused = false;
                        textWaiting = false;
                    }
                    // Unlike the end-of-text join, this one includes the open segment after the
                    // last marker.
                    for (int marker = 1; marker < markerPositions.length; marker++) {
                        if (marker == 1) {
                            result = text.substring(markerPositions[marker] + 3, markerPositions[marker + 1]);
                        } else if (marker == markerPositions.length - 1) {
                            result = new StringBuffer().append(result).append(text.substring(markerPositions[marker] + 3)).toString();
                        } else {
                            result = new StringBuffer().append(result).append(text.substring(markerPositions[marker] + 3, markerPositions[marker + 1])).toString();
                        }
                    }
                } else {
                    result = text.substring(6);
                }
            }
            // Outside a continued line and before the end, the previously shown text is returned
            // unchanged.
            if (!lineContinued && position < text.length() - 2) {
                result = previousText;
            }
        } else {
            lineContinued = false;
        }
        return result;
    }

    // Reads a UTF-8 resource as lines, skipping the BOM and dropping trailing empty lines
    private String[] readLines(String path) {
        String[] lines = null;
        try {
            InputStream countStream;
            // When the resource is missing, both passes are skipped and null is returned.
            if ((countStream = getClass().getResourceAsStream(path)) != null) {
                int count = 0;
                int read;
                while ((read = countStream.read()) != -1) {
                    if (read == 10) {
                        count++;
                    }
                }
                // One slot per LF plus one, so a file ending in CRLF yields a final empty entry
                // that the trim below removes.
                lines = new String[count + 1];
                countStream.close();
            }
            InputStream readStream;
            if ((readStream = getClass().getResourceAsStream(path)) != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                int line = 0;
                int read;
                do {
                    // Lines split on CR only, and LF is merely skipped, so files need CRLF
                    // endings. Every other byte is buffered, including the closing CR or, at end
                    // of stream, the -1 written as one byte; that last byte is dropped below.
                    if ((read = readStream.read()) != 10) {
                        stream.write(read);
                    }
                    if (read == 13 || read == -1) {
                        byte[] bytes = stream.toByteArray();
                        byte[] lineBytes;
                        if (line == 0) {
                            // The first line is taken to start with the three-byte UTF-8 byte
                            // order mark, so three bytes go from the front and one from the end.
                            // EF BB BF 'a' 'b' CR leaves "ab".
                            lineBytes = new byte[bytes.length - 4];
                            System.arraycopy(bytes, 3, lineBytes, 0, lineBytes.length);
                        } else {
                            lineBytes = new byte[bytes.length - 1];
                            System.arraycopy(bytes, 0, lineBytes, 0, lineBytes.length);
                        }
                        lines[line] = new String(lineBytes, "UTF-8");
                        stream.close();
                        stream = new ByteArrayOutputStream();
                        line++;
                    }
                } while (read != -1);
                int lastLine = 0;
                // The scan stops at index 1, so entry 0 is kept even when empty and the result has
                // at least one line.
                for (int index = lines.length - 1; index > 0; index--) {
                    if (lines[index].length() != 0) {
                        lastLine = index;
                        break;
                    }
                }
                String[] trimmed = new String[lastLine + 1];
                System.arraycopy(lines, 0, trimmed, 0, lastLine + 1);
                lines = trimmed;
                stream.close();
                readStream.close();
                return lines;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }

    private void setTargetMoney(byte chapterNumber) {
        // Chapter 1 gives 2000 and chapter 3 gives 4000. startMoney keeps the same value.
        targetMoney = 2000 + (chapterNumber - 1) * 1000;
        startMoney = targetMoney;
    }

    private boolean loadGame() {
        byte[] bytes;
        if ((bytes = RecordStorage.load("save")) == null) {
            return false;
        }
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
            DataInputStream input = new DataInputStream(stream);
            // Read order must match how "save" is written: mode, stage, chapter, ten flags, UTF
            // name.
            savedMode = input.readByte();
            currentStage = input.readByte();
            chapter = input.readByte();
            // loadLevel runs with the stage just read, before the flags.
            loadLevel(currentStage);
            progressFlag1 = input.readByte();
            progressFlag2 = input.readByte();
            progressFlag3 = input.readByte();
            progressFlag4 = input.readByte();
            progressFlag5 = input.readByte();
            progressFlag6 = input.readByte();
            progressFlag7 = input.readByte();
            progressFlag8 = input.readByte();
            progressFlag9 = input.readByte();
            progressFlag10 = input.readByte();
            playerName = input.readUTF();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void resetGame() {
        progressFlag10 = 0;
        progressFlag9 = 0;
        progressFlag8 = 0;
        progressFlag7 = 0;
        progressFlag6 = 0;
        progressFlag5 = 0;
        progressFlag4 = 0;
        progressFlag3 = 0;
        progressFlag2 = 0;
        progressFlag1 = 0;
        currentStage = 1;
        chapter = 1;
        money = 2000;
        roundScore = 0;
        // This must follow chapter = 1, so the target is 2000 and equals money.
        setTargetMoney(chapter);
    }

    private static void saveUnlockedLevel() {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream output;
            (output = new DataOutputStream(stream)).writeByte(unlockedLevel);
            bytes = stream.toByteArray();
            output.close();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecordStorage.save("saveleve", bytes);
    }

    private static boolean loadUnlockedLevel() {
        byte[] bytes;
        // false only when no record exists.
        if ((bytes = RecordStorage.load("saveleve")) == null) {
            return false;
        }
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
            DataInputStream input;
            unlockedLevel = (input = new DataInputStream(stream)).readByte();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void saveLeisure() {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream output;
            (output = new DataOutputStream(stream)).writeByte(leisureLevel);
            // The write order is byte, int, int, UTF, which loadLeisure reads back in the same
            // order.
            output.writeInt(targetMoney);
            output.writeInt(money);
            output.writeUTF(playerName);
            bytes = stream.toByteArray();
            output.close();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecordStorage.save("saveleisure", bytes);
    }

    private boolean loadLeisure() {
        byte[] bytes;
        if ((bytes = RecordStorage.load("saveleisure")) == null) {
            return false;
        }
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
            DataInputStream input = new DataInputStream(stream);
            leisureLevel = input.readByte();
            targetMoney = input.readInt();
            money = input.readInt();
            // The level is loaded from unlockedLevel, not the leisureLevel just read, and before
            // the name.
            loadLevel(unlockedLevel);
            playerName = input.readUTF();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void saveMoney() {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream output;
            (output = new DataOutputStream(stream)).writeInt(targetMoney);
            // The order is target then money, matching loadMoney.
            output.writeInt(money);
            bytes = stream.toByteArray();
            output.close();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecordStorage.save("savegamemoney", bytes);
    }

    private boolean loadMoney() {
        byte[] bytes;
        if ((bytes = RecordStorage.load("savegamemoney")) == null) {
            return false;
        }
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
            DataInputStream input = new DataInputStream(stream);
            targetMoney = input.readInt();
            money = input.readInt();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void saveFirstFlags() {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream output;
            (output = new DataOutputStream(stream)).writeBoolean(firstRun);
            // The order is firstRun, hint, guide, tip, and any reader must use the same order.
            output.writeBoolean(hintEnabled);
            output.writeBoolean(guideEnabled);
            output.writeBoolean(tipEnabled);
            bytes = stream.toByteArray();
            output.close();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecordStorage.save("savefalst", bytes);
    }
}
