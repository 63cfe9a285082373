/**
 * Drives one map character: it builds the character from encoded script data, moves it tile by
 * tile under keypad input, random wandering, a patrol path or script commands, and queues its
 * sprite, shadow and overlays for depth-sorted drawing. update() is the per-tick step: it commits
 * queued action and direction requests only while the character stands exactly on its home tile,
 * then advances walking or animation, then lets the autonomous mode pick the next request. draw()
 * reads the state update() leaves and also renders shared static overlays: an orb circling
 * npcs[0], snake bodies and a sleep sprite. Scripts drive it through startPath, startScripted,
 * setEmote and setCallback, and fireCallback resumes the script once the requested walk, emote or
 * one-shot animation ends. init() has to run before update() or draw(), because it loads the type,
 * sprite and position both use.
 */
public final class Hero {

    private GameEngine world;
    /**
     * Ticks per walk move, taken from frameDelays; while walking, position and animation advance
     * once every frameDelay calls to update().
     */
    private int frameDelay;
    /**
     * Counts ticks up to frameDelay while walking; the pixel move happens only when it is 0, so
     * one move occurs per frameDelay ticks.
     */
    private int frameCounter;
    /**
     * stepLength is the number of moves per tile in force for the tile being crossed, while
     * stepSize is the requested value; update() copies stepSize into stepLength only on the home
     * tile, so a speed change never splits a tile into uneven moves.
     */
    int stepLength;
    int stepSize;
    /**
     * Pixels moved per walk move, recomputed each update as TileMap.tileWidth / stepLength; for
     * example a 16-pixel tile with stepLength 2 gives 8 pixels per move and two moves per tile.
     */
    private int tilesPerStep;
    /**
     * Facing used to pick the animation; setDirection writes nextDirection and targetDirection,
     * and update() copies them into direction and startDirection only on the home tile.
     */
    int direction;
    int nextDirection;
    int posX;
    int posY;
    /**
     * Fixes the walk offset for the tile being crossed, so a turn requested mid-tile waits until
     * the next tile boundary.
     */
    int startDirection;
    int targetDirection;
    /**
     * Reset to 0 at the start of every update and set to the final posX/posY at its end.
     */
    int accumX;
    int accumY;
    private int moveOffsetX = 0;
    private int moveOffsetY = 0;
    /**
     * Motion in force: -2 walks, -1 stands, 16 holds step 0, and any other value indexes
     * GameData.npcMotions[type]; nextAction is the request, committed on the home tile.
     */
    byte action;
    byte nextAction;
    byte frameIndex;
    int animStep;
    /**
     * -1 leaves movement to keys and scripts, 0 wanders randomly, 1 follows the patrol points
     * given to setPath.
     */
    byte mode;
    /**
     * While walking, animStep returns to 0 on reaching this count.
     */
    private byte loopLimit;
    private short spriteId;
    boolean hasFlag;
    private int slot;
    int type;
    boolean visible = true;
    private boolean showShadow;
    private byte offsetX;
    private byte offsetY;
    /**
     * Ticks left on the current motion frame; advanceFrame reloads it from column 2 of the motion
     * entry once it runs out.
     */
    byte frameTimer = 0;
    private byte flipped;
    private short[][] path;
    private short scriptIndex;
    boolean triggered;
    private boolean waiting;
    private boolean pathing;
    private int targetX;
    private int targetY;
    /**
     * Tile position the character is moving into; homeY is stored one less than the matching pixel
     * row, so the home test compares posY with homeY + 1.
     */
    int homeX;
    int homeY;
    boolean atHome;
    /**
     * In random wandering, counts further checks before a new choice; waitTime is the refill value
     * after a walk ends.
     */
    private byte pendingWait;
    private static byte waitTime;
    /**
     * Current waypoint in path, wrapping to 0 after the last.
     */
    private byte pathIndex;
    private byte[][] snakeClips;
    /**
     * Row of animSeq played by types 40, 22 and 8; frameIndex steps through that row.
     */
    byte animSet;
    private byte[][] animSeq;
    /**
     * With fixedPose set, a type 0 character draws leaderFrame instead of its own frame and loses
     * its shadow.
     */
    static boolean fixedPose;
    static byte leaderFrame;
    /**
     * Selects one of the fixed snake drawings in draw(); values other than 26, 69 and 73 draw
     * none.
     */
    static byte snakeLayout;
    private static byte snakeNpc;
    private static int snakeX;
    private static int snakeY;
    /**
     * Orb state shared by every instance: pixel position, distance from its centre point, and an
     * angle counter from 0 to 11 in 30-degree steps.
     */
    private static short orbX;
    private static short orbY;
    private static short orbRadius;
    private static byte orbAngle;
    private boolean clockwise;
    private byte[][] orbSprites;
    private byte[] orbShiftY;
    private byte[] orbShiftX;
    private byte[][] snakeHeadClips;
    /**
     * -1 means no emote; indices below 7 play once and then fire the callback, and higher ones
     * loop until replaced.
     */
    private int pendingEmote;
    private int emoteFrame;
    static boolean showSleep;
    private byte[][] sleepClips;
    /**
     * Whether the current tile step was accepted; when false the walk animation keeps playing but
     * posX/posY stay put.
     */
    private boolean moved;
    /**
     * Last keypad direction: 0 toward smaller y, 1 larger x, 2 larger y, 3 smaller x.
     */
    private byte moveDir;
    /**
     * Script and label resumed by fireCallback; only one can be pending at a time.
     */
    private ScriptRunner callback;
    private short callbackArg;
    /**
     * Tiles left in a startScripted walk, decremented each time a new tile is claimed.
     */
    private int delay;
    private boolean scripted;
    private static byte stepSizes[];
    private static byte frameDelays[];
    static boolean orbActive;

