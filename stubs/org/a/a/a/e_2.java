// Stand-in for the obfuscated name of commons-collections4 CollectionUtils; each member delegates to it.
package org.a.a.a;

import org.apache.commons.collections4.CollectionUtils;

public class e_2 {
    public static <T> T a(Iterable<T> iterable, int index) { return CollectionUtils.get(iterable, index); }
}
