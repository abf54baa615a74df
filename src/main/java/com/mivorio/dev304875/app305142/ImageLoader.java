/*
 * Loads the drawable synchronously on the calling thread and sets it on the view in one call.
 */
package com.mivorio.dev304875.app305142;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Sets a screen's background image.
 */
final class ImageLoader {

    private ImageLoader() {
    }

    static void loadImage(ImageView imageView, Resources resources, int drawableId) {
        imageView.setImageDrawable(resources.getDrawable(drawableId));
    }
}
