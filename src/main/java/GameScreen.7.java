import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas {
    static Sprite[] iconSprites;

    static Sprite[] uiSprites;

    static Sprite[] extraSprites;

    static Sprite[] fontSprites;

    static Sprite[] portraitSprites;

    public boolean active;

    public byte state;

    public byte phase2;

    public byte subState;

    public byte savedSubState;

    public int cursor;

    public GameState board;

    public Level level;

    public boolean confirmed;

    public String titleText;

    public String title;

    public boolean redraw;

    public boolean advanceRequested;

    public int autoTimer;

    public int hintY;

    public boolean hasMenu;

    public boolean hasDialog;

    public boolean busy;

    public boolean autoPlay;

    public byte difficulty;

    public int elapsed;

    public int armor;

    public boolean allowInput;

    public int[] bonusValues;

    public int bestRank;

    public int bestScore;

    public int[] barHeights;

    public int[] barValues;

    public int chartMax;

    public int chartStep;

    public int[] colA;

    public int[] colB;

    public int actionTimer;

    public int accum;

    public int pendingAction;

    public static boolean exiting;

    static int clock;

    static boolean flashing;

    static int holdTicks2;

    static int pendingFlags = 0;

    static Image backBuffer;

    static Graphics backGraphics;

    static int[] clipBuffer = new int[4];

    int[] bufferA;

    int[] bufferB;

    int holdA = 0;

    int downArrowX = 0;

    static int lastKey;

    short[] textWidths;

    int baseY = 120;

    int menuTop;

    int animTicks;

    int menuLeft;

    int menuRight;

    public static int elapsedTime;

    public static int bgX = 0;

    boolean confirmSelected = false;

    private boolean updateTimedState() {
        boolean result = true;
        this.actionTimer -= GameCanvas.deltaTime;
        // Forces every redraw flag on while a timed action is running, so the whole screen
        // repaints each frame until the timer expires.
        pendingFlags |= 4294967295L;
        this.elapsed = 1000;
        // The queued action only takes effect once actionTimer has counted down below zero; until
        // then the method just keeps requesting redraws and returns true.
        if (this.actionTimer < 0) {
            elapsedTime = 0;
            // The queued action becomes the visible sub-state, and pendingAction is cleared to -1
            // after the switch so the action fires exactly once.
            this.subState = (byte) this.pendingAction;
            switch (this.subState) {
                case 0:
                    // An accum of 1 means no follow-up action is chosen and the turn ends at once,
                    // returning false.
                    if (this.accum == 1) {
                        result = false;
                        break;
                    } else {
                        byte nextKind;
                        // Otherwise the slot 1 action is taken unless it is 5; when it is 5 the
                        // method returns true and the turn stays open.
                        if ((nextKind = this.level.getAction(1)) != 5) {
                            this.level.action = nextKind;
                            if (nextKind == 2) {
                                // The amount to call is the outstanding bet, capped at the
                                // remaining balance; for example, a gap of 300 with 200 left gives
                                // 200.
                                int gap = this.board.currentBet - this.level.roundBet;
                                int limit = this.level.getBalance();
                                int value;
                                if (gap > limit)
                                    value = limit;
                                else
                                    value = gap;
                                this.level.amount = value;
                            }
                            result = false;
                        }
                        this.redraw = true;
                        pendingFlags |= 0xf;
                    }
                    break;
                case 1:
                    // An accum of 4 ends the turn with the amount already set.
                    if (this.accum == 4) {
                        result = false;
                    } else {
                        if (this.accum == 1) {
                            // An accum of 1 starts the amount at the minimum raise, which is the
                            // outstanding bet plus minRaise, capped at the balance; for example,
                            // 100 owed plus a minRaise of 50 gives 150.
                            int gap = this.board.currentBet - this.level.roundBet + this.board.minRaise;
                            if (this.level.getBalance() <= gap)
                                this.level.amount = this.level.getBalance();
                            else
                                this.level.amount = gap;
                            setMessages(4, 5);
                        } else {
                            {
                                int diff;
                                // Any other accum uses the preset amount when the balance covers
                                // it, and otherwise the whole balance.
                                if ((diff = this.level.getBalance() - this.board.presetAmount) >= 0) {
                                    this.level.amount = this.board.presetAmount;
                                } else {
                                    this.level.amount = this.level.getBalance();
                                }
                            }
                        }
                        this.redraw = true;
                        pendingFlags |= 0xf;
                    }
                    break;
                // Sub-states 2 and 3 are yes/no prompts; each starts on "no" (active false) and
                // requests a full repaint.
                case 2:
                    this.active = false;
                    this.redraw = true;
                    this.advanceRequested = true;
                    pendingFlags |= 4294967295L;
                    break;
                case 3:
                    this.active = false;
                    this.redraw = true;
                    this.advanceRequested = true;
                    pendingFlags |= 4294967295L;
                    break;
                default:
                    break;
            }
            this.pendingAction = -1;
        } else {
            this.redraw = true;
        }
        return result;
    }

    private boolean updateState() {
        // A queued action takes priority over all key handling until it fires.
        if (this.pendingAction != -1) {
            return updateTimedState();
        } else if (this.level.getBalance() <= 0) {
            this.level.action = 5;
            return false;
        } else {
            boolean result = true;
            byte slot0 = this.level.getAction(0);
            byte slot1 = this.level.getAction(1);
            byte slot2 = this.level.getAction(2);
            // When all three action slots are 6 there is nothing to choose, so the turn ends.
            if (slot0 == 6 && slot1 == 6 && slot2 == 6) {
                result = false;
            } else {
                switch (this.subState) {
                    case 0:
                        // Key states below zero mean the key was just pressed. Each action is
                        // bound to two key codes, and the checks run in a fixed priority order.
                        if (GameCanvas.keyStates[1] >= 0 && GameCanvas.keyStates[8] >= 0) {
                            // While holdTicks2 is not zero, the raise keys (3 and 10) count as not
                            // pressed, so a raise cannot restart until the hold counter is reset
                            // on key release.
                            if ((GameCanvas.keyStates[3] >= 0 && GameCanvas.keyStates[10] >= 0) || holdTicks2 != 0) {
                                if (GameCanvas.keyStates[4] >= 0 && GameCanvas.keyStates[12] >= 0) {
                                    if (GameCanvas.keyStates[2] >= 0 && GameCanvas.keyStates[14] >= 0) {
                                        break;
                                    }
                                    this.level.action = 4;
                                    // With nothing owed the action queues sub-state 3 (a confirm
                                    // prompt); otherwise it queues sub-state 0 with accum 1.
                                    if (this.board.currentBet - this.level.roundBet == 0) {
                                        setPendingAction(3, 1);
                                    } else {
                                        setPendingAction(0, 1);
                                    }
                                    break;
                                } else {
                                    elapsedTime = 0;
                                    // Entering raise mode is only possible when slot 0 holds
                                    // action 0 or 1.
                                    if (slot0 == 0 || slot0 == 1) {
                                        int gap = this.board.currentBet - this.level.roundBet + this.board.minRaise;
                                        // If the balance cannot exceed the minimum raise, the
                                        // raise becomes action 5 for the whole balance.
                                        if (this.level.getBalance() <= gap) {
                                            this.level.action = 5;
                                            this.level.amount = this.level.getBalance();
                                        } else {
                                            this.level.action = slot0;
                                            this.level.amount = gap;
                                        }
                                        this.subState = 1;
                                        // Cursor shows the total the player would reach, which is
                                        // the minimum raise plus baseAmount.
                                        this.cursor = gap + this.level.baseAmount;
                                        // A holdTicks2 of -1 stops the key that opened raise mode
                                        // from also changing the amount in the same frame. It is
                                        // reset to 0 when that key is released.
                                        holdTicks2 = -1;
                                        setMessages(4, 5);
                                    }
                                }
                                this.redraw = true;
                                pendingFlags |= 0x03;
                                break;
                            } else {
                                // The keys for slot 1 queue it together with accum 2, unless slot
                                // 1 holds action 6.
                                if (slot1 != 6) {
                                    setPendingAction(this.subState, 2);
                                }
                                break;
                            }
                        } else if (slot0 == 6) {
                            break;
                        } else {
                            // The current sub-state is saved so the prompt in sub-state 2 can
                            // return to it if the player declines.
                            this.savedSubState = this.subState;
                            setPendingAction(2, 0);
                            break;
                        }
                    case 1:
                        // Key repeat counts up holdTicks2 only when it is not negative, so the -1
                        // lock set on entry stays in place until release.
                        if ((GameCanvas.isKeyRepeated(3) || GameCanvas.isKeyRepeated(10) || GameCanvas.isKeyRepeated(4)
                                || GameCanvas.isKeyRepeated(12)) && holdTicks2 >= 0) {
                            holdTicks2++;
                        }
                        // The longer a key is held, the larger the step used to change the amount
                        int step;
                        // Step thresholds: below 10 ticks use smallStep, below 20 use bigStep,
                        // below 40 use twice bigStep, below 80 use four times, and from 80 up use
                        // eight times. For example, with a bigStep of 10, holding for 50 ticks
                        // steps by 40.
                        if (holdTicks2 < 10) {
                            step = this.board.smallStep;
                        } else if (holdTicks2 < 20) {
                            step = this.board.bigStep;
                        } else if (holdTicks2 < 40) {
                            step = this.board.bigStep << 1;
                        } else if (holdTicks2 < 80) {
                            step = this.board.bigStep << 2;
                        } else {
                            step = this.board.bigStep << 3;
                        }
                        // The decrease fires on a fresh press, or on a held key whose low two
                        // state bits are zero, which throttles repeats to one step in four frames.
                        if (((GameCanvas.keyStates[3] != 0 && (GameCanvas.keyStates[3] < 0 || (GameCanvas.keyStates[3] & 3) == 0))
                                || (GameCanvas.keyStates[10] != 0 && (GameCanvas.keyStates[10] < 0 || (GameCanvas.keyStates[10] & 3) == 0)))
                                && holdTicks2 >= 0) {
                            // A fresh press resets the hold counter, so each new press starts
                            // again at the small step.
                            if (GameCanvas.keyStates[3] < 0 || GameCanvas.keyStates[10] < 0) {
                                holdTicks2 = 0;
                            }
                            elapsedTime = 0;
                            int limit = this.board.currentBet - this.level.roundBet + this.board.minRaise;
                            // The amount never drops below the minimum raise. Pressing down while
                            // already at the minimum leaves raise mode and reverts to the call
                            // action.
                            if (this.level.amount - step > limit) {
                                this.level.addAmount(-step);
                            } else if (this.level.amount == limit) {
                                returnToStart();
                                pendingFlags |= 0x0f;
                            } else {
                                this.level.amount = limit;
                            }
                            this.redraw = true;
                            pendingFlags |= 0x03;
                        } else if (((GameCanvas.keyStates[4] != 0 && (GameCanvas.keyStates[4] < 0 || (GameCanvas.keyStates[4] & 3) == 0))
                                || (GameCanvas.keyStates[12] != 0 && (GameCanvas.keyStates[12] < 0 || (GameCanvas.keyStates[12] & 3) == 0))
                                || GameCanvas.keyStates[4] < 0 || GameCanvas.keyStates[12] < 0)
                                && holdTicks2 >= 0) {
                            if (GameCanvas.keyStates[4] < 0 || GameCanvas.keyStates[12] < 0) {
                                holdTicks2 = 0;
                            }
                            elapsedTime = 0;
                            int limit = this.board.currentBet - this.level.roundBet + this.board.maxRaise;
                            // The increase is capped both by the maximum raise above the
                            // outstanding bet and by the balance, and the balance cap wins. For
                            // example, an amount of 900 with a step of 200 and a balance of 1000
                            // gives 1000.
                            if (this.level.amount + step < limit && this.level.amount + step < this.level.getBalance()) {
                                this.level.addAmount(step);
                            } else if (this.level.amount + step < this.level.getBalance()) {
                                this.level.amount = limit;
                            } else {
                                this.level.amount = this.level.getBalance();
                            }
                            this.redraw = true;
                            pendingFlags |= 0x03;
                        } else if (GameCanvas.keyStates[1] >= 0 && GameCanvas.keyStates[8] >= 0) {
                            if (GameCanvas.keyStates[2] >= 0 && GameCanvas.keyStates[14] >= 0) {
                                if (GameCanvas.keyStates[5] >= 0 && GameCanvas.keyStates[11] >= 0) {
                                    // Key 19 cancels raise mode and returns to sub-state 0.
                                    if (GameCanvas.keyStates[19] < 0) {
                                        returnToStart();
                                        pendingFlags |= 0x0f;
                                    }
                                } else {
                                    setPendingAction(1, 4);
                                    setMessages(-1, -1);
                                }
                            } else {
                                setPendingAction(1, 1);
                            }
                        } else {
                            // With no key pressed, a large enough preset amount that covers the
                            // minimum raise queues it automatically through accum 0.
                            int limit = this.board.currentBet - this.level.roundBet + this.board.minRaise;
                            if (this.board.presetAmount > this.board.bigStep + this.board.smallStep
                                    && this.board.presetAmount >= limit)
                                setPendingAction(1, 0);
                        }
                        // Key 6 only drives the pressed highlight through confirmed; it does not
                        // change the amount.
                        if (GameCanvas.isKeyPressed(6)) {
                            elapsedTime = 0;
                            this.confirmed = true;
                            this.redraw = true;
                            break;
                        } else if (GameCanvas.isKeyReleased(6) && this.confirmed) {
                            this.confirmed = false;
                            this.redraw = true;
                            break;
                        } else {
                            break;
                        }
                    case 2:
                        // Keys 1, 8, 2 and 14 toggle the yes/no selection, and keys 5 and 11
                        // confirm it.
                        if (GameCanvas.keyStates[1] >= 0 && GameCanvas.keyStates[8] >= 0
                                && GameCanvas.keyStates[2] >= 0 && GameCanvas.keyStates[14] >= 0) {
                            if (GameCanvas.keyStates[5] >= 0 && GameCanvas.keyStates[11] >= 0) {
                                break;
                            }
                            // Confirming "yes" here commits everything as action 5 and ends the
                            // turn, after restoring the saved sub-state for the next turn.
                            if (this.active) {
                                this.level.amount = this.level.getBalance();
                                this.level.action = 5;
                                pendingFlags |= 4294967295L;
                                this.pendingAction = -1;
                                this.redraw = true;
                                this.subState = this.savedSubState;
                                return false;
                            } else {
                                this.pendingAction = -1;
                                this.subState = this.savedSubState;
                                this.redraw = true;
                            }
                        } else {
                            this.active = !this.active;
                            this.confirmSelected = this.active;
                            this.advanceRequested = true;
                        }
                        break;
                    case 3:
                        if (GameCanvas.keyStates[1] >= 0 && GameCanvas.keyStates[8] >= 0
                                && GameCanvas.keyStates[2] >= 0 && GameCanvas.keyStates[14] >= 0) {
                            if (GameCanvas.keyStates[5] >= 0 && GameCanvas.keyStates[11] >= 0) {
                                break;
                            }
                            // Confirming "yes" in sub-state 3 ends the turn, keeping the action
                            // already set before the prompt was queued.
                            if (this.active) {
                                return false;
                            } else {
                                this.pendingAction = -1;
                                this.subState = 0;
                                this.redraw = true;
                            }
                        } else {
                            this.active = !this.active;
                            this.advanceRequested = true;
                        }
                }
                // Releasing any arrow key clears holdTicks2, which also lifts the -1 lock set when
                // raise mode was entered.
                if (GameCanvas.isKeyReleased(3) || GameCanvas.isKeyReleased(10) || GameCanvas.isKeyReleased(4)
                        || GameCanvas.isKeyReleased(12)) {
                    holdTicks2 = 0;
                }
            }
            return result;
        }
    }

    /**
     * Leaves raise mode and puts back the slot 1 action with the plain outstanding amount.
     */
    private void returnToStart() {
        this.level.action = this.level.getAction(1);
        this.level.amount = this.board.currentBet - this.level.roundBet;
        this.subState = 0;
        this.redraw = true;
        setMessages(4, -1);
    }

    private void render() throws Exception {
        Sprite arrow = uiSprites[2];
        Sprite frame = uiSprites[9];
        Sprite textSprite = fontSprites[1];
        Sprite valueSprite = fontSprites[1];
        // Nothing is drawn while busy, during auto play, or in states 13 to 15.
        if (!this.busy && !this.autoPlay && this.state != 15 && this.state != 13 && this.state != 14) {
            textSprite.setPalette(0);
            frame.paintFrame(GameCanvas.graphics, bgX, 44, 286, 0, 0, 0);
            switch (this.subState) {
                case 0:
                    if (this.level.getBalance() <= 0) {
                        return;
                    } else {
                        if (this.redraw) {
                            byte[] slots;
                            if ((slots = this.level.actionSlots)[0] != 6) {
                                if (isActionReady(0)) {
                                    String label = GameCanvas.getText(15);
                                    textSprite.drawString(GameCanvas.graphics, label, 44, 262, 3);
                                }
                            }
                            if (slots[0] == 0 || slots[0] == 1) {
                                if (isActionReady(3)) {
                                    String label = GameCanvas.getText(10 + slots[0]);
                                    int gap;
                                    // Labels for amounts over 1000 use anchor 33 (bottom) instead
                                    // of 3 (centred), leaving room for the wider value text.
                                    if ((gap = this.board.currentBet - this.level.roundBet) > 1000) {
                                        textSprite.drawString(GameCanvas.graphics, label, 66, 286, 33);
                                    } else {
                                        textSprite.drawString(GameCanvas.graphics, label, 66, 286, 3);
                                    }
                                }
                            }
                            if (slots[1] != 6) {
                                String label = GameCanvas.getText(10 + slots[1]);
                                if (slots[1] == 2) {
                                    if (isActionReady(2)) {
                                        int gap = this.board.currentBet - this.level.roundBet;
                                        int limit = this.level.getBalance();
                                        int value;
                                        if (gap > limit)
                                            value = limit;
                                        else
                                            value = gap;
                                        textSprite.drawString(GameCanvas.graphics, label, 24, 286, 33);
                                        // Values over 1000 are drawn left-anchored from x 4 so
                                        // that the longer text fits.
                                        if (value > 1000) {
                                            valueSprite.drawString(GameCanvas.graphics, formatPrice(value), 4, 288, 20);
                                        } else {
                                            valueSprite.drawString(GameCanvas.graphics, formatPrice(value), 24, 288, 17);
                                        }
                                    }
                                } else if (isActionReady(2)) {
                                    textSprite.drawString(GameCanvas.graphics, label, 24, 286, 3);
                                }
                            }
                            if (slots[2] != 6) {
                                if (isActionReady(1)) {
                                    String label = GameCanvas.getText(10 + slots[2]);
                                    textSprite.drawString(GameCanvas.graphics, label, 44, 307, 3);
                                }
                            }
                        }
                        return;
                    }
                case 1:
                    frame.paintFrame(GameCanvas.graphics, bgX, 44, 286, 0, 0, 0);
                    int gap = this.board.currentBet - this.level.roundBet + this.board.minRaise;
                    String label = GameCanvas.getText(16);
                    String hint = GameCanvas.getText(18);
                    GameCanvas.getText(21);
                    GameCanvas.getText(19);
                    String valueText = formatPrice(this.level.amount + this.level.baseAmount);
                    // Blink the prompt text while no arrow key is held
                    if (GameCanvas.keyStates[3] >= 0 && GameCanvas.keyStates[10] >= 0 && GameCanvas.keyStates[4] >= 0
                            && GameCanvas.keyStates[12] >= 0 && !isPressing() && !isDragging()) {
                        // Every other second the amount is swapped for the prompt text, giving a
                        // 2-second blink cycle.
                        if (System.currentTimeMillis() % 2000L > 1000L) {
                            valueText = GameCanvas.getText(17);
                        }
                    }
                    if (this.board.presetAmount > this.board.bigStep + this.board.smallStep
                            && this.board.presetAmount >= gap) {
                        if (isActionReady(0)) {
                            textSprite.drawString(GameCanvas.graphics, label, 44, 262, 3);
                        }
                    }
                    if (isActionReady(4)) {
                        valueSprite.drawString(GameCanvas.graphics, valueText, 44, 283, 3);
                        valueSprite.setText(valueText);
                    }
                    int y;
                    // From 1000 up the value text takes more space, so the arrows move down from y
                    // 286 to 293.
                    if (this.level.amount + this.level.baseAmount >= 1000) {
                        y = 293;
                    } else {
                        y = 286;
                    }
                    // At the minimum raise the decrease arrow is replaced by a different icon, and
                    // at the full balance the increase arrow is hidden.
                    if (this.level.amount != gap) {
                        arrow.drawFrame(GameCanvas.graphics, 6, 24, y, 0);
                    } else {
                        iconSprites[2].drawFrame(GameCanvas.graphics, 5, 24, y, 0);
                    }
                    if (this.level.amount != this.level.getBalance()) {
                        arrow.drawFrame(GameCanvas.graphics, 5, 66, y, 0);
                    }
                    if (isActionReady(1)) {
                        textSprite.drawString(GameCanvas.graphics, hint, 44, 307, 33);
                        valueSprite.drawString(GameCanvas.graphics, formatPrice(this.cursor), 44, 309, 17);
                    }
                    break;
                case 2:
                    drawChoice(GameCanvas.getText(38), GameCanvas.getText(85), GameCanvas.getText(86), this.active);
                    break;
                case 3:
                    drawChoice(GameCanvas.getText(37), GameCanvas.getText(85), GameCanvas.getText(86), this.active);
                    break;
                // Case 4 falls through to the default and draws nothing.
                case 4:
                    isActionReady(3);
                default:
                    return;
            }
            return;
        } else {
            return;
        }
    }

    private boolean findNextTile() {
        Level[] lds = this.board.seats;
        // Resumes the search after the last entry shown
        for (int index = this.animTicks; index < lds.length; index++) {
            if (lds[index] != null) {
                byte kind;
                if ((kind = lds[index].type) != 13 && kind != 11 && kind != 12) {
                    this.animTicks = index + 1;
                    this.menuRight = kind;
                    setPhase((byte) 5, null);
                    return true;
                }
            }
        }
        return false;
    }

    private void startTileSearch() {
        // A fresh search shows the intro text when a seat is found, and otherwise goes straight to
        // phase 3. A search already in progress starts again from seat 0.
        if (this.animTicks == 0) {
            if (findNextTile()) {
                setPhase((byte) 1, GameCanvas.getText(2));
            } else {
                setPhase((byte) 3, null);
            }
        } else {
            this.animTicks = 0;
            findNextTile();
        }
    }

    private boolean tickPhase() {
        lastKey = GameCanvas.readKey();
        // Key 19 skips the whole sequence by going to phase 7, which moves on to phase 3 on the
        // next tick.
        if (lastKey == 19) {
            setPhase((byte) 7, null);
            setMessages(4, -1);
            return false;
        } else {
            switch (this.phase2) {
                case 0:
                    if (this.allowInput) {
                        setPhase((byte) 1, this.titleText);
                    }
                    break;
                case 1:
                    this.elapsed += GameCanvas.deltaTime;
                    // The intro text stays up for 2.5 seconds before the first seat is shown.
                    if (this.elapsed > 2500) {
                        startTileSearch();
                    }
                    break;
                case 3:
                    if (this.allowInput) {
                        return false;
                    }
                    break;
                case 5:
                    // menuLeft steps 0 to 6 through drawPhase and this method. Steps 1 and 4 are
                    // timed holds of 8.5 seconds each, and steps 0, 2, 3 and 5 advance once per
                    // draw.
                    if (this.menuLeft == 1 || this.menuLeft == 4) {
                        this.elapsed += GameCanvas.deltaTime;
                        if (this.elapsed > 8500) {
                            this.menuLeft++;
                            this.elapsed = 0;
                        }
                    }
                    // Once input is allowed, the next seat is shown, or the sequence ends when
                    // none are left.
                    if (this.allowInput && !findNextTile())
                        setPhase((byte) 7, null);
                    break;
                case 7:
                    setPhase((byte) 3, null);
                    break;
            }

        }
        return true;
    }

    private void drawPhase(boolean flag) throws Exception {
        if (!this.busy && !exiting) {
            switch (this.phase2) {
                case 0:
                    // Phase 0 slides the bottom panel in 10 pixels per frame from armor -80 up to
                    // 0, and allows input only when it arrives.
                    if (this.armor < 0) {
                        this.armor += 10;
                        drawMessage(null, flag);
                    } else {
                        this.armor = 0;
                        this.allowInput = true;
                        drawMessage(null, flag);
                    }
                    break;
                case 1:
                    drawMessage(this.titleText, flag);
                    break;
                case 3:
                    // Phase 3 slides the panel back out to -80 and then allows input, which ends
                    // the sequence in tickPhase.
                    if (this.armor > -80) {
                        this.armor -= 10;
                        drawMessage(null, flag);
                    } else {
                        this.armor = -80;
                        this.allowInput = true;
                    }
                    break;
                case 5:
                    int frame = fontSprites[1].getLineHeight();
                    // Steps 0, 2 and 3 reset the text scroll position. Step 5 does the same and
                    // also allows input, after which drawing continues at step 6.
                    if (this.menuLeft != 0 && this.menuLeft != 3 && this.menuLeft != 2) {
                        if (this.menuLeft == 5) {
                            this.menuTop = (GameCanvas.getScreenHeight() >> 3) + (frame << 2);
                            this.menuLeft++;
                            this.allowInput = true;
                        }
                    } else {
                        this.menuTop = (GameCanvas.getScreenHeight() >> 3) + (frame << 2);
                        this.menuLeft++;
                    }
                    drawSlot(this.menuRight);
            }

        }
    }

    private void drawMessage(String text, boolean flag) throws Exception {
        if (flag) {
            GameCanvas.setColor(26214);
            GameCanvas.fillRect(0, 255, GameCanvas.getScreenWidth(), 65);
            GameCanvas.setColor(16777215);
            GameCanvas.drawLine(0, 255, GameCanvas.getScreenWidth(), 255);
        }
        // armor is used as the x offset of the panel, so negative values slide it off the left
        // edge.
        uiSprites[11].paintFrame(GameCanvas.graphics, 0, this.armor, GameCanvas.getScreenHeight(), 0, 0, 20);
        if (text != null) {
            drawWrappedText(text, uiSprites[11].getFrameWidth(0), 255,
                    GameCanvas.getScreenWidth() - uiSprites[11].getFrameWidth(0), 45, 0, 3);
        }
    }

    /**
     * phase2 is always set last, whatever branch runs; phases not listed here change no other
     * fields.
     */
    private void setPhase(byte phase, String text) {
        switch (phase) {
            case 0:
                this.titleText = text;
                this.armor = -80;
                this.allowInput = false;
                break;
            case 1:
                this.elapsed = 0;
                this.titleText = text;
                this.armor = 0;
                break;
            case 3:
                this.redraw = true;
                this.armor = 0;
                this.allowInput = false;
                break;
            case 5:
                this.redraw = true;
                this.elapsed = 0;
                this.menuLeft = 0;
                this.menuTop = GameCanvas.getScreenHeight() - (GameCanvas.getScreenHeight() >> 3);
                this.allowInput = false;
                break;
        }
        this.phase2 = phase;
    }

    private void drawSlotHeader(int index) throws Exception {
        int frameH = fontSprites[1].getLineHeight();
        int frameW = fontSprites[1].getLineSpacing();
        // x centres the header between the left edge of the panel and the right edge of the
        // screen.
        int x = (GameCanvas.getScreenWidth() - (this.baseY - frameH * 3)) / 3 + (this.baseY - frameH * 3) + 0;
        drawTextSized(fontSprites[1], 3, GameCanvas.getText(164 + index * 5), x, (GameCanvas.getScreenHeight() >> 3) + frameW,
                GameCanvas.getScreenWidth() >> 1, (GameCanvas.getScreenHeight() << 1) / 3, 0, 17);
    }

    private void drawSlotRows(int index) throws Exception {
        int frameH = fontSprites[1].getLineHeight();
        int frameW = fontSprites[1].getLineSpacing();
        int y1 = this.menuTop + frameH;
        int x1 = (this.baseY - (frameH << 1)) + 0;
        // Draws rows 1 to 4. Row titles come from text 160 to 163, and each seat has a block of
        // five texts starting at 164 + index * 5, with the header at offset 0.
        for (int row = 1; row < 5; row++) {
            drawText(fontSprites[1], 3, GameCanvas.getText(159 + row), x1, y1, 20);
            int y2 = y1 + (frameH + frameW);
            drawTextSized(fontSprites[1], 0, GameCanvas.getText(164 + index * 5 + row), x1 + frameH, y2,
                    (GameCanvas.getScreenWidth() >> 1) + frameH, (GameCanvas.getScreenHeight() << 1) / 3, 0, 20);
            // Each row advances by one line for its title plus textWidths[0] lines for its body.
            y1 = y2 + (frameH + frameW) * this.textWidths[0];
        }
    }

    private void drawSlotFooter(int index) throws Exception {
        int frameH = fontSprites[1].getLineHeight();
        int frameW = fontSprites[1].getLineSpacing();
        int y = this.menuTop + frameH;
        int x = this.baseY - (frameH << 1);
        int w = (GameCanvas.getScreenWidth() >> 1) + frameH + frameW;
        int h = (GameCanvas.getScreenHeight() << 1) / 3;
        // Each seat's closing text is at 219 + index, drawn centred in the clipped area.
        drawTextSized(fontSprites[1], 0, GameCanvas.getText(219 + index), x + (w >> 1), y, w, h, 0, 17);
    }

    private static void drawPortrait(int index) throws Exception {
        portraitSprites[index].getFrameHeight(0);
        int frameH = fontSprites[1].getLineHeight();
        portraitSprites[index].drawFrame(GameCanvas.graphics, 0,
                GameCanvas.getScreenWidth() - (portraitSprites[index].getFrameWidth(0) >> 1),
                (GameCanvas.getScreenHeight() >> 3) + (frameH << 1), 0);
    }

    private void drawPanel(int index) throws Exception {
        int frameH = fontSprites[1].getLineHeight();
        int top = this.baseY - frameH * 3;
        int left = (GameCanvas.getScreenWidth() >> 1) + frameH * 3;
        int topY = GameCanvas.getScreenHeight() >> 3;
        int h = frameH << 2;
        int d1 = iconSprites[2].getFrameWidth(4);
        int e1 = iconSprites[2].getFrameHeight(4);
        GameCanvas.setColor(1326664);
        GameCanvas.fillRect(top, topY, left, h);
        GameCanvas.setColor(0);
        GameCanvas.drawRect(top, topY, left, h + 188);
        GameCanvas.drawRect(top, topY, left, h);
        GameCanvas.setColor(1326664);
        GameCanvas.fillRect(top, topY + h, 150, 188);
        GameCanvas.setColor(0);
        // Horizontal stripes over the panel body
        for (int line = 0; line < 94; line++) {
            int y = topY + h + line * 2;
            GameCanvas.drawLine(top, y, top + 150, y);
        }
        iconSprites[2].drawFrame(GameCanvas.graphics, 4, top, topY + h + 188, 0);
        iconSprites[2].drawFrame(GameCanvas.graphics, 4, top + d1, topY + h + 188, 0);
        GameCanvas.setColor(16777215);
        GameCanvas.drawLine(top + 1, topY + h + 1, GameCanvas.getScreenWidth(), topY + h + 1);
        GameCanvas.setColor(0);
        GameCanvas.drawLine(top, topY + h + 188 + 1, GameCanvas.getScreenWidth(), topY + h + 188 + 1);
        GameCanvas.drawRect(top, topY + h + 188, left, e1);
        // The portrait is only drawn for seat types 0 to 12 and only during phase 5.
        if (index != -1 && index < 13 && this.phase2 == 5) {
            drawPortrait(index);
        }
    }

    private void drawSlot(int index) throws Exception {
        int frameH = fontSprites[1].getLineHeight();
        int frameW = fontSprites[1].getLineSpacing();
        if (index != -1 && index < 13) {
            portraitSprites[index].getFrameHeight(0);
            portraitSprites[index].getFrameWidth(0);
            portraitSprites[index].getFrameWidth(0);
        }
        drawPanel(index);
        if (index != -1 && index < 13 && this.phase2 == 5) {
            drawSlotHeader(index);
            // Clips the scrolling text to the panel body and restores the full-screen clip
            // afterwards so later drawing is not cut off.
            GameCanvas.setClip((this.baseY - (frameH << 1)) + 0, (GameCanvas.getScreenHeight() >> 3)
                    + (frameH << 2) + frameW, (GameCanvas.getScreenWidth() >> 1) + (frameH << 1),
                    ((GameCanvas.getScreenHeight() << 1) / 3) - frameH * 3 + 0);
            // Menu steps 0 to 2 show the rows, and from step 3 on the footer text is shown.
            if (this.menuLeft < 3) {
                drawSlotRows(index);
            } else {
                drawSlotFooter(index);
            }
            GameCanvas.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        }
        uiSprites[11].paintFrame(GameCanvas.graphics, 0, 0, GameCanvas.getScreenHeight(), 0, 0, 20);
    }

    /**
     * Counts the action just taken into bonusValues, with a different counter for action 0
     * depending on whether difficulty is 0. Action 6 counts nothing, and every other action also
     * adds to the total at index 14.
     */
    private void recordActorState() {
        switch (this.level.action) {
            case 0:
                if (this.difficulty != 0) {
                    this.bonusValues[5]++;
                    break;
                } else {
                    this.bonusValues[6]++;
                    break;
                }
            case 1:
                this.bonusValues[4]++;
                break;
            case 2:
                this.bonusValues[3]++;
                break;
            case 3:
                this.bonusValues[2]++;
                break;
            case 4:
                this.bonusValues[1]++;
                break;
            case 5:
                this.bonusValues[7]++;
                break;
            case 6:
                return;
        }
        this.bonusValues[14]++;
    }

    private void recordHazardStats() {
        // Counted only at stage 3 for a player still in play, then split by which result comes
        // first as zero.
        if (this.board.stage == 3 && !this.level.isInactive()) {
            this.bonusValues[10]++;
            if (this.board.firstResult == 0) {
                this.bonusValues[11]++;
            } else if (this.board.secondResult == 0) {
                this.bonusValues[12]++;
            } else {
                this.bonusValues[13]++;
            }
        }
    }

    public final void updateFirstScore(int rank, int score, int[] values, int[] others) {
        // Only a rank at least equal to the best so far replaces the stored chart. Ties overwrite
        // it, and both arrays must hold at least 5 entries.
        if (rank < this.bestRank) {
            return;
        }
        this.bestRank = rank;
        this.bestScore = score;
        for (int i = 0; i < 5; i++) {
            this.barHeights[i] = values[i];
            this.barValues[i] = others[i];
        }
    }

    public final void updateSecondScore(int maxValue, int stepValue, int[] values, int[] others) {
        // The opposite of the rule above: only a value at most equal to the current chartMax
        // replaces the stored chart, and ties also overwrite it.
        if (maxValue > this.chartMax) {
            return;
        }
        this.chartMax = maxValue;
        this.chartStep = stepValue;
        for (int i = 0; i < 5; i++) {
            this.colA[i] = values[i];
            this.colB[i] = others[i];
        }
    }
}
