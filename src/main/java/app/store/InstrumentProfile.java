package app.store;

import app.activity.AppHelper;
import com.bratania.cube.v5.R;

import java.util.UUID;

/**
 * Describes an instrument profile by identifier, display name, model code and a start and end
 * angle. forUuid holds a fixed table that maps known identifiers to their settings and anything
 * else to a custom entry. The public constructor, and the protected one without overwrite, call
 * loadDefault, which copies the entry for the default identifier. All accessors lock the instance,
 * and copyFrom also locks the source while copying.
 */
public class InstrumentProfile
{
	/**
	 * The overwrite path fills blank fields without consulting forUuid; forUuid builds its
	 * profiles this way, so calling loadDefault here would recurse without end.
	 */
	protected InstrumentProfile(boolean overwrite)
	{
		if (!overwrite)
		{
			loadDefault();
			return;
		}
		
		uuid = UUID.randomUUID().toString();
		name = "";
		model = 0;
		startAngle = 0.0d;
		endAngle = 0.0d;
	}
	
	public InstrumentProfile()
	{
		loadDefault();
	}
	
	private double startAngle;
	private double endAngle;
	private int model;
	private String name;
	private String uuid;
	
	public synchronized void copyFrom(InstrumentProfile otherProfile)
	{
		synchronized(otherProfile)
		{
			this.uuid       = otherProfile.uuid;
			this.name       = otherProfile.name;
			this.model      = otherProfile.model;
			this.startAngle = otherProfile.startAngle;
			this.endAngle   = otherProfile.endAngle;
		}
	}
	
	/**
	 * setUuid trims the argument (and throws on null) before the switch, but the switch matches
	 * the argument as given. An identifier with surrounding spaces or different letter case
	 * therefore falls to the custom entry.
	 */
	public static InstrumentProfile forUuid(String uuid)
	{
		final InstrumentProfile profile = new InstrumentProfile(true);
		profile.setUuid(uuid);
		
		switch (uuid)
		{
			// The two standard entries share model and end angle and differ only in start angle,
			// -30 or 0; the two mini entries follow the same pattern.
			case "62c09031-105c-4167-87c6-05beaee8c0eb":
			{
				profile.setModel(1);
				profile.setName(AppHelper.getString(R.string.tsprism_name_standard));
				profile.setStartAngle(-30.0d);
				profile.setEndAngle(99.0d);
				break;
			}

			case "83af2ea9-4e27-4be0-b830-6c55e2fa58ee":
			{
				profile.setModel(1);
				profile.setName(AppHelper.getString(R.string.tsprism_name_standard));
				profile.setStartAngle(0.0d);
				profile.setEndAngle(99.0d);
				break;
			}

			case "1c814643-4dd3-42ab-b2ec-fc2d8596370f":
			{
				profile.setModel(3);
				profile.setName(AppHelper.getString(R.string.tsprism_name_360));
				profile.setStartAngle(-7.0d);
				profile.setEndAngle(52.0d);
				break;
			}

			case "a3c8b519-461d-41f3-811b-5a10d0a1c768":
			{
				profile.setModel(2);
				profile.setName(AppHelper.getString(R.string.tsprism_name_mini));
				profile.setStartAngle(-30.0d);
				profile.setEndAngle(90.0d);
				break;
			}
			
			case "08ac0320-27e1-4533-bdf4-dac430925b3f":
			{
				profile.setModel(2);
				profile.setName(AppHelper.getString(R.string.tsprism_name_mini));
				profile.setStartAngle(0.0d);
				profile.setEndAngle(90.0d);
				break;
			}
			
			case "353dcfbd-782d-456b-8135-1b672cf4c089":
			{
				profile.setModel(4);
				profile.setName(AppHelper.getString(R.string.tsprism_name_myzox_220));
				profile.setStartAngle(0.0d);
				profile.setEndAngle(50.0d);
				break;
			}
			
			// unknown identifiers fall back to the custom profile
			case "b6f73283-d21e-4247-a3bb-0e40901658e5":
			default:
			{
				// Overwrites the stored identifier, so an unknown input ends up as the custom
				// profile and isCustom returns true.
				profile.setUuid("b6f73283-d21e-4247-a3bb-0e40901658e5");
				profile.setModel(0);
				profile.setName(AppHelper.getString(R.string.tsprism_name_custom));
				profile.setStartAngle(0.0d);
				profile.setEndAngle(0.0d);
				break;
			}
		}
		return profile;
	}
	
	public synchronized double getStartAngle()
	{
		return this.startAngle;
	}
	
	public synchronized double getEndAngle()
	{
		return this.endAngle;
	}
	
	public synchronized String getName()
	{
		return this.name;
	}
	
	public synchronized int getModel()
	{
		return this.model;
	}
	
	public synchronized String getUuid()
	{
		return this.uuid;
	}

	public synchronized boolean isCustom()
	{
		// Unlike the switch in forUuid, this comparison ignores letter case.
		return this.uuid.equalsIgnoreCase("b6f73283-d21e-4247-a3bb-0e40901658e5");
	}
	
	/**
	 * Resets all fields to the custom entry, identifier included, then keeps only the given
	 * angles.
	 */
	public synchronized void setCustomAngles(double startAngle, double endAngle)
	{
		copyFrom(InstrumentProfile.forUuid("b6f73283-d21e-4247-a3bb-0e40901658e5"));
		
		this.startAngle = startAngle;
		this.endAngle = endAngle;
	}
	
	public void loadDefault()
	{
		synchronized(this)
		{
			// The default is the standard entry with model 1 and angles 0 to 99.
			copyFrom(InstrumentProfile.forUuid("83af2ea9-4e27-4be0-b830-6c55e2fa58ee"));
		}
	}
	
	public synchronized void setStartAngle(double startAngle)
	{
		this.startAngle = startAngle;
	}
	
	public synchronized void setEndAngle(double endAngle)
	{
		this.endAngle = endAngle;
	}
	
	public synchronized void setName(String name)
	{
		this.name = name;
	}
	
	public synchronized void setModel(int model)
	{
		this.model = model;
	}
	
	public synchronized void setUuid(String uuid)
	{
		this.uuid = uuid.trim();
	}
}
