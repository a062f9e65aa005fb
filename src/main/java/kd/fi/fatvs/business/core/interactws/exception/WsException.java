/*
 * Unchecked exception, so methods may throw it without declaring it.
 */
package kd.fi.fatvs.business.core.interactws.exception;

/**
 * WsException
 *
 */
public class WsException extends RuntimeException {

    public WsException(String msg) {
        super(msg);

    }

    public WsException(){
        super();
    }

}
