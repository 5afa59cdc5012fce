/*
 * Routes screen requests to the four feature controllers on one background thread and routes their
 * results back to registered screen handlers. A caller posts a Message whose what is a controller
 * ID and whose arg1 is a command ID; notify runs it on the inbox thread and hands it to the
 * matching ControllerObserver. Controllers answer through notifyOutboxHandlers or
 * notifyOutboxHandler, which send each target a new Message carrying controller ID, command ID,
 * result code and result. getInstance creates the single shared instance on its first call.
 */
package com.soldalix.jmd.controllercenter;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.soldalix.jmd.controllers.ControllerAPP;
import com.soldalix.jmd.controllers.ControllerAuth;
import com.soldalix.jmd.controllers.ControllerLoan;
import com.soldalix.jmd.controllers.ControllerUser;
import com.soldalix.jmd.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class Controller
{
	private static final String TAG = Controller.class.getSimpleName();

	private static Controller instance = null;

	/**
	 * Each is built in initControllers with a reference back to this Controller, which it uses to
	 * post results.
	 */
	public ControllerObserver controllerAPP;
	public ControllerObserver controllerUser;
	public ControllerObserver controllerLoan;
	public ControllerObserver controllerAuth;

	/**
	 * Guarded by this Controller: the methods that add, remove or deliver through it are
	 * synchronized, as screens change it on the main thread while the inbox thread delivers.
	 */
	private final Map<String, Handler> outboxHandlers = new HashMap<String, Handler>();

	/**
	 * Every inbox message runs on this thread's looper, so controller work, including the network
	 * requests in ControllerAPP, stays off the main thread.
	 */
	private final HandlerThread inboxHandlerThread = new HandlerThread("Controller Inbox");
	private final Handler inboxHandler;

	private Controller()
	{
		// The thread must be started before getLooper is called below, because
		// HandlerThread.getLooper returns null for a thread that has not started.
		inboxHandlerThread.start();

		initControllers();

		inboxHandler = new Handler(inboxHandlerThread.getLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				// 统一调用通知事件 
				Controller.this.notify(msg);
			}
		};
	}

	/**
	 * 初始化控制层 
	 */
	private void initControllers()
	{
		controllerAPP = new ControllerAPP(this);
		controllerUser = new ControllerUser(this);
		controllerLoan = new ControllerLoan(this);
		controllerAuth = new ControllerAuth(this);
	}

	/**
	 * 通知事件
	 *  @param msg
	 */
	private void notify(Message msg)
	{
		// 判断请求来源的控制器ID  
		switch (msg.what)
		{
			// A what value matching none of the four cases falls out of the switch and is dropped
			// without a log.
			case ControllerProtocol.CONTROLLER_APP:
				// app的控制层
				if (!controllerAPP.notify(msg))
				{
					Log.w(TAG, "未知命令: " + msg);
				}
				break;
			case ControllerProtocol.CONTROLLER_USER:
				// app的控制层 ，用户登录
				if (!controllerUser.notify(msg))
				{
					Log.w(TAG, "未知命令: " + msg);
				}
				break;
			case ControllerProtocol.CONTROLLER_AUTH:
				// app的控制层， 认证
				if (!controllerAuth.notify(msg))
				{
					Log.w(TAG, "未知命令: " + msg);
				}
				break;
			case ControllerProtocol.CONTROLLER_LOAN:
				// app的控制层 ,借款
				if (!controllerLoan.notify(msg))
				{
					Log.w(TAG, "未知命令: " + msg);
				}
				break;
		}
	}

	public static Controller getInstance()
	{
		// The outer check skips the lock once the instance exists; the inner check stops two
		// threads that both saw null from building two controllers and two inbox threads.
		if (instance == null)
		{
			synchronized (Controller.class)
			{
				if (instance == null)
				{
					instance = new Controller();
				}
			}
		}
		return instance;
	}

	public final Handler getInboxHandler()
	{
		return inboxHandler;
	}

	/**
	 * 发送信息 
	 *  @param msg
	 */
	public final void sendMessage(Message msg)
	{
		inboxHandler.sendMessage(msg);
	}

	/**
	 * 发送信息 
	 */
	public final void sendMessageByParm(int CONTROLLER_ID, int COMMAND_ID, Object obj)
	{
		Message msg = new Message();
		msg.what = CONTROLLER_ID;
		msg.arg1 = COMMAND_ID;
		// arg2 is not read on the inbox side; in result messages the same slot carries the result
		// code.
		msg.arg2 = 0;
		msg.obj = obj;
		inboxHandler.sendMessage(msg);
	}

	/**
	 * 添加接收返回结果Handler
	 */
	public final synchronized void addOutboxHandler(String tag, Handler handler)
	{
		// Registering a second handler under an existing tag replaces the first.
		outboxHandlers.put(tag, handler);
		Log.i("=====Handler=====", "添加" + tag);
	}

	/**
	 * 删除接收返回结果Handler
	 */

	public final synchronized void removeOutboxHandler(String tag)
	{
		if (outboxHandlers.containsKey(tag))
		{
			outboxHandlers.remove(tag);
			Log.i("=====Handler=====", "删除" + tag);
		}
	}

	/**
	 * 接收返回结果信息提交到指定Handler
	 */
	public final synchronized void notifyOutboxHandlers(int CONTROLLER_ID, int COMMAND_ID, int code, Object result)
	{
		// 判断接收返回结果Handler是否为空
		if (outboxHandlers.isEmpty())
		{
			Log.w(TAG, String.format("No outbox handler to handle outgoing message (%d)", CONTROLLER_ID));
		}
		else
		{
			// 提交到各个Outbox Handler
			for (Handler handler : outboxHandlers.values())
			{
				// Each handler gets its own Message, because a Message can be queued to only one
				// target.
				Message msg = Message.obtain(handler, CONTROLLER_ID, COMMAND_ID, code, result);
				msg.sendToTarget();
			}
		}
	}

	/**
	 * 接收返回结果信息提交到指定Handler
	 */
	public final synchronized void notifyOutboxHandler(int CONTROLLER_ID, int COMMAND_ID, int code, Object result, String tag)
	{
		// 判断接收返回结果Handler是否为空
		if (outboxHandlers.isEmpty())
		{
			Log.w(TAG, String.format("No outbox handler to handle outgoing message (%d)", CONTROLLER_ID));
		}
		else if (outboxHandlers.containsKey(tag))
		{
			// Only a tag registered through addOutboxHandler gets the result here; a tag that
			// StringUtil.IsStringNull accepts is broadcast to all handlers, and any other
			// unregistered tag gets nothing.
			Message msg = Message.obtain(outboxHandlers.get(tag), CONTROLLER_ID, COMMAND_ID, code, result);
			msg.sendToTarget();
		}
		else if (StringUtil.IsStringNull(tag))
		{
			notifyOutboxHandlers(CONTROLLER_ID, COMMAND_ID, code, result);
		}
	}
}
