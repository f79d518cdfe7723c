import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The poker table: up to 9 seats (seat 0 the player), the deck, the blinds, the betting rounds,
 * the pots with their side pots, the showdown and its messages, and the drawing of the table.
 *
 * Phases: 0 no hand yet, 1 between hands, 2 pre-flop, 3 flop, 4 turn, 5 river, 6 showdown.
 * Actions (texts 10 + action): 0 bet, 1 raise, 2 call, 3 check, 4 fold, 5 all-in, 6 none.
 * A card is the code 4 * (value - 1) + suit, value 1 (ace) to 13 (king), the form of the
 * record icons. A hand's score is key << 20 and its five ranks (2..14, a wheel's ace as 1) in
 * order of weight, 4 bits each; key 1 high card ... 9 straight flush, 10 royal flush.
 */
final class GameState {
    /** texts of set 2: 10 + action, 44 + type names, messages, 128 - key hand names */
    static final int TEXT_WIN_HAND = 27, TEXT_WIN = 28, TEXT_OUT = 29, TEXT_NAME = 44;

    /** per map: type, palette, grade of the computer players of seats 1..8 */
    static byte[] mapData;
    static byte[][] preflopTable;
    /** the tournament blinds: per level small blind and big blind in tenths of the stake, hands */
    static int[] blindSchedule;
    /** per character type: bluff percent, skill, stack in tenths, range, aggression, think time */
    static byte[] bluffTable, skillTable, stackTable, rangeTable, powerTable, thinkTable;
    /**
     * savedChips holds each seat's chips at the start of the hand, for the loss record.
     */
    static int[] rankOrder = new int[9], recentEntries = new int[12], savedChips = new int[9];
    /** seat centres, and the offsets of their bets towards the middle of the table */
    static final int[] seatXY = {120, 234, 44, 222, 30, 172, 30, 120, 72, 72, 168, 72, 210, 120, 210, 172, 196, 222};
    static final int[] betOffsetXY = {0, -28, 24, -20, 34, -4, 34, 12, 12, 26, -12, 26, -34, 12, -34, -4, -24, -20};
    static int recentCount, difficulty;
    static GameState table;

    Level[] players = new Level[9];
    byte dealerSeat = -1, roundIndex;
    byte[] seatTypes = new byte[9], seatPalettes = new byte[9], grades = new byte[9];
    /** pot i holds sidePots[i] chips for the seats in the bit mask potShares[i] */
    int[] sidePots = new int[9], potShares = new int[9];
    boolean[] seatActive = new boolean[9];
    int handCount, handNumber, blindLevel, startSeat, activeCount, playerCount, inHandCount, rank;
    int phase, animStage, mode, gameFormat, kind, tier, stake, current, firstResult, secondResult;
    int currentBet, minRaise, maxRaise, presetAmount, smallStep, bigStep, smallBlind, bigBlind;
    boolean finished, handOver, undealt = true, showdown;
    Vector results = new Vector();
    String message;

    int[] shoe;
    Lane[] cards = new Lane[5];
    int cardCount, openPot, anim, msgSeat, msgAmount, msgKey;
    int[] msgCards = new int[5];
    Level winner;

    GameState(int[] counters) {
        table = this;
        mode = counters[0];
        gameFormat = counters[5];
        kind = counters[4];
        tier = counters[8];
        smallBlind = counters[9];
        bigBlind = counters[10];
        stake = counters[11];
        // Example: counters[12] of 3 seats 4 players; 8 or more seats all 9.
        playerCount = counters[12] < 8 ? counters[12] + 1 : 9;
        difficulty = counters[13];
        for (int i = 0; i < 5; i++)
            cards[i] = new Lane();
        if (GameScreen.instance != null)
            GameScreen.instance.resetLog();
    }

    // ---- seating and the game ----

    void setShoe(int[] values) {
        shoe = values;
    }

    void init() {
        for (int i = 0; i < 52; i++)
            shoe[i] = i;
        // Index 52 is the deal pointer. 52 means nothing is left to deal until newHand sets it to
        // 0, so shoe needs at least 53 entries.
        shoe[52] = 52;
    }

    /** seats the player at seat 0 with the buy-in (or 100 times the stake) and the computers */
    void placeLevel(Level level, int[] values, int buyIn) {
        shoe = values;
        level.chips = gameFormat == 1 || buyIn <= 0 ? 100 * stake : buyIn;
        level.skill = 100;
        setLevel(level, 0);
        start();
    }

    void setLevel(Level level, int seat) {
        players[seat] = level;
        level.seat = seat;
        level.board = this;
    }

