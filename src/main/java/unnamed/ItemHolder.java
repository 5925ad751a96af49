package unnamed;

public final class ItemHolder implements GameConstants {
    /**
     * The wrapped object is shared, not copied.
     */
    public GameMain item;

    public ItemHolder(GameMain item) {
        this.item = item;
    }
}