    /**
     * Builds the per-instance clip tables, whose rows are x, y, width, height rectangles in a
     * sprite sheet, and keeps the slot index that update() compares with
     * GameEngine.currentPlayerIndex to decide which instance obeys the keypad.
     */
    public Hero(GameEngine engine, int index) {
        snakeClips = new byte[][] {
            {
                0, 0, 25, 64
            }, {
                25, 32, 64, 30
            }, {
                25, 0, 64, 32
            }, {
                89, 0, 32, 64
            }, {
                121, 3, 29, 28
            }, {
                122, 33, 28, 30
            }
        };
        animSet = 0;
        // Frame sequences for types 40, 22 and 8; a repeated number holds that frame for extra
        // ticks. Row 1 fires the callback when it ends, rows 3 and 4 finish on row 4, which
        // repeats frame 18.
        animSeq = new byte[][] {
            {
                0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 
                2, 2, 0, 0, 0, 0
            }, {
                0, 0, 3, 3, 3, 3, 3, 3, 4, 4, 
                5, 5, 6, 6, 6, 6, 7, 7
            }, {
                0, 0, 8, 8, 8, 9, 9, 9, 10, 10, 
                10, 11, 11, 11, 12, 12, 12
            }, {
                13, 13, 14, 14, 15, 15, 16, 16, 17, 17, 
                18, 18
            }, {
                18, 18, 18
            }, {
                0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 
                2, 2, 1, 1, 1, 1
            }, {
                0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 
                2, 2, 3, 3, 3, 3
            }
        };
        orbSprites = new byte[][] {
            {
                0, 0, 29, 27
            }, {
                29, 0, 29, 27
            }, {
                0, 27, 29, 27
            }, {
                29, 27, 29, 27
            }
        };
        // Per-frame pixel nudges paired with orbSprites, picked with the same (tick % 12) / 3
        // index.
        orbShiftY = (new byte[] {
            0, 2, 5, 3
        });
        orbShiftX = (new byte[] {
            0, 1, 0, 1
        });
        snakeHeadClips = new byte[][] {
            {
                0, 0, 68, 44
            }, {
                68, 0, 40, 45
            }, {
                58, 45, 50, 56
            }, {
                2, 45, 50, 60
            }
        };
        pendingEmote = -1;
        sleepClips = new byte[][] {
            {
                0, 16, 7, 7
            }, {
                0, 9, 17, 14
            }, {
                0, 0, 31, 23
            }, {
                0, 0, 31, 23
            }
        };
        // The cast to byte wraps indices above 127.
        slot = (byte)index;
        world = engine;
    }

    /**
     * Loads a character from an encoded record: flags and speed from data[1..7] through the
     * ScriptRunner decoders, then type, position and facing from the script array at data[5].
     * Motion state is reset to standing with four moves per tile and no patrol path.
     */
    public final void init(short data[]) {
        ScriptRunner.decodeString(data[0]);
        showShadow = ScriptRunner.decodeInt(data[1]) == 0;
        visible = ScriptRunner.decodeBool(data[2]);
        mode = (byte)(ScriptRunner.decodeBool(data[3]) ? 0 : -1);
        hasFlag = ScriptRunner.decodeBool(data[4]);
        scriptIndex = data[5];
        // data[7] indexes frameDelays, so it must decode to 0 through 4.
        frameDelay = frameDelays[ScriptRunner.decodeInt(data[7])];
        nextAction = action = -1;
        stepLength = 4;
        stepSize = 4;
        animStep = 0;
        loopLimit = 4;
        frameTimer = 0;
        frameCounter = 0;
        pathIndex = 0;
        path = null;
        // entry[0] is the type, entry[1] the x, entry[2] - entry[4] + 16 the y and entry[5] the
        // facing; for example entry[2] = 100 and entry[4] = 32 give posY 84.
        short entry[] = ScriptRunner.decodeArray(scriptIndex);
        type =(byte) entry[0];
        // The sprite is named "s" plus the type unless one of the five types below replaces it.
        spriteId =  GameEngine.findImageIndex("s" + type);
        if(type == 40) {
            spriteId = GameEngine.findImageIndex("r0");
        }
        if(type == 22) {
            spriteId = GameEngine.findImageIndex("f4");
        }
        if(type == 8) {
            spriteId = GameEngine.findImageIndex("f7");
        }
        if(type == 41) {
            spriteId = GameEngine.findImageIndex("e23");
        }
        if(type == 42) {
            spriteId = GameEngine.findImageIndex("e22");
        }
        posX = entry[1];
        posY = entry[2] - entry[4] + 16;
        nextDirection = entry[5];
        startDirection = nextDirection;
        targetDirection = startDirection;
        direction = nextDirection;
        // Starting exactly on home lets the first update commit nextAction at once.
        resetHome();
        // Type 33 with the flag set starts with motion 7 queued.
        if(type == 33 && hasFlag)
            nextAction = 7;
        // Type 3 uses two moves per tile instead of four.
        if(type == 3) {
            stepSize = 2;
            stepLength = 2;
        }
    }

    /**
     * Marks the current pixel position as the home tile, with homeY one below posY so the home
     * test holds immediately.
     */
    public final void resetHome() {
        homeX = posX;
        homeY = posY - 1;
        
    }

