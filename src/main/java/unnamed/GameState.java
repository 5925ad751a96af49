package unnamed;

import java.util.Vector;

/**
 * Global flags shared across the game; the screen size is captured once, when the class is first
 * loaded.
 */
public final class GameState {
    public static boolean isRunning;
    public static final int screenWidth;
    public static final int screenHeight;
    public static boolean isLoading;
    public static Vector pendingEvents;

    static {
        isRunning = false;
        screenWidth = GameCanvas.width;

        screenHeight = GameCanvas.height;

        isLoading = false;
        pendingEvents = new Vector(2, 1);
    }
}
