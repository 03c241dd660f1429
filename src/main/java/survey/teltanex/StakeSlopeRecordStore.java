/*
 * Keeps an in-memory list of StakeSlopeRecord entries and moves it to and from a comma-separated
 * text file, one CRLF-terminated line per record. The type code in the first field decides which
 * fields are parsed or written: 0 carries text, 1 nine triangle values, 2 a datum plus offset
 * point and vertical slope, 3 a datum with both slopes. Callers edit the list with add, removeAt
 * and clear, then persist it with save, and StakeSlopeStaker reads entries by index.
 */
package survey.teltanex;

import com.bratania.project.ProjectManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import app.activity.AppHelper;

import com.bratania.base.UnitUtils;
import text.StringFormat;

public class StakeSlopeRecordStore {
	/**
	 * List order is the index used by get, removeAt and StakeSlopeStaker.select, and it is also
	 * the order in which save writes records.
	 */
	private ArrayList<StakeSlopeRecord> records;
	
	private static StakeSlopeRecordStore instance=null;
	/**
	 * Creates the shared store on the first call and returns that same object afterwards; the
	 * public constructor still allows separate stores with their own lists.
	 */
	public static StakeSlopeRecordStore getInstance()
	{
		if(instance==null)
			instance=new StakeSlopeRecordStore();
		return instance;
	}
	public StakeSlopeRecordStore() {
		records=new ArrayList<StakeSlopeRecord>();
	}
	/**
	 * The list is cleared first, so an empty name, a missing file or a read error leaves it empty;
	 * true only means the file was read, even if no line produced a record.
	 */
	public boolean load(String fn)
	{
		records.clear();
		String fileName=fn.trim();
		if(fileName.isEmpty())
		{
			return false;
		}
	   	if(!ch.qos.logback.core.rolling.PathCheck.exists(fileName))
    	{	
    		return false;
    	}else
		{
			try
			{
				//读取文件
				FileInputStream s=new FileInputStream(fileName);
				byte []buffer=new byte[1024];
				ByteArrayOutputStream output=new ByteArrayOutputStream();
		        int readCount=-1;
		        while((readCount=s.read(buffer))!=-1){		     		        
	        		output.write(buffer, 0, readCount);		        	
		        }
		        s.close();
		        output.close();
		        // Bytes are decoded with the platform default charset, and lines are split on CRLF
		        // only, matching what save writes; a file with bare LF endings reads as a single
		        // line.
		        String str=new String(output.toByteArray());
		        String[] lines=str.split("\r\n");
		        for(int i=0;i<lines.length;i++){
		        	// The -1 limit keeps empty trailing fields, so an empty text still counts as a
		        	// field; lines with fewer than three fields, such as a blank last line, are
		        	// skipped.
		        	String[] subs=lines[i].split(",",-1);
		        	if(subs==null||subs.length<3){
		        		continue;
		        	}
		        	StakeSlopeRecord rd=new StakeSlopeRecord();
		        	int type=UnitUtils.parseInt(subs[0]);
		        	rd.type=type;
		        	rd.name=subs[1];
		        	// Each case checks its minimum field count before parsing, and continue inside
		        	// this switch moves on to the next line, so short lines and unknown types are
		        	// never added; for example, a type 3 line with six fields is dropped.
		        	switch (type) {
					case 0:
						rd.text=subs[2];
						break;
					case 1:
						if(subs.length<11){
							continue;
						}
						rd.triangle.setPt1North(UnitUtils.parseDouble(subs[2]));
						rd.triangle.setPt1East(UnitUtils.parseDouble(subs[3]));
						rd.triangle.setPt1Height(UnitUtils.parseDouble(subs[4]));
						rd.triangle.setPt2North(UnitUtils.parseDouble(subs[5]));
						rd.triangle.setPt2East(UnitUtils.parseDouble(subs[6]));
						rd.triangle.setPt2Height(UnitUtils.parseDouble(subs[7]));
						rd.triangle.setPt3North(UnitUtils.parseDouble(subs[8]));
						rd.triangle.setPt3East(UnitUtils.parseDouble(subs[9]));
						rd.triangle.setPt3Height(UnitUtils.parseDouble(subs[10]));
						break;
					case 2:
						if(subs.length<9){
							continue;
						}
						rd.datum.setDatumNorth(UnitUtils.parseDouble(subs[2]));
						rd.datum.setDatumEast(UnitUtils.parseDouble(subs[3]));
						rd.datum.setDatumHeight(UnitUtils.parseDouble(subs[4]));
						rd.xyh.setDx(UnitUtils.parseDouble(subs[5]));
						rd.xyh.setDy(UnitUtils.parseDouble(subs[6]));
						rd.xyh.setDh(UnitUtils.parseDouble(subs[7]));
						// Type 2 lines hold no horizontal slope, so it is zeroed here;
						// StakeSlopeStaker.select later derives an azimuth from the offset point.
						rd.datum.setSlope(0);
						rd.datum.setVerticalSlope(UnitUtils.parseDouble(subs[8]));
						break;
					case 3:						
						if(subs.length<7){
							continue;
						}
						rd.datum.setDatumNorth(UnitUtils.parseDouble(subs[2]));
						rd.datum.setDatumEast(UnitUtils.parseDouble(subs[3]));
						rd.datum.setDatumHeight(UnitUtils.parseDouble(subs[4]));
						rd.datum.setSlope(UnitUtils.parseDouble(subs[5]));
						rd.datum.setVerticalSlope(UnitUtils.parseDouble(subs[6]));
						break;	
					default:
						continue;
					}
		        	records.add(rd);
				}
				return true;				
			} catch (FileNotFoundException e) 
			{				
				e.printStackTrace();
			} catch (IOException e) 
			{				
				e.printStackTrace();
			}
			
		}
		return false;
	}
	/**
	 * Deletes any existing TriangleNetLibrary.TIN in the project data path, so the new file holds
	 * only the current list, then passes the written file to AppHelper.copyDatabase. Names and
	 * texts must contain no commas or CRLF, because load splits on them. Records of unknown type
	 * are left out, and after an IOException the stack trace is printed and copyDatabase is not
	 * called.
	 */
	public void save()
	{
		
		String fileName=ProjectManager.getInstance().getDataPath()+"/TriangleNetLibrary.TIN";
		
		File fl=new File(fileName);
		if(fl.exists()){
			fl.delete();
		}
		File tempFile =new File(fileName);
		if(!tempFile.exists())
		{
			try {
				FileOutputStream s=new FileOutputStream(fileName);	
				for(int i=0;i<this.size();i++){
					StakeSlopeRecord rd=records.get(i);
					int type=rd.type;
					String msg="";
					switch (type) {
					// Locale.ENGLISH keeps '.' as the decimal mark so commas only separate fields.
					// Coordinates keep four decimals, slopes six; the trailing comma adds an empty
					// field that load ignores.
					case 0:
						msg=StringFormat.formatWithLocale(Locale.ENGLISH, "%d,%s,%s,\r\n",
								type,rd.name,rd.text);
						break;
					case 1:
						msg=StringFormat.formatWithLocale(Locale.ENGLISH, "%d,%s,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,\r\n",
								type,rd.name,
								rd.triangle.getPt1North(),rd.triangle.getPt1East(),rd.triangle.getPt1Height(),
								rd.triangle.getPt2North(),rd.triangle.getPt2East(),rd.triangle.getPt2Height(),
								rd.triangle.getPt3North(),rd.triangle.getPt3East(),rd.triangle.getPt3Height()
								);
						break;
					case 2:
						msg=StringFormat.formatWithLocale(Locale.ENGLISH, "%d,%s,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.6f,\r\n",
								type,rd.name,
								rd.datum.getDatumNorth(),rd.datum.getDatumEast(),rd.datum.getDatumHeight(),
								rd.xyh.getDx(),rd.xyh.getDy(),rd.xyh.getDh(),
								rd.datum.getVerticalSlope()
								);
						break;
					case 3:						
						msg=StringFormat.formatWithLocale(Locale.ENGLISH, "%d,%s,%.4f,%.4f,%.4f,%.6f,%.6f,\r\n",
								type,rd.name,
								rd.datum.getDatumNorth(),rd.datum.getDatumEast(),rd.datum.getDatumHeight(),
								rd.datum.getSlope(),rd.datum.getVerticalSlope()
								);
						break;
						default:
							continue;
					}
					// getBytes uses the platform default charset, the same one load decodes with.
					byte[] buf=msg.getBytes();
					s.write(buf);					
				}				
				s.close();	
			    AppHelper.copyDatabase(tempFile.getAbsolutePath());				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}	
	public void add(StakeSlopeRecord r)
	{
		records.add(r);
	}	
	/**
	 * Empties only the in-memory list; the file changes only on the next save. Always returns
	 * true.
	 */
	public boolean clear()
	{
		records.clear();
				
		return true;
	}
	/**
	 * Later records shift down one place, so indexes taken before this call refer to different
	 * records afterwards.
	 */
	public boolean removeAt(int i)
	{			        
		records.remove(i);							
		return true;	
	}
	/**
	 * Returns null for an index outside 0 to size-1 instead of throwing; StakeSlopeStaker.select
	 * relies on that null to clear its selection.
	 */
	public StakeSlopeRecord get(int i)
	{	
		if(i<0||i>=this.size()){
			return null;
		}		
        StakeSlopeRecord d=records.get(i);	
		return d;
	}
	public int size()
	{
		return records.size();
	}
}
