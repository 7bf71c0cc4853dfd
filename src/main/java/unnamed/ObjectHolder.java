package unnamed;

/**
 * A mutable Object that a lambda and its creator share.
 */
public final class ObjectHolder {
   public Object value;
}
