/*
 * Lets the user pick one of three anchor exercises and sends it to connected watches over the
 * Wearable message API. onCreate labels three check boxes from exercises 0 to 2, checks the one
 * saved in ValueStorage and connects a GoogleApiClient; once connected, every connected node is
 * asked to start its activity. Clicking a box saves the choice at once, and the validate button
 * sends the saved anchor's name and vibration pattern to each node on a background thread, then
 * finishes the activity. The sending flag decides whether onDestroy or that thread disconnects the
 * client.
 */
package com.sellalio.sellalio;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.sellalio.sellalio.data.AnchorExercice;
import com.sellalio.sellalio.utilities.DisplayHelper;

public class SetWearAnchorActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks{

    private AnchorCheckBox anchor1, anchor2, anchor3;

    /**
     * Built and connected in onCreate; used from worker threads, which block on await for each
     * result.
     */
    private GoogleApiClient mApiClient;

    /**
     * Set once validate starts a send: the send thread then disconnects the client when it is done,
     * instead of onDestroy.
     */
    private boolean sending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wear_anchor);

        TextView selectAnchorText = (TextView) findViewById(R.id.wear_anchor_textViewSelectAnchor);
        String text = getString(R.string.set_wear_anchor_text);
        Drawable anchorDrawable = ContextCompat.getDrawable(this, R.drawable.anchor_black);
        DisplayHelper.replaceTextWithImage(selectAnchorText, text, "{icon}", anchorDrawable);

        Button validButton = (Button) findViewById(R.id.wear_anchor_btn_valid);
        validButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anchor sent is the one last saved by onClick, read back from storage rather
                // than from the check boxes.
                Activity activity = (Activity)v.getContext();

                sendAnchorToWear(ValueStorage.getWearAnchor(activity));

                // Finishes right away while the send continues on its own thread, which is why
                // sendAnchorToWear sets sending first.
                activity.finish();
            }
        });
        anchor1 = (AnchorCheckBox) findViewById(R.id.wear_anchor_buttonWearAnchor1);
        anchor1.setAnchorText(AnchorExercice.getExercise(0).getName());
        anchor2 = (AnchorCheckBox) findViewById(R.id.wear_anchor_buttonWearAnchor2);
        anchor2.setAnchorText(AnchorExercice.getExercise(1).getName());
        anchor3 = (AnchorCheckBox) findViewById(R.id.wear_anchor_buttonWearAnchor3);
        anchor3.setAnchorText(AnchorExercice.getExercise(2).getName());

        anchor1.setOnClickListener(this);
        anchor2.setOnClickListener(this);
        anchor3.setOnClickListener(this);

        int selectedAnchor = ValueStorage.getWearAnchor(this);

        // Stored values 0, 1 and 2 check the matching box and clear the others; any other value
        // leaves the boxes as they are.
        switch (selectedAnchor){
            case 0:
                anchor1.setChecked(true);
                anchor2.setChecked(false);
                anchor3.setChecked(false);
                break;
            case 1:
                anchor1.setChecked(false);
                anchor2.setChecked(true);
                anchor3.setChecked(false);
                break;
            case 2:
                anchor1.setChecked(false);
                anchor2.setChecked(false);
                anchor3.setChecked(true);
                break;
        }

        initGoogleApiClient();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped once a send has started, since the send thread disconnects the client itself
        // after handling every node.
        if (!sending)
            mApiClient.disconnect();
    }

    @Override
    public void onClick(View v) {

        // Matches on the id of the clicked view's parent, so the event must come from a view
        // placed directly inside one of the three anchor boxes. Each case checks one box, clears
        // the other two and saves the index at once.
        switch(((View)v.getParent()).getId()){
            case R.id.wear_anchor_buttonWearAnchor1:
                anchor1.setChecked(true);
                anchor2.setChecked(false);
                anchor3.setChecked(false);
                ValueStorage.setWearAnchor(this, 0);
                break;
            case R.id.wear_anchor_buttonWearAnchor2:
                anchor1.setChecked(false);
                anchor2.setChecked(true);
                anchor3.setChecked(false);
                ValueStorage.setWearAnchor(this, 1);
                break;
            case R.id.wear_anchor_buttonWearAnchor3:
                anchor1.setChecked(false);
                anchor2.setChecked(false);
                anchor3.setChecked(true);
                ValueStorage.setWearAnchor(this, 2);
                break;
        }
    }

    private void sendAnchorToWear(int anchorId){

        AnchorExercice anchorExercice = AnchorExercice.getExercise(anchorId);

        // The name bytes use the platform default charset; the pattern is turned into bytes by
        // MessagesPath.
        final byte[] message = anchorExercice.getName().getBytes();
        final byte[] message2 = MessagesPath.PatternToBytes(anchorExercice.getAnchor());


        Log.d("MessageApi", "sending anchor ");
        // The trigger count is raised before any node is contacted, so it counts sends started,
        // whether or not a watch receives them.
        ValueStorage.increaseAnchorTriggerCount(this, anchorId);
        final Activity activity = this;
        // Must be set before the thread starts, because the button handler finishes the activity
        // as soon as this method returns.
        sending = true;
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Runs on a worker thread because await blocks until the node list is known.
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mApiClient).await();
                Log.d("MessageApi", "nodes : " + nodes.getNodes().size());

                // With no nodes the user gets a toast and the loop below does nothing; toasts go
                // through runOnUiThread because this is not the UI thread.
                if(nodes.getNodes().size() == 0){
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(activity, "pas de montre connectée", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                for(Node node : nodes.getNodes()){
                    // Sends the name first and waits for its result; the pattern goes only to
                    // nodes that accepted the name, and that second send is not awaited.
                    MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mApiClient, node.getId(), "/synchronise_anchor_name", message).await();
                    Log.d("MessageApi", "message sent : " + result.getStatus().isSuccess());
                    if(!result.getStatus().isSuccess()){
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(activity, "echec lors de la synchronisation", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                    else {
                        Wearable.MessageApi.sendMessage(mApiClient, node.getId(), "/synchronise_anchor_pattern", message2);
                    }
                }
                // Disconnects once every node has been handled, taking over from onDestroy, which
                // skips this while sending is set.
                mApiClient.disconnect();
            }
        }).start();

    }



    private void initGoogleApiClient() {
        // Registers this activity for connection callbacks, so onConnected runs when connect
        // completes.
        mApiClient = new GoogleApiClient.Builder( this )
                .addApi( Wearable.API )
                .addConnectionCallbacks( this )
                .build();

        mApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        Log.d("MessageApi", "synchronising : ");
        // Tells each connected node to start its activity; the results are only logged and are not
        // shown to the user.
        new Thread(new Runnable() {

            @Override
            public void run() {
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mApiClient).await();
                Log.d("MessageApi", "nodes : " + nodes.getNodes().size());

                for(Node node : nodes.getNodes()){
                    MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mApiClient, node.getId(), "/start_activity", "synchronising anchor".getBytes()).await();

                    Log.d("MessageApi", "message sent : " + result.getStatus().isSuccess());
                }
            }
        }).start();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
