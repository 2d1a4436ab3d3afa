/*
 * Rebuilds a list of CutIntoFileSections records from XML with a SAX parse, and writes such a list
 * back out in the same XML layout. readXML parses with a fresh handler. In that handler,
 * startElement records the current tag and the FileSection number. characters collects urlString,
 * fileString, threadNum and fileLength, and builds the record once the fileLength text arrives; it
 * then restores downloadedSize and downloaded onto the section at index num-1. endElement appends
 * the record and clears the fields. The fields are parse state shared across these callbacks, so
 * child elements must arrive in the order the writer emits them.
 */
package com.zalvono.finance.update.download;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class XMLSaxHandler extends DefaultHandler{

    /**
     * Created on the first CutIntoFileSections start tag, so it stays null when the input holds
     * none.
     */
    List<CutIntoFileSections> list;
    /**
     * Record being built for the current CutIntoFileSections element; it is null until the
     * fileLength text has been read, and null again after the element ends.
     */
    CutIntoFileSections cutIntoFileSections;
    /**
     * Only a non-null marker that a fileSectionsList element has been entered; the sections that
     * get updated come from cutIntoFileSections.getFileSectionsList(), not from this list.
     */
    private List<CutIntoFileSections.FileSection> fileSectionsList;
    /**
     * Holds the total attribute of fileSectionsList, then each FileSection's 1-based num
     * attribute, which characters turns into a list index.
     */
    private int num;
    /**
     * Local name of the most recently started element; end tags other than CutIntoFileSections do
     * not clear it, so text after a closing tag is still matched against that element.
     */
    String tagName;
    String urlString;
    String fileString;
    int threadNum;
    int fileLength;

    public List<CutIntoFileSections> getCutIntoFileSectionsListFromXML(){
        return list;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Cleared so that text before the first element matches no tag.
        tagName = null;
    }

    //读取当前标签对之间的字符串
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        try{
            if(tagName!=null){
                if("urlString".equals(tagName)){
                    // SAX may deliver one text node in several calls, so later chunks are appended
                    // to the value instead of replacing it.
                    if(urlString==null)
                        urlString = String.valueOf(ch, start, length);
                    else
                        urlString += String.valueOf(ch, start, length);
                }
                if("fileString".equals(tagName)){
                    if(fileString==null)
                        fileString = String.valueOf(ch, start, length);
                    else
                        fileString += String.valueOf(ch, start, length);
                }
                if("threadNum".equals(tagName)){
                    // Parsed from this chunk alone; text that is not a whole integer throws
                    // NumberFormatException, which the catch below logs.
                    threadNum = Integer.parseInt(String.valueOf(ch, start, length));
                }
                if("fileLength".equals(tagName)){
                    fileLength = Integer.parseInt(String.valueOf(ch, start, length));
                }
                // The record is built only here, so urlString, fileString and threadNum must
                // already have been read; the null check stops a second fileLength chunk from
                // replacing it, and a zero threadNum or fileLength leaves it null.
                if("fileLength".equals(tagName)&&urlString!=null&&fileString!=null&&threadNum!=0&&fileLength!=0&&cutIntoFileSections==null){
                    cutIntoFileSections = new CutIntoFileSections(urlString, threadNum, fileLength);
                    cutIntoFileSections.setFileString(fileString);
                }
                if("downloadedSize".equals(tagName)&&fileSectionsList!=null){
                    int temp = Integer.parseInt(String.valueOf(ch, start, length));
                    // num comes from the enclosing FileSection's num attribute, so num="3" updates
                    // get(2); startPoint, endPoint and size are never read back.
                    cutIntoFileSections.getFileSectionsList().get(num-1).setDownloadedSize(temp);
                }
                if("downloaded".equals(tagName)&&fileSectionsList!=null){
                    Boolean tempbln = Boolean.valueOf(String.valueOf(ch, start, length));
                    cutIntoFileSections.getFileSectionsList().get(num-1).setDownloaded(tempbln);
                }
            }
        }catch(Exception e){
            // The exception is logged and swallowed, so parsing goes on with whatever fields were
            // already set.
            e.printStackTrace();
            Log.d("UpdateMainActivity", "XMLSaxHandler-->characters:" + e.toString());
        }

    }

    //读取到 <elementName attr1="att1"> 时调用，atts为标签的属性
    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException {
        super.startElement(uri, localName, qName, atts);
        try{
            // Matching uses localName, which the namespace-aware parser set up in readXML fills
            // in.
            tagName = localName;
            if(localName.equals("CutIntoFileSections"))
                if(list==null){
                    list = new ArrayList<CutIntoFileSections>();
                }
            if(localName.equals("fileSectionsList")){
                // Replaced by each FileSection's num attribute before any downloadedSize or
                // downloaded text is read.
                num = Integer.parseInt(atts.getValue("total"));
                fileSectionsList = new ArrayList<CutIntoFileSections.FileSection>();
            }
            if(localName.equals("FileSection")){
                num = Integer.parseInt(atts.getValue("num"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    //一个CutIntoFileSections结束时加入列表并重置状态
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        try{
            if(localName.equals("CutIntoFileSections")){
                // list was created when this element started, so it is non-null here; if no record
                // was built, null is added.
                list.add(cutIntoFileSections);
                // The reset matters because characters appends to non-null urlString and
                // fileString, and builds a record only while cutIntoFileSections is null.
                cutIntoFileSections = null;
                fileSectionsList = null;
                tagName = null;
                fileLength = 0;
                fileString = null;
                num = 0;
                urlString = null;
                threadNum = 0;
            }

        }catch(Exception e){
            e.printStackTrace();
            Log.d("UpdateMainActivity", "XMLSaxHandler-->endElement:" + e.toString());
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    public List<CutIntoFileSections> readXML(InputStream inStream){
        try{
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // With namespace awareness the parser passes element names as localName, which the
            // callbacks compare against; without it localName may be empty.
            spf.setNamespaceAware(true);
            SAXParser saxParser = spf.newSAXParser();
            // Parsing goes into a new handler, so the state fields of the instance readXML is
            // called on are neither used nor changed.
            XMLSaxHandler xMLSaxHandler = new XMLSaxHandler();
            saxParser.parse(inStream, xMLSaxHandler);
            // Null when the input has no CutIntoFileSections element.
            return xMLSaxHandler.getCutIntoFileSectionsListFromXML();
        }catch (Exception e) {
            e.printStackTrace();
            Log.d("UpdateMainActivity", "XMLSaxHandler-->readXML:" + e.toString());
        }finally {
            try {
                // The stream is closed whether parsing succeeded or failed, so callers must not
                // reuse it.
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an exception during parser setup or parsing.
        return null;
    }

    //写入
    public String writeCutIntoFileSectionsList(List<CutIntoFileSections> currentCutIntoFileSectionList){
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            //setOutput方法: 设置输出流对象
            serializer.setOutput(writer);
            // Writes the declaration with UTF-8 encoding and standalone="yes"; every record goes
            // under a single outside root element.
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "outside");

            if(currentCutIntoFileSectionList != null){
                for (CutIntoFileSections currentCutIntoFileSections : currentCutIntoFileSectionList){

                    serializer.startTag("", "CutIntoFileSections");

                    // Child elements are written in the order characters needs, with urlString,
                    // fileString and threadNum before fileLength, whose text builds the record on
                    // read.
                    serializer.startTag("", "urlString");
                    serializer.text(currentCutIntoFileSections.getUrlString());//text为标签中的文本
                    serializer.endTag("", "urlString");

                    serializer.startTag("", "fileString");
                    serializer.text(currentCutIntoFileSections.getFileString());//text为标签中的文本
                    serializer.endTag("", "fileString");

                    serializer.startTag("", "threadNum");
                    serializer.text(String.valueOf(currentCutIntoFileSections.getThreadNum()));//text为标签中的文本
                    serializer.endTag("", "threadNum");

                    serializer.startTag("", "fileLength");
                    serializer.text(String.valueOf(currentCutIntoFileSections.getFileLength()));//text为标签中的文本
                    serializer.endTag("", "fileLength");

                    serializer.startTag("", "fileSectionsList");
                    // total is the size of the section list, while the loop below writes threadNum
                    // sections.
                    serializer.attribute("", "total", String.valueOf(currentCutIntoFileSections.getFileSectionsList().size()));
                    for(int i = 0; i < currentCutIntoFileSections.getThreadNum(); i++){
                        serializer.startTag("", "FileSection");
                        // Numbers are 1-based: threadNum 3 gives num 1, 2 and 3, matching the
                        // num-1 index used when reading.
                        serializer.attribute("", "num", String.valueOf(i+1));

                        serializer.startTag("", "startPoint");
                        serializer.text(String.valueOf(currentCutIntoFileSections.getFileSectionsList().get(i).getStartPoint()));//text为标签中的文本
                        serializer.endTag("", "startPoint");

                        serializer.startTag("", "endPoint");
                        serializer.text(String.valueOf(currentCutIntoFileSections.getFileSectionsList().get(i).getEndPoint()));//text为标签中的文本
                        serializer.endTag("", "endPoint");

                        serializer.startTag("", "size");
                        serializer.text(String.valueOf(currentCutIntoFileSections.getFileSectionsList().get(i).getSize()));//text为标签中的文本
                        serializer.endTag("", "size");

                        serializer.startTag("", "downloadedSize");
                        serializer.text(String.valueOf(currentCutIntoFileSections.getFileSectionsList().get(i).getDownloadedSize()));//text为标签中的文本
                        serializer.endTag("", "downloadedSize");

                        serializer.startTag("", "downloaded");
                        serializer.text(String.valueOf(currentCutIntoFileSections.getFileSectionsList().get(i).getDownloaded()));//text为标签中的文本
                        serializer.endTag("", "downloaded");

                        serializer.endTag("", "FileSection");
                    }
                    serializer.endTag("", "fileSectionsList");

                    serializer.endTag("", "CutIntoFileSections");

                }
            }

            serializer.endTag("", "outside");
            serializer.endDocument();

            // The finished document as a string; if the serializer throws one of the caught
            // exceptions, null is returned instead.
            return writer.toString();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
