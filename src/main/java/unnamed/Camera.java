/*
 * Positions a view rectangle over the tile map around an anchor sprite. setAnchor and followTo
 * both set the anchor and clamp the view at once; followTo also stores a target point and a
 * per-step velocity toward it.
 */
package unnamed;

public final class Camera {
   public int x, y;
   public int width, height;

   public int moveX, moveY;
   public int targetX, targetY;
   public int elapsed, speed;

   public int marginX = 0;
   public int marginY = 0;

   public int state;

   public Sprite anchor = null;

   public final void setBounds(int x, int y, int w, int h) {
      this.x = x;
      this.y = y;
      this.width = w;
      this.height = h;
   }

   public final void setAnchor(Sprite anchor, boolean instant) {
      if (anchor == null) {
         throw new NullPointerException("Frame is null");
      }
      this.anchor = anchor;
      clampToMap();
      this.state = 2;
   }

   public final void followTo(Sprite anchor, int destX, int destY, int marginY, int speed, int marginX) {
      if (anchor == null) {
         throw new NullPointerException("Frame is null");
      }
      this.anchor = anchor;
      clampToMap();
      this.targetX = destX;
      this.targetY = destY;
      this.elapsed = 0;
      this.marginX = marginX;
      this.marginY = marginY;
      this.speed = speed;

      int[] velocity = computeVelocity(this.speed);
      this.moveX = velocity[0];
      this.moveY = velocity[1];
      this.state = 5;
   }

   /**
    * Reads the anchor's position, so the anchor must be set first, as followTo does. distance is
    * the rounded length: delta (30,40) gives 505/10 = 50, and speed 5 gives quotients 150/50 and
    * 200/50.
    */
   public int[] computeVelocity(int speed) {
      int[] velocity = {0, 0};
      int deltaX = targetX - anchor.posX;
      int deltaY = targetY - anchor.posY;
      int distance = (int) (10.0D * Math.sqrt((double) (deltaX * deltaX + deltaY * deltaY)) + 5.0D) / 10;
      velocity[0] = MathUtil.divideRound(speed * deltaX, distance);
      velocity[1] = MathUtil.divideRound(speed * deltaY, distance);
      return velocity;
   }

   /**
    * Centres the view on the anchor but keeps it inside the map: width 240 on a 1000-wide map
    * gives x 0 for anchor 100, 380 for 500 and 760 for 950.
    */
   public void clampToMap() {
      if (anchor == null) {
         return;
      }
      if (anchor.posX <= width / 2) {
         x = 0;
      } else if (anchor.posX >= TileMap.totalWidth - width / 2) {
         x = TileMap.totalWidth - width;
      } else {
         x = (anchor.posX - width / 2);
      }

      if (anchor.posY <= height / 2) {
         y = 0;
      } else if (anchor.posY >= TileMap.totalHeight - height / 2) {
         y = TileMap.totalHeight - height;
      } else {
         y = (anchor.posY - height / 2);
      }
   }
}
