/*
 * Holds the game's shared state and drives each frame. Static fields keep the party, the bags,
 * gold, the scene and the event flags, while the single instance owns the map, the battle screen
 * and the particle buffers. At startup the loaders read binary tables with DataInputStream into
 * static arrays (equipment, items, materials, skills, fighters, animations), which the battle and
 * description helpers later index. Each frame updateGameLogic moves roaming map monsters, may
 * start a random battle through GameCanvas state 20, aims the camera and grants one-time rewards,
 * and render draws the map, NPCs, monsters and cinematic bars. A scene change is requestScene
 * followed by repeated loadStep calls until one returns true.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Only one instance is meant to exist: the constructor publishes it in the static instance field,
 * and static helpers such as loadNpcs pass that instance to every Hero they build.
 */
public final class GameEngine {
  GameCanvas canvas;
  BattleScreen battleScreen;
  /**
   * Set by the constructor before TileMap, BattleScreen and ActorManager are created, so code
   * reached from those constructors can already find the engine here.
   */
  public static GameEngine instance;
  public static Equipment[] equipments;
  public static Equipment[] makeEquipments;
  public static ItemData[] items;
  public static Material[] materials;
  static Skill[] skills;
  static PassiveSkill[] passiveSkills;
  /**
   * Each record links a hero index and a level to a skill id, as read by loadActiveSkillNums.
   */
  static SkillCooldown[] activeSkillNums;
  /**
   * Built by loadNpcs from scene data. The entry at currentPlayerIndex is the character the player
   * controls. Entry 0 is also the one checked and retyped for the demon form and for monster
   * contact.
   */
  static Hero[] npcs;
  public static TileMap tileMap;
  private static Random rng = new Random();
  /**
   * Index into npcs of the controlled character. It follows partyOrder[0] on a new game, and
   * loadStep sets it back to 0 at step 5 of every scene load.
   */
  public static byte currentPlayerIndex;
  static byte currentScene = 0;
  public static boolean hasDialog = false;
  public static int gold;
  public static short sceneIndex;
  /**
   * Every bag entry is a byte[] whose [0] is the stack count (at most 99) and [1] is the id.
   * Consumable and material entries have three bytes. Equipment entries have six, with the upgrade
   * level, variant and bonus at [3], [4] and [5], which removeEquip and the made-equipment helpers
   * read.
   */
  public static Vector consumeBag = new Vector();
  public static Vector equipBag = new Vector();
  public static Vector materialBag = new Vector();
  public static Hero2[] heroes;
  /**
   * Hero indexes in battle order. The array length is the party size, which the random encounter
   * code reads to pick how many enemies appear. enterBattle swaps a full party to {1, 0, 2}.
   */
  public static byte[] partyOrder = new byte[] {
      0,
      1,
      2
  };
  /**
   * One row per enemy of the next battle: [0] is the enemy id and [1] a hit point rate in percent
   * (random encounters always use 100). encounterNames and encounterLevels are parallel to it by
   * index.
   */
  private static byte[][] encounterData;
  public static String[] encounterNames;
  public static byte[] encounterLevels;
  public static byte partySlot = 0;
  static boolean battleRunning;
  static boolean mapShown = true;

  public static byte[] emptySlotsA = new byte[] {
      -1,
      -1,
      -1,
      -1,
      -1
  };
  public static byte[] emptySlotsB = new byte[] {
      -1,
      -1,
      -1,
      -1,
      -1
  };
  /**
   * Scene that resetGameState places a new game in.
   */
  private static byte defaultScene = 21;
  /**
   * Seven one-shot guards, one per reward check in updateGameLogic: a slot goes from 0 to 1 when
   * its reward is granted, so each reward is given once per game until resetGameState clears the
   * array.
   */
  byte[] eventFlags = new byte[] {
      0,
      0,
      0,
      0,
      0,
      0,
      0
  };
  /**
   * Point the map camera follows each frame. It is only recomputed from the player when
   * isCameraLocked is false, so code that locks the camera can steer these values itself.
   */
  public static int cameraTargetX;
  public static int cameraTargetY;
  static boolean isCameraLocked = false;
  /**
   * Four arguments for ScriptRunner.schedulePending, used when the player walks onto the exit area
   * of map type 71. updateGameLogic zeroes them once they have been scheduled.
   */
  static int[] realmReturn = {0, 0, 0, 0};
  boolean pendingEffect;
  static boolean isBusy;
  boolean isAttacking;
  /**
   * Saved player position and facing. A value of -1 means nothing is saved, and loadStep step 24
   * moves the player only when x, y and direction are all set. spawnFlip is copied into the
   * player's visible flag.
   */
  static short spawnX;
  static short spawnY;
  static short spawnDir;
  static boolean spawnFlip;
  static boolean sceneRequested;
  static boolean wipeRunning;
  /**
   * Counts flash half-cycles for drawFlash. shakeSoundId holds the color that startFlash passes
   * in, and drawFlash fills the screen with it.
   */
  private static byte shakeCount;
  private static int shakeSoundId;
  /**
   * Frames of camera shake left. Positive values count down by one per frame in updateCameraShake,
   * and zero means no shake.
   */
  static int shakeTimer;
  private static int shakeAmplitude;
  byte nameBannerStep;
  boolean nameBannerShown;
  int loadProgress = 0;
  static int mountainVisits;
  public static boolean isPartyReordered;
  private static Vector pendingItemData;
  private static Vector pendingItemNames;
  /**
   * One row of nine shorts per roaming monster on the map: [0] x, [1] y, [2] direction code, [3]
   * behavior state, [4] patrol step counter, [5] a 0 to 2 cycle counter, [6] chase divisor, [7]
   * the flag from the map data, and [8] the recovery timer used in state 4. It is null when the
   * map has no monster table.
   */
  private short[][] activeMonsters;
  /**
   * Counts up to 8 frames after a demon-form hit, then clears monsterHit.
   */
  private short monsterAnimTimer;
  private boolean monsterHit;
  /**
   * Divides every skill's mana and rage cost in canCastSkill and payCost. It is set to 1 in the
   * constructor and never changed here, so costs are used as read.
   */
  private byte damageScale;
  /**
   * effectLength is the frame count of the running battle effect and effectTick the frame within
   * it. Both return to 0 when the effect ends.
   */
  private short effectLength;
  private short effectTick;
  /**
   * Rain drops as rows of x, y and sideways drift. leafParticles rows hold x, y and a frame index,
   * and risingParticles rows hold x, y, frame and upward speed.
   */
  private short[][] rainParticles;
  private byte[][] rainFrames;
  private short[][] leafParticles;
  private byte[][] leafFrames;
  private short[][] risingParticles;
  static boolean inDemonForm;
  /**
   * Current heights in pixels of the top and bottom cinematic bars drawn by render. The title
   * fade-in uses bannerWidth alone to drive both bars.
   */
  private short bannerWidth;
  private short bannerHeight;
  private boolean isBannerFadingOut;
  static boolean isBannerVisible;
  /**
   * Selects which artwork the banner shows, 0 or 1. The initial -1 matches no case in render, so
   * the bars open and close without artwork.
   */
  static byte bannerMode;
  static short bannerFrame;
  static boolean isTitleFadeIn;
  /**
   * Nine guards for the level hints shown in updateGameLogic, of which slots 0 to 7 are used. They
   * are separate from GameCanvas.achievementFlags, which has ten slots and marks granted rewards.
   */
  static byte[] achievementFlags;
  static boolean inTrapStage;
  static int waitLimit;

  static {
      spawnX = -1;
      spawnY = -1;
      spawnDir = -1;
      shakeCount = 0;
      shakeSoundId = 0;
      // Each shaking frame moves the camera this many pixels, alternating in sign.
      shakeAmplitude = 2;
      mountainVisits = 0;
      isPartyReordered = false;
      pendingItemData = new Vector();
      pendingItemNames = new Vector();
      bannerMode = -1;
      // Starts as nine zeros, the same value resetGameState writes.
      achievementFlags = new byte[] {0,0,0,0,0,0,0,0,0};
  }

  /**
   * Builds the engine. It reads GameCanvas.instance, so the canvas must exist first. The map is
   * sized for a 240 by 320 screen, and the particle buffers are allocated once here and reused by
   * every weather effect.
   */
  public GameEngine() {
    this.monsterAnimTimer = 0;
    this.monsterHit = false;
    this.damageScale = 1;
    // Seventy rain drops, seventy-five leaves and thirty-five rising particles are the fixed pool
    // sizes. The init and reset methods overwrite every row instead of allocating new ones.
    this.rainParticles = new short[70][3];
    // Each row gives x, y, width and height inside the effect image. Rain has three 8 by 6 frames
    // side by side, and leaves have three frames of shrinking size.
    this.rainFrames = new byte[][] {
        {0,0,8,6},
        {8,0,8,6},
        {16,0,8,6}
    };
    this.leafParticles = new short[75][3];
    this.leafFrames = new byte[][] {
        {0,0,6,4},
        {6,0,4,3},
        {10,0,4,2}
    };
    this.risingParticles = new short[35][4];
    instance = this;
    canvas = GameCanvas.instance;
    tileMap = new TileMap(this, 240, 320);
    battleScreen = new BattleScreen(this);
    new ActorManager(this);
  }

  /**
   * Puts every shared value back to a new-game state: spawn, scene, bags, lives, tasks, flags,
   * gold and party order. It calls initHero on heroes 0 to 2, so createHeroes must have run first
   * or heroes is still null.
   */
  public final void resetGameState() {
    spawnX = -1;
    spawnY = -1;
    spawnDir = -1;
    currentScene = defaultScene;
    hasDialog = false;
    isBusy = false;
    consumeBag = new Vector();
    equipBag = new Vector();
    materialBag = new Vector();
    // A new game starts with five lives on the map.
    tileMap.lives = 5;
    GameCanvas.achievementFlags = new byte[] {
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0
    };
    // Two rows of seven side-task slots, all -1, which marks each slot as empty.
    GameCanvas.sideTasks = new byte[][] {
        {
            -1,
            -1,
            -1,
            -1,
            -1,
            -1,
            -1
        },
        {
            -1,
            -1,
            -1,
            -1,
            -1,
            -1,
            -1
        }
    };
    GameCanvas.sideTaskCount = 0;
    eventFlags = new byte[] {
        0,
        0,
        0,
        0,
        0,
        0,
        0
    };
    GameCanvas.mainTask = 0;
    // All 300 event values start at 0 except indexes 0 to 21, which start at 1. Index 0 gates the
    // reward checks in updateGameLogic, so those checks run from the start of a new game.
    SceneLoader.eventValues = new byte[300];
    for (int i = 0; i <= 21; i++) {
      SceneLoader.eventValues[i] = 1;
    }

    gold = 0;
    sceneIndex = 0;
    partyOrder = new byte[] {
        0,
        1,
        2
    };
    // With the order reset to {0, 1, 2}, this makes hero 0 the controlled character.
    currentPlayerIndex = partyOrder[0];
    BattleScreen.paused = false;
    // Three rows of eight base attribute values, one row per hero, written before the initHero
    // loop below runs.
    GameData.attributeTable = new short[][] {
        {
            120,
            115,
            28,
            23,
            5,
            6,
            100,
            14
        },
        {
            135,
            105,
            28,
            22,
            5,
            7,
            100,
            14
        },
        {
            100,
            150,
            27,
            18,
            5,
            5,
            100,
            14
        }
    };
    for (int i = 0; i < 3; i++) {
      heroes[i].initHero((byte) i);
    }

    achievementFlags = new byte[] {0,0,0,0,0,0,0,0,0};
    Hero.orbActive = false;
    TileMap.musicTrack = 0;

    // Reloads the interface images that scene loads and battles keep.
    loadUiImages();
  }

  /**
   * Requests images 232 to 273 (42 images). loadStep and enterBattle pass exactly this range to
   * releaseImagesExcept, so interface art survives both scene changes and battles.
   */
  public static void loadUiImages() {
    for (int i = 232; i < 274; i++) {
      SpriteManager.getImage(i);
    }
  }

  /**
   * Queues one frame of drawing. With mapShown set, the tile map is drawn first, and the method
   * stops right after it while TileMap.showingStill is true. Without the map, a black full-screen
   * panel is queued at layer 10 behind the same NPC, name, monster and actor drawing. Camera shake
   * and the three bar sequences (banner open, banner close, title fade-in) run after either
   * branch.
   */
  public final void render(Graphics g) {
    if (mapShown) {
      tileMap.paint(g);
      if (TileMap.showingStill) {
        return;
      }

      renderNpcs();
      drawMapName(TileMap.cameraX, TileMap.cameraY);
      drawMonsters();
      if (wipeRunning) {
        GameCanvas.updateWipe();
      }

      ActorManager.update();
    } else {
      renderNpcs();
      drawMapName(TileMap.cameraX, TileMap.cameraY);
      drawMonsters();
      if (wipeRunning) {
        GameCanvas.updateWipe();
      }

      ActorManager.update();
      drawPanel(0, 10);
    }

    // Shake is applied after the scene items are queued, moving the camera by the current offset
    // and clamping it.
    updateCameraShake();
    // Banner opening: the top bar grows 3 pixels per frame up to 96 and the bottom bar 4 pixels
    // per frame up to 128. Starting from 0, both take 32 frames and fill on the same frame, and
    // the artwork timeline only counts once both are full.
    if (isBannerVisible) {
      int x = TileMap.cameraX;
      int y = TileMap.cameraY;
      short w;
      if (this.bannerWidth >= 96) {
        w = 96;
      } else {
        this.bannerWidth = w = (short) (this.bannerWidth + 3);
      }

      // Anchor 20 is Graphics.TOP | LEFT, so this bar hangs from the top edge of the view. Anchor
      // 36 below is BOTTOM | LEFT at cameraY + 320, so the second bar grows upward from the bottom
      // edge.
      SpriteManager.addRectItem((byte) 1, x, y, 240, w, true, 20, 0, 2000);
      x = TileMap.cameraX;
      y = TileMap.cameraY + 320;
      short h;
      if (this.bannerHeight >= 128) {
        h = 128;
      } else {
        this.bannerHeight = h = (short) (this.bannerHeight + 4);
      }

      SpriteManager.addRectItem((byte) 1, x, y, 240, h, true, 36, 0, 2000);
      // Both modes run the same timeline on image 24 and differ only in the clip offsets passed (0
      // and 42 for mode 0, 84 and 126 for mode 1). The upper piece shows at x + 104 on frames 7 to
      // 8, settles at x + 42 then x + 43 until frame 39, and leaves at x - 20 on frames 40 to 43.
      // The lower piece starts at x - 20 on frames 18 to 19, settles until 39 and leaves at x +
      // 75. Once bannerFrame passes 44, the banner hides and the closing sequence starts.
      switch (bannerMode) {
        case 0:
          if (this.bannerWidth >= 96 && this.bannerHeight >= 128) {
            bannerFrame++;
            if (bannerFrame > 6 && bannerFrame < 9) {
              SpriteManager.addClippedImageItem(24, TileMap.cameraX + 104, TileMap.cameraY + 33, 162, 0, 198, 42, 20, (byte) 0, 2001);
            } else if (bannerFrame >= 9 && bannerFrame < 11) {
              SpriteManager.addClippedImageItem(24, TileMap.cameraX + 42, TileMap.cameraY + 33, 0, 0, 162, 42, 20, (byte) 0, 2001);
            } else if (bannerFrame >= 11) {
              if (bannerFrame >= 11 && bannerFrame < 40) {
                SpriteManager.addClippedImageItem(24, TileMap.cameraX + 43, TileMap.cameraY + 33, 0, 0, 162, 42, 20, (byte) 0, 2001);
              } else if (bannerFrame >= 40 && bannerFrame < 44) {
                SpriteManager.addClippedImageItem(24, TileMap.cameraX - 20, TileMap.cameraY + 33, 162, 0, 198, 42, 20, (byte) 0, 2001);
              }

              if (bannerFrame > 17 && bannerFrame < 20) {
                SpriteManager.addClippedImageItem(24, TileMap.cameraX - 20, TileMap.cameraY + 222, 162, 42, 198, 42, 20, (byte) 0, 2001);
              } else if (bannerFrame >= 20 && bannerFrame < 22) {
                SpriteManager.addClippedImageItem(24, TileMap.cameraX + 44, TileMap.cameraY + 222, 0, 42, 162, 42, 20, (byte) 0, 2001);
              } else if (bannerFrame >= 22 && bannerFrame < 40) {
                SpriteManager.addClippedImageItem(24, TileMap.cameraX + 43, TileMap.cameraY + 222, 0, 42, 162, 42, 20, (byte) 0, 2001);
              } else if (bannerFrame >= 40 && bannerFrame < 44) {
                SpriteManager.addClippedImageItem(24, TileMap.cameraX + 75, TileMap.cameraY + 222, 162, 42, 198, 42, 20, (byte) 0, 2001);
              } else if (bannerFrame > 44) {
                isBannerVisible = false;
                bannerFrame = 0;
                this.isBannerFadingOut = true;
              }
            }
          }
          break;
        case 1:
          if (this.bannerWidth >= 96 && this.bannerHeight >= 128) {
            bannerFrame++;
            if (bannerFrame > 6 && bannerFrame < 9) {
              SpriteManager.addClippedImageItem(24, TileMap.cameraX + 104, TileMap.cameraY + 33, 162, 84, 198, 42, 20, (byte) 0, 2001);
            } else if (bannerFrame >= 9 && bannerFrame < 11) {
              SpriteManager.addClippedImageItem(24, TileMap.cameraX + 42, TileMap.cameraY + 33, 0, 84, 162, 42, 20, (byte) 0, 2001);
            } else if (bannerFrame >= 11) {
              if (bannerFrame >= 11 && bannerFrame < 40) {
                SpriteManager.addClippedImageItem(24, TileMap.cameraX + 43, TileMap.cameraY + 33, 0, 84, 162, 42, 20, (byte) 0, 2001);
              } else if (bannerFrame >= 40 && bannerFrame < 44) {
                SpriteManager.addClippedImageItem(24, TileMap.cameraX - 20, TileMap.cameraY + 33, 162, 84, 198, 42, 20, (byte) 0, 2001);
              }

              if (bannerFrame > 17 && bannerFrame < 20) {
                SpriteManager.addClippedImageItem(24, TileMap.cameraX - 20, TileMap.cameraY + 222, 162, 126, 198, 42, 20, (byte) 0, 2001);
              } else if (bannerFrame >= 20 && bannerFrame < 22) {
                SpriteManager.addClippedImageItem(24, TileMap.cameraX + 44, TileMap.cameraY + 222, 0, 126, 162, 42, 20, (byte) 0, 2001);
              } else if (bannerFrame >= 22 && bannerFrame < 40) {
                SpriteManager.addClippedImageItem(24, TileMap.cameraX + 43, TileMap.cameraY + 222, 0, 126, 162, 42, 20, (byte) 0, 2001);
              } else if (bannerFrame >= 40 && bannerFrame < 44) {
                SpriteManager.addClippedImageItem(24, TileMap.cameraX + 75, TileMap.cameraY + 222, 162, 126, 198, 42, 20, (byte) 0, 2001);
              } else if (bannerFrame > 44) {
                isBannerVisible = false;
                bannerFrame = 0;
                this.isBannerFadingOut = true;
              }
            }
          }
          break;
        default:
          break;
      }
    }

    // Banner closing: the bars shrink by 3 and 4 pixels per frame. From 96 and 128, both reach 0
    // on the 32nd frame, and then the heights are reset to 0 and the flag is cleared.
    if (this.isBannerFadingOut) {
      int x = TileMap.cameraX;
      int y = TileMap.cameraY;
      short w;
      if (this.bannerWidth < 0) {
        w = 0;
      } else {
        this.bannerWidth = w = (short) (this.bannerWidth - 3);
      }

      SpriteManager.addRectItem((byte) 1, x, y, 240, w, true, 20, 0, 2000);
      x = TileMap.cameraX;
      y = TileMap.cameraY + 320;
      short h;
      if (this.bannerHeight <= 0) {
        h = 0;
      } else {
        this.bannerHeight = h = (short) (this.bannerHeight - 4);
      }

      SpriteManager.addRectItem((byte) 1, x, y, 240, h, true, 36, 0, 2000);
      if (this.bannerWidth <= 0 && this.bannerHeight <= 0) {
        this.bannerWidth = 0;
        this.bannerHeight = 0;
        this.isBannerFadingOut = false;
      }
    }

    // Title fade-in: bannerWidth drives both bars and rises by one for each bar every frame, so
    // the bottom bar is always one pixel taller. For example, on the first frame the top bar is 0
    // and the bottom bar 1. Both stop at 160 after 80 frames.
    if (isTitleFadeIn) {
      int x = TileMap.cameraX;
      int y = TileMap.cameraY;
      short w;
      if (this.bannerWidth >= 160) {
        w = 160;
      } else {
        w = this.bannerWidth;
        this.bannerWidth = (short) (w + 1);
      }

      SpriteManager.addRectItem((byte) 1, x, y, 240, w, true, 20, 0, 2000);
      x = TileMap.cameraX;
      y = TileMap.cameraY + 320;
      short h;
      if (this.bannerWidth >= 160) {
        h = 160;
      } else {
        h = this.bannerWidth;
        this.bannerWidth = (short) (h + 1);
      }

      SpriteManager.addRectItem((byte) 1, x, y, 240, h, true, 36, 0, 2000);
      // Once both bars are full, bannerFrame counts frames. Two single-character strings appear
      // after frames 2 and 5, then a "." string every third frame from 9 to 24, stepping 10 pixels
      // right from x + 110 to x + 160. All text is white (16777215 is 0xFFFFFF). The sequence
      // holds its last state for as long as isTitleFadeIn stays set. bannerFrame is the same
      // counter the banner modes use.
      if (this.bannerWidth >= 160) {
        bannerFrame++;
        String changeGame = "\u5982";
        if (bannerFrame > 2) {
          SpriteManager.addTextItem((byte) 4, changeGame, TileMap.cameraX + 70, TileMap.cameraY + 160, 36, 16777215, 2001);
        }

        changeGame = "\u4eca";
        if (bannerFrame > 5) {
          SpriteManager.addTextItem((byte) 4, changeGame, TileMap.cameraX + 90, TileMap.cameraY + 160, 36, 16777215, 2001);
        }

        changeGame = ".";
        if (bannerFrame > 8) {
          SpriteManager.addTextItem((byte) 4, changeGame, TileMap.cameraX + 110, TileMap.cameraY + 160, 36, 16777215, 2001);
        }

        if (bannerFrame > 11) {
          SpriteManager.addTextItem((byte) 4, changeGame, TileMap.cameraX + 120, TileMap.cameraY + 160, 36, 16777215, 2001);
        }

        if (bannerFrame > 14) {
          SpriteManager.addTextItem((byte) 4, changeGame, TileMap.cameraX + 130, TileMap.cameraY + 160, 36, 16777215, 2001);
        }

        if (bannerFrame > 17) {
          SpriteManager.addTextItem((byte) 4, changeGame, TileMap.cameraX + 140, TileMap.cameraY + 160, 36, 16777215, 2001);
        }

        if (bannerFrame > 20) {
          SpriteManager.addTextItem((byte) 4, changeGame, TileMap.cameraX + 150, TileMap.cameraY + 160, 36, 16777215, 2001);
        }

        if (bannerFrame > 23) {
          SpriteManager.addTextItem((byte) 4, changeGame, TileMap.cameraX + 160, TileMap.cameraY + 160, 36, 16777215, 2001);
        }
      }
    }
  }

