/*
 * Shared base for speech-recognition services. It holds the session, the ids and the avatar
 * collaborators that a subclass's init fills in, and turns each recognition result into a JSON
 * response on the WebSocket session. Results arrive through onIatReceived, which picks the return
 * code and response type from the result code and sends them through sessionSendMessage. The
 * length check and the avatar interrupt helpers need those fields to be set first.
 */
package kd.fi.fatvs.business.core.interactws.service.asr.iat;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.fatvs.business.core.aiservice.AiService;
import kd.fi.fatvs.business.core.interactws.WebSocketSession;
import kd.fi.fatvs.business.core.interactws.constant.ReturnCodeEnum;
import kd.fi.fatvs.business.core.interactws.constant.WsResponseTypeEnum;
import kd.fi.fatvs.business.core.interactws.message.BaseAvatarMessage;
import kd.fi.fatvs.business.core.interactws.message.IatMessage;
import kd.fi.fatvs.business.core.interactws.message.WsRequestMessage;
import kd.fi.fatvs.business.core.interactws.message.WsResponseMessage;
import kd.fi.fatvs.business.core.interactws.service.avatar.AvatarService;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractIatService implements IatService {

    private static final Log log = LogFactory.getLog(AbstractIatService.class);

    /**
     * 请求sid
     */
    protected String sid;

    /**
     * asr返回tid
     */
    protected String asid;

    /**
     * 动画相关
     */
    protected AiService aiService;
    protected AvatarService avatarService;
    protected BaseAvatarMessage baseAvatarMessage;

    protected WebSocketSession webSocketSession;



    /**
     * Returns true when the text, not counting one trailing full-width period, is longer than
     * size. A blank text, or a size of zero or less, gives false. With size 5, "abcdef。" gives 7 -
     * 1 = 6 > 5, so true, while "abcde。" gives 5, so false.
     */
    protected boolean checkNotSendNlp(String content, int size) {
        boolean result = false;
        if (size <= 0 || StringUtils.isBlank(content)) {
            return result;
        }
        char splitWord = '。';
        if (content.endsWith(String.valueOf(splitWord))) {
            if (content.length() - 1 > size) {
                result = true;
            }
        } else if ((content.length()) > size) {
            result = true;
        }
        return result;
    }


    protected void interruptNlpAndAvatar() {
        WsRequestMessage requestMessage = new WsRequestMessage();
        requestMessage.setType("-1");
        requestMessage.setData("");
        // Sends the avatar service a request of type "-1" with empty data, which needs
        // avatarService and baseAvatarMessage from init.
        avatarService.sendText(requestMessage, baseAvatarMessage, 1);
    }




    @Override
    public void onIatReceived(IatMessage iatMessage) {
        // Code 0 goes out as success with the ASR text type. Any other code goes out with the
        // failure code and the error type. Either way the whole message is serialized as the data.
        if (iatMessage.getCode() == 0) {
            sessionSendMessage(ReturnCodeEnum.SUCCESS.getCode(), ResManager.loadKDString("iat返回数据",
                            "AbstractIatService_0", "fi-fatvs-business", new Object[0]),
                    WsResponseTypeEnum.ASRTEXT.getType(), JSON.toJSONString(iatMessage));
        } else {
            sessionSendMessage(ReturnCodeEnum.ASRFAILED.getCode(), ResManager.loadKDString("iat 错误", "AbstractIatService_1", "fi-fatvs-business", new Object[0]),
                    WsResponseTypeEnum.ERROR.getType(), JSON.toJSONString(iatMessage));
        }
    }


    protected void sessionSendMessage(String code, String msg, Integer type, String data) {
        WsResponseMessage wsResponseMessage = new WsResponseMessage();
        wsResponseMessage.setCode(code);
        wsResponseMessage.setMsg(msg);
        wsResponseMessage.setType(String.valueOf(type));
        wsResponseMessage.setData(data);
        // The response's sid comes from the session's identify type, not from the sid field.
        wsResponseMessage.setSid(webSocketSession.getIdentifyType());
        wsResponseMessage.setAsid(asid);
        log.info("sid:{} ---- send message ----,message :{}  ", webSocketSession.getIdentifyType(), JSON.toJSONString(wsResponseMessage));
        webSocketSession.sendMessage(JSON.toJSONString(wsResponseMessage));
    }

}
