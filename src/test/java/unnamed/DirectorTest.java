package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A script stepped by the running game loop through the Director its GameController hosts.
 * director_test.sc (src/test/resources) holds 7 slots: 0 DefConst door=7; 1 JME door,5 -> 4;
 * 2 DefConst skipped=1; 3 waitTime 300; 4 messageTips "你好",1; 5 dialog "门开了",1,0;
 * 6 empty (the last slot, which never runs).
 */
public class DirectorTest {

    @Test
    public void scriptStepsThroughConstJumpWaitAndBothTextBoxes() throws Exception {
        Host.start();
        final GameController game = Host.game();
        final Director director = game.director;
        // the sound prompt ignores the fire key, which closes the script's text boxes
        assertTrue(Host.await(10000, new Host.Condition() {
            public boolean holds() { return Host.intField(game.currentScreen, "stage") == 2 && game.mode == 1; }
        }));
        ParamTable script = Director.load("/director_test", null, false);
        assertNotNull(script);
        assertEquals(7, script.count);
        Director.play(script);

        // DefConst, then JME jumps over slot 2 to the wait
        assertTrue(Host.await(2000, new Host.Condition() {
            public boolean holds() { return director.stepMode == 13; }
        }));
        int waitLeft = director.waitTimer;
        assertFalse(director.showDialog);
        assertTrue(waitLeft > 0 && waitLeft <= 300 && waitLeft % 100 == 0);
        assertEquals(7, entry("door").value);
        assertNull(entry("skipped"));
        // the canvas counts waitTimer down by 100 a frame, then the next step shows the tip
        assertTrue(Host.await(2000, new Host.Condition() {
            public boolean holds() { return director.showDialog; }
        }));
        assertEquals(0, director.waitTimer);
        assertEquals(15, director.stepMode);
        assertEquals(6, director.dialogScroller.mode);
        assertFalse(director.stepDone);

        Host.key(Host.FIRE);
        assertFalse(director.showDialog);
        assertTrue(Host.await(1000, new Host.Condition() {
            public boolean holds() { return director.showBanner; }
        }));
        assertEquals(14, director.stepMode);
        assertEquals(1, director.bannerSprite.animator.actionIndex);
        assertEquals(1, director.bannerText.lineCount);

        Host.key(Host.FIRE);
        assertFalse(director.showBanner);
        assertTrue(Host.await(1000, new Host.Condition() {
            public boolean holds() { return Director.pendingScripts.size() == 0; }
        }));
        assertEquals(-1, director.stepMode);
        // the splash screen kept waiting for its sound answer all along
        assertTrue(game.currentScreen instanceof SplashScreen);

        // two sprite commands in a scene: an NPC, then one of a type that makes none
        GameScreen.viewport = new Camera();
        GameScreen.viewport.setBounds(0, 0, ScreenSize.width, ScreenSize.height);
        GameScreen.layers = new EntityList(GameScreen.viewport);
        ParamTable create = new ParamTable(null);
        create.count = 3;
        create.shortValues = new short[]{6, 6, 0};
        create.stringValues = new String[][]{{"N00"}, {"N00"}, {}};
        create.intValues = new int[][]{{7, 0, 1, 50, 60, 0}, {8, 0, 3, 90, 90, 0}, {}};
        Director.play(create);
        assertTrue(Host.await(2000, new Host.Condition() {
            public boolean holds() { return Director.pendingScripts.size() == 0; }
        }));
        assertEquals(1, GameScreen.layers.active.size() + GameScreen.layers.removed.size());
    }

    private static LabeledValue entry(String label) {
        for (int i = 0; i < ScreenSize.pendingEvents.size(); i++) {
            LabeledValue v = (LabeledValue) ScreenSize.pendingEvents.elementAt(i);
            if (v.label.equals(label)) {
                return v;
            }
        }
        return null;
    }
}
