/*
 * Runs a compiled event script. Once per frame, each runner checks whether its trigger holds; once
 * it fires, it steps through a tree of commands that change game state. Operands are 16-bit codes
 * resolved through the shared static pools stringPool, intPool and arrayPool, which must be filled
 * before parseHeader, load or update run. load turns the flat command list into nested Vectors
 * whose entries carry run statuses and a label path. execute starts a command, and gotoLabel walks
 * that label path to mark the command finished and move the enclosing block's cursor. Conditions
 * and assignments use a small text language of comparisons, & and @ logic and integer arithmetic
 * over named game variables.
 */
import java.util.Vector;

public final class ScriptRunner {
    /**
     * Shared by all runners: strings addressed by an operand's low 13 bits, holding integer text,
     * conditions, expressions and display text.
     */
    static String[] stringPool;
    static int[] intPool;
    static short[][] arrayPool;
    /**
     * Label paths such as "|3|5" for every entry built by any runner, in creation order. An
     * entry's slot 1 holds its position in this list, so all runners share one numbering until
     * reset clears it.
     */
    private static Vector stringRefs = new Vector();
    /**
     * Root block of this runner's tree. Slot 0 is the block type, slot 1 the status ("2" once
     * finished), slot 2 the cursor, and the entries follow.
     */
    private Vector commands = new Vector();

    /**
     * Kind 4 reads intPool and kind 5 is a literal from 0 to 8191. Kind 6 is that literal negated,
     * and kind 0 parses a pool string with parseInteger, so names like money work. Example: 0xA005
     * read as a short has kind 5 and returns 5. Any other kind yields Integer.MAX_VALUE, the same
     * sentinel parseInteger returns.
     */
    static int decodeInt(short raw) {
        // 高三位为操作数类型，低13位为索引或数值
        switch ((raw >> 13) & 7) {
        case 4:
            return intPool[raw & 8191];

        case 5:
            return raw & 8191;

        case 6:
            return -(raw & 8191);

        case 0:
            return parseInteger(stringPool[raw & 8191]);

        }
        return Integer.MAX_VALUE;
    }

    /**
     * Kind 1 evaluates the pool string as a condition. Kind 7 is a literal where a zero payload
     * means true and any nonzero payload means false. Every other kind is false.
     */
    static boolean decodeBool(short raw) {
        // 高三位为操作数类型，低13位为索引或数值
        switch ((raw >> 13) & 7) {
        case 1:
            return evalBoolExpr(stringPool[raw & 8191]);

        case 7:
            return (raw & 8191) == 0;

        }
        return false;
    }

    /**
     * The kind bits are ignored here. The null index yields the text "null", which callers compare
     * against. Other strings pass through formatText, so <int ...> tags are filled in with values
     * current at call time.
     */
    static String decodeString(short raw) {
        // 索引 8191 表示空引用
        int index;
        if ((index = raw & 8191) == 8191)
            return "null";
        return formatText(stringPool[index]);
    }

    static short[] decodeArray(short raw) {
        // 索引 8191 表示空引用
        int index;
        if ((index = raw & 8191) == 8191)
            return null;
        return arrayPool[index];
    }

    /**
     * Clears every shared table together. Trees built earlier keep label positions into
     * stringRefs, so running them after this would make gotoLabel read an emptied list.
     */
    static void reset() {
        stringRefs.removeAllElements();
        stringPool = null;
        intPool = null;
        arrayPool = null;
    }

    /**
     * The root block is type 1, so top-level commands run one after another; labels start with an
     * empty prefix, giving paths like "|3" and "|7|4".
     */
    public final void load(short rawCommand[][]) {
        commands = buildTree(rawCommand, 0, rawCommand.length, "", 1);
    }

    /**
     * Reads the trigger from rawCommand, which must be assigned first. Operand 1 is the event slot
     * and operand 3 the stay flag. Operand 2 is a text whose part after the first space is a comma
     * list. The list's first item picks stepType, and an unknown word gives -1, which update never
     * matches. Example: "x area,10,20,30,40" gives stepType 0 and areaBounds {9,20,30,40}, with
     * the first number reduced by one. rawCommand is nulled at the end, so it must be set again
     * before any further call.
     */
    public final void parseHeader() {
        eventIndex = decodeInt(rawCommand[1]);
        String s = decodeString(rawCommand[2]);
        // With no space, indexOf returns -1 and the whole text is kept.
        s = s.substring(s.indexOf(' ') + 1, s.length());
        String as[] = split(s, ",");
        String s2;
        if ((s2 = as[0]).equals("area")) {
            stepType = 0;
            areaBounds = (new int[] {
                parseInteger(as[1]) - 1, parseInteger(as[2]), parseInteger(as[3]), parseInteger(as[4])
            });
        } else
        if (s2.equals("nextArea")) {
            stepType = 3;
            areaBounds = (new int[] {
                parseInteger(as[1]) - 1, parseInteger(as[2]), parseInteger(as[3]), parseInteger(as[4])
            });
        } else
        if (s2.equals("sprite")) {
            spriteIndices = new int[as.length - 1];
            for (int i = 0; i < spriteIndices.length; i++)
                spriteIndices[i] = parseInteger(as[i + 1]);

            stepType = 1;
            stayFlag = false;
        } else
        if (s2.equals("null")) {
            stepType = 2;
        } else
        if (s2.equals("expression")) {
            stepType = 4;
            expression = as[1];
        } else {
            stepType = -1;
        }
        // Assigned after the branches, so it overrides the false set for sprite triggers.
        stayFlag = decodeBool(rawCommand[3]);
        rawCommand = null;
    }

