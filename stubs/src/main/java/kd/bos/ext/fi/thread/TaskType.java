// Stand-in for the platform's TaskType: the thread pools that work is routed to.
package kd.bos.ext.fi.thread;

public enum TaskType {
    FATVS_REQUEST_IFLYTEK
}
