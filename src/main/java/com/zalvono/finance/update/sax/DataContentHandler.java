/*
 * Collects DataInformation objects while SAX walks version.xml. startDocument starts a new list,
 * each message start creates an object, the name and version ends fill it from the gathered text,
 * and the message end adds it to the list. The text buffer is cleared at every start and end tag,
 * so it holds only the text directly inside the current element. getListDataInfor returns null
 * until a document has started.
 */
package com.zalvono.finance.update.sax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX handler for version.xml, same grammar as PullParserReader: each message element, with its
 * name and version child tags, becomes a DataInformation.
 */
public class DataContentHandler extends DefaultHandler {
	private List<DataInformation> listDataInfor;
	private DataInformation dataInfor;
	private StringBuilder text = new StringBuilder();

	public List<DataInformation> getListDataInfor() {
		return listDataInfor;
	}

	@Override
	public void startDocument() throws SAXException {
		listDataInfor = new ArrayList<DataInformation>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A parser that is not namespace aware gives the tag name in qName only.
		String name = qName != null && qName.length() > 0 ? qName : localName;
		text.setLength(0);
		if ("message".equals(name)) {
			dataInfor = new DataInformation();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// The text of one element may arrive in several calls.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String name = qName != null && qName.length() > 0 ? qName : localName;
		if ("name".equals(name)) {
			// The text is kept untrimmed, so whitespace around the name reaches the object; name
			// and version tags must sit inside a message, or there is no object to set.
			dataInfor.setName(text.toString());
		} else if ("version".equals(name)) {
			dataInfor.setVersion(text.toString());
		} else if ("message".equals(name)) {
			listDataInfor.add(dataInfor);
		}
		text.setLength(0);
	}
}
