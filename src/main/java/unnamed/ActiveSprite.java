package unnamed;

public final class ActiveSprite extends Actor {

    
    public ActiveSprite(String pic, int p, int p2) {
        super(pic, p, p2);
    }

    /**
     * Same per-frame behaviour as Actor.update.
     */
    public final void update() {
        if (paused) {
            return;
        }
        animation.updateFrame();
    }

    
}
