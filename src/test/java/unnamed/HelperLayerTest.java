package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of the helper layer the jobs rest on: saves, animation playback, keys, entity lists,
 * the map and camera, number helpers and text paging.
 */
public class HelperLayerTest {

    @BeforeClass
    public static void startHost() throws Exception {
        Host.start(); // RecordStore, images and fonts need the MIDP host; the game waits on its splash
    }

    @Test
    public void savesRoundTripThroughTheUsedataStore() throws Exception {
        // nothing saved yet: the title menu reads slot 2 as "no save"
        assertNull(new DataTransfer("USEDATA", new Request()).receive(2));

        PlayerSnapshot out = new PlayerSnapshot();
        out.level = 7;
        out.exp = 1234;
        out.taskLevel = 3;
        out.pendingAdvance = true;
        new DataTransfer("USEDATA", out).send(out, 1);
        // the first write makes all five slots; an unwritten one still reads as no record
        assertNull(new DataTransfer("USEDATA", new Request()).receive(2));

        InventoryData inv = new InventoryData();
        inv.money = 560;
        inv.itemCounts = new byte[]{0, 3, 0, 1};
        inv.selectedSkillIds = new Vector();
        inv.selectedSkillIds.addElement(new Integer(2));
        inv.selectedSkillIds.addElement(new Integer(5));
        inv.skillPoints = 4;
        inv.skillLevels = new int[]{1, 0, 2};
        new DataTransfer("USEDATA", inv).send(inv, 3);
        Request flag = new Request();
        flag.value = 2;
        new DataTransfer("USEDATA", flag).send(flag, 2);

        // receive fills and returns the record handed to the constructor
        PlayerSnapshot in = new PlayerSnapshot();
        assertSame(in, new DataTransfer("USEDATA", in).receive(1));
        assertEquals(7, in.level);
        assertEquals(1234, in.exp);
        assertEquals(3, in.taskLevel);
        assertTrue(in.pendingAdvance);

        InventoryData back = (InventoryData) new DataTransfer("USEDATA", new InventoryData()).receive(3);
        assertEquals(560, back.money);
        assertEquals("[0, 3, 0, 1]", java.util.Arrays.toString(back.itemCounts));
        assertEquals(inv.selectedSkillIds, back.selectedSkillIds);
        assertEquals(4, back.skillPoints);
        assertEquals("[1, 0, 2]", java.util.Arrays.toString(back.skillLevels));
        assertEquals(2, ((Request) new DataTransfer("USEDATA", new Request()).receive(2)).value);
    }

    @Test
    public void aFiniteActionEndsOnItsLastFrameAndAnEndlessOneWraps() {
        Animation a = new Animation("/F09", 3, 2); // 14 steps of one frame each
        assertEquals(3, a.actionIndex);
        int last = a.data.actions[3].length - 1;
        for (int i = 0; i < last; i++) {
            a.advance();
        }
        assertEquals(last, a.frame);
        a.advance(); // end of the first pass wraps
        assertEquals(0, a.frame);
        assertFalse(a.finished);
        for (int i = 0; i <= last; i++) {
            a.advance();
        }
        assertTrue(a.finished);
        assertEquals(last, a.frame);
        a.advance();
        assertEquals(last, a.frame);

        a.play(5, -1);
        assertEquals(0, a.frame);
        assertFalse(a.finished);
        for (int i = 0; i < 3 * (last + 1); i++) {
            a.advance();
        }
        assertEquals(0, a.frame);
        assertFalse(a.finished);

        // body boxes follow the draw point
        Box body = a.getCollisionBoxes(100, 200)[0];
        short[] stored = a.data.hitBoxes[a.data.actions[5][0][0]][0];
        assertEquals(100 + stored[0], body.x);
        assertEquals(200 + stored[1], body.y);
    }

    @Test
    public void framesGiveAnyActionsBoundsAndEveryHitBoxCollides() {
        // action 0: one 4x4 part; action 1: one 10x20 part and two hit boxes
        Sprite npc = new SimpleSprite("/N00", 0, -1);
        AnimationData d = new AnimationData();
        d.regions = new short[][][]{{{0, 0, 4, 4}, {0, 0, 10, 20}}};
        d.parts = new short[][][]{{{0, 0, -2, -4, 0}}, {{0, 1, -5, -20, 0}}};
        d.actions = new short[][][]{{{0, 0}}, {{1, 0}}};
        d.hitBoxes = new short[][][]{{{0, 0, 4, 4}}, {{0, 0, 4, 4}, {20, 0, 4, 4}}};
        npc.animator.data = d;
        npc.animator.actionIndex = 0;
        npc.animator.frame = 0;
        // an NPC's label sits over the first frame of the action asked for, not the one playing
        Box first = npc.animator.getFirstFrameBounds(1);
        assertEquals(-5, first.x);
        assertEquals(20, first.height);
        // talking tests the box against every hit box of the frame
        npc.animator.actionIndex = 1;
        npc.setPosition(100, 100);
        assertTrue(npc.hitsAny(new Box(120, 100, 2, 2)));
    }

