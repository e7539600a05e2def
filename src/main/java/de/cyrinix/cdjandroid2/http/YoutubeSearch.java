/*
 * Searches YouTube videos through a YouTube Data API client built once in the constructor. Search
 * asks for up to 20 video results and builds a YoutubeVideo for each one. It keeps only videos
 * whose thumbnail downloads, and any exception gives null instead of a list.
 */
package de.cyrinix.cdjandroid2.http;

import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;

import de.cyrinix.cdjandroid2.data.YoutubeVideo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class  YoutubeSearch {
    private YouTube YoutubeClient;

    public YoutubeSearch(){
        //Init Client
        YoutubeClient = new YouTube.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest request) throws IOException {
            }
        }).setRootUrl(System.getProperty("youtube.rootUrl", YouTube.DEFAULT_ROOT_URL))
                .setApplicationName("CdjForAndroid").build();
    }

    public List<YoutubeVideo> Search(String query){
        List<YoutubeVideo> youtubeResults = null;

        try {
            //Create request
            YouTube.Search.List search = YoutubeClient.search().list("id,snippet");
            search.setKey("YOUR_YOUTUBE_API_KEY");
            search.setQ(query);
            search.setType("video");
            // 20 is an upper bound; fewer items come back when the search matches fewer videos.
            search.setMaxResults(20L);
            SearchListResponse searchResponse = search.execute();

            //Parse results
            youtubeResults = new ArrayList<YoutubeVideo>();

            for(SearchResult res : searchResponse.getItems()){
                //Extract details
                String id = res.getId().getVideoId();
                String title = res.getSnippet().getTitle();
                String channel = res.getSnippet().getChannelTitle();
                String thumbAddr = res.getSnippet().getThumbnails().getDefault().getUrl();

                YoutubeVideo youtubeVid = new YoutubeVideo(id, title, channel, thumbAddr);

                //Download thumbnail
                if(youtubeVid.downloadThumbnail()) {
                    youtubeResults.add(youtubeVid);
                }
            }
        }
        catch (Exception e) {
            Log.e("LOG_TAG", e.toString());
            youtubeResults = null;
        }

        return youtubeResults;
    }
}
