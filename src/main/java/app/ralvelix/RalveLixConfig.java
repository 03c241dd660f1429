package app.ralvelix;

import app.gnss.cube.SensorState;

import app.files.CodedEnum;
import app.files.GeoMath;
import app.files.Line;
import app.files.Point3D;

import java.util.HashMap;

/**
 * Dual-head machine configuration: holds the 4 setups (left/right/front/back)
 * and the active setup selection, and computes the machine geometry from
 * a position, rotation angle, direction angle and sensor state.
 * <p>
 * All angles are in degrees.
 */
public class RalveLixConfig
{
	private MachineSide active;
	private SideSetup right;
	private SideSetup left;
	private SideSetup front;
	private SideSetup back;


	public RalveLixConfig()
	{
		reset();
	}


	public RalveLixConfig(RalveLixConfig source)
	{
		// reset() must run first: copyFrom copies into the existing SideSetup objects, so they
		// have to exist.
		reset();
		copyFrom(source);
	}


	/**
	 * Computes the complete machine state (all geometry) for a given side.
	 *
	 * @param side         the machine side to compute for
	 * @param gpsPosition  measured position; invalid coordinates are set to zero
	 * @param rotationAngle rotation of the machine offsets (degrees); NaN is treated as zero
	 * @param directionAngle direction angle (degrees); NaN is treated as zero
	 * @param sensor       current sensor state; may be null
	 * @param sensorDistance distance used for the sensor correction
	 * @param disableCalibration if true, adjustment residuals are ignored
	 * @param state target object to populate; pass null to create new one
	 * @return the populated MachineState
	 */
	public synchronized MachineState computeState(MachineSide side, Point3D gpsPosition, double rotationAngle, double directionAngle,
			SensorState sensor, double sensorDistance, boolean disableCalibration, MachineState state)
	{
		if(state == null) state = new MachineState();
		// getSetup returns null for Invalid; no setup exists for that side.
		SideSetup setup = getSetup(side, false);
		if(setup == null)
		{
			state.valid = false;
			state.side = side;
			return state;
		}

		double adjustPToM = disableCalibration ? 0 : setup.adjustResidualPToM;
		double adjustMToR = disableCalibration ? 0 : setup.adjustResidualMToR;
		double adjustGroundToM = disableCalibration ? 0 : setup.adjustResidualGroundToM;

		double deltaMToR = setup.deltaMToR + adjustMToR;
		double deltaPToM = setup.deltaPToM + adjustPToM;
		double deltaGroundToM = setup.deltaGroundToM + adjustGroundToM;

		if(sensor != null && sensor.ready && !Double.isNaN(sensorDistance))
		{
			double cosB = Math.cos(Math.toRadians(sensor.secondValue));
			double cosC = Math.cos(Math.toRadians(sensor.thirdValue));
			double sinB = Math.sin(Math.toRadians(sensor.secondValue));
			double sinC = Math.sin(Math.toRadians(sensor.thirdValue));

			// Sensor tilt shortens both horizontal offsets; with valueB 30 and distance 2,
			// deltaPToM drops by 1.0.
			deltaMToR -= sinC * sensorDistance;
			deltaPToM -= sensorDistance * sinB;

			// vertical: uses whichever cosine is closest to ±1
			double correctionGround = Math.abs(cosB) > Math.abs(cosC) ? cosB : cosC;
			// Assigns rather than adds, so the configured ground offset and its residual are
			// dropped whenever the sensor correction applies. Example: valueB 30, valueC 0,
			// distance 2 picks cosC 1 over cosB 0.866, so the vertical offset becomes 2.
			deltaGroundToM = correctionGround * sensorDistance;

			state.rotated = true;
		}
		else
		{
			state.rotated = false;
		}

		// ensure valid input values
		if(!gpsPosition.isFiniteCoords()) { gpsPosition.xCoord = 0; gpsPosition.yCoord = 0; }
		if(!gpsPosition.hasValidZ())      { gpsPosition.zCoord = 0; }
		if(Double.isNaN(rotationAngle))   rotationAngle = 0;
		if(Double.isNaN(directionAngle))  directionAngle = 0;

		// --- offsets on the machine, rotated by the rotation angle ---

		double rotationRad = Math.toRadians(-rotationAngle);
		double cr = Math.cos(rotationRad);
		double sr = Math.sin(rotationRad);

		double deltaB = GeoMath.rotateX(0, deltaPToM, 0, 0, cr, sr);
		double deltaB2 = GeoMath.rotateY(0, deltaPToM, 0, 0, cr, sr);

		double heightB = 0;
		if(state.rotated)
			heightB = Math.abs(Math.sin(Math.toRadians(sensor.secondValue))) * deltaPToM;

		// center is built on state.origin, which this method never writes; a reused state keeps
		// whatever origin it already held.
		state.center.xCoord = state.origin.xCoord + deltaB;
		state.center.yCoord = state.origin.yCoord + deltaB2;
		state.center.zCoord = state.origin.zCoord;

		double deltaP = GeoMath.rotateX(deltaMToR, 0, 0, 0, cr, sr);
		double deltaP2 = GeoMath.rotateY(deltaMToR, 0, 0, 0, cr, sr);

		state.offset.xCoord = state.center.xCoord + deltaP;
		state.offset.yCoord = state.center.yCoord + deltaP2;
		state.offset.zCoord = state.center.zCoord + deltaGroundToM;

		// --- positions rotated by the direction angle, relative to the given position ---

		double directionRad = Math.toRadians(-directionAngle);
		double cv = Math.cos(directionRad);
		double sv = Math.sin(directionRad);

		state.rotatedOffset.set(gpsPosition);
		state.rotatedOffset.zCoord = gpsPosition.zCoord;

		state.pose.xCoord = gpsPosition.xCoord + GeoMath.rotateX(state.center.xCoord, state.center.yCoord, 0, 0, cv, sv);
		state.pose.yCoord = gpsPosition.yCoord + GeoMath.rotateY(state.center.xCoord, state.center.yCoord, 0, 0, cv, sv);
		state.pose.zCoord = gpsPosition.zCoord + heightB;

		state.poseOffset.xCoord = state.pose.xCoord + GeoMath.rotateX(state.offset.xCoord - state.center.xCoord, state.offset.yCoord - state.center.yCoord, 0, 0, cv, sv);
		state.poseOffset.yCoord = state.pose.yCoord + GeoMath.rotateY(state.offset.xCoord - state.center.xCoord, state.offset.yCoord - state.center.yCoord, 0, 0, cv, sv);
		// Based on gpsPosition.zCoord, not pose.z, so heightB does not reach poseOffset.
		state.poseOffset.zCoord = gpsPosition.zCoord + state.offset.zCoord;

		// --- axis lines ---

		state.xAxis.setFromPoints(state.rotatedOffset, state.pose);
		state.yAxis.setFromPoints(state.pose, state.poseOffset);

		// rotX is xAxis turned by the setup rotation, then moved to pass through poseOffset; rotY
		// is rotX turned 90 degrees about poseOffset.
		state.rotX.copyFrom(state.xAxis.rotateAround(state.rotatedOffset, Math.toRadians(-setup.rotationDeg)));
		state.rotX.setThroughPoint(state.poseOffset);
		state.rotY.copyFrom(state.rotX.rotateAround(state.poseOffset, Math.toRadians(90.0)));

		state.valid = true;
		state.side = side;
		state.rotation = rotationAngle;
		return state;
	}


