package unnamed;

/**
 * The shared default that HashIteratorBase sets up once.
 */
public final class DefaultHolder {
   public static DefaultHolder instance;
   public final byte kind;

   public DefaultHolder(byte kind) {
      this.kind = kind;
   }
}
