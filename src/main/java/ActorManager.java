import java.util.Vector;

public final class ActorManager {
    public static Vector entries = new Vector();
    
    static short[][][][] animations;
    static short[][][] frames;
    
    private static GameEngine game;
    private static boolean customData;
    static boolean looping;
    static byte loopTarget;
    
    public ActorManager(GameEngine game) {
        this.game = game;
    }

    public static void update() {
        for (int i = 0; i < entries.size(); i++) {
            byte effectType = 0;
            byte mirrorMode = 0;
            short xOff = 0;
            short xOffMirrored = 0;
            short yOff = 0;
            short itemIndex;
            byte animId;
            byte eventId;
            int zOrder;
            int[] entry = (int[]) entries.elementAt(i);
            eventId = (byte) entry[3];
            animId = eventId;
            zOrder = entry[5];
            if (ScriptRunner.pendingEventId == 6) {
                zOrder += 2000;
            }
            switch (eventId) {
                case 2:
                    itemIndex = GameEngine.findImageIndex("e" + eventId);
                    animations[eventId][0] = GameData.chestTable;
                    frames[eventId] = GameData.itemTable;
                    customData = true;
                    break;
                case 11:
                    itemIndex = GameEngine.findImageIndex("e" + eventId);
                    animations[eventId][0] = GameData.bossTable;
                    frames[eventId] = GameData.monsterTable;
                    customData = true;
                    break;
                case 12:
                    itemIndex = GameEngine.findImageIndex("e" + eventId);
                    animations[eventId][0] = GameData.animTable;
                    frames[eventId] = GameData.musicTable;
                    customData = true;
                    break;
                case 16:
                    itemIndex = GameEngine.findImageIndex("e" + eventId);
                    animations[eventId][0] = GameData.questTable;
                    frames[eventId] = GameData.npcTable;
                    customData = true;
                    break;
                case 17:
                    itemIndex = GameEngine.findImageIndex("e" + eventId);
                    animations[eventId][0] = GameData.weaponTable;
                    frames[eventId] = GameData.shopTable;
                    customData = true;
                    break;
                case 20:
                    itemIndex = GameEngine.findImageIndex("e" + eventId);
                    animations[eventId][0] = GameData.dropTable;
                    frames[eventId] = GameData.skillTable;
                    customData = true;
                    break;
                case 21:
                case 43:
                    itemIndex = GameEngine.findImageIndex("e21");
                    animations[eventId][0] = eventId == 21 ? GameData.petTable : GameData.trapTable;
                    frames[eventId] = GameData.armorTable;
                    customData = true;
                    break;
                case 25:
                case 32:
                    frames[25] = GameData.roadTable;
                    itemIndex = GameEngine.findImageIndex("e25");
                    customData = true;
                    break;
                case 27:
                    itemIndex = GameEngine.findImageIndex("e" + eventId);
                    animations[eventId][0] = GameData.spawnTable;
                    frames[eventId] = GameData.eventTable;
                    customData = true;
                    break;
                case 29:
                case 30:
                    itemIndex = GameEngine.findImageIndex("e3");
                    break;
                case 33:
                case 34:
                case 50:
                case 51:
                    itemIndex = GameEngine.findImageIndex("e33");
                    break;
                case 35:
                    itemIndex = GameEngine.findImageIndex("s17");
                    break;
                case 36:
                    itemIndex = GameEngine.findImageIndex("s18");
                    break;
                case 37:
                    itemIndex = GameEngine.findImageIndex("s21");
                    break;
                case 44:
                    customData = true;
                    itemIndex = GameEngine.findImageIndex("e" + animId);
                    animations[eventId][0] = GameData.buffTable;
                    frames[eventId] = GameData.warpTable;
                    break;
                case 45:
                    customData = true;
                    itemIndex = GameEngine.findImageIndex("e" + animId);
                    animations[eventId][0] = GameData.overlayTable;
                    frames[eventId] = GameData.cameraTable;
                    zOrder = entry[5] + entry[2];
                    break;
                default:
                    itemIndex = GameEngine.findImageIndex("e" + animId);
                    break;
            }
            if (itemIndex == -1) {
                entries.removeElementAt(i);
                i--;
                customData = false;
            } else {
                if (customData) {
                    if (eventId != 25 && eventId != 32) {
                        effectType = (byte) animations[eventId][0][entry[2]][0];
                        mirrorMode = (byte) (entry[4] == 1 ? animations[eventId][0][entry[2]][1] ^ 1 : animations[eventId][0][entry[2]][1]);
                        if (entry[6] <= 0) {
                            entry[6] = (byte) animations[eventId][0][entry[2]][2];
                        }
                        xOff = (short) (-animations[eventId][0][entry[2]][3]);
                        xOffMirrored = (short) (-animations[eventId][0][entry[2]][4]);
                        yOff = (short) (-animations[eventId][0][entry[2]][5]);
                    }
                } else {
                    effectType = GameData.enemyMotions[eventId][0][entry[2]][0];
                    mirrorMode = (byte) (entry[4] == 1 ? GameData.enemyMotions[eventId][0][entry[2]][1] ^ 1 : GameData.enemyMotions[eventId][0][entry[2]][1]);
                    if (entry[6] <= 0) {
                        entry[6] = GameData.enemyMotions[eventId][0][entry[2]][2];
                    }
                    xOff = (byte) (-GameData.enemyMotions[eventId][0][entry[2]][3]);
                    xOffMirrored = (byte) (-GameData.enemyMotions[eventId][0][entry[2]][4]);
                    yOff = (byte) (-GameData.enemyMotions[eventId][0][entry[2]][5]);
                }
                byte kind;
                kind = eventId;

                tag_drawing:
  
                {
                	if (GameData.enemyClips[kind] == null) {
                    SpriteManager.addImageItem(itemIndex, entry[0] + (entry[4] == 0 ? xOff : xOffMirrored), entry[1] + yOff, 36, mirrorMode, zOrder);
                    break tag_drawing;
                }
                if (GameData.enemyFrames[kind] == null) {
                	SpriteManager.addImageItemFromBytes(itemIndex, entry[0] + (entry[4] == 0 ? xOff : xOffMirrored), entry[1] + yOff, GameData.enemyClips[kind][effectType], 36, mirrorMode, zOrder);
                	break tag_drawing;
                }
                if (GameData.enemyMotions[kind] == null) {
                    if (customData) {
                        if (kind == 25 || kind == 32) {
                            SpriteManager.drawShortPartsWithBytes(itemIndex, frames[25], GameData.enemyClips[25], TileMap.cameraX, TileMap.cameraY + 320 - (kind == 25 ? 37 : 0), kind == 25 ? (byte) 0 : (byte) 1, false, zOrder);
                        } else {
                            SpriteManager.drawShortPartsWithBytes(itemIndex, frames[kind], GameData.enemyClips[kind], entry[0] + (entry[4] == 0 ? xOff : xOffMirrored), entry[1] + yOff, effectType, mirrorMode != 0, zOrder);
                        }
                    } else {
                    	SpriteManager.drawByteParts(itemIndex, GameData.enemyFrames[kind], GameData.enemyClips[kind], entry[0] + (entry[4] == 0 ? xOff : xOffMirrored), entry[1] + yOff, effectType, mirrorMode != 0, zOrder);
                    }
                } else if (customData) {
                    if (kind == 44) {
                        SpriteManager.addRectItem((byte) 1, TileMap.cameraX, TileMap.cameraY + 153, 240, 56, true, 36, 0, zOrder);
                        SpriteManager.drawShortPartsWithBytes(itemIndex, GameData.warpTable, GameData.enemyClips[kind], TileMap.cameraX, TileMap.cameraY + 150, effectType, false, zOrder + 1);
                        switch (entry[2]) {
                            case 4:
                                SpriteManager.addImageItem(74, TileMap.cameraX + TileMap.screenWidth - 70, TileMap.cameraY + 153, 36, (byte) 0, zOrder + 1);
                                break;
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                                SpriteManager.addImageItem(74, TileMap.cameraX + (TileMap.screenWidth - 140) / 2, TileMap.cameraY + 153, 36, (byte) 0, zOrder + 2);
                                break;
                            case 10:
                            case 11:
                                SpriteManager.addImageItem(74, TileMap.cameraX - 70, TileMap.cameraY + 153, 36, (byte) 0, zOrder + 2);
                        }
                    } else {
                        SpriteManager.drawShortPartsWithBytes(itemIndex, frames[kind], GameData.enemyClips[kind], entry[0] + (entry[4] == 0 ? xOff : xOffMirrored), entry[1] + yOff, effectType, mirrorMode != 0, zOrder);
                    }
                } else if (kind == 42 && (entry[2] == 4 || entry[2] == 5)) {
                	// frames 4 and 5 of event 42 are not drawn
                } else {
                    SpriteManager.drawByteParts(itemIndex, GameData.enemyFrames[kind], GameData.enemyClips[kind], entry[0] + (entry[4] == 0 ? xOff : xOffMirrored), entry[1] + yOff, effectType, mirrorMode != 0, zOrder);
                    if (kind == 48 && (BattleScreen.menuState == 4 || BattleScreen.menuState == 6)) {
                        entries.removeElementAt(i);
                        i--;
                        continue;
                    }
                }
              }
                entry[6]--;
                if (entry[6] <= 0) {
                    entry[2]++;
                }
                kind = animId;
                if (GameData.enemyMotions[kind] == null) {
                    if (entry[2] >= 2) {
                        entries.removeElementAt(i);
                        i--;
                    }
                } else if (entry[2] >= GameData.enemyMotions[kind][0].length) {
                    if (looping && kind == loopTarget) {
                        entry[2] = 0;
                    } else {
                        if (kind == 49) {
                            game.pendingEffect = true;
                        }
                        entries.removeElementAt(i);
                        i--;
                    }
                }
                customData = false;
            }
        }
    }

    // entry layout: x, y, frame, event id, mirror flag, z-order, frame timer
    public static void add(int px, int py, int id, int flipX, int zOrder) {
        entries.addElement(new int[]{px, py, 0, id, flipX, zOrder, 0});
    }
}