	public synchronized void copyFrom(RalveLixConfig source)
	{
		if(source == this) return;
		this.active = source.active;
		this.right.copyFrom(source.right);
		this.left.copyFrom(source.left);
		this.front.copyFrom(source.front);
		this.back.copyFrom(source.back);
	}


	public synchronized MachineSide getActive()
	{
		return active;
	}


	/**
	 * Without clone the live setup is returned; changes to it alter this configuration outside the
	 * lock.
	 */
	public synchronized SideSetup getSetup(MachineSide side, boolean clone)
	{
		SideSetup result = null;
		switch(side)
		{
			case RightOfMachine: result = this.right; break;
			case LeftOfMachine:  result = this.left; break;
			case FrontOfMachine: result = this.front; break;
			case BackOfMachine:  result = this.back; break;
			case Invalid:
			default:             result = null; break;
		}
		if(result != null && clone) result = new SideSetup(result);
		return result;
	}


	/**
	 * Loads dual-head setups from a key-value map.
	 *
	 * @param settings map of configuration keys to values
	 */
	public synchronized void loadSetups(HashMap<String, String> settings)
	{
		String keyBase;

		// A missing, empty or unparseable value keeps code 0, the right side; an unknown code
		// makes the active side Invalid.
		int side = MachineSide.RightOfMachine.getCode();
		keyBase = "ralvelix_activesetup";
		String temp = settings.get(keyBase);
		if(temp != null && !temp.isEmpty())
		{
			try { side = Integer.parseInt(temp); }
			catch(Exception ex) { ex.printStackTrace(); }
		}
		this.active = MachineSide.fromCode(side);

		for(MachineSide moveSide: MachineSide.values())
		{
			// Invalid has no setup, so getSetup would return null for it. Keys absent from the map
			// keep the current value.
			if(!moveSide.isValid()) continue;

			SideSetup setup = getSetup(moveSide, false);
			keyBase = "ralvelix_setup_" + moveSide.getCode() + "_";

			setup.rotationDeg = readDouble(settings, keyBase + "PToH_to_movDir_rotCWDeg", setup.rotationDeg);
			setup.deltaPToM = readDouble(settings, keyBase + "delta_PToM", setup.deltaPToM);
			setup.deltaMToR = readDouble(settings, keyBase + "delta_MToR", setup.deltaMToR);
			setup.deltaGroundToM = readDouble(settings, keyBase + "delta_GroundToM", setup.deltaGroundToM);
			setup.adjustResidualPToM = readDouble(settings, keyBase + "adjust_residual_PToM", setup.adjustResidualPToM);
			setup.adjustResidualMToR = readDouble(settings, keyBase + "adjust_residual_MToR", setup.adjustResidualMToR);
			setup.adjustResidualGroundToM = readDouble(settings, keyBase + "adjust_residual_GroundToM", setup.adjustResidualGroundToM);
		}
	}


