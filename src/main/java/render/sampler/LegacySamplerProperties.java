/*
 * Declares the smaller set of sampler settings that SamplerState.copyFrom reads and writes: S
 * wrapping, min and mag filters, normalization and anisotropy.
 */
package render.sampler;

import property.Property;

public interface LegacySamplerProperties extends Property
{
    boolean isWrapS();

    void setNormalized(boolean unnormalized);

    void setAnisotropy(int anisotropy);

    boolean isNormalized();

    int getMagFilter();

    int getMinFilter();

    int getAnisotropy();

    void setMinFilter(int filter);

    void setMagFilter(int filter);

    void setWrapS(boolean wrap);
}
