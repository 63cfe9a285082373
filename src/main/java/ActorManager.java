/*
 * Keeps a list of short animated effects and, on each update call, draws every entry and moves it
 * along its animation. Each entry is an int array created by add and changed in place by update.
 * For each entry, update chooses an image and a motion table by event id, works out the frame,
 * mirroring, offsets and timer, and queues the drawing through SpriteManager. It then advances the
 * step timer and drops entries whose animation has ended. The static animations and frames arrays
 * are indexed by event id, so they must be sized for every id that update reaches.
 */
import java.util.Vector;

public final class ActorManager {
    /**
     * Each element is an int[7] built by add; update mutates it in place and removes it with
     * removeElementAt while iterating.
     */
    public static Vector entries = new Vector();
    
    /**
     * Indexed [eventId][0][step][field]; update reads field 0 as the frame, 1 as the mirror bit, 2
     * as the step duration, and 3, 4 and 5 as the x, mirrored-x and y offsets.
     */
    static short[][][][] animations;
    /**
     * Per-event frame part tables handed to drawShortPartsWithBytes; ids 25 and 32 both use slot
     * 25.
     */
    static short[][][] frames;
    
    private static GameEngine game;
    /**
     * Set by the switch when the current entry takes its motion and frames from the animations and
     * frames tables rather than GameData.enemyMotions and enemyFrames, and cleared once the entry
     * is handled or removed for a missing image.
     */
    private static boolean customData;
    /**
     * When looping is true, an entry whose event id equals loopTarget wraps back to step 0 instead
     * of being removed at the end of its motion.
     */
    static boolean looping;
    static byte loopTarget;
    
    public ActorManager(GameEngine game) {
        ActorManager.game = game;
    }

