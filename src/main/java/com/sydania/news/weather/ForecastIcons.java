/*
 * Maps each weather code from 65 to 116 to four drawable resource IDs, and looks one of them up by
 * a variant index. The table is built once, when the class is initialised, and after that it is
 * only read. getIconResOrDefault fetches the four-element array for a code and indexes it by
 * variant. getIconRes does the same lookup with -1 as the result for a code that has no entry.
 * Nothing is cached per caller, so every lookup reads the same shared table.
 */
package com.sydania.news.weather;

import android.support.v4.util.SparseArrayCompat;

import com.sydania.news.R;

/**
 * Has only static members, so callers use the class directly and never need an instance.
 */
public final class ForecastIcons {

    // Weather code -> {7-day detail, 7-day, daily forecast, hourly slider} icon resources
    private static final SparseArrayCompat<int[]> ICON_MAP = new SparseArrayCompat<int[]>() {{
        // The double-brace initialiser is an anonymous subclass of SparseArrayCompat whose
        // instance block runs these puts once, when the static field is set. The 52 keys run from
        // 65 to 116 with no gaps, in ascending order. Each array has exactly four entries in the
        // same column order, so variant 0 is always the 7-day detail drawable and variant 3 the
        // hourly slider drawable. A new code needs one put with all four resources in that order.
        // A shorter array would make getIconResOrDefault throw for the missing variants.
        put(65, new int[]{R.drawable.frn_weather_65_7day_detail, R.drawable.frn_weather_65_7day, R.drawable.frn_weather_65_daily_forecast, R.drawable.frn_weather_65_hourly_slider});
        put(66, new int[]{R.drawable.frn_weather_66_7day_detail, R.drawable.frn_weather_66_7day, R.drawable.frn_weather_66_daily_forecast, R.drawable.frn_weather_66_hourly_slider});
        put(67, new int[]{R.drawable.frn_weather_67_7day_detail, R.drawable.frn_weather_67_7day, R.drawable.frn_weather_67_daily_forecast, R.drawable.frn_weather_67_hourly_slider});
        put(68, new int[]{R.drawable.frn_weather_68_7day_detail, R.drawable.frn_weather_68_7day, R.drawable.frn_weather_68_daily_forecast, R.drawable.frn_weather_68_hourly_slider});
        put(69, new int[]{R.drawable.frn_weather_69_7day_detail, R.drawable.frn_weather_69_7day, R.drawable.frn_weather_69_daily_forecast, R.drawable.frn_weather_69_hourly_slider});
        put(70, new int[]{R.drawable.frn_weather_70_7day_detail, R.drawable.frn_weather_70_7day, R.drawable.frn_weather_70_daily_forecast, R.drawable.frn_weather_70_hourly_slider});
        put(71, new int[]{R.drawable.frn_weather_71_7day_detail, R.drawable.frn_weather_71_7day, R.drawable.frn_weather_71_daily_forecast, R.drawable.frn_weather_71_hourly_slider});
        put(72, new int[]{R.drawable.frn_weather_72_7day_detail, R.drawable.frn_weather_72_7day, R.drawable.frn_weather_72_daily_forecast, R.drawable.frn_weather_72_hourly_slider});
        put(73, new int[]{R.drawable.frn_weather_73_7day_detail, R.drawable.frn_weather_73_7day, R.drawable.frn_weather_73_daily_forecast, R.drawable.frn_weather_73_hourly_slider});
        put(74, new int[]{R.drawable.frn_weather_74_7day_detail, R.drawable.frn_weather_74_7day, R.drawable.frn_weather_74_daily_forecast, R.drawable.frn_weather_74_hourly_slider});
        put(75, new int[]{R.drawable.frn_weather_75_7day_detail, R.drawable.frn_weather_75_7day, R.drawable.frn_weather_75_daily_forecast, R.drawable.frn_weather_75_hourly_slider});
        put(76, new int[]{R.drawable.frn_weather_76_7day_detail, R.drawable.frn_weather_76_7day, R.drawable.frn_weather_76_daily_forecast, R.drawable.frn_weather_76_hourly_slider});
        put(77, new int[]{R.drawable.frn_weather_77_7day_detail, R.drawable.frn_weather_77_7day, R.drawable.frn_weather_77_daily_forecast, R.drawable.frn_weather_77_hourly_slider});
        put(78, new int[]{R.drawable.frn_weather_78_7day_detail, R.drawable.frn_weather_78_7day, R.drawable.frn_weather_78_daily_forecast, R.drawable.frn_weather_78_hourly_slider});
        put(79, new int[]{R.drawable.frn_weather_79_7day_detail, R.drawable.frn_weather_79_7day, R.drawable.frn_weather_79_daily_forecast, R.drawable.frn_weather_79_hourly_slider});
        put(80, new int[]{R.drawable.frn_weather_80_7day_detail, R.drawable.frn_weather_80_7day, R.drawable.frn_weather_80_daily_forecast, R.drawable.frn_weather_80_hourly_slider});
        put(81, new int[]{R.drawable.frn_weather_81_7day_detail, R.drawable.frn_weather_81_7day, R.drawable.frn_weather_81_daily_forecast, R.drawable.frn_weather_81_hourly_slider});
        put(82, new int[]{R.drawable.frn_weather_82_7day_detail, R.drawable.frn_weather_82_7day, R.drawable.frn_weather_82_daily_forecast, R.drawable.frn_weather_82_hourly_slider});
        put(83, new int[]{R.drawable.frn_weather_83_7day_detail, R.drawable.frn_weather_83_7day, R.drawable.frn_weather_83_daily_forecast, R.drawable.frn_weather_83_hourly_slider});
        put(84, new int[]{R.drawable.frn_weather_84_7day_detail, R.drawable.frn_weather_84_7day, R.drawable.frn_weather_84_daily_forecast, R.drawable.frn_weather_84_hourly_slider});
        put(85, new int[]{R.drawable.frn_weather_85_7day_detail, R.drawable.frn_weather_85_7day, R.drawable.frn_weather_85_daily_forecast, R.drawable.frn_weather_85_hourly_slider});
        put(86, new int[]{R.drawable.frn_weather_86_7day_detail, R.drawable.frn_weather_86_7day, R.drawable.frn_weather_86_daily_forecast, R.drawable.frn_weather_86_hourly_slider});
        put(87, new int[]{R.drawable.frn_weather_87_7day_detail, R.drawable.frn_weather_87_7day, R.drawable.frn_weather_87_daily_forecast, R.drawable.frn_weather_87_hourly_slider});
        put(88, new int[]{R.drawable.frn_weather_88_7day_detail, R.drawable.frn_weather_88_7day, R.drawable.frn_weather_88_daily_forecast, R.drawable.frn_weather_88_hourly_slider});
        put(89, new int[]{R.drawable.frn_weather_89_7day_detail, R.drawable.frn_weather_89_7day, R.drawable.frn_weather_89_daily_forecast, R.drawable.frn_weather_89_hourly_slider});
        put(90, new int[]{R.drawable.frn_weather_90_7day_detail, R.drawable.frn_weather_90_7day, R.drawable.frn_weather_90_daily_forecast, R.drawable.frn_weather_90_hourly_slider});
        put(91, new int[]{R.drawable.frn_weather_91_7day_detail, R.drawable.frn_weather_91_7day, R.drawable.frn_weather_91_daily_forecast, R.drawable.frn_weather_91_hourly_slider});
        put(92, new int[]{R.drawable.frn_weather_92_7day_detail, R.drawable.frn_weather_92_7day, R.drawable.frn_weather_92_daily_forecast, R.drawable.frn_weather_92_hourly_slider});
        put(93, new int[]{R.drawable.frn_weather_93_7day_detail, R.drawable.frn_weather_93_7day, R.drawable.frn_weather_93_daily_forecast, R.drawable.frn_weather_93_hourly_slider});
        put(94, new int[]{R.drawable.frn_weather_94_7day_detail, R.drawable.frn_weather_94_7day, R.drawable.frn_weather_94_daily_forecast, R.drawable.frn_weather_94_hourly_slider});
        put(95, new int[]{R.drawable.frn_weather_95_7day_detail, R.drawable.frn_weather_95_7day, R.drawable.frn_weather_95_daily_forecast, R.drawable.frn_weather_95_hourly_slider});
        put(96, new int[]{R.drawable.frn_weather_96_7day_detail, R.drawable.frn_weather_96_7day, R.drawable.frn_weather_96_daily_forecast, R.drawable.frn_weather_96_hourly_slider});
        put(97, new int[]{R.drawable.frn_weather_97_7day_detail, R.drawable.frn_weather_97_7day, R.drawable.frn_weather_97_daily_forecast, R.drawable.frn_weather_97_hourly_slider});
        put(98, new int[]{R.drawable.frn_weather_98_7day_detail, R.drawable.frn_weather_98_7day, R.drawable.frn_weather_98_daily_forecast, R.drawable.frn_weather_98_hourly_slider});
        put(99, new int[]{R.drawable.frn_weather_99_7day_detail, R.drawable.frn_weather_99_7day, R.drawable.frn_weather_99_daily_forecast, R.drawable.frn_weather_99_hourly_slider});
        // From here the codes have three digits, but each entry keeps the same four-column layout.
        // Example: variant 2 for code 100 gives R.drawable.frn_weather_100_daily_forecast.
        put(100, new int[]{R.drawable.frn_weather_100_7day_detail, R.drawable.frn_weather_100_7day, R.drawable.frn_weather_100_daily_forecast, R.drawable.frn_weather_100_hourly_slider});
        put(101, new int[]{R.drawable.frn_weather_101_7day_detail, R.drawable.frn_weather_101_7day, R.drawable.frn_weather_101_daily_forecast, R.drawable.frn_weather_101_hourly_slider});
        put(102, new int[]{R.drawable.frn_weather_102_7day_detail, R.drawable.frn_weather_102_7day, R.drawable.frn_weather_102_daily_forecast, R.drawable.frn_weather_102_hourly_slider});
        put(103, new int[]{R.drawable.frn_weather_103_7day_detail, R.drawable.frn_weather_103_7day, R.drawable.frn_weather_103_daily_forecast, R.drawable.frn_weather_103_hourly_slider});
        put(104, new int[]{R.drawable.frn_weather_104_7day_detail, R.drawable.frn_weather_104_7day, R.drawable.frn_weather_104_daily_forecast, R.drawable.frn_weather_104_hourly_slider});
        put(105, new int[]{R.drawable.frn_weather_105_7day_detail, R.drawable.frn_weather_105_7day, R.drawable.frn_weather_105_daily_forecast, R.drawable.frn_weather_105_hourly_slider});
        put(106, new int[]{R.drawable.frn_weather_106_7day_detail, R.drawable.frn_weather_106_7day, R.drawable.frn_weather_106_daily_forecast, R.drawable.frn_weather_106_hourly_slider});
        put(107, new int[]{R.drawable.frn_weather_107_7day_detail, R.drawable.frn_weather_107_7day, R.drawable.frn_weather_107_daily_forecast, R.drawable.frn_weather_107_hourly_slider});
        put(108, new int[]{R.drawable.frn_weather_108_7day_detail, R.drawable.frn_weather_108_7day, R.drawable.frn_weather_108_daily_forecast, R.drawable.frn_weather_108_hourly_slider});
        put(109, new int[]{R.drawable.frn_weather_109_7day_detail, R.drawable.frn_weather_109_7day, R.drawable.frn_weather_109_daily_forecast, R.drawable.frn_weather_109_hourly_slider});
        put(110, new int[]{R.drawable.frn_weather_110_7day_detail, R.drawable.frn_weather_110_7day, R.drawable.frn_weather_110_daily_forecast, R.drawable.frn_weather_110_hourly_slider});
        put(111, new int[]{R.drawable.frn_weather_111_7day_detail, R.drawable.frn_weather_111_7day, R.drawable.frn_weather_111_daily_forecast, R.drawable.frn_weather_111_hourly_slider});
        put(112, new int[]{R.drawable.frn_weather_112_7day_detail, R.drawable.frn_weather_112_7day, R.drawable.frn_weather_112_daily_forecast, R.drawable.frn_weather_112_hourly_slider});
        put(113, new int[]{R.drawable.frn_weather_113_7day_detail, R.drawable.frn_weather_113_7day, R.drawable.frn_weather_113_daily_forecast, R.drawable.frn_weather_113_hourly_slider});
        put(114, new int[]{R.drawable.frn_weather_114_7day_detail, R.drawable.frn_weather_114_7day, R.drawable.frn_weather_114_daily_forecast, R.drawable.frn_weather_114_hourly_slider});
        put(115, new int[]{R.drawable.frn_weather_115_7day_detail, R.drawable.frn_weather_115_7day, R.drawable.frn_weather_115_daily_forecast, R.drawable.frn_weather_115_hourly_slider});
        // This is the last key, so any code above 116 or below 65 finds no array and falls back. A
        // second put with an existing key replaces that key's earlier array; it does not add
        // another one.
        put(116, new int[]{R.drawable.frn_weather_116_7day_detail, R.drawable.frn_weather_116_7day, R.drawable.frn_weather_116_daily_forecast, R.drawable.frn_weather_116_hourly_slider});
    }};

