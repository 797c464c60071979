package com.cyvanix.nativeapp;

public final class R {

  private R() {}

  public static final class font {
    public static int outfit = 2131099648;

    public static int outfit_400 = 2131099649;

    public static int outfit_500 = 2131099650;

    public static int outfit_600 = 2131099651;

    public static int outfit_700 = 2131099652;

    public static int outfit_800 = 2131099653;

    private font() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131361792;

    public static int ic_maskable = 2131361793;

    private mipmap() {}
  }

  public static final class string {
    public static int menu_base_url = 2131427402;

    public static int native_app_name = 2131427401;

    public static int shortcut_hoy = 2131427407;

    public static int shortcut_package = 2131427408;

    public static int shortcut_semana = 2131427409;

    private string() {}
  }

  public static final class xml {
    public static int shortcuts = 2131623936;

    private xml() {}
  }
}
