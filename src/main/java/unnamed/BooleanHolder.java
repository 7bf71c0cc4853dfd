package unnamed;

/**
 * A mutable boolean that a lambda and its creator share.
 */
public final class BooleanHolder {
   public boolean value;
}