    /**
     * Walks the entries by index; every removal is followed by i-- so the entry that shifts into
     * slot i is still processed in the same pass.
     */
    public static void update() {
        for (int i = 0; i < entries.size(); i++) {
            byte frame = 0;
            byte mirrorMode = 0;
            short xOff = 0;
            short xOffMirrored = 0;
            short yOff = 0;
            short imageIndex;
            byte eventId;
            int zOrder;
            int[] entry = (int[]) entries.elementAt(i);
            eventId = (byte) entry[3];
            zOrder = entry[5];
            // Adds 2000 to every entry's z-order while this scene is pending, lifting effects
            // above items queued with lower z that frame.
            if (ScriptRunner.pendingScene == 6) {
                zOrder += 2000;
            }
            // Chooses the image by id; several ids share an image (29 and 30 use e3, and 33, 34,
            // 50 and 51 use e33). Custom ids also install their GameData motion and frame tables
            // into animations[eventId][0] and frames[eventId].
            switch (eventId) {
                case 2:
                    imageIndex = GameEngine.findImageIndex("e" + eventId);
                    animations[eventId][0] = GameData.chestMotion;
                    frames[eventId] = GameData.chestFrames;
                    customData = true;
                    break;
                case 11:
                    imageIndex = GameEngine.findImageIndex("e" + eventId);
                    animations[eventId][0] = GameData.shadowMotion;
                    frames[eventId] = GameData.shadowFrames;
                    customData = true;
                    break;
                case 12:
                    imageIndex = GameEngine.findImageIndex("e" + eventId);
                    animations[eventId][0] = GameData.noteMotion;
                    frames[eventId] = GameData.noteFrames;
                    customData = true;
                    break;
                case 16:
                    imageIndex = GameEngine.findImageIndex("e" + eventId);
                    animations[eventId][0] = GameData.exclamationMotion;
                    frames[eventId] = GameData.exclamationFrames;
                    customData = true;
                    break;
                case 17:
                    imageIndex = GameEngine.findImageIndex("e" + eventId);
                    animations[eventId][0] = GameData.smokeMotion;
                    frames[eventId] = GameData.smokeFrames;
                    customData = true;
                    break;
                case 20:
                    imageIndex = GameEngine.findImageIndex("e" + eventId);
                    animations[eventId][0] = GameData.coinMotion;
                    frames[eventId] = GameData.coinFrames;
                    customData = true;
                    break;
                case 21:
                // Ids 21 and 43 share the e21 image and one frame table but take different motion
                // tables.
                case 43:
                    imageIndex = GameEngine.findImageIndex("e21");
                    animations[eventId][0] = eventId == 21 ? GameData.petMotion : GameData.trapMotion;
                    frames[eventId] = GameData.petAndTrapFrames;
                    customData = true;
                    break;
                case 25:
                // Both road ids store into frames[25] and set no motion table, so the per-step
                // lookup below is skipped and frame, mirror and offsets stay at 0.
                case 32:
                    frames[25] = GameData.roadFrames;
                    imageIndex = GameEngine.findImageIndex("e25");
                    customData = true;
                    break;
                case 27:
                    imageIndex = GameEngine.findImageIndex("e" + eventId);
                    animations[eventId][0] = GameData.spawnMotion;
                    frames[eventId] = GameData.spawnFrames;
                    customData = true;
                    break;
                case 29:
                case 30:
                    imageIndex = GameEngine.findImageIndex("e3");
                    break;
                case 33:
                case 34:
                case 50:
                case 51:
                    imageIndex = GameEngine.findImageIndex("e33");
                    break;
                case 35:
                    imageIndex = GameEngine.findImageIndex("s17");
                    break;
                case 36:
                    imageIndex = GameEngine.findImageIndex("s18");
                    break;
                case 37:
                    imageIndex = GameEngine.findImageIndex("s21");
                    break;
                case 44:
                    customData = true;
                    imageIndex = GameEngine.findImageIndex("e" + eventId);
                    animations[eventId][0] = GameData.bannerMotion;
                    frames[eventId] = GameData.bannerFrames;
                    break;
                case 45:
                    customData = true;
                    imageIndex = GameEngine.findImageIndex("e" + eventId);
                    animations[eventId][0] = GameData.flashMotion;
                    frames[eventId] = GameData.flashFrames;
                    // The z-order grows with the step, so with base 100 the flash at step 3 is
                    // queued at z 103.
                    zOrder = entry[5] + entry[2];
                    break;
                default:
                    imageIndex = GameEngine.findImageIndex("e" + eventId);
                    break;
            }
            // A missing image removes the entry before any table lookup, and the flag is cleared
            // here because the end of the else branch is never reached.
            if (imageIndex == -1) {
                entries.removeElementAt(i);
                i--;
                customData = false;
            } else {
                if (customData) {
                    if (eventId != 25 && eventId != 32) {
                        frame = (byte) animations[eventId][0][entry[2]][0];
                        // A mirror flag of 1 inverts the table's mirror bit (0 becomes 1, 1
                        // becomes 0); a flag of 0 keeps it.
                        mirrorMode = (byte) (entry[4] == 1 ? animations[eventId][0][entry[2]][1] ^ 1 : animations[eventId][0][entry[2]][1]);
                        // The duration is reloaded only once the timer has run out, so it counts
                        // down across update calls rather than being reset every frame.
                        if (entry[6] <= 0) {
                            entry[6] = (byte) animations[eventId][0][entry[2]][2];
                        }
                        // The table offsets are negated; the unmirrored x offset or the mirrored
                        // one is picked below from entry[4].
                        xOff = (short) (-animations[eventId][0][entry[2]][3]);
                        xOffMirrored = (short) (-animations[eventId][0][entry[2]][4]);
                        yOff = (short) (-animations[eventId][0][entry[2]][5]);
                    }
                } else {
                    frame = GameData.enemyMotions[eventId][0][entry[2]][0];
                    mirrorMode = (byte) (entry[4] == 1 ? GameData.enemyMotions[eventId][0][entry[2]][1] ^ 1 : GameData.enemyMotions[eventId][0][entry[2]][1]);
                    if (entry[6] <= 0) {
                        entry[6] = GameData.enemyMotions[eventId][0][entry[2]][2];
                    }
                    xOff = (byte) (-GameData.enemyMotions[eventId][0][entry[2]][3]);
                    xOffMirrored = (byte) (-GameData.enemyMotions[eventId][0][entry[2]][4]);
                    yOff = (byte) (-GameData.enemyMotions[eventId][0][entry[2]][5]);
                }
                // Each break leaves only the drawing branches; the timer advance after the block
                // still runs.
                tag_drawing:
  
                {
                	// With no clip data the whole image is drawn at the entry position plus the
                	// offsets.
                	if (GameData.enemyClips[eventId] == null) {
                    SpriteManager.addImageItem(imageIndex, entry[0] + (entry[4] == 0 ? xOff : xOffMirrored), entry[1] + yOff, 36, mirrorMode, zOrder);
                    break tag_drawing;
                }
                // With clips but no frame table, the clip for the current frame is drawn on its
                // own.
                if (GameData.enemyFrames[eventId] == null) {
                	SpriteManager.addImageItemFromBytes(imageIndex, entry[0] + (entry[4] == 0 ? xOff : xOffMirrored), entry[1] + yOff, GameData.enemyClips[eventId][frame], 36, mirrorMode, zOrder);
                	break tag_drawing;
                }
                // Without enemy motions, custom entries draw through their frame tables. Road id
                // 25 draws frame 0 at cameraY + 283 and id 32 draws frame 1 at cameraY + 320, both
                // at cameraX.
                if (GameData.enemyMotions[eventId] == null) {
                    if (customData) {
                        if (eventId == 25 || eventId == 32) {
                            SpriteManager.drawShortPartsWithBytes(imageIndex, frames[25], GameData.enemyClips[25], TileMap.cameraX, TileMap.cameraY + 320 - (eventId == 25 ? 37 : 0), eventId == 25 ? (byte) 0 : (byte) 1, false, zOrder);
                        } else {
                            SpriteManager.drawShortPartsWithBytes(imageIndex, frames[eventId], GameData.enemyClips[eventId], entry[0] + (entry[4] == 0 ? xOff : xOffMirrored), entry[1] + yOff, frame, mirrorMode != 0, zOrder);
                        }
                    } else {
                    	SpriteManager.drawByteParts(imageIndex, GameData.enemyFrames[eventId], GameData.enemyClips[eventId], entry[0] + (entry[4] == 0 ? xOff : xOffMirrored), entry[1] + yOff, frame, mirrorMode != 0, zOrder);
                    }
                } else if (customData) {
                    // The banner draws a 240x56 rectangle, lays the banner frames over it at z+1,
                    // and for steps 4 to 11 adds image 74 at the right edge, the centre, or off
                    // the left edge. With screenWidth 240 the centred x is cameraX + 50.
                    if (eventId == 44) {
                        SpriteManager.addRectItem((byte) 1, TileMap.cameraX, TileMap.cameraY + 153, 240, 56, true, 36, 0, zOrder);
                        SpriteManager.drawShortPartsWithBytes(imageIndex, GameData.bannerFrames, GameData.enemyClips[eventId], TileMap.cameraX, TileMap.cameraY + 150, frame, false, zOrder + 1);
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
                        SpriteManager.drawShortPartsWithBytes(imageIndex, frames[eventId], GameData.enemyClips[eventId], entry[0] + (entry[4] == 0 ? xOff : xOffMirrored), entry[1] + yOff, frame, mirrorMode != 0, zOrder);
                    }
                } else if (eventId == 42 && (entry[2] == 4 || entry[2] == 5)) {
                	// frames 4 and 5 of event 42 are not drawn
                } else {
                    SpriteManager.drawByteParts(imageIndex, GameData.enemyFrames[eventId], GameData.enemyClips[eventId], entry[0] + (entry[4] == 0 ? xOff : xOffMirrored), entry[1] + yOff, frame, mirrorMode != 0, zOrder);
                    // Event 48 is removed right after being drawn while menuState is 4 or 6, and
                    // continue skips its timer advance.
                    if (eventId == 48 && (BattleScreen.menuState == 4 || BattleScreen.menuState == 6)) {
                        entries.removeElementAt(i);
                        i--;
                        continue;
                    }
                }
              }
                // With a step duration of 3, the step is drawn on three updates: the timer is
                // loaded to 3, then goes 2, 1, 0, and at 0 the step advances, after which the next
                // update loads the new step's duration.
                entry[6]--;
                if (entry[6] <= 0) {
                    entry[2]++;
                }
                // Entries with no enemy motion table end once step 2 is reached, so only steps 0
                // and 1 are shown; the others end after the last step of enemyMotions[eventId][0].
                if (GameData.enemyMotions[eventId] == null) {
                    if (entry[2] >= 2) {
                        entries.removeElementAt(i);
                        i--;
                    }
                } else if (entry[2] >= GameData.enemyMotions[eventId][0].length) {
                    if (looping && eventId == loopTarget) {
                        entry[2] = 0;
                    } else {
                        // Finishing event 49 sets the engine's pendingEffect flag before the entry
                        // is removed.
                        if (eventId == 49) {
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
        // Step and timer both start at 0, so the first update loads the step-0 duration from the
        // motion table.
        entries.addElement(new int[]{px, py, 0, id, flipX, zOrder, 0});
    }
}
