package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Animated drawable in tile-map coordinates. Its collision boxes are looked up per frame through
 * animator.data, using the first frameIds entry of the current action and frame.
 */
public class Sprite {

    public Animation animator = null;
    public int frame = -1;

    public int speed = 10;

    public int kind;
    private int bottom = 0;

    // --- visibility ---
    public boolean visible = true;
    public boolean frozen = false;

    // --- position ---
    public int posX;
    public int posY;

    public int health = 0;
    public int width = 8;

    public int velocityY = 0;
    public int velocityX = 0;

    // --- offset ---
    public int offsetX;
    public int offsetY;

    public int direction = 1;

    public int state = 0;

    public int zOrder;
    public int exp;

    public int cooldown;

    // --- clipping ---
    public int clipX;
    public int spawnX;
    public int maxClipX;
    public int clipY;
    public int maxClipY;
    public int maxY;

    public int boxX;
    public int boxY;
    public int boxW;
    public int boxH;

    public int originX;
    public int originY;
    public boolean active;

    public Level path = null;

    public void reset() {
        animator.dispose();
    }

    /**
     * Clamps to [0, maxClipX]; with maxClipX 100, -5 becomes 0 and 130 becomes 100.
     */
    public final void setClipX(int x) {
        if (x < 0) x = 0;
        else if (x > maxClipX) x = maxClipX;
        clipX = x;
    }

