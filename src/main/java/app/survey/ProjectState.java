/*
 * Gathers nine settings blocks and a name into one project state. The constructor puts each block
 * into a known starting state, partly by writing fields directly and partly by calling the block's
 * reset. The getters return the live blocks, so changes made through them alter this state.
 */
package app.survey;

public class ProjectState {

	protected final OptionBlock opts = new OptionBlock();
	protected final LabelBlock label = new LabelBlock();
	protected final ProjectionParams projection = new ProjectionParams();
	protected final ControlBlock control = new ControlBlock();
	protected final DeviceInfo device = new DeviceInfo();
	protected final ExtendedBlock extra = new ExtendedBlock();
	protected final GridBlock grid = new GridBlock();
	protected final StatBlock stats = new StatBlock();
	protected final UnitBlock units = new UnitBlock();
	protected String name;

	public ProjectState() {
		name = "";
		// Direct writes reach the protected fields because the blocks share this package. For
		// OptionBlock, LabelBlock, StatBlock and UnitBlock they repeat what those constructors
		// already set.
		opts.enabled = false;
		opts.mode = 0;
		opts.threshold = 0.0;
		opts.active = false;
		opts.low = 0.0;
		opts.high = 0.0;
		opts.span = 0.0;
		label.label = "";
		label.scale = 0.0;
		label.offset = 0.0;
		projection.reset();
		control.reset();
		device.enabled = false;
		device.offsetX = 0.0;
		device.offsetY = 0.0;
		device.offsetZ = 0.0;
		device.angleX = 0.0;
		device.angleY = 0.0;
		device.angleZ = 0.0;
		extra.enabled = false;
		extra.mode = 0;
		extra.threshold = 0.0;
		extra.low = 0.0;
		extra.high = 0.0;
		extra.span = 0.0;
		extra.factor = 0.0;
		grid.reset();
		stats.enabled = false;
		stats.mean = 0.0;
		stats.variance = 0.0;
		stats.weight = 0.0;
		units.visible = false;
		units.precision = 0;
		units.unit = "";
		units.value = 0.0;
	}

	public LabelBlock getHeader() {
		return label;
	}

	public DeviceInfo getMeta() {
		return device;
	}

	public ProjectionParams getProjection() {
		return projection;
	}

	public ControlBlock getGeoid() {
		return control;
	}

	public void setName(String name) {
		// Stored as given, with no null check.
		this.name = name;
	}
}
