/*
 * Each test loads shipped resources through the game's loaders, rebuilds the expected byte count
 * field by field from the parsed objects, and compares it with the length of the classpath
 * resource. Strings are counted as a two-byte length plus their UTF-8 bytes. Image file names are
 * recovered by reflection from ImageLoader's private cache, so an image counts only if it was
 * loaded through that loader. Besides sizes, the tests check cross-references that game code
 * relies on, such as action counts, object types, block grid sizes and task line types.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every file format the game ships loads through the game's own parser, and the parsed result
 * accounts for every byte of the file (its size computed from the parsed structure equals the
 * file length), so nothing is left unread and nothing is read past.
 */
public class ResourceFormatsTest {

    static final String[] ANIMATIONS = ("ui UI01 UI03 UI04 UI05 za luopan X00 CG I00 D00 D02 E00 N00 "
            + "F00 F01 F02 F03 F04 F05 F06 F07 F08 F09").split(" ");
    static final String[] SCRIPTS = ("1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 19 20 21 22 23 24 "
            + "tishi2 tishi3 tishi10 taskTip").split(" ");

    @BeforeClass
    public static void startHost() throws Exception {
        Host.start(); // images and fonts need the MIDP host
    }

    @Test
    public void animationsParseWhollyWithTheActionsTheCodePlays() throws Exception {
        for (int n = 0; n < ANIMATIONS.length; n++) {
            String name = "/" + ANIMATIONS[n] + ".bin";
            AnimationData d = ImageLoader.loadAnimationData(name);
            assertNotNull(name, d);
            // Header: 2 + 22 characters + 4 = 28 bytes, since the header string is ASCII and its
            // length equals its UTF-8 byte count.
            long size = 2 + "GPAnimationBuilder_1.4".length() + 4;
            for (int i = 0; i < d.images.length; i++) {
                assertNotNull(name + " image " + i, d.images[i]);
                // Each image stores its name relative to the animation's folder, a 4-byte count,
                // and 16 bytes per region.
                size += 2 + utf(imageName(d.images[i]).substring(folder(name))) + 4 + 16 * d.regions[i].length;
            }
            size += 4;
            for (int f = 0; f < d.parts.length; f++) {
                assertTrue(name + " frame " + f + " has a part", d.parts[f].length > 0);
                // Per frame: a 4-byte part count, 20 bytes per part, four 4-byte box counts, and
                // 16 bytes per box across the four box lists.
                size += 4 + 20 * d.parts[f].length + 4 * 4
                        + 16 * (d.attackBoxes[f].length + d.hurtBoxes[f].length + d.hitBoxes[f].length + d.boxes[f].length);
            }
            size += 4;
            for (int a = 0; a < d.actions.length; a++) {
                assertTrue(name + " action " + a, d.actions[a].length > 0);
                for (int s = 0; s < d.actions[a].length; s++) {
                    // The first value of each step must index an existing frame; only the upper
                    // bound is checked.
                    assertTrue(name + " action " + a, d.actions[a][s][0] < d.parts.length);
                }
                // Per action: 8 fixed bytes plus 8 bytes per step.
                size += 8 + 8 * d.actions[a].length;
            }
            assertEquals(name, fileLength(name), size);
        }
        // the player plays actions 0-47, enemies 0-27, effects 0-41, item icons 0-36
        assertTrue(ImageLoader.loadAnimationData("/D00").actions.length >= 48);
        assertTrue(ImageLoader.loadAnimationData("/F00").actions.length >= 28);
        assertTrue(ImageLoader.loadAnimationData("/E00").actions.length >= 42);
        assertTrue(ImageLoader.loadAnimationData("/I00").actions.length >= 37);
        // the boss code sets and tests frames up to 13
        short[][][] boss = ImageLoader.loadAnimationData("/F09").actions;
        assertTrue(boss.length >= 16);
        for (int a = 0; a < boss.length; a++) {
            assertTrue("F09 action " + a, boss[a].length >= 14);
        }
    }

