/*
 * Adapts a tagStakeNode: every getter and setter forwards to the single node created in the
 * constructor, adding only null handling. Name and code never read back null, because null strings
 * become empty on the way in and on the way out. A null type reads as NODE_TYPE_NONE.
 */
package com.bratania.survey.teltanex;

import com.geo.roadlib.tagStakeNode;
import com.bratania.project.data.SurveyPoint;

public class StakeNodeWrapper
{
	/**
	 * Created in each constructor and never replaced, so every call acts on the same node.
	 */
	private tagStakeNode node;
	
	public StakeNodeWrapper()
	{
		this.node = new tagStakeNode();
	}
	
	public boolean getAfterMileage()
	{
		return this.node.getAfterMileage();
	}
	
	public double getAzimuth()
	{
		return this.node.getAzimuth();
	}
	
	public String getCode() {
		String s = this.node.getCode();
		if (s == null) {
			s = "";
		}
		return s;
	}
	
	public double getEast()
	{
		return this.node.getEast();
	}
	
	public double getHeight()
	{
		return this.node.getHeight();
	}
	
	public int getIndex()
	{
		return this.node.getIndex();
	}

	public double getMileage()
	{
		return this.node.getMileage();
	}
	
	public String getName() {
		String s = this.node.getName();
		if (s == null) {
			s = "";
		}
		return s;
	}
	
	public double getNorth()
	{
		return this.node.getNorth();
	}
	
	public double getOffset()
	{
		return this.node.getOffset();
	}

	public boolean getStakeMark()
	{
		return this.node.getStakeMark();
	}
	
	public tagStakeNode.eStakeNodeType getType() {
		tagStakeNode.eStakeNodeType r = this.node.getType();
		if (r == null) {
			r = tagStakeNode.eStakeNodeType.NODE_TYPE_NONE;
		}
		return r;
	}
	
	public void setAfterMileage(boolean b)
	{
		this.node.setAfterMileage(b);
	}
	
	public void setAzimuth(double d)
	{
		this.node.setAzimuth(d);		
	}
	
	public void setCode(String s)
	{
		if (s == null) {
			s = "";
		}
		this.node.setCode(s);
	}
	
	public void setEast(double d)
	{
		this.node.setEast(d);		
	}
	
	public void setHeight(double d)
	{
		this.node.setHeight(d);	
	}
	
	public void setIndex(int i)
	{
		this.node.setIndex(i);		
	}

	public void setMileage(double d)
	{
		this.node.setMileage(d);
	}
	
	public void setName(String s)
	{
		if (s == null) {
			s = "";
		}
		this.node.setName(s);
	}
	
	public void setNorth(double d)
	{
		this.node.setNorth(d);
	}
	
	public void setOffset(double d)
	{
		this.node.setOffset(d);		
	}

	public void setStakeMark(boolean b)
	{
		this.node.setStakeMark(b);		
	}
	
	/**
	 * A null type is forwarded as is, unlike the string setters; getType maps it to NODE_TYPE_NONE
	 * only when read.
	 */
	public void setType(tagStakeNode.eStakeNodeType t)
	{
		this.node.setType(t);
	}
	
	/**
	 * Builds a node from a survey point with index -1 and zero mileage and azimuth. Name comes
	 * from the point name and code from its comment, both through the null-to-empty setters, and
	 * coordinates from easting, northing and elevation.
	 */
	public StakeNodeWrapper(final SurveyPoint pt)
	{
		this.node = new tagStakeNode();
		
		this.node.setIndex(-1);
		
		this.setName(pt.getPointName());
		this.setCode(pt.getComment());
		
		this.node.setEast(pt.getCoordEasting());
		this.node.setNorth(pt.getCoordNorthing());
		this.node.setHeight(pt.getCoordElevation());
		
		this.node.setMileage(0.0);
		this.node.setAzimuth(0.0);
		
	}
}
