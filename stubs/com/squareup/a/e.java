// Stand-in for the obfuscated name of Picasso's Callback (com.squareup.picasso.Callback): a() = onSuccess, b() = onError.
package com.squareup.a;

public interface e {
    void a();

    void b();
}
