// Stand-in for the AMap search SDK, written for this app: the answer to an address-to-point search, which the app
// never asks; only the listener's signature names it.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
