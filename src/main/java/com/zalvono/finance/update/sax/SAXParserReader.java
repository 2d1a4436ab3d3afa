/*
 * Parses an XML stream with the platform SAX parser, lets DataContentHandler collect
 * DataInformation entries, and returns that handler's list.
 */
package com.zalvono.finance.update.sax;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class SAXParserReader {
    public List<DataInformation>  readXMLSax(InputStream inStream){
        try{
            SAXParserFactory factory= SAXParserFactory.newInstance();
            SAXParser parser= factory.newSAXParser();
            DataContentHandler dataConHandler = new DataContentHandler();  //创建XML处理类的对象
            // parse returns only after the whole document has been handled, so the list is
            // complete when it is read on the next line.
            parser.parse(inStream, dataConHandler);//解析过程中回调该对象中的方法
            return dataConHandler.getListDataInfor();  //返回xml解析出来的数据信息
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null means parser setup or parsing failed; the finally block has already closed the
        // stream.
        return null;
    }
}
