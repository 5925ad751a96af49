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
  public int[][][] frames;
  
  /**
   * Indexed by action. Each box holds 5 ints, while the other box kinds hold 4.
   */
  public int[][][] collisionBoxes;
  
  /**
   * Each point is an {x, y} pair.
   */
  public int[][][] anchorPoints;
  
  public int[][][] effectBoxes;

  public int[][][] hurtBoxes;

  public int[][][] defendBoxes;

  public int[][][] moveBoxes;
}
