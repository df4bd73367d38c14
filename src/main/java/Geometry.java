// Shared geometry
public final class Geometry{
  // the shared box (left, top, right, bottom) in the units of GameObject.x and y: a player's feet
  public static final int[] bounds = { -2048, -1024, 2048, 1024 };
}
