/*
 * Wraps one WebRTC PeerConnection built from the given factory and configuration, registers itself
 * as that connection's observer, and can open its own unordered data channel. Most observer
 * callbacks only log. The real work is in onDataChannel: each incoming message on a channel opened
 * by the remote side is decoded to a string, then parsed and handled on the main thread. In
 * textroom mode, the value of the message's textroom key (join, success, leave, message) drives
 * changes to the shared MTKDataStore singleton: the subscriber list, the set of regions to forward
 * to, streaming plugin attaches, and starting or stopping recording on the master publisher.
 * Outside textroom mode, each message is passed unchanged to the client's optionalListener as a
 * broadcast signal.
 */
package io.lorralor.sdk.rtc;

import android.os.Handler;
import android.os.Looper;

import io.lorralor.sdk.rtc.util.Log;

import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;

/**
 * Class for managing WebRTC PeerConnection.
 * A peer connection client is a class that manages webRTC's core classes (PeerConnection, DataChannel, etc.)
 * Each MTKPeerConnectionClient instance has only one connection to PeerConnection.
 */
class MTKPeerConnectionClient implements PeerConnection.Observer {

    /**
     * Session used to attach the streaming plugin for subscribers found in a success message; the
     * join case uses the store's mainSession instead.
     */
    protected MTKVideoChatSession session;
    /**
     * Created once in the constructor with this instance as its observer; the local data channel
     * is created on it.
     */
    protected PeerConnection peerConnection;
    /**
     * Channel opened by this client in initDataChannel; it is not assigned when enableDataChannel
     * is false, and channels opened by the remote peer are never stored here.
     */
    protected DataChannel dataChannel;

    /**
     * Controls two things: whether the local channel is created, and whether messages arriving in
     * onDataChannel are processed at all.
     */
    private boolean enableDataChannel;


    /** Below is only used when implementing textroom. */
    private String videoType; // camera or screen
    /**
     * Participant whose listParticipants is called after another user's join, but only on the
     * camera client.
     */
    private MTKTextRoomParticipant textroomParticipant;
    /**
     * Publisher asked to start or stop recording; its feedId goes into the RTP forward update sent
     * after a success message.
     */
    private MTKPublisher masterPublisher;
    /**
     * Converted by MTKUtil.getMountpointsAsArray for every updateRTPForward call.
     */
    private String mountpoints;
    /**
     * Chooses the data channel label and whether incoming messages get textroom dispatch; true
     * only through the eight-argument constructor.
     */
    private boolean isTextroom = false;

    /**
     * Plain client with no videoType, participant, publisher or mountpoints and textroom mode off,
     * so incoming data is handed straight to the broadcast listener.
     */
    MTKPeerConnectionClient(PeerConnectionFactory peerConnectionFactory, PeerConnection.RTCConfiguration peerConnectionConfig, MTKVideoChatSession session, boolean enableDataChannel) {
        this(peerConnectionFactory, peerConnectionConfig, session, enableDataChannel, null, null, null, null, false);
    }

    /**
     * Textroom client. videoType is dereferenced in the data channel handlers, so it needs to be
     * non-null; any value other than "camera" takes the screen-sharing branches.
     */
    MTKPeerConnectionClient(PeerConnectionFactory peerConnectionFactory, PeerConnection.RTCConfiguration peerConnectionConfig, MTKVideoChatSession session, boolean enableDataChannel, String videoType, MTKTextRoomParticipant textroomParticipant, MTKPublisher masterPublisher, String mountpoints) {
        this(peerConnectionFactory, peerConnectionConfig, session, enableDataChannel, videoType, textroomParticipant, masterPublisher, mountpoints, true);
    }

