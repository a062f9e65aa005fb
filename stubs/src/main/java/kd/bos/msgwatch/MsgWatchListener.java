// Stand-in for the listener contract of the platform's /msgwatch/ WebSocket endpoint: the endpoint creates
// the class named by listenerType and hands it each message of the conversation (identifytype).
package kd.bos.msgwatch;

public interface MsgWatchListener {

    void onMessage(String identifyType, String message);
}
