/*
 * Holds the permission name string constant used for cloud-to-device messaging.
 */
package com.brareno.android.tournament.prod;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE="com.sampleleaguecup.sport.android.permission.C2D_MESSAGE";
    }
}
