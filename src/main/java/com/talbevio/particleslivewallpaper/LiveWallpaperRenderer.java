/*
 * Renders a field of particles as an OpenGL ES 2.0 live wallpaper whose camera turns with the
 * rotation-vector sensor and drifts with linear acceleration. The constructor reads settings,
 * hooks a preference listener and registers both sensor listeners. Those listeners write
 * TargetRotationMatrix and AccelerationVector, which onDrawFrame reads each frame.
 * onSurfaceCreated runs Initialize, which builds the shader program, sizes the particle set from
 * preferences and uploads random quads into three buffer objects; onSurfaceChanged then sets the
 * viewport, field of view and per-axis particle size. Each frame eases the rotation, moves the
 * camera, builds view and projection matrices and draws the quads in batches.
 */
package com.talbevio.particleslivewallpaper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES20.*;

/**
 * onDestroy, onPause and onResume are not part of the renderer interface, so whatever owns this
 * renderer has to call them to free buffers and toggle the sensor listeners.
 */
public class LiveWallpaperRenderer implements GLSurfaceView.Renderer
{
   Context context;
   WallpaperService.Engine engine;

   /**
    * Range ends for the slider settings; InitializeBasedOnPreferences maps each 0 to 100
    * preference linearly between a MIN and MAX pair.
    */
   float MIN_PARTICLES_BOUNDARY = 4f;
   float MAX_PARTICLES_BOUNDARY = 10f;
   float MIN_PARTICLE_DENSITY = 1000f;
   float MAX_PARTICLE_DENSITY = 2000f;
   float MIN_ACCELERATION = 0f;
   float MAX_ACCELERATION = 2f;
   float MIN_ROTATION_SPEED = 0.5f;
   float MAX_ROTATION_SPEED = 5f;
   /**
    * Used as the vertical field of view in portrait and divided by the aspect ratio in landscape.
    */
   float MAX_FOV_RADIAN = 0.5f;

   /**
    * These defaults equal what InitializeBasedOnPreferences yields for the default preferences,
    * e.g. boundary 4 × density 1250 gives 5000 particles, and FarPlane is 4 × 0.5 = 2.
    */
   int NumberOfParticles = 5_000;
   float ParticlesBoundary = 4;
   float Acceleration = 1;
   float RotationSpeed = 1.4f;
   float FarPlane = ParticlesBoundary * 0.5f;
   /**
    * Particle size values for a square screen; onSurfaceChanged scales one axis of ParticleMinSize
    * and ParticleSizeDiff from these by the aspect ratio.
    */
   float ParticleMinSizeReferenceValue = .005f;
   float ParticleSizeDiffReferenceValue = 1f;

   ColorManager _ColorManager;

   SharedPreferences Preferences = null;

   SharedPreferences.OnSharedPreferenceChangeListener PreferenceChangeListener = null;

   SensorManager SensorManagerInstance = null;
   SensorEventListener RotationSensorEventListener = null;
   SensorEventListener AccelerationSensorEventListener = null;
   /**
    * Camera basis in world space, rebuilt from RotationMatrix each frame and written into the rows
    * of the view matrix.
    */
   float[] ScreenFront = new float[3];
   float[] ScreenUp = new float[3];
   float[] ScreenRight = new float[3];
   /**
    * Row-major 3×3 matrices as filled by SensorManager.getRotationMatrixFromVector; the sensor
    * callback writes the target and each frame moves RotationMatrix part of the way toward it.
    */
   float[] RotationMatrix = new float[]
   {
      1,0,0,
      0,1,0,
      0,0,1
   };
   float[] TargetRotationMatrix = new float[]
   {
      1,0,0,
      0,1,0,
      0,0,1
   };
   /**
    * Latest linear acceleration in device axes, already multiplied by the Acceleration setting
    * when stored.
    */
   float[] AccelerationVector = new float[]{ 0, 0, 0 };

   /**
    * When set, onDrawFrame sleeps so that a frame lasts at least FrameMinDuration_ms.
    */
   boolean LimitFramerate = false;
   int FrameMinDuration_ms = 10;

   /**
    * Frame-clock time of the last colors notification, compared with Time to send one every half
    * hour.
    */
   long LastColorChangeNotifyTime = 0;

