package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    /**
     * Presses a key until the game has taken it (or, unread, held it past 500 ms), releases it and
     * waits for the next frame to start, so the frame that read it is over.
     */
    static void key(int code) throws InterruptedException {
        final byte[] states = (byte[]) staticField(KeyInput.class, "states");
        final int index = keyIndex(code);
        GMidlet.instance.gcanvas.keyPressed(code);
        await(1000, new Condition() {
            public boolean holds() { return states[index] != 2; }
        });
        GMidlet.instance.gcanvas.keyReleased(code);
        await(1000, new Condition() {
            public boolean holds() { return states[index] == 0; }
        });
    }

    /** The slot KeyInput keeps the key's state in, found as KeyInput finds it. */
    private static int keyIndex(int code) {
        byte[] ids = (byte[]) staticField(KeyInput.class, "ids");
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == Math.abs(code)) {
                return i;
            }
        }
        throw new AssertionError("no key slot for key code " + code);
    }

    /** Holds a key until the condition holds, then lets it go. */
    static void hold(int code, Condition until) throws InterruptedException {
        GMidlet.instance.gcanvas.keyPressed(code);
        assertTrue(await(5000, until));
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

    /** The title menu, ready for keys. */
    static void awaitTitle(final GameController game) throws InterruptedException {
        assertTrue(await(10000, new Condition() {
            public boolean holds() {
                return game.currentScreen instanceof MenuScreen && game.mode == 1 && intField(game.currentScreen, "stage") == 1;
            }
        }));
    }

    /** 继续游戏 from the title menu, where a save puts the cursor, into the town. */
    static void continueToTown(GameController game) throws InterruptedException {
        awaitTitle(game);
        assertEquals(1, intField(game.currentScreen, "cursor"));
        key(FIRE);
        awaitTown(game);
    }

    /** From the sound prompt after the logos, the right soft key leads on to the title menu. */
    static void toTitle(final GameController game) throws InterruptedException {
        assertTrue(await(10000, new Condition() {
            public boolean holds() { return intField(game.currentScreen, "stage") == 2; }
        }));
        key(SOFT_RIGHT);
        awaitTitle(game);
    }

    /** The town, with the game screen shown. */
    static void awaitTown(final GameController game) throws InterruptedException {
        assertTrue(await(30000, new Condition() {
            public boolean holds() { return GameScreen.state == 0 && game.mode == 1 && game.currentScreen == game.gameScreen; }
        }));
    }

    /** The hero's entry action is over: he stands in the battle scene. */
    static void awaitHeroReady() throws InterruptedException {
        assertTrue(await(5000, new Condition() {
            public boolean holds() { return GameScreen.player.animator.actionIndex < 4; }
        }));
    }

    /** Walks from the town's start to the 情报官 and talks to him. */
    static void openTaskBoard(GameController game) throws InterruptedException {
        hold(DOWN, new Condition() {
            public boolean holds() { return GameScreen.player.posY >= 300; }
        });
        hold(RIGHT, new Condition() {
            public boolean holds() { return GameScreen.player.posX >= 240; }
        });
        key(FIRE);
        assertSame(game.taskScreen, game.currentScreen);
    }

    /** The save flag record of the USEDATA store (null before the first save). */
    static Request saveFlag() {
        return (Request) new DataTransfer("USEDATA", new Request()).receive(2);
    }

    /** Reads a private int field of a screen: the screens keep their stage there. */
    static int intField(Object o, String name) {
        return ((Number) field(o, name)).intValue();
    }

    /** Reads a private field of an object. */
    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Reads a private static field of a class. */
    static Object staticField(Class c, String name) {
        try {
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    interface Condition {
        boolean holds();
    }
}
