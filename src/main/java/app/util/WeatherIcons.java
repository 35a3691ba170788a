/*
 * Turns the condition codes, alert descriptions and temperatures that the app receives into
 * drawable and raw resource IDs and localized text. Each lookup is a static method built on a
 * switch or an array index. getConditionRaw, getConditionDrawable and getConditionText accept the
 * same set of codes and each has its own fallback for unknown codes. getConditionDrawable resolves
 * drawable names at run time through Resources.getIdentifier, while the other methods use R
 * constants directly. The only shared state is the statusIcons table read by getTemperatureIcon.
 */
package app.util;

import android.content.Context;

import tr.gov.privaria.meteorolojihavadurumu.R;

public class WeatherIcons {

    /**
     * Holds 126 icons for 0 through 125, followed by 60 icons for -60 through -1, so 186 in all.
     * Because the negative block runs from -60 up to -1, adding the length to a negative
     * temperature lands in it: -1 gives 185, the last entry, and -60 gives 126, the first entry
     * after ic_stat_125. Inserting or removing an entry in either block shifts every negative
     * lookup.
     */
    private static final int[] statusIcons = new int[]{ //0..125 are indexed by the temperature itself, negative temperatures count back from the end
            R.drawable.ic_stat_0,
            R.drawable.ic_stat_1,
            R.drawable.ic_stat_2,
            R.drawable.ic_stat_3,
            R.drawable.ic_stat_4,
            R.drawable.ic_stat_5,
            R.drawable.ic_stat_6,
            R.drawable.ic_stat_7,
            R.drawable.ic_stat_8,
            R.drawable.ic_stat_9,
            R.drawable.ic_stat_10,
            R.drawable.ic_stat_11,
            R.drawable.ic_stat_12,
            R.drawable.ic_stat_13,
            R.drawable.ic_stat_14,
            R.drawable.ic_stat_15,
            R.drawable.ic_stat_16,
            R.drawable.ic_stat_17,
            R.drawable.ic_stat_18,
            R.drawable.ic_stat_19,
            R.drawable.ic_stat_20,
            R.drawable.ic_stat_21,
            R.drawable.ic_stat_22,
            R.drawable.ic_stat_23,
            R.drawable.ic_stat_24,
            R.drawable.ic_stat_25,
            R.drawable.ic_stat_26,
            R.drawable.ic_stat_27,
            R.drawable.ic_stat_28,
            R.drawable.ic_stat_29,
            R.drawable.ic_stat_30,
            R.drawable.ic_stat_31,
            R.drawable.ic_stat_32,
            R.drawable.ic_stat_33,
            R.drawable.ic_stat_34,
            R.drawable.ic_stat_35,
            R.drawable.ic_stat_36,
            R.drawable.ic_stat_37,
            R.drawable.ic_stat_38,
            R.drawable.ic_stat_39,
            R.drawable.ic_stat_40,
            R.drawable.ic_stat_41,
            R.drawable.ic_stat_42,
            R.drawable.ic_stat_43,
            R.drawable.ic_stat_44,
            R.drawable.ic_stat_45,
            R.drawable.ic_stat_46,
            R.drawable.ic_stat_47,
            R.drawable.ic_stat_48,
            R.drawable.ic_stat_49,
            R.drawable.ic_stat_50,
            R.drawable.ic_stat_51,
            R.drawable.ic_stat_52,
            R.drawable.ic_stat_53,
            R.drawable.ic_stat_54,
            R.drawable.ic_stat_55,
            R.drawable.ic_stat_56,
            R.drawable.ic_stat_57,
            R.drawable.ic_stat_58,
            R.drawable.ic_stat_59,
            R.drawable.ic_stat_60,
            R.drawable.ic_stat_61,
            R.drawable.ic_stat_62,
            R.drawable.ic_stat_63,
            R.drawable.ic_stat_64,
            R.drawable.ic_stat_65,
            R.drawable.ic_stat_66,
            R.drawable.ic_stat_67,
            R.drawable.ic_stat_68,
            R.drawable.ic_stat_69,
            R.drawable.ic_stat_70,
            R.drawable.ic_stat_71,
            R.drawable.ic_stat_72,
            R.drawable.ic_stat_73,
            R.drawable.ic_stat_74,
            R.drawable.ic_stat_75,
            R.drawable.ic_stat_76,
            R.drawable.ic_stat_77,
            R.drawable.ic_stat_78,
            R.drawable.ic_stat_79,
            R.drawable.ic_stat_80,
            R.drawable.ic_stat_81,
            R.drawable.ic_stat_82,
            R.drawable.ic_stat_83,
            R.drawable.ic_stat_84,
            R.drawable.ic_stat_85,
            R.drawable.ic_stat_86,
            R.drawable.ic_stat_87,
            R.drawable.ic_stat_88,
            R.drawable.ic_stat_89,
            R.drawable.ic_stat_90,
            R.drawable.ic_stat_91,
            R.drawable.ic_stat_92,
            R.drawable.ic_stat_93,
            R.drawable.ic_stat_94,
            R.drawable.ic_stat_95,
            R.drawable.ic_stat_96,
            R.drawable.ic_stat_97,
            R.drawable.ic_stat_98,
            R.drawable.ic_stat_99,
            R.drawable.ic_stat_100,
            R.drawable.ic_stat_101,
            R.drawable.ic_stat_102,
            R.drawable.ic_stat_103,
            R.drawable.ic_stat_104,
            R.drawable.ic_stat_105,
            R.drawable.ic_stat_106,
            R.drawable.ic_stat_107,
            R.drawable.ic_stat_108,
            R.drawable.ic_stat_109,
            R.drawable.ic_stat_110,
            R.drawable.ic_stat_111,
            R.drawable.ic_stat_112,
            R.drawable.ic_stat_113,
            R.drawable.ic_stat_114,
            R.drawable.ic_stat_115,
            R.drawable.ic_stat_116,
            R.drawable.ic_stat_117,
            R.drawable.ic_stat_118,
            R.drawable.ic_stat_119,
            R.drawable.ic_stat_120,
            R.drawable.ic_stat_121,
            R.drawable.ic_stat_122,
            R.drawable.ic_stat_123,
            R.drawable.ic_stat_124,
            R.drawable.ic_stat_125,

            R.drawable.ic_stat_m60,
            R.drawable.ic_stat_m59,
            R.drawable.ic_stat_m58,
            R.drawable.ic_stat_m57,
            R.drawable.ic_stat_m56,
            R.drawable.ic_stat_m55,
            R.drawable.ic_stat_m54,
            R.drawable.ic_stat_m53,
            R.drawable.ic_stat_m52,
            R.drawable.ic_stat_m51,
            R.drawable.ic_stat_m50,
            R.drawable.ic_stat_m49,
            R.drawable.ic_stat_m48,
            R.drawable.ic_stat_m47,
            R.drawable.ic_stat_m46,
            R.drawable.ic_stat_m45,
            R.drawable.ic_stat_m44,
            R.drawable.ic_stat_m43,
            R.drawable.ic_stat_m42,
            R.drawable.ic_stat_m41,
            R.drawable.ic_stat_m40,
            R.drawable.ic_stat_m39,
            R.drawable.ic_stat_m38,
            R.drawable.ic_stat_m37,
            R.drawable.ic_stat_m36,
            R.drawable.ic_stat_m35,
            R.drawable.ic_stat_m34,
            R.drawable.ic_stat_m33,
            R.drawable.ic_stat_m32,
            R.drawable.ic_stat_m31,
            R.drawable.ic_stat_m30,
            R.drawable.ic_stat_m29,
            R.drawable.ic_stat_m28,
            R.drawable.ic_stat_m27,
            R.drawable.ic_stat_m26,
            R.drawable.ic_stat_m25,
            R.drawable.ic_stat_m24,
            R.drawable.ic_stat_m23,
            R.drawable.ic_stat_m22,
            R.drawable.ic_stat_m21,
            R.drawable.ic_stat_m20,
            R.drawable.ic_stat_m19,
            R.drawable.ic_stat_m18,
            R.drawable.ic_stat_m17,
            R.drawable.ic_stat_m16,
            R.drawable.ic_stat_m15,
            R.drawable.ic_stat_m14,
            R.drawable.ic_stat_m13,
            R.drawable.ic_stat_m12,
            R.drawable.ic_stat_m11,
            R.drawable.ic_stat_m10,
            R.drawable.ic_stat_m9,
            R.drawable.ic_stat_m8,
            R.drawable.ic_stat_m7,
            R.drawable.ic_stat_m6,
            R.drawable.ic_stat_m5,
            R.drawable.ic_stat_m4,
            R.drawable.ic_stat_m3,
            R.drawable.ic_stat_m2,
            R.drawable.ic_stat_m1
    };


