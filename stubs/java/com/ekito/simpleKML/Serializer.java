// Stand-in for simpleKML's Serializer: reads KML text (the Document's Placemarks with their
// name, description, styleUrl, category and Point) with the platform's DOM parser.
package com.ekito.simpleKML;

import com.ekito.simpleKML.model.Coordinate;
import com.ekito.simpleKML.model.Document;
import com.ekito.simpleKML.model.Kml;
import com.ekito.simpleKML.model.Placemark;
import com.ekito.simpleKML.model.Point;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

public class Serializer {

    public Kml read(String source) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(source))).getDocumentElement();
        Document document = new Document();
        Element documentElement = (Element) root.getElementsByTagName("Document").item(0);
        // Only Placemarks directly under the first Document are read, so those inside Folders are
        // skipped, unlike the library.
        for (Node node = documentElement.getFirstChild(); node != null; node = node.getNextSibling()) {
            if ("Placemark".equals(node.getNodeName())) {
                Element element = (Element) node;
                Placemark placemark = new Placemark(text(element, "name"), text(element, "description"),
                        text(element, "styleUrl"), text(element, "category"));
                // Any coordinates element, even a LineString's, becomes a Point here.
                String coordinates = text(element, "coordinates");
                if (coordinates != null) {
                    placemark.getGeometryList().add(new Point(new Coordinate(coordinates)));
                }
                document.getFeatureList().add(placemark);
            }
        }
        return new Kml(document);
    }

    private static String text(Element element, String tag) {
        Node node = element.getElementsByTagName(tag).item(0);
        return node != null ? node.getTextContent().trim() : null;
    }
}
