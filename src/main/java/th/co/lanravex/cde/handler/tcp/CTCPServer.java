/*
 * Accepts TCP clients and hands each one to a handler on a fixed thread pool. run opens the server
 * socket, then loops on accept. For each client it sets the read timeout, creates the handler
 * class named in HandlerName by reflection, gives it the socket and transfer URL, and queues it on
 * the pool. stop sets the shared flag and closes the server socket to wake the blocked accept.
 * After that the loop exits and the pool is shut down.
 */
package th.co.lanravex.cde.handler.tcp;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CTCPServer implements Runnable {

	/**
	 * Defaults only; the single constructor replaces port, pool, timeout and handler name.
	 */
	protected int serverPort = 60180;
	protected ServerSocket serverSocket = null;
	protected boolean isStopped = false;
	protected Thread runningThread = null;
	protected ExecutorService threadPool;
	protected int timeout = 0;
	protected int pool = 256;
	protected String HandlerName = "";

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
        

	public String getHandlerName() {
		return HandlerName;
	}

	public void setHandlerName(String HandlerName) {
		this.HandlerName = HandlerName;
	}
	public static final Logger logger = Logger.getLogger(CTCPServer.class
			.getName());
	private String transfer="";

	public CTCPServer(int port,int pool, int timeout, String HandlerName,String transfer) {
		this.serverPort = port;
		this.timeout = timeout;
		this.HandlerName = HandlerName;
		this.pool = pool;
		this.transfer = transfer;
	}

	/**
	 * Runs a server from the command line: port, pool size, read timeout in seconds, handler class
	 * name and transfer URL.
	 */
	public static void main(String[] args) {
		// Fewer than five arguments or a non-numeric number throws before the server starts; run
		// executes on the calling thread and blocks until stopped.
		new CTCPServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]), args[3], args[4]).run();
	}

	@Override
	public void run() {
		// A new pool is made on each run call, sized by pool.
		threadPool = Executors.newFixedThreadPool(pool);
		logger.log(Level.INFO, "start server");
		openServerSocket();
		while (!isStopped()) {
			Socket clientSocket = null;
			try {
				// Blocks until a client connects; after stop closes the socket, this throws, the
				// catch logs it, and the loop sees the flag.
				clientSocket = this.serverSocket.accept();
                                logger.log(Level.INFO,"Socket Accept");
				if (clientSocket != null) {
					if (timeout != 0) {
						// Seconds to milliseconds: a timeout of 30 gives 30000; 0 leaves the
						// socket default.
						clientSocket.setSoTimeout(timeout * 1000);
					}
					// The named class must extend CTCPHandler and have a public no-argument
					// constructor.
					Class aClass = Class.forName(this.HandlerName);
					CTCPHandler ObjHandler = (CTCPHandler) aClass.newInstance();
					ObjHandler.setSocket(clientSocket);
					ObjHandler.setTransfer(transfer);
					threadPool.execute(ObjHandler);
				}
			} catch (IOException | ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
			     // A failure for one client is logged and that socket closed; the server keeps
			     // accepting.
			     logger.log(Level.WARNING, ex. getMessage());
				if (clientSocket != null) {
					try {
						clientSocket.close();
					} catch (IOException exx) {
					}
				}
			}
		}
		// Queued handlers may still finish, but no new ones are taken.
		threadPool.shutdown();
		logger.log(Level.INFO, "Server Stopped.");
	}

	/**
	 * Synchronized with stop so a flag set on another thread is seen here.
	 */
	private synchronized boolean isStopped() {
		return this.isStopped;
	}

	public synchronized void stop() {
		this.isStopped = true;
		try {
			this.serverSocket.close();
			logger.log(Level.INFO, "closing server ok");
		} catch (IOException ex) {
			 logger.log(Level.WARNING, ex. getMessage());
		}
	}

	private void openServerSocket() {
		try {
			this.serverSocket = new ServerSocket(this.serverPort);
			logger.log(Level.INFO, "Open Port {0} OK ", this.serverPort);
		} catch (IOException ex) {
			logger.log(Level.WARNING, ex. getMessage());
			// with no socket there is nothing to accept: run ends and shuts the pool down
			this.isStopped = true;
		}
	}


}
