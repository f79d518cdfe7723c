import java.util.Vector;

public final class GameScreen extends GameCanvas {
	static int sb;
	static int savedY;
	static GloftMIDP midlet;
	static Sprite[] sprites;
	static int flagBits = 0;
	static Sprite[] panelSprites;
	public byte state;
	public byte subState;
	public int[] counters;
	public int coins;
	public int chipCount;
	public int bombCount;
	public int levelCount;
	public int elapsed;
	public GameState board;
	public Level level;
	public boolean soundOn;
	public boolean allowInput;
	int cellY;
	public boolean dirty;
	public boolean busy;
	public boolean redraw;
	public int command;
	public byte difficulty;
	public boolean busy3;
	public int accum;
	public int bonus;
	public int bonusTimer;
	public int[] bonusValues;
	public byte pendingCount;
	public int lastValue;
	public boolean hasSave2;
	public int columnWidth;
	public boolean autoPlay;
	public boolean advanceRequested;
	public boolean confirmed;
	public boolean hasExtras;
	int animTicks;
	int listX = 147;
	int scriptListY = 0;
	int cardCount;
	int pressX;
	int pressY;
	Vector events;
	static boolean cheatUnlocked;
	static boolean demoMode = false;
	int[] bufferB;
	int cellX;
	static int menuX;
	static int menuY;
	static int menuWidth;
	static int menuHeight;
	static int menuStep;
	int panelX;
	int panelY;
	int panelWidth;
	int panelHeight;
	int textX;
	int textY;
	int textWidth;
	int scrollOffset = 0;
	int scrollTarget = 0;
	int scrollSpeed = 0;
	static int hintTimer;
	static int hintIndex;
	int[][] bitTable;
	int bitRow;
	static int dialogX;
	static int dialogY;
	static int dialogWidth;
	static int dialogHeight;
	public static int elapsedTime;
	public static int frameCount;
	boolean confirmSelected = false;
	boolean confirmPending = false;
	int frameOffset = 0;

