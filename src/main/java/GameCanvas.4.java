import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main menu, save screens, character carousel, credits and level map screens.
public final class GameCanvas extends Canvas implements Runnable {

	/**
	 * -1 means no overlay. The title animation, credits scrolling and the save and character texts
	 * run only then.
	 */
	public static int overlayState;

	public static int tempValue;

	public static int tempCount;

	public static int tempIndex;

	public static int tempFlags;

	public int centerX = 120;

	public int screenHeight = 320;

	private static boolean music = true;

	private static boolean audio = true;

	private Random random = new Random();

	private static boolean isPaused = true;

	private static int stageCounter = 0;

	public static int keyCode;

	public static Graphics graphics;

	public static Font font = Font.getFont(0, 0, 8);

	private Image[] itemIcons;

	private Image[] iconImages;

	private Image[] iconImages1;

	public Image[] cardImages;

	public Image[] cardIcons;

	public Image pointerImage;

	public Image backgroundImage;

	public Image titleImage;

	public Image arrowImage;

	public Image[] blossomImages;

	public Image[] cloudImages;

	public Image houseIcon;

	public Image messageImage;

	public Image scrollArrowImage;

	public Image highlightImage;

	public Image dialogImage;

	public Image dialogArrowImage;

	public Image gameTextImage;

	public Image titleBarImage;

	public Image pointImage;

	public Image bgImage;

	public Image panelImage;

	public Image transition;

	public int money = 0;

	public int savedMoney = 0;

	/**
	 * Stage status read by tryStartLevel. Below 1 starts the stage directly, while 1 and 2 open
	 * its dialogue first with loadDialogue false or true.
	 */
	public byte level1Status = 0;

	public byte level2Status = 0;

	public byte level3Status = 0;

	public byte level4Status = 0;

	public byte level5Status = 0;

	public byte level6Status = 0;

	public byte level7Status = 0;

	public byte level8Status = 0;

	public byte level9Status = 0;

	public byte level10Status = 0;

	public boolean bubbleVisible;

	private static int currentMenuIndex = 0;

	public int hiddenMenuItems = 0;

	public int menuItemCount = 7;

	public int cursorOffsetY;

	public int rowHeight;

	public int scrollOffsetY;

	public int labelOffsetY;

	public String[] levelNames;

	private String saveDate;

	public int arrowJitter;

	public int arrowTick;

	/**
	 * Range 0 to 8, the nine carousel entries.
	 */
	public byte selectedCharacter;

	public int carouselBaseX;

	public String[] characterDescriptions;

	public String[] characterNames;

	private int descScrollLine;

	public int carouselScrollX;

	public int arrowOffsetX;

	public int frameOffsetX;

	public int scrollArrowOffsetY;

	public int descOffsetX;

	public int descOffsetY;

	public int lockOffsetX;

	public int arrowOffsetY;

	public int scrollArrowOffsetX;

	public int animTick;

	public int blossomFrame;

	public int blossomFrame2;

	/**
	 * Range 0 to 5. It indexes areaX, areaY and areaNames.
	 */
	public int selectedArea;

	public boolean showMap;

	public String[] creditLines;

	public int creditsX;

	public int creditsOffsetY;

	public int cloudOffset;

	public int[] areaX;

	public int[] areaY;

	public String[] areaNames;

	public String[] characterTitles;

	public String[] opponentNames;

	public int auxValue;

	/**
	 * Stages count from 1, and arrays such as levelNames are read at stage - 1.
	 */
	public static byte currentPlotStage = 1;

	public static byte challengeStage = 1;

	public static byte reachedStage = 1;

	/**
	 * 1 when a save exists. Any other value is treated as none.
	 */
	public byte hasSaveData;

	public byte hasLeisureData;

