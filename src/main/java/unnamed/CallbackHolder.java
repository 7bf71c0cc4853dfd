package unnamed;

/**
 * Holds a two-argument callback fixed at construction.
 */
public abstract class CallbackHolder {
   public final kotlin.jvm.functions.Function2 block;

   public CallbackHolder(kotlin.jvm.functions.Function2 block) {
      this.block = block;
   }
}