	private void setState(byte newState) throws Exception {
		switch (newState) {
			case 1:
				this.dirty = false;
				this.lastValue = 0;
				this.busy = false;
				this.redraw = true;
				this.hasSave2 = false;
				this.busy3 = false;
				this.pendingCount = 0;
				this.subState = -1;
				this.columnWidth = 2000;
				this.bonusValues[0]++;
				this.difficulty = 6;
				// Messages are set only on the first entry, which is when bonusValues[0] becomes
				// 1.
				if (this.bonusValues[0] <= 1) {
					setMessages(4, 2);
				}

				this.animTicks = 0;
				this.state = newState;
				break;
			case 2:
				this.hasSave2 = false;
				this.busy3 = false;
				this.coins = 800;
				this.hasExtras = true;
				this.elapsed = 0;
				this.redraw = true;
				this.state = newState;
				break;
			case 3:
				if (!this.hasExtras) {
				}

				this.allowInput = true;
				this.confirmed = false;
				this.elapsed = 0;
				this.redraw = true;
				if (this.board.phase >= 3) {
					this.subState = -1;
					setMessages(4, -1);
				}

				this.state = newState;
				break;
			case 4:
				this.redraw = true;
				// When this is the last life and no level follows, no choice is offered (subState
				// -1). Otherwise subState 4 is shown.
				if (this.board.lives <= 1 && !this.level.hasNext()) {
					this.subState = -1;
					setMessages(4, -1);
				} else {
					this.subState = 4;
					setMessages(4, 2);
				}

				this.state = newState;
				break;
			case 5:
				this.redraw = true;
				this.state = newState;
				break;
			case 6:
				this.elapsed = 0;
				if (!this.hasExtras) {
				}

				this.allowInput = true;
				this.confirmed = false;
				this.redraw = true;
				if (this.board.phase >= 3) {
					if (this.board.lives <= 1 && !this.level.hasNext()) {
						this.subState = -1;
						setMessages(4, -1);
					} else {
						this.subState = 4;
						setMessages(4, 2);
					}
				}

				this.state = newState;
				break;
			case 7:
				if (this.board.current().isPlayer()) {
					if (!this.busy3) {
						this.bonusTimer = 0;
						this.allowInput = false;
						this.subState = 4;
						flagBits |= 1;
						setMessages(4, 2);
					} else {
						this.allowInput = true;
					}

					this.levelCount = GameCanvas.randomInt(0, 3);
					// Gives 266 per level, so for a level count from 0 to 3 the coins are 0, 266,
					// 532 or 798.
					this.coins = 200 * this.levelCount + 66 * this.levelCount;
				} else {
					this.bonusTimer = 0;
					this.coins = 800;
					this.allowInput = false;
				}

				this.redraw = true;
				this.state = newState;
				break;
			case 8:
				this.elapsed = 0;
				if (this.board.current().isPlayer()) {
					if (!this.busy3) {
						this.subState = 4;
						setMessages(4, 2);
					}
				} else {
					elapsedTime = 0;
					setMessages(4, -1);
				}

				this.redraw = true;
				this.state = newState;
				break;
			case 9:
				if (this.board.current().isPlayer()) {
					if (!this.busy3) {
						this.bonusTimer = 52;
						this.allowInput = false;
						this.subState = 4;
						setMessages(4, 2);
					} else {
						this.allowInput = true;
					}
				} else {
					this.bonusTimer = 52;
					this.allowInput = false;
				}

				this.redraw = true;
				this.state = newState;
				break;
			case 10:
				this.redraw = true;
				if (this.board.phase > 5) {
					this.subState = -1;
					setMessages(4, -1);
				}

				this.state = newState;
				break;
			case 11:
				this.confirmed = false;
				this.redraw = true;
				this.subState = -1;
				setMessages(4, -1);
				this.state = newState;
				break;
			case 12:
				this.elapsed = 0;
				this.board.finish();
				// Counted only when the board is in phase 6 and no level follows.
				if (this.board.phase == 6 && !this.level.hasNext()) {
					++this.bonusValues[8];
				}

				if (this.level.isWon()) {
					if (this.board.phase == 6) {
						++this.bonusValues[9];
					}

					Button.playSound(0, 21, 1, this.soundOn ? 100 : 0, 0);
				} else {
					Button.playSound(0, 22, 1, this.soundOn ? 100 : 0, 0);
				}

				this.redraw = true;
				this.subState = -1;
				setMessages(4, 3);
				this.state = newState;
				break;
			case 13:
			case 14:
				this.redraw = true;
				this.state = newState;
				// state is set before prepareStage and computeStats, so both of them see the new
				// state.
				this.prepareStage();
				this.subState = -1;
				setMessages(1, -1);
				this.computeStats();
				break;
			case 15:
				this.redraw = true;
				this.advanceRequested = true;
				setMessages(1, 6);
				this.state = newState;
				break;
			case 16:
				this.redraw = true;
				this.subState = -1;
				setMessages(1, -1);
				this.state = newState;
				break;
			case 17:
			default:
				break;
			case 18:
				frameCount = 0;
				setMessages(-1, -1);
				this.state = newState;
				this.redraw = true;
				this.advanceRequested = true;
		}

	}

	private void updateMenuCursor() {
		switch (this.board.current().action) {
			case 0:
			case 1:
			case 2:
				this.board.current().setAction(3);
				return;
			case 3:
				this.board.current().setAction(2);
				return;
			case 4:
				// The second check on action repeats the case label, so it is always true. Action
				// 4 is queued as 0 with chance 2 in 3 when randomInt has an exclusive upper bound.
				// Otherwise it stays 4.
				if (this.board.current().action == 4 && GameCanvas.randomInt(0, 3) < 2) {
					this.board.current().queueAction(0);
					return;
				}

				this.board.current().setAction(4);
				return;
			case 5:
				// Falls into an empty default, with no effect on the result.
				this.board.current().setAction(5);
			default:
		}
	}

	private void updateCharge() throws Exception {
		// After 2500 accumulated frame time, a fire key press or a negative value in input slot 18
		// leaves this state for state 8. The time only grows while it is below 2500. Once it
		// reaches 2500, each update asks for a redraw and an advance again.
		if (frameCount >= 2500 && (GameCanvas.inputState[5] > 0 || GameCanvas.inputState[11] > 0 || GameCanvas.inputState[18] < 0)) {
			demoMode = true;
			this.buildSaveData();
			this.setState((byte) 8);
		} else {
			frameCount += GameCanvas.frameTime;
			if (frameCount >= 2500) {
				this.redraw = true;
				this.advanceRequested = true;
				setMessages(1, -1);
			}
		}

	}

