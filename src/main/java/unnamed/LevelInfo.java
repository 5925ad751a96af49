package unnamed;

public final class LevelInfo
{

	public LevelInfo()
	{
	}

	public String label;
	public int cost;
	public int exp;
	/**
	 * placeX is read by the task menu as the power that the main task requires.
	 */
	public int placeX;
	public int placeY;
	public int placeZ;
	public int turns;
	public int stage;
	public byte kind;
	public String iconName;
	public String hint;
	public String mapName;
	public int rewardItem;
	public int rewardMoney;
}
