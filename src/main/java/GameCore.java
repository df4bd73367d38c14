/*
 * Runs the game screen. The constructor loads two sprite sets and eleven sounds, places ten
 * players, makes this canvas the current full-screen display and starts a thread running run().
 * Each 50 ms tick of that loop walks every player 384 units toward its destination, picks a new
 * destination on arrival, moves the camera to follow object 0 and repaints. paint draws the sky
 * and grass gradients and then each object. All state is static, so the players, camera and sound
 * state are shared with GameObject and SoundPlayer.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

// The game screen: the beach field with its ten players, the game loop and the sound events.
public class GameCore extends Canvas implements Runnable, PlayerListener{

  public static boolean soundEnabled = true;
  /**
   * cameraY of 60 puts the horizon at 150 - 60 = 90 pixels in paint.
   */
  public static int cameraX; public static int cameraY = 60; public static int offsetX; public static int offsetY;
  public static Random random = new Random();
  public static SpriteSet[] spriteSets = new SpriteSet[2];
  public static int gameState; public static boolean scrolling;
  public static int shadowOffsetX = 180; public static int shadowOffsetY;
  public static Graphics shadowSprite;
  public static GameObject[] objects;

  public GameCore(MIDlet midlet){
    try {
      spriteSets[0] = new SpriteSet("p0");
      spriteSets[1] = new SpriteSet("p1");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    objects = new GameObject[10];
    for (int i = 0; i < objects.length; i++) {
      // 0-4 one side, 5-9 the other, which faces left
      GameObject o = objects[i] = new GameObject(i / 5, 1);
      // Objects 5-9 get sprite set 1, are mirrored and face left.
      o.spriteSet = i / 5; o.facingLeft = i >= 5; o.mirror = i / 5;
      o.hitBox[0] = -8; o.hitBox[1] = 8;
      newDestination(o);
      // Each player starts on its first destination, so every player begins inside its own half of
      // the field.
      o.x = o.destX; o.y = o.destY;
    }
    shadowSprite = Image.createImage(60, 320).getGraphics();
    SoundPlayer.loadSound(-1);
    for (int i = 0; i <= 10; i++) {
      SoundPlayer.loadSound(i);
    }
    setFullScreenMode(true);
    Display.getDisplay(midlet).setCurrent(this);
    // This must be set before the thread starts, or run's loop condition fails and the thread ends
    // at once.
    gameState = 5;
    new Thread(this).start();
    // the music's players take GloftKBPB.game as their listener, which startApp sets only after this returns
    GloftKBPB.game = this;
    SoundPlayer.playMusic(0);
  }

  // a new destination on the object's own half of the field
  static void newDestination(GameObject o){
    // Coordinates are in 1/256 pixel: the left half starts at 17408 >> 8 = 68 px and the right at
    // 92928 >> 8 = 363 px, each 75520 >> 8 = 295 px wide; clampTarget then pulls the point inside
    // the field's slanted edges.
    int left = o.spriteSet == 0 ? 17408 : 92928;
    o.destX = GameObject.randomRange(left, left + 75520);
    o.destY = GameObject.randomRange(45312, 88064);
    o.clampTarget();
  }

  public void run(){
    while (gameState == 5) {
      for (int i = 0; i < objects.length; i++) {
        if (objects[i].moveToward(objects[i].destX, objects[i].destY, 384)) newDestination(objects[i]);
      }
      // the camera follows object 0 across the field, 726 pixels wide
      int x = Math.min(Math.max((objects[0].x >> 8) - 120, 0), 486);
      // Renderers can read this flag to tell whether the view moved on this tick.
      scrolling = x != cameraX;
      cameraX = x;
      repaint();
      try {
        Thread.sleep(50);
      } catch (InterruptedException ex) {
        return;
      }
    }
  }

  protected void paint(Graphics g){
    int w = getWidth(); int h = getHeight(); int horizon = 150 - cameraY;
    for (int i = 0; i < 15; i++) {
      g.setColor(Palettes.skyColors[i]);
      // The +1 closes the gaps that integer division leaves; the last grass band ends at 230*14/15
      // + 16 = 230, which reaches the bottom of a 320-pixel screen.
      g.fillRect(0, horizon * i / 15, w, horizon / 15 + 1);
      g.setColor(Palettes.grassColors[i]);
      g.fillRect(0, horizon + (h - horizon) * i / 15, w, (h - horizon) / 15 + 1);
    }
    for (int i = 0; i < objects.length; i++) {
      objects[i].render(g, true);
    }
  }

  public void hideNotify(){
    SoundPlayer.stopAll();
  }

  public void playerUpdate(Player player, String event, Object data){
    // Only the end of the current track's own player clears it; the >= 0 check keeps the array
    // index valid.
    if (END_OF_MEDIA.equals(event) && SoundPlayer.currentTrack >= 0 && SoundPlayer.players[SoundPlayer.currentTrack] == player) {
      SoundPlayer.currentTrack = -1;
    }
  }

  public static DataInputStream loadResource(String name){
    return new DataInputStream(GameCore.class.getResourceAsStream(name));
  }

  public static int readInt(byte[] data, int offset){
    // Reads a big-endian int; & 0xFF stops negative bytes from sign-extending. For example, bytes
    // 0, 0, 1, 2 give 258.
    return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF;
  }

  public static void playCommand(int set, int anim){
    for (int i = 0; i < objects.length; i++) {
      // A set is a whole team, so this reaches objects 0-4 or 5-9.
      if (objects[i].spriteSet == set) objects[i].setAnimation(anim, 0);
    }
  }

  public static void playCommandWith(int set, int anim, int next){
    for (int i = 0; i < objects.length; i++) {
      if (objects[i].spriteSet == set) objects[i].setAnimationSeq(anim, next, -1);
    }
  }
}
