package unnamed;

/**
 * Calls the dialog composable again with the captured arguments.
 */
public final class DialogComposableLambda implements kotlin.jvm.functions.Function2 {
   public final kotlin.jvm.functions.Function2 content;
   public final int defaultFlags;
   public final androidx.compose.ui.window.DialogProperties properties;
   public final kotlin.jvm.functions.Function0 onDismiss;
   public final int changed;

   public DialogComposableLambda(kotlin.jvm.functions.Function0 onDismiss, androidx.compose.ui.window.DialogProperties properties, kotlin.jvm.functions.Function2 content, int changed, int defaultFlags) {
      this.onDismiss = onDismiss;
      this.properties = properties;
      this.content = content;
      this.changed = changed;
      this.defaultFlags = defaultFlags;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer)composerArg;
      ((Integer)changedArg).intValue();
      // Sets bit 0 of the captured flags before passing them through updateChangedFlags.
      int updatedChanged = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
      androidx.compose.ui.window.AndroidDialog_androidKt.Dialog(this.onDismiss, this.properties, this.content, composer, updatedChanged, this.defaultFlags);
      return kotlin.Unit.INSTANCE;
   }
}