    @Test
    public void loadsAreSharedUntilEachIsReleasedAndBadFilesLoadNothing() {
        SpriteData scene = ImageLoader.loadSpriteData("/s03");
        assertSame(scene, ImageLoader.loadSpriteData("/s03"));
        ImageLoader.release(scene);
        assertSame(scene, ImageLoader.loadSpriteData("/s03"));
        ImageLoader.release(scene);
        ImageLoader.release(scene);
        assertNotSame(scene, ImageLoader.loadSpriteData("/s03"));
        assertNull(ImageLoader.load("/no_such_image"));
        assertNull(ImageLoader.loadAnimationData("/MainGutMap")); // not an animation file
    }

    @Test
    public void keyCodesBecomeOneShotPressesAndHeldDirections() throws Exception {
        GameCanvas canvas = com.kelen.main.GMidlet.instance.gcanvas;
        canvas.keyPressed(Host.UP);
        assertTrue(KeyInput.isUp());
        assertFalse(KeyInput.isUp()); // a press is reported once
        assertTrue(KeyInput.isLastKeyOf0Or11());
        canvas.keyReleased(Host.UP);
        assertFalse(KeyInput.isLastKeyOf0Or11());

        canvas.keyPressed('2');
        assertFalse(KeyInput.isDown());
        assertTrue(KeyInput.isUp());
        canvas.keyReleased('2');
        canvas.keyPressed('#');
        assertTrue(KeyInput.isPressed(8));
        canvas.keyReleased('#');

        // a held key is no longer a fresh press after 500 ms, but still walks; the latest held key wins
        canvas.keyPressed(Host.DOWN);
        Thread.sleep(700); // the game loop polls every frame
        assertFalse(KeyInput.isDown());
        assertTrue(KeyInput.isLastKeyOf1Or17());
        canvas.keyPressed(Host.LEFT);
        assertTrue(KeyInput.isLastKeyOf2Or13());
        assertFalse(KeyInput.isLastKeyOf1Or17());
        canvas.keyReleased(Host.LEFT);
        assertTrue(KeyInput.isLastKeyOf1Or17());
        canvas.keyReleased(Host.DOWN);
        assertFalse(KeyInput.isLastKeyOf1Or17());
    }

    @Test
    public void entityListsFindByIdAndMoveNodesBetweenLists() {
        Camera cam = new Camera();
        cam.setBounds(0, 0, 240, 320);
        EntityList layers = new EntityList(cam);
        Sprite[] s = new Sprite[4];
        for (int i = 0; i < s.length; i++) {
            s[i] = new SimpleSprite("/N00", 0, -1);
            s[i].frame = 10 + i;
            s[i].posX = 50;
            s[i].posY = 50;
        }
        s[3].posX = 2000; // far outside the camera: kept in the idle list
        for (int i = 0; i < s.length; i++) {
            layers.add(s[i]);
        }
        assertEquals(3, layers.active.size());
        assertEquals(1, layers.removed.size());
        for (int i = 0; i < 3; i++) {
            assertSame(s[i], layers.active.get(i).entity);
        }
        assertNull(layers.active.get(3));
        assertSame(s[1], layers.find(11));
        assertSame(s[3], layers.find(13));
        assertNull(layers.find(99));

        // the update loop moves a node out of the middle of one list into the other
        ListNode middle = layers.active.get(1);
        assertTrue(layers.active.remove(middle));
        layers.removed.add(middle);
        assertEquals(2, layers.active.size());
        assertEquals(2, layers.removed.size());
        assertSame(s[2], layers.active.get(1).entity);
        assertSame(s[1], layers.removed.get(1).entity);

        layers.removeElement(s[3]);
        assertNull(layers.find(13));
        assertEquals(1, layers.removed.size());
    }

