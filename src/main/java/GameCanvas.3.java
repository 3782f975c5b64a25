import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
   public static int overlayState;
   public static int cursorIndex;
   public static int cellSize;
   public static int extentX;
   public static int cameraSpeed;
   public static int animStep2;
   public static int screenWidth = 240;
   public static int screenHeight = 320;
   public int screenWidth2 = 240;
   public int centerX = 120;
   public int screenHeight2 = 320;
   public int centerY = 160;
   public static int keysDown;
   public static int keysPressed;
   public static int gameMode;
   public static int keyCode;
   public static Graphics graphics;
   /**
    * Font.getFont(0, 0, 8) is the system face in plain style at small size.
    */
   public static Font font = Font.getFont(0, 0, 8);
   private static Image[] tileImages;
   private static Image backgroundImage;
   private Image backgroundImage2;
   private Image[] itemImages;
   private Image[] frameImages;
   public long frameCounter = 0L;
   public Image[] dealImages;
   public Image[] discardImages;
   public CanvasAnimator animator = new CanvasAnimator(this);
   public Image bannerImage4;
   public Image buttonImage;
   public Image arrowImage4;
   public Image bigTileImage1;
   public Image transImage;
   public Image balkTransImage;
   public AnimatedSprite menuPanel;
   public AnimatedSprite actziAnimation;
   public int money = 0;
   public int drawCount = 0;
   public byte level1Status = 0;
   public byte actionByte = 0;
   public byte chowByte = 0;
   public byte level = 0;
   public byte kongByte = 0;
   public byte level6Status = 0;
   public byte level7Status = 0;
   public byte coins = 0;
   public byte health = 0;
   public byte ammo = 0;
   public static int loopDelay = 100;
   public int bubbleX = 0;
   public int bubbleShift = 0;
   public int bubbleY = 0;
   public boolean bubbleVisible;
   public int bubbleTimer = 0;
   public int digitWidth = 12;
   public int digitHeight = 14;
   public int[] digits = new int[6];
   public boolean gameOver;
   public boolean active = true;
   public int menuSelection = 0;
   public boolean confirmHandled = false;
   public int menuPage = 0;
   public int menuCursor = 0;
   public boolean isChowing;
   public int buttonX = 150;
   public int buttonY = 120;
   public boolean animStarted;
   public int animTimer = 0;
   public boolean animDone;
   public int huType = 0;
   public int rightCounter = 8;
   public boolean isGameOver;
   public boolean hardMode;
   public boolean isDealing;
   public boolean isPlaying;
   public boolean isWaiting;
   public int totalCount = 0;
   public int splashPhase = 0;
   public int splashTicks = 0;
   private static int imageCursor = 0;
   public int lineSpacing = 37;
   public int pageCount = 0;
   public int pageSize = 0;
   public int menuOffset = 0;
   public int listStartY = 15;
   public int listOffsetY = 0;
   public int itemCount = 7;
   public static String[] aboutLines = new String[]{"示例工作室出品", "【客服电话】", "000-00000000", "【Email】", "help@studio.example"};
   private int contactLength;
   public int dealCount;
   public int dealTiles;
   public int dialogPadding;
   public int discardX;
   public int discardY;
   public int aboutScroll;
   public int actionCode;
   public boolean exitAfterLoad;
   public boolean isHintShown;
   public boolean isSoundShown;
   public int optionCursor;
   public int dealerIndex;
   public int bidAmount;
   public int hintCount;
   public int buttonX2;
   public int buttonY2;
   public int bannerX;
   public int bannerY;
   public int blockCol;
   public boolean hiddenState;
   public static byte currentLevel = 1;
   public static byte aiLevel = 1;
   public static byte aiSpeed = 1;
   public byte aiPhaseByte;

   private void showBubble(int x, int y) {
      if (this.bubbleVisible) {
         int charWidth = font.stringWidth("心");
         int lineHeight = font.getHeight();
         graphics.setColor(16777215);
         // Sizes use the width of one wide glyph as a unit, making the box 10 glyphs wide and two
         // lines high.
         graphics.fillRect(x + charWidth - this.bubbleX, y - this.bubbleY, 10 * charWidth, 2 * lineHeight);
         graphics.setColor(0);
         graphics.drawRect(x + charWidth - 2 - this.bubbleX, y - 1 - this.bubbleY, 10 * charWidth + 2, 2 * lineHeight + 1);
         this.drawWrappedText(graphics, "你还不认识这里的人", x + 4 * charWidth - this.bubbleX + this.bubbleShift, y - this.bubbleY, 0, 0, 5 * charWidth, 6 * lineHeight, font, 2);
         ++this.bubbleTimer;
         // The bubble stays up for 16 drawn frames, then hides and resets its timer for the next
         // showing.
         if (this.bubbleTimer > 15) {
            this.bubbleVisible = false;
            this.bubbleTimer = 0;
         }

      }
   }

   public final void setKeyState(byte key) {
      switch(key) {
      case 1:
         // Each key from 1 to 10 marks its own byte: 2 when gameOver is set, 1 otherwise. Other
         // values change nothing.
         if (this.gameOver) {
            this.level1Status = 2;
         } else {
            this.level1Status = 1;
         }
         break;
      case 2:
         if (this.gameOver) {
            this.actionByte = 2;
         } else {
            this.actionByte = 1;
         }
         break;
      case 3:
         if (this.gameOver) {
            this.chowByte = 2;
         } else {
            this.chowByte = 1;
         }
         break;
      case 4:
         if (this.gameOver) {
            this.level = 2;
         } else {
            this.level = 1;
         }
         break;
      case 5:
         if (this.gameOver) {
            this.kongByte = 2;
         } else {
            this.kongByte = 1;
         }
         break;
      case 6:
         if (this.gameOver) {
            this.level6Status = 2;
         } else {
            this.level6Status = 1;
         }
         break;
      case 7:
         if (this.gameOver) {
            this.level7Status = 2;
         } else {
            this.level7Status = 1;
         }
         break;
      case 8:
         if (this.gameOver) {
            this.coins = 2;
         } else {
            this.coins = 1;
         }
         break;
      case 9:
         if (this.gameOver) {
            this.health = 2;
         } else {
            this.health = 1;
         }
         break;
      case 10:
         if (this.gameOver) {
            this.ammo = 2;
         } else {
            this.ammo = 1;
         }
      default:
      }
   }

   // Splits the value into decimal digits and draws them from a horizontal digit strip.
   public final void drawNumber(Image digitImage, int value, int x, int y) {
      int remaining = value;

      int index;
      // This fills indices 4 down to 0 with the five lowest decimal digits, least significant
      // last; the sixth slot is never drawn. For example, 1234 draws as 0,1,2,3,4 and 123456 as
      // 2,3,4,5,6.
      for(index = this.digits.length - 2; index >= 0; --index) {
         this.digits[index] = remaining % 10;
         remaining /= 10;
      }

      // Leading zeros are drawn, so the number always takes five cells, starting 9 pixels right of
      // x.
      for(index = 0; index < this.digits.length - 1; ++index) {
         this.drawDigit(digitImage, this.digits[index], x + index * this.digitWidth + 9, y);
      }

   }

   private void drawDigit(Image digitImage, int digit, int x, int y) {
      if (digit == 0) {
         this.drawImageClipped(graphics, digitImage, 0, 0, this.digitWidth, this.digitHeight, x, y);
      } else {
         // The cell for digit d starts at d * digitWidth, so the strip holds 0 to 9 from left to
         // right. With the default width of 12, digit 7 reads from x 84.
         this.drawImageClipped(graphics, digitImage, this.digitWidth * digit, 0, this.digitWidth, this.digitHeight, x, y);
      }

   }

   private void updateDialog() {
      if (this.transImage == null) {
         this.transImage = this.loadImage("trans");
      }

      if (this.balkTransImage == null) {
         this.balkTransImage = this.loadImage("balktrans");
      }

      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      if (this.active) {
         for(int line = 0; line < promptTexts.length; ++line) {
            graphics.setColor(-1);
            graphics.setFont(font);
            // Anchor 17 is HCENTER | TOP, which centres each line on x 120. Lines are 20 pixels
            // apart and scroll up by menuSelection.
            graphics.drawString(promptTexts[line], 120, 100 + line * 20 - this.menuSelection, 17);
         }

         this.drawDialogButtons(" 是", "否 ");
      } else if (this.money > 0) {
         graphics.setColor(-1);
         graphics.setFont(font);
         graphics.drawString("无法使用，金钱不够", 120, 160, 17);
         this.drawDialogButtons("继续", null);
      } else {
         graphics.setColor(-1);
         graphics.setFont(font);
         graphics.drawString("无法继续，金钱不足", 120, 160, 17);
         this.drawDialogButtons(null, "返回");
      }

      if (this.active) {
         // keyCode 32 and 4096 both confirm. Confirming costs 500 and is accepted only with at
         // least 500 money; otherwise the dialog switches to its inactive screens.
         if (keyCode != 32 && keyCode != 4096) {
            if (keyCode == 8192 && !this.confirmHandled) {
               if (this.money > 0) {
                  // canPay is granted only once ScriptData.phase reaches 3, and granting it resets
                  // phase to 0.
                  if (ScriptData.phase >= 3) {
                     this.animator.canPay = true;
                     ScriptData.phase = 0;
                  } else {
                     this.animator.canPay = false;
                  }

                  this.animator.refresh();
               } else if (this.active) {
                  this.active = false;
               }

               pauseFor(0L);
            }
         } else {
            // Once set, confirmHandled keeps later 8192 presses from taking the phase branch while
            // the dialog is active.
            this.confirmHandled = true;
            if (this.money >= 500) {
               this.animator.canPay = true;
               this.animator.addMoney(-500);
               this.animator.refresh();
            } else if (this.active) {
               this.active = false;
            }

            pauseFor(0L);
         }
      } else if (keyCode != 32 && keyCode != 4096) {
         // In the inactive dialog, 8192 leaves for state 4 only when money is zero or less. It
         // also restores the active dialog and restarts music if exitAfterLoad is set.
         if (keyCode == 8192) {
            if (this.money <= 0) {
               keyCodeToMask(11);
               this.setGameState((byte)4);
               this.hiddenState = false;
               this.active = true;
               this.blockCol = 0;
               if (this.exitAfterLoad) {
                  MidiPlayer.setTrack(0, true, false);
                  MidiPlayer.play();
               }
            }

            pauseFor(0L);
         }
      } else {
         if (this.money > 0) {
            if (ScriptData.phase >= 3) {
               this.animator.canPay = true;
               ScriptData.phase = 0;
            } else {
               this.animator.canPay = false;
            }

            this.animator.refresh();
         }

         pauseFor(0L);
      }

   }

   private void updateCountdown() {
      int slot;
      for(slot = 0; slot < 2; ++slot) {
         graphics.drawImage(this.bigTileImage1, 75 + slot * 55 - 0, 110, 20);
      }

      // huType advances every frame until startAnimation sets animStarted. From then on, animTimer
      // counts frames and sets animDone after 21 of them, which also stops rightCounter.
      if (!this.animStarted) {
         ++this.huType;
      } else {
         ++this.animTimer;
         if (this.animTimer > 20) {
            this.animTimer = 0;
            this.animDone = true;
         }
      }

      if (!this.animDone) {
         --this.rightCounter;
      }

      // The counters are drawn before they wrap, so while running huType shows 1 to 8 and
      // rightCounter shows 7 down to 1. The stored values stay in 0..7 and 2..8.
      this.animator.drawCounter(graphics, this.huType, 57, 115);
      this.animator.drawCounter(graphics, this.rightCounter, 113, 115);
      if (this.huType >= 8) {
         this.huType = 0;
      }

      if (this.rightCounter <= 1) {
         this.rightCounter = 8;
      }

   }

   private void startAnimation() {
      this.menuPage = 3;
      this.menuCursor = 0;
      this.isChowing = true;
      this.animStarted = true;
   }

   private void evaluateResult() {
      // Example: huType 3 and rightCounter 6 give a sum of 9, so totalCount is 11. Once animDone
      // is set, that sum also selects page 5.
      int sum = this.huType + this.rightCounter;
      this.totalCount = sum + 2;
      if (this.animDone) {
         if (sum > 7) {
            this.menuPage = 5;
            this.isWaiting = true;
         } else {
            this.menuPage = 4;
            this.isWaiting = false;
         }

         // isGameOver ends up true exactly when hardMode equals isWaiting. That means hard mode
         // with a sum above 7, or normal mode with a sum of 7 or less.
         if (this.hardMode && this.isWaiting) {
            this.isGameOver = true;
         } else if (!this.hardMode && !this.isWaiting) {
            this.isGameOver = true;
         } else {
            this.isGameOver = false;
         }

         this.isPlaying = true;
      }

   }

   private void updateGame() {
      for(int row = 0; row < 4; ++row) {
         // The strip is tiled four times down the screen. After each tile, the clip is reset to
         // the full 240x320 area.
         this.drawImageClipped(graphics, this.balkTransImage, 0, 0, this.balkTransImage.getWidth(), this.balkTransImage.getHeight(), 0, row * this.balkTransImage.getHeight());
         graphics.setClip(0, 0, 240, 320);
      }

      if (overlayState == -1) {
         this.updateCountdown();
         if (this.menuPage == 0) {
            if (this.menuPanel.drawAnimation(graphics, this.menuPage, this.buttonY, this.buttonX, false, false) == -1) {
               this.menuPanel.setFrame(0);
            }
         } else if (this.menuPage == 1) {
            if (this.menuPanel.drawAnimation(graphics, this.menuPage, this.buttonY, this.buttonX, false, false) == -1) {
               this.startAnimation();
            }
         } else if (this.menuPage == 2) {
            if (this.menuPanel.drawAnimation(graphics, this.menuPage, this.buttonY, this.buttonX, false, false) == -1) {
               this.startAnimation();
            }
         } else if (this.menuPage == 3) {
            if (this.isChowing && this.menuPanel.drawAnimation(graphics, this.menuPage, this.buttonY, this.buttonX, false, false) == -1) {
               this.menuPanel.setFrame(0);
            }

            // The result is evaluated only after 31 frames on page 3. updateCountdown sets
            // animDone 21 frames after startAnimation, and evaluateResult does nothing until
            // animDone is true. The 30-frame wait here must therefore stay longer than the
            // 20-frame threshold there, or the round ends without a result.
            if (this.isChowing && ++this.menuCursor > 30) {
               if (this.isChowing) {
                  this.evaluateResult();
                  this.menuPanel.setFrame(0);
                  this.isChowing = false;
               }

               this.menuCursor = 0;
            }
         } else if (this.menuPage == 4) {
            if (this.menuPanel.drawAnimation(graphics, this.menuPage, this.buttonY, this.buttonX, false, false) == -1) {
               this.menuPanel.drawFrame(graphics, this.buttonY, this.buttonX, false, false, 23);
            }
         } else if (this.menuPage == 5 && this.menuPanel.drawAnimation(graphics, this.menuPage, this.buttonY, this.buttonX, false, false) == -1) {
            this.menuPanel.drawFrame(graphics, this.buttonY, this.buttonX, false, false, 25);
         }

         this.animator.drawOverlay(graphics);
         this.drawDialogButtons(null, "返回");
         if (keyCode == 4) {
            if (this.menuPage == 0) {
               // keyCode 4 and 256 cycle selectIndex between 0 and 1, but only on page 0. Index 1
               // uses half of fullDelay, so 10 becomes 5.
               if (--CanvasAnimator.selectIndex < 0) {
                  CanvasAnimator.selectIndex = 1;
               }

               if (CanvasAnimator.selectIndex == 0) {
                  this.animator.delay = this.animator.fullDelay;
               } else if (CanvasAnimator.selectIndex == 1) {
                  this.animator.delay = this.animator.fullDelay >> 1;
               }

               this.isDealing = true;
            }

            pauseFor(0L);
         } else if (keyCode == 256) {
            if (this.menuPage == 0) {
               if (++CanvasAnimator.selectIndex > 1) {
                  CanvasAnimator.selectIndex = 0;
               }

               if (CanvasAnimator.selectIndex == 0) {
                  this.animator.delay = this.animator.fullDelay;
               } else if (CanvasAnimator.selectIndex == 1) {
                  this.animator.delay = this.animator.fullDelay >> 1;
               }

               this.isDealing = true;
            }

            pauseFor(0L);
         } else if (keyCode == 16) {
            this.animator.actionReady = false;
            // Starting a round needs delay above 1. For example, a fullDelay of 3 halves to 1
            // under selectIndex 1, and neither start key then acts until selectIndex 0 is chosen
            // again.
            if (this.menuPage == 0 && this.animator.delay > 1) {
               this.menuPage = 1;
               // Page 1 and page 2 differ only in hardMode, which later decides how evaluateResult
               // maps the sum to isGameOver.
               this.hardMode = false;
               this.isGameOver = false;
               this.menuPanel.setFrame(0);
               this.isDealing = true;
               CanvasAnimator.startFlag = true;
            }

            pauseFor(0L);
         } else if (keyCode == 64) {
            this.animator.actionReady = false;
            if (this.menuPage == 0 && this.animator.delay > 1) {
               this.menuPage = 2;
               this.hardMode = true;
               this.isGameOver = false;
               this.menuPanel.setFrame(0);
               this.isDealing = true;
               CanvasAnimator.startFlag = true;
            }

            pauseFor(0L);
         } else if (keyCode == 8192 && this.animator.actionReady) {
            this.animator.actionReady = false;
            // When money and drawCount are both exhausted, the money test wins and gameOver
            // becomes false.
            if (this.money <= 0 || this.drawCount <= 0) {
               if (ScriptData.paused) {
                  if (this.money <= 0) {
                     this.gameOver = false;
                  } else if (this.drawCount <= 0) {
                     this.gameOver = true;
                  }

                  // aiSpeed grows by one for each such outcome and stops at 10.
                  if (this.gameOver && aiSpeed < 10) {
                     ++aiSpeed;
                  }

                  this.setKeyState(currentLevel);
                  ScriptData.loadDialogue(currentLevel, this.gameOver);
                  ScriptData.loadSpeakers(currentLevel);
                  this.setGameState((byte)28);
               } else {
                  if (this.gameOver) {
                     ++aiLevel;
                  }

                  // unlockLevels receives aiLevel - 1, taken after the possible increment and cast
                  // to byte.
                  ScriptData.unlockLevels((byte)(aiLevel - 1));
                  keyCodeToMask((int)ScriptData.mode);
                  this.setGameState((byte)7);
               }

               this.actziAnimation.setFrame(0);
               this.aiPhaseByte = 1;
            } else {
               // With both money and drawCount left, play returns to state 26 and the page,
               // animation flags and panel frame are cleared so the next round starts on page 0.
               this.setGameState((byte)26);
               this.animator.reset();
               this.menuPage = 0;
               this.isChowing = false;
               this.menuPanel.setFrame(0);
               this.animStarted = false;
               this.animDone = false;
               pauseFor(0L);
            }
         }

      }
   }

   private void drawSplash() {
      fillScreen(0);
      if (this.splashPhase == 0) {
         graphics.setColor(-1);
         graphics.fillRect(0, 0, 240, 320);
         this.drawImageClipped(graphics, tileImages[0], 0, 0, tileImages[0].getWidth(), tileImages[0].getHeight(), (240 - tileImages[0].getWidth()) / 2, (320 - tileImages[0].getHeight()) / 2);
         ++this.splashTicks;
         // The splash logo shows centred on white for 15 frames, then moves to state 1.
         if (this.splashTicks == 15) {
            this.splashTicks = 0;
            this.setGameState((byte)1);
         }
      }

   }

   private void drawTitle() {
      // The splash image is dropped once the title is drawn.
      if (tileImages[0] != null) {
         tileImages[0] = null;
      }

      if (backgroundImage == null) {
         backgroundImage = this.loadImage("title_majong");
      }

      fillScreen(0);
      graphics.drawImage(backgroundImage, 120, 160, 3);
      String prompt = "按任意键继续";
      int promptWidth = font.stringWidth(prompt);
      graphics.setColor(16777215);
      // Blinks the prompt: hidden for 3 of every 15 frames.
      ++this.frameCounter;
      if (this.frameCounter % 15L > 2L) {
         graphics.drawString(prompt, (240 - promptWidth) / 2, 290, 20);
      }

      // Any nonzero key leaves the title for state 4.
      if (keyCode != 0) {
         keyCodeToMask((int)ScriptData.mode);
         this.setGameState((byte)4);
         pauseFor(0L);
      }

   }

   private void handleInit() {
      this.drawLoadingBar(20);
      // The animator is recreated only if it has been cleared.
      if (this.animator == null) {
         this.animator = new CanvasAnimator(this);
      }

      if (keyCode != 32 && keyCode != 4096) {
         if (keyCode == 8192) {
            this.setGameState((byte)26);
            pauseFor(0L);
         }
      } else {
         this.setGameState((byte)26);
         pauseFor(0L);
      }

   }

   private void drawBackground() {
      fillScreen(0);
      this.drawImageClipped(graphics, this.backgroundImage2, 0, 0, this.backgroundImage2.getWidth(), this.backgroundImage2.getHeight(), (240 - this.backgroundImage2.getWidth()) / 2, (320 - this.backgroundImage2.getHeight()) / 2);
   }

   private void drawScrollList() {
      this.drawBackground();

      int index;
      // Only the first itemCount - pageCount entries are drawn. Each row sits lineSpacing pixels
      // below the previous one and is shifted up by menuOffset.
      for(index = 0; index < this.itemCount - this.pageCount; ++index) {
         // Subtraction binds tighter than shift, so 240 - w >> 1 is (240 - w) >> 1, which centres
         // the image horizontally.
         this.drawImageClipped(graphics, this.frameImages[1], 0, 0, this.frameImages[1].getWidth(), this.frameImages[1].getHeight(), 240 - this.frameImages[1].getWidth() >> 1, this.listStartY + index * this.lineSpacing - this.menuOffset);
         this.drawImageClipped(graphics, this.itemImages[index], 0, 0, this.itemImages[index].getWidth(), this.itemImages[index].getHeight(), 240 - this.itemImages[index].getWidth() >> 1, this.listStartY + 6 + index * this.lineSpacing - this.menuOffset - this.listOffsetY);
      }

      // Highlighted entry: selection frame plus its alternate item image.
      this.drawImageClipped(graphics, this.frameImages[0], 0, 0, this.frameImages[0].getWidth(), this.frameImages[0].getHeight(), 240 - this.frameImages[0].getWidth() >> 1, this.listStartY - 7 + imageCursor * this.lineSpacing + this.pageSize - this.menuOffset);
      // The highlighted images follow the normal ones in itemImages, offset by itemCount -
      // pageCount. With 7 items and pageCount 0, cursor 2 uses itemImages[9], so imageCursor must
      // stay below itemCount - pageCount.
      this.drawImageClipped(graphics, this.itemImages[imageCursor + this.itemCount - this.pageCount], 0, 0, this.itemImages[imageCursor + this.itemCount - this.pageCount].getWidth(), this.itemImages[imageCursor + this.itemCount - this.pageCount].getHeight(), 240 - this.itemImages[imageCursor + this.itemCount - this.pageCount].getWidth() >> 1, this.listStartY + 2 + imageCursor * this.lineSpacing - this.menuOffset - this.listOffsetY);
   }

   private void drawHelp() {
      this.drawBackground();
      drawOutlinedString("游戏帮助", 120, 20, 16777215, 0, 17);
      this.drawWrappedText(graphics, gameRulesText, this.dealTiles + 0, this.dealCount - 0, 16777215, this.contactLength, 160, 160, font, 2);
      this.drawImageClipped(graphics, this.arrowImage4, 0, 0, this.arrowImage4.getWidth(), this.arrowImage4.getHeight(), 120 - this.discardX, 260 + this.discardY);
      this.drawTransformedImage(120 - this.discardX, 75 - this.dialogPadding, this.arrowImage4.getWidth(), this.arrowImage4.getHeight(), 0, 0, this.arrowImage4, 1);
      this.drawDialogButtons(null, "返回");
   }

   private void updateHelp() {
      this.drawHelp();
      if (keyCode == 4) {
         // contactLength stays within 0 to countLines - 1; stepping past either end leaves it at
         // that limit.
         this.contactLength = --this.contactLength > 0 ? this.contactLength : 0;
      } else if (keyCode == 256) {
         this.contactLength = ++this.contactLength < this.countLines(gameRulesText, 160, font) ? this.contactLength : this.contactLength - 1;
      } else if (keyCode != 32 && keyCode != 4096) {
         if (keyCode == 8192) {
            this.contactLength = 0;
            keyCodeToMask((int)ScriptData.mode);
            this.setGameState((byte)4);
            if (this.exitAfterLoad) {
               MidiPlayer.play();
            }
         } else {
            // Keys other than the handled ones return here, before pauseFor.
            return;
         }
      }

      pauseFor(0L);
   }

   private void drawAbout() {
      this.drawBackground();
      drawOutlinedString("游戏关于", 120, 20, 16777215, 0, 17);

      for(int line = 0; line < aboutLines.length; ++line) {
         drawOutlinedString(aboutLines[line], 120, 100 + line * 20 - this.aboutScroll - 0, 16777215, 0, 17);
      }

      this.drawDialogButtons(null, "返回");
   }

   private void updateAbout() {
      this.drawAbout();
      if (keyCode == 8192) {
         keyCodeToMask((int)ScriptData.mode);
         this.setGameState((byte)4);
         if (this.exitAfterLoad) {
            MidiPlayer.play();
         }

         pauseFor(0L);
      }

   }

   private final void drawPause() {
      fillScreen(0);
      drawOutlinedString("暂停中...", 120, 160, 16777215, 0, 17);
      graphics.setColor(-1);
      // Anchor 40 is RIGHT | BOTTOM, so the label sits in the screen's bottom-right corner.
      graphics.drawString("返回", 240, 320, 40);
      // Unlike the other screens, resuming here does not call pauseFor.
      if (keyCode == 8192 || keyCode == 32) {
         this.setGameState((byte)4);
         if (this.exitAfterLoad) {
            MidiPlayer.play();
         }
      }

   }

   private void drawSettings() {
      this.drawBackground();
      this.drawImageClipped(graphics, this.dealImages[5], 0, 0, this.dealImages[5].getWidth(), this.dealImages[5].getHeight(), (240 - this.dealImages[5].getWidth()) / 2, (320 - this.dealImages[5].getHeight()) / 2);
      // On first draw, start the edited values from the saved settings.
      if (this.bannerX == 0) {
         this.bannerY = this.hintCount;
         this.buttonX2 = this.bidAmount;
         this.buttonY2 = this.dealerIndex;
         ++this.bannerX;
      }

      // Each marker sits at 86 + value * 42, so value 0 draws at x 86 and 1 at x 128. Rows are
      // actionCode pixels apart.
      this.drawImageClipped(graphics, this.dealImages[4], 0, 0, this.dealImages[4].getWidth(), this.dealImages[4].getHeight(), 86 + this.bannerY * 42 - 0, 112);
      this.drawImageClipped(graphics, this.dealImages[4], 0, 0, this.dealImages[4].getWidth(), this.dealImages[4].getHeight(), 86 + this.buttonX2 * 42 - 0, 112 + this.actionCode - 0 + 0);
      this.drawImageClipped(graphics, this.dealImages[4], 0, 0, this.dealImages[4].getWidth(), this.dealImages[4].getHeight(), 86 + this.buttonY2 * 42 - 0, 112 + this.actionCode * 2 - 0 + 0);

      int row;
      for(row = 0; row < 3; ++row) {
         this.drawImageClipped(graphics, this.dealImages[row], 0, 0, this.dealImages[row].getWidth(), this.dealImages[row].getHeight(), (240 - this.dealImages[row].getWidth()) / 2, 95 + row * this.actionCode - 0 + 0);
      }

      for(row = 0; row < 3; ++row) {
         this.drawImageClipped(graphics, this.dealImages[3], 0, 0, this.dealImages[3].getWidth(), this.dealImages[3].getHeight(), (240 - this.dealImages[3].getWidth()) / 2, 116 + row * this.actionCode - 0);
      }

      this.drawImageClipped(graphics, this.discardImages[this.optionCursor], 0, 0, this.discardImages[this.optionCursor].getWidth(), this.discardImages[this.optionCursor].getHeight(), (240 - this.discardImages[this.optionCursor].getWidth()) / 2, 95 + this.optionCursor * this.actionCode - 0);
      this.drawDialogButtons("确定", "返回");
   }

   private void updateSettings() {
      this.drawSettings();
      if (keyCode == 4) {
         --this.optionCursor;
         if (this.optionCursor < 0) {
            this.optionCursor = 2;
         }

         pauseFor(0L);
      } else if (keyCode == 256) {
         ++this.optionCursor;
         if (this.optionCursor > 2) {
            this.optionCursor = 0;
         }

         pauseFor(0L);
      } else if (keyCode == 16) {
         // keyCode 16 and 64 step the selected setting back or forward, wrapping within 0 and 1.
         if (this.optionCursor == 0) {
            --this.bannerY;
            if (this.bannerY < 0) {
               this.bannerY = 1;
            }
         } else if (this.optionCursor == 1) {
            --this.buttonX2;
            if (this.buttonX2 < 0) {
               this.buttonX2 = 1;
            }
         } else if (this.optionCursor == 2) {
            --this.buttonY2;
            if (this.buttonY2 < 0) {
               this.buttonY2 = 1;
            }
         }

         pauseFor(0L);
      } else if (keyCode == 64) {
         if (this.optionCursor == 0) {
            ++this.bannerY;
            if (this.bannerY > 1) {
               this.bannerY = 0;
            }
         } else if (this.optionCursor == 1) {
            ++this.buttonX2;
            if (this.buttonX2 > 1) {
               this.buttonX2 = 0;
            }
         } else if (this.optionCursor == 2) {
            ++this.buttonY2;
            if (this.buttonY2 > 1) {
               this.buttonY2 = 0;
            }
         }

         pauseFor(0L);
      } else if (keyCode != 32 && keyCode != 4096) {
         // 8192 discards the edits: the saved values are restored and bannerX is cleared so the
         // next draw reloads them.
         if (keyCode == 8192) {
            this.bannerX = 0;
            this.bannerY = this.hintCount;
            this.buttonX2 = this.bidAmount;
            this.buttonY2 = this.dealerIndex;
            // hiddenState picks the return path: state 21 with mask 10, or otherwise state 4 with
            // the mask for ScriptData.mode.
            if (this.hiddenState) {
               keyCodeToMask(10);
               this.setGameState((byte)21);
            } else {
               keyCodeToMask((int)ScriptData.mode);
               this.setGameState((byte)4);
               if (this.exitAfterLoad) {
                  MidiPlayer.setTrack(0, true, false);
                  MidiPlayer.setVolume(loopDelay);
                  MidiPlayer.setEnabled(true, 0);
                  MidiPlayer.play();
               }
            }

            pauseFor(0L);
         }
      } else {
         // 32 and 4096 commit the edits. A saved value of 0 turns its flag on; for example,
         // dealerIndex 0 sets exitAfterLoad and restarts the music.
         this.bannerX = 0;
         this.hintCount = this.bannerY;
         this.bidAmount = this.buttonX2;
         this.dealerIndex = this.buttonY2;
         this.isSoundShown = this.hintCount == 0;
         this.isHintShown = this.bidAmount == 0;
         this.exitAfterLoad = this.dealerIndex == 0;
         if (this.hiddenState) {
            keyCodeToMask(10);
            this.setGameState((byte)21);
         } else {
            keyCodeToMask((int)ScriptData.mode);
            this.setGameState((byte)4);
            if (this.exitAfterLoad) {
               MidiPlayer.setTrack(0, true, false);
               MidiPlayer.setVolume(loopDelay);
               MidiPlayer.setEnabled(true, 0);
               MidiPlayer.play();
            }
         }

         pauseFor(0L);
      }

   }

}
