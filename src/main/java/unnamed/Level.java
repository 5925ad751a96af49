package unnamed;

/**
 * 寻路节点：PathFinder 按图块坐标建立，parent 指向通往目标的下一个节点。
 */
public final class Level {
    public int x;
    public int y;
    public int cost;
    public int heuristic;
    public int total;
    public int neighborCount;
    public Level parent;
    // A node is expanded once, in at most 4 directions.
    public Level[] neighbors = new Level[4];

    public Level() {
    }

    public Level(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
