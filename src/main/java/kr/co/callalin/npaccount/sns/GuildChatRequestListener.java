/*
 * Callback adapter for NXToyRequestListener. It stores the flag, the Kakao object, the activity,
 * the listeners and eight strings of a guild chat request. When the request completes, it forwards
 * them with the result to manager.onGuildChatRequestResult.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;

import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.android.sns.kakao.NXPKakao;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener;

public final class GuildChatRequestListener implements NXToyRequestListener
{
    public final NXPKakaoSocialManager manager;
    public final boolean flag;
    public final NXPKakao kakao;
    public final Activity activity;
    public final NXPCreateKakaoGuildChatListener listener;
    public final NXToyLocaleManager localeManager;
    public final String text6;
    public final String text7;
    public final String text8;
    public final String text9;
    public final String text10;
    public final String text11;
    public final String text12;
    public final String text13;

    /**
     * The locale manager arrives as lm and is stored as localeManager. Every argument is kept as
     * given, with no null checks.
     */
    public GuildChatRequestListener(NXPKakaoSocialManager manager, boolean flag, NXPKakao kakao, Activity activity, NXPCreateKakaoGuildChatListener listener, NXToyLocaleManager lm, String text6, String text7, String text8, String text9, String text10, String text11, String text12, String text13)
    {
        this.manager = manager;
        this.flag = flag;
        this.kakao = kakao;
        this.activity = activity;
        this.listener = listener;
        localeManager = lm;
        this.text6 = text6;
        this.text7 = text7;
        this.text8 = text8;
        this.text9 = text9;
        this.text10 = text10;
        this.text11 = text11;
        this.text12 = text12;
        this.text13 = text13;
    }

    @Override
    public final void onComplete(NXToyResult result)
    {
        // The stored values are passed in a fixed order with the request result last. This order
        // differs from the constructor: localeManager comes after listener in both, but flag leads
        // here. The strings text6 to text13 must line up with the callee's parameters, since a
        // swap would still compile.
        manager.onGuildChatRequestResult(flag, kakao, activity, listener, localeManager, text6, text7, text8, text9, text10, text11, text12, text13, result);
    }
}
