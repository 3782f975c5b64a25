import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

// Game canvas: screen states, resource loading and screen transitions

public final class GameCanvas extends Canvas implements Runnable {
	private static Image[] logoImages;
	public static int transitionType;
	public static int transitionCellWidth;
	public static int transitionCount;
	public static int transitionWidth;
	public static int transitionCellHeight;
	public static int transitionHeight;
	public static int transitionStepX;
	public static int transitionStepY;
	public static int transitionRows;
	public static int transitionColumns;
	/**
	 * These hold the rectangle last passed to setClip during a transition, kept alongside the
	 * Graphics clip.
	 */
	public static int clipX;
	public static int clipY;
	public static int clipWidth = 240;
	public static int clipHeight = 320;
	public int screenWidth = 240;
	public int halfScreenWidth = 120;
	public int screenHeight = 320;
	public int halfScreenHeight = 160;
	private static boolean running = true;
	private static boolean quitRequested = true;
	public static long waitTicks;
	public static Graphics graphics;
	private Image backImage;
	private Image[] frameImages;
	private Image[] imgBufA;
	public Image[] gameImages;
	public Image[] sceneImages;
	public Image loadingBackImage;
	public Image loadingBarImage;
	public Image loadingFrameImage;
	public Image yaBigImage = null;
	public Image moveImage = null;
	public Image promptImage;
	public Image tipImage;
	public Image daPaiImage;
	public Image rimImage;
	public Image paiDi2Image;
	public Image userPaiImage;
	public Image paiDiImage;
	public Image overImage;
	public Image numImage;
	public Image daPai0Image;
	public Image xianBigPai1Image;
	public Image bigFrameImage;
	public Image xianBigPai2Image;
	public Image chiButtonImage;
	public Image pengButtonImage;
	public Image gangButtonImage;
	public Image huButtonImage;
	public Image crossImage;
	public Image xianBigPaiImage;
	public Image markImage;
	public Image flagImage;
	public Image dingImage;
	/**
	 * This is loaded when the canvas is constructed and stays null if the resource fails.
	 */
	public Image ziImage = loadImage("zi");
	public Image overlayImage;
	public Image panelImage;
	public AnimatedSprite speedAnim;
	public AnimatedSprite actziAnim;
	public SpriteInstance spriteInstance;
	public AnimatedSprite sceneAnim;
	public AnimatedSprite effectAnim;
	public static int volume = 100;
	public Image gaTalkImage;
	private static int imageCursor = 0;
	public int offsetX;
	public int offsetY;
	public int cursorX;
	public int cursorY;
	public int cursorIndex;
	public int scrollY;
	public boolean soundOn;
	public int frameIndex;
	public int frameCount;
	public int frameTimer;
	public int blinkTimer;
	public int menuIndex;
	public int menuCount;
	public int menuTop;
	public int itemIndex;
	public int itemCount;
	public int pageIndex;
	public int pageCount;
	public int textX;
	public int textY;
	public int textWidth;
	public int textHeight;
	public int lineIndex;
	public int lineCount;
	public int promptX;
	public int promptY;
	public int promptTimer;
	public int handX;
	public int handY;
	public int tileWidth;
	public int tileHeight;
	public int discardX;
	public int discardY;
	public int delayTimer;
	public int waitTimer;
	public int idleTimer;
	public static byte storyLevel = 1;
	public static byte freeLevel = 1;
	public static byte storyRole = 1;
	/**
	 * This is the step reached by loadGameStep. It must be -1 for a load to start at case 0.
	 */
	public int loadStep;
	public String[] texts;
	public boolean[] stateFlags;

	private void clearImageCaches() {
		if (imgBufA != null) {
			for (int i = 0; i < imgBufA.length; ++i) {
				if (imgBufA != null) {
					imgBufA[i] = null;
				}
			}
		}

		// frameImages must be non-null here, but imgBufA may be null. imageCursor goes back to 0,
		// so the next caching starts from the first slot.
		for (int i = 0; i < frameImages.length; ++i) {
			if (frameImages[i] != null) {
				frameImages[i] = null;
			}
		}

		imageCursor = 0;
	}

