package Z3

/**
 * The sign list's state holder; it holds nothing yet.
 */
class Q0_2
