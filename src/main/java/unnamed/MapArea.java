package unnamed;

/**
 * A start point of a scene: the map name, the start x and y, and the facing on arrival.
 */
public final class MapArea {
    public String name;
    public int x;
    public int y;
    public int facing;
}
