/*
 * Drives the running game's menus by Emu's key presses and taps. Each test starts at the main menu
 * via Emu.menu and checks the script row on top of the menu stack, the selected row, prompts and
 * profile data. profile() writes profiles straight into GameScreen's arrays, so no test depends on
 * saved state. Some tests read the game's record store back afterwards. The tests after the rules
 * marker hide the frame loop, set key states, frame time and last key by hand, and call
 * GameScreen's private methods through Emu.call, so that one frame of logic runs at a time. Each
 * of them sets hidden back to false at the end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The menus walked by keys and taps from the main menu, then the rules they rest on. */
public class MenuTest {

    /**
     * FIRE is key code −5, the selection key used throughout; the soft keys come from Keys.
     */
    static final int UP = Keys.UP, DOWN = Keys.DOWN, LEFT = Keys.LEFT, RIGHT = Keys.RIGHT, FIRE = -5,
            SOFT_L = Keys.SELECT, SOFT_R = Keys.BACK;
    GameScreen s;

    @Before
    public void mainMenu() throws Exception {
        // Emu.menu leaves main-menu row 0 selected and clears the stored-game byte 368.
        Emu.menu();
        s = Emu.screen;
    }

    /** a named profile in `slot` with `flags` in column 0 and `money` in column 1 */
    void profile(int slot, String name, int flags, int money) {
        s.profileNames[slot] = name;
        // A profile is 28 ints. Column 0 holds flags and column 1 money; the records test also
        // uses columns 2 to 4 and 23 to 27.
        s.profiles[slot] = new int[28];
        s.profiles[slot][0] = flags;
        s.profiles[slot][1] = money;
    }

    /** waits for the venue map's cursor to stop moving */
    void settle() throws Exception {
        // animState is 0 once the cursor is still; this waits up to 50 polls of 20 ms.
        for (int i = 0; i < 50 && GameScreen.animState != 0; i++) Thread.sleep(20);
    }

    /** from the main menu: career, then profile `slot`: the venue map */
    void venueMap(int slot) throws Exception {
        // DOWN then FIRE opens career from main-menu row 1, and each further DOWN moves one
        // profile slot down.
        Emu.press(DOWN, FIRE);
        for (int i = 0; i < slot; i++) Emu.press(DOWN);
        Emu.press(FIRE);
        assertEquals(39, Emu.row());
    }

    @Test
    public void navigationWrapsSkipsHiddenRowsAndGoesBack() throws Exception {
        // The main menu shows no left soft-key label.
        assertEquals(-1, GameScreen.leftSoftKey);
        Emu.press(UP);
        assertEquals("wraps to Exit", 6, s.selectedRow);
        // Five DOWNs from row 6 wrap to 0 and go on to row 4, options, which opens script row 5.
        Emu.press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals("options", 5, Emu.row());
        // Options rows 0, 1 and 3 are hidden, so selection moves only between rows 2 and 4.
        assertEquals("first shown row", 2, s.selectedRow);
        assertEquals("back label", 5, GameScreen.rightSoftKey);
        Emu.press(DOWN);
        assertEquals("skips the hidden row 3", 4, s.selectedRow);
        Emu.press(DOWN);
        assertEquals("wraps past hidden rows 0 and 1", 2, s.selectedRow);
        Emu.press(SOFT_R);
        assertEquals(0, Emu.row());
        // Going back also removes the back label, so the main menu shows no right label either.
        assertEquals(-1, GameScreen.rightSoftKey);
    }

