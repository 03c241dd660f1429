/*
 * Generic wrapper around a List of SurveyPoint subtypes. Iteration, size and index access are
 * forwarded to the list, and every point event is relayed to one listener. Because it is itself a
 * PointListener, it can be set as each point's listener, as SyncPointList.addPoint does.
 */
package com.bratania.project.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Spliterator;
import java.util.function.Consumer;

public class PointList<pointType extends SurveyPoint> implements PointListener, Iterable<pointType>
{
	protected List<pointType> points;
	protected PointListener listener;

	public PointList(int capacity, PointListener listener)
	{
		points = new ArrayList<pointType>(capacity);
		this.listener = listener;
	}

	/**
	 * Holds the given list itself, so changes made through either reference show in both.
	 */
	public PointList(List<pointType> list, PointListener listener)
	{
		points = list;
		this.listener = listener;
	}

	public pointType getPoint(int index)
	{
		return points.get(index);
	}

	@Override
	public <T extends SurveyPoint> void onPointEvent(PointEvent type, T point)
	{
		listener.onPointEvent(type, point);
	}

	@Override
	public void forEach(Consumer<? super pointType> consumer)
	{
		points.forEach(consumer);
	}

	@Override
	public Iterator<pointType> iterator()
	{
		return points.iterator();
	}

	public int size()
	{
		return points.size();
	}

	@Override
	public Spliterator<pointType> spliterator()
	{
		return points.spliterator();
	}
}
