/*
 * Plain data holder for sprite tables: labels and texts, frame, region and hit-box arrays, sizes
 * and ids.
 */
package unnamed;

public final class SpriteData
{
   public int count;
   public int regions;
   public String[] labels;
   public String[] notes;
   public String[] descriptions;
   public int[][] frames;
   public int[][] regionBoxes;
   public int[][] hitBoxes;

   public int[] widths;
   public int[] heights;
   public int[] spriteIds;

   public String label;
}