	private void drawSelectMenu() {
		drawBackground();
		for (int i = 0; i < 5; i++) {
			// 240 - w >> 1 parses as (240 - w) >> 1 because shift binds looser than minus. An
			// image 100 px wide lands at x = 70.
			drawImageClipped(graphics, iconImages[1], 0, 0,
							iconImages[1].getWidth(), iconImages[1].getHeight(),
							240 - iconImages[1].getWidth() >> 1, 50
									+ i * rowHeight - scrollOffsetY);
			drawImageClipped(graphics, iconImages1[i], 0, 0,
					iconImages1[i].getWidth(),
							iconImages1[i].getHeight(),
					240 - iconImages1[i].getWidth() >> 1, 56 + i
							* rowHeight - scrollOffsetY - labelOffsetY);
		}
		drawImageClipped(graphics, iconImages[0], 0, 0,
						iconImages[0].getWidth(),
						iconImages[0].getHeight(),
				240 - iconImages[0].getWidth() >> 1, 43 + currentMenuIndex
						* rowHeight + cursorOffsetY - scrollOffsetY);
		// iconImages1 holds row labels at 0 to 4 and highlighted labels at 6 to 10, so it needs at
		// least eleven entries.
		drawImageClipped(graphics, iconImages1[currentMenuIndex + 6],
				0, 0, iconImages1[currentMenuIndex + 6].getWidth(),
						iconImages1[currentMenuIndex + 6]
								.getHeight(), 240
						- iconImages1[currentMenuIndex + 6].getWidth() >> 1, 52
						+ currentMenuIndex * rowHeight - scrollOffsetY
						- labelOffsetY);
		drawDialogButtons("确定", "返回");
	}

	private void handleMenuKey() {
		if (itemIcons != null) {
			itemIcons = null;
		}
		drawSelectMenu();
		// The five rows wrap: key 4 from row 0 goes to row 4, and key 256 from row 4 goes to row
		// 0.
		if (keyCode == 4) {
			currentMenuIndex--;
			if (currentMenuIndex < 0) {
				currentMenuIndex = 4;
			}
			pauseFor(0L);
		} else if (keyCode == 256) {
			currentMenuIndex++;
			if (currentMenuIndex > 4) {
				currentMenuIndex = 0;
			}
			pauseFor(0L);
		} else if (keyCode == 32 || keyCode == 4096) {
			switch (currentMenuIndex) {
			case 0: // '\0'
				keyCodeToMask((int) GameData.mode);
				// With an existing save, a new game first asks to overwrite (state 5). Otherwise
				// progress resets and state 17 follows.
				if (hasSaveData == 1) {
					setGameState((byte) 5);
					break;
				}
				resetProgress();
				keyCodeToMask((int) GameData.mode);
				setGameState((byte) 17);
				break;
			case 1: // '\001'
				keyCodeToMask((int) GameData.mode);
				loadSave();
				loadGameMoney();
				setGameState((byte) 19);
				break;
			case 2: // '\002'
				keyCodeToMask((int) GameData.mode);
				setGameState((byte) 15);
				break;
			case 3: // '\003'
				keyCodeToMask((int) GameData.mode);
				setGameState((byte) 22);
				break;
			case 4: // '\004'
				keyCodeToMask((int) GameData.mode);
				setGameState((byte) 4);
				break;
			default:
				break;
			}
			pauseFor(0L);
		} else if (keyCode == 8192) {
			keyCodeToMask((int) GameData.mode);
			setGameState((byte) 4);
			pauseFor(0L);
		}
	}

	private void updateCarousel() {
		drawCarousel();
	}

	private void handleMainMenu() {
		drawScrollList();
		if (keyCode == 4) {
			currentMenuIndex--;
			if (currentMenuIndex < 0) {
				// Hidden items are cut from the end of the list. With 7 items and 2 hidden, the
				// cursor wraps between 0 and 4.
				currentMenuIndex = menuItemCount - 1 - hiddenMenuItems;
			}
			pauseFor(0L);
		} else if (keyCode == 256) {
			currentMenuIndex++;
			if (currentMenuIndex > menuItemCount - 1 - hiddenMenuItems) {
				currentMenuIndex = 0;
			}
			pauseFor(0L);
		} else if (keyCode == 32) {
			switch (currentMenuIndex) {
			case 0: // '\0'
				GameData.paused = true;
				keyCodeToMask((int) GameData.mode);
				setGameState((byte) 6);
				break;

			case 1: // '\001'
				keyCodeToMask((int) GameData.mode);
				startNewGame();
				setGameState((byte) 32);
				SoundManager.stop();
				break;

			case 2: // '\002'
				GameData.paused = false;
				keyCodeToMask((int) GameData.mode);
				loadLevelState();

				// Without stored leisure data, this mode starts with 2000 money.
				if (hasLeisureData == 1) {
					loadLeisure();
				} else {
					money = 2000;
				}

				// Passes challengeStage - 1, since challengeStage counts from 1.
				GameData.unlockLevels((byte) (challengeStage - 1));
				setGameState((byte) 7);
				break;

			case 3: // '\003'
				keyCodeToMask((int) GameData.mode);
				setGameState((byte) 10);
				SoundManager.stop();
				break;

			case 4: // '\004'
				setGameState((byte) 8);
				SoundManager.stop();
				break;

			case 5: // '\005'
				setGameState((byte) 9);
				SoundManager.stop();
				break;

			case 6: // '\006'
				stopGameLoop();
				break;

			default:
				break;
			}

			pauseFor(0L);
		}
	}

