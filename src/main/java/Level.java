/**
 * One seated player: the stack, the bet of the round, the chosen action, the two hole cards, the
 * character (type 13 is the player) with its animation, and a computer player's decision.
 */
final class Level {
    /** seat states */
    static final int OUT = 0, IN = 1, FOLDED = 2, ALLIN = 3;

    /** per animation the times of its frames, ms */
    static int[][] animTable;
    /** the pre-flop strength of a starting hand, 0..10000, [high][low] suited, [low][high] not */
    static int[][] preflopStrength;
    /** after the flop: per hand key (rows) and street (columns) a strength 0..100 */
    static byte[] strengthTable;
    static int headerSize, strengthCols, strengthRows;

    GameState board;
    String name;
    /**
     * 6 in action and in the slots stands for no action; queued -1 means no animation is queued.
     */
    byte type, paletteIndex = -1, grade, action = 6, lastAction = 6, queued = -1;
    int seat, bluffChance, state, currentAnim, cardOne, cardTwo, chips, skill, score;
    int amount, roundBet, raiseCount, lastBet, resultType = 6, animState, duration;
    int[] animation;
    byte[] actionSlots = {6, 6, 6};
    Lane[] holeCards = {new Lane(), new Lane()};

    Level(byte type, GameState board, int seat) {
        this.type = type;
        this.board = board;
        this.seat = seat;
    }

    boolean isPlayer() {
        return type == 13;
    }

    boolean isComputer() {
        return !isPlayer();
    }

    int getChips() {
        return chips;
    }

    void setChips(int n) {
        chips = n;
    }

    /** the buy-in: a cash table's stack is the money brought, a tournament's 100 times the stake */
    void apply(int buyIn) {
        // Format 1 or a missing buy-in both give 100 stakes, e.g. stake 20 gives 2000 chips.
        chips = board.gameFormat == 1 || buyIn <= 0 ? 100 * board.stake : buyIn;
    }

    /** shows the stack in the chip stacks */
    void update() {
        if (isPlayer())
            GameState.digits(chips);
    }

    void resetHand() {
        state = IN;
        roundBet = amount = raiseCount = 0;
        action = lastAction = 6;
    }

    boolean isPlaying() {
        return chips > 0;
    }

    boolean isFolded() {
        return state == FOLDED;
    }

    /** not in the hand: folded or without chips */
    boolean isInactive() {
        // ALLIN still counts as in the hand, but canAct is false for it because that needs IN.
        return state == OUT || state == FOLDED;
    }

    /** still has to decide something in this hand */
    boolean canAct() {
        return state == IN && board.phase < 6;
    }

    /** came out of the last hand with more chips than it went in with */
    boolean isWon() {
        return chips > GameState.savedChips[seat];
    }

    /** no cap on raises: the game is no-limit */
    int maxRaises() {
        return 0;
    }

    byte getAction(int slot) {
        return actionSlots[slot];
    }

    void addAmount(int n) {
        amount += n;
    }

    // ---- the character's animation ----

    void playAnim(int anim) {
        currentAnim = anim;
        queued = -1;
        // The modulo keeps any animation number inside the table; without a table there are no
        // frames and the duration is 0.
        animation = animTable == null ? null : animTable[anim % animTable.length];
        animState = 1;
        duration = getDuration();
    }

    void queueAnim(int anim) {
        queued = (byte) anim;
    }

    boolean hasQueuedAnim() {
        // A queued animation waits until the current one has run out.
        return queued >= 0 && duration <= 0;
    }

    int getDuration() {
        int t = 0;
        for (int i = 0; animation != null && i < animation.length; i++)
            t += animation[i];
        return t;
    }

    void updateState() {
        // Counts down by frame time; animState drops to 0 only on the frame it reaches zero.
        if (duration > 0 && (duration -= GameCanvas.frameTime) <= 0)
            animState = 0;
    }

    // ---- a computer player's decision ----

