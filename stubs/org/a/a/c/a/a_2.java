// Stand-in for the obfuscated name of commons-lang3 StrBuilder (text); each member delegates to it.
package org.a.a.c.a;

import org.apache.commons.lang3.text.StrBuilder;

public class a_2 {
    private final StrBuilder builder;

    public a_2(String str) { builder = new StrBuilder(str); }

    public a_2 a(String searchStr, String replaceStr) { builder.replaceAll(searchStr, replaceStr); return this; }

    public String b() { return builder.build(); }
}
