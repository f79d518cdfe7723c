public final class GameScreen extends GameCanvas {
    public static final int[][] entryTable = {{0, 1, 1, 0}, {1, 3, 1, 1, 0, 0, 0, 1}, {2, 1, 1, 2}, {3, 2, 1, 3, 0, 2},
            {4, 1, 1, 4}, {5, 2, 0, 3, 0, 4}, {6, 2, 1, 5, 0, 5}};
    static GloftMIDP midlet;
    static Sprite[] fontSprites;
    static Sprite[] cursorPanels;
    static Sprite[] panelSprites;
    static Sprite[] iconSprites;
    public boolean soundOn;
    public int selectedIndex;
    public boolean active;
    public StringBuffer textBuffer;
    public byte mode;
    public int[] counters;
    public int phase;
    public int command;
    public byte stage;
    public byte subStage;
    public int tick;
    public GameState board;
    public int chipCount;
    public int bombCount;
    public int bonus;
    public Level level;
    public byte[] buffer;
    public long lastTime;
    public int pendingValue;
    public byte status;
    public boolean paused;
    public String title;
    public boolean redraw;
    public boolean advanceRequested;
    public int autoTimer;
    public int hintY;
    public boolean ready;
    public boolean hasSave;
    public boolean busy;
    public boolean locked;
    static boolean confirmed;
    static boolean cleared;
    static int cursorIndex;
    public boolean statsShown;
    public boolean unlocked;
    public boolean submenuOpen;
    public int selection;
    public int[] bonusValues;
    public int bestKey;
    public int[] bestScores;
    public int[] bestTimes;
    public int bestRank;
    public int bestScore;
    public int[] barHeights;
    public int[] barValues;
    public int chartMax;
    public int chartStep;
    public int[] colA;
    public int[] colB;
    public int offsetX;
    public int offsetY;
    public int scrollX;
    public int scrollY;
    public int timer;
    public int delay;
    public int cameraX;
    public int cameraY;
    public int frame;
    public int limit;
    public int total;
    public static GameScreen instance;
    public byte[] saveData2;
    public int slotIndex;
    public int[] handHistory;
    public static boolean exiting;
    public static int frameCounter2;
    public static int animFrame;
    public static String message;
    int[] bufferB;
    int cellX;
    int cellY;
    int cardCount;
    static int flagBits;
    String[] labels;
    int[][] bitTable;
    int bitRow;
    static int lastKey;
    static int lookupIndex;
    static int centerX;
    static int cellGap;
    static int cellRows;
    static int cellCols;
    static int fadeTimer;
    static int fadeTarget;
    int cursorColumn;
    int cursorRow;
    int cursorWidth;
    static int cycleA = 0;
    static boolean isEnabled = true;
    static boolean debugMode = false;
    static boolean demoMode = false;
    int[] buttonIds;
    int buttonCount;
    int cardsCount;
    Button[] buttons;
    static int pendingChoice;
    static boolean inMenu;
    boolean confirmSelected = false;
    int frameOffset = 0;

    /**
     * Steps counters[i] one state back on keys 3 or 10 and one state forward on keys 4 or 12,
     * wrapping within 0..totalStates-1. Any other key leaves the slot and the redraw flag alone.
     */
    private void rotateSlot(final int i, final int totalStates) {
        if (GameScreen.lastKey == 3 || GameScreen.lastKey == 10) {
            // Adding totalStates before the modulo keeps the left operand non-negative, so with 2
            // states a value of 0 goes back to 1 rather than to -1.
            this.counters[i] = (this.counters[i] + totalStates - 1) % totalStates;
            this.redraw = true;
        } else if (GameScreen.lastKey == 4 || GameScreen.lastKey == 12) {
            this.counters[i] = (this.counters[i] + totalStates + 1) % totalStates;
            this.redraw = true;
        }
    }

    /**
     * Acts on the entry under the cursor (row cellY of the current screen) only when the screen
     * has entries and the cursor is inside them. Entries of kind 1 or 5 react here; kind 6 is
     * handled by checkSpecialOp.
     */
    private void runCurrentOpcode() {
        if (this.cardCount != 0 && this.cellY < this.cardCount) {
            final short item = GameScreen.scriptTable[this.bufferB[this.cellX]][6 + this.cellY];
            // An entry with opcode -2 runs even when no key was read this frame (lastKey < 0). All
            // other opcodes need a key.
            if ((GameScreen.scriptTable[item][3] == 1 || GameScreen.scriptTable[item][3] == 5) && (GameScreen.lastKey >= 0 || GameScreen.scriptTable[item][1] == -2)) {
                switch (GameScreen.scriptTable[item][1]) {
                    case -2: {
                        this.handleKeyEntry(item);
                        break;
                    }
                    case 27:
                    case 75: {
                        // The toggle is skipped only when all seven of these sound slots are
                        // non-negative.
                        if (GameCanvas.soundSlots[18] >= 0 && GameCanvas.soundSlots[5] >= 0 && GameCanvas.soundSlots[11] >= 0 && GameCanvas.soundSlots[3] >= 0 && GameCanvas.soundSlots[10] >= 0 && GameCanvas.soundSlots[4] >= 0 && GameCanvas.soundSlots[12] >= 0) {
                            break;
                        }
                        this.soundOn = !this.soundOn;
                        this.redraw = true;
                        if (!this.soundOn) {
                            // Stops channel 0 twice before the confirmation sound is played on
                            // that channel.
                            Button.stop(0);
                            Button.stop(0);
                        } else if (GameScreen.scriptTable[item][1] == 27) {
                            this.autoTimer = 10;
                        }
                        // Volume 100 when sound was just turned on, 0 when it was turned off.
                        // Returning here keeps the shared break path from running.
                        Button.play(0, 18, 1, this.soundOn ? 100 : 0, 0);
                        return;
                    }
                    case 159: {
                        if (GameScreen.lastKey != 4 && GameScreen.lastKey != 3 && GameScreen.lastKey != 10 && GameScreen.lastKey != 12 && GameScreen.lastKey != 11 && GameScreen.lastKey != 5 && GameScreen.lastKey != 18) {
                            break;
                        }
                        // Flips mode between 0 and 1 on any of the listed left, right or confirm
                        // keys.
                        this.mode = (byte)(this.mode + 1 & 0x1);
                        this.redraw = true;
                        return;
                    }
                    case 163: {
                        this.rotateSlot(5, 2);
                        return;
                    }
                    case 164: {
                        this.rotateSlot(1, 3);
                        return;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets the three values the confirm dialog in handleSelect reads: centerX is the prompt id and
     * also decides the branch, while cellGap and cellRows are text ids for the two answers.
     */
    private static void setPrompt(final int newCenterX, final int newCellGap, final int newCellRows) {
        GameScreen.centerX = newCenterX;
        GameScreen.cellGap = newCellGap;
        GameScreen.cellRows = newCellRows;
    }

    /**
     * Runs a two-answer confirm dialog. Left and right keys (1, 2, 8, 14) flip the highlighted
     * answer; keys 18, 5 and 11 confirm; key 19 goes back. What a confirm does depends on the
     * prompt id in centerX, or on the current command for other prompts.
     */
    private void handleSelect() throws Exception {
        this.showChoice(this.formatText(GameScreen.centerX), GameCanvas.getText(GameScreen.cellGap), GameCanvas.getText(GameScreen.cellRows), this.active);
        if (this.advanceRequested || this.redraw) {
            this.drawMessages();
        }
        this.redraw = false;
        if (GameScreen.lastKey == 1 || GameScreen.lastKey == 2 || GameScreen.lastKey == 8 || GameScreen.lastKey == 14) {
            this.active = !this.active;
            this.confirmSelected = this.active;
            this.advanceRequested = true;
            this.redraw = true;
        } else if (GameScreen.lastKey == 18 || GameScreen.lastKey == 5 || GameScreen.lastKey == 11) {
            this.clearPanel();
            // For prompts 251 and 268, answering no resumes the saved game only when the saved
            // counters[4] matches the current one and, if counters[4] is 1, the saved profile row
            // (byte 384) is also the current bitRow. In every other case the screen resets to 0.
            if (GameScreen.centerX == 251 || GameScreen.centerX == 268) {
                if (!this.active) {
                    if (this.saveData2[374] == this.counters[4]) {
                        if (this.counters[4] == 1 && this.saveData2[384] != this.bitRow) {
                            this.resetTo(0);
                            this.redraw = true;
                        } else {
                            this.restoreSlots();
                        }
                    } else {
                        this.resetTo(0);
                        this.redraw = true;
                    }
                } else {
                    // Answering yes swaps in the follow-up prompt 263 on page 48, so the next
                    // confirm is handled by the branch below.
                    setPrompt(263, 155, 156);
                    this.showPage(48);
                    this.redraw = true;
                }
            } else if (GameScreen.centerX == 263) {
                if (!this.active) {
                    // Going back two entries skips both confirm pages on the screen stack and
                    // returns to the screen that opened them.
                    this.cellX -= 2;
                    this.goToScreen(this.bufferB[this.cellX]);
                    this.redraw = true;
                } else {
                    // Clearing byte 368 marks the stored game as not resumable before the record
                    // is written.
                    this.saveData2[368] = 0;
                    this.buildSaveData();
                    --this.cellX;
                    if (this.counters[4] == 0) {
                        this.goToScreen(1);
                    } else if (this.getEntryName(this.bitRow).length() == 0) {
                        this.textBuffer = new StringBuffer();
                        this.mode = 0;
                        this.goToScreen(70);
                    } else {
                        this.goToScreen(39);
                    }
                    this.redraw = true;
                }
            } else if (this.active) {
                switch (this.command) {
                    case -1: {
                        Button.stopAll();
                        this.setState(20);
                        break;
                    }
                    case 15: {
                        this.buildSaveData();
                        this.cellX = 0;
                        this.goToScreen(0);
                        this.redraw = true;
                        break;
                    }
                    case 16: {
                        this.clearEntry(GameScreen.lookupIndex);
                        // Posting key 19 makes processInput take its back path. The keys are then
                        // cleared so the confirm press does not carry over into the next frame.
                        GameScreen.lastKey = 19;
                        this.processInput();
                        GameCanvas.clearKeys();
                        break;
                    }
                    case 41:
                    case 20: {
                        // counters[5] == 0 starts with the level's chip stack and hint 2; any
                        // other value starts with no chips and hint 3. Command 41 then overrides
                        // the hint with 4.
                        if (this.counters[5] == 0) {
                            this.chipCount = this.level.startingChips();
                            this.hintY = 2;
                            this.computeStats();
                        } else {
                            this.chipCount = 0;
                            this.hintY = 3;
                        }
                        if (this.command == 41) {
                            this.hintY = 4;
                        }
                        this.phase = 0;
                        this.redraw = true;
                        // false saves handNumber - 1, so when the game resumes it replays the hand
                        // that is about to be dealt.
                        this.writeSaveState(false);
                        this.setState(8);
                        break;
                    }
                }
            } else {
                GameScreen.lastKey = 19;
                this.processInput();
                GameCanvas.clearKeys();
            }
        } else if (GameScreen.lastKey == 19) {
            this.processInput();
        }
    }

    /**
     * One frame of input and drawing. The key is read once into lastKey, and the handlers below
     * may rewrite it (for example to 19) to pass on a back action.
     */
    private void updateFrame() throws Exception {
        // After a pause the dialog answer is reset to the first option and a full redraw is
        // forced.
        if (GameCanvas.wasPaused) {
            this.active = false;
            this.redraw = true;
            this.advanceRequested = true;
        }
        GameScreen.lastKey = GameCanvas.readKey();
        // While a message is showing, only the message is updated. Other input goes through only
        // on the frame right after a pause.
        if (GameScreen.exiting) {
            GameScreen.frameCounter2 = 0;
            this.updateMessage();
            if (this.redraw) {
                this.drawMessages();
            }
            if (!GameScreen.exiting) {
                setMessages(this.cursorColumn, this.cursorRow);
            }
            if (!GameCanvas.wasPaused) {
                return;
            }
        }
        switch (this.command) {
            case -1:
            case 15:
            case 20:
            case 41:
            case 16: {
                Button.stopAll();
                this.handleSelect();
                // Returns before drawMessage when the dialog has just moved to page 48, so the old
                // message is not drawn over the new page.
                if (this.redraw && this.bufferB[this.cellX] == 48) {
                    return;
                }
                break;
            }
            case 17: {
                setMessages(-1, 5);
                this.updateSeed();
                // Key 19 reopens the current screen, but only when there is a screen below it on
                // the stack and column 5 of this screen's script row is not -1.
                if (GameScreen.lastKey == 19 && this.cellX > 0 && GameScreen.scriptTable[this.bufferB[this.cellX]][5] != -1) {
                    this.goToScreen(this.bufferB[this.cellX]);
                    this.redraw = true;
                    break;
                }
                break;
            }
            case 2:
            case 21: {
                this.adjustSelection();
                this.processInput();
                break;
            }
            case 29: {
                this.drawStatsPanel();
                this.processInput();
                break;
            }
            case 4: {
                this.handleInput();
                break;
            }
            case 28: {
                this.drawChart();
                this.processInput();
                break;
            }
            case 30: {
                this.resetCursor();
                this.moveSelection();
                // Confirm works only while fewer than 10 screens are stacked.
                if ((GameScreen.lastKey == 18 || GameScreen.lastKey == 5 || GameScreen.lastKey == 11) && this.cellX < 10) {
                    this.checkConfirm();
                    if (GameScreen.inMenu) {
                        this.commitState();
                        this.resetTo(0);
                        this.redraw = true;
                        this.setState(4);
                        GameScreen.inMenu = false;
                        break;
                    }
                    GameScreen.lastKey = 19;
                    this.processInput();
                    GameCanvas.clearKeys();
                    break;
                } else {
                    if (GameScreen.lastKey == 19 && this.cellX > 0 && GameScreen.scriptTable[this.bufferB[this.cellX]][5] != -1) {
                        --this.cellX;
                        this.goToScreen(this.bufferB[this.cellX]);
                        this.redraw = true;
                        break;
                    }
                    break;
                }
            }
            case 32: {
                this.drawSubmenuItems();
                this.moveSelection();
                this.processInput();
                break;
            }
            case 3: {
                this.processInput();
                this.drawPage();
                break;
            }
            case 33: {
                this.redrawPanel(false);
                this.processInput();
                break;
            }
            default: {
                this.checkSpecialOp();
                this.runCurrentOpcode();
                this.moveSelection();
                this.processInput();
                // These commands draw their own content next frame, so the cursor update is
                // skipped. Command 18 is included only while not busy.
                if ((!this.busy && this.command == 18) || this.command == 4 || this.command == 28 || this.command == 31 || this.command == 33 || this.command == 32 || this.command == 29) {
                    if (this.command == 4) {
                        this.initSelection();
                    }
                    return;
                }
                if (this.command != 2 && this.command != 21 && this.command != 30) {
                    this.updateCursor();
                    if (this.autoTimer < 0) {
                        this.redraw = false;
                    }
                }
                if (this.command == 22) {
                    // fade in from -255 towards 0 while the third entry is selected
                    if (this.cellY == 2) {
                        // Moves up 15 per frame, so it takes 17 frames to go from -255 to 0, and
                        // then holds at 0.
                        this.frameOffset += 15;
                        if (this.frameOffset > 0) {
                            this.frameOffset = 0;
                        }
                    } else {
                        // Leaving the third entry resets the fade, so it plays again the next time
                        // that entry is selected.
                        this.frameOffset = -255;
                    }
                    this.drawLetterPanel(this.frameOffset);
                    break;
                }
                break;
            }
        }
        if (GameScreen.exiting) {
            this.drawMessage();
        }
    }

    /**
     * Shows up to 19 lines of pageLines, starting at page cycleA. For example, with 45 lines, page
     * 2 starts at line 38 and shows 7 lines.
     */
    private void drawPage() throws Exception {
        final int start = GameScreen.cycleA * 19;
        int max = Sprite.pageLines.length - start;
        if (max > 19) {
            max = 19;
        }
        this.clearPanel();
        GameScreen.panelSprites[1].setStyle(0);
        GameScreen.panelSprites[1].drawLines(GameCanvas.graphics, this.title, Sprite.pageLines, GameCanvas.screenWidth() >> 1, 10, start, max, 17);
        this.drawMessages();
    }

    /**
     * Sets what adjustSelection reads: the number of options (used as the upper bound), the text
     * id of the prompt, and a value passed through to drawOptions.
     */
    private static void setHint(final int cols, final int timer, final int target) {
        GameScreen.cellCols = cols;
        GameScreen.fadeTimer = timer;
        GameScreen.fadeTarget = target;
    }

    private void adjustSelection() throws Exception {
        if (GameScreen.lastKey == 1 || GameScreen.lastKey == 8) {
            // The selection stops at the ends instead of wrapping, but a redraw is still
            // requested.
            if (this.selectedIndex > 0) {
                this.selectedIndex--;
            }
            this.redraw = true;
        } else if (GameScreen.lastKey == 2 || GameScreen.lastKey == 14) {
            if (this.selectedIndex < GameScreen.cellCols - 1) {
                ++this.selectedIndex;
            }
            this.redraw = true;
        }
        if (this.redraw) {
            this.clearPanel();
            this.drawMessages();
        }
        this.drawOptions(GameCanvas.getText(GameScreen.fadeTimer), this.title, this.selectedIndex, GameScreen.fadeTarget);
        this.redraw = false;
    }

    private void checkSpecialOp() {
        if (this.cardCount != 0 && this.cellY < this.cardCount) {
            final short item = GameScreen.scriptTable[this.bufferB[this.cellX]][6 + this.cellY];
            if (GameScreen.scriptTable[item][3] == 6) {
                // The value this returns is not used.
                this.textBuffer.length();
                if (this.handleTextInput()) {
                    // When the text field takes the key, it is cleared so runCurrentOpcode and
                    // processInput ignore it this frame.
                    GameScreen.lastKey = -1;
                }
            }
        }
    }

    /**
     * Rebuilds the screen stack in bufferB from the root screen 0 and loads the screen at the top.
     * cellX ends as the index of that top entry.
     */
    private void startRound(final int round) {
        switch (round) {
            case 1: {
                this.cellX = 0;
                this.bufferB[this.cellX++] = 0;
                this.bufferB[this.cellX] = 1;
                final int count = this.countUnlocked() + 1;
                // Screen 39 is pushed over screen 1 only in bonus mode 1 when the next unlock
                // index still fits in entryTable.
                if (this.bonus == 1 && count <= GameScreen.entryTable.length) {
                    ++this.cellX;
                    this.bufferB[this.cellX] = 39;
                }
                this.loadScene(this.bufferB[this.cellX]);
                break;
            }
            case 39: {
                this.cellX = 0;
                this.bufferB[this.cellX++] = 0;
                this.bufferB[this.cellX++] = 2;
                this.bufferB[this.cellX] = 39;
                this.loadScene(this.bufferB[this.cellX]);
                break;
            }
            case 3: {
                this.cellX = 0;
                this.bufferB[this.cellX++] = 0;
                this.bufferB[this.cellX] = 3;
                this.loadScene(this.bufferB[this.cellX]);
                break;
            }
            default: {
                this.resetTo(0);
                break;
            }
        }
    }

    private void resetHold() {
        this.cursorWidth = 0;
        setMessages(3, -1);
    }

    /**
     * True only in mode counters[4] != 0 when bombCount has a bit that is not yet in the profile's
     * stored mask bitTable[bitRow][0].
     */
    private boolean hasNewHold() {
        if (this.counters[4] == 0) {
            return false;
        }
        if ((this.bombCount ^ (this.bombCount & this.bitTable[this.bitRow][0])) != 0x0) {
            return true;
        }
        return false;
    }

    /**
     * Goes through the end-of-deal pages in order: 0 panel, 1 panel with details, 2 chart. Key 18
     * moves to the next page, and any stage above 2 advances on its own.
     */
    private void handleDeal() throws Exception {
        GameScreen.lastKey = GameCanvas.readKey();
        if (this.cursorWidth == 0) {
            this.redrawPanel(false);
        } else if (this.cursorWidth == 1) {
            this.redrawPanel(true);
        } else if (this.cursorWidth == 2) {
            this.drawChart();
        } else {
            GameScreen.lastKey = 18;
        }
        if (GameScreen.lastKey == 18) {
            this.redraw = true;
            ++this.cursorWidth;
            // The chart stage is skipped when counters[4] is not 1, or when bitTable[bitRow][2] is
            // at most 1 after pushSlot.
            if (this.cursorWidth == 2) {
                if (this.counters[4] == 1) {
                    this.pushSlot(this.cameraX, this.cameraY);
                    if (this.bitTable[this.bitRow][2] <= 1) {
                        ++this.cursorWidth;
                    }
                } else {
                    ++this.cursorWidth;
                }
            }
            if (this.cursorWidth > 3) {
                if (this.counters[4] == 0) {
                    if (this.bonus <= 3) {
                        this.saveData2[368] = 0;
                    }
                    if (this.bonus == 1) {
                        int count;
                        if ((count = this.countUnlocked() + 1) <= GameScreen.entryTable.length) {
                            // Sets unlock flag bit 8 + count - 1, so count 1 sets bit 8. Once
                            // every entryTable entry is unlocked, bonus mode is turned off
                            // instead.
                            GameScreen.flagBits |= 1 << 8 + count - 1;
                        } else {
                            this.bonus = 0;
                        }
                    }
                    this.buildSaveData();
                }
                this.setState(9);
                this.loadScene(this.bufferB[this.cellX]);
            }
        }
    }

    /**
     * Merges this round into the profile row. New bombCount bits are ORed into both masks, the
     * chip total is kept from going below 0, and each of the three records is replaced only when
     * it is beaten.
     */
    private void packHandData() {
        GameScreen.flagBits |= this.bombCount;
        this.bitTable[this.bitRow][0] |= this.bombCount;
        if (this.getEntryValue(1) + this.chipCount >= 0) {
            this.setEntryValue(1, this.getEntryValue(1) + this.chipCount);
        } else {
            this.setEntryValue(1, 0);
        }
        // each packed entry: 13-bit value in the low bits, 2-bit tag at bit 13
        if (this.getEntryValue(5) < this.bestKey) {
            this.bitTable[this.bitRow][5] = this.bestKey;
            for (int i = 0; i < 5; ++i) {
                final int packed = (this.bestScores[i] & 0x1FFF) | (this.bestTimes[i] & 0x3) << 13;
                this.bitTable[this.bitRow][5 + i + 1] = packed;
            }
        }
        if (this.getEntryValue(3) < this.bestRank) {
            this.setEntryValue(3, this.bestRank);
            this.bitTable[this.bitRow][11] = this.bestScore;
            for (int j = 0; j < 5; ++j) {
                final int packed = (this.barHeights[j] & 0x1FFF) | (this.barValues[j] & 0x3) << 13;
                this.bitTable[this.bitRow][11 + j + 1] = packed;
            }
        }
        // For this record a lower value wins, unlike the two above.
        if (this.getEntryValue(4) > this.chartMax) {
            this.setEntryValue(4, this.chartMax);
            this.bitTable[this.bitRow][17] = this.chartStep;
            for (int k = 0; k < 5; ++k) {
                final int packed = (this.colA[k] & 0x1FFF) | (this.colB[k] & 0x3) << 13;
                this.bitTable[this.bitRow][17 + k + 1] = packed;
            }
        }
    }

    /**
     * Reads the record back in the layout written by buildSaveData. Missing data leaves all state
     * unchanged. Byte 3 is written but not read here.
     */
    private void loadSave() {
        final byte[] d;
        if ((d = GameCanvas.loadRecord("GL_POKER2008")) == null) {
            return;
        }
        GameScreen.pendingChoice = d[0];
        GameScreen.demoMode = (d[1] == 1);
        GameScreen.isEnabled = (d[2] == 1);
        GameScreen.flagBits = (d[4] & 0xFF);
        GameScreen.flagBits |= (d[5] & 0xFF) << 8;
        GameScreen.flagBits |= (d[6] & 0xFF) << 16;
        GameScreen.flagBits |= (d[7] & 0xFF) << 24;
        int pos = 8;
        for (int i = 0; i < 3; ++i) {
            // Names are 8 bytes padded with zeros. trim() strips that padding, so an empty slot
            // reads as "".
            this.labels[i] = new String(d, pos, 8).trim();
            pos += 8;
        }
        for (int j = 0; j < 3; ++j) {
            pos = this.readPlayerRecord(j, pos, d);
        }
        this.hasSave = false;
    }

    // Record layout: 8 header bytes, three 8-byte names, then 28 ints per named profile.
    private byte[] buildSaveData() {
        if (this.saveData2 == null) {
            if ((this.saveData2 = GameCanvas.loadRecord("GL_POKER2008")) == null) {
                this.saveData2 = new byte[938];
            }
        }
        this.saveData2[0] = (byte)GameScreen.pendingChoice;
        this.saveData2[1] = (byte)(GameScreen.demoMode ? 1 : 0);
        this.saveData2[2] = (byte)(GameScreen.isEnabled ? 1 : 0);
        this.saveData2[3] = (byte)(GameScreen.debugMode ? 1 : 0);
        this.saveData2[4] = (byte)(GameScreen.flagBits & 0xFF);
        this.saveData2[5] = (byte)((GameScreen.flagBits & 0xFF00) >> 8);
        this.saveData2[6] = (byte)((GameScreen.flagBits & 0xFF0000) >> 16);
        this.saveData2[7] = (byte)((GameScreen.flagBits & 0xFF000000) >> 24);
        int pos = 8;
        for (int i = 0; i < 3; ++i) {
            int n = 0;
            if (this.labels[i] != null) {
                final byte[] bytes = this.labels[i].getBytes();
                // The name is copied with no length check; more than 8 bytes would run into the
                // next field.
                while (n < bytes.length) {
                    this.saveData2[pos++] = bytes[n++];
                }
            }
            while (n < 8) {
                this.saveData2[pos++] = 0;
                ++n;
            }
        }
        for (int j = 0; j < 3; ++j) {
            if (this.labels[j] != null) {
                for (int k = 0; k < 28; ++k) {
                    this.saveData2[pos++] = (byte)(this.bitTable[j][k] & 0xFF);
                    this.saveData2[pos++] = (byte)((this.bitTable[j][k] & 0xFF00) >> 8);
                    this.saveData2[pos++] = (byte)((this.bitTable[j][k] & 0xFF0000) >> 16);
                    this.saveData2[pos++] = (byte)((this.bitTable[j][k] & 0xFF000000) >> 24);
                }
            } else {
                // A slot with no name keeps whatever bytes were already stored for it (112 = 28
                // ints × 4 bytes).
                pos += 112;
            }
        }
        GameCanvas.saveRecord("GL_POKER2008", this.saveData2);
        return this.saveData2;
    }

    /**
     * Returns the offset after this profile's block. A name of length 0 skips the 112 bytes,
     * matching how buildSaveData leaves empty slots. labels[record] must not be null here.
     */
    private int readPlayerRecord(final int record, int pos, final byte[] data) {
        if (this.labels[record].length() != 0) {
            for (int slot = 0; slot < 28; ++slot) {
                this.bitTable[record][slot] = (data[pos++] & 0xFF);
                this.bitTable[record][slot] |= (data[pos++] & 0xFF) << 8;
                this.bitTable[record][slot] |= (data[pos++] & 0xFF) << 16;
                this.bitTable[record][slot] |= (data[pos++] & 0xFF) << 24;
            }
        } else {
            pos += 112;
        }
        return pos;
    }

    private void reloadSave() {
        this.saveData2 = GameCanvas.loadRecord("GL_POKER2008");
    }

    /**
     * Game state is stored from byte 368: flag 368, counters 370–383, row 384, then the board, 10
     * bytes for each of 9 seats starting at 388, and more up to byte 937.
     */
    private void writeSaveState(final boolean keepAll) {
        this.saveData2 = this.buildSaveData();
        // 1 marks the stored game as resumable; hasSaveData checks this byte.
        this.saveData2[368] = 1;
        for (int i = 0; i < 14; ++i) {
            this.saveData2[370 + i] = (byte)this.counters[i];
        }
        this.saveData2[384] = (byte)this.bitRow;
        this.saveData2[385] = this.board.dealerSeat;
        this.saveData2[386] = this.board.roundIndex;
        GameCanvas.writeInt(this.saveData2, 387, this.board.pot);
        for (int card = 0; card < 9; ++card) {
            final int off = card * 10;
            if (this.board.players[card] != null) {
                this.saveData2[388 + off + 0] = (byte)this.board.players[card].seatId;
                this.saveData2[388 + off + 1] = (byte)this.board.players[card].style;
                this.saveData2[388 + off + 2] = (byte)this.board.players[card].state;
                this.saveData2[388 + off + 3] = (byte)this.board.players[card].face;
                this.saveData2[388 + off + 5] = (byte)this.board.players[card].cardTwo;
                this.saveData2[388 + off + 4] = (byte)this.board.players[card].cardOne;
                final int value = this.board.players[card].chips;
                GameCanvas.writeInt(this.saveData2, 388 + off + 6, value);
            } else {
                for (int m = 0; m < 6; ++m) {
                    this.saveData2[388 + off + m] = 0;
                }
                // An empty seat has zero bytes and chips set to -1.
                GameCanvas.writeInt(this.saveData2, 388 + off + 6, -1);
            }
        }
        final int savedHand = (keepAll ? this.board.handNumber : (this.board.handNumber - 1));
        // Together with the fields below, this is stored in single bytes, so values outside
        // −128..127 wrap.
        this.saveData2[478] = (byte)savedHand;
        this.saveData2[479] = (byte)this.board.blindLevel;
        this.saveData2[480] = (byte)this.board.startSeat;
        for (int j = 0; j < this.board.seatStatus.length; ++j) {
            this.saveData2[481 + j] = this.board.seatStatus[j];
            this.saveData2[490 + j] = this.board.seatActions[j];
            this.saveData2[499 + j] = this.board.seatOrder[j];
        }
        for (int i = 0; i < 4; ++i) {
            GameCanvas.writeInt(this.saveData2, 508 + i * 4, this.board.sidePots[i]);
        }
        for (int i = 0; i < 4; ++i) {
            GameCanvas.writeInt(this.saveData2, 524 + i * 4, this.board.potShares[i]);
        }
        for (int i = 0; i < this.board.seatActive.length; ++i) {
            this.saveData2[540 + i] = (byte)(this.board.seatActive[i] ? 1 : 0);
        }
        this.saveData2[551] = (byte)this.board.activeCount;
        for (int i = 0; i < this.bonusValues.length; ++i) {
            GameCanvas.writeInt(this.saveData2, 560 + i * 4, this.bonusValues[i]);
        }
        this.saveData2[620] = (byte)this.bestKey;
        for (int i = 0; i < 5; ++i) {
            this.saveData2[621 + i] = (byte)this.bestScores[i];
            this.saveData2[626 + i] = (byte)this.bestTimes[i];
        }
        GameCanvas.writeInt(this.saveData2, 631, this.bestRank);
        this.saveData2[635] = (byte)this.bestScore;
        for (int i = 0; i < 5; ++i) {
            this.saveData2[636 + i] = (byte)this.barHeights[i];
            this.saveData2[641 + i] = (byte)this.barValues[i];
        }
        GameCanvas.writeInt(this.saveData2, 646, this.chartMax);
        this.saveData2[650] = (byte)this.chartStep;
        for (int i = 0; i < 5; ++i) {
            this.saveData2[651 + i] = (byte)this.colA[i];
            this.saveData2[656 + i] = (byte)this.colB[i];
        }
        for (int i = 0; i < 60; ++i) {
            GameCanvas.writeInt(this.saveData2, 661 + i * 4, this.handHistory[i]);
        }
        this.saveData2[901] = (byte)GameState.difficulty;
        for (int i = 0; i < 9; ++i) {
            GameCanvas.writeInt(this.saveData2, 902 + i * 4, GameState.savedChips[i]);
        }
        GameCanvas.saveRecord("GL_POKER2008", this.saveData2);
    }

    private boolean hasSaveData() {
        return this.saveData2 != null && this.saveData2[368] != 0;
    }

    private void restoreSlots() {
        for (int i = 0; i < 14; ++i) {
            this.counters[i] = this.saveData2[370 + i];
        }
        this.hasSave = true;
        this.redraw = true;
        this.setState(12);
    }

    private void checkResume() {
        // A game can be resumed only in counters[4] mode 1, for the same profile row, and with
        // counters 0, 5 and 6 equal to the saved ones.
        if (this.hasSaveData() && this.saveData2[374] == 1 && this.bitRow == this.saveData2[384] && this.saveData2[370] == this.counters[0] && this.saveData2[376] == this.counters[6] && this.saveData2[375] == this.counters[5]) {
            this.hasSave = true;
            this.redraw = true;
        }
    }

    /**
     * Each record is a count n followed by n little-endian shorts. Fields 1 and 2 form the id;
     * fields 3, 4, 5 and 8 are packed into one byte each, with -1 in field 4 stored as 255. A
     * count of 0 is skipped. A record needs at least 9 fields.
     */
    private void loadCardTable(final int resource) throws Exception {
        int pos = 0;
        int fieldCount = 0;
        this.buttonCount = 0;
        this.cardsCount = 0;
        GameCanvas.openPack("/10");
        final byte[] data = GameCanvas.readPackEntry(0 + resource);
        GameCanvas.closePack();
        final short[] values = new short[20];
        while (pos < data.length) {
            if ((fieldCount = (data[pos++] & 0xFF)) == 0) {
                continue;
            }
            for (int s = 0; s < fieldCount; ++s) {
                values[s] = (short)((data[pos++] & 0xFF) | (data[pos++] & 0xFF) << 8);
            }
            this.buttonIds[this.buttonCount * 2] = ((values[1] & 0xFFFF) | (values[2] & 0xFFFF) << 16);
            this.buttonIds[this.buttonCount * 2 + 1] = (values[3] & 0xFF);
            if (values[4] == -1) {
                values[4] = 255;
            }
            this.buttonIds[this.buttonCount * 2 + 1] |= (values[4] & 0xFF) << 8;
            this.buttonIds[this.buttonCount * 2 + 1] |= (values[5] & 0xFF) << 16;
            this.buttonIds[this.buttonCount * 2 + 1] |= (values[8] & 0xFF) << 24;
            // Only records with field 4 not equal to 255 get a Button slot.
            if ((this.buttonIds[this.buttonCount * 2 + 1] >> 8 & 0xFF) != 0xFF) {
                ++this.cardsCount;
            }
            ++this.buttonCount;
        }
        this.buttons = new Button[this.cardsCount];
    }

    /**
     * Loads only the cursor panels the card table uses. Afterwards every panel except index 8 is
     * released, and panel 8 must have been loaded by then.
     */
    private void loadSprites() throws Exception {
        for (int i = 0; i < this.buttonCount; ++i) {
            final int slot = this.buttonIds[i * 2 + 1] & 0xFF;
            if (GameScreen.cursorPanels[slot] == null) {
                GameScreen.cursorPanels[slot] = new Sprite();
            }
        }
        GameCanvas.openPack("/9");
        for (int j = 0; j < 12; ++j) {
            if (GameScreen.cursorPanels[j] != null) {
                GameScreen.cursorPanels[j].load(GameCanvas.readPackEntry(j), 0);
            }
        }
        GameCanvas.closePack();
        this.drawSprites();
        for (int k = 0; k < 12; ++k) {
            if (k == 8) {
                GameScreen.cursorPanels[k].prepare(0, 0, 3, -1);
                GameScreen.cursorPanels[k].commit();
            } else {
                GameScreen.cursorPanels[k] = null;
            }
        }
    }
}
