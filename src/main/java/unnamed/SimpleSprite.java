/*
 * Final Sprite subclass built from an animation; each update advances it unless frozen.
 */
package unnamed;

public final class SimpleSprite extends Sprite {

    public SimpleSprite(String imageName, int action, int loops) {
        super(imageName, action, loops);
    }

    public final void update() {
        if (frozen) return;
        animator.advance();
    }
}
