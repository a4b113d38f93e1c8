/*
 * Parses an XML stream into a list of SfpxPageInfo objects, one for each SfpxPageInfo element
 * anywhere in the document. TC and ST are copied as strings, and DF and PI as integers when
 * present. Any exception, from parsing or from a non-numeric DF/PI, is printed and stops the loop.
 * The list built so far is then returned, so callers get a partial or empty list but never null.
 */
package brirorio.helpermax.util;

import android.content.Context;

import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import brirorio.wvp.messages.SfpxPageInfo;

public class DOM4XML_Utils {

	/**
	 * 遍历XML，并取得页面信息对象的属性
	 * 
	 @param inputFileStream
	 *            XML文件流
	 */
	public static ArrayList<SfpxPageInfo> queryXML(Context context, FileInputStream inputFileStream) {
		ArrayList<SfpxPageInfo> sfpxPageInfos = new ArrayList<SfpxPageInfo>();
		try {
			// DocumentBuilderFactory
			DocumentBuilderFactory dbBuilderFactory = DocumentBuilderFactory.newInstance();
			// DocumentBuilder基于DocumentBuilderFactory创建，并对XML文档进行分析
			DocumentBuilder dbBuilder = dbBuilderFactory.newDocumentBuilder();
			// DOM树
			Document document = dbBuilder.parse(inputFileStream);
			System.out.println("处理该文档的DomImplemention对象="+ document.getImplementation());
			// 页面信息标签节点
			NodeList pageinfoList = document.getElementsByTagName("SfpxPageInfo");
			for (int i = 0; i < pageinfoList.getLength(); i++) 
			{
				Element sfpxPageInfo = (Element) pageinfoList.item(i);
				SfpxPageInfo page = new SfpxPageInfo();

				// DOM getAttribute returns an empty string, not null, for an absent attribute.
				page.textContent = sfpxPageInfo.getAttribute("TC");
				page.speakText = sfpxPageInfo.getAttribute("ST");
				String dataFormat = sfpxPageInfo.getAttribute("DF");
				String pageIndex = sfpxPageInfo.getAttribute("PI");
				if (dataFormat != null && dataFormat.length() > 0) {
					// For example, "12" gives 12. A non-numeric value throws
					// NumberFormatException, which the catch below handles, so no later elements
					// are read.
					page.dataFormat = Integer.parseInt(dataFormat);
				}
				// PI is checked for length the same way, so a missing PI leaves the default
				// page index.
				if (pageIndex != null && pageIndex.length() > 0) {
					page.pageIndex = Integer.parseInt(pageIndex);
				}

				sfpxPageInfos.add(page);

			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return sfpxPageInfos;
	}

}
