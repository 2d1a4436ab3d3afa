/*
 * Reads an XML stream with an Android pull parser into a list of DataInformation, one per message
 * element, holding that element's name and version text.
 */
package com.zalvono.finance.update.sax;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PullParserReader {
    private DataInformation dataInfor;
    private List<DataInformation> listDataInfor;
    private String Tag;

    public List<DataInformation>  readXMLPull(InputStream inStream){
        try{
            XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(inStream, "UTF-8");             //设置输入流 并指明编码方式


            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT://开始文档
                        // START_DOCUMENT is the first event, so the list exists before any message
                        // end tag adds to it.
                        listDataInfor = new ArrayList<DataInformation>();
                        break;
                    case XmlPullParser.START_TAG://开始标签
                        Tag = parser.getName();//返回当前标签名称
                        if ("message".equals(Tag)) {
                            dataInfor = new DataInformation();
                        }else if ("name".equals(Tag)){
                            // nextText reads the element's text and leaves the parser on its end
                            // tag; a name or version before the first message throws on the null
                            // dataInfor, and the method returns null.
                            dataInfor.setName(parser.nextText());
                        } else if ("version".equals(Tag)){
                            dataInfor.setVersion(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG://结束标签
                        if ("message".equals(parser.getName())) {
                            // Added at the end tag, so a message is added even when name or
                            // version is missing, carrying whatever was set.
                            listDataInfor.add(dataInfor);
                        }
                        break;
                }
                eventType = parser.next();// 读取下一个事件
            }
            return listDataInfor;
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                // Closed in every case, including when the list is returned.
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
