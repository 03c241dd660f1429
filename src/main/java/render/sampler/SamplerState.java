/*
 * Copies the LegacySamplerProperties subset of settings from another property into this one. There
 * are no per-field checks here, so both branches copy every field and differ only in the type they
 * cast to.
 */
package render.sampler;

import property.Property;
import property.PropertyBase;

public abstract class SamplerState extends PropertyBase implements LegacySamplerProperties
{
	protected SamplerState()
	{
	}

	@Override
	protected void copyFrom(Property property)
	{
		// Properties without these settings are ignored rather than cast.
		if (!(property instanceof LegacySamplerProperties))
		{
			return;
		}
		if (property instanceof SamplerState)
		{
			SamplerState that = (SamplerState) property;
			this.setWrapS(that.isWrapS());
			this.setMinFilter(that.getMinFilter());
			this.setNormalized(that.isNormalized());
			this.setMagFilter(that.getMagFilter());
			// Anisotropy is set only when the value differs, in both branches.
			if (this.getAnisotropy() != that.getAnisotropy())
			{
				this.setAnisotropy(that.getAnisotropy());
			}
		}
		else
		{
			LegacySamplerProperties samplerProperties = (LegacySamplerProperties)property;
			this.setWrapS(samplerProperties.isWrapS());
			this.setMinFilter(samplerProperties.getMinFilter());
			this.setNormalized(samplerProperties.isNormalized());
			this.setMagFilter(samplerProperties.getMagFilter());
			if (this.getAnisotropy() != samplerProperties.getAnisotropy())
			{
				this.setAnisotropy(samplerProperties.getAnisotropy());
			}
		}
	}
}
