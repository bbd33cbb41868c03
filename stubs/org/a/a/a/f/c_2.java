// Stand-in for the obfuscated name of commons-collections4 HashedMap (map); delegates to it.
package org.a.a.a.f;

import org.apache.commons.collections4.map.HashedMap;

public class c_2<K, V> extends HashedMap<K, V> {
}
