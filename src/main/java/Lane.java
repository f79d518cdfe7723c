/** A card: its suit (type 0..3: spades, hearts, diamonds, clubs) and rank (value 1 ace .. 13 king). */
final class Lane {
    /**
     * Bytes are enough: type stays 0..3 and value 1..13.
     */
    byte type;
    byte value;
}
