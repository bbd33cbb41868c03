// Stand-in for the obfuscated name of Picasso (com.squareup.picasso.Picasso); delegates to the served Picasso 2.5.2.
package com.squareup.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

public class t {
    private final Picasso picasso;

    private t(Picasso picasso) { this.picasso = picasso; }

    public static t a(Context context) { return new t(Picasso.with(context)); }

    public Request a(String path) { return new Request(picasso.load(path)); }

    public Request a(int resourceId) { return new Request(picasso.load(resourceId)); }

    /** Stand-in for Picasso's RequestCreator. */
    public static class Request {
        private final RequestCreator creator;

        Request(RequestCreator creator) { this.creator = creator; }

        public Request a() { creator.fit(); return this; }

        public Request a(int targetWidth, int targetHeight) { creator.resize(targetWidth, targetHeight); return this; }

        public Request a(Transformation transformation) { creator.transform(transformation); return this; }

        public Request b(int placeholderResId) { creator.placeholder(placeholderResId); return this; }

        public Request c() { creator.centerCrop(); return this; }

        public void a(ImageView target) { creator.into(target); }

        public void a(ImageView target, final e callback) {
            creator.into(target, new Callback() {
                @Override
                public void onSuccess() { callback.a(); }

                @Override
                public void onError() { callback.b(); }
            });
        }
    }
}
