/** One row of material.dat, filled by GameEngine.loadMaterials. */
public final class Material {
    String name;
    short price;

    public Material(GameEngine g) {
    }
}
