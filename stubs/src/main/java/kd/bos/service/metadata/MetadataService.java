package kd.bos.service.metadata;

import java.util.List;
import java.util.Set;

/** Stand-in for the platform's kd.bos.service.metadata.MetadataService (implementation: MetadataServiceStub). */
public interface MetadataService {

    Set<String> loadPermissionItems(String entityNum);

    List<String> loadEntityAllOperationMeta(String entityNumber);
}
