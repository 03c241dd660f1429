package app.store;

import connection.DeviceConnection;
import device.SurveyDeviceManager;
import app.instrument.InstrumentModel;
import app.instrument.TotalStationDriver;

public class DeviceStream
{
	/**
	 * reset() already clears the buffer. Setting protocol to Undefined first makes setProtocol
	 * treat any other model as a change, so the model is always forwarded to DeviceManager.
	 */
	public DeviceStream(InstrumentModel model)
	{
		reset();
		protocol = InstrumentModel.Undefined;
		setProtocol(model);
	}

	/* Buffers incoming data, allowing consumers to access them as a
	 * contiguous stream
	 */
	private final DeviceConnection buffer = new DeviceConnection(2048);
	private long lastUpdateMillis = -1L;

	public void clearBuffer()
	{
		buffer.clear();
	}
	
	public void reset()
	{
		synchronized (buffer)
		{
			this.buffer.clear();
		}
		lastUpdateMillis = System.currentTimeMillis();
	}

	public void write2(TotalStationDriver driver, byte[] buffer, int length)
	{
		synchronized (this.buffer)
		{
			try
			{
				// On overflow only the last remaining bytes are kept. For example, length 3000
				// with 2048 free gives head 952, and bytes 952..2999 are written.
				int remaining = this.buffer.getRemaining();
				int head = 0;
				
				// overflow detection
				if (length > remaining)
				{
					head = length - remaining;
					length = remaining;
				}
				
				this.buffer.getOutputStream().write(buffer, head, length);
				
				//only read bytes in sufficient quantities. improves performance and
				//reduces overhead
				int available = this.buffer.getAvailable();
				if (available <= 0) return;
				
				int minAvailable = driver.getVersion();
				long nowMillis = System.currentTimeMillis();
				// The absolute value keeps a backwards clock step from blocking reads.
				long delta = Math.abs(nowMillis - lastUpdateMillis);
				
				//try to read data in high quantities, unless port times out and some
				//data needs to be reclaimed
				if ((available > minAvailable) || delta > 200)
				{
					boolean result = false;
	
					while (!result) result = driver.readResponse(this.buffer);
					lastUpdateMillis = nowMillis;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private InstrumentModel protocol;
	
	public void setProtocol(InstrumentModel model)
	{
		{
			// This is a reference comparison, so re-setting the same model keeps buffered data.
			if (model != protocol)
			{
				synchronized (buffer)
				{
					buffer.clear();
				}
				lastUpdateMillis = System.currentTimeMillis();
			}
			
			protocol = model;
			SurveyDeviceManager.getInstance().setModel(model);
		}
	}
}
