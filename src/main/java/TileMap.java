/*
 * Loads a tiled map from a binary file and draws it with a wrapping back buffer, depth-sorted
 * sprite items, map objects and weather overlays. It also moves the camera, answers walkability
 * and hit tests, and runs the timed trap stages. setConfig stores the file names and options;
 * initScene loads the tiles, images and objects. After that, paint is called every frame, and
 * followTarget moves the camera that paint reads. Map tables, camera and wave offsets are static,
 * so every instance shares them.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
   /**
    * Fixed by the constructor at 240 by 320; buffer sizing, camera clamping and view ranges all
    * read these.
    */
   static int screenWidth;
   static int screenHeight;
   /**
    * Set to 16 by initScene before the buffer is sized, then overwritten by each layer header that
    * loadMapData reads.
    */
   static byte tileWidth;
   static byte tileHeight;
   /**
    * Index 0 holds the column count and index 1 the row count; a cell's index is column *
    * mapSize[1] + row.
    */
   static int[] mapSize = new int[2];
   /**
    * World pixel shown at the screen's top-left corner; negative when a map narrower or shorter
    * than the screen is centred.
    */
   static int cameraX = 0;
   static int cameraY = 0;
   private static GameEngine loader;
   byte type;
   String mapName;
   private String mapFile;
   private String objectFile;
   private byte overlayMode;
   private byte mapMusic;
   static int musicTrack;
   short[] enemyIds;
   String[] enemyNames;
   byte enemyLevel;
   short styleIndex;
   /**
    * One byte per cell for each layer: the low six bits are the image index, the top two bits the
    * transform, and -1 marks an empty cell.
    */
   private static byte[][] tileLayers = null;
   /**
    * Flag word for each tile image of a layer: bits 0 and 1 choose depth sorting, and bit 15 must
    * be set for isWalkable to let a cell pass.
    */
   private static short[][] tileAttributes;
   private static String[][] tileImageNames;
   private static int layerCount;
   static boolean darkened = false;
   private byte[][] mistFrames;
   /**
    * Vertical offsets of the six mist strips, stepped by stepWaveAnimation with the matching
    * waveRising flag.
    */
   private static byte waveOffset0 = -2;
   private static byte waveOffset1 = 2;
   private static byte waveOffset2 = -3;
   private static byte waveOffset3 = 4;
   private static byte waveOffset4 = -2;
   private static byte waveOffset5 = -3;
   private static boolean waveRising0;
   private static boolean waveRising1;
   private static boolean waveRising2;
   private static boolean waveRising3;
   private static boolean waveRising4;
   private static boolean waveRising5;
   static int savedX;
   static int savedY;
   static int savedIndex = -1;
   /**
    * When set, paint shows a full-screen panel with one of several still images instead of the
    * map.
    */
   public static boolean showingStill = false;
   public static byte stillIndex;
   static byte effectFrame = 0;
   /**
    * Each row is {object type, image id, x offset, y offset, hit width, hit height};
    * findTriggerIndex searches it by type.
    */
   private short[][] objectDefs;
   /**
    * Rows read from the object file, used as {type, x, y, flip}.
    */
   private static short[][] mapObjects;
   private static byte[][] fushiParts;
   private static byte[][] fushiFrames;
   private static byte[][] hbParts;
   private static byte[][] hbFrames;
   private static byte[][] jianParts;
   private static byte[][] jianFrames;
   private static byte swayFrame;
   /**
    * Each row is {x, y, speed} for one drifting cloud.
    */
   private short[][] clouds;
   static boolean ready;
   static short[] cachedShorts = null;
   static boolean loaded;
   static short[] pendingShorts = null;
   public static byte scrollStep = 10;
   /**
    * Screen point that followTarget and the clamp methods try to put the target on; set in
    * initScene, with Y moved 20 pixels below centre.
    */
   private int halfViewX;
   private int halfViewY;
   static boolean followingTarget;
   private ScriptRunner listener;
   private short listenerId;
   /**
    * Off-screen image that keeps a wrapping window of tiles, so scrolling only redraws the columns
    * or rows that enter the view.
    */
   private Image buffer;
   private int bufferWidth;
   private int bufferHeight;
   /**
    * Forces paint to redraw the whole visible tile range into the buffer; set by initScene after a
    * new map is loaded.
    */
   private boolean needsRebuild;
   /**
    * Inclusive tile range currently drawn into the buffer; paint compares it with the new view to
    * find what to draw.
    */
   private int cacheStartX;
   private int cacheStartY;
   private int cacheEndX;
   private int cacheEndY;
   private Graphics bufferGraphics;
   private byte[][] sinkerParts;
   private byte[][] sinkerFrames;
   private byte[][] sinkerMotion;
   private byte sinkerFrame;
   /**
    * Rows are {x, y, armed}: warnings spawn at (x, y), and while armed is 1 the trap hurts the
    * player once.
    */
   private short[][] traps26First;
   private short[][] traps26Second;
   private short[][] traps25First;
   private short[][] traps25Second;
   private short[][] traps24First;
   private short[][] traps24Second;
   private short[][] traps23First;
   private short[][] traps23Second;
   static boolean animating;
   private boolean trapPhase;
   private int trapTimer;
   /**
    * Decremented by each trap hit; at zero, updateAnimations ends the stage.
    */
   byte lives;
   boolean finished;

   /**
    * Sets up the constant tables, the screen size and the life count, and stores the engine that
    * initScene later uses to read clip and frame files.
    */
   public TileMap(GameEngine engine, int width, int height) {
      this.mistFrames = new byte[][]{{0, 0, 120, 10}, {0, 10, 120, 10}, {0, 20, 120, 10}};
      this.objectDefs = new short[][]{{0, 142, 0, 0, 32, 32}};
      this.clouds = new short[4][3];
      // the sinker floating over the yin-yang realm (map 71): one part, bobbing by two pixels
      this.sinkerParts = new byte[][]{{0, 0, 32, 48}};
      // A single frame with one part; the bobbing comes from the anchor column in sinkerMotion.
      this.sinkerFrames = new byte[][]{{0, 0, 0, 0, 0}};
      this.sinkerMotion = new byte[][]{{0, 0, 1, 16, 16, 48, 0}, {0, 0, 1, 16, 16, 50, 0}, {0, 0, 1, 16, 16, 52, 0}, {0, 0, 1, 16, 16, 50, 0}};
      // Six traps for the first group and three for the second, 32 pixels apart in x.
      this.traps26First = new short[][]{{160, 240, 0}, {192, 240, 0}, {224, 240, 0}, {160, 112, 0}, {192, 112, 0}, {224, 112, 0}};
      this.traps26Second = new short[][]{{160, 176, 0}, {192, 176, 0}, {224, 176, 0}};
      this.traps25First = new short[][]{};
      this.traps25Second = new short[][]{};
      this.traps24First = new short[][]{};
      this.traps24Second = new short[][]{};
      this.traps23First = new short[][]{};
      this.traps23Second = new short[][]{};
      this.lives = 5;
      // The screen size is a constant here; the buffer and camera math in initScene and
      // followTarget rely on it.
      screenWidth = 240;
      screenHeight = 320;
      resetCamera(0, 0);
      loader = engine;
   }

   /**
    * Dropping the tile arrays makes paint skip drawing until loadMapData fills them again.
    */
   public static void releaseMapData() {
      tileLayers = null;
      tileAttributes = null;
      tileImageNames = null;
      System.gc();
   }

   /**
    * Must run before initScene, which reads mapFile, objectFile and overlayMode from here. Entries
    * are decoded in a fixed order: type, name, map file, object file, overlay mode, style index,
    * music, enemy level, enemy names and enemy ids.
    */
   public final void setConfig(short[] config) {
      this.type = (byte)ScriptRunner.decodeInt(config[0]);
      this.mapName = ScriptRunner.decodeString(config[1]);
      this.mapFile = ScriptRunner.decodeString(config[2]);
      this.objectFile = ScriptRunner.decodeString(config[3]);
      this.overlayMode = (byte)ScriptRunner.decodeInt(config[4]);
      this.styleIndex = (short)ScriptRunner.decodeInt(config[5]);
      this.mapMusic = (byte)ScriptRunner.decodeInt(config[6]);
      musicTrack = this.mapMusic;
      this.enemyLevel = (byte)ScriptRunner.decodeInt(config[7]);
      // The literal text "null" gives no enemy names; any other text is split on commas.
      if(ScriptRunner.decodeString(config[8]).equals("null")) {
         this.enemyNames = null;
      } else {
         this.enemyNames = ScriptRunner.split(ScriptRunner.decodeString(config[8]), ",");
      }

      this.enemyIds = ScriptRunner.decodeArray(config[9]);
   }

   /**
    * Replaces the current map. The old tiles are released, then the map file, its tile images, the
    * object table and three animated object sets are loaded, and the clouds are seeded.
    */
   public final void initScene() {
      releaseMapData();
      this.needsRebuild = true;
      // The buffer is built once and kept across maps. Its size is the screen rounded down to
      // whole tiles plus two extra tiles, for example 240 - 0 + 32 = 272 by 320 - 0 + 32 = 352, so
      // 17 columns by 22 rows.
      if(this.buffer == null) {
         tileWidth = 16;
         tileHeight = 16;
         this.bufferWidth = screenWidth - screenWidth % tileWidth + (tileWidth << 1);
         this.bufferHeight = screenHeight - screenHeight % tileHeight + (tileHeight << 1);
         this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
         this.bufferGraphics = this.buffer.getGraphics();
      }

      mapObjects = null;
      this.halfViewX = screenWidth / 2;
      this.halfViewY = screenHeight / 2 + 20;
      // Must come before the image loop, because it fills tileImageNames and layerCount.
      loadMapData(this.mapFile);

      // Layer L's images are loaded as set L + 1; drawing later asks for image ids 300 * (L + 1) +
      // index, so layer 1 image 5 is id 605.
      for(int layer = 0; layer < layerCount; ++layer) {
         SpriteManager.loadMapImages(tileImageNames[layer], layer + 1);
      }

      mapObjects = null;
      mapObjects = GameEngine.loadShortTable(this.objectFile);
      fushiParts = null;
      fushiFrames = null;
      hbParts = null;
      hbFrames = null;
      jianParts = null;
      jianFrames = null;
      fushiParts = loader.readClips("/data/i_fushi_c.bin");
      fushiFrames = loader.readFrames("/data/i_fushi_f.bin");
      hbParts = loader.readClips("/data/i_hb_c.bin");
      hbFrames = loader.readFrames("/data/i_hb_f.bin");
      jianParts = loader.readClips("/data/i_jian_c.bin");
      jianFrames = loader.readFrames("/data/i_jian_f.bin");
      // Modes 1 and 2 show clouds, so their positions are seeded here; any mode other than 0, 1 or
      // 2 prints an error message.
      switch(this.overlayMode) {
      case 0:
         System.out.println("");
         return;
      case 1:
      case 2:
         for(int i = 0; i < this.clouds.length; ++i) {
            this.resetCloud(i);
         }

         System.out.println("");
         return;
      default:
         System.out.println("初始化天气出错!");
      }
   }

   /**
    * File layout: an unsigned layer count, then for each layer an unsigned column count and row
    * count, a tile width and height, one byte per cell, a short image count, and for each image a
    * length-prefixed name followed by a short attribute.
    */
   private static void loadMapData(String fileName) {
      DataInputStream stream = new DataInputStream(new ByteArrayInputStream(SpriteManager.loadMapData(fileName)));

      try {
         // The count is read unsigned, so a stored byte of -1 gives 255 layers, not a negative
         // array size.
         tileLayers = new byte[layerCount = toUnsigned(stream.readByte())][];
         tileAttributes = new short[layerCount][];
         tileImageNames = new String[layerCount][];

         for(int layer = 0; layer < layerCount; ++layer) {
            // mapSize and the tile size are overwritten by every layer, so the last layer's header
            // is the one in use afterwards.
            mapSize[0] = toUnsigned(stream.readByte());
            mapSize[1] = toUnsigned(stream.readByte());
            tileWidth = stream.readByte();
            tileHeight = stream.readByte();
            int tileCount = mapSize[0] * mapSize[1];
            tileLayers[layer] = new byte[tileCount];
            stream.read(tileLayers[layer]);
            short imageCount = stream.readShort();
            tileImageNames[layer] = new String[imageCount];
            tileAttributes[layer] = new short[imageCount];

            for(int i = 0; i < imageCount; ++i) {
               byte nameLength = stream.readByte();
               byte[] nameBytes = new byte[nameLength];
               stream.read(nameBytes);
               tileImageNames[layer][i] = new String(nameBytes);
               tileAttributes[layer][i] = stream.readShort();
            }
         }

         stream.close();
      } catch (IOException e) {
         // On a read error the arrays stay as far as they were filled, and the stream is not
         // closed.
         System.out.println("************* Read Map Error !!! ******************");
      }

   }

   /**
    * Fills the screen with black, brings the wrapped buffer up to date, and copies it to the
    * screen. It then queues upper-layer tiles, objects, margin bars, map-specific sprites and the
    * overlay with SpriteManager, and steps the trap stage when animating is set.
    */
   public final void paint(Graphics graphics) {
      if(tileLayers != null) {
         if(showingStill) {
            int imageId = -1;
            int offsetY;
            // Each still index picks an image id and a y offset; case 3 falls through to default,
            // so it gets offset 0, and any other index leaves imageId at -1, so no image is drawn.
            switch(stillIndex) {
            case 0:
               offsetY = 30;
               imageId = 20;
               break;
            case 1:
               offsetY = 24;
               imageId = 21;
               break;
            case 2:
               offsetY = 50;
               imageId = 22;
               break;
            case 3:
               imageId = 23;
            default:
               offsetY = 0;
               break;
            }

            // The panel is queued first at depth 2000, under the still image queued next.
            GameEngine.drawPanel(0, 2000);
            if(stillIndex != -1 && stillIndex != 3) {
               SpriteManager.addImageItem(imageId, cameraX, cameraY + offsetY, 20, (byte)0, 2000);
            } else if(stillIndex == 3) {
               short[][] frames = {};
               short[][] parts = {};
               short[][] sequence = {};
               if(effectFrame < 10) {
                  SpriteManager.drawShortPartsWithShorts((short)imageId, frames, parts, cameraX + 120 - 8, cameraY + effectFrame / 2 * 35, 0, false, 2000);
               } else {
                  short anchorX = sequence[effectFrame - 10][3];
                  short anchorY = sequence[effectFrame - 10][5];
                  SpriteManager.drawShortPartsWithShorts((short)imageId, frames, parts, cameraX + 120 - anchorX, cameraY + 212 - anchorY, sequence[effectFrame - 10][0], false, 2000);
               }

               // The counter stops at the last sequence frame, so the final pose holds instead of
               // running past the table.
               ++effectFrame;
               if(effectFrame >= sequence.length + 10) {
                  effectFrame = (byte)(sequence.length - 1 + 10);
               }
            }
         } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            int viewX = cameraX;
            int viewY = cameraY;
            // Column range shown at this camera; endCol adds one so a partly visible column is
            // covered, for example cameraX 40 gives columns 2 to 18.
            int startCol = viewX / tileWidth;
            int endCol = startCol + screenWidth / tileWidth + 1;
            int startRow = viewY / tileHeight;
            int endRow = startRow + screenHeight / tileHeight + 1;
            // A full redraw fills the whole visible range and records it as the cached range.
            if(this.needsRebuild) {
               this.needsRebuild = false;
               this.drawTiles(this.bufferGraphics, startCol, startRow, endCol, endRow);
               this.cacheStartX = startCol;
               this.cacheStartY = startRow;
               this.cacheEndX = endCol;
               this.cacheEndY = endRow;
            }

            // Only the newly exposed columns are drawn. For example, moving from startCol 3 to 4
            // draws only column 20 (old cacheEndX 19 + 1), into buffer x 20 * 16 % 272 = 48, over
            // the column that just left the view.
            if(this.cacheStartX != startCol) {
               int fromCol;
               int toCol;
               if(this.cacheStartX < startCol) {
                  fromCol = this.cacheEndX + 1;
                  toCol = endCol;
               } else {
                  fromCol = startCol;
                  toCol = this.cacheStartX - 1;
               }

               this.drawTiles(this.bufferGraphics, fromCol, startRow, toCol, endRow);
               this.cacheStartX = startCol;
               this.cacheEndX = endCol;
            }

            // Same as for columns, but drawing only the newly exposed rows across the current
            // column range.
            if(this.cacheStartY != startRow) {
               int fromRow;
               int toRow;
               if(this.cacheStartY < startRow) {
                  fromRow = this.cacheEndY + 1;
                  toRow = endRow;
               } else {
                  fromRow = startRow;
                  toRow = this.cacheStartY - 1;
               }

               this.drawTiles(this.bufferGraphics, startCol, fromRow, endCol, toRow);
               this.cacheStartY = startRow;
               this.cacheEndY = endRow;
            }

            // the back buffer wraps around, so the visible area may be split into up to four pieces
            int srcX = viewX % this.bufferWidth;
            // wrapX <= srcX means the right edge wraps. For example, viewX 40 gives srcX 40 and
            // wrapX 280 % 272 = 8, so 232 pixels come from buffer x 40 and the last 8 from buffer
            // x 0.
            int srcY = viewY % this.bufferHeight;
            int wrapX = (viewX + screenWidth) % this.bufferWidth;
            int wrapY = (viewY + screenHeight) % this.bufferHeight;
            // Each branch copies one, two or four clipped rectangles, depending on which axes
            // wrap.
            if(wrapX > srcX) {
               if(wrapY > srcY) {
                  this.drawTileRegion(graphics, srcX, srcY, screenWidth, screenHeight, 0, 0);
               } else {
                  this.drawTileRegion(graphics, srcX, srcY, screenWidth, screenHeight - wrapY, 0, 0);
                  this.drawTileRegion(graphics, srcX, 0, screenWidth, wrapY, 0, screenHeight - wrapY);
               }
            } else if(wrapY > srcY) {
               this.drawTileRegion(graphics, srcX, srcY, screenWidth - wrapX, screenHeight, 0, 0);
               this.drawTileRegion(graphics, 0, srcY, wrapX, screenHeight, screenWidth - wrapX, 0);
            } else {
               this.drawTileRegion(graphics, srcX, srcY, screenWidth - wrapX, screenHeight - wrapY, 0, 0);
               this.drawTileRegion(graphics, srcX, 0, screenWidth - wrapX, wrapY, 0, screenHeight - wrapY);
               this.drawTileRegion(graphics, 0, srcY, wrapX, screenHeight - wrapY, screenWidth - wrapX, 0);
               this.drawTileRegion(graphics, 0, 0, wrapX, wrapY, screenWidth - wrapX, screenHeight - wrapY);
            }

            // Layers above 0 are queued again as depth-sorted items, so sprites can pass behind or
            // in front of them; layer 0 comes only from the buffer.
            if(!darkened) {
               // Index of the camera's top-left cell; 17 columns by 22 rows are scanned from
               // there.
               int firstTile = cameraX / tileWidth * mapSize[1] + cameraY / tileHeight;
               int visibleCols = screenWidth / tileWidth + 2;
               int visibleRows = screenHeight / tileHeight + 2;

               for(int col = 0; col < visibleCols; ++col) {
                  int columnStart;
                  for(int index = columnStart = firstTile + col * mapSize[1]; index < columnStart + visibleRows; ++index) {
                     if(index < tileLayers[0].length && index >= 0) {
                        // Cell position in world pixels, taken back from the column-major index.
                        int tileX = index / mapSize[1] * tileHeight;
                        int tileY = index % mapSize[1] * tileWidth;

                        for(int layer = 1; layer < layerCount; ++layer) {
                           // The byte -1 is all ones, so a cell cannot hold image 63 with
                           // transform 3; it always reads as empty.
                           int imageIndex = tileLayers[layer][index] & 63;
                           byte tile = tileLayers[layer][index];
                           // attribute bits 0 and 1 choose how the tile is sorted against sprites
                           int depthMode;
                           if(tile == -1) {
                              depthMode = -1;
                           } else if(SpriteManager.testBit(tileAttributes[layer][tile & 63], (byte)0)) {
                              depthMode = 1;
                           } else {
                              depthMode = SpriteManager.testBit(tileAttributes[layer][tile & 63], (byte)1) ? 2 : 0;
                           }

                           // Mode 1 sorts the tile 62 pixels below its top and mode 2 puts it at
                           // 2000; mode 0 keeps depth 0. The layer check is always true here,
                           // because the loop starts at layer 1.
                           if(depthMode != -1) {
                              int depth = 0;
                              if(layer != 0) {
                                 switch(depthMode) {
                                 case 1:
                                    depth = tileY + 30 + 32;
                                    break;
                                 case 2:
                                    depth = tileY + 2000;
                                    break;
                                 default:
                                    break;
                                 }
                              }

                              // The top two bits of the cell byte become the transform passed
                              // along with the tile.
                              SpriteManager.addClippedImageItem(300 * (layer + 1) + imageIndex, tileX, tileY, 0, 0, tileWidth, tileHeight, 20, (byte)(tileLayers[layer][index] >> 6 & 3), depth);
                           }
                        }
                     }
                  }
               }
            }

            // Objects whose type has no row in objectDefs are skipped.
            if(!darkened && mapObjects != null) {
               for(int i = 0; i < mapObjects.length; ++i) {
                  short objectType = mapObjects[i][0];
                  short objectX = mapObjects[i][1];
                  short objectY = mapObjects[i][2];
                  byte flip = (byte)mapObjects[i][3];
                  int defIndex;
                  if((defIndex = this.findTriggerIndex(objectType)) != -1) {
                     short offsetX = this.objectDefs[defIndex][2];
                     short offsetY = this.objectDefs[defIndex][3];
                     short imageId = this.objectDefs[defIndex][1];
                     // Default depth is the object's y plus 22; the listed types instead use a
                     // fixed depth of 20, types 21 and 22 use y + 34, and type 61 uses y + 14 but
                     // never less than 20.
                     short depth = (short)(objectY + 30 - 8);
                     switch(objectType) {
                     case 11:
                     case 12:
                     case 26:
                     case 27:
                     case 28:
                     case 41:
                     case 42:
                     case 46:
                     case 50:
                     case 51:
                     case 54:
                     case 55:
                     case 58:
                     case 59:
                        depth = 20;
                        break;
                     case 21:
                     case 22:
                        depth = (short)(objectY + 30 + 4);
                        break;
                     case 61:
                        depth = (short)(objectY + 30 - 16 > 20 ? objectY + 30 - 16 : 20);
                        break;
                     default:
                        break;
                     }

                     // Animated types take their frame from GameCanvas.tick: tick % 9 / 3 steps
                     // through 0, 1, 2 every three ticks, and tick % 12 / 3 steps through 0 to 3.
                     switch(objectType) {
                     case 0:
                        SpriteManager.addImageItem(imageId, objectX + offsetX, objectY + offsetY, 36, flip, depth - 10);
                        break;
                     case 1:
                        SpriteManager.addImageItem(imageId, objectX + offsetX, objectY + offsetY, 36, flip, depth - 20);
                        break;
                     case 3: {
                        byte[][] frames = {};
                        byte[][] swayOffsets = {};
                        swayFrame = (byte)(GameCanvas.tick % 16);
                        SpriteManager.addImageItemFromBytes(imageId, objectX + offsetX + swayOffsets[swayFrame][0], objectY + swayOffsets[swayFrame][1], frames[GameCanvas.tick % 12 / 4], 36, swayFrame > 4 && swayFrame < 13 ? (byte)1 : (byte)0, depth + 8);
                        break;
                     }
                     case 4:
                        // Every four ticks this swaps between the strip at source x 0 and the one
                        // at x 23, shifting the second one left by one pixel.
                        SpriteManager.addClippedImageItem(imageId, (GameCanvas.tick % 8 / 4 == 0 ? 0 : -1) + objectX + offsetX, objectY + offsetY, GameCanvas.tick % 8 / 4 == 0 ? 0 : 23, 0, 23, 23, 36, (byte)0, depth);
                        break;
                     case 7:
                        SpriteManager.addImageItemFromBytes(imageId, objectX + offsetX, objectY + offsetY, (new byte[][]{})[GameCanvas.tick % 9 / 3], 36, (byte)0, depth);
                        break;
                     case 16:
                        SpriteManager.drawByteParts(imageId, jianFrames, jianParts, objectX + offsetX, objectY + offsetY, GameCanvas.tick % 9 / 3, false, depth);
                        break;
                     case 27:
                        SpriteManager.addImageItem(imageId, objectX + offsetX, objectY + offsetY, 36, flip, depth);
                        // Draws a second copy 72 pixels to the right with the opposite flip, so
                        // the pair faces each other.
                        SpriteManager.addImageItem(imageId, objectX + offsetX + 72, objectY + offsetY, 36, (byte)(flip == 1 ? 0 : 1), depth);
                        break;
                     case 37: {
                        byte[] bobOffsets = {};
                        SpriteManager.drawByteParts(imageId, fushiFrames, fushiParts, objectX + offsetX, objectY + offsetY + bobOffsets[GameCanvas.tick % 12 / 3], GameCanvas.tick % 12 / 3, false, depth);
                        break;
                     }
                     case 41:
                        SpriteManager.addImageItemFromBytes(imageId, objectX + offsetX, objectY + offsetY, (new byte[][]{})[GameCanvas.tick % 9 / 3], 36, flip, depth);
                        break;
                     case 42:
                        SpriteManager.addImageItemFromBytes(imageId, objectX + offsetX, objectY + offsetY, (new byte[][]{})[GameCanvas.tick % 9 / 3], 36, flip, depth);
                        break;
                     case 43:
                        SpriteManager.drawByteParts(imageId, hbFrames, hbParts, objectX + offsetX, objectY + offsetY, GameCanvas.tick % 12 / 3, false, depth);
                        break;
                     case 49:
                        SpriteManager.addImageItem(imageId, objectX + offsetX, objectY + offsetY + (new byte[]{})[GameCanvas.tick % 12 / 3], 36, flip, depth);
                        break;
                     case 61:
                        // Frame n is the 15 by 29 strip at source x n * 15, for example x 45 for
                        // frame 3.
                        SpriteManager.addClippedImageItem(imageId, objectX + offsetX, objectY + offsetY, GameCanvas.tick % 12 / 3 * 15, 0, 15, 29, 36, flip, depth);
                        break;
                     default:
                        SpriteManager.addImageItem(imageId, objectX + offsetX, objectY + offsetY, 36, flip, depth);
                        break;
                     }
                  }
               }
            }

            // Margins are non-zero only when the map is smaller than the screen. For example, a
            // 160-pixel-wide map gives marginX 40 and cameraX -40, so the bars cover screen x 0 to
            // 40 and 200 to 240.
            int mapPixelWidth = mapSize[0] * tileWidth;
            int mapPixelHeight = mapSize[1] * tileHeight;
            int marginX = (screenWidth - mapPixelWidth) / 2;
            int marginY = (screenHeight - mapPixelHeight) / 2;
            if(marginX > 0) {
               SpriteManager.addRectItem((byte)1, cameraX, cameraY, marginX, screenHeight, true, 20, 0, 1111);
               SpriteManager.addRectItem((byte)1, cameraX + mapPixelWidth + marginX, cameraY, marginX, screenHeight, true, 20, 0, 1111);
            }

            if(marginY > 0) {
               SpriteManager.addRectItem((byte)1, cameraX, cameraY, screenWidth, marginY, true, 20, 0, 1111);
               SpriteManager.addRectItem((byte)1, cameraX, cameraY + mapPixelHeight + marginY, screenWidth, marginY, true, 20, 0, 1111);
            }

            // Map 71's figure is drawn at a fixed world position, anchored by columns 3 and 5 of
            // the motion row, for example y 155 - 48 = 107. It advances one row each paint and
            // loops after four rows.
            if(this.type == 71) {
               SpriteManager.drawByteParts((short)225, this.sinkerFrames, this.sinkerParts, 55 - this.sinkerMotion[this.sinkerFrame][3], 155 - this.sinkerMotion[this.sinkerFrame][5], this.sinkerMotion[this.sinkerFrame][0], false, 2000);
               ++this.sinkerFrame;
               if(this.sinkerFrame >= this.sinkerMotion.length) {
                  this.sinkerFrame = 0;
               }
            }

            if(this.type == 83) {
               SpriteManager.addImageItem(7, cameraX, cameraY, 20, (byte)0, 27);
            }

            // The overlay is queued last, at depths 4999 and 9000, so it lies over the map items.
            this.paintOverlay();
         }

         // The panel goes at depth 20 over everything else, both for the still view and for the
         // map view.
         if(darkened) {
            GameEngine.drawPanel(0, 20);
         }

         // The trap stage is stepped once per paint, so its timers count frames drawn.
         if(animating) {
            this.updateAnimations();
         }

      }
   }

   /**
    * Mode 0 draws the six mist strips, mode 1 the clouds, and mode 2 both, by falling through into
    * case 1.
    */
   private void paintOverlay() {
      switch(this.overlayMode) {
      case 0:
         // Strips are pinned to the camera, so they stay still on screen apart from their wave
         // offsets.
         SpriteManager.addImageItemFromBytes(230, cameraX - 3, cameraY - 20 + waveOffset0, this.mistFrames[1], 20, (byte)0, 9000);
         SpriteManager.addImageItemFromBytes(230, cameraX - 3, cameraY - 12 + waveOffset1, this.mistFrames[1], 20, (byte)0, 9000);
         SpriteManager.addImageItemFromBytes(230, cameraX - 3, cameraY - 2 + waveOffset2, this.mistFrames[2], 20, (byte)0, 9000);
         SpriteManager.addImageItemFromBytes(230, cameraX - 3, cameraY + 8 + waveOffset3, this.mistFrames[1], 20, (byte)0, 9000);
         SpriteManager.addImageItemFromBytes(230, cameraX - 3, cameraY + 20 + waveOffset4, this.mistFrames[2], 20, (byte)0, 9000);
         SpriteManager.addImageItemFromBytes(230, cameraX - 3, cameraY + 34 + waveOffset5, this.mistFrames[1], 20, (byte)0, 9000);
         // Offsets move one pixel every third tick, which slows the waving.
         if(GameCanvas.tick % 3 == 0) {
            stepWaveAnimation(waveRising0, waveOffset0, (byte)1, (byte)-4, (byte)0);
            stepWaveAnimation(waveRising1, waveOffset1, (byte)3, (byte)-4, (byte)1);
            stepWaveAnimation(waveRising2, waveOffset2, (byte)4, (byte)-2, (byte)2);
            stepWaveAnimation(waveRising3, waveOffset3, (byte)3, (byte)-1, (byte)3);
            stepWaveAnimation(waveRising4, waveOffset4, (byte)4, (byte)-3, (byte)4);
            stepWaveAnimation(waveRising5, waveOffset5, (byte)2, (byte)-4, (byte)5);
            return;
         }
         break;
      case 2:
         SpriteManager.addImageItemFromBytes(230, cameraX - 3, cameraY - 20 + waveOffset0, this.mistFrames[1], 20, (byte)0, 9000);
         SpriteManager.addImageItemFromBytes(230, cameraX - 3, cameraY - 12 + waveOffset1, this.mistFrames[1], 20, (byte)0, 9000);
         SpriteManager.addImageItemFromBytes(230, cameraX - 3, cameraY - 2 + waveOffset2, this.mistFrames[2], 20, (byte)0, 9000);
         SpriteManager.addImageItemFromBytes(230, cameraX - 3, cameraY + 8 + waveOffset3, this.mistFrames[1], 20, (byte)0, 9000);
         SpriteManager.addImageItemFromBytes(230, cameraX - 3, cameraY + 20 + waveOffset4, this.mistFrames[2], 20, (byte)0, 9000);
         SpriteManager.addImageItemFromBytes(230, cameraX - 3, cameraY + 34 + waveOffset5, this.mistFrames[1], 20, (byte)0, 9000);
         if(GameCanvas.tick % 3 == 0) {
            stepWaveAnimation(waveRising0, waveOffset0, (byte)1, (byte)-4, (byte)0);
            stepWaveAnimation(waveRising1, waveOffset1, (byte)3, (byte)-4, (byte)1);
            stepWaveAnimation(waveRising2, waveOffset2, (byte)4, (byte)-2, (byte)2);
            stepWaveAnimation(waveRising3, waveOffset3, (byte)3, (byte)-1, (byte)3);
            stepWaveAnimation(waveRising4, waveOffset4, (byte)4, (byte)-3, (byte)4);
            stepWaveAnimation(waveRising5, waveOffset5, (byte)2, (byte)-4, (byte)5);
         }
         // mode 2 also shows the clouds
      case 1:
         // Each cloud drifts left by its speed every paint; once it is more than 199 pixels left
         // of the camera, it is respawned off the right edge.
         for(int i = 0; i < this.clouds.length; ++i) {
            this.clouds[i][0] -= this.clouds[i][2];
            if(this.clouds[i][0] < cameraX - 199) {
               this.resetCloud(i);
            }

            SpriteManager.addImageItem(25, this.clouds[i][0], this.clouds[i][1], 36, (byte)0, 4999);
         }
         break;
      default:
         break;
      }
   }

   /**
    * Java passes the flag and offset by value, so the results are written back through slot. The
    * bounds are checked before the step, so the offset goes one past each bound: slot 0 starts at
    * -2 going down and then swings between -5 and 2.
    */
   private static void stepWaveAnimation(boolean rising, byte offset, byte maxOffset, byte minOffset, byte slot) {
      if(offset > maxOffset) {
         rising = false;
      } else if(offset < minOffset) {
         rising = true;
      }

      byte nextOffset;
      if(rising) {
         nextOffset = (byte)(offset + 1);
      } else {
         nextOffset = (byte)(offset - 1);
      }

      switch(slot) {
      case 0:
         waveRising0 = rising;
         waveOffset0 = nextOffset;
         return;
      case 1:
         waveRising1 = rising;
         waveOffset1 = nextOffset;
         return;
      case 2:
         waveRising2 = rising;
         waveOffset2 = nextOffset;
         return;
      case 3:
         waveRising3 = rising;
         waveOffset3 = nextOffset;
         return;
      case 4:
         waveRising4 = rising;
         waveOffset4 = nextOffset;
         return;
      case 5:
         waveRising5 = rising;
         waveOffset5 = nextOffset;
         break;
      default:
         break;
      }
   }

   /**
    * New clouds start right of the screen edge, at a random extra distance of up to 80 from
    * GameEngine.randomUpTo, a random height from 50 down the screen, and a random speed between 1
    * and 4.
    */
   private void resetCloud(int index) {
      this.clouds[index][0] = (short)(cameraX + screenWidth + GameEngine.randomUpTo(80));
      this.clouds[index][1] = (short)(cameraY + GameEngine.randomBetween(50, screenHeight));
      this.clouds[index][2] = (short)GameEngine.randomBetween(1, 4);
   }

   /**
    * Sets both camera coordinates to zero.
    */
   public static void resetCamera(int x, int y) {
      cameraX = 0;
      cameraY = 0;
   }

   /**
    * Camera x that puts x at halfViewX, limited to the map. For example, a 640-pixel map with x
    * 600 gives 480, cut to 640 - 240 = 400.
    */
   public final int clampViewX(int x) {
      short clamped = (short)Math.max((short)(x - this.halfViewX), 0);
      clamped = (short)Math.min(clamped, mapSize[0] * tileWidth - screenWidth);
      return clamped;
   }

   public final int clampViewY(int y) {
      short clamped = (short)Math.max((short)(y - this.halfViewY), 0);
      clamped = (short)Math.min(clamped, mapSize[1] * tileHeight - screenHeight);
      return clamped;
   }

   /**
    * Moves the camera toward centring (x, y) by at most scrollStep pixels per call, and snaps to
    * it once closer than that. For example, with cameraX 0 and x 300, the gap of 180 moves the
    * camera to 10.
    */
   public final void followTarget(int x, int y) {
      if(Math.abs(x - cameraX - this.halfViewX) > scrollStep) {
         if(x - cameraX - this.halfViewX >= scrollStep) {
            cameraX += scrollStep;
         } else {
            cameraX -= scrollStep;
         }
      } else {
         cameraX = (short)(x - this.halfViewX);
      }

      // After the step, the camera is clamped to the map; a map narrower than the screen is
      // instead centred with a negative offset.
      cameraX = (short)Math.max(cameraX, 0);
      int mapPixels;
      if((mapPixels = mapSize[0] * tileWidth) >= screenWidth) {
         cameraX = (short)Math.min(cameraX, mapPixels - screenWidth);
      } else {
         cameraX = (mapPixels - screenWidth) / 2;
      }

      if(Math.abs(y - cameraY - this.halfViewY) > scrollStep) {
         if(y - cameraY - this.halfViewY >= scrollStep) {
            cameraY += scrollStep;
         } else {
            cameraY -= scrollStep;
         }
      } else {
         cameraY = (short)(y - this.halfViewY);
      }

      cameraY = (short)Math.max(cameraY, 0);
      if((mapPixels = mapSize[1] * tileHeight) >= screenHeight) {
         cameraY = (short)Math.min(cameraY, mapPixels - screenHeight);
      } else {
         cameraY = (mapPixels - screenHeight) / 2;
      }

      // When a scripted pan is running, it ends once the camera sits at the clamped target; the
      // listener then jumps to its label once and is cleared.
      if(followingTarget) {
         int targetX = this.clampViewX(x);
         int targetY = this.clampViewY(y);
         if(cameraX == targetX && cameraY == targetY) {
            followingTarget = false;
            if(this.listener != null) {
               this.listener.gotoLabel(this.listenerId);
               this.listener = null;
            }
         }
      }

   }

   /**
    * The label given here is resumed by followTarget when a pan started with followingTarget
    * reaches its target.
    */
   public final void setListener(ScriptRunner listener, short listenerId) {
      this.listener = listener;
      this.listenerId = listenerId;
   }

   /**
    * A point passes only if it lies inside the map's bounds. Layer 0 must not be empty there, and
    * every non-empty layer's tile must have attribute bit 15 set.
    */
   public final boolean isWalkable(int x, int y) {
      if(x >= 0 && x <= mapSize[0] * tileHeight - tileHeight && y >= tileHeight - 1 && y <= mapSize[1] * tileHeight) {
         for(int layer = layerCount - 1; layer >= 0; --layer) {
            // Layers are checked from the top down; an empty upper layer is skipped, while an
            // empty base layer blocks the point.
            if(getTileAt(x, y, layer) == -1) {
               if(layer == 0) {
                  return false;
               }
            } else if(!(getTileAt(x, y, layer) == -1 ? false : SpriteManager.testBit(tileAttributes[layer][getTileAt(x, y, layer) & 63], (byte)15))) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   // tiles are stored column by column
   private static byte getTileAt(int x, int y, int layer) {
      // For example, x 40 and y 20 on a map with 30 rows give cell 2 * 30 + 1 = 61; an index
      // outside the layer reads as empty (-1).
      int index;
      if((index = x / tileWidth * mapSize[1] + y / tileHeight) >= 0 && index < tileLayers[layer].length) {
         return tileLayers[layer][index];
      }

      return -1;
   }

   /**
    * Turns a signed byte into 0 to 255, for example -56 into 200.
    */
   private static int toUnsigned(byte value) {
      int result = value;
      if(value < 0) {
         result += 256;
      }

      return result;
   }

   /**
    * Looks up the background entry for styleIndex and asks SpriteManager for image 2 or 4 when the
    * entry has that value.
    */
   public final void checkTrigger() {
      switch(BattleScreen.backgroundImages[this.styleIndex]) {
      case 2:
         SpriteManager.getImage(2);
         return;
      case 4:
         SpriteManager.getImage(4);
         break;
      default:
         break;
      }

   }

   /**
    * Linear search that returns the first definition row with the given type, or -1 if none
    * matches.
    */
   private int findTriggerIndex(int objectType) {
      for(int i = 0; i < this.objectDefs.length; ++i) {
         if(this.objectDefs[i][0] == objectType) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Returns the first object whose box contains the point, or -1. The box reaches width pixels
    * right of the object's x and height pixels up from its y, both edges excluded in y; for
    * example, a 32 by 32 object at (100, 200) contains (110, 190).
    */
   public final int hitTestSpawn(int x, int y) {
      if(mapObjects == null) {
         return -1;
      } else {
         for(int i = 0; i < mapObjects.length; ++i) {
            int defIndex;
            if((defIndex = this.findTriggerIndex(mapObjects[i][0])) != -1) {
               short width = this.objectDefs[defIndex][4];
               short height = this.objectDefs[defIndex][5];
               if(width != 0 && height != 0 && x >= mapObjects[i][1] && x < mapObjects[i][1] + width && y < mapObjects[i][2] && y > mapObjects[i][2] - height) {
                  return i;
               }
            }
         }

         return -1;
      }
   }

   /**
    * The clip limits the full-buffer draw to the destination rectangle; the offset makes buffer
    * pixel (srcX, srcY) land at (destX, destY).
    */
   private void drawTileRegion(Graphics graphics, int srcX, int srcY, int width, int height, int destX, int destY) {
      graphics.setClip(destX, destY, width, height);
      graphics.drawImage(this.buffer, destX - srcX, destY - srcY, 20);
      graphics.setClip(0, 0, screenWidth, screenHeight);
   }

   /**
    * Draws the inclusive cell range into the buffer, with each cell going to its position modulo
    * the buffer size.
    */
   private void drawTiles(Graphics graphics, int firstCol, int firstRow, int lastCol, int lastRow) {
      int bufferY = firstRow * tileHeight % this.bufferHeight;

      for(int row = firstRow; row <= lastRow; ++row) {
         int bufferX = firstCol * tileWidth % this.bufferWidth;

         for(int col = firstCol; col <= lastCol; ++col) {
            for(int layer = 0; layer < layerCount; ++layer) {
               byte tile = getTileAt(col * tileWidth, row * tileHeight, layer);
               int imageIndex = tile & 63;
               int transform = tile >> 6 & 3;
               // Each cell is clipped to its own square. An empty base cell is filled black, so
               // old pixels from a cell that wrapped out are cleared.
               if(tile != -1) {
                  graphics.setClip(bufferX, bufferY, tileWidth, tileHeight);
                  SpriteManager.drawImageRegion(graphics, 300 * (layer + 1) + imageIndex, bufferX, bufferY, 0, 0, tileWidth, tileHeight, 20, transform);
                  graphics.setClip(0, 0, this.bufferWidth, this.bufferHeight);
               } else if(layer == 0) {
                  graphics.setClip(bufferX, bufferY, tileWidth, tileHeight);
                  graphics.setColor(0);
                  graphics.fillRect(bufferX, bufferY, tileWidth, tileHeight);
                  graphics.setClip(0, 0, this.bufferWidth, this.bufferHeight);
               }
            }

            // The position wraps with subtraction rather than modulo; this is enough because it
            // moves by one tile at a time.
            if((bufferX += tileWidth) >= this.bufferWidth) {
               bufferX -= this.bufferWidth;
            }
         }

         if((bufferY += tileHeight) >= this.bufferHeight) {
            bufferY -= this.bufferHeight;
         }
      }

   }

   /**
    * Runs one frame of a trap stage; on map types without trap tables it only updates the flag,
    * the life check and the timer.
    */
   private void updateAnimations() {
      GameEngine.inTrapStage = true;
      // At zero lives the stage is marked finished and the game state changes; the rest of this
      // frame's step still runs.
      if(this.lives <= 0) {
         this.finished = true;
         GameEngine.instance.loadProgress = 0;
         GameCanvas.changeState((byte)14);
      }

      // The stage repeats every 40 frames and switches phase whenever the timer is a multiple of
      // 40. With trapPhase false at first, frame 1 warns the second group, and frame 41 (after the
      // flip at 40) warns the first.
      ++this.trapTimer;
      switch(this.type) {
      case 23:
         // In each group's active phase, warnings appear at step 1, the traps are armed at step 20
         // and disarmed at step 27, so each trap is live for 7 frames.
         if(this.trapTimer % 40 == 1 && this.trapPhase) {
            for(int i = 0; i < this.traps23First.length; ++i) {
               ActorManager.add(this.traps23First[i][0], this.traps23First[i][1], 45, 0, this.traps23First[i][1]);
            }
         }

         if(this.trapTimer % 40 == 0) {
            this.trapPhase = !this.trapPhase;
         }

         if(this.trapTimer % 40 == 1 && !this.trapPhase) {
            for(int i = 0; i < this.traps23Second.length; ++i) {
               ActorManager.add(this.traps23Second[i][0], this.traps23Second[i][1], 45, 0, this.traps23Second[i][1]);
            }
         }

         if(this.trapTimer % 40 == 20 && !this.trapPhase) {
            for(int i = 0; i < this.traps23Second.length; ++i) {
               this.traps23Second[i][2] = 1;
            }
         }

         if(this.trapTimer % 40 == 27 && !this.trapPhase) {
            for(int i = 0; i < this.traps23Second.length; ++i) {
               this.traps23Second[i][2] = 0;
            }
         }

         if(this.trapTimer % 40 == 20 && this.trapPhase) {
            for(int i = 0; i < this.traps23First.length; ++i) {
               this.traps23First[i][2] = 1;
            }
         }

         if(this.trapTimer % 40 == 27 && this.trapPhase) {
            for(int i = 0; i < this.traps23First.length; ++i) {
               this.traps23First[i][2] = 0;
            }
         }

         // An armed trap hurts when its 32 by 32 box, which starts 16 pixels left of its x,
         // overlaps the player's 16 by 16 box. The trap disarms on the hit, so a life is lost at
         // most once per arming.
         for(int i = 0; i < this.traps23First.length; ++i) {
            if(this.traps23First[i][2] == 1 && SpriteManager.rectsOverlap(this.traps23First[i][0] - 16, this.traps23First[i][1], 32, 32, GameEngine.npcs[0].posX, GameEngine.npcs[0].posY, 16, 16)) {
               this.traps23First[i][2] = 0;
               --this.lives;
               ActorManager.add(this.traps23First[i][0], this.traps23First[i][1], 32, 0, this.traps23First[i][1]);
            }
         }

         for(int i = 0; i < this.traps23Second.length; ++i) {
            if(this.traps23Second[i][2] == 1 && SpriteManager.rectsOverlap(this.traps23Second[i][0] - 16, this.traps23Second[i][1], 32, 32, GameEngine.npcs[0].posX, GameEngine.npcs[0].posY, 16, 16)) {
               this.traps23Second[i][2] = 0;
               --this.lives;
               ActorManager.add(this.traps23Second[i][0], this.traps23Second[i][1], 32, 0, this.traps23Second[i][1]);
            }
         }
         break;
      // Same 40-frame cycle as above, using map 24's trap tables.
      case 24:
         if(this.trapTimer % 40 == 1 && this.trapPhase) {
            for(int i = 0; i < this.traps24First.length; ++i) {
               ActorManager.add(this.traps24First[i][0], this.traps24First[i][1], 45, 0, this.traps24First[i][1]);
            }
         }

         if(this.trapTimer % 40 == 0) {
            this.trapPhase = !this.trapPhase;
         }

         if(this.trapTimer % 40 == 1 && !this.trapPhase) {
            for(int i = 0; i < this.traps24Second.length; ++i) {
               ActorManager.add(this.traps24Second[i][0], this.traps24Second[i][1], 45, 0, this.traps24Second[i][1]);
            }
         }

         if(this.trapTimer % 40 == 20 && !this.trapPhase) {
            for(int i = 0; i < this.traps24Second.length; ++i) {
               this.traps24Second[i][2] = 1;
            }
         }

         if(this.trapTimer % 40 == 27 && !this.trapPhase) {
            for(int i = 0; i < this.traps24Second.length; ++i) {
               this.traps24Second[i][2] = 0;
            }
         }

         if(this.trapTimer % 40 == 20 && this.trapPhase) {
            for(int i = 0; i < this.traps24First.length; ++i) {
               this.traps24First[i][2] = 1;
            }
         }

         if(this.trapTimer % 40 == 27 && this.trapPhase) {
            for(int i = 0; i < this.traps24First.length; ++i) {
               this.traps24First[i][2] = 0;
            }
         }

         for(int i = 0; i < this.traps24First.length; ++i) {
            if(this.traps24First[i][2] == 1 && SpriteManager.rectsOverlap(this.traps24First[i][0] - 16, this.traps24First[i][1], 32, 32, GameEngine.npcs[0].posX, GameEngine.npcs[0].posY, 16, 16)) {
               this.traps24First[i][2] = 0;
               --this.lives;
               ActorManager.add(this.traps24First[i][0], this.traps24First[i][1], 32, 0, this.traps24First[i][1]);
            }
         }

         for(int i = 0; i < this.traps24Second.length; ++i) {
            if(this.traps24Second[i][2] == 1 && SpriteManager.rectsOverlap(this.traps24Second[i][0] - 16, this.traps24Second[i][1], 32, 32, GameEngine.npcs[0].posX, GameEngine.npcs[0].posY, 16, 16)) {
               this.traps24Second[i][2] = 0;
               --this.lives;
               ActorManager.add(this.traps24Second[i][0], this.traps24Second[i][1], 32, 0, this.traps24Second[i][1]);
            }
         }
         break;
      // Same 40-frame cycle as above, using map 25's trap tables.
      case 25:
         if(this.trapTimer % 40 == 1 && this.trapPhase) {
            for(int i = 0; i < this.traps25First.length; ++i) {
               ActorManager.add(this.traps25First[i][0], this.traps25First[i][1], 45, 0, this.traps25First[i][1]);
            }
         }

         if(this.trapTimer % 40 == 0) {
            this.trapPhase = !this.trapPhase;
         }

         if(this.trapTimer % 40 == 1 && !this.trapPhase) {
            for(int i = 0; i < this.traps25Second.length; ++i) {
               ActorManager.add(this.traps25Second[i][0], this.traps25Second[i][1], 45, 0, this.traps25Second[i][1]);
            }
         }

         if(this.trapTimer % 40 == 20 && !this.trapPhase) {
            for(int i = 0; i < this.traps25Second.length; ++i) {
               this.traps25Second[i][2] = 1;
            }
         }

         if(this.trapTimer % 40 == 27 && !this.trapPhase) {
            for(int i = 0; i < this.traps25Second.length; ++i) {
               this.traps25Second[i][2] = 0;
            }
         }

         if(this.trapTimer % 40 == 20 && this.trapPhase) {
            for(int i = 0; i < this.traps25First.length; ++i) {
               this.traps25First[i][2] = 1;
            }
         }

         if(this.trapTimer % 40 == 27 && this.trapPhase) {
            for(int i = 0; i < this.traps25First.length; ++i) {
               this.traps25First[i][2] = 0;
            }
         }

         for(int i = 0; i < this.traps25First.length; ++i) {
            if(this.traps25First[i][2] == 1 && SpriteManager.rectsOverlap(this.traps25First[i][0] - 16, this.traps25First[i][1], 32, 32, GameEngine.npcs[0].posX, GameEngine.npcs[0].posY, 16, 16)) {
               this.traps25First[i][2] = 0;
               --this.lives;
               ActorManager.add(this.traps25First[i][0], this.traps25First[i][1], 32, 0, this.traps25First[i][1]);
            }
         }

         for(int i = 0; i < this.traps25Second.length; ++i) {
            if(this.traps25Second[i][2] == 1 && SpriteManager.rectsOverlap(this.traps25Second[i][0] - 16, this.traps25Second[i][1], 32, 32, GameEngine.npcs[0].posX, GameEngine.npcs[0].posY, 16, 16)) {
               this.traps25Second[i][2] = 0;
               --this.lives;
               ActorManager.add(this.traps25Second[i][0], this.traps25Second[i][1], 32, 0, this.traps25Second[i][1]);
            }
         }
         break;
      // Same 40-frame cycle, with map 26's six-trap and three-trap groups set up in the
      // constructor.
      case 26:
         if(this.trapTimer % 40 == 1 && this.trapPhase) {
            for(int i = 0; i < this.traps26First.length; ++i) {
               ActorManager.add(this.traps26First[i][0], this.traps26First[i][1], 45, 0, this.traps26First[i][1]);
            }
         }

         if(this.trapTimer % 40 == 0) {
            this.trapPhase = !this.trapPhase;
         }

         if(this.trapTimer % 40 == 1 && !this.trapPhase) {
            for(int i = 0; i < this.traps26Second.length; ++i) {
               ActorManager.add(this.traps26Second[i][0], this.traps26Second[i][1], 45, 0, this.traps26Second[i][1]);
            }
         }

         if(this.trapTimer % 40 == 20 && !this.trapPhase) {
            for(int i = 0; i < this.traps26Second.length; ++i) {
               this.traps26Second[i][2] = 1;
            }
         }

         if(this.trapTimer % 40 == 27 && !this.trapPhase) {
            for(int i = 0; i < this.traps26Second.length; ++i) {
               this.traps26Second[i][2] = 0;
            }
         }

         if(this.trapTimer % 40 == 20 && this.trapPhase) {
            for(int i = 0; i < this.traps26First.length; ++i) {
               this.traps26First[i][2] = 1;
            }
         }

         if(this.trapTimer % 40 == 27 && this.trapPhase) {
            for(int i = 0; i < this.traps26First.length; ++i) {
               this.traps26First[i][2] = 0;
            }
         }

         for(int i = 0; i < this.traps26First.length; ++i) {
            if(this.traps26First[i][2] == 1 && SpriteManager.rectsOverlap(this.traps26First[i][0] - 16, this.traps26First[i][1], 32, 32, GameEngine.npcs[0].posX, GameEngine.npcs[0].posY, 16, 16)) {
               this.traps26First[i][2] = 0;
               --this.lives;
               ActorManager.add(this.traps26First[i][0], this.traps26First[i][1], 32, 0, this.traps26First[i][1]);
            }
         }

         for(int i = 0; i < this.traps26Second.length; ++i) {
            if(this.traps26Second[i][2] == 1 && SpriteManager.rectsOverlap(this.traps26Second[i][0] - 16, this.traps26Second[i][1], 32, 32, GameEngine.npcs[0].posX, GameEngine.npcs[0].posY, 16, 16)) {
               this.traps26Second[i][2] = 0;
               --this.lives;
               ActorManager.add(this.traps26Second[i][0], this.traps26Second[i][1], 32, 0, this.traps26Second[i][1]);
            }
         }
         break;
      default:
         break;
      }

   }
}
