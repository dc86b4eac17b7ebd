/*
 * Stand-in for the game's order server, on loopback: answers a POSTed form that carries a product,
 * a user and money > 0 with {"status":"ok","data":{"order_id":"..."}} and a new id, any other with
 * {"status":"error"}. It keeps the last form and order id for tests.
 */
package com.elravik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.UUID;

public class OrderServer implements HttpHandler {
	private HttpServer mServer;
	private Hashtable<String, String> mLastForm = null;
	private String mLastOrderId = null;
	private int mRequests = 0;

	public OrderServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	public synchronized Hashtable<String, String> getLastForm() {
		return mLastForm;
	}

	public synchronized String getLastOrderId() {
		return mLastOrderId;
	}

	public synchronized int getRequests() {
		return mRequests;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Hashtable<String, String> form = new Hashtable<String, String>();
		for(String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
			String[] keyValue = pair.split("=", 2);
			if(keyValue.length == 2) {
				form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
			}
		}
		String money = form.get("money");
		boolean valid = !form.getOrDefault("product_id", "").isEmpty() && !form.getOrDefault("user_id", "").isEmpty()
			&& null != money && money.matches("\\d+") && Integer.parseInt(money) > 0;
		String orderId = valid ? UUID.randomUUID().toString() : null;
		synchronized(this) {
			mLastForm = form;
			mLastOrderId = orderId;
			mRequests++;
		}
		byte[] body = (valid ? "{\"status\":\"ok\",\"data\":{\"order_id\":\"" + orderId + "\"}}"
			: "{\"status\":\"error\"}").getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
