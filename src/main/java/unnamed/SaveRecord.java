package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/** 游戏的存档 */
public final class SaveRecord extends Saveable {
	/**
	 * The field initializer reads GameMenu.getMoney(); readFrom later overwrites it with the
	 * stored value.
	 */
	public int recordId = GameMenu.getMoney();
	
    public byte[] payload;	/** 数据 */

	public Vector items;

	public int slot;

	public int[] extras;
	
	/**
	 * Field order here must match readFrom exactly; an IOException stops writing halfway.
	 */
	public final void writeTo(DataOutputStream out) {
        try {
            out.writeInt(recordId);
            out.writeInt(payload.length);
            out.write(payload, 0, payload.length);
            
            out.writeInt(items.size());
            for (int i = 0; i < items.size(); i++) {
            	int itemId = ((Integer)items.elementAt(i)).intValue();
            	out.writeInt(itemId);
            }
            
            out.writeInt(slot);
            out.writeInt(extras.length);
            for (int j = 0; j < extras.length; j++) {
            	out.writeInt(extras[j]);
            }
        } catch (IOException e) {
            System.out.println("");
        }
	}

	public final void readFrom(DataInputStream in) {
        try {
            recordId = in.readInt();
            payload = new byte[in.readInt()];
            // A single read may fill fewer bytes than the length, leaving the rest zero.
            in.read(payload);

            int size = in.readInt();
            // Items are boxed Integers, as writeTo casts them.
            items = new Vector(2, 2);
            for (int i = 0; i < size; i++) {
            	Integer id = new Integer(in.readInt());
            	items.addElement(id);
            }
            
            slot = in.readInt();
            extras = new int[in.readInt()];
            for (int j = 0; j < extras.length; j++) {
            	extras[j] = in.readInt();
            }
        } catch (IOException e) {
        }
	}
}
