/*
 * Checks GameObject's animation timing, rendering, movement, field clamping, collisions,
 * nearest-player search and team commands on a game started once in the emulator. Setting
 * gameState to 0 ends the game loop, so the shared players are no longer moved between assertions.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the players rest on, on the sprite sets and objects of a started game whose loop is stopped.
public class GameObjectTest {

  @BeforeClass
  public static void start() throws Exception {
    GloftKBPBTest.start();
    GameCore.gameState = 0;
    // 200 ms is longer than one 50 ms tick, which gives the loop time to see the new state and
    // exit.
    Thread.sleep(200);
  }

  static GameObject at(int x, int y) {
    GameObject o = new GameObject(0, 1);
    // The hit box matches the one GameCore gives its players.
    o.x = x; o.y = y; o.hitBox[0] = -8; o.hitBox[1] = 8;
    return o;
  }

  @Test
  public void animationStepsByDelaysLoopsStopsAndChains() {
    GameObject o = at(0, 0); // animation 1: four frames of 3 ticks
    // At 3 ticks per frame, three steps reach frame 1; nine more make 12 = 4 × 3, which wraps to
    // frame 0 and marks the animation finished.
    for (int i = 0; i < 3; i++) o.stepAnimation();
    assertEquals(1, o.frameIndex);
    for (int i = 0; i < 9; i++) o.stepAnimation();
    assertEquals(0, o.frameIndex);
    assertTrue(o.animFinished);
    o.looping = false;
    // Fifteen steps exceed the 12-tick cycle, so a non-looping animation comes to rest on frame 3.
    for (int i = 0; i < 15; i++) o.stepAnimation();
    assertEquals("stops on its last frame", 3, o.frameIndex);
    o.setAnimation(1, 0);
    assertEquals("the same animation is not restarted", 3, o.frameIndex);

    // The sequence plays animation 1 and then animation 0, then meets -1. Twelve updates use up
    // animation 1, and further updates leave animation 0 playing with seqStep resting on the -1
    // entry.
    o.setAnimationSeq(1, 0, -1);
    for (int i = 0; i < 12; i++) o.updateFrame(true);
    assertEquals(0, o.animId);
    assertEquals(0, o.frameIndex);
    for (int i = 0; i < 20; i++) o.updateFrame(true);
    assertEquals("the sequence ends at -1", 0, o.animId);
    assertEquals(2, o.seqStep);
  }

  static String render(GameObject o) {
    Image screen = Image.createImage(240, 320);
    Image shadow = Image.createImage(60, 320);
    GameCore.shadowSprite = shadow.getGraphics();
    o.render(screen.getGraphics(), false);
    // The result names the images that were drawn on: "screen", "+shadow", both, or neither.
    return (drawn(screen) ? "screen" : "") + (drawn(shadow) ? "+shadow" : "");
  }

  static boolean drawn(Image image) {
    int[] pixels = new int[image.getWidth() * image.getHeight()];
    image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    // Fresh mutable images start white, so any pixel that is not white counts as drawn; alpha is
    // ignored.
    for (int p : pixels) if ((p & 0xFFFFFF) != 0xFFFFFF) return true;
    return false;
  }

  @Test
  public void renderSkipsOffScreenAndDrawsTheShadowNearTheEdgeWhileScrolling() {
    GameObject o = at(200 << 8, 200 << 8);
    GameCore.cameraX = 0; GameCore.scrolling = true;
    GameCore.gameState = 41;
    // With the player at 200 px and the camera at 0, the shadow is drawn only while scrolling in
    // states 41 or 5. A camera at 300 moves the player to -100 px, and then nothing is drawn at
    // all.
    assertEquals("screen+shadow", render(o));
    GameCore.gameState = 5;
    assertEquals("screen+shadow", render(o));
    GameCore.gameState = 0;
    assertEquals("screen", render(o));
    GameCore.gameState = 5; GameCore.scrolling = false;
    assertEquals("screen", render(o));
    GameCore.cameraX = 300;
    assertEquals("", render(o));
  }

  @Test
  public void movementAndTheField() {
    GameObject o = at(0, 0);
    assertFalse(o.moveToward(10000, 0, 0));
    // A speed of 0 never arrives. At 384 the object moves one step along x and has not yet reached
    // 10000.
    assertFalse(o.moveToward(10000, 0, 384));
    assertEquals(384, o.x);
    // From (384, 0), the target is 116 and -200 away, within one step, so the object lands exactly
    // and reports arrival; it reports arrival again when it is already there.
    assertTrue("lands on a target within reach", o.moveToward(500, -200, 384));
    assertEquals(500, o.x);
    assertEquals(-200, o.y);
    assertTrue(o.moveToward(500, -200, 384));
    // The exact lengths are 50000 and 5000; the approximation comes out about 0.7% short and
    // ignores the signs.
    assertEquals(49652, GameObject.approxDistance(30000, -40000));
    assertEquals(4966, GameObject.approxDistance(-3000, 4000));

    assertArrayEquals(new int[] { 100000, 60000 }, GameObject.clampToArena(100000, 60000));
    // The field's left edge slants from 30208 (118 px) at the top, y 45312, to 17408 (68 px) at
    // the bottom, y 88064. Points beyond the right edge land on 168448 (658 px).
    assertArrayEquals(new int[] { 30208, 45312 }, GameObject.clampToArena(0, 0));
    assertArrayEquals(new int[] { 168448, 88064 }, GameObject.clampToArena(200000, 100000));
    o.destX = 0; o.destY = 100000;
    o.clampTarget();
    assertArrayEquals(new int[] { 17408, 88064 }, new int[] { o.destX, o.destY });

    // Equal bounds return that value; otherwise the result lies in [a, b).
    assertEquals(5, GameObject.randomRange(5, 5));
    for (int i = 0; i < 20; i++) {
      int r = GameObject.randomRange(3, 7);
      assertTrue(r >= 3 && r < 7);
    }
  }

  @Test
  public void collisions() {
    GameObject a = at(0, 0), b = at(15, 0);
    a.bounds = new int[] { -10, -10, 10, 10 };
    b.bounds = new int[] { -10, -10, 10, 10 };
    assertTrue(a.overlaps(null, b));
    // Given a ±2 box for a, a spans -2..2 while b spans 5..25, so the two do not meet.
    assertFalse(a.overlaps(new int[] { -2, -2, 2, 2 }, b));
    b.y = 25;
    assertFalse(a.overlaps(null, b));
    // b now sits at (15, 25) with a box of x 5..25 and y 15..35, so (20, 20) lies inside, and x 4
    // or y 36 lie outside.
    assertTrue(GameObject.containsPoint(0, 20, 20, b));
    assertFalse(GameObject.containsPoint(0, 4, 20, b));
    assertFalse(GameObject.containsPoint(0, 20, 36, b));

    b.x = 4000; b.y = 0;
    // The results agree with Geometry's shared box: the two boxes are 4096 wide, so centres 4000
    // apart overlap and 5000 do not. In y they are 2048 tall, so 2100 apart do not overlap.
    assertTrue(a.overlapsBounds(b));
    b.x = 5000;
    assertFalse(a.overlapsBounds(b));
    b.x = 0; b.y = 2100;
    assertFalse(a.overlapsBounds(b));

    a.flagMask = 5;
    // Mask 5 has bits 1 and 4 set, but not bit 2.
    assertTrue(a.hasFlag(4));
    assertFalse(a.hasFlag(2));
    // The 8 fraction bits are dropped first: 3 and -4 pixels give 9 + 16 = 25.
    assertEquals(25, GameObject.distanceSquared(0, 0, 3 << 8, -4 << 8));
  }

  @Test
  public void nearestTeamMate() {
    // The search runs over the game's own players, so they are placed by hand: all at 600 px
    // except the ones under test.
    GameObject[] objects = GameCore.objects;
    for (int i = 0; i < 10; i++) {
      objects[i].x = 600 << 8; objects[i].y = 100 << 8;
    }
    GameObject me = objects[0];
    me.x = 300 << 8;
    objects[1].x = 290 << 8;
    objects[2].x = 315 << 8;
    objects[7].x = 400 << 8;
    assertEquals(0, me.findNearestIndex(true, -1, false));
    assertEquals(1, me.findNearestIndex(true, 0, false));
    // Object 1 is 10 px behind the right-facing player, which counts as 40, so object 2 at 15 px
    // ahead is nearer. On the other team, object 7 at 100 px beats the rest at 300.
    assertEquals("one behind counts four times as far", 2, me.findNearestIndex(true, 0, true));
    assertEquals(7, me.findNearestIndex(false, -1, false));
  }

  @Test
  public void commandsGoToTheSpriteSet() {
    // A command with second argument 0 sets animation 0 on team 0 with no sequence. With 1, team 1
    // gets the sequence 0, 1, -1.
    GameCore.objects[0].sendCommand(0, 0);
    GameCore.objects[5].sendCommand(0, 1);
    for (int i = 0; i < 10; i++) {
      assertEquals(0, GameCore.objects[i].animId);
      assertArrayEquals(i < 5 ? null : new int[] { 0, 1, -1 }, GameCore.objects[i].animSeq);
    }
  }
}
