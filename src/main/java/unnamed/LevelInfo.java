/*
 * Holder of public task or level values with no behaviour of its own; other code sets and reads
 * each field directly.
 */
package unnamed;

public final class LevelInfo
{

	public LevelInfo()
	{
	}

	public String label;
	public int cost;
	public int exp;
	public int placeX;
	public int rewardMoney;
	public int rewardExp;
	public int spawn1;
	public int spawn2;
	public byte kind;
	public String typeName;
	public String hint;
	public String lineName;
	public int spawnRolls;
	public int spawn3;
}
