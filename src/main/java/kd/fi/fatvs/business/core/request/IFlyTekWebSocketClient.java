/*
 * WebSocket client endpoint that keeps the latest accepted server message in a distributed cache
 * under its own key, "fatvs_websocket_" plus the constructor argument. A message is cached only
 * when its code is "000000" and its type is "0", and each one replaces the one before. The entry
 * is removed when the connection closes. send relies on the session captured in open, so it works
 * only after the connection has opened.
 */
package kd.fi.fatvs.business.core.request;

import com.alibaba.fastjson.JSONObject;

import javax.websocket.ClientEndpoint;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.fatvs.common.cache.FatvsDistributeCache;

@ClientEndpoint
public class IFlyTekWebSocketClient {
	
	private static final Log logger = LogFactory.getLog(IFlyTekWebSocketClient.class);
	
	private Session session;
	private String name = "fatvs_websocket_";
	
	public IFlyTekWebSocketClient(String name) {
		// The cache key is fixed here, so two clients built with the same name read and write the
		// same cache entry.
		this.name += name;
	}
	
	@OnOpen
    public void open(Session session) {
        this.session = session;
        logger.info("session :{}  {} Client WebSocket is opening...", this.session.getId(), this.name);
    }
	
	@OnMessage
    public void onMessage(String message) {
        logger.info("{} Server send message: {}", this.name, message);
        // Text that is not JSON makes parseObject throw inside this handler, and nothing is
        // cached.
        JSONObject msgObj = JSONObject.parseObject(message);
        if("000000".equals(msgObj.getString("code")) && "0".equals(msgObj.getString("type"))){
        	FatvsDistributeCache.put(this.name, message);
        }
    }
	
	@OnClose
    public void onClose() {
        logger.info("{} Websocket closed", this.name);
        FatvsDistributeCache.remove(this.name);
    }
	
	@OnError
    public void onError(Session session, Throwable t) {
		logger.info("{} onerror:{}", this.name,t.getMessage());
    }
	
	public void send(String message) {
        // The send is asynchronous and does not wait for delivery; the session stays null until
        // open has run.
        this.session.getAsyncRemote().sendText(message);
	}
	
	public Session getSession() {
        return this.session;
	}
	
}
