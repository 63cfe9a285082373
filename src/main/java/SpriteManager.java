/*
 * Queues a frame's shapes, text and image regions for a 240x320 screen and draws them later, and
 * loads the images and map data they use. Images are cached lazily by their index in imageNames,
 * while map images are read in pages from a packed resource file whose layout findMapData also
 * reads to return raw map bytes. Each add method first culls against TileMap's camera, then writes
 * one slot of the parallel arrays at writeIndex and appends that slot to drawOrder. drawEntry
 * later renders one slot by its kind, turning world coordinates into screen coordinates. The part
 * tables describe composite sprites as five-value groups, which the drawParts methods expand into
 * image entries, and small fixed-point trig, bit, digit and overlap helpers sit alongside.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * All members are static, so the image caches and the draw queue are shared by every caller.
 */
public final class SpriteManager
{
  /**
   * The position of a name is its image id for getImage, images and queued image entries, so
   * inserting or removing a name shifts every later id; each name resolves to /images/<name>.png.
   */
  public static final String[] imageNames = {"asideFrame", "asideFrame1", "bbg1", "bbg1_1", "bbg2", "bbg2_1", "bbg2_2", "bigMap", "bomb", "bt_arrow2", "bt_battleSel", "bt_bottomFrame", "bt_frame", "bt_iscon", "bt_line", "bt_mainbox", "bt_menuword", "bt_num1", "bt_num2", "buff3", "CG0", "CG1", "CG2", "CG3", "CGWord", "cloud", "cp", "e1", "e10", "e11", "e12", "e13", "e14", "e15", "e16", "e17", "e18", "e19", "e2", "e20", "e21", "e22", "e23", "e24", "e25", "e26", "e27", "e28", "e3", "e31", "e33", "e38", "e39", "e4", "e40", "e41", "e42", "e44", "e45", "e46", "e47", "e48", "e49", "e5", "e6", "e7", "e8", "e9", "equIcon", "ex1", "ex2", "ex3", "ex4", "ex5", "eyeEmotion", "f0", "f1", "f10", "f11", "f12", "f13", "f14", "f15", "f16", "f17", "f18", "f19", "f2", "f20", "f3", "f4", "f5", "f6", "f7", "f9", "face0", "face1", "face10", "face2", "face3", "face4", "face5", "face6", "face7", "face8", "face9", "faceSleep", "head1", "head2", "head3", "head4", "head5", "head6", "head7", "head8", "i_baicai", "i_bb", "i_bigfushi", "i_cfz1", "i_cfz2", "i_ch", "i_clian1", "i_clian2", "i_djianlu", "i_dqz", "i_dshu", "i_dxrk", "i_fan", "i_fuyin1", "i_fuyin2", "i_guang1", "i_guang2", "i_hchuang", "i_hd", "i_hs", "i_hua", "i_huo", "i_huotai", "i_jian", "i_jianhuo", "i_jiantai", "i_jiantan", "i_jing", "i_lazu", "i_lk", "i_ls", "i_lubiao", "i_miao", "i_nhq", "i_pai", "i_pai2", "i_paibian", "i_pf", "i_pg", "i_qbi", "i_qbi2", "i_qiao1", "i_qiao2", "i_shitou", "i_shuiguop", "i_smallfushi", "i_sw", "i_wc", "i_wuqijia", "i_xianglu", "i_xiaos", "i_xigua", "i_xj", "i_xxl", "i_yaci0", "i_yaci1", "i_zizw", "i_zw1", "i_zw2", "itemIcon", "loading", "materialIcon", "menuCloud", "menuWord", "more_arrow", "more_line", "more_word", "opening", "r0", "r1", "r2", "removeEquip", "s0", "s1", "s10", "s11", "s12", "s13", "s14", "s15", "s16", "s17", "s18", "s19", "s2", "s20", "s21", "s23", "s24", "s25", "s26", "s27", "s28", "s29", "s3", "s30", "s31", "s32", "s33", "s34", "s35", "s36", "s37", "s38", "s39", "s4", "s5", "s6", "s7", "s9", "sinker", "skillIndexFrame", "snake", "sp", "sun", "sunshine", "talkBox", "ui_backBG", "ui_bagFrame", "ui_bagFrame2", "ui_bagWord", "ui_bagWord2", "ui_bar1", "ui_blueBG", "ui_button", "ui_equipWord", "ui_exp", "ui_forgeFrame", "ui_forgeWord", "ui_fTitle", "ui_gameMusic", "ui_head1", "ui_headFrame", "ui_headpart", "ui_huabian", "ui_keyString", "ui_Lnum", "ui_menubg", "ui_midMenuArrow", "ui_money", "ui_moneyFrame", "ui_name", "ui_nameFrame", "ui_num", "ui_numFrame", "ui_panel", "ui_prop", "ui_prop1", "ui_scroll", "ui_selection", "ui_shopBuyWord", "ui_shopTitle", "ui_shopWord", "ui_smallHead", "ui_smallMark", "ui_Snum", "ui_sysWord", "ui_taskAndSkill", "ui_uiFinish"};

  /**
   * Slot i caches the image for imageNames[i]; null means not loaded yet, released, or a failed
   * load, and getImage tries again in each case.
   */
  private static Image[] images = new Image[imageNames.length];
  /**
   * Three pages of map images, each filled by loadMapImages; queued ids of 300 and above select
   * page id/300 and index id%300.
   */
  private static Image[][] mapImages = new Image[3][];
  /**
   * Next slot of the parallel entry arrays below; it wraps from 4999 back to 0, so a slot is
   * overwritten once 5000 more entries have been added.
   */
  private static int writeIndex = 0;
  /**
   * Slot numbers in the order entries were added; the first drawCount positions hold them.
   */
  public static int[] drawOrder = new int[5000];
  public static short drawCount = 0;
  /**
   * For image entries (kind 5) the source region inside the image; for clipped text (kind 6) the
   * clip rectangle in world coordinates.
   */
  private static short[] clipX = new short[5000];
  private static short[] clipY = new short[5000];
  private static short[] clipWidth = new short[5000];
  private static short[] clipHeight = new short[5000];
  /**
   * World coordinates that drawEntry shifts by the camera; they are cast to short, so they must
   * fit -32768..32767.
   */
  private static short[] posX = new short[5000];
  private static short[] posY = new short[5000];
  private static short[] width = new short[5000];
  private static short[] height = new short[5000];
  /**
   * Arc size for round rectangles; for kind 2 drawEntry passes them to drawArc or fillArc as start
   * angle and arc angle.
   */
  private static short[] arcWidth = new short[5000];
  private static short[] arcHeight = new short[5000];
  static short[] layer = new short[5000];
  private static short[] imageId = new short[5000];
  /**
   * MIDP Graphics anchor bits: 20 is TOP|LEFT and 36 is BOTTOM|LEFT.
   */
  private static int[] anchor = new int[5000];
  /**
   * Transform code 0 to 3 as decoded in drawImageRegion.
   */
  private static byte[] flipMode = new byte[5000];
  private static boolean[] filled = new boolean[5000];
  private static int[] color = new int[5000];
  private static String[] text = new String[5000];
  /**
   * Entry type read by drawEntry: 0 round rect, 1 rect, 2 arc, 4 text, 5 image region, 6 clipped
   * text. Fields a kind does not use keep whatever an earlier entry in the same slot left there.
   */
  private static byte[] kind = new byte[5000];

