/*
 * Mutable result that StakeCalculator.calculate fills field by field: the offsets, the guide line
 * and its two end points, the reversed flag, and in one branch a radian value in stakeMileage. The
 * calculator keeps one instance per context and resets it on later runs, so no value carries over
 * from one run to the next. The setters store the Line and Point2D references they are given
 * without copying them.
 */
package com.bratania.survey.teltanex;

import com.geo.roadlib.tagStakeResult;
import com.bratania.cube.config.SurveyDeviceType;
import app.files.Line;
import app.files.Point2D;

/**
 * Holds one teltanex calculation. reset clears everything except stakeIndex, and stakeMileage
 * reads NaN until it is set.
 */
public class TeltaNexResult extends tagStakeResult//放样后的实时情况
{
	private int stakeIndex;
	private double crossOffset;//横向偏移量
	private double lineOffset;//延线位移
	/**
	 * StakeCalculator writes a sun azimuth in radians here in one branch; other paths leave NaN.
	 */
	private double stakeMileage;//当前点桩号
	private Line stakeLine;//放样的线
	private Point2D stakePoint;//放样的点
	private Point2D stakeEndPoint;//结束点
	/**
	 * StakeCalculator sets this true only when keepPrevious made lineOffset a line parameter.
	 */
	private boolean reversed;//点桩号是否终点到始点
	private TeltanexPolyline.NearestPointResult curve;//点在像曲线的最近点
	public TeltaNexResult(SurveyDeviceType mode, int stakeIndex)
	{
		SurveyDeviceType defaultType = SurveyDeviceType.Invalid;
		// This starting value is what remains when the constructor gets a stakeIndex of 0, since
		// reset skips zero: new TeltaNexResult(mode, 0) reports index 1.
		this.stakeIndex = 1;
		this.crossOffset = 0.0;
		this.lineOffset = 0.0;
		this.stakeMileage = Double.NaN;
		this.stakeLine = null;
		this.stakePoint = null;
		this.stakeEndPoint = null;
		this.reversed = false;
		this.curve = null;
		this.reset(mode, stakeIndex);		
	}
	
	public double getLineOffset()
	{
		return lineOffset;
	}

	public boolean getReversed()
	{
		return reversed;
	}

	public TeltanexPolyline.NearestPointResult getCurve()
	{
		return curve;
	}

	public double getCrossOffset()
	{
		return crossOffset;
	}

	public Line getStakeLine()
	{
		return stakeLine;
	}

	public Point2D getStakePoint()
	{
		return stakePoint;
	}

	public Point2D getStakeEndPoint()
	{
		return stakeEndPoint;
	}

	public int getStakeIndex()
	{
		return stakeIndex;
	}
	
	public double getStakeMileage()
	{
		return stakeMileage;
	}

	public void reset(SurveyDeviceType type, int stakeIndex)
	{
		{
			// Zero keeps the current index, so reset(type, 0) after reset(type, 4) leaves 4.
			if (stakeIndex != 0)
			{
				this.stakeIndex = stakeIndex;
			}
		}		
		this.crossOffset = 0;
		this.lineOffset = 0;
		this.stakeMileage = Double.NaN;
		this.stakeLine = null;
		this.stakePoint = null;
		this.stakeEndPoint = null;		
		this.reversed = false;
		this.curve = null;
	}
	
	public void setLineOffset(double lineOffset)
	{
		this.lineOffset = lineOffset;
	}
	
	public void setReversed(boolean reversed)
	{
		this.reversed = reversed;
	}

	public void setCurve(TeltanexPolyline.NearestPointResult curve)
	{
		this.curve = curve;
	}

	public void setCrossOffset(double crossOffset)
	{
		this.crossOffset = crossOffset;
	}

	public void setStakeLine(Line stakeLine)
	{
		this.stakeLine = stakeLine;
	}

	public void setStakePoint(Point2D stakePoint)
	{
		this.stakePoint = stakePoint;
	}

	public void setStakeEndPoint(Point2D stakeEndPoint)
	{
		this.stakeEndPoint = stakeEndPoint;
	}

	public void setStakeMileage(double stakeMileage)
	{
		this.stakeMileage = stakeMileage;
	}
}