    @Test
    public void quickGameSettingsRotateThenTheTableLoads() throws Exception {
        // Blinds start at 0, so the three RIGHTs below come back to 0, showing there are three
        // settings; LEFT from 0 then wraps to 2.
        s.gameSetup[7] = 0;
        Emu.press(FIRE);
        assertEquals(1, Emu.row());
        // The quick-game screen opens with gameSetup[5] at 1, and RIGHT turns it to 0, the cash
        // game.
        assertEquals(1, s.gameSetup[5]);
        Emu.press(RIGHT);
        assertEquals("cash game", 0, s.gameSetup[5]);
        Emu.press(DOWN, RIGHT, RIGHT, RIGHT);
        assertEquals("blinds wrap", 0, s.gameSetup[7]);
        Emu.press(LEFT);
        assertEquals(2, s.gameSetup[7]);
        Emu.press(DOWN, LEFT);
        assertEquals("stakes", 2, s.gameSetup[1]);
        Emu.press(FIRE);
        assertEquals("venue map in quick mode", 39, Emu.row());
        // The venue map opens in quick mode with gameSetup[4] at 0, and FIRE goes on to loading
        // (state 12 or 13).
        assertEquals(0, s.gameSetup[4]);
        Emu.press(FIRE);
        assertTrue(GameCanvas.state == 12 || Emu.waitState(13, 2000));
    }

    @Test
    public void careerSlotOpensNameEntryAndKeepsTheName() throws Exception {
        profile(0, "", 0, 0);
        Emu.press(DOWN, FIRE);
        // The tap lands on frame y 54 + 2 × 25 + 8 = 112, doubled to 224 device pixels: the list
        // row two below the first.
        Emu.touch(240, 2 * (54 + 2 * 25 + 8)); // the career list's rows are 25 apart
        assertEquals("name entry", 70, Emu.row());
        Emu.press(DOWN, DOWN, FIRE);
        // Done with an empty name shows text 264, and FIRE dismisses it back to name entry.
        assertEquals("empty name refused", GameCanvas.getText(264), GameScreen.messageText);
        Emu.press(FIRE);
        assertEquals(70, Emu.row());
        // Two presses of 2 give B. Two of 3 then append a second letter, which # deletes, leaving
        // "B".
        Emu.press('2', '2', '3', '3', '#');
        assertEquals("B", s.textBuffer.toString());
        assertEquals("Done label", 7, GameScreen.leftSoftKey);
        // Waits up to 40 × 20 ms for the letter panel to slide in to x 0 before tapping it.
        for (int i = 0; i < 40 && s.letterPanelX != 0; i++) Thread.sleep(20);
        // Device (148, 450) is frame (74, 225), where the panel draws C.
        Emu.touch(2 * 74, 2 * 225); // the letter panel's C
        assertEquals("BC", s.textBuffer.toString());
        Emu.press(DOWN, FIRE);
        assertEquals("toggle of row 67", 1, s.avatarChoice);
        Emu.press(UP, SOFT_L);
        assertEquals("venue map", 39, Emu.row());
        assertEquals("BC", s.profileNames[0]);
        // Flags become 1 << 24 | 256 = 0x1000100 once the name and the avatar choice are
        // confirmed.
        assertEquals(1 << 24 | 256, s.profiles[0][0]);
        // Names are stored as 8 bytes each from record byte 8 on, so slot 0 sits at 8 to 15 and
        // slot 1 at 16 to 23.
        assertEquals("BC", new String(GameCanvas.loadRecord("GL_POKER2008"), 8, 8).trim());
        Emu.press(SOFT_R);
        assertEquals("BC", Emu.call("describeEntry", 14));
    }

