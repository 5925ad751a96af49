/*
 * Drives the real game under a MicroEmulator host through startup: the two splash logos, the sound
 * prompt, the title menu's help page, and the exit prompt that ends the MIDlet. Host.await polls a
 * condition with a timeout because the game moves on by itself between key presses. Assertions
 * placed right after Host.key rely on the key having been handled by the time that call returns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kelen.main.GMidlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TitleMenuTest {

    @Test
    public void splashSoundPromptTitleHelpAndExit() throws Exception {
        GMidlet midlet = Host.start();
        final GameController game = Host.game();
        assertTrue(game.currentScreen instanceof SplashScreen);
        final SplashScreen splash = (SplashScreen) game.currentScreen;
        // two logos, then the sound prompt
        assertTrue(Host.await(10000, new Host.Condition() {
            public boolean holds() { return Host.intField(splash, "stage") == 2; }
        }));
        // The left soft key answers yes to the sound prompt, which the soundOn check confirms.
        Host.key(Host.SOFT_LEFT);
        assertTrue(ScreenSize.soundOn);
        assertTrue(Host.await(10000, new Host.Condition() {
            public boolean holds() { return game.currentScreen instanceof MenuScreen && game.mode == 1; }
        }));
        final MenuScreen menu = (MenuScreen) game.currentScreen;
        // Keys are sent only once the menu reaches stage 1, so none arrive while it is still
        // coming in.
        assertTrue(Host.await(5000, new Host.Condition() {
            public boolean holds() { return Host.intField(menu, "stage") == 1; }
        }));
        // 帮助 is the fifth entry
        for (int i = 0; i < 4; i++) {
            Host.key(Host.DOWN);
        }
        // Four DOWN presses from the first entry give the zero-based cursor 4.
        assertEquals(4, Host.intField(menu, "cursor"));
        Host.key(Host.FIRE);
        assertEquals(2, Host.intField(menu, "stage"));
        Host.key(Host.SOFT_RIGHT);
        assertEquals(1, Host.intField(menu, "stage"));
        // 退出 asks first; no returns to the menu, yes ends the MIDlet
        Host.key(Host.DOWN);
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        assertEquals(4, Host.intField(menu, "stage"));
        Host.key(Host.SOFT_RIGHT);
        assertEquals(1, Host.intField(menu, "stage"));
        assertFalse(ScreenSize.exitRequested);
        // The first FIRE opens the prompt again and the second confirms it.
        Host.key(Host.FIRE);
        Host.key(Host.FIRE);
        assertTrue(ScreenSize.exitRequested);
        // The anonymous Condition can only read a final local, so the MIDlet is copied into one.
        final GMidlet m = midlet;
        assertTrue(Host.await(3000, new Host.Condition() {
            public boolean holds() { return MIDletBridge.getCurrentMIDlet() != m; }
        }));
    }
}
