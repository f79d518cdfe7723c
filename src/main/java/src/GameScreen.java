import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas {

	static int savedX;
	static int savedY;

	static GloftMIDP midlet;

	static Sprite[] menuSprites;
	static Sprite[] hudSprites;
	static Sprite[] cursorPanels;
	static Sprite[] effectSprites;
	static Sprite[] panelSprites;
	static Sprite[] bodySprites;
	static Sprite[] buttonPanels;

	public String[] labels2;
	public boolean soundOn;

	public int selectedIndex;

	public boolean active;

	public int[] fieldValues;
	public StringBuffer textBuffer;
	public byte mode;
	public int[] counters;
	public int phase;
	public int command;
	public byte state;
	public byte subState;
	public int cursor;
	public GameState board;
	public int itemCount;
	public int chipCount;
	public int bombCount;
	public int bonus;
	public Level level;
	public byte[] saveData;
	public long seed;
	public boolean dirty;
	public int lastValue;
	public byte holdState;
	public boolean confirmed;
	public String titleText;
	public String title;
	public boolean redraw;
	public boolean advanceRequested;
	public int autoTimer;
	public int hintY;

	public boolean hasMenu;
	public boolean hasDialog;

	/**
	 * The overlay is drawn only in rounds 3 to 6, outside showdown, while not busy, and not in
	 * states 5 or 6 or sub-states 2 and 3.
	 */
	private void renderStatus(boolean flush) throws Exception {
		drawScene();
		if (subState != 2 && subState != 3 && !busy && state != 6
				&& state != 5 && !board.showdown && board.round >= 3
				&& board.round <= 6) {
			board.drawOverlay(GameCanvas.graphics);
		}
		if (flush) {
			board.paint(GameCanvas.graphics);
		}
	}
	public boolean busy;
	static boolean cheatInvincible;
	static boolean cheatMaxAmmo;
	static boolean busy2;

	public boolean allowInput;
	public int[] bonusValues;

	public int[] bestScores;
	public int[] bestTimes;
	public int[] barHeights;
	public int[] barValues;
	public int[] colA;
	public int[] colB;
	public int critValue;
	public int cameraY;

	public int accum;
	public int pendingAction;

	public static GameScreen instance;

	public byte[] saveData2;

	public static String messageText;

	public static boolean exiting;

	public static int frameCounter2;

	public static int menuPage;

	public static int pageTimer;

	public static String footerText;

	public static String bodyText;

	private void drawStartPrompt() throws Exception {
		if (state == 12) {
			return;
		}
		if (flashing && state <= 5 && board.round <= 2) {
			int xPos;
			if (DrawUtils.blink(500)) {
				xPos = 0;
			} else {
				xPos = 3;
			}
			drawText(panelSprites[1], xPos, GameCanvas.getText(250), 240, 5, 10);
			return;
		}
		drawText(panelSprites[1], 0, formatText(23), 240, 5, 10);
	}

	private void drawCounters() throws Exception {
		Sprite sprite;
		sprite = panelSprites[1];
		if (level.getMoney() > 0) {
			drawDigits(0, 200, 280);
			drawText(sprite, 0, formatPrice(level.getMoney()), 200, 280, 17);
		}
		// The bet is drawn only in rounds 1 to 5, outside states 4 and 12, and only when the bet
		// stacks are not empty.
		if (board.round < 1 || board.round > 5 || state == 12 || state == 4) {
			return;
		}
		if (level.bet <= 0) {
			return;
		}
		if (isEmptyAt(0)) {
			return;
		}
		if (level.bet > 0) {
			drawDigits(7, 120, 265);
			drawText(sprite, 0, formatPrice(level.bet), 120, 258, 17);
		}
	}

	/**
	 * True when all seven stacks in bytes slot+7..slot+13 are empty; with slot 0 this is the bet
	 * group drawn at x 120.
	 */
	private boolean isEmptyAt(int slot) {
		int sum;

		sum = 0;
		for (int idx = slot + 7 - 1; idx > slot - 1; idx--) {
			sum += saveData[7 + idx];
		}
		if (sum == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Zeroes the seven stacks at bytes start+7..start+13.
	 */
	private void clearDigits(int start) {
		for (int idx = start + 7 - 1; idx > start - 1; idx--) {
			saveData[7 + idx] = 0;
		}
	}

	/**
	 * Moves up to amount into the second group of stacks (bytes 7..13 for start 0), each cell
	 * capped by the matching cell in the first group; anything left goes through carryDigits in
	 * add mode. A zero amount clears that group.
	 */
	public final void addDigits(int start, int amount) {
		if (amount == 0) {
			clearDigits(start);
			return;
		}
		for (int idx = start + 7 - 1; idx > start - 1; idx--) {
			int target = 7 + idx;
			int count = amount / Units.values[idx - start];
			if (saveData[idx] < count) {
				count -= count - saveData[idx];
			}
			saveData[target] += (byte) count;
			amount -= count * Units.values[idx - start];
		}
		if (amount > 0) {
			carryDigits(start + 7, amount, 1);
		}
	}

	// mode 0 sets the stacks, 1 adds to them, 2 takes from them; a remainder
	// that does not fit makes the stacks be rebuilt from the level's total
	private void carryDigits(int start, int amount, int mode) {
		while (amount > 0) {
			for (int idx = 6; idx > -1; idx--) {
				int cell = start + idx;
				int take;
				if ((take = amount / Units.values[idx]) > 10) {
					take = 10;
				}
				if (mode == 0) {
					saveData[cell] = (byte) take;
				}
				if (mode == 1) {
					saveData[cell] += take;
					// A stack holds at most 10; any excess is handed back to the amount so a lower
					// cell can take it.
					if (saveData[cell] > 10) {
						take -= saveData[cell] - 10;
						saveData[cell] = 10;
					}
				}
				if (mode == 2) {
					saveData[cell] -= take;
					// A stack cannot go below zero; the shortfall stays in the amount for the
					// lower cells.
					if (saveData[cell] < 0) {
						take += saveData[cell];
						saveData[cell] = 0;
					}
				}
				amount -= take * Units.values[idx];
			}
			if (amount <= 0) {
				continue;
			}
			if (mode != 0) {
				amount = level.getMoney();
				mode = 0;
				continue;
			}
			break;
		}
	}

	public final void adjustDigits(int delta) {
		if (delta > 0) {
			carryDigits(0, delta, 1);
		}
		if (delta < 0) {
			carryDigits(0, -delta, 2);
		}
	}

	public final void setDigits(int value) {
		carryDigits(0, value, 0);
	}

	private void initDigits() {
		saveData = new byte[14];
		seed = System.currentTimeMillis();
	}

	/**
	 * Draws one column per non-empty stack, centred on x+5. With 3 non-empty stacks half is 1, so
	 * the first column starts 10 px left of x+5 and 2 px above y. Each chip sits 2 px above the
	 * previous one; each next column moves 10 px right and 2 px down.
	 */
	private void drawDigits(int start, int x, int y) throws Exception {
		int nonZero;
		int half;
		int px;
		int colBase;
		int py;
		int count;
		int variant;
		int roll;
		int unused;
		long rnd;

		x += 5;
		nonZero = 0;
		for (int idx = 0; idx < 7; idx++) {
			if (saveData[start + idx] > 0) {
				nonZero++;
			}
		}
		half = nonZero / 2;
		px = x - half * 10;
		py = colBase = y - half * 2;
		unused = 0;
		// Reseeding from the stored seed gives every frame the same chip variants, so the stacks
		// do not flicker; the seed is reset to the clock at the end so other random calls are not
		// tied to it.
		rnd = seed;
		for (int digit = 0; digit < 7; digit++) {
			GameCanvas.setSeed(rnd);
			GameCanvas.setSeed(rnd = GameCanvas.random(0, GameCanvas.abs((int) rnd)));
			if (saveData[start + digit] > 0) {
				for (int n = 0; n < saveData[start + digit]; n++) {
					variant = (roll = GameCanvas.random(0, 100)) > 50 ? 1 : 0;
					hudSprites[8].setPalette(digit);
					hudSprites[8].paintFrame(GameCanvas.graphics, variant, px, py, 0, 0, 0);
					py -= 2;
				}
				px += 10;
				colBase += 2;
				py = colBase;
			}
		}
		GameCanvas.setSeed(System.currentTimeMillis());
	}

	private void drawTitleIcon() {
		Sprite sprite;
		if (busy) {
			return;
		}
		sprite = panelSprites[2];
		sprite.setPalette(0);
		// Round 3 maps to text id 6, and each later round to the next id.
		sprite.drawString(GameCanvas.graphics, GameCanvas.getText(6 + (board.round - 3)),
				GameCanvas.screenWidth() >> 1, 30, 3);
	}

	private void drawSlot(int x, int y, boolean flag, int slotIndex)
			throws Exception {
		Sprite sprite;
		sprite = panelSprites[1];
		if (level.isFolded() || board.handOver) {
			return;
		}
		Lane[] lanes;
		lanes = level.lanes;
		if (!flag) {
			hudSprites[5].paintFrame(GameCanvas.graphics, 0, x, y, 0, 0, 0);
			if (pendingAction != -1 || holdState != 0 || elapsedTime < 5000
					|| !busy2) {
				return;
			}
			drawTextBox(sprite, 0, GameCanvas.getText(5), x, 315,
					hudSprites[5].frameWidth(0) + 0, hudSprites[5].frameHeight(0), 0, 33);
			return;
		}
		hudSprites[5].paintFrame(GameCanvas.graphics, slotIndex > 0 ? 1 : 0, x, y, 0, 0, 0);
		if (slotIndex <= 0) {
			return;
		}
		for (int i4 = 0; i4 < 2; i4++) {
			int i5;
			i5 = 2 + lanes[i4].type * 1 + (slotIndex - 1);
			hudSprites[5].setVariant(lanes[i4].value - 1);
			hudSprites[5].paintFrame(GameCanvas.graphics, i5, x - (1 - i4) * 15, y, 0, 0, 0);
		}
	}

	private void prepareScreen() throws Exception {
		drawTopBar();
		allowInput = true;
	}

	private void drawTopBar() throws Exception {
		int y1;
		int i1;
		int i2;
		int i3;
		y1 = board.currentPlayer().seat;
		byte w1 = board.currentPlayer().avatar;
		i1 = GameState.seatX[y1 * 2 + 0] + GameState.seatOffsetX[y1 * 2 + 0];
		GameCanvas.setColor(7340102);
		GameCanvas.fillRect(0, 13, 240, 31);
		GameCanvas.setColor(-1);
		GameCanvas.drawLine(0, 13, 240, 13);
		GameCanvas.drawLine(0, 43, 240, 43);
		// Clips the avatar to the inside of the band so it does not paint over the white lines at
		// y 13 and 43.
		GameCanvas.setClip(0, 14, 240, 29);
		buttonPanels[w1].paintFrame(GameCanvas.graphics, 0, i1, 28, 0, 0, 0);
		GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
		Sprite sprite = panelSprites[0];
		String x1 = board.currentPlayer().name;
		sprite.setPalette(0);
		sprite.drawString(GameCanvas.graphics, x1, GameCanvas.screenWidth() / 2, 26, 33);

		if (state != 9) {
			return;
		}

		byte b1;
		b1 = board.currentPlayer().lastAction;

		i2 = board.currentPlayer().lastBet;
		// Action codes 2, 3 and 4 map to text ids 251..253 rather than 12..14.
		i3 = 10 + b1;
		if (i3 == 12)
			i3 = 251;
		if (i3 == 13)
			i3 = 252;
		if (i3 == 14)
			i3 = 253;
		String s1 = GameCanvas.getText(i3);
		// Actions 3 and 4 are shown without an amount.
		if (b1 == 4 || b1 == 3)
			;
		else
			s1 = s1 + " " + formatPrice(i2);
		sprite.setPalette(0);
		sprite.drawString(GameCanvas.graphics, s1, GameCanvas.screenWidth() / 2, 26, 17);
	}

	/**
	 * Sticky text is held back until the current message is dismissed. Other text is added to the
	 * shown message on a new line.
	 */
	public final void showMessage(String text, boolean sticky) {
		if (sticky) {
			dirtyHand = true;
			lastError = text;
		} else if (messageText == null) {
			messageText = text;
		} else {
			messageText = messageText + "\n" + text;
		}
		exiting = true;
		frameCounter2 = 0;
		redraw = true;
	}

	/**
	 * A message stays up until 2500 ms pass, key 5 or 11 is pressed, or key 18 or 19 is pressed
	 * while savedX or savedY is set. A sticky message waiting in lastError is then shown as a
	 * fresh message instead of closing.
	 */
	private void updateMessage() {
		frameCounter2 += GameCanvas.frameTime;
		int expired = GameCanvas.keyStates[18] < 0 && savedX != -1
				|| GameCanvas.keyStates[19] < 0 && savedY != -1 ? 1 : 0;
		if (frameCounter2 < 2500 && messageText != null
				&& GameCanvas.keyStates[5] >= 0
				&& GameCanvas.keyStates[11] >= 0 && expired == 0) {
			return;
		}
		redraw = true;
		GameCanvas.clearKeys();
		if (dirtyHand) {
			messageText = null;
			showMessage(lastError, false);
			dirtyHand = false;
			lastError = null;
			return;
		}
		exiting = false;
		messageText = null;
		// Sets every pending flag so everything is redrawn once the message is gone.
		pendingFlags |= 0xFFFFFFFF;
	}

	private void drawMessage() throws Exception {
		if (GameCanvas.screenId != 16) {
			GameCanvas.setColor(0);
			GameCanvas.fillRect(0, 192 - 100, GameCanvas.screenWidth(), 32 + 80);
			GameCanvas.setColor(0xFFFFFF);
			GameCanvas.drawRect(0, 192 - 100, GameCanvas.screenWidth() - 1, 111);
		}
		if (messageText == null || busy) {
			return;
		}
		drawTextBox(panelSprites[1], 0, messageText, GameCanvas.screenWidth() >> 1, 148,
				GameCanvas.screenWidth() - 10, GameCanvas.screenHeight(), 0, 3);
	}

	private void drawLoading() throws Exception {
		String s1;
		clearScreen();
		resetBusy();
		setNotice(GameCanvas.getText(271));
		drawMessages();
		s1 = GameCanvas.getText(270);
		drawTextBox(panelSprites[1], 0, s1, GameCanvas.screenWidth() >> 1,
				(GameCanvas.screenHeight() >> 1) - 10, GameCanvas.screenWidth(), 10, 0, 3);
	}

	private static void drawUnsupported() throws Exception {
		GameCanvas.setColor(0);
		GameCanvas.setClip(0, 0, 400, 240);
		GameCanvas.fillRect(0, 0, 400, 240);
		GameCanvas.setColor(0xFFFFFF);
		GameCanvas.graphics.drawString("THIS GAME IS NOT SUPPORTED IN ", 200, 90,
				Graphics.HCENTER | Graphics.TOP);
		GameCanvas.graphics.drawString("LANDSCAPE MODE. PLEASE SWITCH ", 200, 110,
				Graphics.HCENTER | Graphics.TOP);
		GameCanvas.graphics.drawString("YOUR DEVICE BACK ", 200, 130,
				Graphics.HCENTER | Graphics.TOP);
		GameCanvas.graphics.drawString("TO PORTRAIT MODE.", 200, 150,
				Graphics.HCENTER | Graphics.TOP);
	}

	private void drawMenuFrame() throws Exception {
		drawHeaderBar();
		drawPageContent();
	}

	private void resetPage() throws Exception {
		pageTimer = 0;
		if (state == 14) {
			setPage(0);
			return;
		}
		setPage(1);
	}

	private void setPage(int page) throws Exception {
		menuPage = page;
		footerText = null;
		bodyText = null;
		String s1;
		s1 = null;
		switch (menuPage) {
		case 1:
			footerText = GameCanvas.getText(242);
			if (counters[4] == 1) {
				bodyText = formatText(235);
				return;
			}
			bodyText = formatText(237);
			return;
		case 2:
			footerText = GameCanvas.getText(242);
			if (counters[4] != 0) {
				bodyText = GameCanvas.getText(243);
				return;
			}
			bodyText = GameCanvas.getText(244);
			return;
		case 4:
			footerText = GameCanvas.getText(246);
			packHandData();
			// Byte 368 of saveData2 is cleared after packing and before the save is built, so the
			// stored data holds the cleared value.
			saveData2[368] = 0;
			buildSaveData();
			break;
		case 0:
			s1 = GameCanvas.getText(241);
			bodyText = GameCanvas.getText(245);
			footerText = s1;
			return;
		case 3:
		default:
			return;
		}
	}

	/**
	 * Any of keys 18, 5 or 11 moves on: page 0 goes to page 4 when counters[4] is 1; page 1 goes
	 * to page 2 on a new hold, else as page 0; page 2 always goes to page 4. Any other result
	 * returns to the menu.
	 */
	private void updatePage() throws Exception {
		pageTimer += GameCanvas.frameTime;
		if (GameCanvas.keyStates[18] >= 0 && GameCanvas.keyStates[5] >= 0
				&& GameCanvas.keyStates[11] >= 0) {
			return;
		}
		GameCanvas.clearKeys();
		pageTimer = 0;
		switch (menuPage) {
		case 0:
			if (counters[4] != 1) {
				break;
			}
			setPage(4);
			return;
		case 1:
			if (hasNewHold()) {
				setPage(2);
				return;
			}
			if (counters[4] != 1) {
				break;
			}
			setPage(4);
			return;
		case 2:
			setPage(4);
			return;
		case 4:
			break;
		case 3:
		default:
			return;
		}
		goToMenu();
	}

	private void goToMenu() {
		hintY = 2;
		setMessages(-1, -1);
		redraw = true;
		setState(8);
	}

	private void drawPageContent() throws Exception {
		Sprite sprite;
		int f1;
		int d1;
		int i1;
		int i2;
		String s1;
		sprite = panelSprites[1];
		f1 = sprite.lineHeight();
		d1 = sprite.lineSpacing();
		i1 = (GameCanvas.screenHeight() >> 1) - 58 + 8 + d1;
		if (footerText != null) {
			drawTitleText(i1 + (f1 >> 1));
			drawText(sprite, 3, footerText, GameCanvas.screenWidth() >> 1, i1, 3);
		}
		i1 += (f1 + d1) << 1;
		if (menuPage != 4) {
			drawTextBox(sprite, 0, bodyText, GameCanvas.screenWidth() >> 1, 160,
					GameCanvas.screenWidth(), (f1 + d1) * 3, 0, 3);
			return;
		}
		String s2 = formatPrice(getEntryValue(1) - chipCount);
		drawText(sprite, 0, GameCanvas.getText(239), 10, i1, 6);
		drawText(sprite, 0, s2, 230, i1, 10);
		i1 += f1 + d1;
		s1 = new StringBuffer().append("+").append(formatPrice(chipCount))
				.toString();
		drawText(sprite, 3, GameCanvas.getText(238), 10, i1, 6);
		drawText(sprite, 3, s1, 230, i1, 10);
		i1 += f1 + d1;
		s1 = formatPrice(getEntryValue(1));
		drawText(sprite, 0, GameCanvas.getText(240), 10, i1, 6);
		drawText(sprite, 0, s1, 230, i1, 10);
	}

	/**
	 * Total height is 4 + 108 + 4 = 116, starting 58 px above the screen's middle, so the panel is
	 * centred vertically.
	 */
	private void drawHeaderBar() {
		int y = (GameCanvas.screenHeight() >> 1) - 58;
		y = drawBand(y);
		GameCanvas.setColor(0x2A617A);
		GameCanvas.fillRect(0, y, GameCanvas.screenWidth(), 108);
		y += 108;
		drawBand(y);
	}

	/**
	 * Draws a 4 px band (1 black, 2 gold, 1 black) and returns the y just below it.
	 */
	private static int drawBand(int y) {
		GameCanvas.setColor(0);
		GameCanvas.fillRect(0, y, GameCanvas.screenWidth(), 1);
		y++;
		GameCanvas.setColor(0x7E6B39);
		GameCanvas.fillRect(0, y, GameCanvas.screenWidth(), 2);
		y += 2;
		GameCanvas.setColor(0);
		GameCanvas.fillRect(0, y, GameCanvas.screenWidth(), 1);
		y++;
		return y;
	}

	/**
	 * Paints only when advanceRequested is set, and clears it afterwards, so the dialog is not
	 * redrawn every frame. The selected row gets the highlight and palette 0, the other row
	 * palette 1.
	 */
	private void drawChoice(String text, String confirmLabel,
			String cancelLabel, boolean confirm) throws Exception {
		Sprite sprite;
		int f1;
		int d1;
		int i1;
		int i3;
		int i4;
		int i5;
		if (!advanceRequested) {
			return;
		}
		sprite = panelSprites[2];
		f1 = sprite.lineHeight();
		d1 = sprite.lineSpacing();
		i1 = GameCanvas.screenWidth() - 10;
		textWidths = sprite.wrapText(text, i1);
		int i2 = (textWidths[0] + 3) * (f1 + d1);
		i3 = GameCanvas.screenHeight() - i2 >> 1;
		if (GameCanvas.screenId == 9) {
			showCheatScreen();
		} else if (GameCanvas.screenId == 5) {
			GameCanvas.setColor(0);
			GameCanvas.fillRect(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
		} else {
			renderStatus(false);
			drawAll();
			pendingFlags &= 0;
		}
		i3 += (f1 + d1 >> 1) + 0;
		drawTextBox(panelSprites[2], 0, text, GameCanvas.screenWidth() >> 1, i3, i1,
				(f1 + d1) * 3, 0, 17);
		// buttonY is the confirm row; the cancel row sits one line (f1 + d1) below it.
		i3 += (f1 + d1) * textWidths[0] + (d1 << 1) + 5;
		buttonY = i3;
		confirmSelected = confirm;
		if (confirm) {
			sprite.prepareText(confirmLabel);
			drawTitleIconAt(i3);

		} else {
			sprite.prepareText(cancelLabel);
			drawTitleIconAt(i3 + (f1 + d1));

		}

		DrawUtils.drawHighlight(GameCanvas.graphics, 0, i3 - 6, 240, 28, !confirm);
		i4 = !confirm ? 0 : 1;
		sprite.setPalette(i4);
		sprite.drawString(GameCanvas.graphics, confirmLabel, GameCanvas.screenWidth() >> 1, i3, 17);
		i5 = i3 + (f1 + d1);

		DrawUtils.drawHighlight(GameCanvas.graphics, 0, i5 - 5, 240, 26, confirm);

		sprite.setPalette(confirm ? 0 : 1);
		sprite.drawString(GameCanvas.graphics, cancelLabel, GameCanvas.screenWidth() >> 1, i5, 17);
		advanceRequested = false;
		GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
		drawMessages();
	}

	private void showChoice(String s1, String s2, String s3, boolean flag)
			throws Exception {
		drawChoice(s1, s2, s3, flag);
	}

	private static void drawCursor(int x, int y, int size) {
		if (DrawUtils.blink(500)) {
			GameCanvas.setColor(0xFFFFFF);
			GameCanvas.drawLine(x, y, x, y + size);
		}
	}

	/**
	 * Shapes 0 and 1 use vertical lines, shapes 2 and 3 horizontal ones. Each line's span changes
	 * by 2 per step, so size 5 gives spans 1, 3, 5. Sizes below 1 draw nothing.
	 */
	private static void drawTriangle(int shape, int x, int y, int size,
			int color) {
		if (size < 1) {
			return;
		}
		int offset = 0;
		GameCanvas.setColor(color);
		switch (shape) {
		case 0: {
			int span = 1;
			int pos = y + (size >> 1);
			while (span <= size) {
				GameCanvas.drawLine(x, pos, x, pos + span);
				span += 2;
				pos--;
				x++;

			}
			break;
		}
		case 1: {
			int span = size;
			while (span > 0) {
				GameCanvas.drawLine(x, y, x, y + span);
				span -= 2;
				y++;
				x++;

			}
			break;
		}
		case 2: {
			int span = 1;
			int pos = x + (size >> 1);
			while (span <= size) {
				GameCanvas.drawLine(pos, y, pos + span, y);
				span += 2;
				pos--;
				y++;

			}
			break;
		}
		case 3: {
			int span = size;
			while (span > 0) {
				GameCanvas.drawLine(x, y, x + span, y);
				span -= 2;
				y++;
				x++;

			}
			break;
		}
		}
	}

	private static void drawBackground(Graphics graphics) {
		DrawUtils.drawGradient(graphics, 0, 256, 240, 64, 836746, 622169);
	}

	public GameScreen(Object obj, Object a) { // constructor
		super(obj, a);
		int i1;
		labels2 = new String[9];
		counters = new int[14];
		bonusValues = new int[15];
		hintY = 0;
		hasMenu = false;
		hasDialog = false;
		soundOn = false;
		redraw = true;

		advanceRequested = true;
		instance = this;
		midlet = (GloftMIDP) obj;
		menuSprites = new Sprite[4];
		hudSprites = new Sprite[15];
		cursorPanels = new Sprite[12];
		effectSprites = new Sprite[7];
		bodySprites = new Sprite[30];
		buttonPanels = new Sprite[13];
		panelSprites = new Sprite[6];
		fieldValues = new int[54];
		buttonIds = new int[40];
		Sprite.lineBuffer = new short[300];
		bestScores = new int[5];
		bestTimes = new int[5];
		barHeights = new int[5];
		barValues = new int[5];
		colA = new int[5];
		colB = new int[5];
		GameCanvas.clearKeyMap();
		GameCanvas.mapKey(true, -1, 1);
		GameCanvas.mapKey(true, -2, 2);
		GameCanvas.mapKey(true, -3, 3);
		GameCanvas.mapKey(true, -4, 4);
		GameCanvas.mapKey(true, -5, 5);
		GameCanvas.mapKey(false, -6, 18);
		GameCanvas.mapKey(false, -7, 19);
		GameCanvas.mapKey(false, -6, 18);
		GameCanvas.mapKey(false, -7, 19);
		// Digit keys '0'..'9' map to key slots 6..15.
		for (i1 = 0; i1 < 10; i1++) {
			GameCanvas.mapKey(false, '0' + i1, 6 + i1);
		}
		GameCanvas.mapKey(false, '*', 16);
		GameCanvas.mapKey(false, '#', 17);

		quitRequested = false;
		savedX = -1;
		savedY = -1;
		lastKey = -1;
		autoTimer = -1;
	}

	static boolean dirtyHand;
	static String lastError;
	static boolean quitRequested;
	static boolean flashing;
	static int pendingFlags = 0;
	static Image backBuffer;
	static Graphics backGraphics;
	static int lastKey;
	static boolean isEnabled = true;

	int[] buttonIds;
	short[] textWidths;
	static int pendingChoice;

	static String currentLang;
	public static int elapsedTime;

	/**
	 * Default confirm-row y until drawChoice sets it.
	 */
	int buttonY = 147;
	boolean confirmSelected = false;

	/**
	 * pendingChoice 1, 2, 3 and 6 put the sign after the number ("50$"); every other value puts it
	 * first ("$50").
	 */
	public static String formatPrice(int value) {
		switch (pendingChoice) {
		case 1:
		case 2:
		case 3:
		case 6:
			return new StringBuffer().append("").append(value).append("$")
					.toString();
		}
		return new StringBuffer().append("$").append(value).toString();
	}

	public final void onHide() {
		super.onHide();
		Sound.stop();
	}

	public final void onShow() {
		super.onShow();
		redraw = true;
		advanceRequested = true;
		autoTimer = 10;
	}

	/**
	 * Counts down frames after onShow (set to 10). Every tick forces a full redraw, and at zero
	 * the current music track is played again on screens 16 and 23 for tracks 0..2 and 4..11.
	 */
	private void updateAutoTimer() throws Exception {
		int g1;
		if (autoTimer < 0) {
			return;
		}
		pendingFlags |= 0xFFFFFFFF;
		autoTimer--;
		if (autoTimer != 0) {
			return;
		}
		autoTimer = -1;
		if (GameCanvas.screenId == 16 && busy || command == 3) {
			return;
		}
		if (GameCanvas.screenId != 23 && GameCanvas.screenId != 16) {
			if (GameCanvas.screenId < 7 || GameCanvas.screenId > 9
					|| command == 3 || command == -1) {
				return;
			}
			g1 = Sound.getCurrent(0);

			if (g1 != 18 && g1 != 0) {
				return;
			}
			System.out.println("111111111122222222222");
			return;
		}
		g1 = Sound.getCurrent(0);

		if (g1 < 4 || g1 > 11) {
			if (g1 != 1 && g1 != 2 && g1 != 0) {
				return;
			}
		}
		// Volume is 0 when sound is off, so the track still advances silently.
		Sound.play(0, g1, 1, soundOn ? 100 : 0, 0);
		return;
	}

	/**
	 * The save is built before sound is released. Sound errors are swallowed so super.onDestroy
	 * always runs.
	 */
	public final void onDestroy() {
		buildSaveData();
		try {
			Sound.release();
		} catch (Exception e1) {
		}
		super.onDestroy();
	}

	/**
	 * Drops the back buffer and effect sprites and collects garbage before loading text, so memory
	 * is freed before new data is loaded.
	 */
	private void unload() throws Exception {
		effectSprites[0] = null;
		closeMenu();
		backGraphics = null;
		backBuffer = null;
		GameCanvas.collectGarbage();
		try {
			Sound.stop();
		} catch (Exception e1) {
		}
		GameCanvas.loadText(currentLang, 4);
		Alerts.show(GameCanvas.getText(0), 0);
		GameCanvas.collectGarbage();
		isEnabled = false;
		buildSaveData();
		setState(21);
		redraw = false;
	}
}
