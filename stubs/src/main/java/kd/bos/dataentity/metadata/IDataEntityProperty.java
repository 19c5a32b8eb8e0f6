package kd.bos.dataentity.metadata;

/** Stand-in for the platform's IDataEntityProperty: a property of an entity type, known by its name. */
public interface IDataEntityProperty {

    String getName();
}
