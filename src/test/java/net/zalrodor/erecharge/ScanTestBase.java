/*
 * Starts a test server before each test and points ScanApi at it. It records every event and
 * result message in lists. Tests get launch helpers and answer, which queues one JSON parseLink
 * answer.
 */
package net.zalrodor.erecharge;

import android.content.Intent;

import api.ScanApi;

import channel.ScanChannel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.zalrodor.erecharge.avtivity.demo.ScanWindow;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A 1080-wide screen (scale 1.5 of the 720 design), a test server and recording sinks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class ScanTestBase {

	protected final MockWebServer server = new MockWebServer();
	protected final List<Object> events = new ArrayList<>();
	protected final List<Object> results = new ArrayList<>();
	protected ActivityController<ScanWindow> controller;
	protected ScanWindow activity;

	@Before
	public void startServer() throws IOException {
		server.start();
		// Setting baseUrl makes ScanApi rebuild its service for this server's URL on the next
		// call.
		ScanApi.baseUrl = server.url("/").toString();
		ScanChannel.getInstance().setEventSink(events::add);
		ScanChannel.getInstance().setResultSink(results::add);
	}

	@After
	public void stopServer() throws IOException {
		server.shutdown();
	}

	protected ScanWindow launch(Intent intent) {
		controller = ScanHost.launch(intent);
		activity = controller.get();
		return activity;
	}

	protected ScanWindow launch() {
		return launch(null);
	}

	protected void answer(int succStat, long connectorId, String reason) {
		// For example, answer(1, 0, "Unknown charger") gives
		// {"data":{"succStat":1,"connectorId":0,"failReasonMsg":"Unknown charger"}}. The reason
		// goes in as it is, so it must hold no quote or backslash.
		server.enqueue(new MockResponse().setBody("{\"data\":{\"succStat\":" + succStat
				+ ",\"connectorId\":" + connectorId + ",\"failReasonMsg\":\"" + reason + "\"}}"));
	}
}
