/*
 * Holds parallel lookup tables where each names array pairs by index with an ids or codes array of
 * equal length, such as sceneNames[0] "COVER" with sceneIds[0] 1. Interface fields are implicitly
 * static and final and are set in textual order when the interface is initialized. That order
 * means tablesChecked, computed by checkTables, runs only after every table above it exists.
 */
package unnamed;

public interface GameConstants {
    /**
     * 28 entries, the same count as intParamCounts and as the command name list in createKeyNames.
     */
    public static final int[] stringParamCounts = new int[] {
        1, 1, 1, 1, -1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1,
        1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    /**
     * 28 entries, read by the same index as stringParamCounts.
     */
    public static final int[] intParamCounts = new int[] {
        1, 2, 2, 2, 0, 2, 6, 1, 1, 5, 3, 3, 1, 1,
        2, 1, 1, 0, 1, 2, 2, 2, 1, 2, 2, 0, 0, 1
    };
    public static final String[] keyNames = createKeyNames();
    /**
     * Pairs by index with keyNames, so KEY_UP maps to -1 and KEY_CMDRIGHT to -7.
     */
    public static final int[] keyCodes = new int[] {
        -1, -2, -3, -4,
        -5, -6, -7
    };
    
    /**
     * Pairs by index with aiStateIds; each id equals its index.
     */
    public static final String[] aiStateNames =
            new String[] {"STANDSTILL", "CLOSEUP", "GOTAWAY", "RANDOM", "FOLLOW", "MONSTER"};
            
    public static final int[] aiStateIds =
            new int[] {0, 1, 2, 3, 4, 5};
    
    public static final String[] sceneNames =
            new String[] {"COVER", "NORM", "BATTLE", "MENU_SPSHOP", "SHOP",
                        "INFO", "MOVIE", "PAUSE", "SMS"};
                        
    /**
     * Scene ids start at 1, so each id is its index in sceneNames plus one; SHOP at index 4 has id
     * 5.
     */
    public static final int[] sceneIds =
            new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9};
            
    public static final String[] directionNames = new String[] {"DOWN", "UP", "LEFT", "RIGHT"};
    public static final int[] directionIds = new int[] {0, 1, 2, 3};
    
    /**
     * Must stay below every table that checkTables reads; declared above them, it would see null
     * entries.
     */
    public static final boolean tablesChecked = checkTables();
    
    /**
     * Returns the seven key names, one per entry of keyCodes and in the same order.
     */
    static String[] createKeyNames() {
        String[] commandNames = new String[] {
            "DefConst", "JME", "JMB", "JMS", "Const", "setShow", "initActor",
            "closedAI", "openAI", "playAction", "setPosstion", "moveActor",
            "deleteActor", "waitTime", "dialog", "messageTips", "goto", "empty",
            "resultMessageTips", "lockKeyOrLogic", "setActorNoEnemy",
            "setFlashScreen", "setShakeScreen", "setScreenColor", "bindCamera",
            "deleteAllMonster", "deleteAllSkill", "setCountdown"
        };
        String[] commandNamesCopy = new String[] {
            "DefConst", "JME", "JMB", "JMS", "Const", "setShow", "initActor",
            "closedAI", "openAI", "playAction", "setPosstion", "moveActor",
            "deleteActor", "waitTime", "dialog", "messageTips", "goto", "empty",
            "resultMessageTips", "lockKeyOrLogic", "setActorNoEnemy",
            "setFlashScreen", "setShakeScreen", "setScreenColor", "bindCamera",
            "deleteAllMonster", "deleteAllSkill", "setCountdown"
        };
        return new String[] {
            "KEY_UP", "KEY_DOWN", "KEY_LEFT", "KEY_RIGHT",
            "KEY_FIRE", "KEY_CMDLEFT", "KEY_CMDRIGHT"
        };
    }
    
    /**
     * Gathers the four name tables and the four id tables in matching order, keyNames beside
     * keyCodes through directionNames beside directionIds, and returns true.
     */
    public static boolean checkTables() {
        String[][] stringTables = new String[][] {
            keyNames, aiStateNames, sceneNames, directionNames
        };
        int[][] intTables = new int[][] {
            keyCodes, aiStateIds, sceneIds, directionIds
        };
        
        return true;
    }
}