    /** a new game: the computer players of the map sit down with fresh stacks */
    void start() {
        int base = gameFormat == 1 || players[0].chips <= 0 ? 100 * stake : players[0].chips;
        for (int i = 1; i < 9; i++) {
            Level p = null;
            // mapData holds 3 bytes per seat 1..8, so a short array leaves the later seats empty.
            if (i < playerCount && mapData != null && mapData.length >= i * 3) {
                byte type = mapData[i * 3 - 3];
                p = new Level(type, this, i);
                // Only types 11 and 12 take palette and grade from the map; other types keep what
                // Level sets.
                if (type == 11 || type == 12) {
                    p.paletteIndex = mapData[i * 3 - 2];
                    p.grade = mapData[i * 3 - 1];
                }
                p.skill = computeSkill(p.paletteIndex, p.grade, type);
                p.bluffChance = bluffTable[type];
                // Example: base 1000 and a stack entry of 15 gives 1500. Format 1 gives every seat
                // the same stack.
                p.chips = gameFormat == 1 ? base : base * stackTable[type] / 10;
            }
            players[i] = p;
        }
        handNumber = handCount = blindLevel = roundIndex = 0;
        phase = 0;
        // newHand moves the button on before the first hand, so the first dealer is the active
        // seat after this one.
        dealerSeat = (byte) GameCanvas.random(0, playerCount);
        refresh();
        rank = activeCount;
    }

    void begin() {
        if (GameScreen.instance != null)
            GameScreen.instance.resetLog();
        start();
    }

    /** rebuilds what follows from the seats: names, the seat tables, the blinds, the cards */
    void refresh() {
        for (int i = 0; i < 9; i++) {
            Level p = players[i];
            seatTypes[i] = p == null ? -1 : p.type;
            seatPalettes[i] = p == null ? 0 : p.paletteIndex;
            grades[i] = p == null ? 0 : p.grade;
            seatActive[i] = p != null && p.chips > 0;
            if (p != null) {
                p.name = nameOf(p);
                card(p.holeCards[0], p.cardOne);
                card(p.holeCards[1], p.cardTwo);
            }
        }
        setBlinds();
        tally();
        digits(players[0].chips);
    }

    static String nameOf(Level p) {
        String s = GameCanvas.getText(TEXT_NAME + p.type);
        GameScreen gs = GameScreen.instance;
        if (p.seat == 0 && gs != null && GameScreen.profileIndex >= 0 && gs.profileNames != null
                && gs.profileNames[GameScreen.profileIndex] != null && gs.profileNames[GameScreen.profileIndex].length() > 0)
            return gs.profileNames[GameScreen.profileIndex];
        if (s == null || s.length() == 0)
            s = "P" + p.seat;
        return p.paletteIndex >= 0 ? s + " " + (p.paletteIndex + 1) : s;
    }

    void setBlinds() {
        if (gameFormat == 1 && blindSchedule != null) {
            // Schedule entries come in threes. Example: 5 and 10 with a stake of 20 give blinds of
            // 10 and 20.
            smallBlind = blindSchedule[blindLevel * 3] * stake / 10;
            bigBlind = blindSchedule[blindLevel * 3 + 1] * stake / 10;
        }
        smallStep = smallBlind;
        bigStep = bigBlind;
    }

    /** counts the players still in the game and those still in the hand */
    void tally() {
        activeCount = inHandCount = 0;
        for (int i = 0; i < 9; i++) {
            Level p = players[i];
            if (seatActive[i])
                activeCount++;
            if (p != null && (p.state == Level.IN || p.state == Level.ALLIN))
                inHandCount++;
        }
    }

    boolean isSeated(int seat) {
        return players[seat] != null;
    }

    boolean isActive(int seat) {
        return seatActive[seat];
    }

    Level getPlayer(int seat) {
        return players[seat];
    }

    Level currentPlayer() {
        return players[current];
    }

    /** the player who made the last move, or who won the main pot */
    Level getWinner() {
        return winner != null ? winner : players[0];
    }

    /** the table cannot go on: fewer than two players have chips */
    boolean isOver() {
        return activeCount < 2;
    }

    /** how many players came out of the last hand with more chips than they went in with */
    int winnerCount() {
        int n = 0;
        for (int i = 0; i < 9; i++)
            if (players[i] != null && players[i].isWon())
                n++;
        return n;
    }

    // ---- a hand ----

