package kd.bos.instance;

/** Stand-in for the platform's kd.bos.instance.Instance: the cluster name from -DclusterName (default "default"). */
public class Instance {

    public static String getClusterName() {
        return System.getProperty("clusterName", "default");
    }
}
