/*
 * Measures the display once through load and keeps the results in static fields that the getters
 * and the dip and pixel conversions read from then on. load orders width and height by the
 * landscape flag and copies them to the game size. On tablets it replaces the system density with
 * one derived from the longer side against basisLength. It then sets scaleRatio, pushes density
 * and threshold to TextureScale, and sets the small and tiny flags. setBasisDisplay and
 * setPowSizeThresholdRange only take effect if called before load, and updateSize must follow load
 * because load resets the game height.
 */
package app.screen;

import android.content.Context;
import android.util.DisplayMetrics;

import game.TextureScale;
import values.BoolResIds;

public class ScreenScale
{
    /**
     * All size fields stay zero until load runs, so getters and pixelToDip see zeros before then.
     */
    private static int deviceWidth = 0, deviceHeight = 0;
    private static int deviceHalfWidth = 0, deviceHalfHeight = 0;
    private static float deviceDensity = 0.0f;

    private static float gameWidth = 0.0f, gameHeight = 0.0f;
    private static float gameHalfWidth = 0.0f, gameHalfHeight = 0.0f;

    /**
     * Stays 1 until load sets it to deviceDensity / basisDensity.
     */
    private static float scaleRatio = 1.0f;
    /**
     * Only updateSize writes this; load leaves it unchanged.
     */
    private static int adAreaHeight = 0;

    private static float basisDensity = 2.0f; // 기본 밀도
    private static float basisLength = 1280.0f; // 기준 화면 길이

    private static boolean smallScreen = false; // 작은 화면 여부
    private static boolean tinyScreen = false; // 최소 크기 화면 여부

    private static boolean tablet; // 태블릿 여부

    /** 태블릿 밀도 계수 (화면 길이 / 기준 길이) */
    private static float tabletDensityFactor = 1.0f;

    // 2의 제곱승 사이즈 입력값 기준 범위
    private static int powSizeThreshold = 5;

    /**
     * In landscape the width becomes the longer side and in portrait the shorter one, whatever
     * order DisplayMetrics reports. A square display keeps the reported order in both cases.
     * Example: portrait with metrics 1920x1080 stores width 1080 and height 1920.
     */
    private static void measureDisplay(Context context, boolean isLandscape)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ScreenScale.deviceDensity = metrics.density;

