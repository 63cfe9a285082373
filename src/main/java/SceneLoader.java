import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class SceneLoader {
    private static int mainSceneIndex = -1;
    private static int activeIndex = -1;
    static boolean loaded = true;
    private static byte[] sceneOrder;
    static byte[] buffer = new byte[300];
    
    public static int[] ids;
    static int count;
    
    private static ScriptRunner[] scenes;

    public static void release() {
        scenes = null;
        sceneOrder = null;
    }

    public static void updateScenes() {

        if (ScriptRunner.lastValue > 0) {
            ScriptRunner.lastValue--;
            return;
        }
        if (sceneOrder == null) {
            return;
        }
        activeIndex = -1;
        for (int i = 0; i < sceneOrder.length; i++) {
            if (scenes[sceneOrder[i]].waiting) {
                activeIndex = sceneOrder[i];
                break;
            }
        }
        if (activeIndex == -1) {
            for (int i = 0; i < sceneOrder.length; i++) {
                scenes[sceneOrder[i]].update();
            }
        } else {
            scenes[activeIndex].update();
        }
    }

    public static boolean isSceneFinished() {
        if (mainSceneIndex == -1) {
            return true;
        }
        return scenes[mainSceneIndex].isFinished();
    }

    public static void loadScene(int sceneId) throws IOException {
        loaded = true;
        sceneOrder = null;
        mainSceneIndex = -1;
        ScriptRunner.reset();
        InputStream stream = "".getClass().getResourceAsStream("/SPackage.dat");
        if (stream == null) {
            System.out.println("loadScript : 'SPackage.dat' not found !!!");
            return;
        }
        DataInputStream is = new DataInputStream(stream);
        char sceneMagic = is.readChar();
        if (sceneMagic != 'a') {
            System.out.println("loadScript : 'SPackage.dat' is not a right file !!!");
            stream.close();
            return;
        }
        int headerEntryCount = is.readShort();
        short[] targetIndexes = new short[headerEntryCount];
        short[] headerLengths = new short[headerEntryCount];
        for (int i = 0; i < headerEntryCount; i++) {
            targetIndexes[i] = is.readShort();
            headerLengths[i] = is.readShort();
        }
        int gameRank = -1;
        for (int i = 0; i < targetIndexes.length; i++) {
            if (targetIndexes[i] == sceneId) {
                gameRank = i;
                break;
            }
        }
        if (gameRank == -1) {
            System.out.println("loadScript :the file of this gameRank is not find!");
            stream.close();
            return;
        }
        long skipOffset = 0L;
        for (int i = 0; i < gameRank; i++) {
            skipOffset += headerLengths[i];
        }
        is.skipBytes((int) skipOffset);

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
        Vector sceneIdStrings = new Vector();
        scenes = new ScriptRunner[is.readShort()];
        for (int i = 0; i < scenes.length; i++) {
            scenes[i] = new ScriptRunner();
            scenes[i].rawCommand = new short[is.readShort()];
            for (int j = 0; j < scenes[i].rawCommand.length; j++) {
                scenes[i].rawCommand[j] = is.readShort();
            }
            short[][] sceneData = new short[is.readShort()][];
            for (int j = 0; j < sceneData.length; j++) {
                sceneData[j] = new short[is.readShort()];
                for (int k = 0; k < sceneData[j].length; k++) {
                    sceneData[j][k] = is.readShort();
                }
            }
            scenes[i].load(sceneData);
            switch (ScriptRunner.decodeInt(scenes[i].rawCommand[0])) {
                case 0:
                    mainSceneIndex = i;
                    break;
                case 1:
                    sceneIdStrings.addElement(i + "");
            }
        }
        if (!sceneIdStrings.isEmpty()) {
            sceneOrder = new byte[sceneIdStrings.size()];
            for (int i = 0; i < sceneOrder.length; i++) {
                sceneOrder[i] = Byte.parseByte(sceneIdStrings.elementAt(i).toString());
            }
        }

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
        GameEngine.viewport.setConfig(viewConfig);
        GameEngine.loadNpcs(npcData);
        for (int i = 0; i < scenes.length; i++) {
            scenes[i].parseHeader();
        }
        is.close();
        stream.close();
    }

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
