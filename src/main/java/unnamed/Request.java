/*
 * Persists one int as four big-endian bytes, and lets any IOException reach the caller.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Request extends Saveable {
  
  public int value;
  
  public final void readFrom(DataInputStream in) throws IOException {
    this.value = in.readInt();
  }
  
  public final void writeTo(DataOutputStream out) throws IOException {
    out.writeInt(this.value);
  }
}
