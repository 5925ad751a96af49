/*
 * Loads a binary resource into a static byte table and an array of ItemInfo records, then returns
 * records filtered by group number. loadMapFile must run before the other methods, which read
 * mapRecords and would throw NullPointerException while it is null. The public curMapIdx is shared
 * state that picks which record of a group currentMap returns.
 */
package unnamed;

import java.io.DataInputStream;

public final class GutMapLoader
{
    public static int curMapIdx;
    private static int gutMap[];
    private static ItemInfo[] mapRecords;

    static 
    {
        curMapIdx = 0;
    }

    public static void loadMapFile()
    {
        String s = "/MainGutMap.bin";
        try
        {
            DataInputStream datainputstream;
            // The file starts with a byte count, then that many bytes; each byte is stored
            // sign-extended, so values range from -128 to 127.
            gutMap = new int[(datainputstream = new DataInputStream(GutMapLoader.class.getResourceAsStream(s))).readInt()];
            for(int i = 0; i < gutMap.length; i++)
                gutMap[i] = datainputstream.readByte();

            mapRecords = new ItemInfo[datainputstream.readInt()];
            for(int j = 0; j < mapRecords.length; j++)
            {
                ItemInfo iteminfo = new ItemInfo();
                iteminfo.groupId = datainputstream.readInt();
                iteminfo.name = datainputstream.readUTF();
                iteminfo.mapId = datainputstream.readInt();
                iteminfo.posX = datainputstream.readInt();
                iteminfo.posY = datainputstream.readInt();
                iteminfo.width = datainputstream.readInt();
                iteminfo.height = datainputstream.readInt();
                iteminfo.eventType = datainputstream.readInt();
                iteminfo.eventParam = datainputstream.readInt();
                // four values in the record are not used
                datainputstream.readInt();
                datainputstream.readInt();
                datainputstream.readInt();
                datainputstream.readInt();
                iteminfo.flag = datainputstream.readByte();
                // Prints each record's main fields to standard output as it is loaded.
                System.out.print((new StringBuffer()).append(iteminfo.groupId).append("  ").append(iteminfo.name).append(" ").append(iteminfo.mapId).append("  ").append(iteminfo.posX).append(" ").append(iteminfo.posY).append("  ").append(iteminfo.width).append(" ").append(iteminfo.height).append("\n").toString());
                mapRecords[j] = iteminfo;
            }
            datainputstream.close();

        }
        catch(Exception exception)
        {
            // Any read failure, such as a truncated file, only prints the trace; arrays already
            // allocated keep partial contents, with unread records left null.
            exception.printStackTrace();
        }
    }

    /**
     * Matches groupId against i + 88, so i = 2 counts records whose groupId is 90.
     */
    public static int countMaps(int i)
    {
        int j = 0;
        for(int k = 0; k < mapRecords.length; k++)
            if(mapRecords[k].groupId == i + 88)
                j++;

        return j;
    }

    private static ItemInfo[] collectMaps(int i)
    {
        // Two passes: countMaps sizes the array, then matches are copied in file order.
        ItemInfo aiteminfo[] = new ItemInfo[countMaps(i)];
        int j = 0;
        for(int k = 0; k < mapRecords.length; k++)
            if(mapRecords[k].groupId == i + 88)
                aiteminfo[j++] = mapRecords[k];

        return aiteminfo;
    }

    public static ItemInfo currentMap(int i)
    {
        // On an out-of-range index it logs and returns null, so callers must check for null.
        if(curMapIdx < 0 || curMapIdx >= countMaps(i))
        {
            System.out.println((new StringBuffer()).append("curmapidx:").append(curMapIdx).append(" ").append(countMaps(i)).toString());
            (new Exception("curMapIdx\u5C0F\u4E8E0\uFF0C\u6216\u8D85\u51FA\u8303\u56F4")).printStackTrace();
            return null;
        } else
        {
            // curMapIdx indexes the group's filtered list, not mapRecords; curMapIdx 1 gives the
            // second matching record.
            return collectMaps(i)[curMapIdx];
        }
    }
}
