// Stand-in for the AMap search SDK, written for this app: an address found by android.location.Geocoder, written
// out as one line.
package com.amap.api.services.geocoder;

import android.location.Address;

public class RegeocodeAddress {

	private final String formatAddress;

	public RegeocodeAddress(Address address) {
		StringBuilder text = new StringBuilder();
		for (int line = 0; line <= address.getMaxAddressLineIndex(); line++) {
			if (line > 0)
				text.append(' ');
			text.append(address.getAddressLine(line));
		}
		if (text.length() == 0) {
			String[] parts = { address.getAdminArea(), address.getLocality(), address.getSubLocality(),
					address.getThoroughfare(), address.getSubThoroughfare(), address.getFeatureName() };
			for (String part : parts)
				if (part != null)
					text.append(part);
		}
		formatAddress = text.toString();
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
