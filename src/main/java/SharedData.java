/** Created once by GameCanvas's static block; holds no state of its own. */
public final class SharedData {
}