    /** starts the hand when none runs, else opens the betting round of the phase */
    void resetRound() {
        // During the showdown nothing restarts until endHand sets phase 1.
        if (phase >= 6)
            return;
        if (phase < 2) {
            if (activeCount < 2)
                return;
            newHand();
        }
        for (int i = 0; i < 9; i++) {
            Level p = players[i];
            if (p != null) {
                p.lastAction = 6;
                p.raiseCount = 0;
            }
        }
        minRaise = bigBlind;
        // current starts at the big blind seat before the flop and at the dealer after it;
        // nextPlayer searches from the seat after current.
        current = phase == 2 ? startSeat : dealerSeat;
        slots();
    }

    private void newHand() {
        handNumber++;
        // roundIndex counts the hands at this level. After the number set for the level, play
        // moves to the next level if there is one; the last level stays.
        if (gameFormat == 1 && blindSchedule != null && ++roundIndex > blindSchedule[blindLevel * 3 + 2]
                && blindLevel * 3 + 3 < blindSchedule.length) {
            blindLevel++;
            roundIndex = 1;
        }
        setBlinds();
        phase = 2;
        cardCount = openPot = recentCount = 0;
        showdown = handOver = false;
        undealt = true;
        winner = null;
        message = null;
        results.removeAllElements();
        for (int i = 0; i < 9; i++) {
            sidePots[i] = potShares[i] = 0;
            Level p = players[i];
            savedChips[i] = p == null ? 0 : p.chips;
            if (p != null) {
                p.state = p.chips > 0 ? Level.IN : Level.OUT;
                p.roundBet = p.amount = 0;
                p.action = 6;
                p.resultType = 6;
            }
        }
        // This is a Fisher-Yates shuffle of the 52 codes, then the deal pointer goes back to 0.
        for (int i = 51; i > 0; i--) {
            int j = GameCanvas.random(0, i + 1), c = shoe[i];
            shoe[i] = shoe[j];
            shoe[j] = c;
        }
        shoe[52] = 0;
        dealerSeat = (byte) next(dealerSeat);
        // Heads-up, the dealer posts the small blind.
        int sb = activeCount == 2 ? dealerSeat : next(dealerSeat);
        startSeat = next(sb);
        post(players[sb], smallBlind);
        post(players[startSeat], bigBlind);
        // The bet to call is the full big blind even when the big blind seat could post less.
        currentBet = bigBlind;
        tally();
        digits(players[0].chips);
    }

    /** the next seat after seat that is still in the game */
    int next(int seat) {
        for (int i = 1; i <= 9; i++) {
            // The + 9 keeps this in range for seat -1: next(-1) is 0 when seat 0 is active. With
            // no active seat, seat itself is returned.
            int s = (seat + i + 9) % 9;
            if (seatActive[s])
                return s;
        }
        return seat;
    }

    private void post(Level p, int blind) {
        put(p, blind < p.chips ? blind : p.chips);
    }

    /** moves chips from a stack into its bet */
    private void put(Level p, int n) {
        p.chips -= n;
        p.roundBet += n;
        if (p.chips == 0)
            p.state = Level.ALLIN;
        if (p.seat == 0 && GameScreen.instance != null) {
            GameScreen.instance.addBetStacks(0, n);
            digits(p.chips);
        }
    }

    static void digits(int chips) {
        if (GameScreen.instance != null)
            GameScreen.instance.setChipStacks(chips);
    }

    /** deals the hole cards before the flop, and any board card the phase still lacks */
    void deal() {
        if (phase == 2 && undealt) {
            for (int round = 0; round < 2; round++)
                for (int i = 1; i <= 9; i++) {
                    // Cards go one per round, starting left of the dealer; OUT players are
                    // skipped.
                    Level p = players[(dealerSeat + i) % 9];
                    if (p != null && p.state != Level.OUT) {
                        int c = shoe[shoe[52]++];
                        card(p.holeCards[round], c);
                        if (round == 0)
                            p.cardOne = c;
                        else
                            p.cardTwo = c;
                    }
                }
            undealt = false;
        }
        // The board grows to 3, 4 and 5 cards in phases 3, 4 and 5.
        while (phase > 2 && phase < 6 && cardCount < phase) {
            card(cards[cardCount++], shoe[shoe[52]++]);
        }
    }

    static void card(Lane lane, int code) {
        // Example: code 51 gives suit 3 and value 13.
        lane.type = (byte) (code & 3);
        lane.value = (byte) ((code >> 2) + 1);
    }

    static int code(Lane lane) {
        return 4 * (lane.value - 1) + lane.type;
    }

    /** a player who still has to act in this betting round */
    boolean mustAct(Level p) {
        if (p == null || p.state != Level.IN || inHandCount < 2)
            return false;
        int in = 0;
        for (int i = 0; i < 9; i++)
            if (players[i] != null && players[i].state == Level.IN)
                in++;
        // All-in players never act. A player who has not acted yet acts only if another IN player
        // is left to play against.
        return p.roundBet < currentBet || p.lastAction == 6 && in > 1;
    }