    /**
     * Ignored while a path or scripted walk runs or while controls are disabled. Every accepted
     * key also rerolls the orb's rotation direction through coinFlip(50).
     */
    public final void onKey(int key) {
        if(pathing || scripted || !SceneLoader.controlsEnabled)
            return;
        if(GameEngine.coinFlip(50))
            clockwise = true;
        else
            clockwise = false;
        switch(key) {
        // Codes -1 to -4 and the characters '2', '8', '4', '6' (50, 56, 52, 54) set moveDir to 0,
        // 2, 3 and 1; update() applies moveDir only to the instance whose slot is the current
        // player.
        case -1:
        case 50:
            nextAction = -2;
            moveDir = 0;
            resetAnim();
            break;

        case -2:
        case 56:
            nextAction = -2;
            moveDir = 2;
            resetAnim();
            break;

        case -3:
        case 52:
            nextAction = -2;
            moveDir = 3;
            resetAnim();
            break;

        case -4:
        case 54:
            nextAction = -2;
            moveDir = 1;
            resetAnim();
            break;

        default:
            break;

        // Key 35 ('#') acts only when eventValues[14] is 1 and the character has not already
        // triggered; on map types 71 to 81, or when eventValues[27] is 1 and eventValues[28] is 0,
        // it shows a message instead.
        case 35:
            if(triggered)
                return;
            if(SceneLoader.eventValues[14] == 1)
                if(GameEngine.tileMap.type == 71 || GameEngine.tileMap.type == 72 || GameEngine.tileMap.type == 73 || GameEngine.tileMap.type == 74 || GameEngine.tileMap.type == 75 || GameEngine.tileMap.type == 76 || GameEngine.tileMap.type == 77 || GameEngine.tileMap.type == 78 || GameEngine.tileMap.type == 79 || GameEngine.tileMap.type == 80 || GameEngine.tileMap.type == 81 || SceneLoader.eventValues[27] == 1 && SceneLoader.eventValues[28] == 0) {
                    GameCanvas.showMessage(new String[] {"\u6B64\u5904\u65E0\u6CD5\u4F7F\u7528\u4F20\u9001\uFF01"});
                } else {
                    // Otherwise it hides this character, spawns actor 49 beside npcs[0], and
                    // stores the map type and npcs[0]'s position and facing in realmReturn.
                    triggered = true;
                    visible = false;
                    ActorManager.add(GameEngine.npcs[0].posX + 8, GameEngine.npcs[0].posY - 4, 49, 0, GameEngine.npcs[0].posY + 31);
                    GameEngine.realmReturn[0] = GameEngine.tileMap.type;
                    System.out.println("Event.mapID = " + ScriptRunner.pendingScene);
                    GameEngine.realmReturn[1] = GameEngine.npcs[0].posX;
                    GameEngine.realmReturn[2] = GameEngine.npcs[0].posY;
                    GameEngine.realmReturn[3] = GameEngine.npcs[0].startDirection;
                }
            break;
        }
    }

    /**
     * Clears a pending pause so a repeated direction key keeps walking; animStep restarts only
     * from standing, so key repeats do not restart a running walk cycle.
     */
    private void resetAnim() {
        waiting = false;
        if(action == -1)
            animStep = 0;
    }

    /**
     * The pause takes effect at the next home tile, where update() turns walking into standing, so
     * the character stops on a tile boundary rather than mid-tile.
     */
    public final void pause() {
        if(!SceneLoader.controlsEnabled)
            return;
        waiting = true;
    }

    /**
     * Reads one column of the motion entry for anim at animStep; advanceFrame uses column 0 as
     * frame, 1 as flip, 2 as duration, 3 and 4 as x offset plain or mirrored and 5 as y offset.
     * Types without motions and types 40, 22 and 8 get 0.
     */
    private byte getFrame(byte anim, byte column) {
        if(GameData.npcMotions[type] == null || type == 40 || type == 22 || type == 8)
            return 0;
        // A missing motion falls back to row 0, taking animStep modulo that row's length so a step
        // count from a longer motion cannot run past its end.
        if(GameData.npcMotions[type][anim] == null)
            return GameData.npcMotions[type][0][animStep % GameData.npcMotions[type][0].length][column];
        else
            return GameData.npcMotions[type][anim][animStep][column];
    }

    /**
     * Types 40, 22 and 8 step frameIndex through their animSeq row; other types take the frame
     * from the motion table. mirrored XORs the stored flip, so a stored 0 becomes 1, and picks the
     * mirrored x-offset column; offsets are negated before drawing.
     */
    private void advanceFrame(byte anim, boolean mirrored) {
        if(type == 40 || type == 22 || type == 8) {
            if(++frameIndex >= animSeq[animSet].length) {
                frameIndex = 0;
                // At the end of a row: row 1 plays once, then fires the callback and returns to
                // row 0; rows 3 and 4 settle on row 4; any other row restarts row 0.
                if(animSet == 1) {
                    fireCallback();
                    animSet = 0;
                } else
                if(animSet == 3 || animSet == 4)
                    animSet = 4;
                else
                    animSet = 0;
            }
            flipped = (byte)(mirrored ? getFrame(anim, (byte)1) ^ 1 : getFrame(anim, (byte)1));
            offsetX = (byte)-getFrame(anim, mirrored ? (byte)4 : (byte)3);
            offsetY = (byte)-getFrame(anim, (byte)5);
        } else {
            frameIndex = getFrame(anim, (byte)0);
            flipped = (byte)(mirrored ? getFrame(anim, (byte)1) ^ 1 : getFrame(anim, (byte)1));
            offsetX = (byte)-getFrame(anim, mirrored ? (byte)4 : (byte)3);
            offsetY = (byte)-getFrame(anim, (byte)5);
        }
        // Reloading only on expiry means calling this every tick does not stretch the frame.
        if(frameTimer <= 0)
            frameTimer = getFrame(anim, (byte)2);
    }

