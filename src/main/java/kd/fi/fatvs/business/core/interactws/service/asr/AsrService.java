package kd.fi.fatvs.business.core.interactws.service.asr;

import kd.fi.fatvs.business.core.aiservice.AiService;
import kd.fi.fatvs.business.core.interactws.WebSocketSession;
import kd.fi.fatvs.business.core.interactws.message.BaseAvatarMessage;
import kd.fi.fatvs.business.core.interactws.message.WsRequestMessage;
import kd.fi.fatvs.business.core.interactws.service.avatar.AvatarService;

/**
 * Speech-recognition channel tied to one client session. Call init before iatSendData, and call
 * close to end the channel. Each audio chunk carries a status: 0 marks the first frame and 2 the
 * last.
 */
public interface AsrService {


    /**
     * @param webSocketSession
     * @param sid
     * @param asid
     * @param aiService
     * @param avatarService
     * @param wsRequestMessage
     * @param baseAvatarMessage
     * @return boolean
     * @Title: init
     * @Description: init
     **/
    boolean init(WebSocketSession webSocketSession, String sid, String asid, AiService aiService,
                 AvatarService avatarService, WsRequestMessage wsRequestMessage, BaseAvatarMessage baseAvatarMessage);


    /**
     * @param base64Data
     * @param sid
     * @param status
     */
    void iatSendData(String base64Data, String sid, int status);


    /**
     * @return void
     * @Title: close
     * @Description: close
     **/
    void close();

}