  /**
   * Rebuilds the three GameCanvas grids from the bags. Each grid has 27 slots, and a slot holds
   * the bag's byte[] itself rather than a copy, so changes made inside an entry array show through
   * both. Slots past the bag's size stay null. This relies on each bag holding at most 27 entries.
   */
  public static void syncBagLists()
  {
    GameCanvas.itemGrid = null;
    if (consumeBag != null)
    {
      GameCanvas.itemGrid = new byte[27][];
      for (int k = 0; k < consumeBag.size(); k++)
      {
        GameCanvas.itemGrid[k] = ((byte[])consumeBag.elementAt(k));
      }
    }
    GameCanvas.equipGrid = null;
    if (equipBag != null)
    {
      GameCanvas.equipGrid = new byte[27][];
      for (int k = 0; k < equipBag.size(); k++)
      {
        GameCanvas.equipGrid[k] = ((byte[])equipBag.elementAt(k));
      }
    }
    GameCanvas.materialGrid = null;
    if (materialBag != null)
    {
      GameCanvas.materialGrid = new byte[27][];
      for (int k = 0; k < materialBag.size(); k++)
      {
        GameCanvas.materialGrid[k] = ((byte[])materialBag.elementAt(k));
      }
    }
  }

  /**
   * Runs one frame of map logic in a fixed order: scene scripts (only when subState is 0), roaming
   * monsters, NPC updates, camera aim, pending script effects, the map 71 exit, and finally the
   * one-time rewards and level hints.
   */
  public final void updateGameLogic() {
    if (GameCanvas.subState == 0) {
      SceneLoader.updateScenes();
    }

    // Monsters only move while the player has control, the engine is not busy and no script is
    // pending, so cutscenes freeze them in place.
    if (this.activeMonsters != null && (SceneLoader.controlsEnabled && !isBusy && !ScriptRunner.hasPending)) {
      // Monsters detect and chase a point 8 pixels right of and 8 pixels above the player's
      // position, not the position itself.
      int targetX = npcs[currentPlayerIndex].posX + 8;
      int targetY = npcs[currentPlayerIndex].posY - 8;
      if (this.monsterHit) {
        this.monsterAnimTimer++;
        if (this.monsterAnimTimer >= 8) {
          this.monsterAnimTimer = 0;
          this.monsterHit = false;
        }
      }

      // In demon form, the player knocks monsters out by touch. Any monster not already in state 4
      // whose 16 by 16 box centred on it overlaps the 16 by 16 box above npcs[0] goes straight to
      // state 4.
      for (int i = 0; i < this.activeMonsters.length; i++) {
        if (inDemonForm && npcs != null && this.activeMonsters[i][3] != 4 && SpriteManager.rectsOverlap(npcs[0].posX, npcs[0].posY - 16, 16, 16, this.activeMonsters[i][0] - 8, this.activeMonsters[i][1] - 8, 16, 16)) {
          this.activeMonsters[i][3] = 4;
          this.monsterHit = true;
        }
      }
      for (int i = 0; i < this.activeMonsters.length; i++) {
        // State 4 hides the monster while [8] counts to 400. At counts 388 and 393, actor type 17
        // is spawned at the monster's spot, so a marker shows shortly before it returns. The
        // monster then resumes patrolling in state 1 from where it stood.
        if (this.activeMonsters[i][3] == 4) {
          if (this.activeMonsters[i][8] == 388) {
            ActorManager.add(this.activeMonsters[i][0], this.activeMonsters[i][1], 17, 0, this.activeMonsters[i][1] + 30);
          }
          if (this.activeMonsters[i][8] == 393) {
            ActorManager.add(this.activeMonsters[i][0], this.activeMonsters[i][1], 17, 0, this.activeMonsters[i][1] + 30);
          }

          this.activeMonsters[i][8]++;
          if (this.activeMonsters[i][8] >= 400) {
            this.activeMonsters[i][3] = 1;
            this.activeMonsters[i][8] = 0;
          }
        } else {
          switch (this.activeMonsters[i][3]) {
            case 0:
              // A stationary monster only watches. Once the target is within 31 pixels on both
              // axes it switches to chasing with divisor 10, but never while in demon form.
              if (Math.abs(this.activeMonsters[i][0] - targetX) < 31 && Math.abs(this.activeMonsters[i][1] - targetY) < 31 && !inDemonForm) {
                this.activeMonsters[i][3] = 2;
                this.activeMonsters[i][6] = 10;
              }
              break;
            case 1:
              // Direction codes: 0 is +x, 1 is -x, 2 is +y and 3 is -y. The monster moves 2 pixels
              // per frame along its axis.
              int vx = this.activeMonsters[i][2] == 0 ? 1 : (this.activeMonsters[i][2] == 1 ? -1 : 0);
              int vy = this.activeMonsters[i][2] == 2 ? 1 : (this.activeMonsters[i][2] == 3 ? -1 : 0);
              this.activeMonsters[i][0] += vx * 2;
              this.activeMonsters[i][1] += vy * 2;
              this.activeMonsters[i][4]++;
              // After 29 steps of 2 pixels (58 pixels), XOR with 1 turns 0 into 1 or 2 into 3 and
              // back, so the monster walks back the way it came.
              if (this.activeMonsters[i][4] > 28) {
                this.activeMonsters[i][4] = 0;
                this.activeMonsters[i][2] = (short) (this.activeMonsters[i][2] ^ 1);
              }
              if (Math.abs(this.activeMonsters[i][0] - targetX) < 31 && Math.abs(this.activeMonsters[i][1] - targetY) < 31 && !inDemonForm) {
                this.activeMonsters[i][3] = 2;
                this.activeMonsters[i][6] = 10;
              }
              break;
            case 2:
              // The chase step is the remaining gap divided by [6], and [6] drops by one per frame
              // from 10 down to 1, so each step covers a larger share of the gap. Example: a gap
              // of 30 with divisor 10 moves 3 pixels, then 27 over 9 moves 3 again. If both
              // divisions round to 0, the monster steps (1, 1) so it never stalls.
              if (Math.abs(this.activeMonsters[i][0] - targetX) < 31 && Math.abs(this.activeMonsters[i][1] - targetY) < 31) {
                short ox = this.activeMonsters[i][0];
                short oy = this.activeMonsters[i][1];
                short step = this.activeMonsters[i][6];
                int dx = targetX;
                int dy = targetY;
                dx -= ox;
                dy -= oy;
                short velX = (short) (dx / step);
                short velY = (short) (dy / step);
                boolean moving = velX != 0 || velY != 0;
                if (!moving) velX = 1;
                if (!moving) velY = 1;
                short[] speed = new short[] {velX, velY};
                if (this.activeMonsters[i][6] > 1) {
                  this.activeMonsters[i][6]--;
                }
                this.activeMonsters[i][0] += speed[0];
                this.activeMonsters[i][1] += speed[1];
                // Contact needs the monster within 5 pixels on both axes, gameState 7, and the
                // player standing exactly on its tile (posX == homeX and posY == homeY + 1), so a
                // battle never starts in the middle of a step. State 3 turns into the hidden state
                // 4 on the next frame.
                if (Math.abs(this.activeMonsters[i][0] - targetX) < 5 && Math.abs(this.activeMonsters[i][1] - targetY) < 5 && GameCanvas.gameState == 7 && npcs[currentPlayerIndex].posX == npcs[currentPlayerIndex].homeX && npcs[currentPlayerIndex].posY == npcs[currentPlayerIndex].homeY + 1) {
                  this.activeMonsters[i][3] = 3;
                  boolean wasEvent = this.activeMonsters[i][7] == 1;
                  if (!inDemonForm && !isBusy) {
                    encounterData = null;
                    encounterNames = null;
                    encounterLevels = null;
                    int count;
                    // A party of one meets one or two enemies, a larger party two or three. Each
                    // enemy is a random index into tileMap.enemyIds, and the same index picks its
                    // name, so enemyIds and enemyNames must be parallel and non-empty.
                    if (partyOrder.length == 1) {
                      count = randomBetween(1, 2);
                    } else {
                      count = randomBetween(2, 3);
                    }
                    encounterData = new byte[count][2];
                    encounterNames = new String[count];
                    encounterLevels = new byte[count];
                    for (int j = 0; j < encounterData.length; j++) {
                      byte index = (byte) randomUpTo(tileMap.enemyIds.length - 1);
                      int baseId = tileMap.enemyIds[index];
                      encounterData[j][0] = (byte) baseId;
                      encounterNames[j] = tileMap.enemyNames[index];
                      encounterLevels[j] = tileMap.enemyLevel;
                      encounterData[j][1] = 100;
                    }
                    // Stops the player's action, resets the battle screen flags, switches to state
                    // 20 and plays the battle track.
                    npcs[currentPlayerIndex].setAction(-1);
                    BattleScreen.simpleHpBar = true;
                    BattleScreen.itemsDisabled = false;
                    BattleScreen.paused = false;
                    GameCanvas.changeState((byte) 20);
                    MusicPlayer.playTrack(MusicPlayer.battleTrack, -1);
                    // Records whether the map data marked this monster with flag 1.
                    this.isAttacking = wasEvent;
                  }
                }
                break;
              } else {
                // Leaving the 31-pixel box sends the monster back to patrol state 1, even if it
                // started out stationary.
                this.activeMonsters[i][3] = 1;
                break;
              }
            case 3:
              this.activeMonsters[i][3] = 4;
              break;
            default:
              break;
          }
          // [5] cycles 0, 1, 2 for every monster that is not hidden.
          this.activeMonsters[i][5]++;
          if (this.activeMonsters[i][5] >= 3) {
            this.activeMonsters[i][5] = 0;
          }
        }
      }
    }

    updateNpcs();
    // The camera aims at the centre of the player's tile unless it is locked.
    if (!isCameraLocked) {
      cameraTargetX = npcs[currentPlayerIndex].posX + (TileMap.tileWidth / 2);
      cameraTargetY = npcs[currentPlayerIndex].posY - (TileMap.tileWidth / 2);
    }

    tileMap.followTarget(cameraTargetX, cameraTargetY);
    // Runs one queued script call with fixed arguments, returns an idle player to its normal
    // action first, then clears the request and the triggered flag on npcs[0].
    if (this.pendingEffect) {
      ScriptRunner.schedulePending(71, 128, 192, 2, true);
      resetNpcIfIdle();
      ScriptRunner.runPending();
      this.pendingEffect = false;
      npcs[0].triggered = false;
    }
    // The exit area on map type 71 is 32 by 32 pixels, x 400 to 431 and y 80 to 111. It is active
    // while event 14 equals 1 and schedules the stored realmReturn arguments, which are then
    // zeroed.
    if (tileMap.type == 71 && npcs[0].posX >= 400 && npcs[0].posX < 432 && npcs[0].posY >= 80 && npcs[0].posY < 112 && SceneLoader.eventValues[14] == 1) {
      ScriptRunner.schedulePending(realmReturn[0], realmReturn[1], realmReturn[2], realmReturn[3], true);
      resetNpcIfIdle();
      ScriptRunner.runPending();
      for (int i = 0; i < realmReturn.length; i++) {
        realmReturn[i] = 0;
      }
    }
    // Each reward below is guarded by its own eventFlags slot, so it fires once. It also sets its
    // GameCanvas achievement slot and shows that achievement's message.
    if (SceneLoader.eventValues[0] == 1) {
      // Reaching 20000 gold raises every hero's maximum mana by a tenth, rounding down. For
      // example, 150 becomes 165.
      if (gold >= 20000 && this.eventFlags[0] == 0) {
        this.eventFlags[0] = 1;
        for (int i = 0; i < heroes.length; i++) {
          heroes[i].maxMp = (short) (heroes[i].maxMp * 110 / 100);
        }

        GameCanvas.achievementFlags[4] = 1;
        GameCanvas.setMessage(GameCanvas.ACHIEVEMENTS[4][0]);
      }
      // Refreshed every frame so that the equipment scan below sees the current equipBag.
      syncBagLists();

      for (int i = 0; i < GameCanvas.equipGrid.length; i++) {
        // Owning any equipment entry whose [3] byte is 4 raises every hero's maximum health by a
        // tenth. For example, 300 becomes 330.
        if (GameCanvas.equipGrid[i] != null && GameCanvas.equipGrid[i][3] == 4 && this.eventFlags[1] == 0) {
          this.eventFlags[1] = 1;
          for (int j = 0; j < heroes.length; j++) {
            heroes[j].maxHp = heroes[j].maxHp * 110 / 100;
          }
          GameCanvas.achievementFlags[1] = 1;
          GameCanvas.setMessage(GameCanvas.ACHIEVEMENTS[1][0]);
        }
      }

      // Grants five extra points to each hero the first time menu 3 is found unlocked.
      if (!Menu.isLocked(3) && this.eventFlags[2] == 0) {
        this.eventFlags[2] = 1;
        for (int i = 0; i < heroes.length; i++) {
          heroes[i].extraPoints += 5;
        }

        GameCanvas.achievementFlags[5] = 1;
        GameCanvas.setMessage(GameCanvas.ACHIEVEMENTS[5][0]);
      }

      // Events 109 to 116 all set to 1 give a 5 percent experience bonus.
      if (this.eventFlags[3] == 0 && SceneLoader.eventValues[109] == 1 && SceneLoader.eventValues[110] == 1 && SceneLoader.eventValues[111] == 1 && SceneLoader.eventValues[112] == 1 && SceneLoader.eventValues[113] == 1 && SceneLoader.eventValues[114] == 1 && SceneLoader.eventValues[115] == 1 && SceneLoader.eventValues[116] == 1) {
        this.eventFlags[3] = 1;
        BattleScreen.expBonusPercent = 5;
        GameCanvas.achievementFlags[7] = 1;
        GameCanvas.setMessage(GameCanvas.ACHIEVEMENTS[7][0]);
      }
      // Counts how many of the same eight events are set. Two or more give a 10 percent gold
      // bonus, so the gold bonus comes before the experience bonus.
      byte count = 0;
      if (SceneLoader.eventValues[109] == 1) { 
        count = (byte) (count + 1);
      }
      
      if (SceneLoader.eventValues[110] == 1) {
        count++;
      }
      if (SceneLoader.eventValues[111] == 1) {
        count++;
      }
      if (SceneLoader.eventValues[112] == 1) {
        count++;
      }
      if (SceneLoader.eventValues[113] == 1) {
        count++;
      }
      if (SceneLoader.eventValues[114] == 1) {
        count++;
      }
      if (SceneLoader.eventValues[115] == 1) {
        count++;
      }
      if (SceneLoader.eventValues[116] == 1) {
        count++;
      }
      
      if (this.eventFlags[4] == 0 && count >= 2) {
        this.eventFlags[4] = 1;
        BattleScreen.goldBonusPercent = 10;
        GameCanvas.achievementFlags[6] = 1;
        GameCanvas.setMessage(GameCanvas.ACHIEVEMENTS[6][0]);
      }
      // Any one of the seven listed event values reaching its target gives achievement 8, and all
      // seven together give achievement 9.
      if (this.eventFlags[5] == 0 && (SceneLoader.eventValues[81] == 2 || SceneLoader.eventValues[83] == 2 || SceneLoader.eventValues[84] == 1 || SceneLoader.eventValues[86] == 2 || SceneLoader.eventValues[88] == 4 || SceneLoader.eventValues[89] == 1 || SceneLoader.eventValues[90] == 2)) {
        this.eventFlags[5] = 1;

        GameCanvas.achievementFlags[8] = 1;
        GameCanvas.setMessage(GameCanvas.ACHIEVEMENTS[8][0]);
      }
      if (this.eventFlags[6] == 0 && SceneLoader.eventValues[81] == 2 && SceneLoader.eventValues[83] == 2 && SceneLoader.eventValues[84] == 1 && SceneLoader.eventValues[86] == 2 && SceneLoader.eventValues[88] == 4 && SceneLoader.eventValues[89] == 1 && SceneLoader.eventValues[90] == 2) {
        this.eventFlags[6] = 1;
        GameCanvas.achievementFlags[9] = 1;
        GameCanvas.setMessage(GameCanvas.ACHIEVEMENTS[9][0]);
      }

      // Level hints for hero 0. The else-if chain shows at most one hint per frame and always
      // tries the lowest unshown threshold first. For example, a hero that reaches level 12 gets
      // the level 5 hint on one frame and the level 10 hint on the next. Thresholds 5, 10, 15, 25,
      // 30, 35, 40 and 45 use guard slots 0 to 7.
      Hero2 hero2 = heroes[0];
      if (hero2.level >= 5 && achievementFlags[0] == 0) {
        achievementFlags[0] = 1;
        String word2 = "当前等级可以尝试挑战#B试炼3层#A，奖励丰厚更有助于游戏通关！";
        GameCanvas.startDialog(1, 0, "古小木", word2, false, false);
      } else if (hero2.level >= 10 && achievementFlags[1] == 0) {
        achievementFlags[1] = 1;
        String word2 = "当前等级可以尝试挑战#B试炼4层#A，奖励丰厚更有助于游戏通关！";
        GameCanvas.startDialog(1, 0, "古小木", word2, false, false);
      } else if (hero2.level >= 15 && achievementFlags[2] == 0) {
        achievementFlags[2] = 1;
        String word2 = "当前等级可以尝试挑战#B试炼5层#A，奖励丰厚更有助于游戏通关！";
        GameCanvas.startDialog(1, 0, "古小木", word2, false, false);
      } else if (hero2.level >= 25 && achievementFlags[3] == 0) {
        achievementFlags[3] = 1;
        String word2 = "当前等级可以尝试挑战#B试炼6层#A，奖励丰厚更有助于游戏通关！";
        GameCanvas.startDialog(1, 0, "古小木", word2, false, false);
      } else if (hero2.level >= 30 && achievementFlags[4] == 0) {
        achievementFlags[4] = 1;
        String word2 = "当前等级可以尝试挑战#B试炼7层#A，奖励丰厚更有助于游戏通关！";
        GameCanvas.startDialog(1, 0, "古小木", word2, false, false);
      } else if (hero2.level >= 35 && achievementFlags[5] == 0) {
        achievementFlags[5] = 1;
        String word2 = "当前等级可以尝试挑战#B试炼8层#A，奖励丰厚更有助于游戏通关！";
        GameCanvas.startDialog(1, 0, "古小木", word2, false, false);
      } else if (hero2.level >= 40 && achievementFlags[6] == 0) {
        achievementFlags[6] = 1;
        String word2 = "当前等级可以尝试挑战#B试炼9层#A，奖励丰厚更有助于游戏通关！";
        GameCanvas.startDialog(1, 0, "古小木", word2, false, false);
      } else if (hero2.level >= 45 && achievementFlags[7] == 0) {
        achievementFlags[7] = 1;
        String word2 = "当前等级可以尝试挑战#B试炼10层#A，奖励丰厚更有助于游戏通关！";
        GameCanvas.startDialog(1, 0, "古小木", word2, false, false);
      }
    }
  }

