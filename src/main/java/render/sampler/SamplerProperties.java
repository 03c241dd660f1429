/*
 * Declares the full set of sampler settings that BaseSamplerState.copyFrom reads and writes: S, T
 * and R wrapping, min and mag filters, normalization, comparison and anisotropy.
 */
package render.sampler;

import property.Property;

public interface SamplerProperties extends Property
{
	void setNormalized(boolean unnormalized);

	void setAnisotropy(int anisotropy);

	boolean isNormalized();

	int getMagFilter();

	int getMinFilter();

	int getAnisotropy();

	void setMinFilter(int filter);

	void setMagFilter(int filter);

	boolean isWrapT();

	boolean isCompare();

	boolean isWrapS();

	void setWrapT(boolean wrap);

	void setCompare(boolean compare);

	void setWrapS(boolean wrap);

	void setWrapR(int wrap);

	int getWrapR();
}
