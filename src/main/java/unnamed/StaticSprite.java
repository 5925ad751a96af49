package unnamed;

/**
 * Adds nothing to Actor.
 */
public final class StaticSprite extends Actor {

    
    public StaticSprite(String pic, int p, int p2) {
        super(pic, p, p2);
    }

}