	// 确认覆盖存档
	private void confirmOverwrite() {
		drawBackground();
		drawOutlinedString("是否覆盖存档", 120, 160, 0xFFFFFF, 0, 17);
		drawDialogButtons("是", "否");
		if (keyCode == 32 || keyCode == 4096) {
			// 是
			resetProgress();
			// hasSaveData is set after resetProgress, so the slot counts as used from this point.
			hasSaveData = 1;
			keyCodeToMask((int) GameData.mode);
			setGameState((byte) 17);
			pauseFor(0L);
		} else if (keyCode == 8192) {
			keyCodeToMask((int) GameData.mode);
			setGameState((byte) 6);
			pauseFor(0L);
		}
	}

	// 初始化保存日期
	private void buildDateStamp() {
		Calendar calendar = Calendar.getInstance();
		// calendar.get(1), get(2) and get(5) are YEAR, MONTH and DAY_OF_MONTH. MONTH counts from
		// 0, hence the +1. substring(2, 4) keeps the last two digits of a four-digit year, and a
		// shorter year string would throw here. The stamp reads year.month.day with no zero
		// padding.
		saveDate = new StringBuffer().append(
				String.valueOf(calendar.get(1)).substring(2, 4)).append(".")
				.append(calendar.get(2) + 1).append(".").append(
						calendar.get(5)).toString();
		// saveDate is assigned before saveLevelState runs.
		saveLevelState();
	}

	private void drawArchiveInfo() {

		drawBackground();
		drawImageClipped(graphics, messageImage, 0, 0, messageImage.getWidth(),
				messageImage.getHeight(),
				(240 - messageImage.getWidth()) / 2,
				(320 - messageImage.getHeight()) / 2);
		drawImageClipped(graphics, pointerImage, 0, 0,
				pointerImage.getWidth(), pointerImage.getHeight(), 240
						- pointerImage.getWidth() - 10 + 0,
				160);
		drawTransformedImage(pointerImage.getWidth() - 12
				- arrowJitter + 0, 160,
				pointerImage.getWidth(), pointerImage.getHeight(), 0, 0, pointerImage, 1);
		// Text is drawn only while overlayState is -1. Keys below are handled either way.
		if (overlayState == -1) {
			// 读取存档
			if (hasSaveData == 1) {
				graphics.setClip(0, 0, 240, 320);
				drawOutlinedString("读取存档界面", 120, 20, 0x000000, 0xffffff, 17);
				drawOutlinedString("存档", 120, 75, 0x000000, 0xffffff, 17);
				// levelNames and opponentNames are read at currentPlotStage - 1, so the stage must
				// be at least 1 and within both arrays.
				drawOutlinedString(
						new StringBuffer().append("等级称号:").append(
								levelNames[currentPlotStage - 1]).toString(),
						60, 110, 0xffffff, 0, 20);
				drawOutlinedString(
						new StringBuffer().append("挑战对手:").append(
								opponentNames[currentPlotStage - 1]).toString(),
						60, 134, 0xffffff, 0, 20);
				drawOutlinedString(
						new StringBuffer().append("金钱:").append(savedMoney)
								.toString(), 60, 158, 0xffffff, 0, 20);
				drawOutlinedString(
						new StringBuffer().append("日期:").append(saveDate)
								.toString(), 60, 182, 0xffffff, 0, 20);
			} else {
				graphics.setClip(0, 0, 240, 320);
				drawOutlinedString("无记录", 120, 160, 0x000000, 0xffffff, 17);
			}
			drawDialogButtons("是", "否");
		}
		if (keyCode == 32 || keyCode == 4096) {
			// Without a save, confirm returns to state 6, the same as cancel.
			if (hasSaveData == 1) {
				loadOpponentData(currentPlotStage);
				// stageCounter is cleared before the stage loads.
				stageCounter = 0;
				keyCodeToMask((int) GameData.mode);
				setGameState((byte) 3);
				SoundManager.stop();
			} else {
				keyCodeToMask((int) GameData.mode);
				setGameState((byte) 6);
			}
			pauseFor(0L);
		} else if (keyCode == 8192) {
			keyCodeToMask((int) GameData.mode);
			setGameState((byte) 6);
			pauseFor(0L);
		}
	}