    @Test
    public void venueMapDetailsMoneyCheckBuyInAndCashOut() throws Exception {
        profile(0, "ONE", 0xF04, 1750);
        profile(1, "VEN", 0xF04, 5000); // venues 1-4 open, both events of venue 4
        venueMap(1);
        // Five venues in the list; the cursor starts on the last one open, index 4.
        assertEquals(5, s.listSize);
        assertEquals(4, s.selectedIndex);
        // A marker's entry 0 is 2 for a locked venue, and its entry 2 is the y the cursor moves
        // to.
        assertEquals("venue 5 locked", 2, ((int[]) s.venueMarkers.elementAt(5))[0]);
        Emu.press(RIGHT);
        // RIGHT on the last open venue leaves the cursor where it is.
        assertEquals(4, s.selectedIndex);
        assertEquals("cursor on venue 4", ((int[]) s.venueMarkers.elementAt(4))[2], GameScreen.cursorY);
        assertEquals("two events", 2, s.detailRowCount);
        Emu.press(FIRE);
        assertEquals("the list of its events", 4, GameScreen.animState);
        Emu.press(FIRE);
        // With 5000 both events of venue 4 cost too much; each FIRE on a message closes it.
        assertEquals("tournament too dear", GameCanvas.getText(225), GameScreen.messageText);
        Emu.press(FIRE, DOWN, FIRE);
        assertEquals("cash table too dear", GameCanvas.getText(225), GameScreen.messageText);
        Emu.press(FIRE);
        // The bankroll is raised after the message closes, so the next FIRE on the cash table
        // opens the buy-in.
        s.profiles[1][1] = 45000;
        Emu.press(FIRE);
        assertEquals("buy-in", 77, Emu.row());
        assertEquals("the minimum", 30000, s.buyInAmount);
        Emu.press(RIGHT);
        // RIGHT raises the buy-in by one step of 300.
        assertEquals("one step", 30300, s.buyInAmount);
        Emu.press(FIRE);
        assertTrue(GameCanvas.state == 12 || Emu.waitState(13, 2000));
        assertTrue("table", Emu.table());
        Emu.turn("the player's turn");
        int kept = s.humanPlayer.getChips();
        // SOFT_L opens the pause menu, UP UP FIRE picks retire and UP FIRE answers yes.
        Emu.press(SOFT_L, UP, UP, FIRE, UP, FIRE); // the pause menu: retire, yes
        assertTrue("back to the menus", Emu.waitState(9, 10000));
        // Bankroll less buy-in plus the chips at retiring: 45000 − 30300 + kept, which is 45000
        // again if kept is 30300.
        assertEquals("the chips kept go to this profile", 45000 - 30300 + kept, s.profiles[1][1]);
        assertEquals("and to no other", 1750, s.profiles[0][1]);
    }

    @Test
    public void resumePromptsOfAStoredGame() throws Exception {
        profile(2, "RES", 256, 0);
        // A 938-byte record with byte 368 set marks a stored quick game, so quick game first opens
        // prompt row 48.
        s.recordBytes = new byte[938];
        s.recordBytes[368] = 1; // a stored quick game
        Emu.press(FIRE);
        assertEquals(48, Emu.row());
        assertEquals(251, GameScreen.promptId);
        // UP moves to "no"; a second "no" at prompt 263 goes back to the main menu.
        Emu.press(UP, FIRE);
        assertEquals("no: start a new game?", 263, GameScreen.promptId);
        Emu.press(FIRE);
        assertEquals("no again: back", 0, Emu.row());
        // Career slot 2 with a stored game gives prompt 268, and FIRE cancels back to row 0.
        Emu.press(DOWN, FIRE, DOWN, DOWN, FIRE);
        assertEquals("another profile's slot", 268, GameScreen.promptId);
        Emu.press(FIRE);
        assertEquals("cancel", 0, Emu.row());
        // "No" at 251 and then "yes" at 263 start a new quick game and clear the stored-game byte.
        Emu.press(FIRE, UP, FIRE, UP, FIRE);
        assertEquals("new quick game", 1, Emu.row());
        assertEquals(0, s.recordBytes[368]);
        Emu.press(SOFT_R);
        s.recordBytes[368] = 1;
        // Record byte 370 is restored into gameSetup[0] when FIRE FIRE accepts the resume prompt.
        s.recordBytes[370] = 3;
        Emu.press(FIRE, FIRE);
        assertTrue("resumed", GameCanvas.state == 12 || GameCanvas.state == 13);
        assertEquals(3, s.gameSetup[0]);
    }

