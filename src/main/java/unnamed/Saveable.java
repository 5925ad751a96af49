package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Subclasses must read fields in the same order and with the same types they were written.
 */
public abstract class Saveable {

    /**
     * Writes this object's state to the given stream.
     */
    public abstract void writeTo(DataOutputStream s) throws IOException;

    /**
     * Reads this object's state from the given stream.
     */
    public abstract void readFrom(DataInputStream s) throws IOException;
}
