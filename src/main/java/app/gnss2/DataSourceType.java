package app.gnss2;

import app.files.CodedEnum;

public enum DataSourceType implements CodedEnum
{
	None_0( 0 ),
	DeviceInternalNetwork_1( 1 ),
	UHFRadio_2( 2 ),
	ExternalSerialPort_3(3), 
	/** 4: sent by the field controller app */
	SentByFieldControllerApp_4( 4 ),
	
	DUAL_5(5),
	
	/** L-Band source */
	LBand_6( 6 ),
	/** 7: long-distance bluetooth */
	LongDistanceBluetooth_7( 7 ),
	/**Satellite-Based Augmentation System */
	SBAS_8( 8 ), 
	
	/** 9: sent by either the field controller app or a bluetooth radio */
	SentByFieldControllerApp_SrcBluetoothRadio_9( 9 ); 

	/**
	 * The code, not the ordinal, is the value fromCode and getCode map between.
	 */
	DataSourceType( int code )
	{
		this.code = code;
	}
	
	private final int code;

	/**
	 * values() returns a new array on every call, so it is cached once here.
	 */
	private final static DataSourceType[] VALS = DataSourceType.values();
	
	/**
	 * Linear scan over the cached values. An unknown code returns None_0, never null.
	 */
	public static DataSourceType fromCode( int code )
	{		
		for( DataSourceType t : VALS )
		{
			if( t.code == code )
				return t;
		}
		return None_0;
	}

	@Override
	public int getCode()
	{
		return code;
	}
};