  /**
   * Ten values indexed 0..9, one per 10-degree step of a quarter turn, peaking at 1000; cosFixed
   * and sinFixed mirror and negate them for the other quadrants.
   */
  private static int[] angleTable = {0, 174, 342, 500, 643, 766, 866, 940, 985, 1000};
  // clip rectangles {x, y, w, h} of the sprite parts
  static short[][] partRects;
  // per frame: groups of {part index, x, y, mirrored x, flip}
  static short[][] frameParts;

  static
  {
    // Part indexes in frameParts refer to these rows, so each must stay below this table's length;
    // a row's width and height are also the size isOnScreen tests.
    partRects = new short[][]{{0, 0, 84, 61}, {84, 0, 75, 37}, {160, 0, 38, 43}, {81, 66, 25, 17}, {199, 0, 46, 44},
        {85, 38, 59, 28}, {144, 43, 41, 30}, {0, 61, 55, 22}, {56, 61, 25, 21}, {0, 84, 53, 52},
        {54, 83, 52, 53}, {106, 67, 38, 21}, {106, 89, 39, 21}, {145, 73, 32, 25}, {178, 73, 3, 14},
        {182, 73, 3, 14}, {181, 89, 4, 4}, {177, 94, 8, 13}, {106, 110, 32, 25}, {142, 110, 3, 14},
        {141, 126, 4, 4}, {141, 132, 4, 4}, {145, 109, 30, 24}, {177, 107, 8, 13}, {177, 122, 8, 13},
        {122, 136, 30, 35}, {153, 136, 30, 35}, {0, 136, 60, 64}, {60, 136, 62, 66}, {185, 44, 60, 62},
        {196, 106, 33, 5}, {185, 111, 53, 67}, {248, 4, 2, 97}, {238, 110, 14, 78}, {222, 189, 30, 44},
        {178, 234, 74, 28}, {159, 181, 24, 3}, {122, 195, 63, 19}, {190, 186, 1, 13}, {198, 184, 4, 26},
        {188, 202, 4, 8}, {190, 215, 9, 17}, {122, 218, 56, 44}, {80, 237, 32, 25}, {204, 195, 16, 38},
        {0, 201, 31, 16}, {0, 217, 34, 16}, {35, 215, 43, 17}, {32, 200, 48, 15}, {80, 202, 26, 35},
        {61, 232, 19, 30}, {0, 233, 31, 29}, {32, 232, 29, 12}, {32, 244, 28, 12}, {34, 258, 23, 4},
        {122, 171, 31, 13}};
    // Example: the first group {51, 51, -109, 130, 0} draws partRects[51] = {0, 233, 31, 29}, a
    // 31x29 region, at x+51 and y-109 with flip 0, or at x+130 with flip 1 when mirrored.
    frameParts = new short[][]{{51, 51, -109, 130, 0, 11, 90, -25, 84, 0, 5, 80, -21, 73, 0, 8, 106, -57, 81, 0, 8, 83, -57,
        104, 1, 0, 67, -65, 61, 0, 7, 80, -46, 77, 0, 51, 130, -109, 51, 1, 45, 20, -107, 161, 0, 45, 161, -107,
        20, 1, 1, 137, -117, 0, 0, 1, 0, -117, 137, 1, 3, 142, -154, 45, 0, 3, 45, -154, 142, 1, 6, 166, -85, 5,
        0, 6, 5, -85, 166, 1, 52, 10, -81, 173, 0, 52, 173, -81, 10, 1, 9, 154, -36, 5, 0, 9, 5, -36, 154, 1,
        27, 74, -113, 78, 0, 4, 144, 0, 22, 0, 4, 22, 0, 144, 1, 54, 26, -34, 163, 0, 54, 163, -34, 26, 1, 13,
        151, -126, 29, 0, 13, 29, -126, 151, 1, 15, 179, -95, 30, 0, 15, 30, -95, 179, 1, 22, 165, -40, 17, 0,
        22, 17, -40, 165, 1, 17, 174, -17, 30, 0, 17, 30, -17, 174, 1, 16, 153, -30, 55, 0, 16, 55, -30, 153, 1},
        {12, 91, -26, 84, 0, 5, 81, -21, 74, 0, 8, 107, -57, 82, 0, 8, 84, -57, 105, 1, 7, 81, -47, 78, 0, 49,
        54, -111, 134, 0, 49, 134, -111, 54, 1, 0, 68, -65, 62, 0, 46, 20, -108, 160, 1, 46, 160, -108, 20, 0,
        1, 139, -118, 0, 0, 1, 0, -118, 139, 1, 3, 144, -155, 45, 0, 3, 45, -155, 144, 1, 6, 168, -85, 5, 0, 6,
        5, -85, 168, 1, 53, 12, -81, 174, 0, 53, 174, -81, 12, 1, 9, 156, -36, 5, 0, 9, 5, -36, 156, 1, 28, 75,
        -113, 77, 0, 4, 146, 0, 22, 0, 4, 22, 0, 146, 1, 54, 26, -34, 165, 0, 54, 165, -34, 26, 1, 18, 153,
        -127, 29, 0, 18, 29, -127, 153, 1, 19, 181, -95, 30, 0, 19, 30, -95, 181, 1, 25, 167, -40, 17, 0, 25,
        17, -40, 167, 1, 23, 176, -17, 30, 0, 23, 30, -17, 176, 1, 20, 155, -30, 55, 0, 20, 55, -30, 155, 1},
        {11, 91, -25, 85, 1, 5, 81, -21, 74, 0, 8, 107, -58, 82, 0, 8, 84, -58, 105, 1, 7, 81, -50, 78, 0, 50,
        60, -113, 135, 0, 50, 135, -113, 60, 1, 0, 68, -66, 62, 0, 47, 154, -108, 17, 0, 47, 17, -108, 154, 1,
        1, 139, -119, 0, 0, 1, 0, -119, 139, 1, 3, 144, -156, 45, 0, 3, 45, -156, 144, 1, 6, 168, -85, 5, 0, 6,
        5, -85, 168, 1, 55, 8, -80, 175, 0, 55, 175, -80, 8, 1, 9, 156, -36, 5, 0, 9, 5, -36, 156, 1, 30, 88,
        -114, 93, 0, 29, 77, -119, 77, 0, 4, 146, 0, 22, 0, 4, 22, 0, 146, 1, 54, 26, -34, 165, 0, 54, 165, -34,
        26, 1, 26, 167, -40, 17, 0, 26, 17, -40, 167, 1, 14, 181, -95, 30, 0, 14, 30, -95, 181, 1, 21, 155, -30,
        55, 0, 21, 55, -30, 155, 1, 24, 176, -17, 30, 0, 24, 30, -17, 176, 1, 43, 153, -128, 29, 0, 43, 29,
        -127, 153, 1},
        {44, 64, -108, 134, 0, 12, 91, -25, 84, 1, 5, 81, -21, 74, 0, 8, 107, -57, 82, 0, 8, 84, -57, 105, 1, 7,
        81, -47, 78, 0, 0, 68, -65, 62, 0, 1, 139, -118, 0, 0, 1, 0, -118, 139, 1, 3, 144, -155, 45, 0, 3, 45,
        -155, 144, 1, 6, 168, -85, 5, 0, 6, 5, -85, 168, 1, 53, 12, -81, 174, 0, 53, 174, -81, 12, 1, 9, 156,
        -36, 5, 0, 9, 5, -36, 156, 1, 4, 146, 0, 22, 0, 4, 22, 0, 146, 1, 54, 26, -34, 165, 0, 54, 165, -34, 26,
        1, 44, 134, -108, 64, 1, 48, 150, -109, 16, 0, 48, 16, -109, 150, 1, 31, 84, -113, 77, 0, 18, 153, -127,
        29, 0, 18, 29, -127, 153, 1, 19, 181, -95, 30, 0, 19, 30, -95, 181, 1, 20, 155, -30, 55, 0, 20, 55, -30,
        155, 1, 25, 167, -40, 17, 0, 25, 17, -40, 167, 1, 23, 176, -17, 30, 0, 23, 30, -17, 176, 1},
        {51, 65, -46, 68, 0, 45, 73, -81, 60, 0, 6, 64, -70, 59, 0, 10, 80, -20, 32, 0, 1, 64, -90, 25, 0, 3,
        69, -127, 70, 0, 2, 126, -16, 0, 0, 8, 20, -38, 119, 1, 8, 43, -38, 96, 0, 7, 16, -27, 93, 1, 0, 0, -46,
        80, 1, 11, 23, -4, 103, 1, 27, 17, -94, 87, 1, 5, 12, 0, 93, 1, 13, 78, -99, 54, 0},
        {46, 69, -80, 61, 0, 49, 64, -45, 74, 0, 10, 80, -20, 32, 0, 6, 65, -70, 58, 0, 12, 22, -5, 103, 1, 5,
        12, 0, 93, 1, 8, 43, -38, 96, 0, 1, 65, -91, 24, 0, 8, 20, -38, 119, 1, 7, 16, -28, 93, 1, 0, 0, -46,
        80, 1, 3, 70, -128, 69, 0, 28, 15, -94, 87, 1, 2, 126, -17, 0, 0, 18, 79, -100, 53, 0},
        {47, 63, -78, 59, 0, 50, 72, -49, 74, 0, 8, 20, -40, 120, 1, 8, 42, -40, 98, 0, 11, 23, -4, 104, 0, 10,
        81, -20, 32, 0, 5, 12, 0, 94, 1, 6, 66, -70, 58, 0, 1, 65, -92, 25, 0, 7, 16, -31, 94, 1, 0, 0, -47, 81,
        1, 3, 70, -129, 70, 0, 30, 31, -95, 101, 1, 29, 15, -100, 90, 1, 2, 127, -18, 0, 0, 43, 79, -101, 54, 0},
        {48, 58, -80, 58, 0, 44, 75, -43, 73, 0, 10, 80, -20, 32, 0, 6, 65, -70, 58, 0, 12, 22, -4, 103, 0, 5,
        12, 0, 93, 1, 8, 43, -38, 96, 0, 1, 65, -91, 24, 0, 8, 20, -38, 119, 1, 7, 16, -28, 93, 1, 0, 0, -46,
        80, 1, 3, 70, -128, 69, 0, 2, 126, -17, 0, 0, 18, 79, -100, 53, 0, 31, 15, -94, 96, 1},
        {45, 61, -53, 77, 1, 11, 23, -4, 108, 1, 5, 12, 0, 98, 1, 8, 20, -42, 124, 1, 8, 43, -42, 101, 0, 51,
        73, -57, 65, 1, 7, 16, -31, 98, 1, 10, 88, -54, 29, 2, 6, 61, -71, 67, 0, 1, 54, -95, 40, 0, 0, 0, -50,
        85, 1, 3, 59, -132, 85, 0, 2, 131, -70, 0, 0, 27, 17, -98, 92, 1},
        {49, 74, -53, 66, 0, 46, 80, -61, 52, 0, 12, 22, -5, 105, 1, 5, 12, 0, 95, 1, 10, 86, -56, 28, 2, 6, 58,
        -72, 67, 0, 8, 20, -42, 121, 1, 1, 53, -96, 38, 0, 8, 43, -42, 98, 0, 0, 0, -50, 82, 1, 7, 16, -32, 95,
        1, 3, 58, -133, 83, 0, 28, 15, -98, 89, 1, 2, 128, -76, 0, 0},
        {11, 23, -4, 142, 0, 50, 72, -48, 112, 0, 10, 81, -19, 70, 0, 47, 63, -77, 97, 0, 5, 12, 0, 132, 1, 6,
        66, -69, 96, 0, 8, 43, -40, 135, 0, 1, 65, -91, 63, 0, 8, 20, -40, 158, 1, 7, 16, -30, 132, 1, 0, 0,
        -46, 119, 1, 3, 70, -128, 108, 0, 2, 127, -15, 38, 0, 30, 31, -94, 139, 1, 29, 15, -99, 128, 1, 42, 92,
        -4, 55, 0, 34, 118, -48, 55, 0, 40, 137, -92, 62, 0, 41, 118, -92, 76, 0, 42, 147, -4, 0, 1, 34, 147,
        -48, 26, 1, 40, 154, -92, 45, 1, 41, 168, -92, 26, 1},
        {50, 72, -48, 130, 0, 12, 22, -4, 160, 0, 10, 81, -19, 88, 0, 47, 63, -77, 115, 0, 5, 12, 0, 150, 1, 6,
        66, -69, 114, 0, 8, 43, -40, 153, 0, 1, 65, -91, 81, 0, 8, 20, -40, 176, 1, 7, 16, -30, 150, 1, 0, 0,
        -46, 137, 1, 3, 70, -128, 126, 0, 2, 127, -15, 56, 0, 35, 74, -4, 73, 0, 33, 134, -32, 73, 0, 39, 134,
        -110, 83, 0, 38, 143, -110, 77, 0, 35, 147, -4, 0, 1, 33, 147, -32, 60, 1, 39, 157, -110, 60, 1, 38,
        151, -110, 69, 0, 31, 15, -94, 153, 1},
        {11, 23, -4, 149, 1, 50, 72, -48, 119, 0, 10, 81, -19, 77, 0, 47, 63, -77, 104, 0, 5, 12, 0, 139, 1, 6,
        66, -69, 103, 0, 8, 43, -40, 142, 0, 1, 65, -91, 70, 0, 8, 20, -40, 165, 1, 7, 16, -30, 139, 1, 0, 0,
        -46, 126, 1, 3, 70, -128, 115, 0, 2, 127, -15, 45, 0, 27, 17, -94, 133, 1, 37, 85, -4, 62, 0, 36, 61,
        -9, 125, 0, 32, 147, -14, 61, 0, 37, 147, -4, 0, 1},
        {11, 23, -4, 104, 0, 50, 72, -48, 74, 0, 10, 81, -19, 32, 0, 47, 63, -77, 59, 0, 5, 12, 0, 94, 1, 6, 66,
        -69, 58, 0, 8, 43, -40, 97, 0, 1, 65, -91, 25, 0, 8, 20, -40, 120, 1, 7, 16, -30, 94, 1, 0, 0, -46, 81,
        1, 3, 70, -128, 70, 0, 2, 127, -15, 0, 0, 30, 31, -94, 101, 1, 29, 15, -99, 90, 1},
        {51, 65, -45, 66, 0, 45, 73, -80, 58, 0, 6, 64, -69, 57, 0, 1, 64, -89, 23, 0, 3, 69, -126, 68, 0, 8,
        20, -37, 117, 1, 8, 43, -37, 94, 0, 13, 78, -98, 52, 0, 11, 23, -4, 101, 0, 7, 16, -29, 91, 1, 5, 12, 0,
        91, 1, 0, 0, -45, 78, 1, 10, 78, -19, 32, 0, 2, 124, -14, 0, 0, 28, 15, -93, 85, 1}};
  }