    boolean hasNextPlayer() {
        for (int i = 0; i < 9; i++)
            if (mustAct(players[i]))
                return true;
        return false;
    }

    /** a betting round can be played in the new phase */
    boolean canContinue() {
        int in = 0;
        for (int i = 0; i < 9; i++) {
            Level p = players[i];
            // This returns on the second IN player, or on a lone IN player who still owes chips.
            if (p != null && p.state == Level.IN && (++in > 1 || p.roundBet < currentBet))
                return inHandCount > 1;
        }
        return false;
    }

    /** moves the turn to the next player who has to act and offers that player's actions */
    void nextPlayer() {
        // The search ends on current itself; if nobody must act, current stays.
        for (int i = 1; i <= 9; i++) {
            int s = (current + i) % 9;
            if (mustAct(players[s])) {
                current = s;
                break;
            }
        }
        slots();
    }

    /** the actions and raise bounds of the player to act, and the player's own offer */
    private void slots() {
        Level p = players[current];
        int most = 0, pot = getPotTotal();
        for (int i = 0; i < 9; i++) {
            Level o = players[i];
            if (o != null && o != p && (o.state == Level.IN || o.state == Level.ALLIN) && o.chips + o.roundBet > most)
                most = o.chips + o.roundBet;
        }
        // maxRaise is what the deepest other player in the hand can still match over currentBet,
        // and at least minRaise.
        maxRaise = most - currentBet > minRaise ? most - currentBet : minRaise;
        int gap = currentBet - p.roundBet;
        // This is a pot-sized raise: the call, then the pot after the call. Example: gap 20 and
        // pot 100 give 140.
        presetAmount = gap + pot + gap;
        offer(p, most > currentBet);
        if (p != players[0])
            offer(players[0], false);
    }

    private void offer(Level p, boolean canRaise) {
        byte[] s = p.actionSlots;
        int gap = currentBet - p.roundBet;
        boolean turn = p.state == Level.IN && phase > 1 && phase < 6;
        // Bet or raise is offered only when the stack covers more than the call and another player
        // can match more than currentBet.
        s[0] = (byte) (turn && canRaise && p.chips > gap ? (currentBet == 0 ? 0 : 1) : 6);
        s[1] = (byte) (turn ? (gap == 0 ? 3 : 2) : 6);
        s[2] = (byte) (turn ? 4 : 6);
    }

    /** carries out the action the current player chose, made legal */
    void endTurn() {
        Level p = players[current];
        winner = p;
        // winner is set even for a player who cannot act.
        if (p.state != Level.IN)
            return;
        int gap = currentBet - p.roundBet, a = p.action, n = p.amount;
        if (a == 0 || a == 1) {
            // A bet or raise that is not on offer becomes a call. One below the minimum is lifted:
            // gap 20, minRaise 40 and amount 30 become 60.
            if (p.actionSlots[0] == 6)
                a = 2;
            else if (n < gap + minRaise)
                n = gap + minRaise;
        }
        if (a == 5)
            n = p.chips;
        else if (a != 0 && a != 1)
            n = gap;
        if (a == 4) {
            p.state = Level.FOLDED;
            n = 0;
        }
        // A bet larger than the stack is capped at the stack, which puts the player all-in.
        if (n >= p.chips)
            n = p.chips;
        put(p, n);
        if (p.roundBet > currentBet) {
            // A raise below the minimum (a short all-in) leaves minRaise as it was.
            if (p.roundBet - currentBet >= minRaise)
                minRaise = p.roundBet - currentBet;
            p.raiseCount++;
            // The recorded action follows the chips: anything that lifts the bet is a bet or
            // raise, and anything else is a check or call.
            a = currentBet == 0 ? 0 : 1;
            currentBet = p.roundBet;
        } else if (a != 4) {
            a = gap == 0 ? 3 : 2;
        }
        if (p.chips == 0)
            a = 5;
        p.action = p.lastAction = (byte) a;
        p.amount = n;
        p.lastBet = p.roundBet;
        p.resultType = a == 5 ? 0 : a;
        tally();
        // The entry packs phase, seat and action one byte each: phase 3, seat 2 and a call give
        // 0x030202.
        note((phase << 16) | (current << 8) | a);
        slots();
    }

    private static void note(int entry) {
        // Only the last 12 entries are kept; the oldest is dropped.
        if (recentCount == 12) {
            System.arraycopy(recentEntries, 1, recentEntries, 0, 11);
            recentCount--;
        }
        recentEntries[recentCount++] = entry;
    }

