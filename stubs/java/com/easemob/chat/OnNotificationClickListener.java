// Stand-in for the Easemob chat SDK, written for this app: the screen a message's notification opens.
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {

	Intent onNotificationClick(EMMessage message);
}
