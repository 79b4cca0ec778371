/*
 * Represents one chat (text-room) participant whose WebRTC data channel carries the JSON text-room
 * commands. The constructor picks either the camera or the screen-sharing variants of the
 * publisher, mountpoints, text-room session and master session from the MTKDataStore singleton.
 * receiveOffer builds the peer connection client and runs the offer/answer chain, sending the
 * answer and each ICE candidate over the websocket. Join, leave and list requests are sent through
 * sendTextroomSignal on pcClient.dataChannel, so pcClient must already be set, which receiveOffer
 * does. Failures in the SDP steps are posted to the main thread and reported to the client's
 * coreListener.
 */
package io.lorralor.sdk.rtc;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import io.lorralor.sdk.rtc.util.Log;
import io.lorralor.sdk.rtc.util.MTKError;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

/*
 * 텍스트룸(채팅) 참가자정보를 관리하는 데이터 모델
 */
public class MTKTextRoomParticipant extends MTKPerson {
    /**
     * Websocket used to send this participant's SDP answer and ICE candidates.
     */
    protected WebSocket janus;
    /**
     * Text-room session passed with the answer and with every ICE candidate; camera or
     * screen-sharing variant, chosen in the constructor.
     */
    protected MTKVideoChatSession textRoomSession;
    protected long sessionId;
    /**
     * Publisher, mountpoints and master session are handed to the peer connection client built in
     * receiveOffer.
     */
    protected MTKPublisher masterPublisher;
    protected MTKVideoChatSession masterSession;
    protected String mountpoints;
    protected String videoType;

    /**
     * Only the exact string "camera" selects the camera values; any other videoType, e.g.
     * "screen", selects screenSharingPublisher, mountpoints_SS, textRoomSession_SS and subSession.
     * A null videoType throws NullPointerException at the first equals call.
     */
    public MTKTextRoomParticipant(WebSocket ws, String videoType){
        this.janus = ws;
        this.videoType = videoType;
        this.masterPublisher = videoType.equals("camera") ? MTKDataStore.getInstance().mainPublisher : MTKDataStore.getInstance().screenSharingPublisher;
        this.mountpoints= videoType.equals("camera")? MTKDataStore.getInstance().mountpoints : MTKDataStore.getInstance().mountpoints_SS;
        this.textRoomSession= videoType.equals("camera") ? MTKDataStore.getInstance().textRoomSession : MTKDataStore.getInstance().textRoomSession_SS;
        this.masterSession = videoType.equals("camera") ? MTKDataStore.getInstance().mainSession : MTKDataStore.getInstance().subSession;
    }

    /**
     * Sets the renderer to WRAP_CONTENT in both directions. The cast assumes the renderer's parent
     * gives it FrameLayout params; any other params type throws ClassCastException here.
     */
    private void processRendererFrameWithRotation(){
        FrameLayout.LayoutParams params;
        Log.d("current : " + MTKUtil.getOrientation() + ", subscriber's stream : ");

        params = (FrameLayout.LayoutParams) ((View) renderer).getLayoutParams();
        params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        // The params object is changed at once, but setLayoutParams is posted to the main looper
        // so the view gets its layout request on the UI thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {((View) renderer).setLayoutParams(params); });
    }

