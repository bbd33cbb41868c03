// Stand-in for the obfuscated name of commons-io IOUtils; each member delegates to it.
package org.a.a.b;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class c_2 {
    public static InputStream a(String input) { return IOUtils.toInputStream(input, StandardCharsets.UTF_8); }
    public static void a(InputStream input) { IOUtils.closeQuietly(input); }
    public static String a(byte[] input, String charsetName) { return IOUtils.toString(input, charsetName); }
    public static byte[] b(InputStream input) throws IOException { return IOUtils.toByteArray(input); }
    public static String c(InputStream input) throws IOException { return IOUtils.toString(input, StandardCharsets.UTF_8); }
}
