// Stand-in for the platform's PermissionServiceHelper: answers from the seeded bos_user objects
// ({"id": user, "superuser": true|false, "roles": [{"org": org id, "role": "role id"}]}).
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.stub.MemoryStore;

public class PermissionServiceHelper {

    public static boolean isSuperUser(long userId) {
        DynamicObject user = MemoryStore.find("bos_user", userId);
        return user != null && user.getBoolean("superuser");
    }

    /** The orgs the user holds a role in, each once. */
    public static HasPermOrgResult getUserHasPermOrgs(long userId) {
        List<Long> orgs = new ArrayList<>();
        DynamicObject user = MemoryStore.find("bos_user", userId);
        if (user != null) {
            for (DynamicObject role : user.getDynamicObjectCollection("roles")) {
                if (!orgs.contains(role.getLong("org"))) {
                    orgs.add(role.getLong("org"));
                }
            }
        }
        return new HasPermOrgResult(orgs);
    }
}
