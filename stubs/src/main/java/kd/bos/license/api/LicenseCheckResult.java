// Stand-in for the platform's LicenseCheckResult.
package kd.bos.license.api;

public class LicenseCheckResult {

    private Boolean hasLicense = Boolean.FALSE;

    public Boolean getHasLicense() {
        return hasLicense;
    }

    public void setHasLicense(Boolean hasLicense) {
        this.hasLicense = hasLicense;
    }
}
