package com.bratania.cube.config;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import app.files.FileUtils;
import xml.XmlWriter;

/**
 * Writes one settings file of the config folder: its parent folders, the UTF-8 header and the HEAD
 * root around what the caller's body writes. Errors are printed; the file is closed in any case.
 */
final class ConfigXmlFile {

    interface Body {
        void write(XmlWriter writer) throws IOException;
    }

    static void save(String fileName, Body body) {
        File file = new File(fileName);
        FileWriter fw = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            XmlSerializer serializer = Xml.newSerializer();
            XmlWriter writer = new XmlWriter(serializer);
            fw = new FileWriter(file);
            serializer.setOutput(fw);
            writer.writeHeader("UTF-8");
            writer.writeStart("HEAD");
            body.write(writer);
            writer.writeEnd("HEAD");
            serializer.endDocument();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(fw);
        }
    }
}