    public final void update() {
        // A scripted walk ends only when its tile count is spent and the character stands on home;
        // it keeps its facing and resumes the script.
        if(scripted) {
            if(delay == 0 && posX == homeX && posY == homeY + 1) {
                nextAction = -1;
                scripted = false;
                targetDirection = direction;
                fireCallback();
            }
        } else
        if(pathing)
            if(posX < targetX)
                setDirection(1);
            else
            if(posX > targetX)
                setDirection(3);
            else
            if(posY < targetY)
                setDirection(2);
            else
            if(posY > targetY)
                setDirection(0);
            else {
                nextAction = -1;
                pathing = false;
                fireCallback();
            }
        accumX = accumY = 0;
        // The character is on home only after fully crossing a tile, and only then may action,
        // facing and speed change.
        atHome = posX == homeX && posY == homeY + 1;
        if(atHome) {
            // A pause requested with pause() stops a key walk here, but not a path or scripted
            // walk.
            if(action == -2 && waiting && !pathing && !scripted) {
                nextAction = -1;
                waiting = false;
                animStep = 0;
            }
            // A new action restarts timer and step so the motion begins at its first frame.
            if(action != nextAction) {
                action = nextAction;
                frameTimer = 0;
                animStep = 0;
            }
            // The keypad-driven character walks at two moves per tile and looks at the tile ahead
            // before choosing its direction.
            if(SceneLoader.controlsEnabled && action == -2 && slot == GameEngine.currentPlayerIndex) {
                stepSize = 2;
                stepLength = 2;
                byte dir = moveDir;
                int dx = dir != 1 ? dir != 3 ? 0 : -1 : 1;
                int dy = dir != 2 ? dir != 0 ? 0 : -1 : 1;
                int nextX = homeX + dx * TileMap.tileWidth;
                int nextY = homeY + dy * TileMap.tileHeight;
                // when the way ahead is blocked by terrain, try to slide around the obstacle sideways
                if(!isWalkable(nextX, nextY) && GameEngine.findNpcAt(nextX, nextY) == -1) {
                    switch(dir) {
                    case 0:
                    case 2:
                        // tryStep returns 1 if the tile beside the blocked one is walkable and
                        // Integer.MAX_VALUE if not; canMoveAlong then checks the tile directly
                        // beside the character. Walking up with ahead-left open and ahead-right
                        // blocked gives 1 < MAX_VALUE and turns to 3; when both sides are open or
                        // both blocked the costs tie and the direction stays, so the step is
                        // refused below.
                        int leftCost = tryStep(nextX, nextY, -TileMap.tileWidth, 0);
                        int rightCost = tryStep(nextX, nextY, TileMap.tileWidth, 0);
                        if(leftCost < rightCost && canMoveAlong(-TileMap.tileWidth, 0, leftCost) || leftCost > rightCost && leftCost <= 1 && canMoveAlong(-TileMap.tileWidth, 0, leftCost) && !canMoveAlong(TileMap.tileWidth, 0, rightCost))
                            dir = 3;
                        else
                        if(rightCost < leftCost && canMoveAlong(TileMap.tileWidth, 0, rightCost) || leftCost < rightCost && rightCost <= 1 && canMoveAlong(TileMap.tileWidth, 0, rightCost) && !canMoveAlong(-TileMap.tileWidth, 0, leftCost))
                            dir = 1;
                        break;

                    case 1:
                    case 3:
                        int upCost = tryStep(nextX, nextY, 0, -TileMap.tileWidth);
                        int downCost = tryStep(nextX, nextY, 0, TileMap.tileWidth);
                        if(upCost < downCost && canMoveAlong(0, -TileMap.tileWidth, upCost) || upCost > downCost && upCost <= 1 && canMoveAlong(0, -TileMap.tileWidth, upCost) && !canMoveAlong(0, TileMap.tileWidth, downCost))
                            dir = 0;
                        else
                        if(downCost < upCost && canMoveAlong(0, TileMap.tileWidth, downCost) || upCost < downCost && downCost <= 1 && canMoveAlong(0, TileMap.tileWidth, downCost) && !canMoveAlong(0, -TileMap.tileWidth, upCost))
                            dir = 2;
                        break;
                    }
                }
                setDirection(dir);
            }
            // Commits the requested facing for the next tile.
            startDirection = targetDirection;
            direction = nextDirection;
            stepLength = stepSize;
        }
        tilesPerStep = TileMap.tileWidth / stepLength;
        switch(action) {
        case -2:
            switch(direction) {
            case 0:
                advanceFrame((byte)4, false);
                break;

            case 1:
                advanceFrame((byte)5, true);
                break;

            case 2:
                advanceFrame((byte)3, false);
                break;

            case 3:
                advanceFrame((byte)5, false);
                break;
            }
            // Walk offset from startDirection: 1 gives +x, 3 gives -x, 2 gives +y, 0 gives -y.
            moveOffsetX = startDirection != 1 ? startDirection == 3 ? -1 : 0 : 1;
            moveOffsetY = startDirection != 2 ? startDirection == 0 ? -1 : 0 : 1;
            // On home, the next tile is claimed only if walkable; if not, moved stays false and
            // the character walks in place.
            if(atHome) {
                int stepX = moveOffsetX * TileMap.tileWidth;
                int stepY = moveOffsetY * TileMap.tileWidth;
                if(isWalkable(homeX + stepX, homeY + stepY)) {
                    homeX += stepX;
                    homeY += stepY;
                    moved = true;
                } else
                {
                    moved = false;
                }
                if(delay > 0)
                    delay--;
            }
            if(moved)
                if(frameCounter == 0) {
                    posX += moveOffsetX * tilesPerStep;
                    posY += moveOffsetY * tilesPerStep;
                }
            // Walk animation advances once per frameDelay ticks, and animStep wraps at loopLimit.
            if(++frameCounter >= frameDelay) {
                frameCounter = 0;
                frameTimer--;
                if(frameTimer <= 0)
                    animStep++;
                if(animStep == loopLimit) {
                    animStep = 0;
                    frameTimer = 0;
                }
            }
            break;

        // Standing animation advances on every tick regardless of frameDelay.
        case -1:
            switch(direction) {
            case 0:
                advanceFrame((byte)1, false);
                break;

            case 1:
                advanceFrame((byte)2, true);
                break;

            case 2:
                advanceFrame((byte)0, false);
                break;

            case 3:
                advanceFrame((byte)2, false);
                break;
            }
            waiting = false;
            frameTimer--;
            if(frameTimer <= 0)
                animStep++;
            // Types 19 and 20 add actors 50 and 51 at fixed offsets while animStep is 2.
            if(type == 19 && animStep == 2 && visible)
                ActorManager.add(posX + 10, posY - 13, 50, 0, posY + 31);
            if(type == 20 && animStep == 2 && visible)
                ActorManager.add(posX + 8, posY - 6, 51, 0, posY + 31);
            // Wraps at the length of the type's first motion.
            if(animStep == (GameData.npcMotions[type] != null ? GameData.npcMotions[type][0].length : (byte)0)) {
                animStep = 0;
                frameTimer = 0;
            }
            break;

        case 16:
            animStep = 0;
            break;

        // Other actions play npcMotions[type][action], mirrored when facing 1, wrapping at that
        // motion's length.
        default:
            advanceFrame(action, direction == 1);
            frameTimer--;
            if(frameTimer <= 0)
                animStep++;
            if(animStep >= (GameData.npcMotions[type] != null ? GameData.npcMotions[type][action].length : (byte)0))
                animStep = 0;
            break;
        }
        accumX += posX;
        accumY += posY;
        // Autonomous modes decide only while animStep is 0.
        if(mode != -1)
        switch(mode) {
        // Wandering runs at eight moves per tile with one tick per move. After a walk, pendingWait
        // gives more walking checks, then the character stands with pendingWait refilled to
        // waitTime.
        case 0:
            if(animStep == 0) {
                stepLength = stepSize = 8;
                frameDelay = 1;
                switch(action) {
                case -2:
                    if(pendingWait > 0) {
                        pendingWait--;
                        nextAction = -2;
                    } else {
                        nextAction = -1;
                        pendingWait = waitTime;
                    }
                    break;

                // Standing counts pendingWait down, then picks a random direction and an action
                // from actions; a walk into a blocked tile becomes standing, and a walk sets
                // pendingWait to 1 for one further check.
                case -1:
                    if(pendingWait > 0) {
                        pendingWait--;
                        break;
                    }
                    byte dirs[] = {
                        0, 2, 3, 1
                    };
                    byte actions[] = {
                        -1, -2, -2, -2
                    };
                    setDirection(dirs[GameEngine.randomUpTo(dirs.length - 1)]);
                    int dx = targetDirection != 1 ? targetDirection == 3 ? -1 : 0 : 1;
                    int dy = targetDirection != 2 ? targetDirection == 0 ? -1 : 0 : 1;
                    int nextX = homeX + dx * TileMap.tileWidth;
                    int nextY = homeY + dy * TileMap.tileHeight;
                    nextAction = actions[GameEngine.randomUpTo(actions.length - 1)];
                    if(nextAction == -2 && !isWalkable(nextX, nextY))
                        nextAction = -1;
                    if(nextAction == -2)
                        pendingWait = 1;
                    else
                        pendingWait = waitTime;
                    break;
                }
            }
            break;

        // Patrol steers toward the current waypoint and, on reaching it, moves to the next one,
        // wrapping after the last; walking is requested again whenever the character is not
        // walking.
        case 1:
            targetX = path[pathIndex][0];
            targetY = path[pathIndex][1];
            if(posX < targetX)
                setDirection(1);
            else
            if(posX > targetX)
                setDirection(3);
            else
            if(posY < targetY)
                setDirection(2);
            else
            if(posY > targetY) {
                setDirection(0);
            } else {
                nextAction = -1;
                pathIndex = (byte)((pathIndex + 1) % path.length);
            }
            if(action != -2)
                nextAction = -2;
            break;
        }
    }