    /*
      * Get a video renderer for the participant
      */
    @Override
    public SurfaceViewRenderer getRenderer(){
        // The size reset runs on every call, before the superclass returns its renderer.
        processRendererFrameWithRotation();
        return super.getRenderer();

    }
    /**
     * 텍스트룸(채팅)에 참여하는 메소드
     * @param session - 참여하려는 세션
     * @param roleType - 참여자의 영상 유형 (카메라/화면공유)
     */
    void joinTextRoom(MTKVideoChatSession session, String roleType) {
        try {
            JSONObject joinInfo = mountpointInfoSetup(roleType);
            // mountpointInfoSetup returns null when the stored mountpoints string is not valid
            // JSON; in that case nothing is sent.
            if (joinInfo == null) {
                Log.e("joinTextRoom: invalid mountpoints info for " + roleType);
                return;
            }
            JSONObject join = new JSONObject();
            join.put("janus", MTKTransactionType.message.name());
            join.put("session_id", session.sessionId);
            join.put("textroom", "join");
            join.put("room", MTKDataStore.getInstance().textRoomId);
            join.put("pin", MTKDataStore.getInstance().textRoomPin);
            // Username has the form userId@roleType, e.g. "u1@camera", so one user can be present
            // once per role; leaveTextRoom builds the same string and must be given the same
            // roleType.
            String username = MTKDataStore.getInstance().userId + "@"+ roleType;
            join.put("username", username);
            // The display field holds the participant info object serialized as a JSON string, not
            // as a nested object.
            join.put("display", joinInfo.toString());
            join.put("transaction", createTransactionId());
            // toString(4) pretty-prints with four-space indents and can itself throw
            // JSONException, which the catch below handles.
            Log.d("joinTextRoom Params: "+join.toString(4));
            sendTextroomSignal( join);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 텍스트룸을 1 participant가 나갈때 호출되는 메소드
     * @param roleType - 참여하고있는 영상 유형
     */
    void leaveTextRoom(String roleType){
        try {
            JSONObject leave = new JSONObject();
            // Unlike join and listParticipants, the leave message carries no session_id.
            leave.put("janus", MTKTransactionType.message.name());
            leave.put("textroom", "leave");
            leave.put("room", MTKDataStore.getInstance().textRoomId);
            String username = MTKDataStore.getInstance().userId +"@"+roleType;
            leave.put("username", username);
            leave.put("transaction", createTransactionId());
            Log.d("leaving textroom...\n" + leave.toString(4));
            sendTextroomSignal(leave);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 텍스트룸에 참여하고있는 참여자정보를 요청하는 메소드
     * @param session - 현재 접속한 세션
     */
    void listParticipants(MTKVideoChatSession session){
        try {
            JSONObject listParticipants = new JSONObject();
            listParticipants.put("janus", MTKTransactionType.message.name());
            listParticipants.put("session_id", session.sessionId);
            listParticipants.put("textroom", "listParticipants");
            listParticipants.put("room", MTKDataStore.getInstance().textRoomId);
            listParticipants.put("transaction", createTransactionId());
            // The reply arrives on the data channel, not as a return value; the transaction id is
            // what ties it to this request.
            sendTextroomSignal(listParticipants);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 텍스트룸 / 참여자 정보 설정 함수
     * @param roleType - 참여자의 영상 유형
     * @return 참여자정보 (실패 시 null)
     */
    JSONObject mountpointInfoSetup(String roleType)  {
        // The mountpoints string is chosen from roleType, not from this participant's own
        // mountpoints field; only "camera" picks the camera value.
        String mountpointInfo = roleType.equals("camera") ? MTKDataStore.getInstance().mountpoints : MTKDataStore.getInstance().mountpoints_SS;
        try {
            JSONObject mountpointData = new JSONObject();
            mountpointData.put( "location",MTKDataStore.getInstance().region);
            mountpointData.put("role",MTKDataStore.getInstance().role);
            mountpointData.put("user_id", MTKDataStore.getInstance().userId);
            // Parsing the stored string is what can fail here; a malformed string throws
            // JSONException and the method returns null.
            mountpointData.put("mountpointInfo",new JSONObject(mountpointInfo));
            mountpointData.put( "video_type",roleType);
            mountpointData.put( "device_type","aos_app");
            mountpointData.put( "name",MTKDataStore.getInstance().userName);
            return mountpointData;
        } catch (JSONException e) {
            return null;
        }
    }

    /* Handles the offer received for the text room and answers it */
    @Override
    protected void receiveOffer(final String sdp,String streamType) {
        // Create WebRTC PeerConnection & set Observer /  Local SDP 생성
        ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>();
        Log.i("USING STUN by textroom: "+ MTKDataStore.getInstance().stunUri);
        // A single STUN server from the data store is the only ICE server configured.
        PeerConnection.IceServer stunServer = PeerConnection.IceServer.builder(MTKDataStore.getInstance().stunUri).createIceServer();

        iceServers.add(stunServer);

        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        // The anonymous subclass keeps the base candidate handling and also forwards each local
        // candidate over the websocket with this participant's handleId.
        pcClient = new MTKPeerConnectionClient(MTKDataStore.getInstance().pcFactory, rtcConfig, masterSession, true,videoType,this,masterPublisher, mountpoints) {
            @Override
            public void onIceCandidate(final IceCandidate candidate) {
                super.onIceCandidate(candidate);
                Log.i("onIceCandidate()");
                MTKTextRoomParticipant participant = MTKTextRoomParticipant.this;
                MTKTransactionUtil.sendSDP(participant.janus,participant.textRoomSession,participant.handleId,candidate);
            }
        };

        pcClient.peerConnection.getStats(new RTCStatsCollectorCallback() {
            @Override
            public void onStatsDelivered(RTCStatsReport rtcStatsReport) {
            }
        });

        // Empty constraints: createAnswer gets no extra options.
        MediaConstraints constraints = new MediaConstraints();
        // Remote SDP 설정 --> Answer 생성 --> local SDP 설정 --> SDP 전송
        MTKVideoChatClient.executor.execute(() -> pcClient.peerConnection.setRemoteDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                Log.i("onCreateSuccess() : \n"+ sessionDescription);
            }

            @Override
            public void onSetSuccess() {
                MTKVideoChatClient.executor.execute(() -> pcClient.peerConnection.createAnswer(new SdpObserver() {
                    @Override
                    public void onCreateSuccess(final SessionDescription answer) {
                        // The answer is captured so that onSetSuccess below can send its SDP text.
                        MTKVideoChatClient.executor.execute(() -> pcClient.peerConnection.setLocalDescription(new SdpObserver() {
                            @Override
                            public void onCreateSuccess(SessionDescription sessionDescription) {}
                            @Override
                            public void onCreateFailure(String s) {
                                // Every failure is posted to the main looper so
                                // coreListener.onError runs on the UI thread; all use
                                // SubscriberWebRTCError and differ only in the message.
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MTKError error = new MTKError(MTKError.ErrorCode.SubscriberWebRTCError.getErrorCode(), "Failed creating local SDP\n"+s);
                                        MTKDataStore.getInstance().client.coreListener.onError(error);
                                    }
                                });
                            }
                            @Override
                            public void onSetSuccess() {
                                // The answer goes to the server only after it has been applied
                                // locally.
                                MTKTransactionUtil.answerToOffer(janus,textRoomSession,answer.description, handleId);
                            }
                            @Override
                            public void onSetFailure(String s) {
                                Log.e("setLocalDescription onSetFailure : "+ s+ "\n"+sdp);
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MTKError error = new MTKError(MTKError.ErrorCode.SubscriberWebRTCError.getErrorCode(), "Failed setting local SDP\n"+s);
                                        MTKDataStore.getInstance().client.coreListener.onError(error);
                                    }
                                });
                            }
                        }, answer));
                    }

                    @Override
                    public void onSetSuccess() {}

                    @Override
                    public void onCreateFailure(String s) {
                        Log.e("createAnswer() onCreateFailure : "+ s);

                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                MTKError error = new MTKError(MTKError.ErrorCode.SubscriberWebRTCError.getErrorCode(), "Failed creating Answer\n"+s);
                                MTKDataStore.getInstance().client.coreListener.onError(error);
                            }
                        });
                    }

                    @Override
                    public void onSetFailure(String s) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                MTKError error = new MTKError(MTKError.ErrorCode.SubscriberWebRTCError.getErrorCode(), "Failed setting Answer\n"+s);
                                MTKDataStore.getInstance().client.coreListener.onError(error);
                            }
                        });
                    }
                }, constraints));
            }

            @Override
            public void onCreateFailure(String s) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MTKError error = new MTKError(MTKError.ErrorCode.SubscriberWebRTCError.getErrorCode(), "Failed creating remote SDP\n"+s);
                        MTKDataStore.getInstance().client.coreListener.onError(error);
                    }
                });
            }

            @Override
            public void onSetFailure(String s) {
                Log.e("setRemoteDescription() onSetFailure : "+ s+ "\n"+sdp);

                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MTKError error = new MTKError(MTKError.ErrorCode.SubscriberWebRTCError.getErrorCode(), "Failed setting remote SDP\n"+s);
                        MTKDataStore.getInstance().client.coreListener.onError(error);
                    }
                });

            }
        }, new SessionDescription(SessionDescription.Type.OFFER, sdp)));
    }

    public void sendTextroomSignal(JSONObject params){
        // Sends the JSON as a non-binary buffer, i.e. a text message; getBytes uses the platform
        // default charset. The caller must already have put a transaction id in params. A null
        // pcClient or data channel throws NullPointerException.
        ByteBuffer b = ByteBuffer.wrap(params.toString().getBytes());
        pcClient.dataChannel.send(new DataChannel.Buffer(b,false));
    }

    public void sendTextroomText(JSONObject params){
        try {
            // Writes a fresh transaction id into the caller's object, replacing any existing one,
            // before sending.
            params.put("transaction", createTransactionId());
            ByteBuffer b = ByteBuffer.wrap(params.toString().getBytes());
            pcClient.dataChannel.send(new DataChannel.Buffer(b,false));
        } catch (JSONException  e) {
            e.printStackTrace();
        }
    }

    /* 12자리 영문/숫자 트랜잭션 ID 생성 */
    private static String createTransactionId(){
        String transactionId = "";
        // Math.random is in [0, 1), so index is 0 to 61 and substring never goes past the
        // 62-character alphabet; e.g. 0.5 gives floor(31.0) = 31, the letter "f". Ids are random,
        // not guaranteed unique.
        for (int i = 0; i < 12; i++) {
            int index = (int) Math.floor(Math.random() * 62);
            transactionId = transactionId + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".substring(index, index + 1);
        }
        return transactionId;
    }
}
