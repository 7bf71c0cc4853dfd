package com.talbevio.particleslivewallpaper;

/**
 * Wrapper class for the resources.
 */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 2130837506;
    public static int ic_launcher_background = 2130837509;
    public static int purple_200 = 2130837512;
    public static int purple_500 = 2130837513;
    public static int purple_700 = 2130837514;
    public static int teal_200 = 2130837515;
    public static int teal_700 = 2130837516;
    public static int white = 2130837519;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 2130968583;
    public static int ic_launcher_foreground = 2130968584;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131230720;
    public static int ic_launcher_foreground = 2131230721;
    public static int ic_launcher_round = 2131230722;
  }

  public static final class raw {
    private raw() {}

    public static int particle_fragment_shader = 2131296256;
    public static int particle_vertex_shader = 2131296257;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131361795;
    public static int title_activity_settings = 2131361889;
  }

  public static final class style {
    private style() {}

    public static int Theme_ParticlesLiveWallpaper = 2131427337;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2131558400;
    public static int data_extraction_rules = 2131558401;
    public static int wallpaper = 2131558402;
  }
}
