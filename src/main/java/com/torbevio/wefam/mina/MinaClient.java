/*
 * Keeps one client connection to the IM server over MINA and reconnects it. start queues connect
 * on a single-thread executor; connect builds the connector once, with codec, keep-alive and
 * reconnection filters and MinaClientHandler as handler, then runs reconnectLoop, which retries
 * until a session is up and sends the login packet. When the session closes, the reconnection
 * filter adjusts the heartbeat interval and queues reconnectLoop again unless ImConfig reports a
 * manual stop. session, connector, executor, pendingTask and connecting are shared by the caller
 * thread, the executor and MINA's callbacks.
 */
package com.torbevio.wefam.mina;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CrashHandler;
import com.torbevio.wefam.ui.util.PathConstants;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.DefaultIoFilterChainBuilder;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoFilter;
import org.apache.mina.common.IoFilterAdapter;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;


public class MinaClient {
    /**
     * Created on the first getInstance call; later calls return it and ignore their context.
     */
    private static MinaClient instance;

    /**
     * Current session, or null before connecting and after stop or a close; isConnected and
     * sendBytes read it.
     */
    private IoSession session;
    private NioSocketConnector connector;
    private final Context context;
    private String host;
    private int port;

    private ExecutorService executor;
    /**
     * The last task given to submitTask, cancelled with interrupt when another one is submitted or
     * on stop.
     */
    private Future<?> pendingTask;
    /**
     * Built once by start and reused, so every start submits the same connect runnable.
     */
    private Runnable reconnectTask;

    private final ImConfig settings;

    /**
     * Set while a connect is queued or running, so start() does not queue a second one; cleared on
     * success or by stop.
     */
    private boolean connecting;
    ConnectionListener listener;

    private KeepAliveFilter keepAliveFilter ;
    /**
     * Keep-alive request interval pushed into keepAliveFilter, seeded from ImConfig and changed in
     * steps of 4 by getRequest and the sessionClosed handler.
     */
    private int heartbeatInterval ;
    /**
     * Counts heartbeat requests since the last step; reset to 0 on each raise and on every
     * disconnect that is not a manual stop.
     */
    private int optimizeCount ;

    private HeartbeatMode heartbeatMode ;
    /**
     * OPTIMIZING raises the interval, OPTIMIZE_ERROR waits for it to hold after a step back,
     * NO_OPTIMIZE keeps it fixed.
     */
    enum HeartbeatMode { NO_OPTIMIZE, OPTIMIZING, OPTIMIZE_ERROR }

    private MinaClient(Context context_) {
        context = context_;
        settings = ImConfig.getInstance();
    }

