package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Animation data read from a .bin file by ResourceCache.loadAnimation.
 */
public final class AnimationData {
  
  public Image[] images;
  
  /**
   * One frame list per image. Each frame holds 4 ints.
   */
  public short[][][] regions;
  
  /**
   * Indexed by action. Each box holds 5 ints, while the other box kinds hold 4.
   */
  public short[][][] parts;
  
  /**
   * Each point is an {x, y} pair.
   */
  public short[][][] actions;
  
  public short[][][] attackBoxes;

  public short[][][] hurtBoxes;

  public short[][][] hitBoxes;

  public short[][][] boxes;
}
