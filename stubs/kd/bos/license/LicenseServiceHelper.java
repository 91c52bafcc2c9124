// Stand-in for the platform's licence server: it always refuses.
package kd.bos.license;

public class LicenseServiceHelper {

    public static boolean checkAppLicense(String appId) {
        return false;
    }
}
