package unnamed;

/**
 * Adds nothing to Sprite.
 */
public final class ItemEntity extends Sprite {

    
    public ItemEntity(String pic, int action, int loops) {
        super(pic, action, loops);
    }

}