	// 选人物
	private void drawCarousel() {

		drawBackground();

		int index1, index2;

		// Neighbours wrap with cardImages.length, so with selectedCharacter 0 the left card is the
		// last image.
		index1 = selectedCharacter - 1;
		index2 = selectedCharacter + 1;

		if (index1 < 0) {
			index1 = cardImages.length - 1;
		}

		if (index2 >= cardImages.length) {
			index2 = 0;
		}

		byte currSelOption = selectedCharacter;

		drawImageClipped(graphics, cardIcons[1], 0, 0,
							cardIcons[1].getWidth(),
							cardIcons[1].getHeight(),
				carouselBaseX + (cardIcons[1].getWidth() + 10) * 1
						- carouselScrollX + frameOffsetX + lockOffsetX, 21);

		drawImageClipped(graphics, cardImages[index1], 0, 0,
				cardImages[index1].getWidth(),
						cardImages[index1].getHeight(), 36
								+ (cardImages[index1].getWidth() + 15)
								* 0 - carouselScrollX, 21);

		drawImageClipped(graphics, cardImages[index2], 0, 0,
				cardImages[index2].getWidth(),
						cardImages[index2].getHeight(), 37
								+ (cardImages[index2].getWidth() + 15)
								* 2 - carouselScrollX, 21);

		// 中间
		drawImageClipped(graphics, cardImages[currSelOption], 0, 0,
				cardImages[currSelOption].getWidth(),
						cardImages[currSelOption].getHeight(), 37
								+ (cardImages[currSelOption].getWidth() + 15)
								* 1 - carouselScrollX, 21);

		// 未解锁的人物,上色,不可选
		if (!GameData.unlocked[index1]) {
			drawImageClipped(graphics, cardIcons[2], 0, 0,
					cardIcons[2].getWidth(),
							cardIcons[2].getHeight(), carouselBaseX
									- carouselScrollX, 21);
		}
		// 中间的
		if (!GameData.unlocked[currSelOption]) {
			drawImageClipped(graphics, cardIcons[2], 0, 0,
					cardIcons[2].getWidth(),
							cardIcons[2].getHeight(), 38
									+ (cardIcons[2].getWidth() + 10) * 1
									- carouselScrollX + lockOffsetX, 21);
		}
		// 后面的
		if (!GameData.unlocked[index2]) {
			drawImageClipped(graphics, cardIcons[2], 0, 0,
					cardIcons[2].getWidth(),
							cardIcons[2].getHeight(), 39
									+ (cardIcons[2].getWidth() + 10) * 2
									- carouselScrollX + lockOffsetX, 21);
		}

		// 箭头每隔几帧抖动一次
		if (++arrowTick > 5) {
			arrowJitter = 2;
			arrowTick = 0;
		} else {
			arrowJitter = 0;
		}

		drawImageClipped(graphics, pointerImage, 0, 0,
				pointerImage.getWidth(), pointerImage.getHeight(), 240
						- pointerImage.getWidth() - 10 + arrowJitter
						- arrowOffsetX, 100 - arrowOffsetY);

		drawTransformedImage(pointerImage.getWidth() - 12
				- arrowJitter, 100 - arrowOffsetY,
				pointerImage.getWidth(), pointerImage.getHeight(), 0, 0, pointerImage, 1);

		// 基础底框
		drawImageClipped(graphics, backgroundImage, 0, 0,
					backgroundImage.getWidth(), backgroundImage.getHeight(),
							240 - backgroundImage.getWidth() >> 1,
							320 - (backgroundImage.getHeight() + 10));

		if (overlayState == -1) {
			drawOutlinedString(characterTitles[selectedCharacter] + ":"
					+ characterNames[selectedCharacter], 120, 220, 0xFFFFFF,
					0, 17);
			int rule = 245 + descOffsetY;
			int ruleX = 40 - descOffsetX;
			drawWrappedText(graphics,
					characterDescriptions[selectedCharacter],
					ruleX, rule, 0xFFFFFF, descScrollLine, 160, 40, font, 2);
		}

		// 漂浮动画箭头
		drawImageClipped(graphics, scrollArrowImage, 0, 0,
				scrollArrowImage.getWidth(), scrollArrowImage.getHeight(),
				120 - scrollArrowOffsetX, 295 + scrollArrowOffsetY);

		drawTransformedImage(120, 238 + scrollArrowOffsetY, scrollArrowImage
				.getWidth(), scrollArrowImage.getHeight(), 0, 0,
				scrollArrowImage, 1);

		// Keys are handled after drawing, so a change of selection shows on the next frame.
		handleCarouselKeys();

		if (GameData.mode == 7) {
			drawDialogButtons("确定", "返回");
			return;
		}
		drawDialogButtons(null, "返回");
	}

