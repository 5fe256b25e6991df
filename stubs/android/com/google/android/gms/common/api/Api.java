package com.google.android.gms.common.api;

/** Stand-in for Google Play services' Api: a token naming a service a client asks for. */
public class Api {
}