	private void releaseGameImages() {
		daPaiImage = null;
		userPaiImage = null;
		rimImage = null;
		paiDi2Image = null;
		paiDiImage = null;
		backImage = null;
		overImage = null;
		numImage = null;
		xianBigPaiImage = null;
		daPai0Image = null;
		xianBigPai1Image = null;
		xianBigPai2Image = null;
		bigFrameImage = null;
		chiButtonImage = null;
		pengButtonImage = null;
		gangButtonImage = null;
		huButtonImage = null;
		crossImage = null;
		if (overlayImage != null) {
			overlayImage = null;
		}
		panelImage = null;
		flagImage = null;
		actziAnim = null;
		speedAnim = null;
		markImage = null;
		gameImages = null;
		// Only slot 0 is cleared, and sceneImages itself must already be non-null here.
		sceneImages[0] = null;
		gaTalkImage = null;
		promptImage = null;
		loadingFrameImage = null;
		loadingBackImage = null;
		loadingBarImage = null;
		tipImage = null;
		GameState.release();
		sceneAnim = null;
		// Levels 3, 4 and 6 hold spriteInstance and every other level holds effectAnim, so only
		// the matching one is dropped. The early returns come after all other releases, so they
		// skip nothing.
		if (GameState.storyMode) {
			if (storyLevel != 3 && storyLevel != 4 && storyLevel != 6) {
				if (effectAnim != null) {
					effectAnim = null;
					return;
				}
			} else if (spriteInstance != null) {
				spriteInstance = null;
				return;
			}
		} else if (freeLevel != 3 && freeLevel != 4 && freeLevel != 6) {
			if (effectAnim != null) {
				effectAnim = null;
			}
		} else if (spriteInstance != null) {
			spriteInstance = null;
			return;
		}
	}