	public synchronized void reset()
	{
		this.active = MachineSide.RightOfMachine;
		this.right = new SideSetup(MachineSide.RightOfMachine);
		this.left = new SideSetup(MachineSide.LeftOfMachine);
		this.front = new SideSetup(MachineSide.FrontOfMachine);
		this.back = new SideSetup(MachineSide.BackOfMachine);
	}


	public synchronized void setActive(MachineSide side)
	{
		this.active = side;
	}


	/**
	 * Saves dual-head setups to a key-value map.
	 *
	 * @param settings map to populate with configuration keys and values
	 */
	public synchronized void saveSetups(HashMap<String, String> settings)
	{
		// The side codes become part of the stored keys, e.g. "ralvelix_setup_2_delta_PToM" for
		// the front side; an Invalid active side is written as -1.
		settings.put("ralvelix_activesetup", String.valueOf(this.active.getCode()));
		for(MachineSide moveSide: MachineSide.values())
		{
			if(!moveSide.isValid()) continue;
			SideSetup setup = getSetup(moveSide, false);
			String keyBase = "ralvelix_setup_" + moveSide.getCode() + "_";
			settings.put(keyBase + "PToH_to_movDir_rotCWDeg", String.valueOf(setup.rotationDeg));
			settings.put(keyBase + "delta_PToM", String.valueOf(setup.deltaPToM));
			settings.put(keyBase + "delta_MToR", String.valueOf(setup.deltaMToR));
			settings.put(keyBase + "delta_GroundToM", String.valueOf(setup.deltaGroundToM));
			settings.put(keyBase + "adjust_residual_PToM", String.valueOf(setup.adjustResidualPToM));
			settings.put(keyBase + "adjust_residual_MToR", String.valueOf(setup.adjustResidualMToR));
			settings.put(keyBase + "adjust_residual_GroundToM", String.valueOf(setup.adjustResidualGroundToM));
		}
	}


	protected double readDouble(HashMap<String, String> settings, String key, double defaultValue)
	{
		// Null, empty or unparseable text returns defaultValue; parse errors are only printed.
		// "NaN" parses, so saved NaN values load back as NaN.
		String temp = settings.get(key);
		if(temp != null && !temp.isEmpty())
		{
			try { return Double.parseDouble(temp); }
			catch(Exception ex) { ex.printStackTrace(); }
		}
		return defaultValue;
	}


	// ---------------------------------------------------------------------------
	// inner classes
	// ---------------------------------------------------------------------------

	/**
	 * Geometric and adjustment settings for one machine side.
	 */
	public static final class SideSetup
	{
		public SideSetup(SideSetup source)
		{
			copyFrom(source);
		}