  /**
   * Expands one frame of a composite sprite into image entries: each five-value group in
   * frames[frame] picks a clip from clips, offsets it from (x, y) and queues it bottom-left
   * anchored (36) at the given depth. Values are signed bytes, so offsets range -128..127.
   */
  public static void drawByteParts(short image, byte[][] frames, byte[][] clips, int x, int y, int frame, boolean mirrored, int depth)
  {
    byte[] parts = frames[frame];
    for (int i = 0; i < parts.length; i += 5)
    {
      // When mirrored, the alternate x column replaces the normal one and XOR 1 toggles the low
      // flip bit, turning 0 (none) into 1 (mirror) and 2 (mirror plus rotate 180) into 3 (rotate
      // 180), and back.
      addImageItemFromBytes(image, x + parts[(i + (mirrored ? 3 : 1))], y + parts[(i + 2)], clips[parts[i]], 36, (byte)(mirrored ? parts[(i + 4)] ^ 0x1 : parts[(i + 4)]), depth);
    }
  }

  /**
   * Same expansion with short offsets, while the clip rectangles stay byte encoded and are read
   * unsigned, 0..255.
   */
  public static void drawShortPartsWithBytes(short image, short[][] frames, byte[][] clips, int x, int y, int frame, boolean mirrored, int depth)
  {
    short[] parts = frames[frame];
    for (int i = 0; i < parts.length; i += 5)
    {
      addImageItemFromBytes(image, x + parts[(i + (mirrored ? 3 : 1))], y + parts[(i + 2)], clips[parts[i]], 36, (byte)(mirrored ? parts[(i + 4)] ^ 0x1 : parts[(i + 4)]), depth);
    }
  }

