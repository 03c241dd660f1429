package cad.model;

import java.util.List;

/**
 * Lookup of Layer nodes by id, name or uuid, plus the smallest and largest id held.
 */
public interface ItemStore {

    Layer getFirst();

    boolean hasId(long id);

    long getMaxId();

    boolean contains(Layer node);

    String readField(String field);

    Layer findByName(String name);

    List<Layer> getAll();

    Layer findByUuid(String uuid);

    long getMinId();

    Layer getLast();

    void add(Layer node);

    Layer findById(long id);

    boolean remove(Layer node);

    /** True when no entity lies on the layer (CADLayersActivity deletes only empty layers). */
    boolean isLayerEmpty(Layer node);

    /** The id of the layer new entities go on. */
    long getCurrentLayerId();

    void setCurrentLayerId(long id);

    /** Stores the layer's changed values. */
    void update(Layer node);
}