		public SideSetup(MachineSide side)
		{
			// default values per side
			switch(side)
			{
				case LeftOfMachine:
					this.rotationDeg = 0;
					this.deltaPToM = 0.8;
					this.deltaMToR = -0.5;
					this.deltaGroundToM = 1.8;
					this.adjustResidualPToM = 0;
					this.adjustResidualMToR = 0;
					this.adjustResidualGroundToM = 0;
					break;
				case FrontOfMachine:
					this.rotationDeg = 90;
					this.deltaPToM = 0.8;
					this.deltaMToR = 0.5;
					this.deltaGroundToM = 1.8;
					this.adjustResidualPToM = 0;
					this.adjustResidualMToR = 0;
					this.adjustResidualGroundToM = 0;
					break;
				case BackOfMachine:
					this.rotationDeg = 90;
					this.deltaPToM = 0.8;
					this.deltaMToR = -0.5;
					this.deltaGroundToM = 1.8;
					this.adjustResidualPToM = 0;
					this.adjustResidualMToR = 0;
					this.adjustResidualGroundToM = 0;
					break;
				case RightOfMachine:
				default:
					this.rotationDeg = 0;
					this.deltaPToM = 0.8;
					this.deltaMToR = 0.5;
					this.deltaGroundToM = 1.8;
					this.adjustResidualPToM = 0;
					this.adjustResidualMToR = 0;
					this.adjustResidualGroundToM = 0;
					break;
			}
		}


		public void copyFrom(SideSetup source)
		{
			this.rotationDeg = source.rotationDeg;
			this.deltaPToM = source.deltaPToM;
			this.deltaMToR = source.deltaMToR;
			this.deltaGroundToM = source.deltaGroundToM;
			this.adjustResidualPToM = source.adjustResidualPToM;
			this.adjustResidualMToR = source.adjustResidualMToR;
			this.adjustResidualGroundToM = source.adjustResidualGroundToM;
		}


		/** Clockwise rotation to the moving direction, in degrees. */
		public double rotationDeg;
		public double deltaPToM;
		public double deltaMToR;
		public double deltaGroundToM;
		/** Adjustment residuals, ignored when calibration is disabled. */
		public double adjustResidualPToM;
		public double adjustResidualMToR;
		public double adjustResidualGroundToM;
	}


	/**
	 * Computed geometry for one machine setup side (left/right/front/back).
	 * Rotation is in degrees.
	 */
	public static final class MachineState
	{
		public boolean valid = false;
		public MachineSide side = MachineSide.Invalid;

		public double rotation = 0;

		/**
		 * Reference point the rotated center offset is added to.
		 */
		public final Point3D origin = new Point3D();

		public final Point3D center = new Point3D();

		public final Point3D offset = new Point3D();

		/**
		 * Copy of the given position.
		 */
		public final Point3D rotatedOffset = new Point3D();

		public final Point3D pose = new Point3D();

		public final Point3D poseOffset = new Point3D();

		/**
		 * Line from rotatedOffset to pose.
		 */
		public final Line xAxis = new Line();

		/**
		 * Line from pose to poseOffset.
		 */
		public final Line yAxis = new Line();

		public final Line rotX = new Line();
		public final Line rotY = new Line();


		/** True if the sensor correction was applied. */
		public boolean rotated = false;


		public void copyFrom(MachineState state)
		{
			this.valid = state.valid;
			this.side = state.side;

			this.rotation = state.rotation;

			this.origin.set3D(state.origin);
			this.center.set3D(state.center);
			this.offset.set3D(state.offset);
			this.rotatedOffset.set3D(state.rotatedOffset);
			this.pose.set3D(state.pose);
			this.poseOffset.set3D(state.poseOffset);

			this.xAxis.copyFrom(state.xAxis);
			this.yAxis.copyFrom(state.yAxis);
			this.rotX.copyFrom(state.rotX);
			this.rotY.copyFrom(state.rotY);

			this.rotated = state.rotated;
		}
	}


	public enum MachineSide implements CodedEnum
	{
		/**
		 * These codes appear in the stored settings keys and in the active-setup value;
		 * renumbering them breaks saved configurations.
		 */
		RightOfMachine(0),
		LeftOfMachine(1),
		FrontOfMachine(2),
		BackOfMachine(3),
		Invalid(-1);

		@Override
		public int getCode()
		{
			return this.code;
		}

		public static MachineSide fromCode(int value)
		{
			switch(value)
			{
				case 0:
					return RightOfMachine;
				case 1:
					return LeftOfMachine;
				case 2:
					return FrontOfMachine;
				case 3:
					return BackOfMachine;
				default:
					return Invalid;
			}
		}

		public boolean isValid()
		{
			return this != Invalid;
		}


		private MachineSide(int code)
		{
			this.code = code;
		}

		private final int code;
	}
}
