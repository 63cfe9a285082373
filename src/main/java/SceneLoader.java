/*
 * Loads one scene from SPackage.dat by id and drives its scripts each frame. loadScene reads the
 * package header, skips to the scene's block and builds one ScriptRunner per script. Each script
 * is marked as the main script or a side script, and loadScene fills ScriptRunner's shared pools
 * before it hands the view config and NPC rows to the engine. Each script's header is parsed only
 * after that. updateScenes runs the side scripts, and isSceneFinished reports on the main script.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class SceneLoader {
    /**
     * -1 means the scene has no main script, which isSceneFinished treats as finished.
     */
    private static int mainScriptIndex = -1;
    private static int activeIndex = -1;
    static boolean controlsEnabled = true;
    /**
     * Indexes into scripts for side scripts, in file order; each must fit in a byte (0..127),
     * since Byte.parseByte throws for values such as 128.
     */
    private static byte[] sideScripts;
    static byte[] eventValues = new byte[300];
    
    public static int[] ids;
    static int tempValue;
    
    private static ScriptRunner[] scripts;

    public static void release() {
        scripts = null;
        sideScripts = null;
    }

    public static void updateScenes() {

        // While a wait is pending, scripts do not run; a wait of 3 skips the next three calls.
        if (ScriptRunner.waitFrames > 0) {
            ScriptRunner.waitFrames--;
            return;
        }
        if (sideScripts == null) {
            return;
        }
        activeIndex = -1;
        // The first side script that is waiting, in sideScripts order, runs alone; when none is
        // waiting, all side scripts update in order.
        for (int i = 0; i < sideScripts.length; i++) {
            if (scripts[sideScripts[i]].waiting) {
                activeIndex = sideScripts[i];
                break;
            }
        }
        if (activeIndex == -1) {
            for (int i = 0; i < sideScripts.length; i++) {
                scripts[sideScripts[i]].update();
            }
        } else {
            scripts[activeIndex].update();
        }
    }

    public static boolean isSceneFinished() {
        if (mainScriptIndex == -1) {
            return true;
        }
        return scripts[mainScriptIndex].isFinished();
    }

    public static void loadScene(int sceneId) throws IOException {
        // State is reset before reading, so a missing file, wrong magic or unknown id leaves no
        // scripts running and isSceneFinished returning true.
        controlsEnabled = true;
        sideScripts = null;
        mainScriptIndex = -1;
        ScriptRunner.reset();
        InputStream stream = "".getClass().getResourceAsStream("/SPackage.dat");
        if (stream == null) {
            System.out.println("loadScript : 'SPackage.dat' not found !!!");
            return;
        }
        DataInputStream is = new DataInputStream(stream);
        // The header holds a magic char, a scene count, then an (id, length) short pair per scene,
        // followed by the scene blocks in the same order.
        char sceneMagic = is.readChar();
        if (sceneMagic != 'a') {
            System.out.println("loadScript : 'SPackage.dat' is not a right file !!!");
            stream.close();
            return;
        }
        int sceneCount = is.readShort();
        short[] sceneIds = new short[sceneCount];
        short[] sceneLengths = new short[sceneCount];
        for (int i = 0; i < sceneCount; i++) {
            sceneIds[i] = is.readShort();
            sceneLengths[i] = is.readShort();
        }
        int entryIndex = -1;
        for (int i = 0; i < sceneIds.length; i++) {
            if (sceneIds[i] == sceneId) {
                entryIndex = i;
                break;
            }
        }
        if (entryIndex == -1) {
            System.out.println("loadScript :the file of this gameRank is not find!");
            stream.close();
            return;
        }
        // Skips the total length of the scenes before the match: lengths 10 and 20 with the match
        // at index 2 skip 30 bytes.
        int skipOffset = 0;
        for (int i = 0; i < entryIndex; i++) {
            skipOffset += sceneLengths[i];
        }
        is.skipBytes(skipOffset);

        // A scene block holds view config shorts, NPC rows, scripts, then the string, int and
        // array pools, each prefixed by a short count.
        int viewConfigCount = is.readShort();
        short[] viewConfig = new short[viewConfigCount];
        for (int i = 0; i < viewConfig.length; i++) {
            viewConfig[i] = is.readShort();
        }
        int npcRows = is.readShort();
        short[][] npcData = new short[npcRows][];
        for (int i = 0; i < npcData.length; i++) {
            npcData[i] = new short[is.readShort()];
            for (int j = 0; j < npcData[i].length; j++) {
                npcData[i][j] = is.readShort();
            }
        }
        Vector sideScriptIndexes = new Vector();
        scripts = new ScriptRunner[is.readShort()];
        for (int i = 0; i < scripts.length; i++) {
            scripts[i] = new ScriptRunner();
            scripts[i].rawCommand = new short[is.readShort()];
            for (int j = 0; j < scripts[i].rawCommand.length; j++) {
                scripts[i].rawCommand[j] = is.readShort();
            }
            short[][] sceneData = new short[is.readShort()][];
            for (int j = 0; j < sceneData.length; j++) {
                sceneData[j] = new short[is.readShort()];
                for (int k = 0; k < sceneData[j].length; k++) {
                    sceneData[j][k] = is.readShort();
                }
            }
            scripts[i].load(sceneData);
            // The first raw command decides the role: 0 makes the main script (a later 0 replaces
            // an earlier one), 1 adds a side script, and other values give neither.
            switch (ScriptRunner.decodeInt(scripts[i].rawCommand[0])) {
                case 0:
                    mainScriptIndex = i;
                    break;
                case 1:
                    sideScriptIndexes.addElement(i + "");
            }
        }
        if (!sideScriptIndexes.isEmpty()) {
            sideScripts = new byte[sideScriptIndexes.size()];
            for (int i = 0; i < sideScripts.length; i++) {
                sideScripts[i] = Byte.parseByte(sideScriptIndexes.elementAt(i).toString());
            }
        }

        // The pools are static on ScriptRunner and replaced on each load; each string is a
        // length-prefixed UTF-8 byte run.
        ScriptRunner.stringPool = new String[is.readShort()];
        for (int i = 0; i < ScriptRunner.stringPool.length; i++) {
            byte[] strBytes = new byte[is.readShort()];
            is.readFully(strBytes);
            ScriptRunner.stringPool[i] = new String(strBytes, "UTF-8");
        }
        ScriptRunner.intPool = new int[is.readShort()];
        for (int i = 0; i < ScriptRunner.intPool.length; i++) {
            ScriptRunner.intPool[i] = is.readInt();
        }
        ScriptRunner.arrayPool = new short[is.readShort()][];
        for (int i = 0; i < ScriptRunner.arrayPool.length; i++) {
            ScriptRunner.arrayPool[i] = new short[is.readShort()];
            for (int j = 0; j < ScriptRunner.arrayPool[i].length; j++) {
                ScriptRunner.arrayPool[i][j] = is.readShort();
            }
        }
        GameEngine.tileMap.setConfig(viewConfig);
        GameEngine.loadNpcs(npcData);
        // Headers are parsed last, after the pools, tile map config and NPCs are in place.
        for (int i = 0; i < scripts.length; i++) {
            scripts[i].parseHeader();
        }
        is.close();
        stream.close();
    }

    /**
     * Reads a whole resource in 2048-byte chunks and decodes it as UTF-8; any exception is printed
     * and null is returned.
     */
    static String readResource(String path) {
        InputStream in = "".getClass().getResourceAsStream(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] tempBuf = new byte[2048];
        String content = null;
        try {
            int bytesRead;
            while ((bytesRead = in.read(tempBuf)) > 0) {
                dos.write(tempBuf, 0, bytesRead);
            }
            content = new String(baos.toByteArray(), "UTF-8");
            in.close();
            dos.close();
            baos.close();
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return content;
    }
}
