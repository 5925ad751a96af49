/*
 * A sprite panel with two modes: the first constructor makes a hidden panel, and the second makes
 * a visible one tied to an owner sprite. Once that panel's animation finishes, update reveals the
 * owner and removes the panel from GameScreen.layers.
 */
package unnamed;

public final class MenuPanel extends Sprite {
  int targetX;
  
  int targetY;
  
  private Sprite owner;
  
  public MenuPanel(String name, int action, int y) {
    super(name, action, -1);
    super.visible = false;
    this.spawnX = 0;
  }
  
  public MenuPanel(String name, int i, int j, Sprite actor) {
    super(name, 2, 1);
    super.visible = true;
    // spawnX serves as the mode flag, and update only ever removes panels where it is 1.
    this.spawnX = 1;
    this.owner = actor;
  }
  
  public final void update() {
    if (super.frozen)
      return; 
    super.animator.advance();
    // once the animation has played out, show the owner and remove this sprite
    if (this.spawnX == 1 && 
      super.animator.finished) {
      this.owner.visible = true;
      super.reset();
      GameScreen.layers.removeElement(this);
    } 
  }
  
  public final void reset() {
    super.reset();
  }
}
