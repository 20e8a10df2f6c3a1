/*
 * Builds every list row by inflating a new view, then fills it one of two ways. When the static
 * MoviesFromOnline.isEmptyResult flag is set, each row gets the same fixed message. Otherwise it
 * parses the shared XML in MoviesListActivity.XMLapikey and reads the Video element at the row's
 * position for name, size, folder and download file name. The size becomes whole megabytes and the
 * name is split into spaced words. A .mp_ file name together with the static streamingEnabled flag
 * picks the hint and icon, colours alternate by position, and displayDensity sizes the thumbnail.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesFromOnline;
import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.R;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.net.ContentUtils;
import app.util.AppUtils;

/**
 * Row adapter for the online movie list. Each string in names is one row; the row at a
 * given position reads the Video element at the same index in MoviesListActivity.XMLapikey.
 */
public final class OnlineMovieListAdapter extends ArrayAdapter<String> {

    /**
     * The owning activity supplies the inflater service for each row.
     */
    public final MoviesFromOnline activity;
    /**
     * These colour strings are parsed by Color.parseColor on each row, so they must stay in a form
     * it accepts, such as #rrggbb.
     */
    public final String oddRowBackground = "#cdfff4";
    public final String oddRowTextColor = "#000000";
    public final String evenRowBackground = "#e7fff9";
    public final String evenRowTextColor = "#000000";

    /** Counts getView calls; the row striping follows the position. */
    public int rowIndex = 0;

