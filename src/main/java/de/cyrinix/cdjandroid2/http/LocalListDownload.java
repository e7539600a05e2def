/*
 * Fetches the server's local song list over HTTP from /local_xml and parses it as XML into
 * LocalSong objects. Each element named entry supplies the id, title, artist and album attributes.
 * Network and XML errors are logged and give a null result, so callers must tell null (failed)
 * apart from an empty list (no entries).
 */
package de.cyrinix.cdjandroid2.http;

import android.util.Log;

import de.cyrinix.cdjandroid2.data.LocalSong;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LocalListDownload {

    public static List<LocalSong> DownloadList(String server){
        List<LocalSong> localSongList = null;
        HttpURLConnection conn = null;
        InputStream input = null;

        try{
            //Create converter and connect to server
            URL url = new URL("http://" + server + "/local_xml");
            conn = (HttpURLConnection) url.openConnection();
            // Waits at most 3 seconds to connect and 5 seconds between reads, so an unreachable
            // server fails quickly instead of blocking.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(5000);

            //Download local list
            input = new BufferedInputStream(conn.getInputStream());

            //Prepare XML-Parsing
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = builderFactory.newDocumentBuilder();

            //Parse and get entry nodes
            Document localXml = builder.parse(input);
            // getElementsByTagName searches the whole document, so entry elements are found at any
            // depth and returned in document order.
            NodeList entryNodes = localXml.getElementsByTagName("entry");

            localSongList = new ArrayList<LocalSong>();
            for(int i = 0; i < entryNodes.getLength(); i++){
                //Check node type
                if(entryNodes.item(i).getNodeType() == Node.ELEMENT_NODE){
                    Element entryElem = (Element)entryNodes.item(i);

                    //Extract song properties
                    int songId = Integer.parseInt(entryElem.getAttribute("id"));
                    String title = entryElem.getAttribute("title");
                    String interpret = entryElem.getAttribute("artist");
                    String album = entryElem.getAttribute("album");

                    localSongList.add(new LocalSong(songId, title, interpret, album));
                }
            }

            if(input != null) input.close();
        }
        catch (IOException ex){
            Log.e("CDJ", ex.toString());
            return null;
        }
        catch (ParserConfigurationException ex){
            Log.e("CDJ", ex.toString());
            return null;
        }
        catch (SAXException ex){
            Log.e("CDJ", ex.toString());
            return null;
        }
        finally {
            // Runs after success and after each caught failure, releasing the connection before
            // the method returns.
            if(conn != null) conn.disconnect();
        }

        return localSongList;
    }
}
