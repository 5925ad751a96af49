/*
 * Tracks 19 logical key slots, each mapped to a device key code through ids, and keeps a state, a
 * press time and a held-key list for each slot. Event callbacks feed press and release, poll ages
 * the states once per frame, and isPressed and the direction helpers read them. initialize must
 * run before any lookup, because until then every code in ids is 0. Every change goes through the
 * synchronized dispatch, so calls from the event thread and the game loop never interleave on the
 * shared arrays.
 */
package unnamed;

import com.kelen.main.GMidlet;

import java.util.Vector;

/**
 * 按键状态跟踪。
 */
public final class KeyInput {
    private static boolean enabled = false;
    /**
     * Slot indexes of the keys currently held, in press order with the newest last. Capacity
     * starts at 2 and grows by 2.
     */
    private static Vector activeIds = new Vector(2, 2);
    private static final byte[][] platformKeys;
    /**
     * Device key code for each slot. initialize fills it from one row of platformKeys.
     */
    private static byte[] ids;
    /**
     * State for each slot: 0 idle, 2 newly pressed, 4 pressed and already reported by isPressed, 3
     * held past 500 ms, 1 released and waiting for the next poll to clear it.
     */
    private static byte[] states;
    /**
     * Time of the last press for each slot, which poll uses to detect a hold.
     */
    private static long[] timestamps;

    static {
        // 各平台的键码表
        String[] platformNames = new String[]{"Nokia", "Motorokr", "Motorola", "SonyEricsson", "Samsung", "j2me",
                "SunMicrosystems_wtk", "MX6", "MotoA668"};
        // Rows 1 to 5 hold 19 codes each, in slot order. Row 0 is shorter, and its first entry
        // picks the row that initialize copies.
        platformKeys = new byte[][]{
                new byte[]{1, 3, 2, 5, 1, 1, 1,
                        2, 4},
                new byte[]{1, 2, 3, 4, 5, 6, 7,
                        42, 35, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57},
                new byte[]{1, 6, 2, 5, 20, 21, 22,
                        42, 35, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57},
                new byte[]{1, 2, 3, 4, 5, 21, 22,
                        42, 35, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57},
                new byte[]{15, 16, 17, 18, 24, 22, 21,
                        42, 35, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57},
                new byte[]{1, 2, 3, 4, 5, 6, 7,
                        117, 106, 109, 114, 116, 121, 102, 103, 104, 118, 98, 110}};
        ids = new byte[19];
        states = new byte[19];
        timestamps = new long[19];
    }

    public static void initialize() {
        Object platform = null;

        try {
            if ((platform = GMidlet.instance.getAppProperty("Platform")) == null) {
                System.getProperty("microedition.platform");
            }
        } catch (Exception e) {
        }

        // platformKeys[0][0] is 1, so this copies the 19 codes of row 1 into ids.
        System.arraycopy(platformKeys[platformKeys[0][0]], 0, ids, 0, 19);
    }

    public static void clear() {
        // Resets every slot to idle, zeroes the timestamps and empties the held list.
        dispatch(4, 0);
    }

    public static void press(int keyCode) {
        dispatch(0, keyCode);
    }

    public static void release(int keyCode) {
        dispatch(1, keyCode);
    }

    /**
     * Call once per frame. A released key (1) returns to idle on the next poll. A pressed key (2
     * or 4) becomes held (3) once more than 500 ms have passed since its press; for example, a key
     * pressed at t=0 and polled at t=600 moves to state 3.
     */
    public static void poll() {
        for (int i = 0; i < states.length; ++i) {
            switch (states[i]) {
                case 1:
                    dispatch(3, ids[i]);
                    break;

                case 2:
                    // 按下超过 500 毫秒后切换到状态 3
                    if (System.currentTimeMillis() - timestamps[i] > 500L) {
                        dispatch(2, ids[i]);
                    }

                    break;

                case 3:
                default:
                    break;

                case 4:
                    // 按下超过 500 毫秒后切换到状态 3
                    if (System.currentTimeMillis() - timestamps[i] > 500L) {
                        dispatch(2, ids[i]);
                    }
            }
        }
    }

    public static boolean isPressed(int index) {
        // Passes the slot's code through dispatch, which finds the slot again by that code. It
        // returns true only once per press, because it moves state 2 to 4.
        return dispatch(5, ids[index]);
    }

