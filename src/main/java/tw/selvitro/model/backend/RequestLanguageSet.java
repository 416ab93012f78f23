/*
 * Turns an ISO language code, such as the default locale's, into the backend's integer language
 * index. The constructor chooses the index and getLanguage returns it. The unannotated field is
 * serialized by Gson under its own name, language.
 */
package tw.selvitro.model.backend;

import androidx.annotation.NonNull;

import java.util.Locale;

public class RequestLanguageSet {
    /**
     * Backend language indexes from 0 to 8; English, 0, is also the fallback for any unmatched
     * code.
     */
    public static final int LANGUAGE_EN = 0;
    public static final int LANGUAGE_ES = 1;
    public static final int LANGUAGE_DE = 2;
    public static final int LANGUAGE_FR = 3;
    public static final int LANGUAGE_RU = 4;
    public static final int LANGUAGE_TH = 5;
    public static final int LANGUAGE_ZH = 6;
    public static final int LANGUAGE_TR = 7;
    public static final int LANGUAGE_IT = 8;

    final int language;

    /**
     * Compares the code case-sensitively with the two-letter codes es, de, fr, ru, th, zh, tr and
     * it. For example, "fr" gives 3 and "zh" gives 6, while "FR", "pt" or an empty string all give
     * 0. Only the language part is matched, so any region or script is ignored.
     */
    public RequestLanguageSet(@NonNull String language) {
        if (language.equals(new Locale("es").getLanguage()))
            this.language = LANGUAGE_ES;
        else if (language.equals(new Locale("de").getLanguage()))
            this.language = LANGUAGE_DE;
        else if (language.equals(Locale.FRANCE.getLanguage()))
            this.language = LANGUAGE_FR;
        else if (language.equals(new Locale("ru").getLanguage()))
            this.language = LANGUAGE_RU;
        else if (language.equals(new Locale("th").getLanguage()))
            this.language = LANGUAGE_TH;
        else if (language.equals(Locale.CHINESE.getLanguage()))
            this.language = LANGUAGE_ZH;
        else if (language.equals(new Locale("tr").getLanguage()))
            this.language = LANGUAGE_TR;
        else if (language.equals(Locale.ITALY.getLanguage()))
            this.language = LANGUAGE_IT;
        else
            this.language = LANGUAGE_EN;
    }

    public int getLanguage() {
        return language;
    }
}
