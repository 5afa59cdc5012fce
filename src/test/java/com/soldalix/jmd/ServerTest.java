package com.soldalix.jmd;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soldalix.jmd.controllercenter.Controller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The controllers' requests through HttpCatchRequest to the backend stand-in, and its envelope back. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	private final List<Message> replies = new ArrayList<Message>();

	@Before
	public void setUp() {
		HostSupport.server();
		Controller.getInstance().addOutboxHandler("ServerTest", new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				replies.add(Message.obtain(msg));
				return true;
			}
		}));
	}

	@After
	public void tearDown() {
		Controller.getInstance().removeOutboxHandler("ServerTest");
	}

	private Message send(int controllerId, int command, HashMap<String, Object> mapArg) {
		Controller.getInstance().sendMessageByParm(controllerId, command, mapArg);
		HostSupport.settle();
		return replies.get(replies.size() - 1);
	}

	@Test
	public void successEnvelopeGivesItsDataToTheScreens() {
		HostSupport.server().addUser("13900000001", HostSupport.PASSWORD);
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("telephone", "13900000001");

		Message reply = send(2, 2008, mapArg);

		assertEquals(2008, reply.arg1);
		assertEquals(0, reply.arg2);
		assertEquals(true, ((Map<?, ?>) reply.obj).get("existed"));
	}

	@Test
	public void failureCodeBecomesTheMessageTheScreensShow() {
		HostSupport.server().addUser("13900000002", HostSupport.PASSWORD);
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("telephone", "13900000002");
		mapArg.put("password", "wrong-password");

		Message reply = send(2, 2005, mapArg);

		assertEquals(1, reply.arg2);
		assertEquals("手机号或密码错误", reply.obj);
	}
}
