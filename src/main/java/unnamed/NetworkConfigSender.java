/*
 * Runs on its own thread to deliver one command line to a network-config server and collect its
 * reply. It connects to host and port, requires a greeting line starting with "OK
 * networkConfigServer ", discards any buffered input, sends the command, and then feeds each reply
 * line through Parser. Name/value pairs go to handleParsedPair, whose return value decides whether
 * reading continues; a success result triggers onSendSuccess. Failures are recorded as text in
 * errorMessage. The static lock makes concurrent instances run one at a time, and the finally
 * block closes the streams and socket and releases the lock.
 */
package unnamed;

import com.minelix.dms500.mpc.Parser;
import com.minelix.dms500.mpc.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 发送网络配置到服务端，验证服务端响应并处理反馈
 */

public class NetworkConfigSender extends Thread {

    public Parser parser;
    public BufferedReader reader;
    public PrintStream writer;
    public int timeoutMillis;
    public String host;
    public String command;
    public int port;
    public String errorMessage;
    public Socket socket;

    /**
     * Static, so it is shared by all instances: only one run body executes at a time across the
     * process.
     */
    public static Lock lock = new ReentrantLock();
    public static int instanceCount = 0;

    public NetworkConfigSender(String host, int port, int timeoutMillis, String command) {
        instanceCount++;
        this.errorMessage = null;
        this.host = host;
        this.port = port;
        this.timeoutMillis = timeoutMillis;
        this.command = command;
    }

    /**
     * Returns false for a null line, which is what readLine gives at end of stream, and for any
     * line without the exact prefix, which is 23 characters long.
     */
    public boolean isOkResponse(String raw) {
        boolean ok = false;
        if (raw != null && raw.startsWith("OK networkConfigServer ")) {
            raw.substring(23);
            ok = true;
        }
        return ok;
    }

    @Override
    public void run() {
        lock.lock();
        try {
        boolean serverReady = false;
        try {
            this.socket = new Socket(this.host, this.port);
            // A stalled server makes readLine throw SocketTimeoutException, an IOException. It is
            // caught below during the greeting and in the read loop.
            this.socket.setSoTimeout(this.timeoutMillis);
            this.socket.setKeepAlive(false);
            this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream(), "utf-8"));
            this.writer = new PrintStream(this.socket.getOutputStream(), true, "utf-8"); // autoFlush=true
            // The greeting must arrive before the command is sent; anything else marks the peer as
            // not the server.
            serverReady = isOkResponse(this.reader.readLine());
            if (!serverReady) {
                this.errorMessage = "is not the server";
            }
        } catch (UnknownHostException e) {
            this.errorMessage = "host unknown";
            e.printStackTrace();
            serverReady = false;
        } catch (IOException e) {
            this.errorMessage = "connot connect to " + this.host;
            e.printStackTrace();
            serverReady = false;
        }
        if (serverReady) {
            boolean feedbackParsed = false;
            // Lines already waiting are discarded so that the lines read next answer this command.
            drainInput();
            writer.print(this.command + "\n");
            LogUtil.d("SendNetworkConfigThreadBase", "send:" + this.command);
            // PrintStream does not throw on write failures. checkError flushes and reports them,
            // and a failed send skips the read loop.
            boolean readOk = !writer.checkError();
            try {
                // keep reading while key/value pairs are accepted
                while (readOk) {
                    String line = this.reader.readLine();
                    LogUtil.d("SendNetworkConfigThreadBase", "read:" + line);
                    // A null parser result means nothing was parsed from the line and ends the
                    // exchange with "no feedback".
                    this.parser = Parser.parserFeed(line);
                    if (this.parser != null) {
                        if (this.parser.mResult != Parser.ParserResult.MPD_PARSER_SUCCESS) {
                            if (this.parser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
                                readOk = handleParsedPair(this.parser.mName, this.parser.mValue);
                                continue;
                            } else {
                                LogUtil.d("SendNetworkConfigThreadBase", String.format("NetworkConfigFeedback error", new Object[0]));
                                this.errorMessage = "format error";
                            }
                        } else {
                            feedbackParsed = true;
                        }
                    } else {
                        readOk = false;
                        this.errorMessage = "no feedback";
                    }
                    // Reached after any non-pair result, so a success line, a format error or no
                    // parse all end the loop.
                    break;
                }
            } catch (IOException e) {
                // A read failure still counts as success when the last pair was accepted. For
                // example, if two pairs were accepted and the next read times out, onSendSuccess
                // runs.
                feedbackParsed = readOk;
            }
            if (feedbackParsed) {
                onSendSuccess();
            }
        }
        // Called after both success and failure paths. It is skipped only if a hook threw, in
        // which case the finally block still cleans up.
        onFinished();
        } finally {
        try {
            if (this.reader != null) {
                this.reader.close();
                this.reader = null;
            }
            if (this.writer != null) {
                this.writer.close();
                this.writer = null;
            }
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        // Unlocking in finally releases the shared lock even when a hook throws.
        lock.unlock();
        }
    }

    /**
     * ready() is true only when input can be read without blocking, so this never waits for the
     * server.
     */
    public final void drainInput() {
        try {
            while (this.reader.ready()) {
                this.reader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean handleParsedPair(String name, String value) {
        throw null;
    }

    public void onFinished() {
        throw null;
    }

    public void onSendSuccess() {
        throw null;
    }
}