    // variant is the index into the icon variants of a weather code
    public static int getIconResOrDefault(int variant, int weatherId, int fallbackResId) {
        // SparseArrayCompat.get returns null for an absent key, and that null is the only signal
        // that chooses the fallback below. The array returned is the table's own instance, so
        // writing into it would change the result of every later lookup for that code.
        final int[] icons = ICON_MAP.get(weatherId);
        // For a mapped code, variant must be 0 to 3; any other value throws
        // ArrayIndexOutOfBoundsException. For an unmapped code the fallback is returned and variant
        // is never checked. Example: variant 1 with code 70 returns R.drawable.frn_weather_70_7day,
        // while code 64 returns fallbackResId.
        return icons != null ? icons[variant] : fallbackResId;
    }

    /**
     * This is the same lookup as getIconResOrDefault, with -1 as the fallback, so a result of -1
     * means the code has no icons and must not be used as a drawable. Example: getIconRes(3, 116)
     * gives R.drawable.frn_weather_116_hourly_slider, while getIconRes(3, 117) gives -1.
     */
    public static int getIconRes(int variant, int weatherId) {
        // A variant outside 0 to 3 still throws here for a mapped code, because the -1 fallback
        // only applies to codes that are not in the table.
        return getIconResOrDefault(variant, weatherId, -1);
    }
}
