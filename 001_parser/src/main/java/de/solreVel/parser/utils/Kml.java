/*
 * Builds a KML document from a list of access points and writes it either as a plain XML file or
 * as a KMZ zip that also holds three pin images. createKml lays out a shared set of styles and a
 * folder with one placemark per access point. saveToFile serializes that document. saveToKmzFile
 * runs saveToFile on a temporary file, then copies that file and the images into the archive.
 * Placemarks refer to StyleMap ids fixed in createKml, and the styles refer to image names that
 * must match the zip entry names.
 */
package de.solreVel.parser.utils;

import de.solreVel.parser.beans.Ap;
import de.solreVel.parser.exceptions.KmlException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Kml {

    /**
     * Each value is '#' followed by the id of a StyleMap built in createKml; if one is changed
     * without the other, placemarks no longer match a style.
     */
    private static final String WEPSTYLE = "#msn_wep-pushpin";
    private static final String WPASTYLE = "#msn_wpa-pushpin";
    private static final String NONESTYLE = "#msn_off-pushpin";
    private Vector<Ap> apList;
    /**
     * These are classpath resource paths read by saveToKmzFile. The setters change only where the
     * image bytes come from, because the zip entry names stay none.png, wep.png and wpa.png.
     */
    private String nonePic = "de/solreVel/parser/resources/none.png";
    private String wepPic = "de/solreVel/parser/resources/wep.png";
    private String wpaPic = "de/solreVel/parser/resources/wpa.png";

    /**
     * The list is stored as given, not copied, so changes made to it before a save appear in the
     * output.
     */
    public Kml(Vector<Ap> apList) {
        this.apList = apList;
    }

    public void saveToKmzFile(File kmz) throws KmlException {
        ZipOutputStream zipOutputStream = null;
        InputStream kmlStream = null, noneStream = null, wepStream = null, wpaStream = null;
        try {
            // One 1024-byte buffer serves all four copy loops; each loop writes only the count
            // that read returned, so a short final read adds no stale bytes.
            byte[] data = new byte[1024];
            int read = 0;

            //write zip stuff
            zipOutputStream = new ZipOutputStream(new FileOutputStream(kmz));

            //write kml
            File tmpFile = File.createTempFile("temp", "kml");
            // deleteOnExit removes the temporary file when the JVM exits if an exception skips the
            // delete call below.
            tmpFile.deleteOnExit();
            // A KmlException thrown by saveToFile reaches the first catch and is reported as a
            // temp-file failure.
            saveToFile(tmpFile);

            //entry
            ZipEntry kmlEntry = new ZipEntry("file.kml");
            kmlStream = new FileInputStream(tmpFile);
            zipOutputStream.putNextEntry(kmlEntry);
            while ((read = kmlStream.read(data, 0, data.length)) != -1) {
                zipOutputStream.write(data, 0, read);
            }
            zipOutputStream.closeEntry();
            kmlStream.close();

            //tmp kml löschen
            tmpFile.delete();


            // A null stream means the class loader found no resource at that path. It is raised as
            // FileNotFoundException and so reported as "Kmz file not Found". The same check guards
            // the wep and wpa images below.
            noneStream = getClass().getClassLoader().getResourceAsStream(nonePic);
            if (noneStream == null) {
                throw new FileNotFoundException("none.png not found in jar file.");
            }

            //entry
            ZipEntry nonePng = new ZipEntry("none.png");
            zipOutputStream.putNextEntry(nonePng);
            while ((read = noneStream.read(data, 0, data.length)) != -1) {
                zipOutputStream.write(data, 0, read);
            }
            zipOutputStream.closeEntry();
            noneStream.close();



            wepStream = getClass().getClassLoader().getResourceAsStream(wepPic);
            if (wepStream == null) {
                throw new FileNotFoundException("wep.png not found in jar file.");
            }

            //entry
            ZipEntry wepPng = new ZipEntry("wep.png");
            zipOutputStream.putNextEntry(wepPng);
            while ((read = wepStream.read(data, 0, data.length)) != -1) {
                zipOutputStream.write(data, 0, read);
            }
            zipOutputStream.closeEntry();
            wepStream.close();

            wpaStream = getClass().getClassLoader().getResourceAsStream(wpaPic);
            if (wpaStream == null) {
                throw new FileNotFoundException("wpa.png not found in jar file.");
            }

            //entry
            ZipEntry wpaPng = new ZipEntry("wpa.png");
            zipOutputStream.putNextEntry(wpaPng);
            while ((read = wpaStream.read(data, 0, data.length)) != -1) {
                zipOutputStream.write(data, 0, read);
            }
            zipOutputStream.closeEntry();
            wpaStream.close();

        } catch (KmlException ex) {
            throw new KmlException("Could not create tmp file: " + ex.getMessage());
        } catch (FileNotFoundException ex) {
            throw new KmlException("Kmz file not Found: " + ex.getMessage());
        } catch (IOException ex) {
            throw new KmlException("IO Error while creating kmz file: " + ex.getMessage());
        } finally {
            // Each input stream is closed again here so that one left open by an exception is
            // released; errors from these closes are ignored.
            for (InputStream stream : new InputStream[]{kmlStream, noneStream, wepStream, wpaStream}) {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException ex) {
                }
            }
            // Closing the zip stream also finishes the archive by writing its central directory;
            // if that fails, the caller gets a KmlException even though every entry was written.
            try {
                if (zipOutputStream != null) {
                    zipOutputStream.close();
                }
            } catch (IOException ex) {
                throw new KmlException("Could not close kmz file stream: " + ex.getMessage());
            }
        }
    }

    public void saveToFile(File file) throws KmlException {
        FileOutputStream fos = null;
        try {
            Document xmldoc = createKml();

            fos = new FileOutputStream(file);

            // The output method is XML with UTF-8 encoding and indenting on, one space per nesting
            // level.
            OutputFormat format = new OutputFormat("XML", "UTF-8", true);
            format.setIndent(1);
            format.setIndenting(true);

            XMLSerializer serializer = new XMLSerializer(fos, format);
            serializer.asDOMSerializer();
            serializer.serialize(xmldoc.getDocumentElement());

            // This close and the one in finally work together: the finally close covers paths
            // where an exception skips this one.
            fos.close();

        } catch (FileNotFoundException ex) {
            throw new KmlException("Kml file not Found: " + ex.getMessage());
        } catch (IOException ex) {
            throw new KmlException("IO Error while creating KML file: " + ex.getMessage());
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                throw new KmlException("Could not close kml file stream: " + ex.getMessage());
            }
        }
    }

    public Document createKml() throws KmlException {
        Document doc = null;
        try {
            // A new DOM document is built on every call, so repeated saves share no nodes.
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.setXmlVersion("1.0");

            Element kml = doc.createElement("kml");
            kml.setAttribute("xmlns", "http://earth.google.com/kml/2.1");

            Element document = doc.createElement("Document");
            Element fileName = doc.createElement("name");
            fileName.setTextContent("filename.kml");
            document.appendChild(fileName);

            // erzeuge die Styles
            document.appendChild(styleMap(doc, "msn_wpa-pushpin", "#sn_wpa-pushpin", "#sh_wpa-pushpin"));
            document.appendChild(style(doc, "sn_wpa-pushpin", "1.1", "wpa.png", 10, 2));
            document.appendChild(style(doc, "sh_wpa-pushpin", "1.3", "wpa.png", 10, 2));

            document.appendChild(styleMap(doc, "msn_off-pushpin", "#sn_off-pushpin", "#sh_off-pushpin"));
            document.appendChild(style(doc, "sn_off-pushpin", "1.1", "none.png", 10, 2));
            document.appendChild(style(doc, "sh_off-pushpin", "1.3", "none.png", 10, 2));

            document.appendChild(styleMap(doc, "msn_wep-pushpin", "#sn_wep-pushpin", "#sh_wep-pushpin"));
            document.appendChild(style(doc, "sn_wep-pushpin", "1.1", "wep.png", 10, 2));
            document.appendChild(style(doc, "sh_wep-pushpin", "1.3", "wep.png", 10, 2));

            Element folderElement = doc.createElement("Folder");
            Element folderName = doc.createElement("name");
            folderName.setTextContent("Wardriving-Forum.de KML-Export");
            folderElement.appendChild(folderName);

            // Placemarks follow list order; an empty list still gives a Folder that holds only its
            // name.
            for (int i = 0; i < apList.size(); i++) {
                Ap ap = apList.get(i);
                Element placemark = placemark(doc, ap);
                folderElement.appendChild(placemark);
            }

            document.appendChild(folderElement);

            kml.appendChild(document);
            doc.appendChild(kml);
        } catch (ParserConfigurationException ex) {
            throw new KmlException("Error while initiallizing XML document: " + ex.getMessage());
        }
        return doc;
    }

    /**
     * Builds one Placemark. Its description joins ESSID, BSSID and the label from
     * Ap.encryptionToString in the form "ESSID (BSSID, Encryption: label)", and its name element
     * is added with no text.
     */
    private Element placemark(Document doc, Ap ap) {
        Element apElement = doc.createElement("Placemark");
        Element desc = doc.createElement("description");
        desc.setTextContent(ap.getEssid() + " (" + ap.getBssid() + ", Encryption: " + Ap.encryptionToString(ap.getEncryption()) + ")");
        apElement.appendChild(desc);

        Element name = doc.createElement("name");
        apElement.appendChild(name);

        Element lookAt = doc.createElement("LookAt");
        Element lon = doc.createElement("longitude");
        lon.setTextContent(ap.getLon() + "");
        Element lat = doc.createElement("latitude");
        lat.setTextContent(ap.getLat() + "");
        // The LookAt view sits over the point at range 200, with tilt and heading both 0.
        Element range = doc.createElement("range");
        range.setTextContent("200");
        Element tilt = doc.createElement("tilt");
        tilt.setTextContent("0");
        Element heading = doc.createElement("heading");
        heading.setTextContent("0");
        lookAt.appendChild(lon);
        lookAt.appendChild(lat);
        lookAt.appendChild(range);
        lookAt.appendChild(tilt);
        lookAt.appendChild(heading);

        apElement.appendChild(lookAt);

        String enc;
        // Code 1 selects the WEP map and code 2 the WPA map; 0 and any other value fall through to
        // the open-network map.
        switch (ap.getEncryption()) {
            case 1:
                enc = WEPSTYLE;
                break;
            case 2:
                enc = WPASTYLE;
                break;
            default:
                enc = NONESTYLE;
                break;
        }

        Element styleUrl = doc.createElement("styleUrl");
        styleUrl.setTextContent(enc);
        apElement.appendChild(styleUrl);

        Element point = doc.createElement("Point");
        Element coord = doc.createElement("coordinates");
        // KML lists longitude first, so lon 13.4 and lat 52.5 give "13.4,52.5"; no altitude is
        // written.
        coord.setTextContent(ap.getLon() + "," + ap.getLat());
        point.appendChild(coord);
        apElement.appendChild(point);
        return apElement;
    }

    /**
     * Builds a Style with the given id. The icon href is a bare file name resolved inside the KMZ,
     * and under KML's lower-left origin the hotspot anchors the pin x pixels from the left edge
     * and y pixels from the bottom. An empty ListStyle is added after the IconStyle.
     */
    private Element style(Document doc, String id, String scale, String icon, int x, int y) {
        Element styleElement = doc.createElement("Style");
        styleElement.setAttribute("id", id);

        Element iconStyleElement = doc.createElement("IconStyle");
        Element scaleElement = doc.createElement("scale");
        scaleElement.setTextContent(scale);
        iconStyleElement.appendChild(scaleElement);

        Element iconElement = doc.createElement("Icon");
        Element iconHrefElement = doc.createElement("href");
        iconHrefElement.setTextContent(icon);
        iconElement.appendChild(iconHrefElement);
        iconStyleElement.appendChild(iconElement);

        Element hotSpotElement = doc.createElement("hotSpot");
        hotSpotElement.setAttribute("x", "" + x);
        hotSpotElement.setAttribute("y", "" + y);
        hotSpotElement.setAttribute("xunits", "pixels");
        hotSpotElement.setAttribute("yunits", "pixels");
        iconStyleElement.appendChild(hotSpotElement);


        styleElement.appendChild(iconStyleElement);


        Element listStyleElement = doc.createElement("ListStyle");
        styleElement.appendChild(listStyleElement);

        return styleElement;
    }

    /**
     * Builds a StyleMap with two Pairs, normal first and then highlight, each naming a Style by
     * its '#'-prefixed id; placemarks refer to this map, and it selects a Style by the pin's
     * state.
     */
    private Element styleMap(Document doc, String id, String normal, String highlight) {
        Element styleMapElement = doc.createElement("StyleMap");
        styleMapElement.setAttribute("id", id);

        Element normalPair = doc.createElement("Pair");

        Element normalKey = doc.createElement("key");
        normalKey.setTextContent("normal");
        normalPair.appendChild(normalKey);
        Element normalUrl = doc.createElement("styleUrl");
        normalUrl.setTextContent(normal);
        normalPair.appendChild(normalUrl);

        styleMapElement.appendChild(normalPair);

        Element highlightPair = doc.createElement("Pair");

        Element highlightKey = doc.createElement("key");
        highlightKey.setTextContent("highlight");
        highlightPair.appendChild(highlightKey);
        Element highlightUrl = doc.createElement("styleUrl");
        highlightUrl.setTextContent(highlight);
        highlightPair.appendChild(highlightUrl);

        styleMapElement.appendChild(highlightPair);

        return styleMapElement;
    }

    /**
     * Takes effect only for a later saveToKmzFile call; the archive entry is still named none.png,
     * so the style hrefs keep matching.
     */
    public void setNonePic(String nonePic) {
        this.nonePic = nonePic;
    }

    public void setWepPic(String wepPic) {
        this.wepPic = wepPic;
    }

    public void setWpaPic(String wpaPic) {
        this.wpaPic = wpaPic;
    }
}
