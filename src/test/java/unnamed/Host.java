package unnamed;

import com.kelen.main.GMidlet;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host inside the test JVM, as the README's start
 * command does, and presses keys on the game canvas the way the host delivers them.
 */
final class Host {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static synchronized GMidlet start() throws Exception {
        if (GMidlet.instance == null) {
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "240", "320", "com.kelen.main.GMidlet"});
        }
        for (int i = 0; i < 100 && (GMidlet.instance == null || GMidlet.instance.gcanvas == null); i++) {
            Thread.sleep(50);
        }
        return GMidlet.instance;
    }

    static GameController game() {
        return GameScreen.game;
    }

    /** One key press held over a few frames, then released. */
    static void key(int code) throws InterruptedException {
        GMidlet.instance.gcanvas.keyPressed(code);
        Thread.sleep(150);
        GMidlet.instance.gcanvas.keyReleased(code);
        Thread.sleep(150);
    }

    /** Waits up to the given time for the condition, checking every frame. */
    static boolean await(long millis, Condition c) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (c.holds()) {
                return true;
            }
            Thread.sleep(50);
        }
        return c.holds();
    }

    /** Reads a private field of a screen: the screens keep their stage there. */
    static int intField(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    interface Condition {
        boolean holds();
    }
}
