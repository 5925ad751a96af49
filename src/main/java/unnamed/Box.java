/*
 * Plain mutable rectangle with public fields; the no-argument constructor leaves all four at zero.
 */
package unnamed;

/**
 * 矩形区域：左上角 x, y 与宽高。
 */
public final class Box {
    public int x;
    public int y;
    public int width;
    public int height;

    public Box() {
    }

    public Box(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
