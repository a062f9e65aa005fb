// Stand-in for the platform's InteServiceHelper: a user's language, from the seeded bos_user's "lang".
package kd.bos.servicehelper.inte;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;
import kd.bos.stub.MemoryStore;

public class InteServiceHelper {

    /** The seeded user's {@code lang}, else the request's language. */
    public static Lang getUserLang(Long userId) {
        DynamicObject user = MemoryStore.find("bos_user", userId);
        String lang = user == null ? null : user.getString("lang");
        return lang == null || lang.isEmpty() ? RequestContext.get().getLang() : Lang.valueOf(lang);
    }
}
