package unnamed;

/**
 * Start points of the side-task scenes. TaskScreen picks one of the entries whose name is the
 * chosen scene, so every scene in SpawnTable.groupNames needs 1 to 3 entries. Every scene uses
 * map0 (320 x 384 px), whose enemy stands at (224, 128).
 */
public final class MapRegistry {
    public static MapArea[] areas = new MapArea[]{
            area("s01", 64, 64, 0), area("s01", 96, 320, 0),
            area("s02", 64, 64, 0), area("s02", 96, 320, 0),
            area("s04", 64, 64, 0), area("s04", 96, 320, 0),
            area("s11", 64, 64, 0), area("s11", 96, 320, 0),
            area("s12", 64, 64, 0), area("s12", 96, 320, 0),
            area("s13", 64, 64, 0), area("s13", 96, 320, 0),
            area("s21", 64, 64, 0), area("s21", 96, 320, 0),
            area("s26", 64, 64, 0), area("s26", 96, 320, 0),
            area("s27", 64, 64, 0), area("s27", 96, 320, 0),
            area("s28", 64, 64, 0), area("s28", 96, 320, 0),
            area("s29", 64, 64, 0), area("s29", 96, 320, 0),
            area("s16", 64, 64, 0), area("s16", 96, 320, 0),
            area("s18", 64, 64, 0), area("s18", 96, 320, 0),
            area("s30", 64, 64, 0), area("s30", 96, 320, 0),
            area("s31", 64, 64, 0), area("s31", 96, 320, 0),
            area("s33", 64, 64, 0), area("s33", 96, 320, 0)
    };

    private static MapArea area(String name, int x, int y, int facing) {
        MapArea a = new MapArea();
        a.name = name;
        a.x = x;
        a.y = y;
        a.facing = facing;
        return a;
    }
}
