/*
 * Plays one action of an animation from ImageLoader data, stepping frames by a tick counter and
 * drawing each frame as a set of image regions. play picks the action and loop count, and advance
 * is called once per update to move time on. draw, getBounds and getCollisionBoxes read the
 * current action and frame from the shared AnimationData tables. draw and advance do not check
 * data for null, so they need it present, which dispose ends.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Animation {

   public AnimationData data = null;

   public int actionIndex;

   public int frame = 0;

   /**
    * Time spent in the current frame, raised by 100 on each advance call.
    */
   private int ticks = 0;
   /**
    * -1 repeats forever; a positive count drops by one at each pass through the last frame.
    */
   public int loops = 1;


   public boolean finished = false;


   public Animation(String filename, int action, int loops) {
      data = ImageLoader.loadAnimationData(filename);
      play(action, loops);
   }

   public Animation(String filename, int action) {
      this(filename, action, 1);
   }


   /**
    * ticks starts at 100 so the first advance already counts as a step: a frame with duration 300
    * moves on at the third advance call. A loopCount of 0 is rejected.
    */
   public final void play(int actionIndex, int loopCount) {
      this.actionIndex = actionIndex;
      if (loopCount == 0) {
         throw new ArithmeticException("loopCount can't be 0");
      }
      this.loops = loopCount;
      this.frame = 0;
      this.ticks = 100;
      this.finished = false;
   }


   public final void advance() {
      if (loops != -1 && loops <= 0) return;
      if (finished) return;

      // Each actions entry is {parts index, duration}; the frame changes once ticks has reached
      // the duration.
      if (ticks >= data.actions[actionIndex][frame][1]) {
         ticks = 0;

         if (frame < data.actions[actionIndex].length - 1) {
            // 下一帧
            this.frame++;
         } else {
            // With loops 2, the first pass leaves 1 and wraps to frame 0; the second leaves 0,
            // sets finished and keeps the last frame shown.
            if (loops > 0) {
               loops--;
            }

            if (loops == 0) {
               finished = true;
               return;
            }

            frame = 0;
         }
      }

      ticks += 100;
   }


   public final void draw(Graphics g, int screenX, int screenY, int anchor) {
      // parts rows are {image, region, offsetX, offsetY, transform} and regions rows are {srcX,
      // srcY, width, height}; each part is cut from its image, mapped through Fonts.transforms and
      // placed at the screen point plus its offset.
      short curFrame = data.actions[actionIndex][frame][0];

      for (int j = 0, len = data.parts[curFrame].length; j < len; j++) {
         short image = data.parts[curFrame][j][0];
         short region = data.parts[curFrame][j][1];
         short srcX = data.regions[image][region][0];
         short srcY = data.regions[image][region][1];
         short width = data.regions[image][region][2];
         short height = data.regions[image][region][3];

         short offsetX = data.parts[curFrame][j][2];
         short offsetY = data.parts[curFrame][j][3];
         short transform = data.parts[curFrame][j][4];

         g.drawRegion(data.images[image], srcX, srcY, width, height, Fonts.transforms[transform], screenX + offsetX, screenY + offsetY, anchor);
      }
   }

   public final void dispose() {
      if (data != null) {
         ImageLoader.release(data);
         data = null;
      }
   }

   /**
    * Union of the current frame's part rectangles relative to the draw point: parts at (-10,-20)
    * sized 20x40 and (5,0) sized 10x10 give Box(-10,-20,25,40).
    */
   public final Box getBounds() {
      if (data == null) {
         return new Box(0, 0, 0, 0);
      }

      int minX = Integer.MAX_VALUE;
      int maxX = Integer.MIN_VALUE;
      int minY = Integer.MAX_VALUE;
      int maxY = Integer.MIN_VALUE;

      short curFrame = data.actions[actionIndex][frame][0];

      for (int j = 0, len = data.parts[curFrame].length; j < len; j++) {
         short image = data.parts[curFrame][j][0];
         short region = data.parts[curFrame][j][1];
         short width = data.regions[image][region][2];
         short height = data.regions[image][region][3];
         short offsetX = data.parts[curFrame][j][2];
         short offsetY = data.parts[curFrame][j][3];

         minX = minX < offsetX ? minX : offsetX;
         maxX = maxX > offsetX + width ? maxX : offsetX + width;
         minY = minY < offsetY ? minY : offsetY;
         maxY = maxY > offsetY + height ? maxY : offsetY + height;
      }

      return new Box(minX, minY, maxX - minX, maxY - minY);
   }

   /**
    * Same union as getBounds, but for frame 0 of the given action, whatever is playing.
    */
   public final Box getFirstFrameBounds(int index) {
      if (data == null) {
         return new Box(0, 0, 0, 0);
      }

      int minX = Integer.MAX_VALUE;
      int maxX = Integer.MIN_VALUE;
      int minY = Integer.MAX_VALUE;
      int maxY = Integer.MIN_VALUE;

      short curFrame = data.actions[index][0][0];

      for (int j = 0, len = data.parts[curFrame].length; j < len; j++) {
         short image = data.parts[curFrame][j][0];
         short region = data.parts[curFrame][j][1];
         short width = data.regions[image][region][2];
         short height = data.regions[image][region][3];
         short offsetX = data.parts[curFrame][j][2];
         short offsetY = data.parts[curFrame][j][3];

         minX = minX < offsetX ? minX : offsetX;
         maxX = maxX > offsetX + width ? maxX : offsetX + width;
         minY = minY < offsetY ? minY : offsetY;
         maxY = maxY > offsetY + height ? maxY : offsetY + height;
      }

      // 返回计算结果
      return new Box(minX, minY, maxX - minX, maxY - minY);
   }

   /**
    * Hit boxes {dx, dy, width, height} of the current frame, shifted by (x, y). Returns null when
    * data is gone or the frame has no boxes, so callers must test for null.
    */
   public final Box[] getCollisionBoxes(int x, int y) {
      Vector v = new Vector(2, 1);
      if (data == null) {
         return null;
      }

      short curFrame = data.actions[actionIndex][frame][0];
      if (data.hitBoxes[curFrame] == null) {
         return null;
      }
      int boxX = 0, boxY = 0, width = 0, height = 0;
      for (int i = 0; i < data.hitBoxes[curFrame].length; i++) {
         boxX = x + data.hitBoxes[curFrame][i][0];
         boxY = y + data.hitBoxes[curFrame][i][1];
         width = data.hitBoxes[curFrame][i][2];
         height = data.hitBoxes[curFrame][i][3];
         v.addElement(new Box(boxX, boxY, width, height));
      }

      if (v.size() > 0) {
         Box[] hitBoxes = new Box[v.size()];
         v.copyInto(hitBoxes);
         return hitBoxes;
      }

      return null;
   }

}
