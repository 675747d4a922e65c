/*
 * Sends a UDP discovery message to a configured address or a broadcast address and reports every
 * reply to replyHandler. startSend sets searching and starts a SendThread, which runs sendUdp; it
 * also starts timeoutTask on a main Handler, which clears searching about 2000 ms later and so
 * ends sendUdp's receive loop. Each reply becomes a DeviceInfo in a what = 1 message and sets
 * receiveFlag. When the loop ends, a what = 30 message reports completion; or, after
 * broadcastSearch with no replies, searchLocalSubnet starts a second pass.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.minelix.dms500.mpc.local.DeviceInfo;
import com.minelix.dms500.mpc.utils.LogUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class DeviceSearcher {

    /**
     * Read by the sending thread's receive loop and set by startSend and timeoutTask; the loop
     * runs while this stays true.
     */
    public boolean searching;
    public Context context;
    public Handler replyHandler = null;
    /**
     * 1 means the first pass (broadcastSearch), 2 means the second pass (searchLocalSubnet), which
     * always ends with the completion message.
     */
    public int tryCount = 0;
    /**
     * Set by any reply; when it is true, a first pass ends with completion instead of starting the
     * second pass.
     */
    public boolean receiveFlag = false;
    /**
     * Created on the thread that builds the searcher, so timeoutTask runs on that thread's looper.
     */
    public Handler handler = new Handler();
    public int retryCount = 0;
    /**
     * Runs first 1000 ms after startSend, posts itself again once, and on the second run
     * (retryCount 2) clears searching, so a search lasts about 2000 ms.
     */
    public Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            try {
                DeviceSearcher.this.retryCount++;
                if (DeviceSearcher.this.retryCount < 2) {
                    DeviceSearcher.this.handler.postDelayed(this, 1000);
                    return;
                }
                DeviceSearcher.this.searching = false;
            } catch (Exception exception) {
                exception.printStackTrace();
                LogUtil.d("UdpSend", "exception...");
            }
        }
    };

    // 进入局域网搜索设备
    public class SendThread extends Thread {
        public String address = null;
        public String message = null;

        /**
         * first is the destination address and second the payload text.
         */
        public SendThread(TitledPair tp) {
            this.address = tp.first;
            this.message = tp.second;
        }

        @Override
        public void run() {
            DeviceSearcher.this.sendUdp(this.address, this.message);
        }
    }

    public DeviceSearcher(Handler handler, Context context2) {
        this.replyHandler = handler;
        this.context = context2;
    }

    /**
     * An empty address returns before any thread or timeout is started, so in that case searching
     * stays true.
     */
    public void startSend(TitledPair tp) {
        this.searching = true;
        if (TextUtils.isEmpty(tp.first)) {
            LogUtil.d("UdpSend", "send IP address is null");
            return;
        }
        new SendThread(tp).start();
        // Reset before the timeout is posted so each search waits the full two ticks.
        this.retryCount = 0;
        this.handler.postDelayed(this.timeoutTask, 1000);
    }

    public void searchLocalSubnet() {
        // The second pass always reports completion when it ends, whatever replies came in.
        this.tryCount = 2;
        this.receiveFlag = false;
        // A search address set in the settings (this machine in runs) is used for both passes.
        String address = SettingsStore.getInstance(this.context).getSearchAddress();
        startSend(new TitledPair(address.equals("255.255.255.255") ? NetworkUtils.getBroadcastAddress(this.context) : address, "FIND DMS"));
    }

    public void broadcastSearch() {
        this.tryCount = 1;
        this.receiveFlag = false;
        startSend(new TitledPair(SettingsStore.getInstance(this.context).getSearchAddress(), "FIND DMS"));
    }

    public final void sendUdp(String str, String str2) {
        boolean z;
        int i = 0;
        DatagramSocket datagramSocket = null;
        try {
            datagramSocket = new DatagramSocket();
            // Each receive call blocks for at most 3000 ms, so the loop can notice that searching
            // was cleared up to 3000 ms late.
            datagramSocket.setSoTimeout(3000);
            byte[] bytes = str2.getBytes();
            DatagramPacket datagramPacket = new DatagramPacket(bytes, bytes.length);
            // The datagram goes to port 27878 at the resolved address; resolution failures fall
            // through to the outer catch, which only closes the socket.
            datagramPacket.setAddress(InetAddress.getByName(str));
            datagramPacket.setData(bytes);
            datagramPacket.setLength(bytes.length);
            datagramPacket.setPort(27878);
            while (true) {
                z = false;
                LogUtil.d("UdpSend", datagramPacket.getAddress().getHostAddress().toString() + ": send " + str2);
                datagramSocket.send(datagramPacket);
                try {
                    // Receive timeouts are caught inside this loop, so it keeps listening until
                    // timeoutTask clears searching.
                    while (this.searching) {
                        try {
                            handleReply(receiveReply(datagramSocket));
                        } catch (InterruptedIOException e) {
                            LogUtil.e("UdpSend", "Timed out, waiting....");
                        }
                    }
                    z = true;
                } catch (InterruptedIOException e2) {
                    i++;
                    LogUtil.e("UdpSend", "Timed out, " + (5 - i) + " more tries...");
                }
                if (z || i >= 5) {
                    LogUtil.d("UdpSend", "tryCount = " + this.tryCount + "receive_flag = " + this.receiveFlag);
                    // Example: broadcastSearch with no replies ends here with tryCount 1 and
                    // receiveFlag false, so searchLocalSubnet starts a second send thread; that
                    // pass ends with tryCount 2 and sends what = 30.
                    if (this.tryCount == 2 || this.receiveFlag) {
                        Message message = new Message();
                        message.what = 30;
                        this.replyHandler.sendMessage(message);
                    } else if (this.tryCount == 1) {
                        searchLocalSubnet();
                        this.tryCount = 2;
                    }
                    datagramSocket.close();
                    LogUtil.d("UdpSend", "SearchDevices finish");
                    return;
                }
            }
        } catch (Exception e3) {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }
    }

    public TitledPair receiveReply(DatagramSocket datagramSocket) throws IOException {
        // Replies longer than 250 bytes are cut to fit the buffer.
        byte[] bArr = new byte[250];
        DatagramPacket datagramPacket = new DatagramPacket(bArr, bArr.length);
        datagramSocket.receive(datagramPacket);
        // The whole buffer is decoded with the default charset, and trim then strips the zero
        // bytes left in the unused tail.
        String str = new String(datagramPacket.getData()).trim();
        String hostAddress = datagramPacket.getAddress().getHostAddress().toString();
        LogUtil.d("UdpSend", hostAddress + ":" + str);
        return new TitledPair(hostAddress, str);
    }

    /**
     * Each reply, duplicates included, is posted separately as a what = 1 message carrying the
     * sender's IP and the reply text.
     */
    public void handleReply(TitledPair tp) {
        if (tp == null) {
            return;
        }
        String reply = tp.second;
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setIP(tp.first);
        deviceInfo.setData(tp.second);

        Message msg = new Message();
        msg.what = 1;
        msg.obj = deviceInfo;
        this.replyHandler.sendMessage(msg);

        this.receiveFlag = true;
    }
}
