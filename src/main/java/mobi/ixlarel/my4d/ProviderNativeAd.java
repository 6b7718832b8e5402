/*
 * Loads and shows one native ad in a footer container, following the screen's resume and pause
 * calls and the shared ad consent state. adsChanged is the single place that decides whether to
 * hide, reuse or request an ad, and resume and consent changes both route through it. A generation
 * counter stamps each request so callbacks arriving after a pause, destroy, consent loss or newer
 * request are discarded. A loaded ad is replaced after an hour, and a failed load blocks new
 * attempts for a minute. destroy unregisters the observer and releases the ad.
 */
package mobi.ixlarel.my4d;

import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

final class ProviderNativeAd implements AdConsent.Observer {
    private final FrameLayout container;
    private final AdConsent consent;
    private final String unitId;
    /**
     * The inflated view and its ad are set together in the load callback and released together by
     * clear.
     */
    private NativeAdView adView;
    private NativeAd nativeAd;
    private boolean resumed;
    private boolean loading;
    private boolean destroyed;
    /**
     * Bumped to invalidate any in-flight load; a callback acts only if its captured request number
     * still equals this.
     */
    private int generation;
    /**
     * elapsedRealtime stamps in milliseconds, used for the one-hour expiry and the retry backoff.
     */
    private long loadedAt;
    private long nextAttempt;

    ProviderNativeAd(FrameLayout container, String kind) {
        this.container = container;
        unitId = NativeAdConfig.unitFor(kind, BuildConfig.DEBUG);
        consent = AdConsent.get(container.getContext());
        // Stays hidden until an ad has been bound.
        container.setVisibility(View.GONE);
        consent.observe(this);
    }

    void resume() {
        resumed = true;
        adsChanged();
    }

    void pause() {
        resumed = false;
        // Bumping generation makes a load that finishes while paused destroy its ad, and clearing
        // loading lets the next resume start afresh; an already loaded ad is kept and shown again
        // on resume.
        if (loading) {
            generation++;
            loading = false;
        }
        container.setVisibility(View.GONE);
    }

    @Override
    public void adsChanged() {
        if (destroyed) {
            return;
        }
        // Losing consent cancels any load and releases the current ad even while paused.
        if (!consent.canShowAds()) {
            generation++;
            loading = false;
            clear();
            return;
        }
        if (!resumed) {
            return;
        }
        // Ads older than an hour are dropped and reloaded: loaded at 1,000 ms, a call at 3,601,000
        // ms sees exactly 3,600,000 and clears it.
        if (nativeAd != null && SystemClock.elapsedRealtime() - loadedAt >= 3_600_000L) {
            clear();
        }
        if (nativeAd != null) {
            container.setVisibility(View.VISIBLE);
            return;
        }
        // Only one load runs at a time, and none starts during the backoff window set by a
        // failure.
        if (loading || SystemClock.elapsedRealtime() < nextAttempt) {
            return;
        }
        loading = true;
        int request = ++generation;
        AdLoader loader = new AdLoader.Builder(container.getContext(), unitId)
                .forNativeAd(ad -> {
                    // Late or unwanted results are destroyed here because nothing else holds them.
                    if (destroyed || !resumed || request != generation || !consent.canShowAds()) {
                        ad.destroy();
                        return;
                    }
                    loading = false;
                    // Releases any previous ad before the new one takes its place.
                    clear();
                    nativeAd = ad;
                    loadedAt = SystemClock.elapsedRealtime();
                    bind(ad);
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                        .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                        .build())
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        ((DrawApplication) container.getContext().getApplicationContext()).skipNextAppOpenAd();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // Failures of superseded requests are ignored so they cannot reset a newer
                        // load's state.
                        if (destroyed || request != generation) {
                            return;
                        }
                        loading = false;
                        // A failure at 5,000 ms blocks new attempts until 65,000 ms.
                        nextAttempt = SystemClock.elapsedRealtime() + 60_000L;
                        clear();
                        Log.w("ProviderNativeAd", "Native ad failed (" + error.getCode() + "): "
                                + error.getMessage());
                    }
                })
                .build();
        loader.loadAd(new AdRequest.Builder().build());
    }

    private void bind(NativeAd ad) {
        Configuration configuration = new Configuration();
        int currentNight = container.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean nightMode = currentNight == Configuration.UI_MODE_NIGHT_YES;
        // The ad is inflated with the opposite night mode of the app's current configuration.
        configuration.uiMode = (container.getResources().getConfiguration().uiMode
                & ~Configuration.UI_MODE_NIGHT_MASK)
                | (nightMode ? Configuration.UI_MODE_NIGHT_NO
                : Configuration.UI_MODE_NIGHT_YES);
        ContextThemeWrapper themedContext = new ContextThemeWrapper(container.getContext(),
                com.google.android.material.R.style.Theme_Material3_DayNight_NoActionBar);
        themedContext.applyOverrideConfiguration(configuration);
        adView = (NativeAdView) LayoutInflater.from(themedContext).inflate(R.layout.native_ad_footer, container, false);
        // Keeps the system's automatic dark conversion from recoloring a view whose night mode was
        // already chosen above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            adView.setForceDarkAllowed(false);
        }
        TextView headline = adView.findViewById(R.id.ad_headline);
        headline.setText(ad.getHeadline());
        adView.setHeadlineView(headline);
        TextView body = adView.findViewById(R.id.ad_body);
        body.setText(ad.getBody());
        // Optional assets hide their views when absent; the headline is set without such a check.
        body.setVisibility(ad.getBody() == null ? View.GONE : View.VISIBLE);
        adView.setBodyView(body);
        TextView advertiser = adView.findViewById(R.id.ad_advertiser);
        advertiser.setText(ad.getAdvertiser());
        advertiser.setVisibility(ad.getAdvertiser() == null ? View.GONE : View.VISIBLE);
        adView.setAdvertiserView(advertiser);
        TextView cta = adView.findViewById(R.id.ad_cta);
        cta.setText(ad.getCallToAction());
        cta.setVisibility(ad.getCallToAction() == null ? View.GONE : View.VISIBLE);
        adView.setCallToActionView(cta);
        ImageView icon = adView.findViewById(R.id.ad_icon);
        icon.setVisibility(ad.getIcon() == null ? View.GONE : View.VISIBLE);
        if (ad.getIcon() != null) {
            icon.setImageDrawable(ad.getIcon().getDrawable());
        }
        adView.setIconView(icon);
        MediaView media = adView.findViewById(R.id.ad_media);
        adView.setMediaView(media);
        if (ad.getMediaContent() != null) {
            media.setMediaContent(ad.getMediaContent());
        } else {
            media.setVisibility(View.GONE);
        }
        // Registers the ad with its view only after every asset view has been assigned.
        adView.setNativeAd(ad);
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
    }

    private void clear() {
        container.setVisibility(View.GONE);
        container.removeAllViews();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    void destroy() {
        destroyed = true;
        // Bumping generation turns any pending success or failure callback into a no-op.
        generation++;
        consent.remove(this);
        clear();
    }
}
