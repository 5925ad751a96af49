package unnamed;

/**
 * Holds an item name with a count and a size in width and height.
 */
public final class MapArea {
    public String name;
    public int count;
    public int width;
    public int height;
}