    // Retries every 3 seconds until connected, stopped manually or no host is set.
    private void reconnectLoop() {
        // The loop also ends when the host is cleared or a manual stop is set, even without a
        // connection; connecting is cleared only on the success path below.
        while (!TextUtils.isEmpty(host) && !settings.isManualStop() && !isConnected()) {
            try {
                // Connects to the default remote address fixed when the connector was built;
                // awaitUninterruptibly blocks this executor thread until the attempt ends.
                ConnectFuture future = connector.connect();
                future.awaitUninterruptibly();
                session = future.getSession();
            } catch (Exception ex) {
                ex.printStackTrace();
                CrashHandler.writeLog("MinaClient","重连服务器登录失败,3秒再连接一次:", ex);
            }
            if (isConnected()) {
                if (listener != null) {
                    listener.onConnectionChanged(true);
                }
                // Login is sent straight after connecting; MinaClientHandler.sessionIdle resends
                // it while ImConfig still reports not logged in.
                sendLoginRequest();
                CrashHandler.writeLog("MinaClient", String.format(Locale.getDefault(), "连接服务端%s:%d[成功],时间:%s, 并开始登录IM帐号",
                        host, port, PathConstants.dateTimeFormat.format(new Date())), null);
                connecting = false;
                break;
            } else {
                AppLog.logError("连接失败");
            }
            try {
                // cancel(true) from submitTask or stop interrupts this wait; the exception is
                // swallowed and the loop re-checks its conditions.
                Thread.sleep(3000L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * At most one connection task at a time: the previous one is cancelled with interrupt first.
     * The executor is created lazily because stop(true) clears it.
     */
    private void submitTask(Runnable task) {
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        pendingTask = executor.submit(task);
    }

    /**
     * synchronized so two threads cannot each create an instance.
     */
    public static synchronized MinaClient getInstance(Context context_) {
        if (instance == null) {
            instance = new MinaClient(context_);
        }
        return instance;
    }

    private void connect() {

        // Already connected: no new attempt, only login handling, with connecting cleared so start
        // can queue again later.
        if (connector != null && session != null && session.isConnected()) {
            AppLog.logInfo("IM 已经连接过了");
            connecting = false;
            if (settings.isLogined()) {
                MsgSender.broadcastAction(context, "eu.norlario.four_family.ACTION_RECEIVE_LOGIN_SUCCESS");
            } else {
                sendLoginRequest();
            }
            return;
        }

        CrashHandler.writeLog("MinaClient", "IM 开始连接", null);
        // Order matters: stop clears connecting, so it is set again on the next line. The
        // connector is not disposed here, so an existing one is reused.
        stop(false);
        connecting = true;
        // Filters, handler and remote address are set only when the connector is built; a later
        // setServer takes effect only after stop(true) drops the connector.
        if (connector == null) {
            connector = new NioSocketConnector();
            connector.setConnectTimeout(10);
            DefaultIoFilterChainBuilder filterChain = connector.getFilterChain();
            filterChain.clear();

            MessageCodecFactory encodingFactory = new MessageCodecFactory(StandardCharsets.UTF_8);
            // Codec comes before the heartbeat filter, so keep-alive sees decoded byte[] frames
            // and its request packets are written out through LineEncoder.
            filterChain.addLast("codec", new ProtocolCodecFilter(encodingFactory));

            IoSessionConfig sessionConfig = connector.getSessionConfig();
            // Idle events for every status after 10 idle seconds reach
            // MinaClientHandler.sessionIdle.
            sessionConfig.setIdleTime(IdleStatus.BOTH_IDLE, 10);
            sessionConfig.setIdleTime(IdleStatus.READER_IDLE, 10);
            sessionConfig.setIdleTime(IdleStatus.WRITER_IDLE, 10);

            keepAliveFilter = new KeepAliveFilter(new HeartbeatMessageFactory());
            heartbeatInterval = settings.getHeartbeat();
            // A stored interval above 40 is taken as already tuned and kept; 40 or below starts
            // the upward search from that value.
            heartbeatMode = (heartbeatInterval > 40) ? HeartbeatMode.NO_OPTIMIZE : HeartbeatMode.OPTIMIZING;
            keepAliveFilter.setKeepAliveRequestInterval(heartbeatInterval);
            keepAliveFilter.setKeepAliveRequestTimeout(10);
            filterChain.addLast("heartbeat", keepAliveFilter);
            connector.setHandler(MinaClientHandler.getInstance(context));
            connector.setDefaultRemoteAddress(new InetSocketAddress(host, port));
            // Added first, so it is the head of the chain and sees sessionClosed before the codec
            // and keep-alive filters.
            filterChain.addFirst("reconnection", new IoFilterAdapter() {
                @Override
                public void sessionClosed(IoFilter.NextFilter nextFilter, IoSession session) {
                    CrashHandler.writeLog("MinaClient", "IM 已断线: sessionClosed()...", null);
                    if (settings.isManualStop()) {
                        return;
                    }

                    // A disconnect while the interval was being raised means it grew too long: step back.
                    optimizeCount = 0;
                    switch (heartbeatMode) {
                        case OPTIMIZING:
                            // Example: a disconnect at 48 drops the interval to 44 and switches to
                            // OPTIMIZE_ERROR; at 40 or below nothing changes. In OPTIMIZE_ERROR a
                            // disconnect leaves mode and interval as they are.
                            if( heartbeatInterval > 40 ) {
                                heartbeatMode = HeartbeatMode.OPTIMIZE_ERROR;
                                heartbeatInterval -= 4;
                                if( heartbeatInterval < 40 )
                                    heartbeatInterval = 40;

                                if( keepAliveFilter!=null )
                                    keepAliveFilter.setKeepAliveRequestInterval(heartbeatInterval);

                                String msg = "设置心跳间隔过长 : heartbeatValue = "+heartbeatInterval;
                                CrashHandler.writeLog("MinaClient", msg, null);
                            }

                            break;
                        case NO_OPTIMIZE:
                            // A tuned value that failed restarts the search from 40 and saves 40
                            // to ImConfig.
                            heartbeatMode = HeartbeatMode.OPTIMIZING;
                            heartbeatInterval = 40;
                            settings.setHeartbeat(heartbeatInterval);

                            if( keepAliveFilter!=null )
                                keepAliveFilter.setKeepAliveRequestInterval(heartbeatInterval);

                            String msg = "心跳间隔恢复初始值，重新计算";
                            CrashHandler.writeLog("MinaClient", msg, null);
                            break;
                    }

                    if( listener!=null ) listener.onConnectionChanged(false);
                    // MinaClient.this.session, not the callback's parameter, is closed and cleared
                    // so isConnected turns false before the retry is queued.
                    if( MinaClient.this.session!=null ) {
                        try {
                            MinaClient.this.session.close(true);
                            MinaClient.this.session = null;
                        }catch(Exception ex){
                            AppLog.logInfo("断开连接发生异常："+ex.getMessage());
                        }
                    }
                    AppLog.logInfo("连接是否断开："+!isConnected());
                    // Runs on the executor and cancels any pending task first.
                    submitTask(()-> reconnectLoop());
                }
            });
        }

        reconnectLoop();
    }

    private void disposeConnector(NioSocketConnector connector) {
        if (connector != null) {
            connector.dispose();
        }
    }

    private void sendLoginRequest() {
        AppLog.logInfo("发送登录请求");
        sendBytes(PacketBuilder.buildLoginMessage(settings.getAccount()));
    }

    public void setServer(String host_, int port_) {
        host = host_;
        port = port_;
    }

    private class  HeartbeatMessageFactory implements KeepAliveMessageFactory {
        private byte[] lastRequest;
        private Object lastResponse;

        @Override
        public boolean isRequest(IoSession ioSession, Object o) {
            // No inbound message is treated as a keep-alive request, so this side never answers
            // one.
            return false;
        }
        @Override
        public boolean isResponse(IoSession ioSession, Object o) {
            // A message object already seen by reference, the last request sent or the last one
            // checked, is not counted as a response; otherwise the frame type decides.
            if(o == lastRequest || o == lastResponse)
                return false;
            lastResponse = o;
            return PacketHeaders.isCode31x47( (byte[])o );
        }
        // Raises the interval while the connection stays up; keeps it once it has proven stable.
        @Override
        public Object getRequest(IoSession ioSession) {
            switch(heartbeatMode) {
                case OPTIMIZING:
                    // Example from 40: every second request adds 4, so the fourth request sets 48
                    // and the eighth 56.
                    optimizeCount++;
                    if( optimizeCount>=2) {
                        heartbeatInterval += 4;
                        optimizeCount = 0;
                        if( keepAliveFilter!=null ){
                            keepAliveFilter.setKeepAliveRequestInterval(heartbeatInterval);
                        }
                    }
                    break;
                case OPTIMIZE_ERROR:
                    // After a step back above 40, the third request without a disconnect locks the
                    // interval and saves it to ImConfig; an interval already at 40 stays in this
                    // mode.
                    if(  heartbeatInterval>40 ) {
                        optimizeCount++;
                        if (optimizeCount>2) {
                            heartbeatMode = HeartbeatMode.NO_OPTIMIZE;
                            settings.setHeartbeat(heartbeatInterval);
                        }
                    }
                    break;
                case NO_OPTIMIZE:
                    break;
            }

            lastRequest = PacketBuilder.buildEmptyPacket();
            return lastRequest;
        }
        @Override
        public Object getResponse(IoSession ioSession, Object o) {
            AppLog.logInfo("回复心跳");
            return null;
        }
    }

    /**
     * Clears connecting and closes the session; with isClearThread the connector and executor are
     * dropped too, so the next connect builds a new connector with the current host and port.
     */
    public void stop(boolean isClearThread) {
        connecting = false;
        if (session != null) {
            try {
                session.close(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            session = null;
        }
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }
        pendingTask = null;
        if (isClearThread) {
            if (isMainThread() && executor!= null) {
                final NioSocketConnector toDispose = connector;
                // On the main thread dispose runs on the executor instead; it is queued before
                // shutdown, which still lets queued tasks finish.
                executor.execute(() -> disposeConnector(toDispose));
            }
            else {
                if (connector != null) {
                    connector.dispose();
                }
            }
            connector = null;

            if (executor!= null) {
                executor.shutdown();
            }
            executor = null;
        }

        CrashHandler.writeLog("MinaClient", "客户端调用 stop("+isClearThread+")", null);
    }

    public void start() {
        // Without a host and a nonzero port nothing is queued; MsgSender.sendCheckState is called
        // instead.
        if (TextUtils.isEmpty(host) || port == 0) {
            CrashHandler.writeLog("MinaClient", "没有设置连接的地址和端口", null);
            MsgSender.sendCheckState(context);
            return;
        }

        if (connecting) {
            AppLog.logInfo("连接中，return");
            return;
        }
        connecting = true;
        if (reconnectTask == null) {
            reconnectTask = () -> connect();
        }
        submitTask(reconnectTask);
    }

    public boolean isConnected() {
        return session != null && session.isConnected();
    }

    public boolean isServerConfigured() {
        return !TextUtils.isEmpty(host) && port != 0;
    }

    public boolean isMainThread() {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    public void sendBytes(byte[] data) {
        try {
            // Data is dropped silently when not connected or null; a write failure closes the
            // session, which fires the reconnection filter.
            if (isConnected() && data != null) {
                session.write(data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                session.close(true);
            } catch (Exception ex2) {
                ex.printStackTrace();
            }
        }
    }

    public void setListener(ConnectionListener listener_)
    {
        listener = listener_;
    }

    /**
     * onConnectionChanged is called with true from reconnectLoop and false from the reconnection
     * filter; onLoginStateChanged comes from MinaClientHandler on login and logout replies.
     */
    public interface ConnectionListener {
        void onConnectionChanged(boolean isConnect);

        void onLoginStateChanged(boolean isLogined);
    }
}
