/*
 * Holds one animated sprite in the game world: a fixed-point position, a target point, collision
 * boxes and the animation state that GameCore's sprite sets read when drawing. Callers move it
 * with moveToward or the clamp methods and test contact with the overlap helpers. Each frame they
 * call render, which draws it when visible and then advances its frame through updateFrame and
 * stepAnimation. setAnimation or setAnimationSeq reset the counters those two methods advance.
 * Camera, sprite sets, game state and the object table searched by findNearestIndex are all shared
 * through GameCore.
 */
import javax.microedition.lcdui.Graphics;

public class GameObject{

  /**
   * frameTick counts ticks toward the current frame's delay, and a negative value freezes the
   * animation; animTicks counts every tick since the animation last started.
   */
  public int spriteIndex; public int drawFlags; public int animId = -1; public int frameIndex; public int frameTick;
  public int animTicks; public boolean looping=true; public boolean animFinished; public int mirror=0; public int layer=-1;
  
  public int x; public int y; public int drawYOffset;
  
  /**
   * bounds holds left, top, right and bottom offsets from x and y in the same fixed-point units,
   * and the overlap tests read them in that order.
   */
  public int destX;public int  destY; public int[] bounds = new int[4];

  public int spriteSet; public int state;public int flagMask; public int extra; public boolean facingLeft; public boolean dead;

  /**
   * hitBox holds horizontal extents in whole units, added to x >> 8 by the visibility tests.
   */
  public int[] hitBox = new int[2];
  /**
   * animSeq is the three-entry chain set by setAnimationSeq and seqStep indexes it; setAnimation
   * clears it.
   */
  public int[] animSeq; public int seqStep;
  static int nextId;

  public int stepX; public int stepY; public int timer;

  public GameObject(int spriteType, int animIndex){
    this.spriteIndex = spriteType;
    setAnimation(animIndex, 0);
  }

  
  
  
  
  
  
  
  
  
  
  /**
   * An arg of 0 selects the variant without an argument, so a real 0 argument can never be passed
   * on.
   */
  public final void sendCommand(int command, int arg)
  {
    if (arg == 0)
      GameCore.playCommand(this.spriteSet, command);
    else
      GameCore.playCommandWith(this.spriteSet, command, arg);
  }

  
  public final boolean hasFlag(int mask)
  {
    return (this.flagMask & mask) != 0;
  }

  /**
   * Positions carry 8 fractional bits; dropping them, subtracting the camera and adding the screen
   * offset gives a pixel column, e.g. x 25600 with cameraX 50 and offsetX 0 gives 50.
   */
  public static int toScreenX(int x)
  {
    return (x >> 8) - GameCore.cameraX + GameCore.offsetX;
  }

  public static int toScreenY(int y)
  {
    return (y >> 8) - GameCore.cameraY + GameCore.offsetY;
  }

  /**
   * Each difference is shifted to whole units before squaring, so the products stay small, and
   * points less than one unit apart measure 0.
   */
  public static int distanceSquared(int x1, int y1, int x2, int y2)
  {
    x1 = x1 - x2 >> 8;
    y1 = y1 - y2 >> 8;
    return x1 * x1 + y1 * y1;
  }

  /**
   * A null bounds uses this object's own box, while the other object always uses its own; touching
   * edges count as overlapping because only strict comparisons reject.
   */
  public final boolean overlaps(int[] bounds, GameObject other)
  {
    if (bounds == null) {
      bounds = this.bounds;
    }

    if (this.x + bounds[0] > other.x + other.bounds[2]) {
      return false;
    }

    if (this.x + bounds[2] < other.x + other.bounds[0]) {
      return false;
    }

    if (this.y + bounds[1] > other.y + other.bounds[3]) {
      return false;
    }

    if (this.y + bounds[3] < other.y + other.bounds[1]) {
      return false;
    }

    return true;
  }

  /**
   * Tests a horizontal span from x to x2 at height y against the target's box; it hits unless the
   * span lies wholly to one side or y falls outside the box.
   */
  public static boolean containsPoint(int x, int x2, int y, GameObject target)
  {
    if (x > target.x + target.bounds[2]) {
      return false;
    }

    if (x2 < target.x + target.bounds[0]) {
      return false;
    }

    if (y > target.y + target.bounds[3]) {
      return false;
    }

    if (y < target.y + target.bounds[1]) {
      return false;
    }

    return true;
  }

  // both objects are tested with the shared box from Geometry
  public final boolean overlapsBounds(GameObject other) {
    if (this.x + Geometry.bounds[0] > other.x + Geometry.bounds[2]) {
      return false;
    }

    if (this.x + Geometry.bounds[2] < other.x + Geometry.bounds[0]) {
      return false;
    }

    if (this.y + Geometry.bounds[1] > other.y + Geometry.bounds[3]) {
      return false;
    }

    if (this.y + Geometry.bounds[3] < other.y + Geometry.bounds[1]) {
      return false;
    }

    return true;
  }

