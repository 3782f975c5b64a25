/**
 * Holds the game's interface text and returns it by index. The table has two rows with the same
 * entries, and getString reads only the first row.
 */
public final class StringTable {

    /**
     * Entries by index: 0 to 6 are menu items, 7 to 11 messages, 12 to 24 labels for the controls
     * screen, name entry and score, and 25 the help text, where \n marks a line break.
     */
    private static final String[][] strings = {
            { "Resume", "New game", "High scores", "Game controls", "How to play", "Credits", "Quit",
                    "Loading, please wait...", "Presents", "No More Matches", "You Win", "Press Fire to Start", "Controls",
                    "Keys", "Actions", "Move up", "move down", "Move left", "Move right", "Select", "Menu",
                    "Enter your name", "OK", "Actions", "Score",
                    "The objective of the Mahjongg Match is to remove tiles.\nPlay Mahjongg Match by clicking on pairs of matching free tiles. A tile is free if it can slide to the left or to the right without pushing another tile.\nThe cursor shape also indicates whether the tile is free or not. When you see two free tiles that match, click on one of them, then click on the other. They will be removed.\nThere are some tiles that don't look the same, but will match each other anyway: The flower tiles match each other, and the season tiles match each other." },
            { "Resume", "New game", "High scores", "Game controls", "How to play", "Credits", "Quit",
                    "Loading, please wait...", "Presents", "No More Matches", "You Win", "Press Fire to Start", "Controls",
                    "Keys", "Actions", "Move up", "move down", "Move left", "Move right", "Select", "Menu",
                    "Enter your name", "OK", "Actions", "Score",
                    "The objective of the Mahjongg Match is to remove tiles.\nPlay Mahjongg Match by clicking on pairs of matching free tiles. A tile is free if it can slide to the left or to the right without pushing another tile.\nThe cursor shape also indicates whether the tile is free or not. When you see two free tiles that match, click on one of them, then click on the other. They will be removed.\nThere are some tiles that don't look the same, but will match each other anyway: The flower tiles match each other, and the season tiles match each other." } };

    /**
     * An index outside 0 to 25 throws ArrayIndexOutOfBoundsException.
     */
    public static String getString(final int index) {
        return strings[0][index];
    }
}
