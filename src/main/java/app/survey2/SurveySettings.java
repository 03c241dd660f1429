/*
 * Holds three stake-out settings in memory and stores them in an XML file whose name ends in
 * .CUBESPSTK. save writes StkDir and PtSet as codes from AntennaCodes, then passes the finished
 * file to AppHelper.copyDatabase. load reads the same file with a pull parser, resets defaults at
 * document start, then turns the two codes back into values. ptSetTotal is not written to the
 * file, so after a load it holds its default of 2.
 */
package app.survey2;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.activity.AppHelper;
import ch.qos.logback.core.rolling.PathCheck;
import com.bratania.survey.cubesp.CustomizationManager;
import util.StringUtils;
import unnamed.AntennaCodes;
import app.util2.ThreadUtils;
import util.NumberParser;
import xml.XmlWriter;

public class SurveySettings {
	
	protected int stakeDir;
	protected int ptSetTotal;
	protected int ptSet;
	
	/**
	 * A new object starts with stakeDir 1 or 4, ptSetTotal 2 and ptSet 1.
	 */
	public SurveySettings(){
		resetDefaults();
	}	
	public SurveySettings copy(){
		SurveySettings output = new SurveySettings();
		output.stakeDir = stakeDir;
		output.ptSetTotal = ptSetTotal;
		output.ptSet = ptSet;
		return output;
	}
	
	public int getPtSet() {
		return ptSet;
	}
	
	public int getPtSetTotal() {
		return ptSetTotal;
	}
	
	public int getStakeDir() {
		return stakeDir;
	}
	
	/**
	 * Returns false when the file is missing, cannot be opened, fails to parse or fails to close.
	 * With justExistence it only checks the path and reads nothing. Fields set before a parse
	 * error keep their new values.
	 */
	public boolean load(String dirName, String fileName, boolean justExistence) {
		String fileNameToLoad = StringUtils.withSuffix(fileName, ".CUBESPSTK");
		int mode = AppHelper.mode;
		String fileNameWithPath = ThreadUtils.joinPath(dirName, fileNameToLoad, false);
		if(justExistence) return PathCheck.exists(fileNameWithPath);
		File f = new File(fileNameWithPath);
		if (!f.exists()) return false;
		XmlPullParser mParser;
		FileInputStream input;
		try {
			mParser = Xml.newPullParser();
			input = new FileInputStream(f);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}
		try {
			mParser.setInput(input, "UTF-8");
			int event = mParser.getEventType();
			// tagPath holds the nesting as a dotted path; for example, <CUBESPSTK><StkDir> gives
			// "CUBESPSTK.StkDir". tagPrev names the innermost open tag, so text that comes after a
			// closing tag matches no setting.
			String tagPath = "";
			String tagPrev = "";
			String tagFullPrev = "";
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					resetDefaults();
					break;
				case XmlPullParser.START_TAG:
					tagPrev = mParser.getName();
					if(!tagPrev.equals("CUBESPSTK")) tagFullPrev = "." + tagPrev;
					else tagFullPrev = tagPrev;
					tagPath = tagPath + tagFullPrev;
					break;
				case XmlPullParser.END_TAG:
					String currentTag = mParser.getName();
					if(!currentTag.equals("CUBESPSTK")) currentTag = "." + currentTag;
					// replace removes every occurrence of the segment, not only the last one.
					tagPath = tagPath.replace(currentTag, "");
					tagPrev = "";
					tagFullPrev = "";
					break;
				case XmlPullParser.TEXT:
					String value = mParser.getText();
					// Indentation text between elements contains a newline and is treated as
					// empty, so parseInt falls back to 0.
					if(value.contains("\n")) value = "";
					String tagPathNoLast = tagPath.replace(tagFullPrev, "");
					if(tagPrev.equals("StkDir")){
						stakeDir = AntennaCodes.stakeDirFromCode(NumberParser.parseInt(value, 0));
					}else if(tagPrev.equals("PtSet")){
						// A code of 1 gives ptSet 2; any other value, including text that fails to
						// parse, gives 1.
						ptSet = NumberParser.parseInt(value, 0) == 1 ? 2 : 1;
					}
					// Takes the last segment off and puts it back, so "CUBESPSTK.StkDir" with
					// ".StkDir" stays the same.
					tagPath = tagPathNoLast + tagFullPrev;
					break;
				}
				event = mParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally {
			// A failed close returns false from finally, overriding a successful parse.
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	/**
	 * The STD-ROOFTROLLEY customization starts stakeDir at 4; all others start at 1.
	 */
	public void resetDefaults(){
		if(CustomizationManager.getInstance().getCode().equals("STD-ROOFTROLLEY")){
			stakeDir = 4;
		}else{
			stakeDir = 1;
		}
		ptSetTotal = 2;
		ptSet = 1;
	}

	public boolean save(String dirName, String fileName) {
		String fileNameToWrite = StringUtils.withSuffix(fileName, ".CUBESPSTK");
		int mode = AppHelper.mode;
		String fileNameWithPath = ThreadUtils.joinPath(dirName, fileNameToWrite, false);
		File f = new File(fileNameWithPath);
		// The old file is deleted before writing, so a failed write leaves no earlier copy behind.
		if (f.exists()) f.delete();
		FileWriter mFileWriter = null;
		try {
			f.createNewFile();
			XmlSerializer mSerializer = Xml.newSerializer();
			XmlWriter mWriter = new XmlWriter(mSerializer);
			mFileWriter = new FileWriter(f);
			mSerializer.setOutput(mFileWriter);
			mWriter.writeHeader("UTF-8");
			mWriter.writeStart("CUBESPSTK");
			mWriter.writeElement("StkDir", String.valueOf(AntennaCodes.stakeDirToCode(stakeDir)));
			mWriter.writeElement("PtSet", String.valueOf(AntennaCodes.ptSetToCode(ptSet)));
			mWriter.writeEnd("CUBESPSTK");
			mSerializer.endDocument();
			mSerializer.flush();
			mFileWriter.close();
			// Runs only after the writer is closed, so the file it receives is complete.
			AppHelper.copyDatabase(f.getAbsolutePath());
		} catch (IOException e) {
			if (mFileWriter != null) {
				try {
					mFileWriter.close();
				} catch (IOException e2) {
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Setters store values without any range check.
	 */
	public void setPtSet(int ptSet) {
		this.ptSet = ptSet;
	}

	public void setPtSetTotal(int ptSetTotal) {
		this.ptSetTotal = ptSetTotal;
	}

	public void setStakeDir(int stakeDir) {
		this.stakeDir = stakeDir;
	}
	
}