  /**
   * Updates every NPC in array order. It does nothing while npcs is null between scene loads.
   */
  public static void updateNpcs() {
    if (npcs != null) {
      for (int i = 0; i < npcs.length; i++) {
        npcs[i].update();
      }
    }
  }

  /**
   * Queues every NPC's drawing. Like updateNpcs, it does nothing while npcs is null.
   */
  private static void renderNpcs() {
    if (npcs != null) {
      for (int i = 0; i < npcs.length; i++) {
        npcs[i].draw();
      }
    }
  }

  /**
   * Returns the index of the first NPC other than the player whose home tile is exactly (x, y),
   * which is visible, and which either lacks hasFlag or is of type 33. It returns -1 when that
   * scene has only one NPC, when controls are disabled, or when no NPC matches.
   */
  public static int findNpcAt(int x, int y) {
    if (npcs.length > 1 && SceneLoader.controlsEnabled) {
      for (int i = 0; i < npcs.length; i++) {
        if (i != currentPlayerIndex && npcs[i].visible && (!npcs[i].hasFlag || npcs[i].type == 33) && x == npcs[i].homeX && y == npcs[i].homeY) {
          return i;
        }
      }
      return -1;
    }
    return -1;
  }

  public static void npcInteract() {
    if (npcs == null) {
      return;
    }
    // The call is skipped while no scene has loaded NPCs.
    npcs[currentPlayerIndex].pause();
  }

  public static void npcKey(int key) {
    npcs[currentPlayerIndex].onKey(key);
  }

  /**
   * Saves a position and facing for loadStep step 24 to restore. enterBattle uses it to remember
   * where the player stood.
   */
  public static void setSpawn(int x, int y, int dir, boolean flip) {
    spawnX = (short) x;
    spawnY = (short) y;
    spawnDir = (short) dir;
    spawnFlip = flip;
  }

  /**
   * Replaces the NPC list with one Hero per data row, each given its row index. Null data leaves
   * npcs null and prints a message, which the null checks in updateNpcs and renderNpcs tolerate.
   */
  public static void loadNpcs(short[][] data) {
    npcs = null;
    if (data == null) {
      System.out.println("Load npc Data Fail");
      return;
    }
    npcs = new Hero[data.length];
    for (int i = 0; i < npcs.length; i++) {
      npcs[i] = new Hero(instance, i);
      npcs[i].init(data[i]);
    }
  }

  /**
   * Switches to state 14 and flags the scene for loadStep step 18. It also drops any pending
   * script so that it cannot run in the new scene.
   */
  public static void requestScene(int scene) {
    GameCanvas.changeState((byte) 14);
    sceneRequested = true;
    currentScene = (byte) scene;
    ScriptRunner.hasPending = false;
  }

  /**
   * Each call counts shakeCount down by one and fills the screen on odd counts only. For example,
   * a count of 4 draws on 3 and 1 and skips 2 and 0, which gives two flashes at layer 4999.
   */
  public static void drawFlash() {
    if (shakeCount != 0 && --shakeCount % 2 != 0) {
      SpriteManager.addRectItem((byte) 1, TileMap.cameraX, TileMap.cameraY, TileMap.screenWidth, TileMap.screenHeight, true, 20, shakeSoundId, 4999);
    }
  }

  /**
   * The flash count is doubled so that each flash has one lit frame and one dark frame.
   */
  static void startFlash(int times, int color) {
    shakeCount = (byte) (times << 1);
    shakeSoundId = color;
  }

  /**
   * Negative timers are not counted down and give a zero offset, so they only clamp the camera.
   * The clamp keeps the view between -2 and the map's pixel size minus the screen size on each
   * axis.
   */
  public static void updateCameraShake() {
    if (shakeTimer == 0) {
      return;
    }
    if (shakeTimer > 0) {
      shakeTimer--;
    }
    TileMap.cameraX += shakeOffset();
    TileMap.cameraY += shakeOffset();
    TileMap.cameraX = (short) Math.max(TileMap.cameraX, -2);
    TileMap.cameraY = (short) Math.max(TileMap.cameraY, -2);
    TileMap.cameraX = (short) Math.min(TileMap.cameraX, TileMap.mapSize[0] * TileMap.tileWidth - TileMap.screenWidth);
    TileMap.cameraY = (short) Math.min(TileMap.cameraY, TileMap.mapSize[1] * TileMap.tileHeight - TileMap.screenHeight);
  }

  /**
   * Both axes call this on the same frame with the same timer, so they move together. For example,
   * a timer of 3 counts down to 2, and both axes move +2; on the next frame both move -2.
   */
  private static int shakeOffset() {
    if (shakeTimer > 0) {
      if (shakeTimer % 2 == 0) {
        return shakeAmplitude;
      }
      return -shakeAmplitude;
    }
    return 0;
  }

  /**
   * Fills the choice dialog fields, resets the selection to the first option, and switches to
   * state 11.
   */
  static void showChoice(String title, String[] options, boolean cancelable) {
    GameCanvas.choiceTitle = title;
    GameCanvas.choiceOptions = options;
    GameCanvas.selectedValue = 0;
    GameCanvas.changeState((byte) 11);
    GameCanvas.choiceCancelable = cancelable;
  }

  /**
   * Returns a value from 0 to max inclusive. For example, max 2 gives 0, 1 or 2.
   */
  public static int randomUpTo(int max) {
    return Math.abs(rng.nextInt()) % (max + 1);
  }

  /**
   * Returns a value between the bounds inclusive, in either order, and returns low directly when
   * they are equal. For example, (3, 7) takes a random value modulo 5 and adds 3.
   */
  public static int randomBetween(int low, int high) {
    if (low == high) {
      return low;
    }
    if (low > high) {
      int swap = low;
      low = high;
      high = swap;
    }
    return Math.abs(rng.nextInt()) % (high - low + 1) + low;
  }

  /**
   * Shows the map name panel for one frame per entry of the offset table, then resets the step and
   * clears the flag.
   */
  private void drawMapName(int x, int y) {
    if (this.nameBannerShown) {
      // vertical offsets for the slide-in, hold and slide-out of the name panel
      byte[] offsets = {-30, -24, -20, -16, -12, -8, -4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
          -4, -8, -12, -16, -20, -24, -30};
      byte length = (byte) tileMap.mapName.length();
      // The panel is 20 pixels per character plus 16, so a four-character name gets a 96-pixel
      // panel, and the text is centred in it at x + 2 + 48.
      GameCanvas.drawFrame((short) 237, this.canvas.iconClips, x + 2, y + 2 + offsets[this.nameBannerStep], length * 20 + 16, 26, 9000);
      SpriteManager.addTextItem((byte) 4, tileMap.mapName, x + 2 + (length * 20 + 16) / 2, y + 4 + 10 + offsets[this.nameBannerStep], 33, 16187235, 9000);
      if (++this.nameBannerStep >= offsets.length) {
        this.nameBannerStep = 0;
        this.nameBannerShown = false;
      }
    }
  }

  /**
   * Runs one step of a scene load per call. loadProgress rises by one on every call, but real work
   * happens only at counts 1, 5, 12, 18, 24, 30, 40 and 50. At 50 the counter no longer rises, and
   * the call returns SceneLoader.isSceneFinished(), so the caller keeps calling until that is
   * true.
   */
  public final boolean loadStep() {
    switch (this.loadProgress) {
      case 1:
        npcs = null;
        // Everything but the interface images 232 to 273 is released, the same range loadUiImages
        // loads.
        SpriteManager.releaseImagesExcept(new int[]{232, 233, 234, 235, 236, 237, 238, 239, 240, 241, 242, 243, 244, 245, 246, 247, 248,
            249, 250, 251, 252, 253, 254, 255, 256, 257, 258, 259, 260, 261, 262, 263, 264, 265, 266,
            267, 268, 269, 270, 271, 272, 273});
        SpriteManager.releaseMapImagesExcept(new int[]{232, 233, 234, 235, 236, 237, 238, 239, 240, 241, 242, 243, 244, 245, 246, 247, 248,
            249, 250, 251, 252, 253, 254, 255, 256, 257, 258, 259, 260, 261, 262, 263, 264, 265, 266,
            267, 268, 269, 270, 271, 272, 273});
        encounterData = null;
        this.battleScreen.clear();
        TileMap.releaseMapData();
        SceneLoader.release();
        ActorManager.entries.removeAllElements();
        System.gc();
        break;
      case 5:
        this.nameBannerStep = 0;
        this.nameBannerShown = false;
        hasDialog = false;
        TileMap.resetCamera(0, 0);
        partySlot = 0;
        isCameraLocked = false;
        BattleScreen.itemsDisabled = false;
        TileMap.scrollStep = 10;
        BattleScreen.simpleHpBar = true;
        GameCanvas.tick = 0;
        currentPlayerIndex = 0;
        battleRunning = false;
        isBusy = false;
        BattleScreen.paused = false;
        mapShown = true;
        TileMap.darkened = false;
        System.gc();
        break;
      case 12:
        System.gc();
        break;
      case 18:
        // The scene is only loaded when requestScene flagged it. Exceptions are printed and the
        // load continues.
        if (sceneRequested) {
          try {
            SceneLoader.loadScene(currentScene);
          } catch (Exception e) {
            e.printStackTrace();
          }
          sceneRequested = false;
        }
        System.gc();
        break;
      case 24:
        // Restores the saved spawn only when x, y and direction are all set, so a new game, which
        // resets them to -1, keeps the position that the scene places the player at.
        if (npcs != null && spawnX != -1 && spawnY != -1 && spawnDir != -1) {
          npcs[currentPlayerIndex].posX = spawnX;
          npcs[currentPlayerIndex].posY = spawnY;
          short dir = spawnDir;
          npcs[currentPlayerIndex].nextDirection = dir;
          npcs[currentPlayerIndex].startDirection = dir;
          npcs[currentPlayerIndex].direction = dir;
          npcs[currentPlayerIndex].targetDirection = dir;
          npcs[currentPlayerIndex].visible = spawnFlip;
          npcs[currentPlayerIndex].resetHome();
        }
        System.gc();
        break;
      case 30:
        tileMap.initScene();
        MusicPlayer.playTrack(TileMap.musicTrack, -1);
        System.gc();
        break;
      case 40:
        this.activeMonsters = null;
        short[][] data;
        // The monster table for this map is named "b" followed by the map type. Each row holds the
        // flag, x, y and a direction, where -1 makes a stationary watcher.
        if ((data = loadShortTable("b" + tileMap.type)) != null) {
          this.activeMonsters = new short[data.length][9];
          for (int i = 0; i < this.activeMonsters.length; i++) {
            this.activeMonsters[i][7] = data[i][0];
            this.activeMonsters[i][0] = data[i][1];
            this.activeMonsters[i][1] = data[i][2];
            if (data[i][3] == -1) {
              this.activeMonsters[i][2] = 0;
              this.activeMonsters[i][3] = 0;
            } else {
              this.activeMonsters[i][2] = data[i][3];
              // Maps the data's direction numbers to the movement codes used each frame: 0 becomes
              // 3, 1 becomes 0, 3 becomes 1, and 2 stays 2.
              switch (this.activeMonsters[i][2]) {
                case 0:
                  this.activeMonsters[i][2] = 3;
                  break;
                case 1:
                  this.activeMonsters[i][2] = 0;
                  break;
                case 3:
                  this.activeMonsters[i][2] = 1;
                  break;
                default:
                  break;
              }
              this.activeMonsters[i][3] = 1;
              // Starts each patrolling monster at a random step from 0 to 28. For directions 0 and
              // 2, the position is also advanced by two pixels per step, so monsters on a route
              // are not all in the same phase.
              this.activeMonsters[i][4] = (short) randomUpTo(28);
              switch (this.activeMonsters[i][2]) {
                case 0:
                  this.activeMonsters[i][0] += this.activeMonsters[i][4] << 1;
                  break;
                case 2:
                  this.activeMonsters[i][1] += this.activeMonsters[i][4] << 1;
                  break;
                default:
                  break;
              }
            }
            this.activeMonsters[i][5] = (short) randomUpTo(2);
          }
        }
        sceneRequested = false;
        break;
      case 50:
        // Decides the leader's form on arrival. It keeps or restores demon form when menu 3 is
        // unlocked and the flag is set, drops it on any map other than type 11, and on map 11
        // re-enters it when event 15 is set.
        if (!Menu.isLocked(3) && inDemonForm) {
          if (npcs[0].type == 0) {
            npcs[0].setType(3);
            forceLeaderAnim();
            inDemonForm = true;
          } else if (npcs[0].type == 16) {
            // resetLeaderAnim returns early once inDemonForm is false, so it has to run before the
            // flag is cleared.
            resetLeaderAnim();
            inDemonForm = false;
          }
        } else if (tileMap.type != 11) {
          inDemonForm = false;
          resetLeaderAnim();
          if (npcs[0].type == 3) {
            npcs[0].setType(0);
          }
        } else if (SceneLoader.eventValues[15] == 1 && inDemonForm && npcs[0].type == 0) {
          npcs[0].setType(3);
          forceLeaderAnim();
          inDemonForm = true;
        }
        return SceneLoader.isSceneFinished();
      default:
        break;
    }
    this.loadProgress++;
    return false;
  }

