/*
 * Static helpers with no shared state: Play Store links built from a package name, opening the
 * store with a web fallback, reading the app version, checking activity, lock screen and locale,
 * lenient number parsing, and an MD5 hex digest. Each Context overload takes
 * context.getPackageName() and passes it to the matching String overload.
 */
package app.screen;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@SuppressWarnings("deprecation")
public class StoreUtils
{
    public static String getGooglePlayUrl(Context context) 
    {
        return (getGooglePlayUrl(context.getPackageName()));
    }

    public static String getGooglePlayWebUrl(Context context) 
    {
        return (getGooglePlayWebUrl(context.getPackageName()));
    }

    /**
     * Returns null if the lookup throws or yields no PackageInfo; any exception is swallowed here.
     */
    public static String getVersion(Context context)
    {
        String result   = null;

        PackageManager pm = context.getPackageManager();
        PackageInfo pi;

        try
        {
            // From API 33 the PackageInfoFlags overload is used, and the int-flag one otherwise.
            // Both pass 0, requesting no extra package data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                pi = pm.getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(0));
            }
            else
            {
                pi = pm.getPackageInfo(context.getPackageName(), 0);
            }

            if (pi != null)
            {
                result = "Version " + pi.versionName;
            }
        }
        catch (Exception e) 
        {
        }

        return (result);
    }

    public static void goToMarket(Context context)
    {
        StoreUtils.goToMarket(context, context.getPackageName());
    }

    /**
     * Activity의 화면 종료, 중단 여부를 리턴한다.
     * @param cxt
     *            Context
     * @return boolean
     */
    public static boolean isActivityFinishing(Context cxt)
    {
        // Any Context that is not an Activity reports false.
        return (cxt instanceof Activity) ? ((Activity) cxt).isFinishing() : false;
    }

    /**
     * 화면 잠금 여부를 리턴한다.
     * @param cxt
     *            Context
     * @return boolean
     */
    public static boolean isInKeyguardRestrictedInputMode(Context cxt)
    {
        // Reports the keyguard's locked state through isKeyguardLocked.
        KeyguardManager myKM = (KeyguardManager) cxt.getSystemService(Context.KEYGUARD_SERVICE);
        return myKM.isKeyguardLocked();
    }

    /**
    * @return boolean
    */
   public static boolean isKorean()
   {
       // Compares only the default locale's language code, read at each call, ignoring case.
       String language = java.util.Locale.getDefault().getLanguage();
       return ("ko".equalsIgnoreCase(language));
   }

    /**
     * Null, empty and unparsable text all yield defValue. Float.parseFloat ignores surrounding
     * whitespace, so " 2.5 " gives 2.5.
     */
    public static float toFloat(String val, float defValue)
    {
        if ((val == null) || (val.length() <= 0))
            return (defValue);

        try
        {
            return (Float.parseFloat(val));
        }
        catch (NumberFormatException e)
        {
            return (defValue);
        }
    }

    /**
     * Unlike toFloat, surrounding spaces make parsing fail and return defValue. Out-of-range
     * values also fail, so toInteger("3000000000", 0) returns 0.
     */
    public static int toInteger(String val, int defValue)
    {
        if ((val == null) || (val.length() <= 0))
            return (defValue);

        try
        {
            return (Integer.parseInt(val));
        }
        catch (NumberFormatException e)
        {
            return (defValue);
        }
    }

    /**
     * Same rules as toInteger over the long range; a suffix such as "12L" is rejected and returns
     * defValue.
     */
    public static long toLong(String val, long defValue)
    {
        if ((val == null) || (val.length() <= 0))
            return (defValue);

        try
        {
            return (Long.parseLong(val));
        }
        catch (NumberFormatException e)
        {
            return (defValue);
        }
    }

    /**
     * 입력된 문자열에 대한 MD5 정보를 리턴한다.
     * @param str
     * @return String
     */
    public static String toMD5(String str)
    {
        String result   = null;

        try
        {
            StringBuilder sb = new StringBuilder();
            MessageDigest md = MessageDigest.getInstance("MD5");

            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding. A null str throws NullPointerException, which is not caught.
            md.update(str.getBytes());
            final byte[] bytes = md.digest();

            // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps two of them with
            // any leading zero. Byte 0x0A becomes 0x10A, then "10a", then "0a". The 16 digest
            // bytes give 32 lowercase characters.
            for (byte b : bytes)
            {
                // 2자리 16진수
                sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1, 3));
            }

            result = sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
        }

        // Stays null only if the MD5 algorithm is unavailable.
        return (result);
    }

    public static String getGooglePlayUrl(String packageName)
    {
        return ("market://details?id=" + packageName);
    }

    public static String getGooglePlayWebUrl(String packageName) {
        return ("https://play.google.com/store/apps/details?id=" + packageName);
    }

    public static void goToMarket(Context context, String packageName)
    {
        // A null or empty package name does nothing.
        if ((packageName == null) || (packageName.length() <= 0))
            return;

        // 마켓으로 이동
        try
        {
            // Tries the market: scheme first. Only ActivityNotFoundException switches to the web
            // link, and a failure there propagates to the caller.
            Uri uri = Uri.parse(StoreUtils.getGooglePlayUrl(packageName));
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        catch (android.content.ActivityNotFoundException anfe)
        {
            // 마켓이 실행 되지 않을 경우 웹으로 연결
            Uri uri = Uri.parse(StoreUtils.getGooglePlayWebUrl(packageName));
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK, as on the market intent, lets a non-Activity context start it.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
    }
}
