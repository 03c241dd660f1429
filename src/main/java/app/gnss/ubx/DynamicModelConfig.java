package app.gnss.ubx;

/**
 * Navigation engine settings (UBX CFG-NAV5): sets only the dynamic platform model. The
 * navigation rate goes out with the measurement rate (RateMessage).
 */
public class DynamicModelConfig extends UbxCommand {

	private final DynamicModel model;
	private final int navRate;

	public DynamicModelConfig(int groupId, DynamicModel model, int navRate) {
		super(groupId, 10, "Navigation mode");
		this.model = model;
		this.navRate = navRate;

		message.msgClass = (byte) 0x06;
		message.msgId = (byte) 0x24;
		byte[] pkt = new byte[36];
		pkt[0] = 0x01; // mask: apply the dynamic model only
		pkt[2] = (byte) model.code();
		message.setPayload(pkt);
	}

	public DynamicModel getModel() {
		return model;
	}

	public int getNavRate() {
		return navRate;
	}
}
