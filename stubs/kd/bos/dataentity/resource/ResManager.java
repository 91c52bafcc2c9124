// Stand-in for the platform: multi-language texts, here always the given text.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String bundle, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}
