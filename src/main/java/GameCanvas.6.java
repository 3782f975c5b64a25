import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws each game screen and loads or releases per-screen image sets. The release methods drop
 * references so the images can be garbage collected.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private static Image bgImage2 = null;
    private static Image[] tileImages;
    public static int overlayState;
    public static int cursorIndex;
    public static int cellSize;
    public static int extentX;
    public static int extentY;
    public static int cameraSpeed;
    public static int clipOffsetX;
    public static int clipOffsetY;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    private Random random = new Random();
    private static boolean exitApp = true;
    public static int keyCode;
    public static Graphics graphics;
    /**
     * System face, plain style, small size.
     */
    public static Font font = Font.getFont(0, 0, 8);
    private static Image backgroundImage;
    private Image backgroundImage2;
    private Image[] itemImages;
    private Image[] frameImages;
    private Image[] animFrames2;
    public Image[] cardImages;
    public Image[] cardFrames;
    public Image autImage;
    public Image backgroundImage3;
    public Image logoImage;
    public Image arrowImage3;
    public Image[] animFrames;
    public Image[] cloudImages;
    public Image cardImage;
    public Image loadingImage;
    public Image cancelImage;
    public long frameCounter = 0L;
    public Image[] gameBackImages;
    public Image[] buttonImages;
    public Image dialogImage;
    public Image dialogImage2;
    public Image bottomBarImage;
    public Image dialogBox;
    public Image blueImage;
    public Image bannerImage2;
    public Image[] dealImages;
    public Image[] discardImages;
    public Image bottomPanelImage;
    public Image loseImage;
    public GameLogic animator = new GameLogic(this);
    public Image arrowImage4;
    public Image overlayImage;
    public Image transImage;
    public Image balkTransImage;
    public Image ziImage = loadImage("zi");
    public AnimatedSprite menuPanel;
    public Image bufferImage;
    public Image chipOverlayImage;
    /**
     * One slot, shared by every opponent loaded through SpriteData.
     */
    public static SpriteData[] itemArray = new SpriteData[1];
    public SpriteInstance currentPanel;
    public AnimatedSprite pendingAnimation;
    public AnimatedSprite altSelectMenu;
    public int money = 0;
    public static int soundVolume = 100;
    public boolean active = true;
    public int promptOffsetY = 0;
    public int optionOffsetY = 0;
    private static int imageCursor = 0;
    public int menuIndex;
    public int subMenuIndex;
    public int pageIndex;
    public int scrollY;
    public int waitTicks;
    public int blinkTicks;
    public int frameTick;
    public boolean soundEnabled;
    public boolean isHintShown;
    public boolean isSoundShown;
    public int animStep;
    public int muteState;
    public int tipIndex;
    public int dialogIndex;
    public int talkIndex;
    public int talkLine;
    public int roleIndex;
    public int opponentIndex;
    public int chooseIndex;
    public int mapIndex;
    public int mapCursor;
    public int cloudX;
    private String saveMessage;
    public int cloudY;
    public int betAmount;
    public int winAmount;
    public int roundCount;
    public int scoreValue;
    public int bonusValue;
    public int rankIndex;
    public int recordIndex;
    public int helpPage;
    public int backgroundIndex;
    public int setIndex;
    public int shakeTicks;
    public int resultIndex;
    public int actionCode;
    public String[] menuOptions;
    public int saveCursor;
    public boolean saveAttempted;
    public boolean saveFailed;
    public int softKeyTextOffset;
    public static byte currentLevel = 1;
    public static byte aiLevel = 1;
    public byte levelSaveFlag;
    public byte aiSaveFlag;
    public BoardView boardView;
    public int boardX;
    public int boardY;
    public Image bkgImage;
    public Image spareImageS;
    public Image frameImage;
    public Image handCursorImage;
    public Image arrowCursorImage;
    public Image ponImage;
    public Image bufferImage2;

    // Mid-game save dialog; each save costs 100 money.
    private void drawSaveMenu() {
        // Subtraction binds tighter than >>, so this centres the box: a 200-pixel-wide image lands
        // at x 20.
        drawImageClipped(graphics, loseImage, 0, 0, loseImage.getWidth(), loseImage.getHeight(), 240 - loseImage.getWidth() >> 1, 320 - loseImage.getHeight() >> 1);
        if (saveAttempted) {
            if (saveFailed) {
                drawOutlinedString("\u91d1\u94b1\u4e0d\u8db3", 120, (320 - loseImage.getHeight() >> 1) + 40, 16777215, 0, 17);
                drawOutlinedString("\u5b58\u76d8\u5931\u8d25", 120, (320 - loseImage.getHeight() >> 1) + 60, 16777215, 0, 17);
            } else {
                drawOutlinedString("\u5c40\u95f4\u5b58\u76d8\u6210\u529f", 120, (320 - loseImage.getHeight() >> 1) + 40, 16777215, 0, 17);
                drawOutlinedString(saveMessage, 120, (320 - loseImage.getHeight() >> 1) + 80, 16777215, 0, 17);
            }
            drawSoftKeys(null, "\u8fd4\u56de");
        } else {
            drawOutlinedString("\u5c40\u95f4\u5b58\u76d8", 120, (320 - loseImage.getHeight() >> 1) + 20, 16777215, 0, 17);
            drawOutlinedString("100\u4e24\u94f6\u5b50/\u6b21", 120, (320 - loseImage.getHeight() >> 1) + 40, 16777215, 0, 17);
            for (int i = 0; i <= 1; i++) {
                drawOutlinedString(menuOptions[i], 120, (320 - loseImage.getHeight() >> 1) + 60 + i * 20, 16777215, 0, 17);
            }
            // Redraws the chosen option over its white copy in 0x295F88. saveCursor only reaches 2
            // once saveAttempted is set, so this index stays within 0..1 and menuOptions needs
            // only two entries.
            drawOutlinedString(menuOptions[saveCursor], 120, (320 - loseImage.getHeight() >> 1) + 60 + saveCursor * 20, 2711432, 0, 17);
            drawSoftKeys("\u786e\u5b9a", null);
        }
        if (keyCode == 4 && !saveAttempted) {
            // keyCode 4 decrements and 256 increments, clamped to 0..1. Both are ignored once a
            // save has been attempted.
            saveCursor = saveCursor <= 0 ? 0 : saveCursor - 1;
        } else if (keyCode == 256 && !saveAttempted) {
            saveCursor = saveCursor >= 1 ? 1 : saveCursor + 1;
        } else {
            // saveCursor 2 marks the result screen
            if (keyCode == 32 || keyCode == 4096 && saveCursor != 2) {
                if (saveCursor == 1) {
                    rememberState((int) GameState.mode);
                    changeState((byte) 21);
                    return;
                }
                if (saveCursor == 0) {
                    saveAttempted = true;
                    // The check comes before the charge. With exactly 100 the save goes ahead;
                    // with 99 saveFailed is set and nothing is charged or written.
                    if (money >= 100) {
                        saveFailed = false;
                        animator.addMoney(-100);
                        // This is the same flag loadGameBack uses to choose currentLevel over
                        // aiLevel, so the save goes to whichever mode's data is loaded.
                        if (GameState.paused) {
                            beginSave();
                            levelSaveFlag = 1;
                            saveLevelData();
                            saveLevelState();
                        } else {
                            beginSave();
                            aiSaveFlag = 1;
                            saveAiData();
                        }
                    } else {
                        saveFailed = true;
                    }
                    // Moving to 2 switches the dialog to its result screen. The early return skips
                    // the delay call at the end.
                    saveCursor = 2;
                    return;
                }
                return;
            }
            if (keyCode != 8192) {
                return;
            }
            // Resetting the cursor and both flags makes the next visit open on the menu, not on
            // the old result.
            if (saveCursor == 2) {
                rememberState((int) GameState.mode);
                saveCursor = 0;
                saveAttempted = false;
                saveFailed = false;
                changeState((byte) 21);
            }
        }
        delay(0L);
    }

    private void drawSoftKeys(String leftLabel, String rightLabel) {
        setClipRegion(0, 0, 240, 320);
        // Modes 11 and 27 get the labels without the dialogBox backing.
        if (leftLabel != null && GameState.mode != 11 && GameState.mode != 27) {
            // Anchor 20 is TOP | LEFT and 24 is TOP | RIGHT, so the two boxes sit in the bottom
            // corners.
            graphics.drawImage(dialogBox, 0, 320 - dialogBox.getHeight(), 20);
        }
        if (rightLabel != null && GameState.mode != 11 && GameState.mode != 27) {
            graphics.drawImage(dialogBox, 240, 320 - dialogBox.getHeight(), 24);
        }
        if (leftLabel != null) {
            // Each label is centred over its box: with a box 60 wide, at x 30 and x 210. Anchor 17
            // is TOP | HCENTER.
            drawOutlinedString(leftLabel, dialogBox.getWidth() / 2, 320 - dialogBox.getHeight() + softKeyTextOffset, 16777215, 0, 17);
        }
        if (rightLabel != null) {
            drawOutlinedString(rightLabel, 240 - dialogBox.getWidth() / 2, 320 - dialogBox.getHeight() + softKeyTextOffset, 16777215, 0, 17);
        }
    }

    // Asks whether sound should be turned on.
    private void drawSoundPrompt() {
        // Drops the sky image loaded by initGame, which must have run first so that tileImages
        // exists.
        tileImages[0] = null;
        fillScreen(0);
        drawImageClipped(graphics, bgImage2, 0, 0, bgImage2.getWidth(), bgImage2.getHeight(), (240 - bgImage2.getWidth()) / 2, (320 - bgImage2.getHeight()) / 2);
        drawOutlinedString("\u662f\u5426\u5f00\u542f\u97f3\u6548", 120, 70 - promptOffsetY, 16777215, 16711680, 17);
        drawOutlinedString("\u662f", 28, 230 - optionOffsetY, 16777215, 16711680, 20);
        drawOutlinedString("\u5426", 212, 230 - optionOffsetY, 16777215, 16711680, 24);
        // Keys 32 and 4096 fall through to enable sound and 8192 disables it; any other key
        // returns and waits. Both choices restore the remembered state and go to 31 or 33
        // depending on GameState.showIntro.
        if (keyCode != 32 && keyCode != 4096) {
            if (keyCode == 8192) {
                soundEnabled = false;
                muteState = 1;
                SoundPlayer.setEnabled(false, 0);
                SoundPlayer.setVolume(0);
                rememberState((int) GameState.mode);
                if (GameState.showIntro) {
                    changeState((byte) 31);
                } else {
                    changeState((byte) 33);
                }
                delay(0L);
            }
            return;
        }
        soundEnabled = true;
        SoundPlayer.play(0, true, false);
        SoundPlayer.setVolume(soundVolume);
        SoundPlayer.setEnabled(true, 0);
        rememberState((int) GameState.mode);
        if (GameState.showIntro) {
            changeState((byte) 31);
        } else {
            changeState((byte) 33);
        }
        delay(0L);
    }

    private void drawMenuSoftKeys(String leftLabel, String rightLabel) {
        setClipRegion(0, 0, 240, 320);
        // Unlike drawSoftKeys, only mode 11 leaves out the backing boxes.
        if (leftLabel != null && GameState.mode != 11) {
            graphics.drawImage(dialogBox, 0, 320 - dialogBox.getHeight(), 20);
        }
        if (rightLabel != null && GameState.mode != 11) {
            graphics.drawImage(dialogBox, 240, 320 - dialogBox.getHeight(), 24);
        }
        if (leftLabel != null) {
            drawOutlinedString(leftLabel, dialogBox.getWidth() / 2, 320 - dialogBox.getHeight() + softKeyTextOffset, 16777215, 0, 17);
        }
        if (rightLabel != null) {
            drawOutlinedString(rightLabel, 240 - dialogBox.getWidth() / 2, 320 - dialogBox.getHeight() + softKeyTextOffset, 16777215, 0, 17);
        }
    }

    /**
     * Draws the text at the eight surrounding offsets in outlineColor, then once at (x, y) in
     * color. The centre pass must come last so it covers the outline. Graphics is left set to
     * color.
     */
    public static void drawOutlinedString(String text, int x, int y, int color, int outlineColor, int anchor) {
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y - 1, anchor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.drawString(text, x - 1, y + 1, anchor);
        graphics.drawString(text, x + 1, y - 1, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    private static void fillScreen(int color) {
        setClipRegion(0, 0, 240, 320);
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }

    private final void drawLoadingBar(int progress) {
        if (GameState.mode == 2 || GameState.mode == 3) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(-1);
            graphics.setFont(font);
            graphics.drawString("加载中...", 10, 300, 36);
        }

        // Counted on every call, not only in mode 25, so the blink phase carries over from other
        // modes.
        ++frameCounter;

        if (GameState.mode == 25) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(-1);
            String prompt = "按任意键继续";
            int promptWidth = font.stringWidth(prompt);
            graphics.setColor(16772491);
            setClipRegion(0, 0, 240, 320);
            // Shows the prompt on 12 of every 15 calls, which makes it blink.
            if (frameCounter % 15L > 2L) {
                graphics.drawString(prompt, (240 - promptWidth) / 2, 300 - font.getHeight(), 20);
            }
        }

        // 19 is shown as a full bar. Width is 192 * progress / 20, so progress 10 fills 96 of the
        // 192 pixels, which span x 24 to 216 centred on the 240-wide screen.
        if (progress >= 19) {
            progress = 20;
        }

        // Four 1-pixel rows in different colours at y 305 to 308 form the bar.
        graphics.setColor(6531852);
        setClipRegion(0, 0, 240, 320);
        graphics.fillRect(24, 305, 192 * progress / 20, 1);
        graphics.setColor(10746888);
        graphics.fillRect(24, 306, 192 * progress / 20, 1);
        graphics.setColor(15531855);
        graphics.fillRect(24, 307, 192 * progress / 20, 1);
        graphics.setColor(10746888);
        graphics.fillRect(24, 308, 192 * progress / 20, 1);
    }

    public final int randomRange(int min, int max) {
        int value;
        if ((value = this.random.nextInt()) < 0) {
            value = -value;
        }

        // The result lies in min..max inclusive: min 1, max 6 gives value % 6 + 1, so 1..6. max
        // must be at least min, because a zero max + 1 - min throws ArithmeticException.
        value = value % (max + 1 - min) + min;
        return value;
    }

    private static void setClipRegion(int x, int y, int width, int height) {
        try {
            // Intersects the requested rectangle with the viewport at clipOffsetX/Y, sized
            // screenWidth by screenHeight. For example, x 200, width 100 and offset 0 give a clip
            // 40 wide.
            int startX = Math.max(x, clipOffsetX);
            int startY = Math.max(y, clipOffsetY);
            int availableWidth = Math.min(x + width, clipOffsetX + screenWidth) - startX;
            int availableHeight = Math.min(y + height, clipOffsetY + screenHeight) - startY;
            // A rectangle wholly outside the viewport gets a zero size, so nothing is drawn and no
            // negative size reaches setClip.
            int clipWidth = availableWidth > 0 ? availableWidth : 0;
            int clipHeight = availableHeight > 0 ? availableHeight : 0;

            graphics.setClip(startX, startY, clipWidth, clipHeight);
        } catch (Exception e) {

        }

    }

    private static void drawImageClipped(Graphics g, Image image, int srcX, int srcY, int width, int height, int x, int y) {
        // The clip exposes only the destination rectangle. Shifting the image by the source offset
        // puts (srcX, srcY) at (x, y): srcX 16 drawn at x 100 places the image at 84.
        setClipRegion(x, y, width, height);
        g.drawImage(image, x - srcX, y - srcY, 20);
    }

    private void initGame() {
        tileImages = new Image[3];
        tileImages[0] = loadImage("sky");
        // bgImage2 and ziImage are kept across calls, while tileImages is replaced each time.
        if (bgImage2 == null) {
            bgImage2 = loadImage("musicimg");
        }

        if (ziImage == null) {
            ziImage = loadImage("zi");
        }

        exitApp = false;
        overlayState = Math.abs(this.random.nextInt()) % 21;
        this.money = 2000;
        setScoreTarget(currentLevel);
        loadSceneData("/title.date");
        loadSettings();
        this.active = true;
        this.isHintShown = true;
        this.isSoundShown = true;
        // Centres the 176 by 208 board: on a 240 by 320 canvas it sits at (32, 56).
        boardX = (this.getWidth() - 176) / 2;
        boardY = (this.getHeight() - 208) / 2;
        boardView = new BoardView(this, boardX, boardY, 176, 208, 2);
    }

    private void loadMenuImages() {
        if (backgroundImage != null) {
            backgroundImage = null;
        }

        if (backgroundImage2 == null) {
            backgroundImage2 = loadImage("menu");
        }

        if (arrowImage4 == null) {
            arrowImage4 = loadImage("jiantou");
        }

        // A fresh array on each call, so every image is loaded again and earlier references are
        // dropped. The files are menuui/0 to menuui/13.
        itemImages = new Image[14];

        int total;
        for (total = 0; total < itemImages.length; ++total) {
            if (itemImages[total] == null) {
                itemImages[total] = loadImage(new StringBuffer().append("menuui/").append(total).append("").toString());
            }
        }

        frameImages = new Image[2];

        for (total = 0; total < frameImages.length; ++total) {
            if (frameImages[total] == null) {
                frameImages[total] = loadImage(new StringBuffer().append("box").append(total).append("").toString());
            }
        }

        if (dialogBox == null) {
            dialogBox = loadImage("dlg");
        }

        if (blueImage == null) {
            blueImage = loadImage("blue");
        }

    }

    private void loadRmsImages() {
        if (backgroundImage2 == null) {
            backgroundImage2 = loadImage("menu");
        }

        if (bannerImage2 == null) {
            bannerImage2 = loadImage("rmsbox");
        }

        if (autImage == null) {
            autImage = loadImage("chooserole/aut");
        }

    }

    private void loadGamesetImages() {
        if (backgroundImage2 == null) {
            backgroundImage2 = loadImage("menu");
        }

        dealImages = new Image[6];

        int count;
        for (count = 0; count < dealImages.length; ++count) {
            if (dealImages[count] == null) {
                dealImages[count] = loadImage(new StringBuffer().append("gameset/").append(count).append("").toString());
            }
        }

        discardImages = new Image[3];

        for (count = 0; count < discardImages.length; ++count) {
            if (discardImages[count] == null) {
                // The extra 0 keeps these names, gameset/00 to gameset/02, apart from gameset/0 to
                // gameset/5 above.
                discardImages[count] = loadImage(new StringBuffer().append("gameset/0").append(count).append("").toString());
            }
        }

    }

    private void releaseGamesetImages() {
        int i;
        if (backgroundImage2 != null) {
            backgroundImage2 = null;
        }

        if (dealImages != null) {
            for (i = 0; i < dealImages.length; ++i) {
                dealImages[i] = null;
            }
        }

        if (discardImages != null) {
            for (i = 0; i < discardImages.length; ++i) {
                discardImages[i] = null;
            }
        }

    }

    private void loadMenumoshiImages() {
        if (backgroundImage2 == null) {
            backgroundImage2 = loadImage("menu");
        }

        imageCursor = 0;
        if (loadingImage == null) {
            loadingImage = loadImage("loading");
        }

        if (cancelImage == null) {
            cancelImage = loadImage("loading2");
        }

        this.animFrames2 = new Image[12];

        int i;
        for (i = 0; i < animFrames2.length; ++i) {
            if (animFrames2[i] == null) {
                animFrames2[i] = loadImage(new StringBuffer().append("menumoshi/").append(i).append("").toString());
            }
        }

        frameImages = new Image[2];

        for (i = 0; i < frameImages.length; ++i) {
            if (frameImages[i] == null) {
                frameImages[i] = loadImage(new StringBuffer().append("box").append(i).append("").toString());
            }
        }

    }

    private void loadChooseRoleImages() {
        if (backgroundImage2 == null) {
            backgroundImage2 = loadImage("menu");
        }

        cardImages = new Image[9];

        int t;
        for (t = 0; t < cardImages.length; ++t) {
            if (cardImages[t] == null) {
                cardImages[t] = loadImage(new StringBuffer().append("chooserole/").append(t).append("").toString());
            }
        }

        this.cardFrames = new Image[3];

        for (t = 0; t < cardFrames.length; ++t) {
            if (cardFrames[t] == null) {
                cardFrames[t] = loadImage(new StringBuffer().append("chooserole/choose").append(t).append("").toString());
            }
        }

        if (autImage == null) {
            autImage = loadImage("chooserole/aut");
        }

        if (backgroundImage3 == null) {
            backgroundImage3 = loadImage("chooserole/zidialog");
        }

        if (loadingImage == null) {
            loadingImage = loadImage("loading");
        }

        if (cancelImage == null) {
            cancelImage = loadImage("loading2");
        }

    }

    private void releaseChooseRoleImages() {
        int i;
        if (backgroundImage2 != null) {
            backgroundImage2 = null;
        }

        if (cardImages != null) {
            for (i = 0; i < cardImages.length; ++i) {
                cardImages[i] = null;
            }
        }

        if (cardFrames != null) {
            for (i = 0; i < cardFrames.length; ++i) {
                cardFrames[i] = null;
            }
        }

        if (autImage != null) {
            autImage = null;
        }

        if (backgroundImage3 != null) {
            backgroundImage3 = null;
        }

    }

    private void releaseSpareImages() {
        if (bkgImage != null) {
            bkgImage = null;
        }

        if (spareImageS != null) {
            spareImageS = null;
        }

        if (frameImage != null) {
            frameImage = null;
        }

        if (arrowCursorImage != null) {
            arrowCursorImage = null;
        }

        if (handCursorImage != null) {
            handCursorImage = null;
        }

        if (ponImage != null) {
            ponImage = null;
        }

        if (bufferImage2 != null) {
            bufferImage2 = null;
        }

    }

    private void loadGoldImages() {
        if (backgroundImage2 == null) {
            backgroundImage2 = loadImage("menu");
        }

        this.actionCode = 0;
        if (bufferImage == null) {
            bufferImage = loadImage("jinekuang");
        }

        if (chipOverlayImage == null) {
            chipOverlayImage = loadImage("ingot");
        }

    }

    private void loadIngotImages() {
        if (bufferImage == null) {
            bufferImage = loadImage("jinekuang");
        }

        if (chipOverlayImage == null) {
            chipOverlayImage = loadImage("ingot");
        }

    }

    private void loadGoldFrame() {
        if (bufferImage == null) {
            bufferImage = loadImage("jinekuang");
        }

    }

    private void releaseGoldImages() {
        this.actionCode = 0;
        if (backgroundImage2 != null) {
            backgroundImage2 = null;
        }

        if (bufferImage != null) {
            bufferImage = null;
        }

        if (chipOverlayImage != null) {
            chipOverlayImage = null;
        }

    }

    private void loadMapImages() {
        if (logoImage == null) {
            logoImage = loadImage("map/map");
        }

        if (transImage == null) {
            transImage = loadImage("trans");
        }

    }

    private void loadMapTiles() {
        if (logoImage == null) {
            logoImage = loadImage("map/map");
        }

        this.animFrames = new Image[4];

        int i;
        for (i = 0; i < animFrames.length; ++i) {
            if (animFrames[i] == null) {
                animFrames[i] = loadImage(new StringBuffer().append("map/").append(i).append("").toString());
            }
        }

        this.cloudImages = new Image[4];

        for (i = 0; i < cloudImages.length; ++i) {
            if (cloudImages[i] == null) {
                cloudImages[i] = loadImage(new StringBuffer().append("map/yun").append(i).append("").toString());
            }
        }

        if (arrowImage3 == null) {
            arrowImage3 = loadImage("map/mapaut");
        }

        if (cardImage == null) {
            cardImage = loadImage("map/mapname");
        }

    }

    private void loadRoleData(byte levelIndex) {
        // The player sprite is loaded once and kept, while opponent data and the score target
        // follow the level passed in.
        if (pendingAnimation == null) {
            pendingAnimation = new AnimatedSprite("/donghuai/role.bin", "/donghuai/role.png");
        }

        this.loadOpponentData(levelIndex);
        this.setScoreTarget(levelIndex);
    }

    private void loadOpponentData(byte index) {
        // Opponents 3, 4 and 6 use SpriteData held in the single itemArray slot, so each load
        // replaces the previous one; the rest use an AnimatedSprite. Index 2 loads
        // /donghuai/role2/opponent.bin.
        if (index != 3 && index != 4 && index != 6) {
            this.altSelectMenu = new AnimatedSprite(new StringBuffer().append("/donghuai/role").append(index).append("/opponent.bin").toString(), new StringBuffer().append("/donghuai/role").append(index).append("/opponent.png").toString());
        } else {
            itemArray[0] = new SpriteData(new StringBuffer().append("/donghuai/role").append(index).append("/opponent").toString(), new StringBuffer().append("/donghuai/role").append(index).append("/opponent.minor").toString());
            this.currentPanel = new SpriteInstance(0);
        }

    }

    private void releaseOpponentData() {
        if (altSelectMenu != null) {
            altSelectMenu = null;
        }

        if (currentPanel != null) {
            currentPanel = null;
        }

    }

    private void loadGameBack() {
        SoundPlayer.pause();
        // This is the same flag the save dialog checks: paused picks currentLevel, otherwise
        // aiLevel.
        if (GameState.paused) {
            this.loadRoleData(currentLevel);
        } else {
            this.loadRoleData(aiLevel);
        }

        if (dialogImage == null) {
            dialogImage = loadImage("dialog");
        }

        if (dialogImage2 == null) {
            dialogImage2 = loadImage("rolename");
        }

        // The array is rebuilt here, so backgroundIndex must be 0..5. Index 3 loads gameback/03.
        gameBackImages = new Image[6];
        if (gameBackImages[backgroundIndex] == null) {
            gameBackImages[backgroundIndex] = loadImage(new StringBuffer().append("gameback/0").append(backgroundIndex).append("").toString());
        }

        if (bottomBarImage == null) {
            bottomBarImage = loadImage("talkback");
        }

    }

    private void loadPassMenuImages() {
        if (bottomPanelImage == null) {
            bottomPanelImage = loadImage("passmenu");
        }

        if (loseImage == null) {
            loseImage = loadImage("savebox");
        }

        if (transImage == null) {
            transImage = loadImage("trans");
        }

    }

    private void releaseGameBack() {
        if (dialogImage != null) {
            dialogImage = null;
        }

        if (gameBackImages != null) {
            // Only the slot for the current backgroundIndex is cleared, so it must be the same
            // index that was used when loading.
            gameBackImages[backgroundIndex] = null;
        }

        if (dialogImage2 != null) {
            dialogImage2 = null;
        }

    }

    private void loadDuboData() {
        if (menuPanel == null) {
            menuPanel = new AnimatedSprite("/dubo.bin", "/dubo.png");
        }

        if (balkTransImage == null) {
            balkTransImage = loadImage("balktrans");
        }

        // Set only after the table sprite and the balktrans image are loaded.
        animator.tableReady = true;
    }

    private void loadTableImages() {
        gameBackImages = new Image[6];
        if (gameBackImages[backgroundIndex] == null) {
            gameBackImages[backgroundIndex] = loadImage(new StringBuffer().append("gameback/0").append(backgroundIndex).append("").toString());
        }

        buttonImages = new Image[1];
        if (buttonImages[0] == null) {
            buttonImages[0] = loadImage("gameback/table");
        }

        if (dialogImage == null) {
            dialogImage = loadImage("dialog");
        }

        if (dialogImage2 == null) {
            dialogImage2 = loadImage("rolename");
        }

    }

    private void loadBalkTrans() {
        if (balkTransImage == null) {
            balkTransImage = loadImage("balktrans");
        }

        SoundPlayer.pause();
    }

    private void releaseMenumoshi() {
        int i;
        if (backgroundImage2 != null) {
            backgroundImage2 = null;
        }

        // frameImages, loadingImage and cancelImage stay loaded.
        if (animFrames2 != null) {
            for (i = 0; i < animFrames2.length; ++i) {
                animFrames2[i] = null;
            }
        }

    }

    private void releaseRmsImages() {
        if (bannerImage2 != null) {
            bannerImage2 = null;
        }

        if (autImage != null) {
            autImage = null;
        }

    }

    private void releaseTrans() {
        if (transImage != null) {
            transImage = null;
        }

    }

    private void releaseMapImages() {
        if (logoImage != null) {
            logoImage = null;
        }

        int i;
        // animFrames and cloudImages must exist, so loadMapTiles has to have run first. transImage
        // is cleared below as well, which also drops it for the pass menu.
        for (i = 0; i < animFrames.length; ++i) {
            if (animFrames[i] != null) {
                animFrames[i] = null;
            }
        }

        for (i = 0; i < cloudImages.length; ++i) {
            if (cloudImages[i] != null) {
                cloudImages[i] = null;
            }
        }

        if (arrowImage3 != null) {
            arrowImage3 = null;
        }

        if (transImage != null) {
            transImage = null;
        }

        if (cardImage != null) {
            cardImage = null;
        }

    }

    private void releaseMenuIcons() {
        // itemImages must already exist from loadMenuImages.
        for (int i = 0; i < itemImages.length; ++i) {
            if (itemImages != null) {
                itemImages[i] = null;
            }
        }

        imageCursor = 0;
    }
}