    /**
     * Chooses from the offered actions by the strength of the hand against the pot odds, with the
     * character's range (how loose it plays and calls), aggression, bluffs and skill; the choice
     * is always legal.
     */
    void think() {
        GameState b = board;
        // gap is what calling costs; pot already includes that call.
        int gap = b.currentBet - roundBet, pot = b.getPotTotal() + gap, s = strength();
        // The percent of the pot the call costs; the +1 avoids dividing by an empty pot, e.g. gap
        // 50, pot 150 gives 5000 / 151 = 33.
        int odds = gap * 100 / (pot + 1), r = GameCanvas.random(0, 100);
        // The lower the skill, the more often a random offset blurs the strength.
        if (GameCanvas.random(0, 100) >= skill)
            s += GameCanvas.random(-20, 21);
        // r is reused in the raise test below, so a low roll both bluffs and makes a raise
        // likelier.
        if (r < bluffChance)
            s += 30;
        action = actionSlots[1];
        amount = gap < chips ? gap : chips;
        // Gives up when pre-flop strength is below the character's range, or later below the pot
        // odds plus a third of it, or when calling takes the whole stack with s under 60.
        if (gap > 0 && (b.phase == 2 ? s < GameState.rangeTable[type] : s < odds + GameState.rangeTable[type] / 3) || gap >= chips && s < 60)
            action = 4;
        else if (actionSlots[0] != 6 && s >= 60 && raiseCount < 2 && r < GameState.powerTable[type] + s - 60) {
            action = actionSlots[0];
            // The call, plus the minimum raise, plus a pot share rising above strength 50 rounded
            // down to whole big blinds, e.g. pot 400, s 75, big blind 20 adds 100.
            amount = gap + b.minRaise + (pot * (s - 50) / 100) / b.bigBlind * b.bigBlind;
            // Raises the stack cannot cover, and some very strong hands, go all in instead.
            if (s >= 95 && r < GameState.powerTable[type] / 3 || amount >= chips) {
                action = 5;
                amount = chips;
            }
        }
        // With nothing to call, choice 4 becomes 3.
        if (action == 4 && gap == 0)
            action = 3;
        if (GameScreen.instance != null && GameState.thinkTable != null)
            GameScreen.instance.computerTurnDelay = GameState.thinkTable[type] * 100;
    }

    /** 0..100: pre-flop from the starting-hand table, later from the made hand and draws */
    int strength() {
        int a = GameState.rankOf(GameState.code(holeCards[0])) - 2, c = GameState.rankOf(GameState.code(holeCards[1])) - 2;
        boolean suited = holeCards[0].type == holeCards[1].type;
        int hi = a > c ? a : c, lo = a > c ? c : a;
        // Divided by 100 to give 0..100; pairs read the diagonal.
        if (board.phase < 3 || board.cardCount < 3)
            return (suited ? preflopStrength[hi][lo] : preflopStrength[lo][hi]) / 100;
        // The score's bits above 20 are the hand key; boardKey is 1 plus the board's pairs, or 4
        // with board trips.
        int key = board.bestOf(this, new int[5]) >> 20, boardKey = 1;
        int[] count = new int[15], suits = new int[4];
        for (int i = 0; i < board.cardCount; i++) {
            int code = GameState.code(board.cards[i]);
            count[GameState.rankOf(code)]++;
            suits[code & 3]++;
        }
        for (int i = 2; i < 15; i++)
            boardKey = count[i] == 2 ? boardKey + 1 : count[i] == 3 ? 4 : boardKey;
        // A hand below key 5 that the board alone already shows counts as the weakest key.
        if (key <= boardKey && key < 5)
            key = 1;
        // The street column is 0 for the flop, 1 for the turn and 2 for the river.
        int s = strengthTable[headerSize + (key - 1) * strengthCols + board.cardCount - 3];
        // Before the river, four cards of a hole card's suit lift strength to 40. The second ++
        // runs only if the first fails, so two suited hole cards are both counted.
        if (board.cardCount < 5 && (++suits[holeCards[0].type] >= 4 || ++suits[holeCards[1].type] >= 4) && s < 40)
            s = 40;
        return s;
    }
}
