/*
 * Downloads the app-list JSON whose address comes from a string resource and turns it into
 * AppInfoItem objects. loadAsync calls onAppInfoManagerPreRequest on the caller's thread, then
 * fetches and parses on a new thread. It then posts exactly one of the completed or error
 * callbacks to the main looper; it never calls the cancelled method.
 */
package appinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import app.StringIds;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

// Fetches the app list (a JSON array) from the app-list server on a background thread; callbacks run on the main thread.
public class AppInfoLoader {
    public interface AppInfoLoaderListener {
        void onAppInfoManagerPreRequest();

        void onAppInfoManagerRequestCancelled();

        void onAppInfoManagerRequestCompleted(ArrayList<AppInfoItem> list);

        void onAppInfoManagerRequestError();
    }

    public static class AppInfoItem {
        public String packageName;
        public String name;
        public String description;
        public String iconURL;
        public int installedVersionCode;
    }

    private final String url;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AppInfoLoader(Context context) {
        url = context.getString(StringIds.appListUrl);
    }

    public void loadAsync(AppInfoLoaderListener listener) {
        listener.onAppInfoManagerPreRequest();
        new Thread(() -> {
            ArrayList<AppInfoItem> list;
            try {
                list = parse(fetch(url));
            } catch (Exception e) {
                list = null;
            }
            // Copied into an effectively final variable so the posted lambda can capture it.
            ArrayList<AppInfoItem> result = list;
            handler.post(() -> {
                if (result != null) {
                    listener.onAppInfoManagerRequestCompleted(result);
                } else {
                    listener.onAppInfoManagerRequestError();
                }
            });
        }).start();
    }

    // Installed version code of the package, 0 when it is not installed.
    public static int getPackageVersionCode(PackageManager pm, String packageName) {
        try {
            // A null name returns 0 without asking the package manager.
            return packageName == null ? 0 : pm.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static String fetch(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Ten-second limits, in milliseconds, for connecting and for each read.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4 KB chunks until the end of the stream, where read returns -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decodes the body as UTF-8 only once it is fully read, so multi-byte characters split
            // across chunks stay intact.
            return out.toString("UTF-8");
        } finally {
            // Runs after the stream has closed, including when reading throws.
            connection.disconnect();
        }
    }

    private static ArrayList<AppInfoItem> parse(String json) throws Exception {
        // Throws unless the body is a JSON array of objects; one bad element fails the whole list.
        JSONArray array = new JSONArray(json);
        ArrayList<AppInfoItem> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            AppInfoItem item = new AppInfoItem();
            // A missing key gives null rather than an empty string.
            item.packageName = object.optString("packageName", null);
            item.name = object.optString("name", null);
            item.description = object.optString("description", null);
            item.iconURL = object.optString("iconURL", null);
            list.add(item);
        }
        return list;
    }
}
