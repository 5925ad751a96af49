package unnamed;

public final class SimpleSprite extends Sprite {

    public SimpleSprite(String imageName, int charCount, int glyphSpacing) {
        super(imageName, charCount, glyphSpacing);
    }

    /**
     * Same as Sprite.update: a frozen sprite keeps its frame.
     */
    public final void update() {
        if (frozen) return;
        animator.advance();
    }
}
