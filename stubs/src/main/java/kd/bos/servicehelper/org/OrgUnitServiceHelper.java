// Stand-in for the platform's OrgUnitServiceHelper: the root org.
package kd.bos.servicehelper.org;

public class OrgUnitServiceHelper {

    public static final long ROOT_ORG_ID = 100000L;

    public static long getRootOrgId() {
        return ROOT_ORG_ID;
    }
}