    /**
     * Matches the whole description exactly, case and Turkish letters included, so any spelling or
     * casing that is not listed falls to the info icon. That is why two casings of one phrase both
     * appear below. A null description also gets the info icon; it is handled before the switch
     * because switching on a null String throws NullPointerException.
     */
    public static int getAlertIcon(String alertDescription) {
        if (alertDescription == null)
            return R.drawable.ic_alert_info;

        int alertIconRes;

        // Each group of case labels falls through to one assignment, so adding a description to an
        // existing group needs only another label.
        switch (alertDescription) {
            case "Tam Fırtına":
            case "Kuvvetli Rüzgar":
            case "Kuvvetli Fırtına":
            case "Fırtına":
                alertIconRes = R.drawable.ic_wind_red;
                break;

            case "Kuvvetli Yağış":
            case "Çok Kuvvetli Yağış":
            case "Sağanak Yağış":
            case "Aşırı Yağış":
            case "Şiddetli Yağış":
                alertIconRes = R.drawable.ic_yagis_red;
                break;

            case "Akarsu Taşkını":
            case "Ani Taşkın":
                alertIconRes = R.drawable.ic_flood_red;
                break;

            case "Kar Yağışı":
            case "Yoğun Kar":
            case "Yoğun kar":
            case "Orta Kuvvette Kar":
                alertIconRes = R.drawable.ic_snow_red;
                break;

            case "Kuvvetli sıcak hava dalgası":
                alertIconRes = R.drawable.ic_wind_2_red;
                break;

            case "Gökgürültülü Sağanak Yağış":
                alertIconRes = R.drawable.ic_cloud_lightning_red;
                break;

            default:
                alertIconRes = R.drawable.ic_alert_info;
                break;
        }

        return alertIconRes;
    }

