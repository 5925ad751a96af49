/*
 * Serializes stage progress as three ints followed by a boolean, so readFrom must read in exactly
 * the order that writeTo writes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Saved stage progress. The defaults are level 1, exp 0 and taskLevel 1.
 */
public final class PlayerSnapshot extends Saveable {
  public int level = 1;
  
  public int exp = 0;
  
  public int taskLevel = 1;
  
  public boolean pendingAdvance;
  
  public final void writeTo(DataOutputStream out) {
    try {
      out.writeInt(this.level);
      out.writeInt(this.exp);
      out.writeInt(this.taskLevel);
      out.writeBoolean(this.pendingAdvance);
    } catch (IOException e) {
      System.out.println("");
    } 
  }
  
  public final void readFrom(DataInputStream in) {
    try {
      // If a read fails partway, the fields read so far keep their new values and the rest keep
      // their previous ones.
      this.level = in.readInt();
      this.exp = in.readInt();
      this.taskLevel = in.readInt();
      this.pendingAdvance = in.readBoolean();
    } catch (IOException e) {}
  }
}
