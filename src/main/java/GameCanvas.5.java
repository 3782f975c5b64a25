import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full-screen 240 by 320 canvas. Its per-screen methods both draw and read keyCode to change the
 * game state, so drawing and input for a screen happen in the same call.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static Image bgImage2 = null;
    private static int frameCounter2 = 0;
    private static Image backgroundImage;

    /**
     * Levels are 1-based. ScriptData.paused chooses whether currentLevel or aiLevel drives the
     * sprites and labels.
     */
    public static byte currentLevel = 1;
    public static byte aiLevel = 1;
    public static int currentTalkId = -1;
    /**
     * Face 0, style 0 and size 8 are Font.FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
     */
    public static Font font = Font.getFont(0, 0, 8);
    public static long pauseTicks;

    public Image logoImage;
    public Image arrowImage3;
    public Image cardImage;
    public Image loadingImage;
    public Image[] gameBackImages;

    public Image[] buttonImages;
    public Image dialogImage;
    public Image dialogImage2;
    public Image dialogImage3 = null;
    public Image bottomBarImage;
    public Image dialogBox;
    /**
     * Built during field initialization, so CanvasAnimator receives this before the constructor
     * body runs and before later fields such as random and centerX are assigned.
     */
    public CanvasAnimator animator = new CanvasAnimator(this);

    /**
     * loadImage("zi") runs during field initialization, before the constructor body.
     */
    public Image blueImage, overlayImage, ziImage = loadImage("zi"), bufferImage, chipOverlayImage;
    public SpriteInstance currentPanel;
    public AnimatedSprite pendingAnimation;
    public AnimatedSprite altSelectMenu;

    private Random random = new Random();
    public int centerX = 120;

    // Game Logic State
    public int money = 0;
    public boolean canKong = true;

    public boolean exitAfterLoad;

    public static int overlayState;
    public static int cursorIndex;
    public static int cellSize;
    public static int extentX;
    public static int extentY;

    public static int keyCode;
    public static Graphics graphics;

    public Image balkTransImage;

    public Image bannerImage;
    public int extraOffset = 0;

    public int cursorPos = 0;

    public Image bottomPanelImage;

    public int buttonOffsetY = 0;

    public byte bonusType;

    public int lineSpacing = 37;

    public int pageCount = 0;

    public int pageSize = 0;
    public int menuOffset = 0;

    /**
     * Plays the talking sprite for the current speaker when a talk id is set. Menu states 3, 4 and
     * 6 use currentPanel for side 0, and other states use altSelectMenu; side 1 always uses
     * pendingAnimation. A return of -1 rewinds the sprite and sets isSuitFlag.
     */
    private void checkMenuSelection(byte menuState) {
        if (currentTalkId != -1) {
            if (menuState == 3 || menuState == 4 || menuState == 6) {
                if (locationIndex == 1) {
                    if (pendingAnimation.drawAnimation(graphics, currentTalkId, 79, 260, false, false) == -1) {
                        isSuitFlag = true;
                        pendingAnimation.setFrame(0);
                        return;
                    }
                } else if (locationIndex == 0) {
                    if (currentPanel.drawAnimation(graphics, currentTalkId, 160, 250, false, false) == -1) {
                        isSuitFlag = true;
                        currentPanel.setFrame(0);
                        return;
                    }
                }
            } else if (locationIndex == 1) {
                if (pendingAnimation.drawAnimation(graphics, currentTalkId, 79, 260, false, false) == -1) {
                    isSuitFlag = true;
                    pendingAnimation.setFrame(0);
                    return;
                }
            } else if (locationIndex == 0 && altSelectMenu.drawAnimation(graphics, currentTalkId, 160, 250, false, false) == -1) {
                isSuitFlag = true;
                altSelectMenu.setFrame(0);
                return;
            }
        }
    }

    /**
     * Same job as checkMenuSelection, but chosen by currentLevel. Level 3 swaps the sides, so
     * pendingAnimation serves side 0 there, and level 2 draws altSelectMenu 15 pixels further
     * right, at x 175.
     */
    private void checkStageSelection() {
        if (currentTalkId != -1) {
            if (currentLevel == 3) {
                if (locationIndex == 0) {
                    if (pendingAnimation.drawAnimation(graphics, currentTalkId, 79, 260, false, false) == -1) {
                        isSuitFlag = true;
                        pendingAnimation.setFrame(0);
                        return;
                    }
                } else if (locationIndex == 1 && currentPanel.drawAnimation(graphics, currentTalkId, 160, 250, false, false) == -1) {
                    isSuitFlag = true;
                    currentPanel.setFrame(0);
                    return;
                }
            } else if (currentLevel == 4 || currentLevel == 6) {
                if (locationIndex == 1) {
                    if (pendingAnimation.drawAnimation(graphics, currentTalkId, 79, 260, false, false) == -1) {
                        isSuitFlag = true;
                        pendingAnimation.setFrame(0);
                        return;
                    }
                } else if (locationIndex == 0 && currentPanel.drawAnimation(graphics, currentTalkId, 160, 250, false, false) == -1) {
                    isSuitFlag = true;
                    currentPanel.setFrame(0);
                    return;
                }
            } else if (currentLevel == 2) {
                if (locationIndex == 0) {
                    if (pendingAnimation.drawAnimation(graphics, currentTalkId, 79, 260, false, false) == -1) {
                        isSuitFlag = true;
                        pendingAnimation.setFrame(0);
                        return;
                    }
                } else if (locationIndex == 1 && altSelectMenu.drawAnimation(graphics, currentTalkId, 175, 250, false, false) == -1) {
                    isSuitFlag = true;
                    altSelectMenu.setFrame(0);
                    return;
                }
            } else if (locationIndex == 1) {
                if (pendingAnimation.drawAnimation(graphics, currentTalkId, 79, 260, false, false) == -1) {
                    isSuitFlag = true;
                    pendingAnimation.setFrame(0);
                    return;
                }
            } else if (locationIndex == 0 && altSelectMenu.drawAnimation(graphics, currentTalkId, 160, 250, false, false) == -1) {
                isSuitFlag = true;
                altSelectMenu.setFrame(0);
                return;
            }
        }
    }

    public int cardTop;

    public int backgroundIndex;
    public String[] levelTitles;
    public int locationIndex;
    public boolean isSuitFlag;

    public String lastMessage;
    public boolean isMessageShown;

    public boolean isAlertShown;
    public int alertTime;
    public int alertDelay;
    public int alertIndex;

    public boolean isLocked;

    public byte lockByte;
    public boolean advanceText;
    public String[] blockTexts;
    public String[] blockLabels;
    public int blockIndex;
    public byte blinkCounter;
    public int blinkOffset;
    public int blockDelay;
    public int[] blockValues;
    public int blockMax;
    public String[] blockNames;
    public String[] actionLabels;
    public int blockSize;
    public int blockOffset;
    public int blockRange;
    public boolean isBlockDone;
    public boolean isBlockShown;
    public int blockStep;
    public int blockLimit;
    public int blockStart;
    public int blockEnd;
    public int blockWidth;
    public int blockHeight;
    public int blockX;
    public int blockY;
    public int animFrame2;
    public int animDelay;
    public String[] menuOptions;
    public int blockRow;
    public int blockCol;
    public int aiDelay;
    public boolean inMarkup;
    public int aiChoice;
    public int[] aiCandidates;
    public String[] aiNames;
    public String aiMessage;
    public int[] slashIndices;

    // 对话系统-逐字显示
    private void updateDialogue() {
        if (!isAlertShown) {
            if (ScriptData.mode == 28) {
                // Once the reveal counter reaches the line length it is clamped there and isLocked
                // is set, so the next confirm key moves to the next line instead of completing
                // this one.
                if (aiDelay >= ScriptData.dialogueLines[frameCounter2].length()) {
                    aiDelay = ScriptData.dialogueLines[frameCounter2].length();
                    inMarkup = false;
                    aiChoice = aiMessage.length();
                    isLocked = true;
                }
                aiMessage = parseTalkChunk(ScriptData.dialogueLines[frameCounter2], aiMessage, aiDelay);
            } else {
                if (aiDelay >= aiNames[frameCounter2].length()) {
                    aiDelay = aiNames[frameCounter2].length();
                    inMarkup = false;
                    aiChoice = aiMessage.length();
                    isLocked = true;
                }
                aiMessage = parseTalkChunk(aiNames[frameCounter2], aiMessage, aiDelay);
            }
        }
        if (isMessageShown) {
            if (ScriptData.mode == 28) {
                lastMessage = joinTalkSegments(ScriptData.dialogueLines[frameCounter2]);
                isMessageShown = false;
            } else {
                lastMessage = joinTalkSegments(aiNames[frameCounter2]);
                isMessageShown = false;
            }
        }
        if (ScriptData.mode == 28) {
            if (ScriptData.paused) {
                checkMenuSelection(currentLevel);
            } else {
                checkMenuSelection(aiLevel);
            }
        } else {
            checkStageSelection();
        }
        // The bottom bar is pinned to the bottom of the 320-pixel screen and dialogImage2 sits
        // directly above it. The speaker name below is placed 2 pixels inside that image.
        drawImageClipped(graphics, bottomBarImage, 0, 0, bottomBarImage.getWidth(), bottomBarImage.getHeight(), 0, 320 - bottomBarImage.getHeight());
        drawImageClipped(graphics, dialogImage2, 0, 0, dialogImage2.getWidth(), dialogImage2.getHeight(), 0, 320 - bottomBarImage.getHeight() - dialogImage2.getHeight());
        setClipRegion(0, 0, 240, 320);
        // 16777215 is 0xFFFFFF, white. Anchor 17 is Graphics.HCENTER | TOP, centring the title on
        // x 120 of the 240-pixel screen.
        drawOutlinedString(levelTitles[backgroundIndex], 120, 8 - alertDelay, 16777215, 0, 17);
        // Speakers alternate by line: even lines belong to side 0 and odd lines to side 1. The
        // animation checks above run before this assignment, so they use the value left from the
        // previous frame.
        locationIndex = frameCounter2 % 2;
        drawOutlinedString(ScriptData.speakerNames[locationIndex], 11, 320 - bottomBarImage.getHeight() - dialogImage2.getHeight() + 2, 16777215, 0, 20);
        // Text appears only after more than 6 reveal steps. With one step every third frame, that
        // is 7 × 3 = 21 frames after a reset.
        if (aiDelay > 6 && !isAlertShown) {
            // Keeps the visible character count within the parsed message, so drawOutlinedText is
            // never asked for more characters than exist.
            if (aiChoice > aiMessage.length()) {
                aiChoice = aiMessage.length();
            }
            drawOutlinedText(graphics, aiMessage, font, aiChoice, 230 - alertTime, 260 - alertIndex);
        }
        if (isAlertShown) {
            drawWrappedText(graphics, lastMessage, 5 + alertTime, 260 - alertIndex, 16777215, 0, 225, 85, font, 1);
        }
        // every third frame the typed-out text advances by one character
        lockByte++;
        // Steps are taken only while isSuitFlag is set, but lockByte is reset either way, so the
        // three-frame rhythm holds.
        if (lockByte > 2 && !isAlertShown) {
            if (isSuitFlag) {
                advanceText = true;
                aiDelay++;
                if (inMarkup) {
                    aiChoice++;
                }
            }
            lockByte = 0;
        }
    }

    /**
     * Prepares the next line: no talk id, reveal counters at their start, and the speaking sprite
     * of the side in play rewound. currentPanel or altSelectMenu must exist for the chosen level,
     * since only pendingAnimation is null-checked.
     */
    private void resetDialogue() {
        lockByte = 0;
        currentTalkId = -1;
        aiChoice = 1;
        aiDelay = 0;
        inMarkup = false;
        aiCandidates = null;
        isLocked = false;
        // Picks the level the same way updateDialogue does, so the sprite rewound here is the one
        // that will be drawn.
        if (ScriptData.paused) {
            if (currentLevel == 3 || currentLevel == 4 || currentLevel == 6) {
                currentPanel.setFrame(0);
            } else {
                altSelectMenu.setFrame(0);
            }
        } else {
            if (aiLevel == 3 || aiLevel == 4 || aiLevel == 6) {
                currentPanel.setFrame(0);
            } else {
                altSelectMenu.setFrame(0);
            }
        }
        if (pendingAnimation != null) {
            pendingAnimation.setFrame(0);
        }
        isSuitFlag = true;
    }

    public boolean hiddenState;

    private void drawDialogueFrame() {
        drawImageClipped(graphics, dialogImage, 0, 0, dialogImage.getWidth(), dialogImage.getHeight(), 0, 0);
        // The background starts under dialogImage. The bottom bar is placed by background height
        // plus dialogImage2 height, though dialogImage2 itself is not drawn here.
        drawImageClipped(graphics, gameBackImages[backgroundIndex], 0, 0, gameBackImages[backgroundIndex].getWidth(), gameBackImages[backgroundIndex].getHeight(), 0, dialogImage.getHeight());
        drawImageClipped(graphics, bottomBarImage, 0, 0, bottomBarImage.getWidth(), bottomBarImage.getHeight(), 0, gameBackImages[backgroundIndex].getHeight() + dialogImage2.getHeight());
        setClipRegion(0, 0, 240, 320);
        drawOutlinedString(levelTitles[backgroundIndex], 120, 8 - alertDelay, 16777215, 0, 17);
        // Typing and the talk animation run only when overlayState is -1. The frame itself is
        // drawn regardless.
        if (overlayState == -1) {
            updateDialogue();
        }
    }

    /**
     * Confirm keys work in two presses. While a line is still typing, the first press shows it
     * whole through isAlertShown and sets isLocked. The next press advances frameCounter2.
     */
    private void handleStageInput() {
        drawDialogueFrame();

        if (keyCode == 32 || keyCode == 4096) {
            if (isLocked) {
                frameCounter2++;
                if (frameCounter2 == 0) {
                    locationIndex = 0;
                } else if (frameCounter2 == 1) {
                    locationIndex = 1;
                }
                // Past the last line the index wraps to 0 before parseSlashIndices reads it, so
                // the array access below stays in range while the state changes to 16.
                if (frameCounter2 > ScriptData.dialogueLines.length - 1) {
                    frameCounter2 = 0;
                    keyCodeToMask(ScriptData.mode);
                    setGameState((byte) 16);
                    if (exitAfterLoad) {
                        MidiPlayer.setTrack(0, true, false);
                        MidiPlayer.play();
                    }
                }
                slashIndices = null;
                parseSlashIndices(ScriptData.dialogueLines[frameCounter2]);
                isAlertShown = false;
                resetDialogue();
            } else {
                slashIndices = null;
                parseSlashIndices(ScriptData.dialogueLines[frameCounter2]);
                isAlertShown = true;
                isMessageShown = true;
                isLocked = true;
            }
            pauseFor(0L);
            return;
        }
        // Skips the rest of the conversation: all reveal state is reset, opponent data released
        // and the state set to 16, with music track 0 restarted when exitAfterLoad is set.
        if (keyCode == 8192) {
            slashIndices = null;
            isLocked = false;
            isAlertShown = false;
            frameCounter2 = 0;
            locationIndex = 0;
            resetDialogue();
            releaseOpponentData();
            keyCodeToMask(ScriptData.mode);
            setGameState((byte) 16);
            if (exitAfterLoad) {
                MidiPlayer.setTrack(0, true, false);
                MidiPlayer.play();
            }
            pauseFor(0L);
        }
    }

    /**
     * Same two-press flow as handleStageInput, but it walks aiNames. After the last line it goes
     * to state 3 and pauses the music, while the skip key still leads to state 16.
     */
    private void handleDialogueInput() {
        // Dropped here so the logo image can be reclaimed once nothing else refers to it.
        if (logoImage != null) {
            logoImage = null;
        }
        drawDialogueFrame();

        if (keyCode == 32 || keyCode == 4096) {
            if (isLocked) {
                frameCounter2++;
                if (frameCounter2 == 0) {
                    locationIndex = 0;
                } else if (frameCounter2 == 1) {
                    locationIndex = 1;
                }
                if (frameCounter2 > aiNames.length - 1) {
                    frameCounter2 = 0;
                    keyCodeToMask(ScriptData.mode);
                    setGameState((byte) 3);
                    MidiPlayer.pause();
                }
                slashIndices = null;
                parseSlashIndices(aiNames[frameCounter2]);
                isAlertShown = false;
                resetDialogue();
            } else {
                slashIndices = null;
                parseSlashIndices(aiNames[frameCounter2]);
                isAlertShown = true;
                isMessageShown = true;
                isLocked = true;
            }
            pauseFor(0L);
            return;
        }
        if (keyCode == 8192) {
            slashIndices = null;
            isLocked = false;
            isAlertShown = false;
            frameCounter2 = 0;
            locationIndex = 0;
            resetDialogue();
            releaseOpponentData();
            keyCodeToMask(ScriptData.mode);
            setGameState((byte) 16);
            if (exitAfterLoad) {
                MidiPlayer.setTrack(0, true, false);
                MidiPlayer.play();
            }
            pauseFor(0L);
            return;
        }
    }

    private void drawMainMenu() {
        // Drawn 20 pixels above the top edge.
        drawImageClipped(graphics, gameBackImages[backgroundIndex], 0, 0, gameBackImages[backgroundIndex].getWidth(), gameBackImages[backgroundIndex].getHeight(), 0, -20);
        if (overlayState == -1) {
            if (animator != null) {
                if (ScriptData.paused) {
                    animator.drawStage(graphics, currentLevel);
                } else {
                    animator.drawStage(graphics, aiLevel);
                }
            }
        }

        drawImageClipped(graphics, buttonImages[0], 0, 0, buttonImages[0].getWidth(), buttonImages[0].getHeight(), 0, 107 - blockIndex);
        drawImageClipped(graphics, dialogImage2, 0, 0, dialogImage2.getWidth(), dialogImage2.getHeight(), 0, 0);

        for (int i = 0; i < 4; i++) {
            // Four blueImage tiles laid side by side along the bottom, starting 2 pixels in.
            drawImageClipped(graphics, blueImage, 0, 0, blueImage.getWidth(), blueImage.getHeight(), 2 + i * blueImage.getWidth(), 320 - blueImage.getHeight());
        }
        drawImageClipped(graphics, dialogBox, 0, 0, dialogBox.getWidth(), dialogBox.getHeight(), 2 + dialogBox.getWidth(), 320 - dialogBox.getHeight());
        if (animator.readyHand) {
            drawImageClipped(graphics, dialogBox, 0, 0, dialogBox.getWidth(), dialogBox.getHeight(), 240 - 2 * dialogBox.getWidth(), 320 - dialogBox.getHeight());
            // makes the ready-hand label jitter
            blockCount = randomRange(1, 2);
        } else {
            blockCount = 0;
        }
        setClipRegion(0, 0, 240, 320);
        drawOutlinedString("#听牌", 2 * dialogBox.getWidth() + 30 - 3, 320 - dialogBox.getHeight() - blockCount, 16777215, 0, 17);
        drawOutlinedString("*技能", dialogBox.getWidth() + 30 - 5, 320 - dialogBox.getHeight(), 16777215, 0, 17);
        if (!ScriptData.paused) {
            // blockLabels is indexed by currentLevel - 1, so currentLevel counts from 1.
            drawOutlinedString(blockTexts[bonusType], 37, 2, 16777215, 0, 17);
        } else {
            drawOutlinedString(blockLabels[currentLevel - 1], 37, 2, 16777215, 0, 17);
        }
    }

    public int blockCount;

    /**
     * Drawn back to front: clear, stage and HUD, tiles, then prompts and the money warning. Input
     * is handled last, so this frame still shows the state from before the key.
     */
    private void drawGameScreen() {
        fillScreen(0);
        drawMainMenu();
        if (animator != null) {
            animator.drawTiles(graphics);
        }
        if (animator.isDrawnGame) {
            drawContinueHint();
            // Anchor 24 is Graphics.RIGHT | TOP, so the box's right edge sits on the screen edge
            // at 240.
            graphics.drawImage(dialogBox, 240, 296, 24);
            drawDialogButtons(null, "继续");
        }

        if (!animator.isDrawnGame) {
            // Any pending claim turns the right button into cancel and adds the bobbing prompt.
            if (animator.pongPending || animator.winPending || animator.kongPending || animator.chowPending) {
                drawDialogButtons("菜单", "取消");
                drawBlinkingImage(dialogImage3, 240, 24);
            } else {
                drawDialogButtons("菜单", "返回");
            }
        }

        if (canKong) {
            tickIntroTip();
            if (!animator.pongPending && !animator.kongPending && !animator.chowPending) {
                if (animator.winPending) {
                    tickCountdownTip();
                }
            } else {
                tickHelpTip();
            }
        }
        drawNoMoneyWarning();
        animator.handleKey(keyCode);
    }

    // bobs the image up by 3 pixels on every eighth frame
    private void drawBlinkingImage(Image image, int x, int anchor) {
        blinkCounter++;
        // blinkCounter resets at 8, so the byte never overflows.
        if (blinkCounter > 7) {
            blinkCounter = 0;
            blinkOffset = 3;
        } else {
            blinkOffset = 0;
        }

        // The caller sets x and anchor, but y is fixed at 285 for every image.
        graphics.drawImage(image, x, 285 - blinkOffset + 0, anchor);
    }

    private void drawContinueHint() {
        drawOutlinedString("流局扣除银两100", 120, 190, 0xFFFFFF, 0xFF0000, 17);
    }

    private void drawItemList() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);

        // Layout 0 lists every entry from index 0. Layout 1 starts at index 1 and keeps the
        // selection fixed on 1.
        if (blockDelay == 0) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 60 + blockMax * 22 + blockHeight - animDelay - 0, 240, 25);
            for (int i = 0; i < blockNames.length; i++) {
                drawOutlinedString(blockNames[i], 30 - blockLimit, 60 + i * 30, 0xFFFFFF, 0, 20);
                drawOutlinedString(blockValues[i] + "两/次", 202 + blockStart - animFrame2, 60 + i * 30 - animDelay, 16777215, 0, 24);
                drawImageClipped(graphics, chipOverlayImage, 0, 0, bufferImage.getWidth(), bufferImage.getHeight(), 130 - blockLimit + blockRange, 60 + i * 30 - 0);
                setClipRegion(0, 0, 240, 320);
            }
        } else if (blockDelay == 1) {

            // isBlockDone is set by drawActionList. On the first draw in this layout afterwards
            // the selection snaps to entry 1, the first entry listed here.
            if (isBlockDone) {
                blockMax = 1;
                isBlockDone = false;
            }

            graphics.setColor(16777215);
            graphics.fillRect(0, 38 + blockMax * 22 + blockHeight - animDelay - 0, 240, 25);

            for (int i = 1; i < blockNames.length; i++) {
                drawOutlinedString(blockNames[i], 30 - blockLimit, 30 + i * 30, 0xFFFFFF, 0, 20);
                drawOutlinedString(blockValues[i] + "两/次", 202 + blockStart - animFrame2, 30 + i * 30 - animDelay, 0xFFFFFF, 0, 24);
                drawImageClipped(graphics, chipOverlayImage, 0, 0, bufferImage.getWidth(), bufferImage.getHeight(), 130 - blockLimit + blockRange, 30 + i * 30 + 0);
                setClipRegion(0, 0, 240, 320);
            }

        }

        // actionLabels is indexed by the selection, so it needs at least as many entries as
        // blockNames.
        drawWrappedText(graphics, actionLabels[blockMax], 36 - blockSize - animFrame2, 205 - blockOffset - animDelay + 0 - 0, 16777215, 0, 180 - blockX, 80, font, 4);

        drawDialogButtons("确认", "返回");
    }

    private void handleItemInput() {
        drawItemList();
        if (keyCode == 4) {
            blockMax--;
            if (blockDelay == 0) {
                if (blockMax < 0) {
                    blockMax = blockNames.length - 1;
                }
            } else if (blockDelay == 1) {
                blockMax = 1;
            }
            pauseFor(0L);
        } else if (keyCode == 256) {
            blockMax++;
            if (blockDelay == 0) {
                if (blockMax > blockNames.length - 1) {
                    blockMax = 0;
                }
            } else if (blockDelay == 1) {
                blockMax = 1;
            }
            pauseFor(0L);
        } else if (keyCode == 32 || keyCode == 4096) {
            // Entry 0 costs 200 and entry 1 costs 100, checked against this canvas's money field.
            // A shortfall raises the no-money warning, and either way the screen returns to state
            // 11.
            switch (blockMax) {

                case 0:
                    if (money >= 200) {
                        animator.firstItemActive = true;
                        animator.addMoney(-200);
                    } else {
                        isBlockShown = true;
                    }
                    setGameState((byte) 11);
                    break;
                case 1:
                    // The counter is cleared even when the purchase fails.
                    animator.secondItemCounter = 0;
                    if (money >= 100) {
                        animator.secondItemActive = true;
                        animator.addMoney(-100);
                    } else {
                        isBlockShown = true;
                    }
                    setGameState((byte) 11);
                    break;
            }

            pauseFor(0L);
        } else if (keyCode == 8192) {
            keyCodeToMask(ScriptData.mode);
            setGameState((byte) 11);
            pauseFor(0L);
        }
    }

    /**
     * Shown for 21 drawn frames: blockStep counts up from 0 and the warning clears once it passes
     * 20. Counting stops while an overlay is up, so the warning waits under it.
     */
    private void drawNoMoneyWarning() {
        if (!isBlockShown) {
            return;
        }
        if (overlayState == -1) {
            drawImageClipped(graphics, balkTransImage, 0, 0, balkTransImage.getWidth(), balkTransImage.getHeight(), 0, 100);
            drawOutlinedString("无法使用，金钱不够", 120, 130, 16777215, 0xFF0000, 17);
            blockStep++;
            if (blockStep > 20) {
                blockStep = 0;
                isBlockShown = false;
            }
        }
    }

    private void drawActionList() {
        // Marks that the action list was shown, so drawItemList resets its selection the next time
        // it draws layout 1.
        isBlockDone = true;
        drawBackground();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        graphics.fillRect(0, 60 + blockMax * 22 + blockHeight - animDelay - 0, 240, 22);
        for (int i = 0; i < blockNames.length; i++) {
            drawOutlinedString(blockNames[i], 30 - blockLimit, 60 + i * 22, 0xFFFFFF, 0, 20);
            drawOutlinedString(blockValues[i] + "两/次", 202 + blockStart - animFrame2, 60 + i * 22 - animDelay - 0, 16777215, 0, 24);
            drawImageClipped(graphics, chipOverlayImage, 0, 0, bufferImage.getWidth(), bufferImage.getHeight(), 130 - blockLimit + blockWidth, 60 + i * 22 + blockEnd);
            setClipRegion(0, 0, 240, 320);
        }
        drawWrappedText(graphics, actionLabels[blockMax], 36 - blockSize - animFrame2, 215 - blockOffset - animDelay - 0, 16777215, 0, 180 - blockX, 80 - blockY, font, 4);
        if (keyCode == 4) {
            blockMax--;
            if (blockMax < 0) {
                blockMax = blockNames.length - 1;
            }
            pauseFor(0L);
        } else if (keyCode == 256) {
            blockMax++;
            if (blockMax > blockNames.length - 1) {
                blockMax = 0;
            }
            pauseFor(0L);
        } else if (keyCode == 32 || keyCode == 4096) {
            pauseFor(0L);
        } else if (keyCode == 8192) {
            // hiddenState is set by drawSkillMenu, so back returns to state 21 when the list was
            // opened from the skill menu and to state 6 otherwise.
            if (hiddenState) {
                keyCodeToMask(ScriptData.mode);
                setGameState((byte) 21);
            } else {
                keyCodeToMask(ScriptData.mode);
                setGameState((byte) 6);
            }
            pauseFor(0L);
        }
        drawDialogButtons(null, "返回");
    }

    /**
     * Five entries, 0 to 4, are hard-coded in the wrap limits and the switch, so menuOptions needs
     * at least five strings.
     */
    private void drawSkillMenu() {
        hiddenState = true;
        graphics.setClip(0, 0, 240, 320);
        drawImageClipped(graphics, bottomPanelImage, 0, 0, bottomPanelImage.getWidth(), bottomPanelImage.getHeight(), 0, 320 - bottomPanelImage.getHeight());
        for (int i = 0; i < menuOptions.length; i++) {
            drawOutlinedString(menuOptions[i], 45, 196 + i * 22 + 0, 0xFFFFFF, 0, 17);
        }
        // highlight the selected entry
        drawOutlinedString(menuOptions[blockCol], 45, 196 + blockCol * 22 + 0, 2711432, 0, 17);

        if (keyCode == 4) {
            blockCol--;
            if (blockCol < 0) {
                // Wrapping backwards lands on 4 - blockRow, while wrapping forwards always passes
                // from 4 to 0.
                blockCol = 4 - blockRow;
            }
            pauseFor(0L);
        } else if (keyCode == 256) {
            blockCol++;
            if (blockCol > 4) {
                blockCol = 0;
            }
            pauseFor(0L);
        } else if (keyCode == 32 || keyCode == 4096) {
            switch (blockCol) {
                case 0:
                    setGameState((byte) 11);
                    hiddenState = false;
                    blockCol = 0;
                    if (blockDelay == 1) {
                        blockMax = 1;
                    }
                    break;
                case 1:
                    setGameState((byte) 27);
                    break;
                case 2:
                    keyCodeToMask(ScriptData.mode);
                    setGameState((byte) 22);
                    break;
                case 3:
                    setGameState((byte) 10);
                    break;
                case 4:
                    setGameState((byte) 34);
                    break;
            }
            pauseFor(0L);
        } else if (keyCode == 8192) {
            setGameState((byte) 11);
            blockCol = 0;
            pauseFor(0L);
        }
    }

    private void drawExitConfirm() {

        drawOutlinedString("确认退出", 120, 160, 16777215, 0, 17);
        drawDialogButtons("确认", "返回");

        if (keyCode == 32 || keyCode == 4096) {
            // With ScriptData.paused set the exit goes to state 4, otherwise to state 7. Both
            // paths call keyCodeToMask(11) and clear the skill-menu selection.
            if (ScriptData.paused) {
                keyCodeToMask(11);
                setGameState((byte) 4);
                hiddenState = false;
                blockCol = 0;
                if (exitAfterLoad) {
                    MidiPlayer.setTrack(0, true, false);
                    MidiPlayer.play();
                }
            } else {
                keyCodeToMask(11);
                setGameState((byte) 7);
                hiddenState = false;
                blockCol = 0;
                if (exitAfterLoad) {
                    MidiPlayer.setTrack(0, true, false);
                    MidiPlayer.play();
                }
            }
        } else if (keyCode == 8192) {
            keyCodeToMask(ScriptData.mode);
            // returnToGame is cleared after use, so a later back press goes to state 21.
            if (animator.returnToGame) {
                setGameState((byte) 11);
                animator.returnToGame = false;
            } else {
                setGameState((byte) 21);
            }
            pauseFor(0L);
        }

    }
}