    /** puts the bets of the round into the pots; an all-in player caps a pot */
    void collectBets() {
        int top = 0, second = 0;
        Level high = null;
        for (int i = 0; i < 9; i++) {
            Level p = players[i];
            if (p != null && p.roundBet > top) {
                second = top;
                top = p.roundBet;
                high = p;
            } else if (p != null && p.roundBet > second) {
                second = p.roundBet;
            }
        }
        // Example: bets of 100 and 40 send 60 back to the 100.
        if (top > second) {
            // nobody called this part: it goes back
            high.roundBet = second;
            high.chips += top - second;
            if (high.state == Level.ALLIN)
                high.state = Level.IN;
            if (high.seat == 0)
                digits(high.chips);
        }
        // Each pass takes up to cap from every bet, where cap is the smallest all-in bet or else
        // the largest bet. Players who paid the full cap and did not fold share that pot.
        while (true) {
            int cap = 0, most = 0;
            for (int i = 0; i < 9; i++) {
                Level p = players[i];
                if (p != null && p.roundBet > 0) {
                    if (p.state == Level.ALLIN && (cap == 0 || p.roundBet < cap))
                        cap = p.roundBet;
                    if (p.roundBet > most)
                        most = p.roundBet;
                }
            }
            if (most == 0)
                break;
            boolean allIn = cap != 0;
            if (!allIn)
                cap = most;
            int mask = 0, was = sidePots[openPot];
            for (int i = 0; i < 9; i++) {
                Level p = players[i];
                if (p != null && p.roundBet > 0) {
                    int take = p.roundBet < cap ? p.roundBet : cap;
                    p.roundBet -= take;
                    sidePots[openPot] += take;
                    if (take == cap && p.state != Level.FOLDED)
                        mask |= 1 << i;
                }
            }
            // A pot that already held chips keeps only those sharers who also paid this round;
            // folded chips stay in the pot.
            potShares[openPot] = was == 0 ? mask : potShares[openPot] & mask;
            // A pot capped by an all-in is closed; there are 9 pots at most, and the last one
            // takes whatever remains.
            if (allIn && openPot < 8)
                openPot++;
        }
        currentBet = 0;
        animStage = 2;
        anim = 600;
        if (GameScreen.instance != null)
            GameScreen.instance.addBetStacks(0, 0);
    }

    /** the next phase with its board cards; with one player left it goes straight to 6 */
    void nextPhase() {
        collectBets();
        // With one player left, no more cards are dealt, because deal stops at phase 6.
        phase = inHandCount < 2 ? 6 : phase + 1;
        deal();
        if (phase == 3 && players[0].state != Level.FOLDED) {
            int key = bestOf(players[0], new int[5]) >> 20;
            firstResult = key - 1;
            secondResult = key - 2;
        }
        if (phase == 6)
            settle();
    }

    /** the showdown: each pot to the best hand among its players, split on a tie */
    private void settle() {
        // Without a showdown, the lone player scores 1 and takes every pot they share.
        showdown = inHandCount > 1;
        int[] score = new int[9], won = new int[9];
        int[][] best = new int[9][5];
        for (int i = 0; i < 9; i++) {
            Level p = players[i];
            if (p != null && (p.state == Level.IN || p.state == Level.ALLIN))
                score[i] = showdown ? bestOf(p, best[i]) : 1;
        }
        for (int k = 0; k < 9; k++) {
            int top = 0, n = 0;
            for (int i = 0; i < 9; i++)
                if ((potShares[k] >> i & 1) != 0 && score[i] > top)
                    top = score[i];
            for (int i = 0; i < 9; i++)
                if ((potShares[k] >> i & 1) != 0 && score[i] == top && top > 0)
                    n++;
            // A pot with no sharers is skipped.
            if (n == 0)
                continue;
            // The odd chips go one each to the winners after the dealer: 101 split two ways gives
            // 51 and 50.
            int share = sidePots[k] / n, odd = sidePots[k] - share * n;
            for (int j = 1; j <= 9; j++) {
                int i = (dealerSeat + j) % 9;
                if ((potShares[k] >> i & 1) != 0 && score[i] == top)
                    won[i] += share + (odd-- > 0 ? 1 : 0);
            }
            sidePots[k] = 0;
        }
        winner = null;
        for (int i = 0; i < 9; i++) {
            Level p = players[i];
            if (won[i] > 0) {
                p.chips += won[i];
                // winner is the seat that took the most; on a tie the lower seat stays.
                if (winner == null || won[i] > won[winner.seat])
                    winner = p;
                results.addElement(new int[] {i, won[i], showdown ? score[i] >> 20 : 0,
                        showdown ? TEXT_WIN_HAND : TEXT_WIN});
            }
        }
        // Only players who lost their last chips in this hand get a message.
        for (int i = 0; i < 9; i++)
            if (players[i] != null && players[i].chips == 0 && players[i].state != Level.OUT)
                results.addElement(new int[] {i, 0, 0, TEXT_OUT});
        if (showdown && winner != null)
            note(score[winner.seat] >> 20);
        record(score[0], best[0], won[0]);
    }