    /**
     * Queues this character and the shared overlays; depth keys come from posY + 30, so drawing
     * order follows each sprite's row.
     */
    public final void draw() {
        if(!visible || spriteId == -1)
            return;
        // No shadow for type 0 in fixed pose; type 40 gets a 32-pixel shadow, others 20.
        if(showShadow)
            if(type != 0 || !fixedPose)
                if(type == 40)
                    GameEngine.drawShadow(posX + 8, (posY - 4 - 4) + 4, 32, 8, 0, posY + 30);
                else
                    GameEngine.drawShadow(posX + 8, ((posY - 4 - 4) + 4) - 2, 20, 8, 0, posY + 30);
        // Type 40 uses hero table 0: x shifts by adjust column 0 or 1 depending on flip, y by
        // column 3.
        if(type == 40) {
            int drawX = posX - GameData.heroAdjust[0][animSeq[animSet][frameIndex]][flipped != 0 ? 1 : 0];
            int drawY = posY + GameData.heroAdjust[0][animSeq[animSet][frameIndex]][3];
            SpriteManager.drawByteParts(spriteId, GameData.heroFrames[0], GameData.heroClips[0], drawX + offsetX + 8, ((drawY - 4 + offsetY) - 4) + 4, animSeq[animSet][frameIndex], flipped != 0, posY + 30);
        } else
        if(type == 22) {
            int drawX = posX - GameData.effectAdjust[4][animSeq[5][frameIndex]][flipped != 0 ? 1 : 0];
            int drawY = posY + GameData.effectAdjust[4][animSeq[5][frameIndex]][3];
            SpriteManager.drawByteParts(spriteId, GameData.effectFrames[4], GameData.effectClips[4], drawX + offsetX + 8, ((drawY - 4 + offsetY) - 4) + 4, animSeq[5][frameIndex], flipped == 0, posY + 30);
        } else
        if(type == 8) {
            int drawX = posX - GameData.effectAdjust[7][animSeq[6][frameIndex]][flipped != 0 ? 1 : 0];
            int drawY = posY + GameData.effectAdjust[7][animSeq[6][frameIndex]][3];
            SpriteManager.drawByteParts(spriteId, GameData.effectFrames[7], GameData.effectClips[7], drawX + offsetX + 8, ((drawY - 4 + offsetY) - 4) + 4, animSeq[6][frameIndex], flipped != 0, posY + 30);
        } else
        if(GameData.npcClips[type] == null) {
            if(GameData.npcMotions[type] == null)
                SpriteManager.addImageItem(spriteId, posX + (16 - SpriteManager.getImage(spriteId).getWidth()) / 2, (posY - 4) + 4, 36, (byte)0, posY + 30);
            else
                SpriteManager.addImageItem(spriteId, posX + offsetX + 8, ((posY - 4 + offsetY) - 4) + 4, 36, (byte)0, posY + 30);
        } else
        if(GameData.npcFrames[type] == null)
            SpriteManager.addImageItemFromBytes(spriteId, posX + offsetX + 8, ((posY - 4 + offsetY) - 4) + 4, GameData.npcClips[type][frameIndex], 36, flipped == 0 ? (byte)0 : (byte)1, posY + 30);
        else {
            int depth = posY + 30;
            // The fixed pose is written into frameIndex itself, so it stays after fixedPose is
            // cleared.
            if(type == 0 && fixedPose)
                frameIndex = leaderFrame;
            // Types 39 and 33 use the fixed depth 20 instead of one based on their row.
            if(type == 39 || type == 33)
                depth = 20;
            SpriteManager.drawByteParts(spriteId, GameData.npcFrames[type], GameData.npcClips[type], posX + offsetX + 8, ((posY - 4 + offsetY) - 4) + 4, frameIndex, flipped != 0, depth);
        }
        // Emotes draw 40 pixels above the character.
        int emoteX = posX;
        int emoteY = posY - 40;
        int emoteDepth = posY + 30;
        // Sprite ids indexed by pendingEmote.
        short emoteSprites[] = {
            95, 96, 98, 99, 100, 101, 102, 103, 104, 105, 
            97
        };
        // Below 7, a strip of 21x19 cells plays cells 0, 1, 2 as emoteFrame / 4 over 12 draw
        // calls, then clears and resumes the script; it advances per draw call, not per update.
        if(pendingEmote != -1)
            if(pendingEmote < 7) {
                SpriteManager.addClippedImageItem(emoteSprites[pendingEmote], emoteX, emoteY, (emoteFrame / 4) * 21, 0, 21, 19, 36, (byte)0, emoteDepth);
                if(++emoteFrame >= 12) {
                    emoteFrame = 0;
                    pendingEmote = -1;
                    fireCallback();
                }
            } else {
                // From 7 up the icon bobs one pixel every four ticks, drawn 8 or 7 pixels higher
                // than the emote point.
                SpriteManager.addImageItem(emoteSprites[pendingEmote], emoteX, emoteY + (GameCanvas.tick % 8) / 4 - 8, 36, (byte)0, emoteDepth);
            }
        // Only a type 0 character draws the orb, centred 7 left and 18 above npcs[0]. While
        // standing or walking, each facing has a rest point; the orb snaps there once already
        // there or once the angle counter hits the listed value, and otherwise keeps orbiting.
        if(type == 0 && orbActive) {
            switch(action) {
            case -2:
            case -1:
                switch(direction) {
                case 0:
                    if(orbX == (short)(GameEngine.npcs[0].posX - 7) && orbY == (short)((GameEngine.npcs[0].posY - 18) + orbRadius) || orbAngle == 9) {
                        orbX = (short)(GameEngine.npcs[0].posX - 7);
                        orbY = (short)((GameEngine.npcs[0].posY - 18) + orbRadius);
                    } else {
                        updateOrb();
                    }
                    break;

                case 1:
                    if(orbX == (short)(GameEngine.npcs[0].posX - 7 - orbRadius) && orbY == (short)(GameEngine.npcs[0].posY - 18) || orbAngle == 6) {
                        orbX = (short)(GameEngine.npcs[0].posX - 7 - orbRadius);
                        orbY = (short)(GameEngine.npcs[0].posY - 18);
                    } else {
                        updateOrb();
                    }
                    break;

                case 2:
                    if(orbX == (short)(GameEngine.npcs[0].posX - 7) && orbY == (short)(GameEngine.npcs[0].posY - orbRadius)) {
                        orbX = (short)(GameEngine.npcs[0].posX - 7);
                        orbY = (short)((GameEngine.npcs[0].posY - 18) - orbRadius);
                    } else
                    if(orbAngle == 3) {
                        orbX = (short)(GameEngine.npcs[0].posX - 7);
                        orbY = (short)((GameEngine.npcs[0].posY - 18) - orbRadius);
                    } else {
                        updateOrb();
                    }
                    break;

                case 3:
                    if(orbX == (short)(GameEngine.npcs[0].posX - 7 + orbRadius) && orbY == (short)(GameEngine.npcs[0].posY - 18)) {
                        orbX = (short)((GameEngine.npcs[0].posX - 7) + orbRadius);
                        orbY = (short)(GameEngine.npcs[0].posY - 18);
                    } else
                    if(orbAngle == 0) {
                        orbX = (short)((GameEngine.npcs[0].posX - 7) + orbRadius);
                        orbY = (short)(GameEngine.npcs[0].posY - 18);
                    } else {
                        updateOrb();
                    }
                    break;
                }
                break;
            }
            // (tick % 12) / 3 gives 0 to 3 and picks sprite and nudge; depth orbY + 37.
            SpriteManager.addImageItemFromBytes(229, orbX + orbShiftX[(GameCanvas.tick % 12) / 3], orbY + orbShiftY[(GameCanvas.tick % 12) / 3], orbSprites[(GameCanvas.tick % 12) / 3], 36, (byte)0, orbY + 30 + 7);
        }
        // Each type 35 character gets a straight snake body: facing 3 anchors it 27 right and 5
        // above the character; other facings reuse the last static anchor. Seven 64-pixel segments
        // precede an end piece at +448.
        for(int n = 0; n < GameEngine.npcs.length; n++)
            if(GameEngine.npcs[n].type == 35) {
                snakeNpc = (byte)n;
                switch(GameEngine.npcs[snakeNpc].startDirection) {
                case 3:
                    snakeX = GameEngine.npcs[snakeNpc].posX + 27;
                    snakeY = GameEngine.npcs[snakeNpc].posY - 5;
                    break;
                }
                SpriteManager.addImageItemFromBytes(227, snakeX, snakeY, snakeClips[2], 36, (byte)0, snakeY + 30 - 3);
                SpriteManager.addImageItemFromBytes(227, snakeX + 64, snakeY, snakeClips[2], 36, (byte)0, snakeY + 30);
                SpriteManager.addImageItemFromBytes(227, snakeX + 128, snakeY, snakeClips[2], 36, (byte)0, snakeY + 30);
                SpriteManager.addImageItemFromBytes(227, snakeX + 192, snakeY, snakeClips[2], 36, (byte)0, snakeY + 30);
                SpriteManager.addImageItemFromBytes(227, snakeX + 256, snakeY, snakeClips[2], 36, (byte)0, snakeY + 30);
                SpriteManager.addImageItemFromBytes(227, snakeX + 320, snakeY, snakeClips[2], 36, (byte)0, snakeY + 30);
                SpriteManager.addImageItemFromBytes(227, snakeX + 384, snakeY, snakeClips[2], 36, (byte)0, snakeY + 30);
                SpriteManager.addImageItemFromBytes(227, snakeX + 448, snakeY - 3, snakeClips[1], 36, (byte)1, snakeY + 30);
            }

        // Fixed snake shapes at absolute coordinates: head sprite 215 and body sprite 227 with
        // snakeClips pieces, the byte argument carrying the same flip flag npc frames pass.
        switch(snakeLayout) {
        case 26:
            SpriteManager.addImageItemFromBytes(215, 320, 304, snakeHeadClips[2], 36, (byte)0, 334);
            SpriteManager.addImageItemFromBytes(227, 327, 272, snakeClips[3], 36, (byte)0, 302);
            SpriteManager.addImageItemFromBytes(227, 327, 208, snakeClips[3], 36, (byte)0, 238);
            SpriteManager.addImageItemFromBytes(227, 325, 144, snakeClips[4], 36, (byte)1, 174);
            SpriteManager.addImageItemFromBytes(227, 297, 142, snakeClips[5], 36, (byte)0, 172);
            SpriteManager.addImageItemFromBytes(227, 293, 114, snakeClips[4], 36, (byte)1, 144);
            SpriteManager.addImageItemFromBytes(227, 230, 113, snakeClips[2], 36, (byte)0, 143);
            SpriteManager.addImageItemFromBytes(227, 166, 113, snakeClips[2], 36, (byte)0, 143);
            SpriteManager.addImageItemFromBytes(227, 139, 114, snakeClips[4], 36, (byte)0, 144);
            SpriteManager.addImageItemFromBytes(227, 137, 144, snakeClips[5], 36, (byte)1, 174);
            SpriteManager.addImageItemFromBytes(227, 108, 145, snakeClips[4], 36, (byte)0, 175);
            SpriteManager.addImageItemFromBytes(227, 105, 209, snakeClips[3], 36, (byte)0, 239);
            SpriteManager.addImageItemFromBytes(227, 105, 273, snakeClips[3], 36, (byte)0, 303);
            SpriteManager.addImageItemFromBytes(227, 108, 302, snakeClips[5], 36, (byte)0, 332);
            SpriteManager.addImageItemFromBytes(227, 136, 304, snakeClips[4], 36, (byte)1, 334);
            SpriteManager.addImageItemFromBytes(227, 142, 368, snakeClips[0], 36, (byte)0, 340);
            break;

        case 69:
            SpriteManager.addImageItemFromBytes(215, 152, 256, snakeHeadClips[2], 36, (byte)0, 286);
            SpriteManager.addImageItemFromBytes(227, 164, 218, snakeClips[4], 36, (byte)0, 248);
            SpriteManager.addImageItemFromBytes(227, 192, 216, snakeClips[2], 36, (byte)0, 246);
            SpriteManager.addImageItemFromBytes(227, 256, 214, snakeClips[5], 36, (byte)1, 244);
            SpriteManager.addImageItemFromBytes(227, 256, 184, snakeClips[3], 36, (byte)0, 214);
            SpriteManager.addImageItemFromBytes(227, 256, 120, snakeClips[4], 36, (byte)1, 150);
            SpriteManager.addImageItemFromBytes(227, 228, 118, snakeClips[5], 36, (byte)0, 148);
            SpriteManager.addImageItemFromBytes(227, 225, 88, snakeClips[4], 36, (byte)1, 118);
            SpriteManager.addImageItemFromBytes(227, 161, 86, snakeClips[2], 36, (byte)0, 116);
            SpriteManager.addImageItemFromBytes(227, 133, 88, snakeClips[4], 36, (byte)0, 118);
            SpriteManager.addImageItemFromBytes(227, 131, 152, snakeClips[3], 36, (byte)0, 182);
            SpriteManager.addImageItemFromBytes(227, 131, 182, snakeClips[5], 36, (byte)1, 212);
            SpriteManager.addImageItemFromBytes(227, 67, 182, snakeClips[2], 36, (byte)0, 212);
            SpriteManager.addImageItemFromBytes(227, 3, 182, snakeClips[1], 36, (byte)0, 212);
            break;

        case 73:
            SpriteManager.addImageItemFromBytes(215, 288, 284, snakeHeadClips[0], 36, (byte)0, 314);
            SpriteManager.addImageItemFromBytes(227, 320, 280, snakeClips[2], 36, (byte)0, 310);
            SpriteManager.addImageItemFromBytes(227, 384, 280, snakeClips[2], 36, (byte)0, 310);
            SpriteManager.addImageItemFromBytes(227, 448, 278, snakeClips[5], 36, (byte)1, 308);
            SpriteManager.addImageItemFromBytes(227, 450, 249, snakeClips[4], 36, (byte)0, 279);
            SpriteManager.addImageItemFromBytes(227, 479, 247, snakeClips[5], 36, (byte)1, 277);
            SpriteManager.addImageItemFromBytes(227, 479, 218, snakeClips[3], 36, (byte)0, 248);
            SpriteManager.addImageItemFromBytes(227, 477, 155, snakeClips[4], 36, (byte)1, 185);
            SpriteManager.addImageItemFromBytes(227, 449, 153, snakeClips[5], 36, (byte)0, 183);
            SpriteManager.addImageItemFromBytes(227, 446, 124, snakeClips[3], 36, (byte)0, 154);
            SpriteManager.addImageItemFromBytes(227, 444, 60, snakeClips[4], 36, (byte)1, 90);
            SpriteManager.addImageItemFromBytes(227, 380, 58, snakeClips[1], 36, (byte)0, 88);
            break;
        }
        // The sleep sprite cycles four clips every three ticks at a fixed point with depth 2000.
        if(showSleep)
            SpriteManager.addImageItemFromBytes(106, 350, 300, sleepClips[(GameCanvas.tick % 12) / 3], 36, (byte)0, 2000);
    }

