import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	public static int overlayState, cursorIndex, extentX, extentY, animStep2;
	private Random random = new Random();
	public static int keyCode;
	public static Font font = Font.getFont(0, 0, 8);
	public Image autImage;
	public Image cardImage;
	public long frameCounter = 0L;
	public byte level1Status = 0, actionByte = 0, chowByte = 0, level = 0, kongByte = 0, level6Status = 0, level7Status = 0, coins = 0, health = 0, ammo = 0;
	public boolean canDiscard = true, canChow = true, canPong = true, canKong = true, exitAfterLoad;
	private String playerName;
	public int alertDelay, alertIndex, blockCount, blockIndex, blinkOffset, blockDelay, blockMax;
	public static byte currentLevel = 1, aiSpeed = 1;
	public byte aiPhaseByte;
	public Vector eventQueue;
	public int[][][] scriptCommands;
	public Image[] effectImages;
	public int effectIndex;
	public int effectFrame;
	public BoardView boardView;
	public Cursor cursor;
	public int boardX2, boardY;
	private boolean[] actionLatched;
	public Image bkgImage, spareImageS, frameImage, handCursorImage, arrowCursorImage, ponImage;
	public Graphics bufferGraphics;
	public Image bufferImage2;
	public boolean[] flagsA, flagsB;
	public final int[][] buttonRects;

	private boolean loadSettings() {
		byte[] data;
		// Returns true whenever the record exists, even if reading it fails.
		if ((data = SaveStorage.load("savefalst")) == null) return false;
		try {
			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(byteStream);
			canKong = in.readBoolean();
			canDiscard = in.readBoolean();
			canChow = in.readBoolean();
			canPong = in.readBoolean();
			in.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	private void saveSettings() {
		byte[] data = null;

		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream out;
			(out = new DataOutputStream(byteStream)).writeByte(aiPhaseByte);
			out.writeByte(aiSpeed);
			out.writeByte(currentLevel);
			out.writeByte(level1Status);
			out.writeByte(actionByte);
			out.writeByte(chowByte);
			out.writeByte(level);
			out.writeByte(kongByte);
			out.writeByte(level6Status);
			out.writeByte(level7Status);
			out.writeByte(coins);
			out.writeByte(health);
			out.writeByte(ammo);
			out.writeUTF(playerName);
			data = byteStream.toByteArray();
			out.close();
			byteStream.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		SaveStorage.save("save", data);
	}

	private void loadSceneData(String path) {
		try {
			InputStream resourceStream = this.getClass().getResourceAsStream(path);
			DataInputStream in = new DataInputStream(resourceStream);
			new Vector();
			// The text block starts with a one-byte segment count and a two-byte big-endian byte
			// length; bytes 0x01, 0x2C give 300 bytes, or 150 characters. The length must be even,
			// or the character loop reads past the array.
			byte count = in.readByte();
			int textLength = in.readUnsignedByte() * 256 + in.readUnsignedByte();
			// At most count separators fit in these arrays. More '|' characters overflow them, and
			// the empty catch then abandons the rest of the load.
			short[] starts = new short[count + 1];
			short[] ends = new short[count + 1];
			StringBuffer text = new StringBuffer();
			byte[] textBytes = new byte[textLength];
			in.read(textBytes);

			// text is stored as big-endian 16-bit characters
			for (int k = 0; k < textLength; k += 2) {
				text.append((char) ((char) (textBytes[k] * 256) + (char) (textBytes[k + 1] & 255)));
			}

			byte segment = 0;
			int segStart = -1;
			String str = new String(text);

			// split the text at '|' separators
			for (int idx = 0; idx < textLength / 2; ++idx) {
				if (str.charAt(idx) == 124) {
					// Each segment runs from just after the previous '|' to just before this one,
					// so "ab|cd" gives [0,1] and [3,4].
					starts[segment] = (short) (segStart + 1);
					ends[segment] = (short) (idx - 1);
					++segment;
					segStart = idx;
				}
			}

			starts[segment] = (short) (segStart + 1);
			ends[segment] = (short) (textLength / 2 - 1);
			eventQueue = new Vector();

			// Only the first count segments are queued, even though one more bound is stored after
			// the loop.
			for (int idx = 0; idx < count; ++idx) {
				eventQueue.addElement(str.substring(starts[idx], ends[idx] + 1));
			}

			int imageCount = in.read();
			effectImages = new Image[imageCount];

			for (int idx = 0; idx < imageCount; ++idx) {
				int imageLength;
				byte[] imageBytes = new byte[imageLength = in.readInt()];
				in.read(imageBytes);
				effectImages[idx] = Image.createImage(imageBytes, 0, imageBytes.length);
			}

			int commandCount = in.readInt();
			scriptCommands = new int[commandCount][][];

			for (int idx = 0; idx < commandCount; ++idx) {
				byte rowCount = in.readByte();
				scriptCommands[idx] = new int[rowCount][5];

				for (int row = 0; row < rowCount; ++row) {
					for (int col = 0; col < 5; ++col) {
						scriptCommands[idx][row][col] = in.readInt();
					}
				}
			}

			in.close();
		}
		catch (Exception e) {
		}
	}

	private void resetScene() {
		effectIndex = 0;
		effectFrame = 0;
		eventQueue = null;
		scriptCommands = (int[][][]) null;
		effectImages = null;
	}

	private void drawScene(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		// The scene ends when every command group has been shown or one of these key codes is set.
		// The else branch frees the scene data and switches state.
		if (effectIndex != scriptCommands.length && keyCode != 32 && keyCode != 4096 && keyCode != 8192) {
			// each row is an opcode followed by its arguments
			for (int i = 0; i < scriptCommands[effectIndex].length; ++i) {
				switch (scriptCommands[effectIndex][i][0]) {
					case 0:
						graphics.drawImage(effectImages[scriptCommands[effectIndex][i][1]], scriptCommands[effectIndex][i][2], scriptCommands[effectIndex][i][3], 0);
						break;
					case 3:
						graphics.setColor(scriptCommands[effectIndex][i][1], scriptCommands[effectIndex][i][2], scriptCommands[effectIndex][i][3]);
						graphics.fillRect(0, 0, 320, 240);
						break;
					case 4:
						graphics.fillRect(scriptCommands[effectIndex][i][1], scriptCommands[effectIndex][i][2], scriptCommands[effectIndex][i][3], scriptCommands[effectIndex][i][4]);
						break;
					case 5:
						graphics.drawLine(scriptCommands[effectIndex][i][1], scriptCommands[effectIndex][i][2], scriptCommands[effectIndex][i][3], scriptCommands[effectIndex][i][4]);
						break;
					case 6:
						// Anchor 68 is BASELINE|LEFT. Column 3 indexes the queued text segments,
						// not an image.
						graphics.drawString(eventQueue.elementAt(scriptCommands[effectIndex][i][3]).toString(), scriptCommands[effectIndex][i][1], scriptCommands[effectIndex][i][2], 68);
						break;
					case 7:
						graphics.setColor(scriptCommands[effectIndex][i][1], scriptCommands[effectIndex][i][2], scriptCommands[effectIndex][i][3]);
				}
			}
		} else {
			this.resetScene();
			this.setGameState((byte) 31);
			this.pauseFor(0L);
		}

		// The frame counter wraps to 0 after 10000, and 0 % 3 == 0, so the wrap frame also
		// advances the script.
		if (++this.effectFrame > 10000) {
			this.effectFrame = 0;
		}

		// The script advances one command group every third frame.
		if (this.effectFrame % 3 == 0) {
			++this.effectIndex;
		}

		String skipHint = "\u63095\u952e\u8df3\u8fc7";
		int textWidth = font.stringWidth(skipHint);
		graphics.setColor(16777215);
		++this.frameCounter;
		// The hint is drawn on 12 of every 15 frames, which makes it blink.
		if (this.frameCounter % 15L > 2L) {
			// (240 - width) >> 1 centres the hint; a width of 80 gives x = 80.
			drawOutlinedString(skipHint, 240 - textWidth >> 1, 280, 16777215, 16711680, 20);
		}

	}

	private void createBuffer(int width, int height) {
		this.bufferImage2 = Image.createImage(width, height);
		this.bufferGraphics = this.bufferImage2.getGraphics();
		this.bufferGraphics.setColor(0);
		this.bufferGraphics.fillRect(0, 0, width, height);
	}

	private void loadAssets() {
		this.createBuffer(this.getWidth(), this.getHeight());
		this.bkgImage = this.loadImage("bkg");
		this.spareImageS = this.loadImage("tartsets");
		this.frameImage = this.loadImage("frame");
		this.arrowCursorImage = this.loadImage("cursor_arrow");
		this.handCursorImage = this.loadImage("cursor_hand");
		this.ponImage = this.loadImage("cursor_stop");
		// Centres the background; a 240-wide canvas and 200-wide image give 20.
		this.boardX2 = (this.getWidth() - this.bkgImage.getWidth()) / 2;
		this.boardY = (this.getHeight() - this.bkgImage.getHeight()) / 2;
		this.cursor = new Cursor(this, this.arrowCursorImage);

		// actionLatched must already hold at least 5 entries before this runs.
		for (int i = 0; i < 5; ++i) {
			this.actionLatched[i] = false;
		}

	}

	public final int randomInt(int n) {
		int result;
		// n must not be zero.
		return result = Math.abs(this.random.nextInt()) % n;
	}

	public final void addLine(Graphics graphics, int x, int y, int w, int h, Image image, int ox, int oy) {
		// Shows the (ox, oy) region of the image, w by h in size, at (x, y). The clip is then
		// reset to the whole canvas, not to the previous clip.
		graphics.setClip(x, y, w, h);
		graphics.drawImage(image, x - ox, y - oy, 20);
		graphics.setClip(0, 0, this.getWidth(), this.getHeight());
	}

	private synchronized void drawHud(Graphics graphics) {
		this.boardView.paint(graphics);
		// Hover is updated after the board paints, so a hover change shows on the next frame.
		this.boardView.updateHover(this.cursor.getDrawX(), this.cursor.getDrawY());
		drawOutlinedText(graphics, new StringBuffer().append(StringTable.getString(24)).append(": ").append(this.boardView.score).toString(), font, this.boardX2 + 88, this.boardY + 5 + font.getHeight() / 2);
		this.cursor.paint(graphics);
	}

	private void startNewGame() {
		this.boardView.init();
		this.boardView.start();
	}

	/**
	 * The text is centred on (centerX, centerY): a width of 60 and height of 16 at (100, 50) start
	 * at (70, 42). The dark copy is drawn first so the orange copy, 1 pixel down and right, lands
	 * on top.
	 */
	private static void drawOutlinedText(Graphics graphics, String text, Font textFont, int centerX, int centerY) {
		int halfWidth = textFont.stringWidth(text) / 2;
		int halfHeight = textFont.getHeight() / 2;
		int left = centerX - halfWidth;
		int top = centerY - halfHeight;
		graphics.setFont(textFont);
		graphics.setColor(64, 32, 0);
		graphics.drawString(text, left, top, 20);
		graphics.setColor(255, 128, 0);
		graphics.drawString(text, left + 1, top + 1, 20);
	}

	private void returnToTitle() {
		keyCodeToMask((int) ScriptData.mode);
		this.setGameState((byte) 4);
		MidiPlayer.play();
		this.pauseFor(0L);
	}

	private void continueGame() {
		keyCodeToMask((int) ScriptData.mode);
		this.setGameState((byte) 4);
		// Unlike returnToTitle, this restarts music only when exitAfterLoad is set.
		if (this.exitAfterLoad) {
			MidiPlayer.play();
		}

		this.pauseFor(0L);
	}

	private void handleCursorInput() {
		if (ScriptData.mode != 32) {
			return;
		}

		// A held direction moves the cursor 2 pixels per call. Opposite keys cancel and adjacent
		// ones move diagonally.
		if (this.flagsA[2]) {
			this.cursor.move(-2, 0);
		}

		if (this.flagsA[3]) {
			this.cursor.move(2, 0);
		}

		if (this.flagsA[4]) {
			this.cursor.move(0, -2);
		}

		if (this.flagsA[5]) {
			this.cursor.move(0, 2);
		}
		// fire once per press
		if (this.flagsA[6]) {
			// The latch makes select run only on the first call while fire is held. Releasing fire
			// clears the latch.
			if (!this.actionLatched[4]) {
				this.boardView.select(this.cursor.getDrawX(), this.cursor.getDrawY());
				this.actionLatched[4] = true;
				return;
			}
		} else {
			this.actionLatched[4] = false;
		}
	}

	private void handleKeyDown(int key) {
		int gameAction;
		switch (gameAction = this.getGameAction(key)) {
			// Game action 0 means the key has no game action, so the numeric keys '2', '4', '5',
			// '6' and '8' are mapped here to up, left, fire, right and down.
			case 0:
				switch (key) {
					case 50:
						// flagsA holds held keys and flagsB holds released ones. Every event sets
						// the two entries to opposite values.
						this.flagsA[4] = true;
						this.flagsB[4] = false;
						break;
					case 52:
						this.flagsA[2] = true;
						this.flagsB[2] = false;
						break;
					case 53:
						this.flagsA[6] = true;
						this.flagsB[6] = false;
						break;
					case 54:
						this.flagsA[3] = true;
						this.flagsB[3] = false;
						break;
					case 56:
						this.flagsA[5] = true;
						this.flagsB[5] = false;
				}
				break;
			case 1:
				this.flagsA[4] = true;
				this.flagsB[4] = false;
				break;
			case 2:
				this.flagsA[2] = true;
				this.flagsB[2] = false;
				break;
			case 5:
				this.flagsA[3] = true;
				this.flagsB[3] = false;
				break;
			case 6:
				this.flagsA[5] = true;
				this.flagsB[5] = false;
				break;
			case 8:
				this.flagsA[6] = true;
				this.flagsB[6] = false;
		}

		if (key == -7) {
			keyCodeToMask((int) ScriptData.mode);
			if (this.exitAfterLoad) {
				MidiPlayer.play();
			}

			this.setGameState((byte) 4);
		} else {
			if (key == 35) {
				this.flagsA[1] = true;
				this.flagsB[1] = false;
			}

		}
	}

	private void handleKeyUp(int key) {
		int gameAction;
		switch (gameAction = this.getGameAction(key)) {
			case 0:
				switch (key) {
					case 50:
						this.flagsA[4] = false;
						this.flagsB[4] = true;
						break;
					case 52:
						this.flagsA[2] = false;
						this.flagsB[2] = true;
						break;
					case 53:
						this.flagsA[6] = false;
						this.flagsB[6] = true;
						break;
					case 54:
						this.flagsA[3] = false;
						this.flagsB[3] = true;
						break;
					case 56:
						this.flagsA[5] = false;
						this.flagsB[5] = true;
				}
				break;
			case 1:
				this.flagsA[4] = false;
				this.flagsB[4] = true;
				break;
			case 2:
				this.flagsA[2] = false;
				this.flagsB[2] = true;
				break;
			case 5:
				this.flagsA[3] = false;
				this.flagsB[3] = true;
				break;
			case 6:
				this.flagsA[5] = false;
				this.flagsB[5] = true;
				break;
			case 8:
				this.flagsA[6] = false;
				this.flagsB[6] = true;
		}

		if (key == 35) {
			this.flagsA[1] = false;
			this.flagsB[1] = true;
		}

	}

	public final void pointerPressed(int x, int y) {
		for (int i = 0; i < 4; ++i) {
			// Rows of buttonRects are inclusive corner pairs {x1, y1, x2, y2}, not width and
			// height. The first matching row wins, so overlapping rows resolve in this order.
			if (isInside(x, y, this.buttonRects[i][0], this.buttonRects[i][1], this.buttonRects[i][2], this.buttonRects[i][3])) {
				this.keyPressed(-(i + 1));
				return;
			}
		}
		if (isInside(x, y, this.buttonRects[4][0], this.buttonRects[4][1], this.buttonRects[4][2], this.buttonRects[4][3])) {
			this.keyPressed(-6);

		} else if (isInside(x, y, this.buttonRects[5][0], this.buttonRects[5][1], this.buttonRects[5][2], this.buttonRects[5][3])) {
			this.keyPressed(-7);

		} else if (isInside(x, y, this.buttonRects[6][0], this.buttonRects[6][1], this.buttonRects[6][2], this.buttonRects[6][3])) {
			this.keyPressed(-5);

		} else if (isInside(x, y, this.buttonRects[7][0], this.buttonRects[7][1], this.buttonRects[7][2], this.buttonRects[7][3])) {
			this.keyPressed(35);

		} else {
			if (isInside(x, y, this.buttonRects[8][0], this.buttonRects[8][1], this.buttonRects[8][2], this.buttonRects[8][3])) {
				this.keyPressed(42);
			}
		}
	}

	public final void pointerReleased(int x, int y) {
		for (int i = 0; i < 4; ++i) {
			if (isInside(x, y, this.buttonRects[i][0], this.buttonRects[i][1], this.buttonRects[i][2], this.buttonRects[i][3])) {
				this.keyReleased(-(i + 1));
				return;
			}
		}

		if (isInside(x, y, this.buttonRects[4][0], this.buttonRects[4][1], this.buttonRects[4][2], this.buttonRects[4][3])) {
			this.keyReleased(-6);

		} else if (isInside(x, y, this.buttonRects[5][0], this.buttonRects[5][1], this.buttonRects[5][2], this.buttonRects[5][3])) {
			this.keyReleased(-7);

		} else if (isInside(x, y, this.buttonRects[6][0], this.buttonRects[6][1], this.buttonRects[6][2], this.buttonRects[6][3])) {
			this.keyReleased(-5);

		} else if (isInside(x, y, this.buttonRects[7][0], this.buttonRects[7][1], this.buttonRects[7][2], this.buttonRects[7][3])) {
			this.keyReleased(35);

		} else {
			if (isInside(x, y, this.buttonRects[8][0], this.buttonRects[8][1], this.buttonRects[8][2], this.buttonRects[8][3])) {
				this.keyReleased(42);
			}
		}
	}

	private static boolean isInside(int x, int y, int x1, int y1, int x2, int y2) {
		// Both corners count as inside.
		if (x >= x1 && x <= x2 && y >= y1 && y <= y2) {
			return true;
		}
		return false;
	}
}
