/*
 * Copies sampler settings from another property into this one, one field at a time through the
 * SamplerProperties setters. If the source is itself a BaseSamplerState, its has... hooks decide
 * field by field what is copied, so a subclass can mark fields as unset and keep them out. Any
 * other SamplerProperties source has every field copied. Sources that are not SamplerProperties
 * are ignored.
 */
package render.sampler;

import property.Property;
import property.PropertyBase;

public abstract class BaseSamplerState extends PropertyBase implements SamplerProperties
{
	protected BaseSamplerState()
	{
	}

	@Override
	protected final void copyFrom(Property property)
	{
		// Properties without sampler settings leave this state unchanged instead of failing the
		// cast below.
		if (!(property instanceof SamplerProperties))
		{
			return;
		}
		// Sources of this class are asked about each field before it is copied. The base hooks all
		// answer true, so without overrides this branch copies everything.
		if (property instanceof BaseSamplerState)
		{
			BaseSamplerState that = (BaseSamplerState) property;
			if (that.hasWrapS())
			{
				this.setWrapS(that.isWrapS());
			}
			if (that.hasWrapT())
			{
				this.setWrapT(that.isWrapT());
			}
			if (that.hasMinFilter())
			{
				this.setMinFilter(that.getMinFilter());
			}
			if (that.isNormalizedChanged())
			{
				this.setNormalized(that.isNormalized());
			}
			if (that.hasMagFilter())
			{
				this.setMagFilter(that.getMagFilter());
			}
			if (that.hasWrapR())
			{
				this.setWrapR(that.getWrapR());
			}
			if (that.hasCompare())
			{
				this.setCompare(that.isCompare());
			}
			if (that.hasAnisotropy())
			{
				// Anisotropy is written only when it differs, so no setter call is made for an
				// equal value.
				if (this.getAnisotropy() != that.getAnisotropy())
				{
					this.setAnisotropy(that.getAnisotropy());
				}
			}
		}
		else
		{
			SamplerProperties samplerProperties = (SamplerProperties) property;
			this.setWrapS(samplerProperties.isWrapS());
			this.setWrapT(samplerProperties.isWrapT());
			this.setMinFilter(samplerProperties.getMinFilter());
			this.setNormalized(samplerProperties.isNormalized());
			this.setMagFilter(samplerProperties.getMagFilter());
			this.setWrapR(samplerProperties.getWrapR());
			this.setCompare(samplerProperties.isCompare());
			if (this.getAnisotropy() != samplerProperties.getAnisotropy())
			{
				this.setAnisotropy(samplerProperties.getAnisotropy());
			}
		}
	}

	/**
	 * Each has... hook defaults to true. Subclasses override them to report a field as unset, and
	 * copyFrom then skips it.
	 */
	protected boolean hasWrapS()
	{
		return true;
	}

	protected boolean hasWrapT()
	{
		return true;
	}

	protected boolean hasMinFilter()
	{
		return true;
	}

	protected boolean isNormalizedChanged()
	{
		return true;
	}

	protected boolean hasMagFilter()
	{
		return true;
	}

	protected boolean hasWrapR()
	{
		return true;
	}

	protected boolean hasCompare()
	{
		return true;
	}

	protected boolean hasAnisotropy()
	{
		return true;
	}
}
