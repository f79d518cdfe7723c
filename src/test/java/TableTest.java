/*
 * Plays a quick tournament through the emulator by pressing keys and polling fields of the shared
 * GameScreen, then checks chips, bets and table states. The setup seeds the game and plays from
 * the main menu to the player's first turn, so each test begins at that point. Each helper loop is
 * capped at a number of presses or a time limit, then reports or asserts the state it reached, so
 * a stuck game fails instead of hanging. Tests that play whole hands first add chips to the
 * player's stack, so calling never knocks the player out.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

/** The table: a quick game played from the main menu, its pause menu, its end and its resume. */
public class TableTest {

    static final int UP = Keys.UP, DOWN = Keys.DOWN, LEFT = Keys.LEFT, RIGHT = Keys.RIGHT, FIRE = -5,
            SOFT_L = Keys.SELECT, SOFT_R = Keys.BACK;
    GameScreen s;

    /** a new quick tournament from the main menu, up to the player's first turn */
    @Before
    public void newQuickGame() throws Exception {
        Emu.menu();
        s = Emu.screen;
        // The seed is set before the keys that start the game, so it is already in place for the
        // new tournament.
        GameCanvas.setSeed(5);
        Emu.press(FIRE, SOFT_L, FIRE);
        assertTrue("loading", Emu.waitState(13, 5000));
        assertTrue("table", Emu.table());
        Emu.turn("the player's first turn");
    }

    /** waits for table state `state` */
    boolean table(int state, int ms) throws Exception {
        // Polls every 20 ms. The counter adds only sleep time, so the real wait can run a little
        // past ms. Returns false if the state never came.
        for (int t = 0; t < ms && s.tableState != state; t += 20) Thread.sleep(20);
        return s.tableState == state;
    }

    @Test
    public void raiseSteppedUpAndDownThenBet() throws Exception {
        // least is the smallest raise the player can make: the call (currentBet minus the player's
        // roundBet) plus minRaise. For example, currentBet 40, roundBet 20 and minRaise 40 give
        // 60.
        int least = s.board.currentBet - s.humanPlayer.roundBet + s.board.minRaise, stack = s.humanPlayer.getChips();
        s.humanPlayer.setChips(least - 1); // too short to raise: the raise is all-in
        // With one chip fewer than least, RIGHT can only offer the whole stack, and LEFT must not
        // step below it.
        Emu.press(RIGHT, LEFT);
        assertEquals("down keeps the short stack's all-in", least - 1, s.humanPlayer.amount);
        // Leaves raise mode before the full stack is restored, so the next RIGHT starts again from
        // least.
        Emu.press(SOFT_R);
        assertEquals(0, s.subState);
        s.humanPlayer.setChips(stack);
        Emu.press(RIGHT);
        assertEquals("raise mode at the least raise", 1, s.subState);
        assertEquals(least, s.humanPlayer.amount);
        // Each RIGHT adds smallStep and LEFT takes one off. With least 60 and smallStep 10, that
        // goes 70, 80, then back to 70.
        Emu.press(RIGHT, RIGHT);
        assertEquals(least + 2 * s.board.smallStep, s.humanPlayer.amount);
        Emu.press(LEFT);
        assertEquals(least + s.board.smallStep, s.humanPlayer.amount);
        // Both values are read before FIRE because the bet moves amount out of chips and into
        // roundBet.
        int bet = s.humanPlayer.roundBet + s.humanPlayer.amount, chips = s.humanPlayer.getChips();
        Emu.press(FIRE);
        assertTrue(table(9, 3000));
        assertEquals(bet, s.humanPlayer.roundBet);
        assertEquals(chips - s.humanPlayer.amount, s.humanPlayer.getChips());
    }

    @Test
    public void handsPlayedToShowdownThenTheNextHand() throws Exception {
        int hand = s.board.handNumber;
        endOfHand();
        assertNotNull(s.board.message);
        Emu.turn("the next hand");
        assertTrue(s.board.handNumber > hand);
    }

