/*
 * Loads the manual's chapter index from sfs_manual.xml under the input folder, the first time
 * getInstance is called, and records the outcome in loaded. It keeps two parallel lists of chapter
 * titles and content file names, where the same index in both lists refers to the same chapter.
 * buildDocument writes nothing and returns false.
 */
package com.bratania.project.cubesp.sfs;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.activity.XmlDocumentStore;
import paths.PathKey;
import paths.PathManager;

public class SfsManualIndex extends XmlDocumentStore {

    private static SfsManualIndex instance;
    public boolean loaded = true;
    ArrayList<String> chapterTitles = new ArrayList<>();
    ArrayList<String> chapterFiles = new ArrayList<>();

    private SfsManualIndex() {
        String filePath = PathManager.getInstance().getFolderPath(PathKey.Folder_Input)
                + "Manuals" + File.separator + "sfs_manual.xml";
        File file = new File(filePath);
        loaded = loadFromFile(file);
    }

    public static SfsManualIndex getInstance() {
        if (instance == null)
            instance = new SfsManualIndex();
        return instance;
    }

    @Override
    protected boolean parseDocument(Document doc) {
        boolean result;
        try {
            // Both lists are cleared first, so a second parse replaces the chapters instead of
            // adding to them.
            chapterTitles.clear();
            chapterFiles.clear();

            NodeList nodes = doc.getElementsByTagName("chapter");
            for (int i = 0; i < nodes.getLength(); i++) {
                Node item = nodes.item(i);

                Node item1 = item.getAttributes().getNamedItem("title");
                Node item2 = item.getAttributes().getNamedItem("contentFile");
                // A chapter missing either attribute fails the whole parse, and the lists keep
                // only the chapters before it.
                if (item1 == null || item2 == null)
                    throw new Exception();
                chapterTitles.add(item1.getNodeValue());
                chapterFiles.add(item2.getNodeValue());
            }
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected boolean buildDocument(Document doc) {
        return false;
    }
}