    /**
     * Returns the raw resource for a condition code, with separate day and night resources for
     * most codes picked by isNight. The winter flag matters only for code "A", which has four
     * variants. KKR, SCK and SGK ignore isNight and return one resource each. Unknown codes fall
     * back to b_null, so the boxed result is never null. A null code throws NullPointerException
     * at the switch, because a switch on a String dereferences it.
     */
    public static Integer getConditionRaw(String condition, boolean isNight) {
        Integer conditionResId;

        // Read on every call, even for codes that never use it, so the result for "A" follows
        // whatever DateTimeUtils.isWinterSeason reports at the moment of the call.
        boolean isWinter = DateTimeUtils.isWinterSeason();

        switch (condition) {
            case "A":
                // Night is tested first, then winter; for example, isNight false with winter true
                // gives b_acik_kis_gunduz.
                conditionResId = isNight ?
                        (isWinter ? R.raw.b_acik_kis_gece : R.raw.b_acik_gece) :
                        (isWinter ? R.raw.b_acik_kis_gunduz : R.raw.b_acik_gunduz);
                break;
            case "Y":
                conditionResId = isNight ? R.raw.b_yagmur_gece : R.raw.b_yagmur_gunduz;
                break;
            case "DY":
                conditionResId = isNight ? R.raw.b_dolu_gece : R.raw.b_dolu_gunduz;
                break;
            case "K":
                conditionResId = isNight ? R.raw.b_kar_gece : R.raw.b_kar_gunduz;
                break;
            case "PB":
                conditionResId = isNight ? R.raw.b_parcali_bulutlu_gece : R.raw.b_parcali_bulutlu_gunduz;
                break;
            case "SY":
                conditionResId = isNight ? R.raw.b_saganak_gece : R.raw.b_saganak_gunduz;
                break;
            case "HY":
                conditionResId = isNight ? R.raw.b_hafif_yagmur_gece : R.raw.b_hafif_yagmur_gunduz;
                break;
            case "CB":
                conditionResId = isNight ? R.raw.b_cok_bulutlu_gece : R.raw.b_cok_bulutlu_gunduz;
                break;
            case "AB":
                conditionResId = isNight ? R.raw.b_az_bulutlu_gece : R.raw.b_az_bulutlu_gunduz;
                break;
            case "DMN":
                conditionResId = isNight ? R.raw.b_duman_gece : R.raw.b_duman_gunduz;
                break;
            case "GKR":
                conditionResId = isNight ? R.raw.b_gkuvvetli_ruzgar_gece : R.raw.b_gkuvvetli_ruzgar_gunduz;
                break;
            case "GSY":
                conditionResId = isNight ? R.raw.b_gokgurultulu_saganak_gece : R.raw.b_gokgurultulu_saganak_gunduz;
                break;
            // HHY returns the same resources as Y here, although getConditionDrawable and
            // getConditionText give the two codes different values.
            case "HHY":
                conditionResId = isNight ? R.raw.b_yagmur_gece : R.raw.b_yagmur_gunduz;
                break;
            case "HKY":
                conditionResId = isNight ? R.raw.b_hafif_kar_gece : R.raw.b_hafif_kar_gunduz;
                break;
            case "HSY":
                conditionResId = isNight ? R.raw.b_hafif_saganak_gece : R.raw.b_hafif_saganak_gunduz;
                break;
            case "KF":
                conditionResId = isNight ? R.raw.b_toz_gece : R.raw.b_toz_gunduz;
                break;
            case "KGY":
                conditionResId = isNight ? R.raw.b_kuvvetli_gokgurultulu_saganak_gece : R.raw.b_kuvvetli_gokgurultulu_saganak_gunduz;
                break;
            case "KKR":
                conditionResId = R.raw.b_kkuvvetli_ruzgar_gece;
                break;
            case "KKY":
                conditionResId = isNight ? R.raw.b_karlakarisik_gece : R.raw.b_karlakarisik_gunduz;
                break;
            case "KSY":
                conditionResId = isNight ? R.raw.b_kuvvetli_saganak_gece : R.raw.b_kuvvetli_saganak_gunduz;
                break;
            case "KY":
                conditionResId = isNight ? R.raw.b_kuvvetli_yagmur_gece : R.raw.b_kuvvetli_yagmur_gunduz;
                break;
            case "MSY":
                conditionResId = isNight ? R.raw.b_yer_yer_saganak_gece : R.raw.b_yer_yer_saganak_gunduz;
                break;
            case "PUS":
                conditionResId = isNight ? R.raw.b_pus_gece : R.raw.b_pus_gunduz;
                break;
            case "SCK":
                conditionResId = R.raw.b_sicak;
                break;
            case "SGK":
                conditionResId = R.raw.b_soguk;
                break;
            case "SIS":
                conditionResId = isNight ? R.raw.b_sis_gece : R.raw.b_sis_gunduz;
                break;
            case "R":
                conditionResId = isNight ? R.raw.b_ruzgar_gece : R.raw.b_ruzgar_gunduz;
                break;
            case "YKY":
                conditionResId = isNight ? R.raw.b_kuvvetli_kar_gece : R.raw.b_kuvvetli_kar_gunduz;
                break;
            default:
                // Any code that is not listed, the empty string included, lands here.
                conditionResId = R.raw.b_null;
                break;
        }

        return conditionResId;
    }