    /**
     * Places the orb at the centre plus orbRadius times the sine and cosine of 30 * orbAngle
     * degrees, divided by 1000 from fixed point; y subtracts the cosine, so angle 0 sits 27 pixels
     * above the centre. The counter moves on even ticks only and wraps between 0 and 11.
     */
    private void updateOrb() {
        orbX = (short)((GameEngine.npcs[0].posX - 7) + orbRadius * SpriteManager.sinFixed(30 * orbAngle) / 1000);
        orbY = (short)((GameEngine.npcs[0].posY - 18) - orbRadius * SpriteManager.cosFixed(30 * orbAngle) / 1000);
        if(GameCanvas.tick % 2 == 0) {
            if(clockwise)
                orbAngle--;
            else
                orbAngle++;
            if(orbAngle == 12)
                orbAngle = 0;
            if(orbAngle == -1)
                orbAngle = 11;
        }
    }

    /**
     * Restarts the emote at its first cell; draw() advances it.
     */
    public final void setEmote(int emote) {
        pendingEmote = emote;
        emoteFrame = 0;
    }

    public final int getHomeX() {
        return homeX;
    }

    /**
     * Adds back the one removed in resetHome, giving a row comparable with posY.
     */
    public final int getHomeY() {
        return homeY + 1;
    }

