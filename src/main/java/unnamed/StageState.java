package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Saved stage progress. The defaults are level 1, index 0 and count 1.
 */
public final class StageState extends Saveable {
  public int level = 1;
  
  public int index = 0;
  
  public int count = 1;
  
  public boolean enabled;
  
  /**
   * The field order must match readFrom. Write errors are swallowed.
   */
  public final void writeTo(DataOutputStream out) {
    try {
      out.writeInt(this.level);
      out.writeInt(this.index);
      out.writeInt(this.count);
      out.writeBoolean(this.enabled);
    } catch (IOException e) {
      System.out.println("");
    } 
  }
  
  /**
   * On a read error the fields read so far keep their new values and the rest keep their old ones.
   */
  public final void readFrom(DataInputStream in) {
    try {
      this.level = in.readInt();
      this.index = in.readInt();
      this.count = in.readInt();
      this.enabled = in.readBoolean();
    } catch (IOException e) {}
  }
}
