/*
 * Starts the MIDP host, then checks that the controller draws on the MIDlet's canvas and opens on
 * the splash screen.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void gmidletStartsOnTheSplashScreen() throws Exception {
        Host.start();
        assertTrue(Host.game().canvas == com.kelen.main.GMidlet.instance.gcanvas);
        assertTrue(Host.game().currentScreen instanceof SplashScreen);
    }
}