	private void updateTurn() throws Exception {
		this.board.advance();
		// A positive result with rank below 2 always reaches state 13. For mode 1 and kind 1, chip
		// and bomb counts are taken from columns 7 and 8 of the unit's row.
		if (this.level.result() > 0 && this.board.rank < 2) {
			if (this.board.mode == 1) {
				this.bonus = 1;
				if (this.board.kind == 1) {
					int unit = this.counters[6];
					this.chipCount = unitTable[unit][7];
					this.bombCount = unitTable[unit][8];
				}
			}

			this.setState((byte) 13);
			Button.playSound(0, 1, 1, this.soundOn ? 100 : 0, 0);
		} else if (this.level.result() <= 0) {
			boolean bonusGranted = false;
			if (this.board.mode == 1) {
				int tier = this.board.tier;
				int rank = this.board.rank;
				if (tier == 1) {
					int filled = 0;

					for (int slot = 0; slot < 9; ++slot) {
						if (this.board.isFilled(slot)) {
							++filled;
						}
					}

					// At tier 1 the bonus is the number of filled slots plus one, so it ranges
					// from 1 to 10 across the 9 slots.
					this.bonus = filled + 1;
				} else {
					// This can come out at zero or below, for example tier 2 and rank 0 gives 0
					// minus the random value.
					this.bonus = tier * rank - GameCanvas.randomInt(0, tier);
				}

				if (this.board.kind == 1) {
					int unit = this.counters[6];
					int maxBonus = unitTable[unit][6];
					if (this.bonus <= maxBonus) {
						// Each bonus level takes a pair of columns starting at column 7. For
						// example, bonus 2 reads columns 9 and 10. Only bonus values up to column
						// 6 of the unit's row are granted.
						this.chipCount = unitTable[unit][7 + (this.bonus - 1) * 2];
						this.bombCount = unitTable[unit][7 + (this.bonus - 1) * 2 + 1];
						bonusGranted = true;
					}
				} else if (this.bonus <= 3) {
					bonusGranted = true;
				}

				if (bonusGranted) {
					this.setState((byte) 13);
					Button.playSound(0, 1, 1, this.soundOn ? 100 : 0, 0);
				} else {
					this.setState((byte) 14);
					Button.playSound(0, 2, 1, this.soundOn ? 100 : 0, 0);
				}
			} else {
				int required = stageTable[this.counters[6]][4];
				// When counters[4] is 1 and the value in bitTable is below the stage requirement,
				// the result is state 14 rather than an advance.
				if (this.counters[4] == 1 && bitTable[this.bitRow][1] < required) {
					this.setState((byte) 14);
					Button.playSound(0, 2, 1, this.soundOn ? 100 : 0, 0);
				} else {
					this.autoPlay = false;
					this.board.reset();
					this.setState((byte) 15);
				}
			}
		} else {
			this.autoPlay = false;
			this.board.reset();
			if (this.board.isOver()) {
				this.setState((byte) 16);
			} else {
				this.setState((byte) 1);
			}
		}

	}

	private void handleListNav() {
		// The upper row of the two is at listX and the lower one is panelGap plus 7 below it.
		// Touching either row moves the cursor to that row, and a completed tap also fires it.
		if (isTouchHit(GameCanvas.screenWidth() / 2 - 120, this.listX, 240, panelGap)) {
			if (!this.confirmSelected) {
				System.out.println("press downnnnnnnn");
				this.pressDown();
			}

			if (isTapped()) {
				this.pressFire();
			}
		} else if (isTouchHit(GameCanvas.screenWidth() / 2 - 120, this.listX + panelGap + 7, 240, panelGap)) {
			if (this.confirmSelected) {
				System.out.println("Press upppppppppppppp");
				this.pressUp();
			}

			if (isTapped()) {
				this.pressFire();
			}
		}

	}

	private static int pointerMode() {
		if (sb > -1 || savedY > -1) {
			if (sb == 3 || savedY == 3) {
				return 3;
			}

			if (sb == 2 || savedY == 2) {
				return 2;
			}
		}

		return 0;
	}