  /**
   * Same expansion with short offsets and short clip rectangles, the form partRects and frameParts
   * use.
   */
  public static void drawShortPartsWithShorts(short image, short[][] frames, short[][] clips, int x, int y, int frame, boolean mirrored, int depth)
  {
    short[] parts = frames[frame];
    for (int i = 0; i < parts.length; i += 5)
    {
      addImageItemFromShorts(image, x + parts[(i + (mirrored ? 3 : 1))], y + parts[(i + 2)], clips[parts[i]], 36, (byte)(mirrored ? parts[(i + 4)] ^ 0x1 : parts[(i + 4)]), depth);
    }
  }

  /**
   * Returns the cached image for id, loading it on first use; a failed load leaves null in the
   * cache and returns null. Only ids below imageNames.length are valid here; map-page ids are
   * resolved in drawImageRegion.
   */
  public static Image getImage(int id)
  {
    Image image = images[id];
    if (image == null)
    {
      images[id] = loadImageFile(imageNames[id]);
      image = images[id];
    }
    return image;
  }

  /** Loads the given images now, so that the first frame that draws them does not wait. */
  public static void loadImages(int[] ids)
  {
    for (int i = 0; i < ids.length; i++) {
      // The returned image is dropped; the call only fills the cache.
      getImage(ids[i]);
    }
  }

  /**
   * Returns the bytes of the named entry in /mapOtherPackage.dat, or null when the marker is
   * wrong, the name is absent or reading fails.
   */
  public static byte[] loadMapOtherEntry(String name)
  {
    return findMapData("/mapOtherPackage.dat", name);
  }

  private static Image loadImageFile(String name)
  {
    Image image = null;
    try
    {
      // The path is absolute, so it resolves from the root of the application's resources. Any
      // exception, such as a missing file or bad PNG, is logged with the name and becomes null.
      image = Image.createImage("/images/" + name + ".png");
    }
    catch (Exception e)
    {
      System.out.println("imgName:" + name);
      e.printStackTrace();
      image = null;
    }
    return image;
  }

