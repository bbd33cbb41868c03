// Stand-in for the obfuscated name of commons-lang3 StringUtils; each member delegates to it.
package org.a.a.c;

import org.apache.commons.lang3.StringUtils;

public class d_2 {
    public static boolean a(CharSequence cs) { return StringUtils.isEmpty(cs); }
    public static boolean a(CharSequence... css) { return StringUtils.isAnyEmpty(css); }
    public static String a(String str) { return StringUtils.upperCase(str); }
    public static String a(Iterable<?> iterable, String separator) { return StringUtils.join(iterable, separator); }
    public static String a(Iterable<?> iterable, char separator) { return StringUtils.join(iterable, separator); }
    public static boolean b(CharSequence cs) { return StringUtils.isBlank(cs); }
    public static boolean b(CharSequence... css) { return StringUtils.isNoneBlank(css); }
    public static boolean b(CharSequence cs1, CharSequence cs2) { return StringUtils.equals(cs1, cs2); }
    public static String b(String str) { return StringUtils.lowerCase(str); }
    public static boolean c(CharSequence cs) { return StringUtils.isNotEmpty(cs); }
}