    @Test
    public void blockMapStopsMovesAndTheCameraStaysOnTheMap() {
        SpriteData town = ImageLoader.loadSpriteData("/n00");
        TileMap map = new TileMap();
        map.load("/" + town.label);
        map.blockMap = new int[town.hitBoxes.length][];
        for (int r = 0; r < map.blockMap.length; r++) {
            map.blockMap[r] = (int[]) town.hitBoxes[r].clone();
        }
        int tw = map.tileWidth, th = map.tileHeight;
        map.blockMap[2][3] = 1;
        // a box is tested at its centre
        assertTrue(map.hitsAny(new Box(3 * tw, 2 * th, tw, th)));
        assertFalse(map.hitsAny(new Box(4 * tw, 2 * th, tw, th)));
        assertTrue(map.hitsAny(new Box(-tw, 0, tw, th)));
        assertTrue(map.hitsAny(new Box(TileMap.totalWidth - 2, 0, 4, 4)));
        assertFalse(map.hitsAny(new Box(TileMap.totalWidth - 4, TileMap.totalHeight - 4, 4, 4)));

        Camera cam = new Camera();
        cam.setBounds(0, 0, 240, 320);
        Sprite anchor = new Sprite();
        anchor.posX = TileMap.totalWidth / 2;
        anchor.posY = TileMap.totalHeight - 5;
        cam.setAnchor(anchor, false);
        assertEquals(TileMap.totalWidth / 2 - 120, cam.x);
        assertEquals(TileMap.totalHeight - 320, cam.y);
        anchor.posX = TileMap.totalWidth;
        anchor.posY = 10;
        cam.clampToMap();
        assertEquals(TileMap.totalWidth - 240, cam.x);
        assertEquals(0, cam.y);
    }

    @Test
    public void numberRulesForDistanceSteeringAndRolls() {
        assertEquals(5, MathUtil.integerSqrt(0, 0, 3, 4));
        assertEquals(141, MathUtil.integerSqrt(100, 100, 0, 0));
        // halves round away from zero in both directions
        assertEquals(4, MathUtil.divideRound(7, 2));
        assertEquals(-4, MathUtil.divideRound(-7, 2));
        assertEquals(-2, MathUtil.divideRound(-5, 3));
        // rectangles sharing an edge touch
        assertTrue(MathUtil.rectOverlap(0, 0, 10, 10, 10, 0, 5, 5));
        assertFalse(MathUtil.rectOverlap(0, 0, 10, 10, 11, 0, 5, 5));
        // both ends of a range can come up (slot rolls 1..3, progress steps 3..5)
        boolean[] seen = new boolean[5];
        for (int i = 0; i < 300; i++) {
            seen[MathUtil.randomRange(1, 3)] = true;
        }
        assertFalse(seen[0] || seen[4]);
        assertTrue(seen[1] && seen[2] && seen[3]);
    }

    @Test
    public void dialogTextWrapsOnEscapesAndWidthAndPages() {
        TextScroller t = new TextScroller();
        int h = Fonts.font.getHeight();
        int w = Fonts.font.charWidth('哈');
        t.setText("哈哈\\n哈哈哈哈\\n哈", Fonts.font, 3 * w, 2 * h, 1, false);
        // "哈哈" | "哈哈哈" "哈" (wrapped at the width) | "哈"
        assertEquals(4, t.lineCount);
        assertEquals(2, t.linesPerPage);
        // confirm turns a page while more lines remain, then closes
        assertTrue(t.firstLine + t.linesPerPage < t.lineCount);
        t.scrollBy(t.linesPerPage);
        assertFalse(t.firstLine + t.linesPerPage < t.lineCount);
    }

    @Test
    public void typewriterAndScrollingPagesEndButAWaitingPageHolds() {
        Graphics g = Image.createImage(240, 320).getGraphics();
        TextScroller t = new TextScroller();
        // the typewriter passes a blank line at once
        t.setText("哈\\n\\n哈", Fonts.font, 100, 100, 2, false);
        assertTrue(drawUntilFinished(t, g));
        // mode 4 holds its page, then fades out
        t.setText("哈", Fonts.font, 100, 100, 4, false);
        assertTrue(drawUntilFinished(t, g));
        // mode 3 fades out after its hold, unless it is told to wait for a key
        t.setText("哈", Fonts.font, 100, 100, 3, false);
        assertTrue(drawUntilFinished(t, g));
        t.setText("哈", Fonts.font, 100, 100, 3, true);
        assertFalse(drawUntilFinished(t, g));
    }

    @Test
    public void digitsDrawFromTheirOwnCellAndFloatingNumbersAreCentred() {
        // a strip of twelve 10-px cells (0-9, ':' and '/'), cell c in colour c + 1
        int[] strip = new int[120];
        for (int i = 0; i < strip.length; i++) {
            strip[i] = 0xff000000 | (i / 10 + 1);
        }
        Image shot = Image.createImage(20, 10);
        TextDrawer.draw(shot.getGraphics(), Image.createRGBImage(strip, 120, 1, true), "5", 0, 0, 20);
        int[] px = new int[1];
        shot.getRGB(px, 0, 1, 0, 0, 1, 1);
        assertEquals(6, px[0] & 0xffffff);
        // three 1-px digits (the placeholder atlas) centred on x 100
        assertEquals(99, Host.intField(new FloatText(0, 100, 50, 123), "posX"));
    }

    private static boolean drawUntilFinished(TextScroller t, Graphics g) {
        for (int i = 0; i < 100 && !t.finished; i++) {
            t.draw(g, 0, 0, 0xffffff, 0);
        }
        return t.finished;
    }
}
