/*
 * Maps key codes to 19 slots and runs a small state machine for each slot. selectRow copies one
 * layout row into slotKeys. startCooldown, markReady and isPressed change one slot's state through
 * applyOp, and updateTimers advances the states each frame by wall-clock time. All state is static
 * and shared, and slots are found by key, so selectRow must run first.
 */
package unnamed;

public final class SkillSlots
{

	public SkillSlots()
	{
	}

	/**
	 * Takes the first row from 1 up whose column 5 equals firstKey or whose column 6 equals
	 * secondKey; (21, 22) skips row 1 (6, 7) and takes row 2. Row 0 is never chosen, and with no
	 * match slotKeys keeps its old contents.
	 */
	public static void selectRow(int firstKey, int secondKey)
	{
		for(int row = 1; row < layouts.length; row++)
		{
			if(layouts[row][5] != firstKey && layouts[row][6] != secondKey)
				continue;
			// on these screen heights the next layout is used instead
			if(row == 2 && (MenuCanvas.h == 320 || MenuCanvas.h == 149))
				row = 3;
			System.arraycopy(layouts[row], 0, slotKeys, 0, 19);
			break;
		}

	}

	public static void startCooldown(int key)
	{
		applyOp(0, key);
	}

	public static void markReady(int key)
	{
		applyOp(1, key);
	}

	/**
	 * State 1 drops back to 0 on the next call; states 2 and 4 move to 3 once more than 500 ms
	 * have passed since startCooldown; state 3 is left alone.
	 */
	public static void updateTimers()
	{
		for(int slot = 0; slot < slotStates.length; slot++)
			switch(slotStates[slot])
			{
			case 1:
				applyOp(3, slotKeys[slot]);
				break;

			case 2:
				if(System.currentTimeMillis() - slotTimes[slot] > 500L)
					applyOp(2, slotKeys[slot]);
				break;

			case 4:
				if(System.currentTimeMillis() - slotTimes[slot] > 500L)
					applyOp(2, slotKeys[slot]);
				break;

			}

	}

	/**
	 * Takes a slot index, not a key, and returns true only on the first call after startCooldown,
	 * because it moves state 2 to 4.
	 */
	public static boolean isPressed(int slot)
	{
		return applyOp(5, slotKeys[slot]);
	}

	/**
	 * A negative key is matched by its absolute value; the first slot holding the key wins, and -1
	 * means the current layout lacks it.
	 */
	private static int indexOfSlot(int key)
	{
		int absKey = key;
		if(key < 0)
			absKey = -absKey;
		for(int k = 0; k < slotKeys.length; k++)
			if(slotKeys[k] == absKey)
				return k;

		return -1;
	}

	/**
	 * Each per-key operation returns false and changes nothing when the key has no slot.
	 */
	private static boolean applyOp(int op, int key)
	{
		switch(op)
		{
		case 0:
			int startIndex;
			if((startIndex = indexOfSlot(key)) < 0)
				return false;
			slotStates[startIndex] = 2;
			slotTimes[startIndex] = System.currentTimeMillis();
			return true;

		case 1:
			int readyIndex;
			if((readyIndex = indexOfSlot(key)) < 0)
				return false;
			slotStates[readyIndex] = 1;
			return true;

		case 2:
			int coolIndex;
			if((coolIndex = indexOfSlot(key)) < 0)
				return false;
			slotStates[coolIndex] = 3;
			return true;

		case 3:
			int clearIndex;
			if((clearIndex = indexOfSlot(key)) < 0)
				return false;
			slotStates[clearIndex] = 0;
			slotTimes[clearIndex] = 0L;
			return true;

		case 4:
			for(int k = 0; k < slotStates.length; k++)
			{
				slotStates[k] = 0;
				slotTimes[k] = 0L;
			}

			return true;

		case 5:
			int releaseIndex;
			if((releaseIndex = indexOfSlot(key)) < 0)
				return false;
			if(slotStates[releaseIndex] == 2)
			{
				slotStates[releaseIndex] = 4;
				return true;
			}
			return false;

		case 6:
			int coolCheckIndex;
			if((coolCheckIndex = indexOfSlot(key)) < 0)
				return false;
			if(slotStates[coolCheckIndex] == 3)
				return true;
			return false;

		case 7:
			int readyCheckIndex;
			if((readyCheckIndex = indexOfSlot(key)) < 0)
				return false;
			if(slotStates[readyCheckIndex] == 1)
				return true;
			return false;

		case 8:
			int cleared = 0;
			for(int k = 0; k < slotStates.length; k++)
				if(slotStates[k] != 0)
				{
					cleared++;
					slotStates[k] = 0;
					slotTimes[k] = 0L;
				}

			if(cleared > 0)
				return true;
			return false;

		case 9:
			for(int k = 0; k < slotStates.length; k++)
				if(slotStates[k] != 0)
					return true;

			return false;
		}
		return false;
	}

	/**
	 * Row 0 is shorter than 19 entries and is skipped by selectRow; the other rows fill all 19
	 * slots.
	 */
	private static final byte layouts[][] = {
		{
			1, 3, 2, 1, 1, 1, 1, 2, 4
		}, {
			1, 2, 3, 4, 5, 6, 7, 42, 35, 48, 
			49, 50, 51, 52, 53, 54, 55, 56, 57
		}, {
			1, 6, 2, 5, 20, 21, 22, 42, 35, 48, 
			49, 50, 51, 52, 53, 54, 55, 56, 57
		}, {
			1, 2, 3, 4, 5, 21, 22, 42, 35, 48, 
			49, 50, 51, 52, 53, 54, 55, 56, 57
		}, {
			15, 16, 17, 18, 24, 22, 21, 42, 35, 48, 
			49, 50, 51, 52, 53, 54, 55, 56, 57
		}
	};
	private static byte slotKeys[] = new byte[19];
	private static byte slotStates[] = new byte[19];
	/**
	 * Millisecond start time set by startCooldown and zeroed when a slot is cleared.
	 */
	private static long slotTimes[] = new long[19];
}