    @Test
    public void allInAfterItsPromptThenTheNextHandIsBetOn() throws Exception {
        for (int hand = 0; hand < 20; hand++) {
            s.humanPlayer.setChips(s.humanPlayer.getChips() + 100000); // covers every stack: whoever calls is all-in too
            Emu.press(UP);
            Thread.sleep(800); // the chosen action blinks before it takes effect
            assertEquals("the all-in prompt", 2, s.subState);
            // The prompt's choice may start on no, and UP moves it to yes.
            if (!s.yesSelected) Emu.press(UP);
            Emu.press(FIRE);
            assertTrue(table(9, 3000));
            assertEquals(0, s.humanPlayer.getChips());
            assertEquals(5, s.humanPlayer.action);
            // At most 80 presses: SOFT_L in table state 18, SOFT_R otherwise, until the result
            // messages show.
            for (int i = 0; i < 80 && s.tableState != 12; i++) Emu.press(s.tableState == 18 ? SOFT_L : SOFT_R);
            assertEquals("the result messages", 12, s.tableState);
            boolean called = s.roundOver; // no more betting in this hand
            Emu.turn("the next hand asks the player");
            // If no one called, the loop plays another hand. After 20 hands the test fails.
            if (called) return;
        }
        fail("no one called an all-in");
    }

    @Test
    public void pauseMenuResumesThenRetireSavesAndTheGameResumes() throws Exception {
        Emu.press(SOFT_L);
        assertTrue(s.tableMenuOpen);
        assertEquals(57, Emu.row());
        Emu.press(FIRE);
        assertTrue("resumed", !s.tableMenuOpen && s.tableState == 8);
        String[] names = names();
        // roundBet is added back because chips already bet this round leave the stack. Their sum
        // must match after the resume.
        int chips = s.humanPlayer.getChips() + s.humanPlayer.roundBet, hands = s.board.handCount;
        // Opens the pause menu again and goes up two entries to retire.
        Emu.press(SOFT_L, UP, UP, FIRE);
        assertEquals("the retire prompt", 248, GameScreen.promptId);
        Emu.press(UP, FIRE);
        assertTrue("back to the menus", Emu.waitState(9, 10000));
        Emu.press(FIRE);
        assertEquals("resume?", 251, GameScreen.promptId);
        Emu.press(FIRE);
        assertTrue(Emu.waitState(13, 5000));
        assertTrue(Emu.table());
        assertArrayEquals("the same table", names, names());
        assertEquals(chips, s.humanPlayer.getChips() + s.humanPlayer.roundBet);
        assertEquals("the hands logged", hands, s.board.handCount);
    }

    /**
     * Covers all 9 seats and keeps null for empty ones, so the comparison checks seat order as
     * well as names.
     */
    String[] names() {
        String[] n = new String[9];
        for (int i = 0; i < 9; i++) n[i] = s.board.players[i] == null ? null : s.board.players[i].name;
        return n;
    }

    @Test
    public void lastPlayerStandingWinsTheTournament() throws Exception {
        endOfHand();
        // Seat 0 is skipped, and every other filled seat is emptied, so the player should be the
        // last one left.
        for (int i = 1; i < 9; i++) if (s.board.players[i] != null) s.board.players[i].setChips(0);
        assertTrue("won", hurry(13));
        assertEquals(1, s.board.rank);
        backToTheMenus();
    }

    @Test
    public void knockedOutPlayerLoses() throws Exception {
        endOfHand();
        s.humanPlayer.setChips(0);
        assertTrue("lost", hurry(14));
        backToTheMenus();
    }

    /** waits for table state `state`, the skip and fire keys hurrying the hands */
    boolean hurry(int state) throws Exception {
        // At most 200 presses: FIRE on the result messages, SOFT_R otherwise.
        for (int i = 0; i < 200 && s.tableState != state; i++) Emu.press(s.tableState == 12 ? FIRE : SOFT_R);
        return s.tableState == state;
    }

    /** through the result pages and the records of the game */
    void backToTheMenus() throws Exception {
        // At most 60 presses: SOFT_L in state 23, FIRE otherwise, until the menus return.
        for (int i = 0; i < 60 && GameCanvas.state != 9; i++) Emu.press(GameCanvas.state == 23 ? SOFT_L : FIRE);
        assertEquals("back to the menus", 9, GameCanvas.state);
    }

    /** calls or checks to the result messages of the hand, the skip key hurrying the computers */
    void endOfHand() throws Exception {
        s.humanPlayer.setChips(s.humanPlayer.getChips() + 100000); // calling everything, the player must not go broke
        // Capped at 80 presses. The player acts only on their own turn, and the other presses
        // hurry the computers.
        for (int i = 0; i < 80 && s.tableState != 12; i++) {
            if (Emu.myTurn()) Emu.press(LEFT);
            else Emu.press(s.tableState == 18 ? SOFT_L : SOFT_R);
        }
        assertEquals("the result messages", 12, s.tableState);
    }
}