    /**
     * The upper bound is maxY, not maxClipY.
     */
    public final void setClipY(int y) {
        if (y < 0) y = 0;
        else if (y > maxY) y = maxY;
        clipY = y;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    /**
     * Drawn at posX, posY anchored top-left; offsetX and offsetY are not applied.
     */
    public void render(Graphics g) {
        if (!visible) return;
        animator.draw(g, posX, posY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Leaves animator null; render, update, reset and every collision test dereference it, so one
     * must be assigned before use.
     */
    public Sprite() {
    }

    public Sprite(String imageName, int action, int loops) {
        animator = new Animation(imageName, action, loops);
    }

    /**
     * A frozen sprite keeps showing its current animation frame.
     */
    public void update() {
        if (frozen) return;
        animator.advance();
    }

    /**
     * One-way test of this sprite's attack boxes against the other sprite's hurt boxes, so
     * a.hitsSprite(b) can differ from b.hitsSprite(a). Box x and y are added to posX and posY, and
     * offsetX and offsetY are not used. Any argument that is not a Sprite gives false.
     */
    public final boolean hitsSprite(Object object) {
        // Prevent a sprite from hitting itself
        if (object == this) return false;

        // If the parameter is a Sprite
        if (object instanceof Sprite) {
            Sprite other = (Sprite)object;
            // If the Sprite isn't visible, then it cannot be hit
            if (!visible) return false;
            // Get the collision box numbers for this Sprite
            short thisFrame = animator.data.actions[animator.actionIndex][animator.frame][0];
            // Get the collision box numbers for the other Sprite
            short otherFrame = other.animator.data.actions[other.animator.actionIndex][other.animator.frame][0];

            // If either one of the Sprites doesn't have a collision box for its current frame, they cannot hit each other
            if (animator.data.attackBoxes[thisFrame] == null || other.animator.data.hurtBoxes[otherFrame] == null) {
                return false;
            }
            // Check to see if the two sprites are colliding
            else {
                // Iterate through this Sprite's attack boxes
                for (int i = 0; i < animator.data.attackBoxes[thisFrame].length; i++) {
                    // Create and cache a collision rectangle for this Sprite
                    int thisRectX = posX + animator.data.attackBoxes[thisFrame][i][0];
                    int thisRectY = posY + animator.data.attackBoxes[thisFrame][i][1];
                    int thisRectW = animator.data.attackBoxes[thisFrame][i][2];
                    int thisRectH = animator.data.attackBoxes[thisFrame][i][3];
                    // Iterate through the other Sprite's hurt boxes
                    for (int j = 0; j < other.animator.data.hurtBoxes[otherFrame].length; j++) {
                        // Create and cache a collision rectangle for the other Sprite
                        int otherRectX = other.posX + other.animator.data.hurtBoxes[otherFrame][j][0];
                        int otherRectY = other.posY + other.animator.data.hurtBoxes[otherFrame][j][1];
                        int otherRectW = other.animator.data.hurtBoxes[otherFrame][j][2];
                        int otherRectH = other.animator.data.hurtBoxes[otherFrame][j][3];

                        // Determine if there's a collision
                        if (MathUtil.rectOverlap(thisRectX,  thisRectY, thisRectW, thisRectH,
                                                 otherRectX, otherRectY, otherRectW, otherRectH)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Tests hit boxes against hit boxes. For a Sprite argument, the other sprite's boxes are
     * shifted by its offsetX and offsetY but this sprite's boxes are not. For a Box argument, only
     * box 0 of the current frame is compared. Any other argument gives false.
     */
    public boolean hitsAny(Object object)
    {            
        //Prevent a sprite from hitting itself
        if (object == this) return false;

        //If the parameter is a Sprite
        if (object instanceof Sprite)
        {
            Sprite other = (Sprite)object;
            //If the Sprite isn't visible, then it cannot be hit
            if (!visible) 
                 return false;

            //Get the collision box numbers for the other Sprite
            short otherFrame = other.animator.data.actions[other.animator.actionIndex][other.animator.frame][0];

            //Get the collision box numbers for this Sprite
            short thisFrame = animator.data.actions[animator.actionIndex][animator.frame][0];

            //If either one of the Sprites doesn't have a collision box
            //for its current frame, they cannot hit each other
            if (other.animator.data.hitBoxes[otherFrame] == null 
                    || animator.data.hitBoxes[thisFrame] == null) 
                return false;
            //Check to see if the two sprites are colliding
            else 
            {
                for (int i = 0; i < other.animator.data.hitBoxes[otherFrame].length; i++) 
                {
                    //Create and cache a collision rectangle for the other Sprite, including its offset
                    int otherRectX = other.animator.data.hitBoxes[otherFrame][i][0] + other.posX + other.offsetX;
                    int otherRectY = other.animator.data.hitBoxes[otherFrame][i][1] + other.posY + other.offsetY;
                    int otherRectW = other.animator.data.hitBoxes[otherFrame][i][2];
                    int otherRectH = other.animator.data.hitBoxes[otherFrame][i][3];

                    //Iterate through this Sprite's hit boxes
                    for (int j = 0; j < animator.data.hitBoxes[thisFrame].length; j++) 
                    {
                        //Create and cache a collision rectangle for this Sprite
                        int thisRectX = animator.data.hitBoxes[thisFrame][j][0] + posX;
                        int thisRectY = animator.data.hitBoxes[thisFrame][j][1] + posY;
                        int thisRectW = animator.data.hitBoxes[thisFrame][j][2];
                        int thisRectH = animator.data.hitBoxes[thisFrame][j][3];

                        //Determine if there's a collision
                        if (MathUtil.rectOverlap(otherRectX,  otherRectY, otherRectW, otherRectH,
                            thisRectX, thisRectY, thisRectW, thisRectH)) 
                        {
                            return true;
                        }
                    }
                    }
                }
        }
        //If the parameter is a Box
        else if (object instanceof Box)
        {
            //Cast the object to a Box
            Box otherBox = (Box)object;

            //Iterate through the hit boxes of this Sprite's current frame
            short currFrame = animator.data.actions[animator.actionIndex][animator.frame][0];

            // A frame without hit boxes cannot collide; an empty box array means no comparison
            // and a result of false.
            if (animator.data.hitBoxes[currFrame] == null)
                return false;
            for (int i = 0; i < animator.data.hitBoxes[currFrame].length; i++) 
            {                 
                //Test each hit box in turn
                int rectX = animator.data.hitBoxes[currFrame][i][0] + posX;
                int rectY = animator.data.hitBoxes[currFrame][i][1] + posY;
                int rectW = animator.data.hitBoxes[currFrame][i][2];
                int rectH = animator.data.hitBoxes[currFrame][i][3];

                //Determine if there is a collision
                if (MathUtil.rectOverlap(otherBox.x, otherBox.y, otherBox.width, otherBox.height, rectX, rectY, rectW, rectH))
                    return true;
                }                        
            }
        return false;
    }

    /**
     * Bottom is posY plus the y and height of the last hit box in the current frame. For example,
     * posY 40 with a last box at y 10 and height 20 gives 70. With no boxes it is just posY.
     */
    public final int updateBottom()
    {
        // Offsets taken from the last hit box of the current frame
        short cornerTopY = 0;
        short cornerBottomY = 0;

        // If the Sprite has a collision box for its current frame
        short currFrame = animator.data.actions[animator.actionIndex][animator.frame][0];
        // A null entry means the frame has no boxes, so both offsets stay 0.
        if (animator.data.hitBoxes[currFrame] != null)
        {
            // Iterate through the hit boxes of this Sprite's current frame
            for (int i = 0; i < animator.data.hitBoxes[currFrame].length; i++) 
            {
                // Store the most recent collision box
                cornerTopY = animator.data.hitBoxes[currFrame][i][1];
                cornerBottomY = animator.data.hitBoxes[currFrame][i][3];
            }
        }

        // Update the bottom pixel for this animation frame 
        bottom = posY + cornerTopY + cornerBottomY;

        // Return the Sprite's new bottom position
        return bottom;
    }

    /**
     * Inclusive clamp, so posX can equal TileMap.totalWidth.
     */
    public final void setX(int x) {
        if (x < 0) x = 0;
        else if (x > TileMap.totalWidth) x = TileMap.totalWidth;
        posX = x;
    }

    public final void setY(int y) {
        if (y < 0) y = 0;
        else if (y > TileMap.totalHeight) y = TileMap.totalHeight;
        posY = y;
    }

    /**
     * Each axis is clamped on its own, so an out-of-range x still lets y be set.
     */
    public final void setPosition(int x, int y) {
        this.setX(x);
        this.setY(y);
    }

    /**
     * Goes through the same clamps, so a move past an edge stops at that edge.
     */
    public final void translate(int dx, int dy) {
        this.setX(posX + dx);
        this.setY(posY + dy);
    }
}