    /** the player's records: best hand, biggest pot won, biggest loss */
    private void record(int score, int[] five, int won) {
        GameScreen gs = GameScreen.instance;
        Level p = players[0];
        digits(p.chips);
        if (gs == null)
            return;
        int key = showdown && score > 0 ? score >> 20 : 0;
        int[] ranks = new int[5], suits = new int[5];
        for (int i = 0; i < 5; i++) {
            // five[i] >> 2 is the icon rank (0 ace .. 12 king), and & 3 the suit.
            ranks[i] = key == 0 ? -1 : five[i] >> 2;
            suits[i] = key == 0 ? -1 : five[i] & 3;
        }
        if (key > 0)
            gs.updateBest(key, ranks, suits);
        if (won > 0)
            gs.updateBiggestWin(won, key, ranks, suits);
        // The loss is passed as a negative number.
        if (p.chips < savedChips[0])
            gs.updateBiggestLoss(p.chips - savedChips[0], key, ranks, suits);
    }

    // ---- after the hand ----

    /** the next result message, or null when all were shown */
    void nextMessage() {
        message = null;
        if (results.size() == 0)
            return;
        int[] m = (int[]) results.elementAt(0);
        results.removeElementAt(0);
        msgSeat = m[0];
        msgAmount = m[1];
        msgKey = m[2];
        if (msgKey > 0)
            bestOf(players[msgSeat], msgCards);
        // This is the message shown when formatMessage is not available or throws.
        message = getPlayerName() + " " + msgAmount;
        try {
            if (GameScreen.instance != null)
                message = GameScreen.instance.formatMessage(m[3]);
        } catch (Exception e) {
        }
    }

    String getPlayerName() {
        Level p = players[msgSeat];
        return p == null ? "" : p.name;
    }

    static String handName(int key) {
        // Example: key 10 reads text 118.
        return GameCanvas.getText(128 - key);
    }

    /** the chips of the current result message, else all chips in the pots and bets */
    int getPotTotal() {
        if (message != null)
            return msgAmount;
        int sum = 0;
        for (int i = 0; i < 9; i++)
            sum += sidePots[i] + (players[i] == null ? 0 : players[i].roundBet);
        return sum;
    }

    /** the hand is over: logs the player's chips and pauses before the next one */
    void endHand() {
        phase = 1;
        handOver = true;
        message = null;
        handCount++;
        if (GameScreen.instance != null)
            GameScreen.instance.addLogValue(players[0].chips);
        animStage = 2;
        anim = 1500;
    }

    /** players without chips leave the table; the player's place is kept in rank */
    void advance() {
        boolean out = false;
        for (int i = 0; i < 9; i++) {
            Level p = players[i];
            if (p != null && p.chips <= 0) {
                // out is set only on the hand in which seat 0 loses its last chips.
                out |= i == 0 && p.state != Level.OUT;
                p.state = Level.OUT;
                if (i != 0)
                    players[i] = null;
            }
        }
        refresh();
        if (players[0].chips > 0)
            rank = activeCount;
        else if (out)
            rank = activeCount + 1;
    }

    void advance(int ms) {
        anim -= ms;
        if (anim <= 0)
            reset();
        // finished is true only on the call that ends the count.
        finished = anim <= 0;
    }

    void reset() {
        finished = false;
        animStage = anim = 0;
    }

    boolean isAnimating() {
        return animStage != 0;
    }

    // ---- the leaderboard and the log ----

    void prepareScores() {
        for (int i = 0; i < 9; i++) {
            Level p = players[i];
            if (p != null)
                p.score = p.chips + p.roundBet;
            rankOrder[i] = i;
        }
        for (int i = 1; i < 9; i++)
            for (int j = i; j > 0 && worth(rankOrder[j - 1]) > worth(rankOrder[j]); j--) {
                int t = rankOrder[j];
                rankOrder[j] = rankOrder[j - 1];
                rankOrder[j - 1] = t;
            }
    }

    private int worth(int seat) {
        return players[seat] == null ? -1 : players[seat].score;
    }

