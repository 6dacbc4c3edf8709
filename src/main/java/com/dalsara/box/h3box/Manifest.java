/*
 * Holds a single permission name string, nested under permission, so code can refer to it as a
 * constant.
 */
package com.dalsara.box.h3box;

public final class Manifest {
  public static final class permission {
    public static final String h3box = "getui.permission.GetuiService.com.hxk.box.h3box";
  }
}
