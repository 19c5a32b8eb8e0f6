package kd.bos.servicehelper.devportal;

/** Stand-in for the platform's DevVerifyServiceHelper: whether this is an OEM environment (setting kd.oem.env). */
public class DevVerifyServiceHelper {

    public static boolean isOEMEnv() {
        return Boolean.getBoolean("kd.oem.env");
    }
}