    @Test
    public void recordsAndChartOfAProfile() throws Exception {
        profile(0, "REC", 256, 0);
        s.profiles[0][3] = 700;
        // Columns 3 and 4 hold 700 and −300; formatMessage 23 and 24 show them, the second ending
        // in its digits 300.
        s.profiles[0][4] = -300;
        s.profiles[0][2] = 2; // two games in the chart's history: 50 and 30 per cent each
        // Each history int packs two values, 50 in the low 16 bits and 30 in the high 16; −1 marks
        // an unused entry.
        s.profiles[0][23] = s.profiles[0][24] = 50 | 30 << 16;
        s.profiles[0][25] = s.profiles[0][26] = s.profiles[0][27] = -1;
        venueMap(0);
        // LEFT moves the map cursor to the profile's own marker, which offers two rows: records
        // (command 29) and the chart (command 28).
        Emu.press(LEFT);
        settle();
        Emu.press(FIRE);
        assertEquals("records, chart", 2, s.detailRowCount);
        Emu.press(FIRE);
        assertEquals(29, s.command);
        assertTrue(s.formatMessage(23).endsWith("700"));
        assertTrue(s.formatMessage(24).endsWith("300"));
        Emu.press(SOFT_R, LEFT);
        settle();
        Emu.press(FIRE, DOWN, FIRE);
        assertEquals(28, s.command);
        int[] px = new int[1];
        // Frame pixel (60, 196) sits on the plotted line.
        GameCanvas.frame.getRGB(px, 0, 1, 60, 196, 1, 1); // half-way up the plot, between games 1 and 2
        assertEquals("the green line", 0x00FF00, px[0] & 0xFFFFFF);
        Emu.press(SOFT_R);
        assertEquals(39, Emu.row());
    }

    @Test
    public void helpPagesScrollAndTipsCycle() throws Exception {
        // DOWN DOWN FIRE opens help, and FIRE opens the rules, whose text set makes entry 0 read
        // "Rules".
        Emu.press(DOWN, DOWN, FIRE, FIRE);
        assertEquals("rules", 2, s.command);
        assertEquals("set 3", "Rules", GameCanvas.getText(0));
        for (int i = 0; i < 8; i++) Emu.press(DOWN);
        // Eight DOWNs reach the last page and go no further.
        assertEquals("last page", GameScreen.pageCount - 1, s.selectedIndex);
        Emu.press(SOFT_R);
        // Leaving the rules loads text set 1 again, where entry 10 reads "Help".
        assertEquals("set 1 again", "Help", GameCanvas.getText(10));
        Emu.press(DOWN, FIRE, DOWN);
        assertEquals("hand rankings", 21, s.command);
        // DOWN in the hand rankings turns to page 1.
        assertEquals(1, s.selectedIndex);
        Emu.press(SOFT_R, DOWN, DOWN, FIRE, SOFT_L);
        assertEquals("poker tips", 42, s.command);
        // In poker tips SOFT_L moves to tip 1.
        assertEquals(1, GameScreen.lookupIndex);
        Emu.press(SOFT_R, DOWN, DOWN, DOWN, FIRE);
        assertEquals("game tips", 8, s.command);
        for (int i = 0; i < 10; i++) Emu.press(FIRE);
        // Ten FIREs bring the game tips back to 0, so there are ten of them.
        assertEquals("ten tips wrap", 0, GameScreen.lookupIndex);
        Emu.press(SOFT_R, DOWN, DOWN, DOWN, DOWN, FIRE, FIRE);
        assertEquals("glossary", 13, s.command);
        // In the glossary a second FIRE moves to entry 1.
        assertEquals(1, GameScreen.lookupIndex);
    }

    @Test
    public void aboutPagesShowTheVersion() throws Exception {
        Emu.press(UP, UP, FIRE);
        assertEquals(3, s.command);
        // The version comes from the JAD properties and must appear in the page text.
        String version = GameScreen.midlet.getAppProperty("MIDlet-Version");
        assertNotNull(version);
        assertTrue(s.pageText.indexOf("Version " + version) >= 0);
        assertTrue(GameScreen.textPageCount > 1);
        Emu.press(SOFT_L);
        // SOFT_L turns to page 1 and SOFT_R goes back to the main menu.
        assertEquals(1, GameScreen.textPage);
        Emu.press(SOFT_R);
        assertEquals(0, Emu.row());
    }

