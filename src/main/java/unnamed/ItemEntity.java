package unnamed;

/**
 * Adds nothing to Sprite.
 */
public final class ItemEntity extends Sprite {

    
    public ItemEntity(String pic, int p, int p2) {
        super(pic, p, p2);
    }

}