  public static void releaseImage(int id)
  {
    // Drops only the cache reference; image entries still queued with this id reload it through
    // getImage when drawn.
    images[id] = null;
  }

  /**
   * Nulls every cached image whose id is not listed; an empty list releases all, and duplicate or
   * out-of-range ids in the list have no extra effect. The scan costs images.length times
   * keptIds.length comparisons.
   */
  public static void releaseImagesExcept(int[] keptIds)
  {
    for (int i = 0; i < images.length; ++i)
    {
      boolean release = true;
      for (int j = 0; j < keptIds.length; ++j)
      {
        if (keptIds[j] != i)
          continue;
        release = false;
        break;
      }
      if (!release)
        continue;
      images[i] = null;
    }
  }

  /**
   * Same rule for the three map pages: a page whose index is not in keptIds loses its whole array.
   */
  public static void releaseMapImagesExcept(int[] keptIds)
  {
    for (int i = 0; i < mapImages.length; ++i)
    {
      boolean release = true;
      for (int j = 0; j < keptIds.length; ++j)
      {
        if (keptIds[j] != i)
          continue;
        release = false;
        break;
      }
      if (!release)
        continue;
      mapImages[i] = null;
    }
  }

  /**
   * Queues a text entry (kind 4) with no on-screen test, unlike the shape and image adders;
   * drawEntry clears the slot's string once it is drawn.
   */
  public static void addTextItem(byte itemKind, String str, int x, int y, int anchorPoint, int rgb, int depth)
  {
    text[writeIndex] = str;
    kind[writeIndex] = 4;
    posX[writeIndex] = (short)x;
    posY[writeIndex] = (short)y;
    anchor[writeIndex] = anchorPoint;
    color[writeIndex] = rgb;
    layer[writeIndex] = (short)depth;
    recordDrawIndex();
  }

  /**
   * Culls and stores as top-left (20) whatever anchorPoint is passed, so drawEntry uses y as the
   * top edge. The stored kind comes from itemKind: 0 draws a round rectangle, 2 an arc where arcW
   * and arcH become start angle and arc angle.
   */
  public static void addRoundRectItem(byte itemKind, int x, int y, int w, int h, int arcW, int arcH, boolean fill, int anchorPoint, int rgb, int depth)
  {
    if (isOnScreen(x, y, w, h, 20))
    {
      kind[writeIndex] = itemKind;
      posX[writeIndex] = (short)x;
      posY[writeIndex] = (short)y;
      width[writeIndex] = (short)w;
      height[writeIndex] = (short)h;
      arcWidth[writeIndex] = (short)arcW;
      arcHeight[writeIndex] = (short)arcH;
      filled[writeIndex] = fill;
      anchor[writeIndex] = 20;
      color[writeIndex] = rgb;
      layer[writeIndex] = (short)depth;
      recordDrawIndex();
    }
  }

  /**
   * Culls with the caller's anchor; isOnScreen accepts only 20 and 36, so with any other anchor
   * the rectangle is not queued. With 36, y is the bottom edge and drawEntry draws from y - h.
   */
  public static void addRectItem(byte itemKind, int x, int y, int w, int h, boolean fill, int anchorPoint, int rgb, int depth)
  {
    if (isOnScreen(x, y, w, h, anchorPoint))
    {
      kind[writeIndex] = 1;
      posX[writeIndex] = (short)x;
      posY[writeIndex] = (short)y;
      width[writeIndex] = (short)w;
      height[writeIndex] = (short)h;
      anchor[writeIndex] = anchorPoint;
      color[writeIndex] = rgb;
      filled[writeIndex] = fill;
      layer[writeIndex] = (short)depth;
      recordDrawIndex();
    }
  }

  /**
   * Queues five text entries at one depth: the string in outlineColor shifted one pixel right,
   * left, down and up, then in textColor at (x, y) last, which forms a one-pixel outline. It takes
   * five ring slots and is not culled.
   */
  public static void addTextAround(byte itemKind, String str, int x, int y, int anchorPoint, int outlineColor, int textColor, int depth)
  {
    text[writeIndex] = str;
    kind[writeIndex] = 4;
    posX[writeIndex] = (short)(x + 1);
    posY[writeIndex] = (short)y;
    anchor[writeIndex] = anchorPoint;
    color[writeIndex] = outlineColor;
    layer[writeIndex] = (short)depth;
    recordDrawIndex();
    text[writeIndex] = str;
    kind[writeIndex] = 4;
    posX[writeIndex] = (short)(x - 1);
    posY[writeIndex] = (short)y;
    anchor[writeIndex] = anchorPoint;
    color[writeIndex] = outlineColor;
    layer[writeIndex] = (short)depth;
    recordDrawIndex();
    text[writeIndex] = str;
    kind[writeIndex] = 4;
    posX[writeIndex] = (short)x;
    posY[writeIndex] = (short)(y + 1);
    anchor[writeIndex] = anchorPoint;
    color[writeIndex] = outlineColor;
    layer[writeIndex] = (short)depth;
    recordDrawIndex();
    text[writeIndex] = str;
    kind[writeIndex] = 4;
    posX[writeIndex] = (short)x;
    posY[writeIndex] = (short)(y - 1);
    anchor[writeIndex] = anchorPoint;
    color[writeIndex] = outlineColor;
    layer[writeIndex] = (short)depth;
    recordDrawIndex();
    text[writeIndex] = str;
    kind[writeIndex] = 4;
    posX[writeIndex] = (short)x;
    posY[writeIndex] = (short)y;
    anchor[writeIndex] = anchorPoint;
    color[writeIndex] = textColor;
    layer[writeIndex] = (short)depth;
    recordDrawIndex();
  }

  public static void addImageItem(int id, int x, int y, int anchorPoint, byte flip, int depth)
  {
    // The size comes from getImage, which loads the image now if it is not cached; the source
    // region is then set to the full image.
    if (isOnScreen(x, y, getImage(id).getWidth(), getImage(id).getHeight(), anchorPoint))
    {
      imageId[writeIndex] = (short)id;
      posX[writeIndex] = (short)x;
      posY[writeIndex] = (short)y;
      clipX[writeIndex] = 0;
      clipY[writeIndex] = 0;
      clipWidth[writeIndex] = (short)getImage(id).getWidth();
      clipHeight[writeIndex] = (short)getImage(id).getHeight();
      anchor[writeIndex] = anchorPoint;
      flipMode[writeIndex] = flip;
      layer[writeIndex] = (short)depth;
      kind[writeIndex] = 5;
      recordDrawIndex();
    }
  }

