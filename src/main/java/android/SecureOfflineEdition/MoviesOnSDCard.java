/*
 * Renders a list of local and cloud media items (videos, documents, PDFs and folders) as rows that
 * show a license or download status. Position 0 is a header row: it summarises play time from a
 * decrypted license file and shows the content expiry. Every other row works in this order: decode
 * the markers in its entry, work out the file size and download progress, ask the native library
 * for an activation status, then choose a status text and an icon. Rows share state through static
 * fields of MoviesListActivity, which loadLicense fills and the unactivated branches reset. They
 * also share instance fields (licenseData, deviceHash, playbackStatus, downloadDir and rowIndex)
 * that carry over from one getView call to the next.
 */
package android.SecureOfflineEdition;

import app.activation.StringPair;

import androidx.documentfile.provider.DocumentFile;

import app.net.ContentUtils;

import app.activation.ActivationClickListener;
import app.activation.DeviceId;
import app.activation.RemoveActivationListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MoviesOnSDCard extends ArrayAdapter {
	
	/**
	 * Holds the maximum play time in hours, rounded to two decimals, each time the header parses a
	 * play-time section. For example, a maximum of 600 minutes stores 10.0.
	 */
	public static double remainingHours;
	
	public static final int INITIAL_VALUE;
	
	static {
		INITIAL_VALUE = 0;
	}
	
	/**
	 * Single letters used to assemble the status texts.
	 */
	public final String letterE = "e";
	public final String letterA = "a";
	public final String letterR = "r";
	public final String letterO = "o";
	public final String letterI = "i";
	public final String letterU = "u";
	public final String letterX = "x";

	/**
	 * Row text and background colors.
	 */
	public final int evenTextColor       = Color.parseColor("#000000");
	public final int oddBackgroundColor  = Color.parseColor("#ffffff");
	public final int oddTextColor        = Color.parseColor("#000000");
	public final int evenBackgroundColor = Color.parseColor("#ffffff");
	
	/**
	 * Counts the non-header rows rendered so far, not their list positions. Because getView can be
	 * called again and in any order, a row's color parity follows the call order.
	 */
	public int rowIndex = 0;
	
	/**
	 * Decrypted license text, loaded lazily by getView. It stays empty until the license file
	 * exists and decrypts. The header and row parsing shorten it in place, so later calls see only
	 * the remaining section.
	 */
	public String licenseData = "";
	
	/**
	 * Starts the semicolon-separated play-time section of the license text.
	 */
	public final String playTimeMarker = "WindowsTotalPlayTime;";
	
	/**
	 * The status constants are compared for exact equality against the string the native gas
	 * method returns. errorStatus is matched as a substring instead.
	 */
	public final String unactivatedStatus   = "Unactivated";
	public final String activatedStatus     = "Activated";
	
	/**
	 * Lowercase 32-character MD5 hex of the install id with its hyphens removed. It is computed
	 * once, on the first non-header row, before any gas call that needs it.
	 */
	public String deviceHash = "";
	
	/**
	 * Starts the colon-separated play-time section of the license text. Because the marker itself
	 * contains a colon, splitting on ':' puts the marker word at index 0.
	 */
	public final String androidMarker     = "Android:";
	
	public final String tamperedStatus       = "Tampered";
	
	public final String copyDetectedStatus   = "CopyDetected";
	
	public final String expiredStatus        = "ContentExpired";
	
	/**
	 * Thumbnail size in pixels: 50 by 37 density units scaled by displayDensity, so a density of
	 * 2.0 gives 100 by 74. The value is fixed when the adapter is constructed, so displayDensity
	 * must already be set by then.
	 */
	public final int thumbWidth       = (int) (50 * MoviesListActivity.displayDensity);
	public final int thumbHeight      = (int) (MoviesListActivity.displayDensity * 37);
	
	{
		// The instance initializer runs at each construction, before the constructor body. It must
		// load the library before gASN, gas or scsm is called.
		System.loadLibrary("nfa");
	}
	
	{
		System.loadLibrary("nfa");
	}
	
	public final String errorStatus     = "Error";
	
	public final String corruptedStatus    = "Corrupted";
	
	/**
	 * Shown on video rows whose native status is unactivated.
	 */
	public final String notPlayableText    = "Not Playable (Click to activate)";
	
	/**
	 * Last status returned by gas, or the device-storage override of it. It is shared across rows
	 * and copied into MoviesListActivity.errorMessage.
	 */
	public String playbackStatus = "";
	
	/**
	 * Set only in the Device storage branch of getView. The expired-content deletions later build
	 * their paths from it, so it may still hold an earlier row's folder, or be empty.
	 */
	public String downloadDir = "";
	
	public final ContentUtils licenseHelper = new ContentUtils(1);
	
	/**
	 * Tag names matched by findVideoInfo. Only the link and description tags affect its result.
	 */
	public final String subFolderKey         = "SubFolder1stLevel";
	public final String downloadUrlKey       = "DownloadURL";
	public final String downloadFileNameKey  = "DownloadFileName";
	public final String miscLinkKey          = "MiscLink";
	public final String miscDescKey          = "MiscDesc";
	
	public final MoviesListActivity activity;
	/**
	 * Backs getCount. Each entry may carry |FOLD|, |FOLDSHOWCLOUD|, |FILE| or |FILECLOUD| markers,
	 * which getView decodes.
	 */
	public final String[] movieNames;

	
	public MoviesOnSDCard(MoviesListActivity activity,
			String[] movieList) {
		// Passes the row layout and the names to ArrayAdapter. getView inflates that same layout
		// itself for every row.
		super(activity, R.layout.activity_darkerfinalfullmovieslistrow, movieList);

		this.activity    = activity;
		movieNames       = movieList;
	}
	
	/**
	 * Decrypts license bytes with Triple DES; the last 8 key bytes repeat the first 8.
	 */
	public static String decrypt(byte[] cipherBytes) throws UnsupportedEncodingException,
	InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
	BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
	    
		// licenseKey must encode to at least 24 UTF-8 bytes, otherwise the copy loop throws
		// ArrayIndexOutOfBoundsException. Only its first 24 bytes are read.
		final byte[] keyBytes = MoviesListActivity.licenseKey.getBytes("UTF-8");
		final byte[] keyBytes24 = new byte[24];
		
		for (int i = 0; i < 24; i++) {
		 keyBytes24[i] = keyBytes[i];
		} 
		
		// i runs from 0 to 7 while j runs from 16 to 23. This overwrites key bytes 16 to 23, so
		// whatever the key held there is discarded.
		for (int i = 0, j = 16; i < 8;) { 
		 keyBytes24[j++] = keyBytes24[i++];
		}
		
		final SecretKeySpec key = new SecretKeySpec(keyBytes24, "DESede");
		
		// For DESede in CBC mode the IV must be exactly 8 bytes. Any other length makes init throw
		// InvalidAlgorithmParameterException.
		final byte[] ivBytes = MoviesListActivity.licenseIv.getBytes("UTF-8");
		
		final IvParameterSpec iv = new IvParameterSpec(ivBytes);
		
		final Cipher decipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		
		decipher.init(Cipher.DECRYPT_MODE, key, iv);
		
		// doFinal removes the PKCS5 padding. With a wrong key the padding check usually fails with
		// BadPaddingException, which getView's caller swallows.
		final byte[] plainText = decipher.doFinal(cipherBytes);
		
	    return new String(plainText, "UTF-8");
	}
	
	/**
	 * Hashes the text's bytes in the platform default charset. The %032x format zero-pads, so a
	 * digest that starts with zero bytes still yields 32 hex characters. Returns an empty string
	 * if MD5 is unavailable.
	 */
	public static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("md5").digest(text.getBytes());
			return String.format("%032x", new BigInteger(1, digest));
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public static Bitmap downloadBitmap(String address) {
		Bitmap bitmap = null;
		try {
			URLConnection connection = new URL(address).openConnection();
			connection.connect();
			InputStream inputStream = connection.getInputStream();
			BufferedInputStream bufferedStream = new BufferedInputStream(inputStream);
			bitmap = BitmapFactory.decodeStream(bufferedStream);
			bufferedStream.close();
			inputStream.close();
		}
		catch (IOException e) {
		}
		return bitmap;
	}
	
	/**
	 * Splits the comma-separated activation record from the native library into the license fields.
	 */
	public final void loadLicense() {
		// TextUtils.split keeps empty fields, so an empty field still holds its index. The record
		// needs at least 14 fields, or the indexing below throws ArrayIndexOutOfBoundsException.
		String[] fields = TextUtils.split(gASN(), "\\,");
		String serial = fields[0];
		
		// The stored token is compared with the serial before uppercasing. A stored token
		// therefore differs from the same serial in lowercase, which clears loggedIn. An empty
		// stored token simply adopts the serial.
		if (!MoviesListActivity.loginToken.equals("")) {
			if (!MoviesListActivity.loginToken.equals(serial)) {
				MoviesListActivity.loggedIn = false;
				MoviesListActivity.loginToken = serial;
			}
		}
		else {
			MoviesListActivity.loginToken = serial;
		}
		MoviesListActivity.loginToken = MoviesListActivity.loginToken.toUpperCase();
		// accountType is the token length. For example, serial "ab123" becomes token "AB123" with
		// accountType 5, and a length of 11 is checked further down.
		MoviesListActivity.accountType = MoviesListActivity.loginToken.length();
		
		String names = fields[1];
		// The > 0 test means a field that starts with a space falls to the else branch and is used
		// whole. With three or more words, the first word and the third word are kept. For
		// example, "A B C" gives genreFilter "A" and cachedToken "C".
		if (names.indexOf(" ") > 0) {
			String[] nameParts = TextUtils.split(names, "\\ ");
			if (nameParts.length == 1) {
				MoviesListActivity.genreFilter = nameParts[0];
				MoviesListActivity.cachedToken = "";
			}
			if (nameParts.length == 2) {
				MoviesListActivity.genreFilter = nameParts[0];
				MoviesListActivity.cachedToken = nameParts[1];
			}
			if (nameParts.length >= 3) {
				MoviesListActivity.genreFilter = nameParts[0];
				MoviesListActivity.cachedToken = nameParts[2];
			}
		}
		else {
			MoviesListActivity.genreFilter = names;
			MoviesListActivity.cachedToken = "";
		}
		
		MoviesListActivity.languageCode = fields[2];
		// An empty numeric field leaves the previous scaleFactor value in place instead of
		// resetting it. The same holds for scaleFactorY below.
		if (!fields[3].equals("")) {
			MoviesListActivity.scaleFactor = Double.parseDouble(fields[3]);
		}
		MoviesListActivity.activationKey2 = fields[4];
		MoviesListActivity.actorNames = fields[5].trim();
		if (!fields[6].equals("")) {
			MoviesListActivity.scaleFactorY = Double.parseDouble(fields[6]);
		}
		// An empty play-speed field sets -1.0 and shows a long toast. A non-numeric field throws
		// NumberFormatException.
		if (!fields[7].trim().equals("")) {
			MoviesListActivity.playbackSpeed = Double.parseDouble(fields[7]);
		}
		else {
			MoviesListActivity.playbackSpeed = -1.0;
			
			StringBuilder sb = new StringBuilder("1191 Err");
			sb.append(letterO).append("r Pl").append(letterA).append("yt").append(letterI).append("m");
			sb.append(letterE).append(" m").append(letterU);
			sb.append(letterU).append("lt").append(letterI).append(letterI);
			sb.append("n k").append(letterE).append("y ").append(letterE);
			sb.append("mpty. Ass").append(letterU).append("m").append(letterI);
			sb.append("ng -1 d").append(letterI).append("s").append(letterA);
			sb.append("bl").append(letterE).append("d");
			
			Toast.makeText(this.activity, sb.toString(), Toast.LENGTH_LONG).show();
		}
		
		MoviesListActivity.ninthLicenseField = fields[8];
		MoviesListActivity.tenthLicenseField = fields[9];
		MoviesListActivity.eleventhLicenseField = fields[10];
		MoviesListActivity.twelfthLicenseField = fields[11];
		
		// Only 11-character tokens yield a country code, taken from their first two characters.
		if (MoviesListActivity.accountType == 11) {
			MoviesListActivity.countryCode = MoviesListActivity.loginToken.substring(0, 2);
		}
		
		MoviesListActivity.activationKeyBackup = fields[12].trim();
		MoviesListActivity.validityDays = fields[13].trim();
		
		// Without a feature date, derive it from the content date plus the validity days (92 by default, at most 183).
		if (MoviesListActivity.activationKeyBackup.equals("") && !MoviesListActivity.activationKey2.equals("")) {
			// The content date is expected as day.month.year separated by dots. A field with fewer
			// than three parts, or with non-numeric parts, throws.
			String[] dateParts = TextUtils.split(MoviesListActivity.activationKey2, "\\.");
			int day = Integer.parseInt(dateParts[0]);
			int month = Integer.parseInt(dateParts[1]);
			int year = Integer.parseInt(dateParts[2]);
			
			ContentUtils helper = new ContentUtils(1);
			
			// An empty validity leaves activationKeyBackup empty. Any value up to 183 is used as
			// is, including negative values, and larger values are capped, so "200" becomes 183.
			if (MoviesListActivity.validityDays.equals("0")) {
				MoviesListActivity.activationKeyBackup = helper.addDays(day, month, year, 92);
			}
			else if (!MoviesListActivity.validityDays.equals("")) {
				int validity = Integer.parseInt(MoviesListActivity.validityDays);
				if (validity <= 183) {
					MoviesListActivity.activationKeyBackup = helper.addDays(day, month, year, validity);
				}
				else {
					MoviesListActivity.activationKeyBackup = helper.addDays(day, month, year, 183);
				}
			}
		}
	}
	
	/**
	 * Looks up the misc link and description of the named video in the video list XML.
	 */
	public final StringPair findVideoInfo(String movieName, String videoXml) {
		
		try {
            // Walks the XML with a pull parser, resetting the name, link and description at each
            // Video start tag. The first Video whose trimmed Name text equals movieName exactly
            // returns its link and description, with missing values as empty strings. No match
            // returns null. A parse error or a null videoXml is caught and also returns null.
            final XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(videoXml)); 
            
            int eventType = parser.getEventType();
            String tagName = null;
            String videoName = null;
            String movieLink = null;
            String movieDesc = null;
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
                 
                if (eventType == XmlPullParser.START_TAG) {
                     
                	// tagName is never cleared on end tags. Non-whitespace text that follows a
                	// closing tag is therefore credited to the last opened tag.
                	tagName = parser.getName();
                    
                    if ("Video".equals(tagName)) {
                    	
                    	videoName = null;
                    	movieLink = null;
                    	movieDesc = null;
                    }
                }
                else if (eventType == XmlPullParser.TEXT) {
                	
                	if (tagName != null && !parser.isWhitespace()) {
                		
                		String value = parser.getText().trim();
                    
                    	if ("Name".equals(tagName)) {
                         
                    		videoName = value;
                    	}
                    	"Size".equals(tagName);
                    	subFolderKey.equals(tagName);
                    	downloadUrlKey.equals(tagName);
                    	downloadFileNameKey.equals(tagName);
                    	
                    	if (miscLinkKey.equals(tagName)) {
                    		
                    		movieLink = value;
                    	}
                    	if (miscDescKey.equals(tagName)) {
                            
                    		movieDesc = value;
                    	}
                	}
                }
                else if (eventType == XmlPullParser.END_TAG && "Video".equals(parser.getName())
                		&& videoName != null && videoName.equals(movieName)) {
                    
            		movieLink = movieLink == null ? "" : movieLink;
            		String description = movieDesc == null ? "" : movieDesc;
            		
            		return new StringPair(movieLink, description);
                }
                eventType = parser.next();
            }
            // Reached when the document ends without a Video whose name matches.
            return null;
        }
        catch (Exception e) {
        	e.printStackTrace();
        	return null;
        }
	}
	
	/**
	 * Position 0 always renders the header, so movieNames[0] is never shown as an item.
	 */
	@Override
	public final int getCount() {
		
		return movieNames.length;
	}
	
	/**
	 * Inflates a new row on each call, so views carry no state between rows. Shared state lives
	 * only in the fields and in MoviesListActivity.
	 */
	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		
		final LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View rowView = inflater.inflate(R.layout.activity_darkerfinalfullmovieslistrow, parent, false);
		
		final ImageView imageView = rowView.findViewById(R.id.icon);
		final TextView titleName = rowView.findViewById(R.id.secondLine);
		final TextView textView = rowView.findViewById(R.id.textStatus);
		
		final TextView rightTextBox = rowView.findViewById(R.id.thirdLine);
		
		// Six density units of vertical padding, for example 12 pixels at density 2.0.
		final int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, parent.getResources().getDisplayMetrics());
	    rowView.setPadding(rowView.getPaddingLeft(), pixel, rowView.getPaddingRight(), pixel);
	    
		// Loads the license once. If the file is missing or decryption fails, licenseData stays
		// empty and the next call tries again.
		if (this.licenseData.equals("")) {
			
			String path = parent.getContext().getFilesDir().toString();
			
			if (!path.endsWith("/")) {
				path = path.concat("/");
			}
			
			File filePath = new File(new StringBuilder(path)
					.append(MoviesListActivity.licenseFileName).toString());
			
		    if (filePath.exists() && !filePath.isDirectory()) {
		    	
		    	final byte[] cipherText = licenseHelper.readFileBytes(new StringBuilder(path)
						.append(MoviesListActivity.licenseFileName)
						.toString());
	    	
		    	try {
		    		// A decryption failure is ignored. The header then shows no play time and the
		    		// rows treat the license as empty.
		    		this.licenseData = decrypt(cipherText);
				}
				catch (Exception decryptionException) {
				}
		    }
		}
		
		// The first row is the header with play time and expiry information.
		if ((position == 0 && MoviesListActivity.isLoadingMore) || (position == 0 && !MoviesListActivity.isLoadingMore)) {
			
			imageView.setVisibility(View.GONE);
			rightTextBox.setVisibility(View.GONE);
			
			// The default header text. It is replaced only in the offline showday branch below.
			String contentMessage = "\n Welcome to " + MoviesListActivity.appTitle;
			
		    String toShow = "";
		    
			// Play-time text is built only when showday is set and the activity is offline.
			// Otherwise toShow stays empty.
			if (MoviesListActivity.showday && !MoviesListActivity.isOnline) {
				
				String playInfo;
				
				if (this.licenseData.indexOf(this.androidMarker) >= 0) {
					
					// Everything before the marker is discarded from the field itself, so a
					// play-time section placed earlier in the text is lost for this adapter.
					this.licenseData = this.licenseData.substring(this.licenseData.indexOf(this.androidMarker), this.licenseData.length()).trim();
					if (this.licenseData.equals("")) {
						
						if (MoviesListActivity.scaleFactor != 0.0) {
						
							StringBuilder sb = new StringBuilder("N");
							sb.append(letterO).append(" l");
							sb.append(letterE).append("ct").append(letterU).append("r");
							sb.append(letterE).append("s w");
							sb.append(letterA).append("tch");
							sb.append(letterE).append("d.");
							playInfo = sb.toString();
						}
						else {
						
							playInfo = "";
						}
					}
					else {
						
						licenseHelper.countColons(this.licenseData);

						if (!this.licenseData.equals("")) {
			
							// Index 0 holds the marker word, index 1 the watched minutes and index
							// 2 the maximum minutes. Fewer than three pieces throws. For example,
							// "Android: 45 : 600" gives 45.0 minutes of 10.0 hours, and a total of
							// 90 switches to 1.5 hours.
							String[] licenseDataArray = this.licenseData.split(":");
			
							String runningTotalTime = licenseDataArray[1].trim();
							final String maxPlayTime = licenseDataArray[2].trim();
							
							final double runningTotalTimeDouble = Double.parseDouble(runningTotalTime);
							final double playbackDur = Double.parseDouble(runningTotalTime) / 60;
							final double maxPlayDur = Double.parseDouble(maxPlayTime) / 60;
							
							// new BigDecimal(double) is rounded HALF_UP to two decimals. For
							// example, 100 / 60 gives 1.67.
							final double trimmedTotalTime = new BigDecimal(runningTotalTimeDouble).setScale(2, RoundingMode.HALF_UP).doubleValue();
							final double trimmedPlaybackDur = new BigDecimal(playbackDur).setScale(2, RoundingMode.HALF_UP).doubleValue();
							final double trimmedMaxPlayDur = new BigDecimal(maxPlayDur).setScale(2, RoundingMode.HALF_UP).doubleValue();
							
							remainingHours = trimmedMaxPlayDur;
				
							// Totals under 60 are reported in minutes and larger totals in hours.
							// The maximum is always reported in hours.
							if (runningTotalTimeDouble < 60) {
							
								final StringBuilder playbackInfoLimit = new StringBuilder("  W").append(letterA).append("tch")
										.append(letterE).append("d ").append(Double.toString(trimmedTotalTime));
								
								playbackInfoLimit.append(" m").append(letterI).append("n").append(letterU).append("t")
								.append(letterE).append("s ");
								
								playbackInfoLimit.append(letterO).append("f ")
								.append(Double.toString(trimmedMaxPlayDur)).append(" h").append(letterO)
								.append(letterU).append("rs");
								
								playInfo = playbackInfoLimit.toString();
							}
							else {
							
								final StringBuilder playbackInfoLimit =
										new StringBuilder("  W").append(letterA).append("tch").append(letterE).append("d ")
										.append(Double.toString(trimmedPlaybackDur)).append(" h")
										.append(letterO);
								
								playbackInfoLimit.append(letterU).append("rs ").append(letterO).append("f ");
								
								playbackInfoLimit.append(Double.toString(trimmedMaxPlayDur)).append(" h")
								.append(letterO).append(letterU).append("rs");
								
								playInfo = playbackInfoLimit.toString();
							}
						}
						else {
							
							playInfo = "";
						}
					}
				}
				else {
					
					playInfo = "";
				}
				
				// If this section is also present it overrides the Android play-time text. Its
				// values sit at indexes 1 and 2 after splitting on semicolons.
				if (this.licenseData.indexOf(this.playTimeMarker) >= 0) {
					
					if (this.licenseData.equals("")) {
						
						if (MoviesListActivity.scaleFactor != 0.0) {
							
							StringBuilder sb = new StringBuilder("N");
							sb.append(letterO).append(" l");
							sb.append(letterE).append("ct").append(letterU).append("r");
							sb.append(letterE).append("s w");
							sb.append(letterA).append("tch");
							sb.append(letterE).append("d.");
							
							playInfo = sb.toString();
						}
					}
					else {
						
						final int indexOfPlayTimeLoc = this.licenseData.indexOf(this.playTimeMarker);
						this.licenseData = this.licenseData.substring(indexOfPlayTimeLoc, this.licenseData.length());
				
						// Drops one trailing semicolon. For example,
						// "WindowsTotalPlayTime;90;600;" splits into the marker, "90" and "600",
						// giving 1.5 hours of 10.0 hours.
						if (this.licenseData.length() >= 1 && this.licenseData.charAt(this.licenseData.length() - 1) == ';') {
							
							this.licenseData = this.licenseData.substring(0, this.licenseData.length() - 1);
						}
						
						String[] licenseDataArray = this.licenseData.split(";");
			
						String runningTotalTime = licenseDataArray[1].trim();
						final String maxPlayTime = licenseDataArray[2].trim();
						
						final double runningTotalTimeDouble = Double.parseDouble(runningTotalTime);
						final double playbackDur = Double.parseDouble(runningTotalTime) / 60;
						final double maxPlayDur = Double.parseDouble(maxPlayTime) / 60;
						
						final double trimmedTotalTime = new BigDecimal(runningTotalTimeDouble).setScale(2, RoundingMode.HALF_UP).doubleValue();
						final double trimmedPlaybackDur = new BigDecimal(playbackDur).setScale(2, RoundingMode.HALF_UP).doubleValue();
						final double trimmedMaxPlayDur = new BigDecimal(maxPlayDur).setScale(2, RoundingMode.HALF_UP).doubleValue();
						
						remainingHours = trimmedMaxPlayDur;
						
					    if (runningTotalTimeDouble < 60) {
							
							final StringBuilder playbackInfoLimit = new StringBuilder("  W").append(letterA).append("tch")
									.append(letterE).append("d ").append(Double.toString(trimmedTotalTime));
							
							playbackInfoLimit.append(" m").append(letterI).append("n").append(letterU).append("t")
							.append(letterE).append("s ");
							
							playbackInfoLimit.append(letterO).append("f ")
							.append(Double.toString(trimmedMaxPlayDur)).append(" h").append(letterO)
							.append(letterU).append("rs");
							
							playInfo = playbackInfoLimit.toString();
						}
						else {
							
							final StringBuilder playbackInfoLimit =
									new StringBuilder("  W").append(letterA).append("tch").append(letterE).append("d ")
									.append(Double.toString(trimmedPlaybackDur)).append(" h")
									.append(letterO);
							
							playbackInfoLimit.append(letterU).append("rs ").append(letterO).append("f ");
							playbackInfoLimit.append(Double.toString(trimmedMaxPlayDur)).append(" h")
							.append(letterO).append(letterU).append("rs");
							
							playInfo = playbackInfoLimit.toString();
						}
					}
				}
				
				// With no content date the header shows an instruction. If accountId2 contains
				// castList it shows the content expiry, plus the feature date in trial mode; an
				// empty castList always matches because indexOf("") is 0. Otherwise it shows a
				// placeholder.
				if (MoviesListActivity.activationKey2.equals("")) {
					
					contentMessage = new StringBuilder("  L")
							.append(letterO).append("ng cl").append(letterI).append("ck ").append(letterA).append("ny f")
							.append(letterI).append("l").append(letterE).append(" t").append(letterO).append(" M").append(letterA)
							.append("rk ").append(letterA).append("s C").append(letterO).append("mpl").append(letterE).append("t")
							.append(letterE).append(".").toString();
				}
				else if (MoviesListActivity.accountId2.indexOf(MoviesListActivity.castList) >= 0) {
					
					contentMessage = new StringBuilder("  Exp")
					.append(letterI).append("ry:   Content: ").append(MoviesListActivity.activationKey2).toString();
				
					if (MoviesListActivity.LOCKED_DEFAULT.equals(MoviesListActivity.MODE_TRIAL)) {
						
						contentMessage = new StringBuilder(contentMessage).append(", Feature: ")
								.append(MoviesListActivity.activationKeyBackup).toString();
					}
				}
				else {
					
					contentMessage = new StringBuilder("  Exp").append(letterI)
							.append("ry:<pl").append(letterA).append("y v").append(letterI).append("d").append(letterE).append(letterO)
							.append("> ").toString();
				}
				
				// Play-time text goes on its own line above the content message.
				toShow = playInfo + "\n";
			}
			
			titleName.setText(toShow + contentMessage);
			titleName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			
			// Long-clicking the header title hands this adapter and the title view to
			// RemoveActivationListener.
			titleName.setOnLongClickListener(new RemoveActivationListener(this, titleName));
	
			textView.setText("  ");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			
			// The header returns early with a fixed blue background, so it never advances
			// rowIndex.
			rowView.setBackgroundColor(Color.parseColor("#008cdd"));
			
			return rowView;
		}
		
		if (this.rowIndex % 2 == 0) {
			
			titleName.setTextColor(this.evenTextColor);
			textView.setTextColor(this.evenTextColor);
			
			rowView.setBackgroundColor(this.evenBackgroundColor);
		}
		else {
			
			titleName.setTextColor(this.oddTextColor);
			textView.setTextColor(this.oddTextColor);
			
			rowView.setBackgroundColor(this.oddBackgroundColor);
		}
		
		this.rowIndex++;
		
		// A null entry returns a row that is colored but has no text.
		final String movieName = movieNames[position];
		if (movieName == null) {
			
			return rowView;
		}
		
		String movieNameFilter;
		
		// Entries without any marker leave movieNameFilter empty, so none of the extension checks
		// below match them.
		if (movieName.indexOf("|FOLD|") < 0 && movieName.indexOf("|FOLDSHOWCLOUD|") < 0) {
			
			movieNameFilter = "";
		}
		else {
			
			movieNameFilter = movieName.replace("|FOLD|", "").replace("|FOLDSHOWCLOUD|", "");
			
			// For content URIs, only the helper's last path segment is kept as the name.
			if (movieNameFilter.indexOf("content://") >= 0) {
				
				movieNameFilter = licenseHelper.lastPathSegment(movieNameFilter);
			}
		}
		
		// File markers replace any folder-derived name with the last path segment, minus the
		// marker.
		if (movieName.indexOf("|FILE|") >= 0) {
			
			movieNameFilter = licenseHelper.lastPathSegment(movieName).replace("|FILE|", "");
		}
		
		if (movieName.indexOf("|FILECLOUD|") >= 0) {
			
			movieNameFilter = licenseHelper.lastPathSegment(movieName).replace("|FILECLOUD|", "");
		}
		
		// The file size is encoded in the name between "_sz_" and the next "_".
		long fileSize;
		
		if (movieNameFilter.indexOf("_sz_") >= 0) {
			
			// For example, "clip_sz_52428800_.mp_" gives sizePart "52428800_.mp_" and sizeString
			// "52428800". Without a closing underscore the row returns early after a toast, with
			// no status or icon.
			String sizePart = movieNameFilter.substring(movieNameFilter.indexOf("_sz_") + 4, movieNameFilter.length());
			if (sizePart.indexOf("_") < 0) {
				
				Toast.makeText(this.activity, "7560 Error damaged _sz_ file ext, end _ not found.", Toast.LENGTH_LONG).show();
				return rowView;
			}
			String sizeString = sizePart.substring(0, sizePart.indexOf("_"));
			
			fileSize = licenseHelper.parseFileSize(sizeString);
		}
		else {
			
			fileSize = 0L;
		}
		
		// The extension is cut at the last dot, but only when a dot appears after index 0. For
		// example, "a.b.mp_" becomes "a.b". Then five escapes are decoded, so
		// "My%20Film%2C%20Part.mp_" becomes "My Film, Part". Any size tag stays in the title.
		String title = (movieNameFilter.indexOf(".") > 0 ? movieNameFilter.substring(0, movieNameFilter.lastIndexOf('.')) : movieNameFilter)
				.replace("%20", " ")
				.replace("%26", "&")
				.replace("%2C", ",")
				.replace("%2c", ",")
				.replace("%2B", "+");
		
		titleName.setText(title);
		
		// The displayed title is the key for the video-list lookup. A missing entry, or an empty
		// link or description, hides the right-hand box, although a click listener is still
		// attached to it.
		final StringPair videoInfo = 
				findVideoInfo(title, MoviesListActivity.videoListXml);
		
		if (videoInfo == null) {
			
			rightTextBox.setVisibility(View.GONE);
		}
		if (videoInfo != null && (videoInfo.second.equals("") || 
				videoInfo.first.equals(""))) {
			
			rightTextBox.setVisibility(View.GONE);
		}
		rightTextBox.setOnClickListener(new ActivationClickListener(this, titleName, videoInfo));
		
		if (this.deviceHash.equals("")) {
			
			// DeviceId's constructor runs before its static installId is read. scsm is then called
			// once, and its return value is not used.
			Context context = this.getContext();
			
			new DeviceId(context);
			
			this.deviceHash = DeviceId.installId.toString();
			this.deviceHash = md5Hex(this.deviceHash.replaceAll("\\-", ""));
			
			this.scsm();
		}
		
		boolean isFolder;
		String itemPath;
		
		// itemPath loses the folder and |FILE| markers but keeps |FILECLOUD|, which later checks
		// rely on.
		if (movieName.indexOf("|FOLD|") < 0 && movieName.indexOf("|FOLDSHOWCLOUD|") < 0) {
			
			itemPath = movieName;
			isFolder = false;
		}
		else {
			
			itemPath = movieName.replace("|FOLD|", "");
			isFolder = true;
		}
		
		boolean isOnlineOnlyFolder;
		
		if (itemPath.indexOf("|FOLDSHOWCLOUD|") >= 0) {
			
			itemPath = itemPath.replace("|FOLDSHOWCLOUD|", "");
			isOnlineOnlyFolder = true;
		}
		else {
			
			isOnlineOnlyFolder = false;
		}
		
		boolean isFile;
		
		if (itemPath.indexOf("|FILE|") >= 0) {
			
			itemPath = itemPath.replace("|FILE|", "");
			isFile = true;
		}
		else {
			
			isFile = false;
		}
		
		long currentFileSize;
		
		// Only local non-folder items get a real size. Folders and cloud files get -1, which no
		// licensed size or mark entry can match.
		if (!isFolder && itemPath.indexOf("|FILECLOUD|") < 0) {
			
			currentFileSize = ContentUtils.document(this.getContext(), itemPath).length();
			isFile = true;
		}
		else {
			
			currentFileSize = -1L;
		}
		
		String progressResult;
    	
		// Cached items skip the progress check and count as having no network work pending.
		// Otherwise the helper returns a boolean string and a progress text, and the shared static
		// hasNetwork is overwritten for each row.
		if (movieNameFilter.indexOf(MoviesListActivity.CACHE_TOKEN) >= 0) {
			
			MoviesListActivity.hasNetwork = false;
			progressResult = "";
		}
		else {
			
			String[] progressResultArray = licenseHelper.getDownloadProgress(movieNameFilter, isFile, currentFileSize);
			MoviesListActivity.hasNetwork = Boolean.parseBoolean(progressResultArray[0]);
			progressResult = progressResultArray[1];
		}
    	
    	// With search enabled, every row queries the same config folder, so all rows share one
    	// status.
    	if (!MoviesListActivity.hasNetwork) {
    		
			if (MoviesListActivity.enableSearch) {
    			
    			this.playbackStatus = this.gas(MoviesListActivity.configFolderPath, this.deviceHash, this);
    		}
    		else {
    			
    			this.playbackStatus = this.gas(itemPath, this.deviceHash, this);
    		}
    		
    		String statusOnDevice;
    		
    		// In Device storage mode, a device license file in the item's folder (or in the files
    		// root when search is on) yields a status that overrides the earlier one.
    		if (MoviesListActivity.storageMode.equals("Device")) {
    			
    			this.downloadDir = ((MoviesListActivity) this.getContext()).getFilesDir().toString();
    			if (!this.downloadDir.endsWith("/")) {
    				this.downloadDir = this.downloadDir + "/";
    			}
    			
    			if (!MoviesListActivity.enableSearch) {
    				this.downloadDir =
    						this.downloadDir + MoviesListActivity.contentFolderName + "/" + movieNameFilter + "/";
    			}
    			
    			File filePath = new File(this.downloadDir + MoviesListActivity.deviceLicenseFileName);
    			
    			if (filePath.exists()) {
    				
    				filePath.canWrite();
    				statusOnDevice = this.gas(this.downloadDir, this.deviceHash, this);
    			}
    			else {
    				
    				statusOnDevice = "";
    			}
    		}
    		else {
    			
    			statusOnDevice = "";
    		}
    		
			if (!statusOnDevice.equals("")) {
				this.playbackStatus = statusOnDevice;
			}
			
			// Any status containing the error word is shown raw. The row returns before icon
			// handling.
			if (this.playbackStatus.indexOf(this.errorStatus) != -1) {
				
    			textView.setText(this.playbackStatus);
    			return rowView;
    		}
			
			// Tampered and copy-detected statuses set an error text but processing continues. Only
			// the folder branch below can replace that text.
			if (this.playbackStatus.equals(this.tamperedStatus) ||
    				this.playbackStatus.equals(this.copyDetectedStatus)) {
    			
    			textView.setText("R" + letterE + letterA + "d E" + letterR + letterR + letterO + letterR + ".");
    		}
    		
    		MoviesListActivity.errorMessage = this.playbackStatus;
    		
			// The extension tags are matched case-insensitively anywhere in the name.
			if (movieNameFilter.toLowerCase().indexOf(".mp_") >= 0) {
				
				if (this.playbackStatus.equals(this.activatedStatus)) {
					
					// The native record is re-read for each activated row, refreshing the shared
					// static license fields.
					this.loadLicense();
					
					MoviesListActivity.actorNames.equals("");
					
					if (!this.licenseData.equals("")) {
						
						if (this.licenseData.indexOf(this.androidMarker) >= 0) {
							
							StringBuilder sb = new StringBuilder("V");
							sb.append(letterI).append("d").append(letterE).append("o Pl");
							sb.append(letterA).append("y").append(letterA).append("bl");
							sb.append(letterE).append(" (Cl").append(letterI).append("ck t");
							sb.append(letterO).append(" Pl").append(letterA).append("y)");
							
							textView.setText(sb.toString());
						}
						else if (this.licenseData.indexOf(this.playTimeMarker) < 0) {
							
							if (this.licenseData.length() >= 8) {
								
								this.licenseData.substring(0, 8);
								if (!licenseHelper.isNumberList("")) {
									
									this.licenseData = this.licenseData.substring(8, this.licenseData.length());
								}
							}
							
							// Drops an 8-character prefix when it is not a number list. Because
							// licenseData is a field, this shortening persists into later calls.
							if (this.licenseData.length() >= 8) {
								
								final String firstDigits = this.licenseData.substring(0, 8);
								if (!licenseHelper.isNumberList(firstDigits)) {
									
									this.licenseData = this.licenseData.substring(8, this.licenseData.length());
								}
							}
							
							if (this.licenseData.length() >= 1 && this.licenseData.charAt(this.licenseData.length() - 1) == ';') {
								
								this.licenseData = this.licenseData.substring(0, this.licenseData.length() - 1);
							}
							
							// Each entry is "size,watched of total". For example, "52428800,12.5
							// of 95.0" matches a file of 52428800 bytes, shows 12 of 95 minutes
							// and 50 MB, and stops at that first match.
							String[] licenseDataShifted = this.licenseData.split(";");
							
							boolean hasPlayTimeField = false;
							
							// Entries are "size,watched of total"; find the one of this file.
							for (String licenseDataEntry : licenseDataShifted) {
								
								String[] licenseDataEntryShifted = licenseDataEntry.split(",");
								
								if (licenseDataEntryShifted.length >= 2 && licenseHelper.isNumeric(licenseDataEntryShifted[0])) {
									
									long licensedSize = Long.parseLong(licenseDataEntryShifted[0]);
									
									// Cached items have no local file, so their size from the name
									// stands in for the measured size.
									if (movieNameFilter.indexOf(MoviesListActivity.CACHE_TOKEN) >= 0) {
										
										currentFileSize = fileSize;
									}
									
									if (licensedSize == currentFileSize) {
										
										String[] timeIndication = licenseDataEntryShifted[1].split(" of ");
										
										if (timeIndication.length >= 2) {
											
											String currentTime = timeIndication[0];
											
											if (currentTime.indexOf('.') >= 0) {
												currentTime = currentTime.substring(0, currentTime.indexOf('.'));
											}
											
											String maxTime = timeIndication[1];
											
											if (maxTime.indexOf('.') >= 0) {
												maxTime = maxTime.substring(0, maxTime.indexOf('.'));
											}
											
											// Integer division truncates, so 1,500,000 bytes shows
											// as 1 MB. The size always comes from the name's size
											// tag, not from the measured length.
											final long movieSize = fileSize / 1024L / 1024L;
											
											if (movieNameFilter.indexOf(MoviesListActivity.CACHE_TOKEN) >= 0) {
												
												textView.setText(new StringBuilder("W")
												.append(letterA).append("tch").append(letterE).append("d ").append(currentTime).append(" ")
												.append(letterO).append("f ").append(maxTime).append(" m")
												.append(letterI).append("ns (")
												.append(Long.toString(movieSize)).append(" MB)").toString());
											}
											else {
												
												textView.setText(new StringBuilder("W")
												.append(letterA).append("tch").append(letterE).append("d ").append(currentTime).append(" ")
												.append(letterO).append("f ").append(maxTime).append(" m")
												.append(letterI).append("ns (")
												.append(Long.toString(movieSize)).append(" MB)").toString());
											}
											
											hasPlayTimeField = true;
											break;
										}
									}
								}
							}
							
							// No entry matched, so the row shows a playable text with the size
							// instead of watched time.
							if (!hasPlayTimeField) {
								
								final long movieSize = fileSize / 1024L / 1024L;
								
								if (movieNameFilter.indexOf(MoviesListActivity.CACHE_TOKEN) >= 0) {
									
									textView.setText(new StringBuilder("Pl")    
									.append(letterA).append("y").append(letterA).append("bl")
									.append(letterE).append(" (Cl").append(letterI).append("ck t")
									.append(letterO).append(" Stream) ").append(Long.toString(movieSize)).append(" MB").toString());
								}
								else {
									
									textView.setText(new StringBuilder("Pl")
									.append(letterA).append("y").append(letterA).append("bl")
									.append(letterE).append(" (Cl").append(letterI).append("ck t")
									.append(letterO).append(" Pl").append(letterA).append("y) ")
									.append(Long.toString(movieSize)).append(" MB").toString());
								}
							}
						}
						else {
							
							final int indexOfPlayTimeLoc = this.licenseData.indexOf(this.playTimeMarker);
							
							if (indexOfPlayTimeLoc < 0) {
								
								Toast.makeText(this.activity, "7550 Error damaged _sz_ file ext, end _ not found.", Toast.LENGTH_LONG).show();
								return rowView;
							}
							
							this.licenseData = this.licenseData.substring(indexOfPlayTimeLoc, this.licenseData.length());
							
							if (this.licenseData.length() >= 1 && this.licenseData.charAt(this.licenseData.length() - 1) == ';') {
								
								this.licenseData = this.licenseData.substring(0, this.licenseData.length() - 1);
							}
							
							String[] licenseDataArray = this.licenseData.split(";");
							
							boolean hasPlayTimeField = false;
							
							// Entries after the play time header are "size,watched minutes".
							for (int entryIndex = 3; entryIndex < licenseDataArray.length; entryIndex++) {
								
								// Each entry is "size,minutes". An entry whose size matches but
								// has no comma throws ArrayIndexOutOfBoundsException at index 1.
								// There is no break, so the last matching entry's text is kept.
								// For example, "WindowsTotalPlayTime;90;600;52428800,33.7" shows
								// 33 minutes.
								String[] entryFields = licenseDataArray[entryIndex].split(",");
								
								if (licenseHelper.isNumeric(entryFields[0])) {
									
									long licensedSize = Long.parseLong(entryFields[0]);
									
									if (movieNameFilter.indexOf(MoviesListActivity.CACHE_TOKEN) >= 0) {
										
										currentFileSize = fileSize;
									}
									
									if (licensedSize == currentFileSize) {
										
										String currentTime = entryFields[1];
										
										if (currentTime.indexOf('.') >= 0) {
											currentTime = currentTime.substring(0, currentTime.indexOf('.'));
										}
										
										final long movieSize = fileSize / 1024L / 1024L;
										
										if (movieNameFilter.indexOf(MoviesListActivity.CACHE_TOKEN) >= 0) {
											
											textView.setText(new StringBuilder("W")
											.append(letterA).append("tch").append(letterE).append("d ")
											.append(currentTime).append(" m").append(letterI).append("ns  (")
											.append(Long.toString(movieSize)).append(" MB)").toString());
										}
										else {
											
											textView.setText(new StringBuilder("W")
											.append(letterA).append("tch").append(letterE).append("d ")
											.append(currentTime).append(" m").append(letterI).append("ns  (")
											.append(Long.toString(movieSize)).append(" MB)").toString());
										}
										
										hasPlayTimeField = true;
									}
								}
							}
							
							if (!hasPlayTimeField) {
								
								final long movieSize = fileSize / 1024L / 1024L;
								
								if (movieNameFilter.indexOf(MoviesListActivity.CACHE_TOKEN) >= 0) {
									
									textView.setText(new StringBuilder("N")
									.append(letterO).append("t Y").append(letterE).append("t W")
									.append(letterA).append("tch").append(letterE).append("d (Cl")
									.append(letterI).append("ck t").append(letterO).append(" Stream) ")
									.append(Long.toString(movieSize)).append(" MB").toString());
								}
								else {
									
									textView.setText(new StringBuilder("N")
									.append(letterO).append("t Y").append(letterE).append("t W")
									.append(letterA).append("tch").append(letterE).append("d (Cl")
									.append(letterI).append("ck t").append(letterO).append(" Pl")
									.append(letterA).append("y) ")
									.append(Long.toString(movieSize)).append(" MB").toString());
								}
							}
						}
					}
					else {
						
						// An empty license shows a playable text with the size.
						final long movieSize = fileSize / 1024L / 1024L;
						
						if (movieNameFilter.indexOf(MoviesListActivity.CACHE_TOKEN) >= 0) {
							
							textView.setText(new StringBuilder("Pl")    
							.append(letterA).append("y").append(letterA).append("bl")
							.append(letterE).append(" (Cl").append(letterI).append("ck t")
							.append(letterO).append(" Stream) ").append(Long.toString(movieSize)).append(" MB").toString());
						}
						else {
							
							textView.setText(new StringBuilder("Pl")
							.append(letterA).append("y").append(letterA).append("bl")
							.append(letterE).append(" (Cl").append(letterI).append("ck t")
							.append(letterO).append(" Pl").append(letterA).append("y) ")
							.append(Long.toString(movieSize)).append(" MB").toString());
						}
					}
				}
				
				// Resets the shared license fields to empty, 0, -1 or false. The next loadLicense
				// then sees an empty token and adopts the serial without clearing loggedIn.
				if (this.playbackStatus.equals(this.unactivatedStatus)) {
					
					textView.setText(this.notPlayableText);
					
					MoviesListActivity.loginToken = "";
					MoviesListActivity.accountType = 0;
					MoviesListActivity.genreFilter = "";
					MoviesListActivity.cachedToken = "";
					MoviesListActivity.languageCode = "";
					MoviesListActivity.scaleFactor = -1.0;
					MoviesListActivity.activationKey2 = "";
					MoviesListActivity.actorNames = "";
					MoviesListActivity.scaleFactorY = -1.0;
					MoviesListActivity.playbackSpeed = -1.0;
					MoviesListActivity.countryCode = "";
					MoviesListActivity.loggedIn = false;
				}
				
				// While more items are loading, cloud files replace the text above with a download
				// prompt, which also offers streaming when streamingEnabled is set.
				if (itemPath.indexOf("|FILECLOUD|") >= 0) {
					
					long sizeMb = fileSize / 1024L / 1024L;

					if (MoviesListActivity.isLoadingMore && !MoviesListActivity.streamingEnabled) {
						
						textView.setText("Click to Download. " + Long.toString(sizeMb) + " MB.");
					}
					if (MoviesListActivity.isLoadingMore && MoviesListActivity.streamingEnabled) {
						
						textView.setText("Click to Download/Stream. " + Long.toString(sizeMb) + " MB.");
					}
				}
			}
			
			// Documents follow the same pattern as videos but without play-time parsing. A cloud
			// file under 1 MB, such as 700,000 bytes, divides to 0 and shows the less-than-1-MB
			// text.
			if (movieNameFilter.toLowerCase().indexOf(".doc_") >= 0) {
				
				if (this.playbackStatus.equals(this.activatedStatus)) {
					
					this.loadLicense();
					
					MoviesListActivity.actorNames.equals("");
					
					if (movieName.indexOf("|FILECLOUD|") >= 0) {
						
						long sizeMb = fileSize / 1024L / 1024L;
						if (sizeMb == 0L) {
							textView.setText("Click to Download. Less than 1 MB.");
						}
						else {
							textView.setText("Click to Download. " + Long.toString(sizeMb) + " MB.");
						}
					}
					else {
						
						textView.setText(new StringBuilder("D")
						.append(letterO).append("c").append(letterU).append("m")
						.append(letterE).append("nt V").append(letterI).append(letterE).append("w")
						.append(letterA).append("bl").append(letterE)
						.append(" (Cl").append(letterI).append("ck t").append(letterO)
						.append(" V").append(letterI).append(letterE).append("w)").toString());
					}
				}
				
				if (this.playbackStatus.equals(this.unactivatedStatus)) {
					
					if (movieName.indexOf("|FILECLOUD|") >= 0) {
						
						long sizeMb = fileSize / 1024L / 1024L;
						if (sizeMb == 0L) {
							textView.setText("Click to Download. Less than 1 MB.");
						}
						else {
							textView.setText("Click to Download. " + Long.toString(sizeMb) + " MB.");
						}
					}
					else {
						
						textView.setText(new StringBuilder("N").append(letterO).append("t V").append(letterI).append(letterE)
							.append("w").append(letterA).append("bl").append(letterE)
							.append(" (Cl").append(letterI).append("ck t").append(letterO).append(" ")                    
							.append(letterA).append("ct").append(letterI).append("v").append(letterA).append("te)").toString());
					}
					
					MoviesListActivity.loginToken = "";
					MoviesListActivity.accountType = 0;
					MoviesListActivity.genreFilter = "";
					MoviesListActivity.cachedToken = "";
					MoviesListActivity.languageCode = "";
					MoviesListActivity.scaleFactor = -1.0;
					MoviesListActivity.activationKey2 = "";
					MoviesListActivity.actorNames = "";
					MoviesListActivity.scaleFactorY = -1.0;
					MoviesListActivity.playbackSpeed = -1.0;
					MoviesListActivity.countryCode = "";
					MoviesListActivity.loggedIn = false;
				}
			}
			
			// PDFs mirror the document branch.
			if (movieNameFilter.toLowerCase().indexOf(".pd_") >= 0) {
				
				if (this.playbackStatus.equals(this.activatedStatus)) {
					
					this.loadLicense();
					
					MoviesListActivity.actorNames.equals("");
					
					if (movieName.indexOf("|FILECLOUD|") >= 0) {
						
						long sizeMb = fileSize / 1024L / 1024L;
						if (sizeMb == 0L) {
							textView.setText("Click to Download. Less than 1 MB.");
						}
						else {
							textView.setText("Click to Download. " + Long.toString(sizeMb) + " MB.");
						}
					}
					else {
						
						StringBuilder sb = new StringBuilder("PDF V");
						sb.append(letterI).append(letterE).append("w");
						sb.append(letterA).append("bl").append(letterE).append(" (Cl");
						sb.append(letterI).append("ck t").append(letterO).append(" V");
						sb.append(letterI).append(letterE).append("w)");
						
						textView.setText(sb.toString());
					}
				}
				
				if (this.playbackStatus.equals(this.unactivatedStatus)) {
					
					if (movieName.indexOf("|FILECLOUD|") >= 0) {
						
						long sizeMb = fileSize / 1024L / 1024L;
						if (sizeMb == 0L) {
							textView.setText("Click to Download. Less than 1 MB.");
						}
						else {
							textView.setText("Click to Download. " + Long.toString(sizeMb) + " MB.");
						}
					}
					else {
						
						StringBuilder sb = new StringBuilder("N");
						sb.append(letterO).append("t V").append(letterI).append(letterE).append("w");
						sb.append(letterA).append("bl").append(letterE).append(" (Cl");
						sb.append(letterI).append("ck t").append(letterO).append(" ");
						sb.append(letterA).append("ct").append(letterI).append("v").append(letterA).append("te)");
						
						textView.setText(sb.toString());
					}
					
					MoviesListActivity.loginToken = "";
					MoviesListActivity.accountType = 0;
					MoviesListActivity.genreFilter = "";
					MoviesListActivity.cachedToken = "";
					MoviesListActivity.languageCode = "";
					MoviesListActivity.scaleFactor = -1.0;
					MoviesListActivity.activationKey2 = "";
					MoviesListActivity.actorNames = "";
					MoviesListActivity.scaleFactorY = -1.0;
					MoviesListActivity.playbackSpeed = -1.0;
					MoviesListActivity.countryCode = "";
					MoviesListActivity.loggedIn = false;
				}
			}
			
			// In trial mode the row first reports that features remain usable. If compareDates
			// returns a positive third value, the device license is deleted and the text switches
			// to expired.
			if (this.playbackStatus.equals(this.expiredStatus)) {
				
				if (MoviesListActivity.LOCKED_DEFAULT.equals(MoviesListActivity.MODE_TRIAL)) {
					
					textView.setText(new StringBuilder("Content E")
						.append(letterX).append("p").append(letterI).append("r")
						.append(letterE).append("d. Features Accessable.")
						.toString());
					
				    Date date = Calendar.getInstance().getTime();
				    
				    // Formats today in the same day.month.year order that the feature date uses.
				    final String today = new SimpleDateFormat("dd.MM.yyyy").format(date);
					
		    		String[] daysLeft = licenseHelper.compareDates(today, MoviesListActivity.activationKeyBackup);
					
		    		Boolean.parseBoolean(daysLeft[0]);
		    		
					String maxTimePlay = daysLeft[1];
		    		
		    		if (Integer.parseInt(daysLeft[2]) > 0) {
		    			
		    			File filePath = new File(this.downloadDir + MoviesListActivity.deviceLicenseFileName);
		    			
		    			if (filePath.exists()) {
		    				
		    				filePath.delete();
		    			}
		    			
		    			StringBuilder sb = new StringBuilder("Content E");
		    			sb.append(letterX).append("p").append(letterI).append("r");
		    			sb.append(letterE).append("d");
		    			
		    			textView.setText(sb.toString());
		    		}
				}
				
				// When LOCKED_DEFAULT equals FALSE_STRING, the device license is always deleted on
				// expiry.
				if (MoviesListActivity.LOCKED_DEFAULT.equals(MoviesListActivity.FALSE_STRING)) {
					
	    			File filePath = new File(this.downloadDir + MoviesListActivity.deviceLicenseFileName);
	    			
	    			if (filePath.exists()) {
	    				
	    				filePath.delete();
	    			}
	    			
	    			StringBuilder sb = new StringBuilder("Content E");
	    			sb.append(letterX).append("p").append(letterI).append("r");
	    			sb.append(letterE).append("d");
	    			
	    			textView.setText(sb.toString());
				}
				
				// An expired status always deletes the license file under downloadDir. If
				// downloadDir is still empty, the path is just the file name.
				File filePath = new File(this.downloadDir + MoviesListActivity.licenseFileName);
				
				if (filePath.exists()) {
					
					filePath.delete();
				}
			}
			
			if (this.playbackStatus.equals(this.corruptedStatus)) {
    			
				textView.setText(this.corruptedStatus);
			}
			
			// Folder rows replace any earlier status text with an open-folder prompt. Offline, an
			// activated or expired status also refreshes the license and copies accountId2 into
			// castList, which the header's expiry check reads.
			if (MoviesListActivity.showFolders && isFolder) {
				
				StringBuilder sb = new StringBuilder("Cl");
				sb.append(letterI).append("ck t").append(letterO).append(" ");
				sb.append(letterO).append("pen f").append(letterO).append("ld");
				sb.append(letterE).append("r.");
				
				textView.setText(sb.toString());
				
				if (!MoviesListActivity.isOnline && (this.playbackStatus.equals(this.activatedStatus)
						|| this.playbackStatus.equals(this.expiredStatus))) {
					
					this.loadLicense();
					MoviesListActivity.castList = MoviesListActivity.accountId2;
				}
			}
		}
		else if (!MoviesListActivity.isLoadingMore) {
			
			textView.setText(new StringBuilder("P")
			.append(letterA).append("rt").append(letterI).append(letterA)
			.append("lly D").append(letterO).append("wnl").append(letterO)
			.append(letterA).append("ded. ").append(progressResult).toString());
		}
		else {
			
			// The pending download's file name is encoded the way item paths are (space as %20,
			// ampersand as %26), so that containment can identify the item being downloaded.
			String filterUrl = MoviesFromOnline.downloadFileName.replace(" ", "%20").replace("&", "%26");
			
			if (!filterUrl.equals("") && itemPath.contains(filterUrl)) {
				
				StringBuilder sb = new StringBuilder("C");
				sb.append(letterU).append("rr").append(letterE).append("ntly D");
				sb.append(letterO).append("wnl").append(letterO).append(letterA);
				sb.append("d").append(letterI).append("ng. Ch").append(letterE);
				sb.append("ck N").append(letterO).append("t").append(letterI);
				sb.append("f").append(letterI).append("c").append(letterA);
				sb.append("t").append(letterI).append(letterO).append("n Ar");
				sb.append(letterE).append(letterA).append(". D").append(letterO);
				sb.append("n").append(letterE).append(" ").append(progressResult);
				
				textView.setText(sb.toString());
			}
			else if (movieNameFilter.indexOf(MoviesListActivity.CACHE_TOKEN) >= 0) {
				
				textView.setText("Not Playable (Click to Activate)");
			}
			else {
				
				StringBuilder sb = new StringBuilder("P");
				sb.append(letterA).append("rt").append(letterI).append(letterA);
				sb.append("l D").append(letterO).append("wnl").append(letterO);
				sb.append(letterA).append("d. ").append(progressResult).append(" (Cl");
				sb.append(letterI).append("ck t").append(letterO).append(" r");
				sb.append(letterE).append("sum").append(letterE).append(")");
				
				textView.setText(sb.toString());
			}
		}
		
		// While refreshing, the icon is decoded from a bitmap file beside the item. No layout
		// parameters are set in this branch.
		if (MoviesListActivity.isRefreshing) {
			
			imageView.setImageBitmap(downloadBitmap("file://" + itemPath + movieNameFilter + ".bmp"));
		}
		else {
			
			ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(this.thumbWidth, this.thumbHeight);
			// These margins are raw pixels and are not scaled by density.
			params.setMargins(10, 0, 25, 0);
			imageView.setLayoutParams(params);
		
			// Folder rows always hide the right-hand box. Online-only folders get their own icon,
			// and other folders get an icon that depends on whether the activity is online.
			if (isFolder) {
				
				if (isOnlineOnlyFolder) {
					
					imageView.setImageResource(R.drawable.icon_sdcard_online_only);
					rightTextBox.setVisibility(View.GONE);
				}
				else {
					
					if (MoviesListActivity.isOnline) {
						
						imageView.setImageResource(R.drawable.movie_list_opened_only_online);
					}
					else {
						
						imageView.setImageResource(R.drawable.movie_list_opened);
					}
					
					rightTextBox.setVisibility(View.GONE);
				}
			}
			else {

				// Marked items are listed by size as ",size," in the mark data.
				String partialKeyNames = "," + String.valueOf(movieNameFilter.indexOf(MoviesListActivity.CACHE_TOKEN) < 0
						? currentFileSize : fileSize) + ",";

				if (movieNameFilter.toLowerCase().indexOf(".mp_") >= 0) {

					// Video icons are chosen in order of precedence: marked, then cached, then
					// currently downloading, then pending work, then cloud, then the default.
					if (MoviesListActivity.cachedMarkData.indexOf(partialKeyNames) >= 0) {

						imageView.setImageResource(R.drawable.movie_list_checked);
					}
					else if (movieNameFilter.indexOf(MoviesListActivity.CACHE_TOKEN) >= 0) {

						imageView.setImageResource(R.drawable.movie_list_cached);
					} 
					else if ((MoviesFromOnline.downloadPath + MoviesFromOnline.downloadFileName).equals(itemPath)) {

						imageView.setImageResource(R.drawable.mp_file_large_shady_not_downloaded);
					} 
					else if (MoviesListActivity.hasNetwork) {
						
						imageView.setImageResource(R.drawable.mp_file_large_shady_not_downloaded);
					}
					else if (movieName.indexOf("|FILECLOUD|") >= 0) {
						
						imageView.setImageResource(R.drawable.mp_file_large_shady_not_downloaded);	
					}
					else {
						
						imageView.setImageResource(R.drawable.mp_file_large_shady_unmarked_not_downloaded);
					}
				}
	
				// Document icons: marked first, then cloud, then the default.
				if (movieNameFilter.toLowerCase().indexOf(".doc_") >= 0) {
	
					if (MoviesListActivity.cachedMarkData.indexOf(partialKeyNames) >= 0) {
	
						imageView.setImageResource(R.drawable.movie_list_checked);
					}
					else if (movieName.indexOf("|FILECLOUD|") >= 0) {
	
						imageView.setImageResource(R.drawable.doc_marked_large_worm);
					}
					else {
	
						imageView.setImageResource(R.drawable.doc_large_shady);
					}
				}
				
				// PDF icons use the same precedence as documents.
				if (movieNameFilter.toLowerCase().indexOf(".pd_") >= 0) {
					
					if (MoviesListActivity.cachedMarkData.indexOf(partialKeyNames) >= 0) {
						
						imageView.setImageResource(R.drawable.movie_list_checked);
					}
					else if (movieName.indexOf("|FILECLOUD|") >= 0) {
						
						imageView.setImageResource(R.drawable.pdf_marked_large_worm);
					}
					else {
						
						imageView.setImageResource(R.drawable.pdf_large_shady_not_downloaded);
					}
				}
			}
		}
		return rowView;
	}
	
	/**
	 * Returns the activation record as a comma-separated string.
	 */
	public native String gASN();
	
	/**
	 * Returns a status string for the given folder and device hash. getView matches it against the
	 * status fields. It is called with either a path or the config folder.
	 */
	public native String gas(String folderPath, String deviceHash, MoviesOnSDCard movieCard);
	
	/**
	 * Called once per adapter, right after the device hash is computed. Its return value is not
	 * used.
	 */
	public native String scsm();
	
}
