// Stand-in for the form view the platform hands to a plug-in: records every call made on it.
package kd.bos.stub;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.IFormView;

public final class RecordingFormView {

    private RecordingFormView() {
    }

    /** A view that adds each call to {@code calls} as its method name followed by its arguments. */
    public static IFormView create(List<List<Object>> calls) {
        return (IFormView) Proxy.newProxyInstance(IFormView.class.getClassLoader(), new Class<?>[] {IFormView.class},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return "toString".equals(method.getName()) ? "RecordingFormView" : method.invoke(calls, args);
                    }
                    List<Object> call = new ArrayList<>();
                    call.add(method.getName());
                    call.addAll(args == null ? new ArrayList<>() : Arrays.asList(args));
                    calls.add(call);
                    return null;
                });
    }
}
