/*
 * Shows a list of tones, one per row, and lets the user replace a row's tone with the song held in
 * BuyNowScreen.song. getView fills each row from the Tone at that position in toneList and wires
 * its Replace button to a confirmation dialog. On OK it sends a Volley JSON request through
 * AppController, built from HomeScreen.selectedIP, HomeScreen.MSISDN, the song's vcode and the
 * row's caller. The reply's errCode picks the toast; on 0 the row's Tone is changed in place and
 * the list redraws. The static fields of BuyNowScreen and HomeScreen are read at click time, so
 * they must be set before a row is tapped.
 */
package com.evdelia.CRBT;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ToneQryListAdapterBuyNowSpl extends BaseAdapter {
	 private Activity activity;
	    private LayoutInflater inflater;
	    private ArrayList<Tone> toneList;
	    /**
	     * Built once, when the adapter is created, so a later change to HomeScreen.selectedIP does
	     * not reach it. The trailing "&" lets "msisdn=" be appended directly.
	     */
	    private String url = HomeScreen.selectedIP + "uid=YOUR_UID&pass=YOUR_PASSWORD&stype=1&";

	    /**
	     * Taken at construction; getView fetches it again only if it is still null.
	     */
	    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

	    public ToneQryListAdapterBuyNowSpl(Activity activity, ArrayList<Tone> toneList) {
	        this.activity = activity;
	        this.toneList = toneList;
	    }

	    /** The request's part that names whose tone Replace sets: the row's caller. */
	    String callerParams(String caller_msisdn) {
	        // Starts with "&" because it is spliced into the middle of the request URL. The caller
	        // id goes in unencoded, so a caller of "all" is sent as cbsmsisdn=all.
	        return "&ucode=1&scode=0&albumFlag=0&cbsmsisdn=" + caller_msisdn;
	    }

	    @Override
	    public int getCount() {
	        return toneList.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        // Rows are read straight from toneList by position, so callers get no Tone from here.
	        return null;
	    }

	    @Override
	    public long getItemId(int position) {
	        // Row ids are positions, so an id changes when the list is reordered.
	        return position;
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {

	        if (inflater == null)
	            inflater = (LayoutInflater) activity
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Recycled rows are reused as they are, so every text, visibility, enabled state and
	        // listener below is set again on each call.
	        if (convertView == null)
	            convertView = inflater.inflate(R.layout.list_tone_query_element, null);

	        if (imageLoader == null)
	            imageLoader = AppController.getInstance().getImageLoader();
	        final NetworkImageView thumbNail = (NetworkImageView) convertView.findViewById(R.id.thumbnail);
	        thumbNail.setDefaultImageResId(R.drawable.rnb_love_icon);
	        final TextView title = (TextView) convertView.findViewById(R.id.title);
	        final TextView album = (TextView) convertView.findViewById(R.id.album);
	        final TextView artist = (TextView) convertView.findViewById(R.id.artist);
	        final TextView callerId = (TextView) convertView.findViewById(R.id.callerId);
	        final Button btnAction = (Button) convertView.findViewById(R.id.btnAction);
	        final ProgressBar replaceLoading = (ProgressBar) convertView.findViewById(R.id.replace_loading);
	        // A recycled row may still show its spinner from a previous request, so each bind
	        // starts with the spinner hidden.
	        replaceLoading.setVisibility(View.INVISIBLE);

	        // getting tone data for the element
	        Tone tone = toneList.get(position);
	        // Captured as final so the click handler sends the caller of the row it was bound to.
	        final String caller_msisdn=tone.getCaller_id();
	        // Title
	        title.setText(tone.getContent_name());
	        album.setText("Album: " + tone.getAlbum_name());
	        artist.setText(tone.getArtist_name());
	        Log.d("tone set here", title.getText().toString());
	        btnAction.setText("Replace");
	        // Rows whose tone title already equals the song being bought get a disabled button,
	        // since replacing it would change nothing. The else branch is needed to re-enable
	        // recycled rows.
	        if (tone.getContent_name().equals(BuyNowScreen.song.getTitle()))     {
	        btnAction.setEnabled(false);} else {
	        btnAction.setEnabled(true);}
	        btnAction.setOnClickListener(new View.OnClickListener() {

	            // handle click functionality here
	            @Override
	            public void onClick(View view) {
	                // Not cancelable, so only OK or Cancel can close the dialog.
	                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
	                alertDialogBuilder.setMessage(R.string.replace_alert_msg);
	                alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                        // The button is hidden while the request runs so it can't be pressed
	                        // twice. Every response and error branch below shows it again.
	                        btnAction.setVisibility(View.INVISIBLE);
	                        replaceLoading.setVisibility(View.VISIBLE);
	                        Log.d("this vcode", BuyNowScreen.song.getVcode());
	                        // With MSISDN 9876543210, vcode 123 and caller "all", this appends
	                        // "msisdn=9876543210&vcode=123&langcode=ENG&ucode=1&scode=0&albumFlag=0&cbsmsisdn=all&giftReferenceId=0&downChg=1&responsetype=json"
	                        // to url.
	                        String requestUrl = url + "msisdn=" + HomeScreen.MSISDN + "&vcode=" + BuyNowScreen.song.getVcode() + "&langcode=ENG" + callerParams(caller_msisdn) + "&giftReferenceId=0&downChg=1&responsetype=json";
	                        Log.d("Complete URL", requestUrl);
	                        // making tone action volley request
	                        JsonObjectRequest jsonObjReq = new JsonObjectRequest(requestUrl, null,
	                                new Response.Listener<JSONObject>() {

	                                    @Override
	                                    public void onResponse(JSONObject response) {
	                                        Log.d("Response received :: ", response.toString());
	                                        try {
	                                            // Throws JSONException when errCode is absent, which
	                                            // lands in the catch branch below.
	                                            String toneActionResp = response.getString("errCode");
	                                            Log.d("response ", toneActionResp);

	                                            if (Integer.parseInt(toneActionResp) == 0) {
	                                                // response 0 is tone update successful
	                                                Toast.makeText(activity.getApplicationContext(),
	                                                        "Tone Changed Successfully", Toast.LENGTH_LONG).show();
	                                                btnAction.setVisibility(View.VISIBLE);
	                                                replaceLoading.setVisibility(View.INVISIBLE);
	                                                // Uses the position captured at bind time to update
	                                                // the shared Tone. notifyDataSetChanged then redraws
	                                                // the row with the new title and image, which also
	                                                // disables its button through the title check above.
	                                                toneList.get(position).setContentImagePath(BuyNowScreen.song.getImage_file_path());
	                                                toneList.get(position).setContent_name(BuyNowScreen.song.getTitle());
	                                                notifyDataSetChanged();


	                                            } else if (Integer.parseInt(toneActionResp) == 2) {
	                                                // response 2 means the vcode has expired
	                                                btnAction.setVisibility(View.VISIBLE);
	                                                replaceLoading.setVisibility(View.INVISIBLE);

	                                                Toast.makeText(activity.getApplicationContext(),
	                                                        "Sorry, Tone Update Failed. Expired Vcode", Toast.LENGTH_LONG).show();
	                                            } else {
	                                                // other answers are fail response

	                                                Toast.makeText(activity.getApplicationContext(),
	                                                        "Sorry, Tone Update Failed. Try Again Later", Toast.LENGTH_LONG).show();
	                                                btnAction.setVisibility(View.VISIBLE);
	                                                replaceLoading.setVisibility(View.INVISIBLE);

	                                            }

	                                        } catch (JSONException e) {
	                                            // A reply without errCode is treated like any other
	                                            // failure: the button comes back and a retry message
	                                            // is shown.
	                                            btnAction.setVisibility(View.VISIBLE);
	                                            replaceLoading.setVisibility(View.INVISIBLE);
	                                            Toast.makeText(activity.getApplicationContext(),
	                                                    "Sorry, Tone Update Failed. Try Again Later", Toast.LENGTH_LONG).show();
	                                            e.printStackTrace();
	                                        }
	                                    }
	                                }, new Response.ErrorListener() {

	                            @Override
	                            public void onErrorResponse(VolleyError error) {
	                                // Called for network, timeout and HTTP errors after the retry
	                                // policy gives up. It restores the row the same way as a
	                                // failure reply.
	                                VolleyLog.d("oops!! got error", "Error: " + error.getMessage());
	                                // hide the progress indicator
	                                btnAction.setVisibility(View.VISIBLE);
	                                replaceLoading.setVisibility(View.INVISIBLE);
	                                Toast.makeText(activity.getApplicationContext(),
	                                        "Sorry, Tone Update Failed. Try Again Later", Toast.LENGTH_LONG).show();
	                            }
	                        });
	                        // Replaces Volley's default timeout and retry settings with the app's
	                        // own policy.
	                        jsonObjReq.setRetryPolicy(new VolleyCustomRetryPolicy().getPolicy());
	                        // Requests are sent asynchronously. Volley delivers both listeners on
	                        // the main thread, which is why they can touch the row views directly.
	                        AppController.getInstance().addToRequestQueue(jsonObjReq);

	                    }

	                })
	                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int id) {
	                                //  Action for 'Cancel' Button
	                                dialog.cancel();
	                            }
	                        });
	                AlertDialog alertD = alertDialogBuilder.create();
	                alertD.show();
	            }
	        });
	        // The caller label is shown only for tones tied to a specific caller. A caller id of
	        // "all" hides it, and GONE removes its space from the row.
	        if (!tone.getCaller_id().equals("all")) {
	            callerId.setVisibility(View.VISIBLE);
	            callerId.setText("Caller: " + tone.getCaller_id());
	        } else {
	            callerId.setVisibility(View.GONE);
	        }


	        // thumbnail image
	        thumbNail.setImageUrl(tone.getContentImagePath(), imageLoader);

	        return convertView;
	    }

}