    private MTKPeerConnectionClient(PeerConnectionFactory peerConnectionFactory, PeerConnection.RTCConfiguration peerConnectionConfig, MTKVideoChatSession session, boolean enableDataChannel, String videoType, MTKTextRoomParticipant textroomParticipant, MTKPublisher masterPublisher, String mountpoints, boolean isTextroom) {
        this.enableDataChannel = enableDataChannel;
        this.peerConnection = getPeerConnection(peerConnectionFactory, peerConnectionConfig);
        this.isTextroom = isTextroom;
        this.videoType = videoType;
        this.textroomParticipant = textroomParticipant;
        this.masterPublisher = masterPublisher;
        this.mountpoints = mountpoints;
        this.session = session;
        // Must run after peerConnection and isTextroom are assigned above, because the channel is
        // created on the connection and its label comes from the flag.
        if(enableDataChannel) {
            initDataChannel();
        }
    }

    /**
     * Passing this as the observer is what routes every PeerConnection callback in this class to
     * this instance.
     */
    private PeerConnection getPeerConnection(PeerConnectionFactory peerConnectionFactory, PeerConnection.RTCConfiguration peerConnectionConfig) {
        return peerConnectionFactory.createPeerConnection(peerConnectionConfig, this);
    }

    private void initDataChannel() {
        DataChannel.Init dataChannelInit = new DataChannel.Init();
        // Unordered delivery means messages may arrive in a different order than they were sent;
        // each handler below treats a message on its own.
        dataChannelInit.ordered = false;

        // The label depends on the mode: "textroomdata" for textroom clients, "mtkrtcdata"
        // otherwise.
        if(isTextroom) {
            this.dataChannel = peerConnection.createDataChannel("textroomdata", dataChannelInit);
        } else {
            this.dataChannel = peerConnection.createDataChannel("mtkrtcdata", dataChannelInit);
        }

        this.dataChannel.registerObserver(new DataChannel.Observer() {
            @Override
            public void onBufferedAmountChange(long l) {
                if(isTextroom) Log.v("(textroom)");
                Log.v("DataChannel onBufferedAmountChange : " + String.valueOf(l));
            }

            @Override
            public void onMessage(final DataChannel.Buffer buffer) {
                ByteBuffer data = buffer.data;
                byte[] bytes = new byte[data.remaining()];
                data.get(bytes);
            }

            @Override
            public void onStateChange() {
                // Only in textroom mode does a state change lead to action, and only when the
                // channel reaches OPEN; other states are just logged.
                if (isTextroom) {
                    Log.i("(textroom) DataChannel onStateChange : " + String.valueOf(dataChannel.state()));
                    if(dataChannel.state() == DataChannel.State.OPEN) {
                        Log.i("joining textroom");
                        // The camera client joins with the store's main textroom participant and
                        // session; any other videoType uses the _SS participant and session.
                        if(videoType.equals("camera")) {
                            MTKDataStore.getInstance().textRoomParticipant.joinTextRoom(MTKDataStore.getInstance().textRoomSession, videoType);
                        }
                        else {
                            MTKDataStore.getInstance().textRoomParticipant_SS.joinTextRoom(MTKDataStore.getInstance().textRoomSession_SS, videoType);
                        }
                    }
                } else {
                    Log.i("DataChannel onStateChange : " + String.valueOf(dataChannel.state()));
                }
            }
        });
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        if(isTextroom) Log.i("(textroom)");
        Log.i("onAddStream");
    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        Log.i("onAddTrack");
    }