    /**
     * Called once per frame. The trigger is tested only when the runner is idle, controls are on,
     * and the current player's posX equals homeX and posY equals homeY plus one. While waiting,
     * the tree advances one step per frame. When the root finishes, any frozen NPC is restored,
     * the tree is re-armed unless the event slot now holds a nonzero value, and controls are
     * re-enabled.
     */
    public final void update() {
        // A nonzero event slot means this event is resolved, so the runner stays dormant; a
        // negative eventIndex means there is no slot to check.
        if (eventIndex >= 0 && SceneLoader.eventValues[eventIndex] != 0)
            return;
        if (!waiting && SceneLoader.controlsEnabled)
        {
            int i = GameEngine.npcs[GameEngine.currentPlayerIndex].homeX;
            int j = GameEngine.npcs[GameEngine.currentPlayerIndex].homeY;
            if (GameEngine.npcs[GameEngine.currentPlayerIndex].posX == i && GameEngine.npcs[GameEngine.currentPlayerIndex].posY == j + 1)
            {
                // For sprite and nextArea triggers, the probe point moves ahead according to
                // startDirection; e.g. direction 1 moves it 24 right and 8 up from the home point.
                // Direction values other than 0 to 3 leave it unmoved.
                if (stepType == 1 || stepType == 3)
                {
                    switch (GameEngine.npcs[GameEngine.currentPlayerIndex].startDirection) {
                    case 0:
                        i += 8;
                        j -= 24;
                        break;

                    case 1:
                        i += 24;
                        j -= 8;
                        break;

                    case 2:
                        i += 8;
                        j += 8;
                        break;

                    case 3:
                        i -= 8;
                        j -= 8;
                        break;
                    }
                }
                switch (stepType) {
                case 0:
                case 3:
                    // inArea starts true, so an area trigger fires only after the probe has been
                    // outside once. After firing, it cannot fire again until the probe leaves.
                    // With stayFlag set, inArea is never set here, and the trigger fires whenever
                    // the probe is inside while GameCanvas.stateLocked holds.
                    if (inArea) {
                        if (!SpriteManager.rectsOverlap(i, j, 0, 0, areaBounds[0], areaBounds[1], areaBounds[2], areaBounds[3]))
                            inArea = false;
                    } else
                    if (SpriteManager.rectsOverlap(i, j, 0, 0, areaBounds[0], areaBounds[1], areaBounds[2], areaBounds[3]))
                        if (!stayFlag) {
                            inArea = true;
                            waiting = true;
                        } else
                        if (GameCanvas.stateLocked) {
                            waiting = true;
                        }
                    break;

                case 1:
                    // Only while stateLocked holds, fires on the first listed visible NPC whose
                    // 16x16 box at posX/posY overlaps the probe. That NPC's movement state is
                    // copied into the static saved fields and the NPC is frozen; commitPending
                    // restores it when the script ends.
                    if (spriteIndices != null && GameCanvas.stateLocked)
                    {
                        for (int k = 0; k < spriteIndices.length; k++) {
                            if (GameEngine.npcs[spriteIndices[k]].visible && SpriteManager.rectsOverlap(i, j, 0, 0, GameEngine.npcs[spriteIndices[k]].posX, GameEngine.npcs[spriteIndices[k]].posY, 16, 16))
                            {
                                waiting = true;
                                pausedNpc = (byte)spriteIndices[k];
                                savedMode = GameEngine.npcs[spriteIndices[k]].mode;
                                savedAnimStep = GameEngine.npcs[spriteIndices[k]].animStep;
                                savedFrameTimer = GameEngine.npcs[spriteIndices[k]].frameTimer;
                                savedAction = GameEngine.npcs[spriteIndices[k]].action;
                                savedNextAction = GameEngine.npcs[spriteIndices[k]].nextAction;
                                savedStartDirection = GameEngine.npcs[spriteIndices[k]].startDirection;
                                savedTargetDirection = GameEngine.npcs[spriteIndices[k]].targetDirection;
                                savedDirection = GameEngine.npcs[spriteIndices[k]].direction;
                                savedNextDirection = GameEngine.npcs[spriteIndices[k]].nextDirection;
                                // Mode -1 is kept and any other mode becomes 0; actions -1 and -2
                                // are both set to -1 with their timers zeroed.
                                if (GameEngine.npcs[spriteIndices[k]].mode != - 1)
                                    GameEngine.npcs[spriteIndices[k]].mode = 0;
                                if (GameEngine.npcs[spriteIndices[k]].action == - 1 || GameEngine.npcs[spriteIndices[k]].action == -2)
                                {
                                    GameEngine.npcs[spriteIndices[k]].action = - 1;
                                    GameEngine.npcs[spriteIndices[k]].nextAction = - 1;
                                    GameEngine.npcs[spriteIndices[k]].frameTimer = 0;
                                    GameEngine.npcs[spriteIndices[k]].animStep = 0;
                                }
                                if (GameEngine.npcs[spriteIndices[k]].type == 33)
                                    GameEngine.npcs[spriteIndices[k]].setAction(7);
                                break;
                            }
                        }

                    }
                    break;

                // A null trigger fires on the first frame that the position check passes.
                case 2:
                    waiting = true;
                    break;

                case 4:
                    if (evalBoolExpr(expression))
                        waiting = true;
                    break;
                }
            }
        }
        // A type 1 root whose current command waits on a callback stays on that command across
        // frames.
        if (waiting) {
            executeBranch(commands);
            // Root status "2" means every top-level entry has finished.
            if (parseInteger((String)commands.elementAt(1)) == 2) {
                commitPending();
                waiting = false;
                // Resetting lets the same script fire again later. If the script stored a nonzero
                // value in its slot, the tree stays finished and the dormant check above keeps it
                // off.
                if (eventIndex < 0 || SceneLoader.eventValues[eventIndex] == 0) {
                    resetBranch(commands);
                    SceneLoader.controlsEnabled = true;
                }
            }
        }
        // Set by opcode 81, which ends the script from inside a command; the re-arm and restore
        // happen here, after executeBranch has returned.
        if (flushPending) {
            if (eventIndex < 0 || SceneLoader.eventValues[eventIndex] == 0)
                resetBranch(commands);
            SceneLoader.controlsEnabled = true;
            flushPending = false;
            commitPending();
        }
    }

    /**
     * Restores the NPC frozen by a sprite trigger. Mode is always restored; the rest of the saved
     * state only if the NPC's action is still -1, so an action assigned during the script is kept.
     * pausedNpc goes back to -1, so a second call does nothing.
     */
    private static void commitPending() {
        Hero n;
        if (pausedNpc != -1) {
            (n = GameEngine.npcs[pausedNpc]).mode = savedMode;
            if (n.action == - 1) {
                n.action = savedAction;
                n.nextAction = savedNextAction;
                n.animStep = savedAnimStep;
                n.frameTimer = savedFrameTimer;
                n.startDirection = savedStartDirection;
                n.targetDirection = savedTargetDirection;
                n.direction = savedDirection;
                n.nextDirection = savedNextDirection;
            }
            pausedNpc = -1;
        }
    }

    /**
     * Removes only ' ' characters, so operands split out of a stored condition carry no spaces
     * into evalCondition and evalKeyword.
     */
    private static String stripSpaces(String s) {
        StringBuffer x = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c;
            if ((c = s.charAt(i)) != ' ')
                x.append(c);
        }

