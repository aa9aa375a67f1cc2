/*
 * Relays a single message from a client socket to the transfer URL and sends the reply back. The
 * server makes one handler per accepted socket, sets its socket and transfer, and runs it on a
 * pool thread. run calls Process while the socket is open. Process reads one chunk through
 * ReadInput, which stores the byte count in currentInputLen for Process to use, posts those bytes
 * to the URL, copies the whole response to the client and closes the socket. Errors are logged and
 * end with the socket closed.
 */
package th.co.lanravex.cde.handler.tcp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CTCPHandler implements Runnable {

	protected Socket socket = null;
	protected String transfer;
	public static final Logger logger = Logger.getLogger(CTCPHandler.class.getName());
	/**
	 * Count from the last ReadInput call, or -1 at end of stream; the server makes a new handler
	 * per connection, so clients never share it.
	 */
	public int currentInputLen = 0;
	
	public Socket getSocket() {
		return socket;
	}

	public void setSocket(Socket socket) {
		this.socket = socket;
	}
        
        
        
	public String getTransfer() {
		return transfer;
	}

	public void setTransfer(String transfer) {
		this.transfer = transfer;
	}

	@Override
	public void run() {
		try {
			logger.info("Client Connected");
			// Process closes an accepted socket on both its paths, so this loop normally ends
			// after one pass.
			while (!socket.isClosed() && !socket.isInputShutdown()
					&& !socket.isOutputShutdown()) {
				InputStream in = socket.getInputStream();
				OutputStream out = socket.getOutputStream();
					Process(in,out);
			}
			logger.info("Client Close");
		} catch (Exception exx) {
			// Reached mostly from the stream getters, since Process handles its own exceptions.
			if (socket.isConnected()) {
				try {
					socket.close();
					logger.info("Client Close");
				} catch (IOException ex) {

				}
			}
		}
	}
    public void WriteToOutput(OutputStream out,byte[] data) throws IOException{
        out.write(data);
        out.flush();
    }
    /**
     * Encodes with the platform default charset and, unlike WriteToOutput, does not flush.
     */
    public void WriteStringToOutput(OutputStream out,String data) throws IOException{
        byte[] bdata=data.getBytes();
        out.write(bdata);
    }

    public byte[] ReadInput(InputStream in) throws IOException {
        // One read fills at most 4048 bytes; the whole array is returned, so only the first
        // currentInputLen bytes are valid (a 200-byte message leaves bytes 200 to 4047 as zero).
        byte[] buffer = new byte[4048];
        currentInputLen = in.read(buffer);
        logger.log(Level.INFO,"Data Byte Len:{0}",currentInputLen);
        return buffer;
    }
    /**
     * Reads 1 KB chunks until read gives 0 or -1, so it blocks until the peer ends its stream or
     * the socket timeout fires.
     */
    public String ReadInputToString(InputStream in) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        StringBuilder dataBodyBuffer=new StringBuilder();
        while ((len = in.read(buffer)) > 0) {
            String line = new String(buffer,0,len,"UTF-8");
            // Each chunk is URL-decoded on its own: "a%20b+c" becomes "a b c".
            line = URLDecoder.decode(line, "UTF-8");
            dataBodyBuffer.append(line);
        } 
        return  dataBodyBuffer.toString();
    }
    
    /**
     * Closes both streams before the socket they came from.
     */
    public void close(InputStream in,OutputStream out) throws IOException{
        in.close();
        out.close();
        socket.close();
    }
	
	// Forwards the received bytes to the transfer URL and writes its response back to the client
	public void Process(InputStream in,OutputStream out){
		try {
                    byte[] req_isomsg_byte = ReadInput(in);
                    URL url = new URL(transfer);
                    // For an http URL, enabling output makes the connection send a POST carrying
                    // the client bytes.
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    // Only the bytes actually read are sent; if the client had closed its end,
                    // currentInputLen is -1 and this write throws, so the catch closes the socket.
                    conn.getOutputStream().write(req_isomsg_byte,0,currentInputLen);
                    conn.getOutputStream().flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    int len = 0;
                    InputStream response = conn.getInputStream();
                    byte[] buff = new byte[1024];
                    ByteArrayOutputStream resp_buffer = new ByteArrayOutputStream();
                    // Buffers the full response before writing anything to the client.
                    while ((len = response.read(buff)) > 0) {
                           resp_buffer.write(buff, 0, len);
                    }
                    byte[] out_byte = resp_buffer.toByteArray();
                    // Closing the reader also closes the connection input stream it wraps.
                    rd.close();
                    out.write(out_byte);
                    out.flush();
                    // Ending the connection here is what makes the loop in run stop.
                    socket.close();
			
		} catch (Exception ex) {
                    logger.log(Level.INFO, ex.getMessage());
                    if (socket.isConnected()) {
                                    try {
                                            socket.close();
                                            logger.info("Client Close");
                                    } catch (IOException exx) {

                                    }
                            }
		}
	}

}