    /**
     * Type 35 passes everywhere; other types need walkable terrain, no character on the tile and
     * no spawn hit.
     */
    private boolean isWalkable(int x, int y) {
        TileMap map = GameEngine.tileMap;
        if(type == 35)
            return true;
        if(!map.isWalkable(x, y))
            return false;
        if(GameEngine.findNpcAt(x, y) != -1)
            return false;
        return map.hitTestSpawn(x, y) == -1;
    }

    /**
     * One-tile probe: the loop runs once, so the result is 1 when the offset tile is walkable and
     * Integer.MAX_VALUE otherwise.
     */
    private int tryStep(int x, int y, int dx, int dy) {
        int range = 1;
        for(int step = 1; step <= range; step++)
            if(isWalkable(x + dx, y + dy))
                return range;

        return 0x7fffffff;
    }

    /**
     * Checks min(distance, 1) tiles from home, so a MAX_VALUE cost still checks just the adjacent
     * tile.
     */
    private boolean canMoveAlong(int dx, int dy, int distance) {
        byte maxSteps = 1;
        for(int step = 1; step <= Math.min(distance, maxSteps); step++)
            if(!isWalkable(homeX + dx * step, homeY + dy * step))
                return false;

        return true;
    }

    /**
     * Only one callback can be pending; a new call replaces the old one.
     */
    public final void setCallback(ScriptRunner runner, short label) {
        callback = runner;
        callbackArg = label;
    }

