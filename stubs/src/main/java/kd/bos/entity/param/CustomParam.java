package kd.bos.entity.param;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the platform's kd.bos.entity.param.CustomParam: the names of the custom parameters to load. */
public class CustomParam {

    private final Set<String> searchKeySet = new HashSet<>();

    public Set<String> getSearchKeySet() {
        return searchKeySet;
    }
}