  /**
   * Draws a filled ellipse centred on (x, y), as a full 360-degree arc with anchor TOP | LEFT.
   */
  public static void drawShadow(int x, int y, int width, int height, int color, int layer) {
    SpriteManager.addRoundRectItem((byte) 2, x - width / 2, y - height / 2, width, height, 0, 360, true, 20, color, layer);
  }

  /** Recomputes every hero's stats, after the level or the equipment changed. */
  static void updateHeroes() {
    for (int i = 0; i < heroes.length; i++) {
      heroes[i].refresh();
    }
  }

  /**
   * Always handles three heroes, whatever the party size.
   */
  static void resetHeroes() {
    for (int i = 0; i < 3; i++) {
      heroes[i].resetBattle();
    }
  }

  /**
   * Saves the player's spot with setSpawn so that the next scene load puts the player back, frees
   * images other than the interface set, and starts the battle with the current order. A full
   * party is reordered to {1, 0, 2} and isPartyReordered records the change.
   */
  public final void enterBattle() {
    setSpawn(npcs[currentPlayerIndex].posX, npcs[currentPlayerIndex].posY, npcs[currentPlayerIndex].direction, npcs[currentPlayerIndex].visible);
    SpriteManager.releaseImagesExcept(new int[]{232, 233, 234, 235, 236, 237, 238, 239, 240, 241, 242, 243, 244, 245, 246, 247, 248, 249, 250,
        251, 252, 253, 254, 255, 256, 257, 258, 259, 260, 261, 262, 263, 264, 265, 266, 267, 268, 269, 270, 271,
        272, 273});
    tileMap.checkTrigger();
    if (partyOrder.length == 3) {
      partyOrder = new byte[]{1, 0, 2};
      isPartyReordered = true;
    }
    battleRunning = true;
    this.battleScreen.startBattle(partyOrder, encounterData);
    BattleScreen.effectStep = 0;
    BattleScreen.turnIndex = 0;
    this.battleScreen.setPhase((byte) -1);
  }

  /**
   * Queues one enemy for a scripted battle. Id, hit point rate and level are stored as bytes, so
   * each must fit in a byte.
   */
  public static void addPendingEnemy(int enemyId, int hpRate, int level, String name) {
    pendingItemData.addElement(new byte[]{(byte) enemyId, (byte) hpRate, (byte) level});
    pendingItemNames.addElement(new String(name));
  }

  /**
   * Moves every queued enemy into the encounter arrays in queue order, empties both queues, sets
   * the battle screen flags and switches to state 20. detailedHpBar is inverted into simpleHpBar.
   */
  public static void startPendingBattle(boolean detailedHpBar, boolean disableItems) {
    byte count;
    encounterData = new byte[count = (byte) pendingItemData.size()][2];
    encounterLevels = new byte[count];
    encounterNames = new String[count];
    for (int i = 0; i < count; i++) {
      byte[] entry = (byte[]) pendingItemData.elementAt(i);
      encounterData[i][0] = entry[0];
      encounterData[i][1] = entry[1];
      encounterLevels[i] = entry[2];
      String name = (String) pendingItemNames.elementAt(i);
      encounterNames[i] = name;
    }
    pendingItemData.removeAllElements();
    pendingItemNames.removeAllElements();
    BattleScreen.simpleHpBar = !detailedHpBar;
    BattleScreen.itemsDisabled = disableItems;
    GameCanvas.changeState((byte) 20);
  }

  /**
   * Creates and initialises three heroes. It must run before resetGameState, which calls initHero
   * on them again.
   */
  public final void createHeroes() {
    heroes = new Hero2[3];
    for (int i = 0; i < 3; i++) {
      heroes[i] = new Hero2(this);
      heroes[i].initHero((byte) i);
    }
  }

  /**
   * Covers the whole screen plus 20 pixels above and below the view.
   */
  static void drawPanel(int color, int layer) {
    SpriteManager.addRectItem((byte) 1, TileMap.cameraX, TileMap.cameraY - 20, TileMap.screenWidth, TileMap.screenHeight + 40, true, 20, color, layer);
  }

  /**
   * Called when an effect finishes, so the battle moves on to its next step.
   */
  static void nextEffectStep() {
    BattleScreen.effectStep++;
  }

  private void drawMonsters() {
    // Monsters are hidden in game states 13, 14 and 15 and whenever a sub-state is open.
    if (GameCanvas.gameState != 13 && GameCanvas.gameState != 14 && GameCanvas.gameState != 15 && GameCanvas.subState == 0) {
      if (this.activeMonsters != null && !isBusy && SceneLoader.controlsEnabled) {
        for (int i = 0; i < this.activeMonsters.length; i++) {
          // Hidden monsters in state 4 are skipped. The two frames alternate every three ticks,
          // direction 0 is drawn mirrored, and the layer is y + 30, so it grows with the monster's
          // height on the map.
          if (this.activeMonsters[i][3] != 4) {
            drawShadow(this.activeMonsters[i][0], this.activeMonsters[i][1], 16, 6, 0, 30);
            SpriteManager.addClippedImageItem(8, this.activeMonsters[i][0] - 10, this.activeMonsters[i][1] - 2, GameCanvas.tick % 6 / 3 == 0 ? 0 : 22, 0, 22, 21, 36,
                this.activeMonsters[i][2] == 0 ? (byte) 1 : (byte) 0, this.activeMonsters[i][1] + 30);
          }
        }
      }
    }
  }

  /**
   * Linear search over the image name table. It returns -1 when the name is missing.
   */
  public static short findImageIndex(String name) {
    for (int i = 0; i < SpriteManager.imageNames.length; i++) {
      if (name.equals(SpriteManager.imageNames[i])) {
        return (short) i;
      }
    }
    return -1;
  }

  /**
   * Loads every animation set from /data: 51 NPC sets, 3 hero sets with their adjust tables, 21
   * effect sets and 55 enemy sets. A missing file leaves that slot null, because the readers
   * return null.
   */
  public final void loadAnimations() {
    GameData.npcClips = new byte[51][][];
    GameData.npcFrames = new byte[51][][];
    GameData.npcMotions = new byte[51][][][];
    for (int i = 0; i < 51; i++) {
      GameData.npcClips[i] = readClips("/data/s" + i + "_c.bin");
      GameData.npcFrames[i] = readFrames("/data/s" + i + "_f.bin");
      GameData.npcMotions[i] = readMotions("/data/s" + i + "_m.bin");
      // Slots 41 and 42 replace their clips and frames with enemy sets 23 and 22, but keep their
      // own motion files.
      if (i == 41) {
        GameData.npcClips[i] = readClips("/data/e23_c.bin");
        GameData.npcFrames[i] = readFrames("/data/e23_f.bin");
        GameData.npcMotions[i] = readMotions("/data/s" + i + "_m.bin");
      }
      if (i == 42) {
        GameData.npcClips[i] = readClips("/data/e22_c.bin");
        GameData.npcFrames[i] = readFrames("/data/e22_f.bin");
        GameData.npcMotions[i] = readMotions("/data/s" + i + "_m.bin");
      }
    }
    GameData.heroClips = new byte[3][][];
    GameData.heroFrames = new byte[3][][];
    GameData.heroAdjust = new byte[3][][];
    for (int i = 0; i < 3; i++) {
      GameData.heroClips[i] = readClips("/data/r" + i + "_c.bin");
      GameData.heroFrames[i] = readFrames("/data/r" + i + "_f.bin");
    }
    for (int i = 0; i < GameData.heroAdjust.length; i++) {
      GameData.heroAdjust[i] = readClips("/data/adjust" + i + ".bin");
    }
    GameData.effectClips = new byte[21][][];
    GameData.effectFrames = new byte[21][][];
    GameData.effectAdjust = new byte[21][][];
    for (int i = 0; i < 21; i++) {
      GameData.effectClips[i] = readClips("/data/f" + i + "_c.bin");
      GameData.effectFrames[i] = readFrames("/data/f" + i + "_f.bin");
    }
    for (int i = 0; i < GameData.effectAdjust.length; i++) {
      GameData.effectAdjust[i] = readClips("/data/adjust_f" + i + ".bin");
    }
    // These two tables get empty slots of the enemy count here but are not filled by this method.
    ActorManager.frames = new short[55][][];
    ActorManager.animations = new short[55][1][][];
    GameData.enemyClips = new byte[55][][];
    GameData.enemyFrames = new byte[55][][];
    GameData.enemyMotions = new byte[55][1][][];
    for (int i = 0; i < 55; i++) {
      GameData.enemyClips[i] = readClips("/data/e" + i + "_c.bin");
      GameData.enemyFrames[i] = readFrames("/data/e" + i + "_f.bin");
      GameData.enemyMotions[i] = readMotions("/data/e" + i + "_m.bin");
    }
  }

