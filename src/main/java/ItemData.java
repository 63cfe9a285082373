public final class ItemData {
    short percent;
    String name;
    byte targetType;
    byte useCondition;
    short amount;
    byte cureStatus;
    byte effectType;
    short price;

    /**
     * Sets no fields, so each one stays zero or null until assigned elsewhere.
     */
    public ItemData(GameEngine g) {
    }
}
