package mmo3.android.image;

public final class ImageLoader {
    public SpriteSheet[] sheets;
    public FramePart[] frames;
    public ImageLoader(String name) {
    }
}