	/**
	 * Dispatches taps on the soft-key panel: select, back, fire and directions.
	 */
	public final void handleSoftKeys() {
		// Soft-key grid of cells 60 by 40: the row at y 320 holds select, up and back, and the row
		// at y 360 holds left, down, right and fire. On screen 21, each key is also recorded and
		// its key codes are pushed.
		if (this.hitTest(0, 320, 60, 40)) {
			if (sb == 0 || sb == -1) {
				return;
			}

			this.pressSelect();
			if (GameCanvas.currentScreen == 21) {
				SaveStore.recordKey(25);
				GameCanvas.pushKey(5);
				GameCanvas.pushKey(18);
			}
		}

		if (this.hitTest(180, 320, 60, 40)) {
			if (savedY > -1) {
				this.pressBack();
			}

			if (GameCanvas.currentScreen == 21) {
				SaveStore.recordKey(26);
				GameCanvas.pushKey(19);
			}
		}

		if (this.hitTest(180, 360, 60, 40)) {
			this.pressFire();
			if (GameCanvas.currentScreen == 21) {
				SaveStore.recordKey(25);
				GameCanvas.pushKey(5);
				GameCanvas.pushKey(11);
			}
		}

		if (this.hitTest(60, 320, 60, 40)) {
			this.pressUp();
			if (GameCanvas.currentScreen == 21) {
				SaveStore.recordKey(21);
				GameCanvas.pushKey(1);
				GameCanvas.pushKey(8);
			}
		}

		if (this.hitTest(0, 360, 60, 40)) {
			System.out.println("lefttttttttt");
			this.pressLeft();
			if (GameCanvas.currentScreen == 21) {
				SaveStore.recordKey(23);
				GameCanvas.pushKey(3);
				GameCanvas.pushKey(10);
			}
		}

		if (this.hitTest(60, 360, 60, 40)) {
			this.pressDown();
			if (GameCanvas.currentScreen == 21) {
				SaveStore.recordKey(32);
				GameCanvas.pushKey(2);
				GameCanvas.pushKey(14);
			}
		}

		if (this.hitTest(120, 360, 60, 40)) {
			System.out.println("right");
			this.pressRight();
			if (GameCanvas.currentScreen == 21) {
				SaveStore.recordKey(24);
				GameCanvas.pushKey(4);
				GameCanvas.pushKey(12);
			}
		}

		if (GameCanvas.currentScreen == 21) {
			resetPointer();
		}

	}

