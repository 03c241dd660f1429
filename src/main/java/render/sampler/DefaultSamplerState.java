/*
 * Stores sampler settings in plain fields and tells BaseSamplerState.copyFrom which of them count
 * as set when this object is the copy source. Filters and wrapR use -1 as their unset value and
 * anisotropy uses 0. The wrap S, wrap T and compare flags count as set only when they are true.
 * setSource also sets both normalized flags, and isNormalizedChanged reads them.
 */
package render.sampler;

import content.Source;

public class DefaultSamplerState extends BaseSamplerState
{
	/**
	 * A value of -1 makes hasMinFilter and hasMagFilter report the filter as unset, so copyFrom
	 * leaves the target's filter as it was.
	 */
	private int minFilter = -1;
	private int magFilter = -1;
	private int anisotropy = 0;
	private boolean wrapS = false;
	private boolean wrapT = false;
	private int wrapR = -1;
	private boolean compare = false;
	protected Source source;
	private boolean normalizedSet;
	private boolean normalized;

	@Override
	protected boolean hasWrapS()
	{
		return this.wrapS;
	}

	@Override
	protected boolean hasWrapT()
	{
		return this.wrapT;
	}

	@Override
	protected boolean hasMinFilter()
	{
		return this.minFilter != -1;
	}

	@Override
	protected boolean isNormalizedChanged()
	{
		// True when normalized differs from normalizedSet. After setSource both are true, so this
		// reads false until setNormalized(false) is called.
		return this.normalized != this.normalizedSet;
	}

	@Override
	protected boolean hasMagFilter()
	{
		return this.magFilter != -1;
	}

	@Override
	protected boolean hasWrapR()
	{
		return this.wrapR != -1;
	}

	@Override
	protected boolean hasCompare()
	{
		return this.compare;
	}

	@Override
	protected boolean hasAnisotropy()
	{
		return this.anisotropy != 0;
	}

	public void setSource(Source source)
	{
		this.source = source;
		// Both flags are set together, so isNormalizedChanged reports no change right after a
		// source is assigned.
		this.normalizedSet = true;
		this.normalized = true;
	}

	@Override
	public void setNormalized(boolean unnormalized)
	{
		this.normalized = unnormalized;
	}

	@Override
	public void setAnisotropy(int anisotropy)
	{
		this.anisotropy = anisotropy;
	}

	@Override
	public boolean isNormalized()
	{
		return this.normalized;
	}

	@Override
	public int getMagFilter()
	{
		return this.magFilter;
	}

	@Override
	public int getMinFilter()
	{
		return this.minFilter;
	}

	@Override
	public int getAnisotropy()
	{
		return this.anisotropy;
	}

	@Override
	public void setMinFilter(int filter)
	{
		this.minFilter = filter;
	}

	@Override
	public void setMagFilter(int filter)
	{
		this.magFilter = filter;
	}

	@Override
	public boolean isWrapT()
	{
		return this.wrapT;
	}

	@Override
	public boolean isCompare()
	{
		return this.compare;
	}

	@Override
	public boolean isWrapS()
	{
		return this.wrapS;
	}

	@Override
	public void setWrapT(boolean wrap)
	{
		this.wrapT = wrap;
	}

	@Override
	public void setCompare(boolean compare)
	{
		this.compare = compare;
	}

	@Override
	public void setWrapS(boolean wrap)
	{
		this.wrapS = wrap;
	}

	@Override
	public void setWrapR(int wrap)
	{
		this.wrapR = wrap;
	}

	@Override
	public int getWrapR()
	{
		return this.wrapR;
	}
}
