package unnamed;

/**
 * A mutable float that a lambda and its creator share.
 */
public final class FloatHolder {
   public float value;
}
