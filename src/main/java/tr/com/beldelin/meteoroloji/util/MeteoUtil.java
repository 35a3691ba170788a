/*
 * Turns forecast data into Android resources for the weather screens and widgets: a condition code
 * becomes an icon drawable, a localized description or a raw background resource, and a
 * temperature becomes a numbered status icon. The three condition methods switch over the same set
 * of codes, match them exactly, and each has its own fallback for any other code: the empty_icon
 * drawable, an empty string, or b_null. conditionCodeToImage builds a resource name and resolves
 * it at run time, while the other two pick R constants fixed at build time. The methods keep no
 * state of their own; the only shared data is the constant temperatureIcons table, and the
 * background choice also reads the season from DateTimeUtil.
 */
package tr.com.beldelin.meteoroloji.util;

import android.content.Context;

import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * Holds only static methods and a constant table, so callers use it without creating an instance.
 */
public class MeteoUtil {

    /**
     * Ordered so that non-negative temperatures index directly: entries 0 to 125 hold ic_stat_0 to
     * ic_stat_125, and the 60 entries after them hold ic_stat_m60 up to ic_stat_m1, giving 186
     * entries in all. temperatureToIcon relies on this exact order and length, so adding or
     * removing an entry shifts every negative lookup.
     */
    private static final int[] temperatureIcons = new int[] {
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
     * Resolves the icon for a condition code by name: the switch yields a base name, isNight picks
     * a gece or gunduz variant for the A, AB and PB codes only, and isWidget picks the c_ or w_
     * prefix. The result is the drawable id that Resources.getIdentifier finds in this package,
     * which is 0 when no drawable of that name exists, so each base name below needs both a c_ and
     * a w_ drawable.
     */
    public static int conditionCodeToImage(Context context, String conditionCode, boolean isWidget, boolean isNight) {
        // Every branch, the default included, assigns imageName, so the equality test further down
        // never sees null.
        String imageName;

        // Switching on a String throws NullPointerException when conditionCode is null, and the
        // match is exact, so "pb" or " PB" falls through to the default.
        switch (conditionCode) {
            case "A":
                if (isNight) {
                    imageName = "acik_gece";
                } else {
                    imageName = "acik_gunduz";
                }
                break;

            case "AB":
                if (isNight) {
                    imageName = "az_bulutlu_gece";
                } else {
                    imageName = "az_bulutlu_gunduz";
                }
                break;

            case "PB":
                if (isNight) {
                    imageName = "parcali_bulutlu_gece";
                } else {
                    imageName = "parcali_bulutlu_gunduz";
                }

                break;

            // From here on each code has a single image for day and night, so isNight has no
            // effect.
            case "CB":
                imageName = "cok_bulutlu";
                break;

            case "HY":
                imageName = "hafif_yagmurlu";
                break;

            case "Y":
                imageName = "yagmurlu";
                break;

            case "KY":
                imageName = "kuvvetli_yagmurlu";
                break;

            case "KKY":
                imageName = "karla_karisik";
                break;

            case "HKY":
                imageName = "hafif_kar";
                break;

            case "K":
                imageName = "kar";
                break;

            case "YKY":
                imageName = "yogun_kar";
                break;

            case "HSY":
                imageName = "hafif_saganak";
                break;

            case "SY":
                imageName = "saganak";
                break;

            case "KSY":
                imageName = "kuvvetli_saganak";
                break;

            case "MSY":
                imageName = "yer_yer_saganak";
                break;

            case "DY":
                imageName = "dolu";
                break;

            case "GSY":
                imageName = "gokgurultulu_saganak";
                break;

            case "KGY":
                imageName = "kuvvetli_gokgurultulu_saganak";
                break;

            case "SIS":
                imageName = "sis";
                break;

            case "PUS":
                imageName = "pus";
                break;

            case "DMN":
                imageName = "duman";
                break;

            case "KF":
                imageName = "kum_firtinasi";
                break;

            case "R":
                imageName = "ruzgar";
                break;

            case "GKR":
                imageName = "guneyli_kuvvetli_ruzgar";
                break;

            case "KKR":
                imageName = "kuzeyli_kuvvetli_ruzgar";
                break;

            case "SGK":
                imageName = "soguk";
                break;

            case "SCK":
                imageName = "sicak";
                break;

            case "HHY":
                imageName = "hhy";
                break;

            // Any code not listed, the empty string included, ends up as empty_icon.
            default:
                imageName = "empty_icon";
        }

        String resourceName;

        // For example PB with isWidget true and isNight false gives w_parcali_bulutlu_gunduz, and
        // CB with isWidget false gives c_cok_bulutlu.
        if (!isWidget) {
            resourceName = "c_" + imageName;
        } else {
            resourceName = "w_" + imageName;
        }

        // The fallback icon has no prefix and serves both layouts, so the prefixed name built
        // above is dropped and plain empty_icon is looked up.
        if (imageName.equals("empty_icon")) {
            resourceName = imageName;
        }

        // The name is resolved at run time against this app's package, so a misspelt or missing
        // drawable is not caught at build time and yields 0 rather than an exception.
        return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    }

    /**
     * Returns the localized description for a condition code from string resources, or an empty
     * string for an unknown code, so the result can be shown without a null check.
     */
    public static String conditionCodeToText(Context context, String conditionCode) {
        // Resource ids come straight from R here, unlike the name lookup in conditionCodeToImage,
        // so a missing string is caught at build time.
        int resourceCode;

        // As in conditionCodeToImage, a null code throws NullPointerException and matching is
        // case-sensitive.
        switch (conditionCode) {
            case "A":
                resourceCode = R.string.condition_clear;
                break;
            case "AB":
                resourceCode = R.string.condition_mostly_clear;
                break;
            case "PB":
                resourceCode = R.string.condition_partly_cloduy;
                break;
            case "CB":
                resourceCode = R.string.condition_mostly_cloudy;
                break;
            case "HY":
                resourceCode = R.string.condition_drizzle;
                break;
            case "Y":
                resourceCode = R.string.condition_rain;
                break;
            case "KY":
                resourceCode = R.string.condition_heavy_rain;
                break;
            case "KKY":
                resourceCode = R.string.condition_sleet;
                break;
            case "HKY":
                resourceCode = R.string.condition_light_snow;
                break;
            case "K":
                resourceCode = R.string.condition_snow;
                break;
            case "YKY":
                resourceCode = R.string.condition_heavy_snow;
                break;
            case "HSY":
                resourceCode = R.string.condition_light_showers;
                break;
            case "SY":
                resourceCode = R.string.condition_showers;
                break;
            case "KSY":
                resourceCode = R.string.condition_heavy_showers;
                break;
            case "MSY":
                resourceCode = R.string.condition_scattered_showers;
                break;
            case "DY":
                resourceCode = R.string.condition_hail;
                break;
            case "GSY":
                resourceCode = R.string.condition_thundershowers;
                break;
            case "KGY":
                resourceCode = R.string.condition_heavy_thundershowers;
                break;
            case "SIS":
                resourceCode = R.string.condition_fog;
                break;
            case "PUS":
                resourceCode = R.string.condition_haze;
                break;
            case "DMN":
                resourceCode = R.string.condition_smoke;
                break;
            case "KF":
                resourceCode = R.string.condition_sand_or_dust_storm;
                break;
            case "R":
                resourceCode = R.string.condition_wind;
                break;
            case "GKR":
                resourceCode = R.string.condition_strong_southern_wind;
                break;
            case "KKR":
                resourceCode = R.string.condition_strong_northern_wind;
                break;
            case "SGK":
                resourceCode = R.string.condition_cold;
                break;
            case "SCK":
                resourceCode = R.string.condition_hot;
                break;
            case "HHY":
                resourceCode = R.string.condition_rainy;
                break;
            default:
                // -1 marks an unknown code; it is caught below instead of being passed to
                // getString, which would throw Resources.NotFoundException.
                resourceCode = -1;
        }

        if (resourceCode == -1) {
            return "";
        } else {
            // The text comes from the resources of the given context, so it follows that context's
            // locale configuration.
            return context.getResources().getString(resourceCode);
        }
    }

    /**
     * Chooses the raw background resource for a condition code, with day and night variants for
     * most codes and a separate winter pair for clear skies. The id is returned boxed as an
     * Integer; every path assigns a value, so this method never returns null.
     */
    public static Integer conditionCodeToBackgroundImage(String conditionCode, boolean isNight) {
        // The season is read on every call, although only code A uses it.
        boolean winter = DateTimeUtil.isWinter();
        int drawable;

        switch (conditionCode) {
            case "A":
                if (isNight) {
                    // Clear skies have four backgrounds: a winter night gives b_acik_kis_gece,
                    // while a night outside winter gives b_acik_gece.
                    if (winter) {
                        drawable = R.raw.b_acik_kis_gece;
                    } else {
                        drawable = R.raw.b_acik_gece;
                    }
                } else {
                    if (winter) {
                        drawable = R.raw.b_acik_kis_gunduz;
                    } else {
                        drawable = R.raw.b_acik_gunduz;
                    }
                }

                break;
            case "AB":
                if (isNight) {
                    drawable = R.raw.b_az_bulutlu_gece;
                } else {
                    drawable = R.raw.b_az_bulutlu_gunduz;
                }

                break;
            // Most remaining codes follow the same pattern, a _gece resource at night and a
            // _gunduz resource by day.
            case "PB":
                if (isNight) {
                    drawable = R.raw.b_parcali_bulutlu_gece;
                } else {
                    drawable = R.raw.b_parcali_bulutlu_gunduz;
                }

                break;
            case "CB":
                if (isNight) {
                    drawable = R.raw.b_cok_bulutlu_gece;
                } else {
                    drawable = R.raw.b_cok_bulutlu_gunduz;
                }

                break;
            case "HY":
                if (isNight) {
                    drawable = R.raw.b_hafif_yagmur_gece;
                } else {
                    drawable = R.raw.b_hafif_yagmur_gunduz;
                }

                break;
            // Y and HHY share the rain backgrounds, although the other two methods give them
            // different icons and texts.
            case "Y":
            case "HHY":
                if (isNight) {
                    drawable = R.raw.b_yagmur_gece;
                } else {
                    drawable = R.raw.b_yagmur_gunduz;
                }

                break;
            case "DY":
                if (isNight) {
                    drawable = R.raw.b_dolu_gece;
                } else {
                    drawable = R.raw.b_dolu_gunduz;
                }

                break;
            case "KY":
                if (isNight) {
                    drawable = R.raw.b_kuvvetli_yagmur_gece;
                } else {
                    drawable = R.raw.b_kuvvetli_yagmur_gunduz;
                }

                break;
            case "KKY":
                if (isNight) {
                    drawable = R.raw.b_karlakarisik_gece;
                } else {
                    drawable = R.raw.b_karlakarisik_gunduz;
                }

                break;
            case "HKY":
                if (isNight) {
                    drawable = R.raw.b_hafif_kar_gece;
                } else {
                    drawable = R.raw.b_hafif_kar_gunduz;
                }

                break;
            case "K":
                if (isNight) {
                    drawable = R.raw.b_kar_gece;
                } else {
                    drawable = R.raw.b_kar_gunduz;
                }

                break;
            case "YKY":
                if (isNight) {
                    drawable = R.raw.b_kuvvetli_kar_gece;
                } else {
                    drawable = R.raw.b_kuvvetli_kar_gunduz;
                }

                break;
            case "MSY":
                if (isNight) {
                    drawable = R.raw.b_yer_yer_saganak_gece;
                } else {
                    drawable = R.raw.b_yer_yer_saganak_gunduz;
                }

                break;
            case "HSY":
                if (isNight) {
                    drawable = R.raw.b_hafif_saganak_gece;
                } else {
                    drawable = R.raw.b_hafif_saganak_gunduz;
                }

                break;
            case "KSY":
                if (isNight) {
                    drawable = R.raw.b_kuvvetli_saganak_gece;
                } else {
                    drawable = R.raw.b_kuvvetli_saganak_gunduz;
                }

                break;
            case "SY":
                if (isNight) {
                    drawable = R.raw.b_saganak_gece;
                } else {
                    drawable = R.raw.b_saganak_gunduz;
                }

                break;
            case "GSY":
                if (isNight) {
                    drawable = R.raw.b_gokgurultulu_saganak_gece;
                } else {
                    drawable = R.raw.b_gokgurultulu_saganak_gunduz;
                }

                break;
            case "KGY":
                if (isNight) {
                    drawable = R.raw.b_kuvvetli_gokgurultulu_saganak_gece;
                } else {
                    drawable = R.raw.b_kuvvetli_gokgurultulu_saganak_gunduz;
                }

                break;
            case "SIS":
                if (isNight) {
                    drawable = R.raw.b_sis_gece;
                } else {
                    drawable = R.raw.b_sis_gunduz;
                }

                break;
            case "PUS":
                if (isNight) {
                    drawable = R.raw.b_pus_gece;
                } else {
                    drawable = R.raw.b_pus_gunduz;
                }

                break;
            case "DMN":
                if (isNight) {
                    drawable = R.raw.b_duman_gece;
                } else {
                    drawable = R.raw.b_duman_gunduz;
                }

                break;
            // KF uses the toz backgrounds, whose names differ from its kum_firtinasi icon.
            case "KF":
                if (isNight) {
                    drawable = R.raw.b_toz_gece;
                } else {
                    drawable = R.raw.b_toz_gunduz;
                }

                break;
            case "R":
                if (isNight) {
                    drawable = R.raw.b_ruzgar_gece;
                } else {
                    drawable = R.raw.b_ruzgar_gunduz;
                }

                break;
            case "GKR":
                if (isNight) {
                    drawable = R.raw.b_gkuvvetli_ruzgar_gece;
                } else {
                    drawable = R.raw.b_gkuvvetli_ruzgar_gunduz;
                }

                break;
            // KKR, SGK and SCK each return one resource whatever isNight is.
            case "KKR":
                drawable = R.raw.b_kkuvvetli_ruzgar_gece;
                break;
            case "SGK":
                drawable = R.raw.b_soguk;
                break;
            case "SCK":
                drawable = R.raw.b_sicak;
                break;
            // Unknown codes fall back to b_null, so a background is always chosen.
            default:
                drawable = R.raw.b_null;
                break;
        }

        return drawable;
    }

    /**
     * Picks the status icon for a temperature rounded to whole degrees and clamped to the range
     * the table covers, -60 to 125; null gives the empty icon.
     */
    public static int temperatureToIcon(Double temperature) {
        // This test has to come before Math.round, which would otherwise unbox a null Double and
        // throw NullPointerException.
        if (null == temperature) {
            return R.drawable.empty_icon;
        }

        // Math.round rounds halves up: 21.5 gives 22, -2.5 gives -2 and -0.4 gives 0. NaN rounds
        // to 0 and so shows ic_stat_0.
        int idx = (int) Math.round(temperature);

        // Above the top of the table the largest icon is shown, e.g. 130.2 rounds to 130 and
        // becomes 125.
        if (idx > 125) {
            idx = 125;
        }

        // Below the bottom the smallest icon is shown, which keeps the negative index at 126 or
        // more.
        if (idx < -60) {
            idx  = -60;
        }

        // Negative temperatures are stored at the end of the array, -1 being the last entry
        if (idx < 0) {
            // With 186 entries, -3 gives index 183, which holds ic_stat_m3, and -60 gives 126, the
            // first negative entry.
            return temperatureIcons[temperatureIcons.length + idx];
        }

        // For 0 to 125 the index equals the temperature, e.g. 22 gives ic_stat_22.
        return temperatureIcons[idx];
    }
}
