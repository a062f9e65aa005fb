/*
 * Request body for the iat recognition service, built from three nested parts. common carries the
 * app id, business carries the recognition options domain, dwa and vad_eos, and data carries the
 * frame status and audio. Field and accessor names use underscores, such as app_id and vad_eos, so
 * a serializer that maps names writes them in that form. The outer object only holds references to
 * the three parts.
 */
package kd.fi.fatvs.business.core.interactws.service.asr.iatws;

/**
 * iat识别服务的请求报文：common、business、data 三部分
 */
public class IatRequest {

    private Commonequest common;
    private BusinessRequest business;
    private DataRequest data;

    public Commonequest getCommon() {
        return common;
    }

    public void setCommon(Commonequest common) {
        this.common = common;
    }

    public BusinessRequest getBusiness() {
        return business;
    }

    public void setBusiness(BusinessRequest business) {
        this.business = business;
    }

    public DataRequest getData() {
        return data;
    }

    public void setData(DataRequest data) {
        this.data = data;
    }

    /**
     * A static nested class, so it can be created on its own and set into an IatRequest.
     */
    public static class Commonequest {
        private String app_id;

        public String getApp_id() {
            return app_id;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }
    }

    public static class BusinessRequest {
        private String domain;
        private String dwa;
        /**
         * Primitive int, so an unset value is 0, never null.
         */
        private int vad_eos;

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getDwa() {
            return dwa;
        }

        public void setDwa(String dwa) {
            this.dwa = dwa;
        }

        public int getVad_eos() {
            return vad_eos;
        }

        public void setVad_eos(int vad_eos) {
            this.vad_eos = vad_eos;
        }
    }

    public static class DataRequest {
        /**
         * The frame status is an int and is not checked against any allowed values here.
         */
        private int status;
        /**
         * The audio travels as a string; preparing its content is left to the caller.
         */
        private String audio;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getAudio() {
            return audio;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }
    }
}
