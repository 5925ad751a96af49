/*
 * Holds global flags and the screen size, which is copied once from GameCanvas when the class
 * loads and so never follows later canvas changes.
 */
package unnamed;

import java.util.Vector;

public final class ScreenSize {
    public static boolean exitRequested;
    public static final int width;
    public static final int height;
    public static boolean soundOn;
    public static Vector pendingEvents;

    static {
        exitRequested = false;
        width = GameCanvas.screenWidth;

        height = GameCanvas.screenHeight;

        soundOn = false;
        pendingEvents = new Vector(2, 1);
    }
}