  /**
   * Queues the region (srcX, srcY, w, h), culled with that region's size. The image is not touched
   * here, so map-page ids of 300 and above pass through to drawImageRegion.
   */
  public static void addClippedImageItem(int id, int x, int y, int srcX, int srcY, int w, int h, int anchorPoint, byte flip, int depth)
  {
    if (isOnScreen(x, y, w, h, anchorPoint))
    {
      imageId[writeIndex] = (short)id;
      posX[writeIndex] = (short)x;
      posY[writeIndex] = (short)y;
      clipX[writeIndex] = (short)srcX;
      clipY[writeIndex] = (short)srcY;
      clipWidth[writeIndex] = (short)w;
      clipHeight[writeIndex] = (short)h;
      anchor[writeIndex] = anchorPoint;
      flipMode[writeIndex] = flip;
      layer[writeIndex] = (short)depth;
      kind[writeIndex] = 5;
      recordDrawIndex();
    }
  }

  /**
   * The clip is {x, y, w, h} as signed bytes; stored values pass through unsignedByte, so byte -56
   * becomes 200.
   */
  public static void addImageItemFromBytes(int id, int x, int y, byte[] clip, int anchorPoint, byte flip, int depth)
  {
    if (isOnScreen(x, y, clip[2], clip[3], anchorPoint))
    {
      imageId[writeIndex] = (short)id;
      posX[writeIndex] = (short)x;
      posY[writeIndex] = (short)y;
      clipX[writeIndex] = (short)unsignedByte(clip[0]);
      clipY[writeIndex] = (short)unsignedByte(clip[1]);
      clipWidth[writeIndex] = (short)unsignedByte(clip[2]);
      clipHeight[writeIndex] = (short)unsignedByte(clip[3]);
      anchor[writeIndex] = anchorPoint;
      flipMode[writeIndex] = flip;
      layer[writeIndex] = (short)depth;
      kind[writeIndex] = 5;
      recordDrawIndex();
    }
  }

  /**
   * The clip {x, y, w, h} is stored as given.
   */
  public static void addImageItemFromShorts(int id, int x, int y, short[] clip, int anchorPoint, byte flip, int depth)
  {
    if (isOnScreen(x, y, clip[2], clip[3], anchorPoint))
    {
      imageId[writeIndex] = (short)id;
      posX[writeIndex] = (short)x;
      posY[writeIndex] = (short)y;
      clipX[writeIndex] = clip[0];
      clipY[writeIndex] = clip[1];
      clipWidth[writeIndex] = clip[2];
      clipHeight[writeIndex] = clip[3];
      anchor[writeIndex] = anchorPoint;
      flipMode[writeIndex] = flip;
      layer[writeIndex] = (short)depth;
      kind[writeIndex] = 5;
      recordDrawIndex();
    }
  }
  //将区域绘制到屏幕的指定位置
  public static void drawImageRegion(Graphics g, int id, int x, int y, int srcX, int srcY, int w, int h, int anchorPoint, int flip)
  {
    Image image;
    int transform = 0;

    // Ids of 300 and above address a map page: 607 gives page 2 and image 7 of mapImages[2].
    if (id >= 300)
    {
    	int page;
    	page = id/300;
    	id%=300;
    	image = mapImages[page][id];
    }
    else image = getImage(id);

    // Flip codes map to MIDP transforms; 0 and any unlisted value keep transform 0, meaning none.
    switch (flip)
    {
    case 1:
      transform = Sprite.TRANS_MIRROR;
      break;
    case 2:
      transform = Sprite.TRANS_MIRROR_ROT180;
      break;
    case 3:
      transform = Sprite.TRANS_ROT180;
    }

    // Empty regions and regions with a negative origin draw nothing; a region running past the
    // image edge is trimmed, e.g. image width 100, srcX 80 and w 30 give w 20.
    if ((w <= 0) || (h <= 0) || (srcX < 0) || (srcY < 0))
      return;
    if (srcX + w > image.getWidth())
      w = image.getWidth() - srcX;
    if (srcY + h > image.getHeight())
      h = image.getHeight() - srcY;
    g.drawRegion(image, srcX, srcY, w, h, transform, x, y, anchorPoint);
  }

  /**
   * Converts to screen space with TileMap's camera and tests overlap with the 240x320 screen. For
   * 20 the box spans x..x+w and y..y+h; for 36 y is the bottom, so a 30-high box whose bottom is
   * at screen y 340 passes (340 < 350) with its top 10 rows visible. Any other anchor returns
   * false.
   */
  private static boolean isOnScreen(int x, int y, int w, int h, int anchorPoint)
  {
    switch (anchorPoint)
    {
    case 20:
      if (((x - TileMap.cameraX <= -w) || (x - TileMap.cameraX >= 240)) || ((y - TileMap.cameraY <= -h) || (y - TileMap.cameraY >= 320)))
        break;
      return true;
    case 36:
        if (((x - TileMap.cameraX <= -w) || (x - TileMap.cameraX >= 240)) || ((y - TileMap.cameraY <= 0) || (y - TileMap.cameraY >= 320 + h)))
        break;
        return true;
    }
    return false;
  }

  private static void recordDrawIndex()
  {
    // Records the slot just filled, so callers write every field at writeIndex before calling
    // this; writeIndex then advances and wraps to 0 at 5000.
    drawOrder[(drawCount++)] = writeIndex;
    if (++writeIndex != 5000)
      return;
    writeIndex = 0;
  }

