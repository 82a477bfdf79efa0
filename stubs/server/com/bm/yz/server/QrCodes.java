// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** person/qrcode, activity/qrcode, group/qrcode: a QR code PNG naming the user, activity or group. */
class QrCodes {

	static void install(final YzServer server) {
		final Store store = server.store;

		server.handle("person/qrcode", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				String id = request.text("userId");
				if (!store.users.containsKey(id)) {
					return Reply.refuse("用户不存在");
				}
				return reply(server, "user", id);
			}
		});

		server.handle("activity/qrcode", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				String id = request.text("activityId");
				if (!store.activities.containsKey(id)) {
					return Reply.refuse("活动不存在");
				}
				return reply(server, "activity", id);
			}
		});

		server.handle("group/qrcode", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				String id = request.text("groupId");
				if (!store.groups.containsKey(id)) {
					return Reply.refuse("群组不存在");
				}
				return reply(server, "group", id);
			}
		});
	}

	private static Reply reply(YzServer server, String kind, String id) throws Exception {
		String name = "qr_" + kind + "_" + id + ".png";
		server.store.putFile(name, "image/png", png("yz:" + kind + ":" + id));
		JsonObject qr = new JsonObject();
		qr.addProperty("qrCode", server.fileUrl(name));
		JsonObject data = new JsonObject();
		data.add("data", qr);
		return Reply.ok(data);
	}

	static byte[] png(String text) throws Exception {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 2);
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MatrixToImageWriter.writeToStream(matrix, "PNG", out);
		return out.toByteArray();
	}
}
