/*
 * Shows a paged, folder-filterable list of the videos described by the XML string
 * MoviesListActivity.XMLTvList, leaving out those whose download file name already appears under
 * the storage tree MoviesListActivity.storageDirMovies, and starts a download for a chosen video.
 * InitializeList rebuilds the whole screen on every call: it parses the XML, fills the folder
 * spinner, prunes the DOM by stored files, then by selectedFolder, then to the current page,
 * stores what remains in MoviesListActivity.XMLapikey and hands the names to the list adapter.
 * Focus changes, the Next, Back and Go buttons and readSpinnerValue all lead into InitializeList,
 * and they share position, pageAction and selectedFolder between calls. createNewDownload checks
 * free space, the target subfolder and the file name, then uses the bound DownloadBinder, or
 * starts and binds DownloadService when none is set.
 */
package android.SecureOfflineEdition;

import app.util.AppUtils;

import dialog.DialogTask;

import androidx.documentfile.provider.DocumentFile;

import app.activation.DialogButtonListener;
import app.activation.DownloadBinder;
import app.activation.ItemClickListener;
import app.activation.ItemSelectionListener;
import app.activation.OnlineMovieListAdapter;
import app.activation.ServiceConnectionHandler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Debug;
import android.provider.DocumentsContract;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStatVfs;
import android.view.Display;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MoviesFromOnline extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Set true by InitializeList when the current page has no names, in which case the list gets a
	 * single placeholder row instead.
	 */
	public static boolean isEmptyResult;
	public static int selectedIndex;
	/**
	 * Set by createNewDownload to the tree URI string with the encoded subfolder appended, before
	 * the file name is checked.
	 */
	public static String downloadPath = "";
	public static String downloadFileName = "";
	/**
	 * These views are looked up again after each setContentView in InitializeList, because every
	 * rebuild inflates a new layout.
	 */
	public Button next;
	public Button back;
	public Button go;
	public TextView statusText;
	public ListView theList;
	// single letters used to assemble the user-visible messages
	public final String vowelE = "e";
	public final String vowelA = "a";
	public final String vowelU = "u";
	public final String vowelI = "i";
	public final String vowelO = "o";
	/**
	 * Empty means no filter. Otherwise only Videos whose SubFolder1stLevel text equals this value
	 * survive InitializeList.
	 */
	public String selectedFolder = "";
	/**
	 * Index of the first video on the current page. Next and Back step it by pageSize.
	 */
	public int position = 0;
	/**
	 * Starts at 7 but InitializeList overwrites it with display height / 70 before paging, e.g.
	 * 1280 px gives 18.
	 */
	public int pageSize = 7;
	/**
	 * Holds "Next", "Back", "" or "Refresh". InitializeList sets "Refresh" after every build, so a
	 * rebuild with no button press goes back to item 0.
	 */
	public String pageAction = "";
	/**
	 * While null, createNewDownload starts and binds DownloadService instead of calling
	 * startDownload.
	 */
	public DownloadBinder service = null;
	public final ServiceConnectionHandler serviceConnection = new ServiceConnectionHandler(this, 0);
	public String downloadUrl = "";
	public String downloadTitle = "";
	/**
	 * Tag names of the child elements read from each Video element.
	 */
	public final String tagDownloadUrl = "DownloadURL";
	public final String tagDownloadFileName = "DownloadFileName";
	public final String tagSubFolder = "SubFolder1stLevel";

	/**
	 * The spinner's first entry is the show-all label, whose id is 0 in an ArrayAdapter, so
	 * choosing it clears the folder filter. pageAction is reset first so the filtered list opens at item
	 * 0.
	 */
	public final void readSpinnerValue() {
		// get dropdown value
		pageAction = "";

		Spinner spinner = findViewById(R.id.spinner_rectype);

		long selectedId = spinner.getSelectedItemId();
		if (selectedId != 0) {
			// The item text is the folder name that InitializeList put into the spinner adapter.
			selectedFolder = spinner.getSelectedItem().toString();
		} else {
			selectedFolder = "";
		}

		InitializeList();
	}

	/**
	 * Next and Back set pageAction so InitializeList steps from position. Go goes through
	 * readSpinnerValue, which clears pageAction, so a new filter opens at the first page.
	 */
	@Override
	public final void onClick(View view) {
		if (view == next) {
			pageAction = "Next";
			InitializeList();
		} else if (view == back) {
			pageAction = "Back";
			InitializeList();
		} else if (view == go) {
			readSpinnerValue();
		}
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus gain. The list is rebuilt only when the "caller" extra matches one
		// of two activity names assembled from letters below. A missing extra is read as "" and
		// matches neither, so the screen is left as it is.
		if (hasFocus) {

			String caller = getIntent().hasExtra("caller") ? getIntent().getStringExtra("caller") : "";
			StringBuilder activityName = new StringBuilder("M");
			activityName.append(vowelO);
			activityName.append("v");
			activityName.append(vowelI);
			AppUtils.appendAll(activityName, vowelE, "sL", vowelI, "stAct");

			// The same builder is extended with more letters before the comparison, so the name
			// compared here is longer than the one built just above.
			if (caller.equals(activityName.append(vowelI).append("v").append(vowelI).append("ty").toString())) {

				theList = findViewById(R.id.movieheader);

				View header = getLayoutInflater().inflate(R.layout.homemembers_list3,
						theList, false);
				// Any exception from addHeaderView is ignored so the list is still built.
				try {
					theList.addHeaderView(header, null, false);
				} catch (Exception e) {
				}

				InitializeList();
			}
			String downloaderName = "D" + vowelO + "wnl" + vowelO + vowelA + "d" + vowelE + "r";

			if (downloaderName.equals(caller)) {
				InitializeList();
			}
		}
	}

	public final void InitializeList() {
		MoviesListActivity.exitHandled = false;
		MoviesFromOnline.this.setContentView(R.layout.homemembers_list3);

		isEmptyResult = false;
		// get list of files in selected folder
		DocumentFile.fromTreeUri(this, Uri.parse(MoviesListActivity.storageDirMovies)).listFiles();
		// get complete list records in XML format
		Document listXml = parseXML(MoviesListActivity.XMLTvList);

		// Videos are dropped with removeChild on the document element, so each Video must be a
		// direct child of it, or removeChild throws a DOMException.
		Node listRoot = listXml.getDocumentElement();
		NodeList items = listXml.getElementsByTagName("Video"); // items
		ArrayList<String> folderNames = new ArrayList<String>();
		// loop all videos in the XML document
		folderNames.add("Sh" + vowelO + "w All");

		// Collects the distinct SubFolder1stLevel values in first-seen order, e.g. folders A, B, A
		// give [show-all, A, B]. A Video without that tag raises a toast and adds nothing.
		for (int i = 0; i < items.getLength(); i++) {

			// get Node
			Node item = items.item(i);
			// check for element
			if (item.getNodeType() == Node.ELEMENT_NODE) {
				// access sub elements
				Element video = (Element) item;

				Node subFolderNode = video.getElementsByTagName(tagSubFolder).item(0);
				if (subFolderNode == null) {
					StringBuilder message = AppUtils.newBuilder("SGX5110 Ign", vowelO, "r", vowelE, "d l");
					AppUtils.appendAll(message, vowelI, "nk w", vowelI, "th");
					message.append(vowelO);
					AppUtils.appendAll(message, vowelU, "t p", vowelA, "r");
					AppUtils.appendAll(message, vowelE, "nt f", vowelO, "ld");
					Toast.makeText(MoviesFromOnline.this,
							message.append(vowelE).append("r.").toString(),
							Toast.LENGTH_LONG).show();
				} else {
					String folderName = subFolderNode.getTextContent();
					if (!folderNames.contains(folderName)) // check item enlisted earlier or not
					{
						folderNames.add(folderName);
					}
				}
			}
		}

		Spinner dynamicSpinner = findViewById(R.id.spinner_rectype);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				getApplicationContext(), android.R.layout.simple_spinner_item,
				folderNames);

		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		dynamicSpinner.setAdapter(dataAdapter);

		dynamicSpinner.setOnItemSelectedListener(new ItemSelectionListener(0, this));

		// get list of files in selected folder recursively
		ArrayList<String> storedFiles = new ArrayList<String>();
		// Fills storedFiles with the URI string of every file in the tree, including all nested
		// folders.
		listf(MoviesListActivity.storageDirMovies, storedFiles);

		// remove files which are already downloaded
		// DELETE FROM XML
		int count = 0;
		// A Video counts as downloaded when its DownloadFileName occurs as a substring of any
		// stored URI, either raw or with %20 and %2C decoded. For example, "My Film.mp4" matches a
		// URI ending "My%20Film.mp4". count tallies the Videos that are kept.
		for (int i = 0; i < items.getLength(); i++) {
			// get Node
			Node item = items.item(i);
			// check for element
			if (item.getNodeType() == Node.ELEMENT_NODE) {

				// access sub elements
				Element video = (Element) item;

				// Each Video must have a DownloadFileName child, since item(0) is dereferenced
				// without a null check.
				String fileName = video.getElementsByTagName(tagDownloadFileName)
						.item(0).getTextContent();

				boolean isStored = false;

				// search on storage for this file, also with decoded spaces and commas
				for (int j = 0; j < storedFiles.size(); j++) {
					String storedFile = storedFiles.get(j);
					String decoded = storedFile.replace("%20", " ").replace("%2C", ",");

					if (storedFile.indexOf(fileName) != -1 || decoded.indexOf(fileName) != -1) {

						isStored = true;

						break;
					}
				}
				// remove existing film from list
				if (isStored == true) {

					listRoot.removeChild(video);

				} else {
					count = count + 1;
				}
			}
		}

		// check SELECTED ITEM FROM SPINNER
		Node folderRoot = listXml.getDocumentElement();
		NodeList folderItems = listXml.getElementsByTagName("Video"); // items
		int selectedCount = 0;
		// Filtering runs only when a folder is selected. Each pass also moves the spinner to that
		// folder's adapter position, so the rebuilt dropdown shows the active filter.
		// selectedCount tallies the Videos in that folder.
		for (int i = 0; i < folderItems.getLength(); i++) {

			// get Node
			Node item = folderItems.item(i);
			// check for element
			if (item.getNodeType() == Node.ELEMENT_NODE && !selectedFolder.equals("")) {

				int pos = ((ArrayAdapter<String>) dynamicSpinner.getAdapter())
						.getPosition(selectedFolder);
				dynamicSpinner.setSelection(pos);

				// access sub elements
				Element video = (Element) item;
				Node subFolderNode = video.getElementsByTagName(tagSubFolder).item(0);
				if (subFolderNode == null) {
					StringBuilder message = AppUtils.newBuilder("SGX2375 Ign", vowelO, "r", vowelE, "d l");
					AppUtils.appendAll(message, vowelI, "nk w", vowelI, "th");
					AppUtils.appendAll(message, vowelO, vowelE, "t p", vowelA);
					AppUtils.appendAll(message, "r", vowelE, "nt f", vowelO);

					Toast.makeText(
							MoviesFromOnline.this,
							AppUtils.appendAndGet(message, "ld", vowelE, "r."),
							Toast.LENGTH_LONG).show();
				} else {
					String folderName = subFolderNode.getTextContent();
					if (!selectedFolder.equals(folderName)) // keep only the selected folder
					{

						folderRoot.removeChild(video);
					} else {
						selectedCount = selectedCount + 1;
					}
				}
			}
		}

		// PAGINATION SECTION
		// get WINDOW/DISPLAY SIZE
		Display display = getWindowManager().getDefaultDisplay();
		display.getWidth();
		// limit list items as per DEVICE SIZE
		pageSize = display.getHeight() / 70;

		Node pageRoot = listXml.getDocumentElement();
		NodeList pageItems = listXml.getElementsByTagName("Video"); // items
		int startItem;
		// Back steps one page down and Next one page up. Any other non-empty pageAction falls back to 0.
		if (pageAction.equals("Back")) {

			startItem = position - pageSize;

		} else {

			startItem = 0;

		}

		// Example: position 18 and pageSize 18 give startItem 36 for Next and 0 for Back.
		if (pageAction.equals("Next")) {

			startItem = position + pageSize;

		}

		if (pageAction.equals("")) {

			startItem = 0;

		}

		int pageCount = 0;
		int shown = 0;
		// Keeps element Videos whose index is at least startItem, up to pageSize of them, and
		// removes every other one from the root.
		for (int i = 0; i < pageItems.getLength(); i++) {
			// get Node
			Node item = pageItems.item(i);
			// check for element
			if (item.getNodeType() == Node.ELEMENT_NODE) {
				if ((i >= startItem) && (shown < pageSize)) {
					shown = shown + 1;
					pageCount = pageCount + 1;
				} else {
					pageRoot.removeChild(item);
					continue;
				}
			}
		}
		
		// Remembered so the next Next or Back click moves from this page; a refresh lists the first.
		position = startItem;
		pageAction = "Refresh";
		
		// The loop below fills one slot per remaining Video, so the number of Videos left must
		// equal pageCount. getElementText gives "" for a Video without Name.
		String names[] = new String[pageCount];
		NodeList pageVideos = pageRoot.getOwnerDocument().getElementsByTagName("Video");
		for (int i = 0; i < pageVideos.getLength(); i++) {
			Element video = (Element) pageVideos.item(i);
			names[i] = getElementText(video, "Name");

		}

		// Serialises the pruned document without an XML declaration into the static
		// MoviesListActivity.XMLapikey, so that string holds only the Videos of the current page.
		TransformerFactory transFactory = TransformerFactory.newInstance();
		Transformer transformer = null;
		try {
			transformer = transFactory.newTransformer();
		} catch (TransformerConfigurationException e) {

		}

		StringWriter buffer = new StringWriter();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		try {
			transformer.transform(new DOMSource(pageRoot), new StreamResult(buffer));
		} catch (TransformerException e) {

		}

		MoviesListActivity.XMLapikey = buffer.toString();

		String rows[] = names;

		// When the page is empty, the adapter still gets one placeholder row, and isEmptyResult
		// marks that case.
		if (rows.length < 1) {
			isEmptyResult = true;
			rows = new String[1];
			rows[0] = "N" + "m";
		}

		next = findViewById(R.id.next);

		back = findViewById(R.id.back);

		go = findViewById(R.id.go);

		statusText = findViewById(R.id.tvMode);

		// The status shows startItem, the page end and the total. Without a filter the total is
		// count, the number of Videos not yet stored. Example: startItem 0, pageSize 18 and count
		// 40 show 0 to 18 of 40 and enable Next. On the last page the end becomes the total and
		// Next is disabled.
		if (selectedFolder.equals("")) {
			if (pageSize + startItem < count) {
				StringBuilder status = AppUtils.newBuilder("Sh", vowelO, "w", vowelI, "ng ");
				AppUtils.appendAll(status, vowelI, "t", vowelE, "ms ");
				statusText.setText(status.append(startItem).append(" to ")
						.append(startItem + pageSize).append(" of ")
						.append(count).toString());

				next.setEnabled(true);
				next.setOnClickListener(this);
			} else {
				StringBuilder status = AppUtils.newBuilder("Sh", vowelO, "w", vowelI, "ng ");
				AppUtils.appendAll(status, vowelI, "t", vowelE, "ms ");
				statusText.setText(status.append(startItem).append(" to ")
						.append(count).append(" of ").append(count).toString());

				next.setEnabled(false);

			}

		} else {

			// With a folder filter the same rule uses selectedCount as the total.
			if (pageSize + startItem < selectedCount) {
				StringBuilder status = AppUtils.newBuilder("Sh", vowelO, "w", vowelI, "ng ");
				AppUtils.appendAll(status, vowelI, "t", vowelE, "ms ");
				statusText.setText(status.append(startItem).append(" to ")
						.append(startItem + pageSize).append(" of ")
						.append(selectedCount).toString());

				next.setEnabled(true);
				next.setOnClickListener(this);
			} else {
				StringBuilder status = AppUtils.newBuilder("Sh", vowelO, "w", vowelI, "ng ");
				AppUtils.appendAll(status, vowelI, "t", vowelE, "ms ");
				statusText.setText(status.append(startItem).append(" to ")
						.append(selectedCount).append(" of ")
						.append(selectedCount).toString());

				next.setEnabled(false);

			}

		}

		// position already holds this page's startItem, so Back is enabled on any page after the
		// first.
		if (position > 0) {
			back.setEnabled(true);
			back.setOnClickListener(this);
		} else {

			back.setEnabled(false);

		}

		go.setOnClickListener(this);

		// refuse to run in debuggable builds or under a debugger
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			finish();
		}

		if (Debug.isDebuggerConnected()) {
			finish();
		}

		// The adapter gets the page names, or the single placeholder row.
		OnlineMovieListAdapter adapter = new OnlineMovieListAdapter(this, rows);

		theList = findViewById(R.id.movielist);
		theList.setAdapter(adapter);

		theList.setOnItemClickListener(new ItemClickListener(0, this));
	}

	/**
	 * Returns the value of the first text child of the first descendant named childNodeName,
	 * skipping other child nodes. For example, <Name><b/>Film</Name> gives "Film". Returns "" when
	 * there is no such element, it has no children, or none of its children is text.
	 */
	public static String getElementText(Element parentNode, String childNodeName) {
		NodeList nl = parentNode.getElementsByTagName(childNodeName);
		Node exists = nl.item(0);
		Node aChild = null;
		if ((exists != null) && (exists.hasChildNodes())) {
			aChild = exists.getFirstChild();
		} else {
			return "";
		}
		while (aChild != null) {
			if (aChild.getNodeType() == Node.TEXT_NODE) {
				return (aChild.getNodeValue());
			}
			aChild = aChild.getNextSibling();
		}
		return "";
	}// end get elementText

	/**
	 * Shows a modal alert with the given message and an OK button handled by DialogButtonListener.
	 */
	public final void showWriteError(String message) {

		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("Unable to write to path");
		dialog.setMessage(message);
		dialog.setButton("OK", new DialogButtonListener(1));

		dialog.setIcon(R.drawable.ic_action_problem);
		dialog.show();

	}

	/**
	 * Runs a DialogTask with the given action on a new background thread. createNewDownload passes
	 * "D" after it starts a download.
	 */
	public final void startRefreshTask(String action) {

		// execute this when the downloader must be fired
		Runnable task = new DialogTask(MoviesFromOnline.this, action, 6, false);
		Thread myThread = new Thread(task);
		myThread.start();

	};

	/**
	 * Parses the string with a default DocumentBuilderFactory. All three exceptions are swallowed,
	 * so a configuration failure or input that is not well-formed XML returns null, and callers
	 * must handle that.
	 */
	public final Document parseXML(String xml) {

		Document parsedXMLDoc = null;
		String XMLStr = xml;
		DocumentBuilderFactory docBuilderFactory = null;
		DocumentBuilder docBuilder = null;
		docBuilderFactory = DocumentBuilderFactory.newInstance();
		try {
			docBuilder = docBuilderFactory.newDocumentBuilder();

			InputSource source = null;
			source = new InputSource();
			source.setCharacterStream(new StringReader(XMLStr));
			try {

				parsedXMLDoc = docBuilder.parse(source);
			} catch (IOException e) {
			} catch (SAXException se) {
			}
		} catch (ParserConfigurationException pce) {

		}
		return parsedXMLDoc;
	}

	/**
	 * Recurses into entries for which isDirectory() is true and appends the getUri() string of all others. The
	 * list is only appended to, so pass a fresh one.
	 */
	public final void listf(String directoryName, ArrayList<String> arrayList) {

		Uri myUri = Uri.parse(directoryName);

		DocumentFile directory = DocumentFile.fromTreeUri(getApplicationContext(), myUri);

		directory.listFiles();

		for (DocumentFile file : directory.listFiles()) {
			if (file.isDirectory()) {
				String myString = file.getUri().toString();

				listf(myString, arrayList);
			} else {

				arrayList.add(file.getUri().toString());

			}
		}

	}

	/**
	 * fileSize must parse as a whole number once "MB" is removed. Downloads stop early with a
	 * toast when space is short, the subfolder cannot be created, or fileName lacks "_sz_".
	 */
	public final void createNewDownload(String fileSize, String url,
			String subFolder, String title, String fileName) {

		StringBuilder canDwnlBuilder = new StringBuilder("St");
		canDwnlBuilder.append(vowelA);
		canDwnlBuilder.append("rt");
		canDwnlBuilder.append(vowelI);
		canDwnlBuilder.append("ng D");
		AppUtils.appendAll(canDwnlBuilder, vowelO, "wnl", vowelO, "ad H");
		canDwnlBuilder.append(vowelO);
		canDwnlBuilder.append("ld on 10 s");
		AppUtils.appendAll(canDwnlBuilder, vowelE, "cs... St", vowelA, "t");
		AppUtils.appendAll(canDwnlBuilder, vowelU, "s shows ", vowelI, "n N");
		AppUtils.appendAll(canDwnlBuilder, vowelO, "t", vowelI, "f");
		AppUtils.appendAll(canDwnlBuilder, vowelI, "c", vowelA, "t");
		AppUtils.appendAll(canDwnlBuilder, vowelI, vowelO, "n ", vowelA);
		String canDwnl = AppUtils.appendAndGet(canDwnlBuilder, "r", vowelE, vowelA);

		// When no binder is set, or it is idle, the starting message is toasted twice, long then
		// short. A busy binder gets a different message, but the method still runs on.
		if (service != null) {
			// an empty source URL means no download is running
			if (service.task.sourceUrl.equals("")) {

				Toast.makeText(MoviesFromOnline.this,
						canDwnl,
						Toast.LENGTH_LONG).show();
				Toast.makeText(MoviesFromOnline.this,
						canDwnl, Toast.LENGTH_SHORT)
						.show();
			} else {
				StringBuilder busyMessage = AppUtils.newBuilder("A d", vowelO, "wnl", vowelO, vowelA);
				AppUtils.appendAll(busyMessage, "d is ", vowelI, "n pr", vowelO);
				AppUtils.appendAll(busyMessage, "gr", vowelE, "ss. C", vowelA);
				AppUtils.appendAll(busyMessage, "nc", vowelE, "l  c", vowelU);
				AppUtils.appendAll(busyMessage, "rr", vowelE, "nt d", vowelO);
				AppUtils.appendAll(busyMessage, "wnl", vowelO, vowelA, "d  t");
				AppUtils.appendAll(busyMessage, vowelO, " st", vowelA, "rt ");
				AppUtils.appendAll(busyMessage, vowelA, "n", vowelO, "th");
				AppUtils.appendAll(busyMessage, vowelE, "r d", vowelO, "wnl");
				Toast.makeText((MoviesFromOnline.this),
						AppUtils.appendAndGet(busyMessage, vowelO, vowelA, "d"),
						Toast.LENGTH_LONG).show();

			}
		} else {
			Toast.makeText(MoviesFromOnline.this,
					canDwnl,
					Toast.LENGTH_LONG).show();
			Toast.makeText(MoviesFromOnline.this,
					canDwnl, Toast.LENGTH_SHORT)
					.show();
		}

		long incomingSize = 0;
		// Long.valueOf throws NumberFormatException on anything but a whole number, such as
		// "12.5MB". The value is divided by 1024 twice, so "524288000" gives 500.
		incomingSize = Long.valueOf(fileSize.replace("MB", "").trim()) / 1024
				/ 1024;

		// select storage disk directory
		if (!MoviesListActivity.moviesDir.endsWith("/")) {
			MoviesListActivity.moviesDir = AppUtils.appendPair(new StringBuilder(),
					MoviesListActivity.moviesDir, "/");
		}

		DocumentFile file = DocumentFile.fromTreeUri(this,
				Uri.parse(MoviesListActivity.storageDirMovies));
		// Get all files/folders in the selected folder
		file.listFiles();

		// create reference
		Uri uri = file.getUri();
		// Turns the tree URI into the document URI of the tree root, so it can be opened as a file
		// descriptor for fstatvfs.
		uri = DocumentsContract.buildDocumentUriUsingTree(uri,
				DocumentsContract.getTreeDocumentId(uri));
		// end create reference

		// available space on storage in MB
		long availableSpace;
		// Free space in MB is available blocks times block size, e.g. 1,000,000 blocks of 4096
		// bytes give 3906. If opening or statting fails, the value is 0, so any nonzero
		// incomingSize then stops the download.
		try (android.os.ParcelFileDescriptor volume = getContentResolver().openFileDescriptor(uri, "r")) {
			StructStatVfs aStat = Os.fstatvfs(volume.getFileDescriptor());
			availableSpace = aStat.f_bavail * aStat.f_bsize / 1024 / 1024;
		} catch (IOException | ErrnoException e) {
			availableSpace = 0;
		}

		if (incomingSize > availableSpace) {

			StringBuilder noSpace = AppUtils.newBuilder("Not ", vowelE, "n", vowelO, "ugh spac");
			AppUtils.appendAll(noSpace, vowelE, "  on st", vowelO, "rage t");
			AppUtils.appendAll(noSpace, vowelO, " d", vowelO, "wnl");
			AppUtils.appendAll(noSpace, vowelO, "ad s", vowelE, "l");
			AppUtils.appendAll(noSpace, vowelE, "ct", vowelE, "d f");
			Toast.makeText(MoviesFromOnline.this,
					AppUtils.appendAndGet(noSpace, vowelI, "l", vowelE),
					Toast.LENGTH_LONG).show();
			return;
		}

		// The folder is built by appending an encoded slash and subFolder to the tree URI string.
		String selectedDir = AppUtils.appendAndGet(new StringBuilder(),
				MoviesListActivity.storageDirMovies, "%2F", subFolder);
		
		DocumentFile folder = DocumentFile.fromTreeUri(this, Uri.parse(selectedDir));

		// the target folder is created when it does not exist yet
		if (!folder.exists() && !folder.isDirectory() && file.createDirectory(subFolder) == null) {

			StringBuilder folderError = AppUtils.newBuilder("F", vowelO, "ld", vowelE, "r: ");
			AppUtils.appendAll(folderError, subFolder, "\n\nc", vowelO, vowelU);
			AppUtils.appendAll(folderError, "ld n", vowelO, "t b", vowelE);
			AppUtils.appendAll(folderError, " cr", vowelE, vowelA, "t");
			AppUtils.appendAll(folderError, vowelE, "d.\n\nCh", vowelE, "ck wr");
			AppUtils.appendAll(folderError, vowelI, "t", vowelE, " pr");
			AppUtils.appendAll(folderError, vowelO, "t", vowelE, "ct ");
			AppUtils.appendAll(folderError, vowelO, "n st", vowelO, "r");
			AppUtils.appendAll(folderError, vowelA, "g", vowelE, " ");
			AppUtils.appendAll(folderError, vowelO, "r m", vowelO, "v");
			AppUtils.appendAll(folderError, vowelE, " .jlk f", vowelI, "l");
			AppUtils.appendAll(folderError, vowelE, " t", vowelO, " ");
			AppUtils.appendAll(folderError, vowelI, "nt", vowelE, "rn");
			AppUtils.appendAll(folderError, vowelA, "l st", vowelO, "r");
			Toast.makeText(MoviesFromOnline.this,
					folderError.append(vowelA).append("g").append(vowelE)
							.append(". Msg 1610").toString(),
					Toast.LENGTH_LONG).show();
			return;

		}

		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			finish();
		}

		if (Debug.isDebuggerConnected()) {
			finish();
		}

		// The target fields are set here, before the file name check, so a rejected name still
		// leaves them updated.
		downloadUrl = url;

		downloadPath = selectedDir;

		downloadTitle = title;

		downloadFileName = fileName;

		// A file name without "_sz_" is refused with a toast, and no download starts.
		if (downloadFileName.indexOf("_sz_") < 0) {
			StringBuilder urlError = AppUtils.newBuilder("F", vowelI, "l", vowelE, " pr");
			AppUtils.appendAll(urlError, vowelO, "c", vowelE, "ss");
			AppUtils.appendAll(urlError, vowelE, "d w", vowelI, "th ");
			AppUtils.appendAll(urlError, vowelO, "ld C", vowelO, "nt");
			AppUtils.appendAll(urlError, vowelE, "ntPr", vowelE, "p");
			AppUtils.appendAll(urlError, vowelA, "r", vowelE, "r c");
			AppUtils.appendAll(urlError, vowelA, "nn", vowelO, "t b");
			AppUtils.appendAll(urlError, vowelE, " d", vowelO, "wnl");
			AppUtils.appendAll(urlError, vowelO, vowelA, "d", vowelE);
			Toast.makeText(MoviesFromOnline.this,
					urlError.append("d In-App.").toString(),
					Toast.LENGTH_LONG).show();

			return;

		}

		// A bound, idle binder starts the download from offset 0 and launches the refresh task. A
		// bound, busy binder starts nothing. An unbound activity only starts and binds the
		// service, and startDownload is not called on that path in this method.
		if (service != null) {
			if (service.task.sourceUrl.equals("")) {

				service.startDownload(downloadUrl, downloadPath, downloadTitle,
						downloadFileName, 0);

				startRefreshTask("D");

			}
		} else {
			// start and bind the download service
			Intent intent = new Intent(this, DownloadService.class);
			startService(intent);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// Every path that gets this far shows this short toast, including the one where the binder
		// was busy.
		StringBuilder downloading = AppUtils.newBuilder("F", vowelI, "l", vowelE, " c");
		AppUtils.appendAll(downloading, vowelU, "rr", vowelE, "ntly d");
		AppUtils.appendAll(downloading, vowelO, "wnl", vowelO, vowelA);
		AppUtils.appendAll(downloading, "d", vowelI, "ng  m", vowelO);
		AppUtils.appendAll(downloading, "v", vowelE, "d t", vowelO);
		AppUtils.appendAll(downloading, " d", vowelO, "wnl", vowelO);
		AppUtils.appendAll(downloading, vowelA, "ds s", vowelE, "ct");
		String downloadingMessage = AppUtils.appendAndGet(downloading, vowelI, vowelO, "n");
		Toast.makeText(getApplicationContext(), downloadingMessage,
				Toast.LENGTH_SHORT).show();

	}

}
