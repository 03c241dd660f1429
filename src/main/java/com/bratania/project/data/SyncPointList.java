/*
 * Wraps a PointList under a named lock object from BaseExtraData. Each mutation fires the matching
 * event to the PointList's listener. Each point's listener field is managed here: it is set to the
 * PointList when the point is added and cleared when the point is removed or the list is cleared.
 * Lookups by row id scan the list linearly and return the first match.
 */
package com.bratania.project.data;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import base.BaseExtraData;

public class SyncPointList extends BaseExtraData implements Iterable<SurveyPoint>
{
	private final PointList points;

	public SyncPointList(PointListener listener)
	{
		super("PointListWithSyncObj");
		points = new PointList(256, listener);
	}

	public SyncPointList(PointList<SurveyPoint> list)
	{
		super("PointListWithSyncObj");
		points = list;
	}

	public void clear()
	{
		PointList list = points;
		// BeforeClear is sent while the points are still in the list, and AfterClear once it is
		// empty; both carry a null point.
		list.listener.onPointEvent(PointListener.PointEvent.BeforeClear, null);

		for(Object obj : list) ((SurveyPoint)obj).listener = null;
		list.points.clear();
		list.listener.onPointEvent(PointListener.PointEvent.AfterClear, null);
	}

	@Override
	public Iterator<SurveyPoint> iterator()
	{
		return points.iterator();
	}

	public SurveyPoint getPointById(long id)
	{
		int count = points.size();

		for(int i = 0; i < count; ++i)
		{
			SurveyPoint pt = points.getPoint(i);
			if(pt.getRowId() == id) return pt;
		}
		return null;
	}

	public void addPoint(SurveyPoint point)
	{
		PointList list = points;
		list.points.add(point);
		// The point then reports its own changes to the PointList, which forwards them to that
		// list's listener.
		point.listener = list;
		//notify listener
		list.listener.onPointEvent(PointListener.PointEvent.PointAdded, point);
	}

	public SurveyPoint getPoint(int index)
	{
		return points.getPoint(index);
	}

	public final PointList getPoints()
	{
		return points;
	}

	public final PointList sortPoints(Comparator c)
	{
		Collections.sort(points.points, c);
		return points;
	}

	public SurveyPoint getLastPoint()
	{
		int size = points.size();
		return size > 0 ? points.getPoint(size - 1) : null;
	}

	public void removePoint(int index)
	{
		PointList list = points;
		SurveyPoint point = (SurveyPoint)list.points.get(index);
		list.points.remove(index);
		// Listeners see PointRemoved after the point has left the list but before its listener is
		// cleared.
		list.listener.onPointEvent(PointListener.PointEvent.PointRemoved, point);
		point.listener = null;
	}

	public int size()
	{
		return points.size();
	}

	/**
	 * Only the first point with a matching row id is updated; its fields are copied from the
	 * argument, which is not itself stored.
	 */
	public SurveyPoint updatePoint(SurveyPoint point)
	{
		int cnt = points.size();

		for(int j = 0; j < cnt; ++j)
		{
			SurveyPoint pt = points.getPoint(j);

			if(pt.getRowId() == point.getRowId())
			{
				pt.copyFrom(point, true);
				return pt;
			}
		}
		return null;
	}
}
