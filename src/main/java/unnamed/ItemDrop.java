package unnamed;

/**
 * An item dropped where an Enemy died. It lies on the map until the player touches it; then the
 * item goes into the bag, counts toward a collect task that asks for it, and leaves the map.
 */
public final class ItemDrop extends Sprite {

    /**
     * The item id, 0 to 17; the drop plays action itemId + 18 of /I00.
     */
    public int itemId;

    public ItemDrop(String file, int action, int loops, int itemId) {
        super(file, action, loops);
        this.itemId = itemId;
    }

    public final void place(int x, int y) {
        setPosition(x, y);
    }

    /**
     * A frozen drop keeps its frame and cannot be picked up. Touching the player adds one to the
     * bag and, in a collect task (count 1) for this item, one to GameScreen.progress.
     */
    public final void update() {
        if (frozen) return;
        animator.advance();
        if (hitsAny(GameScreen.player)) {
            GameScreen.game.gameMenuScreen.addItem((byte) itemId, 1);
            PlayerData task = PlayerData.getInstance();
            if (task.count == 1 && itemId == task.activeItemId) {
                GameScreen.progress++;
            }
            GameScreen.layers.removeElement(this);
        }
    }
}
