/*
 * Parses an XML stream into a list of SfpxPageInfo objects, one per SfpxPageInfo element, in
 * document order. The TC and ST attributes become the text fields, and DF and PI are parsed as
 * integers when present. Any failure is printed and swallowed, so the caller always gets a list
 * back. That list may be empty, or may hold only the elements read before the failure.
 */
package com.brirorio.helpermax.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import brirorio.wvp.messages.SfpxPageInfo;

/**
 * 通过DOM处理XML的方式:将XML文档的所有内容读入内存形成DOM树。所以利用*这种方法处理是十分耗费内存的。
 * 但它可以方便的处理XML文档的内容结构
 * 一次装入整个文档、查看整个文档
 * 其比较适用于中小型XML文档
 */
// 属性使用
//  <SfpxPageInfo TC="..." ST="..." DF="0" PI="0"></SfpxPageInfo>
public class DOM4XML_Utils {
    public static ArrayList<SfpxPageInfo>  queryXML(Context context,FileInputStream fis) {
        ArrayList<SfpxPageInfo> sfpxPageInfos = new ArrayList<>();
        try {
            // 取得DocumentBuilderFactory实例
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            // 禁止解析外部实体
            try {
                // External general and parameter entity resolution is turned off before the
                // builder is created. If the parser rejects either feature, the factory keeps its
                // defaults and parsing goes on.
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // 解析器不支持该特性时沿用默认配置
            }
            // 从factory获取DocumentBuilder实例
            DocumentBuilder dbBuilder = dbFactory.newDocumentBuilder();
            // 将输入流的内容解析为一个 XML 文档,并且返回Document对象
            Document doc = dbBuilder.parse(fis);
            System.out.println("处理该文档的DomImplemention对象="
                    + doc.getImplementation());
            // NodeList
            // 按文档顺序返回具有给定标记名的所有 Element的列表
            NodeList nList = doc.getElementsByTagName("SfpxPageInfo");
            // 节点数组
            for (int i = 0; i < nList.getLength(); i++) {
                Element personElement = (Element) nList.item(i);
                SfpxPageInfo p = new SfpxPageInfo();
                p.textContent = personElement.getAttribute("TC");
                p.speakText = personElement.getAttribute("ST");
                String df = personElement.getAttribute("DF");
                String pi = personElement.getAttribute("PI");
                // getAttribute returns an empty string for a missing attribute, so this check
                // leaves dataFormat at its default. A non-numeric value such as "x" throws
                // NumberFormatException, which the outer catch absorbs, and the loop ends early
                // with the elements read so far.
                if( df!= null && df.length() > 0){
                    p.dataFormat = Integer.parseInt(df);
                }
                if( pi!= null && pi.length() > 0){
                    p.pageIndex = Integer.parseInt(pi);
                }
                sfpxPageInfos.add(p);
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sfpxPageInfos;
    }



}
