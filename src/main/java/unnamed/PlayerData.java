package unnamed;

/**
 * A single shared instance; SpawnTable's constructor loads the map file.
 */
public final class PlayerData {
	public int selectedIndex; /** 当前选中的任务序号 */

	public int lastSelected = 0; /** 最后一次选择的大于 0 的序号 */

	public int lineType;

	public int count;

	public String label;

	public Box startBox;

    public Box exitBox;
	
	public int activeItemId; /** 采集任务的物品编号 */

	public int targetCount;

	public int startFacing;

	private static PlayerData instance; /** 单例 */

	private PlayerData() {
		instance = this;
	}

	public static PlayerData getInstance() {
		if (instance == null) {
			return new PlayerData();
		}
		return instance;
	}

	/**
	 * lastSelected only changes for values above 0, so selecting 0 keeps the previous one.
	 */
	public final void setSelected(int selectedIndex){
		if(selectedIndex>0){
			this.lastSelected = selectedIndex;
		}
		this.selectedIndex = selectedIndex;
	}
}