        if (isLandscape)
        {
            if (metrics.heightPixels <= metrics.widthPixels)
            {
                ScreenScale.deviceWidth = metrics.widthPixels;
                ScreenScale.deviceHeight = metrics.heightPixels;
            }
            else
            {
                ScreenScale.deviceWidth = metrics.heightPixels;
                ScreenScale.deviceHeight = metrics.widthPixels;
            }
        }
        else
        {
            if (metrics.widthPixels > metrics.heightPixels)
            {
                ScreenScale.deviceWidth = metrics.heightPixels;
                ScreenScale.deviceHeight = metrics.widthPixels;
            }
            else
            {
                ScreenScale.deviceWidth = metrics.widthPixels;
                ScreenScale.deviceHeight = metrics.heightPixels;
            }
        }
    }

    /**
     * Uses the longer side in either orientation, since measureDisplay puts it in width for
     * landscape and in height for portrait. Factor and density are both floored to one decimal. A
     * 2000-pixel side gives 2000/1280 = 1.5625, floored to 1.5, and density floor(2.0*1.5*10)/10 =
     * 3.0, which overrides the value from DisplayMetrics.
     */
    private static void computeTabletDensity(boolean isLandscape)
    {
        int currSize = (isLandscape == true) ? ScreenScale.deviceWidth : ScreenScale.deviceHeight;
        float scale = (float) Math.floor((currSize / ScreenScale.basisLength) * 10.0f) / 10.0f;

        ScreenScale.tabletDensityFactor = scale;
        ScreenScale.deviceDensity = (float) Math.floor((ScreenScale.basisDensity * scale) * 10.0f) / 10.0f;
    }

    /**
     * Adds 0.5 but keeps the fraction, so 10 dip at density 3.0 returns 30.5; the int overload
     * truncates the same sum to round to nearest.
     */
    public static float dipToPixel(float dip)
    {
        return (dip * ScreenScale.deviceDensity + 0.5f);
    }

    public static int getAdAreaHeight()
    {
        return ScreenScale.adAreaHeight;
    }

    public static float getBasisScreenDensity()
    {
        return ScreenScale.basisDensity;
    }

    public static float getBasisScreenLength()
    {
        return ScreenScale.basisLength;
    }

    public static float getDeviceDensity()
    {
        return ScreenScale.deviceDensity;
    }

    public static int getDeviceHalfHeight()
    {
        return ScreenScale.deviceHalfHeight;
    }

    public static int getDeviceHalfWidth()
    {
        return ScreenScale.deviceHalfWidth;
    }

    public static int getDeviceHeight()
    {
        return ScreenScale.deviceHeight;
    }

    public static int getDeviceWidth()
    {
        return ScreenScale.deviceWidth;
    }

    public static float getGameHalfHeight()
    {
        return ScreenScale.gameHalfHeight;
    }

    public static float getGameHalfWidth()
    {
        return ScreenScale.gameHalfWidth;
    }

    public static float getGameHeight()
    {
        return ScreenScale.gameHeight;
    }

    public static float getGameWidth()
    {
        return ScreenScale.gameWidth;
    }

    public static float getScaleRatio()
    {
        return ScreenScale.scaleRatio;
    }

    public static float getTabletDensityFactor()
    {
        return ScreenScale.tabletDensityFactor;
    }

    public static boolean isSmallScreen()
    {
        return ScreenScale.smallScreen;
    }

    public static boolean isTablet()
    {
        return ScreenScale.tablet;
    }

    public static boolean isTinyScreen()
    {
        return ScreenScale.tinyScreen;
    }

    public static void load(Context context)
    {
        ScreenScale.load(context, false);
    }

    /**
     * Rounds half up for non-negative input: 45 pixels at density 3.0 gives 15.5, cast to 15.
     */
    public static int pixelToDip(int pixel)
    {
        return ((int) ((pixel / ScreenScale.deviceDensity) + 0.5));
    }

    /**
     * Zero or negative arguments leave the current basis unchanged. load reads both values, so a
     * change made after load has no effect until load runs again.
     */
    public static void setBasisDisplay(float  density, float length)
    {
        if (density > 0.0f)
            ScreenScale.basisDensity = density;

        if (length > 0.0f)
            ScreenScale.basisLength = length;
    }

    /**
     * 2의 제곱승 사이즈 입력값 기준 범위를 설정한다. (기본값: {@code 5})
     * @param threshold
     *            2의 제곱승 사이즈 입력값 기준 범위
     */
    public static void setPowSizeThresholdRange(int threshold) {
    	// Stored only; load forwards it to TextureScale, so set it before load.
    	powSizeThreshold = threshold;
    }
    
    /**
     * Only the game height shrinks by the ad height; widths and device sizes stay as they are.
     * Example: device height 1920 with adH 150 gives game height 1770 and half 885. load resets
     * the game height but not adAreaHeight, so call this again after each load.
     */
    public static void updateSize(int adH)
    {
        ScreenScale.adAreaHeight = adH;
        ScreenScale.gameHeight = (ScreenScale.deviceHeight - adH);
        ScreenScale.gameHalfHeight = ScreenScale.gameHeight / 2;
    }

    public static int dipToPixel(int dip)
    {
        return ((int) (dip * ScreenScale.deviceDensity + 0.5f));
    }

    public static void load(Context context, boolean isLandscape)
    {
        ScreenScale.measureDisplay(context, isLandscape);

        ScreenScale.deviceHalfWidth = ScreenScale.deviceWidth / 2;
        ScreenScale.deviceHalfHeight = ScreenScale.deviceHeight / 2;
        ScreenScale.gameWidth = ScreenScale.deviceWidth;
        ScreenScale.gameHeight = ScreenScale.deviceHeight;
        ScreenScale.gameHalfWidth = ScreenScale.deviceHalfWidth;
        ScreenScale.gameHalfHeight = ScreenScale.deviceHalfHeight;

        // Tablet status comes from a boolean resource, not from the measured size.
        ScreenScale.tablet = (context.getResources().getBoolean(BoolResIds.isTablet) == true);
        if (ScreenScale.tablet == true)
            computeTabletDensity(isLandscape);

        // On non-tablets this uses the system density: 3.0 over the default basis 2.0 gives 1.5.
        ScreenScale.scaleRatio = ScreenScale.deviceDensity / ScreenScale.basisDensity;

        TextureScale.setDensity(ScreenScale.basisDensity, ScreenScale.deviceDensity);
        TextureScale.setPowSizeThresholdRange(ScreenScale.powSizeThreshold);

        // Both branches test the longer side, so with the default basis 1280x720 is not small but
        // 1200x800 is. A longer side under 500 also counts as tiny.
        if (isLandscape == true)
        {
            ScreenScale.smallScreen = (ScreenScale.deviceWidth < ScreenScale.basisLength);
            ScreenScale.tinyScreen = (ScreenScale.deviceWidth < 500);
        }
        else
        {
            ScreenScale.smallScreen = (ScreenScale.deviceHeight < ScreenScale.basisLength);
            ScreenScale.tinyScreen = (ScreenScale.deviceHeight < 500);
        }
    }
}