    private static int indexOf(int keyCode) {
        // Negative codes are matched by magnitude, so -5 and 5 find the same slot. Returns the
        // first matching slot, or -1 if none matches.
        int absCode = keyCode < 0 ? -keyCode : keyCode;

        for (int i = 0; i < ids.length; ++i) {
            if (ids[i] == absCode) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Action codes: 0 press, 1 release, 2 mark held, 3 clear one key, 4 clear all, 5 consume a
     * fresh press, 6 ask whether held, 7 consume a release, 8 clear all and report whether any key
     * was set, 9 ask whether any key is not idle. A code missing from ids returns false and
     * changes nothing.
     */
    private static synchronized boolean dispatch(int action, int keyCode) {
        int index;
        switch (action) {
            case 0:
                if ((index = indexOf(keyCode)) < 0) {
                    return false;
                } else {
                    states[index] = 2;
                    timestamps[index] = System.currentTimeMillis();
                    Integer pressedKey = new Integer(index);
                    // Pressing a key already in the list again moves it to the end, so getLastId
                    // sees it as the newest.
                    if (activeIds.contains(pressedKey)) {
                        int last = (Integer) activeIds.elementAt(activeIds.size() - 1);
                        if (pressedKey.intValue() != last) {
                            activeIds.removeElement(pressedKey);
                            activeIds.addElement(pressedKey);
                        }
                    } else {
                        activeIds.addElement(pressedKey);
                    }

                    return true;
                }

            case 1:
                if ((index = indexOf(keyCode)) < 0) {
                    return false;
                } else {
                    // The key leaves the held list at once, but its state stays 1 until poll
                    // clears it.
                    states[index] = 1;
                    Integer releasedKey = new Integer(index);
                    if (activeIds.contains(releasedKey)) {
                        activeIds.removeElement(releasedKey);
                    }

                    return true;
                }

            case 2:
                if ((index = indexOf(keyCode)) < 0) {
                    return false;
                } else {
                    states[index] = 3;
                    return true;
                }

            case 3:
                if ((index = indexOf(keyCode)) < 0) {
                    return false;
                } else {
                    states[index] = 0;
                    timestamps[index] = 0L;
                    Integer clearedKey = new Integer(index);
                    if (activeIds.contains(clearedKey)) {
                        activeIds.removeElement(clearedKey);
                    }

                    return true;
                }

            case 4:
                for (index = 0; index < states.length; ++index) {
                    states[index] = 0;
                    timestamps[index] = 0L;
                }

                activeIds.removeAllElements();
                return true;

            case 5:
                if ((index = indexOf(keyCode)) < 0) {
                    return false;
                } else if (states[index] == 2) {
                    // Moving to 4 rather than 0 keeps the key down while stopping repeat reports,
                    // and poll can still promote it to held.
                    states[index] = 4;
                    return true;
                } else {
                    return false;
                }

            case 6:
                if ((index = indexOf(keyCode)) < 0) {
                    return false;
                } else {
                    return states[index] == 3;
                }

            case 7:
                if ((index = indexOf(keyCode)) < 0) {
                    return false;
                } else if (states[index] == 1) {
                    states[index] = 0;
                    return true;
                } else {
                    return false;
                }

            case 8:
                int cleared = 0;

                for (index = 0; index < states.length; ++index) {
                    if (states[index] != 0) {
                        ++cleared;
                        states[index] = 0;
                        timestamps[index] = 0L;
                    }
                }

                activeIds.removeAllElements();
                if (cleared > 0) {
                    return true;
                } else {
                    return false;
                }

            case 9:
                for (index = 0; index < states.length; ++index) {
                    if (states[index] != 0) {
                        return true;
                    }
                }

                return false;

            default:
                return false;
        }
    }

    /**
     * Returns the slot of the newest held key, or -1 when none is held. If lastElement fails, the
     * result is also -1.
     */
    private static synchronized int getLastId() {
        int lastId = -1;
        if (activeIds.size() > 0) {
            Integer last = null;

            try {
                last = (Integer) activeIds.lastElement();
            } catch (Exception e) {
            }

            if (last != null) {
                lastId = last.intValue();
            }
        }

        return lastId;
    }

    /**
     * The five isLastKeyOf helpers pair the same slots as isUp to isFire, but they read the held
     * list without consuming anything.
     */
    public static boolean isLastKeyOf0Or11() {
        int lastId;
        return (lastId = getLastId()) == 0 || lastId == 11;
    }

    public static boolean isLastKeyOf1Or17() {
        int lastId;
        return (lastId = getLastId()) == 1 || lastId == 17;
    }

    public static boolean isLastKeyOf2Or13() {
        int lastId;
        return (lastId = getLastId()) == 2 || lastId == 13;
    }

    public static boolean isLastKeyOf3Or15() {
        int lastId;
        return (lastId = getLastId()) == 3 || lastId == 15;
    }

    public static boolean isLastKeyOf4Or14() {
        int lastId;
        return (lastId = getLastId()) == 4 || lastId == 14;
    }

    public static boolean isUp() {
        // The check short-circuits: if slot 0 reports a fresh press, slot 11 is not checked and
        // keeps its state 2 for a later call.
        return isPressed(0) || isPressed(11);
    }

    public static boolean isDown() {
        return isPressed(1) || isPressed(17);
    }

    public static boolean isLeft() {
        return isPressed(2) || isPressed(13);
    }

    public static boolean isRight() {
        return isPressed(3) || isPressed(15);
    }

    public static boolean isFire() {
        return isPressed(4) || isPressed(14);
    }
}