	// Loads the game resources one step per call and draws the progress
	private void loadGameStep() {
		// The counter is raised before the switch, so case 0 runs only when loadStep was -1 before
		// the call. Each call does one step and draws progress for the new value, so loading takes
		// 21 calls from -1 and ends when step 20 moves the game to state 25.
		loadStep++;
		switch (loadStep) {
			case 0:
				if (loadingFrameImage != null) {
					loadingFrameImage = null;
				}
				if (loadingBarImage != null) {
					loadingBarImage = null;
				}
				if (loadingBackImage != null) {
					loadingBackImage = null;
				}
				break;
			case 1:
				clearImageCaches();
				freeScreen5();
				freeScreen10();
				texts = null;
				break;
			case 2:
				if (GameState.storyMode) {
					loadLevelData(storyLevel);
				} else {
					loadLevelData(freeLevel);
				}
				initTable();
				break;
			case 3:
				if (sceneAnim != null) {
					sceneAnim = null;
				}
				// Images are loaded only while their field is null, so anything kept from an
				// earlier game is reused. A failed load leaves the field null, and this step is
				// not repeated.
				if (daPaiImage == null) {
					daPaiImage = loadImage("dapai");
				}
				if (userPaiImage == null) {
					userPaiImage = loadImage("userPai");
				}
				if (rimImage == null) {
					rimImage = loadImage("rim");
				}
				break;
			case 4:
				if (paiDi2Image == null) {
					paiDi2Image = loadImage("paidi2");
				}
				if (paiDiImage == null) {
					paiDiImage = loadImage("paidi");
				}
				if (overImage == null) {
					overImage = loadImage("over");
				}
				if (numImage == null) {
					numImage = loadImage("Num");
				}
				break;
			case 5:
				if (GameState.storyMode) {
					// In story mode the opponents come from storyRole, but in free mode both
					// players and opponents are chosen by freeLevel.
					loadPlayers(storyLevel);
					loadOpponents(storyRole);
				} else {
					loadPlayers(freeLevel);
					loadOpponents(freeLevel);
				}
				resetRound();
				break;
			case 6:
				if (dingImage == null) {
					dingImage = loadImage("ding");
				}
				if (yaBigImage == null) {
					yaBigImage = loadImage("yabig");
				}
				if (moveImage == null) {
					moveImage = loadImage("move");
				}
				break;
			case 8:
				if (xianBigPaiImage == null) {
					xianBigPaiImage = loadImage("xianbigPai");
				}
				if (daPai0Image == null) {
					daPai0Image = loadImage("dapai0");
				}
				if (xianBigPai1Image == null) {
					xianBigPai1Image = loadImage("xianbigPai1");
				}
				if (xianBigPai2Image == null) {
					xianBigPai2Image = loadImage("xianbigPai2");
				}
				if (bigFrameImage == null) {
					bigFrameImage = loadImage("big_frame");
				}
				break;
			case 12:
				if (chiButtonImage == null) {
					chiButtonImage = loadImage("button_chi");
				}
				if (pengButtonImage == null) {
					pengButtonImage = loadImage("button_peng");
				}
				if (gangButtonImage == null) {
					gangButtonImage = loadImage("button_gang");
				}
				if (huButtonImage == null) {
					huButtonImage = loadImage("button_hu");
				}
				if (crossImage == null) {
					crossImage = loadImage("cross");
				}
				break;
			case 16:
				if (gaTalkImage == null) {
					gaTalkImage = loadImage("gatalk");
				}
				break;
			case 17:
				if (speedAnim == null) {
					speedAnim = new AnimatedSprite("/speed.bin", "/speed.png");
				}
				if (actziAnim == null) {
					actziAnim = new AnimatedSprite("/actzi.bin", "/actzi.png");
				}
				break;
			case 18:
				if (GameState.storyMode) {
					GameState.loadStage(storyLevel);
					break;
				}
				GameState.loadStage(freeLevel);
				break;
			case 20:
				GameState.state = 25;
				break;
			// Steps with no case (7, 9 to 11, 13 to 15, 19) load nothing but still advance the
			// counter and redraw the bar, so those frames only show progress.
			default:
				break;
		}
		drawLoading(loadStep);
	}

	// Loads the resources of the given screen state
	public final void enterState(int state) {
		// States 0 to 3 load nothing. States 15, 28 and 30 share the loaders of 7, 18 and 13.
		switch (state) {
			case 0:
				return;
			case 1:
				return;
			case 2:
				return;
			case 3:
				return;
			case 4:
				loadScreen4();
				return;
			case 6:
				loadScreen6();
				return;
			case 7:
				loadScreen7();
				return;
			case 10:
				loadScreen10();
				return;
			case 11:
				// Entering 11 drops the overlay and back images rather than loading anything.
				if (overlayImage != null) {
					overlayImage = null;
				}
				if (backImage != null) {
					backImage = null;
					return;
				}
				break;
			case 13:
				loadScreen13();
				return;
			case 14:
				loadScreen14();
				return;
			case 15:
				loadScreen7();
				return;
			case 16:
				loadScreen16();
				return;
			case 17:
				loadScreen17();
				return;
			case 18:
				loadScreen18();
				return;
			case 19:
				loadScreen19();
				return;
			case 20:
				loadScreen20();
				return;
			case 21:
				loadScreen21();
				return;
			case 22:
				loadScreen22();
				return;
			case 28:
				loadScreen18();
				return;
			case 30:
				loadScreen13();
				break;
			case 32:
				loadScreen32();
				return;
			case 33:
				// Entering 33 first frees the logo from state 0 and starts looping music only when
				// sound is on.
				leaveState(0);
				if (soundOn) {
					Sound.play(0, true, false);
					Sound.setVolume(volume);
					Sound.start(true, 0);
					return;
				}
				break;
			case 50:
				{
					loadImage("logo/last");
					return;
				}
			default:
				break;
		}
	}

