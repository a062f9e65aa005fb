/*
 * Has no members; a private constructor stops anyone creating instances.
 */
package kd.fi.fatvs.business.core.interactws.constant;

/**
 * ReturnCode
 *
 */
public class ReturnCode {
    private ReturnCode() {
    }

}
