/*
 * Holds the app's own permission names as string constants in a nested permission class.
 */
package me.torrenor.mobileedu;

public final class Manifest {

  public Manifest() {
  }

  public static final class permission {

    public static final String C2D_MESSAGE = "me.torrenor.mobileedu.permission.C2D_MESSAGE";
    public static final String MIPUSH_RECEIVE = "me.torrenor.mobileedu.permission.MIPUSH_RECEIVE";

    public permission() {
    }
  }

}
