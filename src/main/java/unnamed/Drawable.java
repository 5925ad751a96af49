/*
 * Declares update, reset, release and paint, which draws onto a given Graphics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Drawable {
  void update();
  
  void reset();
  
  void release();
  
  void paint(Graphics graphics);
}
