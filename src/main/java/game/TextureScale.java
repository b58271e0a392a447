/*
 * Keeps two static values, the density ratio and the power-of-two threshold, which the caller sets
 * before scale runs. Until then the ratio is 1 and the threshold is 0.
 */
package game;

// Scales art made for the basis density to the device density.
public class TextureScale
{
    private static float ratio = 1;
    private static int powThreshold;

    public static void setDensity(float basisDensity, float deviceDensity)
    {
        ratio = deviceDensity / basisDensity;
    }

    public static void setPowSizeThresholdRange(int threshold)
    {
        powThreshold = threshold;
    }

    // Device size of an image side of px pixels; a side within the threshold of a power of two counts as that power.
    public static float scale(int px)
    {
        // highestOneBit gives the power of two at or below px, and the check moves to the next
        // power when that one is closer. For px 250: 128, then 256, because 122 > 6. With
        // threshold 8, |250-256| = 6 passes and the result is 256 times ratio. Math.max keeps zero
        // or negative px at pot 1.
        int pot = Integer.highestOneBit(Math.max(1, px));
        if (px - pot > (pot << 1) - px)
            pot <<= 1;
        return (Math.abs(px - pot) <= powThreshold ? pot : px) * ratio;
    }
}
