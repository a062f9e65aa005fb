// Stand-in for the remote FatvsUrgeService: the value of an urge extension property for each source id, plug-in checks.
package kd.bos.stub;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.fi.fatvs.urge.UrgePluginContext;

public class FatvsUrgeService {

    /**
     * Where the platform runs the plug-in {@code pluginClass}, the stand-in reads the value from the
     * seeded source object: its field named as the property's number. Ids without an object are left out.
     */
    public static Map<Object, Object> getUrgeObjAttribValue(String contextJson, String pluginClass) {
        UrgePluginContext context = SerializationUtils.fromJsonString(contextJson, UrgePluginContext.class);
        Map<Object, Object> values = new HashMap<>();
        for (Object id : context.getSourceobjIds()) {
            DynamicObject source = MemoryStore.find(context.getSourceobjNum(), id);
            if (source != null) {
                values.put(source.getPkValue(), source.get(context.getAttribNum()));
            }
        }
        return values;
    }

    /** Whether the plug-in class {@code pluginPath} (of any type) can be loaded here. */
    public static boolean verifyPluginIsValid(String pluginPath, int pluginType) {
        try {
            Class.forName(pluginPath, false, Thread.currentThread().getContextClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