	// Releases the resources of the given screen state
	public final void leaveState(int state) {
		switch (state) {
			case 0:
				// logoImages must be non-null here. Only the first logo is released.
				if (logoImages[0] != null) {
					logoImages[0] = null;
					return;
				}
				break;
			case 1:
				return;
			case 3:
				return;
			case 4:
				freeScreen4();
				return;
			case 5:
				freeScreen5();
				return;
			case 6:
				clearImageCaches();
				return;
			case 7:
				freeScreen7();
				return;
			case 10:
				freeScreen10();
				return;
			// Leaving 11 frees all table images, the loading screen images and the level's
			// animation.
			case 11:
				releaseGameImages();
				break;
			case 15:
				freeScreen7();
				return;
			case 16:
				freeScreen16();
				return;
			case 17:
				freeScreen17();
				return;
			case 18:
				freeScreen18();
				return;
			case 19:
				freeScreen19();
				return;
			case 20:
				freeScreen20();
				return;
			case 22:
				freeScreen22();
				return;
			case 28:
				freeScreen18();
				return;
			case 32:
				freeScreen32();
				return;
			default:
				break;
		}
	}

	/**
	 * This builds "/" + name + ".png", so "dapai" becomes "/dapai.png". Any failure, including a
	 * missing resource, returns null instead of throwing.
	 */
	private static Image loadImage(String imgName) {
		try {
			return Image.createImage(new StringBuffer().append("/").append(imgName).append(".png").toString());
		} catch (Exception ex) {
			return null;
		}
	}

	private void refresh() {
		repaint();
	}

	/**
	 * This takes effect at the end of the current frame, not at once.
	 */
	private static void quit() {
		quitRequested = true;
		running = false;
	}

	public final void run() {
		Thread.yield();
		initGame();
		while (running) {
			long startTime = System.currentTimeMillis();
			// waitTicks counts frames down to 0 and never goes below it.
			if (waitTicks > 0L) {
				waitTicks -= 1L;
			}
			long elapsed = System.currentTimeMillis() - startTime;
			// While stateFlags[0] is set, state 32 is re-entered before every update, which reruns
			// loadScreen32. The flag is not cleared here.
			if (GameState.state == 32) {
				if (stateFlags[0]) {
					setState((byte) 32);
				}
				updateScreen32();
			}
			Sound.update();
			refresh();
			// gc runs only when under 500 bytes remain free.
			if (Runtime.getRuntime().freeMemory() < 500L) {
				System.gc();
			}
			// keep a frame time of about 40 ms
			if (elapsed < 40L) {
				try {
					Thread.sleep(40L - elapsed);
				} catch (Exception ex) {}
			}
		}
		// The loop ends only after quit clears running. Sound is stopped before the MIDlet is
		// destroyed unconditionally.
		Sound.stop();
		try {
			GameMidlet.mid.destroyApp(true);
			return;
		} catch (MIDletStateChangeException ex) {
			ex.printStackTrace();
			return;
		}
	}

	public final void setState(byte state) {
		// The state is stored before enterState, so both enterState and onStateChanged see the new
		// value.
		GameState.state = state;
		enterState((int) GameState.state);
		onStateChanged();
	}