	private void handleCarouselKeys() {

		if (keyCode == 4) {
			if (--descScrollLine <= 0) {
				descScrollLine = 0;
			}
		}

		else if (keyCode == 256) {
			// The scroll stops at countLines - 1, so the last line stays visible.
			if (++descScrollLine >= countLines(
					characterDescriptions[selectedCharacter], 160,
					font)) {
				descScrollLine--;
			}
		}

		else if (keyCode == 16) {
			if (selectedCharacter <= 0) {
				// The selection wraps over nine entries, 0 to 8, regardless of cardImages.length.
				// Every per-character array needs at least nine entries.
				selectedCharacter = 8;
			} else {
				selectedCharacter--;
			}
			descScrollLine = 0;
		}

		else if (keyCode == 64) {
			if (selectedCharacter >= 8) {
				selectedCharacter = 0;
			} else {
				selectedCharacter++;
			}
			descScrollLine = 0;
		}
		// 确定
		else if (keyCode == 32 || keyCode == 4096) {
			// Confirm acts only in mode 7, the only mode that shows the confirm button. A locked
			// character is ignored, but the pause still runs.
			if (GameData.mode == 7) {
				if (GameData.unlocked[selectedCharacter]) {
					// Characters 0 to 4 map to stages 1 to 5. Characters 5 to 8 skip stage 6 and
					// map to stages 7 to 10, so character 5 starts stage 7. Stage 6 can never be
					// picked from this screen.
					challengeStage = (byte) (selectedCharacter + 1);
					// 跳过部分关卡
					if (selectedCharacter == 5) {
						challengeStage = 7;
					} else if (selectedCharacter == 6) {
						challengeStage = 8;
					} else if (selectedCharacter == 7) {
						challengeStage = 9;
					} else if (selectedCharacter == 8) {
						challengeStage = 10;
					}
					loadRoleData(challengeStage);
					loadTalk(challengeStage);
					stageCounter = 0;
					keyCodeToMask((int) GameData.mode);
					setGameState((byte) 3);
				}
				pauseFor(0L);
			}
			// This return skips the pauseFor at the end, which the mode 7 branch has already made.
			return;
			// 取消
		} else if (keyCode == 8192) {
			keyCodeToMask((int) GameData.mode);
			// 返回并重置角色选择界面
			descScrollLine = 0;
			selectedCharacter = 0;
			if (GameData.mode == 7) {
				setGameState((byte) 4);
			} else {
				setGameState((byte) 6);
			}
		} else {
			return;
		}
		pauseFor(0L);
	}

