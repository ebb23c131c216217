/*
 * Resolves a language tag to a short date pattern string with a single static lookup and no shared
 * state. The one method checks its argument for null, then switches on the exact tag text across
 * 210 case labels, each returning a fixed pattern, and returns a fixed fallback for any tag not
 * listed. No date is formatted here; callers receive only the pattern text.
 */
package app.format;

import kotlin.jvm.internal.Intrinsics;

/**
 * Locale-first date pattern table.
 *
 * Maps a language tag to a short date pattern with `d`, `M` and `y`
 * fields. Tags not in the table get `M/dd/yyyy`.
 */
public abstract class LocaleDatePatterns {

    /** Returns the short date pattern for the given language tag. */
    public static final String shortDatePatternFor(String languageTag) {
        // Kotlin's runtime check throws a NullPointerException for a null tag before the switch
        // runs, and the message it builds uses the name "str" as passed here.
        Intrinsics.checkNotNullParameter(languageTag, "str");
        // A String switch compares by hash code and then equals, so matching is exact and
        // case-sensitive: "en-US" hits its case, but "en-us", "en_US" or the bare language "en"
        // all fall through to the default.
        switch (languageTag) {
            // Order of the cases has no effect on the result, because each label is distinct and
            // Java rejects duplicate case labels at compile time, so a tag's pattern can be set in
            // one place only.
            case "af-ZA": return "yyyy-MM-dd";
            case "am-ET": return "d/M/yyyy";
            case "ar-DZ": return "dd/MM/yyyy";
            case "ar-BH": return "dd/MM/yyyy";
            case "ar-EG": return "dd/MM/yyyy";
            case "ar-IQ": return "dd/MM/yyyy";
            case "ar-JO": return "dd/MM/yyyy";
            case "ar-KW": return "dd/MM/yyyy";
            case "ar-LB": return "dd/MM/yyyy";
            case "ar-LY": return "dd/MM/yyyy";
            case "ar-MA": return "dd/MM/yyyy";
            case "ar-OM": return "dd/MM/yyyy";
            case "ar-QA": return "dd/MM/yyyy";
            // ar-SA is the only Arabic entry with a two-digit year field; every other ar entry in
            // this run returns dd/MM/yyyy.
            case "ar-SA": return "dd/MM/yy";
            case "ar-SY": return "dd/MM/yyyy";
            case "ar-TN": return "dd/MM/yyyy";
            case "ar-AE": return "dd/MM/yyyy";
            case "ar-YE": return "dd/MM/yyyy";
            case "as-IN": return "dd-MM-yyyy";
            // Script subtags are part of the matched key, so az-Cyrl-AZ and az-Latn-AZ need
            // separate entries even where, as here, their patterns are identical, and "az-AZ"
            // without a script reaches the default.
            case "az-Cyrl-AZ": return "dd.MM.yyyy";
            case "az-Latn-AZ": return "dd.MM.yyyy";
            case "ba-RU": return "M/d/yyyy";
            case "be-BY": return "d.M.yyyy";
            // Characters other than the d, M and y fields are returned as part of the pattern,
            // such as this suffix, the trailing dots of the bs, hr, sr, hu, ko and lv entries, or
            // the CJK characters of zh-SG; whatever consumes the pattern decides how they are
            // treated.
            case "bg-BG": return "d.MM.yyyy г.";
            // Along with ar-SA, the bn-IN, bn-BD and ps-AF entries are the only ones whose year
            // field is yy rather than yyyy.
            case "bn-IN": return "dd-MM-yy";
            case "bn-BD": return "dd-MM-yy";
            case "bo-CN": return "yyyy-M-d";
            case "br-FR": return "dd/MM/yyyy";
            // The same language can differ by script: bs-Cyrl-BA doubles the day and month
            // letters, while bs-Latn-BA uses single d and M, though both end with a dot.
            case "bs-Cyrl-BA": return "dd.MM.yyyy.";
            case "bs-Latn-BA": return "d.M.yyyy.";
            case "ca-ES": return "d/M/yyyy";
            case "co-FR": return "M/d/yyyy";
            case "cs-CZ": return "d. M. yyyy";
            case "cy-GB": return "d/M/yyyy";
            case "da-DK": return "d.M.yyyy";
            case "de-AT": return "d.M.yyyy";
            case "de-CH": return "d.M.yyyy";
            case "de-DE": return "d.M.yyyy";
            case "de-LI": return "d.M.yyyy";
            case "de-LU": return "d.M.yyyy";
            case "dsb-DE": return "d.M.yyyy";
            case "dv-MV": return "M/d/yyyy";
            case "arn-CL": return "M/d/yyyy";
            case "el-GR": return "d/M/yyyy";
            case "en-AU": return "dd/MM/yyyy";
            // A region may be a numeric code such as 029; it is matched as plain text like any
            // other tag.
            case "en-029": return "M/d/yyyy";
            case "en-BZ": return "dd/MM/yyyy";
            // Region decides the result, not language alone: en-CA gives year-first yyyy-MM-dd,
            // while en-US gives M/d/yyyy and en-GB gives dd/MM/yyyy.
            case "en-CA": return "yyyy-MM-dd";
            case "en-IN": return "d/M/yyyy";
            case "en-IE": return "d/M/yyyy";
            case "en-JM": return "dd/MM/yyyy";
            case "en-MY": return "dd/MM/yyyy";
            case "en-NZ": return "d/MM/yyyy";
            case "en-PH": return "dd/MM/yyyy";
            case "en-SG": return "dd/MM/yyyy";
            case "en-ZA": return "yyyy/MM/dd";
            case "en-TT": return "dd/MM/yyyy";
            case "en-GB": return "dd/MM/yyyy";
            // Many tags outside English share M/d/yyyy with en-US, for example ba-RU, co-FR, mt-MT
            // and the sma and smj entries.
            case "en-US": return "M/d/yyyy";
            case "en-ZW": return "d/M/yyyy";
            case "es-AR": return "d/M/yyyy";
            case "es-BO": return "d/M/yyyy";
            case "es-CL": return "dd-MM-yyyy";
            case "es-CO": return "d/M/yyyy";
            case "es-CR": return "d/M/yyyy";
            case "es-DO": return "d/M/yyyy";
            case "es-EC": return "d/M/yyyy";
            case "es-SV": return "d/M/yyyy";
            case "es-GT": return "d/M/yyyy";
            case "es-HN": return "d/M/yyyy";
            case "es-MX": return "d/M/yyyy";
            case "es-NI": return "d/M/yyyy";
            case "es-PA": return "MM/dd/yyyy";
            case "es-PY": return "d/M/yyyy";
            case "es-PE": return "d/M/yyyy";
            case "es-VE": return "d/M/yyyy";
            case "es-PR": return "MM/dd/yyyy";
            case "es-US": return "d/M/yyyy";
            case "es-UY": return "d/M/yyyy";
            case "es-ES": return "d/M/yyyy";
            case "et-EE": return "d.M.yyyy";
            case "eu-ES": return "yyyy/M/d";
            case "fa-IR": return "MM/dd/yyyy";
            case "fil-PH": return "M/d/yyyy";
            case "fi-FI": return "d.M.yyyy";
            case "fo-FO": return "dd.MM.yyyy";
            case "fr-BE": return "dd/MM/yyyy";
            // fr-CA returns yyyy-MM-dd, unlike the day-first patterns of the other fr entries,
            // another case where the region alone changes the field order.
            case "fr-CA": return "yyyy-MM-dd";
            case "fr-CH": return "dd.MM.yyyy";
            case "fr-FR": return "dd/MM/yyyy";
            case "fr-LU": return "dd/MM/yyyy";
            case "fr-MC": return "dd/MM/yyyy";
            case "fy-NL": return "d-M-yyyy";
            case "ga-IE": return "dd/MM/yyyy";
            case "gd-GB": return "d/M/yyyy";
            case "gl-ES": return "d/M/yyyy";
            case "gsw-FR": return "d.M.yyyy";
            case "gu-IN": return "d/M/yyyy";
            case "ha-Latn-NG": return "yyyy-MM-dd";
            case "he-IL": return "d.M.yyyy";
            case "hi-IN": return "d/M/yyyy";
            case "hr-HR": return "dd. MM. yyyy.";
            case "hr-BA": return "dd. MM. yyyy.";
            case "hsb-DE": return "d.M.yyyy";
            case "hu-HU": return "yyyy. MM. dd.";
            case "hy-AM": return "dd.MM.yyyy";
            case "id-ID": return "d/M/yyyy";
            case "ig-NG": return "d/M/yyyy";
            case "ii-CN": return "yyyy-MM-dd";
            case "iu-Cans-CA": return "M/d/yyyy";
            case "iu-Latn-CA": return "M/d/yyyy";
            case "is-IS": return "d.M.yyyy";
            case "it-IT": return "d/M/yyyy";
            case "it-CH": return "d/M/yyyy";
            // Year-first orders come with several separators: slashes here and for zh-CN,
            // dot-and-space for ko-KR and hu-HU, plain dots for mn-MN, and hyphens for lt-LT,
            // sv-SE and others.
            case "ja-JP": return "yyyy/M/d";
            case "ka-GE": return "d.M.yyyy";
            case "kk-KZ": return "dd.MM.yyyy";
            case "kl-GL": return "yyyy-M-d";
            case "km-KH": return "d/M/yyyy";
            case "kn-IN": return "d/M/yyyy";
            case "kok-IN": return "yyyy-MM-dd";
            case "ko-KR": return "yyyy. M. d.";
            // This entry orders the fields year, day, month, and ug-CN uses yyyy-d-M; because the
            // field letters are returned as written, those orders reach callers unchanged.
            case "ky-KG": return "yyyy-dd-MM";
            case "lb-LU": return "d.M.yyyy";
            case "lo-LA": return "d/M/yyyy";
            case "lt-LT": return "yyyy-MM-dd";
            case "lv-LV": return "yyyy.MM.d.";
            case "mi-NZ": return "dd-MM-yyyy";
            case "mk-MK": return "d.M.yyyy";
            case "ml-IN": return "d/M/yyyy";
            case "mn-MN": return "yyyy.MM.dd";
            case "mn-Mong-CN": return "yyyy.MM.dd";
            case "moh-CA": return "M/d/yyyy";
            case "mr-IN": return "dd-MM-yyyy";
            case "ms-MY": return "d/M/yyyy";
            case "ms-BN": return "d/M/yyyy";
            case "mt-MT": return "M/d/yyyy";
            case "ne-NP": return "M/d/yyyy";
            case "nl-BE": return "d/M/yyyy";
            case "nl-NL": return "d-M-yyyy";
            case "nb-NO": return "d.M.yyyy";
            case "nn-NO": return "d.M.yyyy";
            case "nso-ZA": return "M/d/yyyy";
            case "oc-FR": return "M/d/yyyy";
            case "or-IN": return "M/d/yyyy";
            case "pa-IN": return "d/M/yyyy";
            case "pl-PL": return "d.MM.yyyy";
            case "ps-AF": return "dd/MM/yy";
            case "pt-BR": return "dd/MM/yyyy";
            case "pt-PT": return "dd/MM/yyyy";
            case "prs-AF": return "M/d/yyyy";
            case "qut-GT": return "M/d/yyyy";
            case "quz-BO": return "M/d/yyyy";
            case "quz-EC": return "M/d/yyyy";
            case "quz-PE": return "M/d/yyyy";
            case "rm-CH": return "dd-MM-yyyy";
            case "ro-RO": return "dd.MM.yyyy";
            case "ru-RU": return "dd.MM.yyyy";
            case "rw-RW": return "yyyy-MM-dd";
            case "sah-RU": return "yyyy-MM-dd";
            case "sa-IN": return "M/d/yyyy";
            case "sms-FI": return "M/d/yyyy";
            case "sma-NO": return "M/d/yyyy";
            case "sma-SE": return "M/d/yyyy";
            case "smj-NO": return "M/d/yyyy";
            case "smj-SE": return "M/d/yyyy";
            case "se-FI": return "dd.MM.yyyy";
            case "se-NO": return "yyyy-MM-dd";
            case "se-SE": return "yyyy-MM-dd";
            case "smn-FI": return "d.M.yyyy";
            case "si-LK": return "yyyy-M-d";
            case "sk-SK": return "d. M. yyyy";
            case "sl-SI": return "d. M. yyyy";
            case "sq-AL": return "d.M.yyyy";
            case "sr-Cyrl-BA": return "d.M.yyyy.";
            case "sr-Cyrl-CS": return "d.M.yyyy.";
            case "sr-Cyrl-ME": return "d.M.yyyy.";
            case "sr-Cyrl-RS": return "d.M.yyyy.";
            case "sr-Latn-BA": return "d.M.yyyy.";
            case "sr-Latn-CS": return "d.M.yyyy.";
            case "sr-Latn-ME": return "d.M.yyyy.";
            case "sr-Latn-RS": return "d.M.yyyy.";
            case "sw-KE": return "d/M/yyyy";
            case "sv-FI": return "yyyy-MM-dd";
            case "sv-SE": return "yyyy-MM-dd";
            case "syr-SY": return "M/d/yyyy";
            case "ta-IN": return "d/M/yyyy";
            case "te-IN": return "d/M/yyyy";
            case "tg-Cyrl-TJ": return "d/M/yyyy";
            case "th-TH": return "d/M/yyyy";
            case "tzm-Latn-dZ": return "d/M/yyyy";
            case "tk-TM": return "dd.MM.yyyy";
            case "tn-ZA": return "M/d/yyyy";
            case "tr-TR": return "dd.MM.yyyy";
            case "tt-RU": return "dd.MM.yyyy";
            case "uk-UA": return "dd.MM.yyyy";
            case "ur-PK": return "d/M/yyyy";
            case "ug-CN": return "yyyy-d-M";
            case "uz-Cyrl-UZ": return "dd/MM/yyyy";
            case "uz-Latn-UZ": return "dd/MM/yyyy";
            case "vi-VN": return "d/M/yyyy";
            case "wo-SN": return "dd-MM-yyyy";
            case "xh-ZA": return "yyyy-MM-dd";
            case "yo-NG": return "d/M/yyyy";
            // The zh entries split by region: zh-CN and zh-TW are year-first with slashes, zh-HK
            // and zh-MO are day-first as d/M/yyyy, and zh-SG writes CJK characters between its
            // fields.
            case "zh-CN": return "yyyy/M/d";
            case "zh-HK": return "d/M/yyyy";
            case "zh-MO": return "d/M/yyyy";
            case "zh-SG": return "yyyy年M月d日";
            case "zh-TW": return "yyyy/M/d";
            case "zu-ZA": return "yyyy-MM-dd";
            // Any tag not listed, including a bare language such as "fr", gets M/dd/yyyy. No case
            // returns this exact string, since en-US and the other month-first entries give
            // M/d/yyyy or MM/dd/yyyy, so a result of M/dd/yyyy always means the tag missed every
            // case.
            default: return "M/dd/yyyy";
        }
    }
}
