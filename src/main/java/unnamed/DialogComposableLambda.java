/*
 * A Composer-taking function that calls the Compose Dialog with a captured dismiss callback,
 * properties, content and flags. Every call reuses the same captured arguments, so repeated
 * invocation redraws the same dialog.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.window.AndroidDialog_androidKt;
import androidx.compose.ui.window.DialogProperties;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class DialogComposableLambda implements Function2 {
   public final Function2 content;
   public final int defaultFlags;
   public final DialogProperties properties;
   public final Function0 onDismiss;
   public final int changed;

   public DialogComposableLambda(Function0 onDismiss, DialogProperties properties, Function2 content, int changed, int defaultFlags) {
      this.onDismiss = onDismiss;
      this.properties = properties;
      this.content = content;
      this.changed = changed;
      this.defaultFlags = defaultFlags;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      // Only the Composer is used; changedArg is ignored, and the flags come from the captured
      // changed value instead.
      Composer composer = (Composer)composerArg;
      // Sets bit 0 of the captured flags before passing them through updateChangedFlags.
      int updatedChanged = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
      // defaultFlags passes through unchanged, while the changed flags are those rebuilt on the
      // line above.
      AndroidDialog_androidKt.Dialog(this.onDismiss, this.properties, this.content, composer, updatedChanged, this.defaultFlags);
      return Unit.INSTANCE;
   }
}