	private void drawCreditsScroll() {
		if (overlayState == -1) {
			// Line i starts at y = 330 + 20 * i, below the 320 px screen, and rises 4 px per
			// frame.
			animTick += 4;// 字幕移动的速度
		}
		drawImageClipped(graphics, titleImage, 0, 0,
				titleImage.getWidth(), titleImage.getHeight(), 0, 0);

		for (int i = 0; i < 4; i++) {
			drawImageClipped(graphics, transition, 0, 0, transition
					.getWidth(), transition.getHeight(), 0, i
					* transition.getHeight());
			// Restores the full 240x320 clip before the next draw.
			graphics.setClip(0, 0, 240, 320);
		}

		for (int i = 0; i < creditLines.length; i++) {
			drawOutlinedString(creditLines[i], creditsX, i * 20 + 330 - animTick
					- creditsOffsetY, 0xffffff, 0x000000, 20);
		}
		// At 4 px per frame, animTick passes 630 after 158 frames. Skipping with key 8192 resets
		// it the same way, so the next run starts from the bottom.
		if (animTick >= 630) {
			animTick = 0;
			keyCodeToMask((int) GameData.mode);
			setGameState((byte) 16);
		}

		if (keyCode == 8192) {
			animTick = 0;
			keyCodeToMask((int) GameData.mode);
			setGameState((byte) 16);
			pauseFor(0L);
		}
		drawDialogButtons(null, "跳过");
	}

	private void drawTitleAnimation() {

		if (transition != null) {
			// transition is released here, so the credits screen needs it loaded again before it
			// draws.
			transition = null;
		}

		if (overlayState == -1) {
			// Animation advances only while overlayState is -1, and the map shows from the first
			// such frame on.
			animTick++;
			cloudOffset++;
			// The clouds drift left 1 px per frame and jump back after 400 px.
			if (cloudOffset > 400) {
				cloudOffset = 0;
			}

			showMap = true;
		}

		drawImageClipped(graphics, titleImage, 0, 0,
				titleImage.getWidth(), titleImage.getHeight(), 0, 0);

		if (showMap) {

			// animTick 0 to 9 shows frames 0 and 2, and 10 to 19 shows frames 1 and 3. From 20 to
			// 30 the last pair stays, and above 30 the count restarts. blossomImages needs four
			// entries.
			if (animTick >= 0 && animTick < 10) {
				blossomFrame = 0;
				blossomFrame2 = 2;
			} else if (animTick >= 10 && animTick < 20) {
				blossomFrame = 1;
				blossomFrame2 = 3;
			} else if (animTick > 30) {
				animTick = 0;
			}

			drawImageClipped(graphics, blossomImages[blossomFrame], 0, 0,
					blossomImages[blossomFrame].getWidth(),
							blossomImages[blossomFrame].getHeight(), 54, 230);

			drawImageClipped(graphics, blossomImages[blossomFrame2], 0, 0,
					blossomImages[blossomFrame2].getWidth(), blossomImages[blossomFrame2]
							.getHeight(), 143, 192);

			drawImageClipped(graphics, arrowImage, 0, 0, arrowImage.getWidth(),
					arrowImage.getHeight(), areaX[selectedArea] - 0,
					areaY[selectedArea] + randomRange(0, 1) - 0);

			drawImageClipped(graphics, cloudImages[0], 0, 0,
					cloudImages[0].getWidth(), cloudImages[0].getHeight(), 230
							- cloudOffset, 140);

			drawImageClipped(graphics, cloudImages[1], 0, 0,
					cloudImages[1].getWidth(), cloudImages[1].getHeight(), 350
							- cloudOffset, 90);

			drawImageClipped(graphics, cloudImages[2], 0, 0,
					cloudImages[2].getWidth(), cloudImages[2].getHeight(), 220
							- cloudOffset, 190);

			drawImageClipped(graphics, cloudImages[3], 0, 0,
					cloudImages[3].getWidth(), cloudImages[3].getHeight(), 340
							- cloudOffset, 190);

			drawImageClipped(graphics, houseIcon, 0, 0,
					titleImage.getWidth(), titleImage.getHeight(), 66, 20);
			drawOutlinedString(areaNames[selectedArea], 120, 30,
					0xFFFFFF, 0, 17);
		}
		showBubble(40, 100);

		drawDialogButtons("进入", "返回");
		handleLevelNav();
	}

