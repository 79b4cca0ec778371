/*
 * Firebase messaging service that passes each new token and each incoming message to one
 * NUIBaseFcmMessagingServiceImpl. Each call also hands over the application context.
 */
package kr.co.callalin.npaccount.gcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.callalin.platform.ui.push.NUIBaseFcmMessagingServiceImpl;

/**
 * 토큰 갱신과 메시지 수신 처리를 NUIBaseFcmMessagingServiceImpl에 위임하는 FCM 서비스 클래스.
 */

@Deprecated
public class NXPBaseFcmMessagingService extends FirebaseMessagingService {
    /**
     * Created once per service instance when the field initializes, and reused for every callback.
     */
    private final NUIBaseFcmMessagingServiceImpl serviceImpl = new NUIBaseFcmMessagingServiceImpl();

    @Deprecated
    @Override
    public void onNewToken(String token) {
        // The base class handler runs before delegation; onMessageReceived calls only the
        // delegate.
        super.onNewToken(token);
        serviceImpl.onNewToken(getApplicationContext(), token);
    }

    @Deprecated
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        serviceImpl.onMessageReceived(getApplicationContext(), remoteMessage);
    }
}