    @Test
    public void scenesParseWhollyAndTheTownHasItsFourNpcs() throws Exception {
        // Loads the spawn tables so groupNames and MapLoader's stage array are filled before they
        // are read below.
        SpawnTable.getInstance();
        java.util.Vector scenes = new java.util.Vector();
        scenes.addElement("n00");
        String[][] groups = SpawnTable.getInstance().groupNames;
        for (int g = 0; g < groups.length; g++) {
            for (int i = 0; i < groups[g].length; i++) {
                scenes.addElement(groups[g][i]);
            }
        }
        // Reads a private static field by reflection; a scene named in more than one list is
        // simply checked again.
        StagePoint[] stages = (StagePoint[]) Host.staticField(MapLoader.class, "tasks");
        for (int i = 0; i < stages.length; i++) {
            scenes.addElement(stages[i].name);
        }
        for (int n = 0; n < scenes.size(); n++) {
            String name = "/" + scenes.elementAt(n) + ".gpsen";
            SpriteData s = ImageLoader.loadSpriteData(name);
            assertNotNull(name, s);
            // Fixed header fields, the label string, then a 4-byte object count.
            long size = 2 + 5 + 4 + 2 + utf(s.label) + 4;
            for (int j = 0; j < s.count; j++) {
                // Per object: its name string, 12 bytes, its note string, and 4 bytes.
                size += 2 + utf(s.labels[j]) + 12 + 2 + utf(s.notes[j]) + 4;
                assertNotNull(name + " object " + j, ImageLoader.loadAnimationData("/" + s.labels[j]));
                // The object type kept in widths must be 0, 1 or 2.
                assertTrue(name + " object type " + j, s.widths[j] >= 0 && s.widths[j] <= 2);
            }
            size += 4;
            for (int r = 0; r < s.regions; r++) {
                size += 16 + 2 + utf(s.descriptions[r]);
            }
            TileMap map = new TileMap();
            // The scene's label names its tile map, whose grid must match the scene's block grid
            // row for row.
            map.load("/" + s.label);
            assertEquals(name + " block rows", map.rows, s.hitBoxes.length);
            // 8 bytes for the two block grid dimensions, then 4 bytes per block.
            size += 8;
            for (int r = 0; r < s.hitBoxes.length; r++) {
                assertEquals(name + " block cols", map.cols, s.hitBoxes[r].length);
                size += 4 * s.hitBoxes[r].length;
            }
            assertEquals(name, fileLength(name), size);
        }
        // the fire-key probe opens the four town screens through objects 3-6, which must be NPCs
        SpriteData town = ImageLoader.loadSpriteData("/n00");
        assertTrue(town.count >= 7);
        for (int j = 3; j <= 6; j++) {
            assertEquals("town object " + j, 1, town.widths[j]);
        }
    }

    @Test
    public void tileMapParsesWhollyAndCoversTheTown() throws Exception {
        String name = "/" + ImageLoader.loadSpriteData("/n00").label + ".dat";
        TileMap map = new TileMap();
        map.load(name);
        assertTrue(map.cols > 0 && map.rows > 0 && map.tileWidth > 0 && map.tileHeight > 0);
        // load sets the static totals from columns and tile size.
        assertEquals(map.cols * map.tileWidth, TileMap.totalWidth);
        assertEquals(map.rows * map.tileHeight, TileMap.totalHeight);
        // at least a screen, and the town start point (115, 228) lies inside
        assertTrue(TileMap.totalWidth >= 240 && TileMap.totalHeight >= 320);
        // 2 + 11 + 4 + 20 = 37 header bytes before the tile image names.
        long size = 2 + "MAPEDIT_1.2".length() + 4 + 20;
        for (int i = 0; i < map.tileImages.length; i++) {
            assertNotNull(map.tileImages[i]);
            size += 2 + utf(imageName(map.tileImages[i]).substring(folder(name)));
        }
        // The 4L makes the product long so a large map cannot overflow int.
        size += 4L * map.layers * map.rows * map.cols;
        assertEquals(name, fileLength(name), size);
    }

    @Test
    public void scriptsParseWhollyWithStringAndIntParameters() throws Exception {
        for (int n = 0; n < SCRIPTS.length; n++) {
            String name = "/" + SCRIPTS[n] + ".sc";
            // The loader takes the name without the .sc extension; the length is read from the
            // file with it.
            ParamTable p = Director.load("/" + SCRIPTS[n], null, false);
            assertNotNull(name, p);
            assertEquals(name, fileLength(name), scriptSize(p));
        }
        // a script using a stored string count, strings, ints and an opcode with no parameters
        ParamTable p = Director.load("/formats_test", null, false);
        assertNotNull(p);
        assertEquals(4, p.count);
        assertArrayEquals(new short[]{4, 14, 13, 17}, p.shortValues);
        assertArrayEquals(new String[]{"甲", "乙b"}, p.stringValues[0]);
        assertArrayEquals(new String[]{"你好\\n世界"}, p.stringValues[1]);
        assertArrayEquals(new int[]{1, 8}, p.intValues[1]);
        assertArrayEquals(new int[]{500}, p.intValues[2]);
        assertEquals(0, p.intValues[3].length + p.stringValues[3].length);
        // A hand-made script pins the format: per-slot opcodes, strings including non-ASCII ones,
        // int lists, and a slot with no parameters.
        assertEquals(fileLength("/formats_test.sc"), scriptSize(p));
    }

