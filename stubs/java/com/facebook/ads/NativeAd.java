// Stand-in for Facebook Audience Network's NativeAd: loadAd delivers a plain placeholder ad (title, body, call to action, grey icon) to the listener on the main thread; only tests may set testErrorCode to make every load report that AdError instead.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicInteger;

public class NativeAd implements Ad {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    /** Test-only switch: when not 0, loadAd reports an AdError with this code instead of an ad. */
    public static volatile int testErrorCode = 0;

    private final String placementId;
    private final String id;
    private AdListener adListener;
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
        this.id = placementId + "#" + nextId.getAndIncrement();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (testErrorCode != 0) {
                    if (adListener != null) {
                        adListener.onError(NativeAd.this, new AdError(testErrorCode, "test error"));
                    }
                    return;
                }
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getId() {
        return id;
    }

    public String getAdTitle() {
        return loaded ? "Sponsored" : null;
    }

    public String getAdBody() {
        return loaded ? "Placeholder ad" : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Learn more" : null;
    }

    public Image getAdIcon() {
        return loaded ? new Image() : null;
    }

    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(NativeAd.this);
                }
            }
        });
        if (adListener != null) {
            adListener.onLoggingImpression(this);
        }
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null) {
            imageView.setImageDrawable(new ColorDrawable(Color.LTGRAY));
        }
    }

    public static class Image {
    }
}
