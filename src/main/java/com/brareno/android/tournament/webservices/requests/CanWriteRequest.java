/*
 * Carries only the tournament id; if it is left unset, the field stays null.
 */
package com.brareno.android.tournament.webservices.requests;

import com.brareno.android.tournament.webservices.Request;

/**
 * Asks whether the signed-in user may write to a tournament. The field name is the url param of
 * Operation.CAN_WRITE.
 */
public class CanWriteRequest implements Request {
	public String tournament_id;
}
