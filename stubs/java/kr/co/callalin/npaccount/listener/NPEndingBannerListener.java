// Stand-in for the platform account SDK: the listener of the banner shown when the game quits.
package kr.co.callalin.npaccount.listener;

import android.app.Activity;

public interface NPEndingBannerListener extends NPBannerListener {
    void onExit(Activity activity);
}
