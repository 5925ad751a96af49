/*
 * Holds a map actor's position and its Sprite animation, and answers overlap questions from
 * per-frame rectangle tables. Every collision and bottom-edge query first maps the current
 * animation and frame index through frameTable to a frame id. It then reads that id's rectangle
 * lists and offsets them by posX/posY. Position setters clamp into 0..TileMap's map pixel size, so
 * moveBy cannot push an actor off the map either. The methods that draw, update, collide or
 * compute the bottom edge all dereference animation, so it must be set first, as the
 * three-argument constructor does.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Sprite2 {
    
    public Sprite animation = null;
    public int state = -1, speed = 10;
    /**
     * Cache written only by computeBottomY.
     */
    private int bottomY = 0;
    public boolean visible = true, paused = false;

    public int spawnX;
    public int posX;
    public int posY;
    public int direction = 0;
    public int moveStep = 8;
    public int motionY = 0;
    public int motionX = 0;
    public int hitOffsetX, hitOffsetY;
    public int scale = 1;
    public int rotation = 0;
    public int depth;
    public int tickCount;
    public int clampY;
    public int clipX;
    public int maxY;
    public int clampX;
    public int alpha;
    public int maxX;
    public int layer;
    public int originX;
    public int originY;
    public int anchorX;
    public int anchorY;
    public int flags;
    public boolean alive;
    
    public Level collisionMap = null;

    /**
     * Leaves animation null; the caller must assign it before any method that reads it.
     */
    public Sprite2() {
    }

    public Sprite2(String resFile, int prefixW, int prefixH) {
        animation = new Sprite(resFile, prefixW, prefixH);
    }

    /** 
     * Draws the actor offset by the map position.
     */
    public void draw(Graphics g, int mapX, int mapY) {
        if (!visible) {
            return;
        }

        // Screen position is map position plus the map offset, e.g. posX 40 with mapX -16 draws at
        // x 24.
        animation.draw(g, posX + mapX, posY + mapY);
    }

    /**
     * Advances the animation by one frame unless paused.
     */
    public void update() {
        if (paused) {
            return;
        }

        animation.updateFrame();
    }

    /** 
     * Checks whether this actor's attack rectangles overlap the other actor's hurt rectangles.
     */
    public final boolean collidesWithSprite(Object obj) {
        // An actor never collides with itself.
        if (obj == this) {
            return false;
        }

        if (obj instanceof Sprite2) {
            Sprite2 spr = (Sprite2) obj;

            // Only this actor's visibility is checked; a hidden other actor can still be hit.
            if (!visible) {
                return false;
            }

            // frameTable[animation][frameIndex][0] gives the frame id that indexes the hrect,
            // hurtRects and bodyRects tables.
            int aHitbox = animation.getFrames().frameTable[animation.getAnimation()][animation.getFrameIndex()][0];
            int Chitbox = spr.animation.getFrames().frameTable[spr.animation.getAnimation()][spr.animation.getFrameIndex()][0];
            // This actor's attack rectangles (hrect) are tested against the other's hurtRects; a
            // null list for either frame means no hit.
            if ((animation.getFrames().hrect[aHitbox] == null) || (spr.animation.getFrames().hurtRects[Chitbox] == null)) {
                return false;
            }

            int aabsX;
            int aabsY;
            int aw;
            int ah;

            int cabsX;
            int cabsY;
            int cw;
            int ch;

            // Each rectangle is {x, y, w, h} relative to its actor's position; every pair is
            // tested and the first overlap returns true, e.g. 2 attack by 3 hurt rectangles means
            // up to 6 tests.
            for (int i = 0; i < this.animation.getFrames().hrect[aHitbox].length; i++) {
                // No hitOffsetX/Y is applied here, unlike in collides.
                aabsX = posX +  this.animation.getFrames().hrect[aHitbox][i][0];
                aabsY = posY +  this.animation.getFrames().hrect[aHitbox][i][1];
                aw =  this.animation.getFrames().hrect[aHitbox][i][2];
                ah =  this.animation.getFrames().hrect[aHitbox][i][3];

                for (int j = 0; j < spr.animation.getFrames().hurtRects[Chitbox].length; j++) {
                    cabsX = spr.posX + spr.animation.getFrames().hurtRects[Chitbox][j][0];
                    cabsY = spr.posY + spr.animation.getFrames().hurtRects[Chitbox][j][1];
                    cw = spr.animation.getFrames().hurtRects[Chitbox][j][2];
                    ch = spr.animation.getFrames().hurtRects[Chitbox][j][3];
                    if (MathUtil.rectsIntersect(aabsX, aabsY, aw, ah, cabsX, cabsY, cw, ch)) {
                        return true;
                    }
                }
            }
            return false;
        } else
        {
            return false;
        }
    }

    /** 
     * Checks whether the body rectangles of this actor overlap another actor's body
     * rectangles or the given rectangle.
     */
    public boolean collides(Object object) {
        if (object == this) {
            return false;
        }
        
        if (object instanceof Sprite2) {
            Sprite2 obj = (Sprite2) object;

            if (!visible) {
                return false;
            }

            // Roles are swapped compared with collidesWithSprite: aHitbox comes from the other
            // actor, Chitbox from this one.
            int aHitbox = obj.animation.getFrames().frameTable[obj.animation.getAnimation()][obj.animation.getFrameIndex()][0];
            int Chitbox = animation.getFrames().frameTable[animation.getAnimation()][animation.getFrameIndex()][0];
            if ((obj.animation.getFrames().bodyRects[aHitbox] == null) || (animation.getFrames().bodyRects[Chitbox] == null)) {
                return false;
            }

            int aabsX, aabsY, aw, ah, cabsX, cabsY, cw, ch;

            for (int i = 0; i < obj.animation.getFrames().bodyRects[aHitbox].length; i++) {
                // Only the other actor's rectangles are shifted by its hitOffsetX/Y; this actor's
                // own offset is ignored.
                aabsX = obj.posX +  obj.animation.getFrames().bodyRects[aHitbox][i][0] + obj.hitOffsetX;
                aabsY = obj.posY +  obj.animation.getFrames().bodyRects[aHitbox][i][1] + obj.hitOffsetY;
                aw =  obj.animation.getFrames().bodyRects[aHitbox][i][2];
                ah =  obj.animation.getFrames().bodyRects[aHitbox][i][3];

                for (int j = 0; j < animation.getFrames().bodyRects[Chitbox].length; j++) {
                    cabsX = posX + animation.getFrames().bodyRects[Chitbox][j][0];
                    cabsY = posY + animation.getFrames().bodyRects[Chitbox][j][1];
                    cw = animation.getFrames().bodyRects[Chitbox][j][2];
                    ch = animation.getFrames().bodyRects[Chitbox][j][3];
                    if (MathUtil.rectsIntersect(aabsX, aabsY, aw, ah, cabsX, cabsY, cw, ch)) {
                        return true;
                    }
                }
            }
        } else if (object instanceof Rect) {
            // The Rect is taken as already in map coordinates and is compared without any offset.
            Rect rect = (Rect) object;
            // Unlike the Sprite2 branch, this path does not check visibility. A frame without body
            // rects cannot collide.
            int Chitbox = animation.getFrames().frameTable[animation.getAnimation()][animation.getFrameIndex()][0];
            if (animation.getFrames().bodyRects[Chitbox] == null) {
                return false;
            }
            for (int j = 0; j < animation.getFrames().bodyRects[Chitbox].length; j++) {
                int cabsX = posX + animation.getFrames().bodyRects[Chitbox][j][0];
                int cabsY = posY + animation.getFrames().bodyRects[Chitbox][j][1];
                int cw = animation.getFrames().bodyRects[Chitbox][j][2];
                int ch = animation.getFrames().bodyRects[Chitbox][j][3];
                if (MathUtil.rectsIntersect(rect.x, rect.y, rect.width, rect.height, cabsX, cabsY, cw, ch)) {
                    return true;
                }
            }
        }
        // Reached for objects that are neither Sprite2 nor Rect, and when no rectangle pair
        // overlaps.
        return false;
    }

    /** 
     * Bottom edge of the last body rectangle of the current frame, in map pixels.
     */
    public final int computeBottomY() {
        
        int frame = animation.getFrames().frameTable[animation.getAnimation()][animation.getFrameIndex()][0];
        int t = 0;
        int b = 0;
        if (animation.getFrames().bodyRects[frame] != null) {
            // Each pass overwrites t and b, so only the last body rectangle counts; with a last
            // rectangle of y 10 and h 20 at posY 100 the result is 130, and a frame with no body
            // rectangles gives posY.
            for (int i = 0; i < animation.getFrames().bodyRects[frame].length; i++) {
                t = animation.getFrames().bodyRects[frame][i][1];
                b = animation.getFrames().bodyRects[frame][i][3];
            }
        }
        bottomY = posY + t + b;
        return bottomY;
    }

    /** 
     * Set the sprite's x position on the map in actual pixels
     */
    public final void setPosX(final int x) {
        // The range is inclusive at both ends, e.g. -5 becomes 0 and mapPixelWidth + 3 becomes
        // mapPixelWidth.
        if (x < 0) {
            posX = 0;
        } else if (x > TileMap.mapPixelWidth) {
            posX = TileMap.mapPixelWidth;
        } else {
            posX = x;
        }
    }

    /** 
     * Set the sprite's y position on the map in actual pixels
     */
    public final void setPosY(final int y) {
        // Same inclusive clamp as setPosX, against mapPixelHeight.
        if (y < 0) {
            posY = 0;
        } else if (y > TileMap.mapPixelHeight) {
            posY = TileMap.mapPixelHeight;
        } else {
            posY = y;
        }
    }

    /** 
     * Set the sprite's position
     */
    public final void setPosition(final int x, final int y) {
        // Each axis is clamped independently, so one out-of-range coordinate does not block the
        // other.
        setPosX(x);
        setPosY(y);
    }

    /** 
     * Move the sprite's position
     */
    public final void moveBy(final int dx, final int dy) {
        // The delta is applied and then clamped, e.g. posX 10 with dx -20 ends at 0, not -10.
        setPosX(posX + dx);
        setPosY(posY + dy);
    }
    
    public void refresh(){
        // Delegates to the animation's release; the actor keeps its position and flags.
        animation.release();
    }

    /**
     * maxY is read at call time, so it should be set before this; with maxY 50, 70 becomes 50 and
     * -3 becomes 0.
     */
    public final void setClampY(int clamp) {
        if (clamp < 0) {
            clamp = 0;
        } else if (clamp > maxY) {
            clamp = maxY;
        }
        clampY = clamp;
    }

    /**
     * Same clamp as setClampX's counterpart, against maxX read at call time.
     */
    public final void setClampX(int clamp) {
        if (clamp < 0) {
            clamp = 0;
        } else if (clamp > maxX) {
            clamp = maxX;
        }
        clampX = clamp;
    }

    /**
     * Stored as given, with no clamping, unlike the position and clamp setters.
     */
    public void setDepth(int pixels) {
        this.depth = pixels;
    }

}
