// Stand-in for the obfuscated name of commons-io AutoCloseInputStream (input); delegates to it.
package org.a.a.b.a;

import java.io.InputStream;

import org.apache.commons.io.input.AutoCloseInputStream;

public class a_2 extends AutoCloseInputStream {
    public a_2(InputStream in) { super(in); }
}