  /**
   * Renders slot n after subtracting the camera from its position. The shape and text cases set
   * the full 240x320 clip before drawing, so a clip left by earlier drawing does not cut them.
   */
  public static void drawEntry(Graphics g, int n)
  {
    int x = posX[n] - TileMap.cameraX;
    int y = posY[n] - TileMap.cameraY;
    switch (kind[n])
    {
    case 0:
      g.setClip(0, 0, 240, 320);
      int roundRectTop = y;
      // Shapes not anchored top-left take y as the bottom edge: a rectangle with anchor 36, y 200
      // and height 50 is drawn from top 150.
      if (anchor[n] != (Graphics.TOP | Graphics.LEFT)) roundRectTop = y - height[n];
      g.setColor(color[n]);
      if (filled[n])
      {
        g.fillRoundRect(x, roundRectTop, width[n], height[n], arcWidth[n], arcHeight[n]); break;
      }
      g.drawRoundRect(x, roundRectTop, width[n], height[n], arcWidth[n], arcHeight[n]);
      break;
    case 1:
      g.setClip(0, 0, 240, 320);
      int rectTop = y;
      if (anchor[n] != (Graphics.TOP | Graphics.LEFT)) rectTop = y - height[n];
      g.setColor(color[n]);
      if (filled[n])
      {
        g.fillRect(x, rectTop, width[n], height[n]); break;
      }
      g.drawRect(x, rectTop, width[n], height[n]);
      break;
    case 2:
        g.setClip(0, 0, 240, 320);
      int arcTop = y;
      if (anchor[n] != (Graphics.TOP | Graphics.LEFT)) arcTop = y - height[n];
      g.setColor(color[n]);
      if (filled[n])
      {
        g.fillArc(x, arcTop, width[n], height[n], arcWidth[n], arcHeight[n]); break;
      }
      g.drawArc(x, arcTop, width[n], height[n], arcWidth[n], arcHeight[n]);
      break;
    case 4:
      String s = text[n];
      int textShift = 0;
      // Bottom-centered text (anchor 33) is moved down by half the small font height.
      if (anchor[n] == (Graphics.BOTTOM | Graphics.HCENTER)) textShift = GameCanvas.SMALL_FONT_HEIGHT / 2;
      g.setClip(0, 0, 240, 320);
      g.setColor(color[n]);
      g.drawString(s, x, y + textShift, anchor[n]);
      // Releases the string so the queue slot no longer holds it.
      text[n] = null;
      break;
    case 5:
      // Map-page ids are resolved inside drawImageRegion.
      drawImageRegion(g, imageId[n], x, y, clipX[n], clipY[n], clipWidth[n], clipHeight[n], anchor[n], flipMode[n]);
      break;
    case 6:
      // The stored clip rectangle is in world coordinates and is shifted by the camera like the
      // text position; the full-screen clip is restored after drawing.
      g.setClip(clipX[n] - TileMap.cameraX, clipY[n] - TileMap.cameraY, clipWidth[n], clipHeight[n]);
      g.setColor(color[n]);
      g.drawString(text[n], x, y, anchor[n]);
      text[n] = null;
      g.setClip(0, 0, 240, 320); break;
    }
  }

  /**
   * True when bit number bit of bits is set, e.g. bits 5 (binary 101) and bit 2 give (5 >> 2) & 1
   * = 1. The shift is arithmetic, so for a negative short bit 15 and above read as 1.
   */
  public static boolean testBit(short bits, byte bit)
  {
    if ((bits >> bit & 0x1) == 1) return true;
    return false;
  }

