/** The chip values of the seven stacks, the smallest first. */
final class Units {
    /**
     * Index i is stack i, so the values must stay in rising order.
     */
    static final int[] values = {1, 5, 25, 100, 500, 1000, 5000};
}