    /** a recent entry: a seat's action, or with seat -1 the hand that won */
    static String describeEntry(byte seat, byte action, byte phase) {
        // For seat below 0, phase holds the key of the winning hand.
        if (seat < 0)
            return handName(phase);
        Level p = table.players[seat];
        return (p == null ? "" : p.name) + " " + GameCanvas.getText(10 + action);
    }

    // ---- hands ----

    /** the score of the best five of the player's cards and the board; five gets its cards */
    int bestOf(Level p, int[] five) {
        int n = cardCount + 2, best = 0;
        int[] all = new int[n], hand = new int[5];
        all[0] = code(p.holeCards[0]);
        all[1] = code(p.holeCards[1]);
        for (int i = 2; i < n; i++)
            all[i] = code(cards[i - 2]);
        if (n < 5) {
            // Before the flop there is no five-card hand, so the score is key 1 with no ranks.
            for (int i = 0; i < n; i++)
                five[i] = all[i];
            return 1 << 20;
        }
        // Every subset of the n cards is tried and only those of five are scored: 7 cards give 128
        // masks and 21 hands. k++ < 5 keeps hand in bounds.
        for (int m = 0; m < 1 << n; m++) {
            int k = 0;
            for (int i = 0; i < n; i++)
                if ((m >> i & 1) != 0 && k++ < 5)
                    hand[k - 1] = all[i];
            if (k != 5)
                continue;
            // score reorders hand in place, so five gets the cards in order of weight.
            int s = score(hand);
            if (s > best) {
                best = s;
                System.arraycopy(hand, 0, five, 0, 5);
            }
        }
        return best;
    }

    static int rankOf(int code) {
        int v = (code >> 2) + 1;
        return v == 1 ? 14 : v;
    }

    /** scores five cards and orders them by weight: the sets first, then the higher ranks */
    static int score(int[] c) {
        int[] count = new int[15];
        for (int i = 0; i < 5; i++)
            count[rankOf(c[i])]++;
        for (int i = 1; i < 5; i++)
            for (int j = i; j > 0 && weight(c[j], count) > weight(c[j - 1], count); j--) {
                int t = c[j];
                c[j] = c[j - 1];
                c[j - 1] = t;
            }
        boolean flush = true;
        for (int i = 1; i < 5; i++)
            flush &= (c[i] & 3) == (c[0] & 3);
        // secondCount is the size of the set that follows the top one; it is 1 when all ranks
        // differ.
        int topRank = rankOf(c[0]), topCount = count[topRank], secondCount = count[rankOf(c[topCount])];
        // With no pair, an ace followed by a 5 can only be A-5-4-3-2. The ace moves last and
        // scores as 1.
        boolean wheel = topCount == 1 && topRank == 14 && rankOf(c[1]) == 5;
        if (wheel) {
            int ace = c[0];
            System.arraycopy(c, 1, c, 0, 4);
            c[4] = ace;
        }
        boolean straight = topCount == 1 && (wheel || topRank - rankOf(c[4]) == 4);
        // An ace-high straight flush is key 10; a wheel straight flush is 9.
        int key = straight && flush ? (topRank == 14 && !wheel ? 10 : 9) : topCount == 4 ? 8
                : topCount == 3 && secondCount == 2 ? 7 : flush ? 6 : straight ? 5 : topCount == 3 ? 4
                : topCount == 2 && secondCount == 2 ? 3 : topCount == 2 ? 2 : 1;
        int s = key;
        for (int i = 0; i < 5; i++)
            s = s << 4 | (wheel && i == 4 ? 1 : rankOf(c[i]));
        return s;
    }

    private static int weight(int code, int[] count) {
        return count[rankOf(code)] * 16 + rankOf(code);
    }

    static int compareKeys(int a, int b) {
        // Only the sign matters.
        return a - b;
    }

    /** compares two record hands given as the icon ranks of their five cards (0 ace .. 12 king) */
    static int compareScores(int[] a, int[] b, int key) {
        for (int i = 0; i < 5; i++) {
            // An ace (0) counts as the highest rank. In a straight, an ace in the last place is a
            // wheel and counts lowest.
            int x = a[i] == 0 ? 13 : a[i], y = b[i] == 0 ? 13 : b[i];
            if (key == 5 || key == 9) {
                x = a[i] == 0 && i == 4 ? 0 : x;
                y = b[i] == 0 && i == 4 ? 0 : y;
            }
            if (x != y)
                return x - y;
        }
        return 0;
    }