    @Test
    public void optionsSoundAndDeleteProfile() throws Exception {
        profile(2, "DEL", 256, 0);
        Emu.press(UP, UP, UP, FIRE);
        boolean sound = s.soundOn;
        // RIGHT on the sound row flips soundOn, and the value stays after leaving options and
        // opening them again.
        Emu.press(RIGHT);
        assertEquals(!sound, s.soundOn);
        Emu.press(SOFT_R, UP, UP, UP, FIRE);
        assertEquals("kept", !sound, s.soundOn);
        // DOWN FIRE opens the profile screen (row 20), and RIGHT moves its selection to slot 1.
        Emu.press(DOWN, FIRE, RIGHT);
        assertEquals(20, Emu.row());
        assertEquals(1, GameScreen.lookupIndex);
        s.profileNames[1] = "";
        Emu.press(FIRE);
        // Slot 1 is emptied first, so FIRE on it shows text 197 instead of a prompt.
        assertEquals(GameCanvas.getText(197), GameScreen.messageText);
        // FIRE dismisses, RIGHT moves to slot 2 and FIRE asks prompt 42; UP FIRE answers yes and
        // deletes.
        Emu.press(FIRE, RIGHT, FIRE);
        assertEquals(42, GameScreen.promptId);
        Emu.press(UP, FIRE);
        assertEquals(20, Emu.row());
        assertEquals("", s.profileNames[2]);
        // Record byte 24 is the first of slot 2's name bytes (8 + 2 × 8), zero once it is deleted.
        assertEquals(0, GameCanvas.loadRecord("GL_POKER2008")[24]);
    }

    @Test
    public void moreGamesPortalAndBack() throws Exception {
        Emu.press(DOWN, DOWN, DOWN, FIRE);
        // More games shows state 21 until a key is pressed; SOFT_R returns to the menu on row 0.
        assertEquals("stays until a key", 21, GameCanvas.state);
        Emu.press(SOFT_R);
        assertTrue(Emu.waitState(9, 3000));
        Thread.sleep(2 * GameCanvas.FRAME_MS);
        assertEquals(0, Emu.row());
    }

    @Test
    public void exitPromptNoReturnsYesEnds() throws Exception {
        // buttonY is set to −1 so that a positive value proves the prompt's buttons were drawn.
        s.buttonY = -1;
        Emu.press(UP, FIRE);
        // UP wraps to exit (row 6), whose FIRE opens prompt 154; FIRE on the first button, no,
        // goes back.
        assertEquals(154, GameScreen.promptId);
        assertTrue("drawn", s.buttonY > 0);
        Emu.press(FIRE);
        assertEquals("no", 0, Emu.row());
        Emu.press(UP, FIRE, UP);
        GameCanvas.hidden = true; // the next frames by hand, short of ending the shared MIDlet
        Thread.sleep(3 * GameCanvas.FRAME_MS);
        s.keyPressed(FIRE);
        s.keyReleased(FIRE);
        GameCanvas.advanceKeys();
        // One frame by hand with FIRE on "yes" reaches state 20. setState(9) then restores the
        // menu for the tests that follow.
        s.updateState();
        assertEquals("yes", 20, GameCanvas.state);
        s.setState(9);
        GameCanvas.hidden = false;
    }

