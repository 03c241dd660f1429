/*
 * Holds an ordered list of format definitions that subclasses fill and persist, and moves it to
 * and from an XML file. Formats are added with a generated uid when theirs is empty, and are found
 * by list position or by uid. saveToFile writes one EXPORT_FILE_FORMAT element per format under
 * HEAD/DefineFileFormat. loadFromFile reads that shape back and appends formats whose uid is not
 * yet listed, while each subclass chooses the default file through saveToDefaultFile.
 */
package com.bratania.project.dataexport;

import android.util.Xml;

import com.bratania.base.UnitUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import angle.AngleConverter;
import app.activity.AppHelper;
import project.store.ExportFormat;

//数据导出格式列表
public abstract class ExportFormatList {
    /**
     * Kept in insertion order; getFormat positions and the save order both follow it.
     */
    protected ArrayList<ExportFormat> formats;

    protected ExportFormatList() {
        this.formats = new ArrayList<>();
    }

    /**
     * DefaultExportFormatList implements this by passing its config path to saveToFile.
     */
    public abstract void saveToDefaultFile();

    //将一个数据导出格式添加到列表
    public void addFormat(ExportFormat format) {
        // An empty uid is replaced with a random UUID so findFormatByUid can tell formats apart; a
        // non-empty uid is kept even if another listed format already uses it.
        if (format.uid.isEmpty()) {
            format.uid = UUID.randomUUID().toString();//生成唯一标识符
        }
        this.formats.add(format);
    }

    //获取一个数据导出格式
    public ExportFormat getFormat(int index) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getFormatCount() - 1.
        return this.formats.get(index);
    }

    /**
     * Linear search returning the first format whose uid equals the given one, or null when none
     * does.
     */
    public ExportFormat findFormatByUid(String uid) {
        for (int i = 0; i < this.formats.size(); i++) {
            if (this.formats.get(i).uid.equals(uid)) {
                return this.formats.get(i);
            }
        }

        return null;
    }

    //获取数据导出格式条目数
    public int getFormatCount() {
        return this.formats.size();
    }

    //格式导出保存为文件
    public void saveToFile(String filePath) {
        Document document = DocumentFactory.getInstance().createDocument();
        Branch headNode = document.addElement("HEAD");
        Branch defineFileFormatNode = headNode.addElement("DefineFileFormat");

        Branch node;
        defineFileFormatNode.addElement("Ver").addText("1.0.1.1");//记录版本
        for (int i = 0; i < this.formats.size(); i++) {
            ExportFormat format = formats.get(i);
            // Each child element name written here is the tag loadFromFile matches on when reading
            // the format back.
            node = defineFileFormatNode.addElement("EXPORT_FILE_FORMAT");
            node.addElement("UID").setText(format.uid);
            node.addElement("TableName").setText(format.tableName);
            node.addElement("DefineFormatIndexList").setText(format.defineFormat);
            String separator = format.listSeparator;
            // Pretty printing trims element text, which would drop a lone space, so a space
            // separator is written as the word Space and loadFromFile turns it back.
            if (separator.equals(" ")) {
                separator = "Space";
            }
            node.addElement("ListSeparator").setText(separator);
            node.addElement("AngleFormat").setText(String.valueOf(format.angleFormat));
            // The extension is stored with a leading dot, and loadFromFile strips dots when
            // reading it, so dat round-trips as dat.
            node.addElement("ExtendName").setText("." + format.extension);
            node.addElement("WriteHead").setText(format.writeHead ? "1" : "0");//保存写表头标志
        }

        try (FileWriter fileWriter = new FileWriter(filePath)) {
            OutputFormat format = OutputFormat.createPrettyPrint();
            // The writer is built on System.out and then pointed at fileWriter, so the document
            // goes to the file.
            XMLWriter xmlWriter = new XMLWriter(System.out, format);
            xmlWriter.setWriter(fileWriter);
            xmlWriter.write(document);
            xmlWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Reached only after the file was written without an IOException; a failed write returns
        // before this call.
        AppHelper.copyDatabase(filePath);
    }

    //从文件中读取并加载数据导出格式
    public boolean loadFromFile(String filePath) {
        // Returns false when the file is missing or cannot be opened, leaving the list as it was;
        // otherwise it returns true even if parsing stops part way, and formats completed before
        // the error stay loaded.
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }

        XmlPullParser xmlPullParser = Xml.newPullParser();
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (inputStream == null) {
            return false;
        }

        try {
            xmlPullParser.setInput(inputStream, "UTF-8");

            // formatDef is non-null only between an EXPORT_FILE_FORMAT start and end tag, so child
            // elements outside one are ignored. value holds the last text seen and is applied at
            // the next end tag.
            ExportFormat formatDef = null;
            String value = "";
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = xmlPullParser.getName();
                        if (tagName.equals("EXPORT_FILE_FORMAT")) {
                            formatDef = new ExportFormat(null);//新建一个对象
                        }
                        break;
                    case XmlPullParser.TEXT:
                        value = xmlPullParser.getText();
                        // Whitespace between elements in a pretty-printed file contains a newline,
                        // so blanking it means an element with no text of its own ends up empty
                        // instead of taking the text of the element before it.
                        if (value.contains("\n")) {
                            value = "";
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = xmlPullParser.getName();

                        if (formatDef != null) {
                            if (tagName.equals("EXPORT_FILE_FORMAT")) {
                                // Loaded formats are appended after any already in the list, and
                                // addFormat fills an empty uid. One whose uid is listed already
                                // (a saved built-in) is skipped, so it is not listed twice.
                                if (findFormatByUid(formatDef.uid) == null) {
                                    addFormat(formatDef);
                                }
                                formatDef = null;
                            } else if (tagName.equals("UID")) {
                                formatDef.uid = value;
                            } else if (tagName.equals("TableName")) {
                                formatDef.tableName = value;
                            } else if (tagName.equals("DefineFormatIndexList")) {
                                formatDef.defineFormat = value;
                            } else if (tagName.equals("ListSeparator")) {
                                if (value.equals("Space")) {
                                    value = " ";
                                }
                                formatDef.listSeparator = value;
                            } else if (tagName.equals("AngleFormat")) {
                                formatDef.angleFormat = AngleConverter.AngleFormat.fromCode(UnitUtils.parseInt(value));
                            } else if (tagName.equals("ExtendName")) {
                                formatDef.extension = value.replace(".", "");
                            } else if (tagName.equals("WriteHead")) {//获取写表头标志
                                formatDef.writeHead = UnitUtils.parseInt(value) > 0;
                            }
                        }
                        break;
                }

                eventType = xmlPullParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }
}