	/**
	 * Translates pointer taps into key presses for the current screen.
	 */
	public final void update() {
		// repeatCount runs from 0 to 9 and wraps back to 0 at the end of each update.
		++this.repeatCount;
		// pointerMode returns 3 or 2 only when sb or savedY holds that value. Only mode 2, a
		// full-screen tap for select or back, is handled here.
		if (sb > -1 || savedY > -1) {
			switch(pointerMode()) {
			case 2:
				if (sb == 2 && this.hitTest(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight())) {
					this.pressSelect();
				}

				if (savedY == 2 && this.hitTest(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight())) {
					this.pressBack();
				}

				// There is no break after the reset, so control falls into the empty default and
				// then goes on to the per-screen switch. That switch sees a pointer state that has
				// already been cleared.
				resetPointer();
			default:
			}
		}

		switch(GameCanvas.currentScreen) {
		case 5:
			this.handleListNav();
			resetPointer();
			break;
		case 6:
		case 8:
		case 10:
		case 11:
		case 12:
		case 14:
		case 15:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 36:
		case 37:
		case 38:
		default:
			break;
		case 7:
			if (isTapped()) {
				this.pressFire();
			}

			resetPointer();
			break;
		case 9:
			switch(command) {
			case -1:
				Button.refresh();
				this.handleListNav();
				break;
			case 0: {
				// Item 3 is hidden when there is no data, so later rows move up by one.
				int offset = 0;

				for (int i = 0; i < this.cardCount; ++i) {
					if (!SaveStore.hasData() && i == 3) {
						offset = -1;
					} else if (this.hitTest(GameCanvas.screenWidth() / 2 - 120, 47 + (this.cellY + offset) * panelSprites[2].height() + (this.cellY + offset) * panelSprites[2].spacing(), 240, panelGap)) {
						this.pressFire();
						break;
					} else if (isTouchHit(GameCanvas.screenWidth() / 2 - 120, 47 + (i + offset) * panelSprites[2].height() + (i + offset) * panelSprites[2].spacing(), 240, panelGap)) {
						// The cursor is first set next to the target row and then stepped onto it
						// with one key press, so the normal key handling performs the move. Row 0
						// is reached by stepping up from row 1.
						if (i > 0) {
							this.cellY = i - 1;
							this.pressDown();
						} else {
							this.cellY = i + 1;
							this.pressUp();
						}
					}
				}
				break;
			}
			case 1:
				if (this.cardCount == 3) {
					this.handlePointerTap();
					break;
				}

				for (int i = 0; i < this.cardCount; ++i) {
					if (this.isSlotValid(i)) {
						if (this.hitTest(0, 47 + this.cellY * panelSprites[2].height() + this.cellY * panelSprites[2].spacing(), GameCanvas.screenWidth(), panelGap)) {
							this.pressSelect();
							break;
						}

						if (isTouchHit(0, 47 + i * panelSprites[2].height() + i * panelSprites[2].spacing(), GameCanvas.screenWidth(), panelGap)) {
							if (i > 0) {
								this.cellY = i - 1;
								this.pressDown();
							} else {
								this.cellY = i + 1;
								this.pressUp();
							}
						}
					}
				}
				break;
			case 2:
			case 21:
				this.handleArrowInput();
				break;
			case 4:
				this.handleListTaps();
				break;
			case 6:
			case 39:
				for (int i = 0; i < this.cardCount; ++i) {
					int script = bufferB[this.cellX];
					short entry = scriptTable[script][6 + i];
					if (scriptTable[entry][3] == 1) {
						if (this.hitTest(0, 47 + this.cellY * panelSprites[2].height() + this.cellY * panelSprites[2].spacing(), GameCanvas.screenWidth(), panelGap)) {
							this.pressRight();
							break;
						}

						if (isTouchHit(0, 47 + i * panelSprites[2].height() + i * panelSprites[2].spacing(), GameCanvas.screenWidth(), panelGap)) {
							if (i > 0) {
								this.cellY = i - 1;
								this.pressDown();
							} else {
								this.cellY = i + 1;
								this.pressUp();
							}
						}
					}
				}
				break;
			case 7:
				if (this.cardCount == 3) {
					this.handlePointerTap();
					break;
				}

				for (int i = 0; i < this.cardCount; ++i) {
					int script = bufferB[this.cellX];
					short entry = scriptTable[script][6 + i];
					if (scriptTable[entry][2] != -1) {
						if (this.hitTest(0, scriptListY + this.cellY * panelGap, GameCanvas.screenWidth(), panelGap + 5)) {
							this.pressFire();
							break;
						}

						if (isTouchHit(0, scriptListY + i * panelGap, GameCanvas.screenWidth(), panelGap + 5)) {
							if (i > 0) {
								this.cellY = i - 1;
								this.pressDown();
							} else {
								this.cellY = i + 1;
								this.pressUp();
							}
						}
					}
				}
				break;
			case 8:
				for (int i = 0; i < this.cardCount; ++i) {
					if (isSlotValid(i)) {
						if (this.hitTest(GameCanvas.screenWidth() / 2 - 120, 47 + this.cellY * panelSprites[2].height() + this.cellY * panelSprites[2].spacing(), 240, panelGap)) {
							this.pressSelect();
							break;
						}

						if (isTouchHit(GameCanvas.screenWidth() / 2 - 120, 47 + i * panelSprites[2].height() + i * panelSprites[2].spacing(), 240, panelGap)) {
							if (i > 0) {
								this.cellY = i - 1;
								this.pressDown();
								break;
							}

							this.cellY = i + 1;
							this.pressUp();
							break;
						}
					}
				}
				break;
			case 16:
				this.handleListNav();
				break;
			case 22:
				for (int i = 0; i < this.cardCount; ++i) {
					// When frameOffset is 0, slot 6 is skipped and cannot be tapped.
					if ((this.frameOffset != 0 || i != 6) && this.isSlotValid(i)) {
						if (this.hitTest(0, 47 + this.cellY * panelSprites[2].height() + this.cellY * panelSprites[2].spacing(), GameCanvas.screenWidth(), panelGap)) {
							this.pressSelect();
							break;
						}

						if (isTouchHit(0, 47 + i * panelSprites[2].height() + i * panelSprites[2].spacing(), GameCanvas.screenWidth(), panelGap)) {
							if (i > 0) {
								this.cellY = i - 1;
								this.pressDown();
							} else {
								this.cellY = i + 1;
								this.pressUp();
							}
						}
					}
				}

				// On this screen, row 2 also takes a letter picked by the pointer, but only when
				// frameOffset is 0.
				if (this.frameOffset == 0 && this.cellY == 2) {
					int letter = this.pickLetterAtPointer();
					this.handleLetterKey(letter);
				}
				break;
			case 35:
				if (this.isPressHit(155, 165, 40, 25)) {
					this.pressRight();
				} else if (this.isPressHit(50, 165, 40, 25)) {
					this.pressLeft();
				}
			}
			resetPointer();
			break;
		case 13:
			if (isTapped()) {
				this.pressSelect();
			}

			resetPointer();
			break;
		case 16:
			// While busy, input follows the command and the subState switch below is not reached,
			// because this case ends with a break.
			if (this.busy) {
				switch(command) {
				case -1:
				case 41:
					Button.refresh();
					this.handleListNav();
					break;
				case 2:
				case 21:
					this.handleArrowInput();
					break;
				case 8:
				case 13:
				case 42:
					this.handleBackArea();
					break;
				case 18:
				case 19:
					for (int i = 0; i < this.cardCount; ++i) {
						int script = bufferB[this.cellX];
						short entry = scriptTable[script][6 + i];
						if (scriptTable[entry][1] != -1 && scriptTable[entry][3] != 2) {
							if (this.hitTest(GameCanvas.screenWidth() / 2 - 120, 47 + this.cellY * panelSprites[2].height() + this.cellY * panelSprites[2].spacing(), 240, panelGap)) {
								this.pressFire();
								break;
							}

							if (isTouchHit(GameCanvas.screenWidth() / 2 - 120, 47 + i * panelSprites[2].height() + i * panelSprites[2].spacing(), 240, panelGap)) {
								if (i > 0) {
									this.cellY = i - 1;
									this.pressDown();
								} else {
									this.cellY = i + 1;
									this.pressUp();
								}
							}
						}
					}
				}
				resetPointer();
				break;
			}
			switch(this.subState) {
			case 2:
			case 3:
				this.handleListNav();
				resetPointer();
				break;
			default:
				this.handleKeyInput();
			}
		}

		if (this.repeatCount >= 10) {
			this.repeatCount = 0;
		}

	}

