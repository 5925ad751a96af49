/*
 * Loads task records from the /TaskData.bin resource into the static tasks array and answers
 * lookups by one-based task id, so id 1 reads tasks[0]. The first call to getInstance builds the
 * singleton, which loads the tasks and then runs MapLoader.load. The static getters depend on that
 * call, because tasks stays null until it happens. Random item draws choose among a task's three
 * spawn slots.
 */
package unnamed;

import java.io.DataInputStream;

public final class SpawnTable {
    private static SpawnTable instance;
    public static LevelInfo[] tasks;
    private static int[] rawData;
    String[][] groupNames =  new String[][] { { "s01", "s02", "s04", "s11", "s12", "s13" }, { "s21", "s26", "s27", "s28", "s29" }, { "s16", "s18", "s30", "s31", "s33" } };
    public int[][] groupIds = new int[][]{
            new int[]{
                    1, 2, 3, 4, 6, 10
            },
            new int[]{
                    3, 5, 6, 7, 8, 9
            },
            new int[]{
                    4, 6, 8, 9, 11
            },
            new int[]{
                    12, 13, 14, 15, 16, 17
            },
            new int[]{
                    18, 19, 20, 21, 22, 23
            },
            new int[]{
                    24, 25, 26, 27, 28, 29
            },
            new int[]{
                    30, 31, 32, 33, 34, 35
            }
    };

    private static void loadTasks() {
        String path = "/TaskData.bin";
        DataInputStream stream;
        int rawCount;
        try {
            stream = new DataInputStream(SpawnTable.class.getResourceAsStream(path));
            // The file starts with a count and then that many signed bytes, each widened to an int
            // in rawData.
            rawData = new int[rawCount = stream.readInt()];
            for (int i = 0; i < rawData.length; i++) {
                rawData[i] = stream.readByte();
            }

            // A second count gives the number of task records, and each record's fields are read
            // in the file's order.
            tasks = new LevelInfo[rawCount = stream.readInt()];

            for (int i = 0; i < rawCount; i++) {
                LevelInfo record = new LevelInfo();
                // The unassigned reads here and below still consume their bytes, which keeps the
                // following fields aligned.
                stream.readInt();
                record.lineName = stream.readUTF();
                record.label = stream.readUTF();
                record.hint = stream.readUTF();
                record.placeX = stream.readInt();
                record.rewardMoney = stream.readInt();
                record.rewardExp = stream.readInt();
                record.typeName = stream.readUTF();
                record.cost = stream.readInt();
                record.exp = stream.readInt();
                record.spawn1 = stream.readInt();
                record.spawn2 = stream.readInt();
                record.spawn3 = stream.readInt();
                record.spawnRolls = stream.readInt();
                stream.readByte();
                stream.readInt();
                record.kind = stream.readByte();

                tasks[i] = record;
            }
            stream.close();
        } catch (Exception e) {
            // Any failure, including a missing resource, only prints the trace; tasks stays null,
            // or keeps null entries after the record where the stream broke.
            e.printStackTrace();
        }
    }

    private SpawnTable() {
        loadTasks();
        MapLoader.load();
        instance = this;
    }

    public static SpawnTable getInstance() {
        return instance == null ? new SpawnTable() : instance;
    }

    public static int getLineType(int taskId) {
        // Only the second line name yields 1, and the first name or any other value yields 0.
        return SpawnTable.tasks[taskId - 1].lineName.equals("支线") ? 0 : (SpawnTable.tasks[taskId - 1].lineName.equals("主线") ? 1 : 0);
    }

    public static String getTaskTitle(int taskId) {
        return SpawnTable.tasks[taskId - 1].label;
    }

    public static String getTaskTarget(int taskId) {
        System.out.println("taskId = " + taskId);
        return SpawnTable.tasks[taskId - 1].hint;
    }

    public static int getTaskRewardMoney(int taskId) {
        return SpawnTable.tasks[taskId - 1].rewardMoney;
    }

    public static byte getTaskType(int taskId) {
        // Ids of zero or below return -10 without touching tasks. Otherwise the second type name
        // gives 1 and any other name gives 0.
        return (byte) (taskId <= 0 ? -10 : (SpawnTable.tasks[taskId - 1].typeName.equals("杀怪") ? 0 : (SpawnTable.tasks[taskId - 1].typeName.equals("搜集物品") ? 1 : 0)));
    }

    public final int[] getRandomItems(int taskId) {
        // The number of rolls comes from spawnRolls, so a zero count yields an empty array.
        int[] itemIds = new int[SpawnTable.tasks[taskId - 1].spawnRolls];
        for (int i = 0; i < itemIds.length; i++) {
            // Each roll is independent, so the same item id can appear more than once.
            itemIds[i] = this.rollItemId(taskId);
        }
        return itemIds;
    }

    private int rollItemId(int taskId) {
        int itemId = MathUtil.randomRange(1, 3);
        // A slot value of -1 counts as empty. For example, with slots 5, -1 and 9, a draw of 2 is
        // redrawn until it lands on 5 or 9.
        switch (itemId) {
            case 1:
                itemId = SpawnTable.tasks[taskId - 1].spawn1;
                break;
            case 2:
                itemId = SpawnTable.tasks[taskId - 1].spawn2;
                break;
            case 3:
                itemId = SpawnTable.tasks[taskId - 1].spawn3;
        }

        // 抽到空位时重新抽取
        if (itemId == -1) {
            itemId = this.rollItemId(taskId);
        }

        return itemId;
    }

    public final int getTaskRewardExp(int taskId) {
        return SpawnTable.tasks[taskId - 1].rewardExp;
    }
}
