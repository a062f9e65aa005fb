// Stand-in for the platform's licence service: no licence server is here, so every check is refused.
package kd.bos.servicehelper.license;

import kd.bos.license.api.LicenseCheckResult;

public class LicenseServiceHelper {

    public static LicenseCheckResult checkLicenseModules(String appId) {
        return refused();
    }

    public static LicenseCheckResult checkPerformGroup(String groupNumber) {
        return refused();
    }

    private static LicenseCheckResult refused() {
        LicenseCheckResult result = new LicenseCheckResult();
        result.setHasLicense(Boolean.FALSE);
        return result;
    }
}
