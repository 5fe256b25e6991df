/*
 * Sends commands and data from the phone to every connected Wear node through the Wearable Message
 * API. initGoogleApiClient must be called first to build and connect the shared client. Each send
 * method then checks the connection on the caller's thread and, if not connected, drops the
 * message without notice. When connected, a new thread looks up the connected nodes and sends the
 * same payload to each, blocking on await() there. The path string tells the watch what to do, and
 * the payload is text bytes, an anchor pattern or a two-byte number.
 */
package com.sellalio.sellalio;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.sellalio.sellalio.data.AnchorExercice;
import com.sellalio.sellalio.data.MindExercise;

public class WearMessageSender implements GoogleApiClient.ConnectionCallbacks {

    /**
     * Null until an initGoogleApiClient call; every method below uses it.
     */
    private GoogleApiClient mApiClient;

    /**
     * Registers this object for connection callbacks, so onConnected below runs once the client
     * connects; the application context keeps the client from holding on to an activity.
     */
    public void initGoogleApiClient(Context context) {
        mApiClient = new GoogleApiClient.Builder( context.getApplicationContext() )
                .addApi( Wearable.API )
                .addConnectionCallbacks( this )
                .build();

        mApiClient.connect();
    }

    /**
     * Same as above, but the caller's callbacks receive connection events instead of this object,
     * so onConnected here is not triggered.
     */
    public void initGoogleApiClient(Context context, GoogleApiClient.ConnectionCallbacks callbacks) {
        mApiClient = new GoogleApiClient.Builder( context.getApplicationContext() )
                .addApi( Wearable.API )
                .addConnectionCallbacks( callbacks )
                .build();

        mApiClient.connect();
    }


    public void sendAnchor(int anchorId) {
        if( mApiClient.isConnected() ) {
            // The anchor's pattern is converted by MessagesPath.PatternToBytes before the thread
            // starts; anchorId indexes AnchorExercice.
            final byte[] data = MessagesPath.PatternToBytes(AnchorExercice.getExercise(anchorId).getAnchor());
            Log.d("MessageApi", "sending anchor ");

            // await() blocks until the node list or the send result arrives, so the work runs on
            // its own thread instead of the caller's.
            new Thread( new Runnable() {
                public void run() {
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes( mApiClient ).await();

                    Log.d("MessageApi", "nodes : " + nodes.getNodes().size());

                    // With no connected node the loop sends nothing; each node's send result is
                    // logged separately as success or failure.
                    for(Node node : nodes.getNodes()) {
                        MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage( mApiClient, node.getId(), "/anchor_to_do", data).await();

                        Log.d("MessageApi", "message sent : " + result.getStatus().isSuccess());
                    }
                }
            }).start();
        }
    }

    public void sendExercise(MindExercise exercise) {
        if( mApiClient.isConnected() ) {
            // The payload is the exercise name encoded in the platform default charset.
            final byte[] data = exercise.getName().getBytes();
            Log.d("MessageApi", "sending exercise ");

            new Thread( new Runnable() {
                public void run() {
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes( mApiClient ).await();

                    Log.d("MessageApi", "nodes : " + nodes.getNodes().size());

                    for(Node node : nodes.getNodes()) {
                        MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage( mApiClient, node.getId(), "/exercise_to_do", data).await();

                        Log.d("MessageApi", "message sent : " + result.getStatus().isSuccess());
                    }
                }
            }).start();
        }
    }

    public void sendExerciseScheduled() {
        if( mApiClient.isConnected() ) {
            // Fixed text payloads are used here and in stopTimer and simpleVibration; the path
            // alone selects the action.
            final byte[] data = "exercise scheduled".getBytes();
            Log.d("MessageApi", "sending exercise scheduled ");

            new Thread( new Runnable() {
                public void run() {
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes( mApiClient ).await();

                    Log.d("MessageApi", "nodes : " + nodes.getNodes().size());

                    for(Node node : nodes.getNodes()) {
                        MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage( mApiClient, node.getId(), "/exercise_scheduled", data).await();

                        Log.d("MessageApi", "message sent : " + result.getStatus().isSuccess());
                    }
                }
            }).start();
        }
    }

    public void stopTimer() {
        if( mApiClient.isConnected() ) {
            final byte[] data = "stop timer".getBytes();
            Log.d("MessageApi", "sending stop timer ");

            new Thread( new Runnable() {
                public void run() {
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes( mApiClient ).await();

                    Log.d("MessageApi", "nodes : " + nodes.getNodes().size());

                    for(Node node : nodes.getNodes()) {
                        MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage( mApiClient, node.getId(), "/stop_timer", data).await();

                        Log.d("MessageApi", "message sent : " + result.getStatus().isSuccess());
                    }
                }
            }).start();
        }
    }

    public void simpleVibration() {
        if( mApiClient.isConnected() ) {
            final byte[] data = "simple vibration".getBytes();
            Log.d("MessageApi", "sending simple vibration");

            new Thread( new Runnable() {
                public void run() {
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes( mApiClient ).await();

                    Log.d("MessageApi", "nodes : " + nodes.getNodes().size());

                    for(Node node : nodes.getNodes()) {
                        MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage( mApiClient, node.getId(), "/simple_vibration", data).await();

                        Log.d("MessageApi", "message sent : " + result.getStatus().isSuccess());
                    }
                }
            }).start();
        }
    }

    public void sendMindtime(int mindtime) {
        if( mApiClient.isConnected() ) {
            // Two-byte payload: low part then high part, base 128
            final byte[] data = new byte[2];
            // Example: mindtime 300 gives 300 % 128 = 44 and 300 / 128 = 2, and the listener
            // rebuilds 44 + 128 * 2 = 300; both parts stay within 0 to 127 for values from 0 to
            // 16383.
            data[0] = (byte) (mindtime % 128);
            data[1] = (byte) (mindtime / 128);

            Log.d("MessageApi", "sending simple vibration");

            new Thread( new Runnable() {
                public void run() {
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes( mApiClient ).await();

                    Log.d("MessageApi", "nodes : " + nodes.getNodes().size());

                    for(Node node : nodes.getNodes()) {
                        MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage( mApiClient, node.getId(), "/update_mindtime", data).await();

                        Log.d("MessageApi", "message sent : " + result.getStatus().isSuccess());
                    }
                }
            }).start();
        }
    }

    /**
     * Runs when a client built by the one-argument initGoogleApiClient connects, and sends
     * "/start_activity" to each connected node on a background thread without checking the
     * results.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        new Thread( new Runnable() {
            public void run() {
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes( mApiClient ).await();
                for(Node node : nodes.getNodes()) {
                    MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage( mApiClient, node.getId(), "/start_activity", "synchronising anchor".getBytes()).await();
                }
            }
        }).start();
    }

    /**
     * Nothing is done here; while the connection is suspended isConnected() is false, so the send
     * methods drop their messages.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }
}