    @Test
    public void tapsOnRowsSoftKeysAndKeypad() throws Exception {
        // Menu rows lie one line height plus line spacing apart, so row 4, options, is at frame y
        // 54 + 4 × pitch + 7, doubled for the device.
        int pitch = GameScreen.panelSprites[2].getLineHeight() + GameScreen.panelSprites[2].getLineSpacing();
        Emu.touch(240, 2 * (54 + 4 * pitch + 7));
        assertEquals("a tap on options opens it", 5, Emu.row());
        // The frame shows as 480 × 640 device pixels. Taps at y 680 and 760, below it, act as
        // keypad keys: left column up and down, right column back and fire.
        Emu.touch(180, 760);
        assertEquals("keypad down", 4, s.selectedRow);
        Emu.touch(420, 680);
        assertEquals("keypad back", 0, Emu.row());
        Emu.touch(180, 680);
        assertEquals("keypad up", 6, s.selectedRow);
        Emu.touch(420, 760);
        assertEquals("keypad fire: exit prompt", 154, GameScreen.promptId);
        // The "no" button is 32 + 10 frame pixels below buttonY.
        Emu.touch(240, 2 * (s.buttonY + 32 + 10));
        assertEquals("tap on no", 0, Emu.row());
        Emu.press(FIRE);
        // After FIRE opens quick game, a tap in the lower-left corner acts as OK (venue map) and
        // one in the lower-right as back.
        Emu.touch(60, 620);
        assertEquals("left soft-key corner: OK", 39, Emu.row());
        Emu.touch(400, 620);
        assertEquals("right soft-key corner: back", 1, Emu.row());
    }

    @Test
    public void cheatCodeFillsTheProfiles() throws Exception {
        // Typing 9 1 2 3 4 1 * enters the code 12341, which sets every flag bit and gives all
        // three profiles 10,000,000 and their low 24 flag bits.
        Emu.press('9', '1', '2', '3', '4', '1', '*');
        assertEquals(12341, GameScreen.cheatCode);
        assertEquals(-1, GameScreen.flagBits);
        for (int r = 0; r < 3; r++) {
            assertEquals(10000000, s.profiles[r][1]);
            assertEquals(0xFFFFFF, s.profiles[r][0] & 0xFFFFFF);
        }
        // The flags are reset for later tests; the profiles are not, and later tests write their
        // own.
        GameScreen.flagBits = 0;
    }

    @Test
    public void hideAndShowRedrawAndPlayTheMenuMusicAgain() throws Exception {
        // Opens options and presses RIGHT on sound, which plays click 18 on channel 0 just before
        // onHide.
        Emu.press(UP, UP, UP, FIRE, RIGHT);
        s.onHide();
        assertEquals("the sound switch's click", 18, Button.getCurrent(0));
        GameCanvas.graphics.setColor(0xFF00FF);
        GameCanvas.graphics.fillRect(0, 0, 240, 320);
        s.onShow();
        // After a magenta fill, fifteen frames must be enough for onShow to redraw and restart the
        // menu music (0) on the same row.
        Thread.sleep(15 * GameCanvas.FRAME_MS);
        int[] px = new int[1];
        GameCanvas.frame.getRGB(px, 0, 1, 120, 60, 1, 1);
        assertNotEquals("redrawn", 0xFF00FF, px[0] & 0xFFFFFF);
        assertEquals("menu music", 0, Button.getCurrent(0));
        assertEquals(5, Emu.row());
    }

    // ---- the rules ----

    void paused() throws Exception {
        GameCanvas.hidden = true;
        Thread.sleep(3 * GameCanvas.FRAME_MS);
    }

    /** one frame of text entry with digit slot `slot` (or `#`, slot 17) pressed */
    void typeSlot(int slot, int ms) throws Exception {
        // Clearing first, then setting −1, makes only this slot a fresh press. frameTime is the
        // time given for the frame, and a short gap keeps the tap cycling the same letter.
        GameCanvas.clearKeys();
        GameCanvas.keyStates[slot] = -1;
        GameCanvas.frameTime = ms;
        GameScreen.lastKey = slot;
        Emu.call("handleTextInput");
    }

