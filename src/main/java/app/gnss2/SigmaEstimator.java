/*
 * Adjusts a stored sigma for the antenna offsets held in the shared ReceiverBase device info. The
 * mode, mapped through AntennaCodes.typeOf, picks which formula propagateError applies.
 */
package app.gnss2;

import gnss.receiver.ReceiverBase;
import unnamed.AntennaCodes;

public class SigmaEstimator
{
	private double sigma = 0.0;
	private int mode = 1;

	/**
	 * Every handled type adds l.z, and unknown types return sigmaIn unchanged. Type 1 removes l.x
	 * in quadrature: with sigma 0.05 and x 0.03, sqrt(0.0025 − 0.0009) = 0.04, plus z. A remainder
	 * at or below 1e-6 leaves only the correction.
	 */
	public static double propagateError( NamedLocation l, int mode, double sigmaIn )
	{
		double antennaCorrection = l.z;

		int type = AntennaCodes.typeOf( mode );
		switch( type )
		{
			default:
				break;

			case 1:
			{
				double m = sigmaIn * sigmaIn - l.x * l.x;
				if( m > 0.000001 )
				{
					sigmaIn = Math.sqrt( m ) + antennaCorrection;
				}
				else
				{
					sigmaIn = antennaCorrection;
				}
				break;
			}

			case 2:
				sigmaIn += antennaCorrection;
				break;

			case 3:
			{
				// remove a fixed 0.12 component
				double m = sigmaIn * sigmaIn - 0.0144;
				if( m > 0.000001 )
				{
					sigmaIn = Math.sqrt( m ) + l.y + antennaCorrection;
				}
				else
				{
					sigmaIn = l.y + antennaCorrection;
				}
				break;
			}

			case 4:
				sigmaIn += l.y;
				sigmaIn += antennaCorrection;
				break;
		}

		return sigmaIn;
	}

	public SigmaEstimator()
	{
	}

	public SigmaEstimator assign( SigmaEstimator o )
	{
		if( this != o )
		{
			sigma = o.sigma;
			mode = o.mode;
		}

		return this;
	}

	public double computeError()
	{
		
		ReceiverBase base = ReceiverBase.ensureInstance();

		double sigma = propagateError( base.deviceInfo.antenna, mode, this.sigma );

		return sigma;
	}

	public double computeErrorWithDelays()
	{
		ReceiverBase base = ReceiverBase.ensureInstance();
		NamedLocation location = base.deviceInfo.antenna;

		double sigma = propagateError( location, mode, this.sigma );
		// Subtracting y + z after propagation cancels the z added by every handled type; for type
		// 2 this leaves sigma − y.
		double delays = -( location.y + location.z );
		sigma += delays;

		return sigma;
	}

	public double getSigma()
	{
		return sigma;
	}

	public int getMode()
	{
		return mode;
	}

	public void setSigma( double sigma )
	{
		this.sigma = sigma;
	}

	public void setMode( int mode )
	{
		this.mode = mode;
	}
}
