/*
 * Builds the launch URL of an HTML5 game page carrying the current language and a random value.
 */
package tw.com.obdalio.external;

import java.util.Locale;
import java.util.Random;

import tw.com.obdalio.manager.LanguageManager;

public class Html5GameApp {

    public static String getHtmlGameUrl(String baseUrl, int gameType, int mType, String gName) {
        Random random = new Random();
        double x = random.nextDouble();
        String lang = getLanguage();
        // baseUrl must end in a separator, since "games" follows it directly. E.g. type 3, mType 7
        // and gName g give
        // games/3/index.jsp?lang=<current>&x=0.123457&gType=3&mType=7&mNum=&gName=g, and
        // Locale.ENGLISH keeps the decimal point.
        return String.format(Locale.ENGLISH, "%sgames/%d/index.jsp?lang=%s&x=%f&gType=%d&mType=%d&mNum=&gName=%s", baseUrl, gameType, lang, x, gameType, mType, gName);
    }

    public static String getLanguage() {
        return LanguageManager.getInstance().getCurrentLanguageApiName();
    }
}
