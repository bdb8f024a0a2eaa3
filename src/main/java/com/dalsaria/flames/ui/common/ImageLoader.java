package com.dalsaria.flames.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.dalsaria.flames.provider.support.rx.base.SchedulerProvider;
import com.dalsaria.flames.provider.support.rx.base.SimpleObserver;

import io.reactivex.Observable;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows the default image at once, then the url's bitmap once it is fetched off the main thread,
 * unless the view was given another url meanwhile.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(Context context, final String url, final ImageView imageView, int defaultRes) {
        imageView.setImageResource(defaultRes);
        imageView.setTag(url);
        Observable.fromCallable(() -> {
                    try (InputStream in = new URL(url).openStream()) {
                        return BitmapFactory.decodeStream(in);
                    }
                })
                .subscribeOn(SchedulerProvider.background())
                .observeOn(SchedulerProvider.main())
                .subscribe(new SimpleObserver<Bitmap>() {
                    @Override
                    public void onNext(Bitmap bitmap) {
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
    }
}
