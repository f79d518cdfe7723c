import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game extends BaseCanvas {

    static GloftMIDP midlet;
    static SpriteSheet[] menuSprites;
    static SpriteSheet[] effectSprites;
    static SpriteSheet[] panelSprites;
    public String[] labels2;
    public boolean soundOn;
    public int selectedIndex;
    public boolean active;
    public StringBuffer textBuffer;
    public byte mode;
    public int[] counters;
    public int command;
    public byte flagF;
    public int cursor;
    public Board board;
    public int itemCount;
    public int bombCount;
    public int stage;
    public int bonus;
    public Session session;
    public long seed;
    public boolean started;
    public String title;
    public boolean redraw;
    public boolean finished;
    public int autoTimer;
    public boolean toggled;
    public boolean busy;
    public boolean overlayShown;
    static boolean updatePending;
    static boolean repaintPending;
    static boolean savePending;
    static boolean loadPending;
    static int tickCount;
    static boolean keyLocked;
    static int frameCount;
    static int elapsed;
    static int lastTick;
    static int delay;
    public int scrollOffset;
    public int bestRank;
    public int chartMax;
    public static int totalScore;
    static int holdTicks2;
    static int pendingFlags = 0;
    static Image backBuffer;
    static Graphics backGraphics;
    int[] bufferA;
    int[] bufferB;
    int cellX;
    int cellY;
    int cardCount;
    int cellH;
    int cellZ;
    int bitRow;
    static int lookupIndex;
    int cursorColumn;
    int cursorRow;
    static int cycleA = 0;
    static int cycleB = 0;
    static boolean isEnabled = true;
    short[] textWidths;
    static int pendingChoice;
    static String currentLang;
    static String[] langStrings;
    String[] langCodes = {"/EN"};
    int listX = 0;

    /**
     * Resets the highlighted row, then runs the side effects for the command loaded by setCommand;
     * callers set cellX and bufferB first, because several cases read the table row at
     * bufferB[cellX].
     */
    private void applyCommand() throws Exception {
        this.selectedIndex = 0;
        switch (this.command) {
            case -1:
            case 0:
            case 15:
            case 16:
            case 20:
            case 41:
                this.finished = true;
                this.active = false;
                return;
            case 2:
                // Switches the text table to set 3 so that ids 1..12 resolve there; this case does
                // not switch back to set 1, unlike case 3.
                BaseCanvas.setLang(currentLang, 3);
                String str = "";

                // Joins twelve strings with blank lines between them and none after the last, so
                // wrapping adds no empty trailing line.
                for (int i = 0; i < 12; i++)
                {
                    if (i < 11)
                    {
                        str += BaseCanvas.getText(1 + i) + "\n\n";
                    }
                    else
                    {
                        str += BaseCanvas.getText(1 + i);
                    }
                }
                title = str;
                // wrapped[0] holds the wrapped line count; at 12 lines per page it is rounded up,
                // so 25 lines gives 3 pages and 24 lines gives 2.
                short[] wrapped = panelSprites[1].wrapText(title, 220);
                int lineTotal = wrapped[0];
                int pages;

                if (lineTotal % 12 == 0)
                {
                    pages = wrapped[0] / 12;
                }
                else
                {
                    pages = (wrapped[0] / 12) + 1;
                }
                setHint(pages, 0, pages);

                selectedIndex = 0;
                // Columns 4 and 5 of the current script row hold the two message ids shown for
                // this screen.
                setMessages(this.scriptTable[this.bufferB[this.cellX]][4], this.scriptTable[this.bufferB[this.cellX]][5]);
                this.redraw = true;
                break;

            case 3:
                {
                    title = "";
                    for (int i = 0; i < 7; i++) {
                        title = new StringBuffer().append(title).append(formatText(146 + i)).append("\n\n").toString();
                    }
                    // Texts 146..152 come from the active set; the next three come from set 5, and
                    // set 1 is restored afterwards so later lookups read the default set.
                    BaseCanvas.setLang(this.currentLang, 5);
                    for (int i = 0; i <= 2; i++) {
                        if (i < 2) {
                            title = new StringBuffer().append(title).append(formatText(i + 0)).append("\n\n").toString();
                        } else {
                            title = new StringBuffer().append(title).append(formatText(2)).toString();
                        }
                    }
                    BaseCanvas.setLang(this.currentLang, 1);
                    cycleA = 0;
                    short[] creditLines = panelSprites[1].wrapText(title, 220);
                    // Uses 19 lines per page here instead of 12, with the same round-up, so 38
                    // lines gives 2 pages and 39 gives 3; cycleA restarts at the first page.
                    cycleB = creditLines[0] % 19 == 0 ? creditLines[0] / 19 : (creditLines[0] / 19) + 1;
                    setMessages(this.scriptTable[this.bufferB[this.cellX]][4], this.scriptTable[this.bufferB[this.cellX]][5]);
                    this.redraw = true;
                    // Sound stops only when this screen opens; cases 2 and 21 leave it playing.
                    SoundManager.stopAll();
                    return;
                }
            case 10:
            case 11:
            case 12:
                // Commands 10..12 map to entry slots 0..2. An empty slot name opens the text-entry
                // screen (script row 70) with a cleared buffer and mode 0; any other name goes
                // straight to row 39.
                this.bitRow = this.command - 10;
                if (getEntryName(this.command - 10).length() == 0) {
                    this.textBuffer = new StringBuffer();
                    this.mode = (byte) 0;
                    pushCommand(70);
                    return;
                }
                pushCommand(39);
                return;
            case 13:
                this.lookupIndex = 0;

                return;
            case 18:
                setMessages(this.cursorColumn, this.cursorRow);
                this.busy = false;
                this.redraw = true;
                this.autoTimer = 10;
                return;
            case 21:
                title = "";
                for (int i = 0; i < 10; i++) {
                    if (i < 9) {
                        // Pairs text 118+i with 128+i for i from 0 to 9, with blank lines between
                        // them and none after the final pair.
                        title = new StringBuffer().append(title).append(BaseCanvas.getText(118 + i)).append("\n\n").append(BaseCanvas.getText(128 + i)).append("\n\n").toString();
                    } else {
                        title = new StringBuffer().append(title).append(BaseCanvas.getText(118 + i)).append("\n\n").append(BaseCanvas.getText(128 + i)).toString();
                    }
                }
                short[] helpLines = panelSprites[1].wrapText(this.title, 220);
                int helpPages = helpLines[0] % 12 == 0 ? helpLines[0] / 12 : (helpLines[0] / 12) + 1;
                setHint(helpPages, 117, helpPages);
                setMessages(this.scriptTable[this.bufferB[this.cellX]][4], this.scriptTable[this.bufferB[this.cellX]][5]);
                this.redraw = true;
                return;
            case 22:
                // Steps back one level before pushCommand writes the slot at cellX, so the entry
                // screen's slot is overwritten and not stacked.
                this.cellX--;
                // An empty name is refused with message 264, and row 70 is pushed again with a
                // cleared buffer; a non-empty name is stored in slot bitRow with the current mode.
                if (this.textBuffer.length() > 0)
                {
                    loadEntry(this.bitRow, this.textBuffer.toString(), this.mode);
                    pushCommand(39);
                }
                else
                {
                    showMessage(BaseCanvas.getText(264), false);
                    this.textBuffer = new StringBuffer();
                    this.mode = (byte) 0;
                    pushCommand(70);
                    this.redraw = true;
                }


                break;
            case 29:
                this.bestRank = getEntryValue(3);
                // Math.abs can still return a negative number for Integer.MIN_VALUE, which is why
                // the check on the next lines is kept.
                this.chartMax = Math.abs(getEntryValue(4));
                if (this.bestRank < 0) {
                    this.bestRank = 0;
                }
                if (this.chartMax < 0) {
                    this.chartMax = 0;
                    return;
                }
                return;

            case 30:
                this.cellY = 0;
                this.cardCount = 1;

                return;

            default:
                return;
        }
    }

    private void advanceTo(int i) throws Exception
    {
        // The two branches differ only in whether set 1 is restored before pushing. They restore
        // it unless the current row's kind is 2 and state 16 is moving to row 77.
        if (this.scriptTable[this.bufferB[this.cellX]][0] != 2 && (BaseCanvas.gameState != 16 || i != 77))
        {
            this.cellX++;
            pushCommand(i);
            // When the new screen has no cards, its command runs at once; when it has cards, the
            // command waits for a selection.
            if (this.cardCount != 0)
            {
                if (this.busy && this.command == 19)
                {
                    BaseCanvas.setLang(currentLang, 1);
                    return;
                }
            }
            else
            {
                applyCommand();
                return;
            }
        }
        else
        {
            BaseCanvas.setLang(currentLang, 1);
            this.cellX++;
            pushCommand(i);
            if (this.cardCount != 0)
            {
                if (this.busy && this.command == 19)
                {
                    BaseCanvas.setLang(currentLang, 1);
                    return;
                }
            }
            else
            {
                applyCommand();
                return;
            }
        }
    }

    /**
     * Moves cellY to the first card whose text id is not -1 and whose kind is not 2, 3 or 7. If
     * every card is skipped, cellY ends equal to cardCount, and the callers check for that.
     */
    private void skipHidden()
    {
        this.cellY = 0;
        this.selectedIndex = 0;
        do
        {
            if (this.cardCount <= this.cellY)
            {
                return;
            }
            // Card ids are stored from column 6 of the current script row onward.
            if (this.scriptTable[this.scriptTable[this.bufferB[this.cellX]][this.cellY + 6]][1] != -1 && this.scriptTable[this.scriptTable[this.bufferB[this.cellX]][this.cellY + 6]][3] != 2 && this.scriptTable[this.scriptTable[this.bufferB[this.cellX]][this.cellY + 6]][3] != 7 && this.scriptTable[this.scriptTable[this.bufferB[this.cellX]][this.cellY + 6]][3] != 3)
            {
                return;
            }
            this.cellY++;
        }
        while (true);
    }

    private void setCommand(int i) {
        BaseCanvas.resetInput();
        holdTicks2 = 0;

        if ((BaseCanvas.gameState == 9) && (command == 4))
        {
            {
                System.out.println("444444444444");
            }
            SoundManager.play(0, 0, 1, soundOn ? 100 : 0, 0);
        }

        // Column 0 of the script row is its command. Bits 0x10 and 0x100 mark the cached
        // background, and for command 4 something more, as needing a redraw.
        this.command = this.scriptTable[i][0];
        pendingFlags |= 0x10;
        if (command == 4)
        {
            pendingFlags |= 0x100;
        }
        // The card count is the row length minus the six header columns, so a row with no cards
        // gives 0.
        this.cardCount = this.scriptTable[this.bufferB[this.cellX]].length - 6;
        skipHidden();
        this.cellH = 54;
        // A focused text-entry card (kind 6) shows message 7 only while the buffer holds text;
        // when it is empty, -1 is passed instead.
        if (this.cardCount > 0 && this.cellY < this.cardCount && this.scriptTable[this.scriptTable[this.bufferB[this.cellX]][this.cellY + 6]][3] == 6) {
            if (this.textBuffer.length() > 0) {
                setMessages(7, this.scriptTable[this.bufferB[this.cellX]][5]);
            } else {
                setMessages(-1, this.scriptTable[this.bufferB[this.cellX]][5]);
            }
        } else {
            setMessages(this.scriptTable[this.bufferB[this.cellX]][4], this.scriptTable[this.bufferB[this.cellX]][5]);
        }
        if (this.command == 4) {
            initSelection();
        } else if (this.command == 32) {
            // For command 32 the card count is the number of set bits in counters[0], not the
            // number of table columns.
            this.cardCount = countSetFlags(this.counters[0]);
            this.cellY = 0;
        }
        if (i == 0) {
            this.bonus = 0;
        }
    }

    /**
     * Order matters: bufferB and bufferA must hold the new row before setCommand reads
     * bufferB[cellX]; cellZ -1 hides the cursor box until a row of type 5 is drawn.
     */
    private void pushCommand(int i) {
        this.bufferB[this.cellX] = i;
        this.bufferA[this.cellX] = 0;
        cellZ = -1;
        setCommand(i);
    }

    private void drawScreen() throws Exception {
        int lineHeight = panelSprites[2].getLineHeight();
        int lineSpacing = panelSprites[2].getLineSpacing();
        if (this.redraw) {
            drawPending();
            drawHint();
            drawMessages();
            if (this.command == 40 || this.command == 34) {
                // Centres the text block of height frameHeight(0) on the frame that is drawn 13
                // pixels above mid-screen.
                int textY = ((effectSprites[6].getFrameHeight(0) + BaseCanvas.screenHeight()) >> 1) - 13;
                effectSprites[6].paintFrame(BaseCanvas.graphics, 0, BaseCanvas.screenWidth() >> 1, (BaseCanvas.screenHeight() >> 1) - 13, 0);
                drawTextSized(panelSprites[1], 0, this.command == 40 ? BaseCanvas.getText(215) : BaseCanvas.getText(217), BaseCanvas.screenWidth() >> 1, textY, BaseCanvas.screenWidth() - 10, BaseCanvas.screenHeight() >> 1, 0, 17);
                return;
            }
            int rowY = this.cellH;
            this.listX = rowY;
            // Rows are laid out top-down from cellH and advance one line height plus spacing each.
            // Rows with text id 40 or 38 are skipped and take no space.
            for (int i = 0; i < this.cardCount; i++) {
                int entry = this.scriptTable[this.bufferB[this.cellX]][i + 6];
                if (this.scriptTable[entry][1] != 40 && this.scriptTable[entry][1] != 38) {
                    int selected = 0;
                    if (this.cellY == i) {
                        selected = 1;
                    }
                    switch (this.scriptTable[entry][3]) {
                        case 1:
                            if (this.scriptTable[entry][1] == -2 && this.scriptTable[entry][0] == 35) {
                                rowY += 0;
                            }
                            drawEntry(entry, rowY + 0, selected);
                            if (!(this.command == 0 || this.command == 18)) {
                                rowY += 0;
                            }
                            break;
                        case 3:
                            // Wrapped text rows first back up 30 pixels, then advance by the extra
                            // height of the wrapped lines. Commands 8, 42 and 13 then fix the next
                            // row at y 245.
                            rowY -= 30;
                            if (this.scriptTable[entry][1] == 219) {
                                if (this.bufferB[this.cellX] == 85) {
                                    rowY += 40;
                                } else {
                                    rowY += 20;
                                }
                            }
                            rowY = (rowY + measureRow(entry, rowY));
                            if (!(this.command == 8 || this.command == 42 || this.command == 13)) {
                                break;
                            }
                            rowY = 245;

                            break;
                        case 5:
                            drawArrowRow(entry, rowY, selected);
                            break;
                        case 6:
                            drawCaption(rowY, selected);
                            break;
                        case 7:
                            if (this.scriptTable[entry][1] == -2 && this.scriptTable[entry][0] == 38) {
                                rowY -= 10;
                            }
                            drawItemRow(entry, rowY);
                            break;
                        case 8:
                            drawOption(entry, rowY, selected);
                            break;
                        default:
                            boolean hidden = false;
                            // When Settings is unavailable, entries with command 5 are neither
                            // drawn nor given space; the subtraction cancels the shared row
                            // advance.
                            if (Settings.isAvailable() || this.scriptTable[entry][0] != 5) {
                                hidden = false;
                            } else {
                                hidden = true;
                            }
                            if (!hidden) {
                                drawLabelBox(entry, rowY, selected);
                                if (this.scriptTable[entry][0] == 5) {
                                    // Remembers the y of the command-5 row so drawCursorBox can
                                    // draw beside it.
                                    this.cellZ = rowY;
                                }
                            }
                            if (!Settings.isAvailable() && this.scriptTable[entry][0] == 5) {
                                rowY -= lineHeight + lineSpacing;
                                break;
                            }
                    }
                    rowY += lineHeight + lineSpacing;
                }
            }
        } else if (this.cardCount > 0 && this.cellY < this.cardCount) {
            int current = this.scriptTable[this.bufferB[this.cellX]][this.cellY + 6];
            if (this.scriptTable[current][3] == 6) {
                drawCaption(this.cellH + ((lineHeight + lineSpacing) * this.cellY), 1);
            }
        }
        if (this.cardCount > 0 && this.cellY < this.cardCount) {
            drawCursorBox();
        }
    }

    private void loadStrings() throws Exception {
        // pendingChoice indexes langCodes, so it must be below langCodes.length. Set 0 supplies
        // the nine labels, and set 1 is left active afterwards.
        currentLang = langCodes[pendingChoice];
        BaseCanvas.setLang(currentLang, 0);
        for (int i = 0; i < 9; i++) {
            labels2[i] = BaseCanvas.getText(0 + i);
        }
        BaseCanvas.setLang(currentLang, 1);
    }

    private void selectLang() throws Exception {
        pendingChoice = this.cellY;
        loadStrings();
    }

    private static void drawCachedFrame() throws Exception {
        // Repaint the cached background only when it has been flagged as stale.
        if ((pendingFlags & 16) == 16) {
            Graphics oldScreen = BaseCanvas.graphics;
            BaseCanvas.graphics = backGraphics;
            effectSprites[1].paintFrame(BaseCanvas.graphics, 0, BaseCanvas.screenWidth() >> 1, 0, 0);
            effectSprites[1].paintFrame(BaseCanvas.graphics, 1, BaseCanvas.screenWidth() >> 1, BaseCanvas.screenHeight() >> 1, 0);
            pendingFlags &= -17;
            BaseCanvas.graphics = oldScreen;
        }
        // Anchor 20 is TOP|LEFT, so the buffer covers the screen from the origin.
        BaseCanvas.graphics.drawImage(backBuffer, 0, 0, 20);
    }

    private static void drawHeaderRule(int i) {
        BaseCanvas.setColor(0);
        BaseCanvas.fillRect(0, i - 4, BaseCanvas.screenWidth(), 4);
        BaseCanvas.fillRect(0, i - 6, BaseCanvas.screenWidth(), 1);
    }

    private static void drawBarFrame() throws Exception {
        int y = effectSprites[0].getFrameHeight(0);
        int h = BaseCanvas.screenHeight() - y;
        effectSprites[0].paintFrame(BaseCanvas.graphics, 0, BaseCanvas.screenWidth() >> 1, 0, 0);
        BaseCanvas.setColor(0);
        BaseCanvas.fillRect(0, y, BaseCanvas.screenWidth(), h);
        BaseCanvas.setColor(16777215);
        BaseCanvas.drawLine(0, y - 1, BaseCanvas.screenWidth(), y - 1);
    }

    private static void drawFrameSprites() throws Exception {
        effectSprites[0].paintFrame(BaseCanvas.graphics, 1, BaseCanvas.screenWidth() >> 1, 0, 0);
        effectSprites[0].paintFrame(BaseCanvas.graphics, 2, BaseCanvas.screenWidth() >> 1, BaseCanvas.screenHeight(), 0);
    }

    private static void drawPanelBox(int i) throws Exception {
        Ui.drawBox(BaseCanvas.graphics, 0, i - 6, 240, 28, false);
    }

    private void drawPending() throws Exception {
        if (BaseCanvas.gameState != 16) {
            if (effectSprites[1] != null) {
                drawCachedFrame();
            }
        } else {
            drawBackground();
            drawAll();
        }
    }

    private void drawSubtitle(String s) throws Exception {
        // While the entry screen (row 70) is showing, a trailing space is measured so the bar
        // leaves room for the cursor.
        if (this.bufferB == null || this.bufferB[this.cellX] != 70) {
            panelSprites[2].measureText(s);
        } else {
            panelSprites[2].measureText(new StringBuffer().append(s).append(" ").toString());
        }
        // measureText stores its result in the static SpriteSheet.textWidth, so it has to run
        // right before this read.
        int barW = SpriteSheet.textWidth;
        int h = menuSprites[2].getFrameHeight(4);
        int rowH = panelSprites[2].getLineSpacing() << 1;
        BaseCanvas.setColor(0);
        menuSprites[2].paintFrame(BaseCanvas.graphics, 4, 0, 14, 0);
        menuSprites[2].paintFrame(BaseCanvas.graphics, 4, (BaseCanvas.screenWidth() + barW) >> 1, 14, 0);
        BaseCanvas.drawLine(0, 13, BaseCanvas.screenWidth(), 13);
        BaseCanvas.drawLine(0, 12, BaseCanvas.screenWidth(), 12);
        BaseCanvas.drawLine(0, 14 + h, BaseCanvas.screenWidth(), 14 + h);
        BaseCanvas.drawLine(0, 15 + h, BaseCanvas.screenWidth(), 15 + h);
        BaseCanvas.fillRect((BaseCanvas.screenWidth() - barW) >> 1, 14, barW, h);
        drawText(panelSprites[2], 0, s.toUpperCase(), BaseCanvas.screenWidth() >> 1, 14 + (rowH >> 1) + 0, 17);
    }

    private void drawHint() throws Exception {
        if (this.scriptTable[this.bufferB[this.cellX]][2] > 0) {
            drawSubtitle(BaseCanvas.getText(this.scriptTable[this.bufferB[this.cellX]][2]));
        }
    }

    private void drawItemRow(int entry, int y) throws Exception {
        if (this.scriptTable[entry][1] == -1) {
            return;
        }
        int lineHeight = panelSprites[1].getLineHeight() + 0;
        String label = this.scriptTable[entry][1] == -2 ? describeEntry(entry) : BaseCanvas.getText(this.scriptTable[entry][1]);
        drawHeaderRule(y + lineHeight);
        drawTextSized(panelSprites[1], 3, label, BaseCanvas.screenWidth() - (BaseCanvas.screenWidth() >> 5), y, BaseCanvas.screenWidth(), BaseCanvas.screenHeight(), 0, 24);
    }

    private void drawOption(int entry, int y, int selected) throws Exception {
        if (this.scriptTable[entry][1] == -1) {
            return;
        }
        int lineHeight = panelSprites[1].getLineHeight();
        String label = this.scriptTable[entry][1] == -2 ? describeEntry(entry) : BaseCanvas.getText(this.scriptTable[entry][1]);

        drawHeaderRule(y + lineHeight);
        if (selected == 1) {
            selected = 3;
            drawPanelBox(y);
        }
        drawText(panelSprites[1], selected, label, BaseCanvas.screenWidth() >> 1, y, 17);

    }

    private void drawLabelBox(int entry, int y, int selected) throws Exception {
        if (this.scriptTable[entry][1] == -1) {
            return;
        }

        String label = this.scriptTable[entry][1] == -2 ? describeEntry(entry) : BaseCanvas.getText(this.scriptTable[entry][1]);

        boolean highlighted = false;
        // Text ids 7, 8 and 9 are drawn in style 2 whatever the selection state.
        if (this.scriptTable[entry][1] == 7 || this.scriptTable[entry][1] == 8 || this.scriptTable[entry][1] == 9)
        {
            highlighted = true;

        }

        int boxY = y;
        if ((this.scriptTable[entry][0] == 14 || this.scriptTable[entry][0] == 13) && this.scriptTable[entry][1] == -2) {
            boxY = y - 10;
        }
        if (this.scriptTable[entry][0] == 36 || this.scriptTable[entry][0] == 37) {
            boxY = (y + 0);
        }
        Ui.drawBox(BaseCanvas.graphics, 0, boxY - 5, 240, 26, true);
        drawLabel(label, boxY, selected, highlighted);
    }

    private void drawLabel(String s, int y, int style, boolean highlighted) throws Exception {
        panelSprites[2].measureText(s);

        if (style == 1) {
            drawPanelBox(y);
        }

        {
            if (highlighted)
                style = 2;
            drawText(panelSprites[2], style, s, BaseCanvas.screenWidth() >> 1, y, 17);
        }
    }

    private void drawEntry(int entry, int y, int selected) throws Exception {
        if (this.scriptTable[entry][1] == -1) {
            return;
        }
        int lineHeight = panelSprites[2].getLineHeight();
        int lineSpacing = panelSprites[2].getLineSpacing();
        String label = this.scriptTable[entry][1] == -2 ? describeEntry(entry) : BaseCanvas.getText(this.scriptTable[entry][1]);
        panelSprites[2].measureText(label);
        String value;
        switch (this.scriptTable[entry][1]) {
            case -2:
                value = describeEntryTag(entry);
                break;
            case 27:
                value = new StringBuffer().append(" <").append(BaseCanvas.getText(this.soundOn ? 30 : 31)).append(">").toString();
                break;
            case 75:
                value = new StringBuffer().append(" <").append(BaseCanvas.getText(this.soundOn ? 79 : 80)).append(">").toString();
                break;
            case 159:
                value = new StringBuffer().append(" <").append(BaseCanvas.getText(this.mode == 0 ? 160 : 161)).append(">").toString();
                break;
            case 163:
                value = new StringBuffer().append(" <").append(BaseCanvas.getText(this.counters[5] + 170)).append(">").toString();
                break;
            case 164:
                value = new StringBuffer().append(" <").append(BaseCanvas.getText(this.counters[1] + 172)).append(">").toString();
                break;
            default:
                value = "";
                break;
        }
        // This compares object identity, not contents, so only the interned literal "" takes the
        // value-only branch.
        if (label != "") {
            drawHeaderRule(y + (lineHeight >> 1) + lineSpacing);
            if (BaseCanvas.gameState == 16) {
                Ui.drawBox(BaseCanvas.graphics, 0, y - 5, 240, 26, selected != 1);
                drawText(panelSprites[2], selected, label, (BaseCanvas.screenWidth() - lineSpacing) >> 1, y, 24);
                // In state 16 the label and value meet at the centre line, with anchors 24 and 36
                // placing their right and left edges against it. Otherwise they sit at the left
                // and right sixteenths of the screen.
                drawText(panelSprites[1], 3, value, (BaseCanvas.screenWidth() + lineSpacing) >> 1, y + (lineHeight >> 1) + lineSpacing, 36);
            } else {
                Ui.drawBox(BaseCanvas.graphics, 0, y - 5, 240, 26, selected != 1);
                drawText(panelSprites[2], selected, label, BaseCanvas.screenWidth() >> 4, y, 20);
                drawText(panelSprites[1], 3, value, BaseCanvas.screenWidth() - (BaseCanvas.screenWidth() >> 4), y + (lineHeight >> 1) + lineSpacing, 40);
            }
        }
         else  {
            if (selected == 1) {
                drawPanelBox(y);
            }
            drawText(panelSprites[2], selected, value, (BaseCanvas.screenWidth() >> 1), y, 17);
        }


    }

    private int measureRow(int entry, int y) throws Exception {
        int lineHeight = panelSprites[1].getLineHeight();
        int lineSpacing = panelSprites[1].getLineSpacing();
        int extra = 0;
        String label = this.scriptTable[entry][1] == -2 ? describeEntry(entry) : BaseCanvas.getText(this.scriptTable[entry][1]);
        // Draws the wrapped text and then reads textWidths[0] as the line count; the extra height
        // counts lines after the first, so 3 lines add two line pitches.
        drawTextSized(panelSprites[1], 0, label, BaseCanvas.screenWidth() >> 1, y, BaseCanvas.screenWidth() - 20, BaseCanvas.screenHeight() - y, 0, 17);
        if (this.textWidths != null) {
            extra = (lineHeight + lineSpacing) * (this.textWidths[0] - 1);
        }
        return extra;
    }

    private void drawCaption(int y, int selected) throws Exception {
        System.out.println("33333333333");
        int lineHeight = panelSprites[1].getLineHeight();
        int lineSpacing = panelSprites[1].getLineSpacing();
        if (selected == 1) {
            drawPanelBox(y);
        }
        BaseCanvas.setColor(0);
        BaseCanvas.fillRect((BaseCanvas.screenWidth() - 150) >> 1, y, 150, (lineHeight + lineSpacing) + 1);
        BaseCanvas.setColor(16777215);
        BaseCanvas.drawRect((BaseCanvas.screenWidth() - 150) >> 1, y - 1, 150, (lineHeight + lineSpacing) + 1);
        int textY = y + (lineSpacing >> 1);
        drawText(panelSprites[1], 0, this.textBuffer.toString(), BaseCanvas.screenWidth() >> 1, textY, 17);
        panelSprites[1].measureText(this.textBuffer.toString());
        if (selected == 1) {
            // Puts the cursor 2 pixels past the right edge of the centred text, using the width
            // measured on the line above.
            drawCursor(((BaseCanvas.screenWidth() + SpriteSheet.getTextWidth()) >> 1) + 2, textY, panelSprites[1].getLineHeight());
        }
    }

    private void drawArrowRow(int entry, int y, int selected) throws Exception {
        drawLabelBox(entry, y, selected);
        drawTriangle(0, ((BaseCanvas.screenWidth() - SpriteSheet.getTextWidth()) >> 1) - 7, y + (panelSprites[2].getLineSpacing() >> 2), 7, 16777215);
        drawTriangle(1, ((BaseCanvas.screenWidth() + SpriteSheet.getTextWidth()) + 7) >> 1, y + (panelSprites[2].getLineSpacing() >> 2), 7, 16777215);
    }

    private void drawListHeader() throws Exception {
        int lineHeight = panelSprites[2].getLineHeight();
        int lineSpacing = panelSprites[2].getLineSpacing();
        if (this.redraw) {
            drawPending();
            // langStrings holds pairs per language: the label at index 2i and the heading shown
            // for it at index 2i+1.
            drawText(panelSprites[2], 0, this.langStrings[(this.cellY << 1) + 1], BaseCanvas.screenWidth() >> 1, BaseCanvas.screenHeight() >> 4, 17);
            drawMessages();
            int rowY = BaseCanvas.screenHeight() >> 2;
            for (int i = 0; i < this.langCodes.length; i++) {
                int selected = 0;
                if (this.cellY == i) {
                    selected = 1;
                }
                drawLabel(this.langStrings[i << 1], rowY, selected, false);
                rowY += lineHeight + lineSpacing;
            }
            this.redraw = false;
        }
    }

    private void drawCursorBox() throws Exception {
        // Draws only once a command-5 row has recorded its y during a full redraw.
        if (this.cellZ == -1 || !this.isEnabled) {
            return;
        }
        switch (Settings.getMode()) {
            case 0:
                panelSprites[2].measureText(BaseCanvas.getText(8));
                break;
            case 1:
                panelSprites[2].measureText(BaseCanvas.getText(9));
                break;
            case 2:
                panelSprites[2].measureText(BaseCanvas.getText(7));
                break;
        }
        // Places the 29x15 box 2 pixels right of the centred text measured above. Modes outside
        // 0..2 reuse the previous measured width.
        int boxX = ((BaseCanvas.screenWidth() - SpriteSheet.textWidth) >> 1) + SpriteSheet.textWidth + 2;
        int boxY = this.cellZ + 3;
        if (Ui.blink(500))
        {

            BaseCanvas.setClip(boxX, boxY, 29, 15);
            BaseCanvas.graphics.setColor(139, 183, 216);
            if (this.cellY == 3)
            {
                BaseCanvas.graphics.setColor(2263468);
            }

            BaseCanvas.graphics.fillRect(boxX, boxY, 29, 15);
            // Resets the clip to the full screen so later drawing is not cut to the box.
            BaseCanvas.setClip(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
        }
        else
        {

            menuSprites[2].paintFrame(BaseCanvas.graphics, 7, boxX, boxY, 0);
        }
    }

    private void drawTitleText() throws Exception {
        drawSubtitle(BaseCanvas.getText(199));
    }
}
