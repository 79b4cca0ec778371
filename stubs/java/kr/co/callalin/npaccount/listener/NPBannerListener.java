// Stand-in for the platform account SDK: the listener of a banner.
package kr.co.callalin.npaccount.listener;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;

public interface NPBannerListener {
    void onFailed(NXToyResult result);

    void onBannerClick(Activity activity, String landingUrl);

    void onDismissBanner();
}
