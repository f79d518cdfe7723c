public final class GameScreen extends GameCanvas
{
    /**
     * Replaces the stored best only when the new entry ranks strictly higher. A lower key never
     * wins. An equal key falls back to comparing the score arrays. Exactly five scores and five
     * times are copied, so both arrays must hold at least five entries.
     */
    public final void updateBest(int key, int[] scores, int[] times) {
        if (key < bestKey) return;
        int cmp;
        if ((cmp = GameState.compareKeys(bestKey, key)) == 0)
            cmp = GameState.compareScores(bestScores, scores, bestKey);
        // A tie (cmp == 0) keeps the existing best, so an equal result never overwrites it.
        if (cmp >= 0) return;
        bestKey = key;
        for (int idx = 0; idx < 5; idx++) {
            bestScores[idx] = scores[idx];
            bestTimes[idx] = times[idx];
        }
    }

    /**
     * Returns every statistic to its empty state. A value of -1 in the per-slot arrays marks a
     * slot as unused, as distinct from a real zero.
     */
    private void resetStats() {
        for (int idx = 0; idx < bonusValues.length; idx++) bonusValues[idx] = 0;
        bestKey = 0;
        for (int idx = 0; idx < 5; idx++) {
            bestScores[idx] = -1;
            bestTimes[idx] = -1;
        }
        bestRank = 0;
        bestScore = 0;
        for (int idx = 0; idx < 5; idx++) {
            barHeights[idx] = -1;
            barValues[idx] = -1;
        }
        chartMax = 0;
        chartStep = 0;
        for (int idx = 0; idx < 5; idx++) {
            leftColumn[idx] = -1;
            rightColumn[idx] = -1;
        }
    }

    /**
     * Derives integer percentages from the raw counters in bonusValues. Each division is guarded
     * so that a zero divisor yields 0 instead of throwing ArithmeticException.
     */
    private void computeStats() {
        potSize = bonusValues[0];
        if (bonusValues[8] > 0) armorValue = bonusValues[9] * 100 / bonusValues[8];
        else armorValue = 0;
        if (bonusValues[10] > 0) damageValue = bonusValues[10] * 100 / bonusValues[0];
        else damageValue = 0;
        // The three shares are percentages of bonusValues[10]. Integer division truncates each
        // one, so their sum can fall below 100.
        if (bonusValues[10] > 0) {
            healthValue = bonusValues[11] * 100 / bonusValues[10];
            dodgeValue = bonusValues[12] * 100 / bonusValues[10];
            critValue = bonusValues[13] * 100 / bonusValues[10];
            int sum;
            // The lost remainder goes to crit, or to dodge when crit is 0, so the shares add to
            // 100 for display. For example, 33 + 33 + 33 = 99 makes crit 34. If all three counters
            // are 0, dodge receives the full 100.
            if ((sum = healthValue + dodgeValue + critValue) < 100) {
                if (critValue > 0) critValue += 100 - sum;
                else dodgeValue += 100 - sum;
            }
        } else {
            healthValue = 0; dodgeValue = 0; critValue = 0;
        }
        cameraX = damageValue;
        if (bonusValues[14] > 0) {
            int rest;
            // The divisor is bonusValues[14] minus bonusValues[1]. It can be zero or negative even
            // when bonusValues[14] is positive, which is why it is checked again before dividing.
            int other = (rest = bonusValues[14]) - bonusValues[1];
            int total = bonusValues[4] + bonusValues[5] + bonusValues[6] + bonusValues[7];
            if (other > 0) cameraY = total * 100 / other;
            else cameraY = 0;
        } else cameraY = 0;
    }

    /**
     * Advances the game by one frame. It runs the state machine selected by state, and each case
     * either moves to the next state or waits for time or input. The whole machine is skipped
     * while busy, and clearStateAll runs instead.
     */
    private void tick() throws Exception {
        // Coming back from a hidden display stops all sounds and forces a full redraw. It also
        // resets to screen 57 unless the current state is one of the menu or dialog states (13 to
        // 16, 18) or a reset is already in progress.
        if (wasHidden) { Button.stopAll();
            if (state != 13 && state != 14 && state != 15 && state != 16 && state != 18 && !busy) {
                setCursor(savedX, savedY);
                resetTo(57); busy = true;
            }
            if (busy) clearState();
            frameCount = 0; active = false;
            redraw = true; advanceRequested = true; }
        if (!busy) {
            if (skipping && Button.isPlaying(0) && Button.getState(0) == 3) Button.stop(0);
            if (!exiting) {
                if (state > 1 && state < 11 && board.phase >= 2 && board.phase <= 6) {
                    if (subState == -1 || subState == 0 || subState == 4) {
                        // lastValue is clamped to 0 or 1. The slot and status bar (flag 2) are
                        // redrawn only when it crosses between the two values, not on every frame
                        // the key is held.
                        if (keyStates[5] > 0 || keyStates[11] > 0) { if (lastValue < 1) { redraw = true; pendingFlags |= 2; } elapsedTime = 0; lastValue++; if (lastValue > 1) lastValue = 1; }
                        else { if (lastValue > 0) { redraw = true; pendingFlags |= 2; } lastValue--; if (lastValue < 0) lastValue = 0; }
                        if (lastValue > 0) dirty = true; else dirty = false; redraw = true;
                        if (state != 3 && state != 6) {
                            // OR-ing in 0xffffffff sets every pending bit, making pendingFlags -1.
                            // drawHud treats -1 as a request for a full redraw rather than for
                            // partial regions.
                            if (isKeyPressed(6)) { confirmed = true; redraw = true; pendingFlags |= 0xffffffff; }
                            else if (isKeyReleased(6) && confirmed) { confirmed = false; redraw = true; pendingFlags |= 0xffffffff; }
                        }
                    } else if (subState == 1) { elapsedTime = 0; if (lastValue < 1) { lastValue = 1; redraw = true; dirty = true; } }
                    // A skip key pressed during a computer turn sets skipping. This clears the
                    // wait budget in coins, so the computer turns resolve without their delays.
                    if (state >= 7 && state <= 9 && (keyStates[19] < 0 || keyStates[4] < 0 || keyStates[12] < 0) && board.currentPlayer().isComputer()) { skipping = true; coins = 0; allowInput = true; }
                }
                // The key at index 18 aborts play from any in-game state. It restores the cursor,
                // resets to screen 57, and returns before the state switch runs.
                if (state >= 1 && state <= 12 && keyStates[18] < 0) { busy = true; redraw = true; setCursor(savedX, savedY); resetTo(57); Button.stopAll(); return; }
                if (subState == -1 || subState == 1 || subState == 0) updateSprites();
            } else updateMessage();
            switch (state) {
            case 1:
                if (autoPlay) {
                    // Once tickPhase reports completion, the round is reset and some HUD sprites
                    // are released before normal play begins at state 2.
                    if (!tickPhase()) { board.resetRound(); setState((byte)2); hudSprites[0] = null; hudSprites[1] = null; hudSprites[11] = null; autoPlay = false; }
                    else if (!allowInput && holdType != 5) redraw = true; clock = 0; flashing = false; return;
                }
                pendingFlags |= 0xffffffff;
                // The save runs on every fifth pass through this state: clock counts 0 to 4, then
                // the save resets it.
                if (clock == 4) { writeSaveState(true); clock = 0; flashing = true; }
                else { clock++; flashing = false; }
                board.resetRound(); setState((byte)2); return;
            case 2:
                elapsed += frameDelta;
                if (keyStates[19] < 0 || keyStates[4] < 0 || keyStates[12] < 0) { skipping = true; setState((byte)3); elapsed = 0; return; }
                // State 2 advances by itself after 2000 ms, or at once on a skip key.
                if (elapsed > 2000) { setState((byte)3); elapsed = 0; return; }
                break;
            case 3:
                if (board.phase == 2 || allowInput) { board.resetRound(); setState((byte)5); return; } return;
            case 4:
                // menuFlags doubles as a mode. A value of -1 means a timed advance that ends in
                // updateTurn. Any other value is the state to enter once the board finishes;
                // isIdle relies on this.
                if (menuFlags == -1) board.advance(frameDelta); else board.step();
                if (board.finished || keyStates[19] < 0 || keyStates[4] < 0 || keyStates[12] < 0) { if (menuFlags == -1) { updateTurn(); return; } setState(menuFlags); return; } redraw = true; return;
            case 5:
                redraw = true; board.deal(); setState((byte)6); return;
            case 6:
                // Away from phase 2, dealing waits at least waitTime and also until allowInput is
                // set, unless a skip key is pressed.
                if (board.phase != 2) { elapsed += frameDelta; if (keyStates[19] >= 0 && keyStates[4] >= 0 && keyStates[12] >= 0) { if (elapsed < waitTime) return; if (!allowInput) return; pendingFlags |= 0xffffffff; } }
                updateHand();
                if (!roundOver && board.activeCount >= 1) { board.nextPlayer(); setState((byte)7); return; }
                setState((byte)10); return;
            case 7:
                if (board.currentPlayer().isLocal()) allowInput = true;
                if (allowInput) {
                    if (board.currentPlayer().isComputer()) board.currentPlayer().think();
                    else { subState = 0; pendingFlags |= 0xffffffff; if (!Button.isPlaying(0)) Button.play(0, 16, 1, soundOn ? 100 : 0, 0); }
                    setState((byte)8); return; } break;
            case 8:
                // A computer turn lasts at least coins milliseconds unless the player is skipping.
                if (board.currentPlayer().isComputer()) { elapsed += frameDelta; if (elapsed <= coins && !skipping) break;
                    board.endTurn(); if (!skipping) playResultSound(); elapsed = 0; updateMenuCursor(); setState((byte)9); return; }
                if (!demoMode) { setState((byte)18); return; }
                // After 5000 ms without a decision, the prompt starts blinking. The redraw is
                // forced on the frame that crosses the threshold.
                if (subState != 2 && subState != 3) { elapsedTime += frameDelta; if (elapsedTime >= 5000) { GraphicsUtil.tickBlink(1000); if (elapsedTime - frameDelta < 5000 || debugCount == 0) redraw = true; } }
                // A player who has raised the maximum number of times and has not chosen action 4
                // is forced to action 5 before the turn ends.
                if (!updateState()) { elapsedTime = 0; if (level.maxRaises() > 0 && level.raiseCount == level.maxRaises() && level.action != 4) level.action = 5; board.endTurn(); recordActorState(); playResultSound(); skipping = false; subState = -1; setState((byte)9); return; } break;
            case 9:
                // The first 1000 ms after a turn hold input off, so a key from the previous turn
                // cannot carry into the next.
                if (!skipping) { elapsed += frameDelta; if (elapsed < 1000) { allowInput = false; return; }
                    if (allowInput) {
                        if (board.playerCount == 1) { setState((byte)11); return; }
                        if (board.hasNextPlayer()) { if (board.currentPlayer().isLocal()) difficulty = level.action; board.nextPlayer(); setState((byte)7); return; }
                        if (board.activeCount <= 1) roundOver = true; setState((byte)10); return; } break; }
                // While skipping, computer turns and phase changes run back to back inside one
                // frame. The loop returns only when a human's turn comes up, the round ends, or
                // one player remains.
                while (board.playerCount > 1) {
                    if (!roundOver && board.hasNextPlayer()) { board.nextPlayer(); if (board.currentPlayer().isComputer()) { board.currentPlayer().think(); board.endTurn(); continue; } difficulty = level.action; skipping = false; setState((byte)7); return; }
                    // With at most one active player left, the round ends immediately unless the
                    // local level has folded. In that case play continues through the remaining
                    // phases with roundOver set.
                    if (board.activeCount <= 1) { if (!level.isFolded()) { skipping = false; roundOver = false; setState((byte)10); return; } roundOver = true; }
                    board.nextPhase(); recordHazardStats();
                    // Phase 6 is treated as the last phase. Any earlier phase deals and continues,
                    // and it marks the round over when the board cannot continue.
                    if (board.phase != 6) { board.resetRound(); updateHand(); if (!board.canContinue()) { roundOver = true; continue; } board.nextPlayer(); if (board.currentPlayer().isComputer()) { board.currentPlayer().think(); board.endTurn(); continue; } difficulty = level.action; skipping = false; roundOver = false; setState((byte)7); return; }
                    setState((byte)11); return; }
                setState((byte)11); return;
            case 10:
                board.reset(); board.collectBets(); board.nextPhase(); recordHazardStats();
                if (board.phase != 6) { if (!board.canContinue()) roundOver = true; hasExtras = roundOver || skipping; menuFlags = 3; } else { board.resetRound(); menuFlags = 11; }
                setState((byte)4); return;
            case 11: setState((byte)12); return;
            case 12:
                // Each message stays up until a key is pressed or 5000 ms pass. When there are no
                // messages left, a new round starts.
                elapsed += frameDelta; if (keyStates[19] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0 && elapsed < 5000) break;
                board.nextMessage();
                if (board.message == null) { board.reset(); board.startRound(); menuFlags = -1; setState((byte)4); return; }
                elapsed = 0; redraw = true; return;
            case 13: case 14: updatePage(); return;
            case 15:
                if (keyStates[1] >= 0 && keyStates[8] >= 0 && keyStates[2] >= 0 && keyStates[14] >= 0) {
                    if (keyStates[18] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0) {
                        if (keyStates[19] < 0) { computeStats(); hintY = 2; redraw = true; setMessages(-1, -1); openMenu(8); return; } break;
                    }
                    if (!active) { hintY = 2; computeStats(); openMenu(8); setMessages(-1, -1); redraw = true; return; }
                    int threshold = stageTable[counters[6]][4];
                    // When the threshold from stageTable is reached, the stage result is stored
                    // and the game resets to screen 85. Otherwise the menu reopens.
                    if (counters[4] == 1) {
                        if (bitTable[bitRow][1] >= threshold) { busy = true; redraw = true; setCursor(savedX, savedY); baseLine = stageTable[counters[6]][4]; GameCanvas.storeValue(currentLang, 1); resetTo(85); return; }
                        hintY = 2; openMenu(8);
                    } else {
                        redraw = true;
                        // A new game seats the local level with 100 times the board stake in
                        // chips.
                        level.setChips(100 * board.stake); level.resetHand(); level.status = 1; board.addPlayer(level, 0);
                        board.begin(); setState((byte)1);
                    }
                    return;
                } active = !active; advanceRequested = true; return;
            case 16:
                if (keyStates[5] < 0 || keyStates[11] < 0 || keyStates[18] < 0) {
                    setState((byte)1); hasMenu = true; redraw = true;
                    renderStatus(false); drawAll(); openMenu(12); return;
                } break;
            case 18: updateCharge(); break;
            } return;
        } clearStateAll();
    }

    public final boolean isIdle() {
        // Idle means state 4 in its timed-advance mode (menuFlags == -1), between rounds.
        if (state == 4 && menuFlags == -1) return true;
        return false;
    }

    private void checkTutorial() throws Exception {
        // Fires when logCount is 4, 7, 10, 13 and so on, during phase 1. Values 7 and 13 (where
        // logCount - 1 is a multiple of 6) draw the histogram, and 4 and 10 draw the table.
        if (logCount > 1 && (logCount - 1) % 3 == 0 && board.phase == 1) {
            if ((logCount - 1) % 6 == 0) drawHistogram();
            else drawHighScoreTable();
        }
    }

    // Draws the screen parts selected by the bit mask; returns true when the rest of the frame is skipped.
    private boolean handleFlags(int flags) throws Exception {
        if ((flags & 1) != 0) {
            if (!busy) drawBackground();
            else { resetDisplay(); drawAll(); }
        }
        // Returning true makes drawHud stop for this frame. Only the status bar is drawn while a
        // reset or the exit sequence is under way.
        if ((flags & 2) != 0 && (busy || exiting)) {
            if (!busy) drawStatusBar();
            return true;
        }
        if ((flags & 4) != 0) drawCounters();
        if ((flags & 8) != 0) drawLabels();
        if ((flags & 0x10) != 0 && state >= 3 && state <= 11 && board.phase > 1) drawSlot(130, 318, dirty, lastValue);
        if ((flags & 0x20) != 0 && (confirmed || state == 2)) board.draw(GameCanvas.graphics);
        if ((flags & 0x40) != 0) checkTutorial();
        // Bit 0x10000 is outside the low nine bits, so a redraw with 511 never triggers render
        // here. The panel-effect path passes 66047 (0x101FF) to include it.
        if ((flags & 0x10000) != 0 && (state > 1 || bonusValues[0] > 1)) render();
        return false;
    }

    static int savedX;
    static int savedY;
    static GloftMIDP midlet;
    static Sprite[] hudSprites;
    static Sprite[] menuSprites;
    static Sprite[] panelSprites;
    static Sprite[] effectSprites;
    static Sprite[] cardSprites;
    Button button;
    public String[] texts;
    public boolean soundOn;
    public int selection;
    public int selectionCount;
    public boolean active;
    public int[] values;
    public StringBuffer textBuffer;
    public byte mode;
    public int[] counters;
    public int total;
    public byte state;
    public byte holdType;
    public byte subState;
    public byte nextState;
    public int timer;
    public GameState board;
    public int areaX;
    public int areaY;
    public int areaWidth;
    public int areaHeight;
    public Level level;
    public byte[] data;
    public boolean dirty;
    public int lastValue;
    public byte stage;
    public boolean confirmed;
    public boolean redraw;
    public boolean advanceRequested;
    public int hintY;
    public boolean hasMenu;
    public boolean loaded;
    public boolean busy;
    public boolean autoPlay;
    static boolean soundFlag;
    static boolean vibrationFlag;
    static int debugCount;
    public boolean roundOver;
    public boolean hasExtras;
    public boolean skipping;
    public byte difficulty;
    public int elapsed;
    public int coins;
    public int waitTime;
    public int bonusTimer;
    public boolean allowInput;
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
    public int[] leftColumn;
    public int[] rightColumn;
    public int potSize;
    public int armorValue;
    public int damageValue;
    public int healthValue;
    public int dodgeValue;
    public int critValue;
    public int cameraX;
    public int cameraY;
    public int logCount;
    public static boolean exiting;
    public static int marginX;
    public static int marginY;
    static boolean messageShown;
    static String statusText;
    static int clock;
    static boolean flashing;
    static int pendingFlags = 0;
    static int[] clipBuffer = new int[4];
    int[] primaryBuffer; int[] secondaryBuffer;
    int cellX; int cellY; int cardCount; int cellH; int cellZ;
    static int flagBits; static int dialogTimer;
    int[][] bitTable; int bitRow; int baseLine;
    static boolean demoMode = false;
    static String currentLang;
    byte menuFlags;
    public static int elapsedTime;
    public static int frameCount;

    private void drawHud() throws Exception {
        if (state >= 7 && state <= 9 && board.currentPlayer().isComputer()) { redraw = true; advanceRequested = true; }
        if (board.isAnimating()) { redraw = true; advanceRequested = true; }
        if (redraw) advanceRequested = true;
        // A pending reset discards all partial-redraw requests.
        if (busy) pendingFlags &= 0;
        int handled = 0;
        // A pendingFlags value of -1 (every bit set) skips the partial regions below. With redraw
        // set, it then falls through to the full handleFlags(511) call.
        if ((pendingFlags & ~0) != -1 && pendingFlags != 0 && (redraw || advanceRequested)) {
            if ((pendingFlags & 1) == 1) { GameCanvas.setClip(0, 255, 89, 71); renderStatus(false);
                if (state > 1 || bonusValues[0] > 1) render();
                pendingFlags &= ~1; handled = 1; }
            if ((pendingFlags & 2) == 2) {
                if (!level.isFolded() && !board.hidden) { GameCanvas.setClip(88, 280, 82, 40); renderStatus(false); }
                if (state >= 3 && state <= 11 && board.phase > 1) drawSlot(130, 318, dirty, lastValue);
                pendingFlags &= ~2; handled = 1; }
            if ((pendingFlags & 4) == 4) { GameCanvas.setClip(117, 255, 123, 50); renderStatus(false); drawCounters(); pendingFlags &= ~4; handled = 1; }
            if ((pendingFlags & 8) == 8) { GameCanvas.setClip(96, 255, 61, 25); renderStatus(false); drawCounters(); pendingFlags &= ~8; handled = 1; }
            // 103 is 0x67: background, status bar, counters, board and tutorial.
            if ((pendingFlags & 128) == 128) { GameCanvas.setClip(0, 46, GameCanvas.screenWidth(), 160); handleFlags(103); pendingFlags &= ~128; handled = 1; }
            // The clip is a band two panel-sprite heights tall, starting one height above
            // clipBuffer[0].
            if ((pendingFlags & 64) == 64) { GameCanvas.setClip(0, clipBuffer[0] - panelSprites[2].getHeight(), GameCanvas.screenWidth(), 2 * panelSprites[2].getHeight()); handleFlags(66047); pendingFlags &= ~64; handled = 1; }
        }
        GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
        // A full redraw runs only when no partial region was handled this frame. It clears the
        // nine low pending bits that it covers.
        if (redraw && handled == 0) { pendingFlags &= ~511; if (handleFlags(511)) return; }
        switch (state) {
        case 1: if (autoPlay) { drawPhase(true); repaintScreen(); } break;
        case 3:
            if (board.phase > 2 && board.phase < 6) {
                if (!hasExtras) drawTitleIcon();
                else if (redraw) drawTitleIcon();
            } break;
        case 5: case 6:
            if (board.phase > 2 && board.phase < 6 && redraw) { board.drawCards(GameCanvas.graphics); drawTitleIcon(); } break;
        case 7:
            if (redraw) if (board.currentPlayer().isComputer()) if (!allowInput) prepareScreen(); break;
        case 8:
            if (redraw) if (board.currentPlayer().isComputer()) prepareScreen(); break;
        case 9:
            if (redraw) if (board.currentPlayer().isComputer()) if (!allowInput) prepareScreen();
            // bonusTimer drops by 10 each frame during a computer turn, and input is enabled only
            // once it goes negative.
            if (board.currentPlayer().isComputer()) { if (bonusTimer >= 0) bonusTimer -= 10; else allowInput = true; }
            else allowInput = true; break;
        case 12:
            if (redraw) { drawFrameBox(30, 10, 180, 52);
                drawTextSized(panelSprites[1], 0, board.message, GameCanvas.screenWidth() >> 1, 36, 172, 6, 0, 3);
                board.drawMessage(GameCanvas.graphics); } break;
        case 13: case 14: drawMenuFrame(); break;
        case 15: if (!busy) drawChoice(GameCanvas.getText(40), GameCanvas.getText(85), GameCanvas.getText(86), active); break;
        case 16: { GameCanvas.setColor(0); GameCanvas.fillRect(0, 108, GameCanvas.screenWidth(), 112);
                GameCanvas.setColor(16777215); GameCanvas.drawRect(0, 108, GameCanvas.screenWidth() - 1, 111);
                Object placeholder = null;
                String prompt;
                if (board.winnerCount() > 1) prompt = GameCanvas.getText(42);
                else prompt = GameCanvas.getText(41);
                panelSprites[2].setPalette(0);
                panelSprites[2].drawString(GameCanvas.graphics, prompt, GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1, 3); break; }
        case 18:
            if (redraw) { Sprite iconSprite = hudSprites[9]; Sprite textSprite = panelSprites[1];
                GameCanvas.setColor(0); GameCanvas.fillRect(0, 39, GameCanvas.screenWidth(), 186);
                GameCanvas.setColor(16777215); GameCanvas.drawRect(0, 38, GameCanvas.screenWidth(), 186);
                System.out.println("Draw Action chippppp");
                iconSprite.paintFrame(GameCanvas.graphics, 0, 38, 115, 0, 0, 0);
                byte[] info = level.cards;
                int delta = board.pot - level.bet;
                String topLabel = GameCanvas.getText(10 + info[1]);
                String nameLabel = GameCanvas.getText(10 + info[0]);
                String hintLabel = GameCanvas.getText(15);
                String bottomLabel = GameCanvas.getText(10 + info[2]);
                textSprite.drawText(GameCanvas.graphics, nameLabel, 66, 115, 3);
                if (info[1] == 2) { textSprite.drawText(GameCanvas.graphics, topLabel, 23, 115, 33);
                    textSprite.drawText(GameCanvas.graphics, formatPrice(delta), 23, 117, 17); }
                else textSprite.drawText(GameCanvas.graphics, topLabel, 23, 115, 3);
                textSprite.drawText(GameCanvas.graphics, hintLabel, 38, 91, 3);
                textSprite.drawText(GameCanvas.graphics, bottomLabel, 38, 136, 3);
                drawText(textSprite, 3, GameCanvas.getText(3), GameCanvas.screenWidth(), 39, 40);
                int iconWidth = iconSprite.getFrameWidth(0) + (iconSprite.getFrameWidth(0) >> 1);
                int textY = 39 + textSprite.getLineHeight();
                int textX = GameCanvas.screenWidth() - iconWidth - 1;
                int textTop = 186 - textSprite.getHeight();
                drawTextSized(textSprite, 0, GameCanvas.getText(4), iconWidth, textY, textX, textTop, 0, 20); } break;
        }
        // render is skipped when a partial region already drew this frame, in state 18, and while
        // a menu is open.
        if ((redraw || advanceRequested) && (state > 1 || bonusValues[0] > 1) && handled == 0 && state != 18 && !hasMenu) render();
        if (redraw) { if (!hasMenu) repaintScreen(); redraw = false; }
    }

}
