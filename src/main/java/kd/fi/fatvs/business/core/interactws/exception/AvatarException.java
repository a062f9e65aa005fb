/*
 * Unchecked exception for digital human service failures, optionally wrapping the underlying
 * cause.
 */
package kd.fi.fatvs.business.core.interactws.exception;

/**
 * AvatarException
 *数字人服务异常
 */
public class AvatarException extends RuntimeException {

    public AvatarException(String msg) {
        super(msg);
    }

    public AvatarException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
