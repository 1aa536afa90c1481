package com.github.penfeizhou.animation.frameanimation;

public final class R {
  private R() {}

  public static final class string {
    public static final int app_name = 2131951644;

    private string() {}
  }
}
