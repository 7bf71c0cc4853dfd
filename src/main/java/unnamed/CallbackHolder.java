/*
 * Abstract base holding one two-argument function, fixed at construction.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public abstract class CallbackHolder {
   public final Function2 block;

   public CallbackHolder(Function2 block) {
      this.block = block;
   }
}