    /**
     * Builds a drawable name from the condition code and looks it up by name, so the result
     * depends on a drawable with exactly that name existing in the app's package. Only A, PB and
     * AB have separate day and night names; every other code ignores isNight. The widget flag
     * picks the w_ or c_ prefix; for example, PB at night for a widget becomes
     * w_parcali_bulutlu_gece. Resources.getIdentifier returns 0 when no such drawable exists, and
     * that 0 is passed to the caller unchanged.
     */
    public static int getConditionDrawable(Context context, String condition, boolean isWeatherWidget, boolean isNight) {
        String conditionDrawableName;

        switch (condition) {
            case "A":
                conditionDrawableName = isNight ? "acik_gece" : "acik_gunduz";
                break;
            case "Y":
                conditionDrawableName = "yagmurlu";
                break;
            case "DY":
                conditionDrawableName = "dolu";
                break;
            case "K":
                conditionDrawableName = "kar";
                break;
            case "PB":
                conditionDrawableName = isNight ? "parcali_bulutlu_gece" : "parcali_bulutlu_gunduz";
                break;
            case "SY":
                conditionDrawableName = "saganak";
                break;
            case "HY":
                conditionDrawableName = "hafif_yagmurlu";
                break;
            case "CB":
                conditionDrawableName = "cok_bulutlu";
                break;
            case "AB":
                conditionDrawableName = isNight ? "az_bulutlu_gece" : "az_bulutlu_gunduz";
                break;
            case "DMN":
                conditionDrawableName = "duman";
                break;
            case "GKR":
                conditionDrawableName = "guneyli_kuvvetli_ruzgar";
                break;
            case "GSY":
                conditionDrawableName = "gokgurultulu_saganak";
                break;
            case "HHY":
                // HHY uses the short base name hhy, so the drawables it needs are w_hhy and c_hhy.
                conditionDrawableName = "hhy";
                break;
            case "HKY":
                conditionDrawableName = "hafif_kar";
                break;
            case "HSY":
                conditionDrawableName = "hafif_saganak";
                break;
            case "KF":
                conditionDrawableName = "kum_firtinasi";
                break;
            case "KGY":
                conditionDrawableName = "kuvvetli_gokgurultulu_saganak";
                break;
            case "KKR":
                conditionDrawableName = "kuzeyli_kuvvetli_ruzgar";
                break;
            case "KKY":
                conditionDrawableName = "karla_karisik";
                break;
            case "KSY":
                conditionDrawableName = "kuvvetli_saganak";
                break;
            case "KY":
                conditionDrawableName = "kuvvetli_yagmurlu";
                break;
            case "MSY":
                conditionDrawableName = "yer_yer_saganak";
                break;
            case "PUS":
                conditionDrawableName = "pus";
                break;
            case "SCK":
                conditionDrawableName = "sicak";
                break;
            case "SGK":
                conditionDrawableName = "soguk";
                break;
            case "SIS":
                conditionDrawableName = "sis";
                break;
            case "R":
                conditionDrawableName = "ruzgar";
                break;
            case "YKY":
                conditionDrawableName = "yogun_kar";
                break;
            default:
                // This fallback name is compared by value below, so both spellings must stay
                // identical.
                conditionDrawableName = "empty_icon";
                break;
        }

        // The prefix is added even for the fallback and then dropped below, because that drawable
        // is named empty_icon with no prefix.
        String drawableName = (isWeatherWidget ? "w" : "c") + "_" + conditionDrawableName;

        // Unknown codes end up with the bare name empty_icon, the same drawable getTemperatureIcon
        // returns for a null temperature.
        if (conditionDrawableName.equals("empty_icon")) drawableName = conditionDrawableName;

        // The lookup runs in the calling context's package. Nothing refers to these drawables
        // through R, so renaming one makes this call return 0 without any build error.
        return context.getResources().getIdentifier(drawableName, "drawable",
                context.getPackageName());
    }

