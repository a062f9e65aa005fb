// Stand-in for the platform's push sender (message queue to the client): keeps what was sent, in order.
package kd.bos.msgjet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MsgSendFactory {

    private static final List<Map<String, String>> sent = new ArrayList<>();

    private static final Sender SENDER = new Sender();

    public static Sender getSender() {
        return SENDER;
    }

    public static class Sender {

        public void send(String to, String msg) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("to", to);
            row.put("msg", msg);
            synchronized (sent) {
                sent.add(row);
                sent.notifyAll();
            }
        }
    }

    /** Every message sent since the last clear: {@code to} and {@code msg}. */
    public static List<Map<String, String>> getSent() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    public static void clear() {
        synchronized (sent) {
            sent.clear();
        }
    }

    /**
     * Waits until {@code count} messages were sent, or until none came for {@code quietMillis}
     * (count &lt; 0), then returns them.
     */
    public static List<Map<String, String>> await(int count, long quietMillis) throws InterruptedException {
        synchronized (sent) {
            int before = -1;
            while (count < 0 ? sent.size() != before : sent.size() < count) {
                before = sent.size();
                sent.wait(quietMillis);
                if (count >= 0 && sent.size() == before) {
                    break;
                }
            }
            return new ArrayList<>(sent);
        }
    }
}