    /** a computer player's skill: its type's, more for a higher grade and a harder table */
    static int computeSkill(byte unitType, byte grade, byte type) {
        // Example: type skill 60, grade 2 and difficulty 3 give exactly 100; anything above is
        // capped.
        int v = skillTable[type] + 5 * grade + 10 * difficulty;
        return v > 100 ? 100 : v;
    }

    // ---- drawing ----

    void draw(Graphics g) {
        g.setColor(0x002200);
        g.fillRect(0, 0, 240, 255);
        g.setColor(0x006622);
        g.fillRoundRect(4, 48, 232, 204, 100, 100);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int i = 0; i < 9; i++) {
            Level p = players[i];
            if (p == null)
                continue;
            int x = seatXY[i * 2], y = seatXY[i * 2 + 1];
            g.setColor(p.state == Level.FOLDED || p.state == Level.OUT ? 0x333333 : 0x000000);
            g.fillRect(x - 28, y - 13, 56, 26);
            g.setColor(0xFFFFFF);
            // drawRect covers width + 1 pixels, so 55 by 25 outlines the 56 by 26 box.
            g.drawRect(x - 28, y - 13, 55, 25);
            text(g, p.name, x, y - 13);
            text(g, String.valueOf(p.chips), x, y);
            if (i != 0 && phase > 1 && (p.state == Level.IN || p.state == Level.ALLIN)) {
                // Other players' cards are face up only at a real showdown.
                if (showdown && phase == 6) {
                    drawCard(g, code(p.holeCards[0]), x - 19, y - 12);
                    drawCard(g, code(p.holeCards[1]), x + 1, y - 12);
                } else {
                    g.setColor(0x2244AA);
                    g.fillRect(x + 14, y - 22, 8, 10);
                    g.fillRect(x + 19, y - 21, 8, 10);
                }
            }
            int bx = x + betOffsetXY[i * 2], by = y + betOffsetXY[i * 2 + 1];
            if (p.roundBet > 0) {
                g.setColor(0xFFFF00);
                text(g, String.valueOf(p.roundBet), bx, by);
            }
            if (i == dealerSeat) {
                g.setColor(0xFFFFFF);
                g.fillArc(bx - 26, by + 2, 9, 9, 0, 360);
            }
            if (p.lastAction != 6 && phase > 1) {
                g.setColor(0xFFCC00);
                text(g, GameCanvas.getText(10 + p.lastAction), x, y + 12);
            }
        }
        drawCards(g);
        g.setColor(0xFFFFFF);
        text(g, String.valueOf(getPotTotal()), 120, 156);
    }

    /** the board cards, with empty places for those to come */
    void drawCards(Graphics g) {
        for (int i = 0; i < 5; i++) {
            int x = 67 + i * 22;
            if (i < cardCount)
                drawCard(g, code(cards[i]), x, 126);
            else {
                g.setColor(0x004411);
                g.drawRect(x, 126, 18, 24);
            }
        }
    }

    /** a card face (code), or its back (-1) */
    static void drawCard(Graphics g, int code, int x, int y) {
        g.setColor(code < 0 ? 0x2244AA : 0xFFFFFF);
        g.fillRect(x, y, 18, 24);
        g.setColor(0);
        g.drawRect(x, y, 18, 24);
        if (code >= 0) {
            // Suits 1 and 2 are drawn red.
            g.setColor((code & 3) == 1 || (code & 3) == 2 ? 0xCC0000 : 0);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            text(g, "A23456789TJQK".substring(code >> 2, (code >> 2) + 1), x + 9, y + 1);
            text(g, "shdc".substring(code & 3, (code & 3) + 1), x + 9, y + 11);
        }
    }

    static void text(Graphics g, String s, int x, int y) {
        g.drawString(s == null ? "" : s, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    /** the pot, and a mark on the player whose turn it is */
    void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        text(g, "Pot " + getPotTotal(), 120, 156);
        if (phase > 1 && phase < 6) {
            int x = seatXY[current * 2], y = seatXY[current * 2 + 1];
            g.setColor(0xFFFF00);
            g.drawRect(x - 29, y - 14, 57, 27);
        }
    }

    /** the board cards and the player's hand so far */
    void drawOverlay(Graphics g) {
        drawCards(g);
        Level p = players[0];
        if (p.state == Level.IN || p.state == Level.ALLIN) {
            g.setColor(0xFFFFFF);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            // Before the flop this names key 1.
            text(g, handName(bestOf(p, new int[5]) >> 20), 120, 100);
        }
    }

    /** the five cards of the hand that the message tells of */
    void drawMessage(Graphics g) {
        if (msgKey > 0)
            for (int i = 0; i < 5; i++)
                drawCard(g, msgCards[i], 67 + i * 22, 172);
    }
}
