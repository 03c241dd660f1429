/*
 * Writes one station setup and its scanned ring to a UTF-8 text file of KEY=VALUE lines ending in
 * CRLF, replacing any file already at the path. Lines are queued with addLine and written by
 * flushLines, which writeFile calls after the header, the station block, the reference points and
 * each scan row and point, so only a few lines are pending at once. Numbers are formatted with
 * Locale.ENGLISH so decimals use a dot.
 */
package com.bratania.survey.tps;

import app.activity.AppHelper;
import app.files.FileUtils;

import encoding.Charsets;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import text.StringFormat;

public class TpsFileWriter{
	private final String filePath;
	private final StationSetup station;
	private final ScanRing scan;
	private BufferedWriter writer;
	// Pending lines; slots are reused after each flush
	private final ArrayList<String> lines=new ArrayList<String>();
	private int lineCount=0;
	
	public TpsFileWriter(String filePath,StationSetup station,ScanRing scan){
		// Trimmed once here, so a path made only of spaces counts as empty in writeFile.
		this.filePath=filePath.trim();
		this.station=station;
		this.scan=scan;
	}

	/**
	 * Reuses a free slot when one exists and appends otherwise; returns the new pending count,
	 * which the callers ignore.
	 */
	private int addLine(String str){
		int size=lines.size();
		if(lineCount==size)
			lines.add(str);
		else
			lines.set(lineCount,str);
		return ++lineCount;		
	}
	
	/**
	 * Writes every pending line, adding CRLF only when the line lacks it. The pending count is
	 * reset on both success and IOException; an IOException is rethrown, so writeFile stops and
	 * returns false.
	 */
	private boolean flushLines(){
		String str;
		try{
			for(int i=0;i<lineCount;i++){
				str=lines.get(i);
				writer.write(str);
				if(!str.endsWith("\r\n")){
					writer.write("\r\n");
				}
				// Replaces the written string in its slot so the list no longer references it.
				lines.set(i,"?");
			}
		}catch(IOException e){
			e.printStackTrace();
			lineCount=0;
			throw new IllegalStateException(e);
		}
		lineCount=0;
		return true;
	}

	
	/**
	 * Returns false for an empty path, a directory, a file that cannot be deleted or created, or
	 * any exception while writing. Returns true only after the streams are closed and copyDatabase
	 * has run.
	 */
	public boolean writeFile(){
		if(filePath.isEmpty())
			return false;
		File file=new File(filePath);
		if(file.isDirectory())
			return false;
		if(file.exists()){
			if(!file.delete())
				return false;
		}
		try{
			if(!file.createNewFile())
				return false;
		}catch(IOException e){
			e.printStackTrace();
			return false;
		}
		
		FileOutputStream fs=null;
		try{
			fs=new FileOutputStream(filePath);
			OutputStreamWriter outputWriter=new OutputStreamWriter(fs,Charsets.UTF_8);
			writer=new BufferedWriter(outputWriter);
			
			addLine("CONTENTS=CUBE-A-TSROBOSCAN");
			addLine("VERSION=1");
			addLine("APPVER="+"5.2.0.20211201".toUpperCase());
			flushLines();
			
			addLine("STN.NAME="+station.stationName);
			addLine(StringFormat.formatWithLocale(Locale.ENGLISH,"STN.SETUP=%.5f,%.5f,%.5f,%.5f,%.8f"
					,station.stationHeight,station.stationCoords.xCoord,station.stationCoords.yCoord,station.stationCoords.zCoord
					,station.azimuthCorr));
			flushLines();
			
			int refCount=station.getRefCount();
			addLine("REF.PTS="+refCount);
			StationSetup.RefPoint rp;
			// A null reference point is skipped but still counted in REF.PTS, so indices can have
			// gaps: with three points and the second one null, the file has REF.PTS=3, REF.PT0 and
			// REF.PT2.
			for(int i=0;i<refCount;i++){
				rp=station.getRefPoint(i);
				if(rp==null)
					continue;
				addLine(StringFormat.formatWithLocale(Locale.ENGLISH,"REF.PT%d=%.8f,%.8f,%.5f"
						,i
						,rp.measure.getDouble("dbl.ha",0.0)
						,rp.measure.getDouble("dbl.va",0.0)
						,rp.measure.getDouble("dbl.sd.cor",0.0)
					));
			}
			flushLines();
			
			long secCount=scan.sectorCount();
			long allPointCount=scan.countPoints();
			addLine(StringFormat.formatWithLocale(Locale.ENGLISH,"SCAN=%d,%d",secCount,allPointCount));
			int sectorTotalPointCount,sectorIndex=0,pointIndex;
			ScanRing.ScanSector sector;
			ScanRing.ScanPoint point;
			Iterator<ScanRing.ScanSector> secIt=scan.getSectors().iterator();
			Iterator<ScanRing.ScanPoint> ptIt;
			while(secIt.hasNext()){
				sector=secIt.next();
				sectorTotalPointCount=sector.pointCount();
				// Rows and points are numbered from zero, and the point index restarts at each
				// row.
				addLine(StringFormat.formatWithLocale(Locale.ENGLISH,"SCAN.ROW%d=%.8f,%d"
						,sectorIndex
						,sector.angle
						,sectorTotalPointCount
					));
				flushLines();
				ptIt=sector.getPoints().iterator();
				pointIndex=0;
				while(ptIt.hasNext()){
					point=ptIt.next();
					addLine(StringFormat.formatWithLocale(Locale.ENGLISH,"SCAN.ROW.PT%d=%.8f,%.5f,%.5f,%.5f,%.5f"
							,pointIndex
							,point.hzAngle
							,point.vAngle
							,point.slopeDist
							,point.horizDist
							,point.height
						));
					flushLines();
					pointIndex++;
				}
				flushLines();
				sectorIndex++;
			}
			addLine("EOF");
			flushLines();
			
			// Flushed from the outermost wrapper inwards, so buffered text reaches the file before
			// the streams are closed.
			writer.flush();
			outputWriter.flush();
			fs.flush();
			
			writer.close();
			outputWriter.close();
			fs.close();
			
			AppHelper.copyDatabase(file.getAbsolutePath());
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			// Also closes the file stream on the failure path; after a normal close, this runs
			// again on the already closed stream.
			FileUtils.closeQuietly(fs);
		}
		return true;
	}
}
