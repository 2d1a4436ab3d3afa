/*
 * Converts a list of CutIntoFileSections to and from XML so download progress can be saved and
 * restored. readXML walks pull-parser events and collects urlString, fileString, threadNum and
 * fileLength into fields. On the fileLength tag it builds a CutIntoFileSections from them, then
 * applies each FileSection's downloadedSize and downloaded by its num attribute, and at the
 * closing CutIntoFileSections tag it appends the object and resets the fields.
 * writeCutIntoFileSectionsList emits the same element layout under an outside root. Parse state
 * lives in instance fields, so list keeps growing across readXML calls on one instance.
 */
package com.zalvono.finance.update.download;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class XMLPullParser {

    /**
     * Created at the first CutIntoFileSections start tag, so it stays null, and readXML returns
     * null, when the document has none.
     */
    List<CutIntoFileSections> list;

    /**
     * Object under construction between its fileLength tag and its closing tag; null otherwise.
     */
    CutIntoFileSections currentCutIntoFileSections;
    /**
     * Acts as a marker only: section values are applied while it is non-null, that is after a
     * fileSectionsList tag and before the closing CutIntoFileSections tag.
     */
    private List<CutIntoFileSections.FileSection> fileSectionsList;
    String tagName = null;// 当前处理的标签

    String urlString;
    String fileString;
    int threadNum;
    int fileLength;
    /**
     * Holds the total attribute first, then each FileSection's 1-based num, which indexes the
     * section list.
     */
    private int num;


    /**
     * Returns the list collected by readXML, or null if no CutIntoFileSections element was
     * reached.
     */
    public List<CutIntoFileSections> getCutIntoFileSectionsListFromXML() {
        return this.list;
    }

    /**
     * <b>从XML输入流中读取CutIntoFileSections信息</b></br>
     *
     * @param inStream XML输入流，读取结束后关闭
     * @return CutIntoFileSections的List，解析出错时返回null
     */
    public List<CutIntoFileSections> readXML(InputStream inStream) {

        try {
            //1.获得解析器
            XmlPullParser xmlPullParser = Xml.newPullParser();
            //2.设置解析的数据源和编码格式
            xmlPullParser.setInput(inStream, "UTF-8");
            //3.获得解析的事件类型
            int eventtype = xmlPullParser.getEventType();

            while (eventtype != XmlPullParser.END_DOCUMENT) {  //直到文档结束

                switch (eventtype) {

                    //文档开始
                    case XmlPullParser.START_DOCUMENT:
                        tagName = null;
                        break;

                    //开始标签
                    case XmlPullParser.START_TAG:
                        // 获取当前标签名，比如 <title>
                        tagName = xmlPullParser.getName();
                        if (tagName.equals("CutIntoFileSections")) {
                            if (list == null)
                                list = new ArrayList<CutIntoFileSections>();
                        }
                        if (tagName.equals("fileSectionsList")) {
                            this.num = Integer.parseInt(xmlPullParser.getAttributeValue("", "total"));
                            fileSectionsList = new ArrayList<CutIntoFileSections.FileSection>();
                        }
                        /*
                            将文件分块的区域信息分别存放在仓库“fileSectionsList”中
                         */
                        if (tagName.equals("FileSection")) {  //由"num"属性来区分“区域”信息，如，1、2、3
                            // Example: num="3" selects index 2 of the section list in the
                            // downloadedSize and downloaded steps.
                            this.num = Integer.parseInt(xmlPullParser.getAttributeValue("", "num"));
                        }
                        /*
                            依据xml标签获得各自的urlString
                         */
                        if (tagName.equals("urlString")) {
                            // nextText reads the element text and leaves the parser on its end
                            // tag; a second urlString in the same element is appended rather than
                            // replacing the first.
                            if (urlString == null) {
                                urlString = xmlPullParser.nextText();
                            } else {
                                urlString = urlString + xmlPullParser.nextText();
                            }
                        }
                        /*
                            依据xml标签获得各自文件在存储到手机的存储路径的fileString
                         */
                        if (tagName.equals("fileString")) {
                            if (fileString == null) {
                                fileString = xmlPullParser.nextText();
                            } else {
                                fileString = fileString + xmlPullParser.nextText();
                            }
                        }
                        /*
                            依据xml标签获得各自的threadNum
                         */
                        if (tagName.equals("threadNum")) {
                            // A non-numeric value throws NumberFormatException, which the outer
                            // catch turns into a null result.
                            threadNum = Integer.parseInt(xmlPullParser.nextText());
                        }
                        /*
                            依据xml标签获得各自的fileLength
                         */
                        if (tagName.equals("fileLength")) {
                            fileLength = Integer.parseInt(xmlPullParser.nextText());
                        }
                        /*
                        <urlString>、<fileString>、</threadNum>、</fileLength>几个参数都到了，可以新建一个对应的文件工具类
                         */
                        if (tagName.equals("fileLength") && urlString != null && fileString != null && threadNum != 0 && fileLength != 0) {
                            if (currentCutIntoFileSections == null) {
                                // The parser does not read startPoint, endPoint or size tags, so
                                // section bounds are whatever this object holds after
                                // construction.
                                currentCutIntoFileSections = new CutIntoFileSections(urlString, threadNum, fileLength);
                                currentCutIntoFileSections.setFileString(fileString);
                            }
                        }
                        /*
                        获得当前<FileSection> </FileSection>中的<downloadedSize>的值
                         */
                        if (tagName.equals("downloadedSize") && fileSectionsList != null) {
                            // Both this and the downloaded step assume currentCutIntoFileSections
                            // exists, which holds once the fileLength condition above was met.
                            int temp = Integer.parseInt(xmlPullParser.nextText());
                            // The section list must hold at least num entries; a num of 0 would
                            // index -1 and throw.
                            currentCutIntoFileSections.getFileSectionsList().get(num - 1).setDownloadedSize(temp);
                        }
                        /*
                        获得当前<FileSection> </FileSection>中的<downloaded>的值
                         */
                        if (tagName.equals("downloaded") && fileSectionsList != null) {
                            // Boolean.valueOf yields true only for the text true, ignoring case,
                            // and false for anything else.
                            Boolean tempbln = Boolean.valueOf(xmlPullParser.nextText());
                            currentCutIntoFileSections.getFileSectionsList().get(num - 1).setDownloaded(tempbln);
                        }
                        break;

                    //结束标签
                    case XmlPullParser.END_TAG:
                        if (xmlPullParser.getName().equals("CutIntoFileSections")) {
                            // list is non-null here because the matching start tag created it.
                            list.add(currentCutIntoFileSections);
                            currentCutIntoFileSections = null;
                            // Clearing fileSectionsList stops section values from being applied
                            // until the next element's fileSectionsList tag.
                            fileSectionsList = null;
                            tagName = null;
                            fileLength = 0;
                            fileString = null;
                            num = 0;
                            urlString = null;
                            threadNum = 0;
                        }
                        break;

                    // Element text is consumed through nextText in the start-tag case, so
                    // stand-alone text events are skipped; the end tags that nextText lands on are
                    // also passed over by the following next() call.
                    case XmlPullParser.TEXT:
                        break;
                }
                //继续向下
                eventtype = xmlPullParser.next();
            }
        } catch (Exception e) {
            // Any failure returns null even though list may already hold earlier elements.
            e.printStackTrace();
            Log.d("UpdateMainActivity", "XMLSaxHandler-->readXML:" + e.toString());
            return null;
        } finally {
            try {
                // Runs on both the normal and the null-return path, so the caller's stream is
                // closed either way.
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return list;
    }

    /**
     * <b>将CutIntoFileSections的List写成XML字符串</b></br>
     *
     * @param list 以CutIntoFileSections为元素的List</BR>
     * @return StringWriter.toString()，出错时返回null
     */
    public String writeCutIntoFileSectionsList(List<CutIntoFileSections> list) {
        //获得序列化器
        XmlSerializer xmlSerializer = Xml.newSerializer();

        StringWriter stringWriter = new StringWriter();
        try {
            //输出到StringWriter
            xmlSerializer.setOutput(stringWriter);

            //<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
            xmlSerializer.startDocument("UTF-8", true);
            //<outside>
            xmlSerializer.startTag("", "outside");

            // A null list produces only the empty outside root element.
            if (list != null) {
                for (CutIntoFileSections cifs : list) {
                    //         <CutIntoFileSections>
                    xmlSerializer.startTag("", "CutIntoFileSections");

                    //             <urlString>
                    xmlSerializer.startTag("", "urlString");
                    xmlSerializer.text(cifs.getUrlString());
                    //             </urlString>
                    xmlSerializer.endTag("", "urlString");

                    //             <fileString>
                    xmlSerializer.startTag("", "fileString");
                    xmlSerializer.text(cifs.getFileString());
                    //             </fileString>
                    xmlSerializer.endTag("", "fileString");

                    //             <threadNum>
                    xmlSerializer.startTag("", "threadNum");
                    xmlSerializer.text(String.valueOf(cifs.getThreadNum()));
                    //             </threadNum>
                    xmlSerializer.endTag("", "threadNum");
                    //             <fileLength>
                    xmlSerializer.startTag("", "fileLength");
                    xmlSerializer.text(String.valueOf(cifs.getFileLength()));
                    //             </fileLength>
                    xmlSerializer.endTag("", "fileLength");

                    //             <fileSectionsList total="x">
                    xmlSerializer.startTag("", "fileSectionsList");
                    // total records the section count; readXML reads it into num, but each
                    // FileSection's num replaces it.
                    xmlSerializer.attribute("", "total", String.valueOf(cifs.getFileSectionsList().size()));

                    // Iterates threadNum times and reads section i each time, so the section list
                    // needs at least threadNum entries.
                    for (int i = 0; i <cifs.getThreadNum(); i++) {
                        //                 <FileSection num="i+1">
                        xmlSerializer.startTag("", "FileSection");
                        // Example: i=0 writes num="1", which readXML maps back to index 0.
                        xmlSerializer.attribute("", "num", String.valueOf(i + 1));

                        //                     <startPoint>
                        xmlSerializer.startTag("", "startPoint");
                        xmlSerializer.text(String.valueOf(cifs.getFileSectionsList().get(i).getStartPoint()));
                        //                     </startPoint>
                        xmlSerializer.endTag("", "startPoint");

                        //                     <endPoint>
                        xmlSerializer.startTag("", "endPoint");
                        xmlSerializer.text(String.valueOf(cifs.getFileSectionsList().get(i).getEndPoint()));
                        //                     </endPoint>
                        xmlSerializer.endTag("", "endPoint");

                        //                     <size>
                        xmlSerializer.startTag("", "size");
                        xmlSerializer.text(String.valueOf(cifs.getFileSectionsList().get(i).getSize()));
                        //                     </size>
                        xmlSerializer.endTag("", "size");

                        //                     <downloadedSize>
                        xmlSerializer.startTag("", "downloadedSize");
                        xmlSerializer.text(String.valueOf(cifs.getFileSectionsList().get(i).getDownloadedSize()));
                        //                     </downloadedSize>
                        xmlSerializer.endTag("", "downloadedSize");

                        //                     <downloaded>
                        xmlSerializer.startTag("", "downloaded");
                        // String.valueOf yields true or false, which Boolean.valueOf in readXML
                        // reads back.
                        xmlSerializer.text(String.valueOf(cifs.getFileSectionsList().get(i).getDownloaded()));
                        //                     </downloaded>
                        xmlSerializer.endTag("", "downloaded");

                        //                 </FileSection>
                        xmlSerializer.endTag("", "FileSection");
                    }
                    //             </fileSectionsList>
                    xmlSerializer.endTag("", "fileSectionsList");

                    //         </CutIntoFileSections>
                    xmlSerializer.endTag("", "CutIntoFileSections");
                }
            }
            //</outside>
            xmlSerializer.endTag("", "outside");
            // endDocument closes any open tags and flushes output into stringWriter before
            // toString.
            xmlSerializer.endDocument();

            return stringWriter.toString();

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
