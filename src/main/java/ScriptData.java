/*
 * Holds the game's story state and script text in static fields, and loads one map row from a
 * bundled binary resource. The dialogue, speaker and taunt loaders each switch on a level id from
 * 1 to 10 and replace the matching static arrays; any other id leaves those arrays as they were. A
 * win in loadDialogue also raises GameCanvas.aiLevel and opens entries in the unlocked table.
 * loadMap is the only instance entry point. It opens /map.bin through openMapStream, reads one
 * entry using entryLength and the static index table, closes the stream, and then has readRowTiles
 * cut one 14-column row out of that entry into rowTiles.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class ScriptData {
    /**
     * skipIntro, gameState, storyMode and phase are public mutable statics with these start
     * values. No method in this class reads or writes them, so changing their defaults affects
     * only the code that uses them elsewhere.
     */
    public static boolean skipIntro = false;
    public static byte gameState = 0;
    public static boolean storyMode = false;
    public static byte phase = 0;
    /**
     * One public mutable int per named hand. The values are not consecutive (2, 4 and 10 do not
     * appear), and no method in this class reads them, so any meaning they carry comes from their
     * users.
     */
    public static int plainWinAnim = 0;
    public static int selfDrawAnim = 1;
    public static int sevenPairsAnim = 3;
    public static int fullFlushAnim = 5;
    public static int allPungsAnim = 6;
    public static int pureStraightAnim = 7;
    public static int mixedTripleChowAnim = 8;
    public static int triplePungAnim = 9;
    public static int halfFlushAnim = 11;
    /**
     * Like the flags above, activeTip is only declared here and starts at 0.
     */
    public static byte activeTip = 0;
    /**
     * One flag per level slot, indices 0 to 9. Slot 0 starts open, and unlockLevels only ever sets
     * flags to true, so nothing in this class closes a slot again. A win at level ids 1 to 5 opens
     * slots 0 through that same id.
     */
    public static boolean[] unlocked = new boolean[] { true, false, false, false, false, false, false, false, false, false };
    /**
     * Post-match lines filled by loadDialogue. Each string starts and ends with slash-prefixed
     * two-digit tokens, and at least one also has tokens in the middle, so the strings are not
     * plain display text and edits should keep that shape.
     */
    public static String[] dialogueLines = null;
    /**
     * Taunt arrays for the current level. loadTaunts always assigns playerLines and opponentLines
     * together in the same case, and clearLines resets both to null.
     */
    public static String[] playerLines = null;
    public static String[] opponentLines = null;
    /**
     * A pair of names, each ending in a colon. It is set by loadSpeakers or loadTalkSpeakers,
     * whichever ran last, and reset to null by clearLines.
     */
    public static String[] speakerNames = null;
    /**
     * Entry count of the most recently opened map resource, read as an unsigned short, so it lies
     * in 0 to 65535.
     */
    public int entryCount = 0;
    /**
     * Index table of the map resource being read: entryCount big-endian ints, each the end offset
     * of an entry counted from the first byte after the table. It is static, so all instances
     * share it, and closeStream sets it to null. entryLength therefore only works between
     * openMapStream and closeStream.
     */
    public static byte[] indexData;
    /**
     * Raw bytes of the entry read by loadMap. It is non-null only between the read and the end of
     * readRowTiles, which drops it.
     */
    public byte[] mapData = null;
    /**
     * The 14 values of the row chosen by the last loadMap, each a 16-bit value cut to its low
     * byte. It is null while a load is running and after a load that threw.
     */
    public byte[] rowTiles = null;

    /**
     * Opens every slot from 0 through upTo inclusive, so unlockLevels(2) sets indices 0, 1 and 2.
     * A negative upTo changes nothing. An upTo of 10 or more opens slots 0 to 9 and then throws
     * ArrayIndexOutOfBoundsException. The wins in loadDialogue pass at most 8.
     */
    public static void unlockLevels(byte upTo) {
        int i = 0;
        while (i <= upTo) {
            unlocked[i] = true;
            i++;
        }
    }

    /**
     * Fills dialogueLines with the post-match script for a level. Only a win advances
     * GameCanvas.aiLevel, unlocks levels and resets GameCanvas.currentTalkId to -1. A loss only swaps in
     * a single line. An id outside 1..10 matches no case, so the previous dialogueLines stays in
     * place.
     */
    public static void loadDialogue(byte levelId, boolean playerWon) {
        switch (levelId) {
            case 1:
                dialogueLines = null;
                if (playerWon) {
                    dialogueLines = new String[] { "/04/05\u770b\u5c0f\u864e\u5982\u6b64\u8ba4\u771f\uff0c\u770b\u6765\u5bf9\u5c0f\u59b9\u786e\u662f\u8bda\u5fc3\u8bda\u610f\u554a\u3002/04", "/06/11\uff08\u4e0d\u4f1a\u5403\u918b\u53cd\u6094\u4e86\u5427\uff1f\uff09\u54ea\u6709\u54ea\u6709\uff01\u5bb9\u513f\u624d\u662f\u5c0f\u864e\u7684\u597d\u592b\u4eba\uff01/10", "/00/01\u7b97\u4e86\uff0c\u4f60\u8981\u662f\u771f\u5fc3\u559c\u6b22\u73b2\u513f\uff0c\u53bb\u6c88\u5e84\u627e\u7239\u7239\u5427\uff0c\u5fc5\u987b\u5f97\u7239\u7239\u540c\u610f\u624d\u884c\u3002/02" };
                    // For level ids 1 to 5, a win sets aiLevel to one more than the level won;
                    // here level 1 gives 2. For ids 7 to 9 it is set equal to the level id.
                    GameCanvas.aiLevel = 2;
                    unlockLevels((byte) 1);
                    GameCanvas.currentTalkId = -1;
                } else {
                    // A loss yields a one-element array, so anything stepping through
                    // dialogueLines after a loss sees exactly one line.
                    dialogueLines = new String[] { "/10/11\u76f8\u516c\u4f60\u4e0d\u8ba4\u771f\u966a\u5bb9\u513f\u6253\u724c\uff0c\u8fd9\u6280\u672f\u60f3\u53bb\u627e\u6211\u59b9\u59b9\uff01\u518d\u7ec3\u7ec3\u5427\uff01/10/02" };
                }
                break;
            case 2:
                dialogueLines = null;
                if (playerWon) {
                    dialogueLines = new String[] { "/06/03\u4f60\u5c0f\u5b50\u957f\u672c\u4e8b\u4e86\u554a\uff01/02", "/08/09\u662f\u5cb3\u7236\u5927\u4eba\u60a8\u624b\u4e0b\u7559\u60c5\u8ba9\u7740\u5c0f\u864e\u4e86\uff01/10", "/04/05\u54fc\uff01\u53c8\u6765\u62cd\u9a6c\u5c41\uff01\u6211\u4e5f\u4e0d\u6321\u4f60\u4e86\uff01\u53bb\u627e\u73b2\u513f\u5427\uff01/04", "/22/21\u5c0f\u864e\u62dc\u8c22\u5cb3\u7236\u5927\u4eba\uff01/20" };
                    GameCanvas.aiLevel = 3;
                    unlockLevels((byte) 2);
                    GameCanvas.currentTalkId = -1;
                } else {
                    dialogueLines = new String[] { "/06/05\u5c31\u4f60\u8fd9\u4f0e\u4fe9\uff01\u8d81\u65e9\u56de\u53bb\u7ec3\u7ec3\u5427\uff01/04" };
                }
                break;
            case 3:
                dialogueLines = null;
                if (playerWon) {
                    dialogueLines = new String[] { "/08/03\u5c0f\u864e\u54e5\uff01\u4f60\u6b3a\u8d1f\u4eba\u3002/07", "/22/21\u54c8\u54c8\uff01\u8ba9\u4f60\u89c1\u8bc6\u4e0b\u76f8\u516c\u7684\u672c\u4e8b\uff01\u5fc3\u670d\u53e3\u670d\u6ca1\uff01/20", "/09/02\u4e0d\u77e5\u7f9e\uff01/09", "/27/01\u4e0d\u8fc7\u73b2\u513f\u4f60\u724c\u6280\u6bd4\u4f60\u7239\u7239\u5389\u5bb3\u597d\u591a\u554a\u3002/00", "/09/02\u662f\u8d4c\u9986\u7684\u548f\u8bd7\u59d0\u59d0\u6559\u6211\u7684\uff0c\u4ecb\u7ecd\u4f60\u4eec\u8ba4\u8bc6\u554a\u3002/04", "/14/13\u8d4c\u9986\uff1f\u548f\u8bd7\u4e48\uff1f\u6211\u5f97\u53bb\u9886\u6559\u4e00\u756a\u3002/12" };
                    GameCanvas.aiLevel = 4;
                    unlockLevels((byte) 3);
                    GameCanvas.currentTalkId = -1;
                } else {
                    dialogueLines = new String[] { "/11/03\u8fd9\u6c34\u5e73\u8fd8\u60f3\u5a36\u6211\uff01\u522b\u505a\u68a6\u4e86\uff01/07" };
                }
                break;
            case 4:
                dialogueLines = null;
                if (playerWon) {
                    dialogueLines = new String[] { "/18/08\u6709\u70b9\u672c\u4e8b\u554a\uff01/07", "/23/11\u627f\u8ba9\u5566\uff01\u548f\u8bd7\u8fd8\u6ca1\u56de\u7b54\u5c0f\u864e\u7684\u95ee\u9898\u5462\uff01/23", "/06/05\u5230\u4f60\u8001\u53cb\u795d\u5c0f\u5c71\u5bb6\u4f60\u81ea\u7136\u660e\u767d\u4e86\uff01/04", "/15/16\u54ce\u548f\u8bd7\u4f60\u522b\u8d70\u554a\uff01\uff01\u795d\u5bb6\uff1f\uff1f\uff1f/15" };
                    GameCanvas.aiLevel = 5;
                    // This case resets currentTalkId before calling unlockLevels, the reverse of
                    // the other cases. Since unlockLevels touches only the unlocked table, the
                    // order has no effect.
                    GameCanvas.currentTalkId = -1;
                    unlockLevels((byte) 4);
                } else {
                    dialogueLines = new String[] { "/13/12\u4f60\u8fd9\u6837\u4e5f\u80fd\u8d62\u73b2\u513f\uff1f\u771f\u4e0d\u53ef\u601d\u8bae\uff01/11" };
                }
                break;
            case 5:
                dialogueLines = null;
                if (playerWon) {
                    dialogueLines = new String[] { "/02/03\u4f60\u5c0f\u5b50\u957f\u672c\u4e8b\u4e86\u554a\uff01/02", "/22/03\u54c8\u54c8\uff0c\u5feb\u8ddf\u5144\u5f1f\u8bf4\u8bf4\uff0c\u4e3a\u4ec0\u4e48\u8981\u4f11\u4e86\u5ac2\u5b50\u554a\u3002/02", "/08/07\u8fd9\u5a46\u5a18\u5929\u5929\u5c31\u77e5\u9053\u5728\u8d4c\u573a\u73a9\uff01\u5fc3\u91cc\u54ea\u6709\u6211\u8fd9\u76f8\u516c\uff01/06", "/28/05\u554a\u3002\u4f1a\u4e0d\u4f1a\u6709\u4ec0\u4e48\u82e6\u8877\u554a\uff1f/04", "/04/05\u5979\u80fd\u6709\u4ec0\u4e48\u82e6\u8877\uff0c\u4f60\u8981\u662f\u60f3\u95ee\u4e0b\u6b21\u6765\u8fd9\u513f\u95ee\u5979\uff01/04/03\u8d70\uff01\u559d\u9152\u53bb\uff01/02", "/08/09\u597d\uff01\u54b1\u5144\u5f1f\u53bb\u7545\u996e\u4e00\u756a\u3002/08" };
                    GameCanvas.aiLevel = 6;
                    unlockLevels((byte) 5);
                    GameCanvas.currentTalkId = -1;
                } else {
                    dialogueLines = new String[] { "/11/10\u5144\u5f1f\u554a\u4f60\u8fd9\u6c34\u5e73\uff01\u4e0d\u884c\u554a\uff01\u54c8\u54c8\u3002\u3002/09" };
                }
                break;
            case 6:
                dialogueLines = null;
                // This win sets no aiLevel and unlocks nothing. Case 10's win does the same.
                // From case 7 on, each unlock index is one less than the level id.
                if (playerWon) {
                    dialogueLines = new String[] { "/20/07\u5c0f\u864e\uff0c\u5c0f\u5c71\u53ef\u4ece\u6ca1\u597d\u597d\u966a\u8fc7\u6211\u8fd9\u4e48\u4e45\u3002/06", "/23/11\u4ee5\u540e\u60f3\u73a9\u4e86\u968f\u65f6\u627e\u5c0f\u864e\uff01\u968f\u65f6\u5949\u966a\uff01/10", "/04/05\u90a3\u548f\u8bd7\u6709\u4e00\u4e8b\u76f8\u6c42\uff0c\u5ae3\u7ea2\u9601\u67f3\u8bd7\u8bd7\u624b\u4e2d\u6709\u4e00\u591c\u5149\u73e0\u9497\uff0c/04/05\u5c0f\u864e\u80fd\u5426\u5e2e\u6211\u8d62\u6765\uff1f/00", "/15/16\u591c\u5149\u73e0\u9497\uff1f/15", "/20/09\u90a3\u662f\u6211\u5a18\u7684\u9057\u7269\uff0c\u6211\u4e00\u76f4\u6d41\u8fde\u8d4c\u573a\u5c31\u4e3a\u6253\u542c\u5b83\u7684\u6d88\u606f\u3002/08", "/29/03\u90a3\u597d\uff01\u5c0f\u864e\u4e00\u5b9a\u5c3d\u529b\uff01/02" };
                } else {
                    dialogueLines = new String[] { "/20/01\u5c0f\u864e\u554a\uff0c\u8fd8\u662f\u518d\u548c\u4f60\u5144\u5f1f\u53bb\u7ec3\u7ec3\u5427\u3002/00" };
                }
                break;
            case 7:
                dialogueLines = null;
                if (playerWon) {
                    dialogueLines = new String[] { "/15/16\u597d\u5c0f\u5b50\uff01\u7b49\u7740\u77a7\uff01/15", "/22/21\u54fc\uff01\u96d5\u866b\u5c0f\u6280\uff01\u59a8\u788d\u6211\u4e8b\uff01\u53ea\u80fd\u6539\u65e5\u518d\u6765\u4e86\u3002/20" };
                    GameCanvas.aiLevel = 7;
                    unlockLevels((byte) 6);
                    GameCanvas.currentTalkId = -1;
                } else {
                    dialogueLines = new String[] { "/30/18\u5c31\u4f60\u8fd9\u51e0\u4e0b\u4e09\u811a\u732b\u529f\u592b\u4e5f\u60f3\u627e\u6211\u7684\u8bd7\u8bd7\uff01\u6eda\u56de\u53bb\u5427\uff01\u54c8\u54c8\u3002/17" };
                }
                break;
            case 8:
                dialogueLines = null;
                if (playerWon) {
                    dialogueLines = new String[] { "/16/05\u516c\u5b50\u6709\u8fd9\u7b49\u8eab\u624b\uff0c\u73e0\u9497\u8bd7\u8bd7\u53cc\u624b\u5949\u4e0a\u3002/04", "/22/21\u591a\u8c22\u59d1\u5a18\u4e86\uff01\u6ca1\u60f3\u5230\u8bd7\u8bd7\u59d1\u5a18\u5982\u6b64\u5927\u5ea6\uff01/20", "/25/01\u516c\u5b50\u4e0d\u4f3c\u4f1a\u6765\u5ae3\u7ea2\u9601\u7684\u4eba\uff0c\u4ee5\u4f60\u7684\u724c\u6280\uff0c\u5b8c\u5168\u53ef\u4ee5\u6311\u6218\u81ea\u6478\u738b\u4e86\uff01/00", "/17/16\u81ea\u6478\u738b\uff1f\u51e4\u4eea\u5a18\u5a18/15\uff1f/03\u8bd7\u8bd7\u59d1\u5a18\u4e0d\u662f\u8bf4\u7b11\u5427\uff1f/02", "/25/01\u5c31\u662f\u51e4\u4eea\u5a18\u5a18\uff0c\u4f60\u8981\u5148\u8fc7\u77e5\u5e9c\u6587\u5927\u4eba\u90a3\u5173\uff0c\u624d\u6709\u673a\u4f1a\u89c1\u51e4\u4eea\u5a18\u5a18\u3002/00", "/22/21\u6211\u771f\u6709\u8fd9\u672c\u4e8b\uff1f\u4e0d\u5982\u8bd5\u8bd5\u53bb\u3002/20" };
                    GameCanvas.aiLevel = 8;
                    unlockLevels((byte) 7);
                    GameCanvas.currentTalkId = -1;
                } else {
                    dialogueLines = new String[] { "/24/15\u516c\u5b50\u6539\u5929\u518d\u6765\u73a9\u554a\u3002\u54c8\u54c8\u3002/14" };
                }
                break;
            case 9:
                dialogueLines = null;
                if (playerWon) {
                    dialogueLines = new String[] { "/14/15\u6ca1\u60f3\u5230\u5c0f\u864e\u8001\u5f1f\u6280\u827a\u7a81\u98de\u731b\u8fdb\u554a\uff01/14", "/23/11\u627f\u8ba9\u627f\u8ba9\u4e86\uff01\u54c8\u54c8\u3002/10", "/02/03\u4e3a\u5144\u4e5f\u7518\u62dc\u4e0b\u98ce\u4e86\uff0c\u6211\u7ed9\u4f60\u62a5\u4e0a\u540d\u53bb\u3002\u53bb\u5a18\u5a18\u5e9c\u90b8\u6311\u6218\u81ea\u6478\u738b\u5427\uff01/02", "/21/21\u591a\u8c22\u6587\u5144\uff01/20" };
                    GameCanvas.aiLevel = 9;
                    unlockLevels((byte) 8);
                    GameCanvas.currentTalkId = -1;
                } else {
                    dialogueLines = new String[] { "/18/09\u5144\u5f1f\u8fd9\u6c34\u5e73\u602a\u4e0d\u5f97\u4e3a\u5144\u554a\uff0c\u7ec3\u7ec3\u518d\u6765\u5427\u3002/08" };
                }
                break;
            case 10:
                dialogueLines = null;
                if (playerWon) {
                    dialogueLines = new String[] { "/15/16\u606d\u559c\u5c0f\u864e\uff01\u4f60\u73b0\u5728\u662f\u65b0\u4e00\u4ee3\u7684\u81ea\u6478\u738b\u4e86\uff01/15", "/22/11\u627f\u8ba9\u627f\u8ba9\u4e86\uff01\u54c8\u54c8\u3002/10", "/15/05\u4ee5\u540e\u968f\u65f6\u53ef\u4ee5\u627e\u4efb\u4f55\u4eba\u6253\u724c\u4e86\uff0c\u6ca1\u4eba\u6562\u62d2\u7edd\u4f60\u4e86\u3002/04", "/15/16\u90a3\u5a18\u5a18\uff1f/15", "/22/23\u55ef~\u81ea\u7136\u4e5f\u5305\u62ec\u6211\uff01/22", "/23/11\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\uff01/10" };
                } else {
                    dialogueLines = new String[] { "/24/03\u518d\u8fc7\u51e0\u5e74\u6216\u8bb8\u80fd\u6253\u8d25\u6211\u3002\u56de\u5bb6\u7ec3\u7ec3\u5427\u3002/02" };
                }
                break;
        }
    }

    /**
     * Resets the three arrays filled by loadTaunts and the speaker loaders. After this, a level id
     * outside 1 to 10 leaves them null rather than holding the previous level's text.
     * dialogueLines is not touched here.
     */
    public static void clearLines() {
        playerLines = null;
        opponentLines = null;
        speakerNames = null;
    }

    /**
     * Sets speakerNames for ids 1 to 10. The second entry is the same string in every case, while
     * the first entry changes with the level. Any other id leaves speakerNames unchanged.
     */
    public static void loadSpeakers(byte levelId) {
        switch (levelId) {
            case 1:
                speakerNames = new String[] { "\u6c88\u79cb\u5bb9:", "\u5510\u5c0f\u864e:" };
                break;
            case 2:
                speakerNames = new String[] { "\u6c88\u8001\u7237:", "\u5510\u5c0f\u864e:" };
                break;
            case 3:
                speakerNames = new String[] { "\u6c88\u79cb\u73b2:", "\u5510\u5c0f\u864e:" };
                break;
            case 4:
                speakerNames = new String[] { "\u7a0b\u548f\u8bd7:", "\u5510\u5c0f\u864e:" };
                break;
            case 5:
                speakerNames = new String[] { "\u795d\u5c0f\u5c71:", "\u5510\u5c0f\u864e:" };
                break;
            case 6:
                speakerNames = new String[] { "\u7a0b\u548f\u8bd7:", "\u5510\u5c0f\u864e:" };
                break;
            case 7:
                speakerNames = new String[] { "\u6587\u516c\u5b50:", "\u5510\u5c0f\u864e:" };
                break;
            case 8:
                speakerNames = new String[] { "\u67f3\u8bd7\u8bd7:", "\u5510\u5c0f\u864e:" };
                break;
            case 9:
                speakerNames = new String[] { "\u6587\u8001\u7237:", "\u5510\u5c0f\u864e:" };
                break;
            case 10:
                speakerNames = new String[] { "\u4e0a\u5b98\u51e4\u4eea:", "\u5510\u5c0f\u864e:" };
                break;
        }
    }

    /**
     * Gives the same names as loadSpeakers for every level except 2 and 3. For those two, the pair
     * is swapped so the string shared by all levels comes first. Code that switches between the
     * two loaders for those levels will see the names in opposite positions.
     */
    public static void loadTalkSpeakers(byte levelId) {
        switch (levelId) {
            case 1:
                speakerNames = new String[] { "\u6c88\u79cb\u5bb9:", "\u5510\u5c0f\u864e:" };
                break;
            case 2:
                speakerNames = new String[] { "\u5510\u5c0f\u864e:", "\u6c88\u8001\u7237:" };
                break;
            case 3:
                speakerNames = new String[] { "\u5510\u5c0f\u864e:", "\u6c88\u79cb\u73b2:" };
                break;
            case 4:
                speakerNames = new String[] { "\u7a0b\u548f\u8bd7:", "\u5510\u5c0f\u864e:" };
                break;
            case 5:
                speakerNames = new String[] { "\u795d\u5c0f\u5c71:", "\u5510\u5c0f\u864e:" };
                break;
            case 6:
                speakerNames = new String[] { "\u7a0b\u548f\u8bd7:", "\u5510\u5c0f\u864e:" };
                break;
            case 7:
                speakerNames = new String[] { "\u6587\u516c\u5b50:", "\u5510\u5c0f\u864e:" };
                break;
            case 8:
                speakerNames = new String[] { "\u67f3\u8bd7\u8bd7:", "\u5510\u5c0f\u864e:" };
                break;
            case 9:
                speakerNames = new String[] { "\u6587\u8001\u7237:", "\u5510\u5c0f\u864e:" };
                break;
            case 10:
                speakerNames = new String[] { "\u4e0a\u5b98\u51e4\u4eea:", "\u5510\u5c0f\u864e:" };
                break;
        }
    }

    /**
     * Fills both taunt arrays for one level in a single case, so they always come from the same
     * level. playerLines has eleven entries in every case. opponentLines has nine in every case
     * except level 1, which has eight, so an opponent index valid for one level need not be valid
     * for another.
     */
    public static void loadTaunts(byte levelId) {
        switch (levelId) {
            case 1:
                playerLines = new String[] { "\u7ed9\u4f60\u5403\uff01\u6211\u4e0d\u7a00\u7f55\uff01", "\u554a\uff01\u8fd9\u6837\u7684\u724c\u4f60\u4e5f\u5403\u554a\u3002", "\u770b\u6211\u9001\u591a\u597d\u7684\u724c\u7ed9\u4f60\uff01", "\u4eba\u5bb6\u62c6\u724c\u90fd\u8ba9\u4f60\u7ed9\u78b0\u4e86\u3002", "\u76f8\u516c\u8d8a\u6765\u8d8a\u5389\u5bb3\u4e86\uff01", "\u770b\u6211\u9001\u591a\u597d\u7684\u724c\u7ed9\u4f60\uff01", "\u76f8\u516c\u624b\u6c14\u90a3\u4e48\u597d\u554a\uff01", "\u600e\u4e48\u5bb9\u513f\u90fd\u6293\u4e0d\u5230\u6760\u5462\uff1f", "\u60f3\u90a3\u4e48\u4e45\u554a\uff01\u5feb\u6253\u724c\uff01", "\u5bb9\u513f\u5fc3\u90fd\u7b49\u51c9\u4e86\uff01", "\u76f8\u516c\uff0c\u4f60\u5feb\u4e00\u70b9\u6253\u724c\u5566\uff01" };
                opponentLines = new String[] { "\u54ce\u5440\uff01\u6765\u5403\u4e00\u4e2a\uff01\uff01", "\u54c8\u54c8\uff01\u6b63\u597d\u7f3a\u8fd9\u4e2a\u724c\u5566\uff01", "\u76f8\u516c\uff01\u6211\u5403\u724c\u54af\uff01", "\u5c0f\u5fc3\u6253\u54df\uff01\u78b0\uff01", "\u5c0f\u5fc3\u6253\u54df\uff01\u78b0\uff01", "\u54c7\uff01\u9001\u6211\u4e00\u4e2a\u597d\u724c\uff01", "\u7ec8\u4e8e\u6478\u5230\u6760\u5566\uff01", "\u4e0d\u597d\u610f\u601d!\u6760\u4e86\uff01\u54c8\u54c8\uff01" };
                break;
            case 2:
                playerLines = new String[] { "\u5c31\u77e5\u9053\u5403\uff01", "\u5403\u5b8c\u5feb\u6253\u724c \uff01", "\u8fd9\u79cd\u724c\u4f60\u4e5f\u5403\uff01", "\u5c0f\u5b50\u624b\u6c14\u4e0d\u9519\u554a\uff01", "\u4f60\u8fd8\u771f\u662f\u4e00\u4e2a\u724c\u90fd\u4e0d\u653e\u8fc7\uff01", "\u53c8\u78b0\u554a\uff01", "\u5c0f\u5b50\u8fd0\u6c14\u5f88\u597d\u554a\uff01", "\u6760\u5b8c\u8d76\u7d27\u6253\u724c \uff01", "\u8d76\u7d27\u6253\u724c \uff01", "\u600e\u4e48\u8fd8\u6ca1\u6253\u554a\uff01\u5feb\u4e00\u70b9 \uff01", "\u4f60\u5728\u60f3\u4ec0\u4e48\u554a\u81ed\u5c0f\u5b50\uff01\u5feb\u51fa\u724c\uff01 " };
                opponentLines = new String[] { "\u54c8\u54c8\uff01\u770b\u8001\u7237\u5b50\u6211\u5403 \uff01", "\u4e0d\u9519\u4e0d\u9519\uff01\u597d\u724c \uff01", "\u6765\uff01\u5403\u4e00\u4e2a \uff01", "\u6ce8\u610f\u4e86\uff01\u78b0 \uff01", "\u6ce8\u610f\u4e86\uff01\u78b0 \uff01", "\u78b0\u78b0\u78b0\uff01\u54c8\u54c8 \uff01", "\u8001\u7237\u5b50\u6478\u5230\u4e2a\u6760\uff01\u54c8 \uff01", "\u4e0d\u597d\u610f\u601d!\u6760\u4e86 \uff01", "\u4e0d\u597d\u610f\u601d!\u6760\u4e86\uff01\u54c8\u54c8\uff01" };
                break;
            case 3:
                playerLines = new String[] { "\u5403\u5427\uff01\u6211\u4e0d\u7a00\u7f55\uff01 ", "\u554a\uff01\u8fd9\u6837\u7684\u724c\u4f60\u4e5f\u5403\u554a !", "\u5403\u4e86\u6211\u591a\u597d\u7684\u724c\u5440 !", "\u4eba\u5bb6\u62c6\u724c\u90fd\u8ba9\u4f60\u7ed9\u78b0\u4e86 !", "\u5c0f\u864e\u54e5\u8d8a\u6765\u8d8a\u5389\u5bb3\u4e86 ", "\u6253\u5f97\u5f88\u597d\u561b\uff01", "\u5c0f\u864e\u54e5\u4f60\u624b\u6c14\u600e\u4e48\u90a3\u4e48\u597d\u554a\uff01", "\u600e\u4e48\u73b2\u513f\u90fd\u6293\u4e0d\u5230\u6760\u5462\uff01", "\u60f3\u90a3\u4e48\u4e45\u554a\uff01\u5feb\u6253\u724c\uff01", "\u600e\u4e48\u8fd8\u6ca1\u6253\u554a\uff01\u5feb\u4e00\u70b9\uff01", "\u5c0f\u864e\u54e5\uff0c\u4f60\u5feb\u4e00\u70b9\u6253\u724c\u5566\uff01" };
                opponentLines = new String[] { "\u54ce\u5440\uff01\u6765\u5403\u4e00\u4e2a\uff01", "\u54c8\u54c8\uff01\u6b63\u597d\u7f3a\u8fd9\u4e2a\u724c\u5566\uff01", "\u5c0f\u864e\u54e5\uff01\u6211\u5403\u724c\u54af\uff01", "\u5c0f\u5fc3\u6253\u54df\uff01\u78b0\uff01", "\u5c0f\u5fc3\u6253\u54df\uff01\u78b0\uff01", "\u54c7\uff01\u9001\u6211\u4e00\u4e2a\u597d\u724c\uff01", "\u7ec8\u4e8e\u6478\u5230\u6760\u5566\uff01", "\u4e0d\u597d\u610f\u601d!\u6760\u4e86 \uff01", "\u4e0d\u597d\u610f\u601d!\u6760\u4e86\uff01\u54c8\u54c8\uff01" };
                break;
            case 4:
                playerLines = new String[] { "\u5c31\u77e5\u9053\u5403\uff01", "\u5403\u4e2a\u8fd9\u6837\u7684\u724c\u554a\uff01", "\u5c0f\u864e\uff0c\u770b\u6211\u7ed9\u4f60\u591a\u597d\u7684\u724c\u5403\uff01", "\u4eba\u5bb6\u62c6\u724c\u90fd\u8ba9\u4f60\u7ed9\u78b0\u4e86\uff01", "\u4f60\u4e5f\u7ed9\u6211\u4e2a\u597d\u724c\u78b0\u78b0\u554a\uff01", "\u6253\u5f97\u5f88\u597d\u561b\uff01", "\u4f60\u624b\u6c14\u600e\u4e48\u90a3\u4e48\u597d\u5462\uff01", "\u6211\u4e5f\u8981\u6765\u4e2a\u6760\uff01", "\u60f3\u90a3\u4e48\u4e45\u554a\uff01\u5feb\u6253\u724c\uff01", "\u600e\u4e48\u8fd8\u6ca1\u6253\u554a\uff01\u5feb\u4e00\u70b9\uff01", "\u8111\u5b50\u60f3\u4ec0\u4e48\u53bb\u4e86\uff01\u51fa\u724c\u51fa\u724c\uff01" };
                opponentLines = new String[] { "\u54c8\uff01\u770b\u6211\u5403\uff01", "\u54c8\u54c8\uff01\u6b63\u597d\u7f3a\u8fd9\u4e2a\u724c\u5566\uff01", "\u54df\uff01\u7ed9\u6211\u4e2a\u597d\u724c\uff01", "\u5c0f\u5fc3\u6253\u54df\uff01\u78b0\uff01", "\u5c0f\u5fc3\u6253\u54df\uff01\u78b0\uff01", "\u78b0\u54af\uff01", "\u7ec8\u4e8e\u6478\u5230\u6760\u5566\uff01", "\u4e0d\u597d\u610f\u601d!\u6760\u4e86 \uff01", "\u4e0d\u597d\u610f\u601d!\u6760\u4e86\uff01\u54c8\u54c8\uff01" };
                break;
            case 5:
                playerLines = new String[] { "\u5c0f\u864e\u4f60\u8fd8\u662f\u90a3\u4e48\u80fd\u5403\uff01", "\u9001\u5144\u5f1f\u6211\u5403\u4e00\u4e2a\u554a\uff01", "\u8fd9\u79cd\u724c\u4e5f\u5403\uff01", "\u5c0f\u5b50\u624b\u6c14\u4e0d\u9519\u554a\uff01", "\u4f60\u4e5f\u7ed9\u6211\u4e2a\u597d\u724c\u78b0\u78b0\u554a\uff01", "\u5f88\u4f1a\u6253\u561b\uff01", "\u81ed\u5c0f\u5b50\u8fd0\u6c14\u5f88\u597d\u554a\uff01", "\u6760\u5b8c\u8d76\u7d27\u6253\u724c\uff01", "\u81ed\u5c0f\u5b50\u8d76\u7d27\u6253\u724c\uff01", "\u600e\u4e48\u8fd8\u6ca1\u6253\u554a\uff01\u5feb\u4e00\u70b9\uff01", "\u4f60\u5728\u60f3\u4ec0\u4e48\u554a\uff01\u5feb\u51fa\u724c\uff01" };
                opponentLines = new String[] { "\u5144\u5f1f\u6211\u4e5f\u662f\u5f88\u80fd\u5403\u7684\uff01\u54c8\u54c8", "\u4e0d\u9519\u4e0d\u9519\uff01\u597d\u724c\uff01", "\u54df\uff01\u7ed9\u6211\u4e2a\u597d\u724c \uff01", "\u6ce8\u610f\u4e86\uff01\u78b0\uff01 ", "\u6ce8\u610f\u4e86\uff01\u78b0\uff01 ", "\u770b\u6211\u78b0 \uff01", "\u6478\u5230\u4e2a\u6760\uff01\u54c8\u54c8 \uff01", "\u4e0d\u597d\u610f\u601d!\u6760\u4e86 \uff01", "\u4e0d\u597d\u610f\u601d!\u6760\u4e86\uff01\u54c8\u54c8\uff01" };
                break;
            case 6:
                playerLines = new String[] { "\u5c31\u77e5\u9053\u5403\uff01", "\u5403\u4e2a\u8fd9\u6837\u7684\u724c\u554a\uff01", "\u5c0f\u864e\uff0c\u770b\u6211\u7ed9\u4f60\u591a\u597d\u7684\u724c\u5403\uff01", "\u4eba\u5bb6\u62c6\u724c\u90fd\u8ba9\u4f60\u7ed9\u78b0\u4e86\uff01", "\u4f60\u4e5f\u7ed9\u6211\u4e2a\u597d\u724c\u78b0\u78b0\u554a\uff01", "\u6253\u5f97\u5f88\u597d\u561b\uff01", "\u4f60\u624b\u6c14\u600e\u4e48\u90a3\u4e48\u597d\u5462\uff01", "\u6211\u4e5f\u8981\u6765\u4e2a\u6760\uff01", "\u60f3\u90a3\u4e48\u4e45\u554a\uff01\u5feb\u6253\u724c\uff01", "\u600e\u4e48\u8fd8\u6ca1\u6253\u554a\uff01\u5feb\u4e00\u70b9\uff01", "\u8111\u5b50\u60f3\u4ec0\u4e48\u53bb\u4e86\uff01\u51fa\u724c\u51fa\u724c\uff01" };
                opponentLines = new String[] { "\u54c8\uff01\u770b\u6211\u5403\uff01", "\u54c8\u54c8\uff01\u6b63\u597d\u7f3a\u8fd9\u4e2a\u724c\u5566\uff01", "\u54df\uff01\u7ed9\u6211\u4e2a\u597d\u724c\uff01", "\u5c0f\u5fc3\u6253\u54df\uff01\u78b0\uff01", "\u78b0\u54af\uff01", "\u78b0\u54af\uff01", "\u7ec8\u4e8e\u6478\u5230\u6760\u5566\uff01", "\u4e0d\u597d\u610f\u601d!\u6760\u4e86 \uff01", "\u4e0d\u597d\u610f\u601d!\u6760\u4e86\uff01\u54c8\u54c8\uff01" };
                break;
            case 7:
                playerLines = new String[] { "\u5c31\u77e5\u9053\u5403\uff01\u4f60\u4e2a\u5403\u8d27\uff01", "\u5403\u5b8c\u5feb\u6253\u724c\uff01", "\u8fd9\u79cd\u724c\u4f60\u4e5f\u5403\uff01\u6ca1\u54c1\u4f4d\uff01", "\u5c0f\u5b50\u624b\u6c14\u4e0d\u9519\u554a\uff01", "\u4f60\u4e5f\u7ed9\u6211\u4e2a\u597d\u724c\u78b0\u78b0\u554a\uff01", "\u4f60\u8fd8\u771f\u662f\u4e00\u4e2a\u724c\u90fd\u4e0d\u653e\u8fc7\uff01", "\u5c0f\u5b50\u8fd0\u6c14\u5f88\u597d\u554a\uff01", "\u6746\u5b8c\u8d76\u7d27\u6253\u724c\uff01", "\u8d76\u7d27\u6253\u724c\uff01 ", "\u600e\u4e48\u8fd8\u6ca1\u6253\u554a\uff01\u5feb\u4e00\u70b9 \uff01", "\u4f60\u5728\u60f3\u4ec0\u4e48\u554a\u81ed\u5c0f\u5b50\uff01\u5feb\u51fa\u724c \uff01" };
                opponentLines = new String[] { "\u54c8\u54c8\uff01\u770b\u672c\u5c11\u7237\u6211\u5403\uff01", "\u4e0d\u9519\u4e0d\u9519\uff01\u597d\u724c\uff01 ", "\u9001\u6211\u4e00\u4e2a\u597d\u724c\u5403\uff01\u54c8\u54c8 \uff01", "\u6ce8\u610f\u4e86\uff01\u78b0\uff01", "\u6ce8\u610f\u4e86\uff01\u78b0\uff01", "\u78b0\u78b0\u78b0\uff01\u54c8\u54c8 \uff01\uff01", "\u672c\u5c11\u7237\u6478\u5230\u4e2a\u6760\uff01\u54c8\uff01\uff01 ", "\u4e0d\u597d\u610f\u601d!\u6760\u4e86 \uff01", "\u4e0d\u597d\u610f\u601d!\u6760\u4e86\uff01\u54c8\u54c8\uff01" };
                break;
            case 8:
                playerLines = new String[] { "\u4e5f\u7ed9\u8bd7\u8bd7\u4e00\u5f20\u724c\u5403\u554a\uff01 ", "\u516c\u5b50\u4f60\u53c8\u5403\u554a\uff01 ", "\u5403\u4e86\u5feb\u70b9\u6253\u724c\uff01 ", "\u516c\u5b50\u624b\u6c14\u4e0d\u9519\u554a \uff01", "\u4f60\u4e5f\u7ed9\u6211\u4e2a\u597d\u724c\u78b0\u78b0\u554a \uff01", "\u4f60\u8fd8\u771f\u662f\u4e00\u4e2a\u724c\u90fd\u4e0d\u653e\u8fc7\uff01 ", "\u597d\u8fd0\u90fd\u88ab\u516c\u5b50\u5360\u5c3d\u4e86\uff01 ", "\u6765\u6765\u6765\uff01\u6211\u4e5f\u6478\u4e2a\u6760\uff01 ", "\u60f3\u90a3\u4e48\u4e45\u554a\uff01\u5feb\u6253\u724c \uff01", "\u600e\u4e48\u8fd8\u6ca1\u6253\u554a\uff01\u5feb\u4e00\u70b9\uff01 ", "\u8111\u5b50\u60f3\u4ec0\u4e48\u53bb\u4e86\uff01\u51fa\u724c\u51fa\u724c \uff01" };
                opponentLines = new String[] { "\u9001\u6211\u4e00\u4e2a\u5403\uff01", "\u54c8\u54c8\uff01\u6b63\u597d\u7f3a\u8fd9\u4e2a\u724c\u5566\uff01 ", "\u54df\uff01\u7ed9\u6211\u4e2a\u597d\u724c\uff01 ", "\u5c0f\u5fc3\u6253\u54df\uff01\u78b0\uff01", "\u5c0f\u5fc3\u6253\u54df\uff01\u78b0\uff01", "\u78b0\u78b0\u78b0\uff01\u54c8\u54c8\uff01 ", "\u7ec8\u4e8e\u6478\u5230\u6760\u5566\uff01 ", "\u4e0d\u597d\u610f\u601d!\u6760\u4e86 \uff01", "\u4e0d\u597d\u610f\u601d!\u6760\u4e86\uff01\u54c8\u54c8\uff01" };
                break;
            case 9:
                playerLines = new String[] { "\u55ef\uff0c\u5403\u4e86\u6211\u4e2a\u597d\u724c \uff01", "\u600e\u4e48\u53c8\u5403\u7684\u5230\u5462\uff01 ", "\u4e00\u4e2a\u8fd9\u6837\u7684\u724c\u4e5f\u5403\u554a\uff01 ", "\u5c0f\u5b50\u624b\u6c14\u4e0d\u9519\u554a \uff01", "\u5f88\u4f1a\u6253\u561b\uff01 ", "\u4f60\u8fd8\u771f\u662f\u4e00\u4e2a\u724c\u90fd\u4e0d\u653e\u8fc7\uff01 ", "\u5c0f\u5b50\u8fd0\u6c14\u5f88\u597d\u554a \uff01", "\u6746\u5b8c\u8d76\u7d27\u6253\u724c\uff01 ", "\u8d76\u7d27\u6253\u724c \uff01", "\u600e\u4e48\u8fd8\u6ca1\u6253\u554a\uff01\u5feb\u4e00\u70b9 \uff01", "\u4f60\u5728\u60f3\u4ec0\u4e48\u554a\uff01\u5feb\u51fa\u724c \uff01" };
                opponentLines = new String[] { "\u5403\u4e00\u4e2a\uff01", "\u4e0d\u9519\u4e0d\u9519\uff01\u597d\u724c\uff01 ", "\u54df\uff01\u7ed9\u6211\u4e2a\u597d\u724c\uff01 ", "\u6ce8\u610f\u4e86\uff01\u78b0\uff01", "\u6ce8\u610f\u4e86\uff01\u78b0\uff01", "\u770b\u6211\u78b0\uff01 ", "\u6478\u5230\u4e2a\u6760\uff01\u54c8\u54c8 \uff01", "\u4e0d\u597d\u610f\u601d!\u6760\u4e86 \uff01", "\u4e0d\u597d\u610f\u601d!\u6760\u4e86\uff01\u54c8\u54c8\uff01" };
                break;
            case 10:
                playerLines = new String[] { "\u4ec0\u4e48\u90fd\u5403\u4e0d\u89c1\u5f97\u597d\u54e6\uff01", "\u9001\u4f60\u4e00\u4e2a\u597d\u724c\u5403\uff01 ", "\u8fd9\u4e2a\u4e5f\u5403\u554a\uff0c\u4e0d\u600e\u4e48\u6837\u5462\uff01", "\u624b\u6c14\u5f88\u4e0d\u9519\u54e6 \uff01", "\u5f88\u4f1a\u6253\u561b \uff01", "\u4f60\u8fd8\u771f\u662f\u4e00\u4e2a\u724c\u90fd\u4e0d\u653e\u8fc7\uff01 ", "\u88ab\u4f60\u6293\u5230\u6760\u4e86\uff01", "\u554a\uff0c\u6760\u4e86\u554a\uff01 ", "\u60f3\u90a3\u4e48\u4e45\uff1f\u6253\u724c\u5427 \uff01", "\u5728\u60f3\u4ec0\u4e48\u5462\uff01\u51fa\u724c\uff01 ", "\u7b49\u5230\u82b1\u90fd\u8c22\u4e86\u54e6\uff01 " };
                opponentLines = new String[] { "\u770b\u6211\u5403\uff01", "\u591a\u597d\u7684\u724c\uff01\u5403 \uff01", "\u54df\uff01\u7ed9\u6211\u4e2a\u597d\u724c\uff01 ", "\u6ce8\u610f\u4e86\uff01\u78b0\uff01", "\u6ce8\u610f\u4e86\uff01\u78b0\uff01", "\u770b\u6211\u78b0\uff01 ", "\u6478\u5230\u4e2a\u6760\uff01\u54c8\u54c8\uff01 ", "\u4e0d\u597d\u610f\u601d!\u6760\u4e86 \uff01", "\u4e0d\u597d\u610f\u601d!\u6760\u4e86\uff01\u54c8\u54c8\uff01" };
                break;
        }
    }

    /**
     * Opens the named resource and returns a stream positioned at the first byte of the requested
     * entry. It reads the entry count, loads the whole index table into indexData, maps -1 to the
     * last entry, and skips to the previous entry's end offset. For example, with the table 100,
     * 250, 400, entry 0 skips 0 bytes and entry 2 skips 250. The caller owns the returned stream
     * and must close it.
     */
    private DataInputStream openMapStream(String filename, int entryIndex) throws IOException {
        // filename.getClass() is String.class, so a name beginning with / is resolved from the
        // classpath root. If the resource is absent, getResourceAsStream returns null and the
        // first read below throws NullPointerException.
        DataInputStream in = new DataInputStream(filename.getClass().getResourceAsStream(filename));
        entryCount = in.readUnsignedShort();
        // Four bytes per entry. A count of 0 gives an empty table; -1 then stays -1, and loadMap's
        // later entryLength call fails on it.
        indexData = new byte[entryCount * 4];
        in.readFully(indexData, 0, entryCount * 4);
        int position = 0;
        if (entryIndex == -1) {
            entryIndex = entryCount - 1;
        }
        // Entry 0 starts right after the table, so only later entries need the previous end
        // offset. This is the same start value that entryLength subtracts.
        if (entryIndex > 0) {
            position = readInt(indexData, (entryIndex - 1) * 4);
        }
        // The count and the table have already been consumed, so the skip is measured from the end
        // of the table, which is where the offsets are counted from.
        in.skipBytes(position);
        return in;
    }

    // Each row holds 14 big-endian shorts, stored after an 11-byte header.
    private void readRowTiles(byte[] data, int rowIndex) {
        // Row r starts at byte 11 + 28r. For row 2 that is 67, and the loop reads bytes 67 to 94.
        int cols = 14;
        int offset = 11 + cols * rowIndex * 2;
        rowTiles = new byte[cols];
        int col = 0;
        while (col < cols) {
            // The cast keeps only the low 8 bits. A stored 300 (0x012C) becomes 44, and stored
            // values from 128 to 255 come out negative.
            rowTiles[col] = (byte) readShort(data, offset);
            col++;
            offset += 2;
        }
        // Only the 14 row values survive the call. Because the entry bytes are dropped here, every
        // loadMap call reads the resource again.
        mapData = null;
    }

    /**
     * Unsigned big-endian 16-bit read: bytes 0x01, 0x2C give 300. offset + 1 must lie inside data,
     * or ArrayIndexOutOfBoundsException is thrown.
     */
    private static int readShort(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 8) + (data[offset + 1] & 0xFF);
    }

    public final void loadMap(int entryIndex, int rowIndex) throws Exception {
        // Both buffers are cleared first, so if anything below throws, the caller is left with
        // null rowTiles rather than the previous row.
        rowTiles = null;
        mapData = null;
        if (mapData == null) {
            DataInputStream in = openMapStream("/map.bin", entryIndex);
            try {
                // -1 is the last entry, as openMapStream resolves it.
                mapData = new byte[entryLength(entryIndex == -1 ? entryCount - 1 : entryIndex)];
                // If the resource ends before the length the index table claims, readFully throws
                // EOFException. The finally block still closes the stream.
                in.readFully(mapData);
            } finally {
                // Closing also sets the static indexData to null, so entryLength must run before
                // this point, as it does inside the try.
                closeStream(in);
            }
        }
        // This runs after the stream is closed and uses only the in-memory entry. A row whose 28
        // bytes run past the end of the entry throws ArrayIndexOutOfBoundsException.
        readRowTiles(mapData, rowIndex);
    }

    /**
     * Releases the index table together with the stream, so the table does not outlive one load.
     * If close throws, the exception propagates before indexData is cleared.
     */
    private static void closeStream(DataInputStream stream) throws Exception {
        stream.close();
        indexData = null;
    }

    /**
     * Big-endian 32-bit read: bytes 00 00 01 00 give 256. A first byte of 0x80 or more yields a
     * negative int, because shifting it into bit 31 sets the sign bit.
     */
    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) + ((data[offset + 1] & 0xFF) << 16) + ((data[offset + 2] & 0xFF) << 8) + (data[offset + 3] & 0xFF);
    }

    /**
     * Returns the length of an entry as its end offset minus the previous entry's end offset, or
     * minus 0 for entry 0. With the table 100, 250, 400, entry 0 has length 100 and entry 1 has
     * length 150. A negative index reads before the start of indexData and throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int entryLength(int index) {
        int start = 0;
        if (index > 0) {
            start = readInt(indexData, (index - 1) * 4);
        }
        return readInt(indexData, index * 4) - start;
    }
}
