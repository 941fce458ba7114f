/**
 * Static tables of sprite ids for menu icons, theme pieces, digits and tutorials, plus a little
 * shared game state. Each fixedSpriteIds row holds five ids for one theme, and its ten rows match
 * themeCount. The private nextId counter numbers hudIconsId, selectorId, aidMarkerId and panelId 0
 * to 3, one for each of the four uiSpriteIds entries. optionSpriteIds has two rows of four,
 * numberSpriteIds has ten ids, and colorNumberSpriteIds has three rows of nine. mode and level are
 * mutable statics starting at 0 and 1, and spacing is also non-final.
 */
public final class Constants {

    /**
     * ImageMenu treats an icon set whose length equals trialMainMenuIcons[0].length (8) as this
     * set and draws its item 1 specially.
     */
    public static short[][] trialMainMenuIcons = {{58, 58, 66, 63, 72, 65, 65, 60}};
    /**
     * This is trialMainMenuIcons[0] without its first entry.
     */
    public static short[][] fullMainMenuIcons = {{58, 66, 63, 72, 65, 65, 60}};
    public static short[] pauseMenuIcons = {71, 59, 63, 60, 147};
    public static short[] optionMenuIcons = {59, 70, 69, 146, 145, 68};
    public static short[] modeMenuIcons = {58, 64, 61, 57};
    public static short[] sdpModeMenuIcons = {50, 51, 53, 54, 62};
    public static short[] difficultyMenuIcons = {55, 56, 52, 62};
    // fixed sprites of each theme
    public static short[][] fixedSpriteIds = {
        {41, 42, 43, 44, 45},
        {94, 95, 96, 97, 98},
        {99, 100, 101, 102, 103},
        {104, 105, 106, 107, 108},
        {109, 110, 111, 112, 113},
        {114, 115, 116, 117, 118},
        {119, 120, 121, 122, 123},
        {124, 125, 126, 127, 128},
        {129, 130, 133, 131, 132},
        {134, 135, 136, 137, 138}};
    public static int spacing = 10;
    public static final int themeCount = 10;

    private static int nextId = 0;
    public static final int hudIconsId = nextId++;
    public static final int selectorId = nextId++;
    public static final int aidMarkerId = nextId++;
    public static final int panelId = nextId++;
    
    public static final short[] uiSpriteIds = {13, 88, 85, 93};

    public static int mode = 0;
    public static int level = 1;
    
    public static short[][] optionSpriteIds = {{46, 47, 48, 49}, {12, 11, 10, 9}};
    
    public static final short[] numberSpriteIds = {76, 77, 78, 79, 80, 81, 82, 83, 84, 86};
    public static final short[][] colorNumberSpriteIds = {{14, 15, 16, 17, 18, 19, 20, 21, 22}, {23, 24, 25, 26, 27, 28, 29, 30, 31}, {32, 33, 34, 35, 36, 37, 38, 39, 40}};
    
    public static short[] tutorialModeIcons = {58, 64, 50, 51, 53, 54};
    
    public static final short[][] tutorialSpriteIds = {{139}, {140}, {141}, {142}, {143}, {144}};
}
