/*
 * Process-wide holder for two separate point lists, A and B, reached through getInstance. Every
 * method locks on the class object, so all instances share one lock.
 */
package com.bratania.tools;

import java.util.ArrayList;

import project.store.PointRecord;

public class SurveyPointStore {

  	private ArrayList<PointRecord> pointsA;
  	private ArrayList<PointRecord> pointsB;
  	private static SurveyPointStore instance;
	
	/**
	 * Creates the instance lazily on the first call; because the constructor is public, other
	 * instances can still be made besides this one.
	 */
	public static SurveyPointStore getInstance() {
        synchronized (SurveyPointStore.class) {
            if (instance == null) {
            	instance = new SurveyPointStore();
            }
            return instance;
        }
    }
	
	public SurveyPointStore() {
		pointsA = new ArrayList<PointRecord>();
		pointsB = new ArrayList<PointRecord>();
	}
	
	/**
	 * @param p Point to be added to storage B.
	 */
	public void addPointB(PointRecord p) {
		synchronized (SurveyPointStore.class) {
			pointsB.add(p);
		}
	}
	
	/**
	 * @param p Point to be added to storage A.
	 */
	public void addPointA(PointRecord p) {
		synchronized (SurveyPointStore.class) {
			pointsA.add(p);
		}
	}
	
	public void clearPointsB() {
		synchronized (SurveyPointStore.class) {
			pointsB.clear();
		}
	}
	
	public void clearPointsA() {
		synchronized (SurveyPointStore.class) {
			pointsA.clear();
		}
	}
	
	/**
	 * @return points in storage B
	 */
	public ArrayList<PointRecord> getPointsB() {
		synchronized (SurveyPointStore.class) {
			return pointsB;
		}
	}
	
	public int getPointCountA() {
		synchronized (SurveyPointStore.class) {
			return pointsA.size();
		}
	}
	
	/**
	 * An index outside 0 to getPointCountA()-1 throws IndexOutOfBoundsException from ArrayList.
	 */
	public PointRecord getPointA(int index) {
		synchronized (SurveyPointStore.class) {
			return pointsA.get(index);
		}
	}
}
