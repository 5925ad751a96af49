package unnamed;

/**
 * One stage of a main task, read from /MainGutMap.bin by MapLoader: the scene, the start point
 * with the facing on arrival, and the exit box that advances to the next stage.
 */
public final class StagePoint {
    public int taskType;    //任务类型（任务编号 + 58）
    public String name;     //场景名
    public int x;           //起点
    public int y;
    public int endX;        //出口区域
    public int endY;
    public int endW;
    public int endH;
    public int facing;      //起始朝向
    public byte flag;
}
