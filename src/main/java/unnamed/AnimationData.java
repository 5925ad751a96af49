package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Animation data read from a .bin file by ImageLoader.loadAnimation.
 */
public final class AnimationData {
  
  public Image[] images;
  
  /**
   * One frame list per image. Each frame holds 4 ints.
   */
  public short[][][] regions;
  
  /**
   * Indexed by frame. Each part holds 5 ints, while the box kinds below hold 4.
   */
  public short[][][] parts;
  
  /**
   * Indexed by action. Each step is a {frame, duration} pair.
   */
  public short[][][] actions;
  
  public short[][][] attackBoxes;

  public short[][][] hurtBoxes;

  public short[][][] hitBoxes;

  public short[][][] boxes;
}
