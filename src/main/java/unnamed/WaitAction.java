package unnamed;

/**
 * Sprite with two modes, stored in spawnX. Mode 0 is hidden. Mode 1 is shown and plays once for an
 * owner actor.
 */
public final class WaitAction extends Sprite2 {
  int counter;
  
  int limit;
  
  private Actor owner;
  
  public WaitAction(String name, int x, int y) {
    super(name, x, -1);
    super.visible = false;
    this.spawnX = 0;
  }
  
  /**
   * The owner must be non-null, because update dereferences it in this mode.
   */
  public WaitAction(String name, int i, int j, Actor actor) {
    super(name, 2, 1);
    super.visible = true;
    this.spawnX = 1;
    this.owner = actor;
  }
  
  /**
   * Does nothing while paused, so the animation does not advance.
   */
  public final void update() {
    if (super.paused)
      return; 
    super.animation.nextFrame();
    // once the animation has played out, show the owner and remove this sprite
    if (this.spawnX == 1 && 
      super.animation.isFinished()) {
      this.owner.visible = true;
      super.refresh();
      GameScene.sprites.remove(this);
    } 
  }
  
  public final void refresh() {
    super.refresh();
  }
}
