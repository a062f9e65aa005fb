/*
 * Response model for the iat recognition service, plus a decoder that rebuilds the full text from
 * partial results. Each Result turns its word lists into a Text fragment through getText. Feeding
 * fragments to one Decoder in arrival order fills a list indexed by sn, and a replace fragment
 * first clears the indices in its rg range. Decoder.toString joins the surviving fragments, and
 * discard empties the list.
 */
package kd.fi.fatvs.business.core.interactws.service.asr.iatws;

import java.util.ArrayList;
import java.util.List;

/**
 * iat识别服务的返回报文；开启动态修正（wpgs）时，各片段由 Decoder 拼成全文
 */
public class IatResponse {

    public int code;
    public String message;
    public String sid;
    public Data data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getSid() {
        return sid;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        // 2-最后一个结果
        public int status;
        public Result result;

        public int getStatus() {
            return status;
        }

        public Result getResult() {
            return result;
        }
    }

    public static class Result {
        // 片段序号
        public int sn;
        // apd-追加，rpl-替换 rg 范围内的片段
        public String pgs;
        public int[] rg;
        public List<Ws> ws;

        /**
         * Takes only the first candidate word of each ws entry and skips entries with no
         * candidates; a null ws yields empty text.
         */
        public Text getText() {
            StringBuilder sb = new StringBuilder();
            if (ws != null) {
                for (Ws w : ws) {
                    if (w.cw != null && !w.cw.isEmpty()) {
                        sb.append(w.cw.get(0).w);
                    }
                }
            }
            Text text = new Text();
            text.sn = sn;
            text.text = sb.toString();
            // Any pgs other than rpl, including null, is treated as an append.
            text.rpl = "rpl".equals(pgs);
            text.rg = rg;
            return text;
        }
    }

    public static class Ws {
        public List<Cw> cw;
    }

    public static class Cw {
        public String w;
    }

    /**
     * 一个识别片段
     */
    public static class Text {
        public int sn;
        public String text;
        public boolean rpl;
        public int[] rg;
    }

    /**
     * 按片段序号保存识别片段，替换片段会作废 rg 范围内的旧片段
     */
    public static class Decoder {

        private List<Text> texts = new ArrayList<>();

        public void decode(Text text) {
            // Pads with nulls up to index sn so the set below never goes out of bounds; for
            // example, sn 3 on an empty list adds four slots.
            while (texts.size() <= text.sn) {
                texts.add(null);
            }
            // Clears rg[0] through rg[1] inclusive, bounded by the list size. For example, rg
            // [2,3] with sn 4 nulls slots 2 and 3, and then slot 4 is written.
            if (text.rpl && text.rg != null && text.rg.length == 2) {
                for (int i = text.rg[0]; i <= text.rg[1] && i < texts.size(); i++) {
                    texts.set(i, null);
                }
            }
            texts.set(text.sn, text);
        }

        public void discard() {
            texts.clear();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (Text t : texts) {
                if (t != null) {
                    sb.append(t.text);
                }
            }
            return sb.toString();
        }
    }
}
