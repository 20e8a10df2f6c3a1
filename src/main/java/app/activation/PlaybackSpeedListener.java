/*
 * Handles spinner selections for two screens, with the mode set by whichever constructor built the
 * listener. In mode 0 the activity is a SecureMediaPlayer: the selected text is parsed as a float
 * and applied as the active player's speed, but only if the surface's display carries the secure
 * flag. Afterwards the controller is hidden and userPaused is cleared. In mode 1 the activity is a
 * playStream: the selected text names a delay profile, and the listener rewrites the static upload
 * path, builds a query URL with a fresh random session id, stores it on the stream and loads it.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.SecureMediaPlayer;
import android.SecureOfflineEdition.playStream;
import android.app.Activity;
import android.media.PlaybackParams;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import app.net.ContentUtils;

public final class PlaybackSpeedListener implements AdapterView.OnItemSelectedListener {

    public final Activity activity;

    /**
     * Set to 0 by the SecureMediaPlayer constructor and to 1 by the playStream one; both callbacks
     * switch on it and cast activity to match.
     */
    public final int mode;

    public final Spinner spinner;

    public PlaybackSpeedListener(SecureMediaPlayer secureMediaPlayer, Spinner spinner) {
        this.mode = 0;
        this.activity = secureMediaPlayer;
        this.spinner = spinner;
    }

    public PlaybackSpeedListener(playStream playstream, Spinner spinner, ContentUtils contentUtils) {
        this.mode = 1;
        this.activity = playstream;
        this.spinner = spinner;
    }

    private void ignoreNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Items are read from the stored spinner at the given position, not from the parent
        // argument.
        AdapterView<?> speedSpinner = this.spinner;
        Activity activity = this.activity;
        switch (mode) {
            case 0:
                // While SecureMediaPlayer's static isBlocked flag is set, selections in this mode
                // are ignored entirely, including the controller and userPaused updates further
                // down.
                if (!SecureMediaPlayer.isBlocked) {
                    SecureMediaPlayer secureMediaPlayer = (SecureMediaPlayer) activity;
                    if (secureMediaPlayer.activePlayer != null && speedSpinner.getItemAtPosition(position) != null) {
                        // The item text must parse as a float, e.g. "1.5" gives speed 1.5f; text
                        // that does not parse makes Float.valueOf throw NumberFormatException,
                        // which nothing here catches.
                        float speed = Float.valueOf(speedSpinner.getItemAtPosition(position).toString()).floatValue();
                        // Every failure branch breaks out of this labelled block, which skips
                        // storing playbackSpeed but still runs the controller hide and userPaused
                        // reset that follow it.
                        speedChange:
                        {
                            // Without FLAG_SECURE on the surface's display no speed is applied;
                            // instead a message built from a fixed prefix, two characters held by
                            // the player and a fixed text is toasted three times.
                            if ((SecureMediaPlayer.surfaceView.getDisplay().getFlags() & Display.FLAG_SECURE) != Display.FLAG_SECURE) {
                                StringBuilder stringBuilder = new StringBuilder("46");
                                stringBuilder = stringBuilder.append(secureMediaPlayer.charNine);
                                stringBuilder = stringBuilder.append(secureMediaPlayer.charFive);
                                String base = " Unable to initialise video playback. Go back and replay video o restart device";
                                String message = stringBuilder.append(base).toString();
                                Toast.makeText(secureMediaPlayer, message, Toast.LENGTH_LONG).show();
                                Toast.makeText(secureMediaPlayer, message, Toast.LENGTH_LONG).show();
                                Toast.makeText(secureMediaPlayer, message, Toast.LENGTH_LONG).show();
                            } else if (!secureMediaPlayer.paused) {
                                // Reached only when the display is secure and the player's paused
                                // flag is clear; with that flag set the selection changes no speed
                                // at all.
                                boolean playing = secureMediaPlayer.activePlayer.isPlaying();
                                if (playing) {
                                    try {
                                        // Speed is applied by reading PlaybackParams, setting the
                                        // speed on them and writing them back. Each exception type
                                        // gets its own numbered toast, and playbackSpeed is stored
                                        // only after the write succeeds.
                                        PlaybackParams playbackParams = secureMediaPlayer.activePlayer.getPlaybackParams();
                                        PlaybackParams newParam = playbackParams.setSpeed(speed);
                                        secureMediaPlayer.activePlayer.setPlaybackParams(newParam);
                                    } catch (IllegalStateException e) {
                                        String base = "3460. Change speed step by step -OR- Incompatible Headset";
                                        Toast.makeText(secureMediaPlayer, base, Toast.LENGTH_LONG).show();
                                        break speedChange;
                                    } catch (NullPointerException e) {
                                        String base = "3510. Change speed step by step -OR- Incompatible Headset";
                                        Toast.makeText(secureMediaPlayer, base, Toast.LENGTH_LONG).show();
                                        break speedChange;
                                    } catch (IllegalArgumentException e) {
                                        String base = "3535. Change speed step by step -OR- Incompatible Headset";
                                        Toast.makeText(secureMediaPlayer, base, Toast.LENGTH_LONG).show();
                                        break speedChange;
                                    } catch (Exception e) {
                                        String base = "3490. Change speed step by step -OR- Incompatible Headset";
                                        Toast.makeText(secureMediaPlayer, base, Toast.LENGTH_LONG).show();
                                        break speedChange;
                                    }
                                    secureMediaPlayer.playbackSpeed = speed;
                                } else {
                                    // Same read, modify and write sequence for a player that is
                                    // not playing, with its own message numbers for each failure.
                                    try {
                                        PlaybackParams playbackParams = secureMediaPlayer.activePlayer.getPlaybackParams();
                                        PlaybackParams newParam = playbackParams.setSpeed(speed);
                                        secureMediaPlayer.activePlayer.setPlaybackParams(newParam);
                                    } catch (IllegalStateException | NullPointerException e) {
                                        String base = "3415. Change speed step by step -OR- Incompatible Headset";
                                        Toast.makeText(secureMediaPlayer, base, Toast.LENGTH_LONG).show();
                                        break speedChange;
                                    } catch (IllegalArgumentException e) {
                                        String base = "3725. Change speed step by step -OR- Incompatible Headset";
                                        Toast.makeText(secureMediaPlayer, base, Toast.LENGTH_LONG).show();
                                        break speedChange;
                                    } catch (Exception e) {
                                        String base = "3760. Change speed step by step -OR- Incompatible Headset";
                                        Toast.makeText(secureMediaPlayer, base, Toast.LENGTH_LONG).show();
                                        break speedChange;
                                    }
                                    // Setting a speed starts playback, so a paused player is paused again.
                                    secureMediaPlayer.activePlayer.pause();
                                    secureMediaPlayer.playbackSpeed = speed;
                                }
                            }
                        }
                        // The controller is hidden only when one exists, and skipFocusChange is
                        // set only in that same case.
                        if (secureMediaPlayer.controller != null) {
                            secureMediaPlayer.controller.hide();
                            secureMediaPlayer.skipFocusChange = true;
                        }
                        // Cleared after every handled selection in this mode, whether the speed
                        // was applied, refused or failed.
                        secureMediaPlayer.userPaused = false;
                    }
                }
                break;
            default:
                playStream playstream = (playStream) activity;
                // Without a web view the selection is ignored and no URL is rebuilt.
                if (playstream.webView != null) {
                    // The option text is matched exactly against three labels and any other text
                    // loads nothing; the three branches differ only in how they rewrite the page
                    // name before building the URL.
                    String delayOption = speedSpinner.getItemAtPosition(position).toString();
                    if (delayOption.equals("LD - Low Delay (Default) - stable internet")) {
                        // uploadPath is a static field on MoviesListActivity, so this reset to the
                        // unchanged base is seen by every other reader of it.
                        MoviesListActivity.uploadPath = MoviesListActivity.HTTP_BASE_URL;
                        // SK, SrNo, ServerIP and ContentSetID come from MoviesListActivity
                        // statics, and SesID is a new nine-character value from
                        // randomAlphanumeric, so picking the same option twice still yields a
                        // different URL.
                        playstream.currentUrl = MoviesListActivity.uploadPath + "?SK=" + MoviesListActivity.HTTPS_BASE_URL + "&SrNo=" + MoviesListActivity.loginToken + "&ServerIP=" + MoviesListActivity.sessionId + "&ContentSetID=" + MoviesListActivity.contentSetGuid + "&SesID=" + ContentUtils.randomAlphanumeric(9);

                        playstream.loadContent(playstream.currentUrl);
                    }
                    if (delayOption.equals("MD - Medium Delay - slightly un-stable internet")) {
                        MoviesListActivity.uploadPath = MoviesListActivity.HTTP_BASE_URL;
                        // Both replacements run on the freshly reset base and only the page name
                        // present in it changes; e.g. a base ending index_mq_and.php becomes
                        // index_mq_mb_and.php, and the nc replacement then finds nothing. If
                        // neither name occurs, the base is used as is.
                        MoviesListActivity.uploadPath = MoviesListActivity.uploadPath.replace("index_mq_and.php", "index_mq_mb_and.php");
                        MoviesListActivity.uploadPath = MoviesListActivity.uploadPath.replace("index_mq_nc_and.php", "index_mq_mb_nc_and.php");
                        playstream.currentUrl = MoviesListActivity.uploadPath + "?SK=" + MoviesListActivity.HTTPS_BASE_URL + "&SrNo=" + MoviesListActivity.loginToken + "&ServerIP=" + MoviesListActivity.sessionId + "&ContentSetID=" + MoviesListActivity.contentSetGuid + "&SesID=" + ContentUtils.randomAlphanumeric(9);

                        playstream.loadContent(playstream.currentUrl);
                    }
                    if (delayOption.equals("HD - High Delay - un-stable internet")) {
                        MoviesListActivity.uploadPath = MoviesListActivity.HTTP_BASE_URL;
                        // Same pattern for high delay, inserting hb where the medium profile
                        // inserts mb.
                        MoviesListActivity.uploadPath = MoviesListActivity.uploadPath.replace("index_mq_and.php", "index_mq_hb_and.php");
                        MoviesListActivity.uploadPath = MoviesListActivity.uploadPath.replace("index_mq_nc_and.php", "index_mq_hb_nc_and.php");
                        playstream.currentUrl = MoviesListActivity.uploadPath + "?SK=" + MoviesListActivity.HTTPS_BASE_URL + "&SrNo=" + MoviesListActivity.loginToken + "&ServerIP=" + MoviesListActivity.sessionId + "&ContentSetID=" + MoviesListActivity.contentSetGuid + "&SesID=" + ContentUtils.randomAlphanumeric(9);

                        playstream.loadContent(playstream.currentUrl);
                    }
                }
                break;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
        // Losing the selection matters only in mode 0, where it clears userPaused; mode 1 does
        // nothing.
        switch (mode) {
            case 0:
                ((SecureMediaPlayer) this.activity).userPaused = false;
                break;
            default:
                break;
        }
    }
}
