package unnamed;

/**
 * Adds nothing, so it uses the base iteration and the no-argument constructor.
 */
public final class HashMapIterator extends HashIteratorBase {}
