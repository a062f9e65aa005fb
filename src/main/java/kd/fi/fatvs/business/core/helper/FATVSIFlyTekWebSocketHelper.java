/*
 * Opens a WebSocket session to an avatar video service, starts a rendering task on it, and lets
 * callers send text and close the session by connection name. connect fetches a token, passes a
 * Base64-encoded signature in the URL query, and stores the client in the local cache under
 * "websocketclient_" plus the name. It then sends the task JSON and polls the distributed cache
 * key "fatvs_websocket_" plus the name for a reply, which it returns. sendText and close find the
 * client only through that local cache entry, so connect must first have succeeded for the same
 * name.
 */
package kd.fi.fatvs.business.core.helper;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.websocket.ContainerProvider;
import javax.websocket.WebSocketContainer;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.fi.fatvs.business.core.request.AvatarToken;
import kd.fi.fatvs.business.core.request.IFlyTekWebSocketClient;
import kd.fi.fatvs.common.cache.FatvsDistributeCache;
import kd.fi.fatvs.common.cache.FatvsLocalCache;

@SuppressWarnings("all")
public class FATVSIFlyTekWebSocketHelper {

    private  static final Log logger = LogFactory.getLog(FATVSIFlyTekWebSocketHelper.class);

    /**
     * Returns null when the token is empty, when no session opens, or when any step throws.
     * Otherwise it returns whatever value reached the distributed cache, which is empty when
     * nothing came in time.
     */
    public static String connect(String tokenUrl,String appId,String appSecret,String wsUrl,int anchorId,String vcn,String version,String connectName) {
        String sid = null;
        String token;
        String cid = null;
        IFlyTekWebSocketClient client = null;
        try {
            AvatarToken avatarToken = new AvatarToken();
            token = avatarToken.getToken(tokenUrl, appId, appSecret);
            if("".equals(token)) {
                return null;
            }

            //拼接签名
            String signa = "token="+token+"&anchorId="+anchorId+"&vcn="+vcn+"&timestamp="+System.currentTimeMillis()+"&version="+version+"&appid="+appId+"&uid=123456789&channelId=xnr_01&channelType=app";



            WebSocketContainer container = ContainerProvider.getWebSocketContainer();
            client = new IFlyTekWebSocketClient(connectName);

            //建立连接
            container.connectToServer(client, new URI(wsUrl+"?signa="+ Base64.getEncoder().encodeToString(signa.getBytes(StandardCharsets.UTF_8))));
            // A null session means the connection never opened, so nothing is cached or sent.
            if (client.getSession() == null) {
                return null;
            }

            //将客户端本地缓存起来
            FatvsLocalCache.put("websocketclient_" + connectName, client);

            Map<String, Object> map = new HashMap<>();
            //cid=可任意生成唯一码，用于区分不同的ws连接
            //type=0 新建任务
            map.put("anchorId", String.valueOf(anchorId));
            map.put("token", token);
            map.put("vcn", vcn);
            map.put("type","0");
            map.put("width","1920");
            map.put("height","1080");
            map.put("bgUrl","http://ceph.xfyousheng.com/J9Q7O4EL/uploadResource/bg_green.png");
            map.put("pushMode","12");
            map.put("customerInterrupt", true);
            // A fresh random sid and cid are made on each call, and neither is handed back to the
            // caller.
            sid = UUID.randomUUID().toString();
            cid = UUID.randomUUID().toString();
            map.put("sid",sid);
            map.put("cid",cid);


            client.send(JSON.toJSONString(map));
            //等待
            Thread.sleep(1000);
            // The reply is awaited for at most 1000 ms plus 20 polls of 300 ms, about 7000 ms in
            // total.
            final String key = "fatvs_websocket_" + connectName;
            String dataJson=FatvsDistributeCache.get(key);
            if(StringUtils.isEmpty(dataJson)){
                for (int i = 0; i < 20; i++) {
                    Thread.sleep(300);
                    dataJson=FatvsDistributeCache.get(key);
                    if(StringUtils.isNotEmpty(dataJson)){
                        break;
                    }

                }
            }
            if(StringUtils.isEmpty(dataJson)){
                client.getSession().close();
            }
            // The key is removed whether or not a reply came, so a later connect with the same
            // name cannot pick up this call's reply.
            FatvsDistributeCache.remove(key);
            //返回播放地址
            return dataJson;
        } catch (Exception e) {
            // A session opened before the failure is closed, as when no reply comes.
            if (client != null && client.getSession() != null) {
                try {
                    client.getSession().close();
                } catch (IOException ignored) {}
            }
            return null;
        }

    }

    //开始针对文字合成视频发送
    public static void sendText(String text,String connectName,String cid) {
        //根据connectName 获取客户端
        IFlyTekWebSocketClient client = (IFlyTekWebSocketClient)FatvsLocalCache.get("websocketclient_" + connectName);
        //拼接message
        Map<String, Object> map = new HashMap<>(4);
        map.put("type","3");
        // The text goes out as Base64 of its UTF-8 bytes, not as raw characters.
        map.put("data",Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
        map.put("cid",cid);
        // If no client is cached under connectName, client is null and this line throws a
        // NullPointerException.
        client.send(JSON.toJSONString(map));
    }

    //关闭连接
    public static void close(String connectName) {
        IFlyTekWebSocketClient client = (IFlyTekWebSocketClient)FatvsLocalCache.get("websocketclient_" + connectName);
        try {
            // As in sendText, an uncached name makes client null here. Only IOException from
            // closing is swallowed.
            client.getSession().close();
        } catch (IOException ignored) {}
    }
}
