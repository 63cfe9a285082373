public final class ItemData {
    short width;
    String name;
    byte level;
    byte flags;
    short height;
    byte group;
    byte kind;
    short cost;

    public ItemData(GameEngine g) {
    }
}