    /**
     *  When data comes in, handle it according to the message here.
     *
     * @param dataChannel WebRTC DataChannel
     */
    @Override
    public void onDataChannel(DataChannel dataChannel) {
        // Handles a channel opened by the remote peer; this observer is where all incoming message
        // handling happens.
        dataChannel.registerObserver(new DataChannel.Observer() {
            @Override
            public void onBufferedAmountChange(long l) {
                if(isTextroom) Log.v("(textroom)");
                Log.v("DataChannel onBufferedAmountChange : " + String.valueOf(l));
            }

            @Override
            public void onMessage(final DataChannel.Buffer buffer) {
                // When enableDataChannel is false, messages are dropped without being copied or
                // parsed.
                if (enableDataChannel) {
                    // Copies the remaining payload bytes and decodes them with the platform
                    // default charset, since JSONObject needs a String.
                    ByteBuffer data = buffer.data;
                    byte[] bytes = new byte[data.remaining()];
                    data.get(bytes);
                    String s = new String(bytes);

                    // Parsing and handling are posted to the main looper, so all store updates and
                    // listener calls below run on the main thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                // Invalid JSON, or a missing key anywhere below, throws
                                // JSONException; the catch only prints it, so the rest of that
                                // message's handling is skipped.
                                JSONObject messageJSON = new JSONObject(s);
                                if (isTextroom) {
                                    Log.i("(textroom:" + videoType + ") onMessage DataChannel : " + messageJSON.toString());
                                    // A message with a textroom key is dispatched on that key's
                                    // value, and values not matched by the switch are ignored. A
                                    // message without it but with a participants array rebuilds
                                    // regionsToForward instead.
                                    if (messageJSON.has("textroom")) {
                                        String messageType = messageJSON.getString("textroom");
                                        switch (messageType) {
                                            case "join": {
                                                // display is itself a JSON string, and
                                                // mountpointInfo is a JSON string nested inside it,
                                                // so each is parsed separately. With region "r1" and
                                                // mountpointInfo {"r1":"{\"id\":7}"}, the new
                                                // subscriber's mountpointId becomes 7.
                                                JSONObject display = new JSONObject(messageJSON.getString("display"));
                                                JSONObject mountpointInfo = new JSONObject(display.getString("mountpointInfo"));
                                                Log.i("received all mountpoints: " + mountpointInfo.toString());

                                                Log.d("UserName / subscriber Name: " + display.getString("name") + "/" + MTKDataStore.getInstance().userName);
                                                Log.d("UserId / subscriber Id: " + display.getString("user_id") + "/" + MTKDataStore.getInstance().userId);

                                                // A join by the local user is skipped; only another
                                                // user's join creates a subscriber.
                                                if (!display.getString("user_id").equals(MTKDataStore.getInstance().userId)) {
                                                    MTKDataStore.getInstance().client.forceStopScreenSharingOnSpecificDevicesIfNeeded();

                                                    // getString throws JSONException when mountpointInfo
                                                    // has no entry for the local region, which ends
                                                    // handling of this message.
                                                    JSONObject targetMountpointInfo = new JSONObject(mountpointInfo.getString(MTKDataStore.getInstance().region));
                                                    // Joins with role interpreter never create a
                                                    // subscriber.
                                                    if(!display.getString("role").equals("interpreter")) {
                                                        MTKSubscriber subscriber = new MTKSubscriber(MTKUtil.getVideoTypeForStreaming(display), display.getString("user_id"), display.getString("role"));
                                                        subscriber.mountpointId =targetMountpointInfo.getLong("id");
                                                        subscriber.userId = display.getString("user_id");
                                                        subscriber.userName = display.getString("name");
                                                        // Attaches the streaming plugin on the store's
                                                        // mainSession and keeps the returned transaction id
                                                        // on the subscriber before it is added to the shared
                                                        // list.
                                                        subscriber.tempTransactionId = MTKTransactionUtil.attachPlugin(MTKDataStore.getInstance().client.janus, MTKDataStore.getInstance().mainSession, "janus.plugin.streaming");
                                                        MTKDataStore.getInstance().subscribers.add(subscriber);

                                                        // Only the camera client refreshes the participant
                                                        // list after a join.
                                                        if(videoType.equals("camera")) {
                                                            textroomParticipant.listParticipants(MTKDataStore.getInstance().textRoomSession);
                                                        }
                                                        Log.d("websocket protocol subs count : " + MTKUtil.getSubscriberCountWithoutObserver());

                                                        String roomType = MTKDataStore.getInstance().roomType;
                                                        // Recording is requested for interview or mobileux
                                                        // rooms only when
                                                        // getSubscriberCountWithoutObserver() is above zero,
                                                        // and for apptest rooms regardless of that count.
                                                        // For example, a count of 0 triggers no request in
                                                        // an interview room but still does in an apptest
                                                        // room.
                                                        if (MTKUtil.getSubscriberCountWithoutObserver() > 0 && (roomType.equals("interview") || roomType.equals("mobileux"))) {
                                                            masterPublisher.requestRecordingStart();
                                                        }
                                                        else if(roomType.equals("apptest")) {
                                                            masterPublisher.requestRecordingStart();
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                            case "success": {
                                                // A success message without a participants array is
                                                // ignored.
                                                if (messageJSON.has("participants")) {
                                                    JSONArray participantArray = messageJSON.getJSONArray("participants");
                                                    for (int i = 0; i < participantArray.length(); i++) {
                                                        JSONObject participantObject = participantArray.getJSONObject(i);

                                                        JSONObject display = new JSONObject(participantObject.getString("display"));
                                                        JSONObject mountpointInfo = new JSONObject(display.getString("mountpointInfo"));

                                                        Log.d("received all mountpoints: " + mountpointInfo.toString());
                                                        // A participant with no mountpoint for the local
                                                        // region is logged and skipped entirely, including
                                                        // the region-forwarding step.
                                                        if(!mountpointInfo.has(MTKDataStore.getInstance().region)) {
                                                            Log.e("No Proper mountpoint on this region " + MTKDataStore.getInstance().region);
                                                        }
                                                        else {
                                                            JSONObject targetMountpointInfo = new JSONObject(mountpointInfo.getString(MTKDataStore.getInstance().region));
                                                            // A subscriber is created only on a non-screen
                                                            // client, for another user, and only when no
                                                            // subscriber is found for that username, so repeated
                                                            // participant lists add no duplicates. For
                                                            // interpreters, continue also skips the region step
                                                            // below.
                                                            if(!videoType.equals("screen") && !display.getString("user_id").equals(MTKDataStore.getInstance().userId) && MTKUtil.getSubscriberFromUsername(participantObject.getString("username")) == null) {
                                                                if(display.getString("role").equals("interpreter")) continue;
                                                                MTKSubscriber subscriber = new MTKSubscriber(MTKUtil.getVideoTypeForStreaming(display), display.getString("user_id"), display.getString("role"));
                                                                subscriber.mountpointId =targetMountpointInfo.getLong("id");
                                                                subscriber.userName = display.getString("name");
                                                                subscriber.videoType = MTKUtil.getVideoTypeForStreaming(display);
                                                                MTKDataStore.getInstance().subscribers.add(subscriber);
                                                                // Unlike the join case, the subscriber is added to
                                                                // the list before the attach, and the attach uses
                                                                // this client's session.
                                                                subscriber.tempTransactionId = MTKTransactionUtil.attachPlugin(MTKDataStore.getInstance().client.janus, session, "janus.plugin.streaming");
                                                            }
                                                            // Collects each distinct location of other users;
                                                            // the contains check prevents duplicates.
                                                            // Participants at locations a, a and b, none of them
                                                            // local, add only a and b.
                                                            if(!(MTKDataStore.getInstance().regionsToForward.contains(display.getString("location"))) && !MTKDataStore.getInstance().userId.equals(display.getString("user_id"))) {
                                                                MTKDataStore.getInstance().regionsToForward.add(display.getString("location"));
                                                            }
                                                        }
                                                    }
                                                    Log.i("updateRTPForward to " + MTKDataStore.getInstance().regionsToForward + "only");
                                                    // Sent once after the loop with the master
                                                    // publisher's feedId, whether or not
                                                    // regionsToForward changed.
                                                    MTKDataStore.getInstance().client.optionalListener.updateRTPForward(MTKDataStore.getInstance().region, MTKDataStore.getInstance().userId, masterPublisher.feedId, MTKUtil.getMountpointsAsArray(mountpoints), MTKDataStore.getInstance().roomId, MTKDataStore.getInstance().secret);
                                                    Log.d("websocket protocol subs count : " + MTKUtil.getSubscriberCountWithoutObserver());
                                                    // Only interview rooms start recording here;
                                                    // mobileux and apptest rooms request it only in the
                                                    // join case.
                                                    if (MTKDataStore.getInstance().roomType.equals("interview") && MTKUtil.getSubscriberCountWithoutObserver() > 0) {
                                                        masterPublisher.requestRecordingStart();
                                                    }
                                                }
                                            }
                                            break;
                                            case "leave": {
                                                Log.i("leave Tracking: " + messageJSON.toString());
                                                if (MTKDataStore.getInstance().client != null) {
                                                    // username is split on "@": the part before it is
                                                    // compared with the local userId, and the part after
                                                    // it (for example "camera" in "u2@camera") names the
                                                    // stream type.
                                                    if (messageJSON.getString("username").split("@")[0].equals(MTKDataStore.getInstance().userId)) {
                                                        if(videoType.equals("camera") && messageJSON.getString("username").endsWith("camera")) {
                                                            ;
                                                        }
                                                        else if(videoType.equals("screen") && messageJSON.getString("username").endsWith("screen")) {
                                                            ;
                                                        }
                                                    } else {
                                                        // When another user's camera stream leaves, the
                                                        // participant list is refreshed using the
                                                        // participant and session that match this client's
                                                        // videoType.
                                                        if (messageJSON.getString("username").split("@")[1].equals("camera")) {
                                                            if (videoType.equals("camera")) {
                                                                MTKDataStore.getInstance().textRoomParticipant.listParticipants(MTKDataStore.getInstance().textRoomSession);
                                                            } else {
                                                                MTKDataStore.getInstance().textRoomParticipant_SS.listParticipants(MTKDataStore.getInstance().textRoomSession_SS);
                                                            }
                                                        }
                                                        // Nothing more happens when no subscriber matches
                                                        // the full username.
                                                        MTKSubscriber subscriber = MTKUtil.getSubscriberFromUsername(messageJSON.getString("username"));
                                                        if (subscriber != null) {
                                                            // Posts once more to the main looper, so removal
                                                            // runs as a separate main-thread task after this
                                                            // message handler returns.
                                                            Handler handler = new Handler(Looper.getMainLooper());
                                                            handler.post(() -> {
                                                                // Subscribers with role observer skip the listener
                                                                // callback, stopWatching and unsubscribe; every
                                                                // matched subscriber is removed from the shared
                                                                // list.
                                                                if (!subscriber.role.equals("observer")) {
                                                                    MTKDataStore.getInstance().client.optionalListener.onRemovedStreamOfSubscriber(subscriber);
                                                                    MTKTransactionUtil.stopWatching(MTKDataStore.getInstance().client.janus, subscriber);
                                                                    subscriber.unsubscribe();
                                                                }
                                                                MTKDataStore.getInstance().subscribers.remove(subscriber);

                                                                // Recording stops only when
                                                                // equalObserverCountAndSubscriberCount() holds after
                                                                // the removal. thinker_app first checks the client,
                                                                // janus, the master publisher and its session for
                                                                // null, while apptest_sdk calls requestRecordingStop
                                                                // directly.
                                                                if (MTKDataStore.getInstance().subscribers != null && MTKUtil.equalObserverCountAndSubscriberCount()) {
                                                                    if(MTKDataStore.getInstance().baseFeature.equals("thinker_app")) {
                                                                        if (MTKDataStore.getInstance().client == null || MTKDataStore.getInstance().client.janus == null || masterPublisher == null || masterPublisher.session == null) {
                                                                            ;
                                                                        } else {
                                                                            masterPublisher.requestRecordingStop();
                                                                        }
                                                                    }
                                                                    else if(MTKDataStore.getInstance().baseFeature.equals("apptest_sdk")) {
                                                                        masterPublisher.requestRecordingStop();
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                            case "message": {
                                                // The text field holds a JSON string, which is
                                                // parsed again and passed to the listener as a
                                                // broadcast signal.
                                                JSONObject broadcastSignalJSON = new JSONObject(messageJSON.getString("text"));
                                                Log.d("NormalData: " + broadcastSignalJSON);
                                                MTKDataStore.getInstance().client.optionalListener.onReceivedBroadcastSignal(broadcastSignalJSON);
                                            }
                                            break;
                                        }
                                    } else {
                                        if (messageJSON.has("participants")) {
                                            JSONArray participantArray = messageJSON.getJSONArray("participants");

                                            // Cleared first, so the list is rebuilt from scratch
                                            // from this participant array instead of growing
                                            // across messages.
                                            MTKDataStore.getInstance().regionsToForward.clear();

                                            for (int i = 0; i < participantArray.length(); i++) {
                                                JSONObject participantObject = participantArray.getJSONObject(i);

                                                JSONObject display = new JSONObject(participantObject.getString("display"));
                                                // The user id here comes from the username part
                                                // before "@", not from display as in the success
                                                // case.
                                                String user_id = participantObject.getString("username").split("@")[0];

                                                if(!(MTKDataStore.getInstance().regionsToForward.contains(display.getString("location"))) && !(MTKDataStore.getInstance().userId.equals(user_id))) {
                                                    MTKDataStore.getInstance().regionsToForward.add(display.getString("location"));
                                                }
                                            }
                                            // The camera client forwards for the main publisher
                                            // and any other videoType for the screen sharing
                                            // publisher; no update is sent when that publisher is
                                            // null.
                                            if(videoType.equals("camera")) {
                                                if (MTKDataStore.getInstance().mainPublisher != null) {
                                                    MTKDataStore.getInstance().client.optionalListener.updateRTPForward(MTKDataStore.getInstance().region, MTKDataStore.getInstance().userId, MTKDataStore.getInstance().mainPublisher.feedId, MTKUtil.getMountpointsAsArray(mountpoints), MTKDataStore.getInstance().roomId, MTKDataStore.getInstance().secret);
                                                }
                                            }
                                            else {
                                                if (MTKDataStore.getInstance().screenSharingPublisher != null) {
                                                    MTKDataStore.getInstance().client.optionalListener.updateRTPForward(MTKDataStore.getInstance().region, MTKDataStore.getInstance().userId, MTKDataStore.getInstance().screenSharingPublisher.feedId, MTKUtil.getMountpointsAsArray(mountpoints), MTKDataStore.getInstance().roomId, MTKDataStore.getInstance().secret);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Outside textroom mode, every parsed message goes to the
                                    // listener unchanged.
                                    Log.i("NormalData##: " + messageJSON.toString());
                                    MTKDataStore.getInstance().client.optionalListener.onReceivedBroadcastSignal(messageJSON);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onStateChange() {
                // State changes on remote channels are only logged, with a "(TR)" prefix in
                // textroom mode.
                if(isTextroom) {
                    Log.i("(TR) DataChannel onStateChange : " + String.valueOf(dataChannel.state()));
                }
                else {
                    Log.i("DataChannel onStateChange : " + String.valueOf(dataChannel.state()));
                }
            }
        });

    }

    /**
     * ICE candidates are only logged; this class sends none of them anywhere.
     */
    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        Log.i("onIceCandidate");
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        Log.e("onIceCandidatesRemoved");
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        Log.i("onIceConnectionChange PeerConnectionState : " + iceConnectionState);
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {
        Log.i("onIceConnectionReceivingChange : " + b);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        Log.i("onIceGatheringChange IceGatheringState : " + iceGatheringState);
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        if(isTextroom) Log.i("(textroom)");
        Log.i("onRemoveStream");
    }

    /**
     * Renegotiation requests are only logged; no new offer is created here.
     */
    @Override
    public void onRenegotiationNeeded() {
        Log.i("onRenegotiationNeeded");
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        if(isTextroom) Log.i("(textroom)");
        Log.i("onSignalingChange SignalingState : " + signalingState);
    }
}