  /**
   * Loads the named images from /imgMapPackage.dat into page mapIndex as an array parallel to
   * names. The package holds a 2-byte marker that must be 'A', a 2-byte entry count, each entry
   * name as a length byte plus UTF-8 bytes, then a 4-byte start and end offset per entry, then the
   * data.
   */
  public static void loadMapImages(String[] names, int mapIndex) {
		DataInputStream is = new DataInputStream("".getClass().getResourceAsStream("/imgMapPackage.dat"));
		int len = 0;
		String[] fileNames = null;
		try {
			// 包文件专用标志位
			char flag = (char) readShort(is);
			// A wrong marker closes the stream and returns before the page is touched, so it keeps
			// its previous images.
			if (flag != 'A') {
				System.out.println("map file format error");
				is.close();
				return;
			}
			len = readShort(is);
			fileNames = new String[len];
			for (int i = 0; i < fileNames.length; i++) {
				byte[] array = new byte[is.read()];
				is.readFully(array);
				fileNames[i] = new String(array, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// From here the old page is replaced even if the reads below fail, leaving null slots.
		mapImages[mapIndex] = null;
		mapImages[mapIndex] = new Image[names.length];
		int[] order = new int[names.length];
		int[] matchIndex = new int[names.length];
		// Maps each requested name to its package index; a name not in the package leaves both
		// arrays at 0, the package's first entry, and a name listed twice in the package keeps the
		// later index.
		for (int i = 0; i < names.length; i++) {
			for(int j = 0; j < fileNames.length; j++)
			{
				if(names[i].equals(fileNames[j]))
				{
					matchIndex[i] = j;
					order[i] = j;
				}
			}
		}
		
		// Sorts the indexes ascending, so the stream is read front to back, as skipBytes only
		// moves forward; the XOR swap works because j is always greater than i. Package indexes
		// {5, 2, 9} become order {2, 5, 9}.
		for (int i = 0; i < order.length; i++)
		{
			for(int j = i + 1; j < order.length; j++)
			{
				if(order[i] > order[j]){
					order[i] = order[i]^order[j];
					order[j] = order[i]^order[j];
					order[i] = order[i]^order[j];
				}
			}
		}
		
		// 读取包中的图片信息
		try {
			// Reads start and end offsets for every entry; they count from the first byte after
			// this table, where the stream stands when the loop below begins.
			int[] tempBuf = new int[len << 1];
			for (int i = 0; i < tempBuf.length; i++) {
				tempBuf[i] = readInt(is);
			}
			// read the byte array associated to the specified resource(pic)
			int offset = 0;
			int consumed = 0;
			int rLen;
			int offLeft;
			byte[] array;
			// consumed is the offset just past the last entry read, so offLeft skips only the gap:
			// with entry 2 at 100..300 and entry 5 at 700..900 the loop skips 100, reads 200, then
			// skips 400 and reads 200. Each decoded image goes to the first slot whose name
			// matched, so for {5, 2, 9} entry 2 fills slot 1.
			for (int i = 0; i < order.length; i++) {
				offset = tempBuf[order[i] << 1];
				rLen = tempBuf[(order[i] << 1) + 1] - offset;
				offLeft = offset - consumed;
				array = new byte[rLen];
				is.skipBytes(offLeft);
				is.readFully(array, 0, rLen);
				for(int j = 0; j < matchIndex.length; j++) {
					if(matchIndex[j] == order[i])
					{
						mapImages[mapIndex][j] = Image.createImage(array, 0, array.length);
						break;
					}
				}
				consumed = rLen + offset;
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static int readInt(InputStream is) throws IOException {
		// Big-endian 32-bit read from four single bytes, e.g. 00 00 01 2C gives 300.
		return is.read() << 24 | is.read() << 16 | is.read() << 8 | is.read();
	}

	private static short readShort(InputStream is) throws IOException {
		// Big-endian 16-bit read cast to short, so values of 32768 and above come back negative.
		return (short) (is.read() << 8 | is.read());
	}

  private static int unsignedByte(byte b)
  {
    // Maps a signed byte to 0..255, e.g. -56 to 200.
    int value = b;
    if (b < 0) value += 256;
    return value;
  }

  public static boolean rollChance(int percent)
  {
    // True when GameEngine.randomUpTo(100) returns a value no greater than percent.
    if (GameEngine.randomUpTo(100) <= percent) return true;
    return false;
  }

  /**
   * Returns 10 to the power exponent by repeated multiplication: exponent 3 gives 1000, 0 gives 1,
   * and exponents above 9 overflow int.
   */
  private static int pow10(int base, int exponent)
  {
    int result = 1;
    for (int j = 0; j < exponent; ++j)
    {
      result *= 10;
    }
    return result;
  }

  /**
   * Draws value with digit glyphs from image id: digit d is the cell at source x d*digitW on
   * source row row*digitH, queued bottom-left anchored. rightAligned 1 puts the last digit at x
   * and works leftward; any other value runs the digits rightward from x.
   */
  public static void drawNumber(int value, int id, int row, int x, int y, int digitW, int digitH, int gap, int rightAligned, int depth)
  {
    if (rightAligned == 1)
    {
      // For 472 at x 100 with digitW 8 and gap 1: 2 at 100, 7 at 91, 4 at 82; recursion stops once
      // the quotient reaches 0, so 0 draws a single digit.
      addClippedImageItem(id, x, y, value % 10 * digitW, row * digitH, digitW, digitH, 36, (byte)0, depth);
      if (value / 10 <= 0)
        return;
      drawNumber(value / 10, id, row, x - digitW - gap, y, digitW, digitH, gap, 1, depth);
    }
    else
    {
      int offset;
      int rest = value;
      int power = digitCount(value) - 1;
      // Left to right, 472 has three digits, so power starts at 2: 472/100 = 4 at x, rest 72; 7 at
      // x+9, rest 2; 2 at x+18.
      for (offset = 0; power >= 0; )
      {
        addClippedImageItem(id, x + offset, y, rest / pow10(10, power) * digitW, row * digitH, digitW, digitH, 36, (byte)0, depth);
        rest %= pow10(10, power);
        --power;
        offset += digitW + gap;
      }
    }
  }

  /**
   * Counts decimal digits by dividing by 10, never fewer than 1: 0 gives 1, 472 gives 3.
   */
  static int digitCount(int value)
  {
    int digits = 1;
    for (int rest = value; rest / 10 > 0; ++digits) rest /= 10;
    return digits;
  }

  /**
   * Each rectangle is given by its left x and bottom y, with top = bottom minus height. Edges that
   * only touch do not count: (0, 10, 10, 10) and (10, 10, 10, 10) share x = 10 and return false.
   */
  public static boolean rectsOverlap(int x1, int bottom1, int w1, int h1, int x2, int bottom2, int w2, int h2)
  {
    int top1 = bottom1 - h1;
    int top2 = bottom2 - h2;
    if ((x1 >= x2 + w2) || (x2 >= x1 + w1) || (top1 >= top2 + h2) || (top2 >= top1 + h1))
      return false;
    return true;
  }

  /**
   * Reads angleTable in 10-degree steps for the angle reduced mod 360, scaled to ±1000. Up to 180
   * it indexes by distance from 90, beyond 180 negated by distance from 270: 0 gives 0, 45 gives
   * angleTable[5] = 766, 90 gives 1000, 270 gives -1000.
   */
  public static int cosFixed(int angle)
  {
    int result = 0;
    if (180 - angle % 360 >= 0)
      result = angleTable[(9 - Math.abs(90 - angle % 360) / 10)];
    else
      result = -angleTable[(9 - Math.abs(270 - angle % 360) / 10)];
    return result;
  }

  /**
   * By quarter: angles up to 90 read the table descending, 91..180 negated ascending, 181..269
   * negated descending, 270 and above ascending. So 0 gives 1000, 90 gives 0, 180 gives -1000, 270
   * gives 0 and 300 gives angleTable[3] = 500.
   */
  public static int sinFixed(int angle)
  {
    int result = 0;
    if ((90 - angle % 360 >= 0) || (angle % 360 - 270 >= 0))
    {
      if (90 - angle % 360 >= 0)
        result = angleTable[(9 - angle % 360 / 10)];
      else
        result = angleTable[(angle % 360 % 90 / 10)];
    }
    else if (180 - angle % 360 >= 0)
      result = -angleTable[((angle % 360 - 90) / 10)];
    else
      result = -angleTable[(9 - angle % 360 % 90 / 10)];
    return result;
  }

  /**
   * Logs the name and returns the named entry of /map.dat, with findMapData's null cases.
   */
  public static byte[] loadMapData(String mapPack) {
		System.out.println("name == " + mapPack);
		return findMapData("/map.dat", mapPack);
	}

	/**
	 * Finds the named entry in the given resource package and returns its bytes.
	 */
	private static byte[] findMapData(String pkgPath, String name) {
			// Reads the same package layout as /imgMapPackage.dat; a missing resource makes the
			// first read throw, which yields null below.
			DataInputStream is = new DataInputStream("".getClass().getResourceAsStream(pkgPath));
			int len;
			byte[] buf;
			int offset = -1;
			try {
				// 包文件专用标志位
				char flag = (char) readShort(is);
				if (flag != 'A') {
					System.out.println("map file format error");
					is.close();
					return null;
				}
				len = readShort(is);
				System.out.println("len == " + len);
				String[] fileNames = new String[len];
				for (int i = 0; i < fileNames.length; i++) {
					byte[] array = new byte[is.read()];
					is.readFully(array);
					fileNames[i] = new String(array, "UTF-8");
					// offset holds the matching entry's index, not a byte offset; if the name
					// repeats, the last match wins.
					if (fileNames[i].equals(name)) {
						offset = i;
					}
				}
				System.out.println("index == " + offset);
				if (offset == -1) {
					is.close();
					return null;
				}
				// Pairs are stored as start and length, so tempBuf[2k+1] is entry k's size: start
				// 100 and end 300 give 200.
				int tempBuf[] = new int[len << 1];
				for (int i = 0; i < len; i++) {
					tempBuf[i << 1] = readInt(is);
					tempBuf[(i << 1) + 1] = readInt(is) - tempBuf[i << 1];
				}
				// read the byte array associated to the specified resource(pic)
				int start = tempBuf[offset << 1];
				buf = new byte[tempBuf[(offset << 1) + 1]];
				// The stream stands just after the offset table, so skipping start bytes lands on
				// the entry's first byte.
				is.skipBytes(start);
				is.readFully(buf, 0, buf.length);
				is.close();
				return buf;
			} catch (Exception e) {
				// Any exception, including a short read, yields null without logging.
				return null;
			}
	}
}