  /**
   * Visible while the hitBox span reaches into the 240 units right of cameraX.
   */
  public final boolean isOnScreen()
  {
    if ((this.x >> 8) + this.hitBox[1] < GameCore.cameraX) return false;
    if ((this.x >> 8) + this.hitBox[0] > GameCore.cameraX + 240) return false;
    return true;
  }

  /**
   * True only in game states 5 and 41 while GameCore.scrolling is set, and when the hitBox span
   * touches the 60-unit strip starting shadowOffsetX past cameraX; render then draws a second
   * copy.
   */
  public final boolean isNearScreenEdge()
  {
    if ((GameCore.gameState != 5) && (GameCore.gameState != 41)) return false;
    if (!GameCore.scrolling) return false;
    if ((this.x >> 8) + this.hitBox[1] < GameCore.shadowOffsetX + GameCore.cameraX) return false;
    if ((this.x >> 8) + this.hitBox[0] > GameCore.shadowOffsetX + GameCore.cameraX + 60) return false;
    return true;
  }

  public final void clampPosition(){int[] pos = clampToArena(this.x, this.y);
    this.x = pos[0];this.y = pos[1];
  }

  public final void clampTarget(){int[] pos = clampToArena(this.destX, this.destY);
    this.destX = pos[0];this.destY = pos[1];
  }

  
  // keeps a point inside the trapezoid-shaped play area
  public static int[] clampToArena(int x, int y) {
    int[] result = { x, y };
    // y is clamped first and the clamped y drives both edges: the left edge slides from 30208 to
    // 17408 and the right from 155648 to 168448 as y grows, e.g. y 88064 and x 10000 give a limit
    // of 30208 - 12800 = 17408, so x becomes 17408.
    if (y < 45312) result[1] = 45312; else if (y > 88064) { result[1] = 88064; }
    int limit;
    if (x < 30208) {
      limit = 30208 - 12800 * (result[1] - 45312) / 42752;
      if (limit > x) result[0] = limit; return result;
    }else{
      // A point between the two top edges never needs clamping, because the edges only widen as y
      // grows.
      if (x <= 155648) return result;

      limit = 155648 + 12800 * (result[1] - 45312) / 42752;
      if (limit < x) result[0] = limit;
    }

    return result;
  }

  /**
   * Without a loaded sprite set only animId is recorded. Repeating the current index or passing -1
   * keeps the frame position, but still replaces drawFlags and cancels any sequence.
   */
  public final void setAnimation(int animIndex, int drawFlags)
  {
    if (GameCore.spriteSets[this.spriteIndex] == null) {
      this.animId = animIndex;
      return;
    }
    this.drawFlags = drawFlags;
    this.animSeq = null;

    if ((animIndex == this.animId) || (animIndex == -1)) {
      return;
    }

    this.animId = animIndex;
    this.frameIndex = 0;
    this.frameTick = 0;
    this.animTicks = 0;
    this.animFinished = false;
  }

  /**
   * Starts animIndex at once; updateFrame moves to nextIndex and then to lastIndex as each
   * finishes, and a -1 entry holds the current animation.
   */
  public final void setAnimationSeq(int animIndex, int nextIndex, int lastIndex)
  {
    if (GameCore.spriteSets[this.spriteIndex] == null) {
      this.animId = animIndex;
      return;
    }
    this.seqStep = 0;

    this.animSeq = new int[3];
    this.animSeq[0] = animIndex;this.animSeq[1] = nextIndex;this.animSeq[2] = lastIndex;
    this.animId = animIndex;
    this.frameIndex = 0;this.frameTick = 0;this.animTicks = 0;this.animFinished = false;
  }

  /**
   * Masking to 24 bits makes the random value non-negative, so the result lies from low to high -
   * 1, e.g. 3 and 7 give 3 to 6.
   */
  public static int randomRange(int low, int high)
  {
    if (low >= high) {
      return low;
    }
    return low + (GameCore.random.nextInt() & 0xFFFFFF) % (high - low);
  }

  /**
   * Only the drawing depends on visibility; the frame still advances off screen, so animations
   * keep time.
   */
  public void render(Graphics g, boolean animate){    
    if (GameCore.spriteSets[spriteIndex] == null) return;
    if (isOnScreen()) {
      GameCore.spriteSets[spriteIndex].drawFrame(g, 
              animId, frameIndex, toScreenX(this.x), toScreenY(this.y - drawYOffset), drawFlags, 0, 0, mirror, layer);

      
      if (isNearScreenEdge()) {
        GameCore.spriteSets[spriteIndex].drawFrame(GameCore.shadowSprite, animId, frameIndex, toScreenX(this.x) - GameCore.shadowOffsetX, toScreenY(this.y - drawYOffset) - GameCore.shadowOffsetY, drawFlags, 0, 0, mirror, layer);
      }
    }
    
    updateFrame(animate);
  }

