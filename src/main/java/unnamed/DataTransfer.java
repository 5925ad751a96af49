/*
 * Saves and restores Saveable objects in a record store laid out as five fixed slots numbered 1 to
 * 5. The constructor opens or creates the named store. send serialises its argument through
 * writeTo and overwrites one slot, first adding five one-byte placeholder records when the store
 * is empty. receive walks the store's record ids to the requested slot and fills the Saveable
 * given to the constructor through readFrom. Failures are printed instead of thrown, so callers
 * see only a null result or no effect.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * RMS帮助类
 */
public final class DataTransfer {

    /**
     * Remains null when opening the store fails.
     */
    private RecordStore store = null;
    /**
     * The object that receive fills and returns; send writes its own argument instead.
     */
    private Saveable data;

    public DataTransfer(String storageName, Saveable data) {
        try {
            this.data = data;
            // 打开或建立Record Store
            store = RecordStore.openRecordStore(storageName, true);
        } // 捕获异常
        catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将数据保存至记录
     *
     * @param index 序号
     */
    public final void send(Saveable data, int index) {
        // Only slots 1 to 5 are allowed because the placeholder loop below creates exactly five
        // records.
        if (index < 1 || index > 5) {
            System.out.println("参数设置失败");
            return;
        }

        // 将数据打包成二进制数组
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            // If writeTo fails partway, the bytes written so far are still stored below.
            data.writeTo(dos);
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] bytes = baos.toByteArray();

        try {

            // Record ids in a new store begin at 1, so the five placeholders get ids 1 to 5 and
            // setRecord can address any slot straight away.
            if (store.getNumRecords() == 0) {
                byte[] datas = {0x00};
                for (int i = 0; i < 5; i++) {
                    store.addRecord(datas, 0, datas.length);
                }
            }
            // 保存记录
            store.setRecord(index, bytes, 0, bytes.length);

        } // 捕获RMS异常
        catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

    }

    public final Saveable receive(int index) {
        if (index < 1 || index > 5) {
            System.out.println("参数不合格");
            return null;
        }
        try {
            // The enumeration is only used to walk record ids, and it is destroyed right after the
            // search to free it.
            RecordEnumeration enumeration = store.enumerateRecords(null, null, true);
            Saveable _data = findRecord(enumeration, index);
            enumeration.destroy();
            return _data;
        } // 捕获所有异常
        catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据ID读取记录
     *
     * @param enumeration 枚举实例
     * @param ID ID
     * @return 读取的数据，未找到时为null
     */
    private Saveable findRecord(RecordEnumeration enumeration, int ID) {
        // Scans ids in enumeration order until one equals ID, then reads that record into the
        // shared data object. A record too short for readFrom, such as a one-byte placeholder,
        // raises EOFException, which is printed. The scan then goes on, and since ids are unique
        // it ends in null.
        try {
            while (enumeration.hasNextElement()) {
                // 获取下一记录的ID
                int nextID = enumeration.nextRecordId();
                // ID匹配，则返回
                if (nextID == ID) {
                    // 将二进制数组封装为输入流，便于读取
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(nextID)));

                    try {
                        data.readFrom(dis);
                        // The same instance is returned on every successful read, so a later
                        // receive overwrites the result of an earlier one.
                        return data;
                    } catch (EOFException e) {
                        System.out.println(e);
                        e.printStackTrace();
                    }

                }
            }
        } catch (RecordStoreException e) {
            System.out.println(e);
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            System.out.println(e);
            e.printStackTrace();
            return null;
        }

        return null;
    }
}
