package unnamed;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * Turns names into sort keys: Chinese characters become their pinyin (without tones), every
 * other character stays as it is. The screens call init() before they build their sorted lists.
 */
public class AppUtils {
    private static AppUtils instance;
    private Transliterator transliterator;

    private AppUtils() {
        // The Han to Latin transliteration is on the phone from Android 10 on; older phones keep
        // the characters as they are.
        if (Build.VERSION.SDK_INT >= 29) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
    }

    public static void init() {
        if (instance == null) {
            instance = new AppUtils();
        }
    }

    public static AppUtils getInstance() {
        init();
        return instance;
    }

    /**
     * Returns the name with each Chinese character replaced by its pinyin, e.g. "中国 Blues"
     * gives "zhongguo Blues".
     */
    public String toPinyin(String name) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (transliterator != null && Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                key.append(transliterator.transliterate(String.valueOf(c)));
            } else {
                key.append(c);
            }
        }
        return key.toString();
    }
}