    /**
     * Returns the localized description for a condition code, or an empty string when the code is
     * not listed. It uses the same codes as getConditionRaw and getConditionDrawable, so a code
     * added to one of these switches needs a case in the other two for its icon and text to agree.
     * A null code throws NullPointerException at the switch.
     */
    public static String getConditionText(Context context, String condition) {
        int conditionTextId;

        switch (condition) {
            case "A":
                conditionTextId = R.string.condition_clear;
                break;
            case "Y":
                conditionTextId = R.string.condition_rain;
                break;
            case "DY":
                conditionTextId = R.string.condition_hail;
                break;
            case "K":
                conditionTextId = R.string.condition_snow;
                break;
            case "PB":
                conditionTextId = R.string.condition_partly_cloduy;
                break;
            case "SY":
                conditionTextId = R.string.condition_showers;
                break;
            case "HY":
                conditionTextId = R.string.condition_drizzle;
                break;
            case "CB":
                conditionTextId = R.string.condition_mostly_cloudy;
                break;
            case "AB":
                conditionTextId = R.string.condition_mostly_clear;
                break;
            case "DMN":
                conditionTextId = R.string.condition_smoke;
                break;
            case "GKR":
                conditionTextId = R.string.condition_strong_southern_wind;
                break;
            case "GSY":
                conditionTextId = R.string.condition_thundershowers;
                break;
            case "HHY":
                conditionTextId = R.string.condition_rainy;
                break;
            case "HKY":
                conditionTextId = R.string.condition_light_snow;
                break;
            case "HSY":
                conditionTextId = R.string.condition_light_showers;
                break;
            case "KF":
                conditionTextId = R.string.condition_sand_or_dust_storm;
                break;
            case "KGY":
                conditionTextId = R.string.condition_heavy_thundershowers;
                break;
            case "KKR":
                conditionTextId = R.string.condition_strong_northern_wind;
                break;
            case "KKY":
                conditionTextId = R.string.condition_sleet;
                break;
            case "KSY":
                conditionTextId = R.string.condition_heavy_showers;
                break;
            case "KY":
                conditionTextId = R.string.condition_heavy_rain;
                break;
            case "MSY":
                conditionTextId = R.string.condition_scattered_showers;
                break;
            case "PUS":
                conditionTextId = R.string.condition_haze;
                break;
            case "SCK":
                conditionTextId = R.string.condition_hot;
                break;
            case "SGK":
                conditionTextId = R.string.condition_cold;
                break;
            case "SIS":
                conditionTextId = R.string.condition_fog;
                break;
            case "R":
                conditionTextId = R.string.condition_wind;
                break;
            case "YKY":
                conditionTextId = R.string.condition_heavy_snow;
                break;
            default:
                // -1 marks "no match" so that the string lookup below is skipped; -1 is not a
                // resource ID, and getString would throw if it were passed in.
                conditionTextId = -1;
                break;
        }

        // getString resolves the text against the context's current locale configuration, so the
        // same code gives different text in different languages.
        return (conditionTextId == -1 ? "" : context.getResources().getString(conditionTextId));
    }

    /**
     * Maps a temperature to a statusIcons entry after rounding to the nearest degree and clamping
     * to the range -60 to 125. For example, -3.6 rounds to -4, which reads index 182 (-4 + 186)
     * and gives ic_stat_m4; 130 is clamped to 125 and gives ic_stat_125. A null temperature
     * returns empty_icon.
     */
    public static int getTemperatureIcon(Double temp) {
        if (temp == null) return R.drawable.empty_icon;
        // Math.round rounds halves upward, so -2.5 becomes -2 and 2.5 becomes 3.
        int tempInt = (int) Math.round(temp);

        // The clamp keeps each temperature in its own block. Without it, 126 would read the
        // ic_stat_m60 entry and -61 would read ic_stat_125, because the two blocks sit side by
        // side.
        if (tempInt > 125) tempInt = 125;
        if (tempInt < -60) tempInt = -60;

        return (tempInt < 0 ? statusIcons[tempInt + statusIcons.length] : statusIcons[tempInt]);
    }

}