	int repeatCount = 0;
	public static boolean isLeftPressed = false;
	public static boolean isRightPressed = false;

	// Key code 53 is the '5' key, used as fire.
	private void pressFire() {
		this.keyPressed(53);
		this.keyReleased(53);
	}

	private void pressLeft() {
		this.keyPressed(Keys.LEFT);
		this.keyReleased(Keys.LEFT);
	}

	private void pressRight() {
		this.keyPressed(Keys.RIGHT);
		this.keyReleased(Keys.RIGHT);
	}

	private void pressUp() {
		this.keyPressed(Keys.UP);
		this.keyReleased(Keys.UP);
	}

	private void pressDown() {
		this.keyPressed(Keys.DOWN);
		this.keyReleased(Keys.DOWN);
	}

	private void pressSelect() {
		this.keyPressed(Keys.SELECT);
		this.keyReleased(Keys.SELECT);
	}

	private void pressBack() {
		this.keyPressed(Keys.BACK);
		this.keyReleased(Keys.BACK);
	}

	static int btnWidth = 60;
	static int btnHeight = 20;
	static int btnWidth2 = 60;
	static int btnHeight2 = 20;
	static int panelGap = 25;
	public static int bgX = 0;
	static int cursorX;
	static int cursorY;
	static int pointerX;
	static int pointerY;
	// Pointer phase: 0 pressed, 1 released, 2 dragged, -1 none.
	static int lastKeyCode = -1;

	/**
	 * Clears all pointer state so one tap is handled only once. Any screen that reads hitTest or
	 * isTapped must call this after handling, or the same release fires again on the next update.
	 */
	private static void resetPointer() {
		cursorX = -1;
		cursorY = -1;
		pointerX = -1;
		pointerY = -1;
		lastKeyCode = -1;
		bgX = 0;
	}

	boolean dragged = false;

