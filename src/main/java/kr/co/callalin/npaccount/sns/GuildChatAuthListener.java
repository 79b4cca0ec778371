/*
 * Callback adapter for NPAuthListener. It stores the values of one guild chat step when it is
 * built. When the auth result arrives, it forwards them to manager.onGuildChatAuthResult together
 * with the result code, text and bundle.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.os.Bundle;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.kakao.NXPKakao;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener;

public final class GuildChatAuthListener implements NPAuthListener
{
    public final NXPKakaoSocialManager manager;
    public final NXPCreateKakaoGuildChatListener listener;
    public final NXToyLocaleManager localeManager;
    public final Activity activity;
    public final NXPKakao kakao;
    public final String text5;
    public final String text6;
    public final String text7;
    public final String text8;
    public final String text9;
    public final String text10;
    public final String text11;

    /**
     * Stores each argument unchanged with no null checks, so a null manager only fails when
     * onResult runs.
     */
    public GuildChatAuthListener(NXPKakaoSocialManager manager, NXPCreateKakaoGuildChatListener listener, NXToyLocaleManager localeManager, Activity activity, NXPKakao kakao, String text5, String text6, String text7, String text8, String text9, String text10, String text11)
    {
        this.manager = manager;
        this.listener = listener;
        this.localeManager = localeManager;
        this.activity = activity;
        this.kakao = kakao;
        this.text5 = text5;
        this.text6 = text6;
        this.text7 = text7;
        this.text8 = text8;
        this.text9 = text9;
        this.text10 = text10;
        this.text11 = text11;
    }

    @Override
    public final void onResult(int resultCode, String resultText, Bundle bundle)
    {
        // The stored values go first, in their fixed order, and the three callback values go last.
        // This order must match the parameters of onGuildChatAuthResult; swapping two of the text
        // strings would compile but pass the wrong values.
        manager.onGuildChatAuthResult(listener, localeManager, activity, kakao, text5, text6, text7, text8, text9, text10, text11, resultCode, resultText, bundle);
    }
}
