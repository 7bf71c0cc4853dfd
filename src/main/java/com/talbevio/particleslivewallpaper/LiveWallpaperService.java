/*
 * Runs a live wallpaper that draws with OpenGL ES 2.0. Each engine builds a GLSurfaceView and
 * points its holder at the wallpaper's own surface. If the device supports GL ES 2.0, the engine
 * attaches a LiveWallpaperRenderer to that view. The renderer and view are paused and resumed
 * together as visibility changes, and both are torn down in onDestroy. Separately, the engine
 * reports wallpaper colors from the background color that ColorManager derives from the app
 * preferences.
 */
package com.talbevio.particleslivewallpaper;

import android.app.ActivityManager;
import android.app.WallpaperColors;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class LiveWallpaperService extends WallpaperService {
    private class LiveWallpaperEngine extends Engine {
        /**
         * Created in onCreate before the GL ES check, so it is non-null after onCreate even when
         * no renderer is attached.
         */
        WallpaperGLSurfaceView GLSurface = null;
        /**
         * Stays null when GL ES 2.0 is unsupported or the configuration can't be read; visibility
         * and destroy handling check for this.
         */
        LiveWallpaperRenderer Renderer = null;

        class WallpaperGLSurfaceView extends GLSurfaceView {
            WallpaperGLSurfaceView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                // Returning the engine's surface holder makes the GL view render into the
                // wallpaper surface rather than into a window surface of its own.
                return getSurfaceHolder();
            }

            public void onDestroy() {
                // The view never enters a window hierarchy here, so the detach hook is called
                // directly; that hook is where GLSurfaceView ends its render thread.
                super.onDetachedFromWindow();
            }
        }

        @Override
        public WallpaperColors onComputeColors() {
            // Color.valueOf and this WallpaperColors constructor need API 27; older releases get
            // null, meaning no colors are reported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                SharedPreferences sharedPreferences = SettingsActivityKt.getAppPreferences(LiveWallpaperService.this);

                // col holds red, green and blue at indices 0 to 2 as floats, the range
                // Color.valueOf expects, read after UpdateNow on a manager built from the current
                // preferences.
                ColorManager colMan = ColorManagerOptions.Get(sharedPreferences);
                colMan.UpdateNow();
                float[] col = colMan.GetBGColor();
                Color primaryColor = Color.valueOf(col[0], col[1], col[2]);
                // The dark-text hint needs API 31, and the preference defaults to true. For
                // example, (0.5, 0.4, 0.2) averages about 0.37, above 0.3, so dark text is hinted;
                // (0.2, 0.3, 0.3) averages about 0.27 and gives no hint.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && sharedPreferences.getBoolean("dark_text_support_enabled", true)) {
                    return new WallpaperColors(primaryColor, null, null,
                            //Convert to grayscale and then compare it with a light threshold
                            (col[0] + col[1] + col[2]) / 3.0f > 0.3f ?
                                    WallpaperColors.HINT_SUPPORTS_DARK_TEXT : 0);
                } else {
                    return new WallpaperColors(primaryColor, null, null);
                }
            }
            return null;
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            GLSurface = new WallpaperGLSurfaceView(LiveWallpaperService.this);

            // Check if the system supports OpenGL ES 2.0.
            try {
                final ActivityManager activityManager =
                        (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is ES
                // 2.0; returning early leaves Renderer null.
                if (activityManager.getDeviceConfigurationInfo().reqGlEsVersion < 0x20000) {
                    return;
                }
            } catch (NullPointerException e) {
                return;
            }

            GLSurface.setEGLContextClientVersion(2);
            // Asks GLSurfaceView to keep the EGL context across pauses, so GL resources may
            // survive hiding the wallpaper.
            GLSurface.setPreserveEGLContextOnPause(true);
            Renderer = new LiveWallpaperRenderer(LiveWallpaperService.this, this);
            // setRenderer starts the GL thread, and setEGLContextClientVersion must come before it
            // or GLSurfaceView throws.
            GLSurface.setRenderer(Renderer);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            // Renderer is null where GL ES 2.0 is missing: then no GL thread runs to pause or resume.
            if (Renderer != null) {
                // The order is mirrored: on show, the renderer resumes before the GL thread does;
                // on hide, the GL thread pauses before the renderer.
                if (visible) {
                    Renderer.onResume();
                    GLSurface.onResume();
                } else {
                    GLSurface.onPause();
                    Renderer.onPause();
                }
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // The renderer is shut down before the view's render thread is stopped.
            if (Renderer != null) {
                Renderer.onDestroy();
            }

            if (GLSurface != null) {
                GLSurface.onDestroy();
            }
        }
    }

    @Override
    public Engine onCreateEngine() {
        return new LiveWallpaperEngine();
    }

}
