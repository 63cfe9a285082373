/** Fired when a start-up screen is left: the image it showed is no longer needed. */
public final class Events {
    static void fire(int imageId) {
        SpriteManager.releaseImage(imageId);
    }
}
