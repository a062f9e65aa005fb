// Stand-in for the platform's DispatchService: a remote app's service factory, called by service and method name.
package kd.bos.service;

public interface DispatchService {

    Object invoke(String factoryName, String serviceName, String methodName, Object... params);
}