   LiveWallpaperRenderer(Context ctx, WallpaperService.Engine parent)
   {
      context = ctx;
      engine = parent;

      // Preferences must be set before the listener is registered, since the listener and
      // InitializeBasedOnPreferences both read it.
      Preferences = SettingsActivityKt.getAppPreferences(ctx);
      SensorManagerInstance = (SensorManager)ctx.getSystemService(Context.SENSOR_SERVICE);

      // Any preference change re-derives the scalar settings and color manager, but the particle
      // buffers keep the count they were built with until Initialize runs again on a new surface.
      PreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener()
      {
         @Override
         public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
         {
            InitializeBasedOnPreferences();
            notifyColorsChanged();
         }
      };
      Preferences.registerOnSharedPreferenceChangeListener(PreferenceChangeListener);

      // Without a sensor service neither listener exists, so the camera keeps the identity
      // rotation and stays at rest.
      if(SensorManagerInstance != null)
      {
         RotationSensorEventListener = new SensorEventListener()
         {
            @Override
            public void onSensorChanged(SensorEvent event)
            {
               if(event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR)
                  SensorManager.getRotationMatrixFromVector(TargetRotationMatrix, event.values);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy)
            {
            }
         };
         AccelerationSensorEventListener = new SensorEventListener()
         {
            @Override
            public void onSensorChanged(SensorEvent event)
            {
               if(event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION)
               {
                  // Only the first three values are taken; because scaling happens here, a changed
                  // Acceleration setting applies from the next event on.
                  System.arraycopy(event.values, 0, AccelerationVector, 0, 3);
                  for(int i = 0; i < 3; ++i)
                     AccelerationVector[i] = AccelerationVector[i] * Acceleration;
               }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy)
            {
            }
         };
         RegisterSensorListeners();
      }
   }

   /**
    * Relies on Time from the frame clock, so it only fires while frames are being drawn.
    */
   private void notifyColorsChangedPeriodically()
   {
      if(Time - LastColorChangeNotifyTime > 1_800_000) // 30 minutes in milliseconds
         notifyColorsChanged();
   }

