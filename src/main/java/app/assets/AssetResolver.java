/*
 * Prefixes names with images/ through one shared instance, so get("button_back.png") returns
 * "images/button_back.png". No check is made that the asset exists.
 */
package app.assets;

// Maps an image name to its asset path.
public class AssetResolver
{
    private static final AssetResolver instance = new AssetResolver();

    public static AssetResolver getInstance()
    {
        return instance;
    }

    public String get(String name)
    {
        return "images/" + name;
    }
}
