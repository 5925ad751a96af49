/*
 * Loads and caches three kinds of resources: PNG images, ".bin" animation data and ".gpsen" scene
 * data. Each kind has a static table keyed by resource name and a parallel table counting how many
 * times it has been handed out. A load call on a cached name raises its count; otherwise the file
 * is parsed and cached with a count of 1. release finds an entry by value, lowers its count and
 * drops it at zero. Animations load their images through load, so each image gains one reference
 * per animation that uses it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
  private static Hashtable imageCache = new Hashtable();
  
  /**
   * Counts are stored as decimal strings; load and releaseImage always add or remove a key here
   * together with imageCache.
   */
  private static Hashtable imageRefCounts = new Hashtable();
  
  private static Hashtable animCache = new Hashtable();
  
  private static Hashtable animRefCounts = new Hashtable();
  
  private static Hashtable sceneCache = new Hashtable();
  
  private static Hashtable sceneRefCounts = new Hashtable();
  
  /**
   * Image.createImage takes a resource path, so a leading "/" is added: "hero.png" becomes
   * "/hero.png". A missing or bad file is logged and null is returned, and not cached.
   */
  private static final Image loadImage(String name) {
    Image image = null;
    if (!name.startsWith("/"))
      name = (new StringBuffer()).append("/").append(name).toString(); 
    try {
      image = Image.createImage(name);
    } catch (IOException e) {
      System.out.println((new StringBuffer()).append("图像：").append(name).append(",不存在或者资源格式不对。").append(e).toString());
    } 
    return image;
  }
  
  public static final Image load(String name) {
    if (name == null)
      return null; 
    // "hero" becomes "hero.png", so both spellings share one cache entry and count.
    if (!name.endsWith(".png"))
      name = (new StringBuffer()).append(name).append(".png").toString(); 
    if (imageCache.containsKey(name)) {
      int ref = Integer.parseInt((String)imageRefCounts.get(name));
      ref++;
      imageRefCounts.put(name, Integer.toString(ref));
      return (Image)imageCache.get(name);
    } 
    Image result = loadImage(name);
    // Failed loads are not cached, so every later call tries the file again.
    if (result == null)
      return null; 
    imageCache.put(name, result);
    imageRefCounts.put(name, Integer.toString(1));
    return result;
  }
  
  private static final void releaseImage(Image i) {
    // contains checks values, so an image that is not cached is ignored; the key scan then finds
    // which name holds it.
    if (imageCache.contains(i)) {
      Enumeration enumeration = imageCache.keys();
      while (enumeration.hasMoreElements()) {
        String name = (String)enumeration.nextElement();
        if (((Image)imageCache.get(name)).equals(i)) {
          int ref = Integer.parseInt((String)imageRefCounts.get(name));
          ref--;
          // At zero, both table entries are dropped; the Image object itself stays usable by
          // anyone still holding it.
          if (ref == 0) {
            imageCache.remove(name);
            imageRefCounts.remove(name);
            break;
          } 
          imageRefCounts.put(name, Integer.toString(ref));
          break;
        } 
      } 
    } 
  }
  
  private static final AnimationData loadAnimation(String name) {
    DataInputStream dis;
    AnimationData result = null;
    dis = MathUtil.openResource(name);
    try {
      // Only a file whose header string matches this value is parsed; any other header returns
      // null without a message, and nothing is cached.
      if ("GPAnimationBuilder_1.4".equals(dis.readUTF())) {
        result = new AnimationData();
        // Image names are relative to the animation file's folder: "/anim/hero.bin" gives the
        // prefix "/anim/".
        String path = name.substring(0, name.lastIndexOf('/') + 1);
        String[] imageFiles = new String[dis.readInt()];
        int i;
        for (i = 0; i < imageFiles.length; i++)
          imageFiles[i] = (new StringBuffer()).append(path).append(dis.readUTF()).toString(); 
        result.images = new Image[imageFiles.length];
        for (i = 0; i < result.images.length; i++)
          result.images[i] = load(imageFiles[i]); 
        // One region table per image, each region four ints narrowed to short.
        result.regions = new short[result.images.length][][];
        for (i = 0; i < result.regions.length; i++) {
          result.regions[i] = new short[dis.readInt()][];
          for (int j = 0; j < result.regions[i].length; j++) {
            result.regions[i][j] = new short[4];
            for (int k = 0; k < result.regions[i][j].length; k++)
              result.regions[i][j][k] = (short) dis.readInt(); 
          } 
        } 
        // Then a count of entries, each with parts of five values followed by four box lists of
        // four values, in the order attack, hurt, hit, plain.
        int actionCount = dis.readInt();
        result.parts = new short[actionCount][][];
        result.attackBoxes = new short[result.parts.length][][];
        result.hurtBoxes = new short[result.parts.length][][];
        result.hitBoxes = new short[result.parts.length][][];
        result.boxes = new short[result.parts.length][][];
        for (int frameId = 0; frameId < result.parts.length; frameId++) {
          result.parts[frameId] = new short[dis.readInt()][];
          int n;
          for (n = 0; n < result.parts[frameId].length; n++) {
            result.parts[frameId][n] = new short[5];
            for (int k = 0; k < result.parts[frameId][n].length; k++)
              result.parts[frameId][n][k] = (short) dis.readInt(); 
          } 
          result.attackBoxes[frameId] = new short[dis.readInt()][];
          for (n = 0; n < result.attackBoxes[frameId].length; n++) {
            result.attackBoxes[frameId][n] = new short[4];
            for (int k = 0; k < (result.attackBoxes[frameId][n]).length; k++)
              result.attackBoxes[frameId][n][k] = (short) dis.readInt(); 
          } 
          result.hurtBoxes[frameId] = new short[dis.readInt()][];
          for (n = 0; n < result.hurtBoxes[frameId].length; n++) {
            result.hurtBoxes[frameId][n] = new short[4];
            for (int k = 0; k < result.hurtBoxes[frameId][n].length; k++)
              result.hurtBoxes[frameId][n][k] = (short) dis.readInt(); 
          } 
          result.hitBoxes[frameId] = new short[dis.readInt()][];
          for (n = 0; n < result.hitBoxes[frameId].length; n++) {
            result.hitBoxes[frameId][n] = new short[4];
            for (int k = 0; k < result.hitBoxes[frameId][n].length; k++)
              result.hitBoxes[frameId][n][k] = (short) dis.readInt(); 
          } 
          result.boxes[frameId] = new short[dis.readInt()][];
          for (n = 0; n < result.boxes[frameId].length; n++) {
            result.boxes[frameId][n] = new short[4];
            for (int k = 0; k < result.boxes[frameId][n].length; k++)
              result.boxes[frameId][n][k] = (short) dis.readInt(); 
          } 
        } 
        result.actions = new short[dis.readInt()][][];
        for (i = 0; i < result.actions.length; i++) {
          // Each action begins with an int that is read and thrown away, then a count of value
          // pairs.
          dis.readInt();
          result.actions[i] = new short[dis.readInt()][2];
          for (int j = 0; j < result.actions[i].length; j++) {
            result.actions[i][j][0] = (short) dis.readInt();
            result.actions[i][j][1] = (short) dis.readInt();
          } 
        } 
      } 
      dis.close();
    } catch (IOException e) {
      // Any read error returns null, so the loader caches nothing for this name.
      System.out.println((new StringBuffer()).append("动作文件").append(name).append("出错").toString());
      e.printStackTrace();
      return null;
    } 
    return result;
  }
  
  /**
   * Same scheme as load, but with a ".bin" suffix.
   */
  public static final AnimationData loadAnimationData(String name) {
    if (name == null)
      return null; 
    if (!name.endsWith(".bin"))
      name = (new StringBuffer()).append(name).append(".bin").toString(); 
    if (animCache.containsKey(name)) {
      int ref = Integer.parseInt((String)animRefCounts.get(name));
      ref++;
      animRefCounts.put(name, Integer.toString(ref));
      return (AnimationData)animCache.get(name);
    } 
    AnimationData result = loadAnimation(name);
    if (result == null)
      return null; 
    animCache.put(name, result);
    animRefCounts.put(name, Integer.toString(1));
    return result;
  }
  
  /**
   * Picks the table by runtime type; null and other types are ignored.
   */
  public static final void release(Object obj) {
    if (obj instanceof Image) {
      releaseImage((Image)obj);
    } else if (obj instanceof AnimationData) {
      AnimationData data = (AnimationData)obj;
      if (animCache.contains(data)) {
        Enumeration enumeration = animCache.keys();
        while (enumeration.hasMoreElements()) {
          String name = (String)enumeration.nextElement();
          if (((AnimationData)animCache.get(name)).equals(data)) {
            int ref = Integer.parseInt((String)animRefCounts.get(name));
            ref--;
            if (ref == 0) {
              animCache.remove(name);
              animRefCounts.remove(name);
              System.gc();
              // Releases each image once, matching the one load per listed file; a file listed
              // twice was loaded twice, so it is released twice.
              for (int i = 0; i < data.images.length; i++)
                releaseImage(data.images[i]); 
              break;
            } 
            animRefCounts.put(name, Integer.toString(ref));
            break;
          } 
        } 
      } 
    } else if (obj instanceof SpriteData) {
      SpriteData scene = (SpriteData)obj;
      // Scene data holds no images, so only its own entry is counted down.
      if (sceneCache.contains(scene)) {
        Enumeration enumeration = sceneCache.keys();
        while (enumeration.hasMoreElements()) {
          String name = (String)enumeration.nextElement();
          if (((SpriteData)sceneCache.get(name)).equals(scene)) {
            int ref = Integer.parseInt((String)sceneRefCounts.get(name));
            ref--;
            if (ref == 0) {
              sceneCache.remove(name);
              sceneRefCounts.remove(name);
              break;
            } 
            sceneRefCounts.put(name, Integer.toString(ref));
            break;
          } 
        } 
      } 
    } 
  }
  
  public static final SpriteData loadSpriteData(String name) {
    if (name == null)
      return null; 
    if (!name.endsWith(".gpsen"))
      name = (new StringBuffer()).append(name).append(".gpsen").toString(); 
    if (sceneCache.containsKey(name)) {
      int ref = Integer.parseInt((String)sceneRefCounts.get(name));
      ref++;
      sceneRefCounts.put(name, Integer.toString(ref));
      return (SpriteData)sceneCache.get(name);
    } 
    // Scene layout: "SCENE", an int that is skipped, a label, then per entry label, two frame
    // ints, width, note and height. Next come regions of four ints and a description each, then a
    // hit-box table.
    SpriteData result = new SpriteData();
    DataInputStream dis = MathUtil.openResource(name);
    try {
      String type = dis.readUTF();
      // A wrong header returns null and caches nothing.
      if (!type.equals("SCENE")) {
        System.out.println("场景文件类型不对");
        dis.close();
        return null;
      } 
      dis.readInt();
      result.label = dis.readUTF();
      result.count = dis.readInt();
      result.spriteIds = new int[result.count];
      result.labels = new String[result.count];
      result.frames = new int[result.count][2];
      result.heights = new int[result.count];
      result.widths = new int[result.count];
      result.notes = new String[result.count];
      int j;
      for (j = 0; j < result.count; j++) {
        // Ids are just positions 0 to count-1, not read from the file.
        result.spriteIds[j] = j;
        result.labels[j] = dis.readUTF();
        result.frames[j][0] = dis.readInt();
        result.frames[j][1] = dis.readInt();
        result.widths[j] = dis.readInt();
        result.notes[j] = dis.readUTF();
        result.heights[j] = dis.readInt();
      } 
      result.regions = dis.readInt();
      result.regionBoxes = new int[result.regions][4];
      result.descriptions = new String[result.regions];
      for (j = 0; j < result.regions; j++) {
        for (int k = 0; k < result.regionBoxes[j].length; k++)
          result.regionBoxes[j][k] = dis.readInt(); 
        result.descriptions[j] = dis.readUTF();
      } 
      // Dimension expressions are evaluated left to right, so the first int gives the rows and the
      // second gives the columns.
      result.hitBoxes = new int[dis.readInt()][dis.readInt()];
      for (int i = 0; i < result.hitBoxes.length; i++) {
        for (j = 0; j < result.hitBoxes[i].length; j++)
          result.hitBoxes[i][j] = dis.readInt(); 
      } 
      dis.close();
      // Cached only after the whole file has been read; any IOException returns null with nothing
      // cached.
      sceneCache.put(name, result);
      sceneRefCounts.put(name, Integer.toString(1));
    } catch (IOException ex) {
      ex.printStackTrace();
      return null;
    } 
    return result;
  }
}
