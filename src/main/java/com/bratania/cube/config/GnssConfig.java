package com.bratania.cube.config;

import com.geo.parse.GnssSolutionStatus;

/******************************************************************************
 * @brief  		GNSS参数配置
 * 
 ******************************************************************************/
public class GnssConfig {
	
	public GnssSolutionStatus	solutionStatus;			//求解状态
	public double	fixedHorizontalLimit;				//水平基准限差，优于该值表示固定结果水平精度已达到要求
	public double	fixedVerticalLimit;					//垂直基准限差，优于该值表示固定结果垂直精度已达到要求
	public double	horizontalLimit;					//水平测量限差
	public float	smoothing;							//伪距单差平滑，单位：秒 ,一般 100以下, 0 not set
	public double	verticalLimit;						//垂直测量限差
	public double	timeout;							//超时控制
	public int		fixMode;							//坐标系选项, 表示求解的坐标系，取值 1 仅 LLH 2  仅XYZ 3 LLH+XYZ
	public int		mode; 								//请根据基准站和流动站的距离条件进行选择
	public double	elevationMask;						//截至高度角
	public double	altitude;							//海拔高
	public int		minSats;							//固定时最小卫星数
	public int		minSatsSingle;						//单点最小卫星数
	public int		minSatsFloat;						//浮点最小卫星数
	public int		maxAge;
	
	public boolean showPdopRms;							//是否显示PDOP和RMS信息
	public boolean showQuality;							//质量标识、有效卫星数、HDOP和AGE
	public boolean showExtra;
	public boolean showSatelliteStatus;					//卫星状态显示

	// Store conditions of one point kind, loaded and saved by RecordConfig (Record.cfg).
	public double hrms;									// unit: m
	public double vrms;									// unit: m
	public double pdop;
	public boolean ignoreHrms;
	public boolean ignoreVrms;
	public boolean ignorePdop;
	public float ageOfDiff;								// unit: s
	public double limitPlane;							// unit: m
	public double limitHeight;							// unit: m
	public int smoothNumber;							// epochs averaged per point
	public int autoMode;
	public double stepLength;							// unit: m
	public double stepLengthZ = Double.NaN;				// unit: m, NaN when not set
	public int smoothCount;
	public int smoothInterval;
	public int repeatCount;
	public int fixedDelay;
	public boolean quickMode;
	
	
	//--------------------------------------------------

	public GnssConfig(String configPath) {
		
		// Only fixed defaults are set here; nothing is read from configPath. All fields are public
		// and may be changed directly.
		solutionStatus = GnssSolutionStatus.ST_GPS_FIX;
		
		fixedHorizontalLimit	= 0.1;
		fixedVerticalLimit	= 0.1;
		horizontalLimit	= 0.1;
		smoothing	= 0.00f; 
		verticalLimit	= 0.1;
		timeout	= 0.1;
		fixMode = 1;
		mode 	= 0;  
		elevationMask = 5.00;
		// Altitude starts as NaN. Test it with Double.isNaN, because NaN compares unequal even to
		// itself.
		altitude 	  = Float.NaN;  
		// At least 10 satellites are needed for a fixed solution, but only 3 for single and float
		// solutions.
		minSats 	  = 10;
		
		minSatsSingle 	  = 3;  
		minSatsFloat 	  = 3;
		maxAge 	      = 15;
		
		showPdopRms  	      = false;
		showQuality  	      = false;
		showExtra  	      = false;
		showSatelliteStatus  	      = false;
	}

	
}
