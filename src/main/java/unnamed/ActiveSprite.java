/*
 * Final Sprite2 subclass built from a resource file; its update cannot be overridden further and
 * leaves paused actors on their current frame.
 */
package unnamed;

public final class ActiveSprite extends Sprite2 {

    
    public ActiveSprite(String pic, int p, int p2) {
        super(pic, p, p2);
    }

    /**
     * Same per-frame behaviour as Sprite2.update.
     */
    public final void update() {
        if (paused) {
            return;
        }
        animation.updateFrame();
    }

    
}