    /**
     * names only gives ArrayAdapter its item count and items; row text comes from the XML, so each
     * position must have a matching Video element.
     */
    public OnlineMovieListAdapter(MoviesFromOnline context, String[] names) {
        super(context, R.layout.list_single_thumbnail, names);

        this.activity = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false so the list attaches the row itself, and a fresh row is built on
        // each call.
        View rowView = inflater.inflate(R.layout.list_single_thumbnail, parent, false);

        ImageView imageView = rowView.findViewById(R.id.thumbnail);
        TextView nameTextView = rowView.findViewById(R.id.thumbnail_text);
        TextView sizeTextView = rowView.findViewById(R.id.keywords_text);

        String movieSize = "";

        // The flag is static, so while it is set every position shows this same message.
        if(MoviesFromOnline.isEmptyResult){
            nameTextView.setText("No more downloads available.");
            sizeTextView.setText("Looks like you have downlaoded all the Content we had. Please check back again later.");
            imageView.setImageResource(R.drawable.ic_self_development);
        }else{
            // Playlist as xml data
            String xml = MoviesListActivity.XMLapikey;

            // Load and Parse data with DOM Parser
            DocumentBuilder builder = null;
            Document xmlDoc = null;
            try {

                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

                builder = builderFactory.newDocumentBuilder();

                InputSource xmlReader = new InputSource();
                xmlReader.setCharacterStream(new StringReader(xml));
                // The whole XML string is parsed again for each row; if parsing throws, the empty
                // catch leaves xmlDoc null and the next step fails.
                xmlDoc = builder.parse(xmlReader);

            } catch (ParserConfigurationException | SAXException | IOException e) {}

            NodeList videos = xmlDoc.getElementsByTagName("Video");

            // position picks the Video element in document order, so it must be below the element
            // count or video is null.
            Element video = (Element) videos.item(position);
            Node nameNode = video.getElementsByTagName("Name").item(0);
            String name = "";
            if(nameNode == null){
                // A missing Name shows a toast but keeps the empty name, so the row still renders.
                Toast.makeText(getContext(), "SGX3120 Ignored link without file name.", Toast.LENGTH_LONG).show();
            }else{
                name = nameNode.getTextContent();
            }

            // --- Size of media file ---
            final Node sizeNode = video.getElementsByTagName("Size").item(0);
            String size = "";
            if (sizeNode != null) {
                if(sizeNode.hasChildNodes()){
                    Node child = sizeNode.getFirstChild();
                    // Only the first text node under Size is used.
                    while (child != null){
                        if(child.getNodeType() == Node.TEXT_NODE){
                            size = child.getNodeValue();
                            break;
                        }
                        child = child.getNextSibling();
                    }
                }
            }
            size = size.trim();
            final long sizeMb;
            if (!size.equals("")) {
                // A digits-only value counts as bytes: 5242880 / 1024 / 1024 = 5 MB, and integer
                // division makes 1572864 give 1. A value beyond long range makes parseLong throw.
                if(TextUtils.isDigitsOnly(size)){
                    sizeMb = (Long.parseLong(size) / 1024) / 1024;
                }else{
                    // Other text, such as a unit-suffixed size, goes through
                    // ContentUtils.parseFileSize; its result is taken as bytes and converted the
                    // same way.
                    String bytes = Long.toString(ContentUtils.parseFileSize(size));
                    sizeMb = (Long.parseLong(bytes) / 1024) / 1024;
                }
            }else{
                // -1 marks a blank or missing Size; like any size under 1 MB, it falls into the
                // "Less than 1 MB" text below.
                sizeMb = -1;
            }
            // --- END Size of media file ---

            String folder = "";
            Node folderNode = video.getElementsByTagName("SubFolder1stLevel").item(0);
            if(folderNode == null){
                Toast.makeText(getContext(), "SGX2910 Cannot download link without parent folder.", Toast.LENGTH_LONG).show();
            }else{
                folder = folderNode.getTextContent();
            }

            String fileName = "";
            Node fileNameNode = video.getElementsByTagName("DownloadFileName").item(0);
            if(fileNameNode == null){
                Toast.makeText(getContext(), "SGX2650 Link without download file name.", Toast.LENGTH_LONG).show();
            }else{
                fileName = fileNameNode.getTextContent();
            }

            String hint = "(Click To Download)";
            // A ".mp_" download name offers streaming only while streamingEnabled is set. The icon below
            // checks the same condition.
            if(fileName.contains(".mp_")){
                if(MoviesListActivity.streamingEnabled){
                    hint = "(Click To Download/Stream)";
                }
            }

            if(sizeMb > 0){
                movieSize = "Size: " + Long.toString(sizeMb) + " MB. " + hint;
            }else{
                movieSize = "Size: Less than 1 MB. " + hint;
            }

            // Split the file name into words at case and digit boundaries
            String[] words = name.split("(?<!(^|[A-Z0-9]))(?=[A-Z0-9])|(?<!(^|[^A-Z]))(?=[0-9])|(?<!(^|[^0-9]))(?=[A-Za-z])|(?<!^)(?=[A-Z][a-z])");
            String dispFileName = "";
            for (String word : words) {
                dispFileName = AppUtils.concat3(dispFileName, word, " ");
            }
            // The title is folder/words, so a missing folder leaves it starting with a slash.
            nameTextView.setText(folder + "/" + dispFileName);
            sizeTextView.setText(movieSize);

            // Even positions take the even colours. Both text colours are set again on each
            // call.
            if(position % 2 == 0) {
                nameTextView.setTextColor(Color.parseColor(evenRowTextColor));
                sizeTextView.setTextColor(Color.parseColor(evenRowTextColor));
                rowView.setBackgroundColor(Color.parseColor(evenRowBackground));
            }else{
                nameTextView.setTextColor(Color.parseColor(oddRowTextColor));
                sizeTextView.setTextColor(Color.parseColor(oddRowTextColor));
                rowView.setBackgroundColor(Color.parseColor(oddRowBackground));
            }
            // rowIndex is only incremented; nothing here reads it.
            rowIndex++;

            if (fileName.contains(".mp_")) {
                if (MoviesListActivity.streamingEnabled) {
                    imageView.setImageResource(R.drawable.ic_movie_item_play_blue);
                }else {
                    imageView.setImageResource(R.drawable.ic_movie_item_download_blue);
                }
            } else {
                imageView.setImageResource(R.drawable.ic_movie_item_download_blue);
            }

            // The thumbnail is 60 by 45 density units, so at density 2.0 it is 120 by 90 pixels,
            // while the margins stay in raw pixels.
            float density = MoviesListActivity.displayDensity;

            int mediaWidth = (int)(60 * density);
            int mediaHeight = (int)(45 * density);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mediaWidth, mediaHeight);
            lp.setMargins(10, 0, 25, 0);

            imageView.setLayoutParams(lp);
        }


        // In the empty case colours, size and thumbnail layout keep their layout defaults.
        return rowView;
    }



}
