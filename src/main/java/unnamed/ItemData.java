/*
 * Static lookup tables for the 18 items, ids 0 to 17. Each getter indexes itemStats, itemNames or
 * itemDescriptions by the same id, so row i of the stat table, name i and description i must all
 * describe one item. An id outside 0 to 17 throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

public final class ItemData {
   /* 每个物品的属性：[0]编号，[1]等级，[2]攻击加成，[3]法力加成，[5]生命加成，[7]单价 */
   private static final int[][] itemStats;
   private static String[] itemNames;
   private static String[] itemDescriptions;

	public static String getName(int id){
		return itemNames[id];
	}
	
	public static int getAttackBonus(int id){
		// Reads column 2. For example, id 2 gives 20, which matches the 20% in its description.
		return itemStats[id][2];
	}
	
	public static int getMagicBonus(int id){
		return itemStats[id][3];
	}
	
	public static int getLifeBonus(int id){
		// Reads column 5. The 冰玉 rows 4 to 7 carry a life value here as well as a magic value in
		// column 3.
		return itemStats[id][5];
	}
	
	public static int getExtraBonus(int id){
		// Column 6 is 0 in every row, so this returns 0 for any valid id.
		return itemStats[id][6];
	}
	
	public static int getPrice(int id){
		// Reads column 7. For example, id 3 reads 54500.
		return itemStats[id][7];
	}
	
	/**
	 * Column 8 is 1 only for the "完美" gems.
	 */
	public static int getSkillLevel(int id){
		return itemStats[id][8];
	}

	public static String getDescription(int id){
		return itemDescriptions[id];
	}

    static {
    	/**加成数值表*/
    	itemStats = new int[][] { 
    			{ 0, 1, 5, 0, 0, 0, 0, 500, 0 }, 
    			{ 1, 2, 10, 0, 0, 0, 0, 2100, 0 }, 
    			{ 2, 3, 20, 0, 0, 0, 0, 10000, 0 }, 
    			{ 3, 4, 40, 0, 0, 0, 0, 54500, 1 },		/** 攻击类*/ 
    			{ 4, 1, 0, 5, 0, 5, 0, 520, 0 }, 
    			{ 5, 2, 0, 10, 0, 8, 0, 2300, 0 }, 
    			{ 6, 3, 0, 20, 0, 12, 0, 14500, 0 }, 
    			{ 7, 4, 0, 30, 0, 15, 0, 50000, 1 },		/** 法术类*/ 
    			{ 8, 1, 0, 0, 0, 10, 0, 540, 0 }, 
    			{ 9, 2, 0, 0, 0, 15, 0, 2400, 0 }, 
    			{ 10, 3, 0, 0, 0, 20, 0, 15800, 0 }, 
    			{ 11, 4, 0, 0, 0, 30, 0, 56000, 1 },		/** 生命类*/ 
    			{ 12, 0, 0, 0, 0, 30, 0, 100, 0 },			/** 药品类*/ 
    			{ 13, 0, 0, 0, 0, 15, 0, 50, 0 }, 
    			{ 14, 0, 0, 10, 0, 0, 0, 50, 0 }, 
    			{ 15, 0, 0, 30, 0, 0, 0, 100, 0 },
    			{ 16, 0, 0, 0, 0, 0, 0, 12000, 0 },	
    			{ 17, 0, 0, 100, 0, 100, 0, 8000, 0 },/* 注意：以上物品数据要与名字一致 */
    		};
        
        // Eighteen entries, indexed by the same id as the itemStats rows.
        itemNames = new String[]{
        	"炎玉碎片",
        	"完整炎玉",
        	"精品炎玉",
        	"完美炎玉",
        	"冰玉碎片",
        	"完整冰玉",
        	"精品冰玉",
        	"完美冰玉",
        	"光玉碎片",
        	"完整光玉",
        	"精品光玉",
        	"完美光玉",
        	"体力药剂",
        	"甜果子",
        	"涩果子",
        	"法力药剂",
        	"战神护符",
        	"活力药剂",
        };
        
        // Also eighteen entries, one per id. They are grouped in fours by gem family, then come
        // four potions and fruits, then two task items.
        itemDescriptions = new String[]{
        	"炎玉碎片，用于武器镶嵌，攻击力加成5%。",
        	"完整炎玉，用于武器镶嵌，攻击力加成10%。",
        	"精品炎玉，用于武器镶嵌，攻击力加成20%。",
        	"完美炎玉，用于武器镶嵌，攻击力加成40%。",
        	
        	"冰玉碎片，用于武器镶嵌，法力加成5%，生命加成5%。",
        	"完整冰玉，用于武器镶嵌，法力加成10%，生命加成8%。",
        	"精品冰玉，用于武器镶嵌，法力加成20%，生命加成12%。",
        	"完美冰玉，用于武器镶嵌，法力加成30%，生命加成15%。",
        	
        	"光玉碎片，用于武器镶嵌，生命加成10%。",
        	"完整光玉，用于武器镶嵌，生命加成15%。",
        	"精品光玉，用于武器镶嵌，生命加成20%。",
        	"完美光玉，用于武器镶嵌，生命加成30%。",
        	
        	"生命药剂，恢复30%生命。",
        	"带有甜味的果子，恢复15%生命。",
        	"略带涩味的果子，可恢复10%法力。",
        	"法力药剂，可恢复30%法力。",
        	
        	"得到战神祝福的护符，任务专属物品，不能使用。",
        	"使人充满活力的药水，任务专属物品，不能使用。",
        };
    }
}