	// Draws the scene through growing clip areas for the current transition type
	private void paintTransition() {
		// The clip is reset to the full screen before and after every piece. setClip replaces the
		// clip and does not intersect it, so later drawing is not confined to the last piece.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		switch (transitionType) {
			// Type -1 is the resting state, and every finished transition switches to it. The clip
			// mirror is reset to the fixed 240x320 rather than to screenWidth and screenHeight.
			case -1:
				clipX = 0;
				clipY = 0;
				clipWidth = 240;
				clipHeight = 320;
				paintScene();
				return;
			case 0:
				if (transitionWidth < transitionCellWidth) {
					// Post-increment adds the current step and then raises it, so the reveal
					// speeds up. With width 0 and step 1, widths run 1, 3, 6, 10, 15, and the
					// effect ends on the first call that finds width at or past
					// transitionCellWidth. The last piece drawn may overshoot the cell.
					transitionWidth += transitionStepX++;
					int col = transitionCount;
					while (--col >= 0) {
						clipX = col * transitionCellWidth;
						clipY = 0;
						clipWidth = transitionWidth;
						clipHeight = screenHeight;
						graphics.setClip(col * transitionCellWidth, 0, transitionWidth, screenHeight);
						paintScene();
						graphics.setClip(0, 0, screenWidth, screenHeight);
					}
					return;
				}
				transitionType = -1;
				return;
			case 1:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					int row = transitionCount;
					while (--row >= 0) {
						clipX = 0;
						clipY = row * transitionCellHeight;
						clipWidth = screenWidth;
						clipHeight = transitionHeight;
						graphics.setClip(0, row * transitionCellHeight, screenWidth, transitionHeight);
						paintScene();
						graphics.setClip(0, 0, screenWidth, screenHeight);
					}
					return;
				}
				transitionType = -1;
				return;
			case 2:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					transitionWidth += transitionStepX++;
					int row = transitionCount;
					while (--row >= 0) {
						int col = transitionCount;
						while (--col >= 0) {
							clipX = col * transitionCellWidth;
							clipY = row * transitionCellHeight;
							clipWidth = transitionWidth;
							clipHeight = transitionHeight;
							graphics.setClip(col * transitionCellWidth, row * transitionCellHeight, transitionWidth, transitionHeight);
							paintScene();
							graphics.setClip(0, 0, screenWidth, screenHeight);
						}
					}
					return;
				}
				transitionType = -1;
				return;
			case 3:
				// The box grows from the screen centre in both directions, so its size is twice
				// the grown width and height. For example, 20 by 30 gives a 40 by 60 box at (100,
				// 130).
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					transitionWidth += transitionStepX++;
					clipX = halfScreenWidth - transitionWidth;
					clipY = halfScreenHeight - transitionHeight;
					clipWidth = transitionWidth << 1;
					clipHeight = transitionHeight << 1;
					graphics.setClip(halfScreenWidth - transitionWidth, halfScreenHeight - transitionHeight, transitionWidth << 1, transitionHeight << 1);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 4:
				// Four bands close in from every edge. The width also grows, but only the height
				// decides when the effect ends.
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					transitionWidth += transitionStepX++;
					clipX = 0;
					clipY = 0;
					clipWidth = screenWidth;
					clipHeight = transitionHeight;
					graphics.setClip(0, 0, screenWidth, transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					clipX = 0;
					clipY = screenHeight - transitionHeight;
					clipWidth = screenWidth;
					clipHeight = transitionHeight;
					graphics.setClip(0, screenHeight - transitionHeight, screenWidth, transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					clipX = 0;
					clipY = transitionHeight;
					clipWidth = transitionWidth;
					// Subtraction binds tighter than the shift, so this is (halfScreenHeight - h)
					// * 2. With h 40 that gives 240, exactly the gap between the top band ending
					// at 40 and the bottom band starting at 280.
					clipHeight = halfScreenHeight - transitionHeight << 1;
					graphics.setClip(0, transitionHeight, transitionWidth, halfScreenHeight - transitionHeight << 1);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					clipX = screenWidth - transitionWidth;
					clipY = transitionHeight;
					clipWidth = transitionWidth;
					clipHeight = halfScreenHeight - transitionHeight << 1;
					graphics.setClip(screenWidth - transitionWidth, transitionHeight, transitionWidth, halfScreenHeight - transitionHeight << 1);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 5:
				if (transitionWidth < transitionCellWidth) {
					transitionWidth += transitionStepX++;
					clipX = 0;
					clipY = 0;
					clipWidth = transitionWidth;
					clipHeight = screenHeight;
					graphics.setClip(0, 0, transitionWidth, screenHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 6:
				if (transitionWidth < transitionCellWidth) {
					transitionWidth += transitionStepX++;
					clipX = screenWidth - transitionWidth;
					clipY = 0;
					clipWidth = transitionWidth;
					clipHeight = screenHeight;
					graphics.setClip(screenWidth - transitionWidth, 0, transitionWidth, screenHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 7:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					clipX = 0;
					clipY = 0;
					clipWidth = screenWidth;
					clipHeight = transitionHeight;
					graphics.setClip(0, 0, screenWidth, transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 8:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					clipX = 0;
					clipY = screenHeight - transitionHeight;
					clipWidth = screenWidth;
					clipHeight = transitionHeight;
					graphics.setClip(0, screenHeight - transitionHeight, screenWidth, transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 9:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					clipX = 0;
					clipY = 0;
					clipWidth = screenWidth;
					clipHeight = transitionHeight;
					graphics.setClip(0, 0, screenWidth, transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					clipX = 0;
					clipY = screenHeight - transitionHeight;
					clipWidth = screenWidth;
					clipHeight = transitionHeight;
					graphics.setClip(0, screenHeight - transitionHeight, screenWidth, transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 10:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					// This band is centred on transitionCellHeight rather than on the screen, and
					// it spans 2h.
					clipX = 0;
					clipY = transitionCellHeight - transitionHeight;
					clipWidth = screenWidth;
					clipHeight = transitionHeight << 1;
					graphics.setClip(0, transitionCellHeight - transitionHeight, screenWidth, transitionHeight << 1);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 11:
				if (transitionWidth < transitionCellWidth) {
					transitionWidth += transitionStepX++;
					clipX = 0;
					clipY = 0;
					clipWidth = transitionWidth;
					clipHeight = screenHeight;
					graphics.setClip(0, 0, transitionWidth, screenHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					clipX = screenWidth - transitionWidth;
					clipY = 0;
					clipWidth = transitionWidth;
					clipHeight = screenHeight;
					graphics.setClip(screenWidth - transitionWidth, 0, transitionWidth, screenHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 12:
				if (transitionWidth < transitionCellWidth) {
					transitionWidth += transitionStepX++;
					clipX = transitionCellWidth - transitionWidth;
					clipY = 0;
					clipWidth = transitionWidth << 1;
					clipHeight = screenHeight;
					graphics.setClip(transitionCellWidth - transitionWidth, 0, transitionWidth << 1, screenHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 13:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					transitionWidth += transitionStepX++;
					clipX = 0;
					clipY = transitionCellHeight - transitionHeight;
					clipWidth = screenWidth;
					clipHeight = transitionHeight << 1;
					graphics.setClip(0, transitionCellHeight - transitionHeight, screenWidth, transitionHeight << 1);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					// The top and bottom pieces fill the column above and below the horizontal
					// band. They end at cellHeight - h and start at cellHeight + h, so they never
					// overlap it.
					clipX = transitionCellWidth - transitionWidth;
					clipY = 0;
					clipWidth = transitionWidth << 1;
					clipHeight = transitionCellHeight - transitionHeight;
					graphics.setClip(transitionCellWidth - transitionWidth, 0, transitionWidth << 1, transitionCellHeight - transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					clipX = transitionCellWidth - transitionWidth;
					clipY = transitionCellHeight + transitionHeight;
					clipWidth = transitionWidth << 1;
					clipHeight = transitionCellHeight - transitionHeight;
					graphics.setClip(transitionCellWidth - transitionWidth, transitionCellHeight + transitionHeight, transitionWidth << 1, transitionCellHeight - transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 14:
				// Unlike most types, this one ends on width even though height grows too. It draws
				// four boxes growing in from the corners.
				if (transitionWidth < transitionCellWidth) {
					transitionHeight += transitionStepY++;
					transitionWidth += transitionStepX++;
					int width = transitionWidth;
					int height = transitionHeight;
					clipX = 0;
					clipY = 0;
					clipWidth = width;
					clipHeight = height;
					graphics.setClip(0, 0, width, height);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					clipX = 0;
					clipY = screenHeight - transitionHeight;
					clipWidth = width;
					clipHeight = height;
					graphics.setClip(0, screenHeight - transitionHeight, width, height);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					clipX = screenWidth - transitionWidth;
					clipY = 0;
					clipWidth = width;
					clipHeight = height;
					graphics.setClip(screenWidth - transitionWidth, 0, width, height);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenWidth);
					clipX = screenWidth - transitionWidth;
					clipY = screenHeight - transitionHeight;
					clipWidth = width;
					clipHeight = height;
					graphics.setClip(screenWidth - transitionWidth, screenHeight - transitionHeight, width, height);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 15:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					transitionWidth += transitionStepX++;
					clipX = 0;
					clipY = screenHeight - transitionHeight;
					clipWidth = transitionWidth;
					clipHeight = transitionHeight;
					graphics.setClip(0, screenHeight - transitionHeight, transitionWidth, transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 16:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					transitionWidth += transitionStepX++;
					// The box is anchored at the point (transitionCellWidth, transitionCellHeight)
					// and grows up and to the left.
					clipX = transitionCellWidth - transitionWidth;
					clipY = transitionCellHeight - transitionHeight;
					clipWidth = transitionWidth;
					clipHeight = transitionHeight;
					graphics.setClip(transitionCellWidth - transitionWidth, transitionCellHeight - transitionHeight, transitionWidth, transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 17:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					transitionWidth += transitionStepX++;
					clipX = 0;
					clipY = 0;
					clipWidth = transitionWidth;
					clipHeight = transitionHeight;
					graphics.setClip(0, 0, transitionWidth, transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 18:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					transitionWidth += transitionStepX++;
					clipX = screenWidth - transitionWidth;
					clipY = 0;
					clipWidth = transitionWidth;
					clipHeight = transitionHeight;
					graphics.setClip(screenWidth - transitionWidth, 0, transitionWidth, transitionHeight);
					paintScene();
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				}
				transitionType = -1;
				return;
			case 19:
				if (transitionWidth < transitionCellWidth) {
					transitionWidth += transitionStepX++;
					int row = transitionRows;
					while (--row >= 0) {
						// Even rows fill from the left edge and odd rows from the right. Each row
						// is a full transitionCellHeight tall, and there are transitionRows rows.
						if ((row & 1) == 0) {
							clipX = 0;
							clipY = row * transitionCellHeight;
							clipWidth = transitionWidth;
							clipHeight = transitionCellHeight;
							graphics.setClip(0, row * transitionCellHeight, transitionWidth, transitionCellHeight);
						} else {
							clipX = screenWidth - transitionWidth;
							clipY = row * transitionCellHeight;
							clipWidth = transitionWidth;
							clipHeight = transitionCellHeight;
							graphics.setClip(screenWidth - transitionWidth, row * transitionCellHeight, transitionWidth, transitionCellHeight);
						}
						paintScene();
						graphics.setClip(0, 0, screenWidth, screenHeight);
					}
					return;
				}
				transitionType = -1;
				return;
			case 20:
				if (transitionHeight < transitionCellHeight) {
					transitionHeight += transitionStepY++;
					int col = transitionColumns;
					while (--col >= 0) {
						// Even columns grow down from y 0, while odd columns grow upward from y
						// transitionCellHeight.
						if ((col & 1) == 0) {
							clipX = col * transitionCellWidth;
							clipY = 0;
							clipWidth = transitionCellWidth;
							clipHeight = transitionHeight;
							graphics.setClip(col * transitionCellWidth, 0, transitionCellWidth, transitionHeight);
						} else {
							clipX = col * transitionCellWidth;
							clipY = transitionCellHeight - transitionHeight;
							clipWidth = transitionCellWidth;
							clipHeight = transitionHeight;
							graphics.setClip(col * transitionCellWidth, transitionCellHeight - transitionHeight, transitionCellWidth, transitionHeight);
						}
						paintScene();
						graphics.setClip(0, 0, screenWidth, screenHeight);
					}
					return;
				}
				transitionType = -1;
				return;
			// An unknown type paints nothing at all, not even the scene.
			default:
				return;
		}
	}
}
