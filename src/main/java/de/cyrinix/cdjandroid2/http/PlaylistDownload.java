/*
 * Queries the server's playlist over HTTP. GetIndex reads /playlist_update as plain text and
 * parses it as an integer, while Download parses /playlist_xml into PlaylistEntry objects. Both
 * use a 3 second connect and 5 second read timeout and disconnect in finally. They fail
 * differently: after logging the exception, GetIndex returns 0 and Download returns null.
 */
package de.cyrinix.cdjandroid2.http;

import android.util.Log;

import de.cyrinix.cdjandroid2.data.PlaylistEntry;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PlaylistDownload  {

    public static int GetIndex(String serverStr){
        int playlistIndex = 0;

        HttpURLConnection conn = null;
        InputStream input = null;
        Scanner sc = null;

        try{
            //Connect to CDJ
            URL url = new URL("http://" + serverStr + "/playlist_update");
            conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(5000);

            //Download and to string
            input = new BufferedInputStream(conn.getInputStream());
            sc = new Scanner(input);
            // \A matches only the start of input, so next() returns the whole response body as one
            // token; an empty body makes hasNext false and yields an empty string.
            sc.useDelimiter("\\A");
            String responseStr = sc.hasNext() ? sc.next() : "";

            if(sc != null) sc.close();
            if(input != null) input.close();

            //Parse result
            playlistIndex = Integer.parseInt(responseStr);
        }
        catch(Exception e){
            Log.e("CDJ", e.toString());
            return 0;
        }
        finally {
            if(conn != null) conn.disconnect();
        }

        return playlistIndex;
    }

    public static List<PlaylistEntry> Download(String serverStr){
        List<PlaylistEntry> entries = null;

        HttpURLConnection conn = null;
        InputStream input = null;

        try{
            //Prepare xml-parsing
            URL url = new URL("http://" + serverStr + "/playlist_xml");
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(5000);
            input = new BufferedInputStream(conn.getInputStream());
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            Document playlistXml = builder.parse(input);
            // Entries from current elements are added first and those from following elements
            // after them, so index 0 holds the current song whenever a current element exists.
            entries = new ArrayList<PlaylistEntry>();

            //Parse current node
            NodeList currentNodes = playlistXml.getElementsByTagName("current");
            for(int i = 0; i < currentNodes.getLength(); i++) {
                if (currentNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    Element song = (Element)currentNodes.item(i);

                    //Extract song parameters
                    String title = song.getAttribute("title");
                    String user = song.getAttribute("user");
                    String service = song.getAttribute("service");
                    // A missing or non-numeric duration throws NumberFormatException, and the
                    // catch-all below turns it into a null result for the whole playlist.
                    int duration = Integer.parseInt(song.getAttribute("duration"));

                    entries.add(new PlaylistEntry(title, duration, user, service));
                }
            }

            //Parse following node
            NodeList followingNodes = playlistXml.getElementsByTagName("following");
            // Same attribute extraction as for current, applied to each following element in
            // document order.
            for(int i = 0; i < followingNodes.getLength(); i++){
                if(followingNodes.item(i).getNodeType() == Node.ELEMENT_NODE){
                    Element song = (Element)followingNodes.item(i);

                    //Extract song parameters
                    String title = song.getAttribute("title");
                    String user = song.getAttribute("user");
                    String service = song.getAttribute("service");
                    int duration = Integer.parseInt(song.getAttribute("duration"));

                    entries.add(new PlaylistEntry(title, duration, user, service));
                }
            }

            if(input != null) input.close();
        }
        catch (Exception ex){
            Log.e("CDJ", ex.toString());
            return null;
        }
        finally {
            if(conn != null) conn.disconnect();
        }

        return entries;
    }
}
