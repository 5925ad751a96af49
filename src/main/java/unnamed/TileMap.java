/*
 * Loads a layered tile map and its tile images from a resource with a fixed text header, and
 * answers whether a box's centre lands on a blocked tile. load fills the fields, reset drops them
 * and releases the images through ImageLoader, and hitsAny reads blockMap together with the static
 * pixel size that load computes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class TileMap extends Sprite {

    /**
     * Static, so every TileMap shares the size of the map loaded most recently, and hitsAny
     * compares against it.
     */
    public static int totalWidth;
    public static int totalHeight;
    public int layers;
    public int cols;
    public int rows;
    public int tileWidth;
    public int tileHeight;
    public int[][][] tiles;					//地图数据
    public int[][] blockMap;				//无法行走区域
    public Image[] tileImages;				//地图图像
    public int[] imageColumns;				//每个配图的图块列数

    public TileMap() {
        super();
    }
    /*加载地图*/
    public final void load(String fileName) {
        if (fileName.endsWith(".dat") == false) {
            fileName += ".dat";
        }
        //配图所在的路径（例如角色图像）
        String imagePath = fileName.substring(0, fileName.lastIndexOf('/') + 1);
        DataInputStream in = MathUtil.openResource(fileName);
        try {
            // Any other header skips all reading and leaves the fields as they were before this
            // call.
            if (in.readUTF().equals("MAPEDIT_1.2")) {
                //读取配图的文件名
                String[] imageFileNames = new String[in.readInt()];
                for (int i = 0; i < imageFileNames.length; i++) {
                    imageFileNames[i] = in.readUTF();
                }
                //读取配图
                this.tileImages = new Image[imageFileNames.length];
                for (int i = 0; i < tileImages.length; i++) {
                    this.tileImages[i] = ImageLoader.load(imagePath.concat(imageFileNames[i]));
                }
                //读取地图边界
                this.layers = in.readInt();
                this.cols = in.readInt();//列数
                this.rows = in.readInt();//行数
                this.tileWidth = in.readInt();
                this.tileHeight = in.readInt();
                totalWidth = cols * tileWidth;
                totalHeight = rows * tileHeight;
                //读取地图数据
                this.tiles = new int[layers][rows][cols];
                for (int layerIndex = 0; layerIndex < layers; layerIndex++) {
                    for (int row = 0; row < rows; row++) {
                        for (int col = 0; col < cols; col++) {
                            //地图数据
                            this.tiles[layerIndex][row][col] = in.readInt();
                        }
                    }
                }
                //获取每个配图中的图块列数
                this.imageColumns = new int[tileImages.length];
                for (int i = 0; i < imageColumns.length; i++) {
                    // Integer division drops a partial column: a 100-pixel-wide image with
                    // 16-pixel tiles gives 6 columns.
                    imageColumns[i] = tileImages[i].getWidth() / tileWidth;
                }
            }
            in.close();
        } catch (IOException e) {
            System.out.println("读取地图数据出错");
            e.printStackTrace();
        }
    }

    /*重置地图*/
    public final void reset() {
        this.tiles = null;
        this.blockMap = null;
        this.imageColumns = null;
        if (tileImages != null) {
            for (int i = 0; i < tileImages.length; i++) {
                ImageLoader.release(tileImages[i]);
                tileImages[i] = null;
            }
            tileImages = null;
        }
    }

    /**判断是否项目发生了碰撞*/
    public final boolean hitsAny(Object obj) {
        boolean ret = false;
        if (obj instanceof Box == false) {
            return ret;
        }
        Box box = (Box) obj;
        if (blockMap == null) {
            return ret;
        }
        //box的中心点
        int bcx = box.x + (box.width >> 1);
        int bcy = box.y + (box.height >> 1);
        //如果box在地图外：（越界也不移动）
        if (bcx < 0 || bcx >= totalWidth || bcy < 0 || bcy >= totalHeight) {
            ret = true;
        } else if (blockMap[bcy / tileHeight][bcx / tileWidth] == 0x1) {
            ret = true;
        }
        return ret;
    }
}