    @Test
    public void taskFileParsesWhollyWithMainTasks42To48() throws Exception {
        SpawnTable.getInstance();
        LevelInfo[] tasks = SpawnTable.tasks;
        assertTrue(tasks.length >= 48);
        // A 4-byte count, one byte per entry of rawData, then a 4-byte task count.
        long size = 4 + ((int[]) Host.staticField(SpawnTable.class, "rawData")).length + 4;
        // Ids are 1-based, so task id n is tasks[n - 1].
        for (int id = 1; id <= tasks.length; id++) {
            LevelInfo t = tasks[id - 1];
            // Per task: a 4-byte field, four strings with fixed blocks of 12 and 24 bytes between
            // them, then 1, 4 and 1 bytes.
            size += 4 + 2 + utf(t.lineName) + 2 + utf(t.label) + 2 + utf(t.hint) + 12 + 2 + utf(t.typeName) + 24 + 1 + 4 + 1;
            boolean main = id >= 42 && id <= 48;
            // Only ids 42 to 48 are main tasks (line type 1); every other id must be 0.
            assertEquals("task " + id, main ? 1 : 0, SpawnTable.getLineType(id));
            if (!main) {
                // a side task names its scene group; without one TaskScreen divides by zero
                assertTrue("task " + id + " group", t.kind >= 0 && t.kind <= 2);
            }
            // spawn draws happen in scenes with regions; an empty roll throws, all-empty slots never return
            assertTrue("task " + id + " rolls", t.spawnRolls >= 1);
            assertTrue("task " + id + " slots", t.spawn1 >= 0 || t.spawn2 >= 0 || t.spawn3 >= 0);
        }
        assertEquals(fileLength("/TaskData.bin"), size);
    }

    @Test
    public void stageFileParsesWhollyWithAStagePerMainTask() throws Exception {
        SpawnTable.getInstance(); // loads /MainGutMap.bin as the game does
        StagePoint[] stages = (StagePoint[]) Host.staticField(MapLoader.class, "tasks");
        // Same layout as the task file: a count, one byte per gutMap entry, and a stage count.
        long size = 4 + ((int[]) Host.staticField(MapLoader.class, "gutMap")).length + 4;
        for (int i = 0; i < stages.length; i++) {
            // Per stage: 4 bytes, its name, seven ints, four ints and one byte.
            size += 4 + 2 + utf(stages[i].name) + 7 * 4 + 4 * 4 + 1;
        }
        assertEquals(fileLength("/MainGutMap.bin"), size);
        // taskIndex is static and shared across tests, so it is set to 0 before the lookups below.
        MapLoader.taskIndex = 0;
        for (int id = 42; id <= 48; id++) {
            assertTrue("task " + id, MapLoader.countTasks(id) >= 1);
            StagePoint first = MapLoader.getCurrentTask(id);
            assertNotNull("task " + id, first);
            // The stage type is the task id plus 58, for example task 42 gives 100 and task 48
            // gives 106.
            assertEquals(id + 58, first.taskType);
            assertNotNull("task " + id + " scene", ImageLoader.loadSpriteData("/" + first.name));
        }
    }

    private static long scriptSize(ParamTable p) throws Exception {
        // Two bytes before the first slot.
        long size = 2;
        for (int i = 0; i < p.count; i++) {
            // Slots with null ints were never written and add no bytes.
            if (p.intValues[i] == null) {
                continue; // a slot the file never wrote
            }
            int op = p.shortValues[i];
            // Each written slot takes 4 bytes, plus 4 for each parameter list whose count is -1 in
            // GameConstants (its length is stored in the file), plus 4 per int. In formats_test,
            // slot 0's strings add 2+3 for "甲" and 2+4 for "乙b", 11 bytes in all.
            size += 4 + (GameConstants.stringParamCounts[op] == -1 ? 4 : 0) + (GameConstants.intParamCounts[op] == -1 ? 4 : 0)
                    + 4 * p.intValues[i].length;
            for (int k = 0; k < p.stringValues[i].length; k++) {
                size += 2 + utf(p.stringValues[i][k]);
            }
        }
        return size;
    }

    private static int utf(String s) throws Exception {
        // Counts UTF-8 bytes, not chars: "乙b" is 4 bytes but 2 chars.
        return s.getBytes("UTF-8").length;
    }

    private static long fileLength(String name) throws Exception {
        // A missing resource fails the assertion below instead of throwing on read.
        InputStream in = ResourceFormatsTest.class.getResourceAsStream(name);
        assertNotNull(name, in);
        long n = 0;
        // Counts bytes one at a time, so the result is the full stream length.
        while (in.read() != -1) {
            n++;
        }
        in.close();
        return n;
    }

    /** Image names in a file are relative to its folder. */
    private static int folder(String name) {
        // Index just past the last slash; for "/n00.dat" it is 1, so substring drops only the
        // leading slash.
        return name.lastIndexOf('/') + 1;
    }

    /** The name ImageLoader loaded the image under (the file's folder + the name the file gives). */
    private static String imageName(Image img) throws Exception {
        Hashtable cache = (Hashtable) Host.staticField(ImageLoader.class, "imageCache");
        for (Enumeration e = cache.keys(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            // Compares by identity, so an image cached under two keys returns whichever key the
            // enumeration reaches first.
            if (cache.get(key) == img) {
                return key;
            }
        }
        // Any image not found among the cache values fails the test.
        throw new AssertionError("image not loaded through ImageLoader");
    }
}
