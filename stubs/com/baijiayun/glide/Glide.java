// Stand-in for the maker's repackaged Glide: hands on to Glide 4 (com.bumptech.glide).
package com.baijiayun.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.baijiayun.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.CustomTarget;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager(com.bumptech.glide.Glide.with(context));
    }

    public static class RequestManager {
        private final com.bumptech.glide.RequestManager manager;

        RequestManager(com.bumptech.glide.RequestManager manager) {
            this.manager = manager;
        }

        public RequestBuilder load(String url) {
            return new RequestBuilder(manager.load(url));
        }
    }

    public static class RequestBuilder {
        private final com.bumptech.glide.RequestBuilder<Drawable> request;

        RequestBuilder(com.bumptech.glide.RequestBuilder<Drawable> request) {
            this.request = request;
        }

        /**
         * Returns nothing here, unlike Glide, whose into(ImageView) returns the view target it
         * loads into.
         */
        public void into(ImageView view) {
            request.into(view);
        }

        public void into(SimpleTarget<Drawable> target) {
            request.into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    // The transition is always null here, whereas Glide itself hands its targets a
                    // transition object.
                    target.onResourceReady(resource, null);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    target.onLoadFailed(errorDrawable);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        }
    }
}
