/*
 * Runs one usage report on its own thread. Up to six entries, each looked up by key and numeric
 * id, go into a JceCodec request, which is encoded as UTF-8, encrypted and posted with a pooled
 * HttpRequest. Then a ReqReported carrying device and screen values is passed to NetworkManager,
 * and the send time is saved. Any exception stops the remaining steps and is only printed.
 */
package unnamed;

import java.util.Vector;

/**
 * Background thread that uploads usage entries to the report URL and then queues a report job with
 * NetworkManager.
 */
final class ReportTask extends Thread
{

    private ServerSelector selector;

    /**
     * The byte parameter is not used. The package-private constructor below passes 0.
     */
    private ReportTask(ServerSelector selector, byte unused)
    {
        this.selector = selector;
    }

    public final void run()
    {
        try
        {
            JceCodec codec = new JceCodec();
            codec.setRequestId(1);
            codec.setServerName("report");
            codec.setFuncName("reportSoftUsageInfo");
            codec.put("suikey", ServerSelector.getUsageKey(selector));
            Vector entries = new Vector();
            // A null entry is left out, so the vector holds only the entries that exist. An empty
            // vector is still sent.
            CacheEntry entry = ServerSelector.getUsageEntry("switchQTab", 10003);
            if(entry != null)
            {
                entries.addElement(entry);
            }
            entry = ServerSelector.getUsageEntry("updateQFriends", 10004);
            if(entry != null)
            {
                entries.addElement(entry);
            }
            entry = ServerSelector.getUsageEntry("contact_search", 10008);
            if(entry != null)
            {
                entries.addElement(entry);
            }
            entry = ServerSelector.getUsageEntry("Send_Message", 10011);
            if(entry != null)
            {
                entries.addElement(entry);
            }
            entry = ServerSelector.getUsageEntry("invite_friend", 10018);
            if(entry != null)
            {
                entries.addElement(entry);
            }
            entry = ServerSelector.getUsageEntry("netWork_Reconnect", 10021);
            if(entry != null)
            {
                entries.addElement(entry);
            }
            codec.put("vecsui", entries);
            codec.setEncodeName("UTF-8");
            byte packet[] = codec.encode();
            byte encrypted[] = DataSender.xxteaEncrypt(packet, "REPORT_KEY_PLACEHOLDER".getBytes("UTF-8"));
            HttpRequest request = HttpPool.getInstance().acquire(ServerSelector.getReportUrl(selector));
            // If the pool returns null, the upload is skipped but the report and time steps still
            // run.
            if(request != null)
            {
                try
                {
                    request.configure(ServerSelector.getProxyType(selector));
                    request.sendData(encrypted);
                    // The status code is read and discarded. The steps below run whatever its
                    // value.
                    request.getStatusCode();
                }
                finally
                {
                    request.close();
                    // The request goes back to the pool after close, also when a step throws.
                    HttpPool.getInstance().release(request);
                }
            }
            ReqReported report = new ReqReported();
            report.resultCode = 0x200277a8;
            report.reportId = DeviceInfo.getReportId();
            report.reportData = "";
            report.screenHeight = (short)Screens.getInstance().getHeight();
            report.screenWidth = (short)Screens.getInstance().getWidth();
            report.reportExtra = "";
            report.reportTag = DeviceInfo.getReportTag();
            NetworkManager.getInstance().sendReport(report);
            // The time is saved only when every earlier step completed without throwing.
            RmsStore.saveRdTime(System.currentTimeMillis());
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    ReportTask(ServerSelector selector)
    {
        this(selector, (byte)0);
    }
}