	private void handleLevelNav() {
		// The six areas form a fixed map. Each branch lists which key moves to which neighbour,
		// and unlisted keys leave the area unchanged.
		if (selectedArea == 0) {
			if (keyCode == 4) {
				selectedArea = 2;
				pauseFor(0L);
			} else if (keyCode == 16) {
				selectedArea = 1;
				pauseFor(0L);
			} else if (keyCode == 64) {
				selectedArea = 3;
				pauseFor(0L);
			}
		} else if (selectedArea == 1) {
			if (keyCode == 4) {
				selectedArea = 5;
				pauseFor(0L);
			} else if (keyCode == 64) {
				selectedArea = 0;
				pauseFor(0L);
			}
		} else if (selectedArea == 2) {
			if (keyCode == 4) {
				selectedArea = 4;
				pauseFor(0L);
			} else if (keyCode == 256) {
				selectedArea = 0;
			} else if (keyCode == 16) {
				selectedArea = 1;
				pauseFor(0L);
			}
		} else if (selectedArea == 3) {
			if (keyCode == 16) {
				selectedArea = 0;
				pauseFor(0L);
			}
		} else if (selectedArea == 4) {
			if (keyCode == 256) {
				selectedArea = 2;
				pauseFor(0L);
			} else if (keyCode == 16) {
				selectedArea = 5;
				pauseFor(0L);
			}
		} else if (selectedArea == 5) {
			if (keyCode == 256) {
				selectedArea = 1;
				pauseFor(0L);
			} else if (keyCode == 64) {
				selectedArea = 4;
				pauseFor(0L);
			}
		}
		// 确定
		if (keyCode == 32 || keyCode == 4096) {
			switch (selectedArea) {
			// Each area holds one or two stages and opens the highest one reached. With
			// reachedStage 5, area 3 opens stage 5, and with 6 or more it opens stage 6. An area
			// not yet reached shows the bubble instead.
			case 0: // '\0'
				if (reachedStage >= 1) {
					currentPlotStage = 1;
					tryStartLevel();
				}

				break;

			case 1: // '\001'
				if (reachedStage >= 3) {
					currentPlotStage = 3;
					tryStartLevel();
				} else if (reachedStage >= 2) {
					currentPlotStage = 2;
					tryStartLevel();
				} else {
					bubbleVisible = true;
				}
				break;

			case 2: // '\002'
				if (reachedStage >= 4) {
					currentPlotStage = 4;
					tryStartLevel();
				} else {
					bubbleVisible = true;
				}

				break;

			case 3: // '\003'
				if (reachedStage >= 6) {
					currentPlotStage = 6;
					tryStartLevel();
				} else if (reachedStage >= 5) {
					currentPlotStage = 5;
					tryStartLevel();
				} else {
					bubbleVisible = true;
				}

				break;

			case 4: // '\004'
				if (reachedStage >= 8) {
					currentPlotStage = 8;
					tryStartLevel();
				} else if (reachedStage >= 7) {
					currentPlotStage = 7;
					tryStartLevel();
				} else {
					bubbleVisible = true;
				}

				break;

			case 5: // '\005'
				if (reachedStage >= 10) {
					currentPlotStage = 10;
					tryStartLevel();
				} else if (reachedStage >= 9) {
					currentPlotStage = 9;
					tryStartLevel();
				} else {
					bubbleVisible = true;

				}

				break;

			default:
				break;
			}
			pauseFor(0L);
			// 取消
		} else if (keyCode == 8192) {
			keyCodeToMask((int) GameData.mode);
			// onStateChanged(6) runs before the state switches to 6.
			onStateChanged(6);
			setGameState((byte) 6);
			pauseFor(0L);
		}
	}

	// 设置层次
	private void setLevelGroup(byte plotNum) {
		// This mirrors the confirm mapping in handleLevelNav. Stage 1 is area 0, 2 and 3 are area
		// 1, 4 is area 2, 5 and 6 are area 3, 7 and 8 are area 4, and 9 and 10 are area 5. Any
		// other value leaves selectedArea unchanged.
		switch (plotNum) {
		case 1:
			selectedArea = 0;
			return;
		case 2:
		case 3:
			selectedArea = 1;
			return;
		case 4:
			selectedArea = 2;
			return;
		case 5:
		case 6:
			selectedArea = 3;
			return;
		case 7:
		case 8:
			selectedArea = 4;
			return;
		case 9:
		case 10:
			selectedArea = 5;
			break;
		default:
			break;
		}
	}

