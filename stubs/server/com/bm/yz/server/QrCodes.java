// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** person/qrcode, activity/qrcode, group/qrcode: a QR code PNG naming the user, activity or group. */
class QrCodes {

	static void install(final YzServer server) {
		Store store = server.store;
		code(server, "person/qrcode", "userId", store.users.keySet(), "用户不存在", "user");
		code(server, "activity/qrcode", "activityId", store.activities.keySet(), "活动不存在", "activity");
		code(server, "group/qrcode", "groupId", store.groups.keySet(), "群组不存在", "group");
	}

	/** The endpoint that makes the QR code of a known id given under the parameter. */
	private static void code(final YzServer server, String path, final String param, final Set<String> ids, final String unknown,
			final String kind) {
		server.handle(path, new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				String id = request.text(param);
				if (!ids.contains(id)) {
					return Reply.refuse(unknown);
				}
				return reply(server, kind, id);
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
