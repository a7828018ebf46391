package com.brareno.android.tournament.gcm;

import android.content.Context;
import android.content.Intent;

import com.brareno.android.tournament.Consts;

/**
 * Constants and helpers shared by the GCM code.
 */
public final class CommonUtilities {

    /**
     * Base URL of the server.
     */
    public static final String SERVER_URL = Consts.API_BASE_URL;

    /**
     * Google API project id registered to use GCM.
     */
    public static final String SENDER_ID = Consts.PRODUCT_NUMBER;

    /**
     * Tag used on log messages.
     */
    public static final String TAG = CommonUtilities.class.getSimpleName();

    /**
     * Intent used to display a message in the screen.
     */
    public static final String DISPLAY_MESSAGE_ACTION = "org.usacup.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        // Receivers registered for DISPLAY_MESSAGE_ACTION read the text from the EXTRA_MESSAGE
        // extra. A null message is sent as a null extra.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        // This broadcast is not limited to one package, so any receiver that matches the action
        // gets it.
        context.sendBroadcast(intent);
    }
}