    @Test
    public void multiTapCyclesWithinItsTimeAndAppendsAfter() throws Exception {
        paused();
        s.textBuffer = new StringBuffer();
        // Slot = digit + 6: 2 is slot 8, 9 is slot 15, and 7 is slot 13 as in EngineTest. 900 ms
        // starts a new letter, while each 100 ms press cycles A, B, C, 2, then A again.
        typeSlot(8, 900); // 2: A
        typeSlot(8, 100); // B
        typeSlot(8, 100); // C
        typeSlot(8, 100); // 2
        typeSlot(8, 100); // A again
        assertEquals("A", s.textBuffer.toString());
        // A slow 2 appends A, and a different key (9) appends W at once, whatever the time.
        typeSlot(8, 900);
        typeSlot(15, 100);
        assertEquals("a new key appends", "AAW", s.textBuffer.toString());
        // # removes the last letter.
        typeSlot(17, 100);
        assertEquals("AA", s.textBuffer.toString());
        GameCanvas.clearKeys();
        GameCanvas.hidden = false;
    }

    @Test
    public void profileRecordRoundTripThroughTheStart() throws Exception {
        paused();
        profile(1, "SAVED", 0x30100, 123456);
        // −7 checks that a negative int comes back intact.
        s.profiles[1][27] = -7;
        GameScreen.flagBits = 0x1234;
        GameScreen.languageIndex = 0; // the language
        Emu.call("buildSaveData");
        byte[] d = GameCanvas.loadRecord("GL_POKER2008");
        assertEquals("SAVED", new String(d, 16, 8).trim());
        // Each profile is 28 × 4 = 112 bytes from byte 32, so profile 1 starts at 144 and its
        // money (column 1) at 148, low byte first.
        assertEquals("little-endian ints after the names", 123456 & 0xFF, d[32 + 112 + 4] & 0xFF);
        // The in-memory copies are cleared, so the values can only come back from the record.
        s.profileNames[1] = "";
        s.profiles[1] = new int[28];
        GameScreen.flagBits = 0;
        s.recordBytes = null;
        s.softKeyLabels[5] = "";
        // State 19 reads the record and then goes on to the sound question, state 5.
        s.setState(19); // where the start reads the record, before the sound question
        GameCanvas.hidden = false;
        assertTrue(Emu.waitState(5, 3000));
        assertEquals("SAVED", s.profileNames[1]);
        assertEquals(123456, s.profiles[1][1]);
        assertEquals(-7, s.profiles[1][27]);
        assertEquals(0x30100, s.profiles[1][0]);
        assertEquals(0x1234, GameScreen.flagBits);
        // The label comes back only if the saved language is loaded again.
        assertEquals("the saved language's labels", "Back", s.softKeyLabels[5]);
        assertTrue("the stored game is read as well", s.recordBytes != null);
    }

    @Test
    public void moneyChecksBoundTheBuyIn() throws Exception {
        paused();
        profile(0, "CASH", 0xF04, 35000);
        GameScreen.profileIndex = 0;
        // Stage 2 buy-ins run from 30000 to 60000.
        s.gameSetup[6] = 2; // stage 2: 30000 to 60000
        s.buyInAmount = 34900;
        // With no hold ticks, the press moves the amount by a single step.
        GameScreen.amountHoldTicks = 0;
        GameCanvas.clearKeys();
        // Slot 4 is RIGHT: 34900 plus one 300 step would be 35200, cut to the 35000 bankroll.
        GameCanvas.keyStates[4] = -1;
        Emu.call("handleKeyEntry", 81);
        assertEquals("no more than the bankroll", 35000, s.buyInAmount);
        GameCanvas.keyStates[4] = 0;
        // Slot 3 is LEFT: 30100 − 300 = 29800, raised to the 30000 minimum.
        GameCanvas.keyStates[3] = -1;
        s.buyInAmount = 30100;
        Emu.call("handleKeyEntry", 81);
        assertEquals("no less than the minimum", 30000, s.buyInAmount);
        GameCanvas.clearKeys();
        GameCanvas.hidden = false;
    }
}
