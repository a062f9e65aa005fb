// Stand-in for the platform's message center: keeps in memory every message it is given.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {

    private static final List<MessageInfo> SENT = new ArrayList<>();

    /** Keeps the message and answers its new id. */
    public static synchronized long sendMessage(MessageInfo messageInfo) {
        messageInfo.setId(DB.genGlobalLongId());
        SENT.add(messageInfo);
        return messageInfo.getId();
    }

    /** The messages sent since the last clear. */
    public static synchronized List<MessageInfo> getSentMessages() {
        return new ArrayList<>(SENT);
    }

    public static synchronized void clearSentMessages() {
        SENT.clear();
    }
}