  public final void updateFrame(boolean animate)
  {
    if (!animate) {
      return;
    }
    stepAnimation();
    // looping is reset after every step, so a caller that wants an animation to stop on its last
    // frame must clear looping before each update.
    looping = true;
    if ((animSeq == null) || (!animFinished) || (this.seqStep >= 2)) {
      return;
    }
    // seqStep stops at 2, after which the last animation repeats or holds as looping decides.
    this.seqStep += 1;
    if (this.animSeq[this.seqStep] == -1) {
      return;
    }
    this.animId = this.animSeq[this.seqStep];
    this.frameIndex = 0;
    this.frameTick = 0; this.animTicks = 0; this.animFinished = false;
  }

  public final void stepAnimation()
  {
    if (this.frameTick < 0){
        return;
    }
    this.animTicks += 1;
    this.animFinished = false;
    // A zero frame delay halts frame progress while animTicks keeps counting.
    int delay;if ((delay = GameCore.spriteSets[this.spriteIndex].getFrameDelay(this.animId, this.frameIndex)) == 0) return;

    this.frameTick += 1;
    if (delay > this.frameTick) {
      return;
    }
    this.frameTick = 0;
    this.frameIndex += 1;
    if (this.frameIndex >= GameCore.spriteSets[this.spriteIndex].getFrameCount(this.animId)) {
      // A looping animation wraps to frame 0, otherwise it stays on its last frame; animFinished
      // lasts one tick, since each step clears it.
      this.frameIndex = (this.looping ? 0 : this.frameIndex - 1);
      this.animFinished = true;
    }
  }

  // approximate vector length without a square root
  public static int approxDistance(int x, int y)
  {
    // The larger magnitude goes into x and the estimate is x + 110·y²/(256·x). Below 4400, y·y·110
    // stays under the int limit (4400·4400·110 is about 2.13 billion); above it, both values are
    // shifted down first. Example: x = y = 1000 gives 1000 + (110000 >> 8) = 1429, against a true
    // 1414.
    if (x < 0) x = -x;
    if (y < 0) y = -y;
    if (y >= x) {
      int tmp = x;
      x = y;
      y = tmp;
    }
    if (x == 0) return 0;

    if (y < 4400) {
      return x + (y * y * 110 / x >> 8);
    }
    return x + (y >> 8) * (y >> 8) * 110 / (x >> 8);
  }

  /**
   * Returns true once the target is reached. Each call steps speed units along the approximate
   * direction, or jumps straight to the target when it lies within speed, and stepX and stepY keep
   * the last step. Example: dx 300, dy 0, speed 100 moves 100 and returns false.
   */
  public final boolean moveToward(int targetX, int targetY, int speed)
  {
    if (speed <= 0) return false;

    int dy = targetY - this.y;
    int dx = targetX - this.x;
    int distance;
    if ((distance = approxDistance(dx, dy)) == 0)
      return true;
    if (distance <= speed) {
      this.stepX = dx;
      this.stepY = dy;
      this.x += this.stepX; this.y += this.stepY;
      return true;
    }
    this.stepX = (dx * speed / distance);
    this.stepY = (dy * speed / distance);
    this.x += this.stepX; this.y += this.stepY;
    return false;
  }

  /**
   * Searches objects 0 to 4 when side is true, otherwise 5 to 9, skipping excludeIndex. y is
   * doubled before measuring, so vertical gaps weigh four times as much in the squared distance.
   */
  public final int findNearestIndex(boolean side, int excludeIndex, boolean facingForward)
  {
    int bestDist = Integer.MAX_VALUE;
    int bestIndex = 0;
    int from = side ? 0 : 5;
    int to = side ? 4 : 9;
    int direction = side == this.facingLeft ? 1 : -1;
    for (int i = from; i <= to; i++) {
      if (i == excludeIndex) continue; int dist = distanceSquared(this.x, this.y << 1, GameCore.objects[i].x, GameCore.objects[i].y << 1);

      // Candidates passing this facing and position test have their squared distance quadrupled,
      // so they win only over candidates more than twice as far away.
      if (facingForward) {
        if (GameCore.objects[i].facingLeft ? 
                GameCore.objects[i].x * direction < this.x * direction : 
                GameCore.objects[i].x * direction > this.x * direction) {
          dist <<= 2;
        }
      }
      if (bestDist > dist) {
        bestDist = dist; bestIndex = i;
      }
    }

    return bestIndex;
  }
  
  
  
  
}
