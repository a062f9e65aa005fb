/*
 * Speech-recognition contract that adds a way to read the last result and a callback for each
 * result to the base audio-streaming contract.
 */
package kd.fi.fatvs.business.core.interactws.service.asr.iat;

import kd.fi.fatvs.business.core.interactws.message.IatMessage;
import kd.fi.fatvs.business.core.interactws.service.asr.AsrService;

public interface IatService extends AsrService{
    /**
     * @return kd.fi.fatvs.business.core.interactws.message.IatMessage
     * @Description 得到额外的数据
     */
    IatMessage getExtraData();


    /**
     * oniatReceived方法
     *
     * @param iatMessage
     **/
    void onIatReceived(IatMessage iatMessage);
}
