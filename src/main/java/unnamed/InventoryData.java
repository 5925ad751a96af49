/*
 * Saves and restores a player record of money, per-item byte counts, selected skill ids, skill
 * points and skill levels as one binary stream. writeTo writes each array or Vector as a length
 * int followed by its elements, and readFrom reads them back in that same order, allocating each
 * array at the stored length. readFrom ignores an IOException, so fields it has not reached keep
 * their earlier values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/** 游戏的存档 */
public final class InventoryData extends Saveable {
	/**
	 * The field initializer reads GameMenuScreen.getMoney(); readFrom later overwrites it with the
	 * stored value.
	 */
	public int money = GameMenuScreen.getMoney();
	
    public byte[] itemCounts;	/** 数据 */

	public Vector selectedSkillIds;

	public int skillPoints;

	public int[] skillLevels;
	
	/**
	 * Field order here must match readFrom exactly; an IOException stops writing halfway.
	 */
	public final void writeTo(DataOutputStream out) {
        try {
            out.writeInt(money);
            out.writeInt(itemCounts.length);
            out.write(itemCounts, 0, itemCounts.length);
            
            // A Vector holding 2 ids writes 2 and then two ints; any element that is not an
            // Integer throws ClassCastException here.
            out.writeInt(selectedSkillIds.size());
            for (int i = 0; i < selectedSkillIds.size(); i++) {
            	out.writeInt(((Integer)selectedSkillIds.elementAt(i)).intValue());
            }
            
            out.writeInt(skillPoints);
            out.writeInt(skillLevels.length);
            for (int j = 0; j < skillLevels.length; j++) {
            	out.writeInt(skillLevels[j]);
            }
        } catch (IOException e) {
            System.out.println("");
        }
	}

	public final void readFrom(DataInputStream in) {
        try {
            money = in.readInt();
            // readFully throws EOFException if the stream ends before the array of the stored
            // length is filled.
            itemCounts = new byte[in.readInt()];
            in.readFully(itemCounts);

            int size = in.readInt();
            // Items are boxed Integers, as writeTo casts them.
            selectedSkillIds = new Vector(2, 2);
            for (int i = 0; i < size; i++) {
            	selectedSkillIds.addElement(new Integer(in.readInt()));
            }
            
            skillPoints = in.readInt();
            skillLevels = new int[in.readInt()];
            for (int j = 0; j < skillLevels.length; j++) {
            	skillLevels[j] = in.readInt();
            }
        } catch (IOException e) {
        }
	}
}