	protected final void pointerReleased(int x, int y) {
		if (GameCanvas.currentScreen == 22)
			return;

		// Screen coordinates are scaled down by two.
		x = x >> 1;
		y = y >> 1;
		if (GameCanvas.currentScreen == 21) {
			SaveStore.onPointerReleased(x, y);
		}

		if (this.subState != 1 && GameCanvas.currentScreen == 16 && this.dragged) {
			this.dragged = false;
			this.releaseSelectKey();
			this.redraw = true;
		}

		// A pending confirmation is cancelled by any release, except in states 13 and 14.
		if (this.confirmPending && this.state != 14 && this.state != 13) {
			this.confirmPending = false;
			this.confirmed = false;
			this.redraw = true;
		}

		// pressX -1 marks that no press is in progress. lastKeyCode 1 is what isTapped and hitTest
		// test for.
		pressX = -1;
		cursorX = x;
		cursorY = y;
		lastKeyCode = 1;
		isLeftPressed = false;
		isRightPressed = false;
		redraw = true;

		// The left soft key is checked first and returns at once, so a release over it never
		// reaches the back-key check below.
		if (this.isAlignedTapF(0, 320, btnWidth2, btnHeight2, 36)) {
			// sb 0 or -1 means no select action is offered, so the tap is taken without clearing
			// the pointer or pressing select.
			if (sb != 0 && sb != -1) {
				resetPointer();
				this.pressSelect();
			}

			return;
		}

		if (this.isAlignedTapF(GameCanvas.screenWidth(), GameCanvas.screenHeight(), btnWidth, btnHeight, 40)) {
			resetPointer();
			this.pressBack();
		}
	}

	private static boolean isTapped() {
		return lastKeyCode == 1;
	}

	private boolean hitTest(int x, int y, int w, int h) {
		// Only a completed release counts, and edges are inclusive, so a box at x 0 with width 60
		// accepts cursorX 0 through 60. Neighbouring soft keys that share an edge both match a tap
		// on that edge.
		return isTapped() && cursorX >= x && cursorY >= y && cursorX <= x + w && cursorY <= y + h;
	}

	protected final void pointerPressed(int x, int y) {
		if (GameCanvas.currentScreen == 22)
			return;

		x = x >> 1;
		y = y >> 1;

		if (GameCanvas.currentScreen == 21) {
			SaveStore.onPointerPressed(x, y);
		}

		pointerX = x;
		pointerY = y;
		pressX = x;
		pressY = y;
		lastKeyCode = 0;

		if (this.isAlignedTapI(0, 320, btnWidth2, btnHeight2, 36)) {
			isLeftPressed = true;
		}
		else if (this.isAlignedTapI(GameCanvas.screenWidth(), GameCanvas.screenHeight(), btnWidth, btnHeight, 40)) {
			isRightPressed = true;
		}
		else {
			isLeftPressed = false;
			isRightPressed = false;
		}

		redraw = true;
	}

	protected final void pointerDragged(int x, int y) {
		if (GameCanvas.currentScreen == 22)
			return;

		x = x >> 1;
		y = y >> 1;
		if (GameCanvas.currentScreen == 21) {
			SaveStore.onPointerDragged(x, y);
		}

		pointerX = x;
		pointerY = y;
		lastKeyCode = 2;

		if (this.isAlignedTapG(0, 320, btnWidth2, btnHeight2, 36)) {
			isLeftPressed = true;
		}
		else if (this.isAlignedTapG(GameCanvas.screenWidth(), GameCanvas.screenHeight(), btnWidth, btnHeight, 40)) {
			isRightPressed = true;
		}
		else {
			isLeftPressed = false;
			isRightPressed = false;
		}
		redraw = true;
	}

	private static boolean isDragging() {
		return lastKeyCode == 2;
	}

	private static boolean isPressing() {
		return lastKeyCode == 0;
	}

	private boolean isDragHit(int x, int y, int w, int h) {
		return isDragging() && pointerX >= x && pointerY >= y && pointerX <= x + w && pointerY <= y + h;
	}

	private static boolean isTouchHit(int x, int y, int w, int h) {
		// Matches when either the live pointer (press or drag) or the last release point is inside
		// the box, so unlike hitTest it does not require a completed tap. The edges are inclusive
		// on all four sides.
		return pointerX >= x && pointerY >= y && pointerX <= x + w && pointerY <= y + h
				|| cursorX >= x && cursorY >= y && cursorX <= x + w && cursorY <= y + h;
	}

	private boolean isPressHit(int x, int y, int w, int h) {
		return (isPressing() || isDragging()) && pointerX >= x && pointerY >= y && pointerX <= x + w && pointerY <= y + h;
	}

	private void handleBackArea() {
		if (this.hitTest(GameCanvas.screenWidth() / 2 - 120, 225, 240, panelGap)) {
			this.pressFire();
		}

	}
}
