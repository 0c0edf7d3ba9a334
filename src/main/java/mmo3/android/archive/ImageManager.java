package mmo3.android.archive;

/**
 * Numeric helpers for the image drawing code.
 */
public final class ImageManager {
    private static final float EPSILON = 1.0E-6F;

    private ImageManager() {
    }

    /**
     * True when the value is zero within float rounding, so a scale factor of 1.0 computed as
     * 1.0000001 still takes the unscaled path.
     */
    public static boolean isZero(float value) {
        return value < EPSILON && value > -EPSILON;
    }
}
