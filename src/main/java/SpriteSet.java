import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// A sprite set: one image of equal frame cells, a row an animation, and a table
// (cell width, cell height, animation count, then per animation its frame count and frame delays).
public final class SpriteSet{

  Image image; int cellWidth; int cellHeight; byte[][] delays;

  public SpriteSet(String name) throws IOException {
    image = Image.createImage("/" + name + ".png");
    DataInputStream in = GameCore.loadResource("/" + name + ".bin");
    cellWidth = in.readUnsignedByte(); cellHeight = in.readUnsignedByte();
    delays = new byte[in.readUnsignedByte()][];
    for (int i = 0; i < delays.length; i++) {
      delays[i] = new byte[in.readUnsignedByte()];
      in.readFully(delays[i]);
    }
    in.close();
  }

  // draws a frame with its feet at (x + dx, y + dy), mirrored when mirror is not 0
  public void drawFrame(Graphics g, int anim, int frame, int x, int y, int flags, int dx, int dy, int mirror, int layer){
    g.drawRegion(image, frame * cellWidth, anim * cellHeight, cellWidth, cellHeight,
        mirror != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x + dx, y + dy, Graphics.BOTTOM | Graphics.HCENTER);
  }

  public int getFrameDelay(int anim, int frame){
    return delays[anim][frame];
  }

  public int getFrameCount(int anim){
    return delays[anim].length;
  }
}
