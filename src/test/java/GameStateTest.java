/*
 * Unit tests of the poker engine GameState and its seat objects Level, run without the screen:
 * hand scores, side pots, the blinds and the button, the offered actions and raise bounds, a whole
 * game played by the computer, and tournament elimination. The data tables are read once from the
 * resource packs into static fields. Each test then builds fresh tables with table(), which seeds
 * the random generator from the seat count and chips. The tests set bets, states and cards
 * directly, then call the engine in the order the game uses: resetRound, nextPlayer, endTurn,
 * nextPhase. They also check that the chip total never changes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameStateTest {

    @BeforeClass
    public static void loadTables() throws Exception {
        // Each read below comes from the pack opened last, so the order of openPack and readObject
        // calls matters.
        GameCanvas.openPack("/11");
        Level.animTable = (int[][]) GameCanvas.readObject(0);
        GameState.preflopTable = (byte[][]) GameCanvas.readObject(1);
        GameState.blindSchedule = (int[]) GameCanvas.readObject(3);
        GameState.bluffTable = (byte[]) GameCanvas.readObject(4);
        GameState.skillTable = (byte[]) GameCanvas.readObject(5);
        GameState.stackTable = (byte[]) GameCanvas.readObject(6);
        GameState.rangeTable = (byte[]) GameCanvas.readObject(7);
        GameState.powerTable = (byte[]) GameCanvas.readObject(8);
        GameState.thinkTable = (byte[]) GameCanvas.readObject(9);
        GameCanvas.openPack("/12");
        GameState.mapData = (byte[]) GameCanvas.readObject(7);
        GameCanvas.openPack("/1");
        Level.strengthTable = GameCanvas.readBytes(0);
        // The strength table starts with an 8-byte header whose ints at offsets 0 and 4 give its
        // column and row counts.
        Level.headerSize = 8;
        Level.strengthCols = GameCanvas.readInt(Level.strengthTable, 0);
        Level.strengthRows = GameCanvas.readInt(Level.strengthTable, 4);
        GameCanvas.closePack();
        // The preflop strength grid is preflopTable's 13 × 13 bytes, each multiplied by 100.
        Level.preflopStrength = new int[13][13];
        for (int j = 0; j < 13; j++)
            for (int i = 0; i < 13; i++)
                Level.preflopStrength[j][i] = GameState.preflopTable[j][i] * 100;
    }

    /** a table of `seats` seats, the player with `chips`; mode 0 cash, 1 tournament */
    static GameState table(int mode, int seats, int chips) {
        // The same seats and chips always give the same seed, and so the same shuffle; for example
        // 3 seats and 1000 chips give 1093.
        GameCanvas.setSeed(seats * 31 + chips);
        int[] c = new int[14];
        c[5] = mode;
        // Slots 9 and 10 hold the 10 and 20 that blindsAndDealer later sees posted, and slot 12
        // holds the seat count less one.
        c[9] = 10;
        c[10] = 20;
        c[11] = 20;
        c[12] = seats - 1;
        GameState b = new GameState(c);
        int[] deck = new int[54];
        b.setShoe(deck);
        b.init();
        // In tournament mode a chips argument of 0 still gives each seat 2000, as
        // eliminationAndTournamentEnd asserts.
        b.placeLevel(new Level((byte) 13, b, 0), deck, chips);
        return b;
    }

    static int card(String s) {
        // A card code is 4 × rank + suit, with the ace as rank 0 and s, h, d, c as 0 to 3; "As" is
        // 0 and "Kc" is 4 × 12 + 3 = 51.
        return 4 * "A23456789TJQK".indexOf(s.charAt(0)) + "shdc".indexOf(s.charAt(1));
    }

    static int[] cards(String s) {
        String[] t = s.split(" ");
        int[] c = new int[t.length];
        for (int i = 0; i < t.length; i++)
            c[i] = card(t[i]);
        return c;
    }

    static int score(String five) {
        return GameState.score(cards(five));
    }

    /** puts the board and each seat's two cards ("" leaves a seat as it is) */
    static void setCards(GameState b, String board, String[] holes) {
        int[] c = cards(board);
        for (int i = 0; i < c.length; i++)
            GameState.card(b.cards[i], c[i]);
        // Only the first cardCount board cards count, so a three-card string sets up a flop.
        b.cardCount = c.length;
        for (int i = 0; i < holes.length; i++)
            if (holes[i].length() > 0) {
                int[] h = cards(holes[i]);
                GameState.card(b.players[i].holeCards[0], h[0]);
                GameState.card(b.players[i].holeCards[1], h[1]);
            }
    }

    /**
     * Adds stacks, current round bets and side pots over all nine seats, counting an empty seat as
     * 0; the tests use it to show that no chip appears or vanishes.
     */
    static int total(GameState b) {
        int sum = 0;
        for (int i = 0; i < 9; i++)
            sum += b.sidePots[i] + (b.players[i] == null ? 0 : b.players[i].chips + b.players[i].roundBet);
        return sum;
    }

    @Test
    public void handRanking() {
        String[] rising = {"Ks Jh 8d 5c 3s", "2s 2h Kd 8c 4s", "2s 2h 3d 3c As", "5s 5h 5d Kc Qs",
                "As 2h 3d 4c 5s", "2s 3h 4d 5c 6s", "Ts Jh Qd Kc As", "2h 4h 6h 8h Th",
                "3s 3h 3d 2c 2s", "4s 4h 4d 4c 2s", "As 2s 3s 4s 5s", "9h Th Jh Qh Kh", "Td Jd Qd Kd Ad"};
        // Bits 20 and up of a score give the hand class. The wheel A-5 scores 5 like the other
        // straights, the steel wheel 9 like the other straight flush, and only the ace-high
        // straight flush gets 10.
        int[] keys = {1, 2, 3, 4, 5, 5, 5, 6, 7, 8, 9, 9, 10};
        for (int i = 0; i < rising.length; i++) {
            assertEquals(rising[i], keys[i], score(rising[i]) >> 20);
            if (i > 0)
                assertTrue(rising[i], score(rising[i]) > score(rising[i - 1]));
        }
        // kickers and ties, whatever the order or the suits
        assertTrue(score("As Ah Ks 7c 3d") > score("Ad Ac Qs 7c 3d"));
        assertTrue(score("9s 9h 4s 4c Kd") > score("9d 9c 4h 4d Qd"));
        assertTrue(score("Ks Qh 9d 5c 3s") > score("Kh Qd 9c 5s 2s"));
        // The same ranks in other suits and another order give exactly the same score.
        assertEquals(score("3d Ks Qh 9d 5c"), score("Kh Qd 9c 5s 3c"));
        // the cards come out in order of weight, a wheel's ace last
        int[] five = cards("4s 9h 4d 9c 4h");
        GameState.score(five);
        assertArrayEquals(cards("4s 4d 4h 9h 9c"), five);
        five = cards("3s As 5d 2c 4s");
        GameState.score(five);
        assertEquals(card("As"), five[4]);
        // best five of seven, with the record comparison the player's records use
        GameState b = table(0, 2, 1000);
        setCards(b, "2s 7h 8d 9c Ks", new String[] {"Th Jd", "Ah As"});
        int[] mine = new int[5];
        // Seat 0's T J with 7 8 9 on the board makes a straight (class 5); seat 1's aces are one
        // pair (class 2).
        assertEquals(5, b.bestOf(b.players[0], mine) >> 20);
        assertEquals(2, b.bestOf(b.players[1], new int[5]) >> 20);
        int[] wheel = {4, 3, 2, 1, 0}, six = {5, 4, 3, 2, 1};
        assertTrue(GameState.compareScores(wheel, six, 5) < 0);
        // With a count of 2 the two arrays already differ in their first two entries, so their
        // equal tails cannot decide.
        assertTrue(GameState.compareScores(new int[] {0, 0, 12, 5, 3}, new int[] {12, 12, 0, 5, 3}, 2) > 0);
        assertTrue(GameState.compareKeys(3, 5) < 0);
    }

    @Test
    public void sidePots() {
        // two all-in players: A 100 (best), B 300 (second), C covers with 300 more behind
        GameState b = table(0, 3, 1000);
        b.resetRound();
        // Seat 0 bets 300 with 200 behind, seat 1 is all-in for 100 and seat 2 for 300. The main
        // pot of 3 × 100 goes to seat 1's aces. The side pot of 2 × 200 goes to seat 2's queens
        // over seat 0. Seat 0 keeps its 200.
        allIn(b, new int[] {300, 100, 300}, new int[] {Level.IN, Level.ALLIN, Level.ALLIN}, new int[] {200, 0, 0});
        setCards(b, "2s 7h 8d 9c Ks", new String[] {"3h 4d", "Ah As", "Qh Qs"});
        int before = total(b);
        // From the river (phase 5), with no one left to act, nextPhase reaches phase 6 and the
        // pots are paid.
        b.nextPhase();
        assertEquals(6, b.phase);
        assertEquals(300, b.players[1].chips);
        assertEquals(400, b.players[2].chips);
        assertEquals(200, b.players[0].chips);
        assertEquals(before, total(b));
        // Seat 2 took 400, seat 1 took 300 with the best hand, and getWinner returns seat 2.
        assertEquals(b.players[2], b.getWinner());

        // three all-in players of 50, 150, 300; the fourth bets 400, of which 100 is not called
        b = table(0, 4, 1000);
        b.resetRound();
        // Pots: 4 × 50 = 200 to seat 1's aces, then 3 × 100 = 300 to seat 2's queens, then 2 × 150
        // = 300 to seat 3's jacks. Seat 0's last 100 goes back to it, so it ends with 100 + 100 =
        // 200.
        allIn(b, new int[] {400, 50, 150, 300}, new int[] {Level.IN, Level.ALLIN, Level.ALLIN, Level.ALLIN},
                new int[] {100, 0, 0, 0});
        setCards(b, "2s 7h 8d 9c Ks", new String[] {"3h 4d", "Ah As", "Qh Qs", "Jh Js"});
        before = total(b);
        b.nextPhase();
        assertEquals(200, b.players[1].chips);
        assertEquals(300, b.players[2].chips);
        assertEquals(300, b.players[3].chips);
        assertEquals(200, b.players[0].chips);
        assertEquals(before, total(b));
        // the messages: who won what, then null
        b.nextMessage();
        int n = 0;
        while (b.message != null) {
            n++;
            b.nextMessage();
        }
        // Three messages, one for each pot that was won; the 100 returned to seat 0 gets none.
        assertEquals(3, n);

        // a split pot: the board plays; the odd chip goes to the first seat after the dealer
        b = table(0, 3, 1000);
        b.resetRound();
        // The pot is 100 + 100 + 5 = 205 and both live hands play the board's straight. 205 / 2 is
        // 102 with 1 left over. After dealer seat 1 the next seat, seat 2, has folded, so seat 0
        // gets the odd chip: 603 against 602.
        allIn(b, new int[] {100, 100, 5}, new int[] {Level.IN, Level.IN, Level.FOLDED}, new int[] {500, 500, 500});
        setCards(b, "Ts Jh Qd Kc Ah", new String[] {"2h 3d", "2c 4d", "5h 5d"});
        b.dealerSeat = 1;
        b.nextPhase();
        assertEquals(603, b.players[0].chips);
        assertEquals(602, b.players[1].chips);
        assertEquals(500, b.players[2].chips);
        assertEquals(2, b.winnerCount());
    }

    /** the river with these bets, states and stacks behind */
    static void allIn(GameState b, int[] bets, int[] states, int[] behind) {
        for (int i = 0; i < bets.length; i++) {
            Level p = b.players[i];
            p.roundBet = bets[i];
            p.state = states[i];
            p.chips = behind[i];
            // The chips at the start of the hand are the bet plus what is behind, so the stacks
            // add up the same as in a real hand.
            GameState.savedChips[i] = bets[i] + behind[i];
        }
        for (int i = 0; i < 9; i++)
            b.sidePots[i] = b.potShares[i] = 0;
        b.phase = 5;
        b.currentBet = 400;
        b.tally();
    }

    @Test
    public void blindsAndDealer() {
        GameState b = table(0, 6, 1000);
        b.players[2] = null;
        b.players[3] = null;
        // refresh runs after seats 2 and 3 are emptied, before the hand begins.
        b.refresh();
        b.dealerSeat = 1;
        // From dealer seat 1 the button moves past the empty seats 2 and 3 to seat 4. Seat 5 posts
        // the small blind and seat 0 the big blind, and the first to act is seat 1, next after the
        // big blind.
        b.resetRound();
        assertEquals(4, b.dealerSeat);
        assertEquals(10, b.players[5].roundBet);
        assertEquals(20, b.players[0].roundBet);
        assertEquals(0, b.startSeat);
        b.nextPlayer();
        assertEquals(1, b.current);
        // the next hand moves the button on, past the empty seats
        b.phase = 1;
        b.resetRound();
        assertEquals(5, b.dealerSeat);
        assertEquals(10, b.players[0].roundBet);
        assertEquals(20, b.players[1].roundBet);
        b.phase = 1;
        b.resetRound();
        assertEquals(0, b.dealerSeat);
        // The button goes from 4 to 5 to 0, wrapping after seat 5. With dealer 0, the small blind
        // is seat 1 and the big blind skips the empty seats to reach seat 4.
        assertEquals(20, b.players[4].roundBet);
        // heads-up the dealer posts the small blind and acts first before the flop
        b = table(0, 2, 1000);
        b.dealerSeat = 1;
        b.resetRound();
        // With two seats, dealer 1 moves the button to seat 0. That seat posts the small blind and
        // is also the first current player.
        assertEquals(0, b.dealerSeat);
        assertEquals(10, b.players[0].roundBet);
        assertEquals(20, b.players[1].roundBet);
        b.nextPlayer();
        assertEquals(0, b.current);
        // tournament blinds rise with the hands played at a level
        b = table(1, 3, 0);
        // Nine hands at table 1 are enough to leave blind level 0; level 1 posts 20 and 40.
        for (int h = 0; h < 9; h++) {
            b.phase = 1;
            b.resetRound();
        }
        assertEquals(1, b.blindLevel);
        assertEquals(20, b.smallBlind);
        assertEquals(40, b.bigBlind);
    }

    @Test
    public void actionsAndRaiseBounds() {
        GameState b = table(0, 3, 1000);
        b.dealerSeat = 1;
        // With three seats, dealer 1 moves the button to seat 2. Seat 0 posts 10 and seat 1 posts
        // 20, so seat 2 acts first. The action codes, as the comments use them: 0 bet, 1 raise, 2
        // call, 3 check, 4 fold, 5 all-in.
        b.resetRound();
        b.nextPlayer();
        Level p = b.currentPlayer();
        assertEquals(2, p.seat);
        assertArrayEquals(new byte[] {1, 2, 4}, p.actionSlots);
        assertEquals(20, b.minRaise);
        // a raise below the minimum becomes the minimum; the next raise must be as big
        p.action = 1;
        p.amount = 25;
        // Seat 2 owes 20. An amount of 25 is under 20 owed plus a minimum raise of 20, so it
        // becomes exactly 40.
        b.endTurn();
        assertEquals(40, b.currentBet);
        assertEquals(1, p.lastAction);
        b.nextPlayer();
        p = b.currentPlayer();
        assertEquals(0, p.seat);
        // minRaise stays 20, the size of the last raise.
        assertEquals(20, b.minRaise);
        // a check that owes chips is a call; the big blind may then check or raise
        p.action = 3;
        // Seat 0 has 10 in and owes 30 against 40, so its check is taken as a call and its bet
        // becomes 40.
        b.endTurn();
        assertEquals(2, p.lastAction);
        assertEquals(40, p.roundBet);
        b.nextPlayer();
        p = b.currentPlayer();
        assertEquals(1, p.seat);
        assertArrayEquals(new byte[] {1, 2, 4}, p.actionSlots);
        p.action = 2;
        b.endTurn();
        // Once seat 1 calls, every bet matches the 40 and the round has no one left to act.
        assertTrue(!b.hasNextPlayer());
        // after the flop: bet or check or fold; the raise is bounded by the largest other stack
        b.nextPhase();
        // On the flop the round bets start again from 0. Seat 0 acts first after button seat 2,
        // with 1000 − 40 = 960 chips.
        b.resetRound();
        b.players[1].chips = 300;
        b.nextPlayer();
        p = b.currentPlayer();
        assertEquals(0, p.seat);
        assertArrayEquals(new byte[] {0, 3, 4}, p.actionSlots);
        assertEquals(960, p.getChips());
        // The largest other stack is seat 2's 960, so no more than that can be raised.
        assertEquals(960, b.maxRaise);
        b.players[2].chips = 100;
        b.current = 2;
        b.nextPlayer();
        // With seat 2 cut to 100, the largest other stack is seat 1's 300, which becomes the raise
        // bound.
        assertEquals(300, b.maxRaise);
        // a bet past the stack is all-in; the short stack can only call (all-in) or fold
        p = b.currentPlayer();
        p.action = 0;
        p.amount = 5000;
        // A bet of 5000 from a 960 stack puts in the whole stack, and the action is recorded as
        // all-in (5).
        b.endTurn();
        assertEquals(5, p.lastAction);
        assertEquals(0, p.chips);
        b.nextPlayer();
        p = b.currentPlayer();
        assertEquals(1, p.seat);
        assertArrayEquals(new byte[] {6, 2, 4}, p.actionSlots);
        p.action = 2;
        b.endTurn();
        assertEquals(5, p.lastAction);
        // Seat 1's call of 960 can only take its 300, so it is all-in with a bet of 300 and has no
        // raise left.
        assertEquals(300, p.roundBet);
        assertEquals(0, p.maxRaises());
    }

    @Test
    public void computersPlayToShowdown() {
        // Nine computer seats of 2000 play up to 40 hands, or until isOver.
        GameState b = table(0, 9, 2000);
        int chips = total(b);
        for (int hand = 0; hand < 40 && !b.isOver(); hand++) {
            b.resetRound();
            b.resetRound();
            b.deal();
            while (true) {
                if (b.hasNextPlayer()) {
                    b.nextPlayer();
                    while (true) {
                        Level p = b.currentPlayer();
                        // The offered slots are copied before think, and the chosen action must be
                        // one of them or all-in (5).
                        byte[] s = p.actionSlots.clone();
                        int gap = b.currentBet - p.roundBet, min = b.minRaise;
                        p.think();
                        assertTrue(p.action == s[0] || p.action == s[1] || p.action == s[2] || p.action == 5);
                        assertTrue(p.amount >= 0 && p.amount <= p.chips);
                        if (p.action == 0 || p.action == 1)
                            assertTrue(p.amount >= gap + min);
                        b.endTurn();
                        assertTrue(p.chips >= 0);
                        if (!b.hasNextPlayer())
                            break;
                        b.nextPlayer();
                    }
                }
                // When no one is left to act, nextPhase moves on; phase 6 means the hand is over
                // and has been paid.
                b.nextPhase();
                if (b.phase == 6)
                    break;
                b.resetRound();
                b.deal();
            }
            // The chip total after the payout is the same as at the start of the game.
            assertEquals(chips, total(b));
            b.nextMessage();
            assertTrue(b.message != null);
            while (b.message != null)
                b.nextMessage();
            // reset, endHand and advance go to the next hand; the chip total must survive them as
            // well.
            b.reset();
            b.endHand();
            b.advance();
            assertEquals(chips, total(b));
        }
        assertTrue(b.handNumber > 5);
    }

    @Test
    public void eliminationAndTournamentEnd() {
        // With four tournament seats, rank starts at 4, the number of seats still in play.
        GameState b = table(1, 4, 0);
        assertEquals(2000, b.players[0].chips);
        assertEquals(4, b.rank);
        b.players[3].chips = 0;
        // endHand then advance removes the seat with no chips, leaving 3 active seats and the
        // player's rank at 3.
        b.endHand();
        b.advance();
        assertNull(b.players[3]);
        assertEquals(3, b.activeCount);
        assertEquals(3, b.rank);
        assertTrue(!b.isActive(3) && b.isActive(2));
        // the leaderboard: the biggest stack last, the empty seats first
        b.players[1].chips = 5000;
        // prepareScores orders the nine seats by score, rising: empty seats at index 0, seat 1's
        // 5000 at index 8.
        b.prepareScores();
        assertEquals(1, GameState.rankOrder[8]);
        assertEquals(5000, b.players[1].score);
        assertNull(b.players[GameState.rankOrder[0]]);
        // the player busts with two others left: third place
        GameState c = table(1, 3, 0);
        c.players[0].chips = 0;
        // The player busts first of three and ranks 3; a later bust by another seat leaves that
        // rank unchanged.
        c.advance();
        assertEquals(3, c.rank);
        c.players[1].chips = 0;
        c.advance();
        assertEquals(3, c.rank);
        assertTrue(c.players[0].getChips() <= 0);
        // the others bust: the player wins
        b.players[1].chips = 0;
        b.players[2].chips = 0;
        // Once seats 1 and 2 also bust, only the player is left: rank 1, one active seat, and the
        // game is over.
        b.advance();
        assertEquals(1, b.rank);
        assertEquals(1, b.activeCount);
        assertTrue(b.isOver() && b.players[0].getChips() > 0);
    }
}
