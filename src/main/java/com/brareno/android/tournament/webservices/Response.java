package com.brareno.android.tournament.webservices;

import java.io.Serializable;

/**
 * Marker for the gson models a WebServiceTask parses a server answer into.
 */
public interface Response extends Serializable {
}
