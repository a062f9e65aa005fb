// Stand-in for the platform's UserRoleCache: a user's roles, from the seeded bos_user objects
// (see PermissionServiceHelper).
package kd.bos.permission.cache;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.MemoryStore;

public class UserRoleCache {

    /** The ids of the roles the user holds in any of {@code orgIds}. */
    public static Set<String> getRoles(long userId, List<Long> orgIds, String appId) {
        Set<String> roles = new HashSet<>();
        DynamicObject user = MemoryStore.find("bos_user", userId);
        if (user != null) {
            for (DynamicObject role : user.getDynamicObjectCollection("roles")) {
                if (orgIds.contains(role.getLong("org"))) {
                    roles.add(role.getString("role"));
                }
            }
        }
        return roles;
    }
}