  /**
   * Reads equip.dat: a record count, then for each record a length-prefixed UTF-8 name, type,
   * level, attack, defense, crit, dodge, a length-prefixed hero list, price, icon and hit points.
   * DataInputStream reads shorts big-endian. Any read error prints a message and leaves the
   * records read so far in place.
   */
  public final void loadEquipment() {
    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("equip.dat"));
    try {
      equipments = new Equipment[stream.readShort()];
      for (int i = 0; i < equipments.length; i++) {
        equipments[i] = new Equipment(this);
        byte[] nameBytes = new byte[stream.readShort()];
        stream.readFully(nameBytes);
        equipments[i].name = new String(nameBytes, "UTF-8");
        equipments[i].type = stream.readByte();
        equipments[i].level = stream.readByte();
        equipments[i].attack = stream.readShort();
        equipments[i].defense = stream.readShort();
        equipments[i].crit = (short) stream.readByte();
        equipments[i].dodge = stream.readByte();
        byte[] heroBytes = new byte[stream.readShort()];
        stream.readFully(heroBytes);
        String heroList;
        // The text "null" means that any hero may use the item, stored as a null list. Otherwise
        // the list is comma-separated hero indexes.
        if ((heroList = new String(heroBytes, "UTF-8")).equals("null")) {
          equipments[i].allowedHeroes = null;
        } else {
          String[] parts = ScriptRunner.split(heroList, ",");
          equipments[i].allowedHeroes = new byte[parts.length];
          for (int j = 0; j < parts.length; j++) {
            equipments[i].allowedHeroes[j] = (byte) ScriptRunner.parseInt(parts[j]);
          }
        }
        equipments[i].price = stream.readShort();
        equipments[i].iconId = stream.readByte();
        equipments[i].hp = stream.readShort();
      }
      stream.close();
    } catch (Exception e) {
      System.out.println("equipment data error!");
    }
  }

  /**
   * Reads makeEquip.dat. The records come in pairs per base equipment id, read later at index (id
   * << 1) + variant. Each holds base attack and hit points plus their gain per upgrade level,
   * quality, price and icon.
   */
  public final void loadMakeEquipment() {
    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("makeEquip.dat"));
    try {
      makeEquipments = new Equipment[stream.readShort()];
      for (int i = 0; i < makeEquipments.length; i++) {
        makeEquipments[i] = new Equipment(this);
        byte[] nameBytes = new byte[stream.readShort()];
        stream.readFully(nameBytes);
        makeEquipments[i].name = new String(nameBytes, "UTF-8");
        makeEquipments[i].attack = stream.readShort();
        makeEquipments[i].attackPerLevel = stream.readShort();
        makeEquipments[i].hp = stream.readShort();
        makeEquipments[i].hpPerLevel = stream.readShort();
        if (i == 14) {
          System.out.println("makeEquip[i].addHp = " + makeEquipments[i].hpPerLevel);
        }
        makeEquipments[i].quality = stream.readByte();
        makeEquipments[i].price = stream.readShort();
        makeEquipments[i].iconId = stream.readByte();
      }
      stream.close();
    } catch (Exception e) {
      System.out.println("\u953b\u9020\u88c5\u5907 data error!");
    }
  }

  /**
   * Reads item.dat: name, effect type, target type, use condition, percent, amount, status cured
   * and price for each item.
   */
  public final void loadItems() {
    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("item.dat"));
    try {
      items = new ItemData[stream.readShort()];
      for (int i = 0; i < items.length; i++) {
        items[i] = new ItemData(this);
        byte[] nameBytes = new byte[stream.readShort()];
        stream.readFully(nameBytes);
        items[i].name = new String(nameBytes, "UTF-8");
        items[i].effectType = stream.readByte();
        items[i].targetType = stream.readByte();
        items[i].useCondition = stream.readByte();
        items[i].percent = stream.readShort();
        items[i].amount = stream.readShort();
        items[i].cureStatus = stream.readByte();
        items[i].price = stream.readShort();
        System.out.println("item[i].name = " + items[i].name);
        System.out.println("item[i].type = " + items[i].effectType);
        System.out.println("item[i].useCondition = " + items[i].useCondition);
      }
      stream.close();
    } catch (Exception e) {
      System.out.println("item data error!");
    }
  }

  /**
   * Reads material.dat, which holds only a name and a price per record.
   */
  public final void loadMaterials() {
    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("material.dat"));
    try {
      materials = new Material[stream.readShort()];
      for (int i = 0; i < materials.length; i++) {
        materials[i] = new Material(this);
        byte[] nameBytes = new byte[stream.readShort()];
        stream.readFully(nameBytes);
        materials[i].name = new String(nameBytes, "UTF-8");
        materials[i].price = stream.readShort();
      }
      stream.close();
    } catch (Exception e) {
      System.out.println("material data error!");
    }
  }

  /**
   * Reads fighter.dat: for each fighter one stat byte, a skill list, then five more stat bytes.
   * The list text "NULL" stores a null skill list.
   */
  public final void loadFighters() {
    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("fighter.dat"));
    try {
      short count;
      GameData.fighterSkills = new byte[count = stream.readShort()][];
      GameData.fighterStats = new short[count][6];
      for (int i = 0; i < count; i++) {
        GameData.fighterStats[i][0] = (short) stream.readByte();
        byte[] listBytes = new byte[stream.readShort()];
        stream.readFully(listBytes);
        String list;
        if ((list = new String(listBytes, "UTF-8")).equals("NULL")) {
          GameData.fighterSkills[i] = null;
        } else {
          String[] parts = ScriptRunner.split(list, ",");
          GameData.fighterSkills[i] = new byte[parts.length];
          for (int j = 0; j < parts.length; j++) {
            GameData.fighterSkills[i][j] = (byte) ScriptRunner.parseInt(parts[j]);
          }
        }
        GameData.fighterStats[i][1] = (short) stream.readByte();
        GameData.fighterStats[i][2] = (short) stream.readByte();
        GameData.fighterStats[i][3] = (short) stream.readByte();
        GameData.fighterStats[i][4] = (short) stream.readByte();
        GameData.fighterStats[i][5] = (short) stream.readByte();
      }
      stream.close();
    } catch (Exception e) {
      System.out.println("fighter data error!");
    }
  }

  /**
   * Each line of task.txt is split on spaces. The second and third words become the task's two
   * texts, and the first word is ignored.
   */
  public static void loadTasks() {
    String[] lines = ScriptRunner.split(SceneLoader.readResource("/task.txt"), "\n");
    System.out.println("lines.length = " + lines.length);
    GameData.taskTexts = new String[lines.length][2];
    for (int i = 0; i < GameData.taskTexts.length; i++) {
      String[] parts = ScriptRunner.split(lines[i], " ");
      GameData.taskTexts[i][0] = parts[1];
      GameData.taskTexts[i][1] = parts[2];
    }
  }

  /**
   * Same line format as loadTasks, read from othertask.txt.
   */
  public static void loadOtherTasks() {
    String[] lines;
    GameData.otherTaskTexts = new String[(lines = ScriptRunner.split(SceneLoader.readResource("/othertask.txt"), "\n")).length][2];
    for (int i = 0; i < GameData.otherTaskTexts.length; i++) {
      String[] parts = ScriptRunner.split(lines[i], " ");
      GameData.otherTaskTexts[i][0] = parts[1];
      System.out.println("tmp[1] = " + parts[1]);
      GameData.otherTaskTexts[i][1] = parts[2];
      System.out.println("tmp[2] = " + parts[2]);
    }
  }

  /**
   * Reads skill.dat, including a hit list of comma-separated values ("null" stores none), which
   * skillDescription multiplies by the percent for multi-hit damage.
   */
  public final void loadSkills() {
    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("skill.dat"));
    try {
      skills = new Skill[stream.readShort()];
      for (int i = 0; i < skills.length; i++) {
        skills[i] = new Skill(this);
        byte[] nameBytes = new byte[stream.readShort()];
        stream.readFully(nameBytes);
        skills[i].name = new String(nameBytes, "UTF-8");
        skills[i].category = stream.readByte();
        skills[i].useScope = stream.readByte();
        skills[i].targetType = stream.readByte();
        skills[i].showInfo = stream.readByte();
        skills[i].animId = stream.readByte();
        skills[i].effect = stream.readShort();
        skills[i].chance = (short) stream.readByte();
        skills[i].value = (short) stream.readByte();
        skills[i].turns = (short) stream.readByte();
        byte[] hitBytes = new byte[stream.readShort()];
        stream.readFully(hitBytes);
        String hitList;
        if ((hitList = new String(hitBytes, "UTF-8")).equals("null")) {
          skills[i].hits = null;
        } else {
          String[] parts = ScriptRunner.split(hitList, ",");
          skills[i].hits = new short[parts.length];
          for (int j = 0; j < parts.length; j++) {
            skills[i].hits[j] = (short) ScriptRunner.parseInt(parts[j]);
          }
        }
        skills[i].percent = stream.readShort();
        skills[i].bonus = stream.readShort();
        skills[i].cureType = stream.readByte();
        skills[i].mpCost = stream.readShort();
        skills[i].rageCost = (short) stream.readByte();
      }
      stream.close();
    } catch (Exception e) {
      System.out.println("skill data error!");
    }
  }

  /**
   * Reads passiveSkill.dat: type, value, target and required level for each record.
   */
  public final void loadPassiveSkills() {
    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("passiveSkill.dat"));
    try {
      passiveSkills = new PassiveSkill[stream.readShort()];
      for (int i = 0; i < passiveSkills.length; i++) {
        passiveSkills[i] = new PassiveSkill(this);
        byte[] nameBytes = new byte[stream.readShort()];
        stream.readFully(nameBytes);
        passiveSkills[i].name = new String(nameBytes, "UTF-8");
        passiveSkills[i].type = stream.readByte();
        passiveSkills[i].value = stream.readByte();
        passiveSkills[i].target = stream.readByte();
        passiveSkills[i].requiredLevel = stream.readByte();
      }
      stream.close();
    } catch (Exception e) {
      System.out.println("passiveSkill data error!");
    }
  }

  /**
   * Reads activeSkillNum.dat as byte triples of hero index, level and skill id.
   */
  public final void loadActiveSkillNums() {
    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("activeSkillNum.dat"));
    try {
      activeSkillNums = new SkillCooldown[stream.readShort()];
      for (int i = 0; i < activeSkillNums.length; i++) {
        activeSkillNums[i] = new SkillCooldown(this);
        activeSkillNums[i].heroIndex = stream.readByte();
        activeSkillNums[i].level = stream.readByte();
        activeSkillNums[i].skillId = stream.readByte();
      }
      stream.close();
    } catch (Exception e) {
      System.out.println("activeSkillNum data error!");
    }
  }

  /**
   * Parses a map data entry: a row count, then for each row a column count byte followed by that
   * many shorts. It returns null when the entry does not exist. On a read error it prints the
   * trace and returns the rows parsed so far.
   */
  public static short[][] loadShortTable(String name) {
    byte[] bytes;
    if ((bytes = SpriteManager.loadMapOtherEntry(name)) == null) {
      return null;
    }
    DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes));
    short[][] table = null;
    try {
      short rows;
      table = new short[rows = stream.readShort()][];
      for (int i = 0; i < rows; i++) {
        byte columns = stream.readByte();
        table[i] = new short[columns];
        for (int j = 0; j < columns; j++) {
          table[i][j] = stream.readShort();
        }
      }
      stream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return table;
  }

  /**
   * Always allocates 23 motion slots. The file gives a count, then for each motion its slot id,
   * its frame count and seven bytes per frame, and slots the file does not name stay null.
   */
  private byte[][][] readMotions(String path) {
    InputStream resourceAsStream;
    if ((resourceAsStream = getClass().getResourceAsStream(path)) == null) {
      System.out.println("name = " + path);
      return null;
    }
    DataInputStream stream = new DataInputStream(resourceAsStream);
    byte[][][] motions = null;
    try {
      byte count = stream.readByte();
      motions = new byte[23][][];
      for (int i = 0; i < count; i++) {
        byte motionId = stream.readByte();
        byte frameCount = stream.readByte();
        motions[motionId] = new byte[frameCount][7];
        for (int j = 0; j < frameCount; j++) {
          for (int k = 0; k < 7; k++) {
            motions[motionId][j][k] = stream.readByte();
          }
        }
      }
      stream.close();
    } catch (Exception e) {
      System.out.println("not find file:" + path);
      e.printStackTrace();
    }
    return motions;
  }

  /**
   * Reads a count, then four bytes per clip. It returns null when the resource is missing.
   */
  public final byte[][] readClips(String path) {
    InputStream resourceAsStream;
    if ((resourceAsStream = getClass().getResourceAsStream(path)) == null) {
      return null;
    }
    DataInputStream stream = new DataInputStream(resourceAsStream);
    byte[][] clips = null;
    try {
      short count;
      clips = new byte[count = stream.readShort()][4];
      for (int i = 0; i < count; i++) {
        clips[i][0] = stream.readByte();
        clips[i][1] = stream.readByte();
        clips[i][2] = stream.readByte();
        clips[i][3] = stream.readByte();
      }
      stream.close();
    } catch (Exception e) {
      System.out.println("not find file:" + path);
      e.printStackTrace();
    }
    return clips;
  }

  /**
   * Reads a frame count byte, then for each frame a part count byte followed by five bytes per
   * part.
   */
  public final byte[][] readFrames(String path) {
    InputStream resourceAsStream;
    if ((resourceAsStream = getClass().getResourceAsStream(path)) == null) {
      return null;
    }
    DataInputStream stream = new DataInputStream(resourceAsStream);
    byte[][] frames = null;
    try {
      byte count;
      frames = new byte[count = stream.readByte()][];
      for (int i = 0; i < count; i++) {
        // each frame part takes five bytes
        int length = stream.readByte() * 5;
        frames[i] = new byte[length];
        for (int j = 0; j < length; j++) {
          frames[i][j] = stream.readByte();
        }
      }
      stream.close();
    } catch (Exception e) {
      System.out.println("not find file:" + path);
      e.printStackTrace();
    }
    return frames;
  }

  /**
   * Checks the hero in the given battle slot and refuses an item whose effect would be wasted: a
   * heal when health is full, mana when mana is full, both when both are full, or rage when the
   * shared Hero2.rage is at the hero's maximum. Each refusal shows a message. Other effect types
   * are always allowed.
   */
  public final boolean canUseItem(byte slot, ItemData item) {
    Hero2 hero = heroes[partyOrder[slot]];
    switch (item.effectType) {
      case 0:
        if (hero.hp == hero.maxHp) {
          GameCanvas.showMessage(new String[]{"\u8840\u5df2\u6ee1,\u65e0\u987b\u4f7f\u7528"});
          return false;
        }
        break;
      case 1:
        if (hero.mp == hero.maxMp) {
          GameCanvas.showMessage(new String[]{"\u5185\u529b\u5df2\u6ee1,\u65e0\u987b\u4f7f\u7528"});
          return false;
        }
        break;
      case 2:
        if (hero.hp == hero.maxHp && hero.mp == hero.maxMp) {
          GameCanvas.showMessage(new String[]{"\u72b6\u6001\u5df2\u6ee1,\u65e0\u987b\u4f7f\u7528"});
          return false;
        }
        break;
      case 5:
        if (Hero2.rage == hero.maxRage) {
          GameCanvas.showMessage(new String[]{"\u6012\u6c14\u5df2\u6ee1,\u65e0\u987b\u4f7f\u7528"});
          return false;
        }
        break;
      default:
        break;
    }
    return true;
  }

  /**
   * Tries every party slot. A success clears the message box, because canUseItem may already have
   * shown a refusal for earlier heroes. Only when no hero qualifies does the combined message
   * remain.
   */
  public final boolean canUseItemOnAnyone(ItemData item) {
    for (int i = 0; i < partyOrder.length; i++) {
      if (canUseItem((byte) i, item)) {
        GameCanvas.boxLines = null;
        GameCanvas.boxShown = false;
        return true;
      }
    }
    GameCanvas.showMessage(new String[]{"\u6240\u6709\u4e3b\u89d2\u72b6\u6001\u5df2\u6ee1,\u65e0\u987b\u518d\u4f7f\u7528"});
    return false;
  }

  /**
   * A skill with use scope 0 is never castable. Otherwise it needs enough mana and rage after the
   * hero's cost cuts and the damageScale division, and even then only scopes 2 and 3 return true.
   */
  public final boolean canCastSkill(Hero2 hero, Skill skill, boolean inBattle) {
    System.out.println("skill.lossEP = " + skill.rageCost);
    if (skill.useScope != 0 && hero.mp >= reducedCost(skill.mpCost, hero.mpCostCut) / this.damageScale && Hero2.rage >= reducedCost(skill.rageCost, hero.rageCostCut) / this.damageScale) {
      if (skill.useScope == 3) {
        return true;
      }
      if (skill.useScope == 2) {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Applies a percentage cut to a cost but never lowers it below 1. For example, a cost of 30 with
   * a 20 percent cut becomes 24, and a cost of 1 with a 50 percent cut stays 1.
   */
  private static short reducedCost(int cost, int reductionPercent) {
    if (reductionPercent == 0) {
      return (short) cost;
    }
    return (short) Math.max(1, cost * (100 - reductionPercent) / 100);
  }

  /**
   * Deducts the same reduced costs that canCastSkill checked, then clamps mana and rage at 0 and
   * keeps health at least 1.
   */
  final void payCost(Hero2 hero, Skill skill) {
    hero.mp -= reducedCost(skill.mpCost, hero.mpCostCut) / this.damageScale;
    Hero2.rage -= reducedCost(skill.rageCost, hero.rageCostCut) / this.damageScale;
    hero.hp = Math.max(1, hero.hp);
    hero.mp = (short) Math.max(0, hero.mp);
    Hero2.rage = (short) Math.max(0, Hero2.rage);
  }

  /**
   * Clearing a status replaces its two-slot entry with a fresh zeroed array. Code 1 resets the
   * main status to 0, and code 6 clears slots 2, 3, 4, 5 and 7 together.
   */
  static void cureStatus(byte status, Hero2 hero) {
    switch (status) {
      case 1:
        hero.setStatus((byte) 0);
        return;
      case 2:
        hero.statusEffects[2] = new short[2];
        return;
      case 3:
        hero.statusEffects[3] = new short[2];
        return;
      case 6:
        hero.statusEffects[2] = new short[2];
        hero.statusEffects[3] = new short[2];
        hero.statusEffects[4] = new short[2];
        hero.statusEffects[5] = new short[2];
        hero.statusEffects[7] = new short[2];
        break;
      case 7:
        hero.statusEffects[7] = new short[2];
        return;
      default:
        break;
    }
  }

  /**
   * Base curve is 3(level + 1) + 4(level - 1)level, scaled by 7/4 from level 4, 9/4 from level 10
   * and 5/2 from level 20. For example, level 1 needs 6, level 5 needs 98 × 7 / 4 = 171, level 10
   * needs 393 × 9 / 4 = 884, and level 20 needs 1583 × 5 / 2 = 3957.
   */
  public static int expForLevel(int level) {
    if (level >= 20) {
      return (3 * (level + 1) + 4 * (level - 1) * level) * 5 / 2;
    }
    if (level >= 10) {
      return (3 * (level + 1) + 4 * (level - 1) * level) * 9 / 4;
    }
    if (level >= 4) {
      return (3 * (level + 1) + 4 * (level - 1) * level) * 7 / 4;
    }
    return 3 * (level + 1) + 4 * (level - 1) * level;
  }

  /**
   * Percentage of the base plus a flat bonus, then scaled by an extra percentage. For example,
   * base 200, percent 50, bonus 10 and extra 20 give (100 + 10) × 120 / 100 = 132.
   */
  static int calcValue(int base, int percent, int bonus, int extraPercent) {
    return (base * percent / 100 + bonus) * (extraPercent + 100) / 100;
  }

  /**
   * Dead targets get 0. Effect 2 deals damage from attack minus half the target's defense, reduced
   * by the target's resistance and then to 80 percent, at least 1. Every other effect returns a
   * share of the target's maximum health plus the skill's bonus.
   */
  public static int calcSkillEffect(Hero2 caster, Hero2 target, Skill skill) {
    if (!target.isAlive) {
      return 0;
    }
    if (skill.effect != 0 && skill.effect == 2) {
      int resist = target.defenseBonus + target.statusEffects[5][1];
      return Math.max((caster.attack - target.defense / 2) * (100 - resist) / 100 * 80 / 100, 1);
    }
    return target.maxHp * skill.percent / 100 + skill.bonus;
  }

  /**
   * Example: attack 100 against defense 40 (halved to 20), percent 150, bonus 10, reduction 20 and
   * no damage rate gives (80 × 150 / 100 + 10) × 80 / 100 = 104. The result is never below 1. The
   * defense bonus counts toward the reduction only when withDefenseBonus is set.
   */
  public static int calcDamage(Hero2 attacker, Hero2 target, Skill skill, boolean withDefenseBonus) {
    if (!target.isAlive) {
      return 0;
    }
    short attack = attacker.attack;
    int defense = target.defense / 2;
    short reduction;
    if (withDefenseBonus) {
      reduction = (short) (target.defenseBonus + target.statusEffects[5][1]);
    } else {
      reduction = target.statusEffects[5][1];
    }
    short percent = skill.percent;
    int bonus = skill.bonus;
    // a percent of 9999 marks an instant kill
    if (percent != 9999) {
      return Math.max(((attack - defense) * percent / 100 + bonus) * (100 - reduction) / 100 * (attacker.hasDamageRate ? attacker.damageRate : (short) 100) / 100, 1);
    }
    return 9999999;
  }

  /**
   * Adds the skill id to the hero's list if it is not already known, growing the array by one and
   * placing the new id last, then names the learned skill in a message. A skill that is already
   * known changes nothing and shows nothing.
   */
  public static void learnSkill(Hero2 hero, int skillId) {
    boolean isNew = true;
    if (hero.skillIds != null) {
      for (int i = 0; i < hero.skillIds.length; i++) {
        if (hero.skillIds[i] == skillId) {
          isNew = false;
          break;
        }
      }
    }
    if (isNew) {
      byte[] grown;
      if (hero.skillIds == null) {
        grown = new byte[1];
        grown[0] = (byte) skillId;
      } else {
        grown = new byte[hero.skillIds.length + 1];
        for (int i = 0; i < grown.length; i++) {
          if (i < hero.skillIds.length) {
            grown[i] = hero.skillIds[i];
          } else {
            grown[i] = (byte) skillId;
          }
        }
      }
      hero.skillIds = new byte[grown.length];
      for (int i = 0; i < grown.length; i++) {
        hero.skillIds[i] = grown[i];
      }
      GameCanvas.showMessage(new String[]{hero.name + " \u5b66\u4f1a" + skills[skillId].name});
    }
  }

  /**
   * Stacks consumables (bag 1) and materials (bag 2) up to 99 per entry. If a non-full stack of
   * the id exists, it is filled and the overflow is added again recursively. For example, 90 plus
   * 20 sets that stack to 99 and re-adds 11, which becomes a new stack unless another non-full
   * stack exists. Counts of zero or less stop bags 1 and 2 at once, which ends the recursion.
   */
  public static void addItem(int count, byte id, byte bagType) {
    if (bagType != 0 && count <= 0) {
      return;
    }
    boolean needsNewStack = true;
    if (bagType == 1) {
      for (int i = 0; i < consumeBag.size(); i++) {
        byte[] entry = (byte[]) consumeBag.elementAt(i);
        if (entry[1] == id && entry[0] < 99) {
          needsNewStack = false;
          break;
        }
      }
    } else if (bagType != 0) {
      if (bagType == 2) {
        for (int i = 0; i < materialBag.size(); i++) {
          byte[] entry = (byte[]) materialBag.elementAt(i);
          if (entry[1] == id && entry[0] < 99) {
            needsNewStack = false;
            break;
          }
        }
      } else {
        System.out.println("GameEngine.isNew()  bagType  error!!");
      }
    }
    // Equipment (bag 0) never searches for a stack and always makes a new entry.
    if (needsNewStack) {
      addNewStack(count, id, bagType);
      return;
    }
    if (bagType == 1) {
      for (int i = 0; i < consumeBag.size(); i++) {
        byte[] entry = (byte[]) consumeBag.elementAt(i);
        if (id == entry[1] && entry[0] != 99) {
          int total = count + entry[0];
          consumeBag.setElementAt(new byte[]{(byte) (total > 99 ? 99 : total), id, bagType}, i);
          addItem(total - 99, id, bagType);
          return;
        }
      }
      return;
    }
    if (bagType != 0) {
      if (bagType == 2) {
        for (int i = 0; i < materialBag.size(); i++) {
          byte[] entry = (byte[]) materialBag.elementAt(i);
          if (id == entry[1] && entry[0] != 99) {
            int total = count + entry[0];
            materialBag.setElementAt(new byte[]{(byte) (total > 99 ? 99 : total), id, bagType}, i);
            addItem(total - 99, id, bagType);
            return;
          }
        }
        return;
      }
      System.out.println("GameEngine.addSameItem()  bagType  error!!");
    }
  }

  /**
   * Splits large counts into full stacks of 99 first. For example, 250 becomes 99, 99 and then 52.
   * Equipment entries get the six-byte form with upgrade 0, variant -1 and bonus 0, and are
   * dropped silently once equipBag holds 27 entries.
   */
  private static void addNewStack(int count, byte id, byte bagType) {
    for (; count > 99; count -= 99) {
      addToBag(new byte[]{99, id, bagType}, bagType);
    }
    if (bagType == 0) {
      if (equipBag.size() < 27) {
        addToBag(new byte[]{(byte) count, id, bagType, 0, -1, 0}, bagType);
      }
      return;
    }
    addToBag(new byte[]{(byte) count, id, bagType}, bagType);
  }

  /**
   * Appends without any stacking or size check.
   */
  public static void addToBag(byte[] entry, byte bagType) {
    switch (bagType) {
      case 0:
        equipBag.addElement(entry);
        return;
      case 1:
        consumeBag.addElement(entry);
        return;
      case 2:
        materialBag.addElement(entry);
        break;
      default:
        break;
    }
  }

  /**
   * Removes only the first equipment entry matching id, upgrade and variant.
   */
  public static void removeEquip(byte id, byte plus, byte variant) {
    for (int i = 0; i < equipBag.size(); i++) {
      byte[] entry = (byte[]) equipBag.elementAt(i);
      if (id == entry[1] && plus == entry[3] && variant == entry[4]) {
        equipBag.removeElementAt(i);
        return;
      }
    }
  }

  /**
   * Takes the count from the stacks of the id in bag order, deleting emptied stacks and stepping
   * the index back so that the next entry is not skipped. For example, stacks of 99 and 5 with 101
   * removed delete the first stack and leave 3 in the second. Any shortfall is only printed.
   */
  public static void removeItem(int count, byte id, byte bagType) {
    if (bagType == 1) {
      for (int i = 0; i < consumeBag.size(); i++) {
        byte[] entry = (byte[]) consumeBag.elementAt(i);
        if (id == entry[1]) {
          if (entry[0] > count) {
            byte left = (byte) (entry[0] - count);
            consumeBag.setElementAt(new byte[]{left, id, bagType}, i);
            return;
          }
          count -= entry[0];
          consumeBag.removeElementAt(i);
          i--;
          if (count == 0) {
            return;
          }
        }
      }
    } else if (bagType == 2) {
      for (int i = 0; i < materialBag.size(); i++) {
        byte[] entry = (byte[]) materialBag.elementAt(i);
        if (id == entry[1]) {
          if (entry[0] > count) {
            byte left = (byte) (entry[0] - count);
            materialBag.setElementAt(new byte[]{left, id, bagType}, i);
            return;
          }
          count -= entry[0];
          materialBag.removeElementAt(i);
          i--;
          if (count == 0) {
            return;
          }
        }
      }
    }
    if (count != 0) {
      System.out.println("removeItem() \u4e0d\u591f\u5220\u4e86  num = " + count + " id = " + id);
    }
  }

  /**
   * Lowers the stack at the index without any check, and the entry is kept even if it drops to
   * zero. removeAt is the separate call that deletes a slot. Equipment (bag 0) is not handled
   * here.
   */
  public static void decreaseAt(int count, byte bagType, short index) {
    if (bagType == 1) {
      byte[] entry = (byte[]) consumeBag.elementAt(index);
      byte left = (byte) (entry[0] - count);
      consumeBag.setElementAt(new byte[]{left, entry[1], bagType}, index);
      return;
    }
    if (bagType == 2) {
      byte[] entry = (byte[]) materialBag.elementAt(index);
      byte left = (byte) (entry[0] - count);
      materialBag.setElementAt(new byte[]{left, entry[1], bagType}, index);
    }
  }

  public static void removeAt(int index, byte bagType) {
    if (bagType == 1) {
      consumeBag.removeElementAt(index);
      return;
    }
    if (bagType == 0) {
      equipBag.removeElementAt(index);
      return;
    }
    if (bagType == 2) {
      materialBag.removeElementAt(index);
    }
  }

  /**
   * Builds a comma-separated text of level and every positive stat, then drops the trailing comma.
   * The price is omitted in state 64, shown in full in states 55 and 56, and halved otherwise.
   */
  public static String equipDescription(int id) {
    String text = "\u88c5\u5907\u7b49\u7ea7" + equipments[id].level + ",";
    if (equipments[id].attack > 0) {
      text = text + "\u653b" + equipments[id].attack + ",";
    }
    if (equipments[id].defense > 0) {
      text = text + "\u9632" + equipments[id].defense + ",";
    }
    if (equipments[id].crit > 0) {
      text = text + "\u66b4" + equipments[id].crit + ",";
    }
    if (equipments[id].dodge > 0) {
      text = text + "\u95ea\u907f" + equipments[id].dodge + ",";
    }
    if (equipments[id].hp > 0) {
      text = text + "\u8840" + equipments[id].hp + ",";
    }
    if (equipments[id].price > 0 && GameCanvas.gameState != 64) {
      text = text + "\u4ef7\u683c"
          + (GameCanvas.gameState != 55 && GameCanvas.gameState != 56 ? equipments[id].price / 2 : equipments[id].price)
          + "\u3002" + ",";
    }
    return text.substring(0, text.length() - 1);
  }

  public static String[] equipInfoLines(int id) {
    // Ids below 14 get three lines, higher ids four. The attack line, when present, takes slot 2
    // and moves the next stat to slot 3. Otherwise the first other stat takes slot 2, and unused
    // slots stay null.
    String[] lines = new String[id < 14 ? 3 : 4];
    lines[0] = equipments[id].name;
    byte index = 2;
    lines[1] = "\u88c5\u5907\u7b49\u7ea7" + equipments[id].level;
    if (equipments[id].attack > 0) {
      index = 3;
      lines[2] = "\u653b" + equipments[id].attack;
    }
    if (equipments[id].defense > 0) {
      lines[index++] = "\u9632" + equipments[id].defense;
    }
    if (equipments[id].crit > 0) {
      lines[index++] = "\u66b4" + equipments[id].crit;
    }
    if (equipments[id].dodge > 0) {
      lines[index++] = "\u95ea\u907f" + equipments[id].dodge;
    }
    if (equipments[id].hp > 0) {
      lines[index] = "\u8840" + equipments[id].hp;
    }
    return lines;
  }

  /**
   * A made item's upgrade level starts at 1 for the plain version, so the name shows "+(plus - 1)"
   * only above 1. Attack is base plus the per-level gain times (plus - 1) plus any positive bonus.
   * For example, 20 + 5 × 2 + 4 = 34 for plus 3 and bonus 4, shown as "+2". The level line comes
   * from the base equipment table.
   */
  public static String[] madeEquipInfoLines(int id, int plus, int variant, int bonus) {
    Equipment made = makeEquipments[(id << 1) + variant];
    String[] lines = new String[4];
    lines[0] = made.name + (plus > 1 ? "+" + (plus - 1) : "");
    int index = 2;
    lines[1] = "\u88c5\u5907\u7b49\u7ea7" + equipments[id].level;
    if (made.attack > 0) {
      index = 3;
      lines[2] = "\u653b" + (made.attack + made.attackPerLevel * (plus - 1) + (bonus > 0 ? bonus : 0));
    }
    if (made.hp > 0) {
      lines[index] = "\u52a0\u8840" + (made.hp + made.hpPerLevel * (plus - 1));
    }
    return lines;
  }

  /**
   * Same stat sums as madeEquipInfoLines, written as one comma-separated text. The price is
   * omitted in states 64 and 65, full in 55 and 56, and halved otherwise.
   */
  public static String madeEquipDescription(int id, byte plus, byte variant, byte bonus) {
    Equipment made = makeEquipments[(id << 1) + variant];
    String text = "\u88c5\u5907\u7b49\u7ea7" + equipments[id].level + ",";
    if (made.attack > 0) {
      text = text + "\u653b" + (made.attack + made.attackPerLevel * (plus - 1) + (bonus > 0 ? bonus : (byte) 0)) + ",";
    }
    if (made.hp > 0) {
      text = text + "\u52a0\u8840" + (made.hp + made.hpPerLevel * (plus - 1)) + ",";
    }
    if (made.price > 0 && GameCanvas.gameState != 64 && GameCanvas.gameState != 65) {
      text = text + "\u4ef7\u683c"
          + (GameCanvas.gameState != 55 && GameCanvas.gameState != 56 ? made.price / 2 : made.price) + ",";
    }
    return text.substring(0, text.length() - 1);
  }

  /**
   * An id of -1 means an empty slot and gives 0. An upgrade of 0 reads the plain equipment table,
   * and any other value reads the made table with the same formula as the descriptions.
   */
  public static int equipAttack(int id, int plus, int variant, int bonus) {
    if (id == -1) {
      return 0;
    }
    int attack;
    if (plus == 0) {
      attack = equipments[id].attack;
    } else {
      attack = makeEquipments[(id << 1) + variant].attack + makeEquipments[(id << 1) + variant].attackPerLevel * (plus - 1) + (bonus > 0 ? bonus : 0);
    }
    return attack;
  }

  /**
   * -1 means an empty slot and gives 0. Defense, crit and dodge come only from the plain table.
   */
  public static int equipDefense(int id) {
    if (id == -1) {
      return 0;
    }
    return equipments[id].defense;
  }

  public static int equipCrit(int id) {
    if (id == -1) {
      return 0;
    }
    return equipments[id].crit;
  }

  public static int equipDodge(int id) {
    if (id == -1) {
      return 0;
    }
    return equipments[id].dodge;
  }

  /**
   * Same rule as equipAttack, without the bonus byte.
   */
  public static int equipHp(int id, int plus, int variant) {
    if (id == -1) {
      return 0;
    }
    int hp;
    if (plus == 0) {
      hp = equipments[id].hp;
    } else {
      hp = makeEquipments[(id << 1) + variant].hp + makeEquipments[(id << 1) + variant].hpPerLevel * (plus - 1);
    }
    return hp;
  }

  /**
   * Items with use condition 0 all return the same fixed text with their price. Otherwise the text
   * is built from the name, the target text, the action text and the amount text. The price shown
   * is full in states 53 and 54, doubled when the battle screen id is 11, and halved otherwise.
   */
  public static String itemDescription(ItemData item) {
    if (item.useCondition == 0) {
      return "\u3010\u871c\u6c41\u9e21\u817f\u3011\u5c0f\u5996\u7cbe\u6700\u7231\u7684\u98df\u7269\uff01\u636e\u8bf4\u662f\u7531\u5510\u4f2f\u864e\u7814\u5236,\u4ef7\u683c"
          + item.price + "\u3002";
    }
    StringBuffer buffer = new StringBuffer().append("\u3010").append(item.name).append("\u3011");
    String target;
    switch (item.targetType) {
      case 1:
        target = "\u5355\u4f53";
        break;
      case 2:
        target = "\u6211\u65b9\u7fa4\u4f53";
        break;
      default:
        target = "";
        break;
    }
    buffer.append(target);
    String action;
    switch (item.effectType) {
      case 0:
      case 1:
      case 2:
      case 5:
        action = "\u6062\u590d";
        break;
      case 3: {
        String status;
        switch (item.cureStatus) {
          case 2:
            status = "\u4e2d\u6bd2";
            break;
          case 3:
            status = "\u660f\u8ff7";
            break;
          case 6:
            status = "\u4e00\u5207\u4e0d\u826f";
            break;
          case 7:
            status = "\u51bb\u7ed3";
            break;
          default:
            status = "";
            break;
        }
        action = "\u89e3\u9664" + status + "\u72b6\u6001";
        break;
      }
      case 4:
        action = "\u590d\u6d3b";
        break;
      default:
        action = "";
        break;
    }
    buffer.append(action);
    String amount;
    // cases without a matching target type fall through to the next case
    switch (item.effectType) {
      case 0:
        if (item.targetType == 1) {
          amount = item.percent + "%+" + item.amount + "\u8840";
          break;
        }
        if (item.targetType == 2) {
          amount = item.percent + "%\u8840";
          break;
        }
      case 1:
        if (item.targetType == 1) {
          amount = item.percent + "%+" + item.amount + "\u5185\u529b";
          break;
        }
        if (item.targetType == 2) {
          amount = item.percent + "%\u5185\u529b";
          break;
        }
      case 2:
        if (item.targetType == 1) {
          amount = item.percent + "%\u8840\u548c" + item.amount + "%\u5185\u529b";
          break;
        }
        if (item.targetType == 2) {
          amount = item.percent + "\u8840\u548c" + item.amount + "\u5185\u529b";
          break;
        }
      case 4:
        amount = ",\u5e76\u6062\u590d" + item.percent + "%\u8840";
        break;
      case 5:
        if (item.targetType == 0) {
          amount = item.amount + "\u6012\u6c14";
          break;
        }
        if (item.targetType == 0) {
          amount = item.amount + "%\u6012\u6c14";
          break;
        }
      default:
        amount = "";
        break;
    }
    return buffer.append(amount).append(",\u4ef7\u683c")
        .append(GameCanvas.gameState != 53 && GameCanvas.gameState != 54 ? (BattleScreen.screenId == 11 ? item.price << 1 : item.price / 2) : item.price)
        .append("\u3002").toString();
  }

  /**
   * Returns null for skills with showInfo 0. Otherwise it joins target text, effect text,
   * side-effect text and the cost. Multi-hit skills show percent times the hit count, so 120
   * percent over 3 hits reads 360. The cost shows mana when it is non-zero, otherwise rage.
   */
  public static String skillDescription(Skill skill) {
    if (skill.showInfo == 0) {
      return null;
    }
    StringBuffer buffer = new StringBuffer();
    String target;
    switch (skill.targetType) {
      case 1:
        target = "\u5df1\u5355\u4f53";
        break;
      case 2:
        target = "\u5df1\u7fa4\u4f53";
        break;
      case 3:
        target = "\u654c\u5355\u4f53";
        break;
      case 4:
        target = "\u654c\u7fa4\u4f53";
        break;
      case 5:
        target = "\u5df1\u65b9\u6b7b\u4ea1\u4f53";
        break;
      case 10:
        target = "\u5df1\u4e24\u76ee\u6807";
        break;
      case 12:
        target = "\u654c\u4e24\u76ee\u6807";
        break;
      default:
        target = "";
        break;
    }
    buffer.append(target);
    String effectText;
    // a support skill without a known cure type falls through to the attack text
    switch (skill.category) {
      case 3:
        if (skill.cureType == 1) {
          effectText = "\u590d\u6d3b";
          break;
        }
        if (skill.cureType == 6) {
          effectText = "\u89e3\u9664\u4e0d\u826f\u72b6\u6001";
          break;
        }
        if (skill.cureType == 2) {
          effectText = "\u89e3\u9664\u4e2d\u6bd2\u72b6\u6001";
          break;
        }
        if (skill.cureType == 0) {
          if (skill.effect == 0) {
            effectText = "\u52a0\u8840" + skill.percent + "%";
            break;
          }
          switch (skill.effect) {
            case 5:
              effectText = (skill.value > 0 ? "\u52a0\u9632" : "\u51cf\u9632") + Math.abs(skill.value)
                  + "%,\u6301\u7eed" + skill.turns + "\u56de\u5408";
              break;
            default:
              effectText = "\u8f85\u52a9-\u65e0";
              break;
          }
          break;
        }
      case 0:
        switch (skill.effect) {
          case 2:
            effectText = skill.chance + "%\u51e0\u73871\u56de\u5408\u53d7\u6301\u7eed\u4f24\u5bb3" + skill.value + "\u70b9";
            break;
          default:
            effectText = "\u6bd4\u4f8b\u6570\u503c\u4f24\u5bb3";
            break;
        }
        break;
      case 2:
        effectText = skill.percent * skill.hits.length + "%\u4f24\u5bb3";
        break;
      default:
        effectText = null;
        break;
    }
    buffer.append(effectText);
    String extra;
    switch (skill.effect) {
      case 2:
        extra = "\uff0c\u6709\u4e00\u5b9a\u51e0\u7387\u4f7f\u654c\u4eba\u53d7\u5230\u6301\u7eed\u4f24\u5bb3";
        break;
      case 3:
        extra = "\uff0c\u9644\u5e26\u660f\u8ff7\u6548\u679c";
        break;
      default:
        extra = "";
        break;
    }
    buffer.append(extra);
    return buffer.append(skill.mpCost == 0 && skill.rageCost == 0 ? ""
        : "," + (skill.mpCost != 0 ? skill.mpCost + "\u5185\u529b" : skill.rageCost + "\u6012\u6c14")).toString();
  }

  /**
   * Must be called once per frame. Each spawnAtStep or shakeAtStep fires only on the frame whose
   * tick equals its step, so the calls read as a timeline. Side 1 mirrors most x positions as
   * screenWidth minus the offset. When the tick reaches effectLength, the counters reset and the
   * battle advances its effect step. Unknown ids leave the length at 0, so they end on the first
   * call.
   */
  public final void playSceneEffect(int effectId, int side) {
    switch (effectId) {
      case 3:
        this.effectLength = 35;
        drawPanel(0, 20);
        spawnAtStep(1, side == 1 ? TileMap.screenWidth - 92 : 92, 200, 20, side, 291);
        spawnAtStep(25, 35, 140, 19, side, 172);
        spawnAtStep(25, 87, 123, 19, side, 172);
        spawnAtStep(25, 22, 204, 19, side, 172);
        spawnAtStep(25, 87, 236, 19, side, 172);
        shakeAtStep(6, 8);
        spawnAtStep(25, 87, 236, 25, side, 172);
        spawnAtStep(28, 87, 236, 25, side, 172);
        break;
      case 11:
        this.effectLength = 40;
        spawnAtStep(1, side == 0 ? 45 : TileMap.screenWidth - 45, 150, 17, side, 200);
        spawnAtStep(10, side == 0 ? 45 : TileMap.screenWidth - 45, 250, 17, side, 300);
        spawnAtStep(19, side == 0 ? 70 : TileMap.screenWidth - 70, 200, 17, side, 250);
        spawnAtStep(30, side == 0 ? 45 : TileMap.screenWidth - 45, 150, 17, side, 200);
        spawnAtStep(30, side == 0 ? 70 : TileMap.screenWidth - 45, 200, 17, side, 250);
        spawnAtStep(30, side == 0 ? 45 : TileMap.screenWidth - 45, 250, 17, side, 300);
        spawnAtStep(30, 87, 236, 25, side, 172);
        spawnAtStep(31, 87, 236, 25, side, 172);
        spawnAtStep(33, 87, 236, 25, side, 172);
        spawnAtStep(34, 87, 236, 25, side, 172);
        break;
      case 15:
        this.effectLength = 73;
        shakeAtStep(2, 6);
        shakeAtStep(12, 8);
        shakeAtStep(22, 8);
        shakeAtStep(32, 8);
        shakeAtStep(42, 8);
        shakeAtStep(52, 8);
        spawnAtStep(1, side == 0 ? 37 : TileMap.screenWidth - 45 + 8, 200, 11, side, 231);
        spawnAtStep(11, side == 0 ? 82 : TileMap.screenWidth - 82, 150, 11, 0, 181);
        spawnAtStep(21, TileMap.screenWidth / 2, 250, 11, 0, 281);
        spawnAtStep(31, side == 0 ? 37 : TileMap.screenWidth - 45 + 8, 250, 11, side, 281);
        spawnAtStep(41, side == 0 ? 82 : TileMap.screenWidth - 82, 150, 11, side, 181);
        spawnAtStep(51, TileMap.screenWidth / 2, 200, 11, side, 231);
        spawnAtStep(68, 87, 236, 25, side, 172);
        spawnAtStep(69, 87, 236, 25, side, 172);
        break;
      case 17:
        this.effectLength = 60;
        // The leaf pool is seeded on the first frame and moved on every later frame behind a black
        // panel. Frames 11 to 13, 25 to 27 and 42 to 44 add a white panel over it.
        if (this.effectTick == 0) {
          initLeaves();
        } else {
          drawPanel(0, 20);
          updateLeaves();
        }
        if (this.effectTick <= 13 && this.effectTick >= 11) {
          drawPanel(16777215, 20);
        }
        if (this.effectTick >= 25 && this.effectTick <= 27) {
          drawPanel(16777215, 20);
        }
        if (this.effectTick >= 42 && this.effectTick <= 44) {
          drawPanel(16777215, 20);
        }
        shakeAtStep(11, 45);
        spawnAtStep(10, side == 1 ? TileMap.screenWidth - 20 : 20, 202, 10, side, 233);
        spawnAtStep(14, side == 1 ? TileMap.screenWidth - 40 : 4, 102, 10, side, 271);
        spawnAtStep(12, side == 1 ? TileMap.screenWidth - 30 : 30, 240, 10, side, 271);
        spawnAtStep(16, side == 1 ? TileMap.screenWidth - 55 : 55, 140, 10, side, 271);
        spawnAtStep(12, side == 1 ? TileMap.screenWidth - 90 : 90, 170, 10, side, 201);
        spawnAtStep(14, side == 1 ? TileMap.screenWidth - 110 : 110, 210, 10, side, 241);
        spawnAtStep(18, side == 1 ? TileMap.screenWidth - 110 : 110, 110, 10, side, 241);
        spawnAtStep(16, side == 1 ? TileMap.screenWidth - 95 : 95, 210, 10, side, 241);
        spawnAtStep(20, side == 1 ? TileMap.screenWidth - 95 : 95, 110, 10, side, 241);
        spawnAtStep(18, side == 1 ? TileMap.screenWidth - 105 : 105, 178, 10, side, 209);
        spawnAtStep(20, side == 1 ? TileMap.screenWidth - 65 : 65, 178, 10, side, 209);
        spawnAtStep(22, side == 1 ? TileMap.screenWidth - 15 : 15, 228, 10, side, 259);
        spawnAtStep(26, side == 1 ? TileMap.screenWidth - 10 : 10, 128, 10, side, 259);
        spawnAtStep(22, side == 1 ? TileMap.screenWidth - 75 : 75, 202, 10, side, 233);
        spawnAtStep(26, side == 1 ? TileMap.screenWidth - 75 : 75, 102, 10, side, 233);
        spawnAtStep(26, side == 1 ? TileMap.screenWidth - 50 : 50, 190, 10, side, 271);
        spawnAtStep(26, side == 1 ? TileMap.screenWidth - 110 : 110, 220, 10, side, 251);
        spawnAtStep(28, side == 1 ? TileMap.screenWidth - 35 : 35, 210, 10, side, 241);
        spawnAtStep(32, side == 1 ? TileMap.screenWidth - 65 : 65, 110, 10, side, 241);
        spawnAtStep(28, side == 1 ? TileMap.screenWidth - 45 : 45, 185, 10, side, 271);
        spawnAtStep(30, side == 1 ? TileMap.screenWidth - 115 : 115, 120, 10, side, 151);
        spawnAtStep(32, side == 1 ? TileMap.screenWidth - 120 : 120, 178, 10, side, 209);
        spawnAtStep(44, side == 1 ? TileMap.screenWidth - 80 : 80, 178, 10, side, 271);
        spawnAtStep(45, side == 1 ? TileMap.screenWidth - 80 : 80, 78, 10, side, 271);
        spawnAtStep(43, side == 1 ? TileMap.screenWidth - 120 : 120, 228, 10, side, 259);
        spawnAtStep(47, side == 1 ? TileMap.screenWidth - 112 : 112, 128, 10, side, 259);
        break;
      case 28:
        this.effectLength = 4;
        // Effect 28 draws a red panel (16711680 is 0xFF0000) on even ticks for four frames.
        if (this.effectTick % 2 == 0) {
          drawPanel(16711680, 20);
        }
        break;
      default:
        break;
    }
    if (++this.effectTick >= this.effectLength) {
      this.effectLength = 0;
      this.effectTick = 0;
      nextEffectStep();
    }
  }

  /**
   * Same timeline scheme as playSceneEffect, but repeated for each target. The tick rises only
   * once per call, so all targets share the same frame, and the i checks stagger per-target
   * strikes (offsets of 4 and 8 frames for targets 1 and 2). Shared particle updates run only for
   * i == 0, so the rain moves once per frame however many targets there are.
   */
  public final void playTargetEffect(int effectId, Hero2[] targets, int side) {
    for (int i = 0; i < targets.length; i++) {
      Hero2 target = targets[i];
      switch (effectId) {
        case 1:
          this.effectLength = 32;
          spawnAtStep(0, target.drawX + 20, target.drawY + 9, 8, side, target.drawY + 30 + 1);
          spawnAtStep(9, target.drawX + 18, target.drawY + 20, 1, side, target.drawY + 30 + 1);
          shakeAtStep(20, 8);
          break;
        case 2:
          this.effectLength = 14;
          spawnAtStep(1, target.centerX - 28, target.centerY - 9, 13, side, target.drawY + 30 + 1);
          break;
        case 4:
          this.effectLength = 56;
          // Black until frame 2, white for frames 2 to 4, black from 5 to 42, white for 43 and 44,
          // black for 45 and 46, then no panel.
          if (this.effectTick < 2) {
            drawPanel(0, 20);
          } else if (this.effectTick < 5) {
            drawPanel(16777215, 20);
          } else if (this.effectTick >= 5 && this.effectTick <= 42) {
            drawPanel(0, 20);
          } else if (this.effectTick < 45) {
            drawPanel(16777215, 20);
          } else if (this.effectTick <= 46) {
            drawPanel(0, 20);
          }
          spawnAtStep(1, target.drawX + 20, target.drawY + 9, 8, side, target.drawY + 30 + 20);
          spawnAtStep(10, target.drawX + 18, target.drawY + 9, 3, side, target.drawY + 30 + 20);
          break;
        case 5:
          this.effectLength = 35;
          drawPanel(0, 20);
          shakeAtStep(1, 24);
          spawnAtStep(1, target.drawX + 41, target.drawY - 4, 14, side, target.drawY + 30 + 20);
          spawnAtStep(1, target.drawX + 80, target.drawY + 5, 15, side, target.drawY + 30 + 20);
          spawnAtStep(8, target.drawX + 41, target.drawY - 4, 25, side, target.drawY + 20);
          spawnAtStep(9, target.drawX + 41, target.drawY - 4, 25, side, target.drawY + 20);
          spawnAtStep(14, target.drawX + 41, target.drawY - 4, 25, side, target.drawY + 20);
          spawnAtStep(15, target.drawX + 41, target.drawY - 4, 25, side, target.drawY + 20);
          spawnAtStep(21, target.drawX + 41, target.drawY - 4, 25, side, target.drawY + 20);
          spawnAtStep(22, target.drawX + 41, target.drawY - 4, 25, side, target.drawY + 20);
          spawnAtStep(25, target.drawX + 41, target.drawY - 4, 25, side, target.drawY + 20);
          spawnAtStep(26, target.drawX + 41, target.drawY - 4, 25, side, target.drawY + 20);
          break;
        case 7:
          this.effectLength = 15;
          spawnAtStep(4, target.centerX, target.centerY, 22, side, target.drawY + 30 + 20);
          break;
        case 8:
          this.effectLength = 28;
          spawnAtStep(1, side == 0 ? target.centerX + 43 : target.centerX - 43, target.centerY - 20, 21, side, target.drawY + 30 + 20);
          if (side == 0) {
            spawnAtStep(11, 115, 165, 43, side, 10030);
          } else {
            shakeAtStep(1, 14);
            spawnAtStep(11, target.centerX - 8, target.centerY - 8, 38, 0, target.drawY + 30 + 1);
            spawnAtStep(21, target.centerX - 8, target.centerY - 8, 38, 0, target.drawY + 30 + 1);
          }
          shakeAtStep(12, 12);
          if (this.effectTick > 10) {
            drawPanel(0, 20);
          }
          spawnAtStep(12, target.drawX + 41, target.drawY - 4, 25, side, target.drawY + 20);
          spawnAtStep(22, target.drawX + 41, target.drawY - 4, 25, side, target.drawY + 20);
          break;
        case 9:
          this.effectLength = 60;
          drawPanel(0, 20);
          // Frame 0 seeds the rain, and every later frame moves it once (for the first target
          // only).
          if (this.effectTick == 0) {
            initRain();
          } else if (i == 0) {
            updateRain();
          }
          spawnAtStep(55, target.drawX + 41, target.drawY - 4, 25, side, target.drawY + 20);
          spawnAtStep(56, target.drawX + 41, target.drawY - 4, 25, side, target.drawY + 20);
          spawnAtStep(58, target.drawX + 41, target.drawY - 4, 25, side, target.drawY + 20);
          spawnAtStep(59, target.drawX + 41, target.drawY - 4, 25, side, target.drawY + 20);
          if (i == 0) {
            spawnAtStep(5, target.drawX, target.drawY - 35, 7, side, target.drawY + 30 + 20);
            spawnAtStep(19, target.drawX - 8, target.drawY - 45, 7, side, target.drawY + 30 + 20);
            spawnAtStep(33, target.drawX + 2, target.drawY - 24, 7, side, target.drawY + 30 + 20);
          }
          if (i == 1) {
            spawnAtStep(9, target.drawX, target.drawY - 35, 7, side, target.drawY + 30 + 20);
            spawnAtStep(23, target.drawX - 8, target.drawY - 45, 7, side, target.drawY + 30 + 20);
            spawnAtStep(37, target.drawX + 2, target.drawY - 24, 7, side, target.drawY + 30 + 20);
          }
          if (i == 2) {
            spawnAtStep(13, target.drawX, target.drawY - 35, 7, side, target.drawY + 30 + 20);
            spawnAtStep(27, target.drawX - 8, target.drawY - 45, 7, side, target.drawY + 30 + 20);
            spawnAtStep(39, target.drawX + 2, target.drawY - 24, 7, side, target.drawY + 30 + 20);
          }
          break;
        case 10:
          this.effectLength = 20;
          spawnAtStep(1, target.centerX, target.centerY + 5, 16, side, target.drawY + 30 + 20);
          shakeAtStep(5, 8);
          spawnAtStep(5, target.drawX + 41, target.drawY - 4, 25, side, target.drawY + 20);
          spawnAtStep(6, target.drawX + 41, target.drawY - 4, 25, side, target.drawY + 20);
          break;
        case 12:
          // The longest chained effect, at 168 frames. Rain runs from frame 67 to 126, and the
          // black panel covers frames 49 to 133.
          this.effectLength = 168;
          spawnAtStep(1, TileMap.cameraX, TileMap.cameraY + 120, 44, side, 320);
          spawnAtStep(38, target.centerX + 43, target.centerY - 20, 21, side, target.drawY + 30 + 20);
          spawnAtStep(48, 115, 165, 43, side, 10030);
          shakeAtStep(49, 12);
          if (this.effectTick > 48 && this.effectTick < 134) {
            drawPanel(0, 20);
          }
          spawnAtStep(49, target.drawX + 41, target.drawY - 4, 25, side, target.drawY + 20);
          spawnAtStep(59, target.drawX + 41, target.drawY - 4, 25, side, target.drawY + 20);
          if (this.effectTick == 67) {
            initRain();
          } else if (this.effectTick > 67 && this.effectTick < 127 && i == 0) {
            updateRain();
          }
          spawnAtStep(123, target.drawX + 41, target.drawY - 4, 25, side, target.drawY + 20);
          spawnAtStep(124, target.drawX + 41, target.drawY - 4, 25, side, target.drawY + 20);
          spawnAtStep(126, target.drawX + 41, target.drawY - 4, 25, side, target.drawY + 20);
          spawnAtStep(127, target.drawX + 41, target.drawY - 4, 25, side, target.drawY + 20);
          if (i == 0) {
            spawnAtStep(71, target.drawX, target.drawY - 35, 7, side, target.drawY + 30 + 20);
            spawnAtStep(85, target.drawX - 8, target.drawY - 45, 7, side, target.drawY + 30 + 20);
            spawnAtStep(99, target.drawX + 2, target.drawY - 24, 7, side, target.drawY + 30 + 20);
          }
          if (i == 1) {
            spawnAtStep(75, target.drawX, target.drawY - 35, 7, side, target.drawY + 30 + 20);
            spawnAtStep(89, target.drawX - 8, target.drawY - 45, 7, side, target.drawY + 30 + 20);
            spawnAtStep(103, target.drawX + 2, target.drawY - 24, 7, side, target.drawY + 30 + 20);
          }
          if (i == 2) {
            spawnAtStep(79, target.drawX, target.drawY - 35, 7, side, target.drawY + 30 + 20);
            spawnAtStep(93, target.drawX - 8, target.drawY - 45, 7, side, target.drawY + 30 + 20);
            spawnAtStep(105, target.drawX + 2, target.drawY - 24, 7, side, target.drawY + 30 + 20);
          }
          spawnAtStep(129, side == 0 ? 45 : TileMap.screenWidth - 45, 150, 17, side, 200);
          spawnAtStep(138, side == 0 ? 45 : TileMap.screenWidth - 45, 250, 17, side, 300);
          spawnAtStep(147, side == 0 ? 70 : TileMap.screenWidth - 70, 200, 17, side, 250);
          spawnAtStep(158, side == 0 ? 45 : TileMap.screenWidth - 45, 150, 17, side, 200);
          spawnAtStep(158, side == 0 ? 70 : TileMap.screenWidth - 45, 200, 17, side, 250);
          spawnAtStep(158, side == 0 ? 45 : TileMap.screenWidth - 45, 250, 17, side, 300);
          spawnAtStep(158, 87, 236, 25, side, 172);
          spawnAtStep(159, 87, 236, 25, side, 172);
          spawnAtStep(162, 87, 236, 25, side, 172);
          spawnAtStep(163, 87, 236, 25, side, 172);
          break;
        case 13:
          this.effectLength = 30;
          spawnAtStep(0, target.centerX + (side == 1 ? -80 : 80), target.centerY - 40, 6, side, target.drawY + 30 + 20);
          spawnAtStep(18, target.centerX + (side == 1 ? 1 : -1), target.centerY - 31, 19, side, target.drawY + 30 + 20);
          shakeAtStep(20, 6);
          spawnAtStep(20, target.centerX, target.centerY - 10, 25, side, target.drawY + 30 + 20);
          break;
        case 14:
          this.effectLength = 100;
          // Rising particles are only seeded and moved when side is 0. For side 1, the later
          // frames draw the black panel without them.
          if (this.effectTick == 0 && side == 0) {
            for (int j = 0; j < this.risingParticles.length; j++) {
              resetRising(j);
            }
          }
          if (this.effectTick < 2) {
            drawPanel(0, 20);
          }
          if (this.effectTick < 4) {
            drawPanel(16777215, 20);
          }
          if (this.effectTick >= 4) {
            if (side == 0) {
              for (int j = 0; j < this.risingParticles.length; j++) {
                this.risingParticles[j][1] -= this.risingParticles[j][3];
                if (this.risingParticles[j][1] <= TileMap.cameraY) {
                  resetRising(j);
                }
                SpriteManager.drawByteParts((short) 45, GameData.enemyFrames[26], GameData.enemyClips[26], this.risingParticles[j][0], this.risingParticles[j][1], this.risingParticles[j][2], true, 200);
              }
            }
            drawPanel(0, 20);
          }
          spawnAtStep(6, target.centerX + 5, target.centerY - 16, 4, side, target.drawY + 30 + 20);
          spawnAtStep(18, target.centerX - 8, target.centerY, 4, side, target.drawY + 30 + 20);
          spawnAtStep(30, target.centerX + 3, target.centerY + 4, 4, side, target.drawY + 30 + 20);
          spawnAtStep(39, target.centerX - 5, target.centerY - 5, 4, side, target.drawY + 30 + 20);
          spawnAtStep(50, target.centerX + 8, target.centerY - 6, 4, side, target.drawY + 30 + 20);
          spawnAtStep(61, target.centerX + 1, target.centerY + 4, 4, side, target.drawY + 30 + 20);
          if (side == 0) {
            spawnAtStep(84, TileMap.screenWidth - 45 - 53, 225, 5, side, 280);
          } else {
            shakeAtStep(84, 8);
            spawnAtStep(84, target.centerX + 5, target.centerY - 16, 19, side, 280);
            spawnAtStep(86, target.centerX - 8, target.centerY, 19, side, 280);
            spawnAtStep(88, target.centerX - 5, target.centerY - 5, 19, side, 280);
            spawnAtStep(90, target.centerX + 1, target.centerY + 4, 19, side, 280);
          }
          spawnAtStep(85, target.centerX, target.centerY - 10, 25, side, target.drawY + 30 + 20);
          spawnAtStep(86, target.centerX, target.centerY - 10, 25, side, target.drawY + 30 + 20);
          break;
        case 16:
          this.effectLength = 8;
          spawnAtStep(1, target.centerX, target.centerY - 5, 18, side, target.drawY + 30 + 1);
          break;
        case 18:
          // Chains several shorter timelines at later start frames: a strike from 0, a screen-wide
          // spawn at 32, repeated shakes from 71 to 121, and a leaf storm seeded at 143 with white
          // panels at 154 to 156, 168 to 170 and 185 to 187.
          this.effectLength = 203;
          spawnAtStep(0, target.centerX + (side == 1 ? -80 : 80), target.centerY - 40, 6, side, target.drawY + 30 + 20);
          spawnAtStep(18, target.centerX + (side == 1 ? 1 : -1), target.centerY - 31, 19, side, target.drawY + 30 + 20);
          shakeAtStep(20, 6);
          spawnAtStep(20, target.centerX, target.centerY - 10, 25, side, target.drawY + 30 + 20);
          spawnAtStep(32, TileMap.cameraX, TileMap.cameraY + 120, 44, side, 320);
          shakeAtStep(71, 6);
          shakeAtStep(81, 8);
          shakeAtStep(91, 8);
          shakeAtStep(101, 8);
          shakeAtStep(111, 8);
          shakeAtStep(121, 8);
          spawnAtStep(70, side == 0 ? 37 : TileMap.screenWidth - 45 + 8, 200, 11, side, 231);
          spawnAtStep(80, side == 0 ? 82 : TileMap.screenWidth - 82, 150, 11, 0, 181);
          spawnAtStep(90, TileMap.screenWidth / 2, 250, 11, 0, 281);
          spawnAtStep(100, side == 0 ? 37 : TileMap.screenWidth - 45 + 8, 250, 11, side, 281);
          spawnAtStep(110, side == 0 ? 82 : TileMap.screenWidth - 82, 150, 11, side, 181);
          spawnAtStep(120, TileMap.screenWidth / 2, 200, 11, side, 231);
          spawnAtStep(137, 87, 236, 25, side, 172);
          spawnAtStep(138, 87, 236, 25, side, 172);
          if (this.effectTick == 143) {
            initLeaves();
          } else if (this.effectTick > 143) {
            drawPanel(0, 20);
            if (i == 0) {
              updateLeaves();
            }
          }
          if (this.effectTick <= 156 && this.effectTick >= 154) {
            drawPanel(16777215, 20);
          }
          if (this.effectTick >= 168 && this.effectTick <= 170) {
            drawPanel(16777215, 20);
          }
          if (this.effectTick >= 185 && this.effectTick <= 187) {
            drawPanel(16777215, 20);
          }
          shakeAtStep(154, 45);
          spawnAtStep(153, side == 1 ? TileMap.screenWidth - 20 : 20, 202, 10, side, 233);
          spawnAtStep(157, side == 1 ? TileMap.screenWidth - 40 : 4, 102, 10, side, 271);
          spawnAtStep(155, side == 1 ? TileMap.screenWidth - 30 : 30, 240, 10, side, 271);
          spawnAtStep(159, side == 1 ? TileMap.screenWidth - 55 : 55, 140, 10, side, 271);
          spawnAtStep(155, side == 1 ? TileMap.screenWidth - 90 : 90, 170, 10, side, 201);
          spawnAtStep(157, side == 1 ? TileMap.screenWidth - 110 : 110, 210, 10, side, 241);
          spawnAtStep(161, side == 1 ? TileMap.screenWidth - 110 : 110, 110, 10, side, 241);
          spawnAtStep(159, side == 1 ? TileMap.screenWidth - 95 : 95, 210, 10, side, 241);
          spawnAtStep(163, side == 1 ? TileMap.screenWidth - 95 : 95, 110, 10, side, 241);
          spawnAtStep(161, side == 1 ? TileMap.screenWidth - 105 : 105, 178, 10, side, 209);
          spawnAtStep(163, side == 1 ? TileMap.screenWidth - 65 : 65, 178, 10, side, 209);
          spawnAtStep(165, side == 1 ? TileMap.screenWidth - 15 : 15, 228, 10, side, 259);
          spawnAtStep(166, side == 1 ? TileMap.screenWidth - 10 : 10, 128, 10, side, 259);
          spawnAtStep(165, side == 1 ? TileMap.screenWidth - 75 : 75, 202, 10, side, 233);
          spawnAtStep(169, side == 1 ? TileMap.screenWidth - 75 : 75, 102, 10, side, 233);
          spawnAtStep(169, side == 1 ? TileMap.screenWidth - 50 : 50, 190, 10, side, 271);
          spawnAtStep(169, side == 1 ? TileMap.screenWidth - 110 : 110, 220, 10, side, 251);
          spawnAtStep(171, side == 1 ? TileMap.screenWidth - 35 : 35, 210, 10, side, 241);
          spawnAtStep(175, side == 1 ? TileMap.screenWidth - 65 : 65, 110, 10, side, 241);
          spawnAtStep(171, side == 1 ? TileMap.screenWidth - 45 : 45, 185, 10, side, 271);
          spawnAtStep(173, side == 1 ? TileMap.screenWidth - 115 : 115, 120, 10, side, 151);
          spawnAtStep(175, side == 1 ? TileMap.screenWidth - 120 : 120, 178, 10, side, 209);
          spawnAtStep(178, side == 1 ? TileMap.screenWidth - 50 : 50, 190, 10, side, 271);
          spawnAtStep(181, side == 1 ? TileMap.screenWidth - 110 : 110, 220, 10, side, 251);
          spawnAtStep(184, side == 1 ? TileMap.screenWidth - 35 : 35, 210, 10, side, 241);
          spawnAtStep(187, side == 1 ? TileMap.screenWidth - 80 : 80, 178, 10, side, 271);
          spawnAtStep(188, side == 1 ? TileMap.screenWidth - 80 : 80, 78, 10, side, 271);
          spawnAtStep(187, side == 1 ? TileMap.screenWidth - 120 : 120, 228, 10, side, 259);
          spawnAtStep(190, side == 1 ? TileMap.screenWidth - 112 : 112, 128, 10, side, 259);
          break;
        case 20:
          this.effectLength = 38;
          spawnAtStep(2, target.centerX, target.centerY, 2, side, target.drawY + 30 + 1);
          break;
        case 22:
          this.effectLength = 30;
          spawnAtStep(2, target.centerX - 5, target.centerY - 13, 19, 0, target.drawY + 30 + 1);
          spawnAtStep(9, target.centerX - 8, target.centerY - 8, 38, 0, target.drawY + 30 + 1);
          spawnAtStep(19, target.centerX - 8, target.centerY - 8, 38, 0, target.drawY + 30 + 1);
          spawnAtStep(25, target.centerX - 8, target.centerY - 8, 38, 0, target.drawY + 30 + 1);
          break;
        case 23:
          this.effectLength = 26;
          spawnAtStep(1, target.drawX - 50, target.drawY + 9, 30, side, target.drawY + 30 + 20);
          spawnAtStep(14, target.drawX - 50, target.drawY + 9, 30, side, target.drawY + 30 + 20);
          spawnAtStep(17, target.drawX - 50, target.drawY + 9, 30, side, target.drawY + 30 + 20);
          break;
        case 25:
          this.effectLength = 18;
          spawnAtStep(1, target.drawX, target.drawY + 5, 24, side, target.drawY + 30 + 1);
          break;
        case 26:
          this.effectLength = 12;
          drawPanel(0, 20);
          spawnAtStep(1, target.drawX, target.drawY + 10, 12, side, target.drawY + 30 + 1);
          shakeAtStep(6, 4);
          spawnAtStep(5, 87, 236, 25, side, 172);
          break;
        case 27:
          this.effectLength = 30;
          drawPanel(0, 20);
          spawnAtStep(1, target.drawX, target.drawY + 10, 45, side, target.drawY + 25);
          shakeAtStep(22, 4);
          spawnAtStep(22, 87, 236, 25, side, 172);
          break;
        case 29:
          this.effectLength = 62;
          spawnAtStep(1, 145, 200, 27, 0, 281);
          spawnAtStep(43, target.drawX + 45, target.drawY - 18, 28, 0, target.drawY + 30 + 1);
          break;
        default:
          break;
      }
    }
    if (++this.effectTick >= this.effectLength) {
      this.effectLength = 0;
      this.effectTick = 0;
      nextEffectStep();
    }
  }

  /**
   * Places every drop at a random spot on the current view.
   */
  private void initRain() {
    for (int i = 0; i < this.rainParticles.length; i++) {
      resetRainDrop(i);
    }
  }

  /**
   * New drops appear anywhere on screen, with a sideways drift of 2 to 6 pixels per frame.
   */
  private void resetRainDrop(int index) {
    this.rainParticles[index][0] = (short) (TileMap.cameraX + randomUpTo(TileMap.screenWidth));
    this.rainParticles[index][1] = (short) (TileMap.cameraY + randomUpTo(TileMap.screenHeight));
    this.rainParticles[index][2] = (short) randomBetween(2, 6);
  }

  /**
   * Drops move right by their drift and down by 5 each frame. They respawn after passing 10 pixels
   * beyond the right edge or 20 below the bottom, and all share one frame that changes every 2
   * ticks through the three rain clips.
   */
  private void updateRain() {
    for (int i = 0; i < this.rainParticles.length; i++) {
      this.rainParticles[i][0] += this.rainParticles[i][2];
      this.rainParticles[i][1] += 5;
      if (this.rainParticles[i][0] >= TileMap.cameraX + TileMap.screenWidth + 10 || this.rainParticles[i][1] >= TileMap.cameraY + TileMap.screenHeight + 20) {
        resetRainDrop(i);
      }
      SpriteManager.addImageItemFromBytes(49, this.rainParticles[i][0], this.rainParticles[i][1], this.rainFrames[GameCanvas.tick % 6 / 2], 36, (byte) 0, 600);
    }
  }

  private void initLeaves() {
    for (int i = 0; i < this.leafParticles.length; i++) {
      resetLeaf(i);
    }
  }

  /**
   * Each leaf keeps one of the three leaf frames, chosen at random, until it is reset.
   */
  private void resetLeaf(int index) {
    this.leafParticles[index][0] = (short) (TileMap.cameraX + randomUpTo(TileMap.screenWidth));
    this.leafParticles[index][1] = (short) (TileMap.cameraY + randomUpTo(TileMap.screenHeight));
    this.leafParticles[index][2] = (short) randomUpTo(2);
  }

  /**
   * Leaves move 9 right and 5 down each frame and respawn past the same margins as the rain.
   */
  private void updateLeaves() {
    for (int i = 0; i < this.leafParticles.length; i++) {
      this.leafParticles[i][0] += 9;
      this.leafParticles[i][1] += 5;
      if (this.leafParticles[i][0] >= TileMap.cameraX + TileMap.screenWidth + 10 || this.leafParticles[i][1] >= TileMap.cameraY + TileMap.screenHeight + 20) {
        resetLeaf(i);
      }
      SpriteManager.addImageItemFromBytes(28, this.leafParticles[i][0], this.leafParticles[i][1], this.leafFrames[this.leafParticles[i][2]], 36, (byte) 0, 600);
    }
  }

  /**
   * Rising particles start at least 5 pixels inside the side edges and between 100 pixels below
   * the top and 40 above the bottom, with one of five frames and an upward speed of 3 to 7. The
   * effect loop respawns them once they reach the top of the view.
   */
  private void resetRising(int index) {
    this.risingParticles[index][0] = (short) (TileMap.cameraX + randomBetween(5, TileMap.screenWidth - 5));
    this.risingParticles[index][1] = (short) (TileMap.cameraY + randomBetween(100, TileMap.screenHeight - 40));
    this.risingParticles[index][2] = (short) randomUpTo(4);
    this.risingParticles[index][3] = (short) randomBetween(3, 7);
  }

  /**
   * Spawns the actor only on the frame whose tick matches, so calling this every frame fires it
   * once.
   */
  private void spawnAtStep(int step, int x, int y, int type, int side, int layer) {
    if (this.effectTick == step) {
      ActorManager.add(x, y, type, side, layer);
    }
  }

  /**
   * Starts camera shake on the matching frame. The duration is stored through a byte cast, so
   * values above 127 would wrap.
   */
  private void shakeAtStep(int step, int duration) {
    if (this.effectTick == step) {
      shakeTimer = (byte) duration;
    }
  }

  /**
   * Action -2 is turned back into action -1 with the animation restarted, so that a script can run
   * from a clean state.
   */
  public static void resetNpcIfIdle() {
    if (npcs[currentPlayerIndex].action == -2) {
      npcs[currentPlayerIndex].setAction(-1);
      npcs[currentPlayerIndex].animStep = 0;
    }
  }

  /**
   * Uses the same state 14 as requestScene but marks a dialog instead of a scene load.
   */
  public static void openDialog() {
    GameCanvas.changeState((byte) 14);
    hasDialog = true;
  }

  /**
   * Gold never drops below 0, but the message shows the amount asked for. For example, 50 gold
   * minus 80 leaves 0 and reports 80 lost.
   */
  public static void changeGold(int amount) {
    gold += amount;
    gold = Math.max(0, gold);
    GameCanvas.showMessageWithReset(new String[]{(amount >= 0 ? "\u83b7\u5f97" : "\u5931\u53bb") + Math.abs(amount) + "\u4e24"});
  }

  /**
   * Adds one plain equipment entry through the stacking path, which drops it silently when
   * equipBag already has 27 entries, then names it in a message.
   */
  public static void gainEquip(int id, int count) {
    for (int i = 0; i < 1; i++) {
      addItem(-1, (byte) id, (byte) 0);
    }
    GameCanvas.showMessageWithReset(new String[]{"\u83b7\u5f97" + equipments[id].name});
  }

  /**
   * Removes one plain entry of the id, upgrade 0 and variant -1, which is the form gainEquip
   * creates.
   */
  public static void loseEquip(int id, int count) {
    for (int i = 0; i < 1; i++) {
      removeEquip((byte) id, (byte) 0, (byte) -1);
    }
    GameCanvas.showMessageWithReset(new String[]{"\u5931\u53bb" + equipments[id].name});
  }

  /**
   * Appends the made entry directly with addToBag and names it with its "+n" suffix when the
   * upgrade is above 1.
   */
  public static void gainMadeEquip(byte id, byte slot, byte count, byte plus, byte variant, byte bonus) {
    for (int i = 0; i < 1; i++) {
      addToBag(new byte[]{1, id, 0, plus, variant, bonus}, (byte) 0);
    }
    GameCanvas.showMessageWithReset(new String[]{"\u83b7\u5f97" + makeEquipments[(id << 1) + variant].name
        + (plus > 1 ? "+" + (plus - 1) : "")});
  }

  public static void loseMadeEquip(byte id, byte slot, byte plus, byte variant, byte count) {
    for (int i = 0; i < 1; i++) {
      removeEquip(id, plus, variant);
    }
    GameCanvas.showMessageWithReset(new String[]{"\u5931\u53bb" + makeEquipments[(id << 1) + variant].name
        + (plus > 1 ? "+" + (plus - 1) : "")});
  }

  /**
   * Adds to the consumable bag with stacking and reports the name and the count.
   */
  public static void gainItem(int id, int count) {
    addItem(count, (byte) id, (byte) 1);
    GameCanvas.showMessageWithReset(new String[]{"\u83b7\u5f97" + items[id].name + "X" + count});
  }

  /**
   * Removes from the consumable bag across stacks and reports the full count asked for.
   */
  public static void loseItem(int id, int count) {
    removeItem(count, (byte) id, (byte) 1);
    GameCanvas.showMessageWithReset(new String[]{"\u5931\u53bb" + items[id].name + "X" + count});
  }

  /**
   * Adds materials with the same 99-per-stack rule as consumables.
   */
  public static void gainMaterial(int id, int count) {
    addItem(count, (byte) id, (byte) 2);
    GameCanvas.showMessageWithReset(new String[]{"\u83b7\u5f97" + materials[id].name + "X" + count});
  }

  /**
   * Removes materials across stacks, like loseItem.
   */
  public static void loseMaterial(int id, int count) {
    removeItem(count, (byte) id, (byte) 2);
    GameCanvas.showMessageWithReset(new String[]{"\u5931\u53bb" + materials[id].name + "X" + count});
  }

  /**
   * Answers from the leader's current type alone: type 3 counts as demon form.
   */
  public static boolean isInDemonForm(int index) {
    if (npcs[0].type == 3) {
      return true;
    }
    return false;
  }

  /**
   * Revives each hero whose index is listed.
   */
  static void reviveHeroes(byte[] heroIndexes) {
    for (int i = 0; i < heroIndexes.length; i++) {
      heroes[heroIndexes[i]].revive();
    }
  }

  /**
   * Restarts the leader on action 2, but only while inDemonForm is set.
   */
  public static void resetLeaderAnim() {
    if (!inDemonForm) {
      return;
    }
    npcs[0].nextAction = 2;
    npcs[0].action = 2;
    npcs[0].animStep = 0;
  }

  /**
   * The same restart as resetLeaderAnim, with no check of the flag.
   */
  public static void forceLeaderAnim() {
    npcs[0].nextAction = 2;
    npcs[0].action = 2;
    npcs[0].animStep = 0;
  }

  public static boolean coinFlip(int chance) {
    if ((rng.nextInt() >>> 1) % 100 < 50) {
      return true;
    }
    return false;
  }
}
