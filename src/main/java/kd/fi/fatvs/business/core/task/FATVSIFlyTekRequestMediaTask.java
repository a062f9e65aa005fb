/*
 * Wraps one request DTO as a Callable so that fetching a video URL can run on an executor. call
 * passes whichever DTO is held at that moment to FATVSIFlyTekHelper.getVideoUrl and returns its
 * string result, so the setter can swap the DTO before call runs.
 */
package kd.fi.fatvs.business.core.task;

import java.util.concurrent.Callable;

import kd.fi.fatvs.business.core.dto.request.IFlyTekRequestDTO;
import kd.fi.fatvs.business.core.helper.FATVSIFlyTekHelper;

public class FATVSIFlyTekRequestMediaTask implements Callable<String> {

    private IFlyTekRequestDTO requestDTO;

    public FATVSIFlyTekRequestMediaTask(IFlyTekRequestDTO requestDTO){
        this.requestDTO = requestDTO;
    }

    @Override
    public String call() throws Exception {
        return FATVSIFlyTekHelper.getVideoUrl(requestDTO);
    }

    public IFlyTekRequestDTO getRequestDTO() {
        return requestDTO;
    }

    public void setRequestDTO(IFlyTekRequestDTO requestDTO) {
        this.requestDTO = requestDTO;
    }
}