   /**
    * Stamps the time first so the periodic check restarts its wait; the engine call exists from
    * API 27 only, so older devices just update the stamp.
    */
   private void notifyColorsChanged()
   {
      LastColorChangeNotifyTime = Time;

      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) // API 27
      {
         if(engine != null)
            engine.notifyColorsChanged();
      }
   }

   /**
    * Called from the constructor and onResume, undone by onPause; both sensors are requested at
    * the game delivery rate.
    */
   private void RegisterSensorListeners()
   {
      if(SensorManagerInstance != null)
      {
         Sensor rotation_sensor = SensorManagerInstance.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
         Sensor acceleration_sensor = SensorManagerInstance.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
         SensorManagerInstance.registerListener(RotationSensorEventListener, rotation_sensor, SensorManager.SENSOR_DELAY_GAME);
         SensorManagerInstance.registerListener(AccelerationSensorEventListener, acceleration_sensor, SensorManager.SENSOR_DELAY_GAME);
      }
   }

   private void UnregisterSensorListeners()
   {
      if(RotationSensorEventListener != null)
         SensorManagerInstance.unregisterListener(RotationSensorEventListener);
      if(AccelerationSensorEventListener != null)
         SensorManagerInstance.unregisterListener(AccelerationSensorEventListener);
   }

   /**
    * Frees the GL buffers and detaches from sensors and preferences; the preference listener is
    * only removed when a sensor service exists.
    */
   void onDestroy()
   {
      DeleteVertexBufferObjects();
      if(SensorManagerInstance != null)
      {
         UnregisterSensorListeners();
         if(Preferences != null && PreferenceChangeListener != null)
            Preferences.unregisterOnSharedPreferenceChangeListener(PreferenceChangeListener);
      }
   }

   void onPause()
   {
      UnregisterSensorListeners();
   }

   void onResume()
   {
      RegisterSensorListeners();
   }

   /**
    * Counts errors reported since the last Initialize; the value serves both as the notification
    * id and as the first-error test.
    */
   private int report_notif_id = 0;
   void ResetReportId()
   {
      report_notif_id = 0;
   }

   /**
    * Captures the caller's stack through a fresh Throwable, posts the text as a notification with
    * the next id, and copies the first error since the last reset to the clipboard. Example: the
    * first call posts id 0 with the copied title, then the counter is 1 so the clipboard branch
    * runs; the second call posts id 1 and skips it.
    */
   void ReportError(String error_text)
   {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      new Throwable().printStackTrace(pw);
      String full_error_text = error_text +  "\n\nStack Trace:\n" + sw.toString();

      NotificationManager notif_man = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

      // api 26 introduced notification channels, which must be specified from then on
      Notification.Builder notif_builder = null;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      {
         // The errors channel is created again on every report.
         String channel_id = "errors";
         CharSequence name = "Errors";
         String description = "Errors are reported here.";
         int importance = NotificationManager.IMPORTANCE_HIGH;
         NotificationChannel channel = new NotificationChannel(channel_id, name, importance);
         channel.setDescription(description);
         notif_man.createNotificationChannel(channel);

         notif_builder = new Notification.Builder(context,channel_id);
      }
      else
         notif_builder = new Notification.Builder(context);
      Notification notif = notif_builder
         .setSmallIcon(R.drawable.ic_launcher_foreground)
         .setContentTitle(report_notif_id == 0 ? "First error (copied to clipboard)" : "Error")
         .setContentText(full_error_text)
         .setStyle(new Notification.BigTextStyle())
         .build();
      // Post-increment: the notification takes the old id while the check below sees the new one.
      notif_man.notify(report_notif_id++, notif);

      if(report_notif_id == 1) // the id was 0: this is the first error
      {
         // first error is also copied to clipboard
         ClipboardManager cb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
         cb.setPrimaryClip(ClipData.newPlainText("Error text", full_error_text));
      }
   }

   int ParticleProgram = 0;
   float CameraAcceleration[] = {0,0,0};
   float CameraSpeed[] = {0,0,0};
   float CameraPosition[] = {0,0,0};
   float ViewMatrix[] = new float[16];
   float ProjectionMatrix[] = new float[16];
   FloatBuffer ParticleVertexPositionsBuffer, ParticleVertexInfoBuffer;
   ShortBuffer ParticleTriangleIndicesBuffer;
   int ParticleVertexPositionsBufferId = 0;
   int ParticleVertexInfoBufferId = 0;
   int ParticleTriangleIndicesBufferId = 0;
   int IndicesCount = 0;
   int PositionAttribute;
   int VertexInfoAttribute;
   int ViewUniform;
   int ProjectionUniform;
   int MinSizeUniform;
   int SizeDiffUniform;
   int ColorsUniform;
   int Width = 100;
   int Height = 100;
   float AspectRatio = 1;
   float FOVRadian = 0.5f;
   float[] ParticleMinSize = {.005f, .005f};
   float[] ParticleSizeDiff = {1f, 1f};

   /**
    * Returns the shader handle, or 0 after reporting when creation or compilation fails, so
    * callers test for 0. Any type other than GL_FRAGMENT_SHADER is called vertex in the message.
    */
   int CompileShader(int ShaderType, String ShaderSource, String shader_name)
   {
      int shader = glCreateShader(ShaderType);
      if(shader != 0)
      {
         glShaderSource(shader, ShaderSource);
         glCompileShader(shader);
         int[] CompileStatus = new int[1];
         glGetShaderiv(shader, GL_COMPILE_STATUS, CompileStatus, 0);
         if(CompileStatus[0] == 0)
         {
            String error_message = glGetShaderInfoLog(shader);
            glDeleteShader(shader);
            shader = 0;
            String complete_error_text = shader_name + (ShaderType != GL_FRAGMENT_SHADER ? " vertex" : " fragment") +  " shader compilation failed. " + error_message;
            ReportError(complete_error_text);
         }
      }
      else
      {
         String complete_error_text = shader_name + (ShaderType != GL_FRAGMENT_SHADER ? " vertex" : " fragment") +  " shader creation failed.";
         ReportError(complete_error_text);
      }
      return shader;
   }

   /**
    * Needs the three client buffers filled by Initialize; old buffer objects are freed first so a
    * repeat call does not leave them allocated. Data is copied once with GL_STATIC_DRAW, and
    * IndicesCount, 6 per particle, bounds the draw loop.
    */
   void CreateVertexBufferObjects()
   {
      DeleteVertexBufferObjects();
      int buffers[] = new int[3];
      glGenBuffers(3, buffers, 0);
      ParticleVertexPositionsBufferId = buffers[0];
      ParticleVertexInfoBufferId = buffers[1];
      ParticleTriangleIndicesBufferId = buffers[2];
      IndicesCount = ParticleTriangleIndicesBuffer.capacity();

      glBindBuffer(GL_ARRAY_BUFFER, ParticleVertexPositionsBufferId);
      glBufferData(GL_ARRAY_BUFFER, ParticleVertexPositionsBuffer.capacity() * Float.BYTES, ParticleVertexPositionsBuffer, GL_STATIC_DRAW);

      glBindBuffer(GL_ARRAY_BUFFER, ParticleVertexInfoBufferId);
      glBufferData(GL_ARRAY_BUFFER, ParticleVertexInfoBuffer.capacity() * Float.BYTES, ParticleVertexInfoBuffer, GL_STATIC_DRAW);

      glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, ParticleTriangleIndicesBufferId);
      glBufferData(GL_ELEMENT_ARRAY_BUFFER, ParticleTriangleIndicesBuffer.capacity() * Short.BYTES, ParticleTriangleIndicesBuffer, GL_STATIC_DRAW);

      glBindBuffer(GL_ARRAY_BUFFER, 0);
      glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);
   }

   /**
    * Only the first id is checked because all three are created and cleared together; zero means
    * none exist.
    */
   void DeleteVertexBufferObjects()
   {
      if(ParticleVertexPositionsBufferId == 0) // very basic check
         return;
      int buffers[] = new int[3];
      buffers[0] = ParticleVertexPositionsBufferId;
      buffers[1] = ParticleVertexInfoBufferId;
      buffers[2] = ParticleTriangleIndicesBufferId;
      glDeleteBuffers(3, buffers, 0);
      ParticleVertexPositionsBufferId = 0;
      ParticleVertexInfoBufferId = 0;
      ParticleTriangleIndicesBufferId = 0;
   }

   /**
    * Each setting is MIN + (MAX − MIN) × value / 100. With the defaults, acceleration 50 gives
    * 1.0, rotation_speed 20 gives 0.5 + 4.5 × 0.2 = 1.4, space_size 0 gives boundary 4 and density
    * 25 gives 1250, so 4 × 1250 = 5000 particles. At both maxima the boundary is 10 and the count
    * 20000.
    */
   void InitializeBasedOnPreferences()
   {
      _ColorManager = ColorManagerOptions.Get(Preferences);
      Acceleration = MIN_ACCELERATION + ((MAX_ACCELERATION - MIN_ACCELERATION) * Preferences.getInt("acceleration", 50) / 100f);
      RotationSpeed = MIN_ROTATION_SPEED + ((MAX_ROTATION_SPEED - MIN_ROTATION_SPEED) * Preferences.getInt("rotation_speed", 20) / 100f);
      ParticlesBoundary = MIN_PARTICLES_BOUNDARY + ((MAX_PARTICLES_BOUNDARY - MIN_PARTICLES_BOUNDARY) * Preferences.getInt("space_size", 0) / 100f);
      float particle_density = MIN_PARTICLE_DENSITY + ((MAX_PARTICLE_DENSITY - MIN_PARTICLE_DENSITY) * Preferences.getInt("particles_density", 25) / 100f);
      FarPlane = ParticlesBoundary * 0.5f;
      NumberOfParticles = (int)(ParticlesBoundary * particle_density);
   }

   /**
    * Runs for each new GL surface and rebuilds program, uniform locations and buffers. On a shader
    * or link failure ParticleProgram stays 0 and onDrawFrame draws nothing.
    */
   void Initialize()
   {
      // Makes the next error count as the first again, so it is copied to the clipboard.
      ResetReportId();

      glClearColor(0,0,0,1);

      // additive blending: where particles overlap, their colors are added instead of overwritten
      glEnable(GL_BLEND);
      glBlendFunc(GL_ONE, GL_ONE);


      int VertexShader = CompileShader(GL_VERTEX_SHADER, ReadRawTextResource(R.raw.particle_vertex_shader), "Particles");
      if(VertexShader == 0)
         return;
      int FragmentShader = CompileShader(GL_FRAGMENT_SHADER, ReadRawTextResource(R.raw.particle_fragment_shader), "Particles");
      if(FragmentShader == 0)
      {
         glDeleteShader(VertexShader);
         return;
      }

      ParticleProgram = glCreateProgram();
      if(ParticleProgram == 0)
      {
         glDeleteShader(VertexShader);
         glDeleteShader(FragmentShader);
         return;
      }

      glAttachShader(ParticleProgram, VertexShader);
      glAttachShader(ParticleProgram, FragmentShader);
      // Locations are fixed before linking; they are still read back below and used as the
      // attribute indexes.
      glBindAttribLocation(ParticleProgram, 0, "Position");
      glBindAttribLocation(ParticleProgram, 1, "VertexInfo");
      glLinkProgram(ParticleProgram);
      int[] LinkStatus = new int[1];
      glGetProgramiv(ParticleProgram, GL_LINK_STATUS, LinkStatus, 0);

      // The linked program keeps its attached shaders, so these handles can be released now.
      glDeleteShader(VertexShader);
      glDeleteShader(FragmentShader);

      if(LinkStatus[0] == 0)
      {
         glDeleteProgram(ParticleProgram);
         ParticleProgram = 0;
         ReportError("Particle program linking failed.");
         return;
      }

      PositionAttribute = glGetAttribLocation(ParticleProgram, "Position");
      VertexInfoAttribute = glGetAttribLocation(ParticleProgram, "VertexInfo");
      ViewUniform = glGetUniformLocation(ParticleProgram, "View");
      ProjectionUniform = glGetUniformLocation(ParticleProgram, "Projection");
      MinSizeUniform = glGetUniformLocation(ParticleProgram, "MinSize");
      SizeDiffUniform = glGetUniformLocation(ParticleProgram, "SizeDiff");
      ColorsUniform = glGetUniformLocation(ParticleProgram, "Colors");

      glUseProgram(ParticleProgram);

      // Must come before the arrays are sized, since it sets NumberOfParticles and
      // ParticlesBoundary.
      InitializeBasedOnPreferences();

      // particle vertex positions, particle vertex info (corner position, color index), triangles
      Random rand = new Random();
      // Each particle has 4 vertices of 3 floats, 12 per array, and 2 triangles of 3 indices, 6 in
      // all.
      float particle_vertex_positions[] = new float[NumberOfParticles * 12];
      float particle_vertex_info[] = new float[NumberOfParticles * 12];
      short particle_triangle_indices[] = new short[NumberOfParticles * 6];
      float boundary_min = -ParticlesBoundary;
      float boundary_range = ParticlesBoundary * 2;
      for(int i = 0; i < NumberOfParticles; ++i)
      {
         for(int axis = 0; axis < 3; ++axis)
         {
            // One random coordinate per axis in [−boundary, boundary) is copied to all 4 vertices,
            // so a particle's quad shares one point in space and only the corner values below tell
            // its vertices apart.
            float random_point = boundary_min + (rand.nextFloat() * boundary_range);
            for(int vertex_index = 0; vertex_index < 4; ++vertex_index)
            {
               particle_vertex_positions[i * 12 + vertex_index * 3 + axis] = random_point;
            }
         }

         // Integer division before the float conversion splits the particles into 10 equal runs
         // with indices 0 to 9; with 5000 particles i = 499 gives 0 and i = 500 gives 1.
         float color_index = 10 * i / NumberOfParticles;

         for(int vertex_index = 0; vertex_index < 4; ++vertex_index)
         {
            // Corner x is −1 for even vertices and 1 for odd ones; corner y is −1 for the first
            // two and 1 for the last two.
            particle_vertex_info[i * 12 + vertex_index * 3] = vertex_index % 2 == 0 ? -1 : 1;
            particle_vertex_info[i * 12 + vertex_index * 3 + 1] = vertex_index < 2 ? -1 : 1;
            particle_vertex_info[i * 12 + vertex_index * 3 + 2] = color_index;
         }

         for(int triangle_index = 0; triangle_index < 3; ++triangle_index)
         {
            // The corners are laid out as 0 (-1,-1), 1 (1,-1), 2 (-1,1) and 3 (1,1). Triangles
            // (0,1,2) and (1,2,3) therefore cover the whole quad. The short cast wraps above
            // 32767, but the indices are read back as GL_UNSIGNED_SHORT. Above 65535 they wrap to
            // 0 again: the frame draws each 16384 particles from their own first vertex.
            particle_triangle_indices[i * 6 + triangle_index] = (short)((i << 2) + triangle_index);
         }
         for(int triangle_index = 0; triangle_index < 3; ++triangle_index)
         {
            particle_triangle_indices[i * 6 + triangle_index + 3] = (short)((i << 2) + 1 + triangle_index);
         }
      }
      // Direct buffers in native byte order are handed to glBufferData; 48 bytes is 12 floats of 4
      // bytes, and 12 bytes is 6 shorts of 2 bytes.
      ParticleVertexPositionsBuffer = ByteBuffer.allocateDirect(NumberOfParticles * 48)
         .order(ByteOrder.nativeOrder())
         .asFloatBuffer();
      ParticleVertexPositionsBuffer.put(particle_vertex_positions);
      // Rewinds after put so the upload starts at the first element.
      ParticleVertexPositionsBuffer.position(0);
      ParticleVertexInfoBuffer = ByteBuffer.allocateDirect(NumberOfParticles * 48)
         .order(ByteOrder.nativeOrder())
         .asFloatBuffer();
      ParticleVertexInfoBuffer.put(particle_vertex_info);
      ParticleVertexInfoBuffer.position(0);
      ParticleTriangleIndicesBuffer = ByteBuffer.allocateDirect(NumberOfParticles * 12)
         .order(ByteOrder.nativeOrder())
         .asShortBuffer();
      ParticleTriangleIndicesBuffer.put(particle_triangle_indices);
      ParticleTriangleIndicesBuffer.position(0);

      CreateVertexBufferObjects();

      // might as well initialize these too
      ViewMatrix[3] = ViewMatrix[7] = ViewMatrix[11] = 0;
      // The matrix is column-major, so its last row stays 0, 0, 0, 1 and onDrawFrame writes only
      // rotation and translation. ProjectionMatrix[15] stays 0, as a perspective matrix needs.
      ViewMatrix[15] = 1;
      for(int i = 0; i < 15; ++i)
         ProjectionMatrix[i] = 0;

      // Starts the frame clock so the first frame's time difference is measured from here rather
      // than from 0.
      GetTimeDiff_ms();
   }

   @Override
   public void onSurfaceCreated(GL10 gl, EGLConfig config)
   {
      Initialize();
   }

   @Override
   public void onSurfaceChanged(GL10 glUnused, int width, int height)
   {
      // For 1080×1920 the ratio is 0.5625, so the FOV stays 0.5 and MinSize x becomes .005 /
      // 0.5625 ≈ .0089 with y at .005. For 1920×1080 the ratio is about 1.78, the FOV about 0.28
      // and MinSize y ≈ .0089.
      glViewport(0,0,width,height);
      Width = width;
      Height = height;
      AspectRatio = (float)width / (float)height;
      FOVRadian = AspectRatio < 1 ? MAX_FOV_RADIAN : MAX_FOV_RADIAN / AspectRatio;

      if(width < height)
      {
         ParticleMinSize[0] = ParticleMinSizeReferenceValue / AspectRatio;
         ParticleSizeDiff[0] = ParticleSizeDiffReferenceValue / AspectRatio;
         ParticleMinSize[1] = ParticleMinSizeReferenceValue;
         ParticleSizeDiff[1] = ParticleSizeDiffReferenceValue;
      }
      else
      {
         ParticleMinSize[0] = ParticleMinSizeReferenceValue;
         ParticleSizeDiff[0] = ParticleSizeDiffReferenceValue;
         ParticleMinSize[1] = ParticleMinSizeReferenceValue * AspectRatio;
         ParticleSizeDiff[1] = ParticleSizeDiffReferenceValue * AspectRatio;
      }
   }

   /**
    * Wall-clock milliseconds at the last GetTimeDiff_ms call; also the clock for the colors
    * notification.
    */
   long Time = 0;

   /**
    * Returns milliseconds since the previous call and advances Time; a backward clock step yields
    * 0 instead of a negative value.
    */
   int GetTimeDiff_ms()
   {
      long now = System.currentTimeMillis();

      long time_diff_ms = now - Time;
      Time = now;

      if(time_diff_ms > 0)
         return (int)time_diff_ms;
      return 0;
   }

   @Override
   public void onDrawFrame(GL10 glUnused)
   {
      // Without a program nothing is drawn, not even a clear.
      if(ParticleProgram == 0)
         return;

      int TimeDiff_ms = GetTimeDiff_ms();

      if(LimitFramerate)
      {
         // Example: with a 10 ms minimum and 4 ms since the last frame it sleeps 6 ms, then adds
         // the slept time so TimeDiff_ms ends near 10.
         int sleep_ms = FrameMinDuration_ms - TimeDiff_ms;
         if(sleep_ms > 0)
         {
            try
            {
               Thread.sleep(sleep_ms);
            }
            catch (InterruptedException ex)
            {
               // Restores the interrupt flag that the interrupted sleep cleared.
               Thread.currentThread().interrupt();
            }
         }
         TimeDiff_ms += GetTimeDiff_ms(); // after sleeping, add sleep time
      }

      float elapsed = TimeDiff_ms * 0.001f;
      // Capped at 0.05 s so one stall cannot push easing and camera physics far in a single step;
      // at the cap and the top rotation speed the easing factor is 0.05 × 5 = 0.25, a quarter of
      // the remaining gap. The uncapped value still drives the color refresh.
      float time_diff = Math.min(elapsed, 0.05f);

      // after a long pause, force new colors to apply
      if(elapsed > 1)
         _ColorManager.UpdateNow();

      notifyColorsChangedPeriodically();

      // ease the rotation toward the sensor's target rotation
      for(int i = 0; i < 9; ++i)
         RotationMatrix[i] = RotationMatrix[i] + ((TargetRotationMatrix[i] - RotationMatrix[i]) * time_diff * RotationSpeed);

      // The display rotation decides which rotation-matrix columns become screen up and right.
      int Rotation = Surface.ROTATION_0;
      try
      {
         WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
         Display defaultDisplay = windowManager.getDefaultDisplay();
         Rotation = defaultDisplay.getRotation();
      }
      catch(NullPointerException ex)
      {
         // keep the default rotation when the display can't be queried
      }
      // At 90° the device x column is up and the negated y column is right; at 180° both keep
      // their columns and are negated; at 270° the columns swap and up is negated.
      boolean switched_x_and_y = Rotation == Surface.ROTATION_90 || Rotation == Surface.ROTATION_270;
      boolean invert_up = Rotation == Surface.ROTATION_270 || Rotation == Surface.ROTATION_180;
      boolean invert_right = Rotation == Surface.ROTATION_90 || Rotation == Surface.ROTATION_180;

      int up_index = switched_x_and_y ? 0 : 1;
      int right_index = switched_x_and_y ? 1 : 0;
      float up_mult = invert_up ? -1 : 1;
      float right_mult = invert_right ? -1 : 1;
      // Front is always the third column, the device z axis in world coordinates.
      ScreenFront[0] = RotationMatrix[2];
      ScreenFront[1] = RotationMatrix[5];
      ScreenFront[2] = RotationMatrix[8];
      ScreenUp[0] = RotationMatrix[up_index] * up_mult;
      ScreenUp[1] = RotationMatrix[up_index + 3] * up_mult;
      ScreenUp[2] = RotationMatrix[up_index + 6] * up_mult;
      ScreenRight[0] = RotationMatrix[right_index] * right_mult;
      ScreenRight[1] = RotationMatrix[right_index + 3] * right_mult;
      ScreenRight[2] = RotationMatrix[right_index + 6] * right_mult;

      // normalize, since the eased rotation matrix is no longer orthonormal
      float ScreenFront_len = 0;
      float ScreenUp_len = 0;
      float ScreenRight_len = 0;
      for(int i = 0; i < 3; ++i)
      {
         ScreenFront_len += ScreenFront[i] * ScreenFront[i];
         ScreenUp_len += ScreenUp[i] * ScreenUp[i];
         ScreenRight_len += ScreenRight[i] * ScreenRight[i];
      }
      ScreenFront_len = (float)Math.sqrt(ScreenFront_len);
      ScreenUp_len = (float)Math.sqrt(ScreenUp_len);
      ScreenRight_len = (float)Math.sqrt(ScreenRight_len);
      for(int elem = 0; elem < 3; ++elem)
      {
         ScreenRight[elem] /= ScreenRight_len;
         ScreenUp[elem] /= ScreenUp_len;
         ScreenFront[elem] /= ScreenFront_len;
      }


      // convert acceleration into world space
      for(int elem = 0; elem < 3; ++elem)
      {
         CameraAcceleration[elem] = 0;
         CameraAcceleration[elem] += AccelerationVector[0] * RotationMatrix[elem * 3];
         CameraAcceleration[elem] += AccelerationVector[1] * RotationMatrix[elem * 3 + 1];
         CameraAcceleration[elem] += AccelerationVector[2] * RotationMatrix[elem * 3 + 2];
         CameraSpeed[elem] += CameraAcceleration[elem] * time_diff;

         // The pull toward the origin grows with distance and is scaled down by the boundary;
         // blending speed toward it damps the motion. Example: at 2 with boundary 4 the pull is
         // −0.5, and from speed 0 with time_diff 0.05 the speed becomes −0.025.
         float pull_to_center_force = -CameraPosition[elem] / ParticlesBoundary;

         // reduce speed in direction of pull to center force
         CameraSpeed[elem] += (pull_to_center_force - CameraSpeed[elem]) * time_diff;
         CameraPosition[elem] += CameraSpeed[elem] * time_diff;

         // Clamps each axis to the cube the particles were scattered in; the speed is left
         // unchanged.
         if(Math.abs(CameraPosition[elem]) > ParticlesBoundary)
         {
            if(CameraPosition[elem] > 0)
               CameraPosition[elem] = ParticlesBoundary;
            else
               CameraPosition[elem] = -ParticlesBoundary;
         }
      }

      // Depth runs from 1 to 1 + FarPlane, so with the default boundary 4 the far plane sits at 3.
      float ViewDistance = 1 + FarPlane;
      float NearPlane = 1;

      // Rows 0 to 2 of the column-major view matrix take right, up and front; the translation
      // column holds the negated camera position projected onto those axes.
      ViewMatrix[12] = ViewMatrix[13] = ViewMatrix[14] = 0;
      for(int elem = 0; elem < 3; ++elem)
      {
         ViewMatrix[elem * 4] = ScreenRight[elem];
         ViewMatrix[elem * 4 + 1] = ScreenUp[elem];
         ViewMatrix[elem * 4 + 2] = ScreenFront[elem];

         ViewMatrix[12] += ViewMatrix[elem * 4] * -(CameraPosition[elem] - ScreenFront[elem]);
         ViewMatrix[13] += ViewMatrix[elem * 4 + 1] * -(CameraPosition[elem]);
         ViewMatrix[14] += ViewMatrix[elem * 4 + 2] * -(CameraPosition[elem]);
      }

      // Perspective matrix with vertical field of view FOVRadian. For near 1 and far 3, element 10
      // is −4 / 2 = −2 and element 14 is −6 / 2 = −3, while element 11 of −1 puts −z into w.
      float tan_fov = (float)Math.tan(FOVRadian / 2);
      ProjectionMatrix[0] = 1 / (AspectRatio * tan_fov);
      ProjectionMatrix[5] = 1 / tan_fov;
      ProjectionMatrix[10] = - (ViewDistance + NearPlane) / (ViewDistance - NearPlane);
      ProjectionMatrix[11] = -1;
      ProjectionMatrix[14] = -(2 * ViewDistance * NearPlane) / (ViewDistance - NearPlane);

      // Ten RGB triples, one for each color index 0 to 9 stored in the vertices.
      float[] ParticleColors = _ColorManager.GetParticleColors();
      float[] clear_color = _ColorManager.GetBGColor();
      glClearColor(clear_color[0], clear_color[1], clear_color[2], 1);

      glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
      glUseProgram(ParticleProgram);

      glUniformMatrix4fv(ViewUniform, 1, false, ViewMatrix, 0);
      glUniformMatrix4fv(ProjectionUniform, 1, false, ProjectionMatrix, 0);
      glUniform2f(MinSizeUniform, ParticleMinSize[0], ParticleMinSize[1]);
      glUniform2f(SizeDiffUniform, ParticleSizeDiff[0], ParticleSizeDiff[1]);
      glUniform3fv(ColorsUniform, 10, ParticleColors, 0);


      // 16-bit indices reach 16384 particles (65536 vertices), so larger counts are drawn in
      // batches of that size. Each batch moves the attribute pointers to its first particle (48
      // bytes each) and its indices (12 bytes each), which have wrapped back to count from 0.
      for(int first_particle = 0; first_particle * 6 < IndicesCount; first_particle += 16384)
      {
         // Example with 20000 particles: IndicesCount is 120000, so the first pass draws 98304
         // indices from offset 0, and the second starts at particle 16384, vertex byte 786432 and
         // index byte 196608 with the remaining 21696 indices.
         glBindBuffer(GL_ARRAY_BUFFER, ParticleVertexPositionsBufferId);
         // Stride 0 means tightly packed; the offset is into the currently bound buffer object.
         glVertexAttribPointer(PositionAttribute, 3, GL_FLOAT, false, 0, first_particle * 48);
         glEnableVertexAttribArray(PositionAttribute);
         glBindBuffer(GL_ARRAY_BUFFER, ParticleVertexInfoBufferId);
         glVertexAttribPointer(VertexInfoAttribute, 3, GL_FLOAT, false, 0, first_particle * 48);
         glEnableVertexAttribArray(VertexInfoAttribute);
         glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, ParticleTriangleIndicesBufferId);
         glDrawElements(GL_TRIANGLES, Math.min(IndicesCount - first_particle * 6, 16384 * 6), GL_UNSIGNED_SHORT, first_particle * 12);
      }

      glBindBuffer(GL_ARRAY_BUFFER, 0);
      glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);
   }

   /**
    * Reads a raw resource, such as a shader source, into a single string.
    */
   String ReadRawTextResource(int resourceId)
   {
      InputStream inputStream = context.getResources().openRawResource(resourceId);
      return ReadInputStream(inputStream);
   }

   /**
    * Returns the text with a newline after every line, the last one included, or null when reading
    * fails.
    */
   String ReadInputStream(InputStream inputStream)
   {
      StringBuilder text = new StringBuilder();
      String line;
      // Closing the reader also closes the stream under it.
      try(BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream)))
      {
         while((line = reader.readLine()) != null)
         {
            text.append(line).append('\n');
         }
      }
      catch (IOException ex)
      {
         return null;
      }
      return text.toString();
   }
}
