/*
 * Seeds the backend with a user, sends one request through HostSupport.send and reads the Message
 * that comes back: arg1 carries back the second argument given to send, and arg2 is 0 on success
 * with the envelope's data as a Map in obj, or 1 on failure with the text for the screens in obj.
 */
package com.soldalix.jmd;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The controllers' requests through HttpCatchRequest to the backend stand-in, and its envelope back. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	@Before
	public void setUp() {
		HostSupport.server();
	}

	@After
	public void tearDown() {
		HostSupport.closeScreens();
	}

	@Test
	public void successEnvelopeGivesItsDataToTheScreens() {
		HostSupport.server().addUser("13900000001", HostSupport.PASSWORD);

		Message reply = HostSupport.send(2, 2008, "telephone", "13900000001");

		assertEquals(2008, reply.arg1);
		assertEquals(0, reply.arg2);
		assertEquals(true, ((Map<?, ?>) reply.obj).get("existed"));
	}

	@Test
	public void failureCodeBecomesTheMessageTheScreensShow() {
		HostSupport.server().addUser("13900000002", HostSupport.PASSWORD);

		Message reply = HostSupport.send(2, 2005, "telephone", "13900000002", "password", "wrong-password");

		assertEquals(1, reply.arg2);
		assertEquals("手机号或密码错误", reply.obj);
	}
}