    /**
     * Sends the runner to the stored label and clears it, so each setCallback resumes the script
     * at most once.
     */
    public final void fireCallback() {
        callback.gotoLabel(callbackArg);
        callback = null;
    }

    /**
     * The target is in pixels; update() steers toward it tile by tile, stops on arrival and fires
     * the callback, while keys are ignored meanwhile.
     */
    public final void startPath(int x, int y) {
        targetX = x;
        targetY = y;
        nextAction = -2;
        pathing = true;
    }

    /**
     * reverse turns the character around, (startDirection + 2) % 4, so 1 becomes 3; the walk lasts
     * frames tiles and then fires the callback.
     */
    public final void startScripted(boolean reverse, int frames) {
        if(reverse)
            targetDirection = (startDirection + 2) % 4;
        delay = frames;
        nextAction = -2;
        scripted = true;
    }

    /**
     * Indexes stepSizes {16, 8, 4, 2, 1}: a higher index means fewer moves per tile; indices past
     * the end are ignored, and the change applies at the next home tile.
     */
    public final void setStepSize(int speed) {
        if(speed >= stepSizes.length)
            return;
        stepSize = stepSizes[speed];
    }

    /**
     * Indexes frameDelays {5, 4, 3, 2, 1}: a higher index means fewer ticks per move; indices past
     * the end are ignored.
     */
    public final void setFrameDelay(int speed) {
        if(speed >= frameDelays.length)
            return;
        frameDelay = frameDelays[speed];
    }

    /**
     * Unlike init, no per-type sprite overrides apply here; types 3 and 0 also switch the engine's
     * leader animation and inDemonForm on and off.
     */
    final void setType(int newType) {
        type = (byte)newType;
        spriteId = GameEngine.findImageIndex("s" + newType);
        if(newType == 3) {
            GameEngine.forceLeaderAnim();
            GameEngine.inDemonForm = true;
        }
        if(newType == 0) {
            GameEngine.resetLeaderAnim();
            GameEngine.inDemonForm = false;
        }
    }

    /**
     * Moves instantly and makes the new spot home, so no partial step carries over.
     */
    public final void setPosition(int x, int y, int dir) {
        visible = true;
        posX = x;
        posY = y;
        nextDirection = dir;
        startDirection = nextDirection;
        targetDirection = startDirection;
        direction = nextDirection;
        resetHome();
    }

    /**
     * Also releases the sprite image; draw() skips the character while visible is false.
     */
    public final void hide() {
        visible = false;
        SpriteManager.releaseImage(spriteId);
    }

    /**
     * Reads flat x, y pairs into waypoints, dropping an odd trailing value, and switches to patrol
     * mode.
     */
    final void setPath(short points[]) {
        mode = 1;
        path = new short[points.length / 2][2];
        for(int i = 0; i < path.length; i++) {
            path[i][0] = points[i << 1];
            path[i][1] = points[1 + (i << 1)];
        }

    }

    /**
     * Takes effect at the next home tile, where update() copies it into direction and
     * startDirection.
     */
    public final void setDirection(int dir) {
        targetDirection = dir;
        nextDirection = dir;
    }

    /**
     * Committed to action at the next home tile.
     */
    public final void setAction(int newAction) {
        nextAction = (byte)newAction;
    }

    static {
        // Defaults shared by all instances: orb radius 27 and a wander wait of 3.
        fixedPose = false;
        leaderFrame = 0;
        waitTime = 3;
        snakeLayout = 0;
        orbRadius = 27;
        snakeX = 0;
        snakeY = 0;
        showSleep = false;
        // stepSizes holds moves per tile and frameDelays ticks per move, both from slowest to
        // fastest.
        stepSizes = (new byte[] {
            16, 8, 4, 2, 1
        });
        frameDelays = (new byte[] {
            5, 4, 3, 2, 1
        });
        orbActive = false;
    }
}
