/*
 * Plain data holder: public mutable fields, with no methods or checks.
 */
package unnamed;

public final class GameData {
	/**
	 * Brackets after each name set its own type: count and price stay int, the tables are int[][].
	 */
	public int count, price, rewardTable[][], spawnTable[][],rangeTable[][],levels[];
	public int costs[], sizes[];
	public String title, names[], tips[], descriptions[];
}
