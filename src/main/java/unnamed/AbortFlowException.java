/*
 * A cancellation that carries the FlowOwner which raised it. Its stack trace is left empty, so
 * creating and throwing it skips stack capture.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class AbortFlowException extends CancellationException {
   public final transient FlowOwner owner;

   public AbortFlowException(FlowOwner owner) {
      super("Flow was aborted, no more elements needed");
      this.owner = owner;
   }

   @Override
   public final Throwable fillInStackTrace() {
      this.setStackTrace(new StackTraceElement[0]);
      return this;
   }
}
