// Stand-in for the platform account SDK: the listener of the push registration.
package kr.co.callalin.npaccount.listener;

public interface NPGCMListener {
    void onResult(int errorCode);
}