        return x.toString();
    }

    /**
     * Builds a leaf entry. Slot 0 is the run status (0 new, 1 started, 2 done) and slot 1 the
     * label's position in stringRefs. From slot 2 on comes a copy of the raw command, so slot 2
     * holds the opcode and slot 3 onward its operands.
     */
    private void addEntry(Vector v, short cmd, String label, short args[]) {
        short n[] = new short[args.length + 2];
        n[0] = 0;
        stringRefs.addElement(label);
        n[1] = (short)(stringRefs.size() - 1);
        System.arraycopy(args, 0, n, 2, args.length);
        v.addElement(n);
    }

    /**
     * Turns lines[start..end) into a block whose slots 0 to 2 hold type, status and cursor as
     * strings. A nested block gets its opening line as the slot 3 entry. Because the range runs
     * one past the matching close, the closing line is its last entry. Label numbers start at 3 in
     * step with slot positions, so a label's last number is the entry's slot; e.g. the fifth entry
     * of block "|3" is "|3|7".
     */
    private Vector buildTree(short lines[][], int start, int end, String prefix, int type) {
        int seq = 3;
        Vector container;
        (container = new Vector()).addElement("" + type);
        container.addElement("0");
        container.addElement("3");
        if (start > 0)
            addEntry(container, (short)0, prefix + "|" + seq++, lines[start - 1]);
        // Each opening opcode becomes one nested Vector, and i jumps to its matching close. 239
        // blocks are type 0, whose body entries run together; 253, 251 and 255 blocks are type 1,
        // whose entries run one at a time.
        for (int i = start; i < end; i++) {
            String label = prefix + "|" + seq++;
            switch (lines[i][0]) {
            case 239:
                int end1;
                container.addElement(buildTree(lines, i + 1, (end1 = findMatchingEnd(lines, i, (short)239, (short)238)) + 1, label, 0));
                i = end1;
                break;

            case 253:
                int end2;
                container.addElement(buildTree(lines, i + 1, (end2 = findMatchingEnd(lines, i, (short)253, (short)252)) + 1, label, 1));
                i = end2;
                break;

            case 251:
                int end3;
                container.addElement(buildTree(lines, i + 1, (end3 = findMatchingEnd(lines, i, (short)251, (short)250)) + 1, label, 1));
                i = end3;
                break;

            case 255:
                int end4;
                container.addElement(buildTree(lines, i + 1, (end4 = findMatchingEnd(lines, i, (short)255, (short)254)) + 1, label, 1));
                i = end4;
                break;

            default:
                addEntry(container, (short)0, label, lines[i]);
                break;
            }
        }

        return container;
    }

    /**
     * Returns the slot of the first 237 entry directly inside v. Nested blocks are skipped, so a
     * marker inside an inner block never matches. Returns -1 when there is none.
     */
    private int findMarker(Vector v) {
        for (int i = 3; i < v.size(); i++) {
            Object o;
            if (!((o = v.elementAt(i)) instanceof Vector)) {
                short n[] = (short[])o;
                switch (n[2]) {
                case 237:
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Counts nesting from start, which must be the opening line, so depth is 1 after it. Example:
     * opcodes 255, x, 255, 254, 254 from 0 give depths 1, 1, 2, 1, 0 and return 4. Returns -1 when
     * no close balances the open.
     */
    private int findMatchingEnd(short cmds[][], int start, short open, short close) {
        int depth = 0;
        for (int i = start; i < cmds.length; i++) {
            short cmd;
            if ((cmd = cmds[i][0]) == open)
                depth++;
            else
            if (cmd == close) {
                depth--;
                if (depth == 0)
                    return i;
            }
        }

        return -1;
    }

    /**
     * Marks the entry at stringRefs position i finished and advances the blocks on its path.
     * execute calls this when a command completes, and cmd[1], the same position, is what
     * setCallback and setListener receive.
     */
    public final void gotoLabel(int i) {
        String ref = (String)stringRefs.elementAt(i);
        walkBranch(commands, ref);
    }

    /**
     * Follows ref one level at a time: the number after the first '|' is a slot in v, and the rest
     * of ref goes to that child. Example: "|3|7" reads slot 3 of v, then slot 7 of that block with
     * ref "|7". Returns 2 when v has finished, else 0; an empty block counts as finished.
     */
    private short walkBranch(Vector v, String ref) {
        if (v.size() <= 0)
            return 2;
        int i;
        // At the last level there is no further '|', so the rest of ref is the number.
        if ((i = ref.indexOf('|', 1)) == -1)
            i = ref.length();
        int n2;
        int id = parseInteger((String)v.elementAt(0));
        String s = ref.substring(1, i);
        int idx = parseInteger(s);
        switch (id) {
        // Sequential block: the finished entry is taken to be the one under the cursor, so the
        // cursor moves one slot on. Finishing the last slot, which for a nested block is its
        // closing entry, finishes the block.
        case 1:
            Object o;
            if ((o = v.elementAt(idx)) instanceof Vector)
            {
                if (walkBranch((Vector)o, ref.substring(i, ref.length())) == 2)
                {
                    v.setElementAt("" + (parseInteger((String)v.elementAt(2)) + 1), 2);
                    if (idx == v.size() - 1) {
                        v.setElementAt("2", 1);
                        return 2;
                    } else {
                        return 0;
                    }
                } else {
                    return 0;
                }
            }
            v.setElementAt("" + (parseInteger((String)v.elementAt(2)) + 1), 2);
            ((short[])v.elementAt(idx))[0] = 2;
            if (idx == v.size() - 1) {
                v.setElementAt("2", 1);
                return 2;
            } else {
                return 0;
            }

        // Parallel block: marks the target finished, then rechecks every body entry between the
        // opening slot 3 and the closing last slot. The block finishes only when all of them have.
        case 0:
            n2 = 2;
            for (int j = 4; j < v.size() - 1; j++) {
                Object o1;
                if ((o1 = v.elementAt(j)) instanceof Vector) {
                    Vector v1 = (Vector)o1;
                    if (j == idx) {
                        if (walkBranch(v1, ref.substring(i, ref.length())) != 2)
                            n2 = 0;
                        continue;
                    }
                    if (parseInteger((String)v1.elementAt(1)) != 2)
                    {
                        n2 = 0;
                        continue;
                    }
                    continue;
                }
                short n4[] = (short[])o1;
                if (j == idx)
                    n4[0] = 2;
                if (n4[0] != 2)
                    n2 = 0;
            }

            v.setElementAt("" + n2, 1);
            return (short)n2;

        default:
            return 2;
        }
    }

    /**
     * Runs one step of block v; finished blocks are skipped. A type 0 block starts every body
     * entry, and execute ignores entries already started, so repeating this each frame is
     * harmless. A type 1 block acts only on the entry under its cursor, handling control opcodes
     * here and passing every other opcode to execute.
     */
    private void executeBranch(Vector v) {
        if (v.size() <= 0)
            return;
        int i;
        if ((i = parseInteger((String)v.elementAt(1))) == 2)
            return;
        switch (i = parseInteger((String)v.elementAt(0))) {
        case 0:
            for (int j = 4; j < v.size() - 1; j++) {
                Object o;
                if ((o = v.elementAt(j)) instanceof Vector)
                    executeBranch((Vector)o);
                else
                    execute((short[])o);
            }

            break;

        case 1:
            int index;
            Object entry;
            // A nested block under the cursor takes this step; the cursor passes it only when
            // walkBranch reports the block finished.
            if ((entry = v.elementAt(index = parseInteger((String)v.elementAt(2)))) instanceof Vector)
            {
                executeBranch((Vector)entry);
                return;
            }
            short command[] = (short[])entry;
            switch (command[2]) {
            // Closing entry: gotoLabel marks it finished, and since it is the last slot the block
            // finishes and its parent advances.
            case 238:
            case 250:
            case 254:
                v.setElementAt("" + (parseInteger((String)v.elementAt(2)) + 1), 2);
                gotoLabel(((short[])v.elementAt(index))[1]);
                break;

            // Closing entry of a 253 loop: the cursor returns to slot 3, the loop head, which
            // re-tests the condition within this same call.
            case 252:
                v.setElementAt("" + 3, 2);
                executeBranch(v);
                break;

            // Opening entries without a condition just step over themselves.
            case 239:
            case 251:
                v.setElementAt("" + (parseInteger((String)v.elementAt(2)) + 1), 2);
                executeBranch(v);
                break;

            // Loop head: operand 3 indexes the condition text. True resets every entry of the
            // loop, nested blocks included, to unstarted and continues at slot 4. False jumps to
            // the closing slot and finishes it, ending the loop.
            case 253:
                int whileCondition = command[3];
                if (evalBoolExpr(stripSpaces(stringPool[whileCondition & 8191])))
                {
                    resetBranch(v);
                    v.setElementAt("" + (index + 1), 2);
                    executeBranch(v);
                } else {
                    index = v.size() - 1;
                    v.setElementAt("" + index, 2);
                    gotoLabel(((short[])v.elementAt(index))[1]);
                    return;
                }
                break;

            // If head: true continues with the entries right after the head. False resumes after
            // the first 237 marker in this block, or with no marker finishes the block at once.
            case 255:
                int ifCondition = command[3];
                if (evalBoolExpr(stripSpaces(stringPool[ifCondition & 8191])))
                {
                    index++;
                } else {
                    int endIdx;
                    if ((endIdx = findMarker(v)) == -1)
                    {
                        index = v.size() - 1;
                        v.setElementAt("" + index, 2);
                        gotoLabel(((short[])v.elementAt(index))[1]);
                        return;
                    }
                    index = endIdx + 1;
                }
                v.setElementAt("" + index, 2);
                executeBranch(v);
                break;

            // Reached on the true path before the marker: the rest is skipped and the block
            // finishes through its closing entry.
            case 237:
                index = v.size() - 1;
                v.setElementAt("" + index, 2);
                gotoLabel(((short[])v.elementAt(index))[1]);
                break;

            default:
                execute((short[])entry);
                break;
            }
            break;
        }
    }

    /**
     * Returns v and every nested block to the unstarted state: block statuses to "0", cursors to
     * 3, and every leaf's run status to 0. The block type in slot 0 is left as it is.
     */
    private void resetBranch(Vector v) {
        for (int i = 0; i < v.size(); i++) {
            Object o;
            switch (i) {
            case 0:
                break;

            case 1:
                v.setElementAt("0", 1);
                break;

            case 2:
                v.setElementAt("" + 3, 2);
                break;

            default:
                if ((o = v.elementAt(i)) instanceof Vector)
                {
                    resetBranch((Vector)o);
                    continue;
                }
                ((short[])o)[0] = 0;
                break;
            }
        }

    }

    /**
     * Starts one leaf command. Only a status 0 entry runs, and it is set to 1 first, so later
     * calls in this or following frames do nothing. Most opcodes finish through the gotoLabel at
     * the end. Those that return early leave the entry at 1 and hand cmd[1] to another object, so
     * the block stays on them until gotoLabel receives that position. Unlisted opcodes finish
     * without doing anything.
     */
    private void execute(short cmd[]) {
        if (cmd[0] != 0)
            return;
        cmd[0] = 1;
        int arg1;
        switch (cmd[2]) {
        default:
            break;

        // Queues a change to scene arg1 at arg2, arg3 facing arg4; nothing moves until runPending,
        // which opcodes 1 and 81 call.
        case 2:
            arg1 = decodeInt(cmd[3]);
            int arg2 = decodeInt(cmd[4]);
            int arg3 = decodeInt(cmd[5]);
            int arg4 = decodeInt(cmd[6]);
            boolean instant = decodeBool(cmd[7]);
            schedulePending(arg1, arg2, arg3, arg4, instant);
            GameEngine.resetNpcIfIdle();
            if (SceneLoader.eventValues[15] == 1)
            {}
            break;

        // Only the word "add" gains; any other word loses count items of id t.
        case 3:
        {
            boolean addMode = decodeString(cmd[3]).equals("add");
            int t = decodeInt(cmd[4]);
            int count = decodeInt(cmd[5]);
            if (addMode)
                GameEngine.gainItem(t, count);
            else
                GameEngine.loseItem(t, count);
            break;
        }

        // Operand 4 is not read; the NPC's action is cleared before it is placed.
        case 10:
            arg1 = decodeInt(cmd[3]);
            int moveX = decodeInt(cmd[5]);
            int moveY = decodeInt(cmd[6]);
            int moveSpeed = decodeInt(cmd[7]);
            GameEngine.npcs[arg1].setAction(-1);
            GameEngine.npcs[arg1].setPosition(moveX, moveY, moveSpeed);
            break;

        case 11:
        {
            arg1 = decodeInt(cmd[3]);
            GameEngine.npcs[arg1].hide();
            break;
        }

        // Stores the value in this runner's event slot, truncated to a byte. A positive value
        // clears waiting, and the nonzero slot then keeps the runner dormant in update. Any queued
        // scene change is applied here.
        case 1:
            arg1 = decodeInt(cmd[3]);
            if (eventIndex >= 0) {
                SceneLoader.eventValues[eventIndex] = (byte)arg1;
                if (arg1 > 0)
                    waiting = false;
            }
            if (hasPending)
                runPending();
            if (restartPending)
                restartPending = false;
            break;

        case 55:
            BattleScreen.allowSkip = decodeBool(cmd[3]);
            break;

        case 49:
            GameEngine.mapShown = decodeBool(cmd[3]);
            break;

        // Operand 5 is either "null", which clears SceneLoader.ids, or a comma list of integers;
        // e.g. "3, 5" gives {3, 5}.
        case 21:
            boolean exceptBackground = decodeBool(cmd[3]);
            boolean removeDialog = decodeBool(cmd[4]);
            String pattern = decodeString(cmd[5]);
            if (pattern.equals("null"))
            {
                SceneLoader.ids = null;
            } else {
                String as[] = split(pattern, ",");
                SceneLoader.ids = new int[as.length];
                for (int i = 0; i < SceneLoader.ids.length; i++)
                    SceneLoader.ids[i] = parseInteger(as[i]);

            }
            GameEngine.startPendingBattle(exceptBackground, removeDialog);
            GameEngine.resetNpcIfIdle();
            break;

        case 4:
            GameCanvas.startDialog((byte)decodeInt(cmd[3]), (byte)decodeInt(cmd[4]), decodeString(cmd[5]), decodeString(cmd[6]), false, false);
            GameEngine.resetNpcIfIdle();
            break;

        // Turns player controls on or off. Turning them off also sets npcs[0] step size and length
        // to 4. In both cases every type 3 NPC is switched back to type 0 and the demon form flag
        // cleared.
        case 5:
            SceneLoader.controlsEnabled = decodeBool(cmd[3]);
            if (!SceneLoader.controlsEnabled)
            {
                GameEngine.npcs[0].stepSize = 4;
                GameEngine.npcs[0].stepLength = 4;
            }
            GameEngine.resetNpcIfIdle();
            for (int i = 0; i < GameEngine.npcs.length; i++)
                if (GameEngine.npcs[i].type == 3)
                {
                    GameEngine.npcs[i].setType(0);
                    GameEngine.resetLeaderAnim();
                    GameEngine.inDemonForm = false;
                    GameEngine.npcs[0].stepSize = 4;
                    GameEngine.npcs[0].stepLength = 4;
                }

            break;

        // The frame count comes from operand 4, not operand 3.
        case 9:
            waitFrames = decodeInt(cmd[4]);
            break;

        case 67:
            TileMap.darkened = decodeBool(cmd[3]);
            break;

        case 93:
            TileMap.showingStill = false;
            TileMap.effectFrame = 0;
            break;

        // Stores a random value between operands 4 and 5 in the variable named by operand 3 via
        // setValue, so targets like event[2] or temp work.
        case 35:
            int ran = GameEngine.randomBetween(decodeInt(cmd[4]), decodeInt(cmd[5]));
            setValue(decodeString(cmd[3]), ran + "");
            break;

        case 50:
            GameEngine.wipeRunning = decodeBool(cmd[3]);
            break;

        case 45:
            GameCanvas.changeState((byte)12);
            GameCanvas.instance.skillMode = true;
            break;

        case 51:
            arg1 = decodeInt(cmd[3]);
            int b = decodeInt(cmd[4]);
            GameEngine.npcs[arg1].setAction((byte)b);
            break;

        case 52:
            // isBusy takes the inverse of the operand.
            GameEngine.isBusy = !decodeBool(cmd[3]);
            break;

        // Only adding experience is handled; any other word changes nothing.
        case 30:
            boolean add = decodeString(cmd[3]).equals("add");
            arg1 = decodeInt(cmd[4]);
            int value = decodeInt(cmd[5]);
            if (add)
                GameEngine.heroes[arg1].exp += value;
            break;

        // Removal negates the amount; e.g. any word other than add with 50 calls changeGold(-50).
        case 31:
            add = decodeString(cmd[3]).equals("add");
            arg1 = decodeInt(cmd[4]);
            if (!add)
                arg1 = -arg1;
            GameEngine.changeGold(arg1);
            break;

        case 102:
            GameEngine.isTitleFadeIn = decodeBool(cmd[3]);
            break;

        case 103:
            add = decodeString(cmd[3]).equals("add");
            arg1 = decodeInt(cmd[4]);
            int num = decodeInt(cmd[5]);
            byte equipLevel = (byte)decodeInt(cmd[6]);
            byte star = (byte)decodeInt(cmd[7]);
            byte flag = (byte)decodeInt(cmd[8]);
            if (add)
                GameEngine.gainMadeEquip((byte)arg1, (byte)1, (byte)0, equipLevel, star, flag);
            else
                GameEngine.loseMadeEquip((byte)arg1, (byte)1, equipLevel, star, flag);
            break;

        // Always moves a single piece, whatever operand 5 holds.
        case 26:
            add = decodeString(cmd[3]).equals("add");
            arg1 = decodeInt(cmd[4]);
            num = decodeInt(cmd[5]);
            if (add)
                GameEngine.gainEquip(arg1, 1);
            else
                GameEngine.loseEquip(arg1, 1);
            break;

        case 27:
            add = decodeString(cmd[3]).equals("add");
            arg1 = decodeInt(cmd[4]);
            int b2 = decodeInt(cmd[5]);
            if (add)
                GameEngine.gainMaterial(arg1, b2);
            else
                GameEngine.loseMaterial(arg1, b2);
            break;

        // Operand 3 is a comma list: one number makes that NPC the current player, two numbers
        // lock the camera on that point. The early return keeps the entry running after the
        // listener gets this runner and its position.
        case 17:
        {
            GameEngine.isCameraLocked = false;
            String coords[] = split(decodeString(cmd[3]), ",");
            if (coords.length == 1)
            {
                GameEngine.currentPlayerIndex = (byte)parseInteger(coords[0]);
            } else {
                int arg12 = parseInteger(coords[0]);
                int arg13 = parseInteger(coords[1]);
                GameEngine.cameraTargetX = arg12;
                GameEngine.cameraTargetY = arg13;
                GameEngine.isCameraLocked = true;
            }
            GameEngine.tileMap.setListener(this, cmd[1]);
            TileMap.followingTarget = true;
            GameEngine.resetNpcIfIdle();
            return;
        }

        case 89:
            TileMap.musicTrack = (byte)decodeInt(cmd[3]);
            break;

        case 44:
            GameEngine.reviveHeroes(GameEngine.partyOrder);
            break;

        case 56:
            GameEngine.reviveHeroes(GameEngine.partyOrder);
            break;

        case 20:
            GameEngine.addPendingEnemy(decodeInt(cmd[3]), decodeInt(cmd[4]), decodeInt(cmd[5]), decodeString(cmd[6]));
            break;

        case 76:
            schedulePending(returnScene, returnX, returnY, returnDirection, true);
            GameEngine.resetNpcIfIdle();
            break;

        case 75:
            returnScene = GameEngine.currentScene;
            returnX = GameEngine.npcs[GameEngine.currentPlayerIndex].posX;
            returnY = GameEngine.npcs[GameEngine.currentPlayerIndex].posY;
            returnDirection = GameEngine.npcs[GameEngine.currentPlayerIndex].startDirection;
            break;

        case 74:
            arg1 = decodeInt(cmd[3]);
            int b3 = decodeInt(cmd[4]);
            GameEngine.npcs[arg1].mode = (byte)b3;
            break;

        // Every party member gains the same points, and one message is shown per member.
        case 110:
            for (int i = 0; i < GameEngine.partyOrder.length; i++) {
                byte v = (byte)decodeInt(cmd[3]);
                GameEngine.heroes[GameEngine.partyOrder[i]].skillPoints += v;
                GameCanvas.showMessageWithReset(GameCanvas.splitText("\u83B7\u5F97" + v + "\u6280\u80FD\u70B9", 9));
            }

            break;

        case 94:
            Hero.orbActive = decodeBool(cmd[3]);
            break;

        case 95:
            Hero.snakeLayout = (byte)decodeInt(cmd[3]);
            break;

        case 96:
            Hero.fixedPose = decodeBool(cmd[3]);
            Hero.leaderFrame = (byte)decodeInt(cmd[4]);
            break;

        // restartPending is acted on by opcode 81 and cleared by opcode 1.
        case 22:
            restartPending = true;
            BattleScreen.battleResult = 1;
            break;

        case 23:
            GameCanvas.mainTask = (short)decodeInt(cmd[3]);
            break;

        // The word checked here is "true", not "add"; anything else leaves skills unchanged.
        case 25:
        {
            add = decodeString(cmd[3]).equals("true");
            int t1 = decodeInt(cmd[4]);
            int skillID = decodeInt(cmd[5]);
            if (add)
                GameEngine.learnSkill(GameEngine.heroes[t1], skillID);
            break;
        }

        case 39:
            arg1 = decodeInt(cmd[3]);
            int b4 = decodeInt(cmd[4]);
            GameEngine.npcs[arg1].setFrameDelay(b4);
            break;

        case 38:
            arg1 = decodeInt(cmd[3]);
            b = decodeInt(cmd[4]);
            GameEngine.npcs[arg1].setStepSize(b);
            break;

        // Emotes 0 to 6 wait for a callback before the entry finishes; any other value finishes at
        // once.
        case 13:
            int motion;
            if ((motion = decodeInt(cmd[4])) >= 0 && motion <= 6) {
                GameEngine.npcs[decodeInt(cmd[3])].setEmote(motion);
                GameEngine.npcs[decodeInt(cmd[3])].setCallback(this, cmd[1]);
                return;
            }
            GameEngine.npcs[decodeInt(cmd[3])].setEmote(motion);
            break;

        // With operand 6 true, the current player moves and operand 3 is ignored.
        case 14:
            arg1 = decodeInt(cmd[3]);
            boolean face = decodeBool(cmd[4]);
            int speed = decodeInt(cmd[5]);
            boolean player = decodeBool(cmd[6]);
            int targetIndex = player ? GameEngine.currentPlayerIndex : arg1;
            GameEngine.npcs[targetIndex].startScripted(face, speed);
            GameEngine.npcs[targetIndex].setCallback(this, cmd[1]);
            return;

        // Adds half a tile to x and subtracts half a tile from y, collapses any nonzero direction
        // to 1, and passes y + 40 as the last value.
        case 32:
            int kind = decodeInt(cmd[3]);
            int x = decodeInt(cmd[4]) + TileMap.tileWidth / 2;
            int y = decodeInt(cmd[5]) - TileMap.tileWidth / 2;
            int dir = decodeInt(cmd[6]);
            ActorManager.add(x, y, kind, dir == 0 ? 0 : 1, y + 40);
            break;

        case 16:
            boolean showTitle = decodeBool(cmd[3]);
            String title = decodeString(cmd[4]);
            String content = decodeString(cmd[5]);
            String as1[] = split(content, ",");
            GameEngine.showChoice(title, as1, showTitle);
            GameEngine.resetNpcIfIdle();
            break;

        // Setting level 60 this way also grants three fixed items.
        case 46:
            arg1 = decodeInt(cmd[3]);
            int level1 = decodeInt(cmd[4]);
            GameEngine.heroes[arg1].setLevel(level1);
            if (level1 == 60)
            {
                GameEngine.addItem(1, (byte)2, (byte)1);
                GameEngine.addItem(1, (byte)7, (byte)1);
                GameEngine.addItem(1, (byte)14, (byte)1);
            }
            break;

        // Operand 4 of 0 stops music; any other value goes to playTrack along with the stored
        // track.
        case 47:
            int arg11 = decodeInt(cmd[3]);
            int arg12 = decodeInt(cmd[4]);
            TileMap.musicTrack = (byte)arg11;
            if (arg12 == 0)
                MusicPlayer.close();
            else
                MusicPlayer.playTrack(TileMap.musicTrack, arg12);
            break;

        // Operand 4 picks one of six values from the table; anything outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        case 53:
            int arg14 = decodeInt(cmd[3]);
            int arg15 = decodeInt(cmd[4]);
            GameEngine.startFlash(arg14, new int[] {
                16777215, 0xff0000, 255, 0xffff00, 65280, 0
            }[arg15]);
            break;

        case 58:
            arg1 = decodeInt(cmd[3]);
            b = decodeInt(cmd[4]);
            GameEngine.npcs[arg1].setType(b);
            break;

        case 12:
            arg1 = decodeInt(cmd[3]);
            b = decodeInt(cmd[4]);
            GameEngine.npcs[arg1].setDirection(b);
            break;

        case 57:
            arg1 = decodeInt(cmd[3]);
            short action[] = decodeArray(cmd[4]);
            GameEngine.npcs[arg1].setPath(action);
            break;

        case 15:
            return;

        case 8:
            int targetIdx = decodeInt(cmd[3]);
            int xx = decodeInt(cmd[4]);
            int yy = decodeInt(cmd[5]);
            GameEngine.npcs[targetIdx].setCallback(this, cmd[1]);
            GameEngine.npcs[targetIdx].startPath(xx, yy);
            return;

        case 83:
            TileMap.cachedShorts = null;
            TileMap.ready = false;
            break;

        // Reads slots 1 and 2 of the pool array with the same half-tile shift as opcode 32; slot 0
        // is not read. Opcode 84 below does the same for the pending pair.
        case 82:
            action = decodeArray(cmd[3]);
            TileMap.cachedShorts = new short[2];
            TileMap.cachedShorts[0] = (short)(action[1] + TileMap.tileWidth / 2);
            TileMap.cachedShorts[1] = (short)(action[2] - TileMap.tileWidth / 2);
            TileMap.ready = true;
            break;

        case 85:
            TileMap.pendingShorts = null;
            TileMap.loaded = false;
            break;

        case 84:
            action = decodeArray(cmd[3]);
            TileMap.pendingShorts = new short[2];
            TileMap.pendingShorts[0] = (short)(action[1] + TileMap.tileWidth / 2);
            TileMap.pendingShorts[1] = (short)(action[2] - TileMap.tileWidth / 2);
            TileMap.loaded = true;
            break;

        // Pool shorts are narrowed to bytes before reaching the shop state; opcodes 40 and 108 do
        // the same for equipment and materials.
        case 41:
        {
            short itemIDs[] = decodeArray(cmd[3]);
            byte array[] = new byte[itemIDs.length];
            for (int i = 0; i < itemIDs.length; i++)
                array[i] = (byte)itemIDs[i];
            
            GameCanvas.instance.setShopItems(array);
            GameCanvas.changeState((byte)53);
            GameEngine.resetNpcIfIdle();
            break;
        }

        case 37:
        {
            String message = decodeString(cmd[3]);
            GameCanvas.showMessageWithReset(GameCanvas.splitText(message, 9));
            break;
        }

        case 97:
            Hero.showSleep = decodeBool(cmd[3]);
            break;

        case 42:
            GameCanvas.reset();
            GameEngine.resetNpcIfIdle();
            break;

        case 18:
            GameEngine.openDialog();
            break;

        case 100:
            GameCanvas.showTitleText = decodeBool(cmd[3]);
            GameCanvas.showMessageWithReset(GameCanvas.splitText(decodeString(cmd[4]), 9));
            break;

        case 101:
            GameEngine.isBannerVisible = decodeBool(cmd[3]);
            GameEngine.bannerMode = (byte)decodeInt(cmd[4]);
            break;

        // Releases cached images except the listed ids before showing the still picture chosen by
        // operand 3.
        case 36:
            int releaseIds[] = {
                232, 233, 234, 235, 236, 237, 238, 239, 240, 241,
                242, 243, 244, 245, 246, 247, 248, 249, 250, 251,
                252, 253, 254, 255, 256, 257, 258, 259, 260, 261,
                262, 263, 264, 265, 266, 267, 268, 269, 270, 271,
                272, 273
            };
            SpriteManager.releaseImagesExcept(releaseIds);
            TileMap.stillIndex = (byte)decodeInt(cmd[3]);
            TileMap.showingStill = true;
            break;

        case 86:
            arg1 = decodeInt(cmd[3]);
            GameEngine.npcs[arg1].setAction(16);
            GameEngine.npcs[arg1].setCallback(this, cmd[1]);
            return;

        case 99:
            ActorManager.loopTarget = (byte)decodeInt(cmd[3]);
            ActorManager.looping = decodeBool(cmd[4]);
            break;

        // Acts on the last NPC in the array; animSet 1 waits for a callback, and any other value
        // finishes at once.
        case 98:
            GameEngine.npcs[GameEngine.npcs.length - 1].animSet = (byte)decodeInt(cmd[3]);
            GameEngine.npcs[GameEngine.npcs.length - 1].frameIndex = 0;
            if (GameEngine.npcs[GameEngine.npcs.length - 1].animSet == 1)
            {
                GameEngine.npcs[GameEngine.npcs.length - 1].setCallback(this, cmd[1]);
                return;
            }
            break;

        case 40:
        {
            short itemIDs[] = decodeArray(cmd[3]);
            byte array[] = new byte[itemIDs.length];
            for (int i = 0; i < itemIDs.length; i++)
                array[i] = (byte)itemIDs[i];
            
            GameCanvas.instance.setEquipItems(array);
            GameCanvas.changeState((byte)55);
            GameEngine.resetNpcIfIdle();
            break;
        }

        case 108:
        {
            short materialIDs[] = decodeArray(cmd[3]);
            byte array[] = new byte[materialIDs.length];
            for (int i = 0; i < materialIDs.length; i++)
                array[i] = (byte)materialIDs[i];

            GameCanvas.instance.setMaterialItems(array);
            GameCanvas.changeState((byte)67);
            GameEngine.resetNpcIfIdle();
            break;
        }

        // Replaces the party order with the pool array's values narrowed to bytes.
        case 19:
        {
            short materialIDs[] = decodeArray(cmd[3]);
            GameEngine.partyOrder = new byte[materialIDs.length];

            for (int i = 0; i < materialIDs.length; i++)
                GameEngine.partyOrder[i] = (byte)materialIDs[i];

            break;
        }

        case 87:
            int arg16 = decodeInt(cmd[3]);
            break;

        case 88:
            int arg17 = decodeInt(cmd[3]);
            break;

        // Operand 3 is "null", which sets the saved index to -1, or "index,x,y".
        case 62:
        {
            String marker[] = split(decodeString(cmd[3]), ",");
            if (marker[0].equals("null")) {
                TileMap.savedIndex = -1;
                break;
            }
            TileMap.savedIndex = parseInteger(marker[0]);
            TileMap.savedX = parseInteger(marker[1]);
            TileMap.savedY = parseInteger(marker[2]);
            break;
        }

        case 80:
        {
            String speaker = decodeString(cmd[3]);
            content = decodeString(cmd[4]);
            GameCanvas.startDialog(0, 0, speaker, content, false, true);
            GameEngine.resetNpcIfIdle();
            break;
        }

        // Ends the script from inside. The event slot is written only while no battle is running,
        // and flushPending makes update restore and re-arm after this step. A queued scene change
        // is applied; a pending restart resets the battle state and switches to state 14.
        case 81:
            int battleResult1 = decodeInt(cmd[3]);
            if (eventIndex >= 0 && !GameEngine.battleRunning)
                SceneLoader.eventValues[eventIndex] = (byte)battleResult1;
            waiting = false;
            flushPending = true;
            if (hasPending)
                runPending();
            if (restartPending)
            {
                restartPending = false;
                BattleScreen.resetBattleState();
                GameCanvas.changeState((byte)14);
            }
            break;

        // A value of -1 stands for a practically unlimited limit of 999999.
        case 54:
            int waitValue = decodeInt(cmd[3]);
            if (waitValue == -1)
                waitValue = 999999;
            GameEngine.waitLimit = waitValue;
            break;

        case 63:
            return;

        case 64:
            return;

        // Looks up the side task whose id matches operand 3 and sets its value from operand 4. The
        // found path calls gotoLabel and returns; the not-found path reaches the shared gotoLabel,
        // so the entry finishes once either way.
        case 106:
        {
            for (int j = 0; j < GameCanvas.sideTasks[0].length; j++)
                if (GameCanvas.sideTasks[0][j] == (byte)decodeInt(cmd[3]))
                {
                    GameCanvas.sideTasks[1][j] = (byte)decodeInt(cmd[4]);
                    gotoLabel(cmd[1]);
                    return;
                }

            break;
        }

        // Writes the id into the first free slot, marked -1; the count rises even when no slot was
        // free.
        case 105:
            for (int i = 0; i < GameCanvas.sideTasks[0].length; i++)
            {
                if (GameCanvas.sideTasks[0][i] != -1)
                    continue;
                GameCanvas.sideTasks[0][i] = (byte)decodeInt(cmd[3]);
                break;
            }

            GameCanvas.sideTaskCount++;
            break;

        // Finishes through the callback set on npcs[0] instead of at once.
        case 107:
            byte type2 = (byte)decodeInt(cmd[3]);
            GameCanvas.achievementFlags[type2] = 1;
            GameCanvas.setMessage(GameCanvas.ACHIEVEMENTS[type2][0]);
            GameEngine.npcs[0].setCallback(this, cmd[1]);
            GameCanvas.callbackAfterPopup = true;
            return;

        // Setting hero 0 to level 50 this way grants the same three items as opcode 46 does at 60.
        case 104:
            GameEngine.heroes[0].level = (byte)decodeInt(cmd[3]);
            GameEngine.heroes[0].levelProgress = (byte)decodeInt(cmd[4]);
            GameEngine.heroes[0].refresh();
            if (GameEngine.heroes[0].level == 50)
            {
                GameEngine.addItem(1, (byte)2, (byte)1);
                GameEngine.addItem(1, (byte)7, (byte)1);
                GameEngine.addItem(1, (byte)14, (byte)1);
            }
            break;

        case 113:
            forcedQuit = true;
            GameCanvas.changeState((byte)50);
            GameCanvas.instance.cursor = 3;
            break;

        case 111:
            GameEngine.syncBagLists();
            GameCanvas.newAchievement = 1;
            GameEngine.resetNpcIfIdle();
            GameCanvas.changeState((byte)decodeInt(cmd[3]));
            break;

        case 109:
            TileMap.animating = decodeBool(cmd[3]);
            break;

        // Selects the first menu entry only when Menu.isUnlocked accepts operand 3.
        case 90:
            arg1 = decodeInt(cmd[3]);
            if (Menu.isUnlocked(arg1))
                GameCanvas.instance.menu.select(0);
            break;

        // Assigns the integer value of the expression in operand 4 to the variable named in
        // operand 3; both texts pass through formatText first.
        case 6:
            String targetName = decodeString(cmd[3]);
            setValue(targetName, decodeString(cmd[4]));
            break;
        }
        // Reached by every opcode that does not return early; marks this entry finished and
        // advances its block.
        gotoLabel(cmd[1]);
    }

    /**
     * Only records the destination and raises hasPending; it also clears the title fade-in flag
     * and restarts the banner frame count.
     */
    public static void schedulePending(int scene, int x, int y, int direction, boolean flip) {
        pendingScene = scene;
        pendingX = x;
        pendingY = y;
        pendingDirection = direction;
        hasPending = true;
        pendingFlip = flip;
        GameEngine.isTitleFadeIn = false;
        GameEngine.bannerFrame = 0;
    }

    /**
     * Applies the values last given to schedulePending: spawn point first, then the scene request.
     */
    public static void runPending() {
        GameEngine.setSpawn(pendingX, pendingY, pendingDirection, pendingFlip);
        GameEngine.requestScene(pendingScene);
    }

    /**
     * Scanning resumes at i + 1, so the delimiter is treated as one character long. Pieces are
     * trimmed, a carriage return right before a delimiter or the end is dropped, and empty pieces
     * are skipped. Example: "a, b,,c\r" with "," gives {"a", "b", "c"}.
     */
    public static String[] split(String s, String delim) {
        Vector v = new Vector();
        int last = 0;
        boolean done = false;
        while (!done) {
            int i;
            if ((i = s.indexOf(delim, last)) == -1) {
                i = s.length();
                done = true;
            }
            int end = i;
            if (i > 0 && s.charAt(i - 1) == '\r')
                end--;
            String t;
            if (!(t = s.substring(last, end).trim()).equals(""))
                v.addElement(t.trim());
            last = i + 1;
        }
        String result[] = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    /**
     * Advances the tree one step and reports whether the root has finished; unlike update, it
     * neither tests the trigger nor re-arms the tree.
     */
    public final boolean isFinished() {
        executeBranch(commands);
        if (parseInteger((String)commands.elementAt(1)) == 2)
            return true;
        return false;
    }

    /**
     * Public entry to parseInteger, accepting the same variable names.
     */
    public static int parseInt(String expr) {
        return parseInteger(expr);
    }

    /**
     * Compares two integer operands around the last of >, <, = and ~ in expr, with ~ meaning not
     * equal; e.g. "event[3]~0" is true when event slot 3 is nonzero. With no operator, a '!'
     * anywhere negates the keyword read from the second character on; otherwise the whole text is
     * a keyword.
     */
    private static boolean evalCondition(String expr) {
        int index = -1;
        for (int i = 0; i < expr.length(); i++) {
            char c;
            if ((c = expr.charAt(i)) == '>' || c == '<' || c == '=' || c == '~')
                index = i;
        }

        if (index == -1)
        {
            if (expr.indexOf('!') != -1)
            {
                if (!evalKeyword(expr.substring(1, expr.length())))
                    return true;
            } else {
                return evalKeyword(expr);
            }
            return false;
        }
        String a1 = expr.substring(0, index);
        String a2 = expr.substring(index + 1, expr.length());
        boolean result = false;
        switch (expr.charAt(index)) {
        case 62:
            result = parseInteger(a1) > parseInteger(a2);
            break;

        case 60:
            result = parseInteger(a1) < parseInteger(a2);
            break;

        case 61:
            result = parseInteger(a1) == parseInteger(a2);
            break;

        case 126:
            result = parseInteger(a1) != parseInteger(a2);
            break;
        }
        return result;
    }

    /**
     * Conditions combine with & (and) and @ (or), parentheses and leading '!'. The text splits at
     * the first & or @ outside parentheses, so operators group to the right with no precedence:
     * "a@b&c" is a or (b and c). Both sides are always evaluated, so keywords with side effects
     * still run. expr must not be empty. Synchronized because negated is shared static state.
     */
    private static synchronized boolean evalBoolExpr(String expr) {
        String sub = expr;
        sub = sub.substring(0, sub.length());
        int depth = 0;
        negated = false;
        int idx = 0;
        // 跳过前导的 '!'
        while (idx < sub.length() && sub.charAt(idx) == '!')
            idx++;
        // When the parentheses enclose the whole rest, an even run of '!' drops the '!'s and outer
        // parentheses, while an odd run keeps the parenthesised part. Example: "!(a&b)" becomes
        // "(a&b)" with negated true. The complex branch below then evaluates it again, which
        // strips the parentheses and splits at &, and negates the result.
        if (sub.charAt(idx) == '(') {
            depth++;
            boolean wrapped = true;
            for (int i = idx + 1; i < sub.length(); i++) {
                char c;
                if ((c = sub.charAt(i)) == '(')
                    depth++;
                else
                if (c == ')')
                    depth--;
                if (depth == 0 && i < sub.length() - 1) {
                    wrapped = false;
                    break;
                }
            }

            // 整体被括号包住时，奇数个 '!' 表示取反
            if (wrapped)
                sub = (negated = idx % 2 != 0) ? sub.substring(idx, sub.length()) : sub.substring(idx + 1, sub.length() - 1);
        }
        expr = sub;
        // Copied to a local before any recursive call, since each call resets the shared flag.
        boolean n = negated;
        sub = expr;
        int splitIdx = -1;
        depth = 0;
        for (int i = 0; i < sub.length(); i++) {
            char c;
            if ((c = sub.charAt(i)) == '(')
                depth++;
            else
            if (c == ')')
                depth--;
            // i > 0 stops a leading operator character from becoming the split point.
            if (i > 0 && depth == 0 && (c == '&' || c == '@'))
            {
                splitIdx = i;
                break;
            }
        }

        // No top-level operator: a remaining & , @ or '(' means the text is still wrapped and is
        // evaluated again; otherwise it is a single comparison or keyword.
        if (splitIdx == -1)
        {
            boolean complex = false;
            for (int i = 0; i < expr.length(); i++) {
                char c;
                if ((c = expr.charAt(i)) == '&' || c == '@' || c == '(')
                {
                    complex = true;
                    break;
                }
            }

            if (complex) {
                if (n)
                    return !evalBoolExpr(expr);
                return evalBoolExpr(expr);
            }
            if (n)
                return !evalCondition(expr);
            return evalCondition(expr);
        }
        boolean left = evalBoolExpr(expr.substring(0, splitIdx));
        char op = expr.charAt(splitIdx);
        boolean right = evalBoolExpr(expr.substring(splitIdx + 1, expr.length()));
        boolean result = false;
        switch (op) {
        case 38:
            result = left && right;
            break;

        case 64:
            result = left || right;
            break;
        }
        return result;
    }

    /**
     * Integer counterpart of evalBoolExpr with +, -, *, / and %, and '^' for negation. It splits
     * at the first top-level operator, so grouping is to the right with no precedence: "2*3+4"
     * gives 2 * 7 = 14, and "8-3-2" gives 8 - 1 = 7. '-' is always an operator, so negative values
     * need '^'. Division or remainder by zero throws ArithmeticException.
     */
    private static synchronized int evalIntExpr(String expr) {
        String sub = expr;
        sub = sub.substring(0, sub.length());
        int depth = 0;
        negatedInt = false;
        int idx = 0;
        // 前导的 '^' 表示取负
        while (idx < sub.length() && sub.charAt(idx) == '^') {
            idx++;
            negatedInt = true;
        }

        if (sub.charAt(idx) == '(') {
            depth++;
            boolean wrapped = true;
            for (int i = idx + 1; i < sub.length(); i++) {
                char c;
                if ((c = sub.charAt(i)) == '(')
                    depth++;
                else
                if (c == ')')
                    depth--;
                if (depth == 0 && i < sub.length() - 1) {
                    wrapped = false;
                    break;
                }
            }

            // Example: "^(3+2)" keeps "(3+2)" with the flag set, so the branch below returns
            // -evalIntExpr("(3+2)"), which is -5.
            if (wrapped)
                sub = negatedInt ? sub.substring(idx, sub.length()) : sub.substring(idx + 1, sub.length() - 1);
        } else if (negatedInt) {
            sub = sub.substring(idx, sub.length());
        }
        expr = sub;
        boolean n = negatedInt;
        sub = expr;
        int splitIdx = -1;
        depth = 0;
        for (int i = 0; i < sub.length(); i++) {
            char c;
            if ((c = sub.charAt(i)) == '(')
                depth++;
            else
            if (c == ')')
                depth--;
            if (depth == 0 && (c == '+' || c == '-' || c == '*' || c == '/' || c == '%'))
            {
                splitIdx = i;
                break;
            }
        }

        if (splitIdx == -1)
        {
            boolean hasOp = false;
            for (int i = 0; i < expr.length(); i++) {
                char c;
                if ((c = expr.charAt(i)) == '+' || c == '-' || c == '*' || c == '/' || c == '%' || c == '^' || c == '(')
                {
                    hasOp = true;
                    break;
                }
            }

            if (hasOp) {
                if (n)
                    return -evalIntExpr(expr);
                return evalIntExpr(expr);
            }
            // Plain operand: a number or a variable name that parseInteger understands.
            if (n)
                return -parseInteger(expr);
            return parseInteger(expr);
        }
        int a1 = evalIntExpr(expr.substring(0, splitIdx));
        char op = expr.charAt(splitIdx);
        int a2 = evalIntExpr(expr.substring(splitIdx + 1, expr.length()));
        int result = 0;
        switch (op) {
        case 43:
            result = a1 + a2;
            break;

        case 45:
            result = a1 - a2;
            break;

        case 42:
            result = a1 * a2;
            break;

        case 47:
            result = a1 / a2;
            break;

        case 37:
            result = a1 % a2;
            break;
        }
        return result;
    }

    /**
     * Named conditions; the word is trimmed first, and any unknown word is false. checkEquip and
     * checkTaskItem refresh the bag lists with syncBagLists, then scan the equipment or item grid
     * for a row with the given field values.
     */
    private static boolean evalKeyword(String keyword) {
        String trimmed;
        if ((trimmed = keyword.trim()).equals("true"))
            return true;
        if (trimmed.equals("false"))
            return false;
        if (trimmed.equals("KEY_OK"))
            return GameCanvas.stateLocked;
        if (trimmed.equals("isWin")) {
            if (BattleScreen.battleResult == 1)
                return true;
            else
                return false;
        }
        if (trimmed.equals("checkModle"))
        {
            System.out.println("GameEngine.checkModle(3) = " + GameEngine.isInDemonForm(3));
            return GameEngine.isInDemonForm(3);
        }
        if (trimmed.equals("checkEquip"))
        {
            GameEngine.syncBagLists();
            for (int i = 0; i < GameCanvas.equipGrid.length; i++)
                if (GameCanvas.equipGrid[i] != null && GameCanvas.equipGrid[i][1] == 1 && GameCanvas.equipGrid[i][3] == 2 && GameCanvas.equipGrid[i][4] == 0) {
                    return true;
                }

        } else
        if (trimmed.equals("checkTaskItem")) {
            GameEngine.syncBagLists();
            for (int i = 0; i < GameCanvas.itemGrid.length; i++)
                if (GameCanvas.itemGrid[i] != null && GameCanvas.itemGrid[i][1] == 17) {
                    return true;
                }

        }
        return false;
    }

    /**
     * Splits "name[index]" into {"name", "index"}; e.g. "event[temp]" gives {"event", "temp"}.
     * Returns null when there is no '[', and anything after the first ']' is ignored.
     */
    private static String[] splitArray(String s) {
        int start;
        if ((start = s.indexOf("[")) == -1)
            return null;
        String[] result;
        (result = new String[2])[0] = s.substring(0, start);
        result[1] = s.substring(start + 1, s.indexOf("]"));
        return result;
    }

    /**
     * Resolves an integer literal or a game variable. Indexed forms are event[n], level[n] and
     * point[n], and the index is resolved recursively, so event[temp] works. point gives 1 when
     * Menu.isUnlocked is false and 0 when it is true. Plain names are temp, choice in any letter
     * case, battleResult, money and roleLevel. Anything else is reported on standard output and
     * yields Integer.MAX_VALUE.
     */
    private static int parseInteger(String s) {
        String s1 = s.trim();
        int result;
        try {
            result = Integer.parseInt(s1);
        } catch (NumberFormatException nfe) {
            String as[];
            if ((as = splitArray(s1)) != null)
            {
                String as1[] = as;
                String a1 = as[0];
                int a2 = parseInteger(as1[1]);
                if (a1.equals("event")) {
                    result = SceneLoader.eventValues[a2];
                } else if (a1.equals("level")) {
                    result = GameEngine.heroes[a2].level;
                } else if (a1.equals("point")) {
                    if (!Menu.isUnlocked(a2))
                        result = 1;
                    else
                        result = 0;
                } else
                {
                    System.out.println("get array value error !!!   " + a1);
                    result = Integer.MAX_VALUE;
                }
            } else if (s1.equals("temp")) {
                result = SceneLoader.tempValue;
            } else if (s1.toLowerCase().equals("choice")) {
                result = GameCanvas.selectedValue;
            } else if (s1.equals("battleResult")) {
                result = BattleScreen.battleResult;
            } else if (s1.equals("money")) {
                result = GameEngine.gold;
            } else if (s1.equals("roleLevel")) {
                result = GameEngine.heroes[0].level;
            } else
            {
                System.out.println("get int value error !!!     " + s);
                result = Integer.MAX_VALUE;
            }
        }
        return result;
    }

    /**
     * Only event[n] and temp can be written. An event slot keeps the value truncated to a byte, so
     * 300 becomes 44. Other indexed names are reported on standard output, and other plain names
     * are ignored.
     */
    private void setValue(String arg1, String arg2) {
        String array[] = splitArray(arg1);
        int c = evalIntExpr(arg2);
        if (array != null)
        {
            String as1[] = array;
            String n1 = array[0];
            int n2 = parseInteger(as1[1]);
            if (n1.equals("event"))
                SceneLoader.eventValues[n2] = (byte)c;
            else
                System.out.println("set array value error !!!    " + n1);
        } else if (arg1.equals("temp")) {
            SceneLoader.tempValue = evalIntExpr(arg2);
        }
    }

    /**
     * Copies text outside <...> tags and replaces each tag: <int X> becomes X's value from
     * parseInteger, <str ...> becomes a fixed error text, and other tags vanish. Example: "Gold
     * <int money>" gives "Gold " followed by the gold amount. Text after an unclosed '<' is
     * dropped.
     */
    public static String formatText(String s) {
        StringBuffer result = new StringBuffer();
        boolean flag = true;
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c;
            if ((c = s.charAt(i)) == '<')
                flag = false;
            else
            if (c == '>')
            {
                flag = true;
                String tag = buf.toString();
                String items[] = split(tag, " ");
                if (items[0].equals("int"))
                {
                    int ii = parseInteger(items[1]);
                    result.append(ii);
                } else if (items[0].equals("str")) {
                    String str = items[1];
                    str.trim();
                    result.append("!!!error string!!!");
                }
                buf = new StringBuffer();
            } else if (flag) {
                result.append(c);
            } else {
                buf.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Starts true, so an area trigger must see the probe leave before it can first fire.
     */
    private boolean inArea = true;
    /**
     * From header operand 3. When set, area triggers need stateLocked to fire and never set
     * inArea.
     */
    private boolean stayFlag;
    /**
     * Trigger kind set by parseHeader: 0 area, 1 sprite, 2 immediate, 3 area with a
     * direction-shifted probe, 4 expression, -1 none.
     */
    private int stepType;
    /**
     * NPC indices a sprite trigger checks, in list order.
     */
    private int spriteIndices[];
    /**
     * Four header numbers passed to rectsOverlap, the first reduced by one.
     */
    private int areaBounds[];
    /**
     * Condition text for stepType 4, tested on each frame that the position check passes.
     */
    private String expression;
    /**
     * True while the script runs; update steps the tree only then and skips trigger tests.
     */
    boolean waiting;
    static int waitFrames;
    /**
     * Header command read by parseHeader; it must be assigned before each call.
     */
    short rawCommand[];
    /**
     * Slot in SceneLoader.eventValues tied to this script, or negative for none; a nonzero slot
     * keeps the runner dormant.
     */
    private int eventIndex;
    /**
     * Set by opcode 81 and handled at the end of update.
     */
    private boolean flushPending;
    /**
     * NPC frozen by a sprite trigger, or -1; static, so one frozen NPC is tracked across all
     * runners.
     */
    private static byte pausedNpc = -1;
    /**
     * The saved fields hold the frozen NPC's state until commitPending.
     */
    private static byte savedMode;
    private static int savedAnimStep;
    private static byte savedFrameTimer;
    private static byte savedAction;
    private static byte savedNextAction;
    private static int savedStartDirection;
    private static int savedTargetDirection;
    private static int savedDirection;
    private static int savedNextDirection;
    static boolean forcedQuit;
    /**
     * Position stored by opcode 75 and used as the destination by opcode 76.
     */
    private static int returnScene;
    private static int returnX;
    private static int returnY;
    private static int returnDirection;
    /**
     * Destination kept by schedulePending until runPending applies it.
     */
    static int pendingScene;
    private static int pendingX;
    private static int pendingY;
    private static int pendingDirection;
    /**
     * Tells opcodes 1 and 81 to call runPending.
     */
    static boolean hasPending;
    private static boolean pendingFlip;
    static boolean restartPending;
    /**
     * Scratch flags of the evaluators; every call resets them, so each call copies its flag to a
     * local right away.
     */
    private static boolean negated = false;
    private static boolean negatedInt = false;

}