	// A stage with a recorded status opens its dialogue first; otherwise the stage loads directly.
	private void tryStartLevel() {
		// Status 2 loads the dialogue with true and status 1 with false. Either way the speakers
		// load and state 28 follows. A status above 2 reaches state 28 without loading dialogue.
		// Each branch returns, so showMap stays set.
		if (currentPlotStage == 1 && level1Status >= 1) {
			if (level1Status == 2) {
				GameData.loadDialogue(currentPlotStage, true);
			} else if (level1Status == 1) {
				GameData.loadDialogue(currentPlotStage, false);
			}
			// 加载说话人物配置
			GameData.loadSpeakers(currentPlotStage);
			setGameState((byte) 28);
			return;
		} else if (currentPlotStage == 2 && level2Status >= 1) {
			if (level2Status == 2) {
				GameData.loadDialogue(currentPlotStage, true);
			} else if (level2Status == 1) {
				GameData.loadDialogue(currentPlotStage, false);
			}

			GameData.loadSpeakers(currentPlotStage);
			setGameState((byte) 28);
			return;
		} else if (currentPlotStage == 3 && level3Status >= 1) {
			if (level3Status == 2) {
				GameData.loadDialogue(currentPlotStage, true);
			} else if (level3Status == 1) {
				GameData.loadDialogue(currentPlotStage, false);
			}

			GameData.loadSpeakers(currentPlotStage);
			setGameState((byte) 28);
			return;
		} else if (currentPlotStage == 4 && level4Status >= 1) {
			if (level4Status == 2) {
				GameData.loadDialogue(currentPlotStage, true);
			} else if (level4Status == 1) {
				GameData.loadDialogue(currentPlotStage, false);
			}

			GameData.loadSpeakers(currentPlotStage);
			setGameState((byte) 28);
			return;
		} else if (currentPlotStage == 5 && level5Status >= 1) {
			if (level5Status == 2) {
				GameData.loadDialogue(currentPlotStage, true);
			} else if (level5Status == 1) {
				GameData.loadDialogue(currentPlotStage, false);
			}

			GameData.loadSpeakers(currentPlotStage);
			setGameState((byte) 28);
			return;
		} else if (currentPlotStage == 6 && level6Status >= 1) {
			if (level6Status == 2) {
				GameData.loadDialogue(currentPlotStage, true);
			} else if (level6Status == 1) {
				GameData.loadDialogue(currentPlotStage, false);
			}

			GameData.loadSpeakers(currentPlotStage);// 加载说话人物配置
			setGameState((byte) 28);
			return;
		} else if (currentPlotStage == 7 && level7Status >= 1) {
			if (level7Status == 2) {
				GameData.loadDialogue(currentPlotStage, true);
			} else if (level7Status == 1) {
				GameData.loadDialogue(currentPlotStage, false);
			}

			GameData.loadSpeakers(currentPlotStage);
			setGameState((byte) 28);
			return;
		} else if (currentPlotStage == 8 && level8Status >= 1) {
			if (level8Status == 2) {
				GameData.loadDialogue(currentPlotStage, true);
			} else if (level8Status == 1) {
				GameData.loadDialogue(currentPlotStage, false);
			}

			GameData.loadSpeakers(currentPlotStage);
			setGameState((byte) 28);
			return;
		} else if (currentPlotStage == 9 && level9Status >= 1) {
			if (level9Status == 2) {
				GameData.loadDialogue(currentPlotStage, true);
			} else if (level9Status == 1) {
				GameData.loadDialogue(currentPlotStage, false);
			}

			GameData.loadSpeakers(currentPlotStage);
			setGameState((byte) 28);
			return;
		} else if (currentPlotStage == 10 && level10Status >= 1) {
			if (level10Status == 2) {
				GameData.loadDialogue(currentPlotStage, true);
			} else if (level10Status == 1) {
				GameData.loadDialogue(currentPlotStage, false);
			}

			GameData.loadSpeakers(currentPlotStage);// 加载说话人物配置
			setGameState((byte) 28);
			return;
		}
		// Reached for a status below 1 and for a stage outside 1 to 10. Role and talk data load
		// directly, state 18 follows and the map is hidden.
		loadRoleData(currentPlotStage);
		loadTalk(currentPlotStage);
		keyCodeToMask((int) GameData.mode);
		setGameState((byte) 18);
		showMap = false;
	}
}
