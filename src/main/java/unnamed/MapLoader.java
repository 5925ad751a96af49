/*
 * Reads a strip map and a list of stage points from one bundled binary resource into static
 * arrays, then picks stage points by type. load must run before any query, since the query methods
 * read tasks without a null check. countTasks and getTasks use the same match, a stored taskType
 * equal to the requested type plus 58, and getCurrentTask combines them with the shared taskIndex.
 */
package unnamed;

import java.io.DataInputStream;

public final class MapLoader {
    private static int[] gutMap;//条带地图
    private static StagePoint[] tasks;
    /**
     * Position among the tasks of one type, in file order, not within the whole array;
     * getCurrentTask checks it against that type's count.
     */
    public static int taskIndex=0;     //当前执行地图索引

    /**加载*/
    public static void load(){
        String fname = "/MainGutMap.bin";                       //文件名及其路径
        try{
            DataInputStream dis = new DataInputStream(MapLoader.class.getResourceAsStream(fname));
            int count = dis.readInt();
            gutMap = new int [count];                                   //读条带地图
            for (int i = 0; i < gutMap.length; i++) {
                // Each map entry is one signed byte widened to int, so stored values run from -128
                // to 127.
                gutMap[i] = dis.readByte();
            }
            count = dis.readInt();                                                              //读任务数据
            tasks = new StagePoint[count];
            for (int i = 0; i < count; i++) {
                StagePoint item = new StagePoint();
                item.taskType = dis.readInt();
                item.name = dis.readUTF();
                item.x = dis.readInt();
                item.y = dis.readInt();
                item.endX = dis.readInt();
                item.endY = dis.readInt();
                item.endW = dis.readInt();
                item.endH = dis.readInt();
                item.facing = dis.readInt();
                //跳过不使用的四个整数
                dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                item.flag = dis.readByte();
                tasks[i] = item;
            }
            dis.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**根据任务类型查询任务总数*/
    public static int countTasks(int type){
        int num = 0;
        for(int i = 0;i < tasks.length;i++){
            // Example: countTasks(2) counts records whose taskType is 60.
            if(tasks[i].taskType == type+58){
                num++;
            }
        }
        return num;
    }

    /**获得指定类型的数组*/
    private static StagePoint[] getTasks(int type){
        StagePoint[] res = new StagePoint[countTasks(type)];
        int index = 0;
        for(int i = 0;i < tasks.length;i++){
            if(tasks[i].taskType == type+58){
                // Results keep file order, so index 0 is the first matching record that load read.
                res[index++] = tasks[i];
            }
        }
        return res;
    }

    /**获取当前索引的任务点*/
    public static StagePoint getCurrentTask(int taskType){
        System.out.println("taskId 0000000000000000000000000000000 = "+taskType);
        // Example: with stored types 60, 61, 60 and taskIndex 1, getCurrentTask(2) sees a count of
        // 2 and returns the third record; with taskIndex 2 it returns null.
        if(taskIndex >= 0 && taskIndex < countTasks(taskType)){
            return getTasks(taskType)[taskIndex];
        }else{
            new Exception("curMapIdx小于0，或超出范围").printStackTrace();
            return null;
        }
    }
}
